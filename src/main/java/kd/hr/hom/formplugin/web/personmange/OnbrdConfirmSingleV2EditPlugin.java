/*
 * Drives a quick onboarding confirmation page opened over an onboarding bill page. On bind it
 * copies key fields from the parent bill into its own model, shows validator tips, sets whether
 * the confirm button is enabled, and generates an employee number when none exists. Edits to the
 * effective date and employee number are pushed into the parent model. On confirm it copies shared
 * fields into the parent bill, pre-occupies staffing and runs submiteffect as a validation pass.
 * Warnings raise a Yes/No prompt, and Yes re-invokes confirm with confirmCallBack set to "1",
 * which skips those steps. A page-cache flag set after a successful confirm decides at release
 * whether the generated number is kept or recycled.
 */
package kd.hr.hom.formplugin.web.personmange;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.DateEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.org.staff.StaffUseParam;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.application.service.cvp.IHomToCvpAppService;
import kd.hr.hom.business.application.service.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.application.service.rule.IOnbrdConfirmValidatorService;
import kd.hr.hom.business.application.service.staff.IStaffUseService;
import kd.hr.hom.business.application.service.utils.GenerateNumberUtil;

/**
 * HR-HOM-快速入职确认V2插件
 *
 */
public final class OnbrdConfirmSingleV2EditPlugin extends HRDataBaseEdit {

    /**
     * Disabled when there is no parent view, and otherwise switched on or off by
     * updateBtnConfirmStatus.
     */
    private static final String BTN_CONFIRM = "btn_confirm";

    /**
     * Intercepted in beforeDoOperation, acted on in afterDoOperation and re-invoked from
     * confirmCallBack; it is also the callback id of the warning prompt.
     */
    private static final String OP_CONFIRM = "confirm";
    private static final String LABEL_TIPS = "label_tips";

    /**
     * When the parent page has this form id, updateBtnConfirmStatus only caps the date picker at
     * today and leaves the button state alone.
     */
    private static final String PAGE_QUICKONBRD = "hom_onbrdinfoquickv2_ly";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Runs before binding so the values copied from the parent bill appear in the first
        // render.
        initPageData();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        if ("b_effectivedate".equals(propertyName)) {
            // 入职生效日期
            ChangeData[] changeSet = e.getChangeSet();
            // The new date is written straight into the parent bill, so the tip and button checks
            // below read the edited value rather than the bill's old one; only the first entry of
            // the change set is used.
            IFormView parentView = this.getView().getParentView();
            if (parentView == null) {
                return;
            }
            IDataModel onbrdBillModel = parentView.getModel();
            onbrdBillModel.setValue("b_effectivedate", changeSet[0].getNewValue());
            // 更新校验提示
            this.updateCheckMessage(onbrdBillModel.getDataEntity());
            // 更新确认按钮状态
            this.updateBtnConfirmStatus(onbrdBillModel.getDataEntity());
        } else if ("ba_em_empnumber".equals(propertyName)){
            onEmployeeNoChanged();
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        OperateOption option = operate.getOption();
        String operateKey = operate.getOperateKey();
        // 非确认操作, 则不拦截
        if (!OP_CONFIRM.equals(operateKey)) {
            return;
        }
        // 获取入职准备父页面(入职页面)数据模型
        IDataModel onbrdBillModel = this.getView().getParentView().getModel();
        // 复制共有字段的值到入职单中, 用于校验
        this.copySamePropsToOnbrdBill(onbrdBillModel);
        // 获取操作变量confirmCallBack的值
        RefObject<String> confirmCallBack = new RefObject<>();
        // The variable is set only by confirmCallBack when the user answers Yes, so its presence
        // with value "1" marks the second pass.
        boolean exist = option.tryGetVariableValue("confirmCallBack", confirmCallBack);
        // 确认回调之后不再校验, 直接提交
        if (exist && "1".equals(confirmCallBack.getValue())) {
            // On the second pass both staffing pre-occupation and the submiteffect validation are
            // skipped and the confirm operation goes ahead.
            return;
        }
        // 执行占编逻辑
        doStaffPreOccupy(onbrdBillModel.getDataEntity());

        // 执行"快速入职确认"的校验逻辑
        OperateOption operateOption = OperateOption.create();
        // 快速入职的权限校验, 跳过
        operateOption.setVariableValue("ishasright", "true");
        operateOption.setVariableValue("onlyvalidate", "true");
        operateOption.setVariableValue("skipCheckDataPermission", "true");
        // 跳过危险操作
        operateOption.setVariableValue("ignoreValidation", "true");
        // Forwards the embed_data and embed_panel_form_map custom params this page was opened with
        // into the validation call.
        operateOption.setVariableValue("embed_data",
            (String) this.getView().getFormShowParameter().getCustomParam("embed_data"));
        operateOption.setVariableValue("embed_panel_form_map",
            (String) this.getView().getFormShowParameter().getCustomParam("embed_panel_form_map"));
        OperationResult operationResult =
            new OperationServiceImpl().localInvokeOperation("submiteffect", new DynamicObject[] {onbrdBillModel.getDataEntity()}, operateOption);
        if (!operationResult.isSuccess()) {
            // 校验失败, 判断错误等级  如果是提示类型则弹出确认框, 其他错误类型则不弹出确定框
            if (containsErrorOrFatal(operationResult)) {
                getView().showOperationResult(operationResult);
            } else {
                String title = ResManager.loadKDString("有警告消息需要您确认，是否继续？",
                    "OnbrdConfirmSingleV2EditPlugin_2", "hr-hom-formplugin", new Object[0]);
                String warningMsg = buildWarningMessage(operationResult);
                // The callback id "confirm" is matched against OP_CONFIRM in confirmCallBack.
                ConfirmCallBackListener callBackListener = new ConfirmCallBackListener("confirm", this);
                getView().showConfirm(title, warningMsg, MessageBoxOptions.YesNo, ConfirmTypes.Wait,
                    callBackListener);
            }
            // 取消本次操作
            args.setCancel(true);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        if (OP_CONFIRM.equals(afterDoOperationEventArgs.getOperateKey())) {
            // pageRelease reads this flag to keep the generated number instead of recycling it.
            getPageCache().put("notneedrecyclenum", "1");
            // 获取当前数据
            DynamicObject dataEntity = this.getModel().getDataEntity();
            String number = dataEntity.getString("ba_em_empnumber");
            getPageCache().put("pagenumber", number);

            // 收集返回父页面的数据
            Map<String, Object> returnData = buildReturnData();
            this.getView().returnDataToParent(returnData);
            this.getView().close();
        }
    }

    @Override
    public void pageRelease(EventObject e) {
        // Without the "1" flag, for example when the page is closed without a successful confirm,
        // the number generated for this page is recycled.
        String confirmOk = getPageCache().get("notneedrecyclenum");
        if ("1".equals(confirmOk)) {
            // 如果确定保存，保存工号
            GenerateNumberUtil.saveSuccessRecycleNumber(this.getView());
        }else{
            // 否则，校验提交失败，回收工号
            GenerateNumberUtil.recycleNumber(this.getView(),null);
        }
    }

    /**
     * Scans the validator errors first and then the operation's own error list, returning true on
     * the first Error or FatalError; null lists are skipped, so a result holding only warnings
     * returns false.
     */
    private boolean containsErrorOrFatal(OperationResult operationResult) {
        // 1. 检查 validateResult 内的 validateErrors
        if (operationResult.getValidateResult() != null) {
            List<ValidateResult> validateErrors = operationResult.getValidateResult().getValidateErrors();
            if (validateErrors != null) {
                for (ValidateResult vr : validateErrors) {
                    List<OperateErrorInfo> errorInfos = vr.getAllErrorInfo();
                    if (errorInfos != null) {
                        for (OperateErrorInfo info : errorInfos) {
                            if (info.getLevel() == ErrorLevel.Error || info.getLevel() == ErrorLevel.FatalError) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        // 2. 检查 operationResult.getAllErrorInfo()
        List<OperateErrorInfo> allErrorInfo = operationResult.getAllErrorInfo();
        if (allErrorInfo != null) {
            for (OperateErrorInfo info : allErrorInfo) {
                if (info.getLevel() == ErrorLevel.Error || info.getLevel() == ErrorLevel.FatalError) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 快速入职确认提示框回调
     *
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Only Yes on the "confirm" callback acts; No leaves the earlier cancellation in place and
        // nothing is submitted.
        if (OP_CONFIRM.equals(messageBoxClosedEvent.getCallBackId()) && MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            OperateOption option = OperateOption.create();
            option.setVariableValue("confirmCallBack", "1");
            this.getView().invokeOperation(OP_CONFIRM, option);
        }
    }

    /**
     * 构建提示消息
     */
    private String buildWarningMessage(OperationResult operationResult) {
        // One counter numbers both lists, and empty messages use no number. Validator messages end
        // with a newline and the others start with one, so two validator messages a and b plus one
        // other message c give "1. a\n2. b\n\n3. c".
        StringBuilder sb = new StringBuilder();
        int index = 1;
        if (operationResult.getValidateResult() != null) {
            List<ValidateResult> validateErrors = operationResult.getValidateResult().getValidateErrors();
            if (validateErrors != null) {
                for (ValidateResult vr : validateErrors) {
                    List<OperateErrorInfo> errorInfos = vr.getAllErrorInfo();
                    if (errorInfos != null) {
                        for (OperateErrorInfo info : errorInfos) {
                            if (HRStringUtils.isNotEmpty(info.getMessage())) {
                                sb.append(index++).append(". ").append(info.getMessage()).append("\n");
                            }
                        }
                    }
                }
            }
        }
        List<OperateErrorInfo> allErrorInfo = operationResult.getAllErrorInfo();
        if (allErrorInfo != null) {
            for (OperateErrorInfo info : allErrorInfo) {
                if (HRStringUtils.isNotEmpty(info.getMessage())) {
                    sb.append("\n").append(index++).append(". ").append(info.getMessage());
                }
            }
        }
        return sb.toString();
    }

    /**
     * 复制快速入职交互页与入职单共有字段，主要为了就校验
     *
     * @param onbrdBillModel 入职单dataModel
     */
    private void copySamePropsToOnbrdBill(IDataModel onbrdBillModel) {
        // Only top-level properties of this page's entity that also exist on the bill entity are
        // copied; the rest are ignored.
        DynamicObject dataEntity = this.getView().getModel().getDataEntity();
        for (IDataEntityProperty property : dataEntity.getDataEntityType().getProperties()) {
            String propName = property.getName();
            // 主实体字段
            if (onbrdBillModel.getDataEntity().containsProperty(propName)) {
                onbrdBillModel.setValue(propName, dataEntity.get(propName));
            }
        }
    }

    private void doStaffPreOccupy(DynamicObject onbrdBill) {
        // Parameters are built for the single bill with the "UPDATE" mode; a null result or an
        // empty in-param list means nothing to occupy, and no service call is made.
        StaffUseParam staffUseParam = IStaffUseService.getInstance().getStaffUseParamsForTCC(new DynamicObject[] {onbrdBill}, "UPDATE");
        if (staffUseParam == null || CollectionUtils.isEmpty(staffUseParam.getStaffUseInParamList())) {
            return;
        }
        // Calls staffPreOccupy on IHAOSStaffUseService in the haos service through the HRMP
        // service helper.
        HrApiResponse<Void> response = (HrApiResponse<Void>)HRMServiceHelper.invokeHRMPService(
            "haos", "IHAOSStaffUseService", "staffPreOccupy", new Object[] {staffUseParam});
        if (response == null) {
            throw new KDBizException(ResManager.loadKDString("占编异常，请联系编制管理员。",
                "OnbrdConfirmSingleV2EditPlugin_1", "hr-hom-formplugin", new Object[0]));
        }
        // A failed response throws with the service's own message when it has one, and otherwise
        // with the default localized message, as for a null response.
        if (!response.isSuccess()) {
            String errorMessage = response.getErrorMessage();
            if (HRStringUtils.isNotEmpty(errorMessage)) {
                throw new KDBizException(errorMessage);
            }
            throw new KDBizException(ResManager.loadKDString("占编异常，请联系编制管理员。",
                "OnbrdConfirmSingleV2EditPlugin_1", "hr-hom-formplugin", new Object[0]));
        }
    }

    /**
     * 收集返回父页面数据
     */
    private Map<String, Object> buildReturnData() {
        // Null values are included as well, so the parent receives every property name of this
        // page's entity.
        Map<String, Object> dataMap = new HashMap<>(16);
        DynamicObject dataEntity = this.getView().getModel().getDataEntity();
        for (IDataEntityProperty property : dataEntity.getDataEntityType().getProperties()) {
            String propName = property.getName();
            Object value = dataEntity.get(propName);
            dataMap.put(propName, value);
        }
        return dataMap;
    }

    private void initPageData() {
        IFormView parentView = getView().getParentView();
        // Without a parent view the confirm button is disabled, and no fields are filled and no
        // number is generated.
        if (parentView == null) {
            // 非入职准备页面进来，不做确认按钮功能
            getView().setEnable(Boolean.FALSE, BTN_CONFIRM);
            return;
        }
        DynamicObject onbrdBill = parentView.getModel().getDataEntity();
        IDataModel dataModel = this.getView().getModel();
        // 照片
        dataModel.setValue("picturefield", onbrdBill.getString("picturefield"));
        // 姓名
        dataModel.setValue("ba_em_name", onbrdBill.getString("ba_em_name"));
        // 应聘编号
        dataModel.setValue("resumeno", onbrdBill.getString("candidate.number"));
        // 员工工号
        dataModel.setValue("ba_em_empnumber", onbrdBill.getString("ba_em_empnumber"));
        // 证件类型
        dataModel.setValue("certificatetype", onbrdBill.getDynamicObject("certificatetype"));
        // 证件号码
        dataModel.setValue("certificatenumber", onbrdBill.getString("certificatenumber"));
        // 入职生效日期
        dataModel.setValue("b_effectivedate", onbrdBill.getDate("b_effectivedate"));
        // 更新校验提示语
        this.updateCheckMessage(onbrdBill);
        // 更新确定按钮状态
        this.updateBtnConfirmStatus(onbrdBill);

        // Read back after the copy, so a number already on the bill is kept and a new one is
        // generated only when it is empty; only the first generated number is used.
        String number = dataModel.getDataEntity().getString("ba_em_empnumber");
        if (HRStringUtils.isEmpty(number)) {
            List<String> numberList = GenerateNumberUtil.generateNumber(this.getView(), new DynamicObject[] {onbrdBill}, "2");
            if (CollectionUtils.isNotEmpty(numberList)) {
                dataModel.setValue("ba_em_empnumber", numberList.get(0));
            }
        }
    }

    /**
     * 更新校验提示语
     */
    private void updateCheckMessage(DynamicObject onbrdBill) {
        // The validator's text is shown as the tip; an empty result falls back to a default
        // localized prompt.
        String tips = IOnbrdConfirmValidatorService.getInstance().checkOnbrdBillInfo(onbrdBill);
        if (HRStringUtils.isEmpty(tips)) {
            tips = ResManager.loadKDString("请检查确认入职信息。",
                "OnbrdConfirmSingleV2EditPlugin_0", "hr-hom-formplugin", new Object[0]);
        }
        Label lblMsgText = this.getView().getControl(LABEL_TIPS);
        lblMsgText.setText(tips);
    }

    /**
     * 更新确认按钮状态
     */
    private void updateBtnConfirmStatus(DynamicObject onbrdBill) {
        // On the quick onboarding parent page the date is capped at now and the method returns
        // before the future-date check.
        if (PAGE_QUICKONBRD.equals(getView().getParentView().getFormShowParameter().getFormId())) {
            ((DateEdit)this.getControl("b_effectivedate")).setMaxDate(new Date());
            return;
        }
        // 获取当前入职单员工组织的参数开关 - 是否允许未来入职
        long orgId = onbrdBill.getLong("org.id");
        // An org id of 0 counts as future entry not allowed, without calling the service.
        boolean enableFuture =
            orgId != 0 && IHomToCvpAppService.getInstance().enableFutureEffect(orgId);
        // 获取当前入职生效日期
        Date effectDate = onbrdBill.getDate("b_effectivedate");
        Date currentDate = HRDateTimeUtils.truncateDate(new Date());
        // Both dates are truncated to the day before comparing. For example, an effective date of
        // today at 15:00 is not future, so the button is enabled; tomorrow is future, so the
        // button follows enableFuture.
        boolean isFutureDate = effectDate != null
            && HRDateTimeUtils.dayAfter(HRDateTimeUtils.truncateDate(effectDate), currentDate);
        if (isFutureDate) {
            getView().setEnable(enableFuture, BTN_CONFIRM);
        } else {
            getView().setEnable(Boolean.TRUE, BTN_CONFIRM);
            // When future entry is not allowed, the picker is also capped at now so a future date
            // cannot be chosen.
            if (!enableFuture) {
                ((DateEdit)this.getControl("b_effectivedate")).setMaxDate(new Date());
            }
        }
    }

    private void onEmployeeNoChanged() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // 员工工号
        String number = dataEntity.getString("ba_em_empnumber");
        // A blank number is neither pushed to the parent nor validated.
        if (HRStringUtils.isBlank(number)) {
            // 空不做处理
            return;
        }
        // 父页面关联的入职单
        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return;
        }
        // The number is written to the parent first so that both checks below validate the new
        // value.
        parentView.getModel().setValue("ba_em_empnumber", number);

        // The duplicate-field check runs first; if it returns a message, that tip is shown and
        // validNumber is skipped.
        Optional<String> numRes = IOnbrdCommonAppService.getInstance().vaildSameFieldByHom("ba_em_empnumber",parentView);
        if (numRes.isPresent()){
            this.getView().showTipNotification(numRes.get());
            return;
        }
        Optional<String> tips = IOnbrdCommonAppService.getInstance().validNumber(parentView.getModel().getDataEntity(),parentView);
        tips.ifPresent(tipMsg -> this.getView().showTipNotification(tipMsg));
    }

}
