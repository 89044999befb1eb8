// Stand-in for the HR SDK's embedded-panel bill template: shows the configured panels that the org's parameters enable, marks the bill's
// param fields to match, and saves the contract attachments of a panel against the bill's contract record.
package kd.sdk.hr.common.plugin.embed;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import host.Store;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.orm.query.QFilter;
import kd.sdk.hr.common.bean.EmbedPanelConfig;
import kd.sdk.hr.hpfs.business.config.service.IDevParamConfigService;

public abstract class AbstractEmbedPanelBillTplEdit extends AbstractBillPlugIn {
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
        applyPanels(getView(), getExtPanelConfigKey(), this::isParamEnabledFromService);
    }

    /** Shows or hides each configured panel as the decision says, and sets its param field on the bill. */
    static void applyPanels(IFormView view, String configKey, Decision decision) {
        String value = configKey == null ? null : IDevParamConfigService.getInstance().queryBusinessValueByBusinessKey(configKey);
        if (value == null || value.trim().isEmpty()) {
            return;
        }
        DynamicObject org = view.getModel().getDataEntity().getDynamicObject("org");
        long orgId = org == null ? RequestContext.get().getOrgId() : DynamicObject.toLong(org);
        for (EmbedPanelConfig config : JSON.parseArray(value, EmbedPanelConfig.class)) {
            boolean enabled = decision.enabled(config, orgId);
            if (config.getPanelKey() != null) {
                view.setVisible(enabled, config.getPanelKey());
            }
            if (config.getParamFieldKey() != null) {
                view.getModel().setValue(config.getParamFieldKey(), enabled);
            }
        }
    }

    /**
     * Stores the attachments of the panel as bos_attachment records of the contract form, tied to the contract record
     * (of contractEntity, field billid = this bill) that belongs to the bill.
     */
    protected void saveContractAttachment(String contractFormId, String contractEntity, String attachKey) {
        Object billId = getModel().getDataEntity().getPkValue();
        List<DynamicObject> contracts = Store.query(contractEntity, new QFilter("billid", "=", billId));
        if (contracts.isEmpty()) {
            return;
        }
        AttachmentPanel panel = getView().getControl(attachKey);
        for (Map<String, Object> attachment : panel.getAttachmentData()) {
            DynamicObject record = new DynamicObject(new DynamicObjectType("bos_attachment"));
            record.set("formid", contractFormId);
            record.set("interid", contracts.get(0).getPkValue());
            record.set("attachkey", attachKey);
            record.set("name", attachment.get("name"));
            record.set("url", attachment.get("url"));
            Store.save(record);
        }
    }

    /** How a template decides whether a panel is enabled for an org. */
    interface Decision {
        boolean enabled(EmbedPanelConfig config, long orgId);
    }
}
