/*
 * Settings and defaults that onboarding bills start from, such as whether the cadre application (sihc) is
 * deployed alongside onboarding.
 */
package kd.hr.hom.business.domain.service.impl.onbrd;

import java.util.HashMap;
import java.util.Map;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdInfoInitService;

/**
 * @description: 入职单初始化服务
 */
public class OnbrdInfoInitService implements IOnbrdInfoInitService {

    /** 已部署的业务应用 */
    private static final HRBaseServiceHelper APP_HELPER = new HRBaseServiceHelper("bos_devportal_bizapp");

    /**
     * @return 干部管理应用（sihc）是否已部署
     */
    public boolean enableSihc() {
        // True when a deployed business application numbered sihc exists.
        return APP_HELPER.isExists(new QFilter("number", "=", "sihc"));
    }

    @Override
    public Map<Long, DynamicObject> getHRBuOrgMap(DynamicObject[] onbrdInfos) {
        Map<Long, DynamicObject> orgs = new HashMap<>(onbrdInfos.length);
        HRBaseServiceHelper adminOrgHelper = new HRBaseServiceHelper("haos_adminorghr");
        for (DynamicObject onbrdInfo : onbrdInfos) {
            // The organization is the admin organization's org when that is set, otherwise the
            // bill's own org field. Bills where neither gives an object are left out of the map.
            long adminOrgId = DynamicObject.toLong(onbrdInfo.get("ba_po_adminorg"));
            // A zero admin org id skips the query and falls through to the bill's org.
            DynamicObject adminOrg = adminOrgId == 0L ? null : adminOrgHelper.queryOriginalOne("id,org", adminOrgId);
            Object org = adminOrg != null && adminOrg.getDynamicObject("org") != null ? adminOrg.getDynamicObject("org") : onbrdInfo.get("org");
            if (org instanceof DynamicObject) {
                orgs.put(onbrdInfo.getLong("id"), (DynamicObject) org);
            }
        }
        return orgs;
    }

    /**
     * 按实体的编码规则为单据生成 count 个编号；
     * 实体没有编码规则时返回空数组
     */
    public String[] getNumberByCodeRules(DynamicObject dataInfo, String orgId, int count) {
        // Numbers come from the code rule of dataInfo's own entity, found through its type name.
        return numbers(dataInfo.getDataEntityType().getName(), count);
    }

    /**
     * 按实体 entityName 的编码规则生成一个编号；没有编码规则时为 null
     */
    public String getNumberByCodeRule(String entityName, String orgId, DynamicObject dataInfo) {
        // Asks for one number and unwraps it, mapping the no-rule case to null.
        String[] numbers = numbers(entityName, 1);
        return numbers.length == 0 ? null : numbers[0];
    }

    private String[] numbers(String entityName, int count) {
        // The rule is looked up by entity name alone, without a data object, and each number is
        // then drawn from it.
        CodeRuleInfo rule = CodeRuleServiceHelper.getCodeRule(entityName, null, null);
        if (rule == null) {
            return new String[0];
        }
        // Numbers are requested one at a time, so a count of 3 makes three calls. A count of 0
        // gives an empty array, the same result as having no rule, and a negative count fails when
        // the array is created.
        String[] numbers = new String[count];
        for (int i = 0; i < count; i++) {
            numbers[i] = CodeRuleServiceHelper.getNumber(rule, null);
        }
        return numbers;
    }
}
