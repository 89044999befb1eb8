package kd.hr.hom.formplugin.web.activity;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AnchorItems;
import kd.bos.entity.BadgeInfo;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.form.control.AnchorControl;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.embedform.BeforeShowEmbedFormEvent;
import kd.bos.form.control.embedform.EmbedForm;
import kd.bos.form.control.embedform.EmbedFormListener;
import kd.bos.form.control.embedform.EmbedFormShowParamItem;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.embedform.EmbedFormAp;
import kd.bos.metadata.form.control.embedform.EmbedFormShowParam;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.common.HomConfigRepository;
import kd.hr.hom.business.domain.config.CollectConfigRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.activity.IActivityCommonInfoService;
import kd.hr.hom.business.domain.service.collect.ICollectService;
import kd.hr.hom.business.domain.service.collect.ISyncCollectToHcf;
import kd.hr.hom.business.domain.service.common.IPreOpenFormCheckService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.constant.InfoGroupPageConstants;
import kd.hr.hom.common.entity.InfoGroupConfigEntity;
import kd.hr.hom.formplugin.common.CustomStyleUtils;
import kd.sdk.hr.hom.common.InfoGroupEntity;
import kd.sdk.hr.hom.common.enums.ActivityNumberEnum;
import kd.sdk.hr.hom.common.enums.CollectApproveStatusEnum;
import kd.sdk.hr.hom.common.enums.CollectManageStatusEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;
import kd.sdk.hr.ssc.common.util.SSCCommonUtil;

/**
 * hom_collectapprove
 * hom_collectmanage
 * hom_acceptmanage
 */
public final class CollectActivityPlugin extends HRCoreBaseBillEdit implements EmbedFormListener {

    private static final Log LOG = LogFactory.getLog(CollectActivityPlugin.class);

    /**
     * Key of the image control whose click reopens the approval log panel; the listener is
     * attached in registerListener.
     */
    private static final String VECTOR_EXPAND = "vectorap_expand";

    /**
     * Container that holds the embedded hom_collectlogview form; setCollectLogView targets it, and
     * it is toggled against the expand panel.
     */
    private static final String APPROVELOG_FLEX = "collectapprovelog";

    /**
     * Alternate log panel shown instead of the log container in the HSTC app; clicking the expand
     * image swaps the two back.
     */
    private static final String APPROVELOG_EXPAND_FLEX = "collectapprovelogexpand";

    /**
     * Maps each page form id to the hom_collect property prefix whose ".handlers" collection lists
     * the users allowed to submit; checkHandler reads insKey + ".handlers", so "hom_waitcheckin"
     * reads "checkinins.handlers". Forms missing from the map skip the handler check entirely, and
     * keys such as "accteptins" must match the entity's property names exactly.
     */
    private static final Map<String, String> HANDLE_MAP = ImmutableMap.<String, String>builder()
        // 信息采集
        .put("hom_collectmanagesub", "collectins")
        .put("hom_collectmanageterm", "collectins")
        .put("hom_collectmanagefin", "collectins")
        .put("hom_collectmanageall", "collectins")
        // 信息审核
        .put("hom_collectapproveterm", "approveins")
        .put("hom_collectapproveremit", "approveins")
        .put("hom_collectapprovereject", "approveins")
        .put("hom_collectapprovepass", "approveins")
        .put("hom_collectapproveing", "approveins")
        .put("hom_collectapprovefail", "approveins")
        .put("hom_collectapproveall", "approveins")
        // 资料验收
        .put("hom_acceptmanageunpass", "accteptins")
        .put("hom_acceptmanagepass", "accteptins")
        .put("hom_acceptmanageing", "accteptins")
        .put("hom_acceptmanagebreakup", "accteptins")
        .put("hom_acceptmanageall", "accteptins")
        // 入职邀请
        .put("hom_onbrdinvite", "inviteins")
        // 入职办理
        .put("hom_allcheckin", "checkinins")
        .put("hom_waitcheckin", "checkinins")
        .put("hom_hascheckin", "checkinins")
        .put("hom_exceptioncheckin", "checkinins")
        .put("hom_breakupcheckin", "checkinins")
        .put("hom_waitconfirm", "checkinins")
        // 入职预约结果
        .put("hom_allreservation", "preins")
        .put("hom_waitreservation", "preins")
        .put("hom_hasreservation", "preins")
        .put("hom_breakupreservation", "preins")
        .put("hom_reservationhrconfirm", "preins")
    .build();

    /**
     * Form id prefixes matched by startsWith in isCollectPage; only forms starting with one of
     * them get a person-name caption in setCaption.
     */
    private static final Set<String> COLLECT_PAGE_PREFIX;
    static {
        Set<String> set = new HashSet<>();
        set.add("hom_collectapprove");
        set.add("hom_acceptmanage");
        set.add("hom_collectmanage");
        // Wrapped so the shared static set cannot be changed after class initialisation.
        COLLECT_PAGE_PREFIX = Collections.unmodifiableSet(set);
    }

    @Override
    public void registerListener(EventObject e) {
        // The super call runs first so the base listeners stay registered; the expand image is
        // looked up afterwards.
        super.registerListener(e);
        Image expand = getControl(VECTOR_EXPAND);
        // getControl can return null when the current form lacks this control, so the click
        // listener is attached only when it exists.
        if (expand != null) {
            expand.addClickListener(this);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        // Only the expand image is handled here; other clicks are left to super.
        if (VECTOR_EXPAND.equals(control.getKey())) {
            // 审核日志面板展开收缩
            this.getView().setVisible(Boolean.TRUE, APPROVELOG_FLEX);
            this.getView().setVisible(Boolean.FALSE, APPROVELOG_EXPAND_FLEX);
        }
    }

    /**
     * Returns true when formId begins with any collect prefix; for example "hom_collectmanagefin"
     * matches "hom_collectmanage" while "hom_onbrdinvite" returns false. A null formId would
     * throw.
     */
    private boolean isCollectPage(String formId) {
        for (String pagePrefix : COLLECT_PAGE_PREFIX) {
            if (formId.startsWith(pagePrefix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        // The super call may already cancel the event, which is why the caption step below checks
        // isCancel first.
        super.preOpenForm(e);
        FormShowParameter formShowParameter = e.getFormShowParameter();
        // Set on every opening, including openings that end up cancelled or that come from parents
        // other than the message center.
        formShowParameter.setCustomParam("ue_param", "true");
        if (!e.isCancel()) {
            setCaption(formShowParameter, formShowParameter.getFormId());
        }
        // The remaining record checks run only for pages opened from the workflow message center;
        // direct openings stop after the caption.
        if (!"wf_msg_center".equals(formShowParameter.getParentFormId())) {
            return;
        }
        // formId and pkId are custom params of the message-center opening; pkId must be a numeric
        // string or parseLong throws before any check runs.
        String formId = (String)formShowParameter.getCustomParam("formId");
        String bindBizBillId = (String)formShowParameter.getCustomParam("pkId");
        DynamicObject dynamicObject =
            HomCommonRepository.queryDynamicObjectByPk("hom_collect", "", Long.parseLong(bindBizBillId));
        // checkTemplate returns true when it has already cancelled, so switchPage only examines
        // status when the template matched.
        if (formId.startsWith("hom_collectapprove")) {
            boolean result = checkTemplate(e, dynamicObject);
            if (!result) {
                switchPage(e, dynamicObject);
            }

        }
        // Collect pages are matched with contains, not startsWith, and only the template result is
        // checked for them, with no status check.
        if (formId.contains("hom_collectmanage")) {
            checkTemplate(e, dynamicObject);
        }
        if (formId.startsWith("hom_acceptmanage")) {
            // Accept pages reload the record with their own field list inside checkIsTermination
            // rather than reusing dynamicObject.
            checkIsTermination(e, bindBizBillId);
        }
        if ("hom_activehandle".equals(formId)) {
            checkIsExistData(formShowParameter, e, bindBizBillId);
        }
        //处理人校验
        IPreOpenFormCheckService.getInstance().isHandlerCheck(e);
        // Marks the workflow origin; beforeShowEmbedForm forwards SOURCE=WF to every embedded
        // group form.
        if (!e.isCancel()) {
            formShowParameter.setCustomParam("SOURCE", "WF");
        }
    }

    /**
     * Cancels the opening unless the approval is still pending and the onboarding is not broken
     * up. A record with approvestatus "30" yields a message built with PASS's description. A
     * status outside the four cases leaves the description empty, but the opening is still
     * cancelled.
     */
    private void switchPage(PreOpenFormEventArgs e, DynamicObject dynamicObject) {
        String approveStatus = dynamicObject.getString("approvestatus");
        // Reads the person's name from the loaded onboard reference; the message placeholders are
        // filled with this name and the status description.
        String name = dynamicObject.getDynamicObject("onboard").getString("ba_em_name");
        LOG.info("CollectActivityPlugin.switchPage.approveStatus:{}", approveStatus);
        if (!HRStringUtils.equals(approveStatus, CollectApproveStatusEnum.APPROVING.getStatus())){
             String approveStatusChName = "";
             switch (approveStatus){
                 case "20":
                     approveStatusChName = CollectApproveStatusEnum.REJECT.getDesc();
                     break;
                 case "30":
                     approveStatusChName = CollectApproveStatusEnum.PASS.getDesc();
                     break;
                 case "40":
                     approveStatusChName = CollectApproveStatusEnum.FAIL.getDesc();
                     break;
                 case "50":
                     approveStatusChName = CollectApproveStatusEnum.REMIT.getDesc();
                     break;
             }
             String msg = String.format(ResManager.loadKDString("%1$s的信息审核任务已%2$s，请至【入职管理-入职协作处理-信息审核】查看。",
                 "CollectActivityPlugin_15", "hr-hom-formplugin", new Object[0]), name, approveStatusChName);
             e.setCancelMessage(msg);
             e.setCancel(true);
         }else {
             // Reached only when the approval is pending; the onboard enrollment status decides
             // whether the task still makes sense.
             String enrollStatus = dynamicObject.getDynamicObject("onboard").getString("enrollstatus");
             LOG.info("CollectActivityPlugin.switchPage.enrollStatus:{}", enrollStatus);
             if (HRStringUtils.equals(enrollStatus, OnbrdStatusEnum.BREAK_UP.getValue())){
                 String msg = String.format(ResManager.loadKDString("%1$s的信息审核任务已终止，请至【入职管理-入职协作处理-信息审核】查看。",
                     "CollectActivityPlugin_16", "hr-hom-formplugin", new Object[0]), name);
                 e.setCancelMessage(msg);
                 e.setCancel(true);
             }
         }
    }

    /**
     * Titles collect pages as "prefix-person name" using the hom_collect record's onboard name;
     * other forms keep their caption.
     */
    private void setCaption(FormShowParameter formShowParameter, String formId) {
        if (!isCollectPage(formId)) {
            return;
        }
        // Casts to BillShowParameter to read the record's pk, so collect pages must be opened as
        // bills.
        Long pkId = HRJSONUtils.getLongValOfCustomParam(((BillShowParameter)formShowParameter).getPkId());
        DynamicObject dynamicObject = HomCommonRepository
            .queryDynamicObjectByPk("hom_collect", "acceptstatus,onboard.ba_em_name", pkId);
        String personName = dynamicObject.getString("onboard.ba_em_name");
        // The prefixes do not overlap, so at most one branch sets the caption.
        if (formId.startsWith("hom_collectapprove")) {
            formShowParameter.setCaption(
                String.format(Locale.ROOT, ResManager.loadKDString("信息审核-%s", "CollectActivityPlugin_12",
                    "hr-hom-formplugin", new Object[0]), personName));
        } else if (formId.startsWith("hom_collectmanage")) {
            formShowParameter.setCaption(
                String.format(Locale.ROOT, ResManager.loadKDString("信息采集-%s", "CollectActivityPlugin_10",
                    "hr-hom-formplugin", new Object[0]), personName));
        } else if (formId.startsWith("hom_acceptmanage")) {
            formShowParameter.setCaption(
                String.format(Locale.ROOT, ResManager.loadKDString("资料验收-%s", "CollectActivityPlugin_11",
                    "hr-hom-formplugin", new Object[0]), personName));
        }
    }

    /**
     * Cancels the opening when templateresult is "0" and returns true, which lets preOpenForm skip
     * its status check; any other value, including null, returns false.
     */
    private boolean checkTemplate(PreOpenFormEventArgs e, DynamicObject dynamicObject) {
        if ("0".equals(dynamicObject.getString("templateresult"))) {
            e.setCancelMessage(ResManager.loadKDString(
                "该待入职人员%s的信息采集方案匹配失败，请至【入职管理-入职协作处理-信息采集列表】页面点击该人员姓名重新匹配。",
                "CollectActivityPlugin_14", "hr-hom-formplugin",
                new Object[] {dynamicObject.getString("onboard.ba_em_name")}));
            e.setCancel(true);
            return true;
        }
        return false;
    }

    /**
     * Cancels the opening when the onboard enrollment status equals BREAK_UP's string form or when
     * acceptstatus is "40".
     */
    private void checkIsTermination(PreOpenFormEventArgs e, String bindBizBillId) {
        DynamicObject dyo = HomCommonRepository.queryDynamicObjectByPk("hom_collect",
            "acceptstatus,onboard.id,onboard.enrollstatus,templateresult", Long.parseLong(bindBizBillId));
        String acceptStatus = dyo.getString("acceptstatus");
        if (OnbrdStatusEnum.BREAK_UP.toString().equals(dyo.getString("onboard.enrollstatus"))
            || acceptStatus.equals("40")) {
            e.setCancelMessage(ResManager.loadKDString("该待入职人员入职流程已结束，请核对入职状态。", "CollectActivityPlugin_0",
                "hr-hom-formplugin", new Object[0]));
            e.setCancel(true);
        }
    }

    /**
     * Looks up activity instances by the "activity.number" custom param and the onboarding bill
     * id; the opening is cancelled when the query returns null or an empty array.
     */
    private void checkIsExistData(FormShowParameter formShowParameter, PreOpenFormEventArgs e, String bindBizBillId) {
        String number = (String)formShowParameter.getCustomParam("activity.number");
        QFilter typeFilter = new QFilter("activity.number", "=", number);
        QFilter onbFilter = new QFilter("onbrdid", "=", bindBizBillId);
        DynamicObject[] dynamicObjects = IActivityCommonInfoService.getInstance().getActivityInfo(new QFilter[] {typeFilter, onbFilter});
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            e.setCancelMessage(ResManager.loadKDString("活动的实例数据不存在。", "ActivityOverViewPlugin_2",
                "hr-hom-formplugin", new Object[0]));
            e.setCancel(true);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // The entity id selects the page kind here, whereas preOpenForm uses the show parameter's
        // form id.
        super.afterBindData(e);
        String formId = this.getView().getEntityId();
        // Accept pages skip all anchor, group, button and log layout.
        if (formId.contains("hom_acceptmanage")) {
            return;
        }
        // The order is relied on: initAnchor must run before showInfoGroupView sets showAnchor,
        // and initEditOperationPlane writes "canedit" and "approve" into the model, which
        // beforeShowEmbedForm forwards to the embedded forms.
        initAnchor();
        showPersonHeadView();
        initEditOperationPlane();
        cacheCertConfig();
        this.showInfoGroupView();
        showButtonView();
        // 显示审核日志面板
        showCollectApproveLog();
        // 使用默认信息采集方案时给出提示
        Object setDefaultTemplate = this.getView().getFormShowParameter().getCustomParam("setDefaultTemplate");
        // Matches only a Boolean TRUE param; a String "true" would not show the tip.
        if (Boolean.TRUE.equals(setDefaultTemplate)) {
            String tipMsg = ResManager.loadKDString("未匹配到业务规则，当前页面将为您展示默认信息采集方案。若该方案不符合您的要求，请联系管理员调整业务规则。", "CollectActivityPlugin_13",
                    "hr-hom-formplugin", new Object[0]);
            this.getView().showTipNotification(tipMsg);
        }
    }

    /**
     * 初始化锚点目录
     */
    private void initAnchor() {
        // "showAnchor" is written by intInfoGroupConfig after the real items have been added, so
        // this placeholder setup runs only on the first bind of the page.
        String showAnchor = this.getPageCache().get("showAnchor");
        if (HRStringUtils.isNotEmpty(showAnchor)) {
            return;
        }
        AnchorControl anchorControl = this.getView().getControl("anchorcontrolap");
        List<AnchorItems> items = new ArrayList<>(10);
        // Adds 50 blank items to the anchor control before any configured items exist; the
        // ArrayList grows beyond its initial capacity of 10.
        for (int index = 0; index < 50; index++) {
            AnchorItems anchorItems = new AnchorItems();
            anchorItems.setTarget("");
            anchorItems.setCaption("");
            items.add(anchorItems);
        }
        anchorControl.addItems(items);
    }

    /**
     * 证件类型分类缓存
     */
    protected void cacheCertConfig() {
        // Builds a map from entitykey to the comma-split list of entityvalue and caches it as JSON
        // under "certConfigMap"; for example, entityvalue "a,b" becomes ["a","b"]. A later row
        // with the same entitykey overwrites an earlier one, and "{}" is cached when there is no
        // config.
        DynamicObjectCollection infoGroupConfigFieldCert =
            HomConfigRepository.queryConfigEntityByBusinessKey("info_group_config_fieldCert");
        Map<String, List<String>> certConfigMap = new HashMap<>();
        if (CollectionUtils.isEmpty(infoGroupConfigFieldCert)) {
            this.getPageCache().put("certConfigMap", JSON.toJSONString(certConfigMap));
            return;
        }
        infoGroupConfigFieldCert.forEach(config -> {
            String entityValue = config.getString("entityvalue");
            // A null entityvalue would throw here; an empty string gives a one-element list.
            List list = CollectionUtils.arrayToList(entityValue.split(","));
            String entityKey = config.getString("entitykey");
            certConfigMap.put(entityKey, list);
        });
        this.getView().getPageCache().put("certConfigMap", JSON.toJSONString(certConfigMap));
    }

    /**
     * 信息审核则会显示审核日志面板
     */
    private void showCollectApproveLog() {
        // Only approval pages have the log panels; other entities leave them as the form metadata
        // defines.
        String entityId = this.getView().getEntityId();
        if (entityId.startsWith("hom_collectapprove")) {
            long collectactivityId = this.getModel().getDataEntity().getLong("id");
            CollectApproveStatusEnum approvestatus = CollectApproveStatusEnum
                .valueByStatus(this.getModel().getDataEntity().getString("approvestatus"));
            DynamicObject[] activityLogs = HomCommonRepository.queryDynamicObjects("hom_collectlog", "id",
                new QFilter[] {new QFilter("collectactivity", "=", collectactivityId)});
            // While an approval is pending and no hom_collectlog row exists for this activity,
            // both panels are hidden because there is nothing to show; otherwise the log view is
            // embedded.
            if (CollectApproveStatusEnum.APPROVING == approvestatus && HRArrayUtils.isEmpty(activityLogs)) {
                this.getView().setVisible(Boolean.FALSE, APPROVELOG_FLEX);
                this.getView().setVisible(Boolean.FALSE, APPROVELOG_EXPAND_FLEX);
            } else {
                setCollectLogView(collectactivityId);
                // In HSTC the embedded log starts collapsed: the expand panel is shown and the log
                // container hidden until the expand image is clicked.
                if (SSCCommonUtil.showParameterAppIdIsHstc(this.getView())) {
                    this.getView().setVisible(Boolean.TRUE, APPROVELOG_EXPAND_FLEX);
                    this.getView().setVisible(Boolean.FALSE, APPROVELOG_FLEX);
                }
            }
        }
    }

    /**
     * Hides the expand panel and opens hom_collectlogview read-only inside the log container,
     * passing the activity id so the child view can load its log rows.
     */
    private void setCollectLogView(long collectActivityId) {
        this.getView().setVisible(Boolean.FALSE, APPROVELOG_EXPAND_FLEX);
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey(APPROVELOG_FLEX);
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.setFormId("hom_collectlogview");
        formShowParameter.setCustomParam("activityId", collectActivityId);
        this.getView().showForm(formShowParameter);
    }

    /**
     * Hides toolbar buttons in two passes. First, by status: a rejected approval keeps submit and
     * notice, a failed approval loses both, any other approval status loses submit, and a finished
     * collection loses submit, save and edit. Then every action is hidden when the activity is
     * closed for operation or the page is in view mode. The second pass can only hide more buttons
     * and never shows them again, except that bar_close is always made visible.
     */
    private void showButtonView() {
        String entityId = this.getView().getEntityId();
        if (entityId.startsWith("hom_collectapprove")) {
            CollectApproveStatusEnum approveStatus = CollectApproveStatusEnum
                .valueByStatus(this.getModel().getDataEntity().getString("approvestatus"));
            if (CollectApproveStatusEnum.REJECT == approveStatus) {
                // 审核退回情况下
                this.getView().setVisible(Boolean.FALSE, "bar_save", "bar_edit", "approvepass",
                    "approvereject", "approvefail");
            } else if (CollectApproveStatusEnum.FAIL == approveStatus) {
                // 审核不通过
                this.getView().setVisible(Boolean.FALSE, "submit", "bar_save", "bar_edit", "notice", "approvepass",
                    "approvereject", "approvefail");
            } else {
                this.getView().setVisible(Boolean.FALSE, "submit", "bar_save", "bar_edit");
            }
        } else {
            CollectManageStatusEnum collectstatus = CollectManageStatusEnum
                .valueByStatus(this.getModel().getDataEntity().getString("collectstatus"));
            if (collectstatus == CollectManageStatusEnum.FINISH) {
                // 已完成
                this.getView().setVisible(Boolean.FALSE, "submit", "bar_save", "bar_edit");
            }
        }
        // A true result is treated as the state in which no operation is allowed;
        // beforeDoOperation reports the same result as "onboarding process has ended".
        boolean isEnroll =
            IOnbrdBillDomainService.getInstance().isCanOperate(this.getModel().getDataEntity().getLong("onboard.id"));
        if (isEnroll || OperationStatus.VIEW.equals(this.getView().getFormShowParameter().getStatus())) {
            this.getView().setVisible(Boolean.FALSE, "submit", "bar_save", "bar_edit", "notice", "approvepass",
                "approvereject", "approvefail");
            // 仅允许关闭
            this.getView().setVisible(Boolean.TRUE, "bar_close");
        }
        // HSTC 应用中隐藏标题面板
        if (SSCCommonUtil.showParameterAppIdIsHstc(this.getView())) {
            this.getView().setVisible(false, "titlepanel");
        }
    }

    /**
     * Sets the model's "canedit" flag and hides the group edit controls. Approval pages stay
     * editable only when the status is REJECT, and collect pages only until the collection is
     * FINISH. View mode or a closed activity overrides both cases. It always ends by storing
     * isApprove's result in "approve", which beforeShowEmbedForm reads.
     */
    private void initEditOperationPlane() {
        String entityId = this.getView().getEntityId();
        if (entityId.startsWith("hom_collectapprove")) {
            // 信息审核页面
            CollectApproveStatusEnum approveStatus = CollectApproveStatusEnum
                .valueByStatus(this.getModel().getDataEntity().getString("approvestatus"));
            if (CollectApproveStatusEnum.REJECT != approveStatus) {
                this.getModel().setValue("canedit", Boolean.FALSE);
                this.getView().setVisible(Boolean.FALSE, InfoGroupPageConstants.INFO_GROUP_EDIT_SET.toArray(new String[0]));
            }
        } else {
            // 信息采集
            CollectManageStatusEnum collectstatus = CollectManageStatusEnum
                .valueByStatus(this.getModel().getDataEntity().getString("collectstatus"));
            // 已完成时设置不可填写
            if (collectstatus == CollectManageStatusEnum.FINISH) {
                this.getView().setVisible(Boolean.FALSE, InfoGroupPageConstants.INFO_GROUP_EDIT_SET.toArray(new String[0]));
                this.getModel().setValue("canedit", Boolean.FALSE);
            }
        }
        boolean isEnroll =
            IOnbrdBillDomainService.getInstance().isCanOperate(this.getModel().getDataEntity().getLong("onboard.id"));
        if (isEnroll || OperationStatus.VIEW.equals(this.getView().getFormShowParameter().getStatus())) {
            this.getView().setVisible(Boolean.FALSE, InfoGroupPageConstants.INFO_GROUP_EDIT_SET.toArray(new String[0]));
            this.getModel().setValue("canedit", Boolean.FALSE);
        }
        this.getModel().setValue("approve", this.isApprove());
    }

    /**
     * An explicit "approve" custom param wins: only the String "1" gives true, so "0" or an
     * Integer 1 gives false. Without the param, the result is true only on approval pages; for
     * example, hom_collectapproveall with no param gives true, and hom_collectmanagesub gives
     * false.
     */
    private boolean isApprove() {
        Object approve = this.getView().getFormShowParameter().getCustomParam("approve");
        if (!HRObjectUtils.isEmpty(approve)) {
            return "1".equals(approve);
        }
        return HRObjectUtils.isEmpty(approve) && this.getView().getEntityId().contains("hom_collectapprove");
    }

    /**
     * Embeds hom_onbrdactivityhead read-only in the "personhead" container, passing the onboard
     * id, the activity id (INFOAUDIT for approval pages, INFOCOLLECTION otherwise) and the current
     * status's description and number. Approval pages also get a "hom_collectapprove" marker
     * param.
     */
    private void showPersonHeadView() {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey("personhead");
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.setFormId("hom_onbrdactivityhead");
        ActivityNumberEnum activityNumberEnum;
        String entityId = this.getView().getEntityId();
        if (entityId.startsWith("hom_collectapprove")) {
            activityNumberEnum = ActivityNumberEnum.INFOAUDIT;
            // valueByStatus must resolve the stored status; its description and statusNumber are
            // read immediately.
            CollectApproveStatusEnum approvestatus = CollectApproveStatusEnum
                .valueByStatus(this.getModel().getDataEntity().getString("approvestatus"));
            formShowParameter.setCustomParam("activitystatusdesc", approvestatus.getDesc());
            formShowParameter.setCustomParam("statusNumber", approvestatus.getStatusNumber());
            formShowParameter.setCustomParam("hom_collectapprove", "hom_collectapprove");
        } else {
            CollectManageStatusEnum collectstatus = CollectManageStatusEnum
                .valueByStatus(this.getModel().getDataEntity().getString("collectstatus"));
            formShowParameter.setCustomParam("activitystatusdesc", collectstatus.getDesc());
            formShowParameter.setCustomParam("statusNumber", collectstatus.getStatusNumber());
            activityNumberEnum = ActivityNumberEnum.INFOCOLLECTION;
        }
        formShowParameter.setCustomParam("id", this.getModel().getDataEntity().getLong("onboard.id"));
        formShowParameter.setCustomParam("activity.id", activityNumberEnum.getId());
        this.getView().showForm(formShowParameter);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        // The source is cast to AbstractOperate only to read the operate key for the submit
        // branch.
        AbstractOperate op = (AbstractOperate)args.getSource();

        boolean isEnroll =
            IOnbrdBillDomainService.getInstance().isCanOperate(this.getModel().getDataEntity().getLong("onboard.id"));
        // This cancel does not return, so the existence check below still runs and may show a
        // second error.
        if (isEnroll) {
            this.getView().showErrorNotification(ResManager.loadKDString("该待入职人员入职流程已结束，请核对入职状态。", "CollectActivityPlugin_0",
                "hr-hom-formplugin", new Object[0]));
            args.setCancel(true);
        }
        // 校验拟入职人员是否仍存在该活动
        boolean isExist = ServiceFactory.getService(ICollectService.class)
            .isExistCollectActivity(this.getModel().getDataEntity());
        // The only check that stops further checks; a missing activity makes the change and submit
        // checks meaningless.
        if (!isExist) {
            this.getView().showErrorNotification(ResManager.loadKDString("拟入职人员不存在该活动，请退出页面后重试。", "CollectActivityPlugin_3",
                "hr-hom-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }
        // A changed activity cancels any operation with the "already submitted" message; submit
        // still goes through the handler check below, but a cancelled submit syncs nothing.
        boolean collectActivityChange = ServiceFactory.getService(ICollectService.class)
            .isCollectActivityChange(this.getModel().getDataEntity());
        if (collectActivityChange) {
            this.getView().showErrorNotification(ResManager.loadKDString("拟入职人员已提交，无需重复操作。", "CollectActivityPlugin_5",
                "hr-hom-formplugin", new Object[0]));
            args.setCancel(true);
        }

        // 提交前进行二次校验
        if (HRStringUtils.equals("donothing_submit", op.getOperateKey())) {
            checkHandler(args);
            if (!args.isCancel()) {
                doBeforeSubmit(args);
            }
        }
    }

    /**
     * 提交时校验当前用户是否为活动处理人
     */
    private void checkHandler(BeforeDoOperationEventArgs args) {
        // Message-center openings were already checked for the handler by IPreOpenFormCheckService
        // in preOpenForm, so the check is not repeated here.
        if ("wf_msg_center".equals(this.getView().getFormShowParameter().getParentFormId())) {
            // 表示消息中心打开流程单据，会检查处理人
            return;
        }
        String formId = this.getView().getFormShowParameter().getFormId();
        // Forms without an entry in HANDLE_MAP have no handler rule and pass.
        String insKey = HANDLE_MAP.get(formId);
        if (HRStringUtils.isEmpty(insKey)) {
            return;
        }
        // Reloads hom_collect by the page's id so the handler list reflects stored data rather
        // than the page model.
        DynamicObject dynamicObject = HomCommonRepository.queryDynamicObjectByPk("hom_collect", "", this.getModel().getDataEntity().getLong("id"));
        DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection(insKey + ".handlers");
        // An empty handler collection means no restriction: any user may submit.
        if (dynamicObjectCollection.size() == 0) {
            return;
        }

        boolean isHandler = false;
        Long userId = RequestContext.get().getCurrUserId();
        // Passes when any row's fbasedataid user id equals the current user id. For example, with
        // handlers 11 and 12, user 12 passes and user 13 is cancelled with an error. Rows without
        // base data are ignored.
        for (DynamicObject dyc: dynamicObjectCollection) {
            DynamicObject baseData = dyc.getDynamicObject("fbasedataid");
            if (baseData != null && HRObjectUtils.equals(userId, baseData.getLong("id"))) {
                isHandler = true;
                break;
            }
        }

        if (!isHandler) {
            this.getView().showErrorNotification(ResManager.loadKDString("您不是该活动处理人，请勿操作。","CollectActivityPlugin_21", "hr-hom-formplugin",new Object[0]));
            args.setCancel(true);
        }
    }

    /**
     * Loads the collect-config history linked to the activity and converts it to an
     * InfoGroupConfigEntity. The fields are validated against the page and the onboard record. If
     * validation returns any error text, it is shown as a toast and submit is cancelled before
     * anything is synced. Otherwise completeCollect receives the config and the data entity before
     * the submit operation itself runs.
     */
    private void doBeforeSubmit(BeforeDoOperationEventArgs args) {
        DynamicObject dataEntity = this.getView().getModel().getDataEntity();
        long collectConfigHisId = dataEntity.getLong("collectconfighis.id");
        IFormView view = this.getView();
        DynamicObject collectConfigHis =
            CollectConfigRepository.queryCollectConfigHisById("", collectConfigHisId);
        InfoGroupConfigEntity infoGroupConfigEntity =
            ServiceFactory.getService(ICollectService.class).transferDynToEntity(collectConfigHis);
        List<InfoGroupEntity> infoGroupEntityList = infoGroupConfigEntity.getInfoGroupEntityList();
        // 校验采集字段，有错误则提示并中止提交
        String fieldErrorInfo = CustomStyleUtils.checkFieldList(infoGroupEntityList, view, dataEntity.getDynamicObject("onboard"));
        if (HRStringUtils.isNotEmpty(fieldErrorInfo)) {
            this.getView().showConfirm(fieldErrorInfo, MessageBoxOptions.Toast);
            args.setCancel(true);
            return;
        }
        // 提交保存关联信息
        ISyncCollectToHcf syncCollectToHcf = ServiceFactory.getService(ISyncCollectToHcf.class);
        syncCollectToHcf.completeCollect(infoGroupConfigEntity, dataEntity);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Failed or missing results are ignored, so submit closing and the notice toast only
        // follow a successful operation.
        if (HRObjectUtils.isEmpty(args.getOperationResult()) || !args.getOperationResult().isSuccess()) {
            return;
        }
        // Dispatch table keyed by operate key; any other key falls through to an empty Runnable.
        Map<String, Runnable> map = new HashMap<>();
        map.put("donothing_notice", this::oneClickNotice);
        // 提交
        map.put("donothing_submit", this::submitCollectData);
        map.getOrDefault(args.getOperateKey(), () -> {
        }).run();
    }

    /**
     * Only shows the success toast; any reminder work is done by the operation that has just
     * succeeded.
     */
    private void oneClickNotice() {
        // 一键提醒
        this.getView().showSuccessNotification(
            ResManager.loadKDString("提醒成功", "CollectActivityPlugin_2", "hr-hom-formplugin", new Object[0]));
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only "showapprove" is reacted to: the content panel is refreshed so the embedded forms
        // reflect the new value.
        String name = e.getProperty().getName();
        if ("showapprove".equals(name)) {
            this.getView().updateView("contentflexpanelap");
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        // Accept pages close without the unsaved-change check.
        String formId = this.getView().getEntityId();
        if (formId.contains("hom_acceptmanage")) {
            return;
        }
        String itemKey = evt.getItemKey();
        if ("bar_close".equals(itemKey)) {
            // Clears the model's dirty flag so the platform's own data-change prompt does not
            // appear; the check below relies solely on the child page's changeFieldList.
            this.getModel().setDataChanged(false);
            // 校验信息采集方案变更项
            IFormView childView = this.getChildView();
            // Without a child view there is nothing to compare, and the close proceeds unprompted.
            if (childView == null) {
                return;
            }
            List<Long> changeFieldList = new ArrayList<>();
            String changeFieldListStr = childView.getPageCache().get("changeFieldList");
            // The child page caches the changed field ids as a JSON list; an absent or empty entry
            // means no changes.
            if (HRStringUtils.isNotEmpty(changeFieldListStr)) {
                changeFieldList = SerializationUtils.fromJsonStringToList(changeFieldListStr, Long.class);
            }

            long collectConfigHisId = this.getModel().getDataEntity().getLong("collectconfighis.id");
            DynamicObject collectConfigHis =
                CollectConfigRepository.queryCollectConfigHisById("", collectConfigHisId);
            InfoGroupConfigEntity infoGroupConfigEntity =
                ServiceFactory.getService(ICollectService.class).transferDynToEntity(collectConfigHis);
            // A final copy is needed because changeFieldList is reassigned above and the lambda
            // must capture an effectively final variable.
            List<Long> finalChangeFieldList = changeFieldList;
            List<InfoGroupEntity.InfoGroupField> collect = new ArrayList<>();
            // Keeps only configured fields whose id is in the change list. For example, changes
            // [101, 205] with configured field 205 named "Name" give one entry, "Name", while id
            // 101 is dropped because no group contains it.
            infoGroupConfigEntity.getInfoGroupEntityList().forEach(infoGroupEntity -> {
                collect.addAll(infoGroupEntity.getInfoGroupFieldList().stream()
                    .filter(field -> finalChangeFieldList.contains(field.getFieldId())).collect(Collectors.toList()));
            });
            // No configured field changed, so the close goes ahead.
            if (collect.isEmpty()) {
                return;
            }
            // 中止页面事件
            evt.setCancel(true);
            // 有未保存的内容，提示是否退出
            HashMap<Integer, String> btnNameMaps = new HashMap<>(16);
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(),
                ResManager.loadKDString("返回编辑", "AbstractCollectDynViewPlugin_9", "hr-hom-formplugin", new Object[0]));
            btnNameMaps.put(MessageBoxResult.Yes.getValue(),
                ResManager.loadKDString("直接退出", "AbstractCollectDynViewPlugin_10", "hr-hom-formplugin", new Object[0]));
            // The placeholder receives the platform line separator, splitting the message onto two
            // lines.
            String msg = String.format(
                ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？%s若不保存，将丢失这些更改。",
                    "AbstractCollectDynViewPlugin_11", "hr-hom-formplugin", new Object[0]), System.lineSeparator());
            // 获取单据头变化字段
            String changeDesc = String.format(ResManager.loadKDString("单据头变动字段：%s",
                "AbstractCollectDynViewPlugin_12", "hr-hom-formplugin", new Object[0]),
                collect.stream().map(InfoGroupEntity.InfoGroupField::getFieldName).collect(Collectors.joining("，")));
            // The detail text lists the changed fields' names joined with a full-width comma; the
            // Yes button is relabelled "exit directly" and Cancel "return to edit".
            this.getView().showConfirm(msg, changeDesc, MessageBoxOptions.OKCancel, ConfirmTypes.Save,
                new ConfirmCallBackListener("changeconfirm", this), btnNameMaps);
        }
    }

    /**
     * 消息框结果处理
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // 直接退出
        String callbackId = "changeconfirm";
        // Only the "yes" answer to the change dialog acts; Cancel leaves the page open and keeps
        // the change list.
        if (callbackId.equals(messageBoxClosedEvent.getCallBackId())
            && "yes".equalsIgnoreCase(messageBoxClosedEvent.getResultValue())) {
            // Clearing the child's change list first is what lets the following close pass through
            // beforeClosed without another prompt; reversing these two steps would loop back into
            // the dialog.
            this.getChildView().getPageCache().put("changeFieldList", "");
            this.getView().close();
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        LOG.info("###CollectActivityPlugin.beforeClosed");
        // Dropped for every page kind, before the accept-page return, so a reopened page rebuilds
        // the config cache in showInfoGroupView or beforeShowEmbedForm.
        this.getView().getPageCache().remove("config");
        String formId = this.getView().getEntityId();
        if (formId.contains("hom_acceptmanage")) {
            return;
        }
        LOG.info("###CollectActivityPlugin.beforeClosed, setCheckDataChange");
        // Both the model flag and the event's data-change check are turned off, so the only
        // unsaved-change prompt is the field comparison below.
        this.getModel().setDataChanged(false);
        e.setCheckDataChange(false);
        // 校验信息采集方案变更项
        IFormView childView = this.getChildView();
        // Same comparison as the close button: the child page's changed ids are matched against
        // the configured fields, and the close is cancelled with a confirmation when any match.
        if (childView == null) {
            return;
        }
        List<Long> changeFieldList = new ArrayList<>();
        String changeFieldListStr = childView.getPageCache().get("changeFieldList");
        if (HRStringUtils.isNotEmpty(changeFieldListStr)) {
            changeFieldList = SerializationUtils.fromJsonStringToList(changeFieldListStr, Long.class);
        }

        long collectConfigHisId = this.getModel().getDataEntity().getLong("collectconfighis.id");
        DynamicObject collectConfigHis =
            CollectConfigRepository.queryCollectConfigHisById("", collectConfigHisId);
        InfoGroupConfigEntity infoGroupConfigEntity =
            ServiceFactory.getService(ICollectService.class).transferDynToEntity(collectConfigHis);
        List<Long> finalChangeFieldList = changeFieldList;
        List<InfoGroupEntity.InfoGroupField> collect = new ArrayList<>();
        infoGroupConfigEntity.getInfoGroupEntityList().forEach(infoGroupEntity -> {
            collect.addAll(infoGroupEntity.getInfoGroupFieldList().stream()
                .filter(field -> finalChangeFieldList.contains(field.getFieldId())).collect(Collectors.toList()));
        });
        if (collect.isEmpty()) {
            return;
        }
        // 中止页面事件
        e.setCancel(true);
        // 有未保存的内容，提示是否退出
        HashMap<Integer, String> btnNameMaps = new HashMap<>(16);
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(),
            ResManager.loadKDString("返回编辑", "AbstractCollectDynViewPlugin_9", "hr-hom-formplugin", new Object[0]));
        btnNameMaps.put(MessageBoxResult.Yes.getValue(),
            ResManager.loadKDString("直接退出", "AbstractCollectDynViewPlugin_10", "hr-hom-formplugin", new Object[0]));
        String msg =
            String.format(ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？%s若不保存，将丢失这些更改。",
                "AbstractCollectDynViewPlugin_11", "hr-hom-formplugin", new Object[0]), System.lineSeparator());
        // 获取单据头变化字段
        String changeDesc = String.format(ResManager.loadKDString("单据头变动字段：%s",
            "AbstractCollectDynViewPlugin_12", "hr-hom-formplugin", new Object[0]),
            collect.stream().map(InfoGroupEntity.InfoGroupField::getFieldName).collect(Collectors.joining("，")));
        // Uses the same callback id as the close button, so confirmCallBack handles both paths
        // identically.
        this.getView().showConfirm(msg, changeDesc, MessageBoxOptions.OKCancel, ConfirmTypes.Save,
            new ConfirmCallBackListener("changeconfirm", this), btnNameMaps);
    }

    /**
     * 提交成功后的页面处理
     */
    private void submitCollectData() {
        // HSTC 应用中将提交结果回传父页面后关闭
        if (SSCCommonUtil.showParameterAppIdIsHstc(this.getView())) {
            Map<String, Object> result = new HashMap<>();
            result.put("opkey", "donothing_submit");
            result.put("success", "true");
            this.getView().returnDataToParent(result);
            this.getView().close();
            return;
        }
        // Runs the form's close operation, so the close-time change check still applies.
        this.getView().invokeOperation("close");
        // Without a parent view, no success toast or refresh is shown.
        if (this.getView().getParentView() != null) {
            this.getView().getParentView().showSuccessNotification(
                ResManager.loadKDString("提交成功", "AbstractCollectDynViewPlugin_4", "hr-hom-formplugin", new Object[0]));
            this.getView().getParentView().updateView();
            // Sends the parent's queued actions so its toast and refresh reach the client.
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    /**
     * Loads the collect-config history linked to the activity and, if it is missing, shows an
     * error and stops without caching "config", leaving beforeShowEmbedForm to try loading it
     * again. Otherwise the history is converted with the current organisation id, anchors and
     * groups are built from it, and the result is cached as JSON for beforeShowEmbedForm.
     */
    private void showInfoGroupView() {
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        long collectConfigHisId = dynamicObject.getLong("collectconfighis.id");
        DynamicObject dataEntity = CollectConfigRepository.queryCollectConfigHisById("", collectConfigHisId);

        if (HRObjectUtils.isEmpty(dataEntity)) {
            this.getView().showErrorNotification(ResManager.loadKDString("获取采集配置失败", "CollectActivityPlugin_20", "hr-hom-formplugin", new Object[0]));
            LOG.info("showInfoGroupView collectConfigHisId: {}",collectConfigHisId);
            return;
        }
        InfoGroupConfigEntity infoGroupConfigEntity = ServiceFactory.getService(ICollectService.class)
            .transferDynToEntity(dataEntity, RequestContext.getOrCreate().getOrgId());
        this.intInfoGroupConfig(infoGroupConfigEntity);
        // 缓存采集方案配置，防止后频繁获取
        this.getView().getPageCache().put("config", SerializationUtils.toJsonString(infoGroupConfigEntity));
    }

    /**
     * Builds the anchor directory from the config in the order the embed panels appear in the form
     * layout, not in config order. Each configured page gets a caption set to its group name, and
     * the embed control itself is renamed to match. Groups marked must-input get a "*" badge.
     * Unconfigured embeds are hidden. Finally "showAnchor" is cached so later binds skip both this
     * method and initAnchor.
     */
    private void intInfoGroupConfig(InfoGroupConfigEntity infoGroupConfigEntity) {
        String showAnchor = this.getPageCache().get("showAnchor");
        if (HRStringUtils.isNotEmpty(showAnchor)) {
            return;
        }
        List<InfoGroupEntity> infoGroupEntityList = infoGroupConfigEntity.getInfoGroupEntityList();
        BadgeInfo mustBadgeInfo = new BadgeInfo();
        mustBadgeInfo.setBadgeText("*");
        mustBadgeInfo.setDot(true);
        // A count of -1 with dot enabled makes the badge show the "*" text instead of a number.
        mustBadgeInfo.setCount(-1);
        mustBadgeInfo.setOffset(new String[] {"2px", "-10px"});
        AnchorControl anchorControl = this.getView().getControl("anchorcontrolap");
        Tuple<List<String>, Map<String, String>> listMapTuple = getEmbedAp();
        List<String> embedList = listMapTuple.item1;
        Map<String, String> embedAp = listMapTuple.item2;
        Set<String> configPageKeys = new HashSet<>(16);
        Map<String, InfoGroupEntity> configPageMaps = new HashMap<>(16);
        for (InfoGroupEntity infoGroupEntity : infoGroupEntityList) {
            List<InfoGroupEntity.InfoGroupField> infoGroupFieldList = infoGroupEntity.getInfoGroupFieldList();
            // Each group must have at least one field; its first field's page key identifies the
            // embedded page the group belongs to. A later group with the same page key replaces an
            // earlier one in the map.
            String pageKey = infoGroupFieldList.get(0).getPageKey();
            // formid 映射 分组配置
            configPageMaps.put(pageKey, infoGroupEntity);
            // 已配置的页面标识
            configPageKeys.add(pageKey);
        }
        List<AnchorItems> items = new ArrayList<>(10);
        for (String pageKey : embedList) {
            InfoGroupEntity infoGroupEntity = configPageMaps.get(pageKey);
            // 静态页面元素，未配待隐藏
            if (infoGroupEntity == null) {
                continue;
            }
            // Anchors target the outer panel key from getEmbedAp; if there is no mapping, the page
            // key itself is used.
            String targetKey = embedAp.getOrDefault(pageKey, pageKey);
            String infoGroupName = infoGroupEntity.getInfoGroupName();
            AnchorItems anchorItems = new AnchorItems();
            anchorItems.setTarget(targetKey);
            anchorItems.setCaption(infoGroupName);
            // 同时需要配置信息采集页面标题
            updateGroupName(pageKey, infoGroupName);
            items.add(anchorItems);
            if (infoGroupEntity.getMustInput()) {
                anchorControl.setBadgeInfo(targetKey, mustBadgeInfo);
            }
        }
        // 隐藏主页面未配待展示的元素
        hideNotConfigEmbed(embedAp, configPageKeys);
        anchorControl.addItems(items);
        this.getPageCache().put("showAnchor", Boolean.TRUE.toString());
    }

    /**
     * Hides every embedded page key that has no configured group, together with its outer panel.
     * For example, with embeds {a→pa, b→pb} and configured {a}, both "b" and "pb" are hidden.
     */
    private void hideNotConfigEmbed(Map<String, String> embedAp, Set<String> configPageKeys) {
        Set<String> embedPageKeys = embedAp.keySet();
        // 与配置差集为隐藏部分
        Set<String> difference = new HashSet<>(embedPageKeys);
        difference.removeAll(configPageKeys);
        if (!difference.isEmpty()) {
            this.getView().setVisible(Boolean.FALSE, difference.toArray(new String[0]));
            for (String key : difference) {
                this.getView().setVisible(Boolean.FALSE, embedAp.get(key));
            }
        }
    }

    /**
     * 修改分组名称
     * @param key 组件key
     * @param name 组件名称
     */
    private void updateGroupName(String key, String name) {
        // Rewrites the control's "text" metadata at runtime, which changes the displayed group
        // title for this view only.
        Map<String, Object> props = new HashMap<>(1);
        props.put("text", new LocaleString(name));
        this.getView().updateControlMetadata(key, props);
    }

    /**
     * 获取主页面中组件内容
     * @return 返回组件标识和组件标识别名映射关系
     */
    private Tuple<List<String>, Map<String, String>> getEmbedAp() {
        String id = MetadataDao.getIdByNumber(this.getView().getEntityId(), MetaCategory.Form);
        FormMetadata formMetadata =
            (FormMetadata)MetadataDao.readRuntimeMeta(id, MetaCategory.Form);
        List<ControlAp<?>> collect =
            formMetadata.getItems().stream().filter(item -> "contentflexpanelap".equals(item.getKey()))
                .collect(Collectors.toList());

        FlexPanelAp flexPanelAp = (FlexPanelAp)collect.get(0);
        // <页面真实名, 主页面名称>
        Map<String, String> embedMap = new HashMap<>(16);
        // 嵌入表单参数中配置了 entity 时，以其值作为页面标识
        List<String> embedKeys = new ArrayList<>(16);
        List<ControlAp<?>> items = flexPanelAp.getItems();
        for (ControlAp<?> controlAp : items) {
            if (controlAp instanceof FlexPanelAp) {
                List<ControlAp<?>> childItems = ((FlexPanelAp)controlAp).getItems();
                if (HRCollUtil.isEmpty(childItems)) {
                    continue;
                }
                ControlAp<?> childControlAp = childItems.get(0);
                if (childControlAp instanceof EmbedFormAp) {
                    EmbedFormAp embedFormAp = (EmbedFormAp)childControlAp;
                    String key = childControlAp.getKey();
                    EmbedFormShowParam showParam = embedFormAp.getShowParam();
                    List<EmbedFormShowParamItem> paramItems = showParam.getParamItems();
                    EmbedFormShowParamItem embedFormShowParamItem = paramItems.stream()
                        .filter(param -> "entity".equals(param.getKey())).findFirst().orElse(null);
                    if (embedFormShowParamItem != null) {
                        String expr = embedFormShowParamItem.getExpr();
                        if (HRStringUtils.isNotEmpty(expr)) {
                            // Strips one leading and one trailing double quote; for example, the
                            // expression "\"hom_x\"" becomes hom_x, which then matches the groups'
                            // page keys.
                            key = expr.replaceAll("^\"|\"$", "");
                        }
                    }
                    // Keyed by page key, so two panels resolving to the same entity keep only the
                    // later panel while the list holds the key twice.
                    embedMap.put(key, controlAp.getKey());
                    embedKeys.add(key);
                }
            }
        }

        return Tuple.create(embedKeys, embedMap);
    }

    /**
     * 获取子窗口
     */
    private IFormView getChildView() {
        // The child page id is read from the page cache under "childPageId"; when it is absent or
        // the view no longer exists, the result can be null, which callers check.
        String childPageId = this.getView().getPageCache().get("childPageId");
        return this.getView().getView(childPageId);
    }

    @Override
    public void beforeShowEmbedForm(BeforeShowEmbedFormEvent beforeShowEmbedFormEvent) {
        // Runs for each embedded group form and passes it the ids and flags it needs; it cancels
        // the embed when the model, the config or a matching group is missing.
        FormShowParameter showParameter = beforeShowEmbedFormEvent.getShowParameter();
        if (getModel() == null || showParameter == null) {
            LOG.warn("beforeShowEmbedForm show error");
            beforeShowEmbedFormEvent.setCancel(true);
            return;
        }
        // "approve" is the Boolean written by initEditOperationPlane; "canedit" is passed through
        // the same way, so both must be set before the embeds open.
        Object approve = this.getModel().getValue("approve");
        showParameter.setCustomParam("onbrdid", this.getModel().getDataEntity().getLong("onboard.id"));
        showParameter.setCustomParam("activityid", this.getModel().getDataEntity().getLong("id"));
        showParameter.setCustomParam("canedit", this.getModel().getValue("canedit"));
        showParameter.setCustomParam("approve", approve);
        showParameter.setCustomParam("candidate", this.getModel().getDataEntity().getLong("onboard.candidate.id"));
        showParameter.setCustomParam("basepageid", this.getView().getPageId());
        showParameter.setCustomParam("collectconfighis", this.getModel().getDataEntity().getLong("collectconfighis.id"));

        EmbedForm embedForm = (EmbedForm)beforeShowEmbedFormEvent.getSource();
        String embedFormKey = embedForm.getKey();
        // showapprove is forwarded only to approval embeds and only when the entity defines that
        // property.
        if (approve != null && (Boolean)approve && this.getModel().getDataEntity().containsProperty("showapprove")) {
            showParameter.setCustomParam("showapprove", this.getModel().getValue("showapprove"));
        }
        // Embeds without an explicit "entity" param use their control key as the page key for
        // group matching.
        if (HRObjectUtils.isEmpty(beforeShowEmbedFormEvent.getShowParameter().getCustomParam("entity"))) {
            beforeShowEmbedFormEvent.getShowParameter().setCustomParam("entity", embedFormKey);
        }
        String infoGroupConfigEntityStr = this.getView().getPageCache().get("config");
        InfoGroupConfigEntity infoGroupConfigEntity;
        // If showInfoGroupView has not cached the config yet, or beforeClosed removed it, the
        // history is loaded and cached here, so the first embed pays the query and later embeds
        // reuse the JSON.
        if (HRStringUtils.isEmpty(infoGroupConfigEntityStr)) {
            DynamicObject dynamicObject = this.getModel().getDataEntity();
            long collectConfigHisId = dynamicObject.getLong("collectconfighis.id");
            DynamicObject dataEntity = CollectConfigRepository.queryCollectConfigHisById("", collectConfigHisId);
            infoGroupConfigEntity =
                    ServiceFactory.getService(ICollectService.class).transferDynToEntity(dataEntity,
                            RequestContext.getOrCreate().getOrgId());
            this.getView().getPageCache().put("config", SerializationUtils.toJsonString(infoGroupConfigEntity));
        } else {
            infoGroupConfigEntity =
                    SerializationUtils.fromJsonString(infoGroupConfigEntityStr, InfoGroupConfigEntity.class);
        }
        // Null when the history or its conversion yields nothing, or when the cached JSON
        // deserialises to null; without config no group can be matched.
        if (infoGroupConfigEntity == null) {
            LOG.warn("================infoGroupConfigEntity is null=======================");
            beforeShowEmbedFormEvent.setCancel(true);
            return;
        }
        String formId = (String)beforeShowEmbedFormEvent.getShowParameter().getCustomParam("entity");
        List<InfoGroupEntity> infoGroupEntityList = infoGroupConfigEntity.getInfoGroupEntityList();
        // Selects the groups whose first field's page key equals this embed's entity; only the
        // first match is passed on.
        List<InfoGroupEntity> fileterInfoGroupEntityList = infoGroupEntityList.stream()
            .filter(
                infoGroupEntity1 -> HRStringUtils.equals(infoGroupEntity1.getInfoGroupFieldList().get(0).getPageKey(), formId))
            .collect(Collectors.toList());
        LOG.info("====formId：{} fileterInfoGroupEntityList is : {}====", formId, fileterInfoGroupEntityList);
        if (fileterInfoGroupEntityList.isEmpty()) {
            LOG.warn("================fileterInfoGroupEntityList is null=======================");
            beforeShowEmbedFormEvent.setCancel(true);
            return;
        }
        if (HRCollUtil.isNotEmpty(fileterInfoGroupEntityList)) {
            InfoGroupEntity infoGroupEntity = fileterInfoGroupEntityList.get(0);
            List<InfoGroupEntity.InfoGroupField> infoGroupFieldList = infoGroupEntity.getInfoGroupFieldList();
            // The embedded form receives the group's field list, the whole group, its embed key
            // and its group id.
            showParameter.setCustomParam("fieldConfig", infoGroupFieldList);
            showParameter.setCustomParam("param", infoGroupEntity);
            showParameter.setCustomParam("embedkey", embedForm.getKey());
            showParameter.setCustomParam("groupid", infoGroupEntity.getInfoGroupId());
        }
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // Present only for message-center openings, where preOpenForm sets it after the checks
        // pass.
        if (formShowParameter.getCustomParams().containsKey("SOURCE")) {
            showParameter.setCustomParam("SOURCE", "WF");
        }
    }
}
