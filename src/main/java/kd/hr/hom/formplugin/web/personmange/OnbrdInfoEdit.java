/*
 * Drives the onboarding information edit form: it arranges panels and required fields when data is
 * bound, reacts to field edits through a table of per-field handlers, and normalizes values before
 * a save. Edits to name, phone, email or certificate run duplicate checks and a blacklist lookup
 * that can open a modal confirmation, whose answer returns through closedCallBack. A certificate
 * that matches a former employee may close the parent page and open a new re-entry application
 * instead. State shared across these events lives in the page cache and in backup fields copied
 * before a save.
 */
package kd.hr.hom.formplugin.web.personmange;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Html;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.application.service.blacklist.IBlackListService;
import kd.hr.hom.business.application.service.common.ReentryRuleService;
import kd.hr.hom.business.application.service.cvp.IHomFaceDetectService;
import kd.hr.hom.business.application.service.cvp.IHomToCvpAppService;
import kd.hr.hom.business.application.service.hbpm.IHrmpExternalService;
import kd.hr.hom.business.application.service.hpfs.IPersonFileIntegrateService;
import kd.hr.hom.business.application.service.hrpi.IHomToHrpiAppService;
import kd.hr.hom.business.application.service.impl.page.CertificatePageServiceImpl;
import kd.hr.hom.business.application.service.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.application.service.onbrd.OnbrdAgainRuleUtils;
import kd.hr.hom.business.application.service.utils.BlackListConfigUtil;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.common.IBaseDataDomainService;
import kd.hr.hom.business.domain.service.common.IHomConfigService;
import kd.hr.hom.business.domain.service.hbpm.IHbpmDataDomainService;
import kd.hr.hom.business.domain.service.impl.onbrd.OnbrdInfoInitService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdInfoInitService;
import kd.hr.hom.common.constant.HcfCanCreConstants;
import kd.hr.hom.common.constant.OnbrdPersonFieldConstants;
import kd.hr.hom.common.entity.BlacklistConfigDTO;
import kd.hr.hom.common.entity.IDCardInfo;
import kd.hr.hom.common.entity.ocr.FaceDetectResult;
import kd.hr.hom.common.util.DateUtils;
import kd.hr.hom.common.util.EmpJobRelUtils;
import kd.hr.hom.common.util.FileServiceUtils;
import kd.hr.hom.common.util.HOMObjectUtils;
import kd.hr.hom.common.util.IDCardUtils;
import kd.hr.hom.common.util.UpdateControlUtil;
import kd.hr.hom.formplugin.common.OnBrdHandleHelper;
import kd.hr.hom.formplugin.common.PropertyChange;
import kd.sdk.hr.haos.business.repository.AdminOrgHrRepository;
import kd.sdk.hr.hom.common.enums.AgainCheckResultsEnum;
import kd.sdk.hr.hom.common.enums.HbssSexEnum;
import kd.sdk.hr.hom.common.enums.OnbrdBlackListStatusEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;
import kd.sdk.hr.hom.common.enums.ViewTypeEnum;
import kd.sdk.hr.hpfs.business.config.service.IDevParamConfigService;
import kd.sdk.hr.hpfs.business.utils.DefaultValueUtil;

/**
 * hom_onbrdinfo
 */
public final class OnbrdInfoEdit extends HRDataBaseEdit implements BeforeF7SelectListener {
    /**
     * 日志记录
     */
    private static final Log LOG = LogFactory.getLog(OnbrdInfoEdit.class);

    /**
     * 页面各面板标识
     */
    private static final String PANEL_BASICINFO = "fs_basicinfo";
    /**
     * Shown only when the bill's enroll status is the break-up value; beforeBindData hides it in
     * every other case, including a null status.
     */
    private static final String PANEL_BREAKUPINFO = "fs_breakupinfo";
    private static final String FIELDGROUPPANELAP = "fieldgrouppanelap";
    private static final String FS_ONBOARDBASICINFO = "fs_onboardbasicinfo";
    private static final String FS_PERSONNELMATTERS = "fs_personnelmatters";
    private static final String FS_LEADER1 = "fs_leader1";
    /**
     * Job sequence panel whose visibility is recomputed by showJobInfoPlane after every property
     * change, so a hide set elsewhere can be undone by the next edit.
     */
    private static final String AJOBSCMORGAP = "ajobscmorgap";
    /**
     * Backup check-in panel, shown only in wait-start status, where it replaces FS_CHECKIN and
     * holds the backup fields below.
     */
    private static final String FS_CHECKIN_BAK = "fs_checkin_bak";
    private static final String FS_CHECKIN = "fs_checkin";
    /**
     * 字段及缓存标识
     */
    private static final String EFFECTDATEBAK = "effectdatebak";
    /**
     * In wait-start status beforeBindData copies b_effectivedate and onbrdtcity into this field
     * and EFFECTDATEBAK, and a save copies them back, so in that status the values kept on save
     * are the ones edited in the backup fields.
     */
    private static final String ONBRDTCITYBAK = "onbrdtcitybak";
    /**
     * Field that mirrors ba_po_job; setJobClassLongName reads it, so it must be written before
     * that method runs, and its own change is routed to changeWithJob by the handler map.
     */
    private static final String JOB = "job";
    /**
     * Page-cache key that lets afterCreateNewData apply the parent's org only once per page: it is
     * set to "true" when absent and to "false" at the end of every add-new call.
     */
    private static final String FIRST = "first";
    /**
     * Dispatch table from property name to handler, used by propertyChanged; a field without an
     * entry only gets the panel refresh. Certificate type and number share one handler. Guava's
     * builder rejects a duplicate key, so each property may appear once, and the map is built per
     * plugin instance because its entries are bound method references.
     */
    private Map<String, PropertyChange> propertyChangedMap = new ConcurrentHashMap<>(
        ImmutableMap.<String, PropertyChange>builder()
            .put("ba_po_position", this::changeWithAposition)
            .put("ba_po_job", this::changeWithAjob)
            .put("job", this::changeWithJob)
            .put("ajobscm", this::changeWithAjobscm)
            .put("ajobscmorg", this::changeWithAjobscmorg)
            .put("ba_po_adminorg", this::changeWithAadminorg)
            .put("affaction", this::changeWithAffaction)
            .put("peremail", this::changeWithEmail)
            .put("phone", this::changeWithPhone)
            .put("ba_em_name", this::changeWithName)
            .put("ba_em_empnumber", this::changeWithEmployeeNo)
            .put("certificatetype", this::changeWithCertificate)
            .put("certificatenumber", this::changeWithCertificate)
            .put("picturefield", this::changeWithPicturefield)
            .put("teacher", this::changeWithTeacher)
            .put("isprobation", this::changeWithIsprobation)
            .put("ba_po_workplace", this::changeWithBaselocation)
            .put("ba_e_laborrelstatus", this::changeLaborrelStatus)
            .put("iscadre", this::setCadreInfo)
            .build()
    );

    /**
     * Per-thread message that afterDoOperation moves into the operation result and then removes,
     * so a message left by one request is not shown on a later request served by the same thread.
     */
    private static ThreadLocal<String> tipNotification = new ThreadLocal<>();

    /**
     * Lays out the page before data is shown. Order matters: defaults are written first, then
     * change-item defaults for a new page, then the edit-versus-new layout, the check-in layout
     * and finally candidate data. A bill without a candidate returns early, so the status-based
     * attachment control at the end runs only for candidate bills.
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        DynamicObject onbrdBill = getModel().getDataEntity();
        // 入职信息
        String parentPageId = getView().getFormShowParameter().getParentPageId();
        // With no parent page the header is shown as is; under a workflow parent (form id starting
        // with "wf_") the detail header form is embedded into the persononbrdhead container
        // instead, with the bill id and an empty bill number.
        if (HRStringUtils.isEmpty(parentPageId)) {
            getView().setVisible(Boolean.TRUE, new String[] {"persononbrdhead"});
        } else {
            IFormView parentView = getView().getViewNoPlugin(parentPageId);
            if (parentView.getFormShowParameter().getFormId() != null
                    && parentView.getFormShowParameter().getFormId().startsWith("wf_")) {
                showEntryBaseInfo("hom_onbrddetailhead",
                        "persononbrdhead", onbrdBill.getLong("id"), "");
            } else {
                getView().setVisible(Boolean.TRUE, new String[] {"persononbrdhead"});
            }
        }

        String enrollStatus = onbrdBill.getString("enrollstatus");

        if (!HRStringUtils.equals(OnbrdStatusEnum.BREAK_UP.getValue(), enrollStatus)) {
            this.getView().setVisible(Boolean.FALSE, new String[] {PANEL_BREAKUPINFO});
        }
        // Runs before the layout below; control states set inside it can be overridden later, e.g.
        // the job sequence panel it hides may be shown again by showJobInfoPlane in afterBindData.
        setDefaultVaule();

        boolean isAddNew = OperationStatus.ADDNEW.equals(this.getView().getFormShowParameter().getStatus());
        // Change-item defaults are loaded here only for a new page that already carries an
        // affaction; later edits of affaction reload them through changeWithAffaction.
        DynamicObject affaction = getModel().getDataEntity().getDynamicObject("affaction");
        // 变动取值
        if (isAddNew && !HRObjectUtils.isEmpty(affaction)) {
            setChgDefaultData();
        }
        // An existing bill being edited (status present and page not in add-new mode) hides the
        // basic-info panel and relaxes the identity fields; any other case, including a bill whose
        // status is empty, gets the new-bill layout.
        if (!HRStringUtils.isEmpty(enrollStatus) && !isAddNew) { // 编辑入职信息
            UpdateControlUtil.setMustInput(this.getView(),
                new String[] {"ba_em_name", "certificatetype", "phone",
                    "certificatenumber"},false);
            this.getView().setVisible(Boolean.FALSE, new String[] {PANEL_BASICINFO});
            this.getView().setVisible(Boolean.TRUE,new String[] {"enterprisein", "managementscopein"});
            // cadretype becomes required exactly when iscadre is true, the same rule setCadreInfo
            // applies when iscadre changes later.
            UpdateControlUtil.setMustInput(this.getView(),new String[] {"cadretype"},(Boolean)getModel().getValue("iscadre"));
        } else { // 新增入职信息
            this.getView().setVisible(Boolean.TRUE, new String[] {PANEL_BASICINFO});
            this.getView().setVisible(Boolean.FALSE,new String[] {"enterprisein", "managementscopein"});

            HRPageCache pageCache = new HRPageCache(this.getView());
            // Records that this page was opened for a new bill, with the add-new status name as
            // both key and value.
            pageCache.put(OperationStatus.ADDNEW.toString(), OperationStatus.ADDNEW.toString());
            UpdateControlUtil.setMustInput(this.getView(), new String[] {"ba_em_name", "phone"}, true);
            // Level and grade fields start disabled; setValueByAjob and setValueByAPosition enable
            // them once a job or a position is present.
            String[] levels = {"ajoblevel", "ajobgrade", "joblevelscm", "jobgradescm"};
            this.getView().setEnable(Boolean.FALSE, levels);
        }
        // 等待到岗
        if (HRStringUtils.equals(OnbrdStatusEnum.WAIT_START.toString(), enrollStatus)) {
            // Wait-start layout: the org panel and normal check-in are hidden, the backup check-in
            // panel is shown, and the current effective date and city are copied into the backup
            // fields that beforeDoOperation copies back on save.
            this.getView().setVisible(Boolean.FALSE, new String[] {AJOBSCMORGAP, FS_CHECKIN});
            this.getView().setVisible(Boolean.TRUE, new String[] {FS_CHECKIN_BAK});
            IDataModel iDataModel = this.getModel();
            iDataModel.setValue(EFFECTDATEBAK, iDataModel.getValue("b_effectivedate"));
            iDataModel.setValue(ONBRDTCITYBAK, iDataModel.getValue("onbrdtcity"));
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[] {FS_CHECKIN_BAK});
            // Outside wait-start the effective date is entered directly and is required.
            UpdateControlUtil.setMustInput(this.getView(),new String[] {"b_effectivedate"}, true);
        }
        // Evaluation-job control depends on the bill's org_id, read straight from the entity.
        EmpJobRelUtils.setEvaluationJobIsCtr((getModel().getDataEntity()).getLong("org_id"), this.getView());

        //如果不是从候选人来的:把入职的申请号设置到数据模型上面
        DynamicObject candidate = onbrdBill.getDynamicObject("candidate");
        // A bill not created from a candidate takes its number from the billno custom parameter
        // and stops here; a candidate bill copies the candidate's number into candidatenumber
        // instead.
        if (HRObjectUtils.isEmpty(candidate)) {
            String billNo = (String)getView().getFormShowParameter().getCustomParam("billno");
            getModel().setValue("billno", billNo);
            return;
        } else {
            getModel().setValue("candidatenumber", candidate.getString("number"));
        }

        // 根据页面状态控制附件面板及字段的可编辑性
        int status = this.getView().getFormShowParameter().getStatus().getValue(); //页面状态
        // View mode locks the attachment panel and hides the start-schema area; edit mode
        // re-enables the listed identity and onboarding fields, overriding the relaxed required
        // state set above.
        if (status == OperationStatus.VIEW.getValue()) {
            this.getView().setEnable(Boolean.FALSE, new String[] {"attachmentpanel"});
            this.getView().setVisible(Boolean.FALSE, new String[] {"startschemaflex"});
        } else if (status == OperationStatus.EDIT.getValue()) {
            this.getView().setEnable(Boolean.TRUE,
                new String[] {"ba_em_name", "gender", "phone",
                    "peremail", "ba_em_empnumber", FIELDGROUPPANELAP,
                    "handler", "validuntil", "isprobation",
                    "teacher", "resumeno", "offernumber",
                    "b_effectivedate"});
        }
    }

    /**
     * Fills derived defaults: control states, the job mirror, the confirmation date, the job class
     * long name, the responsible person and the probation accounting default. All writes sit
     * between beginInit and endInit, so they are applied as model initialization rather than as
     * user edits.
     */
    private void setDefaultVaule() {
        this.getModel().beginInit();
        DynamicObject onbrdBill = this.getModel().getDataEntity();

        this.setPagePorp();
        // Copies ba_po_job into job before setJobClassLongName, which reads job to look up the
        // long name.
        this.getModel().setValue(JOB, this.getModel().getDataEntity().get("ba_po_job"));
        // 转正日期
        this.getModel().setValue("transdate", DateUtils.setTransDate(onbrdBill));
        // 加载任职资格-序列名称
        this.setJobClassLongName();

        // 加载主负责人
        IPersonFileIntegrateService.getInstance().getResponsible(this.getView());
        // 试用期核算方式默认值
        if (HRObjectUtils.isEmpty(this.getModel().getValue("perprobationtime"))) {
            // The probation accounting method is defaulted only when empty, so a value already on
            // the bill is kept.
            this.getModel().setValue("perprobationtime", OnbrdPersonFieldConstants.PERPROBATIONTIME_VALUE_FORE);
        }

        this.getModel().endInit();
    }

    /**
     * Embeds another form inside the target container in edit status and stores its generated page
     * id in this page's cache under the form id, so later code can find the embedded page by form
     * id.
     */
    private void showEntryBaseInfo(String pageNumber, String targetKey, Long onbrdId, String billNo) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey(targetKey);
        formShowParameter.setCustomParam("id", onbrdId);
        formShowParameter.setCustomParam("billno", billNo);
        formShowParameter.setCustomParam("viewtype", this.getView().getFormShowParameter().getCustomParam("viewtype"));
        formShowParameter.setFormId(pageNumber);
        formShowParameter.setStatus(OperationStatus.EDIT);

        IPageCache pageCache = getView().getService(IPageCache.class);
        pageCache.put(pageNumber, formShowParameter.getPageId());

        this.getView().showForm(formShowParameter);
    }

    /**
     * 设置页面上控件属性，该方法中属性可以根据实际业务需求进行改变
     */
    private void setPagePorp() {
        // 试用期
        this.setIsprobation();
        // 根据职位类型带出信息
        this.setValueByApositionTye();
        // 师傅工号设置
        this.setTeacherNum();
        // Hint text for the start-check button; when the dev parameter perserlen_startdate_field
        // equals "startdate", the shorter variant replaces it before it is written into the htmlap
        // control.
        String content = ResManager.loadKDString("请完善以上信息后点击“启动检查与方案适配”，点击该按钮会根据已配置的规则检查该人员是否符合再入职条件，以及自动赋值工号、司龄、历史人员信息政策。需注意，当工号、司龄和人员信息字段有值时，该字段将不会自动赋值。","OnbrdInfoEdit_31",
            "hr-hom-formplugin",new Object[0]);
        String perSerLenStartDateField = IDevParamConfigService.getInstance().queryBusinessValueByBusinessKey("perserlen_startdate_field");
        if (HRStringUtils.equals(perSerLenStartDateField, "startdate")) {
            content = ResManager.loadKDString("请完善以上信息后点击“启动检查与方案适配”，点击该按钮会根据已配置的规则检查该人员是否符合再入职条件，以及自动赋值工号、历史人员信息政策。需注意，当工号、人员信息字段有值时，该字段将不会自动赋值。",
                "OnbrdInfoEdit_32", "hr-hom-formplugin", new Object[0]);
        }
        Html html = this.getControl("htmlap");
        html.setConent(content);
    }

    /**
     * On a new page opened from another page, presets org from the first id in the grandparent
     * page's org_cache, but only on the first call and only when the direct parent's sourceSSCMenu
     * is blank or "false"; any other sourceSSCMenu value leaves org alone.
     */
    @Override
    public void afterCreateNewData(EventObject eventObject) {
        OperationStatus pageStatus = this.getView().getFormShowParameter().getStatus();
        if (OperationStatus.ADDNEW.compareTo(pageStatus) == 0) {
            IFormView parentView = this.getView().getParentView();
            final IPageCache pageCache = getView().getPageCache();

            // FIRST is "true" only on the first call for this page cache, because every add-new
            // call ends by writing "false"; a data set created again on the same page therefore
            // does not re-apply the org.
            String first = pageCache.get(FIRST);
            if (first == null) {
                pageCache.put(FIRST, "true");
            }

            if (parentView != null && "true".equals(pageCache.get(FIRST))) {
                String sourceSSCMenu = (String)parentView.getFormShowParameter().getCustomParam("sourceSSCMenu");
                LOG.info("###OnmbrdInfoEdit.appId={}", sourceSSCMenu);
                if (HRStringUtils.isBlank(sourceSSCMenu) || Boolean.FALSE.toString().equals(sourceSSCMenu)) {
                    // 待入职中新增与候选人列表增加应用：因新增类型的入职信息都是基于待入职新增因此获取待入职组织的组织时需要进一层
                    parentView = parentView.getParentView();
                    if (parentView != null) {
                        String org = parentView.getPageCache().get("org_cache");
                        if (org != null) {
                            // org_cache is parsed as a JSON array of ids and only its first
                            // element is used, e.g. "[101,202]" sets org to 101.
                            JSONArray parse = JSON.parseArray(org);
                            this.getModel().setValue("org", parse.toJavaList(Long.class).get(0));
                        }
                    }
                }
            }
            pageCache.put(FIRST, "false");
        }
    }

    /**
     * 设置师傅工号
     */
    private void setTeacherNum() {
        // Builds teachernumber from the multi-select teacher collection by joining each teacher's
        // employee number with ";", e.g. teachers numbered E1 and E2 give "E1;E2"; an empty
        // selection clears the field.
        DynamicObjectCollection teachDyos =
            this.getModel().getDataEntity().getDynamicObjectCollection("teacher");
        if (HRCollUtil.isEmpty(teachDyos)) {
            this.getModel().setValue("teachernumber", "");
        } else {
            String collect = teachDyos.stream().map(x -> x.getString("fbasedataid.empnumber"))
                .collect(Collectors.joining(";"));
            this.getModel().setValue("teachernumber", collect);
        }
    }

    /**
     * Post-operation handling keyed on the operation key and its success flag: a pending
     * thread-local message replaces the result message, a successful save of a candidate bill
     * switches the page to edit status, view_candidateinfo opens the candidate page, and a failed
     * save carrying a blacklist result reopens the blacklist confirmation.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String tipMsg = tipNotification.get();
        if (HRStringUtils.isNotEmpty(tipMsg)) {
            afterDoOperationEventArgs.getOperationResult().setMessage(tipMsg);
            LOG.info("tipNotification.get():{}", tipMsg);
            tipNotification.remove();
        }
        // A missing operation result counts as failure, so the failed-save branch below can still
        // run for save.
        boolean success = false;
        if (!ObjectUtils.isEmpty(afterDoOperationEventArgs.getOperationResult())) {
            success = afterDoOperationEventArgs.getOperationResult().isSuccess();
        }
        LOG.info(afterDoOperationEventArgs.getOperateKey());
        if (success && "save".equals(afterDoOperationEventArgs.getOperateKey())) {
            LOG.info("operationResult().getMessage():" + afterDoOperationEventArgs.getOperationResult().getMessage());
            DynamicObject onbrdBill = this.getModel().getDataEntity();
            DynamicObject candidate = onbrdBill.getDynamicObject("candidate");
            // 非候选人切过来的不需要改保存动作执行后的页面状态
            if (HRObjectUtils.isEmpty(candidate)) {
                // Bills without a candidate keep their current page status after saving.
                return;
            } else {
                String enrollStatus = onbrdBill.getString("enrollstatus");
                // 待入职状态下保存时需要改为编辑状态否则标签页无法显示
                if ((OnbrdStatusEnum.WAIT_START.toString()).equals(enrollStatus)
                    || (OnbrdStatusEnum.WAIT_ONBRD.toString()).equals(enrollStatus)) {
                    // For wait-start and wait-onboard bills the status becomes EDIT and the view
                    // is refreshed, so after the first save the page is no longer in add-new mode.
                    this.getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
                    this.getView().updateView();
                }
            }
        }
        if (success && "submit".equals(afterDoOperationEventArgs.getOperateKey())) {
        }
        if (success && "view_candidateinfo".equals(afterDoOperationEventArgs.getOperateKey())) {
            DynamicObject onbrdBill = this.getModel().getDataEntity();
            IOnbrdCommonAppService.getInstance().openOnbrdCandidateInfoPage(this.getView(), onbrdBill);
        }
        // 保存黑名单验证未通过，弹出二次确认界面
        if (!success && HRStringUtils.equals("save", afterDoOperationEventArgs.getOperateKey())) {
            // When the Save source's options carry a non-empty validateBlackListResult, it is read
            // as a JSON map and the confirmation is shown through the parent view at level "1".
            Save source = (Save)afterDoOperationEventArgs.getSource();
            OperateOption option = source.getOption();
            if (option.getVariables().containsKey("validateBlackListResult") && HRStringUtils.isNotEmpty(option.getVariableValue("validateBlackListResult"))) {
                String validateBlackListRes = ((Save)afterDoOperationEventArgs.getSource()).getOption().getVariableValue("validateBlackListResult");
                Map<String, Object> invokeResult =
                    (Map<String, Object>)SerializationUtils.fromJsonString(validateBlackListRes, Map.class);
                showBlacklistValidConfirmForButton(invokeResult, "1");
            }
        }
    }

    /**
     * Runs after binding: refreshes the job sequence panel, marks the model unchanged so values
     * written during binding do not count as user edits, shows the cadre panel by configuration
     * and backs up the effective date into effectdatebak.
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        this.showJobInfoPlane();
        LOG.info("start to setDataChanged");
        this.getModel().setDataChanged(false);

        //显示隐藏干部信息面板
        showCadreInfo();
        //备份在职开始日期
        this.getModel().setValue("effectdatebak", this.getModel().getValue("b_effectivedate"));
        LOG.info("end to setDataChanged");
    }

    /**
     * Cadre panel visibility comes from the cadre.info.enable config value, default "false";
     * Boolean.valueOf treats any value other than "true" (ignoring case) as hidden.
     */
    private void showCadreInfo() {
        IHomConfigService configService = ServiceFactory.getService(IHomConfigService.class);
        String cadreInfoEnable = configService.getConfVal("cadre.info.enable", "false");
        getView().setVisible(Boolean.valueOf(cadreInfoEnable), new String[] {"cadreinfo"});
    }

    /**
     * Normalizes the bill before a save; other operations pass through. Steps: copy back the
     * wait-start backups, adjust probation values, trim the name, run the re-entry schema and
     * employee-number swap for the AGAIN view type, trim the employee number, then publish the
     * required field list to the operation.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate)args.getSource();
        String opKey = operate.getOperateKey();
        LOG.info("onbrdinfo opkey=={}", opKey);
        // 保存操作
        if (HRStringUtils.equals("save", opKey)) {
            IDataModel iDataModel = this.getModel();
            String enrollStatus = iDataModel.getDataEntity().getString("enrollstatus");

            // In wait-start the edited backup fields overwrite b_effectivedate and onbrdtcity, the
            // reverse of the copy made in beforeBindData.
            if (HRStringUtils.equals(OnbrdStatusEnum.WAIT_START.toString(), enrollStatus)) {
                iDataModel.setValue("b_effectivedate", iDataModel.getValue(EFFECTDATEBAK));
                iDataModel.setValue("onbrdtcity", iDataModel.getValue(ONBRDTCITYBAK));
            } else {
                this.getView().setVisible(Boolean.FALSE, new String[] {FS_CHECKIN_BAK});
            }
            // With probation on, a zero probation length is cleared and the
            // PERPROBATIONTIME_VALUE_FORE accounting value is replaced by
            // PERPROBATIONTIME_VALUE_ONE before saving.
            if ((iDataModel.getDataEntity()).getBoolean("isprobation")) {
                if (OnbrdPersonFieldConstants.PROBATIONTIME_VALUE_ZERO.equals(iDataModel.getDataEntity().get("probationtime"))) {
                    this.getModel().setValue("probationtime", null);
                }
                if (OnbrdPersonFieldConstants.PERPROBATIONTIME_VALUE_FORE
                    .equals(iDataModel.getDataEntity().getInt("perprobationtime"))) {
                    this.getModel().setValue("perprobationtime",
                        OnbrdPersonFieldConstants.PERPROBATIONTIME_VALUE_ONE);
                }
            }
            //姓名trim
            ILocaleString name = this.getModel().getDataEntity().getLocaleString("ba_em_name");
            // The name is trimmed only when a value exists for the current locale, and the trimmed
            // value is written back through the model.
            if (name != null && !name.isEmpty() && name.getLocaleValue() != null) {
                name.setLocaleValue(name.getLocaleValue().trim());
                this.getModel().setValue("ba_em_name", name);
            }

            // 再入职需求下 启动检查与方案适配
            if (ViewTypeEnum.AGAIN.getCode().equals(this.getModel().getValue("viewtype"))) {
                // For the AGAIN view type the re-entry schema check runs first, then the employee
                // numbers are taken from newemployeeno and oldemployeeno, so a number typed
                // directly into ba_em_empnumber is replaced.
                OnbrdAgainRuleUtils.startSchema(this.getView());
            }
            if (ViewTypeEnum.AGAIN.getCode().equals(this.getModel().getValue("viewtype"))) {
                getModel().setValue("ba_em_empnumber", getModel().getValue("newemployeeno"));
                getModel().setValue("bb_em_empnumber", getModel().getValue("oldemployeeno"));
            }

            // Trimming comes after the AGAIN copy, so a number taken from newemployeeno is trimmed
            // as well.
            String employeeno = getModel().getDataEntity().getString("ba_em_empnumber");
            if (employeeno != null) {
                LOG.info("ba_em_empnumber:{}", employeeno);
                getModel().setValue("ba_em_empnumber", employeeno.trim());
            }

            // 验证必录项
            validateFieldMandatory(this.getView(), operate);
            // candidatenumber is removed from the page cache on every save attempt, before the
            // operation itself runs.
            this.getView().getPageCache().remove("candidatenumber");
        }
    }

    /**
     * 验证必录项
     */
    private void validateFieldMandatory(IFormView view, AbstractOperate operate) {
        // Passes the currently required fields to the operation as a JSON array in the
        // mustInputFields option; with no required fields the option is left unset.
        Set<String> mustInputFields = UpdateControlUtil.getViewMustInputFields(view);
        if (CollectionUtils.isEmpty(mustInputFields)) {
            return;
        }
        operate.getOption().setVariableValue("mustInputFields", SerializationUtils.toJsonString(mustInputFields));
    }

    /**
     * Looks up the changed property in propertyChangedMap and runs its handler, then always
     * refreshes the job sequence panel, so every field edit re-evaluates that panel's visibility.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        String name = propertyChangedArgs.getProperty().getName();
        PropertyChange propertyChange = this.propertyChangedMap.get(name);
        if (propertyChange != null) { // NOSONAR
            propertyChange.doSomethings(propertyChangedArgs);
        }
        this.showJobInfoPlane();
    }

    /**
     * 目标行政组织变更后逻辑
     */
    private void changeWithAadminorg(PropertyChangedArgs propertyChangedArgs) {
        this.setValueByAadminorg(propertyChangedArgs);
    }

    /**
     * 任职发展序列变更后逻辑
     */
    private void changeWithAjobscmorg(PropertyChangedArgs propertyChangedArgs) {
        this.setValueByAjobscmorg();
    }

    /**
     * 任职序列变更后逻辑
     */
    private void changeWithAjobscm(PropertyChangedArgs propertyChangedArgs) {
        this.setValueByAjobscm();
    }

    /**
     * 目标岗位变更后逻辑
     */
    private void changeWithAjob(PropertyChangedArgs propertyChangedArgs) {
        this.setValueByAjob();
    }

    /**
     * 目标职位变更后逻辑
     */
    private void changeWithAposition(PropertyChangedArgs propertyChangedArgs) {
        this.setValueByAPosition();
    }

    /**
     * 基础工作地点
     *
     * @param propertyChangedArgs
     */
    private void changeWithBaselocation(PropertyChangedArgs propertyChangedArgs) {
        this.setContractLocation();
    }

    /**
     * 是否试用期
     *
     * @param args
     */
    private void changeWithIsprobation(PropertyChangedArgs args) {
        this.setIsprobation();
    }

    /**
     * 师傅姓名
     *
     * @param propertyChangedArgs
     */
    private void changeWithTeacher(PropertyChangedArgs propertyChangedArgs) {
        this.setTeacherNum();
    }

    /**
     * 头像
     *
     * @param propertyChangedArgs
     */
    private void changeWithPicturefield(PropertyChangedArgs propertyChangedArgs) {
        this.changeHeadPhoto();
    }

    /**
     * 变动事项
     *
     * @param propertyChangedArgs
     */
    private void changeWithAffaction(PropertyChangedArgs propertyChangedArgs) {
        this.setChgDefaultData();
    }

    /**
     * 工号
     *
     * @param propertyChangedArgs
     */
    private void changeWithEmployeeNo(PropertyChangedArgs propertyChangedArgs) {
        // The change set is only logged; the checks below read the value now on the entity.
        ChangeData[] changeDatas = propertyChangedArgs.getChangeSet();
        if (changeDatas != null && changeDatas.length > 0) {
            for (ChangeData changeData : changeDatas) {
                LOG.info("OldValue:{},NewValue:{}", changeData.getOldValue(), changeData.getNewValue());
            }
        }

        DynamicObject dataEntity = this.getModel().getDataEntity();
        // 判断工号唯一性校验是否需要校验
        String number = dataEntity.getString("ba_em_empnumber");
        // 未输入工号时不校验
        if (HRStringUtils.isBlank(number)) {
            return;
        }
        LOG.info("ba_em_empnumber:{}", number);
        // The onboarding duplicate check runs first, and the uniqueness check only runs when it
        // returns no message; both show their message on this view, and the returned message
        // only decides whether to go on.
        Optional<String> numRes = this.validEmployeeNo();
        if (numRes.isPresent()) {
            return;
        }
        Optional<String> validNumberRes = validNumber(dataEntity, this.getView());
        if (validNumberRes.isPresent()) {
            return;
        }
    }

    /**
     * 工号唯一性校验
     *
     * @param dataEntity 入职单
     * @param view       界面
     * @return 校验结果(提示消息)
     */
    private Optional<String> validNumber(DynamicObject dataEntity, IFormView view) {
        return IOnbrdCommonAppService.getInstance().validNumber(dataEntity, view);
    }

    /**
     * 联系电话
     *
     * @param propertyChangedArgs
     */
    private void changeWithPhone(PropertyChangedArgs propertyChangedArgs) {
        // Phone edits run the duplicate-phone check first and reach the blacklist lookup only when
        // it returns no message; an empty phone returns empty without calling the service, so it
        // still reaches the blacklist lookup.
        Optional<String> phoneRes = this.validatePhone();
        if (phoneRes.isPresent()) {
            return;
        }
        this.blackListValid(false,false);
    }

    /**
     * 人员姓名
     *
     * @param propertyChangedArgs
     */
    private void changeWithName(PropertyChangedArgs propertyChangedArgs) {
        // Only the first change row is read. The blacklist check runs when a new name is present
        // and either there was no old name or the ba_em_name text differs, e.g. "Li" to "Li "
        // counts as a change; clearing the name does nothing.
        ChangeData[] changeSet = propertyChangedArgs.getChangeSet();
        LocaleDynamicObjectCollection newValueList = (LocaleDynamicObjectCollection)changeSet[0].getNewValue();
        LocaleDynamicObjectCollection oldValueList = (LocaleDynamicObjectCollection)changeSet[0].getOldValue();
        if (HRCollUtil.isEmpty(newValueList)) {
            return;
        }
        if (!HRCollUtil.isNotEmpty(oldValueList)
            || !(newValueList.get(0).getString("ba_em_name"))
            .equals(oldValueList.get(0).getString("ba_em_name"))) {
            blackListValid(false,false);
            return;
        }
    }

    /**
     * 邮箱
     *
     * @param propertyChangedArgs
     */
    private void changeWithEmail(PropertyChangedArgs propertyChangedArgs) {
        // Email edits run the blacklist check before the duplicate-email check, unlike phone and
        // certificate edits where the own check comes first.
        blackListValid(false,false);
        this.validateEmail();
    }

    /**
     * 证件信息：证件类型、证件号码
     */
    private void changeWithCertificate(PropertyChangedArgs propertyChangedArgs) {
        // Certificate edits chain three checks and stop at the first failure: format and duplicate
        // validation, then the blacklist lookup, then the former-employee lookup. After a failed
        // blacklist lookup, the former-employee lookup resumes from closedCallBack once the user
        // confirms.
        Optional<String> creNumRes = this.validateCreNumber();
        if (creNumRes.isPresent()) {
            return;
        }
        Boolean validResult = blackListValid(false,false);
        if (!validResult) {
            return;
        }
        formerEmployeeValid();
    }

    /**
     * 再入职:证件类型、证件号码校验
     */
    private void formerEmployeeValid() {
        // Applies only to the ROUTINE view type. A certificate type id of 0 or a blank number
        // skips the lookup; otherwise the person service returns a map keyed by certificate
        // number, and bb_em_tid from the matching entry is stored on the bill.
        String viewType = (String)getModel().getValue("viewtype");
        if (ViewTypeEnum.ROUTINE.getCode().equals(viewType)) {
            Long credentialsType = getModel().getDataEntity().getLong("certificatetype.id");
            String credentialsNumber = getModel().getDataEntity().getString("certificatenumber");

            if (credentialsType == 0 || HRStringUtils.isBlank(credentialsNumber)) {
                return;
            }
            Map<String, Map<String, Object>> result = IHomToHrpiAppService.getInstance()
                .isFormerEmployeeByCreNumberAndCreType(Collections.singletonList(credentialsNumber), credentialsType);
            if (CollectionUtils.isEmpty(result)) {
                return;
            }
            Map<String, Object> resultMap = result.get(credentialsNumber);
            LOG.info("HomToHrpiAppService.isFormerEmployeeByCreNumberAndCreType, result:{}", resultMap.toString());
            if (CollectionUtils.isEmpty(resultMap)) { // 返回的是包含了人员基本信息的Map
                return;
            }
            DynamicObject data = getModel().getDataEntity();
            getModel().setValue("bb_em_tid", resultMap.get("bb_em_tid"));

            Map<String, Object> inputParams = ReentryRuleService.getInstance().getInputParams(data);
            String enrollStatus = data.getString("enrollstatus");
            // Re-entry rules are checked only when the bill is not in wait-onboard status, after
            // setting the enterWay custom parameter to "0". PROHIBIT stops here; RISK_TIP caches
            // certificate type, number and bb_em_tid so the hom_againrisktip branch of
            // closedCallBack can later build the same page from them.
            if (!HRStringUtils.equals(enrollStatus, OnbrdStatusEnum.WAIT_ONBRD.getValue())) {
                this.getView().getFormShowParameter().setCustomParam("enterWay", "0");
                String checkResult = OnbrdAgainRuleUtils.reentryLureCheckNew(inputParams, this.getView(), data);
                if (AgainCheckResultsEnum.PROHIBIT.getCode().equals(checkResult)) {
                    return;
                } else if (AgainCheckResultsEnum.RISK_TIP.getCode().equals(checkResult)) {
                    this.getPageCache().put("certificatetype.id", String.valueOf(credentialsType));
                    this.getPageCache().put("certificatenumber", credentialsNumber);
                    this.getPageCache().put("bb_em_tid", String.valueOf(resultMap.get("bb_em_tid")));
                    return;
                }
            }

            // Any other result, or a wait-onboard bill, opens the re-entry application in a new
            // main tab with the certificate, zero bill and candidate ids, the AGAIN view type and
            // bb_em_tid; its page id is this page's id followed by the form id.
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setCaption(ResManager.loadKDString("新增再入职申请", "OnbrdInfoEdit_19", "hr-hom-formplugin", new Object[0]));
            // 加载独立的正常再入职详情页面
            showParameter.setFormId("hom_persononbrdhandlebody");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setStatus(OperationStatus.ADDNEW);
            showParameter.setPageId(this.getView().getPageId() + "hom_persononbrdhandlebody");
            // 证件类型
            showParameter.setCustomParam("certificatetype.id", credentialsType);
            // 证件号码
            showParameter.setCustomParam("certificatenumber", credentialsNumber);
            // 入职单ID
            showParameter.setCustomParam("onbrdid", "0");
            // 候选人ID
            showParameter.setCustomParam("candidateid", "0");
            // 再入职标志
            showParameter.setCustomParam("viewtype", ViewTypeEnum.AGAIN.getCode());
            // 正常再入职标志
            showParameter.setCustomParam("routine_skip", Boolean.TRUE);
            // 重入的人员信息行id，对应页面的字段为BB_EM_TID
            showParameter.setCustomParam("bb_em_tid", resultMap.get("bb_em_tid"));
            // The model is marked unchanged and the parent page is closed, with the close action
            // sent to the client, before the new tab opens.
            this.getModel().setDataChanged(false);
            IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
            if (parentView != null) {
                parentView.close();
                getView().sendFormAction(parentView);
            }
            this.getView().showForm(showParameter);
        }
    }

    /**
     * Decides visibility of the job sequence panel, with later rules overriding earlier ones:
     * shown if any of ajobscmorg, ajobscm or ba_po_job has a value; then a job without a position
     * shows it, no job and no position hides it, and a position whose job id is 0 hides it. E.g. a
     * position with job id 0 and ajobscm filled is first shown, then hidden.
     */
    private void showJobInfoPlane() {
        IDataModel iDataModel = this.getModel();

        // 任职序列管理组织,任职序列,任职岗位都为空,任职发展序列面板隐藏
        if (HRObjectUtils.isEmpty(iDataModel.getValue("ajobscmorg")) && HRObjectUtils
            .isEmpty(iDataModel.getValue("ajobscm")) && HRObjectUtils
            .isEmpty(iDataModel.getValue("ba_po_job"))) {
            this.getView().setVisible(Boolean.FALSE, new String[] {AJOBSCMORGAP});
        } else {
            this.getView().setVisible(Boolean.TRUE, new String[] {AJOBSCMORGAP});
        }

        DynamicObject jobDy = (this.getModel().getDataEntity()).getDynamicObject("ba_po_job");
        DynamicObject posDy = (this.getModel().getDataEntity()).getDynamicObject("ba_po_position");
        if (Objects.isNull(posDy) && Objects.nonNull(jobDy)) {
            this.getView().setVisible(true, new String[] {AJOBSCMORGAP});
        }
        if (Objects.isNull(posDy) && Objects.isNull(jobDy)) {
            this.getView().setVisible(false, new String[] {AJOBSCMORGAP});
        }
        if (Objects.nonNull(posDy) && (posDy.getLong("job.id")) == 0L) {
            this.getView().setVisible(false, new String[] {AJOBSCMORGAP});
        }
    }

    /**
     * 工号唯一性校验
     *
     * @return 校验结果(提示消息)
     */
    private Optional<String> validEmployeeNo() {
        return IOnbrdCommonAppService.getInstance().vaildSameFieldByHom("ba_em_empnumber", this.getView());
    }

    /**
     * 设置合同工作地点，当"工作地点.五险一金"为是时
     */
    private void setContractLocation() {
        // Copies the base workplace into the contract workplace only when the base workplace is
        // flagged iscontractworkplace and no contract workplace is set, so an existing contract
        // workplace is never overwritten.
        DynamicObject baseLocDyo = this.getModel().getDataEntity()
            .getDynamicObject("ba_po_workplace");
        DynamicObject contractLocDyo = this.getModel().getDataEntity()
            .getDynamicObject("ba_po_ctrworkplace");
        if (Objects.isNull(baseLocDyo)) {
            return;
        }
        if (baseLocDyo.getBoolean("iscontractworkplace") && Objects.isNull(contractLocDyo)) {
            this.getModel().setValue("ba_po_ctrworkplace", baseLocDyo);
        }
    }

    /**
     * 目标岗位逻辑：带出任职序列及岗位的序列、族、类信息
     */
    private void setValueByAjob() {
        // Level and grade fields are enabled when a job or a position is present. Clearing the job
        // clears ajobscm and the sequence, family and class fields; setting it loads them from the
        // job's level and grade range info.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObject aJob = dataEntity.getDynamicObject("ba_po_job");
        DynamicObject aposition = dataEntity.getDynamicObject("ba_po_position");
        this.getView().setEnable(
            Boolean.valueOf(!HOMObjectUtils.isEmpty(aJob) || !HOMObjectUtils.isEmpty(aposition)),
            new String[] {"ajoblevel", "ajobgrade", "joblevelscm",
                "jobgradescm"});


        this.getModel().setValue(JOB, dataEntity.get("ba_po_job"));
        if (HRObjectUtils.isEmpty(dataEntity.get("ba_po_job"))) {
            this.getModel().setValue("ajobscm", null);
            this.getModel().setValue("jobseq", null);
            this.getModel().setValue("jobfamily", null);
            this.getModel().setValue("jobclass", null);
        } else {
            IBaseDataDomainService baseDataDomainService = IBaseDataDomainService.getInstance();
            Map<String, Object> jobInfoMap = baseDataDomainService.getJobLevelGradeRangeInfoByJobId(aJob.getLong("id"));
            // Without a position, ajobscm stays editable and is filled only when the job has
            // exactly one sequence, e.g. two sequences leave it empty for the user to pick from
            // the list that beforeF7Select limits to them; with a position, ajobscm comes from the
            // position's jobscm id.
            if (HRObjectUtils.isEmpty(aposition)) {
                this.getView().setEnable(Boolean.valueOf(true), new String[] {"ajobscm"});
                DynamicObjectCollection jobscms = (DynamicObjectCollection)jobInfoMap.get("jobscms");
                if (!CollectionUtils.isEmpty(jobscms) && jobscms.size() == 1) {
                    this.getModel().setValue("ajobscm",
                        jobscms.get(0).get("fbasedataid"));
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
     * 任职序列变更逻辑 : 任职序列为空时置空目标岗位
     */
    private void setValueByAjobscm() {
        // 无职位但有岗位时不处理
        DynamicObject jobDy = (this.getModel().getDataEntity()).getDynamicObject("ba_po_job");
        // With a job but no position nothing is cleared; otherwise an empty ajobscm clears
        // ba_po_job.
        DynamicObject posDy = (this.getModel().getDataEntity()).getDynamicObject("ba_po_position");
        if (Objects.isNull(posDy) && Objects.nonNull(jobDy)) {
            return;
        }

        DynamicObject dyo = this.getModel().getDataEntity();
        if (HRObjectUtils.isEmpty(dyo.getDynamicObject("ajobscm"))) {
            this.getModel().setValue("ba_po_job", "");
        }
    }

    /**
     * 任职发展序列变更逻辑 : 任职发展序列为空时置空任职序列和目标岗位
     */
    private void setValueByAjobscmorg() {
        // 无职位但有岗位时不处理
        DynamicObject jobDy = (this.getModel().getDataEntity()).getDynamicObject("ba_po_job");
        // An empty ajobscmorg clears both ajobscm and ba_po_job, except when a job is set without
        // a position.
        DynamicObject posDy = (this.getModel().getDataEntity()).getDynamicObject("ba_po_position");
        if (Objects.isNull(posDy) && Objects.nonNull(jobDy)) {
            return;
        }
        DynamicObject dyo = this.getModel().getDataEntity();
        if (HRObjectUtils.isEmpty(dyo.getDynamicObject("ajobscmorg"))) {
            this.getModel().setValue("ajobscm", "");
            this.getModel().setValue("ba_po_job", "");
        }
    }

    /**
     * 目标职位逻辑：带出行政组织、目标岗位
     */
    private void setValueByAPosition() {
        // On a position change the level fields follow whether a position is set, and ba_po_job is
        // cleared first so the job is always taken again from the position. With a position, its
        // boid goes to ba_po_positionbo, the admin org is filled from it only when empty and the
        // position is not standard (isstandardpos not "1"), and the job is copied from it.
        DynamicObject bill = this.getModel().getDataEntity();
        DynamicObject baPoPosition = bill.getDynamicObject("ba_po_position");
        this.getView().setEnable(Boolean.valueOf(!ObjectUtils.isEmpty(baPoPosition)),
            new String[] {"ajoblevel", "ajobgrade", "joblevelscm",
                "jobgradescm"});

        this.getModel().setValue("ba_po_job", null);
        if (baPoPosition != null) {
            this.getModel().setValue("ba_po_positionbo", baPoPosition.getLong("boid"));
            if (HRObjectUtils.isEmpty(this.getModel().getValue("ba_po_adminorg")) && !HRStringUtils
                .equals(baPoPosition.getString("isstandardpos"), "1")) {
                // The position's adminorg id is used as a business-object id and converted to its
                // current version id; a missing org or version gives 0, e.g. no adminorg sets both
                // ba_po_adminorg and ba_po_adminorgbo to 0.
                long adminOrgBoId = Optional.ofNullable(baPoPosition.getDynamicObject("adminorg"))
                    .map(dy -> dy.getLong("id")).orElse(0L);
                DynamicObject adminOrgDy = AdminOrgHrRepository.getInstance().getCurVIdByBoId(adminOrgBoId, "id");
                long adminOrgVId = Optional.ofNullable(adminOrgDy).map(dy -> dy.getLong("id")).orElse(0L);
                this.getModel().setValue("ba_po_adminorg", adminOrgVId);
                this.getModel().setValue("ba_po_adminorgbo", adminOrgBoId);
            }
            if (HRObjectUtils.isEmpty(this.getModel().getValue("ba_po_job"))) {
                this.getModel().setValue("ba_po_job", baPoPosition.get("job"));
            }
            Long baPoPositionId = baPoPosition.getLong("id");
            List<Long> baPoPositionIds = ImmutableList.of(baPoPositionId);
            List<DynamicObject> resultList =
                IHbpmDataDomainService.getInstance().getHrIpositionByVids("", baPoPositionIds);
            // The job sequence panel is shown only when the position lookup returns rows, and
            // ajobscm is locked because it comes from the position.
            this.getView().setVisible(Boolean.valueOf(!HRObjectUtils.isEmpty(resultList)), new String[] {AJOBSCMORGAP});
            this.getView().setEnable(Boolean.valueOf(false), new String[] {"ajobscm"});
        }
    }

    /**
     * Probation length and accounting method are enabled and required together when isprobation is
     * true, and disabled and optional otherwise; beforeDoOperation uses the same flag when
     * adjusting these values on save.
     */
    private void setIsprobation() {
        boolean isprobation = this.getModel().getDataEntity().getBoolean("isprobation");
        if (isprobation) {
            this.getView().setEnable(Boolean.valueOf(true), new String[] {"probationtime"});
            this.getView().setEnable(Boolean.valueOf(true), new String[] {"perprobationtime"});
            UpdateControlUtil.setMustInput(this.getView(),new String[] {"probationtime", "perprobationtime"},true);
        } else {
            this.getView().setEnable(Boolean.valueOf(false), new String[] {"probationtime"});
            this.getView().setEnable(Boolean.valueOf(false), new String[] {"perprobationtime"});
            UpdateControlUtil.setMustInput(this.getView(),new String[] {"probationtime", "perprobationtime"},false);
        }
    }

    /**
     * 劳动关系状态变更：人员属于非试用期员工时给出提示
     */
    private void changeLaborrelStatus(PropertyChangedArgs propertyChangedArgs) {
        // Shows a tip when a labor relation status is selected whose istrial flag is false;
        // clearing the status shows nothing.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        boolean isTrial = dataEntity.getBoolean("ba_e_laborrelstatus.istrial");
        // 获取劳动关系状态
        if (dataEntity.getDynamicObject("ba_e_laborrelstatus") != null) {
            if (!isTrial) {
                this.getView().showTipNotification(
                    ResManager.loadKDString("该人员属于非试用期员工，试用期已设置为否且清空试用期值。", "OnbrdInfoEdit_30", "hr-hom-formplugin",
                        new Object[0]));
            }
        }
    }

    /**
     * Sets initial control states from job and position: a job without a position loads the
     * responsible person, the superior field gets a hint, the job sequence panel is hidden when no
     * position is set, and three panels are always hidden.
     */
    private void setValueByApositionTye() {
        DynamicObject jobDy = (this.getModel().getDataEntity()).getDynamicObject("ba_po_job");
        DynamicObject posDy = (this.getModel().getDataEntity()).getDynamicObject("ba_po_position");

        // 上级字段提示
        Tips leaderTips = UpdateControlUtil.getTextTips(ResManager.loadKDString(
            "任职到主负责岗，则优先取上级岗位的人，如果上级岗位无人，则取上级部门主负责人；任职到非主负责岗，则优先取上级岗位的人，如果上级岗位无人，则取入职部门主负责人；任职到职位、标准岗位，则取入职部门主负责人。",
            "OnbrdInfoEdit_28", "hr-hom-formplugin", new Object[0]));

        if (Objects.isNull(posDy) && Objects.nonNull(jobDy)) {
            if (HOMObjectUtils.isEmpty((this.getModel().getDataEntity())
                .getDynamicObject("ba_po_job"))) {
                String[] levels = {"ajoblevel", "ajobgrade",
                    "joblevelscm", "jobgradescm"};
                this.getView().setEnable(Boolean.FALSE, levels);
            }
            IPersonFileIntegrateService.getInstance().getResponsible(this.getView());
        }
        UpdateControlUtil.setFieldTips(this.getView(), "ba_su_superior", leaderTips);
        if (HRObjectUtils.isEmpty(this.getModel().getValue("ba_po_position"))) {
            this.getView().setVisible(Boolean.valueOf(false), new String[] {AJOBSCMORGAP});
        }
        this.getView().setVisible(Boolean.valueOf(false),
            new String[] {FS_ONBOARDBASICINFO, FS_PERSONNELMATTERS, FS_LEADER1});
    }

    /**
     * Reacts to an admin org change. retFlag is true when the org was cleared or replaced by a
     * different non-empty org, and false when it is first set, e.g. empty to A gives false, A to B
     * or A to empty gives true. Then a non-standard position is cleared, otherwise the leader is
     * reset, and the org-derived fields are cleared or filled again.
     */
    private void setValueByAadminorg(PropertyChangedArgs propertyChangedArgs) {
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObject posDy = (this.getModel().getDataEntity()).getDynamicObject("ba_po_position");
        boolean retFlag =
            HRObjectUtils.isEmpty(changeData.getNewValue()) || !HRObjectUtils.isEmpty((changeData.getNewValue()))
                && !HRObjectUtils.isEmpty((changeData.getOldValue()))
                && !HRObjectUtils.equals(changeData.getNewValue(), changeData.getOldValue());

        if (retFlag && Objects.nonNull(posDy) && posDy.getString("isstandardpos").equals("0")) {
            this.getModel().setValue("ba_po_position", null);
        } else if (retFlag) {
            //清空选定组织，主负责人置空
            OnBrdHandleHelper.setLeader(this.getView());
        }
        this.getView().getModel().setValue("responsible", "");
        DynamicObject aAdminOrg = dataEntity.getDynamicObject("ba_po_adminorg");
        this.getModel().setValue("ba_a_org", null);
        // With no org every org-derived field is cleared, and the superior only for a standard
        // position; the method returns before the responsible person is loaded again.
        if (HRObjectUtils.isEmpty(aAdminOrg)) {
            this.getModel().setValue("ba_a_manageadminorg", null);
            this.getModel().setValue("ba_a_manageadminorgbo", null);
            this.getModel().setValue("acompany", null);
            this.getModel().setValue("acompanybo", null);
            this.getModel().setValue("ba_po_adminorgbo", null);
            this.getView().getModel().setValue("responsible", "");
            if (Objects.nonNull(posDy) && posDy.getString("isstandardpos").equals("1")) {
                this.getView().getModel().setValue("ba_su_superior", null);
            }
            return;
        } else {
            this.getModel().setValue("ba_a_manageadminorg", aAdminOrg);
            this.getModel().setValue("ba_a_manageadminorgbo", aAdminOrg.getLong("boid"));
            this.getModel().setValue("ba_po_adminorgbo", aAdminOrg.getLong("boid"));

            // ba_a_org is read from the init service's HR business-unit map, keyed by the bill id.
            DynamicObject onbrdBill = this.getModel().getDataEntity();
            DynamicObject[] onbrdBillInfos = new DynamicObject[] {onbrdBill};
            IOnbrdInfoInitService onbrdInfoInitService = new OnbrdInfoInitService();
            Map<Long, DynamicObject> hrBuOrgMap = onbrdInfoInitService.getHRBuOrgMap(onbrdBillInfos);

            Long onbrdBillId = onbrdBill.getLong("id");
            this.getModel().setValue("ba_a_org", hrBuOrgMap.get(onbrdBillId));

            Long adminOrgBoId = aAdminOrg.getLong("boid");
            // Company version and id come from the admin org's belongcompany; when the lookup has
            // no entry for the boid both are set to 0.
            Map<Long, DynamicObject> orgCompanyMap =
                IBaseDataDomainService.getInstance().queryAdminOrgInfos(ImmutableList.of(adminOrgBoId));
            this.getModel().setValue("acompany",
                Objects.nonNull(orgCompanyMap.get(adminOrgBoId))
                    ? orgCompanyMap.get(adminOrgBoId).getLong("belongcompany.sourcevid") : 0L);
            this.getModel().setValue("acompanybo",
                Objects.nonNull(orgCompanyMap.get(adminOrgBoId)) ? orgCompanyMap.get(adminOrgBoId)
                    .getLong("belongcompany.id") : 0L);
            // The org's workplace becomes the base workplace only when none is set and the
            // workplace record is flagged ispermanworkplace.
            DynamicObject baseLocDyo = aAdminOrg.getDynamicObject("workplace");
            if (!Objects.isNull(baseLocDyo) && Objects.isNull(this.getModel().getValue("ba_po_workplace"))) {
                DynamicObject baseDyo = IBaseDataDomainService.getInstance()
                    .getBaseDataInfoByNumber("hbss_workplace", baseLocDyo.getString("number"), "ispermanworkplace");
                if (!Objects.isNull(baseDyo) && baseDyo.getBoolean("ispermanworkplace")) {
                    this.getModel().setValue("ba_po_workplace", baseLocDyo);
                }
            }
        }
        // The responsible person is loaded again only on the non-empty org path.
        IPersonFileIntegrateService.getInstance().getResponsible(this.getView());
    }

    /**
     * 输入证件类型、证件号码后，校验证件号码有效性
     *
     * @return 校验结果(提示消息)
     */
    private Optional<String> validateCreNumber() {
        // Returns a message when the number fails format validation or the domain service reports
        // a conflict, otherwise empty, including when number or type is missing. A format error
        // shows an error notification and a conflict a tip. For the ID card type with no gender
        // yet, gender is taken from the number.
        DynamicObject dynamicObjectPage = this.getView().getModel().getDataEntity();
        DynamicObject credentialsType = dynamicObjectPage.getDynamicObject("certificatetype");
        String credentialsNumber = dynamicObjectPage.getString("certificatenumber");
        if (HRStringUtils.isEmpty(credentialsNumber)) {
            return Optional.empty();
        }
        if (credentialsType == null) {
            return Optional.empty();
        }

        boolean isPass = new CertificatePageServiceImpl().validateCreNumber(credentialsType, credentialsNumber);
        if (!isPass) {
            // 不符合证件号码格式，界面提示
            String msg = ResManager.loadKDString("证件号码格式有误，请重新填写。", "OnbrdInfoEdit_0", "hr-hom-formplugin", new Object[0]);
            this.getView().showErrorNotification(msg);
            return Optional.of(msg);
        }
        //从格式正确的身份证号码中解析性别
        long creType = credentialsType.getLong("id");
        DynamicObject gender = dynamicObjectPage.getDynamicObject("gender");
        if (HcfCanCreConstants.CREDENTIALSTYPE_ID_IDCARD.longValue() == creType && Objects.isNull(gender)) {
            setValueByIdCardNumber(credentialsNumber);
        }
        // The conflict check receives the current bill id and the type id as a string together
        // with the number.
        Optional<String> certNumInfo = IOnbrdBillDomainService.getInstance()
            .validateCertNum(dynamicObjectPage.getLong("id"), credentialsType.getString("id"), credentialsNumber);
        if (certNumInfo.isPresent()) {
            this.getView().showTipNotification(certNumInfo.get());
            return certNumInfo;
        }
        return Optional.empty();
    }

    /**
     * 邮箱校验
     *
     * @return 校验结果(提示消息)
     */
    private Optional<String> validateEmail() {
        return IOnbrdCommonAppService.getInstance().vaildSameFieldByHom("peremail", this.getView());
    }

    /**
     * 手机号校验
     *
     * @return 校验结果(提示消息)
     */
    private Optional<String> validatePhone() {
        DynamicObject dynamicObjectPage = this.getView().getModel().getDataEntity();
        String phone = dynamicObjectPage.getString("phone");
        if (HRStringUtils.isEmpty(phone)) {
            return Optional.empty();
        }
        return IOnbrdCommonAppService.getInstance().vaildSameFieldByHom("phone", this.getView());
    }

    /**
     * Registers this plugin for F7 selection on affaction and ajobscm; beforeF7Select only adds a
     * filter for ajobscm, so affaction selection passes unchanged.
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        BasedataEdit affactionEdit = this.getView().getControl("affaction");
        affactionEdit.addBeforeF7SelectListener(this);
        BasedataEdit ajobscm = this.getView().getControl("ajobscm");
        ajobscm.addBeforeF7SelectListener(this);
    }

    /**
     * For ajobscm the list is limited to the selected job's sequences, e.g. sequences 11 and 12
     * give id in (11, 12); with no job or no sequences the filter id = 0 is added, so only a
     * record with id 0 could match.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String propertyName = beforeF7SelectEvent.getProperty().getName();
        QFilter filter = null;
        switch (propertyName) {
            case "ajobscm":
                Set<Long> jobscmIds = getJobscmIdsByJob();
                if (!CollectionUtils.isEmpty(jobscmIds)) {
                    filter = new QFilter("id", "in", jobscmIds);
                } else {
                    filter = new QFilter("id", "=", 0L);
                }
                break;
            default:
                break;
        }
        if (!HRObjectUtils.isEmpty(filter)) {
            beforeF7SelectEvent.getCustomQFilters().add(filter);
        }
    }

    /**
     * Collects the fbasedataid ids of the job's jobscm collection; a missing job gives an empty
     * set.
     */
    private Set<Long> getJobscmIdsByJob() {
        DynamicObject aJob = getModel().getDataEntity().getDynamicObject("ba_po_job");
        if (aJob == null) {
            return Sets.newHashSet();
        }
        DynamicObjectCollection jobscms = (DynamicObjectCollection)aJob.get("jobscm");
        return jobscms.stream()
            .map(jobscm -> ((DynamicObject)jobscm.get("fbasedataid")).getLong("id"))
            .collect(Collectors.toSet());
    }

    /**
     * When the page closes in edit status, the lock on the bill id for hom_onbrdinfo is released
     * through the common service.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent beforeClosedEvent) {
        super.beforeClosed(beforeClosedEvent);
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (HRStringUtils.equalsIgnoreCase(status.name(), "EDIT")) {
            Long onbrdBillId = this.getModel().getDataEntity().getLong("id");
            IOnbrdCommonAppService.getInstance().releaseLockWithOnbrdBill(onbrdBillId, "hom_onbrdinfo");
        }
        if (OperationStatus.ADDNEW.equals(status)) {
        }
    }

    /**
     *   改变头像回调
     */
    private void changeHeadPhoto () {
        // Runs face detection on the uploaded photo when the picture path is non-empty and the
        // recognition service is enabled; a result that is not a proper face photo only shows a
        // tip and keeps the picture.
        String relativeUrl = this.getModel().getDataEntity().getString("picturefield");
        if (HRStringUtils.isEmpty(relativeUrl)) {
            return;
        }
        String imageUrl = FileServiceUtils.getImageFullUrl(relativeUrl);
        //判断是否具有算法调用权限
        IHomToCvpAppService cvpAppService = IHomToCvpAppService.getInstance();
        boolean enabled = cvpAppService.ocrIsEnable();
        if (!enabled) {
            //无权限时不做提示
            return;
        }
        FaceDetectResult faceDetectResult = IHomFaceDetectService.getInstance().detectFaceImage(imageUrl);
        LOG.info("===faceDetectResult.errorCode:{}===", faceDetectResult.getErrorCode());
        LOG.info("===faceDetectResult.description:{}==", faceDetectResult.getDescription());
        if (!faceDetectResult.isRightFacePhoto()) {
            this.getView().showTipNotification(
                ResManager.loadKDString("未识别到人像内容，请上传人像图片。", "OnbrdInfoEdit_7", "hr-hom-formplugin",
                    new Object[0]));
        }
    }

    /**
     * 设置变动取值
     */
    private void setChgDefaultData() {
        // Loads change-rule data for the selected affaction and applies its allowed values for
        // labor relation type and status through setValue; no affaction or no rule data falls back
        // to the field defaults. With rule data, the management admin org is also defaulted from
        // ba_po_adminorg when still empty.
        DynamicObject chgDyo = this.getModel().getDataEntity().getDynamicObject("affaction");
        if (Objects.isNull(chgDyo)) {
            setValue(null);
            return;
        }
        Long pkId = (Long)chgDyo.getLong("id");
        List<Long> ids = new ArrayList<>();
        ids.add(pkId);
        Tuple<Map<Long, Map<String, List<Long>>>, Map<Long, Map<String, String>>> chgRuleInfo =
            IPersonFileIntegrateService.getInstance().getChgRuleInfo(ids);
        Map<Long, Map<String, List<Long>>> infoMap = chgRuleInfo.item1;
        if (infoMap == null || infoMap.isEmpty()) {
            LOG.info("setChgDefaultData_null");
            setValue(null);
            return;
        }
        Map<String, List<Long>> ruleMap = infoMap.get(pkId);
        setValue(ruleMap);
        DynamicObject aAdminOrg = this.getModel().getDataEntity().getDynamicObject("ba_po_adminorg");
        if (aAdminOrg != null && this.getModel().getDataEntity().get("ba_a_manageadminorg") == null) {
            this.getModel().setValue("ba_a_manageadminorg", aAdminOrg);
            this.getModel().setValue("ba_a_manageadminorgbo", aAdminOrg.getLong("boid"));
        }
    }

    /**
     * For each of the two labor relation fields: one allowed id is set directly; with several, the
     * field default is kept only if it is among them, else the field is cleared; with no rule
     * entry the default is used. E.g. allowed [5, 7] with default 7 keeps 7, default 9 clears the
     * field.
     */
    private void setValue(Map<String, List<Long>> ruleMap) {
        List<String> list = Lists.newArrayList(new String[] {"ba_e_laborreltype", "ba_e_laborrelstatus"});
        list.forEach(str -> {
            Object dyDefaultValue = DefaultValueUtil.getDyDefaultValue(getModel(), str);
            if (!CollectionUtils.isEmpty(ruleMap)) {
                List<Long> valueIds = ruleMap.get(str);
                if (!CollectionUtils.isEmpty(valueIds)) {
                    if (valueIds.size() == 1) {
                        getModel().setValue(str, ruleMap.get(str).get(0));
                    } else if (dyDefaultValue instanceof DynamicObject && valueIds
                            .contains(((DynamicObject)dyDefaultValue).getLong("id"))) {
                        getModel().setValue(str, dyDefaultValue);
                    } else if (dyDefaultValue instanceof Long && valueIds.contains(dyDefaultValue)) {
                        getModel().setValue(str, dyDefaultValue);
                    } else {
                        getModel().setValue(str, null);
                    }
                    // Ends this field's lambda so the default below does not overwrite the rule
                    // result.
                    return;
                }
            }
            getModel().setValue(str, dyDefaultValue);
        });
    }

    /**
     * 根据身份证信息设置性别
     *
     */
    private void setValueByIdCardNumber(String idCardNumber) {
        // Gender is set from the parsed ID number, male when getGender is true; a number that does
        // not parse leaves gender unchanged.
        IDCardInfo idCardInfo = IDCardUtils.parse(idCardNumber);
        if (Objects.nonNull(idCardInfo)) {
            HbssSexEnum hbssSex = idCardInfo.getGender() ? HbssSexEnum.MALE : HbssSexEnum.FEMALE;
            this.getModel().setValue("gender", hbssSex.getId());
            this.getView().updateView("gender");
        }
    }

    /**
     * 获取任职资格-序列名称
     */
    private void setJobClassLongName() {
        // Uses the job's boid and its bsed date to look up the long class name; an empty job
        // leaves jobclasslongname untouched.
        DynamicObject job = (DynamicObject) getModel().getValue(JOB);
        if (!HRObjectUtils.isEmpty(job)) {
            long jobBoId = job.getLong("boid");
            Map<Long, String> jobClassLongNameMap = IHrmpExternalService.getInstance()
                    .queryJobClassLongNameByJobAndBsedToMap(Lists.newArrayList(jobBoId), job.getDate("bsed"));
            this.getModel().setValue("jobclasslongname", jobClassLongNameMap.get(jobBoId));
        }
    }

    /**
     * 岗位变更后重新加载任职资格-序列名称
     *
     * @param propertyChangedArgs 岗位变更参数
     */
    private void changeWithJob(PropertyChangedArgs propertyChangedArgs) {
        this.setJobClassLongName();
    }

    /**
     * 待入职信息验证是否存在于黑名单
     *
     * @param ignorePagePache   是否忽略页面已忽略比对
     * @param isButton          是否是按钮操作触发的二次弹窗
     * @return  true/验证通过      false/验证不通过
     */
    private Boolean blackListValid(boolean ignorePagePache, boolean isButton) {
        // Returns true when blacklist checking is disabled or nothing matches. The error level
        // runs first and on a match always opens the confirmation at level "1"; the warning level
        // opens it at level "2" unless an ignore reason is cached for that blacklist id. isButton
        // picks the parent-view dialog, and ignorePagePache forces the warning dialog even when a
        // reason is cached.
        long orgId = getModel().getDataEntity().getLong("org.id");
        // 1.获取单据页面 组织的黑名单校验设置
        BlacklistConfigDTO config = BlackListConfigUtil.getBlackListConfig(orgId);
        // Only an explicit FALSE disables the check; a null flag still runs it.
        if (Boolean.FALSE.equals(config.getEnableBlacklistValid())) {
            return true;
        }
        // 2.1 验证禁止录入的校验
        BlacklistConfigDTO.ValidFieldDTO eConfigDto = config.getErrorValidFieldDto();
        // An empty field map, which results when any enabled field is blank, skips this level
        // without a lookup.
        Map<String, Object> checkedFieldMap = buildValidFieldDto(eConfigDto);
        IBlackListService blackListService = IBlackListService.getInstance();
        if (!HRMapUtils.isEmpty(checkedFieldMap)) {
            Map<String, Object> invokeResult = blackListService.queryBlackListSingle(checkedFieldMap);
            if (!HRMapUtils.isEmpty(invokeResult)) {
                // 验证不通过，弹出二次确认框
                if (isButton) {
                    showBlacklistValidConfirmForButton(invokeResult, "1");
                } else {
                    showBlacklistValidConfirm(invokeResult, "1");
                }
                return Boolean.FALSE;
            }
        }
        // 2.2 验证提示提醒的校验
        BlacklistConfigDTO.ValidFieldDTO wConfigDto = config.getWarnValidFieldDto();
        checkedFieldMap = buildValidFieldDto(wConfigDto);
        if (!HRMapUtils.isEmpty(checkedFieldMap)) {
            Map<String, Object> invokeResult = blackListService.queryBlackListSingle(checkedFieldMap);
            if (!HRMapUtils.isEmpty(invokeResult)) {
                // The blacklist record id is the page-cache key under which closedCallBack stores
                // the user's ignore reason.
                String blackListId = String.valueOf(invokeResult.get("id"));
                // 3. 验证页面缓存的已忽略数据, 无忽略数据，弹出二次确认框
                if (ignorePagePache || hasNotValidBlackList(blackListId)) {
                    if (isButton) {
                        showBlacklistValidConfirmForButton(invokeResult, "2");
                    } else {
                        showBlacklistValidConfirm(invokeResult, "2");
                    }
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns true when no ignore reason is cached for the id. A cached reason is copied onto the
     * bill and the blacklist status set to pass as a side effect of the check.
     */
    private boolean hasNotValidBlackList(String blackListId) {
        String hasIgnore = getPageCache().get(blackListId);
        // 已忽略原因为空时，进入校验逻辑， 弹出二次确认框
        if (HRStringUtils.isBlank(hasIgnore)) {
            return true;
        }
        // 已忽略原因非空时，不进入校验逻辑， 同时将黑名单状态改成通过
        getModel().setValue("ignorereason", hasIgnore);
        getModel().setValue("passblackliststatus", OnbrdBlackListStatusEnum.PASS.getValue());
        return false;
    }

    /**
     * Builds lookup criteria from the fields the level enables. If any enabled field is blank the
     * whole map is empty, e.g. name and phone enabled with phone blank gives an empty map although
     * the name is filled. The certificate contributes both cardtype and cardnumber.
     */
    private Map<String, Object> buildValidFieldDto(BlacklistConfigDTO.ValidFieldDTO configDto) {
        DynamicObject dataEntity = getModel().getDataEntity();
        Map<String, Object> checkedFieldMap = new HashMap<>(8);
        // 姓名
        String name = dataEntity.getString("ba_em_name");
        // 证件类型
        Long certificateType = dataEntity.getLong("certificatetype.id");
        // 证件号码
        String certificateNumber = dataEntity.getString("certificatenumber");
        // 手机号
        String phone = dataEntity.getString("phone");
        // 邮箱
        String email = dataEntity.getString("peremail");
        if (Boolean.TRUE.equals(configDto.getName())) {
            if (HRStringUtils.isBlank(dataEntity.getString("ba_em_name"))) {
                return Collections.emptyMap();
            }
            checkedFieldMap.put("name", name);
        }
        if (Boolean.TRUE.equals(configDto.getCertificate())) {
            if (HRStringUtils.isBlank(certificateNumber) || HRObjectUtils.isEmpty(certificateType)) {
                return Collections.emptyMap();
            }
            checkedFieldMap.put("cardtype", certificateType);
            checkedFieldMap.put("cardnumber", certificateNumber);
        }
        if (Boolean.TRUE.equals(configDto.getPhone())) {
            if (HRStringUtils.isBlank(phone)) {
                return Collections.emptyMap();
            }
            checkedFieldMap.put("phone", phone);
        }
        if (Boolean.TRUE.equals(configDto.getEmail())) {
            if (HRStringUtils.isBlank(email)) {
                return Collections.emptyMap();
            }
            checkedFieldMap.put("email", email);
        }
        return checkedFieldMap;
    }

    /**
     * Opens the confirmation modal from this view at most once at a time: hasOpenValidBlackForm is
     * set after showing and cleared in closedCallBack, so further field edits while it is open do
     * not stack dialogs.
     */
    private void showBlacklistValidConfirm(Map<String, Object> blackListInfo, String validLevel) {
        if (!HRStringUtils.isBlank(getView().getPageCache().get("hasOpenValidBlackForm"))) {
            return;
        }
        FormShowParameter formShowParameter = setValidFormShowParameter(blackListInfo, validLevel);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "hom_blacklistvalidconfirm"));
        getView().showForm(formShowParameter);
        getView().getPageCache().put("hasOpenValidBlackForm", "true");
    }

    /**
     * Variant that clears the open flag and shows the modal from the parent view, with its close
     * callback addressed by class name to OnbrdBodyHandleInfoPlugin, so the answer goes to that
     * plugin rather than to this one.
     */
    private void showBlacklistValidConfirmForButton(Map<String, Object> blackListInfo, String validLevel) {
        getView().getPageCache().remove("hasOpenValidBlackForm");
        FormShowParameter formShowParameter = setValidFormShowParameter(blackListInfo, validLevel);
        formShowParameter.setCloseCallBack(new CloseCallBack("kd.hr.hom.formplugin.web.personmange.OnbrdBodyHandleInfoPlugin",
            "hom_blacklistvalidconfirm"));
        getView().getParentView().showForm(formShowParameter);
    }

    /**
     * Shared modal setup: the matched blacklist map and the level, "1" from the error check or "2"
     * from the warning check, are passed as custom parameters.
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

    /**
     * 根据是否干部设置干部类型是否必录
     */
    private void setCadreInfo(PropertyChangedArgs args) {
        // Only the first change row's new value is read to decide whether cadretype is required.
        ChangeData changeData = args.getChangeSet()[0];

        if((Boolean)changeData.getNewValue()) {
            UpdateControlUtil.setMustInput(this.getView(),new String[] {"cadretype"}, true);
        } else {
            UpdateControlUtil.setMustInput(this.getView(),new String[] {"cadretype"}, false);
        }


    }

    /**
     * 关闭回调处理
     *
     * @param event 事件
     */
    @Override
    public void closedCallBack(final ClosedCallBackEvent event) {
        // Handles two dialogs. Any non-empty return from hom_againrisktip closes the parent page
        // and opens the re-entry application from the certificate data cached by
        // formerEmployeeValid; hom_blacklistvalidconfirm clears the open-dialog flag and records
        // the user's decision.
        super.closedCallBack(event);
        String actionId = event.getActionId();
        Object returnData = event.getReturnData();
        if ("hom_againrisktip".equals(actionId)) {
            if (HRObjectUtils.isEmpty(returnData)) {
                return;
            }
            IFormView parentView =
                this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
            if (parentView != null) {
                parentView.close();
                getView().sendFormAction(parentView);
            }
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setCaption(ResManager.loadKDString("新增再入职申请", "OnbrdInfoEdit_19", "hr-hom-formplugin", new Object[0]));
            // 加载独立的正常再入职详情页面
            showParameter.setFormId("hom_persononbrdhandlebody");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setStatus(OperationStatus.ADDNEW);
            showParameter.setPageId(this.getView().getPageId() + "hom_persononbrdhandlebody");
            // 证件类型
            String certificatetypeId = getPageCache().get("certificatetype.id");
            // Cached values are strings; an empty one becomes null and the rest are parsed back to
            // Long.
            showParameter.setCustomParam("certificatetype.id",
                    HRStringUtils.isEmpty(certificatetypeId) ? null : Long.valueOf(certificatetypeId));
            // 证件号码
            showParameter.setCustomParam("certificatenumber", getPageCache().get("certificatenumber"));
            // 入职单ID
            showParameter.setCustomParam("onbrdid", "0");
            // 候选人ID
            showParameter.setCustomParam("candidateid", "0");
            // 再入职标志
            showParameter.setCustomParam("viewtype", ViewTypeEnum.AGAIN.getCode());
            // 正常再入职标志
            showParameter.setCustomParam("routine_skip", Boolean.TRUE);
            // 重入的人员信息行id，对应页面的字段为BB_EM_TID
            String bb_em_tid = getPageCache().get("bb_em_tid");
            showParameter.setCustomParam("bb_em_tid", HRStringUtils.isEmpty(bb_em_tid) ? null : Long.valueOf(bb_em_tid));
            this.getModel().setDataChanged(false);
            this.getView().showForm(showParameter);
            return;
        }

        // For the remaining actions a null return is ignored.
        if (Objects.isNull(returnData)) {
            return;
        }
        if ("hom_blacklistvalidconfirm".equals(actionId)) {
            getView().getPageCache().remove("hasOpenValidBlackForm");
            Map<String, String> returnDataMap = (Map<String, String>)returnData;
            String btnKey = returnDataMap.get("btnKey");
            String blackListId = returnDataMap.get("blackListId");
            // 忽略原因
            String ignoreReason = returnDataMap.get("ignorereason");
            // 黑名单表单页面点击了确认按钮，主页面将保存的数据更新
            if ("btnok".equals(btnKey)) {
                // Confirming caches the ignore reason under the blacklist id so
                // hasNotValidBlackList skips this warning next time, marks the bill as passed, and
                // resumes the former-employee lookup that the failed blacklist check had stopped.
                getView().getPageCache().put(blackListId, ignoreReason);
                getModel().setValue("ignorereason", ignoreReason);
                getModel().setValue("passblackliststatus", OnbrdBlackListStatusEnum.PASS.getValue());
                formerEmployeeValid();
            } else if ("btnno".equals(btnKey) || "btncancel".equals(btnKey)) {
                // 黑名单表单页面，用户不通过，将保存数据同步到主页面
                getModel().setValue("ignorereason", null);
                // No or cancel clears the ignore reason and marks the bill as not passed; the
                // former-employee lookup is not resumed.
                getModel().setValue("passblackliststatus", OnbrdBlackListStatusEnum.NO_PASS.getValue());
            }
        }
    }
}
