/*
 * Language helpers for the mobile onboarding pages: the enabled system languages (inte_language
 * records) as combo items, the current language's number, and switching the user's language.
 */
package kd.hr.hom.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.ComboItem;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @description: 语言工具类
 */
public final class LanguageUtils {

    private static final HRBaseServiceHelper LANGUAGE_HELPER = new HRBaseServiceHelper("inte_language");

    private LanguageUtils() {
    }

    /**
     * @return one item per enabled language: its name as caption, its number (e.g. en_US) as value
     */
    public static List<ComboItem> getLangComboItemList() {
        DynamicObject[] languages = LANGUAGE_HELPER.query("number,name", new QFilter[]{new QFilter("enable", "=", "1")});
        List<ComboItem> items = new ArrayList<>(languages.length);
        for (DynamicObject language : languages) {
            items.add(new ComboItem(language.getLocaleString("name"), language.getString("number")));
        }
        return items;
    }

    /**
     * @return the number of the current user's language, e.g. zh_CN
     */
    public static String getCurrentSysLangNumber() {
        return RequestContext.get().getLang().toString();
    }

    /**
     * Makes the language with this number the current user's language.
     */
    public static void switchLanguage(String langNumber) {
        RequestContext.get().setLang(Lang.valueOf(langNumber));
    }
}
