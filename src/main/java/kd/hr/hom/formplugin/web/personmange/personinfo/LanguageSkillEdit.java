/*
 * Ties the language certificate field to the chosen language on a language skill form. The
 * certificate field is disabled whenever no language is set, both after data binding and after
 * each language change. A language change also clears any certificate already chosen. When the
 * certificate picker opens, its list is narrowed to records whose languagetype matches the
 * selected language's id, and the picker is refused if no language is set.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.formplugin.web.base.HomDataBaseEdit;

/**
 * 语言技能详情插件
 */
public final class LanguageSkillEdit extends HomDataBaseEdit implements BeforeF7SelectListener {

    private static final String LANGUAGE_CERT = "languagecert";
    private static final String LANGUAGETYPE = "languagetype";
    private static final String LANGUAGE = "language";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // On load, a record with no language starts with the certificate field locked, while a
        // record that has one keeps the field's default enabled state.
        if (getModel().getValue(LANGUAGE) == null) {
            getView().setEnable(false, LANGUAGE_CERT);
        }
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // This registration ties beforeF7Select to the certificate control only; without it the
        // lookup would list every certificate unfiltered.
        BasedataEdit basedataEdit = getView().getControl(LANGUAGE_CERT);
        basedataEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        if (LANGUAGE.equals(name)) {
            // 如果语言为空，证书不可选
            // 语言变化时清空已选的证书
            getView().setEnable(getModel().getValue(LANGUAGE) != null, LANGUAGE_CERT);
            // The clear runs on every language change, including a switch from one language to
            // another, so a certificate of the old language can't stay paired with the new one.
            getModel().setValue(LANGUAGE_CERT, null);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        if (name.equals(LANGUAGE_CERT)) {
            if (getModel().getValue(LANGUAGE) != null) {
                // The filter compares languagetype with the id of the selected language record;
                // for example, a language with id 101 lists only certificates whose languagetype
                // is 101.
                QFilter languageFilter = new QFilter(LANGUAGETYPE, "=",
                        ((DynamicObject)getModel().getValue(LANGUAGE)).getLong("id"));
                beforeF7SelectEvent.addCustomQFilter(languageFilter);
            } else {
                // Cancelling refuses the picker when no language is chosen, alongside the disabled
                // field.
                beforeF7SelectEvent.setCancel(true);
            }
        }
    }
}
