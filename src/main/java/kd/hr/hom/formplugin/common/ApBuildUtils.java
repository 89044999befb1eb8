/*
 * Static helpers that push values and styles into controls of an open form view, each control
 * looked up by its key through the view. The image, label and HTML setters write straight to the
 * runtime control. The style helper instead builds fresh label metadata through an adapter and
 * sends it to the view, so the client redraws that control with the new look.
 */
package kd.hr.hom.formplugin.common;

import kd.bos.form.IFormView;
import kd.bos.form.control.Html;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.impl.page.LabelApAdatper;
import kd.hr.hom.business.application.service.page.StyleAdapter;

/**
 * @description: 自定义控件辅助类
 */
public class ApBuildUtils {


    /**
     * @description 根据URL加载图片数据
     */
    public static void setImgUrl(IFormView view, String imgUrl, String imgApKey) {
        boolean notEmpty = !HRStringUtils.isEmpty(imgUrl);
        // An empty URL leaves the image control untouched, so any picture already shown stays.
        if (notEmpty) {
            Image jgImage = view.getControl(imgApKey);
            jgImage.setUrl(imgUrl);
        }
    }

    /**
     * @description 更新标签文本内容
     */
    public static void setLabelData(IFormView view, String apKey, String value) {
        Label label = view.getControl(apKey);
        // The key and the value must both be non-empty for the text to be set; otherwise the label
        // is blanked so that stale text from an earlier record does not remain.
        if (HRStringUtils.isNotEmpty(apKey) && !HRObjectUtils.isEmpty(value)) {
            if (label != null) {
                label.setText(value);
            }
        } else if (label != null) {
            label.setText("");
        }
    }

    /**
     * @description 更新HTML文本内容
     */
    public static void setHtml(IFormView view, String apKey, String value) {
        Html html = view.getControl(apKey);
        if (HRStringUtils.isNotEmpty(apKey) && !HRObjectUtils.isEmpty(value)) {
            if (html != null) {
                html.setConent(value);
            }
        } else if (html != null) {
            html.setConent("");
        }
    }

    public static void setLabelStyle(String name, String borderStyle, String color, String apKey, IFormView view, String background) {
        // The overridden setStyle writes the given border string to all four sides, plus 7px left
        // and right padding, on the border and padding objects the adapter holds.
        StyleAdapter adapter = new LabelApAdatper(apKey, name) {
            @Override
            public void setStyle() {
                border.setBottom(borderStyle);
                border.setLeft(borderStyle);
                border.setTop(borderStyle);
                border.setRight(borderStyle);
                padding.setLeft("7px");
                padding.setRight("7px");
            }
        };

        LabelAp labelAp = adapter.getLabelAp();
        labelAp.setForeColor(color);
        labelAp.setBackColor(background);
        labelAp.setLabelStyle("1");
        // The foreground and background colours set on labelAp reach the client only through this
        // call, which replaces the metadata of the control with the same key.
        view.updateControlMetadata(apKey, labelAp.createControl());
    }
}
