/*
 * Implements the shared onboarding page services over the platform's permission service.
 */
package kd.hr.hom.business.application.service.impl.onbrd;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hom.business.application.service.onbrd.IOnbrdCommonAppService;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @description: 入职通用应用服务实现
 */
public class OnbrdCommonAppServiceImpl implements IOnbrdCommonAppService {

    @Override
    public boolean checkPermissionAndShowTips(String entityNum, String permItemId, IFormView view) {
        boolean hasPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                view.getFormShowParameter().getAppId(), entityNum, permItemId);
        if (!hasPerm) {
            view.showErrorNotification(String.format(ResManager.loadKDString("您没有“%s”的该项操作权限。",
                    "OnbrdCommonAppServiceImpl_0", "hr-hom-business"), entityNum));
        }
        return hasPerm;
    }

    @Override
    public String validateEffectDateWithOrgField(DynamicObject onbrdBill) {
        Date effectDate = onbrdBill.getDate("b_effectivedate");
        StringBuilder reasons = new StringBuilder();
        if (effectDate == null) {
            return "";
        }
        String[][] fields = {{"ba_po_adminorg", ResManager.loadKDString("行政组织", "OnbrdCommonAppServiceImpl_1", "hr-hom-business")},
            {"ba_po_position", ResManager.loadKDString("岗位", "OnbrdCommonAppServiceImpl_2", "hr-hom-business")},
            {"ba_po_job", ResManager.loadKDString("职位", "OnbrdCommonAppServiceImpl_3", "hr-hom-business")}};
        for (String[] field : fields) {
            DynamicObject org = onbrdBill.getDynamicObject(field[0]);
            if (org == null) {
                continue;
            }
            Date start = org.getDate("bsed");
            Date end = org.getDate("bsled");
            if (start != null && HRDateTimeUtils.dayBefore(effectDate, start)
                    || end != null && HRDateTimeUtils.dayAfter(effectDate, end)) {
                reasons.append(String.format(ResManager.loadKDString("入职日期不在%1$s“%2$s”的生效期内。",
                        "OnbrdCommonAppServiceImpl_4", "hr-hom-business"), field[1], org.getString("name")));
            }
        }
        return reasons.toString();
    }

    @Override
    public Map<Long, String> validateEffectDateWithOrgField(DynamicObject[] onbrdBills) {
        Map<Long, String> result = new HashMap<>(onbrdBills.length);
        for (DynamicObject bill : onbrdBills) {
            result.put(bill.getLong("id"), validateEffectDateWithOrgField(bill));
        }
        return result;
    }

    @Override
    public java.util.Set<DynamicObject> batchValidField(java.util.List<DynamicObject> onbrdInfos, java.util.List<String> fields) {
        java.util.Set<Object> own = new java.util.HashSet<>();
        onbrdInfos.forEach(info -> own.add(info.getPkValue()));
        java.util.Map<Object, DynamicObject> bills = new java.util.LinkedHashMap<>();
        for (String field : fields) {
            java.util.List<String> values = new java.util.ArrayList<>();
            for (DynamicObject info : onbrdInfos) {
                if (info.getString(field) != null && !info.getString(field).isEmpty()) {
                    values.add(info.getString(field));
                }
            }
            if (values.isEmpty()) {
                continue;
            }
            QFilter filter = new QFilter("enrollstatus", "in", new String[]{"1", "2"}).and(field, "in", values);
            for (DynamicObject bill : new HRBaseServiceHelper("hom_onbrdinfo").query(
                    "id,billno,certificatetype,certificatenumber,phone,peremail,employeeno", new QFilter[]{filter})) {
                if (!own.contains(bill.getPkValue())) {
                    bills.putIfAbsent(bill.getPkValue(), bill);
                }
            }
        }
        return new java.util.LinkedHashSet<>(bills.values());
    }

    @Override
    public java.util.Set<DynamicObject> validSameFieldByHomForPre(java.util.List<String> fields, java.util.List<DynamicObject> onbrdInfos) {
        return batchValidField(onbrdInfos, fields);
    }
}
