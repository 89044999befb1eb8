// Stand-in for the platform's text property.
package kd.bos.entity.property;

public class TextProp extends FieldProp {
    public TextProp(String name) {
        super(name, null);
    }
}
