// Stand-in for the platform's anchor control: records the anchors it is given.
package kd.bos.ext.form.control;

import java.util.List;

import kd.bos.entity.AnchorItems;
import kd.bos.form.control.Control;

public class AnchorControl extends Control {
    public void addItems(List<AnchorItems> items) {
        record("anchors", items);
    }

    /** Puts a badge on the anchor that jumps to the target; reported as {@code badge <target>=...}. */
    public void setBadgeInfo(String target, kd.bos.entity.BadgeInfo badgeInfo) {
        record("badge " + target, badgeInfo);
    }
}
