// Stand-in for the platform's anchor item: the control an anchor jumps to and its caption.
package kd.bos.entity;

public class AnchorItems {
    private String target;
    private String caption;

    public void setTarget(String target) {
        this.target = target;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    @Override
    public String toString() {
        return target + ":" + caption;
    }
}
