/*
 * Sets a list page's caption from its form id when the page opens, using localized names for six
 * onboarding lists.
 */
package kd.hr.hom.formplugin.web.activity;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public final class TabListRenamePlugin extends HRDataBaseList {


    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        String formId = e.getFormShowParameter().getFormId();
        // The form id must be one of the keys in initTabMap. The map is rebuilt on every open, and
        // its localized name is resolved for the current language.
        e.getFormShowParameter().setCaption(initTabMap().get(formId).getLocaleValue());
    }

    private Map<String, LocaleString> initTabMap() {
        Map<String, LocaleString> tabMap = Maps.newHashMapWithExpectedSize(8);
        tabMap.put("hom_collectmanagelist", ResManager.getLocaleString("信息采集列表", "TabListRenamePlugin_0", "hr-hom-formplugin"));
        tabMap.put("hom_collectapprovelist", ResManager.getLocaleString("信息审核列表", "TabListRenamePlugin_1", "hr-hom-formplugin"));
        tabMap.put("hom_activehandlelist", ResManager.getLocaleString("通用协作列表", "TabListRenamePlugin_2", "hr-hom-formplugin"));
        tabMap.put("hom_collaborationmanage", ResManager.getLocaleString("入职协作管理列表", "TabListRenamePlugin_3", "hr-hom-formplugin"));
        tabMap.put("hom_onbrdpersonlist", ResManager.getLocaleString("入职办理列表", "TabListRenamePlugin_4", "hr-hom-formplugin"));
        tabMap.put("hom_acceptmanagelist", ResManager.getLocaleString("资料验收列表", "TabListRenamePlugin_5", "hr-hom-formplugin"));
        return tabMap;
    }
}
