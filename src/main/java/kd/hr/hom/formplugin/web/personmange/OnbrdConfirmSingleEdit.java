/*
 * Backs a single-person onboarding confirmation page. It fills the page from the caller's custom
 * parameters, shows a check message, and enables or disables the confirm button from the effective
 * date and organisation rules. When the page opens without an employee number, one is generated;
 * on close the page either keeps that number or recycles it, depending on a page-cache flag set
 * only after a successful confirmation. A confirm click compares the bill with the database and
 * checks the number for duplicates, then locks the bill, saves the edited date and number in one
 * transaction with a staffing pre-occupation, and runs the submit-effect operation.
 */
package kd.hr.hom.formplugin.web.personmange;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableList;

import java.text.ParseException;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.Label;
import kd.bos.form.field.DateEdit;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.org.staff.StaffUseParam;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.application.service.cvp.IHomToCvpAppService;
import kd.hr.hom.business.application.service.impl.rule.OnbrdConfirmValidatorService;
import kd.hr.hom.business.application.service.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.application.service.rule.IOnbrdConfirmValidatorService;
import kd.hr.hom.business.application.service.staff.IStaffUseService;
import kd.hr.hom.business.application.service.utils.GenerateNumberUtil;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.common.IHomDataMutexService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.business.domain.service.util.OnbrdValidateUtils;
import kd.hr.hom.formplugin.common.PermissionHelper;

/**
 * 单人入职确认编辑页
 */
public final class OnbrdConfirmSingleEdit extends HRDataBaseEdit {
    private static final Log LOG = LogFactory.getLog(OnbrdConfirmSingleEdit.class);
    /**
     * Key of the confirm button, used both to register its click listener and to toggle its
     * enabled state.
     */
    private static final String BTN_CONFIRM = "btn_confirm";
    private static final String LABEL_TIPS = "label_tips";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        this.initPageData();
    }

    /**
     * Copies the fields the caller passed as custom parameters into the model, then derives the
     * check message, the button state and, if none was passed, a new employee number;
     * beforeBindData runs it once per page open.
     */
    private void initPageData() {
        IDataModel dataModel = this.getView().getModel();
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        dataModel.setValue("id", showParameter.getCustomParam("id"));
        dataModel.setValue("picturefield", showParameter.getCustomParam("picturefield"));
        dataModel.setValue("ba_em_name", showParameter.getCustomParam("ba_em_name"));
        Object candiateObj = showParameter.getCustomParam("candidate");
        // The candidate parameter is expected as a JSON object and only its number is kept; any
        // other type leaves resumeno unset.
        if (candiateObj instanceof JSONObject) {
            dataModel.setValue("resumeno", ((JSONObject) candiateObj).get("number"));
        }
        dataModel.setValue("ba_em_empnumber", showParameter.getCustomParam("ba_em_empnumber"));
        Object certificateType = showParameter.getCustomParam("certificatetype");
        // The certificate type may arrive as a JSON object holding an id or as the raw value, and
        // both shapes end up as the same field value.
        if (certificateType instanceof JSONObject) {
            dataModel.setValue("certificatetype", ((JSONObject) certificateType).get("id"));
        } else {
            dataModel.setValue("certificatetype", certificateType);
        }
        dataModel.setValue("certificatenumber", showParameter.getCustomParam("certificatenumber"));
        String stringDate = (String)showParameter.getCustomParam("b_effectivedate");
        dataModel.setValue("b_effectivedate",stringDate);
        // The original date string is kept in the page cache so validateDataWithDB can compare the
        // stored bill with the date the page opened with, even after the user edits the field.
        getView().getPageCache().put("b_effectivedate", stringDate);
        // 检查信息提示
        this.updateCheckMessage();
        // 按钮是否可用
        try {
            // The button state is evaluated only when a date string was passed; with an empty
            // string the button keeps its form default. A parse failure is logged and shown, but
            // the rest of the loading still runs.
            if(HRStringUtils.isNotEmpty(stringDate)){
                Date date = HRDateTimeUtils.parseDate(stringDate);
                this.updateBtnComfirmStatus(date);
            }
        } catch (ParseException e1) {
            LOG.error(e1);
            this.getView().showErrMessage(e1.getMessage()," Fail to Parse Date ! Reason: ");
        }

        DynamicObject dataEntity = dataModel.getDataEntity();
        String empNumber = dataEntity.getString("ba_em_empnumber");

        // Only a bill without an employee number gets one generated; the number is tied to this
        // view, which is why pageRelease later saves or recycles it.
        if (HRStringUtils.isEmpty(empNumber)) {
            //未生成工号
            final long billId = dataEntity.getLong("id");
            final DynamicObject[] billDys =  HomCommonRepository.queryDynamicObjectByPks("hom_onbrdbillbase", "", null, new Object[]{billId});
            List<String> numbers = GenerateNumberUtil.generateNumber(this.getView(), billDys, "2");
            // If generation yields nothing the field stays empty, and validateEmpNumRepeat then
            // lets the confirmation through without a duplicate check.
            if(CollectionUtils.isNotEmpty(numbers)) {
                dataModel.setValue("ba_em_empnumber", numbers.get(0));
            }
        }

    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTN_CONFIRM);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();
        if (source instanceof Button) {
            Button btn = (Button) source;
            String key = btn.getKey();
            // The conditions short-circuit: the database check runs first, the duplicate-number
            // check runs only if it passes, and confirmation runs only if both pass. Each failing
            // check shows its own tip.
            if(BTN_CONFIRM.equals(key) && this.validateDataWithDB() && this.validateEmpNumRepeat() ){
                final DynamicObject dataEntity = this.getModel().getDataEntity();
                String empnumber = dataEntity.getString("ba_em_empnumber");

                getPageCache().put("pagenumber", empnumber);
                this.doOnbrdConfirm();
            }
        }
    }

    /**
     * 关掉页面回收工号
     */
    @Override public void pageRelease(EventObject e) {
        super.pageRelease(e);

        // The flag is "1" only after doOnbrdConfirm succeeds. A close after confirmation keeps the
        // number; any other close, including a cancel or a failed confirmation, recycles the
        // numbers generated for this view.
        String confirmOk = getPageCache().get("notneedrecyclenum");
        if("1".equals(confirmOk)){
            //销毁时则保存已成功的工号
            GenerateNumberUtil.saveSuccessRecycleNumber(this.getView());
        }else{
            GenerateNumberUtil.recycleNumber(this.getView(), null);
        }
    }

    /**
     * Re-reads the bill's effective date and modify time and returns false when the page is stale:
     * the modify time differs, or the stored effective date is missing or later than the date the
     * page opened with.
     */
    private boolean validateDataWithDB() {
        IDataModel dataModel = this.getModel();
        DynamicObject onbrdBill = dataModel.getDataEntity();
        final Long onbrdBillId = onbrdBill.getLong("id");
        String dateStr = this.getView().getPageCache().get("b_effectivedate");
        // The caller's modify time is compared with Date.getTime, so it is in milliseconds; when
        // it is absent the concurrency check is skipped.
        Long modifyTime = (Long) this.getView().getFormShowParameter().getCustomParam("modifytime_long");
        Date pageDateValue = null;
        try {
            if(HRStringUtils.isNotEmpty(dateStr)){
                pageDateValue = HRDateTimeUtils.parseDate(dateStr);
            }
        } catch (ParseException e) {
            LOG.error(e);
            this.getView().showErrMessage(e.getMessage()," Fail to Parse Date ! Reason: ");
        }

        QFilter idFilter = new QFilter("id", "=", onbrdBillId);
        IOnbrdBillDomainService bileDomainService = IOnbrdBillDomainService.getInstance();
        // selectPropertys用","隔开，ex:"ba_em_name,ba_i_idcardno,ba_e_entrydate"
        onbrdBill = bileDomainService.findOnbrdBill("b_effectivedate, modifytime", new QFilter[] {idFilter});
        Date effectiveDate = onbrdBill.getDate("b_effectivedate");
        // Any change to the bill after the caller read it, even by one millisecond, blocks the
        // confirmation.
        if (null != modifyTime && onbrdBill.getDate("modifytime").getTime() != modifyTime) {
            this.getView()
                    .showTipNotification(ResManager.loadKDString("入职单据数据被更改，请关闭当前页面重新打开。",
                            "OnbrdConfirmSingleEdit_4", "hr-hom-formplugin", new Object[0]));
            return false;
        }
        boolean valid = true;
        Date pageValue = this.getModel().getDataEntity().getDate("b_effectivedate");
        // A bill with no stored effective date passes as long as the page holds a date, so the
        // user's date is the one that will be saved.
        if (effectiveDate == null && pageValue != null) {
            return true;
        }
        // Both dates are truncated, so only the day counts. Example: if the bill now stores a day
        // one later than the one the page opened with, dayAfter is true and confirmation is
        // refused; an equal or earlier stored day passes.
        if (effectiveDate == null
            || (pageDateValue != null && HRDateTimeUtils.dayAfter(HRDateTimeUtils.truncateDate(effectiveDate),HRDateTimeUtils.truncateDate(pageDateValue)))){
            this.getView().showTipNotification(ResManager.loadKDString("入职日期已被修改，暂不可确认入职。",
                "OnbrdConfirmSingleEdit_1", "hr-hom-formplugin", new Object[0]));
            valid = false;
        }
        if (!valid) {
            // On rejection the page field is reset to the stored date, so the user sees the value
            // that blocked the confirmation.
            this.getModel().setValue("b_effectivedate", effectiveDate);
        }
        return valid;
    }

    /**
     * 校验工号是否与已有拟入职人员重复
     * @return true-可以提交false-不能提交
     */
    private boolean validateEmpNumRepeat() {
        final DynamicObject dataEntity = this.getModel().getDataEntity();

        String empnumber = dataEntity.getString("ba_em_empnumber");
        // An empty number is not checked here and never blocks the confirmation.
        if(HRStringUtils.isEmpty(empnumber)){
            return true;
        }

        IOnbrdCommonAppService service = IOnbrdCommonAppService.getInstance();

        final ImmutableList<DynamicObject> inputDys = ImmutableList.of(dataEntity);
        // The service returns the records whose employee number clashes with the given entity; an
        // empty result means there is no clash.
        final Set<DynamicObject> repeatDys = service.batchValidSingleField(inputDys, "ba_em_empnumber");
        if(kd.bos.orm.util.CollectionUtils.isEmpty(repeatDys)) {
            return true;
        }

        // Only a clash on exactly this number counts. The first such record supplies the candidate
        // number in the message; if no record matches exactly, the number is accepted.
        Optional<DynamicObject> candidateDyOpt = repeatDys.stream().filter(dy -> {
            return empnumber.equals(dy.getString("ba_em_empnumber"));
        }).findFirst();

        if(candidateDyOpt.isPresent()) {
            String candidateNumber = candidateDyOpt.get().getString("candidate.number");
            String msg = String.format(ResManager.loadKDString(
                "“工号”与已有拟入职人员%s数据重复，请检查。",
                "OnbrdConfirmSingleEdit_5", "hr-hom-formplugin", new Object[0]), candidateNumber);
            getView().showTipNotification(msg);

            return false;
        }

        return true;
    }

    /**
     * Confirms the current bill under a data lock, in this order: permission check, operation key
     * from the parent view, lock, save through updateOnbrdBill, certificate count check, then the
     * submit-effect operation.
     */
    private void doOnbrdConfirm() {
        // A true result from the parent-view permission check ends the confirmation with no
        // message from this method.
        if (PermissionHelper.getParentViewPerm(this.getView())){
            return;
        }
        // The key stays null unless the page was opened from the check-in form or from one of the
        // three waiting lists; the certificate check and the operation both receive it.
        String operateKey = null;
        IFormView parentView = this.getView().getParentViewNoPlugin();
        if (parentView != null) {
            String billFormId = parentView.getFormShowParameter().getFormId();
            if ("hom_onbrdcheckinbody".equals(billFormId)) {
                operateKey = "btn_confirmcheckin";
            }
        }
        if (parentView instanceof IListView) {
            String billFormId = ((IListView) parentView).getBillFormId();
            // 从等待入职、异常待入职、待入职人员列表
            if ("hom_waitcheckin".equals(billFormId) || "hom_exceptioncheckin".equals(billFormId)
                || "hom_waitconfirm".equals(billFormId)) {
                operateKey = "btn_confirmcheckin";
            }
        }

        DynamicObject onbrdBill = this.getModel().getDataEntity();
        try {
            final ImmutableList<Long> onbrdBillIds = ImmutableList.of(onbrdBill.getLong("id"));
            IHomDataMutexService homDataMutexService = IHomDataMutexService.getInstance();

            // Maps each bill id to whether its lock was acquired. With a single id, one false
            // entry means the bill is held elsewhere, and the mutex message is shown instead.
            final Map<Long, Boolean> lockResult =
                    homDataMutexService.batchRequire(onbrdBillIds, "hom_onbrdinfo", "doconfirm");
            List<Long> failLockIds =
                    lockResult.entrySet().stream().filter(i -> !i.getValue()).map(Map.Entry::getKey).collect(Collectors.toList());
            if (kd.bos.orm.util.CollectionUtils.isEmpty(failLockIds)) {
                // An empty return means the date, entry date and number were saved together with
                // the staffing pre-occupation.
                String errorTip = this.updateOnbrdBill();
                if (HRStringUtils.isEmpty(errorTip)) {

                    //校验证件中的个数是否一致

                    if(!new OnbrdConfirmValidatorService().checkCertCountForOnbrdConfirm(this.getView(), onbrdBillIds.size(), operateKey)){
                        //解锁
                        homDataMutexService.batchRelease(onbrdBillIds,"hom_onbrdinfo", "doconfirm");
                        return;
                    }

                    // 入职确认
                    Map<String, Object> resultMap = new HashMap<>(16);
                    OperateOption option = OperateOption.create();
                    // The options pass the operation key to the submit-effect operation and mark
                    // the call as having rights, with the data-permission check skipped.
                    option.setVariableValue("operate_key", operateKey);
                    option.setVariableValue("ishasright", Boolean.TRUE.toString());
                    option.setVariableValue("skipCheckDataPermission", "true");
                    OperationServiceImpl operationService = new OperationServiceImpl();
                    OperationResult operationResult =
                        operationService.localInvokeOperation("submiteffect", "hom_personwaitonbrd",
                            new Object[] {onbrdBill.getLong("id")}, option);
                    // 操作结果
                    if (operationResult.isSuccess()) {
                        // On success the parent receives a result map, and the recycle flag is set
                        // before closing so pageRelease keeps the number.
                        resultMap.put("result", "success");
                        this.getView().returnDataToParent(resultMap);
                        getPageCache().put("notneedrecyclenum", "1");
                        this.getView().close();
                    } else if ((operationResult.getAllErrorOrValidateInfo() != null)
                        && (operationResult.getAllErrorOrValidateInfo().size() != 0)) {
                        String message = operationResult.getAllErrorOrValidateInfo().get(0).getMessage();
                        if (HRStringUtils.isNotEmpty(message)) {
                            this.getView().showErrorNotification(message);
                        } else {
                            // 无错误信息时，从自定义数据中取操作结果
                            Map<String, String> customData = operationResult.getCustomData();
                            // When the first error has no text, the operation may have left a
                            // Base64-serialised list of result maps in its custom data. The first
                            // map is then returned to the parent and handled like a completed
                            // confirmation.
                            if (customData != null && customData.get("operation_result") != null) {
                                List<Map<String, Object>> operationResultList =
                                    (List<Map<String, Object>>)SerializationUtils
                                        .deSerializeFromBase64(customData.get("operation_result"));
                                if (!operationResultList.isEmpty()) {
                                    resultMap = operationResultList.get(0);
                                    this.getView().returnDataToParent(resultMap);
                                    getPageCache().put("notneedrecyclenum", "1");
                                    this.getView().close();
                                }
                            }
                        }
                    } else {
                        this.getView().showErrorNotification(operationResult.getMessage());
                    }

                } else {
                    // A failed save releases the lock so the bill can be confirmed again.
                    this.getView().showErrorNotification(errorTip);
                    //解锁
                    homDataMutexService.batchRelease(onbrdBillIds,"hom_onbrdinfo", "doconfirm");
                }
            } else {
                IOnbrdCommonAppService.getInstance().showMutexMsgWithOnbrdBill(this.getView(), failLockIds,
                    ResManager.loadKDString("确认入职", "OnbrdConfirmPlugin_5", "hr-hom-formplugin", new Object[0]));
            }
        } catch (Exception e) {
            // Any exception, from the lock, the save or the operation, is logged and replaced by a
            // generic business error for the user.
            final String errorInfo = ResManager.loadKDString("确认入职失败，请联系管理员。",
                "OnbrdConfirmSingleEdit_2", "hr-hom-formplugin", new Object[0]);
            LOG.error(errorInfo, e);
            throw new KDBizException(errorInfo);
        }
    }

    /**
     * Writes the page's effective date (as both effective and entry date) and its employee number
     * onto a freshly loaded copy of the bill. The copy is saved in one transaction with a staffing
     * pre-occupation. Returns null on success or an error tip built from the exception, so
     * failures inside the transaction reach the caller as text rather than as thrown exceptions.
     */
    private String updateOnbrdBill() {
        DynamicObject onbrdBillDTO = this.getModel().getDataEntity();
        final Long billPrimaryKey = onbrdBillDTO.getLong("id");
        IOnbrdBillDomainService onbrdBillDomainService = IOnbrdBillDomainService.getInstance();
        IStaffUseService staffUseService = IStaffUseService.getInstance();
        // The staff-use service's own properties are loaded as well, because it builds the
        // pre-occupation parameters from this same bill object.
        String selectProperties =
            String.join(",", "b_effectivedate", "ba_e_entrydate",  "ba_em_empnumber",staffUseService.getSelectProperties());
        DynamicObject onbrdBill = onbrdBillDomainService.findOnbrdBillById(selectProperties, billPrimaryKey);
        // 生效日期
        Date effectiveDate = onbrdBillDTO.getDate("b_effectivedate");
        String empNumber = onbrdBillDTO.getString("ba_em_empnumber");
        // 入职日期等于生效日期
        onbrdBill.set("b_effectivedate", effectiveDate);
        onbrdBill.set("ba_e_entrydate", effectiveDate);

        // 员工工号
        onbrdBill.set("ba_em_empnumber",empNumber);


        // The transaction handle spans the pre-occupation call and the save. Any exception marks
        // it for rollback, and the finally block always closes it.
        TXHandle requestTXHandler = TX.required();
        try {
            StaffUseParam staffUseParam =
                staffUseService.getStaffUseParamsForTCC(new DynamicObject[] {onbrdBill}, "UPDATE");
            // The remote pre-occupation call is made only when the bill yields at least one
            // staff-use entry; otherwise only the save runs.
            if (staffUseParam != null && !kd.bos.orm.util.CollectionUtils.isEmpty(staffUseParam.getStaffUseInParamList())) {
                LOG.info("staffUseParam:{}", staffUseParam.toString());
                LOG.info("IHAOSStaffUseService start invoke staffPreOccupy param :{}", staffUseParam.toString());
                HrApiResponse<Void> staffPreOccupy =
                    (HrApiResponse<Void>)HRMServiceHelper.invokeHRMPService("haos", "IHAOSStaffUseService",
                        "staffPreOccupy", new Object[] {staffUseParam});
                // A null response and a failed response both throw, using the service's message
                // when it has one, so the catch below rolls back and turns the exception into a
                // tip.
                if (staffPreOccupy == null) {
                    // 占编异常，请联系编制管理员。
                    throw new KDBizException(ResManager.loadKDString("占编异常，请联系编制管理员。",
                        "OnbrdConfirmSingleEdit_3", "hr-hom-opplugin", new Object[0]));
                }
                if (!staffPreOccupy.isSuccess()) {
                    String msg = staffPreOccupy.getErrorMessage();
                    if (!HRStringUtils.isEmpty(msg)) {
                        throw new KDBizException(msg);
                    } else {
                        // 占编异常，请联系编制管理员。
                        throw new KDBizException(ResManager.loadKDString("占编异常，请联系编制管理员。",
                            "OnbrdConfirmSingleEdit_3", "hr-hom-formplugin", new Object[0]));
                    }
                }
                LOG.info("IHAOSStaffUseService end invoke staffPreOccupy");
            }
            onbrdBillDomainService.saveOnbrdBillInfo(onbrdBill);
        } catch (Exception kdb) {
            LOG.error(kdb);
            requestTXHandler.markRollback();
            return staffUseService.getErrorTipWithException(kdb);
        } finally {
            requestTXHandler.close();
        }
        return null;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs changedArgs) {
        // A changed effective date refreshes the check message and re-evaluates the button; a
        // changed employee number runs the duplicate and number checks.
        String name = changedArgs.getProperty().getName();
        if ("b_effectivedate".equals(name)) {// 入职日期
            this.updateCheckMessage();
            IDataModel dataModel = this.getModel();
            Date effectDate = dataModel.getDataEntity().getDate("b_effectivedate");
            this.updateBtnComfirmStatus(effectDate);
        }else if("ba_em_empnumber".equals(name)){
            onEmployeeNoChanged();
        }
    }

    /**
     * Validates a newly entered employee number against a copy of the stored bill that carries the
     * page's number and date. It only shows tips and writes nothing back to the model.
     */
    private void onEmployeeNoChanged() {
        final DynamicObject dataEntity = this.getModel().getDataEntity();
        String number = dataEntity.getString("ba_em_empnumber");

        // Clearing the number triggers no check here, and validateEmpNumRepeat later accepts the
        // empty value.
        if(HRStringUtils.isBlank(number)) {
            return;
        }

        final Long billId = dataEntity.getLong("id");

        final DynamicObject[] billDys =  HomCommonRepository.queryDynamicObjectByPks("hom_onbrdbillbase", "", null, new Object[]{billId});

        if(billDys==null||billDys.length==0) {
            return;
        }

        // The loaded bill takes the page's values so the checks see the number and date as they
        // would be confirmed; a null page date keeps the stored one.
        DynamicObject onbrdBill = billDys[0];

        onbrdBill.set("ba_em_empnumber", number);
        Date effectiveDate = dataEntity.getDate("b_effectivedate");
        if(effectiveDate!=null) {
            onbrdBill.set("b_effectivedate", effectiveDate);
        }

        IOnbrdCommonAppService service = IOnbrdCommonAppService.getInstance();

        // A non-empty result is the number of the candidate already holding this employee number;
        // that message is shown and the further number check is skipped.
        String candidateNumStr = service.validPhoneAndNum(onbrdBill, "ba_em_empnumber", number);
        if (HRStringUtils.isNotEmpty(candidateNumStr)) {
            String msg = String.format(ResManager.loadKDString(
                "“工号”与已有拟入职人员%s数据重复，请检查。",
                "OnbrdConfirmSingleEdit_5", "hr-hom-formplugin", new Object[0]), candidateNumStr);
            getView().showTipNotification(msg);
            return;
        }

        // Any remaining rule problem with the number comes back as an optional tip.
        Optional<String> optional = service.validNumber(onbrdBill, this.getView());
        optional.ifPresent(tipMsg -> getView().showTipNotification(tipMsg));
    }

    /**
     * 更新检查消息，只对确认入职信息界面上传入参数进行校验，其它信息使用员工数据进行校验
     */
    private void updateCheckMessage() {
        // The bill is reloaded by id, overlaid with the values entered on this page, and checked.
        // An empty result still shows a default prompt, so the label is never blank. Element 0 is
        // read directly, so the bill must exist.
        IDataModel dataModel = this.getView().getModel();
        Label lblMsgText = (Label) this.getView().getControl(LABEL_TIPS);
        DynamicObject onbrdBillDTO = dataModel.getDataEntity();
        Set<Long> onbrdbillids = new HashSet<>();
        onbrdbillids.add(onbrdBillDTO.getLong("id"));
        // 进行支持校验判断
        IOnbrdConfirmValidatorService onbrdConfirmValidatorService =
            IOnbrdConfirmValidatorService.getInstance();
        // 根据入职单据id获取单据信息
        DynamicObject onbrdBill =
            onbrdConfirmValidatorService.getOnbrdBillForCheckValid(onbrdbillids)[0];
        // 入职信息界面上传入参数,入职、编号其它信息使用员工数据
        onbrdConfirmValidatorService.takeConfirmPageInfoToTargetObject(onbrdBillDTO, onbrdBill);
        String checkMessage = onbrdConfirmValidatorService.checkOnbrdBillInfo(onbrdBill);
        if (HRStringUtils.isEmpty(checkMessage)) {
            checkMessage = ResManager.loadKDString("请检查确认入职信息。",
                "OnbrdConfirmSingleEdit_0", "hr-hom-formplugin", new Object[0]);
        }
        lblMsgText.setText(checkMessage);
    }

    /**
     * 确认入职按钮控制
     *
     * @param effectDate 生效日期
     */
    private void updateBtnComfirmStatus(Date effectDate) {
        // Decision order: a date on or before today enables the button. Otherwise the skip flag
        // may enable it, an organisation that allows future effect enables it and stops, and
        // finally the business rule record decides. Example: for tomorrow's date, with no skip
        // flag and no future-effect organisation, an active rule disables the button.
        Date today = HRDateTimeUtils.truncateDate(new Date());
        if ((!Objects.isNull(effectDate)
            && !HRDateTimeUtils.dayAfter(HRDateTimeUtils.truncateDate(effectDate), today))) {
            // The date picker is capped at the current moment while the button is enabled on this
            // path.
            this.getView().setEnable(Boolean.TRUE, BTN_CONFIRM);
            ((DateEdit)this.getControl("b_effectivedate")).setMaxDate(new Date());
        } else {
            // 跳过生效日期校验时，保持按钮可用
            if (OnbrdValidateUtils.isSkipEffectDateValidate()) {
                // There is no return here, so an active business rule further down can still
                // disable the button.
                this.getView().setEnable(Boolean.TRUE, BTN_CONFIRM);
            }

            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            Object org = formShowParameter.getCustomParam("org");
            // Without an org JSON object the id stays 0 and the future-effect lookup is skipped.
            long orgId = 0L;
            if (org instanceof JSONObject) {
                orgId = Long.parseLong(((JSONObject)org).get("id") + "");
            }
            // 组织允许未来生效时按钮可用
            if (orgId != 0L && IHomToCvpAppService.getInstance().enableFutureEffect(orgId)) {
                this.getView().setEnable(Boolean.TRUE, BTN_CONFIRM);
                return;
            }
            HRBaseServiceHelper helper = new HRBaseServiceHelper("hrcs_bizrule");
            DynamicObject bizRule = helper.loadOne("id,number,enable",
                2282097437810254848L);
            // 规则为启用时，控制按钮不可用
            if ((bizRule != null) && !HRStringUtils.equals(bizRule.getString("enable"), "0")) {
                this.getView().setEnable(Boolean.FALSE, BTN_CONFIRM);
                ((DateEdit)this.getControl("b_effectivedate")).setMaxDate(new Date());
            } else {
                this.getView().setEnable(Boolean.TRUE, BTN_CONFIRM);
                String checkMessage = ResManager.loadKDString("请检查确认入职信息。",
                    "OnbrdConfirmSingleEdit_0", "hr-hom-formplugin", new Object[0]);
                Label lblMsgText = (Label) this.getView().getControl(LABEL_TIPS);
                lblMsgText.setText(checkMessage);
            }
        }
    }
}
