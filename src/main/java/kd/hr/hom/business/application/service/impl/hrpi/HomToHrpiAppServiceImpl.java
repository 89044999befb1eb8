/*
 * Compares onboarding records with the people in the synced personnel data (hrpi_person: phone,
 * certificatenumber, peremail, empnumber, name).
 */
package kd.hr.hom.business.application.service.impl.hrpi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.hrpi.IHomToHrpiAppService;
import kd.hr.hom.common.util.PreOnBrdCommonUtil;

/**
 * @description: 入职与人员信息集成应用服务实现
 */
public class HomToHrpiAppServiceImpl implements IHomToHrpiAppService {

    private static final HRBaseServiceHelper PERSON_HELPER = new HRBaseServiceHelper("hrpi_person");

    @Override
    public Map<String, String> checkAndTipByPersonFieldsForPre(List<DynamicObject> onbrdInfos, List<String> fieldNames) {
        Map<String, String> result = new HashMap<>(onbrdInfos.size());
        // Each record builds its own message, and a record that repeats no person gets no entry in
        // the result.
        for (DynamicObject onbrdInfo : onbrdInfos) {
            StringBuilder message = new StringBuilder();
            // Every person is compared with every record; a person who matches in several fields
            // adds one message part that names all of those attributes together.
            for (DynamicObject person : PERSON_HELPER.query("id,name,phone,certificatenumber,peremail,empnumber", null)) {
                boolean cer = same(fieldNames, "certificatenumber", onbrdInfo, person, "certificatenumber");
                boolean phone = same(fieldNames, "phone", onbrdInfo, person, "phone");
                boolean mail = same(fieldNames, "peremail", onbrdInfo, person, "peremail");
                boolean empNumber = same(fieldNames, "ba_em_empnumber", onbrdInfo, person, "empnumber");
                // One matching field is enough to count a person as a repeat; each such person
                // adds a part ending in the separator, so two matched people give two parts in one
                // message.
                if (cer || phone || mail || empNumber) {
                    message.append(String.format(ResManager.loadKDString("%1$s与已有人员“%2$s”重复、", "HomToHrpiAppServiceImpl_0",
                            "hr-hom-business"), PreOnBrdCommonUtil.getMergeAttrName(cer, phone, mail, empNumber), person.getString("name")));
                }
            }
            if (message.length() > 0) {
                // The key is the record's id as text.
                result.put(String.valueOf(onbrdInfo.getLong("id")), message.toString());
            }
        }
        return result;
    }

    private static boolean same(List<String> fieldNames, String field, DynamicObject onbrdInfo, DynamicObject person, String personField) {
        String value = onbrdInfo.getString(field);
        // A field counts only when it is one of the requested names and the record's value is not
        // empty, so two blank phone numbers never match; the comparison is exact and
        // case-sensitive, and the record's ba_em_empnumber is compared with the person's
        // empnumber.
        return fieldNames.contains(field) && HRStringUtils.isNotEmpty(value) && value.equals(person.getString(personField));
    }

    @Override
    public Map<String, Map<String, Object>> isFormerEmployeeByCreNumberAndCreType(List<String> creNumbers, long creType) {
        Map<String, Map<String, Object>> result = new HashMap<>(creNumbers.size());
        // The credentials are narrowed to the given numbers and the one certificate type in a
        // single query.
        DynamicObject[] credentials = new HRBaseServiceHelper("hrpi_percre").query("employee,number",
                new QFilter[]{new QFilter("number", "in", creNumbers), new QFilter("credentialstype", "=", creType)});
        for (DynamicObject credential : credentials) {
            // Each credential's employee is read by id, together with the quit date that decides
            // whether they are a former employee.
            DynamicObject employee = new HRBaseServiceHelper("hrpi_employee").queryOriginalOne("id,name,empnumber,quitdate",
                    credential.getLong("employee.id"));
            // Employees who were not found, or who have no quit date and so are still employed,
            // are skipped, which leaves their numbers out of the map.
            if (employee == null || employee.getDate("quitdate") == null) {
                continue;
            }
            Map<String, Object> former = new HashMap<>(4);
            former.put("bb_em_tid", employee.getLong("id"));
            former.put("name", employee.getString("name"));
            former.put("empnumber", employee.getString("empnumber"));
            // The map is keyed by certificate number; when several credentials with the same
            // number belong to former employees, the last one read is the one kept.
            result.put(credential.getString("number"), former);
        }
        return result;
    }
}
