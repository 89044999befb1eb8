/*
 * Drives the edit form for the check-in details of one onboarding bill, which is identified by the
 * "id" custom parameter. When the form is created, it loads that bill and copies its stored
 * check-in values into the model. Before any operation runs, it checks the edited effective date
 * against the bill's org fields and against the employee's quit date, and cancels the operation on
 * failure. After a successful save, it writes the date, city and check-in type back to the bill
 * inside a transaction. It then queues a candidate notice on a shared pool, passing both the new
 * and old effective dates.
 */
package kd.hr.hom.formplugin.web.checkin;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;
import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.application.service.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.application.service.onbrd.IValidEntryDateService;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.collect.ICollectService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;

/**
 * 入职报到信息编辑
 *
 */
public final class CheckinInfoPlugin extends HRDataBaseEdit {

    private static final Log LOG = LogFactory.getLog(CheckinInfoPlugin.class);
    // 异步发送候选人通知的线程池
    private static final ThreadPool THREAD_POOL =
        ThreadPools.newCachedThreadPool(CheckinInfoPlugin.class.getSimpleName(),
            Runtime.getRuntime().availableProcessors(), 1000);

    public CheckinInfoPlugin() {
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Each handler reads the bill id again from the show parameter, so the form only works
        // when it is opened with an "id" custom parameter.
        Long onbrdId = HRJSONUtils
            .getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("id"));
        DynamicObject checkinInfoObj = IOnbrdBillDomainService.getInstance()
            .findOnbrdBillById("preenrollstatus,"
                + "preeneffectdate,preenonbrdtcity,b_effectivedate,onbrdtcity,checkintype,nocheckintimes,ischeckinexception,exceptioncause,checkinstatus,preenonbrdtcity.id,enrollstatus",
                onbrdId);
        // Only these six fields are copied into the model, so the new form opens showing the
        // bill's stored check-in values rather than defaults.
        this.getModel().setValue("b_effectivedate", checkinInfoObj.get("b_effectivedate"));
        this.getModel().setValue("onbrdtcity", checkinInfoObj.get("onbrdtcity"));
        this.getModel().setValue("checkintype", checkinInfoObj.get("checkintype"));
        this.getModel().setValue("ischeckinexception", checkinInfoObj.get("ischeckinexception"));
        this.getModel().setValue("nocheckintimes", checkinInfoObj.get("nocheckintimes"));
        this.getModel().setValue("exceptioncause", checkinInfoObj.get("exceptioncause"));
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // This runs for every operation key, not only save, so any operation on the form is
        // cancelled when either check fails.
        super.beforeDoOperation(args);
        Long onbrdId = HRJSONUtils
            .getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("id"));
        String properties = "id,b_effectivedate,ba_po_adminorg,ba_po_position,ba_po_job,viewtype,bb_em_tid";
        DynamicObject onbrdBill = IOnbrdBillDomainService.getInstance()
            .findOnbrdBill(properties, new QFilter[] {new QFilter("id", "=", onbrdId)});
        // The edited date is truncated to the day and set on a freshly queried copy of the bill,
        // so the validation sees the new value without touching the stored bill.
        Date effectDateNew = HRDateTimeUtils.truncateDate(this.getModel().getDataEntity().getDate("b_effectivedate"));
        onbrdBill.set("b_effectivedate", effectDateNew);
        // A non-empty message means the date conflicts with the bill's org fields; the early
        // return skips the quit-date check.
        String msg = IOnbrdCommonAppService.getInstance().validateEffectDateWithOrgField(onbrdBill);
        if (HRStringUtils.isNotEmpty(msg)) {
            args.setCancel(true);
            args.setCancelMessage(msg);
            return;
        }
        Map<Long, Optional<String>> validEntryDateOfQuitDateMap = IValidEntryDateService.getInstance()
            .validEntryDateOfQuitDate(new DynamicObject[] {onbrdBill}, false);
        // The result map is keyed by employee id; if the bill's bb_em_tid.id has no entry, the
        // empty default treats the bill as passing.
        Optional<String> message =
            validEntryDateOfQuitDateMap.getOrDefault(onbrdBill.getLong("bb_em_tid.id"), Optional.empty());
        if (message.isPresent()) {
            args.setCancel(true);
            args.setCancelMessage(message.get());
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // The write-back runs only when the operation succeeded and its key is save; other keys
        // and failed saves leave the bill untouched.
        if (afterDoOperationEventArgs.getOperationResult().isSuccess()
            && "save".equals(afterDoOperationEventArgs.getOperateKey())) {
            try (TXHandle txHandle = TX.required()) {
                try {
                    Long onbrdId = HRJSONUtils
                        .getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("id"));
                    IOnbrdBillDomainService onbrdBillService = IOnbrdBillDomainService.getInstance();
                    DynamicObject checkinInfoObj = onbrdBillService.findOnbrdBillById(
                        "preenrollstatus,"
                            + "preeneffectdate,preenonbrdtcity,b_effectivedate,onbrdtcity,checkintype,nocheckintimes,ischeckinexception,exceptioncause,checkinstatus,preenonbrdtcity.id,enrollstatus",
                        onbrdId);
                    // The date is truncated again because the model value may carry a time of day.
                    Date effectDateNew = HRDateTimeUtils.truncateDate((Date)this.getModel().getValue("b_effectivedate"));
                    // The stored date is captured before it is overwritten, so the notice can
                    // receive both the old and the new date.
                    Date effectDateOld = checkinInfoObj.getDate("b_effectivedate");
                    checkinInfoObj.set("b_effectivedate", effectDateNew);
                    checkinInfoObj.set("onbrdtcity", this.getModel().getValue("onbrdtcity"));
                    checkinInfoObj.set("checkintype", this.getModel().getValue("checkintype"));
                    onbrdBillService.saveOnbrdBillInfo(checkinInfoObj);
                    // The notice runs on another thread under the current RequestContext. Only a
                    // failure to submit it can roll back the save; errors inside the notice do not
                    // reach this catch.
                    THREAD_POOL.execute(() -> {
                        ServiceFactory.getService(ICollectService.class).sendNoticeCandidate(onbrdId,
                            effectDateNew, effectDateOld);
                    }, RequestContext.get());
                } catch (Exception exception) {
                    // Any failure in the lookup, save or submit marks the transaction for rollback
                    // and is logged. It is then rethrown as a KDException whose error code is this
                    // class name plus the original message.
                    txHandle.markRollback();
                    LOG.error(exception);
                    throw new KDException(exception, new ErrorCode(this.getClass().getName(), exception.getMessage()));
                }
            }

        }

    }
}
