/*
 * Helpers of the information-collection pages: the size of a collection detail form opened as a dialog.
 */
package kd.sdk.hr.hom.common.utils;

import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.StyleCss;

/**
 * 信息采集工具类
 */
public final class CollectUtils {

    private CollectUtils() {
    }

    /**
     * 弹窗打开的采集详情页大小：已设的宽高保留，未设的取默认值（PC 960px × 600px，移动端占满）
     *
     * @param styleCss 当前样式，可为 null
     * @param view     打开弹窗的页面
     */
    public static StyleCss getInlineFormSizeStyle(StyleCss styleCss, IFormView view) {
        StyleCss css = styleCss == null ? new StyleCss() : styleCss;
        boolean mobile = view.getFormShowParameter() instanceof MobileFormShowParameter;
        if (css.getWidth() == null) {
            css.setWidth(mobile ? "100%" : "960px");
        }
        if (css.getHeight() == null) {
            css.setHeight(mobile ? "100%" : "600px");
        }
        return css;
    }
}
