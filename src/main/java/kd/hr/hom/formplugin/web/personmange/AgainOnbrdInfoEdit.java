/*
 * Drives an onboarding entry card that shows either as a routine card or as a re-entry card,
 * chosen by the viewtype custom parameter, with blank meaning routine. For re-entry,
 * afterCreateNewData seeds the change action and the probation defaults, and, when an employee id
 * is passed in, loads that person's data. beforeBindData then sets visibility, required fields and
 * employee numbers, and writes page state into the parent page cache. propertyChanged sends field
 * edits to per-field handlers, in re-entry mode only. A successful startschema operation, or data
 * returned from the re-entry risk tip dialog, hands the view to OnbrdAgainRuleUtils.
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
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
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
import kd.hr.hom.common.util.UpdateControlUtil;
import kd.hr.hpfs.common.constants.ChgActionConstants;
import kd.hrmp.hrpi.business.domain.employee.service.IEmployeeDomainService;
import kd.hrmp.hrpi.business.domain.employee.service.IPerContactDomainService;
import kd.hrmp.hrpi.business.domain.employee.service.IPerCreDomainService;
import kd.hrmp.hrpi.business.domain.employee.service.impl.EmployeeDomainServiceImpl;
import kd.hrmp.hrpi.business.domain.employee.service.impl.PerContactDomainServiceImpl;
import kd.hrmp.hrpi.business.domain.employee.service.impl.PerCreDomainServiceImpl;
import kd.sdk.hr.hom.common.enums.EmployeeNoSchemeEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;
import kd.sdk.hr.hom.common.enums.ViewTypeEnum;
import kd.sdk.hr.hpfs.business.config.service.IDevParamConfigService;
import kd.sdk.hr.hpfs.utils.PerChgBillTplLoadUtils;

/**
 * 再入职页
 *
 * kd.hr.hom.formplugin.web.personmange.AgainOnbrdInfoEdit
 */
public final class AgainOnbrdInfoEdit extends HRDataBaseEdit implements BeforeF7SelectListener {
    /**
     * Key of the control that is hidden, together with bb_em_tid, whenever the card is not in
     * re-entry mode.
     */
    private final static String FS_AGAINCONTISCHEME = "fs_againcontischeme";
    private static final Log LOG = LogFactory.getLog(AgainOnbrdInfoEdit.class);

    /**
     * Routes clicks on the startschema button and F7 selection on ba_e_laborrelstatus to this
     * plugin; beforeF7Select below receives the latter.
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        Button startschema = this.getView().getControl("startschema");
        startschema.addClickListener(this);
        //注册事件
        BasedataEdit affactionEdit = this.getView().getControl("ba_e_laborrelstatus");
        affactionEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        //决定展示内容,预入职,再入职.取值不同控件展示亦不同
        String viewType = (String) this.getView().getFormShowParameter().getCustomParam("viewtype");
        // A missing or blank viewtype falls back to the routine code, so the model always holds a
        // viewtype for later handlers to test.
        if (StringUtils.isBlank(viewType)) {
            viewType = ViewTypeEnum.ROUTINE.getCode();
        }
        IDataModel dataModel = this.getModel();
        dataModel.setValue("viewtype", viewType);
        // Everything below applies to re-entry only; routine cards keep the form's defaults.
        if(!ViewTypeEnum.AGAIN.getCode().equals(viewType)) {
            return;
        }
        //变动事由单据初始化
        String defaultChgActionNum = HomConfigRepository.queryValueByBusinessKey("hom_againonbrd_chgaction");
        if (HRStringUtils.isEmpty(defaultChgActionNum)) {
            dataModel.setValue("affaction", null);
        } else {
            // All three filters must match: number equals the configured value, enable equals 1,
            // and the category's event is the onboarding event constant; only the id is read.
            DynamicObject chgActionDy = new HRBaseServiceHelper("hpfs_chgaction").queryOriginalOne("id",
                    new QFilter[]{new QFilter("number", QCP.equals, defaultChgActionNum), new QFilter("enable", QCP.equals, "1"), new QFilter("chgcategory.chgevent.id", QCP.equals, ChgActionConstants.EVENT_ONBRD)});
            if (null == chgActionDy) {
                dataModel.setValue("affaction", null);
            } else {
                dataModel.setValue("affaction", chgActionDy.getLong("id"));
            }
        }
        //是否试用期
        dataModel.setValue("isprobation", Boolean.FALSE);
        //试用期时间（月）
        dataModel.setValue("probationtime", OnbrdPersonFieldConstants.PROBATIONTIME_VALUE_ZERO);
        dataModel.setValue("perprobationtime", OnbrdPersonFieldConstants.PERPROBATIONTIME_VALUE_FORE);

        //在职人员挂载
        Long empId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("bb_em_tid"));
        if (empId != null && empId != 0) {
            this.getModel().setValue("bb_em_tid", empId);
            // Reads back the employee object the model now holds for the id just set; both the
            // template loader and getHrpiInfoOfPersonField work from it.
            DynamicObject employeeDy = this.getModel().getDataEntity().getDynamicObject("bb_em_tid");
            PerChgBillTplLoadUtils.changeEmployee(this.getModel().getDataEntity(true), this.getView(), employeeDy);
            // isInit true makes the certificate fields come from the custom parameters instead of
            // a database query.
            getHrpiInfoOfPersonField(employeeDy, true);
        }
    }

    /**
     * Adjusts the card between beginInit and endInit, so the setValue calls here are made as
     * initialisation. The data-changed flag is cleared at the end so these programmatic values are
     * not treated as user edits.
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        getModel().beginInit();
        DynamicObject onbrdBill = this.getModel().getDataEntity();
        String viewType = onbrdBill.getString("viewtype");
        // The prior employee number control is hidden in both modes.
        this.getView().setVisible(Boolean.FALSE, "bb_em_empnumber");

        // 再入职的处理: 重复入职规则的处理办法、新员工工号和续签合同的处理办法等
        if(ViewTypeEnum.AGAIN.getCode().equals(viewType)) {
            IFormView parentView = this.getView().getParentView();

            final FormShowParameter formShowParameter =  this.getView().getFormShowParameter();
            OperationStatus status =formShowParameter.getStatus();
            // Recheck tips for the parent page are written only when the card is being added or
            // edited, not when it is viewed.
            if(OperationStatus.ADDNEW.equals(status) || OperationStatus.EDIT.equals(status)) {
                addAndEditTip(onbrdBill, parentView, status);
            }
            String enrollstatus = onbrdBill.getString("enrollstatus");
            // Once the person is in the break-up or already-onboarded status, the start-schema
            // area is hidden.
            if(OnbrdStatusEnum.BREAK_UP.getValue().equals(enrollstatus) ||
                    OnbrdStatusEnum.HAS_ONBRD.getValue().equals(enrollstatus)) {
                this.getView().setVisible(Boolean.FALSE, "startschemaflex");
            }
            // 将页面状态及卡片中的处理办法写入父页面缓存
            putValueInCache(onbrdBill);

            this.getView().setVisible(Boolean.FALSE, new String[]{"ba_em_name","ba_em_empnumber"});
            // 任职经历字段 必填
            UpdateControlUtil.setMustInput(this.getView(), new String[]{"bb_em_tid"}, true);
            UpdateControlUtil.setMustInput(this.getView(), new String[]{"ba_em_name"}, false);
            // 设置之前的员工编号
            setOldEmpNo();
            // 新员工编号取变动后员工编号，前员工编号取变动前员工编号
            getModel().setValue("newemployeeno", getModel().getValue("ba_em_empnumber"));
            getModel().setValue("oldemployeeno", getModel().getValue("bb_em_empnumber"));
            // Rule-driven defaults are applied only to a new card, so an edited card keeps its
            // saved schemes.
            if(OperationStatus.ADDNEW.equals(status)) {
                // 根据入职参数的设置 设置再入职卡片的字段值
                OnbrdAgainRuleUtils.reentryCheckHandleAndSetModel(this.getView(), getModel());
            }
            // 动态显示服务年限处理办法
            String perSerLenStartDateField = IDevParamConfigService.getInstance().queryBusinessValueByBusinessKey("perserlen_startdate_field");
            // When the configured service-length start field is startdate, serviceagescheme is
            // fixed to 2 and hidden from the user.
            if(HRStringUtils.equals(perSerLenStartDateField,"startdate")) {
                this.getView().setVisible(Boolean.FALSE, "serviceagescheme");
                this.getModel().setValue("serviceagescheme","2");
            }
        }else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"bb_em_tid", FS_AGAINCONTISCHEME});
        }

        getModel().endInit();
        getModel().setDataChanged(false);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    /**
     * Copies the selected prior employee's empnumber into oldemployeeno; with no employee
     * selected, the field is left as it is.
     */
    private void setOldEmpNo() {
        DynamicObject  employeeDy = (DynamicObject)this.getModel().getValue("bb_em_tid");
        if (employeeDy == null) {
            return;
        }
        String oldNumber = employeeDy.getString("empnumber");
        this.getModel().setValue("oldemployeeno",oldNumber);
    }

    /**
     * Acts only when the parent is the hom_persononbrdhandlebody page. It stores the recheck
     * result text in the parent cache, shows either a routine-skip modal or a tip in the parent's
     * tiphtmlap area, then sendFormAction pushes the parent view's pending changes to the client.
     */
    private void addAndEditTip(DynamicObject onbrdBill, IFormView parentView, OperationStatus status ) {
        //向父页面写入复核提示内容
        if (parentView != null && "hom_persononbrdhandlebody".equals(parentView.getFormShowParameter().getFormId())) {
            parentView.getPageCache().put("againcheckresults", onbrdBill.getString("againcheckresults"));
            // routine_skip is a Boolean custom parameter; when it is absent or false, the re-entry
            // tip branch runs.
            Boolean routineSkip = (Boolean) this.getView().getFormShowParameter().getCustomParam("routine_skip");
            if (Boolean.TRUE.equals(routineSkip)) {
                // 例行跳过：弹窗提示办理人
                String tipByHRCS005 = IMobCommonAppService.getInstance().getTipByHRCS(parentView, 1576924661738921984L, null);
                routineSkipOpenModal(tipByHRCS005,null);
            } else {
                // 再入职：在父页面展示提示
                IMobCommonAppService.getInstance().getTipByHRCS(parentView, 1566578302267842560L, "tiphtmlap");
                // The parent's tip panel is made visible only on new cards; on edit, the tip
                // content is loaded but the panel's visibility is left unchanged.
                if(OperationStatus.ADDNEW.equals(status)){
                    parentView.setVisible(Boolean.TRUE, "tipflexpanelap");
                }
            }

            this.getView().sendFormAction(parentView);
        }
    }

    @Override
    public void propertyChanged(final PropertyChangedArgs args) {
        final DynamicObject onbrdBill = this.getModel().getDataEntity();
        String viewType = onbrdBill.getString("viewtype");
        // Field edits are ignored outside re-entry mode.
        if(!ViewTypeEnum.AGAIN.getCode().equals(viewType)) {
            return;
        }
        // Only the first row of the change set is read. For example, changing employeenoscheme
        // from A to B calls caseWhenEmpSchemeV2(A, B, view).
        final Object newVal = args.getChangeSet()[0].getNewValue();
        final Object oldVal = args.getChangeSet()[0].getOldValue();
        final String name = args.getProperty().getName();
        // The handlers are built afresh for each event and capture this event's newVal and oldVal;
        // a field with no handler runs the empty default.
        final Map<String, Runnable> propertyChangedMap = Maps.newHashMapWithExpectedSize(4);
        //人员在职变动事件切换人员，获取新的默认值
        propertyChangedMap.put("bb_em_tid", () -> {
            changePersonField(true);
        });
        //变动事由变化时候
        propertyChangedMap.put("affaction", () -> {
            changePersonField(false);
        });
        propertyChangedMap.put("isprobation", () -> changeIsprobation((Boolean) newVal));
        propertyChangedMap.put("employeenoscheme", () -> OnbrdAgainRuleUtils.caseWhenEmpSchemeV2(oldVal, newVal, this.getView()));
        propertyChangedMap.put("newemployeeno", () -> changeNewEmployeeNo(onbrdBill, newVal));
        //入职日期对于预入职的再入职与定盘日期关系校验
        propertyChangedMap.put("b_effectivedate", () -> entryDate());


        // 执行对应的属性改变处理逻辑
        propertyChangedMap.getOrDefault(name, () -> {
        }).run();
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {

    }

    /**
     * Runs on every change of b_effectivedate so the pre-onboarding entry date is checked against
     * the freeze date.
     */
    private void entryDate(){
        //对于预入职的再入职与定盘日期关系校验,每次修改日期执行
        IValidEntryDateService.getInstance().validEntryDateByPropertyChanged(this.getView());
    }

    /**
     * Keeps newemployeeno consistent with the chosen number scheme and mirrors the result into
     * ba_em_empnumber. Under the inherit-old-number scheme, any non-blank value other than the old
     * number is replaced: with old 1001 and input 2002, both fields become 1001. Under other
     * schemes, a value equal to a non-blank old number is cleared.
     */
    private void changeNewEmployeeNo(DynamicObject onbrdBill, Object newVal) {

        String empScheme = onbrdBill.getString("employeenoscheme");
        String oldNumber = onbrdBill.getString("oldemployeeno");
        if (HRStringUtils.equals(empScheme, EmployeeNoSchemeEnum.OLD_EMPLOYEE_NO.getValue())) {
            if (StringUtils.isNotBlank(newVal) && !HRStringUtils.equals(newVal + "", oldNumber)) {
                this.getView().showTipNotification(ResManager.loadKDString(
                        "您选择继承工号，已清空工号数据并赋值前工号{0}。", "ReservationOnbrdPlugin_8", "hr-hom-formplugin", oldNumber));
                // If this setValue raises propertyChanged again, the new value now equals
                // oldNumber, so that nested pass only mirrors it into ba_em_empnumber.
                getModel().setValue("newemployeeno", oldNumber);
                getModel().setValue("ba_em_empnumber", oldNumber);
                return;
            }
        } else {
            if (StringUtils.isNotBlank(oldNumber) && HRStringUtils.equals(newVal + "", oldNumber)) {
                this.getView().showTipNotification(ResManager.loadKDString(
                        "新工号不允许与前工号相同。", "ReservationOnbrdPlugin_7", "hr-hom-formplugin"));
                // A nested pass for this empty value does not match oldNumber, so it just mirrors
                // the empty value into ba_em_empnumber.
                getModel().setValue("newemployeeno", "");
                getModel().setValue("ba_em_empnumber", "");
                return;
            }
        }
        getModel().setValue("ba_em_empnumber", newVal);
    }

    /**
     * Only a change to true opens the recheck tip dialog; false or null does nothing.
     */
    private void changeIsprobation(Boolean newVal) {
        Boolean isProbation = newVal;
        if (Boolean.TRUE.equals(isProbation)) {
            openModal();
        }
    }

    private void changePersonField(boolean isClear) {

        IDataModel model = getModel();
        DynamicObject employeeDy = (DynamicObject) model.getValue("bb_em_tid");
        // With no employee selected, the scheme fields are wiped and nothing else is loaded.
        if (HRObjectUtils.isEmpty(employeeDy)) {
            clearSchemeData();
            return;
        }
        // The employee-changed path: previous schemes are cleared, person data is reloaded without
        // the init parameters, the F7 name is validated and the entry date is checked again.
        if (isClear) {
            clearSchemeData();
            getHrpiInfoOfPersonField(employeeDy, false);
            String oldNumber = employeeDy.getString("empnumber");
            getModel().setValue("oldemployeeno", oldNumber);
            if (EmployeeNoSchemeEnum.OLD_EMPLOYEE_NO.getValue().equals(getModel().getValue("employeenoscheme"))) {
                getModel().setValue("bb_em_empnumber", oldNumber);
            }
            changeF7Name();
            // 任职经历变化时，同步校验预入职的入职日期
            IValidEntryDateService.getInstance().validEntryDateByPropertyChanged(this.getView());
        } else {
            // The affaction path refreshes ba_em_tid, the name and both employee numbers from a
            // fresh employee query, without clearing schemes or reloading contact and certificate
            // data.
            getModel().setValue("ba_em_tid", employeeDy.getLong("id"));
            getModel().setValue("ba_em_name", employeeDy.getString("name"));
            IEmployeeDomainService empService = new EmployeeDomainServiceImpl();
            DynamicObject employeeInfo = empService.queryEmployeeInfoById(employeeDy.getLong("id"), "gender,empnumber,headsculpture,nationality");
            if(EmployeeNoSchemeEnum.OLD_EMPLOYEE_NO.getValue().equals(getModel().getValue("employeenoscheme"))) {
                getModel().setValue("ba_em_empnumber",employeeInfo.get("empnumber"));
            }
            getModel().setValue("bb_em_empnumber",employeeInfo.get("empnumber"));
            String oldNumber = employeeDy.getString("empnumber");
            getModel().setValue("oldemployeeno", oldNumber);
            if (EmployeeNoSchemeEnum.OLD_EMPLOYEE_NO.getValue().equals(getModel().getValue("employeenoscheme"))) {
                getModel().setValue("bb_em_empnumber", oldNumber);
            }
        }
    }

    /**
     * 根据人员或变动事由带出certificatetype、certificatenumber、phone、peremail、picturefield、gender
     * employee
     */
    private void getHrpiInfoOfPersonField(DynamicObject employeeDy, boolean isInit) {
        // Copies the employee id and name into the after-change fields. It then reads gender,
        // number, headsculpture and nationality from the employee record, and phone and peremail
        // from the contact record. Gender and nationality are kept only if the referenced basedata
        // is enabled.
        getModel().setValue("ba_em_tid", employeeDy.getLong("id"));
        getModel().setValue("ba_em_name", employeeDy.getString("name"));
        IEmployeeDomainService empService = new EmployeeDomainServiceImpl();
        DynamicObject employeeInfo = empService.queryEmployeeInfoById(employeeDy.getLong("id"), "gender,empnumber,headsculpture,nationality");

        IPerContactDomainService perContactService = new PerContactDomainServiceImpl();
        QFilter empFilter = new QFilter("employee", QCP.equals, employeeDy.getLong("id"));

        DynamicObject perContactDy = perContactService.queryOne("phone,peremail", new QFilter[]{empFilter});
        setEnableValue(employeeInfo, "gender_id", "hbss_sex" , "gender");
        if(EmployeeNoSchemeEnum.OLD_EMPLOYEE_NO.getValue().equals(getModel().getValue("employeenoscheme"))) {
            this.getModel().setValue("ba_em_empnumber",employeeInfo.get("empnumber"));
        }
        // 将之前的员工编号写入卡片中
        this.getModel().setValue("bb_em_empnumber",employeeInfo.get("empnumber"));
        initCerInfo(isInit,employeeDy);

        // With no contact record, phone and peremail keep their current values.
        if (perContactDy != null) {
            this.getModel().setValue("phone", perContactDy.get("phone"));
            this.getModel().setValue("peremail", perContactDy.get("peremail"));
        }
        setEnableValue(employeeInfo, "nationality_id", "hbss_nationality","nationality");
        this.getModel().setValue("picturefield", employeeInfo.get("headsculpture"));
    }

    /**
     * Type and number are first reset to 0 and empty, so a missing source leaves them blank
     * instead of holding the previous person's data. On init they come from the custom parameters.
     * Otherwise they come from the employee's certificates: a single record is used as is, several
     * pick the first one flagged ismajor, and no records or no major flag leaves the reset values.
     */
    private void initCerInfo(boolean isInit,DynamicObject employeeDy) {
        QFilter empFilter = new QFilter("employee", QCP.equals, employeeDy.getLong("id"));
        this.getModel().setValue("certificatetype", Long.valueOf(0));
        this.getModel().setValue("certificatenumber", "");
        if (isInit) {
            Long credentialsType = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("certificatetype.id"));
            String credentialsNumber = (String) this.getView().getFormShowParameter().getCustomParam("certificatenumber");
            this.getModel().setValue("certificatetype", credentialsType);
            this.getModel().setValue("certificatenumber", credentialsNumber);
        } else {
            IPerCreDomainService perCreService = new PerCreDomainServiceImpl();
            DynamicObject[] perCreDys = perCreService.query("credentialstype,number,ismajor", new QFilter[]{empFilter});
            if (perCreDys == null || perCreDys.length == 0) {
                return;
            }

            if (perCreDys.length == 1) {
                setEnableValue(perCreDys[0], "credentialstype_id", "hbss_credentialstype","certificatetype");
                this.getModel().setValue("certificatenumber", perCreDys[0].get("number"));
            } else {
                // 当员工有多条证件信息数据时，取主证件的数据
                Optional<DynamicObject> perCreDy = Arrays.stream(perCreDys).filter((dy) -> {
                    return dy.getBoolean("ismajor");
                }).findFirst();
                if (perCreDy.isPresent()) {
                    setEnableValue(perCreDy.get(), "credentialstype_id", "hbss_credentialstype","certificatetype");
                    this.getModel().setValue("certificatenumber", perCreDy.get().get("number"));
                }
            }
        }

    }

    /**
     * Writes the id read from dy[key] into realKey only when an entityName record with that id has
     * enable 1; otherwise realKey is set to null. A null dy leaves realKey untouched. For example,
     * gender_id 5 with no enabled hbss_sex 5 clears gender.
     */
    private void setEnableValue(DynamicObject dy,String key,String entityName,String realKey){
        if(dy==null){
            return;
        }
        Object value = dy.getLong(key);
        List<QFilter> qFilters = Lists.newArrayListWithExpectedSize(2);
        qFilters.add(new QFilter("id", QCP.equals, value));
        qFilters.add(new QFilter("enable", QCP.equals, "1"));
        boolean exists = HomCommonRepository.isExists(entityName, qFilters.toArray(new QFilter[0]));
        if (exists) {
            getModel().setValue(realKey, value);
        } else {
            getModel().setValue(realKey, null);
        }
    }

    /**
     * Empties the old and new employee numbers, the number scheme, serviceagescheme and
     * automaticinfo, so values chosen for the previous person do not carry over to a new or
     * removed one.
     */
    private void clearSchemeData() {
        getModel().setValue("oldemployeeno", null);
        getModel().setValue("employeenoscheme", null);
        getModel().setValue("newemployeeno", null);
        getModel().setValue("serviceagescheme", null);
        getModel().setValue("automaticinfo", null);
    }


    /**
     * Delegates validation of the selected F7 name to the common onboarding service, using this
     * view.
     */
    private Optional<String> changeF7Name() {
        return IOnbrdCommonAppService.getInstance().validateF7Name(this.getView());
    }

    /**
     * 以弹窗的形式打开复核提示
     */
    private void openModal() {
        // Opens hom_rechecktips modally and passes it no parameters.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("hom_rechecktips");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(formShowParameter);
    }

    /**
     * 以弹窗的形式提示例行跳过
     */
    private void routineSkipOpenModal(String tip, String title) {
        // The tip text travels in the routineskip custom parameter; a caption is set only when the
        // title is non-empty, and the only caller passes null.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("hom_routineskiptip");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("routineskip", tip);
        if (HRStringUtils.isNotEmpty(title)) {
            formShowParameter.setCaption(title);
        }
        this.getView().showForm(formShowParameter);
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        OperationResult operationResult = e.getOperationResult();
        // Proceeds only for a successful startschema operation. It flags the show parameter with
        // startschema and enterWay 1 before startSchema reads the view.
        if (null != operationResult && operationResult.isSuccess() && "startschema".equals(e.getOperateKey())) {
            this.getView().getFormShowParameter().setCustomParam("startschema", "startschema");
            this.getView().getFormShowParameter().setCustomParam("enterWay", "1");
            OnbrdAgainRuleUtils.startSchema(this.getView());
        }
    }


    /**
     * Writes the card status and the re-entry view type into the parent page cache, and expects a
     * parent view to exist. The three scheme values are copied only in view status.
     */
    private void putValueInCache(DynamicObject dynamicObject) {
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        IPageCache pageCache = this.getView().getParentView().getPageCache();


        // 写入页面状态；查看状态下将卡片中的处理办法写入缓存
        pageCache.put("status", status.toString());
        if (status.equals(OperationStatus.VIEW)) {
            pageCache.put("employeenoscheme", dynamicObject.getString("employeenoscheme"));
            pageCache.put("serviceagescheme", dynamicObject.getString("serviceagescheme"));
            pageCache.put("automaticinfo", dynamicObject.getString("automaticinfo"));
        }
        pageCache.put("viewtype", ViewTypeEnum.AGAIN.getCode());
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        final DynamicObject onbrdBill = this.getModel().getDataEntity();
        String viewType = onbrdBill.getString("viewtype");
        // Acts only in re-entry mode, and only when the closed dialog returned non-null data.
        if (!ViewTypeEnum.AGAIN.getCode().equals(viewType)) {
            return;
        }
        String actionId = event.getActionId();
        Object returnData = event.getReturnData();
        if(Objects.isNull(returnData)) {
            return;
        }
        // Data returned from the re-entry risk tip flags startschema and re-applies the re-entry
        // rules to the model.
        if ("hom_againrisktip_startschema".equals(actionId) && !HRObjectUtils.isEmpty(returnData)) {
            this.getView().getFormShowParameter().setCustomParam("startschema", "startschema");
            OnbrdAgainRuleUtils.reentryCheckHandleAndSetModel(this.getView(), getModel());
        }
    }

}
