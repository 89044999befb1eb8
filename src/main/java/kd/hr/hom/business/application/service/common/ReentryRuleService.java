/*
 * Builds the input of the re-entry rule check from an onboarding bill: the former employee the bill
 * is linked to (bb_em_tid) and the certificate it was found by.
 */
package kd.hr.hom.business.application.service.common;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @description: 再入职规则服务
 */
public final class ReentryRuleService {

    private static final ReentryRuleService INSTANCE = new ReentryRuleService();

    private ReentryRuleService() {
    }

    public static ReentryRuleService getInstance() {
        return INSTANCE;
    }

    /**
     * @return employee（前员工id）、certificatetype（证件类型id）、certificatenumber（证件号码）
     */
    public Map<String, Object> getInputParams(DynamicObject onbrdBill) {
        Map<String, Object> params = new HashMap<>(4);
        params.put("employee", onbrdBill.getLong("bb_em_tid.id"));
        params.put("certificatetype", onbrdBill.getLong("certificatetype.id"));
        params.put("certificatenumber", onbrdBill.getString("certificatenumber"));
        return params;
    }
}
