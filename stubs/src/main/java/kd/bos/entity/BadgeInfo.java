// Stand-in for the platform's badge of a control: its text, whether it is a dot, its count and its offset.
package kd.bos.entity;

public class BadgeInfo {
    private String badgeText;
    private boolean dot;
    private int count;
    private String[] offset;

    public void setBadgeText(String badgeText) {
        this.badgeText = badgeText;
    }

    public void setDot(boolean dot) {
        this.dot = dot;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setOffset(String[] offset) {
        this.offset = offset;
    }

    @Override
    public String toString() {
        return badgeText + (dot ? " dot" : "") + " count=" + count + " offset=" + String.join(",", offset == null ? new String[0] : offset);
    }
}
