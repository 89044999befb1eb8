// Stand-in for the platform's attachment-count property.
package kd.bos.entity.property;

public class AttachmentCountProp extends FieldProp {
    public AttachmentCountProp(String name) {
        super(name, null);
    }
}
