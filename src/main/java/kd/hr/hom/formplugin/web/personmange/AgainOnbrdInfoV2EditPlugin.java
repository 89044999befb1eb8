/*
 * Drives the re-onboarding edit form, and every handler first checks that the bill's view type is
 * the again code, so bills of other view types pass through untouched. On create it fills in the
 * default change action and probation values. When an employee id arrives in the show parameters,
 * it copies that employee's identity, number, certificate, contact and nationality into the bill.
 * Before binding it re-derives the new and old employee numbers and runs the re-entry check inside
 * a beginInit/endInit bracket. Field changes are dispatched through a key-to-action map, and the
 * start-schema operation opens a child form whose close callback reruns the re-entry check.
 */
package kd.hr.hom.formplugin.web.personmange;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.application.service.mobile.IMobCommonAppService;
import kd.hr.hom.business.application.service.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.application.service.onbrd.IValidEntryDateService;
import kd.hr.hom.business.application.service.onbrd.OnbrdAgainRuleUtils;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.common.HomConfigRepository;
import kd.hr.hom.common.constant.OnbrdPersonFieldConstants;
import kd.hr.hpfs.common.constants.ChgActionConstants;
import kd.hrmp.hrpi.business.domain.employee.service.IEmployeeDomainService;
import kd.hrmp.hrpi.business.domain.employee.service.IPerContactDomainService;
import kd.hrmp.hrpi.business.domain.employee.service.IPerCreDomainService;
import kd.hrmp.hrpi.business.domain.employee.service.impl.EmployeeDomainServiceImpl;
import kd.hrmp.hrpi.business.domain.employee.service.impl.PerContactDomainServiceImpl;
import kd.hrmp.hrpi.business.domain.employee.service.impl.PerCreDomainServiceImpl;
import kd.sdk.hr.hom.common.enums.EmployeeNoSchemeEnum;
import kd.sdk.hr.hom.common.enums.ViewTypeEnum;
import kd.sdk.hr.hpfs.business.config.service.IDevParamConfigService;
import kd.sdk.hr.hpfs.utils.PerChgBillTplLoadUtils;

/**
 * The class is its own listener, so clicks on the start-schema button and F7 opening on the
 * labour-relation status field both come back to this instance.
 */
public final class AgainOnbrdInfoV2EditPlugin extends HRDataBaseEdit implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Both controls are looked up by key and cast, so the form must contain a button keyed
        // startschema and a base-data field keyed ba_e_laborrelstatus.
        Button start_schema = (Button) this.getView().getControl("startschema");
        start_schema.addClickListener(this);
        BasedataEdit laborrelStatusEdit = (BasedataEdit) this.getView().getControl("ba_e_laborrelstatus");
        laborrelStatusEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        String viewType = (String) this.getView().getFormShowParameter().getCustomParam("viewtype");
        // The view type comes in as a custom show parameter and is copied into the bill's viewtype
        // field; every later handler reads that field rather than the parameter.
        if (!ViewTypeEnum.AGAIN.getCode().equals(viewType)) {
            return;
        }
        this.getModel().setValue("viewtype", viewType);

        // These defaults do not depend on the employee, so they are written before any employee
        // data is loaded.
        setChgActionDefault();
        setProbationInfoDefault();

        // The parameter is converted to a Long; a null or zero id means no employee was passed,
        // and the bill is left without person data.
        Long empId = HRJSONUtils.getLongValOfCustomParam((this.getView().getFormShowParameter().getCustomParam("bb_em_tid")));
        if (empId != null && empId != 0) {
            this.getModel().setValue("bb_em_tid", empId);
            // The employee object is read back from the data entity after the id is set, handed to
            // the change-bill template loader, and then copied with isInit true, so certificate
            // type and number come from the show parameters instead of stored credentials.
            DynamicObject employeeDy = this.getModel().getDataEntity().getDynamicObject("bb_em_tid");
            PerChgBillTplLoadUtils.changeEmployee(this.getModel().getDataEntity(true), this.getView(), employeeDy);
            getHrpiInfoOfPersonField(employeeDy, true);
        }

    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // Writes made between beginInit and endInit, followed by setDataChanged(false), count as
        // the initial load, so just opening the form does not leave the bill marked as edited.
        this.getModel().beginInit();

        DynamicObject onbrdBill = this.getModel().getDataEntity();
        String viewType = onbrdBill.getString("viewtype");
        if (ViewTypeEnum.AGAIN.getCode().equals(viewType)) {
            OperationStatus status = this.getView().getFormShowParameter().getStatus();

            // showTip only acts on a new bill, while setAgainParamForShow runs for every status,
            // so the new and old number fields are refreshed from the current before/after numbers
            // on each bind.
            this.showTip();
            this.setAgainParamForShow();
            if (OperationStatus.ADDNEW.equals(status)) {
                OnbrdAgainRuleUtils.reentryCheckHandleAndSetModel(this.getView(), this.getModel());

                // A number produced by the re-entry check is copied into the after number only
                // when that field is still empty; an after number that already exists is kept.
                if (HRStringUtils.isNotEmpty(onbrdBill.getString("newemployeeno"))
                        && HRStringUtils.isEmpty(onbrdBill.getString("ba_em_empnumber"))) {
                    this.getModel().setValue("ba_em_empnumber", onbrdBill.getString("newemployeeno"));
                }
            }

            // When the configured service-length start field is startdate, the service-age scheme
            // is hidden and forced to "2", so the user cannot pick another scheme.
            String perSerLenStartDateField = IDevParamConfigService.getInstance().queryBusinessValueByBusinessKey("perserlen_startdate_field");
            if (HRStringUtils.equals(perSerLenStartDateField, "startdate")) {
                this.getView().setVisible(Boolean.FALSE, "serviceagescheme");
                this.getModel().setValue("serviceagescheme", "2");
            }
        }

        this.getModel().endInit();
        this.getModel().setDataChanged(false);

    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        DynamicObject onbrdBill = this.getModel().getDataEntity();
        String viewType = onbrdBill.getString("viewtype");
        if (!ViewTypeEnum.AGAIN.getCode().equals(viewType)) {
            return;
        }
        // Only the first entry of the change set is read, and its new and old values are captured
        // by the lambdas below.
        ChangeData changeData = args.getChangeSet()[0];
        Object newVal = changeData.getNewValue();
        Object oldVal = changeData.getOldValue();

        String name = args.getProperty().getName();
        // The map is rebuilt on every event, and a property name that is not in it falls through
        // to the empty runnable, so other fields trigger nothing here.
        Map<String, Runnable> propertyChangedMap = Maps.newHashMapWithExpectedSize(4);
        // An employee change reloads all person data and clears the number scheme, while an action
        // change only refreshes identity and numbers and keeps the scheme.
        propertyChangedMap.put("bb_em_tid", () -> changePersonField(true));
        propertyChangedMap.put("affaction", () -> changePersonField(false));
        // A change of isprobation to true opens the recheck-tips modal; false or null does
        // nothing, because Boolean.TRUE.equals rejects both.
        propertyChangedMap.put("isprobation", () -> changeIsprobation((Boolean)newVal));
        propertyChangedMap.put("employeenoscheme", () -> OnbrdAgainRuleUtils.caseWhenEmpSchemeV2(oldVal, newVal, this.getView()));
        propertyChangedMap.put("newemployeeno", () -> changeNewEmployeeNo(onbrdBill, newVal));
        propertyChangedMap.put("b_effectivedate", this::entryDate);
        propertyChangedMap.getOrDefault(name, () -> {}).run();
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        OperationResult operationResult = e.getOperationResult();
        // Only a successful startschema operation continues; the flag is stored in the show
        // parameters before the schema form opens, and the callback id startschema is what
        // closedCallBack matches on.
        if (null != operationResult && operationResult.isSuccess()) {
            if ("startschema".equals(e.getOperateKey())) {
                this.getView().getFormShowParameter().setCustomParam("startschema", "startschema");
                OnbrdAgainRuleUtils.startSchemaV2(this, new CloseCallBack(this, "startschema"));
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        DynamicObject onbrdBill = this.getModel().getDataEntity();
        String viewType = onbrdBill.getString("viewtype");
        if (!ViewTypeEnum.AGAIN.getCode().equals(viewType)) {
            return;
        }
        String actionId = event.getActionId();
        Object returnData = event.getReturnData();
        // A null or empty return leaves the bill unchanged; only a non-empty return for
        // startschema sets the flag again and reruns the re-entry check against the current model.
        if (Objects.isNull(returnData)) {
            return;
        }
        if ("startschema".equals(actionId) && !HRObjectUtils.isEmpty(returnData)) {
            this.getView().getFormShowParameter().setCustomParam("startschema", "startschema");
            OnbrdAgainRuleUtils.reentryCheckHandleAndSetModel(this.getView(), this.getModel());
        }
    }

    /**
     * The view is passed to the service, which reads the dates and reports problems itself; this
     * plugin does nothing with the outcome.
     */
    private void entryDate() {
        // 校验入职日期
        IValidEntryDateService.getInstance().validEntryDateByPropertyChanged(this.getView());
    }

    /**
     * The typed value is mirrored into the after number before any check, so a rejected value is
     * overwritten straight afterwards.
     */
    private void changeNewEmployeeNo(DynamicObject onbrdBill, Object newVal) {
        this.getModel().setValue("ba_em_empnumber", newVal);

        String empScheme = onbrdBill.getString("employeenoscheme");
        String oldNumber = onbrdBill.getString("oldemployeeno");
        // Under the inherit-old-number scheme, any non-blank value that differs from the old
        // number is put back to the old number; for example, with old number A100, typing B200
        // resets both fields to A100. A repeated pass with A100 then fails the inequality, so the
        // reset cannot loop.
        if (HRStringUtils.equals(empScheme, EmployeeNoSchemeEnum.OLD_EMPLOYEE_NO.getValue())) {
            if (StringUtils.isNotBlank(newVal) && !HRStringUtils.equals(newVal + "", oldNumber)) {
                this.getView().showTipNotification(ResManager.loadKDString("您选择继承工号，已清空工号数据并赋值前工号{0}。", "ReservationOnbrdPlugin_8",
                        "hr-hom-formplugin", new Object[] {oldNumber}));
                this.getModel().setValue("newemployeeno", oldNumber);
                this.getModel().setValue("ba_em_empnumber", oldNumber);
            }
        } else {
            // Under every other scheme, a value equal to a non-blank old number is rejected and
            // both fields are emptied; a repeated pass with the empty string no longer matches, so
            // nothing further happens.
            if (StringUtils.isNotBlank(oldNumber) && HRStringUtils.equals(newVal + "", oldNumber)) {
                this.getView().showTipNotification(ResManager.loadKDString("新工号不允许与前工号相同。", "ReservationOnbrdPlugin_7",
                        "hr-hom-formplugin", new Object[] {}));

                this.getModel().setValue("newemployeeno", "");
                this.getModel().setValue("ba_em_empnumber", "");
            }
        }
    }

    private void changeIsprobation(Boolean newVal) {
        if (Boolean.TRUE.equals(newVal)) {
            this.openModal();
        }
    }

    /**
     * With no employee selected, only the scheme data is cleared. isClear true (an employee
     * change) reloads everything from the HR records with isInit false, so certificates come from
     * the stored credentials rather than from show parameters.
     */
    private void changePersonField(boolean isClear) {
        IDataModel model = this.getModel();
        DynamicObject employeeDy = (DynamicObject)model.getValue("bb_em_tid");
        if (HRObjectUtils.isEmpty(employeeDy)) {
            this.clearSchemeData();
            return;
        }
        if (isClear) {
            this.clearSchemeData();
            this.getHrpiInfoOfPersonField(employeeDy, false);
            // 保存前工号，用于工号规则比较
            String oldNumber = employeeDy.getString("empnumber");
            this.getModel().setValue("oldemployeeno", oldNumber);
            if (EmployeeNoSchemeEnum.OLD_EMPLOYEE_NO.getValue().equals(this.getModel().getValue("employeenoscheme"))) {
                this.getModel().setValue("bb_em_empnumber", oldNumber);
            }
            changeF7Name();

            // 校验入职日期
            IValidEntryDateService.getInstance().validEntryDateByPropertyChanged(this.getView());
            return;
        }
        // An action change refreshes only the identity and number fields and leaves the scheme,
        // the old number and the certificate data as they were.
        this.getModel().setValue("ba_em_tid", employeeDy.getLong("id"));
        this.getModel().setValue("ba_em_name", employeeDy.getString("name"));
        IEmployeeDomainService empService = new EmployeeDomainServiceImpl();
        DynamicObject employeeInfo = empService.queryEmployeeInfoById(employeeDy.getLong("id"),
                "gender,empnumber,headsculpture,nationality");
        if (EmployeeNoSchemeEnum.OLD_EMPLOYEE_NO.getValue().equals(this.getModel().getValue("employeenoscheme"))) {
            this.getModel().setValue("ba_em_empnumber", employeeInfo.get("empnumber"));
        }
        // The before number always receives the employee's stored number, but the after number
        // receives it only under the inherit-old-number scheme.
        this.getModel().setValue("bb_em_empnumber", employeeInfo.get("empnumber"));

        // 工号继承，保存前工号，用于工号规则比较
        String oldNumber = employeeDy.getString("empnumber");
        this.getModel().setValue("oldemployeeno", oldNumber);
        if (EmployeeNoSchemeEnum.OLD_EMPLOYEE_NO.getValue().equals(this.getModel().getValue("employeenoscheme"))) {
            this.getModel().setValue("bb_em_empnumber", oldNumber);
        }
    }

    /**
     * The data comes from three sources: the employee record (gender, number, head picture,
     * nationality), the first contact record matching the employee, and the credential records
     * read through initCerInfo.
     */
    private void getHrpiInfoOfPersonField(DynamicObject employeeDy, boolean isInit) {
        this.getModel().setValue("ba_em_tid", employeeDy.getLong("id"));
        this.getModel().setValue("ba_em_name", employeeDy.getString("name"));
        IEmployeeDomainService empService = new EmployeeDomainServiceImpl();
        DynamicObject employeeInfo = empService.queryEmployeeInfoById(employeeDy.getLong("id"),
                "gender,empnumber,headsculpture,nationality");

        IPerContactDomainService perContactService = new PerContactDomainServiceImpl();
        QFilter empFilter = new QFilter("employee", "=", employeeDy.getLong("id"));
        DynamicObject perContactDy = perContactService.queryOne("phone,peremail", new QFilter[]{empFilter});

        // Gender and nationality go through setEnableValue, so a reference to a disabled base-data
        // row is written as null instead of the stored id.
        setEnableValue(employeeInfo, "gender_id", "hbss_sex", "gender");
        if (EmployeeNoSchemeEnum.OLD_EMPLOYEE_NO.getValue().equals(this.getModel().getValue("employeenoscheme"))) {
            this.getModel().setValue("ba_em_empnumber", employeeInfo.get("empnumber"));
        }
        this.getModel().setValue("bb_em_empnumber", employeeInfo.get("empnumber"));
        initCerInfo(isInit, employeeDy);

        // Phone and email are left as they were when the employee has no contact record.
        if (perContactDy != null) {
            this.getModel().setValue("phone", perContactDy.get("phone"));
            this.getModel().setValue("peremail", perContactDy.get("peremail"));
        }

        setEnableValue(employeeInfo, "nationality_id", "hbss_nationality", "nationality");
        this.getModel().setValue("picturefield", employeeInfo.get("headsculpture"));
    }

    /**
     * Certificate type and number are reset first, so values left from a previously selected
     * employee never survive a reload.
     */
    private void initCerInfo(boolean isInit,  DynamicObject employeeDy) {
        QFilter empFilter = new QFilter("employee", "=", employeeDy.getLong("id"));
        this.getModel().setValue("certificatetype", 0L);
        this.getModel().setValue("certificatenumber", "");
        // On the initial load, the type id and number come from the show parameters
        // certificatetype.id and certificatenumber, not from the database.
        if (isInit) {
            Long credentialsType = HRJSONUtils.getLongValOfCustomParam((this.getView().getFormShowParameter().getCustomParam("certificatetype.id")));
            String credentialsNumber = (String) this.getView().getFormShowParameter().getCustomParam("certificatenumber");
            this.getModel().setValue("certificatetype", credentialsType);
            this.getModel().setValue("certificatenumber", credentialsNumber);

        } else {
            IPerCreDomainService perCreService = new PerCreDomainServiceImpl();
            DynamicObject[] perCreDys = perCreService.query("credentialstype,number,ismajor", new QFilter[]{empFilter});
            if (perCreDys == null || perCreDys.length == 0) {
                return;
            }
            // A single stored credential is used whether or not it is marked major; with several,
            // the first one flagged ismajor wins. For example, two credentials with neither
            // flagged leave both fields empty.
            if (perCreDys.length == 1) {
                // 只有1个，则证件类型默认带出该条证件的证件类型，证件号码默认带出该条证件的证件号码；
                setEnableValue(perCreDys[0], "credentialstype_id", "hbss_credentialstype", "certificatetype");

                this.getModel().setValue("certificatenumber", perCreDys[0].get("number"));

            } else {
                Optional<DynamicObject> perCreDy = Arrays.stream(perCreDys).filter(dy -> dy.getBoolean("ismajor")).findFirst();
                if (perCreDy.isPresent()) {
                    setEnableValue(perCreDy.get(), "credentialstype_id", "hbss_credentialstype", "certificatetype");

                    this.getModel().setValue("certificatenumber", perCreDy.get().get("number"));

                }
            }
        }

    }

    /**
     * The id is read as a long from the given key and written to realKey only if the entity holds
     * an enabled row with that id; otherwise realKey is set to null. A null source leaves realKey
     * untouched.
     */
    private void setEnableValue(DynamicObject dy, String key, String entityName, String realKey) {
        if (dy == null) {
            return;
        }
        Object value = dy.getLong(key);
        List<QFilter> qFilters = Lists.newArrayListWithExpectedSize(2);
        qFilters.add(new QFilter("id", "=", value));
        qFilters.add(new QFilter("enable", "=", "1"));

        boolean exists = HomCommonRepository.isExists(entityName, qFilters.toArray(new QFilter[0]));
        if (exists) {
            this.getModel().setValue(realKey, value);
        } else {
            this.getModel().setValue(realKey, null);
        }
    }

    /**
     * Called when the employee is removed or replaced, so numbers and schemes worked out for the
     * previous employee do not carry over.
     */
    private void clearSchemeData() {
        this.getModel().setValue("oldemployeeno", null);
        this.getModel().setValue("employeenoscheme", null);
        this.getModel().setValue("newemployeeno", null);
        this.getModel().setValue("serviceagescheme", null);
        this.getModel().setValue("automaticinfo", null);
    }

    private Optional<String> changeF7Name() {
        return IOnbrdCommonAppService.getInstance().validateF7Name(this.getView());
    }

    /**
     * The recheck-tips form opens without a close callback, so nothing it does is returned to this
     * plugin.
     */
    private void openModal() {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("hom_rechecktips");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(formShowParameter);
    }

    /**
     * Probation defaults to off, with both duration fields set from the shared constants.
     */
    private void setProbationInfoDefault() {
        this.getModel().setValue("isprobation", false);
        this.getModel().setValue("probationtime", OnbrdPersonFieldConstants.PROBATIONTIME_VALUE_ZERO);
        this.getModel().setValue("perprobationtime", OnbrdPersonFieldConstants.PERPROBATIONTIME_VALUE_FORE);
    }

    /**
     * The configured number is matched only against enabled change actions whose category belongs
     * to the onboarding event. A missing configuration value or no match leaves affaction empty.
     */
    private void setChgActionDefault() {
        // 获取默认的入职事件类型
        String defaultChgActionNum = HomConfigRepository.queryValueByBusinessKey("hom_againonbrd_chgaction");
        if (HRStringUtils.isEmpty(defaultChgActionNum)) {
            this.getModel().setValue("affaction", null);
        }
        else {
            HRBaseServiceHelper chgActionHelper = new HRBaseServiceHelper("hpfs_chgaction");
            // 获取入职事件类型
            DynamicObject chgActionDy = chgActionHelper.queryOriginalOne("id", new QFilter[] {
                    new QFilter("number", QCP.equals, defaultChgActionNum),
                    new QFilter("enable", QCP.equals, "1"),
                    new QFilter("chgcategory.chgevent.id", QCP.equals, ChgActionConstants.EVENT_ONBRD)
            });
            if (chgActionDy == null) {
                this.getModel().setValue("affaction", null);
            }
            else {
                this.getModel().setValue("affaction", chgActionDy.getLong("id"));
            }
        }
    }

    /**
     * Under the inherit-old-number scheme, the new number mirrors the before number, otherwise the
     * after number, and the old number always mirrors the before number. For example, with before
     * A100 and after B200 under the inherit scheme, both fields become A100.
     */
    private void setAgainParamForShow() {
        if (EmployeeNoSchemeEnum.OLD_EMPLOYEE_NO.getValue().equals(this.getModel().getDataEntity().getString("employeenoscheme"))) {
            this.getModel().setValue("newemployeeno", this.getModel().getValue("bb_em_empnumber"));
        }
        else {
            this.getModel().setValue("newemployeeno", this.getModel().getValue("ba_em_empnumber"));
        }
        this.getModel().setValue("oldemployeeno", this.getModel().getValue("bb_em_empnumber"));
    }

    /**
     * The tip text is fetched from the HR config service by a fixed id and passed to the
     * routine-skip modal in its routineskip parameter; this runs only for a new bill.
     */
    private void showTip() {
        if(OperationStatus.ADDNEW.equals(this.getView().getFormShowParameter().getStatus())) {
            String tip = IMobCommonAppService.getInstance().getTipByHRCS(this.getView(), Long.valueOf("1576924661738921984"), null);
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("hom_routineskiptip");
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setCustomParam("routineskip", tip);
            this.getView().showForm(formShowParameter);
        }
    }

}
