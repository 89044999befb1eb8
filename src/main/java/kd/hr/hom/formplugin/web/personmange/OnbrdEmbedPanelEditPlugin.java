/*
 * Embedded-panel bill template plugin for the onboarding bill. It names the dev-config key for
 * extra panels and decides, per panel key, whether organization-level app parameters enable that
 * panel. After a successful save, submit or submiteffect it has the base class store the contract
 * attachments.
 */
package kd.hr.hom.formplugin.web.personmange;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.hr.common.bean.EmbedPanelConfig;
import kd.sdk.hr.common.plugin.embed.AbstractEmbedPanelBillTplEdit;
import kd.sdk.hr.hpfs.business.utils.AppParamUtil;

/**
 * 新建入职人员，表单模板。
 *
 */

public class OnbrdEmbedPanelEditPlugin extends AbstractEmbedPanelBillTplEdit {

    private final static Log LOG = LogFactory.getLog(OnbrdEmbedPanelEditPlugin.class);

    public static final String DEVCONFIG_KEY_EXT_PANELS = "hom_embed_panel_ext";

    protected String getExtPanelConfigKey(){
        return DEVCONFIG_KEY_EXT_PANELS;
    }

    /**
     * The contract panel follows contract_onbrd, and the salary panel is enabled when either
     * salary parameter is true; any other panel key is enabled.
     */
    protected boolean isParamEnabledFromService(EmbedPanelConfig config, long orgId){
        String panelKey = config.getPanelKey();
        if("fs_contractinfo".equals(panelKey)){
            return AppParamUtil.getHpfsAppParamOfBoolean(orgId, "contract_onbrd");
        }
        if("fs_salaryinfo".equals(panelKey)){
            return AppParamUtil.getHpfsAppParamOfBoolean(orgId, "salary_comp_onbrd") ||
                    AppParamUtil.getHpfsAppParamOfBoolean(orgId, "salary_nocomp_onbrd");
        }
        return true;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // A null or failed result returns without touching attachments.
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()){
            return;
        }
        switch (args.getOperateKey()){
            case "save":
            case "submit":
            case "submiteffect":
            //保存合同附件到合同单
                super.saveContractAttachment("hlcm_contractonbrd_ly","hlcm_billcontractinfo","attachmentpanel");
                break;
        }
    }
}
