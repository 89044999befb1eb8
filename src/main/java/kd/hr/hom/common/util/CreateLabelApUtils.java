/*
 * Redraws a label of a page as a coloured status tag: the text, and the colours of its style.
 */
package kd.hr.hom.common.util;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.IFormView;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hom.common.enums.LabelStyleEnum;

/**
 * @description: 动态标签工具
 */
public final class CreateLabelApUtils {

    private CreateLabelApUtils() {
    }

    /**
     * Sends the label's new metadata to the page; a null style leaves the colours as they are.
     */
    public static void createLabelAp(IFormView view, String key, LabelStyleEnum style, String text) {
        LabelAp labelAp = new LabelAp();
        labelAp.setKey(key);
        labelAp.setName(new LocaleString(text));
        if (style != null) {
            labelAp.setForeColor(style.getForeColor());
            labelAp.setBackColor(style.getBackColor());
        }
        view.updateControlMetadata(key, labelAp.createControl());
    }
}
