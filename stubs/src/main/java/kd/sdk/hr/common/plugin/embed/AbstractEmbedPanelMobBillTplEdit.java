// Stand-in for the HR SDK's mobile embedded-panel bill template: the mobile form shows the configured panels that the org's parameters enable.
package kd.sdk.hr.common.plugin.embed;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.sdk.hr.common.bean.EmbedPanelConfig;

public abstract class AbstractEmbedPanelMobBillTplEdit extends AbstractMobFormPlugin {
    /** The developer-parameter key whose value lists the extra panels as JSON. */
    protected String getExtPanelConfigKey() {
        return null;
    }

    /** Whether the org's parameters enable the panel; by default the panel's own flag. */
    protected boolean isParamEnabledFromService(EmbedPanelConfig config, long orgId) {
        return config.isEnable();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        AbstractEmbedPanelBillTplEdit.applyPanels(getView(), getExtPanelConfigKey(), this::isParamEnabledFromService);
    }
}
