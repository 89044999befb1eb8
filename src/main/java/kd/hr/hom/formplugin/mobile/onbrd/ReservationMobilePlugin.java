/*
 * Runs a mobile form on which a new hire books or changes an expected onboarding date and city for
 * the onboarding bill whose id comes in the "onbrdid" custom parameter. beforeBindData loads the
 * bill, fills the two page fields, sets the status label and chooses which of the confirm, edit
 * and cancel buttons to show. It also writes "preenrollstatus" and sometimes "validuntil" into the
 * form's custom parameters, and afterBindData reads them back to put the view in VIEW or EDIT
 * status. Confirm validates and then hands saving to the reservation service. Edit switches the
 * "operationStatus" parameter and rebinds the form. Cancel asks for confirmation first, and the
 * confirmCallBack method does the cancelling.
 */
package kd.hr.hom.formplugin.mobile.onbrd;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;
import java.util.Optional;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.DateEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.mobile.IMobCommonAppService;
import kd.hr.hom.business.application.service.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.application.service.onbrd.IOnbrdReservationService;
import kd.hr.hom.business.application.service.onbrd.IValidEntryDateService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.util.UpdateControlUtil;
import kd.sdk.hr.hom.common.enums.CheckinStatusEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;
import kd.sdk.hr.hom.common.enums.PreEnrollStatusEnum;

/**
 * @class:ReservationMobilePlugin
 * @desc: 预约入职
 **/
public final class ReservationMobilePlugin extends AbstractMobFormPlugin {
    private static final Log LOG = LogFactory.getLog(ReservationMobilePlugin.class);
    /**
     * Fields loaded by getOnbrdBill for both beforeBindData and setStatus; any bill field those
     * methods read must be listed here.
     */
    private static final String PROPERTIES_SHOWPAGE = "id,preenrollstatus,preeneffectdate,preenonbrdtcity,"
        + "checkinstatus,b_effectivedate,onbrdtcity,validuntil,ba_po_workplace,enrollstatus";
    private static final String LBL_PREENROLLSTATUS = "lbl_preenrollstatus";
    private static final String BTN_CONFIRM = "btn_confirm";
    private static final String BTN_CANCEL = "btn_cancel";
    private static final String BTN_EDIT = "btn_edit";
    /**
     * beforeDoOperation compares these operation keys. OPCODE_CANCEL is also used as the confirm
     * dialog's callback id, which is how confirmCallBack recognises the cancel dialog.
     */
    private static final String OPCODE_CONFIRM = "confirm";
    private static final String OPCODE_CANCEL = "cancel_appoint";
    private static final String OPCODE_EDIT = "edit";


    /**
     * Order matters here: the model values are set before updateConfirmBtnStatus runs, and the
     * custom parameters are set before afterBindData calls setStatus.
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        //添加消息提示
        IMobCommonAppService.getInstance().getTipByHRCS(this.getView(), 1408709680645143552l, "htmlap");

        //根据入职档案id，去查询入职档案
        DynamicObject onbrdBillInfo = this.getOnbrdBill();

        // With no bill, only confirm and edit are hidden before returning. The fields, the date
        // limits and the button enablement are left unset. afterBindData still calls setStatus,
        // which then sees a null check-in status.
        if (HRObjectUtils.isEmpty(onbrdBillInfo)) {
            LOG.info("cannot find onbrdBill");
            this.getView()
                .showErrorNotification(ResManager.loadKDString("找不到数据，请联系管理员。", "ReservationMobilePlugin_5", "hr-hom-formplugin", new Object[0]));
            this.getView().setVisible(Boolean.FALSE, new String[]{"btn_confirm", "btn_edit"});
            return;
        }

        //入职状态=已入职：有预约信息，不能修改预计入职日期
        String enrollStatus = onbrdBillInfo.getString("enrollstatus");
        // An employee who is already onboarded can no longer change the date, but the rest of the
        // binding still runs, so the city and buttons follow the usual rules.
        if (HRStringUtils.equals(enrollStatus, OnbrdStatusEnum.HAS_ONBRD.toString())) {
            this.getView().setEnable(Boolean.FALSE, new String[]{"preeneffectdate"});
        }

        String preEnrollStatus = onbrdBillInfo.getString("preenrollstatus");
        //记录预约状态，供设置页面状态时使用
        this.getView().getFormShowParameter().setCustomParam("preenrollstatus", preEnrollStatus);
        this.getModel().setValue("preeneffectdate", onbrdBillInfo.getDate("preeneffectdate"));
        this.getModel().setValue("preenonbrdtcity", onbrdBillInfo.getDynamicObject("preenonbrdtcity"));
        // Waiting for a reservation: nothing exists to cancel, so cancel is hidden, and the city
        // loaded from the bill is replaced by the default place id. That id is 0 when no workplace
        // or default entry is found.
        if (HRStringUtils.equals(PreEnrollStatusEnum.WAIT_RESERVATION.getValue(), preEnrollStatus)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"btn_cancel"});
            UpdateControlUtil.changeCtrlBcColor(this.getView(), LBL_PREENROLLSTATUS, "#276ff5");
            this.setLabelText(LBL_PREENROLLSTATUS, ResManager.loadKDString("待预约", "ReservationMobilePlugin_0", "hr-hom-formplugin", new Object[0]));

            //待预约，入职地点默认取工作地所在城市的默认地址，页面赋值
            this.getModel().setValue("preenonbrdtcity", this.queryDefaultPlace(onbrdBillInfo));
        } else {
            // Any other status, including a value the enum does not know: confirm is relabelled as
            // a modification. The label shows the enum description, or is hidden when
            // getEnumByValue returns null.
            UpdateControlUtil.changeCtrlBcColor(this.getView(), LBL_PREENROLLSTATUS, "#1BA854");
            UpdateControlUtil.changeCtrlName(this.getView(), "btn_confirm", ResManager.loadKDString("确认修改", "ReservationMobilePlugin_6", "hr-hom-formplugin", new Object[0]));
            PreEnrollStatusEnum enumByValue = PreEnrollStatusEnum.getEnumByValue(preEnrollStatus);
            if (enumByValue != null) {
                this.setLabelText(LBL_PREENROLLSTATUS, enumByValue.getDesc());
            } else {
                this.getView().setVisible(Boolean.FALSE, new String[]{LBL_PREENROLLSTATUS});
            }
            // Cancel is shown here, but the next block hides it again for a reservation that is
            // not being edited.
            this.getView().setVisible(Boolean.TRUE, new String[]{BTN_CANCEL});
        }

        //预约信息操作按钮
        String operationStatus = (String) this.getView().getFormShowParameter().getCustomParam("operationStatus");
        // Reserved and not in edit mode means read-only, so only edit is shown. After the user
        // presses edit, operationStatus is "EDIT", the rebind takes the else branch, and confirm
        // plus the cancel button from the block above become visible.
        if (HRStringUtils.equals(PreEnrollStatusEnum.HAS_RESERVATION.getValue(), preEnrollStatus)
            && !HRStringUtils.equalsIgnoreCase(operationStatus, OperationStatus.EDIT.name())) {//已预约状态
            this.getView().setVisible(Boolean.FALSE, new String[]{BTN_CONFIRM, BTN_CANCEL});
            this.getView().setVisible(Boolean.TRUE, new String[]{BTN_EDIT});
        } else {
            this.getView().setVisible(Boolean.TRUE, new String[]{BTN_CONFIRM});
            this.getView().setVisible(Boolean.FALSE, new String[]{BTN_EDIT});
        }
        this.updateConfirmBtnStatus();
        this.initScopeForPreEffectDate(onbrdBillInfo);
    }

    /**
     * Reads the id from the "onbrdid" custom parameter on every call. beforeBindData and setStatus
     * each call it, so a single bind queries the bill twice.
     */
    private DynamicObject getOnbrdBill() {
        Long onbrdBillId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
        QFilter qFilter = new QFilter("id", "=", onbrdBillId);
        return IOnbrdBillDomainService.getInstance().findOnbrdBill(PROPERTIES_SHOWPAGE, new QFilter[]{qFilter});
    }

    /**
     * 查询地址信息
     *
     * @param onbrdBillInfo OnbrdBillInfo
     */
    private long queryDefaultPlace(DynamicObject onbrdBillInfo) {
        // Filters hom_placeentry by "city" equal to the id of the bill's ba_po_workplace, keeping
        // only enabled default entries, and queryOne returns one match. The method returns 0 when
        // there is no workplace or no match.
        DynamicObject baselocation = onbrdBillInfo.getDynamicObject("ba_po_workplace");
        if (HRObjectUtils.isEmpty(baselocation)) {
            return 0;
        }
        HRBaseServiceHelper placeHelper = new HRBaseServiceHelper("hom_placeentry");
        QFilter qFilter = new QFilter("city", "=", baselocation.getLong("id"));
        qFilter.and(new QFilter("isdefaultaddress", "=", "1"));
        qFilter.and(new QFilter("enable", "=", "1"));
        DynamicObject defaultOnbrdPlace = placeHelper.queryOne(new QFilter[]{qFilter});
        long defaultPlaceId = defaultOnbrdPlace == null ? 0 : defaultOnbrdPlace.getLong("id");
        LOG.info("queryDefaultPlace:{}", String.valueOf(defaultPlaceId));
        return defaultPlaceId;
    }

    /**
     * 设置预计入职日期可输入的最早日期，及不晚于入职有效期
     */
    private void initScopeForPreEffectDate(DynamicObject onbrdBillInfo) {
        // The time part is truncated so that today itself stays selectable as the earliest date.
        Date today = HRDateTimeUtils.truncateDate(new Date());
        DateEdit effectDateEdit = (DateEdit) this.getView().getControl("preeneffectdate");
        effectDateEdit.setMinDate(today);
        Date validuntilDate = onbrdBillInfo.getDate("validuntil");
        if (validuntilDate != null) {
            // The max date is set even when validuntil is already past, so the allowed range can
            // be empty.
            effectDateEdit.setMaxDate(validuntilDate);
            // An overdue bill gets a tip and a non-empty "validuntil" custom parameter. setStatus
            // treats any non-empty value as overdue. This class only ever sets the parameter and
            // never clears it.
            if (HRDateTimeUtils.dayBefore(validuntilDate, today)) {
                this.getView().showTipNotification(ResManager.loadKDString("您的入职流程已超期，请联系HR处理。", "ReservationMobilePlugin_9", "hr-hom-formplugin", new Object[0]));
                this.getView().getFormShowParameter().setCustomParam("validuntil", "" + validuntilDate);
            }
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        setStatus();
    }

    /**
     * Locks the form when the bill is overdue, or when the check-in status is HAS_CHECKIN or
     * CHECKIN_WAIT_CONFIRM. Otherwise it applies the same reserved-and-not-editing test as
     * beforeBindData to choose VIEW or EDIT.
     */
    private void setStatus() {
        String validuntilDate = (String) this.getView().getFormShowParameter().getCustomParam("validuntil");
        DynamicObject onbrdBillInfo = this.getOnbrdBill();
        String checkinstatus = onbrdBillInfo == null ? null : onbrdBillInfo.getString("checkinstatus");
        boolean iscurcheckin =
            HRStringUtils.equals(CheckinStatusEnum.HAS_CHECKIN.toString(), checkinstatus) || HRStringUtils.equals(CheckinStatusEnum.CHECKIN_WAIT_CONFIRM.toString(), checkinstatus);
        if (HRStringUtils.isNotEmpty(validuntilDate) || iscurcheckin) {// 入职代办超期或已报到
            this.getView().setStatus(OperationStatus.VIEW);
            // The buttons are disabled rather than hidden, so whatever beforeBindData made visible
            // stays on screen, greyed out.
            this.getView().setEnable(Boolean.FALSE, new String[]{BTN_CONFIRM, BTN_EDIT, BTN_CANCEL});
        } else {
            String preEnrollStatus = (String) this.getView().getFormShowParameter().getCustomParam("preenrollstatus");
            String operationStatus = (String) this.getView().getFormShowParameter().getCustomParam("operationStatus");
            if (HRStringUtils.equals(PreEnrollStatusEnum.HAS_RESERVATION.getValue(), preEnrollStatus)
                && !HRStringUtils.equalsIgnoreCase(operationStatus, OperationStatus.EDIT.name())) {//已预约状态
                this.getView().setStatus(OperationStatus.VIEW);
            } else {
                this.getView().setStatus(OperationStatus.EDIT);
            }
        }
    }

    /**
     * 监听入职日期、预计入职城市变更事件。
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // Fires for every property with no field-name filter, so the confirm button always matches
        // the current date and city.
        this.updateConfirmBtnStatus();
    }

    /**
     * 处理确认预约、修改、取消预约操作。
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Saving runs only if validation passes, and the parent refresh, notification and close
        // run only if the save also returns true. On failure the form stays open, with any message
        // shown by validateBeforeSave or the service.
        if (HRStringUtils.equals(OPCODE_CONFIRM, operateKey)) {
            boolean isSuccess;
            isSuccess = this.validateBeforeSave();
            LOG.info("ReservationMobilePlugin_beforeDoOperation:{}", isSuccess);
            if (isSuccess) {
                isSuccess = this.saveReservationInfo();
            }
            if (isSuccess) {
                // The parent is refreshed and notified first, and sendFormAction then pushes those
                // parent actions to the client before this form closes.
                this.getView().getParentView().updateView();
                this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("入职预约成功", "ReservationMobilePlugin_2", "hr-hom-formplugin", new Object[0]));
                this.getView().sendFormAction(this.getView().getParentView());
                this.getView().close();
            }
        } else if (HRStringUtils.equals(OPCODE_EDIT, operateKey)) {
            // Storing EDIT and calling updateView makes beforeBindData and afterBindData run again
            // and take their edit branches.
            this.getView().getFormShowParameter().setCustomParam("operationStatus", OperationStatus.EDIT.name());
            this.getView().updateView();
        } else if (HRStringUtils.equals(OPCODE_CANCEL, operateKey)) {
            // Nothing is cancelled here. The dialog's callback id OPCODE_CANCEL sends the answer
            // to confirmCallBack.
            this.getView().showConfirm(
                ResManager.loadKDString("取消预约确认", "ReservationMobilePlugin_7", "hr-hom-formplugin", new Object[0]),
                ResManager.loadKDString("取消预约后需重新预约入职日期/地点，方可前往公司报到。", "ReservationMobilePlugin_8", "hr-hom-formplugin", new Object[0]),
                MessageBoxOptions.OKCancel, ConfirmTypes.Default,
                new ConfirmCallBackListener(OPCODE_CANCEL, this));
        }
    }

    /**
     * 确认框的回调方法
     *
     * @param messageBoxClosedEvent 关闭确认框事件
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only a Yes answer to the cancel dialog acts, and any other result is ignored. The form
        // is rebound only when the service reports success.
        if (HRStringUtils.equals(OPCODE_CANCEL, callBackId)
            && HRStringUtils.equals(MessageBoxResult.Yes.name(), messageBoxClosedEvent.getResultValue())) {
            //取消预约
            Long onbrdBillId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
            boolean result = IOnbrdReservationService.getInstance().cancelReservation(this.getView(), onbrdBillId);
            if (result) {
                this.getView().updateView();
            }
        }
    }

    /**
     * 保存前校验
     * 1、预计入职日期、预计入职城市不能为空。
     * 2、入职日期不能晚于入职有效期。
     * 3、校验新入职日期是否在当前时间减去离职日期倒推的指定月份。
     * 4、校验不通过时返回false。
     */
    private boolean validateBeforeSave() {
        // First check: both the date and the city must be present, matching the rule
        // updateConfirmBtnStatus uses for enabling confirm. Otherwise the user is asked to
        // complete the reservation and the method returns false.
        DynamicObject pageInfo = this.getModel().getDataEntity();
        Date preEffectDate = pageInfo.getDate("preeneffectdate");
        DynamicObject preOnbrdCity = pageInfo.getDynamicObject("preenonbrdtcity");
        if (!HRObjectUtils.isEmpty(preEffectDate) && !HRObjectUtils.isEmpty(preOnbrdCity)) {
            // A fresh read of the bill with the fields the validators need, separate from the page
            // model.
            String properties = "id,b_effectivedate,ba_po_adminorg,"
                + "ba_po_position,ba_po_job,validuntil,preeneffectdate,viewtype,bb_em_tid";
            Long onbrdBillId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
            DynamicObject onbrdBill = IOnbrdBillDomainService.getInstance().findOnbrdBill(properties, new QFilter[]{new QFilter("id", "=", onbrdBillId)});
            // The chosen date is set only on this in-memory copy, so
            // validateEffectDateWithOrgField checks the new date against the organisation fields
            // without saving anything.
            onbrdBill.set("b_effectivedate", preEffectDate);
            String errMsg = IOnbrdCommonAppService.getInstance().validateEffectDateWithOrgField(onbrdBill);
            Date validuntil = onbrdBill.getDate("validuntil");
            // Compared by day: a date equal to validuntil passes, and one day later fails. That
            // message is appended after a semicolon to any earlier error.
            if (preEffectDate != null && validuntil != null && HRDateTimeUtils.dayAfter(preEffectDate, validuntil)) {
                errMsg = (HRStringUtils.isEmpty(errMsg) ? "" : errMsg + ";") + String.format(ResManager.loadKDString("入职日期应早于或等于入职有效期（%s）。", "ReservationOnbrdPlugin_3", "hr-hom-formplugin", new Object[0]), HRDateTimeUtils.format(validuntil, "yyyy-MM-dd"));
            }
            // Both failure paths below put this prefix in front of their message.
            String prefix = ResManager.loadKDString("入职预约失败，", "ReservationMobilePlugin_11", "hr-hom-formplugin", new Object[0]);
            if (HRStringUtils.isNotEmpty(errMsg)) {
                LOG.info("validateBeforeSave_fail:{}", errMsg);
                this.getView().showErrorNotification(prefix + errMsg);
                return false;
            }

            //校验新入职日期是否在当前时间减去离职日期倒推的指定月份
            Map<Long, Optional<String>> validEntryDateOfQuitDateMap =
                IValidEntryDateService.getInstance().validEntryDateOfQuitDate(new DynamicObject[]{onbrdBill}, false);
            // Results are keyed by bb_em_tid.id. A missing key counts as a pass, because it
            // defaults to an empty Optional.
            Optional<String> message = validEntryDateOfQuitDateMap.getOrDefault(onbrdBill.getLong("bb_em_tid.id"), Optional.empty());
            if (message.isPresent()) {
                this.getView().showErrorNotification(prefix + message.get());
                return false;
            } else {
                return true;
            }
        } else {
            this.getView().showErrorNotification(ResManager.loadKDString("请完善预约信息。", "ReservationMobilePlugin_3", "hr-hom-formplugin", new Object[0]));
            return false;
        }
    }

    /**
     * 预计入职日期、预计入职城市都有数据时，确认按钮可用，否则不可用。
     */
    private void updateConfirmBtnStatus() {
        // Runs on every bind and every property change, enabling confirm only when both the date
        // and the city are present.
        DynamicObject pageInfo = this.getModel().getDataEntity();
        Date preEffectDate = pageInfo.getDate("preeneffectdate");
        DynamicObject preOnbrdCity = pageInfo.getDynamicObject("preenonbrdtcity");
        if (!HRObjectUtils.isEmpty(preEffectDate) && !HRObjectUtils.isEmpty(preOnbrdCity)) {
            this.getView().setEnable(Boolean.TRUE, new String[]{BTN_CONFIRM});
        } else {
            this.getView().setEnable(Boolean.FALSE, new String[]{BTN_CONFIRM});
        }
    }


    /**
     * Sends the page's current date and city to doReservation. The returned boolean decides
     * whether beforeDoOperation refreshes the parent and closes this form.
     */
    private boolean saveReservationInfo() {
        Long onbrdBillId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
        LOG.info("ReservationMobilePlugin_saveReservationInfo onbrdBillId:{}", onbrdBillId);
        DynamicObject pageInfo = this.getModel().getDataEntity();
        Date preEffectDate = pageInfo.getDate("preeneffectdate");
        DynamicObject preOnbrdCity = pageInfo.getDynamicObject("preenonbrdtcity");
        return IOnbrdReservationService.getInstance().doReservation(this.getView(), onbrdBillId, preEffectDate, preOnbrdCity);
    }

    /**
     * 设置Label控件文本内容
     *
     * @param key   控件key
     * @param value 文本内容(为空用“-”代替）
     */
    private void setLabelText(String key, String value) {
        // The cast assumes the control behind the key is a Label. The only key used in this class
        // is LBL_PREENROLLSTATUS.
        Label label = (Label) this.getView().getControl(key);
        if (HRStringUtils.isEmpty(value)) {
            label.setText("-");
        } else {
            label.setText(value);
        }

    }
}
