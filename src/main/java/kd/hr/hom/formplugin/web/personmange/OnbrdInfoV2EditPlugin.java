/*
 * Drives the onboarding-handling edit form: field edits fill in dependent values (organisation,
 * job, labor relation, gender, workplace), run blacklist, duplicate-certificate and re-entry
 * checks, and open follow-up forms. The submit and submiteffect operations are always cancelled on
 * their first pass. They are invoked again after a confirm dialog or child form returns, with the
 * option variable confirmCallBack set to "1" so that beforeDoOperation lets the second pass
 * through. After a successful operation, afterDoOperation refreshes titles, status and embedded
 * pages. The page cache carries state between calls: the employee id for a later re-entry page,
 * ignored blacklist reasons, and a flag showing the blacklist dialog is open.
 */
package kd.hr.hom.formplugin.web.personmange;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Html;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.blacklist.IBlackListService;
import kd.hr.hom.business.application.service.cvp.IHomFaceDetectService;
import kd.hr.hom.business.application.service.cvp.IHomToCvpAppService;
import kd.hr.hom.business.application.service.hpfs.IPersonFileIntegrateService;
import kd.hr.hom.business.application.service.hrpi.IHomToHrpiAppService;
import kd.hr.hom.business.application.service.impl.onbrd.OnbrdStartUpAppServiceImpl;
import kd.hr.hom.business.application.service.impl.page.CertificatePageServiceImpl;
import kd.hr.hom.business.application.service.impl.rule.OnbrdConfirmValidatorService;
import kd.hr.hom.business.application.service.onbrd.IOnbrdBreakupAppService;
import kd.hr.hom.business.application.service.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.application.service.onbrd.OnbrdAgainRuleUtils;
import kd.hr.hom.business.application.service.utils.BlackListConfigUtil;
import kd.hr.hom.business.domain.onbrd.OnbrdBillRepository;
import kd.hr.hom.business.domain.service.activity.IActivityDomainService;
import kd.hr.hom.business.domain.service.common.IBaseDataDomainService;
import kd.hr.hom.business.domain.service.impl.onbrd.OnbrdInfoInitService;
import kd.hr.hom.business.domain.service.impl.onbrd.OnbrdStartUpProcessService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.constant.HcfCanCreConstants;
import kd.hr.hom.common.entity.BlacklistConfigDTO;
import kd.hr.hom.common.entity.IDCardInfo;
import kd.hr.hom.common.entity.ocr.FaceDetectResult;
import kd.hr.hom.common.enums.SynchStatusEnum;
import kd.hr.hom.common.util.EmpJobRelUtils;
import kd.hr.hom.common.util.FileServiceUtils;
import kd.hr.hom.common.util.IDCardUtils;
import kd.hr.hom.formplugin.common.OnBrdHandleHelper;
import kd.sdk.hr.common.plugin.BaseAnchorItemBindPlugin;
import kd.sdk.hr.common.util.PropertyChangeIgnoreUtils;
import kd.sdk.hr.haos.business.repository.AdminOrgHrRepository;
import kd.sdk.hr.hom.common.enums.AgainCheckResultsEnum;
import kd.sdk.hr.hom.common.enums.HbssSexEnum;
import kd.sdk.hr.hom.common.enums.OnbrdBlackListStatusEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;
import kd.sdk.hr.hom.common.enums.ViewTypeEnum;
import kd.sdk.hr.hpfs.business.config.service.IDevParamConfigService;
import kd.sdk.hr.hpfs.business.utils.DefaultValueUtil;
import kd.sdk.hr.hpfs.common.enums.InitDataSourceEnum;
import kd.sdk.hr.hspm.common.utils.ERManFileShowFormV2Utils;

/**
 * hom入职办理V2.0 - 编辑页面插件
 */
public final class OnbrdInfoV2EditPlugin extends BaseAnchorItemBindPlugin {

    /**
     * Logger for the blacklist, employee-number, face-detection, save-failure and
     * salary-permission traces below.
     */
    private static final Log LOG = LogFactory.getLog(OnbrdInfoV2EditPlugin.class);

    /**
     * Operation keys and close-callback ids; each key is matched in afterDoOperation or
     * closedCallBack, so renaming one here without the other breaks the round trip. The literal
     * "show_againnnbrd" and "again_validate_save" are also repeated inline in closedCallBack.
     */
    private static final String OP_BREAKUP = "breakup";
    private static final String OP_VIEW_CANDIDATEINFO = "view_candidateinfo";
    private static final String SHOW_AGAIN_ONBRD = "show_againnnbrd";
    private static final String AGAIN_VALIDATE_SAVE = "again_validate_save";
    /**
     * Compared with the labor relation type class id of the bill; when equal, the contract anchor
     * is hidden and isshowcontract is set to false.
     */
    private static final Long INTERNSHIP = 1020L;

    /**
     * Permission item checked by hasSalaryPerm; without it the salary anchor is hidden regardless
     * of ishandlesalary.
     */
    private static final String PERM_ITEM_SALARY = "5UVD14/T1MBB";

    /**
     * Marks the change-type and effect-date backup fields as ignored changes before the base close
     * logic checks the data, so edits to them alone are disregarded.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        PropertyChangeIgnoreUtils.ignoreChangedProperties(getModel().getDataEntity(),
                Arrays.asList("bb_em_chgtype", "bb_a_chgtype", "effectdatebak"));
    }

    /**
     * On a new bill, a number is generated only when billno is still empty, so a number already
     * carried in by the show parameters is kept.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        if (HRStringUtils.isEmpty(getModel().getDataEntity().getString("billno"))) {
            // The number comes from the code rule of hom_onbrdbillbase, evaluated against the
            // current data entity, so fields already filled can take part in the rule.
            String number = new OnbrdInfoInitService()
                    .getNumberByCodeRule("hom_onbrdbillbase", "", getModel().getDataEntity());
            getModel().setValue("billno", number);
        }
    }

    /**
     * Embedded sub-forms (activity overview and person card header) are opened before data
     * binding, and the evaluation-job control setting is driven by the bill's org_id.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        showActivityInfo();
        showPersonCard();
        EmpJobRelUtils.setEvaluationJobIsCtr(getModel().getDataEntity().getLong("org_id"), getView());
    }

    /**
     * Defaults are applied after binding so that controls such as the htmlap description and the
     * responsible person see the bound data.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setDefaultValue();
    }

    /**
     * Dispatches each field edit to its handler; fields not listed here trigger nothing beyond the
     * base class. Certificate type and number share one handler, so editing either reruns the full
     * certificate chain.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        String name = e.getProperty().getName();
        switch (name) {
            case "ba_po_position":
                onPositionChanged();
                break;
            case "ba_po_job":
                onJobChanged();
                break;
            case "ba_po_adminorg":
                onAdminOrgChanged();
                break;
            case "affaction":
                onAffactionChanged();
                break;
            case "peremail":
                onEmailChanged();
                break;
            case "phone":
                onPhoneChanged();
                break;
            case "ba_em_name":
                onNameChanged();
                break;
            case "ba_em_empnumber":
                onEmployeeNoChanged();
                break;
            case "certificatetype":
            case "certificatenumber":
                onCertificateChanged();
                break;
            case "picturefield":
                onPictureChanged();
                break;
            case "ba_po_workplace":
                onBaselocationChanged();
                break;
            case "ba_e_laborrelstatus":
                onLaborrelStatusChanged();
                break;
            case "ba_e_laborreltype":
                onLaborrelTypeChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Intercepts operations before they run. Any operation carrying confirmCallBack = "1" skips
     * all checks here; every re-invocation in this class sets that flag, which stops the confirm
     * dialogs from reopening in a loop.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        FormOperate source = (FormOperate) args.getSource();
        OperateOption option = source.getOption();
        RefObject<String> confirmCallBack = new RefObject<>();
        boolean exist = option.tryGetVariableValue("confirmCallBack", confirmCallBack);
        if (exist && "1".equals(confirmCallBack.getValue())) {
            return;
        }

        // save proceeds only if the re-entry rule passes; submit is always cancelled and replaced
        // by a confirm prompt whose Yes (confirmCallBack) or close result (closedCallBack
        // "submit") re-invokes it; submiteffect is always cancelled and, when the stored status
        // allows, opens the confirm-onboarding form instead.
        String operateKey = source.getOperateKey();
        switch (operateKey) {
            case "save":
                if (!validateAgainRuleBeforeSave(option)) {
                    args.setCancel(true);
                }
                break;
            case "submit":
                args.setCancel(true);
                new OnbrdStartUpAppServiceImpl().startUpShowConfirm(this, "submit");
                break;
            case "submiteffect":
                if(validStatus()){
                    showOnBrdConfirmPage(option);
                };
                args.setCancel(true);
                break;
            default:
                break;
        }

    }

    /**
     * Follow-up work runs only for a non-null, successful result, so a failed or cancelled
     * operation leaves the page as it is.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        if (operationResult == null || !operationResult.isSuccess()) {
            return;
        }

        switch (operateKey) {
            // The breakup operation only validates; the actual breakup page opens here and reports
            // back through the "hom_onbrdbreakup" callback.
            case OP_BREAKUP:
                showBreakupPage();
                break;
            case OP_VIEW_CANDIDATEINFO:
                IOnbrdCommonAppService.getInstance().openOnbrdCandidateInfoPage(this.getView(),
                        this.getModel().getDataEntity());
                break;
            case "save":
                updateFormTitle(operateKey);
                break;
            case "unsubmit":
                // After unsubmit the form drops to view mode, reloads, and releases the edit mutex
                // held on this view.
                this.getView().setStatus(OperationStatus.VIEW);
                this.getView().invokeOperation("refresh");
                MutexHelper.release(getView());
                break;
            case "submit":
                // Activities are initialised for this single bill before the title refresh, so the
                // refreshed page can show the activity overview.
                new OnbrdStartUpProcessService().initOnbrdActivity(new DynamicObject[]{this.getModel().getDataEntity()});
                updateFormTitle(operateKey);
                break;
            case "submiteffect":
                // Bills that came from a quick change leave this page for the employee file
                // detail; all other sources stay and refresh the title.
                String initDataSource = this.getModel().getDataEntity().getString("initdatasource");
                if (InitDataSourceEnum.QUICK_CHANGE.getValue().equals(initDataSource)) {
                    showFromERManFileDetail();
                } else {
                    updateFormTitle(operateKey);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Routes results of child forms and dialogs opened by this plugin, keyed by the callback id
     * given when each form was shown.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);

        String actionId = closedCallBackEvent.getActionId();
        switch (actionId) {
            case "hom_onbrdbreakup":
                // An empty return means the breakup form was closed without confirming; only real
                // data clears the anchor cache and reloads the bill.
                if (!HRObjectUtils.isEmpty(closedCallBackEvent.getReturnData())) {
                    super.clearAnchorCacheItems();
                    this.getView().invokeOperation("refresh");
                }
                break;
            case "submit":
                // The submit confirm returns a Boolean; operateByReturnData re-invokes submit only
                // on true.
                operateByReturnData("submit", closedCallBackEvent.getReturnData());
                break;
            case "hom_onbrdconfirmsinglev2":
                handleConfirmReturnData(closedCallBackEvent.getReturnData());
                break;
            case "show_againnnbrd":
                // The re-entry rule form returned data, so the re-entry page opens using the
                // employee id stored in the page cache by formerEmployeeValid, which is why
                // resultMap is passed as null.
                if (!HRObjectUtils.isEmpty(closedCallBackEvent.getReturnData())) {
                    showAgainOnbrdPage(this.getModel().getDataEntity(), null);
                }
                break;
            case "again_validate_save":
                // After the user accepts the re-entry rule result, save is re-invoked with
                // confirmCallBack = "1" so validateAgainRuleBeforeSave is not run a second time.
                if (!HRObjectUtils.isEmpty(closedCallBackEvent.getReturnData())) {
                    OperateOption operateOption = OperateOption.create();
                    operateOption.setVariableValue("confirmCallBack", "1");
                    this.getView().invokeOperation("save", operateOption);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only a Yes answer continues; for the "submit" prompt, submit is re-invoked with
     * confirmCallBack = "1" so that beforeDoOperation does not cancel it again.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);

        MessageBoxResult result = messageBoxClosedEvent.getResult();
        if(!MessageBoxResult.Yes.equals(result)){
            return;
        }

        String key = messageBoxClosedEvent.getCallBackId();
        if(HRStringUtils.equals("submit",key)){
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("confirmCallBack", "1");
            this.getView().invokeOperation("submit", operateOption);
        }
    }

    /**
     * Collects the anchor keys to hide for the current bill; each helper adds its key under its
     * own condition, and the set removes duplicates, for example when fs_salaryinfo is added
     * twice.
     */
    public Set<String> getInvisibleAnchorKeys() {
        Set<String> ignoreKeys = new HashSet<>();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        setActivityAnchorKey(dataEntity, ignoreKeys);
        setBreakUpAnchorKey(dataEntity, ignoreKeys);
        setBaseInfoAnchorKey(ignoreKeys);
        setAgainOnrdAnchorKey(dataEntity, ignoreKeys);
        setContractInfoAnchorKey(dataEntity, ignoreKeys);
        setSalaryInfoAnchorKey(dataEntity, ignoreKeys);

        return ignoreKeys;
    }

    /**
     * The activity anchor is hidden while enrollment has not started, matching showActivityInfo,
     * which also skips that state.
     */
    private void setActivityAnchorKey(DynamicObject dataEntity, Set<String> ignoreKeys){
        if (OnbrdStatusEnum.WAIT_START.getValue().equals(dataEntity.getString("enrollstatus"))) {
            ignoreKeys.add("fs_activityinfo");
        }
    }

    /**
     * The breakup anchor appears only for bills in the BREAK_UP status.
     */
    private void setBreakUpAnchorKey(DynamicObject dataEntity, Set<String> ignoreKeys){
        if (!OnbrdStatusEnum.BREAK_UP.getValue().equals(dataEntity.getString("enrollstatus"))) {
            ignoreKeys.add("fs_breakupinfo");
        }
    }

    /**
     * The basic-info anchor is shown only when the form was opened in ADDNEW status; any other
     * opening status hides it.
     */
    private void setBaseInfoAnchorKey(Set<String> ignoreKeys){
        BillShowParameter billShowParameter = (BillShowParameter)this.getView().getFormShowParameter();
        if (!OperationStatus.ADDNEW.equals(billShowParameter.getStatus())) {
            ignoreKeys.add("fs_basicinfo");
        }
    }

    /**
     * The re-entry scheme anchor appears only for bills whose viewtype is the AGAIN code.
     */
    private void setAgainOnrdAnchorKey(DynamicObject dataEntity, Set<String> ignoreKeys){
        if (!ViewTypeEnum.AGAIN.getCode().equals(dataEntity.getString("viewtype"))) {
            ignoreKeys.add("fs_againcontischeme");
        }
    }

    /**
     * Contract info is hidden when contract handling is off or the labor relation type class id
     * equals INTERNSHIP; onLaborrelTypeChanged rebinds anchors so this is re-evaluated after an
     * edit.
     */
    private void setContractInfoAnchorKey(DynamicObject dataEntity, Set<String> ignoreKeys){
        if (!dataEntity.getBoolean("ishandlecontract") || INTERNSHIP.longValue() == dataEntity.getLong("ba_e_laborreltype.laborreltypecls.id")) {
            ignoreKeys.add("fs_contractinfo");
        }
    }

    /**
     * Salary info is hidden when salary handling is off or the current user lacks the salary
     * permission; either condition alone is enough.
     */
    private void setSalaryInfoAnchorKey(DynamicObject dataEntity, Set<String> ignoreKeys){
        if (!dataEntity.getBoolean("ishandlesalary")) {
            ignoreKeys.add("fs_salaryinfo");
        }

        if(!hasSalaryPerm()){
            ignoreKeys.add("fs_salaryinfo");
        }
    }

    /**
     * 岗位变更时带出岗位BO、行政组织和职位
     */
    private void onPositionChanged() {
        // The job is cleared first, so setting the position's job at the end differs from the
        // current value even when the job is unchanged, and the job-derived fields are recomputed.
        DynamicObject bill = getModel().getDataEntity();
        DynamicObject aposition = bill.getDynamicObject("ba_po_position");
        this.getModel().setValue("ba_po_job", null);
        if (!HRObjectUtils.isEmpty(aposition)) {
            // The position BO id is stored alongside the position so later lookups can use the BO
            // rather than the version.
            getModel().setValue("ba_po_positionbo", aposition.getLong("boid"));

            /*
             * 岗位是否标准岗位，1：是，0：否
             * 非标准岗位，切换岗位时，更新行政组织
             */
            if (!HRStringUtils.equals(aposition.getString("isstandardpos"), "1")) {
                // The position's admin org id is used as a BO id and resolved to its current
                // version; if either is missing, 0 is written for both admin org fields. The
                // change to ba_po_adminorg then runs onAdminOrgChanged.
                long adminOrgBoId = Optional.ofNullable(aposition.getDynamicObject("adminorg"))
                    .map(dy -> dy.getLong("id")).orElse(0L);
                DynamicObject adminOrgDy = AdminOrgHrRepository.getInstance().getCurVIdByBoId(adminOrgBoId, "id");
                long adminOrgVId = Optional.ofNullable(adminOrgDy).map(dy -> dy.getLong("id")).orElse(0L);
                getModel().setValue("ba_po_adminorg", adminOrgVId);
                getModel().setValue("ba_po_adminorgbo", adminOrgBoId);
            }
            getModel().setValue("ba_po_job", aposition.get("job"));
        }
    }

    /**
     * Recomputes the job-derived fields; an empty job clears all four, including the job scheme.
     */
    private void onJobChanged() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObject aJob = dataEntity.getDynamicObject("ba_po_job");
        DynamicObject aposition = dataEntity.getDynamicObject("ba_po_position");

        if (HRObjectUtils.isEmpty(dataEntity.get("ba_po_job"))) {
            this.getModel().setValue("ajobscm", null);
            this.getModel().setValue("jobseq", null);
            this.getModel().setValue("jobfamily", null);
            this.getModel().setValue("jobclass", null);
        } else {
            // Sequence, family and class always come from the job's level/grade info map.
            Map<String, Object> jobInfoMap =
                IBaseDataDomainService.getInstance().getJobLevelGradeRangeInfoByJobId(aJob.getLong("id"));

            // Without a position, the job scheme is filled only when the job has exactly one; with
            // zero or several it is cleared for the user to choose. With a position, the
            // position's scheme is used.
            if (HRObjectUtils.isEmpty(aposition)) {
                DynamicObjectCollection jobscms = (DynamicObjectCollection) jobInfoMap.get("jobscms");
                if (!CollectionUtils.isEmpty(jobscms) && jobscms.size() == 1) {
                    this.getModel().setValue("ajobscm", (jobscms.get(0)).get("fbasedataid"));
                } else {
                    this.getModel().setValue("ajobscm", null);
                }
            } else {
                this.getModel().setValue("ajobscm", aposition.getLong("jobscm.id"));
            }

            this.getModel().setValue("jobseq", jobInfoMap.get("jobseq"));
            this.getModel().setValue("jobfamily", jobInfoMap.get("jobfamily"));
            this.getModel().setValue("jobclass", jobInfoMap.get("jobclass"));
        }

    }

    /**
     * A non-standard position whose admin org differs from the newly chosen admin org BO is
     * cleared first. That clear runs onPositionChanged, which also clears the job.
     */
    private void onAdminOrgChanged() {
        DynamicObject posDy = this.getModel().getDataEntity().getDynamicObject("ba_po_position");
        if(Objects.nonNull(posDy) && posDy.getString("isstandardpos").equals("0")){
            if(posDy.getLong("adminorg.id") != this.getModel().getDataEntity().getLong("ba_po_adminorg.boid")) {
                getModel().setValue("ba_po_position", null);
            }
        }
        // The leader is set before the empty check, so it is recalculated even when the admin org
        // is cleared.
        OnBrdHandleHelper.setLeader(getView());
        DynamicObject aAdminOrg = this.getModel().getDataEntity().getDynamicObject("ba_po_adminorg");

        // With no admin org, every value derived from it is cleared, and the responsible person is
        // reset to an empty string rather than null.
        if (HRObjectUtils.isEmpty(aAdminOrg)) {
            this.getModel().setValue("ba_a_org", null);
            this.getModel().setValue("ba_a_manageadminorg", null);
            this.getModel().setValue("ba_a_manageadminorgbo", null);
            this.getModel().setValue("acompany", null);
            this.getModel().setValue("acompanybo", null);
            this.getModel().setValue("ba_po_adminorgbo", null);
            this.getView().getModel().setValue("responsible", "");
        } else {
            getModel().setValue("ba_a_manageadminorg", aAdminOrg);
            getModel().setValue("ba_a_manageadminorgbo", aAdminOrg.getLong("boid"));
            getModel().setValue("ba_po_adminorgbo", aAdminOrg.getLong("boid"));
            DynamicObject onbrdBill = this.getModel().getDataEntity();
            // The HR business-unit org is computed for this one bill and looked up by the bill id;
            // a new bill's id is whatever the model holds at this point.
            Map<Long, DynamicObject> hrBuOrgMap = new OnbrdInfoInitService().getHRBuOrgMap(
                new DynamicObject[] {onbrdBill});
            Long onbrdBillId = onbrdBill.getLong("id");
            this.getModel().setValue("ba_a_org", hrBuOrgMap.get(onbrdBillId));
            Long adminOrgBoId = aAdminOrg.getLong("boid");
            // Company version and BO come from the admin org's belongcompany (sourcevid and id
            // respectively); 0 is written when the org is not found.
            Map<Long, DynamicObject> orgCompanyMap =
                IBaseDataDomainService.getInstance()
                    .queryAdminOrgInfos(ImmutableList.of(adminOrgBoId));
            this.getModel().setValue("acompany", Objects.nonNull(orgCompanyMap.get(adminOrgBoId)) ? orgCompanyMap.get(
                adminOrgBoId).getLong("belongcompany.sourcevid") : 0L);
            this.getModel().setValue("acompanybo",
                Objects.nonNull(orgCompanyMap.get(adminOrgBoId)) ? orgCompanyMap.get(adminOrgBoId)
                    .getLong("belongcompany.id") : 0L);

            //行政组织带出默认的工作地
            DynamicObject baseLocDyo = aAdminOrg.getDynamicObject("workplace");
            // The org's workplace becomes the default only if the workplace is still empty and the
            // hbss_workplace record with that number is flagged ispermanworkplace. Setting it then
            // runs onBaselocationChanged.
            if (!Objects.isNull(baseLocDyo) && Objects.isNull(getModel().getValue("ba_po_workplace"))) {
                DynamicObject baseDyo =
                    IBaseDataDomainService.getInstance().getBaseDataInfoByNumber("hbss_workplace",
                        baseLocDyo.getString("number"), "ispermanworkplace");
                if (!Objects.isNull(baseDyo) && baseDyo.getBoolean("ispermanworkplace")) {
                    getModel().setValue("ba_po_workplace", baseLocDyo);
                }
            }
            // 刷新负责人
            IPersonFileIntegrateService.getInstance().getResponsible(getView());
        }
    }

    /**
     * 根据变动操作带出劳动关系默认值，并补全管理行政组织
     */
    private void onAffactionChanged() {
        // Labor relation defaults are recomputed first; the managing admin org is then filled from
        // the admin org only if it is still empty, so a manual choice is kept.
        setDefaultByChgAction();

        DynamicObject aAdminOrg = this.getModel().getDataEntity().getDynamicObject("ba_po_adminorg");
        if (aAdminOrg != null && this.getModel().getDataEntity().get("ba_a_manageadminorg") == null) {
            getModel().setValue("ba_a_manageadminorg", aAdminOrg);
            getModel().setValue("ba_a_manageadminorgbo", aAdminOrg.getLong("boid"));
        }
    }

    /**
     * Loads the change rule for the selected action and uses its allowed labor relation values to
     * set defaults. No action, or no rule info, falls back to plain field defaults.
     */
    private void setDefaultByChgAction() {
        DynamicObject chgAction = getModel().getDataEntity().getDynamicObject("affaction");
        if (Objects.isNull(chgAction)) {
            setLaborRelInfo(null);
        } else {
            Long pkId = chgAction.getLong("id");
            List<Long> ids = new ArrayList<>();
            ids.add(pkId);

            // item1 maps action id to allowed ids per field name; item2 is not used here.
            Tuple<Map<Long, Map<String, List<Long>>>, Map<Long, Map<String, String>>> chgRuleInfo = IPersonFileIntegrateService
                .getInstance().getChgRuleInfo(ids);
            Map<Long, Map<String, List<Long>>> infoMap = chgRuleInfo.item1;
            if (infoMap != null && !infoMap.isEmpty()) {
                Map<String, List<Long>> ruleMap = infoMap.get(pkId);
                setLaborRelInfo(ruleMap);
            } else {
                LOG.info("setChgDefaultData_null");
                setLaborRelInfo(null);
            }
        }
    }

    /**
     * Sets labor relation type and status from the rule map. If the field has no rule, the field
     * default is used. One allowed id is set directly. With several, the default is kept only if
     * it is among them, else the field is cleared. Example: allowed [5, 7] with default id 7 keeps
     * 7; with default 9 the field becomes null.
     */
    private void setLaborRelInfo(Map<String, List<Long>> ruleMap) {
        Lists.newArrayList("ba_e_laborreltype", "ba_e_laborrelstatus").forEach(fieldName -> {
            Object dyDefaultValue = DefaultValueUtil.getDyDefaultValue(this.getModel(), fieldName);

            if (!CollectionUtils.isEmpty(ruleMap)) {
                List<Long> valueIds = ruleMap.get(fieldName);
                if (!CollectionUtils.isEmpty(valueIds)) {
                    if (valueIds.size() == 1) {
                        this.getModel().setValue(fieldName, ruleMap.get(fieldName).get(0));
                    } else if (dyDefaultValue instanceof DynamicObject
                        && valueIds.contains(((DynamicObject)dyDefaultValue).getLong("id"))) {
                        this.getModel().setValue(fieldName, dyDefaultValue);
                    } else if (dyDefaultValue instanceof Long && valueIds.contains(dyDefaultValue)) {
                        this.getModel().setValue(fieldName, dyDefaultValue);
                    } else {
                        this.getModel().setValue(fieldName, null);
                    }
                    // Returning from the lambda skips only the fallback assignment for this field;
                    // the loop still moves on to the next field.
                    return;
                }
            }
            this.getModel().setValue(fieldName, dyDefaultValue);
        });
    }

    /**
     * An empty email is skipped; otherwise the blacklist check runs, and then the same-value check
     * across onboarding bills runs whatever the blacklist result.
     */
    private void onEmailChanged() {
        if (HRObjectUtils.isEmpty(this.getModel().getValue("peremail"))) {
            return;
        }

        blackListValid();
        IOnbrdCommonAppService.getInstance().vaildSameFieldByHom("peremail", getView());
    }

    /**
     * Returns false when a blacklist dialog was raised. Validation is off for the bill's org when
     * the config flag is FALSE; a null flag does not disable it. Error-level matches always raise
     * the dialog with level "1"; warn-level matches with level "2" only when no ignore reason is
     * cached for that blacklist id.
     */
    private boolean blackListValid() {
        long orgId = this.getModel().getDataEntity().getLong("org.id");
        BlacklistConfigDTO config = BlackListConfigUtil.getBlackListConfig(orgId);
        if (Boolean.FALSE.equals(config.getEnableBlacklistValid())) {
            return true;
        }

        // 错误级别校验
        BlacklistConfigDTO.ValidFieldDTO eConfigDto = config.getErrorValidFieldDto();
        // An empty map means some enabled field is blank or none is enabled, and then no query is
        // made at this level.
        Map<String, Object> checkedFieldMap = buildValidField(eConfigDto);
        IBlackListService blackListService = IBlackListService.getInstance();
        // 不为空就判断
        if (!HRMapUtils.isEmpty(checkedFieldMap)) {
            Map<String, Object> invokeResult = blackListService.queryBlackListSingle(checkedFieldMap);
            if (!HRMapUtils.isEmpty(invokeResult)) {
                showBlacklistValidConfirm(invokeResult, "1");
                return false;
            }
        }
        // 提示级别校验
        BlacklistConfigDTO.ValidFieldDTO wConfigDto = config.getWarnValidFieldDto();
        checkedFieldMap = buildValidField(wConfigDto);
        // 不为空就判断
        if (!HRMapUtils.isEmpty(checkedFieldMap)) {
            Map<String, Object> invokeResult = blackListService.queryBlackListSingle(checkedFieldMap);
            if (!HRMapUtils.isEmpty(invokeResult)) {
                String blackListId = String.valueOf(invokeResult.get("id"));
                // When a reason is cached, hasNotValidBlackList writes it and the PASS status onto
                // the bill instead of showing the dialog.
                if (hasNotValidBlackList(blackListId)) {
                    showBlacklistValidConfirm(invokeResult, "2");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The page cache holds ignore reasons keyed by blacklist id; a blank entry means the match was
     * not yet ignored, so the dialog must be shown.
     */
    private boolean hasNotValidBlackList(String blackListId) {
        String hasIgnore = this.getPageCache().get(blackListId);
        if(HRStringUtils.isBlank(hasIgnore)){
            return true;
        }
        this.getModel().setValue("ignorereason", hasIgnore);
        this.getModel().setValue("passblackliststatus", OnbrdBlackListStatusEnum.PASS.getValue());
        return false;
    }

    /**
     * Builds the modal, editable blacklist confirm form and passes the matched record and level
     * ("1" error, "2" warning) as custom parameters.
     */
    private FormShowParameter setValidFormShowParameter(Map<String, Object> blackListInfo, String validLevel) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("hom_blacklistvalidconfirm");
        formShowParameter.setStatus(OperationStatus.EDIT);
        formShowParameter.setCustomParam("blackListInfo", blackListInfo);
        formShowParameter.setCustomParam("validLevel", validLevel);
        return formShowParameter;
    }

    private void showBlacklistValidConfirm(Map<String, Object> blackListInfo, String validLevel) {
        // The hasOpenValidBlackForm flag stops a second dialog from opening while one is shown;
        // this class sets the flag but never removes it.
        if (!HRStringUtils.isBlank(this.getView().getPageCache().get("hasOpenValidBlackForm"))) {
            return;
        }
        FormShowParameter formShowParameter = setValidFormShowParameter(blackListInfo, validLevel);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "hom_blacklistvalidconfirm"));
        this.getView().showForm(formShowParameter);
        this.getView().getPageCache().put("hasOpenValidBlackForm", "true");
    }

    /**
     * Builds the query criteria from the enabled fields. Any enabled field that is blank makes the
     * whole result empty, not partial. Example: name and phone enabled, phone blank, gives an
     * empty map and no blacklist query. Certificate needs both type and number.
     */
    private Map<String, Object> buildValidField(BlacklistConfigDTO.ValidFieldDTO config) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // 准备数据
        Map<String, Object> checkedFieldMap = new HashMap<>(8);
        String name = dataEntity.getString("ba_em_name");
        Long certificateType = dataEntity.getLong("certificatetype.id");
        String certificateNumber = dataEntity.getString("certificatenumber");
        String phone = dataEntity.getString("phone");
        String email = dataEntity.getString("peremail");

        // 拼参校验字段
        if (Boolean.TRUE.equals(config.getName())) {
            if (HRStringUtils.isBlank(dataEntity.getString("ba_em_name"))) {
                return Collections.emptyMap();
            }
            checkedFieldMap.put("name", name);
        }
        if (Boolean.TRUE.equals(config.getCertificate())) {
            if (HRStringUtils.isBlank(certificateNumber) || HRObjectUtils.isEmpty(certificateType)) {
                return Collections.emptyMap();
            }
            checkedFieldMap.put("cardtype", certificateType);
            checkedFieldMap.put("cardnumber", certificateNumber);
        }
        if (Boolean.TRUE.equals(config.getPhone())) {
            if (HRStringUtils.isBlank(phone)) {
                return Collections.emptyMap();
            }
            checkedFieldMap.put("phone", phone);
        }
        if (Boolean.TRUE.equals(config.getEmail())) {
            if (HRStringUtils.isBlank(email)) {
                return Collections.emptyMap();
            }
            checkedFieldMap.put("email", email);
        }
        return checkedFieldMap;
    }

    /**
     * Same flow as the email handler: blank values are skipped, and the same-field check runs
     * after the blacklist check.
     */
    private void onPhoneChanged() {
        if (HRObjectUtils.isEmpty(this.getModel().getValue("phone"))) {
            return;
        }
        blackListValid();
        IOnbrdCommonAppService.getInstance().vaildSameFieldByHom("phone", getView());
    }

    /**
     * A name change only triggers the blacklist check; there is no duplicate check for names.
     */
    private void onNameChanged() {
        if (HRObjectUtils.isEmpty(this.getModel().getValue("ba_em_name"))) {
            return;
        }
        blackListValid();
    }

    /**
     * A blank employee number is ignored. A duplicate found by vaildSameFieldByHom stops there, so
     * the number rule check runs only for numbers not already used on onboarding bills.
     */
    private void onEmployeeNoChanged() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String number = dataEntity.getString("ba_em_empnumber");
        if (HRStringUtils.isBlank(number)) {
            return;
        }
        LOG.info("ba_em_empnumber:{}", number);

        Optional<String> numRes = IOnbrdCommonAppService.getInstance().vaildSameFieldByHom(
            "ba_em_empnumber", getView());
        if (numRes.isPresent()) {
            return;
        }

        IOnbrdCommonAppService.getInstance().validNumber(dataEntity, getView());
    }

    /**
     * Runs in order: format and duplicate check, then blacklist, then the silent re-entry check.
     * Each step runs only if the previous one passed, so at most one problem is raised per edit.
     */
    private void onCertificateChanged() {
        // 验证证件号码
        Optional<String> creNumRes = validateCreNumber();
        if (creNumRes.isPresent()) {
            return;
        }
        // 验证黑名单
        if (!blackListValid()) {
            return;
        }
        // 再入职验证,静默校验
        formerEmployeeValid();
    }

    /**
     * For routine bills with both certificate type and number, looks the person up among former
     * employees by certificate, then links the found employee id to the bill.
     */
    private void formerEmployeeValid() {
        DynamicObject onbrdBill = this.getModel().getDataEntity();
        // 仅日常入职进行验证
        String viewType = onbrdBill.getString("viewtype");
        if (!ViewTypeEnum.ROUTINE.getCode().equals(viewType)) {
            return;
        }
        long creType = onbrdBill.getLong("certificatetype.id");
        String creNum = onbrdBill.getString("certificatenumber");
        if (creType == 0 || HRStringUtils.isBlank(creNum)) {
            return;
        }
        // The result is keyed by certificate number, so only this bill's number is read back.
        Map<String, Map<String, Object>> result = IHomToHrpiAppService.getInstance()
            .isFormerEmployeeByCreNumberAndCreType(Collections.singletonList(creNum), creType);
        // 如果为空，说明没有此人
        if (CollectionUtils.isEmpty(result)) {
            return;
        }
        Map<String, Object> resultMap = result.get(creNum);
        if (CollectionUtils.isEmpty(resultMap)) {
            return;
        }
        //  设置雇员id
        this.getModel().setValue("bb_em_tid", resultMap.get("bb_em_tid"));
        // 如果是等待入职，当存在离职人员的情况下，才需要进行规则校验
        if (HRStringUtils.equals(onbrdBill.getString("enrollstatus"), OnbrdStatusEnum.WAIT_START.getValue())) {
            String checkResult = OnbrdAgainRuleUtils.validateByRule(this,
                new CloseCallBack(this, "show_againnnbrd"));
            if (AgainCheckResultsEnum.RISK_TIP.getCode().equals(checkResult)) {
                this.getPageCache().put("bb_em_tid", String.valueOf(resultMap.get("bb_em_tid")));
            } else if (AgainCheckResultsEnum.PASS.getCode().equals(checkResult)) {
                showAgainOnbrdPage(onbrdBill, resultMap);
            }
        }
    }

    /**
     * Opens a new re-entry bill of the same form in a new tab, then closes this page without the
     * unsaved-data prompt. The employee id comes from resultMap, or from the page cache when
     * resultMap is null.
     */
    private void showAgainOnbrdPage(DynamicObject onbrdBill, Map<String, Object> resultMap) {
        // 在这里构建再入职新单据，进行打开，
        BillShowParameter showParameter = new BillShowParameter();
        // The caption depends on whether this bill came from a quick change.
        String caption = ResManager.loadKDString("新增再入职申请", "OnbrdInfoV2EditPlugin_6", "hr-hom-formplugin", new Object[0]);
        if (InitDataSourceEnum.QUICK_CHANGE.getValue().equals(this.getModel().getDataEntity().getString("initdatasource"))) {
            caption = ResManager.loadKDString("新增再入职人员", "OnbrdInfoV2EditPlugin_8", "hr-hom-formplugin", new Object[0]);
        }
        showParameter.setCaption(caption);
        showParameter.setFormId(this.getView().getFormShowParameter().getFormId());
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setStatus(OperationStatus.ADDNEW);

        // 带一些必要字段上去
        showParameter.setCustomParam("certificatetype.id", onbrdBill.getLong("certificatetype.id"));
        showParameter.setCustomParam("certificatenumber", onbrdBill.getString("certificatenumber"));
        showParameter.setCustomParam("viewtype", ViewTypeEnum.AGAIN.getCode());
        // 是规则验证的标志
        showParameter.setCustomParam("routine_skip", Boolean.TRUE);
        // 雇员id
        if (resultMap == null) {
            showParameter.setCustomParam("bb_em_tid", this.getPageCache().get("bb_em_tid"));
        } else {
            showParameter.setCustomParam("bb_em_tid", resultMap.get("bb_em_tid"));
        }
        showParameter.setCustomParam("quick_change_op", getView().getFormShowParameter().getCustomParam("quick_change_op"));
        // 快速异动的雇员id
        showParameter.setCustomParam("quick_change_employee_id", showParameter.getCustomParam("bb_em_tid"));
        getView().showForm(showParameter);
        // 静默关闭本页面，不再保存
        getModel().setDataChanged(false);
        this.getView().close();
    }

    /**
     * Only AGAIN bills are checked, and only when the option lacks skipValidateAgainRule, which
     * executeSave sets. Any result other than PASS cancels the save; the rule form's callback
     * "again_validate_save" can then re-run it.
     */
    private boolean validateAgainRuleBeforeSave(OperateOption option) {
        DynamicObject onbrdBill = this.getModel().getDataEntity();
        String viewType = onbrdBill.getString("viewtype");
        if (ViewTypeEnum.AGAIN.getCode().equals(viewType)
            && !option.containsVariable("skipValidateAgainRule")) {
            String checkResult = OnbrdAgainRuleUtils.validateByRule(this,
                new CloseCallBack(this, "again_validate_save"));
            return AgainCheckResultsEnum.PASS.getCode().equals(checkResult);
        } else {
            return true;
        }
    }

    /**
     * 验证证件号码
     */
    private Optional<String> validateCreNumber() {
        // 证件类型
        DynamicObject onbrdBill = this.getView().getModel().getDataEntity();
        DynamicObject credentialsType = onbrdBill.getDynamicObject("certificatetype");
        String credentialsNumber = onbrdBill.getString("certificatenumber");
        if (!HRStringUtils.isEmpty(credentialsNumber) && credentialsType != null) {
            // 证件号码格式验证
            boolean isPass = new CertificatePageServiceImpl().validateCreNumber(credentialsType, credentialsNumber);
            // A format failure shows an error and returns the message, which stops the blacklist
            // and re-entry checks in onCertificateChanged.
            if (!isPass) {
                String msg = ResManager.loadKDString("证件号码格式有误，请重新填写。", "OnbrdInfoV2EditPlugin_3", "hr-hom-formplugin",
                    new Object[0]);
                this.getView().showErrorNotification(msg);
                return Optional.of(msg);
            }

            // 根据证件，填写性别
            long creType = credentialsType.getLong("id");
            DynamicObject gender = onbrdBill.getDynamicObject("gender");
            if (HcfCanCreConstants.CREDENTIALSTYPE_ID_IDCARD.longValue() == creType && Objects.isNull(gender)) {
                setValueByIdCardNumber(credentialsNumber);
            }
            // 本单证件号码存在校验
            Optional<String> certNumInfo = IOnbrdBillDomainService.getInstance()
                    .validateCertNum(onbrdBill.getLong("id"), credentialsType.getString("id"), credentialsNumber);
            if (certNumInfo.isPresent()) {
                getView().showTipNotification(certNumInfo.get());
                return certNumInfo;
            }
            return Optional.empty();
        }
        return Optional.empty();
    }

    /**
     * 根据身份证号码填写性别
     *
     * @param idCardNumber 身份证号码
     */
    private void setValueByIdCardNumber(String idCardNumber) {
        // If the number cannot be parsed, nothing changes; otherwise getGender true means male and
        // false means female. The control is refreshed explicitly after the value is set.
        IDCardInfo idCardInfo = IDCardUtils.parse(idCardNumber);
        if (Objects.nonNull(idCardInfo)) {
            HbssSexEnum hbssSex = idCardInfo.getGender() ? HbssSexEnum.MALE : HbssSexEnum.FEMALE;
            getModel().setValue("gender", hbssSex.getId());

            // 更新页面性别控件的显示
            getView().updateView("gender");
        }
    }

    /**
     * 当基础属性，工作地带出来之后，自动带出用工地
     */
    private void onBaselocationChanged() {
        // The work location is copied into the contract work location only when it is marked
        // iscontractworkplace and the contract location is still empty.
        DynamicObject baseLocDyo = this.getModel().getDataEntity().getDynamicObject("ba_po_workplace");
        DynamicObject contractLocDyo = this.getModel().getDataEntity().getDynamicObject("ba_po_ctrworkplace");
        if (Objects.isNull(baseLocDyo)) {
            return;
        }
        if (baseLocDyo.getBoolean("iscontractworkplace") && Objects.isNull(contractLocDyo)) {
            getModel().setValue("ba_po_ctrworkplace", baseLocDyo);
        }
    }

    /**
     * An empty picture, or OCR being disabled, skips face detection. A photo without a usable face
     * only shows a tip; the picture is kept.
     */
    private void onPictureChanged() {
        String relativeUrl = this.getModel().getDataEntity().getString("picturefield");
        if (HRStringUtils.isEmpty(relativeUrl)) {
            return;
        }
        String imageUrl = FileServiceUtils.getImageFullUrl(relativeUrl);
        if (!IHomToCvpAppService.getInstance().ocrIsEnable()) {
            return;
        }
        FaceDetectResult faceDetectResult = IHomFaceDetectService.getInstance().detectFaceImage(imageUrl);
        LOG.info("===faceDetectResult.errorCode:{}===", faceDetectResult.getErrorCode());
        LOG.info("===faceDetectResult.description:{}==", faceDetectResult.getDescription());
        if (!faceDetectResult.isRightFacePhoto()) {
            this.getView().showTipNotification(
                ResManager.loadKDString("未识别到人像内容，请上传人像图片。", "OnbrdInfoV2EditPlugin_2", "hr-hom-formplugin", new Object[0]));
        }
    }

    /**
     * The tip shows only when a labor relation status is set and is not a trial status; the
     * istrial read on an empty status is not used then.
     */
    private void onLaborrelStatusChanged() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        boolean isTrial = dataEntity.getBoolean("ba_e_laborrelstatus.istrial");
        if (dataEntity.getDynamicObject("ba_e_laborrelstatus") != null && !isTrial) {
            this.getView().showTipNotification(ResManager.loadKDString(
                "该人员属于非试用期员工，试用期已设置为否且清空试用期值。", "OnbrdInfoV2EditPlugin_1", "hr-hom-formplugin", new Object[0]));
        }
    }

    /**
     * An INTERNSHIP type sets isshowcontract to false; other types leave it as it is. The anchor
     * cache is then cleared and rebound so getInvisibleAnchorKeys runs again for the new type.
     */
    private void onLaborrelTypeChanged() {
        // 劳动关系类型为实习时，合同信息不显示
        if (INTERNSHIP.longValue() == getModel().getDataEntity().getLong("ba_e_laborreltype.laborreltypecls.id")) {
            getModel().setValue("isshowcontract", Boolean.FALSE);
        }

        // 在劳动关系发生改变的时候清空锚点
        super.clearAnchorCacheItems();
        // 在劳动关系发生改变的时候重新绑定锚点
        bindAnchorItems();
    }

    /**
     * Names the flex panels this form hands to the anchor base class.
     */
    public String[] getFlexPatch() {
        return new String[] {"contentpanelflex", "leftpanel"};
    }

    /**
     * 显示入职人员卡片
     */
    private void showPersonCard() {
        // Embeds the hom_onbrddetailhead header into the persononbrdhead container, passing the
        // bill id, number and the viewtype from this form's own show parameters.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey("persononbrdhead");
        formShowParameter.setCustomParam("id", this.getModel().getValue("id"));
        formShowParameter.setCustomParam("billno", this.getModel().getValue("billno"));
        formShowParameter.setCustomParam("viewtype", this.getView().getFormShowParameter().getCustomParam("viewtype"));
        formShowParameter.setFormId("hom_onbrddetailhead");
        this.getView().showForm(formShowParameter);
    }

    /**
     * 显示入职活动
     */
    private void showActivityInfo() {
        // Skips the overview while enrollment has not started. Note this compares against the
        // enum's toString(), while other checks use getValue().
        DynamicObject onbrdInfo = this.getModel().getDataEntity();
        String enrollStatus = onbrdInfo.getString("enrollstatus");
        // 如果入职状态是等待入职，则不能显示活动信息
        if (OnbrdStatusEnum.WAIT_START.toString().equals(enrollStatus)) {
            return;
        }
        // 活动总览页面
        Long onbrdId = onbrdInfo.getLong("id");
        // The overview opens in view mode with this form's right flag; the activity record id
        // becomes the primary key only when one exists, otherwise the overview opens without a
        // primary key.
        DynamicObject activityOverviewDy = IActivityDomainService.getInstance()
                .findActivityInfo("id,activityscheme", new QFilter("onbrd", "=", onbrdId));
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        baseShowParameter.getOpenStyle().setTargetKey("adv_child_activity");
        baseShowParameter.setCustomParam("onbrdid", onbrdId);
        baseShowParameter.setFormId("hom_activityoverview");
        baseShowParameter.setStatus(OperationStatus.VIEW);
        baseShowParameter.setHasRight(this.getView().getFormShowParameter().isHasRight());
        if (!HRObjectUtils.isEmpty(activityOverviewDy)) {
            baseShowParameter.setPkId(activityOverviewDy.getLong("id"));
        }
        this.getView().showForm(baseShowParameter);
    }

    /**
     * 显示终止入职页面
    */
    private void showBreakupPage(){
        // The breakup app service builds the show parameters for this single bill with the
        // "hom_onbrdbreakup" callback, which closedCallBack handles.
        long onbrdId = this.getModel().getDataEntity().getLong("id");
        FormShowParameter formShowParameter = IOnbrdBreakupAppService.getInstance().onbrdBreakupShowParamPage(
            new Long[] {onbrdId}, new CloseCallBack(this, "hom_onbrdbreakup"));
        this.getView().showForm(formShowParameter);
    }

    /**
     * Only a Boolean true re-invokes the operation; a null from a plain close does nothing. A
     * non-Boolean value would fail the cast.
     */
    private void operateByReturnData(String opKey, Object returnData) {
        // 关闭弹窗回调时e.getReturnData()的值为null，需要判空处理
        if (returnData != null && (Boolean)returnData) {
            OperateOption operateOption = buildOperateOption();
            this.getView().invokeOperation(opKey, operateOption);
        }
    }

    /**
     * Only bills from BILL_APPLY are saved before confirming. The save skips the re-entry rule,
     * messages and warnings. It fails only when a non-null result reports no success, so a null
     * result counts as success.
     */
    private boolean executeSave() {
        // 入职申请来源时，先保存
        String initDataSource = this.getModel().getDataEntity().getString("initdatasource");
        if (InitDataSourceEnum.BILL_APPLY.getValue().equals(initDataSource)) {
            OperateOption saveOperateOption = OperateOption.create();
            // 保存时不校验再入职规则
            saveOperateOption.setVariableValue("skipValidateAgainRule", "true");
            saveOperateOption.setVariableValue("isshowmessage", "false");
            saveOperateOption.setVariableValue("ignorewarn", "true");
            OperationResult saveResult = this.getView().invokeOperation("save", saveOperateOption);
            if (saveResult != null && !saveResult.isSuccess()) {
                LOG.error("invoke save error:{}", saveResult);
                return false;
            }
        }
        return true;
    }

    /**
     * Applies the confirm form's returned fields to the bill, saves when needed, then runs
     * submiteffect with permission and validation checks skipped. A null return means the form was
     * closed and nothing happens; a non-Map return skips the copy but still saves and confirms.
     */
    private void handleConfirmReturnData(Object returnData){
        if (returnData == null) {
            return;
        }
        if (returnData instanceof Map) {
            Map<String, Object> dataMap = (Map<String, Object>)returnData;
            DataEntityPropertyCollection parentProperties = this.getModel().getDataEntity().getDataEntityType().getProperties();

            for (Map.Entry<String, Object> entry : dataMap.entrySet()) {
                String fieldKey = entry.getKey();
                // Keys that are not properties of the bill are skipped, so extra data from the
                // confirm form cannot fail setValue.
                if(parentProperties.containsKey(fieldKey)){
                    this.getModel().setValue(fieldKey, entry.getValue());
                }
            }
            // 给入职日期赋一下值
            this.getModel().setValue("ba_e_entrydate", this.getModel().getValue("b_effectivedate"));
        }

        // A failed save stops the flow before submiteffect, so the bill is never confirmed with
        // unsaved changes.
        boolean success = executeSave();
        if (!success) {
            return;
        }

        // buildOperateOption sets confirmCallBack = "1", so beforeDoOperation lets this
        // submiteffect through instead of opening the confirm form again.
        OperateOption operateOption = buildOperateOption();
        // 跳过权限与校验，执行确认入职
        operateOption.setVariableValue("ishasright", "true");
        operateOption.setVariableValue("skipCheckDataPermission", "true");
        operateOption.setVariableValue("ignoreValidation", "true");
        operateOption.setVariableValue("ignorewarn", "true");
        operateOption.setVariableValue("confirmcount","confirmcount");
        this.getView().invokeOperation("submiteffect", operateOption);
    }

    /**
     * Every re-invoked operation gets confirmCallBack = "1"; quick-change bills also get
     * sync_effect_changerecord.
     */
    private OperateOption buildOperateOption(){
        OperateOption operateOption = OperateOption.create();
        String initDataSource = this.getModel().getDataEntity().getString("initdatasource");
        if (InitDataSourceEnum.QUICK_CHANGE.getValue().equals(initDataSource)) {
            operateOption.setVariableValue("sync_effect_changerecord", "true");
        }
        operateOption.setVariableValue("confirmCallBack", "1");
        return operateOption;
    }

    /**
     * The data-changed flag is cleared before closing so no save prompt appears; the employee file
     * detail is then opened through this view.
     */
    private void showFromERManFileDetail(){
        // 取消数据变更标记后关闭本页面
        this.getView().getModel().setDataChanged(false);
        this.getView().close();
        //打开人员卡片
        ERManFileShowFormV2Utils.showFromERManFileDetail(this.getView());
    }

    /**
     * Sets the title to the employee name, with a re-entry wording for AGAIN bills. When embedded
     * in hom_persononbrdhandlebody, the parent's caption and onbrdid are updated and the parent
     * refreshes. Otherwise this form switches to view mode and refreshes. The edit mutex is
     * released in both cases.
     */
    private void updateFormTitle(String opKey) {
        String name = this.getModel().getDataEntity().getString("ba_em_name");
        String caption = ResManager.loadKDString("入职办理单-%s", "OnbrdInfoV2EditPlugin_5", "hr-hom-formplugin", name);
        if (ViewTypeEnum.AGAIN.getCode().equals(this.getModel().getDataEntity().getString("viewtype"))) {
            caption = ResManager.loadKDString("再入职办理单-%s", "OnbrdInfoV2EditPlugin_7", "hr-hom-formplugin", name);
        }

        IFormView parentView = this.getView().getParentView();
        if (parentView != null && "hom_persononbrdhandlebody".equals(parentView.getFormShowParameter().getFormId())) {
            // 编辑页在容器中显示
            parentView.getFormShowParameter().setCaption(caption);
            parentView.getFormShowParameter().setCustomParam("onbrdid", this.getModel().getValue("id"));
            showSuccessNotificationByOpKey(parentView, opKey);
            parentView.invokeOperation("refresh");
            // Sends the parent's pending actions through this view so the caption and refresh
            // reach the client.
            this.getView().sendFormAction(parentView);
        } else {
            this.getView().getFormShowParameter().setCaption(caption);
            this.getView().setStatus(OperationStatus.VIEW);
            showSuccessNotificationByOpKey(this.getView(), opKey);
            this.getView().invokeOperation("refresh");
        }
        MutexHelper.release(getView());
    }

    /**
     * Only submiteffect gets a success notice; the notice says syncing is still in progress.
     */
    private void showSuccessNotificationByOpKey(IFormView view, String opKey) {
        if ("submiteffect".equals(opKey)) {
            view.showSuccessNotification(ResManager.loadKDString("操作成功，入职人员信息同步中。",
                    "OnbrdInfoV2EditPlugin_4", "hr-hom-formplugin", new Object[0]));
        }
    }

    /**
     * Runs after binding: the description text first, then the responsible person, then labor
     * relation defaults, and only when the form was opened in ADDNEW status, so existing bills
     * keep their stored values.
     */
    private void setDefaultValue(){
        // 更新页面属性描述
        setPagePorp();
        // 查询一次入职负责人
        IPersonFileIntegrateService.getInstance().getResponsible(this.getView());
        // 新增状态下，变更处理动作，劳动关系默认
        if(OperationStatus.ADDNEW.equals(this.getView().getFormShowParameter().getStatus())){
            setDefaultByChgAction();
        }
    }

    /**
     * Picks one of four description texts. The service-length wording is dropped when the
     * configured start-date field is startdate, and the person-info wording when the bill came
     * from a quick change. Example: quick change with startdate leaves only the employee-number
     * text.
     */
    private void setPagePorp(){
        String content = ResManager.loadKDString("请完善以上信息后点击“启动检查与方案适配”，点击该按钮会根据已配置的规则检查该人员是否符合再入职条件，以及自动赋值工号、司龄、历史人员信息政策。需注意，当工号、司龄和人员信息字段有值时，该字段将不会自动赋值。",
                "OnbrdInfoV2EditPlugin_11", "hr-hom-formplugin", new Object[0]);
        String perSerLenStartDateField = IDevParamConfigService.getInstance()
                .queryBusinessValueByBusinessKey("perserlen_startdate_field");
        // 司龄开始日期字段为startdate时，不提示司龄
        if(HRStringUtils.equals(perSerLenStartDateField, "startdate")){
            content = ResManager.loadKDString("请完善以上信息后点击“启动检查与方案适配”，点击该按钮会根据已配置的规则检查该人员是否符合再入职条件，以及自动赋值工号、历史人员信息政策。需注意，当工号、人员信息字段有值时，该字段将不会自动赋值。",
                    "OnbrdInfoV2EditPlugin_12", "hr-hom-formplugin", new Object[0]);
        }
        // 快速异动来源，不提示人员信息
        if (InitDataSourceEnum.QUICK_CHANGE.getValue().equals(this.getModel().getDataEntity().getString("initdatasource"))) {
            content = ResManager.loadKDString("请完善以上信息后点击“启动检查与方案适配”，点击该按钮会根据已配置的规则检查该人员是否符合再入职条件，以及自动赋值工号、司龄。需注意，当工号、司龄有值时，该字段将不会自动赋值。",
                    "OnbrdInfoV2EditPlugin_13", "hr-hom-formplugin", new Object[0]);

            // 快速异动且司龄开始日期字段为startdate时，只提示工号
            if (HRStringUtils.equals(perSerLenStartDateField, "startdate")) {
                content = ResManager.loadKDString("请完善以上信息后点击“启动检查与方案适配”，点击该按钮会根据已配置的规则检查该人员是否符合再入职条件，以及自动赋值工号。需注意，当工号有值时，该字段将不会自动赋值。",
                        "OnbrdInfoV2EditPlugin_14", "hr-hom-formplugin", new Object[0]);
            }
        }
        // The chosen text is written into the htmlap control; the form must contain it, since the
        // control is used without a null check.
        Html html = this.getControl("htmlap");
        html.setConent(content);
    }

    /**
     * 打开确认入职页面
     *
     * @param option 操作选项
     */
    private void showOnBrdConfirmPage(OperateOption option) {
        // 人员关键字段关联单据校验
        boolean success = new OnbrdConfirmValidatorService().checkCertCountForOnbrdConfirm(getView(), 1, "submiteffect");
        if (success) {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setFormId("hom_onbrdconfirmsinglev2");
            formShowParameter.setStatus(OperationStatus.EDIT);
            formShowParameter.setCaption(ResManager.loadKDString("确认入职","OnbrdInfoV2EditPlugin_0", "hr-hom-formplugin", new Object[0]));
            formShowParameter.setCustomParam("embed_data",option.getVariableValue("embed_data", ""));
            formShowParameter.setCustomParam("embed_panel_form_map",option.getVariableValue("embed_panel_form_map", ""));
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "hom_onbrdconfirmsinglev2"));
            getView().showForm(formShowParameter);
        }
    }

    /**
     * Reads status from the stored bill, not the form, so changes made elsewhere are caught.
     * Quick-change bills and bills not found pass. Other bills need WAIT_ONBRD and SYNCH_WAIT;
     * otherwise an error shows, the form reloads, and false is returned.
     */
    private boolean validStatus(){
        long onbrdId = this.getModel().getDataEntity().getLong("id");
        DynamicObject onbrdBill = OnbrdBillRepository.findOnbrdBillById("enrollstatus,synchstatus,initdatasource",
            onbrdId);
        if (!HRObjectUtils.isEmpty(onbrdBill) && !InitDataSourceEnum.QUICK_CHANGE.getValue().equals(onbrdBill.getString("initdatasource"))
            &&(!OnbrdStatusEnum.WAIT_ONBRD.getValue().equals(onbrdBill.getString("enrollstatus")) || !SynchStatusEnum.SYNCH_WAIT.getValue()
            .equals(onbrdBill.getString("synchstatus")))) {
            this.getView()
                .showErrorNotification(ResManager.loadKDString("只能对入职状态为“入职流程中”且入职同步结果为“未同步”的单据操作“确认入职”。", "OnbrdInfoV2EditPlugin_10",
                    "hr-hom-formplugin", new Object[0]));
            this.getView().invokeOperation("refresh");
            return false;
        }
        return true;
    }

    /**
     * Checks the salary permission item for the current user against this form's check-right app
     * and entity; the result decides whether setSalaryInfoAnchorKey hides the salary anchor.
     */
    private boolean hasSalaryPerm() {
        String appId = this.getView().getFormShowParameter().getCheckRightAppId();
        String entityNum = this.getView().getEntityId();

        long userId = RequestContext.get().getCurrUserId();
        boolean hasPerm = PermissionServiceHelper.checkPermission(userId, appId, entityNum, PERM_ITEM_SALARY);
        LOG.info("RegBillAnchorV2Plugin===hasSalaryPerm===userId={}, entityNum={}, hasPerm={}", userId, entityNum,
                hasPerm);
        return hasPerm;
    }
}
