/*
 * Builds label metadata for one control key with the given text, styled by the subclass's
 * setStyle.
 */
package kd.hr.hom.business.application.service.impl.page;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hom.business.application.service.page.StyleAdapter;

/**
 * @description: 标签控件样式适配器
 */
public abstract class LabelApAdatper extends StyleAdapter {

    private final String key;

    private final String name;

    public LabelApAdatper(String key, String name) {
        this.key = key;
        this.name = name;
    }

    @Override
    public LabelAp getLabelAp() {
        LabelAp labelAp = new LabelAp();
        labelAp.setKey(key);
        labelAp.setId(key);
        labelAp.setName(new LocaleString(name));
        setStyle();
        labelAp.setStyle(style);
        return labelAp;
    }
}
