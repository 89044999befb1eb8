/*
 * Builds flex panel metadata for one control key, laid out and styled by the subclass's setStyle
 * (on the panel and on the margin it holds).
 */
package kd.hr.hom.business.application.service.impl.page;

import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.hr.hom.business.application.service.page.StyleAdapter;

/**
 * @description: 面板控件样式适配器
 */
public abstract class PanelApAdatper extends StyleAdapter {

    protected final FlexPanelAp panelAp = new FlexPanelAp();

    protected final Margin margin = style.getMargin();

    public PanelApAdatper(String key) {
        panelAp.setKey(key);
        panelAp.setId(key);
    }

    /**
     * @return 设置好样式的面板元数据
     */
    @Override
    public FlexPanelAp getPanelAp() {
        setStyle();
        panelAp.setStyle(style);
        return panelAp;
    }
}
