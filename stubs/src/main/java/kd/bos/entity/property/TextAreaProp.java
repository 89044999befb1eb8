// Stand-in for the platform's multi-line text property.
package kd.bos.entity.property;

public class TextAreaProp extends TextProp {
    public TextAreaProp(String name) {
        super(name);
    }
}
