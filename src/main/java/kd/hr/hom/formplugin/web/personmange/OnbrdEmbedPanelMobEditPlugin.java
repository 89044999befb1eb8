/*
 * Mobile counterpart of the embedded-panel onboarding template. It selects panels by their param
 * field key rather than by panel key, gating contract and salary panels on the same app
 * parameters. Any other key falls back to the base class decision instead of always being enabled.
 */
package kd.hr.hom.formplugin.web.personmange;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.hr.common.bean.EmbedPanelConfig;
import kd.sdk.hr.common.plugin.embed.AbstractEmbedPanelMobBillTplEdit;
import kd.sdk.hr.hpfs.business.utils.AppParamUtil;

/**
 * 新建入职人员，表单模板。
 *
 */
public class OnbrdEmbedPanelMobEditPlugin extends AbstractEmbedPanelMobBillTplEdit {
    private final static Log LOG = LogFactory.getLog(OnbrdEmbedPanelMobEditPlugin.class);

    private static final String DEVCONFIG_KEY_MOB_EXT_PANELS = "hom_mob_embed_panel_ext";

    protected String getExtPanelConfigKey() {
        return DEVCONFIG_KEY_MOB_EXT_PANELS;
    }

    @Override
    protected boolean isParamEnabledFromService(EmbedPanelConfig config, long orgId) {
        String paramFieldKey = config.getParamFieldKey();
        if ("ishandlecontract".equals(paramFieldKey)) {
            return AppParamUtil.getHpfsAppParamOfBoolean(orgId, "contract_onbrd");
        }
        if ("ishandlesalary".equals(paramFieldKey)) {
            // Salary handling is enabled when either the compensation or the no-compensation
            // parameter is true.
            return AppParamUtil.getHpfsAppParamOfBoolean(orgId, "salary_comp_onbrd") ||
                    AppParamUtil.getHpfsAppParamOfBoolean(orgId, "salary_nocomp_onbrd");
        }
        return super.isParamEnabledFromService(config, orgId);
    }
}
