/*
 * Drives a mobile form for a language ability entry in which the certificate choice depends on the
 * selected language. The certificate field is disabled while no language is set, and it is
 * re-enabled and cleared whenever the language changes. Its lookup list is filtered to
 * certificates whose languagetype equals the chosen language's id, and it is cancelled when no
 * language is chosen. The operation bar is shown according to the "canedit" show parameter.
 */
package kd.hr.hom.formplugin.mobile.collect;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.AttachmentDownloadListener;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.orm.query.QFilter;

public final class CollectCanlgabilityMobileEditPlugin extends AbstractMobFormPlugin
    implements BeforeF7SelectListener, UploadListener, AttachmentDownloadListener {
    private static final String LANGUAGE_CERT = "languagecert";
    private static final String LANGUAGETYPE = "languagetype";
    private static final String ATTACHMENT_NAME = "attachmentpanelap";
    private static final String LANGUAGE = "language";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Boolean canEdit = (Boolean)formShowParameter.getCustomParam("canedit");
        this.getView().setVisible(canEdit, new String[] {"operationap"});
        if (this.getModel().getValue(LANGUAGE) == null) {
            this.getView().setEnable(Boolean.FALSE, new String[] {LANGUAGE_CERT});
        }
        // The freshly bound data is marked unchanged so the form starts out clean.
        this.getModel().setDataChanged(false);
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Both controls are used without null checks, so the form must contain them.
        BasedataEdit basedataEdit = this.getView().getControl("languagecert");
        basedataEdit.addBeforeF7SelectListener(this);
        AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanelap");
        attachmentPanel.addUploadListener(this);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        this.getModel().getDataEntity();
        if (LANGUAGE.equals(name)) {
            // Enabling follows the new value, so clearing the language disables the certificate
            // field again.
            this.getView().setEnable(this.getModel().getValue(LANGUAGE) != null, new String[] {LANGUAGE_CERT});
            // The certificate is cleared because an earlier choice may belong to a different
            // language.
            this.getModel().setValue("languagecert", null);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        if (name.equals(LANGUAGE_CERT)) {
            if (this.getModel().getValue(LANGUAGE) != null) {
                QFilter languageFilter =
                    new QFilter(LANGUAGETYPE, "=", ((DynamicObject)this.getModel().getValue(LANGUAGE)).getLong("id"));
                beforeF7SelectEvent.addCustomQFilter(languageFilter);
            } else {
                // With no language chosen, the lookup is cancelled instead of showing an
                // unfiltered list.
                beforeF7SelectEvent.setCancel(true);
            }
        }
    }
}
