// Stand-in for the HR import/export module's template service: templates are hies_template records in the store
// (number, name, entity, enable, checkedfields as comma-separated field names).
package kd.hr.hies.api;

import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hies.api.dto.TplSimpleInfo;
import kd.hr.hies.api.dto.TplSimpleInfos;

public class HRImExptTemplateServiceHelper {
    /** Enables the entry templates with these numbers (sets enable = "1" and saves them). */
    public static void enableEntryTemplate(List<String> tplNumbers) {
        for (DynamicObject tpl : Store.query("hies_template", new QFilter("number", "in", tplNumbers))) {
            tpl.set("enable", "1");
            Store.save(tpl);
        }
    }

    /** The templates of an entity, by number and name. */
    public static TplSimpleInfos queryTplInfos(String entityNumber) {
        TplSimpleInfos infos = new TplSimpleInfos();
        for (DynamicObject tpl : Store.query("hies_template", new QFilter("entity", "=", entityNumber))) {
            TplSimpleInfo info = new TplSimpleInfo();
            info.setId(tpl.getLong("id"));
            info.setNumber(tpl.getString("number"));
            info.setName(tpl.getString("name"));
            String fields = tpl.getString("checkedfields");
            info.setCheckedFields(fields == null || fields.isEmpty() ? new java.util.ArrayList<>() : java.util.Arrays.asList(fields.split(",")));
            infos.getEntityTpls().add(info);
        }
        return infos;
    }
}
