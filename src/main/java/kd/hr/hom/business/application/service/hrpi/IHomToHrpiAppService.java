/*
 * Application service between onboarding and the synced personnel data (hrpi): tells which
 * onboarding records repeat a person already there.
 */
package kd.hr.hom.business.application.service.hrpi;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.business.application.service.impl.hrpi.HomToHrpiAppServiceImpl;

/**
 * @description: 入职与人员信息集成应用服务
 */
public interface IHomToHrpiAppService {

    static IHomToHrpiAppService getInstance() {
        return new HomToHrpiAppServiceImpl();
    }

    /**
     * @param onbrdInfos records built from pre-onboarding rows
     * @param fieldNames the onboarding fields to compare (phone, certificatenumber, peremail,
     *                   ba_em_empnumber; other names are not compared)
     * @return record id (as text) -> the message naming the person and the repeated attributes,
     * for each record that repeats a person (hrpi_person) in one of the fields
     */
    Map<String, String> checkAndTipByPersonFieldsForPre(List<DynamicObject> onbrdInfos, List<String> fieldNames);

    /**
     * @param creNumbers 证件号码
     * @param creType    证件类型id
     * @return certificate number -> the former employee holding it (bb_em_tid = employee id, name, empnumber):
     * an hrpi_percre record of that type and number whose employee has left (has a quit date); numbers with none
     * are absent
     */
    Map<String, Map<String, Object>> isFormerEmployeeByCreNumberAndCreType(List<String> creNumbers, long creType);
}
