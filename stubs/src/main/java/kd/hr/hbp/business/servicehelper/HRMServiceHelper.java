// Stand-in for the HR platform's cross-app service call: the services the plug-ins name are answered from the store.
// IHRCSBizDataPermissionService.getAuthorizedAdminOrgsF7(userId, appId, entity, permItem, prop) reads perm_userorg
// records {user, app, adminorg, allorg}: allorg gives all orgs, otherwise the adminorg ids (an app, when set, must match).
// IHAOSStaffUseService.staffPreOccupy takes staffing places from haos_staff records {adminorg, limit, used}, one per bill.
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
        if ("IHAOSStaffUseService".equals(serviceName) && "staffPreOccupy".equals(methodName)) {
            return staffPreOccupy((kd.hr.hbp.common.model.org.staff.StaffUseParam) params[0]);
        }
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

    /**
     * IHAOSStaffUseService.staffPreOccupy(param): each entry takes count places of its adminorg's staffing, a haos_staff
     * record {adminorg, limit, used}; an org without such a record is not controlled. Nothing is taken when any org
     * would go over its limit. The place a bill (billid) takes is kept as a haos_staffuse record {id: the bill, adminorg}:
     * the bill takes no second place of that org.
     */
    private static kd.hr.hbp.common.api.HrApiResponse<Void> staffPreOccupy(kd.hr.hbp.common.model.org.staff.StaffUseParam param) {
        java.util.Map<Object, DynamicObject> staffs = new java.util.LinkedHashMap<>();
        java.util.List<DynamicObject> holds = new java.util.ArrayList<>();
        for (java.util.Map<String, Object> use : param.getStaffUseInParamList()) {
            Object org = use.get("adminorg");
            DynamicObject hold = Store.find("haos_staffuse", use.get("billid"));
            if (hold != null && String.valueOf(org).equals(hold.getString("adminorg"))) {
                continue;
            }
            DynamicObject staff = staffs.computeIfAbsent(org, k -> {
                java.util.List<DynamicObject> found = Store.query("haos_staff", new QFilter("adminorg", "=", k));
                return found.isEmpty() ? null : found.get(0);
            });
            if (staff == null) {
                continue;
            }
            int used = staff.getInt("used") + ((Number) use.get("count")).intValue();
            if (used > staff.getInt("limit")) {
                return kd.hr.hbp.common.api.HrApiResponse.fail("组织" + org + "编制不足：编制" + staff.getInt("limit") + "，已用"
                        + staff.getInt("used") + "。");
            }
            staff.set("used", used);
            hold = new DynamicObject(new kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType("haos_staffuse"));
            hold.set("id", use.get("billid"));
            hold.set("adminorg", org);
            holds.add(hold);
        }
        holds.forEach(Store::save);
        staffs.values().stream().filter(java.util.Objects::nonNull).forEach(Store::save);
        return kd.hr.hbp.common.api.HrApiResponse.success(null);
    }
}
