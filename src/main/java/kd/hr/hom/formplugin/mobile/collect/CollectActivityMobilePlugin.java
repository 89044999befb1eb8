/*
 * Runs the mobile page where a candidate checks and submits the information groups of one collect
 * activity. createNewData loads the activity named by the onbrdid custom parameter, makes sure a
 * group-status record exists, and builds one card row per configured information group, ordered by
 * the tab order of the hom_collectdetailmob form. beforeBindData then styles the status label and
 * fills the page cache with the candidate, onboard and serialized group configuration. A card
 * click works out edit or view mode from approval, collect, group, validity and enrollment status,
 * then opens either the generic detail form or a matched embedded form. A submit is checked in
 * beforeClick and carried out in click, which updates statuses, saves the record and closes the
 * pages above.
 */
package kd.hr.hom.formplugin.mobile.collect;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Button;
import kd.bos.form.control.embedform.EmbedFormShowParamItem;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.TabAp;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.embedform.EmbedFormAp;
import kd.bos.metadata.form.control.embedform.EmbedFormShowParam;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.impl.page.LabelApAdatper;
import kd.hr.hom.business.application.service.page.StyleAdapter;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.config.CollectConfigRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.activity.IActivityDomainService;
import kd.hr.hom.business.domain.service.collect.ICollectGroupStatusService;
import kd.hr.hom.business.domain.service.collect.ICollectService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.entity.InfoGroupConfigEntity;
import kd.hr.hom.common.enums.InfoGroupStatusEnum;
import kd.hr.hom.common.util.ErrorInfoUtils;
import kd.hr.hom.formplugin.common.CustomStyleUtils;
import kd.sdk.hr.hom.common.InfoGroupEntity;
import kd.sdk.hr.hom.common.enums.ActivityNumberEnum;
import kd.sdk.hr.hom.common.enums.CollectApproveStatusEnum;
import kd.sdk.hr.hom.common.enums.CollectManageStatusEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;

/**
 * The page cache keys written here (onbrd_enrollstatus, candidateid, onbrdid, infoGroupConfig and
 * one key per group id) are read later by the click handlers, so createNewData and beforeBindData
 * must run before any click is handled.
 */
public final class CollectActivityMobilePlugin extends AbstractMobFormPlugin implements CellClickListener {
    /**
     * Key of the label that shows the activity status. setActivityStatus restyles it, and
     * registerListener makes it clickable so the FAIL and REMIT states can show a hint.
     */
    private static final String ACTIVITY_STATUS_LABEL = "activitystatus";

    /**
     * The data entity handed back is the queried hom_collectphone record itself, with rows added
     * to and reordered in its infogroupentity collection in memory; nothing is saved here.
     */
    @Override
    public void createNewData(BizDataEventArgs e) {
        // The custom parameter is cast straight to Long, so any other type throws
        // ClassCastException. isValidTime reads the same parameter through HRJSONUtils instead.
        Long onboardId = (Long) getView().getFormShowParameter().getCustomParam("onbrdid");
        // 获取信息采集的活动
        DynamicObject collectActivity = HomCommonRepository.queryDynamicObject("hom_collectphone", "",
                new QFilter[]{new QFilter("onboard", "=", onboardId)});
        // Group status records are looked up by activity id. When none exists, the service saves
        // one and the record is read back, so the rest of the method always works on a stored
        // record.
        DynamicObject collectGroupDyn = HomCommonRepository.queryDynamicObject("hom_collectgroupstatus", "",
                new QFilter[]{new QFilter("collectactivity", "=", collectActivity.getLong("id"))});
        if (HRObjectUtils.isEmpty(collectGroupDyn)) {
            ICollectGroupStatusService collectGroupStatusService =
                    ServiceFactory.getService(ICollectGroupStatusService.class);
            collectGroupStatusService.saveCollectGroupStatus(collectActivity);
            // 重新读取刚保存的信息组状态
            collectGroupDyn = HomCommonRepository.queryDynamicObject("hom_collectgroupstatus", "",
                    new QFilter[]{new QFilter("collectactivity", "=", collectActivity.getLong("id"))});
        }

        // Maps each information group id to its status string. When two entries share a group id,
        // the merge function keeps the first, so duplicates never raise the IllegalStateException
        // that a plain toMap would.
        Map<Long, String> groupStatusMap = collectGroupDyn.getDynamicObjectCollection("infogroupentry").stream()
                .collect(Collectors.toMap(
                        dynamicObject -> dynamicObject.getLong("infogroup.id"),
                        dynamicObject -> dynamicObject.getString("infogroupstatus"),
                        (v1, v2) -> v1
                ));

        Long collectConfigHisId = collectActivity.getLong("collectconfighis.id");
        DynamicObject collectConfigHis = CollectConfigRepository.queryCollectConfigHisById("", collectConfigHisId);
        ICollectService collectService = ServiceFactory.getService(ICollectService.class);
        // This overload takes no org, while initInfoGroupStatus uses the overload that also
        // receives onboard.org.id.
        InfoGroupConfigEntity infoGroupConfigEntity = collectService.transferDynToEntity(collectConfigHis);
        DynamicObjectCollection entityentryList = collectActivity.getDynamicObjectCollection("infogroupentity");
        String enrollStatus = collectActivity.getString("onboard.enrollstatus");
        // The enrollment status is kept in the page cache because cellClick, showInfoGroupDetail
        // and afterBindData read it from the cache in later requests rather than from the model.
        this.getPageCache().put("onbrd_enrollstatus", enrollStatus);
        Map<String, Integer> pageSort = getPageSort();
        // Each configured group becomes a new row. The status is null when the group has no status
        // entry, and multiple and mustinput are stored as the strings "1" or "0".
        infoGroupConfigEntity.getInfoGroupEntityList().forEach(infoGroupEntity -> {
            DynamicObject dynamicObject = entityentryList.addNew();
            dynamicObject.set("infogroupname", infoGroupEntity.getInfoGroupName());
            dynamicObject.set("groupid", infoGroupEntity.getInfoGroupId());
            dynamicObject.set("infogrouptitle", infoGroupEntity.getInfoGroupDisplayTips());
            dynamicObject.set("status", groupStatusMap.get(infoGroupEntity.getInfoGroupId()));
            dynamicObject.set("multiple", infoGroupEntity.isMultipleEntity() ? "1" : "0");
            String mustInput = "0";
            if (infoGroupEntity.getMustInput()) {
                mustInput = "1";
            }

            dynamicObject.set("mustinput", mustInput);
            // Only the first field's page key is used. A group with no fields gets "", which
            // normally has no entry in pageSort and so ends up with seq 0.
            String pageKey = infoGroupEntity.getInfoGroupFieldList().stream()
                    .map(InfoGroupEntity.InfoGroupField::getPageKey)
                    .findFirst()
                    .orElse("");
            dynamicObject.set("pagekey", pageKey);
            // Example: with pageSort {a=0, b=1, c=2}, a group whose page key is "c" gets seq 2,
            // and a group whose key is not in the map gets 0 and sorts with the first tab.
            Integer integer = pageSort.get(pageKey);
            dynamicObject.set("seq", integer != null ? integer : 0);
        });
        // Stream.sorted is stable on this ordered stream, so rows with equal seq keep their
        // configuration order. The collection is cleared and refilled rather than replaced so that
        // it stays the entity's own entry collection.
        List<DynamicObject> orderBy = entityentryList.stream()
                .sorted(Comparator.comparingInt(dy -> dy.getInt("seq"))).collect(Collectors.toList());
        entityentryList.clear();
        entityentryList.addAll(orderBy);
        e.setDataEntity(collectActivity);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Long onboardId = (Long) getView().getFormShowParameter().getCustomParam("onbrdid");
        // 获取信息采集的活动
        DynamicObject collectActivity = HomCommonRepository.queryDynamicObject("hom_collectphone", "",
                new QFilter[]{new QFilter("onboard", "=", onboardId)});
        Long collectConfigHisId = collectActivity.getLong("collectconfighis.id");
        this.getView().getFormShowParameter().setCustomParam("collectconfighis", collectConfigHisId);
    }

    /**
     * Reads the runtime metadata of hom_collectdetailmob and numbers its tab pages in order, keyed
     * by each page's entity. Example: pages [embed with entity "x", empty page, embed without an
     * entity param keyed "k"] give {x=0, k=1}.
     */
    private Map<String, Integer> getPageSort() {
        String id = MetadataDao.getIdByNumber("hom_collectdetailmob", MetaCategory.Form);
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
        List<ControlAp<?>> collect =
                formMetadata.getItems().stream().filter(item -> "tabap".equals(item.getKey())).collect(Collectors.toList());
        // Assumes a control keyed "tabap" is among the form items; otherwise get(0) throws
        // IndexOutOfBoundsException.
        TabAp flexPanelAp = (TabAp) collect.get(0);
        Map<String, Integer> embedSeqMap = new HashMap<>(16);

        List<ControlAp<?>> items = flexPanelAp.getItems();
        // The counter advances only for pages whose first child is an embedded form, so empty
        // pages and pages holding other controls take no number.
        int i = 0;
        for (ControlAp<?> controlAp : items) {
            if (controlAp instanceof TabPageAp) {
                TabPageAp tabPageAp = (TabPageAp) controlAp;
                List<ControlAp<?>> childItems = tabPageAp.getItems();
                if (HRCollUtil.isEmpty(childItems)) {
                    continue;
                }
                ControlAp<?> childControlAp = childItems.get(0);
                if (childControlAp instanceof EmbedFormAp) {
                    EmbedFormAp embedFormAp = (EmbedFormAp) childControlAp;
                    EmbedFormShowParam showParam = embedFormAp.getShowParam();
                    List<EmbedFormShowParamItem> paramItems = showParam.getParamItems();
                    Optional<EmbedFormShowParamItem> paramItem =
                            paramItems.stream().filter(param -> "entity".equals(param.getKey())).findFirst();
                    // The embedded control's own key is the fallback when no "entity" parameter is
                    // present.
                    String key = childControlAp.getKey();
                    if (paramItem.isPresent()) {
                        key = paramItem.get().getExpr();
                        // The "entity" expression is stored quoted, and the regex strips one
                        // leading and one trailing double quote, e.g. "\"abc\"" becomes abc, which
                        // matches the plain page keys of the group fields.
                        key = key.replaceAll("^\"|\"$", "");
                    }
                    // A duplicate key overwrites the earlier index, so the last tab page with that
                    // entity wins.
                    embedSeqMap.put(key, i);
                    i++;
                }
            }
        }
        return embedSeqMap;
    }

    /**
     * The status label is set up first and the page cache second; afterBindData and the click
     * handlers rely on both.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        setActivityStatus();
        initInfoGroupStatus();
    }

    /**
     * Fills the page cache that showInfoGroupDetail, showChangeForm and the detail form parameters
     * read: candidate id, onboard id, each group serialized under its id, a map of required
     * groups, and the whole configuration.
     */
    private void initInfoGroupStatus() {
        IPageCache cache = getView().getPageCache();
        DynamicObject collectActivity = getModel().getDataEntity(true);
        long candidateId = collectActivity.getLong("onboard.candidate.id");
        // A candidate id of 0 means the onboard reference carries no candidate. Binding stops with
        // KDBizException instead of caching "0".
        if (candidateId == 0) {
            throw new KDBizException("candidate don't exist:" + candidateId);
        }
        cache.put("candidateid", String.valueOf(candidateId));
        cache.put("onbrdid", collectActivity.getString("onboard.id"));
        Long collectConfigHisId = (Long) getModel().getDataEntity().getLong("collectconfighis.id");
        DynamicObject collectConfigHis = CollectConfigRepository.queryCollectConfigHisById("", collectConfigHisId);
        ICollectService collectService = ServiceFactory.getService(ICollectService.class);
        // The org-aware overload, given onboard.org.id, produces the configuration cached here,
        // while createNewData and beforeClick use the overload without an org.
        InfoGroupConfigEntity infoGroupConfigEntity =
                collectService.transferDynToEntity(collectConfigHis, (Long) getModel().getDataEntity().getLong("onboard.org.id"));
        Map<String, String> mustInputMap = new HashMap<>();
        infoGroupConfigEntity.getInfoGroupEntityList().forEach(infoGroupEntity -> {
            // Only required groups are recorded, keyed "mustinput" plus the group id. For example,
            // group 1001 becomes "mustinput1001" mapped to its group name.
            if (infoGroupEntity.getMustInput()) {
                mustInputMap.put("mustinput" + infoGroupEntity.getInfoGroupId(), infoGroupEntity.getInfoGroupName());
            }
            // The cache key is the group id as a string, which is exactly the groupid value
            // showInfoGroupDetail reads from the clicked row.
            cache.put(String.valueOf(infoGroupEntity.getInfoGroupId()),
                    SerializationUtils.toJsonString(infoGroupEntity));
        });
        cache.put("mustinput", SerializationUtils.toJsonString(mustInputMap));
        cache.put("infoGroupConfig", SerializationUtils.toJsonString(infoGroupConfigEntity));
    }

    /**
     * True for PASS, FAIL, REMIT and APPROVING; false for an empty status and for anything else,
     * including REJECT. These are the states in which cellClick and setActivityStatus put the page
     * into VIEW mode.
     */
    private boolean isView(DynamicObject collectActivity) {
        String approvestatus = collectActivity.getString("approvestatus");

        if (HRStringUtils.isEmpty(approvestatus)) {
            return false;
        }
        CollectApproveStatusEnum approvesStatus = CollectApproveStatusEnum.valueByStatus(approvestatus);
        return CollectApproveStatusEnum.PASS == approvesStatus ||
                CollectApproveStatusEnum.FAIL == approvesStatus ||
                CollectApproveStatusEnum.REMIT == approvesStatus ||
                CollectApproveStatusEnum.APPROVING == approvesStatus;
    }

    /**
     * True only when the approval status is REJECT. afterBindData uses it to limit the visible
     * group statuses to the rejected groups.
     */
    private boolean isRejectView(DynamicObject collectActivity) {
        String approvestatus = collectActivity.getString("approvestatus");
        if (HRStringUtils.isEmpty(approvestatus)) {
            return false;
        }
        CollectApproveStatusEnum approvesStatus = CollectApproveStatusEnum.valueByStatus(approvestatus);
        return CollectApproveStatusEnum.REJECT == approvesStatus;
    }

    /**
     * With an approval status, the text and colours of the label follow that status. With none,
     * the collect status alone chooses between a blue pending-submission label and a green
     * submitted label.
     */
    private void setActivityStatus() {
        DynamicObject collectActivity = this.getModel().getDataEntity();
        String approvestatus = collectActivity.getString("approvestatus");
        if (!HRStringUtils.isEmpty(approvestatus)) {
            CollectApproveStatusEnum approvesStatus = CollectApproveStatusEnum.valueByStatus(approvestatus);
            // PASS, FAIL, REMIT and APPROVING lock the whole view into VIEW status.
            if (isView(collectActivity)) {
                this.getView().setStatus(OperationStatus.VIEW);
            }
            // imageap2 is hidden only while the status is APPROVING and shown for every other
            // approval status.
            this.getView().setVisible(approvesStatus != CollectApproveStatusEnum.APPROVING, "imageap2");
            setLabelStyle(CollectApproveStatusEnum.APPROVING.getDesc(), "#276FF5", "#ffffff", ACTIVITY_STATUS_LABEL, "#276FF5");
            if (approvestatus.equals(CollectApproveStatusEnum.APPROVING.getStatus())) {
                setLabelStyle(CollectApproveStatusEnum.APPROVING.getDesc(), "#276FF5", "#ffffff", ACTIVITY_STATUS_LABEL, "#276FF5");
            }
            // REJECT is styled in red with the localized rejected text.
            if (approvestatus.equals(CollectApproveStatusEnum.REJECT.getStatus())) {
                String name = ResManager.loadKDString("已驳回", "CollectActivityMobilePlugin_5", "hr-hom-formplugin", new Object[0]);
                setLabelStyle(name, "#FB2323", "#ffffff", ACTIVITY_STATUS_LABEL, "#FB2323");
            }
            if (approvestatus.equals(CollectApproveStatusEnum.PASS.getStatus())
                    || approvestatus.equals(CollectApproveStatusEnum.REMIT.getStatus())) {
                // For PASS the placeholder is filled with "" and for REMIT with ">". The FAIL text
                // also ends in ">", and these are the states for which click shows a hint when the
                // label is tapped.
                String name = String.format(ResManager.loadKDString("已通过%s", "CollectActivityMobilePlugin_7", "hr-hom-formplugin", new Object[0]),
                        approvestatus.equals(CollectApproveStatusEnum.PASS.getStatus()) ? "" : ">");
                setLabelStyle(name, "#1BA854", "#ffffff", ACTIVITY_STATUS_LABEL, "#1BA854");
            }
            if (approvestatus.equals(CollectApproveStatusEnum.FAIL.getStatus())) {
                String name = ResManager.loadKDString("不通过>", "CollectActivityMobilePlugin_8", "hr-hom-formplugin", new Object[0]);
                setLabelStyle(name, "#FB2323", "#ffffff", ACTIVITY_STATUS_LABEL, "#FB2323");
            }
        } else {
            // With no approval status, only SUBMIT counts as still open for submission; every
            // other collect status is shown as submitted.
            String collectStatus = collectActivity.getString("collectstatus");
            if (collectStatus.equals(CollectManageStatusEnum.SUBMIT.getStatus())) {
                String name = ResManager.loadKDString("待提交", "CollectActivityMobilePlugin_10",
                        "hr-hom-formplugin", new Object[0]);
                setLabelStyle(name, "#276FF5", "#ffffff", ACTIVITY_STATUS_LABEL, "#276FF5");
            } else {
                String name = ResManager.loadKDString("已提交", "CollectActivityMobilePlugin_9", "hr-hom-formplugin", new Object[0]);
                setLabelStyle(name, "#1BA854", "#ffffff", ACTIVITY_STATUS_LABEL, "#1BA854");
            }
        }
    }


    /**
     * Callers pass the same colour for border and background and white for the text, so the label
     * renders as a solid coloured tag.
     */
    public void setLabelStyle(String name, String borderStyle, String color, String labelEntityName, String backColor) {
        StyleAdapter labelApAdatper = new LabelApAdatper(labelEntityName, name) {
            @Override
            public void setStyle() {
                // The border colour is applied to all four sides, with 7px of left and right
                // padding, inside the adapter's setStyle override.
                border.setBottom(borderStyle);
                border.setLeft(borderStyle);
                border.setTop(borderStyle);
                border.setRight(borderStyle);
                padding.setLeft("7px");
                padding.setRight("7px");
            }
        };
        // The label metadata comes from the adapter built with the control key and text. Fore
        // colour, back colour and label style "1" are set on it before it is sent.
        LabelAp labelAp = labelApAdatper.getLabelAp();
        labelAp.setForeColor(color);
        labelAp.setBackColor(backColor);
        labelAp.setLabelStyle("1");
        // updateControlMetadata replaces the live control's metadata, which is how the text and
        // colours change without reloading the form.
        this.getView().updateControlMetadata(labelEntityName, labelAp.createControl());
    }

    @Override
    public void cellClick(CellClickEvent cellClickEvent) {
        Object source = cellClickEvent.getSource();
        int row = cellClickEvent.getRow();

        if (source instanceof CardEntry) {
            CardEntry cardEntry = (CardEntry) source;
            // 点击信息组分录，展示信息采集的表单项
            if ("infogroupentity".equals(cardEntry.getKey())) {
                DynamicObject collectActivity = this.getModel().getDataEntity();
                String approvestatus = collectActivity.getString("approvestatus");
                String collectstatus = collectActivity.getString("collectstatus");
                // 默认是可修改
                OperationStatus status = OperationStatus.EDIT;
                // With no approval status, a row is editable only while the collect status is
                // SUBMIT.
                if (HRStringUtils.isEmpty(approvestatus)) {
                    // 提交状态(无审批状态)是不可修改
                    if (CollectManageStatusEnum.SUBMIT != CollectManageStatusEnum.valueByStatus(collectstatus)) {
                        status = OperationStatus.VIEW;
                    }
                } else {
                    CollectApproveStatusEnum approvesStatus = CollectApproveStatusEnum.valueByStatus(approvestatus);
                    // 审批通过、不通过、免审或审批中状态不可修改
                    if (isView(collectActivity)) {
                        // PASS, FAIL, REMIT and APPROVING make the row read-only.
                        status = OperationStatus.VIEW;
                    }
                    // 信息组本身状态,决定是否可修改
                    String infoEntityStatus = cardEntry.getEntryData().getDataEntitys()[row].getString("status");
                    // A row whose own status is "1" is read-only unless the activity is in REJECT.
                    if (HRStringUtils.equals(infoEntityStatus, "1")
                            && approvesStatus != CollectApproveStatusEnum.REJECT) {
                        status = OperationStatus.VIEW;
                    }
                    // In REJECT, the clicked row is editable only when its own status is "2".
                    // Example: rows with statuses "1" and "2", clicking the first row gives VIEW.
                    if (approvesStatus == CollectApproveStatusEnum.REJECT) {
                        if (HRStringUtils.equals(infoEntityStatus, "2")) {
                            status = OperationStatus.EDIT;
                        } else {
                            status = OperationStatus.VIEW;
                        }
                    }
                }
                // When isValidTime returns true the group opens read-only, whatever the approval
                // state.
                if (isValidTime()) {
                    status = OperationStatus.VIEW;
                }
                // The enrollment status cached in createNewData decides last. Any value other than
                // WAIT_ONBRD, including null, forces VIEW.
                String enrollStatus = this.getPageCache().get("onbrd_enrollstatus");
                boolean isWaitOnbrd = OnbrdStatusEnum.WAIT_ONBRD.getValue().equals(enrollStatus);
                if (!isWaitOnbrd){
                    status = OperationStatus.VIEW;
                }
                showInfoGroupDetail(cardEntry, row, status);
            }
        }
    }

    /**
     * Loads validuntil from the onboard bill. It returns false when the date is empty; otherwise
     * it returns HRDateTimeUtils.dayBefore of that date against midnight today. True makes
     * cellClick open groups in VIEW and afterBindData hide the toolbar.
     */
    private boolean isValidTime() {
        IFormView formView = this.getView();
        FormShowParameter formShowParameter = formView.getFormShowParameter();
        Long onbrdId = HRJSONUtils.getLongValOfCustomParam(formShowParameter.getCustomParam("onbrdid"));
        QFilter qFilter = new QFilter("id", "=", onbrdId);
        DynamicObject onbrdBillInfo = IOnbrdBillDomainService.getInstance().findOnbrdBill("validuntil", new QFilter[]{qFilter});
        Date validtime = onbrdBillInfo.getDate("validuntil");
        if (validtime == null) {
            return false;
        }
        // Today is taken at 00:00 in the JVM default zone, so the current time of day does not
        // shift the comparison.
        return HRDateTimeUtils.dayBefore(validtime, Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant()));
    }

    /**
     * Opens the clicked group either in the generic hom_collectdetailmob detail form or, when that
     * form embeds a form for the row's page key, in the embedded form itself, as long as at most
     * one target record exists.
     */
    private void showInfoGroupDetail(CardEntry cardEntry, int row, OperationStatus status) {
        String approvestatus = this.getModel().getDataEntity().getString("approvestatus");
        MobileBillShowParameter mobileFormShowParameter = new MobileBillShowParameter();
        String candidateId = this.getPageCache().get("candidateid");
        String onboardId = this.getPageCache().get("onbrdid");
        // 前端选中的那一行，传递当前行的信息组id，分页展示时有用
        DynamicObject dyo = cardEntry.getEntryData().getDataEntitys()[row];

        // groupid and pagekey were written into the row by createNewData; groupid is also the page
        // cache key of the serialized group.
        String groupid = dyo.getString("groupid");
        String pageKey = dyo.getString("pagekey");

        // The generic detail form opens floating and receives the group, the full configuration,
        // the status values and the computed viewStatus through custom parameters.
        mobileFormShowParameter.setFormId("hom_collectdetailmob");
        mobileFormShowParameter.getOpenStyle().setShowType(ShowType.Floating);
        // A group id with no cache entry yields a null parameter here.
        mobileFormShowParameter.setCustomParam("infoGroupEntity", this.getPageCache().get(groupid));
        mobileFormShowParameter.setCustomParam("infoGroupConfig", this.getPageCache().get("infoGroupConfig"));
        mobileFormShowParameter.setCustomParam("enrollStatus",this.getPageCache().get("onbrd_enrollstatus"));
        mobileFormShowParameter.setCustomParam("candidateid", candidateId);
        mobileFormShowParameter.setCustomParam("onbrdid", onboardId);
        mobileFormShowParameter.setCustomParam("approvestatus", approvestatus);
        mobileFormShowParameter.setCustomParam("pagekey", pageKey);
        mobileFormShowParameter.setCustomParam("viewStatus", status);
        // The primary key is the activity id. The form is also opened with hasRight set and
        // FormOperate_SkipAllOpCheckRight set to TRUE.
        mobileFormShowParameter.setPkId(this.getModel().getDataEntity().getLong("id"));
        mobileFormShowParameter.setHasRight(true);
        mobileFormShowParameter.setCustomParam("FormOperate_SkipAllOpCheckRight", Boolean.TRUE);
        // 查看状态或已完成的信息组直接打开详情页
        if (status == OperationStatus.VIEW || dyo.get("status").equals(InfoGroupStatusEnum.COMPLETE.getStatus())) {
            // VIEW mode and groups whose status is COMPLETE always use the generic detail form,
            // even when an embedded form would match.
            this.getView().showForm(mobileFormShowParameter);
            return;
        }
        // The metadata is read again here because this path needs the join settings of the
        // embedded forms, not just their order.
        String billFormId = "hom_collectdetailmob";
        String formId = MetadataDao.getIdByNumber(billFormId, MetaCategory.Form);
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(formId, MetaCategory.Form);
        String showFormId = "";
        String showFormEntityId = "";
        String leftField = "";
        String rightField = "";
        boolean isMatched = false;
        // Finds the first embedded form whose "entity" parameter equals the row's page key.
        // isMatched stops the outer loop after the first hit and the inner break stops the
        // parameter loop.
        for (ControlAp<?> controlAp : formMetadata.getItems()) {
            if (isMatched) {
                break;
            }

            if (controlAp instanceof EmbedFormAp) {
                EmbedFormAp embedFormAp = (EmbedFormAp) controlAp;
                EmbedFormShowParam showParam = embedFormAp.getShowParam();

                // Embedded forms without show parameters cannot be matched and are skipped.
                if (showParam == null) {
                    continue;
                }
                String refFormNumber = showParam.getRefFormNumber();
                String refEntityNumber = showParam.getRefEntityNumber();
                String leftJoinField = showParam.getLeftJoinField();
                String rightJoinField = showParam.getRightJoinField();
                List<EmbedFormShowParamItem> paramItems = showParam.getParamItems();

                // All double quotes are removed from the expression before comparing, while
                // getPageSort strips only the outer pair.
                if (HRCollUtil.isNotEmpty(paramItems)) {
                    for (EmbedFormShowParamItem paramItem : paramItems) {
                        String key = paramItem.getKey();
                        String expr = paramItem.getExpr();
                        if (HRStringUtils.equals(key, "entity")
                                && HRStringUtils.equals(dyo.getString("pagekey"), expr.replace("\"",""))) {
                            showFormId = refFormNumber;
                            showFormEntityId = refEntityNumber;
                            leftField = leftJoinField;
                            rightField = rightJoinField;
                            isMatched = true;
                            break;
                        }
                    }
                }
            }
        }

        // If any of the four values is empty, the target record cannot be located, so the generic
        // detail form is used instead.
        if (HRStringUtils.isEmpty(showFormId) || HRStringUtils.isEmpty(showFormEntityId)
                || HRStringUtils.isEmpty(leftField) || HRStringUtils.isEmpty(rightField)) {
            this.getView().showForm(mobileFormShowParameter);
            return;
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(showFormEntityId);
        // The target rows are those whose rightField equals the activity's value for leftField.
        // For example, a leftField value of 5 queries rows with rightField = 5 and loads only
        // their ids.
        long leftId = this.getModel().getDataEntity().getLong(leftField);
        QFilter rightDataQfilter = new QFilter(rightField, "=", leftId);
        DynamicObject[] rightDataArr = hrBaseServiceHelper.queryOriginalArray("id", new QFilter[]{rightDataQfilter});

        // More than one matching record goes to the generic detail form; zero or one goes to
        // showChangeForm.
        if (rightDataArr.length > 1) {
            this.getView().showForm(mobileFormShowParameter);
        } else {
            showChangeForm(status, showFormId, dyo, rightDataArr);
        }
    }

    /**
     * Opens the matched embedded form as a floating bill of its own. The form is always opened in
     * EDIT, and the computed mode reaches it only through the viewStatus parameter.
     */
    private void showChangeForm(OperationStatus status, String showFormId, DynamicObject dyo, DynamicObject[] rightDataArr) {
        String candidateId = this.getPageCache().get("candidateid");
        String onboardId = this.getPageCache().get("onbrdid");
        MobileBillShowParameter changeForm = new MobileBillShowParameter();
        Map<String, Object> customParams = new HashMap<>();
        // Long.valueOf throws NumberFormatException when the candidateid cache entry is missing;
        // the onbrdid value below has the same rule.
        customParams.put("candidate", Long.valueOf(candidateId));


        // The configuration cached by initInfoGroupStatus is read back from JSON rather than
        // queried again.
        InfoGroupConfigEntity infoGroupConfigEntity = SerializationUtils.fromJsonString(this.getPageCache().get("infoGroupConfig"), InfoGroupConfigEntity.class);
        List<InfoGroupEntity> infoGroupEntities = infoGroupConfigEntity.getInfoGroupEntityList();
        // Groups are matched by the page key of their first field, the same rule createNewData
        // uses. A group with an empty field list makes get(0) throw IndexOutOfBoundsException.
        List<InfoGroupEntity> fileterInfoGroupEntityList =
                infoGroupEntities.stream().filter(infoGroupEntity -> HRStringUtils.equals(infoGroupEntity.getInfoGroupFieldList().get(0).getPageKey(),
                        dyo.getString("pagekey"))).collect(Collectors.toList());
        // When no group matches, fieldConfig, param, groupname and groupid are left out of the
        // parameters.
        if (HRCollUtil.isNotEmpty(fileterInfoGroupEntityList)) {
            InfoGroupEntity infoGroupEntity = fileterInfoGroupEntityList.get(0);
            List<InfoGroupEntity.InfoGroupField> infoGroupFieldList = infoGroupEntity.getInfoGroupFieldList();
            customParams.put("fieldConfig", infoGroupFieldList);
            customParams.put("param", infoGroupEntity);
            customParams.put("groupname", infoGroupEntity.getInfoGroupName());
            customParams.put("groupid", infoGroupEntity.getInfoGroupId());
        }

        // The onboard id, activity id and computed viewStatus are passed to the opened form, and
        // active is set to "".
        customParams.put("onbrdid", Long.valueOf(onboardId));
        customParams.put("activityid", this.getModel().getDataEntity().getLong("id"));
        customParams.put("viewStatus", status);
        customParams.put("active", "");
        changeForm.setCustomParams(customParams);
        changeForm.getOpenStyle().setShowType(ShowType.Floating);

        // Both the form status and the bill status are set to EDIT.
        changeForm.setStatus(OperationStatus.EDIT);
        changeForm.setBillStatus(BillOperationStatus.EDIT);
        changeForm.setFormId(showFormId);

        // A primary key is set only when exactly one record matched; with none, the form opens
        // without a primary key.
        if (rightDataArr.length == 1) {
            changeForm.setPkId(rightDataArr[0].getLong("id"));
        }
        // The view's showForm opens the form built from these parameters.
        this.getView().showForm(changeForm);
    }


    /**
     * Double clicks on the card entry are ignored.
     */
    @Override
    public void cellDoubleClick(CellClickEvent cellClickEvent) {

    }

    /**
     * Decides whether the mtoolbarap toolbar shows, locks the view when no further edit is
     * allowed, embeds the navigation bar, and hides group status markers according to the approval
     * state.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObject collectActivity = this.getModel().getDataEntity();
        String approvestatus = collectActivity.getString("approvestatus");
        String enrollStatus = this.getPageCache().get("onbrd_enrollstatus");
        // Enrollment and validity are evaluated once here and used by both branches below.
        boolean isWaitOnbrd = OnbrdStatusEnum.WAIT_ONBRD.getValue().equals(enrollStatus);
        boolean validTime = isValidTime();
        // With no approval status, the toolbar shows only for collect status SUBMIT with the
        // validity check false and the enrollment status WAIT_ONBRD.
        if (HRStringUtils.isEmpty(approvestatus)) {
            String collectstatus = collectActivity.getString("collectstatus");
            // The collect status is compared as an enum, so an unknown value simply fails the
            // check.
            if (CollectManageStatusEnum.SUBMIT == CollectManageStatusEnum.valueByStatus(collectstatus)
                    && !validTime && isWaitOnbrd) {
                this.getView().setVisible(Boolean.TRUE, new String[]{"mtoolbarap"});
            } else {
                this.getView().setVisible(Boolean.FALSE, new String[]{"mtoolbarap"});
            }

        } else if (CollectApproveStatusEnum.REJECT == CollectApproveStatusEnum.valueByStatus(approvestatus)
                && !validTime && isWaitOnbrd) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"mtoolbarap"});
        } else {
            // For any approval status other than a still-open REJECT, the toolbar is hidden and
            // the whole view switches to VIEW. In the no-approval branch only the toolbar is
            // hidden.
            this.getView().setVisible(Boolean.FALSE, new String[]{"mtoolbarap"});
            this.getView().setStatus(OperationStatus.VIEW);
        }

        // Clears the changed flag so the rows added to the entry in createNewData do not count as
        // edits to the model.
        getModel().setDataChanged(false);

        // The onbrdid parameter is converted with toString, which throws NullPointerException when
        // it is missing.
        showNavigationBar("flexpanelap", this.getView().getFormShowParameter().getCustomParam("onbrdid").toString(), this.getView());
        // 如果是审核通过、不通过、免审或审核中则不需要显示信息组的状态
        if (isView(collectActivity)) {
            // For PASS, FAIL, REMIT and APPROVING, the status child is hidden on every card row.
            CardEntry entryGrid = (CardEntry) this.getView().getControl("infogroupentity");
            IntStream.range(0, entryGrid.getEntryData().getDataEntitys().length)
                    .forEach(index -> entryGrid.setChildVisible(false, index, "status"));

        }
        // 如果是已驳回的则只显示被驳回信息组的状态
        if (isRejectView(collectActivity)) {
            // For REJECT, rows whose status differs from the REJECT group status lose their status
            // child, so only rejected groups show one.
            CardEntry entryGrid = (CardEntry) this.getView().getControl("infogroupentity");
            IntStream.range(0, entryGrid.getEntryData().getDataEntitys().length)
                    .forEach(index -> {
                        DynamicObject dataEntity = entryGrid.getEntryData().getDataEntitys()[index];
                        // The expected status is the receiver of equals, so a row with a null
                        // status is also hidden.
                        if (!InfoGroupStatusEnum.REJECT.getStatus().equals(dataEntity.get("status"))) {
                            entryGrid.setChildVisible(false, index, "status");
                        }
                    });
        }
    }

    /**
     * Embeds hom_navigationbar into the container with key targetKey and passes the onboard id as
     * a string. It is static and takes the view as an argument, so it depends on no plugin state.
     */
    public static void showNavigationBar(String targetKey, String onbrdId, IFormView view) {
        MobileFormShowParameter mobileFormShowParameter = new MobileFormShowParameter();
        mobileFormShowParameter.setFormId("hom_navigationbar");
        mobileFormShowParameter.getOpenStyle().setTargetKey(targetKey);
        mobileFormShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        mobileFormShowParameter.setCustomParam("onbrdid", onbrdId);
        view.showForm(mobileFormShowParameter);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The card must carry this plugin as listener for cellClick to run, and the submit button
        // and status label must be registered for beforeClick and click.
        CardEntry infogroupentity = (CardEntry) getControl("infogroupentity");
        infogroupentity.addCellClickListener(this);
        this.addClickListeners(new String[]{"submit", ACTIVITY_STATUS_LABEL});
    }

    /**
     * Checks a submit in order: the onboard process may be ended, required fields may be missing,
     * the activity may no longer exist, or HR may already have submitted it. Each failing check
     * cancels the click so click does not run.
     */
    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        // Only the submit button is checked; other buttons pass through untouched.
        if (evt.getSource() instanceof Button) {
            Button submit = (Button) evt.getSource();
            if ("submit".equals(submit.getKey())) {

                DynamicObject dataEntity = this.getModel().getDataEntity(true);
                // isCanOperate returning true cancels the click with an error notification and
                // skips the remaining checks.
                boolean isEnroll = IOnbrdBillDomainService.getInstance().isCanOperate(dataEntity.getLong("onboard.id"));
                if (isEnroll) {
                    evt.setCancel(true);
                    this.getView().showErrorNotification(ResManager.loadKDString("该待入职人员入职流程已结束，请核对入职状态。", "CollectActivityPlugin_0",
                            "hr-hom-formplugin", new Object[0]));
                    return;
                }
                long collectConfigHisId = dataEntity.getLong("collectconfighis.id");
                DynamicObject collectConfigHis = CollectConfigRepository.queryCollectConfigHisById("", collectConfigHisId);
                ICollectService collectService = ServiceFactory.getService(ICollectService.class);
                InfoGroupConfigEntity infoGroupConfigEntity = collectService.transferDynToEntity(collectConfigHis);
                // The config is rebuilt from the stored history id, and checkFieldListMob returns
                // a non-empty message when required input is missing.
                String groupInputErrorInfo =
                        CustomStyleUtils.checkFieldListMob(infoGroupConfigEntity.getInfoGroupEntityList(),
                                dataEntity.getDynamicObject("onboard"));
                // A missing-input message is shown as a toast and the click is cancelled, but the
                // later checks still run and may add their own notifications.
                if (HRStringUtils.isNotEmpty(groupInputErrorInfo)) {
                    this.getView().showConfirm(groupInputErrorInfo, MessageBoxOptions.Toast);
                    evt.setCancel(true);
                }
                // Checks that the activity still exists for the candidate; if not, the click is
                // cancelled and the method stops.
                ICollectService service = ServiceFactory.getService(ICollectService.class);
                boolean existCollectActivity = service.isExistCollectActivity(this.getModel().getDataEntity());
                if (!existCollectActivity) {
                    this.getView().showErrorNotification(ResManager.loadKDString("拟入职人员不存在该活动，请退出页面后重试。", "CollectActivityPlugin_3",
                            "hr-hom-formplugin", new Object[0]));
                    evt.setCancel(true);
                    return;
                }
                // A change reported by the service cancels the click with a notification that HR
                // has already submitted.
                boolean collectActivityChange = service.isCollectActivityChange(dataEntity);
                if (collectActivityChange) {
                    this.getView().showErrorNotification(ResManager.loadKDString("HR已为您提交，无需重复操作。", "CollectActivityPlugin_4",
                            "hr-hom-formplugin", new Object[0]));
                    evt.setCancel(true);
                }
            }
        }
    }

    /**
     * The submit branch completes the activity; the status-label branch only shows hints.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if (evt.getSource() instanceof Button) {
            Button submit = (Button) evt.getSource();
            DynamicObject collectActivity = this.getModel().getDataEntity();
            String approvestatus = collectActivity.getString("approvestatus");
            if ("submit".equals(submit.getKey())) {
                // The approval status is re-read from the stored hom_collect record and compared
                // with the loaded model.
                DynamicObject dbCollectActivity = HomCommonRepository.queryDynamicObject("hom_collect", "approvestatus",
                        new QFilter[]{new QFilter("id", "=", collectActivity.getLong("id"))});
                String dbApprovestatus = dbCollectActivity.getString("approvestatus");
                // A difference means the record changed after the page loaded. The page then
                // reports success and refreshes, and returns without writing anything.
                if (!HRStringUtils.equals(dbApprovestatus, approvestatus)) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("提交成功", "CollectActivityMobilePlugin_3", "hr-hom-formplugin", new Object[0]));
                    this.getView().invokeOperation("refresh");
                    return;
                }
                // With no approval status, the INFOCOLLECTION task of this onboard id is consented
                // first. A failure shows the prefixed error and stops before any status changes.
                boolean isApprove = !HRStringUtils.isEmpty(approvestatus);
                List<Long> ids = new ArrayList<>();
                ids.add(this.getModel().getDataEntity().getLong("onboard.id"));
                if (!isApprove) {
                    OperationResult operationResult =
                            IActivityDomainService.getInstance().batchConsentTask(ids, ActivityNumberEnum.INFOCOLLECTION);
                    if (!operationResult.isSuccess()) {
                        String errorPrefix = ResManager.loadKDString("确认并提交失败:",
                                "CollectActivityMobilePlugin_6", "hr-hom-formplugin", new Object[0]);
                        this.getView().showErrorNotification(errorPrefix + ErrorInfoUtils.getMessage(operationResult));
                        return;
                    }
                }
                // An activity with an approval status moves to APPROVING; otherwise the collect
                // status becomes FINISH.
                if (isApprove) {
                    this.getModel().setValue("approvestatus", CollectApproveStatusEnum.APPROVING.getStatus());
                } else {
                    this.getModel().setValue("collectstatus", CollectManageStatusEnum.FINISH.getStatus());
                }
                long collectactivity = this.getModel().getDataEntity().getLong("id");
                String onboardId = this.getModel().getDataEntity().getString("onboard.id");
                // The group statuses of this activity are marked completed before the entity is
                // written, and the entire data entity is then saved to hom_collect.
                ServiceFactory.getService(ICollectGroupStatusService.class).setActiveStatusCompleted(onboardId, collectactivity);
                HomCommonRepository.updateDynamicObject("hom_collect", this.getModel().getDataEntity());
                this.getView().showSuccessNotification(ResManager.loadKDString("信息提交成功", "CollectActivityMobilePlugin_4", "hr-hom-formplugin", new Object[0]));
                // Closes and refreshes the parent pages before this view closes itself.
                refresh();
                this.getView().invokeOperation("close");
            } else {
                // Only the status label's key is handled here. An empty approval status, or any
                // status other than FAIL or REMIT, does nothing.
                if (HRStringUtils.equals(submit.getKey(), ACTIVITY_STATUS_LABEL)) {
                    if (HRStringUtils.isEmpty(approvestatus)) {
                        return;
                    }
                    CollectApproveStatusEnum approvesStatus = CollectApproveStatusEnum.valueByStatus(approvestatus);
                    String title = ResManager.loadKDString("温馨提示", "CollectActivityMobilePlugin_0", "hr-hom-formplugin", new Object[0]);
                    // FAIL and REMIT each show a titled toast with their own localized remark; the
                    // callback listener is created with an empty id.
                    if (CollectApproveStatusEnum.FAIL == approvesStatus) {
                        String remark = ResManager.loadKDString("您的采集信息未通过，请联系HR处理。", "CollectActivityMobilePlugin_1", "hr-hom-formplugin", new Object[0]);
                        this.getView().showConfirm(title, remark, MessageBoxOptions.Toast, ConfirmTypes.Default,
                                new ConfirmCallBackListener("", this));
                    } else if (CollectApproveStatusEnum.REMIT == approvesStatus) {
                        String remark = ResManager.loadKDString("您的采集信息无需审核，请继续其他入职流程。", "CollectActivityMobilePlugin_2", "hr-hom-formplugin", new Object[0]);
                        this.getView().showConfirm(title, remark, MessageBoxOptions.Toast, ConfirmTypes.Default,
                                new ConfirmCallBackListener("", this));
                    }
                }
            }
        }
    }

    /**
     * Closes the parent view, then refreshes the grandparent, or the parent itself when there is
     * no grandparent. Each operation invoked on another view is followed by sendFormAction from
     * this view; without a parent nothing happens.
     */
    private void refresh() {
        IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            parentView.invokeOperation("close");
            this.getView().sendFormAction(parentView);
            IFormView lastView = parentView.getParentView();
            if (lastView != null) {
                lastView.invokeOperation("refresh");
                this.getView().sendFormAction(lastView);
            } else {
                parentView.invokeOperation("refresh");
                this.getView().sendFormAction(parentView);
            }
        }
    }
}
