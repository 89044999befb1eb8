/*
 * Implements the shared onboarding page services over the platform's permission service.
 */
package kd.hr.hom.business.application.service.impl.onbrd;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.bill.BillShowParameter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hom.business.application.service.onbrd.IOnbrdCommonAppService;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.domain.service.common.IHomDataMutexService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;

/**
 * @description: 入职通用应用服务实现
 */
public class OnbrdCommonAppServiceImpl implements IOnbrdCommonAppService {

    /**
     * 入职单页面编辑锁的操作标识
     */
    private static final String LOCK_OPERATE_KEY = "onbrdedit";

    /**
     * Checks the current user against the view's app id. On refusal the error names entityNum
     * exactly as passed.
     */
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

    /**
     * Returns "" when the bill has no effective date. Otherwise it joins one sentence for each
     * referenced admin org, position or job whose bsed–bsled span excludes that date; with no such
     * failure it still returns "".
     */
    @Override
    public String validateEffectDateWithOrgField(DynamicObject onbrdBill) {
        Date effectDate = onbrdBill.getDate("b_effectivedate");
        StringBuilder reasons = new StringBuilder();
        if (effectDate == null) {
            return "";
        }
        // Each row pairs a bill field key with the label used in the message.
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
            // && binds before ||, so each bound is tested only when set. A missing bsed or bsled
            // leaves that side open.
            if (start != null && HRDateTimeUtils.dayBefore(effectDate, start)
                    || end != null && HRDateTimeUtils.dayAfter(effectDate, end)) {
                reasons.append(String.format(ResManager.loadKDString("入职日期不在%1$s“%2$s”的生效期内。",
                        "OnbrdCommonAppServiceImpl_4", "hr-hom-business"), field[1], org.getString("name")));
            }
        }
        return reasons.toString();
    }

    /**
     * Gives every bill an entry keyed by its id, holding "" for a bill with no problem.
     */
    @Override
    public Map<Long, String> validateEffectDateWithOrgField(DynamicObject[] onbrdBills) {
        Map<Long, String> result = new HashMap<>(onbrdBills.length);
        for (DynamicObject bill : onbrdBills) {
            result.put(bill.getLong("id"), validateEffectDateWithOrgField(bill));
        }
        return result;
    }

    /**
     * For each field, gathers the non-empty values of the given infos and runs one query for other
     * bills whose enrollstatus is "1" or "2" and that hold any of those values. It returns the
     * matching bills, not the infos, in the order they were found.
     */
    @Override
    public java.util.Set<DynamicObject> batchValidField(java.util.List<DynamicObject> onbrdInfos, java.util.List<String> fields) {
        // The infos' own pks, so an info never matches itself.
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
            // A field with no non-empty value across the infos is skipped without a query.
            if (values.isEmpty()) {
                continue;
            }
            QFilter filter = new QFilter("enrollstatus", "in", new String[]{"1", "2"}).and(field, "in", values);
            for (DynamicObject bill : new HRBaseServiceHelper("hom_onbrdinfo").query(
                    "id,billno,certificatetype,certificatenumber,phone,peremail,employeeno", new QFilter[]{filter})) {
                if (!own.contains(bill.getPkValue())) {
                    // A bill that matches on several fields is kept once, in its first-found
                    // position.
                    bills.putIfAbsent(bill.getPkValue(), bill);
                }
            }
        }
        return new java.util.LinkedHashSet<>(bills.values());
    }

    @Override
    public java.util.Set<DynamicObject> validSameFieldByHomForPre(java.util.List<String> fields, java.util.List<DynamicObject> onbrdInfos) {
        // Same check as batchValidField, with the arguments swapped.
        return batchValidField(onbrdInfos, fields);
    }

    @Override
    public Optional<String> validateF7Name(IFormView view) {
        // Compares the name of the picked person (bb_em_tid.name) with the typed ba_em_name. No
        // person picked, or equal names, gives no message.
        DynamicObject bill = view.getModel().getDataEntity();
        String pickedName = bill.getString("bb_em_tid.name");
        String name = bill.getString("ba_em_name");
        if (pickedName == null || pickedName.equals(name)) {
            return Optional.empty();
        }
        String message = String.format(ResManager.loadKDString("姓名“%1$s”与所选人员“%2$s”不一致。",
                "OnbrdCommonAppServiceImpl_5", "hr-hom-business"), name, pickedName);
        view.showTipNotification(message);
        return Optional.of(message);
    }

    @Override
    public boolean tryRequireLockWithOnbrdCheck(Long onbrdId, IFormView view, String entityName) {
        // A null id or a missing bill fails before any lock is tried. Otherwise the lock on the id
        // under entityName and "onbrdedit" must later be freed by releaseLockWithOnbrdCheck with
        // the same entityName.
        if (onbrdId == null || IOnbrdBillDomainService.getInstance().findOnbrdBillById("id", onbrdId) == null) {
            view.showErrorNotification(ResManager.loadKDString("入职单据不存在，请刷新页面。", "OnbrdCommonAppServiceImpl_8",
                    "hr-hom-business"));
            return false;
        }
        if (!IHomDataMutexService.getInstance().require(String.valueOf(onbrdId), entityName, LOCK_OPERATE_KEY)) {
            view.showErrorNotification(ResManager.loadKDString("该数据正在被其他用户处理，请稍后再试。", "OnbrdCommonAppServiceImpl_6",
                    "hr-hom-business"));
            return false;
        }
        return true;
    }

    @Override
    public void releaseLockWithOnbrdCheck(Long onbrdId, String entityName) {
        // A null id releases nothing.
        if (onbrdId != null) {
            IHomDataMutexService.getInstance().release(String.valueOf(onbrdId), entityName, LOCK_OPERATE_KEY);
        }
    }

    @Override
    public boolean checkPermission(String entityNum, String permItemId, String appId) {
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), appId, entityNum, permItemId);
    }

    @Override
    public void showMutexMsgWithOnbrdBill(IFormView view, java.util.List<Long> onbrdIds, String operationName) {
        // Ids with no bill add no name, and the found names are joined with "、" into one tip.
        DynamicObject[] bills = new kd.hr.hbp.business.servicehelper.HRBaseServiceHelper("hom_onbrdinfo")
            .query("id,ba_em_name", new kd.bos.orm.query.QFilter[]{new kd.bos.orm.query.QFilter("id", "in", onbrdIds)});
        String names = java.util.Arrays.stream(bills).map(bill -> bill.getString("ba_em_name"))
            .collect(java.util.stream.Collectors.joining("、"));
        view.showTipNotification(String.format(ResManager.loadKDString("%s正在被其他操作处理，暂不能%s，请稍后再试。",
            "OnbrdCommonAppServiceImpl_9", "hr-hom-business"), names, operationName));
    }

    /**
     * Maps bill id to login scheme id. Each bill is read and updated on its own, and missing bills
     * are skipped. The guest URL is built only for the entry keyed onbrdId, so the result is null
     * when that key is absent or its bill is missing.
     */
    @Override
    public String saveOnbrdLoginConfig(Long onbrdId, Map<Long, Long> onbrdLoginConfigIdMap) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hom_onbrdinfo");
        String url = null;
        for (Map.Entry<Long, Long> entry : onbrdLoginConfigIdMap.entrySet()) {
            DynamicObject bill = helper.queryOriginalOne("loginscheme", entry.getKey());
            if (bill == null) {
                continue;
            }
            bill.set("loginscheme", entry.getValue());
            helper.update(new DynamicObject[]{bill});
            if (entry.getKey().equals(onbrdId)) {
                Map<String, Object> params = new HashMap<>(2);
                params.put("onbrdid", onbrdId);
                url = kd.bos.servicehelper.user.GuestUrlServiceHelper.getGuestUrl(String.valueOf(entry.getValue()), params);
            }
        }
        return url;
    }

    @Override
    public boolean tryRequireLockWithOnbrdBill(long onbrdId, IFormView view, String entityName) {
        // Uses the operate key "modify", not "onbrdedit", so this lock pair is separate from the
        // one above. A null view just skips the tip.
        boolean locked = IHomDataMutexService.getInstance().require(String.valueOf(onbrdId), entityName, "modify");
        if (!locked && view != null) {
            view.showTipNotification(ResManager.loadKDString("该入职单正在被其他用户编辑，请稍后重试。",
                    "OnbrdCommonAppServiceImpl_10", "hr-hom-business"));
        }
        return locked;
    }

    @Override
    public void releaseLockWithOnbrdBill(Long onbrdId, String entityName) {
        IHomDataMutexService.getInstance().release(String.valueOf(onbrdId), entityName, "modify");
    }

    @Override
    public void openOnbrdCandidateInfoPage(IFormView view, DynamicObject onbrdBill) {
        // Opens the candidate page of the bill in a new main tab. It passes the bill id as pk and
        // as onbrdid, and candidate.id as a string.
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("hom_onbrdpersoninfo");
        showParameter.setCaption(String.format(ResManager.loadKDString("入职人员-%s", "OnbrdCommonAppServiceImpl_7",
                "hr-hom-business"), onbrdBill.getString("ba_em_name")));
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setPkId(onbrdBill.getLong("id"));
        showParameter.setCustomParam("onbrdid", onbrdBill.getLong("id"));
        showParameter.setCustomParam("candidateid", onbrdBill.getString("candidate.id"));
        view.showForm(showParameter);
    }

    @Override
    public Optional<String> vaildSameFieldByHom(String field, IFormView view) {
        DynamicObject bill = view.getModel().getDataEntity();
        // Runs the batch check on the current data for this one field. The message lists the
        // billnos of every other bill that uses the value.
        java.util.Set<DynamicObject> same = batchValidField(java.util.Collections.singletonList(bill),
            java.util.Collections.singletonList(field));
        if (same.isEmpty()) {
            return Optional.empty();
        }
        String billNos = same.stream().map(other -> other.getString("billno")).collect(java.util.stream.Collectors.joining("、"));
        return showTip(view, String.format(ResManager.loadKDString("%s已被入职单%s使用，请调整。", "OnbrdCommonAppServiceImpl_11",
            "hr-hom-business"), bill.getString(field), billNos));
    }

    /** Shows the check's message on the view it was given, when there is one, and returns it. */
    private static Optional<String> showTip(IFormView view, String message) {
        if (view != null) {
            view.showTipNotification(message);
        }
        return Optional.of(message);
    }

    @Override
    public Optional<String> validNumber(DynamicObject onbrdBill, IFormView view) {
        String number = onbrdBill.getString("ba_em_empnumber");
        // An empty employee number, or one that no hrpi_employee record uses, gives no message.
        if (number == null || number.isEmpty()
                || !new HRBaseServiceHelper("hrpi_employee").isExists(new QFilter("empnumber", "=", number))) {
            return Optional.empty();
        }
        return showTip(view, String.format(ResManager.loadKDString("工号%s已被员工使用，请调整。", "OnbrdCommonAppServiceImpl_12",
            "hr-hom-business"), number));
    }

    @Override
    public java.util.Set<DynamicObject> batchValidSingleField(java.util.List<DynamicObject> onbrdInfos, String field) {
        return batchValidField(onbrdInfos, java.util.Collections.singletonList(field));
    }

    @Override
    public String validPhoneAndNum(DynamicObject onbrdBill, String field, String value) {
        // Looks for one other bill, with status "1" or "2", whose field equals value. It returns
        // that bill's candidate number, or "" when there is none.
        QFilter filter = new QFilter("enrollstatus", "in", new String[]{"1", "2"}).and(field, "=", value)
            .and("id", "!=", onbrdBill.getPkValue());
        DynamicObject other = new HRBaseServiceHelper("hom_onbrdinfo").queryOne("candidate.number", new QFilter[]{filter});
        return other == null ? "" : other.getString("candidate.number");
    }
}
