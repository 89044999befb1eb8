/*
 * Base for building control metadata with a custom look. A subclass writes the look onto the
 * border and padding it holds in setStyle, and hands out the finished metadata.
 */
package kd.hr.hom.business.application.service.page;

import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.control.LabelAp;

/**
 * @description: 控件样式适配器
 */
public abstract class StyleAdapter {

    protected final Style style = new Style();

    protected final Border border = style.getBorder();

    protected final Padding padding = style.getPadding();

    /**
     * 设置边框、内边距等样式
     */
    public abstract void setStyle();

    /**
     * @return 标签控件元数据；非标签适配器返回null
     */
    public LabelAp getLabelAp() {
        return null;
    }

    /**
     * @return 面板控件元数据；非面板适配器返回null
     */
    public kd.bos.metadata.form.container.FlexPanelAp getPanelAp() {
        return null;
    }
}
