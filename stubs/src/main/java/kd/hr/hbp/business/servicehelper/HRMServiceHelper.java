// Stand-in for the HR platform's cross-app service call: the services the plug-ins name are answered from the store.
// IHRCSBizDataPermissionService.getAuthorizedAdminOrgsF7(userId, appId, entity, permItem, prop) reads perm_userorg
// records {user, app, adminorg, allorg}: allorg gives all orgs, otherwise the adminorg ids (an app, when set, must match).
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

public class HRMServiceHelper {
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... params) {
        if ("IHRCSBizDataPermissionService".equals(serviceName) && "getAuthorizedAdminOrgsF7".equals(methodName)) {
            AuthorizedOrgResult result = new AuthorizedOrgResult();
            for (DynamicObject grant : Store.query("perm_userorg", new QFilter("user", "=", params[0]))) {
                String app = grant.getString("app");
                if (app != null && !app.isEmpty() && !app.equals(params[1])) {
                    continue;
                }
                if (grant.getBoolean("allorg")) {
                    result.setHasAllOrgPerm(true);
                } else {
                    result.getHasPermOrgs().add(grant.getLong("adminorg"));
                }
            }
            return result.isHasAllOrgPerm() || !result.getHasPermOrgs().isEmpty() ? result : null;
        }
        throw new UnsupportedOperationException("no stand-in for " + serviceName + "." + methodName
                + Arrays.toString(params));
    }

    /**
     * IHRCSActivityService.getActivityInsOPRecColl(select, filter, "createtime desc", top) reads the
     * activity-instance operation records hrcs_actassignrec that pass the filter, newest first, at most top.
     */
    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] params) {
        if ("IHRCSActivityService".equals(serviceName) && "getActivityInsOPRecColl".equals(methodName)) {
            java.util.List<DynamicObject> records = Store.query("hrcs_actassignrec", (QFilter) params[1]);
            records.sort((a, b) -> b.getDate("createtime").compareTo(a.getDate("createtime")));
            kd.bos.dataentity.entity.DynamicObjectCollection out = new kd.bos.dataentity.entity.DynamicObjectCollection(
                    new kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType("hrcs_actassignrec"), null);
            out.addAll(records.subList(0, Math.min(records.size(), (Integer) params[3])));
            return out;
        }
        throw new UnsupportedOperationException("no stand-in for " + serviceName + "." + methodName
                + Arrays.toString(params));
    }
}
