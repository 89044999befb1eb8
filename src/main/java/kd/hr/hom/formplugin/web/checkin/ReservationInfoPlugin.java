/*
 * Drives the onboarding reservation form: it takes the onboarding bill id from the form's custom
 * parameter "id", shows that bill's reservation date and city when the form opens, and checks a
 * proposed date before a save. After a successful save it writes the reservation back to the bill
 * inside a transaction and moves the bill on to waiting for check-in. It then hands follow-up work
 * to a shared thread pool: consenting the appointment activity, notifying the candidate and
 * sending a message. Each hook reloads the bill by id instead of keeping it in a field, so every
 * step reads stored state.
 */
package kd.hr.hom.formplugin.web.checkin;

import com.google.common.collect.ImmutableList;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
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
import kd.hr.hom.business.domain.service.activity.IActivityDomainService;
import kd.hr.hom.business.domain.service.collect.ICollectService;
import kd.hr.hom.business.domain.service.common.IPreOpenFormCheckService;
import kd.hr.hom.business.domain.service.common.ISendMessageService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.sdk.hr.hom.common.enums.ActivityNumberEnum;
import kd.sdk.hr.hom.common.enums.PreEnrollStatusEnum;
import kd.sdk.hr.hom.common.enums.RuleEngineSceneNumberEnum;

public final class ReservationInfoPlugin extends HRDataBaseEdit {

    private static final Log LOG = LogFactory.getLog(ReservationInfoPlugin.class);

    /**
     * One pool is shared by every instance of the form; each task is submitted with
     * RequestContext.get() so it runs under the calling user's request context.
     */
    private static final ThreadPool threadPool =
        ThreadPools.newCachedThreadPool(ReservationInfoPlugin.class.getSimpleName(), 5, 1000);

    /**
     * Checks whether the current user may handle the bill before the reservation form opens
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        IPreOpenFormCheckService.getInstance().isHandlerCheck(e);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // initial data
        Long onbrdId = HRJSONUtils
                .getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("id"));

        // Only the reservation date and city are copied into the form model, so the user starts
        // editing from the stored values.
        DynamicObject reservationObj = IOnbrdBillDomainService.getInstance()
            .findOnbrdBillById("preenrollstatus,preeneffectdate,preenonbrdtcity,b_effectivedate,onbrdtcity,checkintype,nocheckintimes,ischeckinexception,exceptioncause,checkinstatus,preenonbrdtcity.id,enrollstatus",
                onbrdId);

        // initial data
        this.getModel().setValue("preeneffectdate",
                reservationObj.get("preeneffectdate"));
        this.getModel().setValue("preenonbrdtcity",
                reservationObj.get("preenonbrdtcity"));
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Long onbrdId = HRJSONUtils
                .getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("id"));

        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // 入职日期应早于或等于入职有效期
        if (HRStringUtils.equals(operateKey, "save")) {
            // The boolean result is not used: a failed date check only marks args as cancelled,
            // and the checks below still run and may replace the cancel message.
            checkDate(onbrdId, args);
        }

        // only one record
        String properties = "id,b_effectivedate,ba_po_adminorg,ba_po_position,ba_po_job,viewtype,bb_em_tid";
        // bb_em_tid is loaded so its id can be used as the lookup key in the quit-date result map
        // further down.
        DynamicObject onbrdBill = IOnbrdBillDomainService.getInstance().findOnbrdBill(properties,
                new QFilter[] {new QFilter("id", "=", onbrdId)});

        // 入职日期
        Date preenEffectDateNew = HRDateTimeUtils
                .truncateDate(this.getModel().getDataEntity().getDate("preeneffectdate"));
        // The proposed date, truncated to the day, is set on the loaded bill only so the
        // validators see it; this object is never saved here.
        onbrdBill.set("b_effectivedate", preenEffectDateNew);
        // A non-empty string means the date conflicts with the organisation fields; returning here
        // skips the quit-date check, so only one cancel message is shown.
        String validateResult = IOnbrdCommonAppService.getInstance().validateEffectDateWithOrgField(onbrdBill);
        if (HRStringUtils.isNotEmpty(validateResult)) {
            args.setCancel(true);
            args.setCancelMessage(validateResult);
            return;
        }

        //离职日期生效校验
        Map<Long, Optional<String>> validEntryDateOfQuitDateMap =
                IValidEntryDateService.getInstance().validEntryDateOfQuitDate(
                        new DynamicObject[] {onbrdBill}, false);
        // A bill with no entry for its bb_em_tid id gets an empty Optional and passes.
        Optional<String> message = validEntryDateOfQuitDateMap.getOrDefault(
                onbrdBill.getLong("bb_em_tid.id"), Optional.empty());
        if (message.isPresent()) {
            args.setCancel(true);
            args.setCancelMessage(message.get());
        }

    }

    /**
     * Cancels the save when the reservation date falls after the bill's validuntil date; if either
     * date is null the check passes. For example, a reservation on day 10 with validuntil on day 9
     * is cancelled with a message showing validuntil as yyyy-MM-dd, while day 9 against day 9
     * passes.
     */
    private boolean checkDate(Long onbrdId, BeforeDoOperationEventArgs args) {
        DynamicObject onbrdBill =
                IOnbrdBillDomainService.getInstance().findOnbrdBill("validuntil", new QFilter[] {new QFilter("id", "=", onbrdId)});
        // 入职日期
        Date effectDate = this.getModel().getDataEntity().getDate("preeneffectdate");
        Date validuntil = onbrdBill.getDate("validuntil");
        if (Objects.nonNull(effectDate) && Objects.nonNull(validuntil) && HRDateTimeUtils.dayAfter(effectDate, validuntil)) {
            args.setCancel(true);
            args.setCancelMessage(
                String.format(ResManager.loadKDString("入职日期应早于或等于入职有效期（%s）。", "ReservationOnbrdPlugin_3", "hr-hom-formplugin"),
                    HRDateTimeUtils.format(validuntil, "yyyy-MM-dd")));
            return false;
        }
        return true;
    }

    /**
     * OnBoard callback after reservation operation
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Runs only after a save that succeeded, so the form's own validation has already passed.
        if (afterDoOperationEventArgs.getOperationResult().isSuccess() && "save".equals(afterDoOperationEventArgs.getOperateKey())) {
            AtomicBoolean successFlag = new AtomicBoolean(Boolean.FALSE);
            // initial data
            Long onbrdId = HRJSONUtils
                .getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("id"));
            IOnbrdBillDomainService onbrdBillDomainService = IOnbrdBillDomainService.getInstance();
            // Reloaded before any change, so preStatus, preenEffectDateOld and effectDateOld keep
            // the stored values that the async tasks compare against.
            DynamicObject reservationObj = onbrdBillDomainService
                .findOnbrdBillById("preenrollstatus,preeneffectdate,preenonbrdtcity,b_effectivedate,onbrdtcity,checkintype,nocheckintimes,ischeckinexception,exceptioncause,checkinstatus,preenonbrdtcity.id,enrollstatus",
                    onbrdId);
            // 获取预约状态
            String preStatus = reservationObj.getString("preenrollstatus");
            // 预约入职日期
            Date preenEffectDateNew = HRDateTimeUtils.truncateDate((Date)this.getModel().getValue("preeneffectdate"));
            // 预约入职日期（旧值）
            Date preenEffectDateOld = reservationObj.getDate("preeneffectdate");
            // 入职日期（旧值）
            Date effectDateOld = reservationObj.getDate("b_effectivedate");
            // Every write below shares this transaction; an exception marks it for rollback
            // instead of being rethrown.
            try (TXHandle txHandle = TX.required()) {
                try {
                    // 入职地点
                    DynamicObject preenOnbrdtCityObj = (DynamicObject)this.getModel().getValue("preenonbrdtcity");
                    // With no city chosen the id becomes 0, which differs from any stored city id,
                    // so onbrdtcity is overwritten with null.
                    long preenOnbrdtCityId = (preenOnbrdtCityObj == null ? 0 : preenOnbrdtCityObj.getLong("id"));
                    if (!Objects.equals(preenEffectDateNew, reservationObj.getDate("preeneffectdate"))) {
                        // The actual entry date follows the reservation date only when that date changed.
                        reservationObj.set("b_effectivedate", preenEffectDateNew);
                    }
                    if (preenOnbrdtCityId != reservationObj.getLong("preenonbrdtcity.id")) {
                        // The actual onboarding city follows the reservation city only when the
                        // city id changed.
                        reservationObj.set("onbrdtcity", preenOnbrdtCityObj);
                    }
                    reservationObj.set("preeneffectdate", preenEffectDateNew);
                    reservationObj.set("preenonbrdtcity", preenOnbrdtCityObj);
                    // 待确认预约的单据只保存，不变更为等待入职
                    String waitConfirmReservation = PreEnrollStatusEnum.WAIT_CONFIRM_RESERVATION.getValue();
                    // A bill still awaiting confirmation is saved with its new date and city, but
                    // it keeps its status. The return leaves successFlag false, so no success
                    // notice is shown and no async task runs; closing the try-with-resources ends
                    // the handle.
                    if (waitConfirmReservation.equals(reservationObj.getString("preenrollstatus"))) {
                        onbrdBillDomainService.saveOnbrdBillInfo(reservationObj);
                        return;
                    }
                    // The status is set and setWaitCheckin is applied before the single save, so
                    // both changes are stored together.
                    reservationObj.set("preenrollstatus", PreEnrollStatusEnum.HAS_RESERVATION.getValue());

                    // set 'WaitCheckIn'
                    onbrdBillDomainService.setWaitCheckin(new DynamicObject[] {reservationObj});

                    onbrdBillDomainService.saveOnbrdBillInfo(reservationObj);
                    this.getView().getParentView().showSuccessNotification(
                        ResManager.loadKDString("入职预约成功", "ReservationOnbrdPlugin_1", "hr-hom-formplugin"));
                    successFlag.set(Boolean.TRUE);
                } catch (Exception exception) {
                    this.getView().getParentView().showErrorNotification(
                        ResManager.loadKDString("预约入职失败", "ReservationOnbrdPlugin_2", "hr-hom-formplugin"));
                    // 回滚事务
                    txHandle.markRollback();
                    LOG.error(exception);
                }
            }

            // The three tasks are queued only after a full save, once the transaction handle has
            // closed and the save is committed. They capture onbrdId, reservationObj and the date
            // values as they are at this point.
            if (successFlag.get()) {
                // 调用入职预约同意办理事项服务
                threadPool.execute(() -> {
                    // 判断原来的预约状态为等待预约，如果是需要同意活动，其他的入职操作无需同意活动
                    String waitReservation = PreEnrollStatusEnum.WAIT_RESERVATION.getValue();
                    // Compares the status captured before the update, because reservationObj
                    // now holds HAS_RESERVATION; only a bill that was waiting for a
                    // reservation consents the APPOINTMENT activity.
                    if (waitReservation.equals(preStatus)) {
                        IActivityDomainService.getInstance().batchConsentTask(ImmutableList.of(reservationObj.getLong("id")),
                            ActivityNumberEnum.APPOINTMENT);
                    }
                }, RequestContext.get());

                // 通知人才入项
                threadPool.execute(
                    () -> ServiceFactory.getService(ICollectService.class).sendNoticeCandidate(onbrdId, preenEffectDateNew, effectDateOld), RequestContext.get());

                // 预约入职，发送人才通知消息
                threadPool.execute(() -> {
                    LOG.info("HOMSCE_APPOINTMEN_NOTICE_MESSAGE start onbrdId is [{}]", onbrdId);
                    // The message is skipped when there is no new date, or when an old date
                    // exists and equals the new one. For example, old null and new set sends,
                    // and the same day twice does not.
                    if (preenEffectDateNew == null) {
                        return;
                    }
                    // 判断原来这个预约入职日期修改了，入职如果没修改，则无需发消息
                    if (preenEffectDateOld != null && preenEffectDateNew.compareTo(preenEffectDateOld) == 0) {
                        return;
                    }
                    LOG.info("HOMSCE_APPOINTMEN_NOTICE_MESSAGE start send onbrdId is [{}]", onbrdId);
                    // The message goes to the bill id read from the reloaded object, under the
                    // NOTICE_APPOINTMENT rule-engine scene.
                    ServiceFactory.getService(ISendMessageService.class)
                            .sendMessage(ImmutableList.of(reservationObj.getLong("id")),
                                    RuleEngineSceneNumberEnum.NOTICE_APPOINTMENT);
                    LOG.info("HOMSCE_APPOINTMEN_NOTICE_MESSAGE end send onbrdId is [{}]", onbrdId);
                }, RequestContext.get());
            }

        }
    }

}
