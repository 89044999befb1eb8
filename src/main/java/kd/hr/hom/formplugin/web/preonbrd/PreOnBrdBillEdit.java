/*
 * Edit-form plugin for a pre-onboarding bill whose "entryentity" rows each describe one candidate.
 * propertyChanged routes each field change through a name-keyed map to handlers that fill
 * dependent row values: position fills admin org, job and job scm; admin org fills company; change
 * action fills rule fields. F7 pickers on entry fields are narrowed by the row's chosen change
 * action. When new data is created, a default change-action id is computed once, kept in the page
 * cache and stamped on every added row. Before each operation the entries are serialized into an
 * operation variable, and after a successful save, submit or unsubmit the form switches to view
 * and refreshes.
 */
package kd.hr.hom.formplugin.web.preonbrd;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DefaultValueCalculator;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.EntryGridSetRowDataListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hom.business.application.service.hpfs.IPersonFileIntegrateService;
import kd.hr.hom.business.application.service.impl.page.CertificatePageServiceImpl;
import kd.hr.hom.business.domain.service.common.IBaseDataDomainService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.constant.PreOnBrdFieldConstants;
import kd.hr.hom.common.util.DateUtils;
import kd.hr.hom.common.util.EmpJobRelUtils;
import kd.hr.hom.common.util.HomHpfsAffActionUtils;
import kd.hr.hom.common.util.PreOnBrdCommonUtil;
import kd.hr.hom.common.util.UpdateControlUtil;
import kd.hr.hom.formplugin.common.PreOnBrdHelper;
import kd.hr.hom.formplugin.common.PropertyChange;
import kd.hr.hpfs.common.constants.ChgActionConstants;
import kd.sdk.hr.haos.business.repository.AdminOrgHrRepository;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;

import org.apache.commons.lang3.ObjectUtils;

/**
 * @Description 预入职申请单插件
 */
public final class PreOnBrdBillEdit extends HRCoreBaseBillEdit implements EntryGridSetRowDataListener, BeforeF7SelectListener {

    /**
     * Page-cache key for the default change-action id, stored as a string where "" means none;
     * calcAffActionIdPutPageCache writes it and afterAddRow reads it.
     */
    private static final String DEFAULT_AFFACTION = "defaultAffaction";
    /**
     * Maps a property name to its handler; propertyChanged looks names up here, so a property with
     * no entry gets no extra handling.
     */
    private final Map<String, PropertyChange> propertyChangedMap;

    public PreOnBrdBillEdit() {
        // The handlers are method references bound to this instance, so the map is built per
        // plugin; ImmutableMap's builder rejects a duplicate key at build time, and the result is
        // copied into a mutable ConcurrentHashMap.
        propertyChangedMap = new ConcurrentHashMap<>(ImmutableMap.<String, PropertyChange>builder()
                .put("isprobation", this::changeWithIsprobation)
                .put("ajob", this::changeWithJob)
                .put("aposition", this::changeWithPosition)
                .put("paffaction", this::changeWithAffaction)
                .put("aadminorg", this::changeWithAdminOrg)
                .put("plaborrelstatus", this::changeWithLaborrelstatus)
                .put("name", this::changeWithName)
                .put("certificatenumber", this::changeWithCertificate)
                .build()
        );
    }

    /**
     * 变动操作改变时设置规则默认值
     */
    private void changeWithAffaction(PropertyChangedArgs changedArgs) {
        setChgDefaultData(changedArgs);
    }

    /**
     * Reads the change action from the changed row, asks the person-file service for its rule data
     * and writes it into the row's rule fields; only the first entry of the change set is
     * processed.
     */
    private void setChgDefaultData(PropertyChangedArgs propertyChangedArgs) {
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        int rowIndex = changeData.getRowIndex();
        DynamicObject entryEntityDy = this.getModel().getEntryEntity("entryentity").get(rowIndex);
        DynamicObject chgDyo = entryEntityDy.getDynamicObject("paffaction");
        // Clearing the change action clears every rule field through setValue(null, ...).
        if (Objects.isNull(chgDyo)) {
            setValue(null, rowIndex);
            return;
        }
        Long pkId = chgDyo.getLong("id");
        List<Long> ids = new ArrayList<>();
        ids.add(pkId);
        // item1 maps action id to field name to candidate ids; item2 is not read here.
        Tuple<Map<Long, Map<String, List<Long>>>, Map<Long, Map<String, String>>> chgRuleInfo = IPersonFileIntegrateService.getInstance().getChgRuleInfo(ids);
        // 获取数据规则
        Map<Long, Map<String, List<Long>>> infoMap = chgRuleInfo.item1;
        // When the service returns no rules, the rule fields are cleared so values from a
        // previously chosen action do not remain.
        if (infoMap == null || infoMap.isEmpty()) {
            setValue(null, rowIndex);
            return;
        }
        // ruleMap is null when the action id is not a key, and setValue then clears every field.
        Map<String, List<Long>> ruleMap = infoMap.get(pkId);
        setValue(ruleMap, rowIndex);
    }

    /**
     * Each field named in RULEDATA_NAME is first cleared and then set only when its rule lists
     * exactly one id. For example {f: [5]} sets f to 5, while {f: [5, 7]} or {f: []} leaves f
     * empty for the user to choose.
     */
    private void setValue(Map<String, List<Long>> ruleMap, int idx) {
        Arrays.stream(PreOnBrdFieldConstants.RULEDATA_NAME).forEach(str -> {
            if (ruleMap == null) {
                this.getModel().setValue(str, null, idx);
                return;
            }
            this.getModel().setValue(str, null, idx);
            if (ruleMap.get(str) != null && ruleMap.get(str).size() == 1) {
                this.getModel().setValue(str, ruleMap.get(str).get(0), idx);
            }
        });

    }


    /**
     * Entry fields whose F7 pickers get this plugin as listener; beforeF7Select filters them by
     * the row's change action.
     */
    private static final Set<String> F7_SELECT_SET = Collections.unmodifiableSet(
            new CopyOnWriteArraySet<>(Lists.newArrayList(
                    "paffaction",
                    "plaborreltype",
                    "plaborrelstatus"
            ))
    );

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 单据分录字段f7监听
        for (String number : F7_SELECT_SET) {
            // getControl can return nothing for a field missing from the layout, so only controls
            // that exist are registered.
            BasedataEdit basedataEdit = this.getControl(number);
            if (Objects.nonNull(basedataEdit)) {
                basedataEdit.addBeforeF7SelectListener(this);
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The default change action is worked out once per new bill, so afterAddRow only reads the
        // cached id.
        calcAffActionIdPutPageCache();
    }

    /**
     * 姓名输入框置换空格
     */
    private void changeWithName(PropertyChangedArgs propertyChangedArgs) {
        // The new value is cast to a locale collection, one object per language, and each object's
        // "name" is trimmed in place.
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        LocaleDynamicObjectCollection newValueColl = (LocaleDynamicObjectCollection) changeData.getNewValue();
        for (DynamicObject newValue : newValueColl) {
            newValue.set("name", newValue.getString("name").trim());
        }
    }

    /**
     * 雇佣状态改变触发试用期改变
     */
    private void changeWithLaborrelstatus(PropertyChangedArgs propertyChangedArgs) {
        setValueByLaborrelstatus(propertyChangedArgs);
    }

    /**
     * Any change of labor-relation status turns probation on for the changed row and recomputes
     * its transdate from the row through DateUtils.setTransDate.
     */
    private void setValueByLaborrelstatus(PropertyChangedArgs propertyChangedArgs) {
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        int rowIndex = changeData.getRowIndex();
        DynamicObject dynamicObject = this.getModel().getEntryEntity("entryentity").get(rowIndex);
        setProbationView(rowIndex, dynamicObject);

    }

    private void setProbationView(int rowIndex, DynamicObject dynamicObject) {
        this.getModel().setValue("isprobation", Boolean.TRUE, rowIndex);
        this.getModel().setValue("transdate", DateUtils.setTransDate(dynamicObject), rowIndex);
        // Makes both probation-time fields mandatory, which matches setIsprobation with a true
        // flag.
        UpdateControlUtil.setMustInput(getView(), new String[]{"probationtime", "perprobationtime"}, true);
    }

    /**
     * 行政组织改变
     */
    private void changeWithAdminOrg(PropertyChangedArgs propertyChangedArgs) {
        setValueByAdminOrg(propertyChangedArgs);

    }


    /**
     * Recomputes the row's organisation-derived fields when its admin org changes: it may drop a
     * non-standard position, then sets aadminorgbo, acompany and acompanybo.
     */
    private void setValueByAdminOrg(PropertyChangedArgs propertyChangedArgs) {
        // This call passes no row index, unlike the row-indexed writes below.
        this.getModel().setValue("acompany", null);
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        int rowIndex = changeData.getRowIndex();
        DynamicObject entryEntityDy = this.getModel().getEntryEntity("entryentity").get(rowIndex);
        DynamicObject posDy = entryEntityDy.getDynamicObject("aposition");
        // retFlag is true when the org was cleared, or replaced by a different non-empty org. For
        // example old null to new A gives false, A to B gives true, and A to null gives true.
        boolean retFlag = HRObjectUtils.isEmpty(changeData.getNewValue()) || (!HRObjectUtils.isEmpty(changeData.getNewValue())
                && !HRObjectUtils.isEmpty(changeData.getOldValue())
                && !HRObjectUtils.equals(changeData.getNewValue(), changeData.getOldValue()));
        // A position with isstandardpos "0" is dropped together with its business-object
        // reference, because changeWithPosition takes the row's org from such positions. A
        // standard position is kept.
        if (retFlag && Objects.nonNull(posDy) && posDy.getString("isstandardpos").equals("0")) {
            this.getModel().setValue("aposition", null, rowIndex);
            this.getModel().setValue("apositionbo", null, rowIndex);
        }
        // Reads the row again after the writes above.
        DynamicObject dynamicObject = this.getModel().getEntryEntity("entryentity").get(rowIndex);
        DynamicObject adminOrg = (DynamicObject) changeData.getNewValue();
        // When the org was cleared, the method stops here and does not set the company fields
        // again.
        if (ObjectUtils.isEmpty(adminOrg)) {
            return;
        }
        //行政组织业务实体
        this.getModel().setItemValueByID(dynamicObject.getDataEntityType().getProperties().get("aadminorgbo"), dynamicObject, adminOrg.getLong("boid"));
        // belongcompany.id is a business-object id; acompanybo gets it directly, and acompany gets
        // its current version id.
        long belongcompanyBoId = adminOrg.getLong("belongcompany.id");

        //归属公司(版本)
        DynamicObject adminOrgDy = AdminOrgHrRepository.getInstance().getCurVIdByBoId(belongcompanyBoId, "id");
        // If no current version is found, acompany is set with id 0.
        long belongcompanVId = Optional.ofNullable(adminOrgDy).map(dy -> dy.getLong("id")).orElse(0L);
        this.getModel().setItemValueByID(dynamicObject.getDataEntityType().getProperties().get("acompany"), dynamicObject, belongcompanVId);
        this.getModel().setItemValueByID(dynamicObject.getDataEntityType().getProperties().get("acompanybo"), dynamicObject, belongcompanyBoId);

    }

    /**
     * 职位改变
     */
    private void changeWithJob(PropertyChangedArgs propertyChangedArgs) {
        setValueByJob(propertyChangedArgs);
    }


    /**
     * When a position is chosen, the method sets apositionbo from its "boid", copies the
     * position's admin org for non-standard positions, copies its job if it has one, and locks
     * ajobscm on that row. Clearing the position only clears ajobscm.
     */
    private void changeWithPosition(PropertyChangedArgs propertyChangedArgs) {
        this.getModel().setValue("ajobscm", null);
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        int rowIndex = changeData.getRowIndex();
        DynamicObject entryEntityDy = this.getModel().getEntryEntity("entryentity").get(rowIndex);
        DynamicObject positionDy = (DynamicObject) changeData.getNewValue();
        if (ObjectUtils.isEmpty(positionDy)) {
            return;
        }
        //岗位业务实体
        this.getModel().setItemValueByID(entryEntityDy.getDataEntityType().getProperties().get("apositionbo"), entryEntityDy, positionDy.getLong("boid"));
        // Only "1" counts as standard; any other value takes the non-standard branch.
        boolean isStandardPos = HRStringUtils.equals(positionDy.getString("isstandardpos"), "1");
        if (!isStandardPos) {
            // A position without an admin org gives business-object id 0, which is then looked up
            // as a version.
            long adminOrgBoId = Optional.ofNullable(positionDy.getDynamicObject("adminorg")).map(dy -> dy.getLong("id")).orElse(0L);
            DynamicObject adminOrgDy = AdminOrgHrRepository.getInstance().getCurVIdByBoId(adminOrgBoId, "id");
            long adminOrgVId = Optional.ofNullable(adminOrgDy).map(dy -> dy.getLong("id")).orElse(0L);

            // aadminorg gets the org's current version id, and aadminorgbo gets its
            // business-object id.
            this.getModel().setItemValueByID(entryEntityDy.getDataEntityType().getProperties().get("aadminorg"), entryEntityDy, adminOrgVId);
            this.getModel().setItemValueByID(entryEntityDy.getDataEntityType().getProperties().get("aadminorgbo"), entryEntityDy, adminOrgBoId);
        }
        // The job is copied only when the position has one, so a row's existing job stays if the
        // position has none.
        if (ObjectUtils.isNotEmpty(positionDy.get("job"))) {
            this.getModel().setItemValueByID(entryEntityDy.getDataEntityType().getProperties().get("ajob"), entryEntityDy, positionDy.get("job.id"));
        }
        // ajobscm is disabled because, while a position is set, setValueByJob takes the job scm
        // from the position.
        getView().setEnable(false, rowIndex, new String[]{"ajobscm"});
        // Refreshes only the changed row.
        getView().updateView("entryentity", rowIndex);
    }

    /**
     * Fills ajobscm for the row's new job. With no position, it enables ajobscm and fills it only
     * when the job has exactly one scm, so [A] gives A and [A, B] gives empty. With a position, it
     * copies the position's jobscm.id.
     */
    private void setValueByJob(PropertyChangedArgs propertyChangedArgs) {
        this.getModel().setValue("ajobscm", null);
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        int rowIndex = changeData.getRowIndex();
        //获取分录中的行
        DynamicObject entryEntityDy = this.getModel().getEntryEntity("entryentity").get(rowIndex);
        DynamicObject aJobDy = (DynamicObject) changeData.getNewValue();
        DynamicObject aposition = entryEntityDy.getDynamicObject("aposition");
        if (ObjectUtils.isEmpty(aJobDy)) {
            return;
        }
        Long aJobId = aJobDy.getLong("id");
        // The grade-range service is keyed by job id; only the "jobscms" entry of the result is
        // used.
        Map<Long, Map<String, Object>> jobRelationInfoMap = IBaseDataDomainService.getInstance().getJobLevelGradeRangeInfoByJobIds(Collections.singletonList(aJobId));
        Map<String, Object> jobRelationInfo = jobRelationInfoMap.get(aJobId);
        if (HRObjectUtils.isEmpty(aposition)) {
            getView().setEnable(true, rowIndex, new String[]{"ajobscm"});
            DynamicObjectCollection jobscms = (DynamicObjectCollection) jobRelationInfo.get("jobscms");
            if (!CollectionUtils.isEmpty(jobscms) && jobscms.size() == 1) {
                this.getModel().setValue("ajobscm", jobscms.get(0).get("fbasedataid"), rowIndex);
            } else {
                this.getModel().setValue("ajobscm", null, rowIndex);
            }
        } else {
            this.getModel().setValue("ajobscm", aposition.getLong("jobscm.id"), rowIndex);
        }
    }


    private void changeWithIsprobation(PropertyChangedArgs propertyChangedArgs) {
        setIsprobation(propertyChangedArgs);
        // The whole view is refreshed so the new must-input marks show.
        this.getView().updateView();
    }

    private void setIsprobation(PropertyChangedArgs propertyChangedArgs) {
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        int rowIndex = changeData.getRowIndex();
        DynamicObject entryEntityDy = this.getModel().getEntryEntity("entryentity").get(rowIndex);
        boolean isprobation = entryEntityDy.getBoolean("isprobation");
        // The must-input flag is set on the controls, not on one row, so the row changed last
        // decides it for every row.
        UpdateControlUtil.setMustInput(getView(), new String[]{"probationtime", "perprobationtime"}, isprobation);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Runs for every operation key, not only save or submit.
        FormOperate operate = (FormOperate) args.getSource();
        //生成入职名单数据，序列化后作为操作参数传递
        DynamicObject preOnBrd = this.getModel().getDataEntity(true);
        DynamicObjectCollection preOnBrdDytColl = preOnBrd.getDynamicObjectCollection("entryentity");
        List<DynamicObject> onBrdList = PreOnBrdHelper.buildOnbrdInfo(preOnBrdDytColl, preOnBrd);
        // The records built from all entry rows and the header are passed Base64-serialized under
        // "onBrdListStr", for the operation to read.
        operate.getOption().setVariableValue("onBrdListStr", SerializationUtils.serializeToBase64(onBrdList));
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // A failed operation, or one with no result, leaves the form status as it is.
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        // Only save, submit and unsubmit switch the form to view mode and reload it; other
        // operations change nothing.
        switch (operateKey) {
            case "unsubmit":
            case "save":
            case "submit":
                this.getView().setStatus(OperationStatus.VIEW);
                getView().invokeOperation("refresh");
                break;
            default:
                break;
        }
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        RowDataEntity[] rowDataEntities = e.getRowDataEntities();
        // This reads the value that calcAffActionIdPutPageCache stored when the data was created.
        String defaultAffActionId = getPageCache().get(DEFAULT_AFFACTION);
        // "123" becomes 123L, while "" or a missing value becomes null, so new rows then get an
        // empty paffaction.
        Long affactionId = HRStringUtils.isBlank(defaultAffActionId) ? null : Long.parseLong(defaultAffActionId);

        for (RowDataEntity rowDataEntity : rowDataEntities) {
            getModel().setItemValueByID("paffaction", affactionId, rowDataEntity.getRowIndex());
        }

        // Refreshes the whole entry grid once after all new rows are filled, not once per row.
        this.getView().updateView("entryentity");
    }

    /**
     * Evaluates the default-value setting of paffaction from the hom_preonbrdbasebill entry
     * metadata against the current bill at row 0, then caches the resulting action id as a string.
     */
    private void calcAffActionIdPutPageCache() {
        IPageCache pageCache = this.getPageCache();
        MainEntityType type = EntityMetadataCache.getDataEntityType("hom_preonbrdbasebill");
        IDataEntityProperty prop = type.getAllEntities().get("entryentity").getProperties().get("paffaction");
        FieldDefValue defValue2 = ((IFieldHandle) prop).getDefValue2();
        // The calculator is built for row index 0; the value is computed once per bill, not for
        // each row.
        DefaultValueCalculator calculator = new DefaultValueCalculator(this.getModel(), this.getModel().getDataEntity(), 0);
        Object defaultAffaction = calculator.getValue2(this.getModel(), this.getModel().getDataEntity(), prop, defValue2);
        if (HRObjectUtils.isEmpty(defaultAffaction)) {
            // With no default, "" is cached so afterAddRow leaves paffaction empty.
            pageCache.put(DEFAULT_AFFACTION, "");
        } else {
            String selectFields = "id,issyspreset";
            // Fetches only id and issyspreset of the default action from hpfs_chgaction.
            DynamicObject affaction = RepositoryUtils.queryDynamicObject("hpfs_chgaction", selectFields, new QFilter[]{new QFilter("id", "=", defaultAffaction)});
            if (HRObjectUtils.isEmpty(affaction)) {
                pageCache.put(DEFAULT_AFFACTION, "");
                return;
            }
            boolean issyspreset = affaction.getBoolean("issyspreset");
            long defaultAffActionId = affaction.getLong("id");
            if (!HRObjectUtils.isEmpty(affaction) && issyspreset) {
                pageCache.put(DEFAULT_AFFACTION, HomHpfsAffActionUtils.getNewAffActionId(defaultAffActionId).toString());
            } else {
                // Stored as a decimal string so afterAddRow can read it back with Long.parseLong.
                pageCache.put(DEFAULT_AFFACTION, "" + defaultAffActionId);
            }

        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // The base class handles the event first; then at most one handler from the map runs.
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        PropertyChange propertyChange = propertyChangedMap.get(name);
        if (propertyChange != null) {
            propertyChange.doSomethings(e);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The status label is rebuilt from billstatus each time data is bound.
        this.setAuditStatusLabelWithColorful(this.getModel().getDataEntity().getString("billstatus"));
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Runs before binding and passes the header's org_id and the view to
        // EmpJobRelUtils.setEvaluationJobIsCtr.
        EmpJobRelUtils.setEvaluationJobIsCtr(getModel().getDataEntity().getLong("org_id"), this.getView());
    }

    /**
     * 标签控件设置审批状态
     */
    private void setAuditStatusLabelWithColorful(String labelValue) {
        // The helper builds label metadata for lblbillstatus from billstatus, and
        // updateControlMetadata applies it to the open form.
        LabelAp statusLabel = PreOnBrdCommonUtil.setAuditStatusLabelWithColorful("lblbillstatus", labelValue);
        this.getView().updateControlMetadata(statusLabel.getKey(), statusLabel.createControl());
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        FormShowParameter formShowParameter = e.getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();

        // Only forms opened in ADDNEW status get the localized caption; other statuses keep their
        // default title.
        if (status == OperationStatus.ADDNEW) {
            // 新增页面 动态设置标题
            setAddCaption(formShowParameter,
                    ResManager.loadKDString("新增预入职申请",
                            "PreOnBrdBillEdit_2",
                            "hr-hom-formplugin", new Object[0])
            );
        }
    }

    /**
     * 更新标题
     */
    private void setAddCaption(FormShowParameter formShowParameter, String caption) {
        formShowParameter.setCaption(caption);
    }


    /**
     * 证件号码
     */
    private void changeWithCertificate(PropertyChangedArgs propertyChangedArgs) {
        // validateCreNumber shows its own error or tip; its result only decides the early return.
        Optional<String> creNumRes = validateCreNumber();
        if (creNumRes.isPresent()) {
            return;
        }
    }

    /**
     * 校验证件号码
     */
    private Optional<String> validateCreNumber() {
        // The row checked is the entry's current row, not the row index in the change event.
        int entryCurrentRowIndex = getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObject dynamicObjectPage = getModel().getEntryRowEntity("entryentity", entryCurrentRowIndex);
        // 获取证件类型
        DynamicObject credentialsType = dynamicObjectPage.getDynamicObject("certificatetype");
        String credentialsNumber = dynamicObjectPage.getString("certificatenumber");
        // If the number or the certificate type is missing, nothing is checked and no message is
        // shown.
        if (HRStringUtils.isEmpty(credentialsNumber) || credentialsType == null) {
            return Optional.empty();
        }
        // The format check comes first; a format error shows an error and returns before any
        // duplicate check.
        boolean isPass = new CertificatePageServiceImpl().validateCreNumber(credentialsType, credentialsNumber);
        if (!isPass) {
            String msg = ResManager.loadKDString("证件号码格式有误，请重新填写。", "OnbrdInfoEdit_0", "hr-hom-formplugin", new Object[0]);
            getView().showErrorNotification(msg);
            return Optional.of(msg);
        }
        // 校验重复证件号码
        Optional<String> certNumInfo = IOnbrdBillDomainService.getInstance().validateCertNum(dynamicObjectPage.getLong("id"), credentialsType.getString("id"), credentialsNumber);
        if (certNumInfo.isPresent()) {
            this.getView().showTipNotification(certNumInfo.get());
            return certNumInfo;
        }
        return Optional.empty();
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        if (HRStringUtils.equals(name, "paffaction")) {
            // The change-action picker lists only enabled actions in the onboarding change event.
            QFilter qFilter = new QFilter("chgcategory.chgevent.id", "=", ChgActionConstants.EVENT_ONBRD);
            qFilter.and(new QFilter("enable", "=", "1"));
            beforeF7SelectEvent.addCustomQFilter(qFilter);
        } else if (HRStringUtils.equals(name, "plaborreltype")) {
            EntryGrid entryGrid = this.getControl("entryentity");
            // The grid's first selected row provides the change action used to filter the list.
            int[] selectRows = entryGrid.getSelectRows();
            DynamicObject entryEntityDy = this.getModel().getEntryEntity("entryentity").get(selectRows[0]);
            DynamicObject affactionDy = entryEntityDy.getDynamicObject("paffaction");
            if (affactionDy != null) {
                // The labor-relation types are limited to those listed in the action's
                // mulemplaborreltype. For example ids [3, 8] give the filter id in (3, 8), while
                // an empty list or no action adds no filter.
                DynamicObjectCollection mulemplaborreltypeDyColl = affactionDy.getDynamicObjectCollection("mulemplaborreltype");
                List<Long> laborreltypeIdList = mulemplaborreltypeDyColl.stream()
                        .map(mulemplaborreltypeDy -> mulemplaborreltypeDy.getLong("fbasedataid_id"))
                        .collect(Collectors.toList());
                if (!laborreltypeIdList.isEmpty()) {
                    beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "in", laborreltypeIdList));
                }
            }
        } else if (HRStringUtils.equals(name, "plaborrelstatus")) {
            EntryGrid entryGrid = this.getControl("entryentity");
            int[] selectRows = entryGrid.getSelectRows();
            DynamicObject entryEntityDy = this.getModel().getEntryEntity("entryentity").get(selectRows[0]);
            DynamicObject affactionDy = entryEntityDy.getDynamicObject("paffaction");
            if (affactionDy != null) {
                // The labor-relation statuses are limited to the action's mulemplaborrelstatus ids
                // in the same way.
                DynamicObjectCollection mulemplaborrelstatusDyColl = affactionDy.getDynamicObjectCollection("mulemplaborrelstatus");
                List<Long> laborrelstatusIdList = mulemplaborrelstatusDyColl.stream()
                        .map(mulemplaborrelstatusDy -> mulemplaborrelstatusDy.getLong("fbasedataid_id"))
                        .collect(Collectors.toList());
                if (!laborrelstatusIdList.isEmpty()) {
                    beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "in", laborrelstatusIdList));
                }
            }
        }
    }
}
