/*
 * Books reservation (appointment) onboarding for one or more onboarding bills from a dialog opened
 * by a parent list, using the chosen date in "preeneffectdate" and the city in "preenonbrdtcity".
 * beforeDoOperation blocks the operation when any bill is already enrolled. After a successful
 * save, a single bill is checked inline against its validity date, organisation fields and quit
 * date. Several bills instead open the hom_orderonbrdmodal summary, and closedCallBack re-filters
 * them when the user confirms. Both paths end in saveDate, which writes the reservation fields in
 * one transaction and then starts three background tasks only if that transaction succeeded.
 */
package kd.hr.hom.formplugin.web.checkin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.application.service.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.application.service.onbrd.IValidEntryDateService;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.activity.IActivityDomainService;
import kd.hr.hom.business.domain.service.collect.ICollectService;
import kd.hr.hom.business.domain.service.common.ISendMessageService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.util.ComboPropValueUtils;
import kd.sdk.hr.hom.common.enums.ActivityNumberEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;
import kd.sdk.hr.hom.common.enums.PreEnrollStatusEnum;
import kd.sdk.hr.hom.common.enums.RuleEngineSceneNumberEnum;

/**
 * 预约入职表单插件
 */
public final class ReservationOnbrdPlugin extends HRDataBaseEdit {

    /**
     * Only used by saveDate to record the exception behind a failed reservation.
     */
    private static final Log LOG = LogFactory.getLog(ReservationOnbrdPlugin.class);

    /**
     * Shared by every instance of this plugin; saveDate uses it to run consent, candidate notice
     * and message tasks after the transaction has closed.
     */
    private static final ThreadPool threadPool = ThreadPools.newCachedThreadPool(ReservationOnbrdPlugin.class.getSimpleName(), 5, 1000);

    /**
     * Action id placed on the confirmation modal's CloseCallBack; closedCallBack ignores any close
     * event whose action id differs.
     */
    private static final String ORDER_ONBRD_CLOSECALLBACK = "orderonbrdclosecallback";

    /**
     * Used both as the header key in getHeadDataListWithConfirmCount and as the row key in
     * getExportDataListData, so the two stay aligned.
     */
    private static final String FEEDBACK = "feedback";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Bill ids come from the "id" custom parameter, the same list saveDate reloads when it is
        // given no bills.
        List<Long> ids = (List<Long>) this.getView().getFormShowParameter().getCustomParam("id");
        if (IOnbrdBillDomainService.getInstance().isEnrolled(ids.toArray())) {
            // Cancelling stops the operation, so afterDoOperation sees a failed result and exits
            // early.
            args.setCancel(true);
            this.getView().getParentView().showTipNotification(ResManager.loadKDString("单据已终止入职或已入职，请刷新页面。", "ReservationOnbrdPlugin_0", "hr-hom-formplugin", new Object[0]));
            // The tip was queued on the parent view, so the parent's pending actions must be
            // pushed to the client or the message is not shown.
            getView().sendFormAction(getView().getParentView());
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Every other operation and every failed save is ignored; only a successful "save" books
        // the reservation.
        if (!afterDoOperationEventArgs.getOperationResult().isSuccess() || !"save".equals(afterDoOperationEventArgs.getOperateKey())) {
            return;
        }
        IOnbrdCommonAppService onbrdCommonAppService = IOnbrdCommonAppService.getInstance();
        // A false result means the permission tip has already been shown, so the method just
        // stops.
        if (!onbrdCommonAppService.checkPermissionAndShowTips("hom_waitresercheckin", "24IKFK+/OFV/", getView())) {
            return;
        } else {
            String properties = "id,b_effectivedate,ba_po_adminorg,ba_po_position,ba_po_job,validuntil,preeneffectdate,ba_em_name,candidatenumber,ba_em_empnumber,enrollstatus,sendstatus,loginstatus,viewtype,bb_em_tid";
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            // Bills are loaded by the "onboardBillsid" parameter. These fields feed the validators
            // and the modal's export rows, not the save.
            DynamicObject[] onboardBills = IOnbrdBillDomainService.getInstance().findOnbrdBills(properties, new QFilter[]{new QFilter("id", "in", formShowParameter.getCustomParam("onboardBillsid"))});
            // More than one bill goes to the confirmation modal, which may book only some of them.
            // A single bill is either booked or rejected here.
            if (onboardBills.length > 1) {
                this.openSecondConfirm(onboardBills);
            } else {
                Date effectDate = onboardBills[0].getDate("validuntil");
                Date orderOnboardDate = this.getModel().getDataEntity().getDate("preeneffectdate");
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                // Rejects the booking when the validity date falls on a day before the chosen
                // date. A validity date equal to the chosen day passes. A missing validity date
                // skips this check.
                if (effectDate != null && HRDateTimeUtils.dayBefore(effectDate, orderOnboardDate)) {
                    //"入职日期应早于或等于入职有效期（%s）。"
                    this.getView().showTipNotification(String.format(ResManager.loadKDString("入职日期应早于或等于入职有效期（%s）。", "ReservationOnbrdPlugin_3", "hr-hom-formplugin", new Object[0]), format.format(effectDate)));
                    return;
                } else {
                    // Set only in memory so the organisation and quit-date validators test the new
                    // date. This object is not saved, because saveDate(null) reloads the bills.
                    onboardBills[0].set("b_effectivedate", orderOnboardDate);
                    String validateResult = IOnbrdCommonAppService.getInstance().validateEffectDateWithOrgField(onboardBills[0]);
                    if (HRStringUtils.isNotEmpty(validateResult)) {
                        this.getView().showTipNotification(validateResult);
                        return;
                    }
                    Map<Long, Optional<String>> validEntryDateOfQuitDateMap = IValidEntryDateService.getInstance().validEntryDateOfQuitDate(new DynamicObject[]{onboardBills[0]}, false);
                    // Results are keyed by the employee id "bb_em_tid.id", not the bill id. A
                    // missing entry counts as passing.
                    Optional<String> message = validEntryDateOfQuitDateMap.getOrDefault(onboardBills[0].getLong("bb_em_tid.id"), Optional.empty());
                    if (message.isPresent()) {
                        this.getView().showTipNotification(message.get());
                        return;
                    }
                    // Null makes saveDate reload the bills from the "id" parameter with its own
                    // field list.
                    this.saveDate(null);
                }
            }
        }
    }

    /**
     * Either receives the already filtered bills from closedCallBack or, given null, loads every
     * bill in the "id" parameter. The date and city are always read from this dialog's model, not
     * from the bills.
     */
    private void saveDate(DynamicObject[] reservationObjs) {
        // A mutable flag that the try block sets and that is read after the transaction handle has
        // closed, deciding whether the follow-up tasks run.
        AtomicBoolean atomicBoolean = new AtomicBoolean(false);
        List<Long> ids = (List<Long>) this.getView().getFormShowParameter().getCustomParam("id");
        QFilter idLongsFilter = new QFilter("id", "in", ids);
        IOnbrdBillDomainService onbrdBillDomainService = IOnbrdBillDomainService.getInstance();
        if (reservationObjs == null) {
            reservationObjs = onbrdBillDomainService.findOnbrdBills("preenrollstatus,preeneffectdate,preenonbrdtcity,b_effectivedate,onbrdtcity,checkintype,nocheckintimes,ischeckinexception,exceptioncause,checkinstatus,preenonbrdtcity.id,enrollstatus", new QFilter[]{idLongsFilter});
        }
        // The parameter is reassigned above and so cannot be captured by the lambdas below; this
        // effectively final copy is what they use.
        DynamicObject[] reservationDys = reservationObjs;
        // Filled before each bill's date is overwritten, so the candidate notice can compare the
        // old entry date with the new one.
        Map<Long, Date> effectDateOldMap = new HashMap<>(16);
        // Closing the handle at the end of this block ends the transaction. The catch marks it for
        // rollback, so a failure leaves no bill partly updated.
        try (TXHandle txHandle = TX.required()) {
            try {
                for (DynamicObject reservationObj : reservationDys) {
                    effectDateOldMap.put(reservationObj.getLong("id"), reservationObj.getDate("b_effectivedate"));
                    // The same truncated date is used for both the reservation date and the entry
                    // date, so the two always match after saving.
                    Date preenEffectDate = HRDateTimeUtils.truncateDate((Date) this.getModel().getValue("preeneffectdate"));
                    reservationObj.set("preeneffectdate", preenEffectDate);
                    reservationObj.set("preenonbrdtcity", this.getModel().getValue("preenonbrdtcity"));
                    reservationObj.set("b_effectivedate", preenEffectDate);
                    reservationObj.set("onbrdtcity", this.getModel().getValue("preenonbrdtcity"));
                    // Each bill is flagged as reserved, and the reservation city is copied into
                    // the onboarding city.
                    reservationObj.set("preenrollstatus", PreEnrollStatusEnum.HAS_RESERVATION.getValue());
                }
                // Called before the save so whatever it changes on the bills is persisted by the
                // same save.
                onbrdBillDomainService.setWaitCheckin(reservationObjs);
                onbrdBillDomainService.saveOnbrdBillInfos(reservationObjs);
                this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("入职预约成功", "ReservationOnbrdPlugin_1", "hr-hom-formplugin", new Object[0]));
                // Clearing the changed flag lets the dialog close without a pending-changes prompt
                // from the model.
                this.getModel().setDataChanged(false);
                this.getView().close();
                // The parent list is refreshed and its queued success tip and refresh are pushed
                // to the client.
                this.getView().getParentView().invokeOperation("refresh");
                this.getView().sendFormAction(this.getView().getParentView());
                atomicBoolean.set(true);
            } catch (Exception exception) {
                // The error tip goes to the parent view because the dialog may already be closed
                // when a later step throws.
                this.getView().getParentView().showErrorNotification(ResManager.loadKDString("预约入职失败", "ReservationOnbrdPlugin_2", "hr-hom-formplugin", new Object[0]));
                this.getView().sendFormAction(this.getView().getParentView());
                txHandle.markRollback();
                LOG.error(exception);
                atomicBoolean.set(false);
            }
        }
        // The background tasks run only after a committed save and outside the transaction. Each
        // task receives the current RequestContext so it runs for the same user.
        if (atomicBoolean.get()) {
            List<Long> savedIds = Arrays.stream(reservationDys).map(obj -> obj.getLong("id")).collect(Collectors.toList());
            threadPool.execute(() -> {
                // Completes the appointment activity task for every saved bill.
                IActivityDomainService.getInstance().batchConsentTask(savedIds, ActivityNumberEnum.APPOINTMENT);
            }, RequestContext.get());

            threadPool.execute(() -> {
                // Sends one candidate notice per saved bill with the new entry date and the date
                // recorded before the update.
                for (DynamicObject reservationObj : reservationDys) {
                    long onbrdId = reservationObj.getLong("id");
                    Date effectDateOld = effectDateOldMap.get(onbrdId);
                    Date effectDateNew = reservationObj.getDate("b_effectivedate");
                    ICollectService collectService = ServiceFactory.getService(ICollectService.class);
                    collectService.sendNoticeCandidate(onbrdId, effectDateNew, effectDateOld);
                }
            }, RequestContext.get());

            // Sends the appointment notice through the rule-engine scene for the same id list.
            threadPool.execute(() -> ServiceFactory.getService(ISendMessageService.class).sendMessage(savedIds, RuleEngineSceneNumberEnum.NOTICE_APPOINTMENT), RequestContext.get());
        }
    }

    /**
     * Column headers for the confirmation modal's export. Each key matches a key written into the
     * rows by getExportDataListData.
     */
    private List<HRExportHeadObject> getHeadDataListWithConfirmCount() {
        List<HRExportHeadObject> headDataList = new ArrayList<>(8);
        headDataList.add(new HRExportHeadObject("ba_em_name", ResManager.loadKDString("姓名", "OnbrdInviteOperateListPlugin_0", "hr-hom-formplugin", new Object[0])));
        headDataList.add(new HRExportHeadObject("candidatenumber", ResManager.loadKDString("拟入职人员编号", "OnbrdInviteOperateListPlugin_1", "hr-hom-formplugin", new Object[0])));
        headDataList.add(new HRExportHeadObject("ba_em_empnumber", ResManager.loadKDString("工号", "OnbrdInviteOperateListPlugin_2", "hr-hom-formplugin", new Object[0])));
        headDataList.add(new HRExportHeadObject("b_effectivedate", ResManager.loadKDString("入职日期", "OnbrdInviteOperateListPlugin_3", "hr-hom-formplugin", new Object[0])));
        headDataList.add(new HRExportHeadObject("enrollstatus", ResManager.loadKDString("入职状态", "OnbrdInviteOperateListPlugin_4", "hr-hom-formplugin", new Object[0])));
        headDataList.add(new HRExportHeadObject("validuntil", ResManager.loadKDString("入职有效期至", "ReservationOnbrdPlugin_6", "hr-hom-formplugin", new Object[0])));
        headDataList.add(new HRExportHeadObject(FEEDBACK, ResManager.loadKDString("无法预约原因", "ReservationOnbrdPlugin_5", "hr-hom-formplugin", new Object[0])));
        return headDataList;
    }

    /**
     * Decides which bills can be booked, then opens the modal with the counts, headers and a row
     * for every bill. The actual booking happens only in closedCallBack.
     */
    private void openSecondConfirm(DynamicObject[] onboardBills) {
        Date preOnboardDate = this.getModel().getDataEntity().getDate("preeneffectdate");
        List<DynamicObject> fitBills = this.getFitBills(onboardBills, preOnboardDate);
        FormShowParameter confirmShowParameter = new FormShowParameter();
        confirmShowParameter.setFormId("hom_orderonbrdmodal");
        confirmShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // Links the modal's close to closedCallBack through ORDER_ONBRD_CLOSECALLBACK.
        confirmShowParameter.setCloseCallBack(new CloseCallBack(this, ORDER_ONBRD_CLOSECALLBACK));
        confirmShowParameter.setCustomParam("allperson", onboardBills.length);
        confirmShowParameter.setCustomParam("fitperson", fitBills.size());
        confirmShowParameter.setCustomParam("nofitperson", onboardBills.length - fitBills.size());
        List<HRExportHeadObject> headDataList = this.getHeadDataListWithConfirmCount();
        confirmShowParameter.setCustomParam("headdatalist", headDataList);
        // Rows are built for all bills, not just the fitting ones, so users can see each bill's
        // feedback.
        List<Map<String, Object>> exportDataList = this.getExportDataListWithConfirmCount(onboardBills);
        confirmShowParameter.setCustomParam("exportdatalist", exportDataList);
        confirmShowParameter.setCustomParam("excelname", ResManager.loadKDString("预约入职确认", "ReservationOnbrdPlugin_4", "hr-hom-formplugin", new Object[0]));
        this.getView().showForm(confirmShowParameter);
    }

    /**
     * The bills that can be booked on the chosen date, as the confirm modal counts them and the
     * booking saves them.
     */
    private List<DynamicObject> getFitBills(DynamicObject[] onboardBills, Date preOnboardDate) {
        // 符合条件：入职有效期晚于预约入职日期且组织校验通过，或入职有效期等于预约入职日期；
        // 未设置入职有效期时仅需组织校验通过；最后再剔除离职日期校验不通过的单据
        // The chosen date is written into every bill in memory so the batch organisation validator
        // checks it. The export rows openSecondConfirm builds therefore show this date as the
        // entry date.
        for (DynamicObject onbrdBill : onboardBills) {
            onbrdBill.set("b_effectivedate", preOnboardDate);
        }
        // Results are keyed by bill id; an empty message means the organisation check passed.
        Map<Long, String> validateResultMap = IOnbrdCommonAppService.getInstance().validateEffectDateWithOrgField(onboardBills);
        List<DynamicObject> fitBills = Arrays.stream(onboardBills).filter(bill -> {
            // By operator precedence this reads (validity date set and after the chosen day and
            // organisation check passed) or (validity date on the chosen day). The equal-day case
            // skips the organisation check, as the comment above describes.
            return bill.getDate("validuntil") != null && HRDateTimeUtils.dayBefore(preOnboardDate, bill.getDate("validuntil")) && HRStringUtils.isEmpty(validateResultMap.get(bill.getLong("id"))) || HRDateTimeUtils.dayEquals(preOnboardDate, bill.getDate("validuntil"));
        }).collect(Collectors.toList());
        // A second pass adds bills with no validity date whose organisation check passed. These
        // could not match the stream filter because it needs a non-null date for the first branch.
        for (DynamicObject bill : onboardBills) {
            if (bill.getDate("validuntil") == null && HRStringUtils.isEmpty(validateResultMap.get(bill.getLong("id")))) {
                fitBills.add(bill);
            }
        }
        Map<Long, Optional<String>> validEntryDateOfQuitDateMap = IValidEntryDateService.getInstance().validEntryDateOfQuitDate(fitBills.toArray(new DynamicObject[0]), false);
        // Drops bills whose employee fails the quit-date check. For example, 5 bills with 4 fit, 1
        // of them failing here, give fitperson 3 and nofitperson 2.
        fitBills = fitBills.stream().filter(data -> {
            Optional<String> message = validEntryDateOfQuitDateMap.getOrDefault(data.getLong("bb_em_tid.id"), Optional.empty());
            return !message.isPresent();
        }).collect(Collectors.toList());
        return fitBills;
    }

    /**
     * Each bill gets its own StringBuilder so feedback text never carries over between rows.
     */
    private List<Map<String, Object>> getExportDataListWithConfirmCount(DynamicObject[] dynamicObjects) {
        List<Map<String, Object>> exportdatalist = new ArrayList<>(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {
            StringBuilder feedback = new StringBuilder();
            this.getExportDataListWithConfirmCountInfo(exportdatalist, dynamicObject, feedback);
        }
        return exportdatalist;
    }

    /**
     * The feedback text comes only from these two checks, so a bill rejected solely by the
     * organisation or quit-date check shows an empty reason.
     */
    private void getExportDataListWithConfirmCountInfo(List<Map<String, Object>> exportdatalist, DynamicObject onbrdObj, StringBuilder feedback) {
        String enrollStatus = onbrdObj.getString("enrollstatus");
        // Completed and terminated bills get a feedback line. Both messages can be appended to the
        // same row.
        if (HRStringUtils.equals(OnbrdStatusEnum.HAS_ONBRD.toString(), enrollStatus) || HRStringUtils.equals(OnbrdStatusEnum.BREAK_UP.toString(), enrollStatus)) {
            //"入职流程已完成。"
            feedback.append(ResManager.loadKDString("入职流程已完成。", "OnbrdInviteOperateListPlugin_9", "hr-hom-formplugin", new Object[0]));
        }
        Date effectDate = onbrdObj.getDate("validuntil");
        Date orderOnboardDate = this.getModel().getDataEntity().getDate("preeneffectdate");
        // Uses the same rule as the single-bill path: a validity date one day before the chosen
        // date adds the message with that date.
        if (effectDate != null && HRDateTimeUtils.dayBefore(effectDate, orderOnboardDate)) {
            //"入职日期应早于或等于入职有效期（%s）。"
            feedback.append(String.format(ResManager.loadKDString("入职日期应早于或等于入职有效期（%s）。", "ReservationOnbrdPlugin_3", "hr-hom-formplugin", new Object[0]), HRDateTimeUtils.format(effectDate, "yyyy-MM-dd")));
        }
        Map<String, Object> personInfoMap = this.getExportDataListData(onbrdObj, feedback.toString());
        exportdatalist.add(personInfoMap);
    }

    /**
     * Builds one export row. Its keys must match the header keys from
     * getHeadDataListWithConfirmCount.
     */
    private Map<String, Object> getExportDataListData(DynamicObject onbrdInfoObj, String feedback) {
        Map<String, Object> resultMap = new HashMap<>(16);
        resultMap.put("ba_em_name", onbrdInfoObj.getString("ba_em_name"));
        resultMap.put("candidatenumber", onbrdInfoObj.getString("candidatenumber"));
        resultMap.put("ba_em_empnumber", onbrdInfoObj.getString("ba_em_empnumber"));
        //入职日期
        Date effectDate = onbrdInfoObj.getDate("b_effectivedate");
        // A null entry date leaves the key out, while a null validity date below is stored as an
        // explicit null.
        if (Objects.nonNull(effectDate)) {
            resultMap.put("b_effectivedate", HRDateTimeUtils.format(effectDate, "yyyy/MM/dd"));
        }
        // Converts the stored status value into its display text from the hom_onbrdbilltpl combo
        // field. A value not in that map yields null.
        Map<String, String> enrollStatusComboPropValueMap = ComboPropValueUtils.comboPropValue("hom_onbrdbilltpl", "enrollstatus");
        resultMap.put("enrollstatus", enrollStatusComboPropValueMap.get(onbrdInfoObj.getString("enrollstatus")));
        resultMap.put("validuntil", null != onbrdInfoObj.getDate("validuntil") ? HRDateTimeUtils.format(onbrdInfoObj.getDate("validuntil"), "yyyy/MM/dd") : null);
        resultMap.put(FEEDBACK, feedback);
        return resultMap;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        final String actionId = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals(actionId, ORDER_ONBRD_CLOSECALLBACK)) {
            // Null return data means the modal was closed without a result, so nothing is booked.
            HashMap<String, String> map = (HashMap) closedCallBackEvent.getReturnData();
            if (map == null) {
                return;
            } else {
                final String result = map.get("result");
                // Only an "ok" result books the reservations. Any other result leaves the bills
                // unchanged.
                if (HRStringUtils.equals(result, "ok")) {
                    FormShowParameter formShowParameter = this.getView().getFormShowParameter();
                    // Bills are reloaded here instead of reusing the modal's in-memory copies.
                    // This field list covers what saveDate sets plus what the filters read.
                    DynamicObject[] onboardBills = IOnbrdBillDomainService.getInstance().findOnbrdBills("id,validuntil,b_effectivedate,preenrollstatus,onbrdtcity,preenonbrdtcity,preeneffectdate,viewtype,bb_em_tid,ba_po_adminorg,ba_po_position,ba_po_job", new QFilter[]{new QFilter("id", "in", formShowParameter.getCustomParam("onboardBillsid"))});
                    Date preOnboardDate = this.getModel().getDataEntity().getDate("preeneffectdate");
                    // getFitBills sets the chosen date in memory for its checks; the loaded entry
                    // dates are restored afterwards for the candidate notice.
                    Map<Long, Date> effectDateOldMap = new HashMap<>(16);
                    for (DynamicObject bill : onboardBills) {
                        effectDateOldMap.put(bill.getLong("id"), bill.getDate("b_effectivedate"));
                    }
                    List<DynamicObject> fitBills = this.getFitBills(onboardBills, preOnboardDate);
                    for (DynamicObject bill : onboardBills) {
                        bill.set("b_effectivedate", effectDateOldMap.get(bill.getLong("id")));
                    }
                    // Passes a non-null array, so saveDate saves only these bills instead of
                    // reloading all of them.
                    this.saveDate(fitBills.stream().toArray(DynamicObject[]::new));
                }
            }
        }
    }
}
