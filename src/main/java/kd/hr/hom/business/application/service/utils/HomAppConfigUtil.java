/*
 * Reads the onboarding app's parameters, kept per organisation: one hom_appparam record per org
 * (field "org") with a field per parameter.
 */
package kd.hr.hom.business.application.service.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.bos.context.RequestContext;

/**
 * @description: 入职应用参数工具类
 */
public final class HomAppConfigUtil {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("hom_appparam");

    private HomAppConfigUtil() {
    }

    /**
     * @param appId 应用id
     * @param orgId 组织id
     * @param key   参数名
     * @return the parameter's value for the organisation, or null when it is not set
     */
    public static Object getAppParam(String appId, Long orgId, String key) {
        DynamicObject param = HELPER.queryOne(key, new QFilter[]{new QFilter("org", "=", orgId)});
        return param == null ? null : param.get(key);
    }

    /**
     * @param key 参数名
     * @return the onboarding app's parameter for the current user's organisation, or null when it
     *         is not set
     */
    public static Object getHomAppParam(String key) {
        return getAppParam(null, RequestContext.get().getOrgId(), key);
    }
}
