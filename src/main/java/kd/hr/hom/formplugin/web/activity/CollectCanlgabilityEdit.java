/*
 * Drives the language-certificate page of pre-onboarding data collection, where the certificate
 * can only be chosen after a language. At bind time the certificate field is disabled when no
 * language is set. Changing the language re-enables or disables the field and clears any
 * certificate already chosen. Opening the certificate F7 list filters it to the selected
 * language's id, or cancels the lookup when no language is set. The plugin also registers itself
 * as the attachment panel's upload listener and shows the operation bar according to the "canedit"
 * parameter.
 */
package kd.hr.hom.formplugin.web.activity;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 预入职员工资料采集-语言证书编辑插件
 */

public final class CollectCanlgabilityEdit extends HRDataBaseEdit implements BeforeF7SelectListener, UploadListener {

    /**
     * Basedata field holding the certificate; its F7 list is filtered on the LANGUAGETYPE
     * property.
     */
    private static final String LANGUAGE_CERT = "languagecert";
    private static final String LANGUAGETYPE = "languagetype";
    private static final String ATTACHMENT_NAME = "attachmentpanelap";
    private static final String LANGUAGE = "language";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Boolean canEdit = (Boolean) formShowParameter.getCustomParam("canedit");
        this.getView().setVisible(canEdit, "operationap");
        // With no language chosen, the certificate stays disabled until propertyChanged enables
        // it.
        if (this.getModel().getValue(LANGUAGE) == null) {
            this.getView().setEnable(Boolean.FALSE, LANGUAGE_CERT);
        }
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        BasedataEdit basedataEdit = this.getControl(LANGUAGE_CERT);
        basedataEdit.addBeforeF7SelectListener(this);

        AttachmentPanel attachmentPanel = this.getControl(ATTACHMENT_NAME);
        attachmentPanel.addUploadListener(this);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        if (LANGUAGE.equals(name)) {
            this.getView().setEnable(this.getModel().getValue(LANGUAGE) != null, LANGUAGE_CERT);
            // The certificate is cleared on every language change, so a certificate that belongs
            // to the previous language is never kept.
            this.getModel().setValue(LANGUAGE_CERT, null);
        }
    }


    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        if (name.equals(LANGUAGE_CERT)) {
            if (this.getModel().getValue(LANGUAGE) != null) {
                // Restricts the list to certificates whose languagetype equals the id of the
                // selected language record.
                QFilter languageFilter = new QFilter(LANGUAGETYPE, "=", ((DynamicObject)this.getModel().getValue(LANGUAGE)).getLong("id"));
                beforeF7SelectEvent.addCustomQFilter(languageFilter);
            }else {
                // Cancelling stops the lookup from opening an unfiltered list when no language is
                // chosen.
                beforeF7SelectEvent.setCancel(true);
            }
        }
    }

}
