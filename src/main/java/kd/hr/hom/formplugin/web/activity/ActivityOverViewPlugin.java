/*
 * Drives an onboarding overview form that lists the collaboration activities of one onboarding
 * bill, whose id arrives as the "onbrdid" custom parameter. Before binding, it refreshes each
 * activity row from its instance, fills in handler names, timing and status, and merges SLA times
 * fetched in one batch from the shared-service helper. It also counts completed and near-deadline
 * activities and appends rows for workflow HR activity nodes that have no instance yet. The
 * view-details operation checks several conditions on the selected row and then opens a form
 * chosen by the activity's enum. The retry operation resends the activity plan to the workflow,
 * updates the bill status and refreshes the parent view.
 */
package kd.hr.hom.formplugin.web.activity;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.engine.dynprocess.freeflow.WFAuditTask;
import kd.bos.workflow.engine.dynprocess.freeflow.WFCustomParam;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowElement;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.application.service.hrcs.IHomToHrcsAppService;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.activity.IActivityCommonInfoService;
import kd.hr.hom.business.domain.service.activity.IActivityDomainService;
import kd.hr.hom.business.domain.service.impl.onbrd.OnbrdStartUpProcessService;
import kd.hr.hom.common.enums.ActivityinsTaskSwitchEnum;
import kd.hr.hom.common.enums.BillStatusEnum;
import kd.hr.hom.common.enums.WorkflowSchemeStatusEnum;
import kd.hr.hom.common.util.DateUtils;
import kd.hr.hom.common.util.HOMObjectUtils;
import kd.hr.hom.formplugin.common.CheckHelper;
import kd.hr.hom.formplugin.common.InviteHelper;
import kd.sdk.hr.hom.common.enums.ActivityNumberEnum;
import kd.sdk.hr.hom.common.enums.ActivityStatusEnum;
import kd.sdk.hr.hom.common.enums.CollectApproveStatusEnum;
import kd.sdk.hr.hom.common.enums.CollectManageStatusEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;
import kd.sdk.hr.hom.common.enums.PreEnrollStatusEnum;
import kd.sdk.hr.ssc.business.mservice.helper.SSCSLAServiceHelper;
import kd.sdk.hr.ssc.common.dto.SLATimeInfoDTO;

/**
 * 入职全景插件
 */
public final class ActivityOverViewPlugin extends HRDataBaseEdit {

    /**
     * Used only to log node names while building the row list in beforeBindData and getFutureNode.
     */
    private static final Log LOG = LogFactory.getLog(ActivityOverViewPlugin.class);

    /**
     * Operate key handled in beforeDoOperation; beforeBindData also hides it on rows that have no
     * activity instance.
     */
    private static final String VIEW_DETAILS = "view_details";

    /**
     * Key of the row operation column whose view_details item is hidden per row.
     */
    private static final String OPERATIONCOLUMNAP = "operationcolumnap";

    /**
     * Form ids picked in showAcceptFormWindow from acceptstatus: "10" opens the in-progress form,
     * "20" the pass form, "30" the fail form.
     */
    private static final String HOM_ACCEPTMANAGEPASS = "hom_acceptmanagepass";

    private static final String HOM_ACCEPTMANAGEUNPASS = "hom_acceptmanageunpass";

    private static final String HOM_ACCEPTMANAGEING = "hom_acceptmanageing";

    /**
     * Button keys whose visibility beforeBindData toggles so that at most one of refresh and retry
     * shows; retry is also an operate key handled in beforeDoOperation.
     */
    private static final String REFRESH = "refresh";

    private static final String RETRY = "retry";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        if (VIEW_DETAILS.equals(operate.getOperateKey())) {
            // Reads the activity row under the cursor of the entryentity grid; all later checks
            // use this row's data.
            int entryCurrentRowIndex = getModel().getEntryCurrentRowIndex("entryentity");
            DynamicObject activityDetailDy = getModel().getEntryRowEntity("entryentity", entryCurrentRowIndex);
            Long activityId = activityDetailDy.getLong("activity.id");
            String activityAppId = activityDetailDy.getString("activity.app.id");
            // 定薪协作活动，提示前往薪酬管理查看
            if (HRStringUtils.equals(activityAppId, "0VO5EV13=I9W")) {
                // Cancelling before returning stops the platform from carrying on with the
                // view_details operation after the tip.
                args.setCancel(true);
                getView().showTipNotification(
                        ResManager.loadKDString("请前往“薪酬福利云-薪酬管理>定调薪管理>候选人定薪协作”查看详情。", "ActivityOverViewPlugin_6",
                                "hr-hom-formplugin", new Object[0]));
                return;
            }
            // 获取当前活动实例
            DynamicObject activityIns = activityDetailDy.getDynamicObject("activityins");
            // 活动已进入HR共享服务中心时，不允许查看
            if (activityIns.containsProperty("taskswitch")
                && ActivityinsTaskSwitchEnum.STR_THREE.getValue().equals(activityIns.getString("taskswitch"))) {
                getView().showTipNotification(
                    ResManager.loadKDString("该活动已进入HR共享服务中心，此处无法查看活动详情，需要查看活动请进入HR共享服务中心查看。", "ActivityOverViewPlugin_5",
                        "hr-hom-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            Long currUserId = RequestContext.get().getCurrUserId();
            // When the handlers collection is null the permission check is skipped entirely and
            // any user may continue.
            MulBasedataDynamicObjectCollection handlers =
                (MulBasedataDynamicObjectCollection)activityDetailDy.get("activityins.handlers");
            // 判断当前登录用户是否包含在处理人列表中
            if (handlers != null) {
                // Each multi-basedata row stores the user id in fbasedataid_id; a single match
                // with the current user lets the request through.
                boolean flag = handlers.stream()
                    .anyMatch(dynamicObject -> currUserId.equals(dynamicObject.getLong("fbasedataid_id")));
                if (!flag) {
                    args.setCancel(true);
                    String activityName = activityDetailDy.getString("activity.name");
                    // The activity name is substituted into the message so the tip names the
                    // activity the user cannot open.
                    getView().showTipNotification(MessageFormat.format(ResManager.loadKDString(
                        "查看详情失败，您不是当前协作活动（{0}）的处理人，请前往“核心人力云>入职管理>入职协作管理”进行处理。", "ActivityOverViewPlugin_0",
                        "hr-hom-formplugin", new Object[0]), activityName));
                    return;
                }
            }
            // 获取绑定的业务单据id
            long bindBizBillId = activityDetailDy.getLong("bindbizbillid");
            // 获取当前入职单
            Long onbrdId = (Long)getView().getFormShowParameter().getCustomParam("onbrdid");
            // Only the two status fields needed by the APPOINTMENT and CHECKININFO cases are
            // loaded.
            DynamicObject onbrdObj =
                HomCommonRepository.queryDynamicObjectByPk("hom_onbrdbilltpl", "checkinstatus,preenrollstatus", onbrdId);
            String taskStatus = activityDetailDy.getString("activityins.taskstatus");
            // Activity ids unknown to ActivityNumberEnum get the same generic page as the default
            // switch branch.
            ActivityNumberEnum activityNumberEnum = ActivityNumberEnum.getEnumById(activityId);
            if (Objects.isNull(activityNumberEnum)) {
                showDefaultActivityInfoView(activityId, onbrdId);
                return;
            }
            switch (activityNumberEnum) {
                // 预约活动已完成但入职单又回到待预约状态时，附带提示
                case APPOINTMENT:
                    // tipMessage stays null, meaning no extra tip, unless the activity is
                    // completed but the bill is back in the waiting-for-reservation status; it is
                    // passed along with mode "1" to the check bill.
                    String tipMessage = null;
                    if (ActivityStatusEnum.COMPLETED.getValue().equals(taskStatus)
                        && PreEnrollStatusEnum.WAIT_RESERVATION.getValue()
                            .equals(onbrdObj.getString("preenrollstatus"))) {
                        // 预约时当页面选择预约，如果已进入待预约则异常提醒
                        tipMessage = ResManager.loadKDString("待入职人员的报到协作已被驳回，请重新预约。",
                            "ActivityOverViewPlugin_3", "hr-hom-formplugin", new Object[0]);
                    }
                    // 从入职单跳转报到预约页面
                    CheckHelper.showCheckBill(String.valueOf(bindBizBillId), this.getView(), "1",
                        tipMessage);
                    break;
                // 报到时，如果当前活动处理中或已驳回，且报到状态为空，异常提醒
                case CHECKININFO:
                    // While check-in is processing or rejected and no checkinstatus is recorded,
                    // only the tip is shown and the check bill is not opened. Otherwise the bill
                    // opens with mode "2".
                    if ((ActivityStatusEnum.PROCESSING.getValue().equals(taskStatus)
                        || ActivityStatusEnum.REJECTED.getValue().equals(taskStatus))
                        && StringUtils.isBlank(onbrdObj.getString("checkinstatus"))) {
                        getView().showTipNotification(
                            ResManager.loadKDString("待入职人员的报到协作已被驳回，请重新预约后再进行报到。", "ActivityOverViewPlugin_4",
                                "hr-hom-formplugin", new Object[0]));
                        return;
                    }
                    // 从入职单跳转报到预约页面
                    CheckHelper.showCheckBill(String.valueOf(bindBizBillId), this.getView(), "2",
                        null);
                    break;
                // 信息采集与信息审核
                case INFOCOLLECTION:
                // Both activities open through showCollectFormWindow, which tells them apart by
                // comparing activityId with INFOAUDIT.
                case INFOAUDIT:
                    showCollectFormWindow(activityId, bindBizBillId);
                    break;
                case INDUCTIONINVITATION:
                    // 入职欢迎邀请
                    InviteHelper.showInvite(bindBizBillId, this.getView());
                    break;
                // 资料验收（数据验收）
                case DATAACCEPTANCE:
                    showAcceptFormWindow(bindBizBillId);
                    break;
                default:
                    showDefaultActivityInfoView(activityId, onbrdId);
                    break;
            }
        }
        // Not an else branch: it runs for the retry key whatever the view_details branch did,
        // since each branch checks its own key.
        if (RETRY.equals(operate.getOperateKey())) {
            Long onbrdId = (Long)getView().getFormShowParameter().getCustomParam("onbrdid");
            // The service returns a message per onboarding id; a non-blank message for this id is
            // shown and stops the status update and the refresh.
            Map<Long, String> resultMap = new OnbrdStartUpProcessService()
                .sendOnbrdActivityPlanIdToWorkflow(Collections.singletonList(onbrdId));
            String tip = resultMap.getOrDefault(onbrdId, "");
            if (StringUtils.isNotBlank(tip)) {
                getView().showTipNotification(tip);
                return;
            }
            // The status is saved only after the workflow accepted the plan. Then the parent runs
            // refreshactivity, and sendFormAction pushes the parent's queued actions to the client
            // so the refresh shows.
            this.setBillStatus(onbrdId);
            IFormView parentView = this.getView().getParentView();
            if (parentView != null) {
                parentView.invokeOperation("refreshactivity");
                getView().sendFormAction(parentView);
            }
        }
    }

    /**
     * Loads the hom_onbrdinfo record with this id and sets billstatus to SUBMIT when the domain
     * service reports an audit flow, otherwise AUDIT_PASS, then saves it.
     */
    private void setBillStatus(Long onbrdId) {
        DynamicObject[] dynamicObjects = HomCommonRepository.queryDynamicObjectByPks("hom_onbrdinfo",
                "billstatus,billno,org", new Object[] {onbrdId});
        for (DynamicObject data : dynamicObjects) {
            boolean hasAuditFlow = IActivityDomainService.getInstance().isHasAuditFlow(data);
            // 设置单据状态
            data.set("billstatus", hasAuditFlow ? BillStatusEnum.SUBMIT.getCode() : BillStatusEnum.AUDIT_PASS.getCode());
        }
        HomCommonRepository.saveDynamicObjects("hom_onbrdinfo", dynamicObjects);
    }

    /**
     * Finds the activity info record matching both the activity id and the onboarding id and opens
     * it by its id. When no record matches, a tip is shown and nothing opens.
     */
    private void showDefaultActivityInfoView(Long activityId, Long onbrdId) {
        QFilter typeFilter = new QFilter("activity.id", "=", activityId);
        QFilter onbFilter = new QFilter("onbrdid", "=", onbrdId);
        DynamicObject[] dynamicObjects =
            IActivityCommonInfoService.getInstance().getActivityInfo(new QFilter[] {typeFilter, onbFilter});
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("活动的实例数据不存在。",
                "ActivityOverViewPlugin_2", "hr-hom-formplugin", new Object[0]));
            return;
        }
        // Only the first matching record is used when several match.
        Long cooperationId = dynamicObjects[0].getLong("id");
        // 默认为活动处理页面
        String defaultName = "hom_activehandle";
        // 获取活动绑定的业务对象
        DynamicObject activeDy =
            HomCommonRepository.queryDynamicObjectByPk("hrcs_activity", "bizobj", dynamicObjects[0].getLong("activity.id"));
        // The form id stays hom_activehandle unless the hrcs_activity record exists and its bizobj
        // number is non-empty; in that case that number becomes the form to open.
        if (activeDy != null) {
            String activeEntityName = activeDy.getString("bizobj.number");
            if (HRStringUtils.isNotEmpty(activeEntityName)) {
                defaultName = activeEntityName;
            }
        }
        // 跳转对应单据
        IActivityCommonInfoService.getInstance().linkLoad(this.getView(), defaultName, cooperationId);
    }

    /**
     * Opens the acceptance page for the hom_collect record bound to the activity. The form id
     * depends on acceptstatus, and a terminated onboarding blocks it.
     */
    private void showAcceptFormWindow(long bindBizBillId) {
        BillShowParameter billShowParameter = new BillShowParameter();
        // 前往资料验收页面
        DynamicObject dyo =
            HomCommonRepository.queryDynamicObjectByPk("hom_collect", "acceptstatus,onboard.id,onboard.enrollstatus,onboard.ba_em_name,templateresult", bindBizBillId);
        String acceptStatus = dyo.getString("acceptstatus");
        // 入职状态为终止或验收状态为40，不允许跳转
        if (OnbrdStatusEnum.BREAK_UP.toString().equals(dyo.getString("onboard.enrollstatus"))
            || acceptStatus.equals("40")) {
            getView().showErrorNotification(ResManager.loadKDString("已终止的单据无法查看详情。", "CollectActivityListPlugin_0",
                "hr-hom-formplugin", new Object[0]));
            return;
        }
        billShowParameter.setPkId(bindBizBillId);
        String candidateName = dyo.getString("onboard.ba_em_name");
        billShowParameter.setCaption(
            MessageFormat.format(ResManager.loadKDString("资料验收-{0}", "ACCEPTMANAGE_5", "hr-hom-formplugin", new Object[0]),
                candidateName));


        // Any status other than "10", "20" or "30" leaves the id blank, and the method returns
        // without opening anything or notifying. For example, "20" opens hom_acceptmanagepass in a
        // new main tab.
        String biilFormId = "";
        // 10 验收中，20验收通过 30验收不通过
        if ("10".equals(acceptStatus)) {
            biilFormId = HOM_ACCEPTMANAGEING;
        }
        if ("20".equals(acceptStatus)) {
            biilFormId = HOM_ACCEPTMANAGEPASS;
        }
        if ("30".equals(acceptStatus)) {
            biilFormId = HOM_ACCEPTMANAGEUNPASS;
        }

        if (StringUtils.isBlank(biilFormId)) {
            return;
        }
        billShowParameter.setFormId(biilFormId);
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(billShowParameter);
    }

    /**
     * Opens the info-collection or info-audit page for the bound hom_collect record. The page id
     * comes from the record's status enum rather than from a fixed form.
     */
    private void showCollectFormWindow(Long activityId, Long bindBizBillId) {
        DynamicObject dynamicObject = HomCommonRepository.queryDynamicObjectByPk("hom_collect", "", bindBizBillId);
        // Both the collection config and its history reference must be set (non-zero id);
        // otherwise the user is sent back to the collection list to rematch.
        if (dynamicObject.getLong("collectconfighis.id") == 0 || dynamicObject.getLong("collectconfig.id") == 0) {
            getView().showErrorNotification(
                ResManager.loadKDString("该待入职人员未匹配到信息采集方案，请进入信息采集列表重新匹配。", "CollectActivityListPlugin_7",
                    "hr-hom-formplugin", new Object[0]));
            return;
        }
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setPkId(bindBizBillId);
        String candidateName = dynamicObject.getString("onboard.ba_em_name");
        String formId;
        String tabName = String.format(
            ResManager.loadKDString("信息采集-%s", "CollectActivityListPlugin_6", "hr-hom-formplugin", new Object[0]),
            candidateName);
        // 信息审核节点
        if (ActivityNumberEnum.INFOAUDIT.getId().equals(activityId)) {
            formId = CollectApproveStatusEnum.valueByStatus(dynamicObject.getString("approvestatus")).getPageId();
            billShowParameter.setCustomParam("approve", "1");
            tabName = String.format(
                ResManager.loadKDString("信息审核-%s", "CollectActivityListPlugin_6", "hr-hom-formplugin", new Object[0]),
                candidateName);
        } else {// 信息采集节点
            // 按采集状态跳转到采集管理的不同页面
            formId = CollectManageStatusEnum.valueByStatus(dynamicObject.getString("collectstatus")).getPageId();
            billShowParameter.setCaption(String.format(
                ResManager.loadKDString("信息审核-%s", "CollectActivityListPlugin_6", "hr-hom-formplugin", new Object[0]),
                candidateName));
        }
        billShowParameter.setFormId(formId);
        // 标签页
        billShowParameter.setCaption(tabName);
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(billShowParameter);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        String flowWorkSchemeStatus = (String)getModel().getValue("flowworkschemestatus");
        // 获取当前入职单
        Long onbrdId = (Long)getView().getFormShowParameter().getCustomParam("onbrdid");
        DynamicObject onbrdObj = HomCommonRepository.queryDynamicObjectByPk("hom_onbrdbilltpl", "", onbrdId);
        String enrollStatus = onbrdObj.getString("enrollstatus");
        // Both buttons are hidden unless the bill is waiting to onboard. Then retry shows only
        // while the workflow scheme is waiting to match or failed to match, and refresh shows in
        // every other scheme status.
        if (OnbrdStatusEnum.WAIT_ONBRD.getValue().equals(enrollStatus)) {
            if (WorkflowSchemeStatusEnum.WAIT_MATCH.getValue().equals(flowWorkSchemeStatus)
                    || WorkflowSchemeStatusEnum.MATCH_FAIL.getValue().equals(flowWorkSchemeStatus)) {
                getView().setVisible(Boolean.TRUE, RETRY);
                getView().setVisible(Boolean.FALSE, REFRESH);
            } else {
                getView().setVisible(Boolean.TRUE, REFRESH);
                getView().setVisible(Boolean.FALSE, RETRY);
            }
        } else {
            getView().setVisible(Boolean.FALSE, REFRESH);
            getView().setVisible(Boolean.FALSE, RETRY);
        }
        int finishActivityNum = 0;
        int earlyWarnActivityNum = 0;
        DynamicObjectCollection entryentityDys = getModel().getEntryEntity("entryentity");
        List<DynamicObject> removed = new ArrayList<>();
        boolean isTerminated = false;
        // 只取中台任务id不为空的活动实例
        List<Long> sscTaskIds = entryentityDys.stream()
                .filter(entry -> !HOMObjectUtils.isEmptyWithDynamicObjectField(entry.getLong("activityins.ssctaskid")))
                .map(entry -> entry.getLong("activityins.ssctaskid")).collect(Collectors.toList());
        Map<Long, SLATimeInfoDTO> slaInfoMap = SSCSLAServiceHelper.getSLAInfoByIds(sscTaskIds);
        for (int i = 0; i < entryentityDys.size(); ++i) {
            DynamicObject entryentityDy = entryentityDys.get(i);
            // 获取当前活动实例
            DynamicObject activityins = entryentityDy.getDynamicObject("activityins");
            if (activityins != null) {
                // Re-queries the instance with handlers, activity and taskstatus, so status and
                // handlers come from that query and not from the row's loaded data.
                DynamicObject activityInsByIdObj = IHomToHrcsAppService.getInstance().getActivityInsById(
                    "handlers,activity,taskstatus",
                    activityins.getLong("id"));
                // 获取当前任务的状态
                String taskStatus = activityInsByIdObj.getString("taskstatus");
                // 任务状态为终止
                if (ActivityStatusEnum.TERMINATED.getValue().equals(taskStatus)) {
                    // A single terminated instance sets the flag; it later stops rows without an
                    // instance from being labelled as not started.
                    isTerminated = true;
                }
                // 已完成的数量
                if (ActivityStatusEnum.COMPLETED.getValue().equals(taskStatus)) {
                    finishActivityNum++;
                }
                // 活动的处理人
                DynamicObjectCollection handlersDys = activityInsByIdObj.getDynamicObjectCollection("handlers");
                // Handler names are joined with ";" and blank names dropped, so handlers named A,
                // blank and B show as "A;B".
                String handlersShow = handlersDys.stream()
                        .map(dynamicObject -> dynamicObject.getString("fbasedataid.name"))
                        .filter(StringUtils::isNotBlank).collect(Collectors.joining(";"));
                entryentityDy.set("handlersshow", handlersShow);
                // 计算任务耗时
                Date handleTime = activityins.getDate("handletime");
                Date createTime = activityins.getDate("createtime");
                // 默认使用创建时间，处理时间 最晚完成时间
                SLATimeInfoDTO slaTimeInfoDto = new SLATimeInfoDTO();
                slaTimeInfoDto.setCreateTime(createTime);
                slaTimeInfoDto.setRealFinishTime(handleTime);
                slaTimeInfoDto.setLatestdFinishTime(entryentityDy.getDate("latestdeadline"));
                slaTimeInfoDto.setConsumingDays(DateUtils.getDayAndHour(createTime, handleTime));
                slaTimeInfoDto.setRemainingDays(DateUtils.getDayAndHour(new Date(), entryentityDy.getDate("latestdeadline")));
                // 实例taskid不为空，则从中台获取时间信息
                long sscTaskId = entryentityDy.getLong("activityins.ssctaskid");
                if (!HOMObjectUtils.isEmptyWithDynamicObjectField(sscTaskId)) {
                    // When the batch returned SLA data for this task, that DTO replaces the
                    // defaults as a whole. Only the real finish time is overridden with the
                    // instance's handle time, and consumed time is recomputed from the SLA create
                    // time.
                    SLATimeInfoDTO slaTimeInfo = slaInfoMap.get(sscTaskId);
                    if (!HRObjectUtils.isEmpty(slaTimeInfo)) {
                        slaTimeInfoDto = slaTimeInfo;
                        slaTimeInfoDto.setRealFinishTime(handleTime);
                        slaTimeInfoDto.setConsumingDays(DateUtils.getDayAndHour(slaTimeInfo.getCreateTime(), handleTime));
                    }
                }
                entryentityDy.set("starttimetmp", slaTimeInfoDto.getCreateTime());
                entryentityDy.set("handletimetmp", slaTimeInfoDto.getRealFinishTime());
                entryentityDy.set("taskstatus", taskStatus);
                entryentityDy.set("latestdeadline", slaTimeInfoDto.getLatestdFinishTime());
                // 只有已完成才显示耗时，进行中不显示耗时
                if (slaTimeInfoDto.getRealFinishTime() != null) {
                    entryentityDy.set("activitytime",
                            DateUtils.getDayAndHour(slaTimeInfoDto.getCreateTime(), handleTime));
                } else {
                    entryentityDy.set("dayremaining", slaTimeInfoDto.getRemainingDays());
                    // 距最晚完成时间不超过72小时，计入预警数量
                    long hour = DateUtils.getHour(new Date(), slaTimeInfoDto.getLatestdFinishTime());
                    if (hour <= 72) {
                        earlyWarnActivityNum++;
                    }
                }
            } else {
                // 活动实例未生成，记录下来以便后续剔除
                removed.add(entryentityDy);
            }
        }
        // Computed before any removal, so the node ids of every current row are excluded from the
        // result.
        List<WFFlowElement> futureNodes = getFutureNode(onbrdObj, entryentityDys);
        //当工作流有未开始的协作节点时,剔除协作单还未生成的节点,避免重复显示
        if (HRCollUtil.isNotEmpty(futureNodes)) {
            // Rows without an instance are dropped only when the workflow has pending HR activity
            // nodes, which are added back below as fresh rows. With no pending nodes, those rows
            // stay.
            entryentityDys.removeAll(removed);
        }
        List<Object> entryNodeName = entryentityDys.stream().map(x -> x.get("activity.name")).collect(Collectors.toList());
        LOG.info("current_entryNodeName：{}", entryNodeName.toString());
        for (WFFlowElement futureNode : futureNodes) {
            // addNew appends a row, so rowCount - 1 is its index. For audit-task nodes, the
            // activity id from the node's first custom parameter is set there; other node types
            // leave the new row without an activity.
            entryentityDys.addNew();
            int rowCount = entryentityDys.getRowCount();
            if (futureNode instanceof WFAuditTask) {
                WFAuditTask wfAuditTask = (WFAuditTask)futureNode;
                List<WFCustomParam> customParams = wfAuditTask.getCustomParams();
                WFCustomParam wfCustomParam = customParams.get(0);
                // 获取活动id
                String id = wfCustomParam.getId();
                getModel().setValue("activity", Long.valueOf(id), rowCount - 1);
            }
        }

        // 未生成活动实例的行隐藏查看详情操作
        for (int i = 0; i < entryentityDys.size(); ++i) {
            DynamicObject entryentityDy = entryentityDys.get(i);
            DynamicObject activityins = entryentityDy.getDynamicObject("activityins");
            if (activityins == null) {
                EntryGrid entryGrid = getView().getControl("entryentity");
                List<String> operationKeys = new ArrayList<>();
                operationKeys.add(VIEW_DETAILS);
                entryGrid.hideOperateItems(OPERATIONCOLUMNAP, i, operationKeys);
            }
        }

        // Counts rows after the removals and additions above; 3 completed out of 5 remaining rows
        // shows "3/5".
        getModel().setValue("completionschedule", finishActivityNum + "/" + entryentityDys.size());
        // 判断任务状态，当不为已终止，未生成的活动实例显示为未开始，生成的活动显示任务状态
        if (!isTerminated) {
            for (DynamicObject entryentityDy : entryentityDys) {
                DynamicObject activityins = entryentityDy.getDynamicObject("activityins");
                if (activityins == null) {
                    entryentityDy.set("taskstatus", ActivityStatusEnum.NOSTART.getValue());
                }
            }
        }
        // 循环实体，设置标签颜色
        for (int i = 0; i < entryentityDys.size(); ++i) {
            DynamicObject entryentityDy = entryentityDys.get(i);
            String taskStatus = entryentityDy.getString("taskstatus");
            if (ActivityStatusEnum.COMPLETED.getValue().equals(taskStatus)) {
                setGridFiledStyle(i, "#26B175");
            } else {
                setGridFiledStyle(i, "#FC8555");
            }
        }
        getModel().setValue("earlywarnactivitnum", earlyWarnActivityNum);
    }

    /**
     * 获取工作流的未来节点
     * @param onbrdObj 入职单
     * @param entryentityDys 进度条实体
     * @return 尚未生成活动实例的HR活动节点
     */
    private List<WFFlowElement> getFutureNode(DynamicObject onbrdObj, DynamicObjectCollection entryentityDys) {
        Set<String> entryEntityWfnode = entryentityDys
            .stream()
            .map(x -> x.getString("activityins.wfnode"))
            .collect(Collectors.toSet());
        long onbrdId = onbrdObj.getLong("id");
        // 提交动作节点（获取流程图节点）
        List<WFFlowElement> workFlowElements = WorkflowServiceHelper.getProcessElements(onbrdObj, "submit");
        if (workFlowElements == null) {
            LOG.info("WorkflowServiceHelper_getProcessWindowRecords node_result null");
            return new ArrayList<>();
        }
        Map<String,WFFlowElement> wfFlowElementHashMap = new HashMap<>();
        for (WFFlowElement workFlowElement : workFlowElements) {
            String elementType = workFlowElement.getType();
            if ("HRActivity".equals(elementType)){
                String id = workFlowElement.getId();
                wfFlowElementHashMap.put(id,workFlowElement);
            }
        }
        List<Map<String, Object>> processWindowRecords = WorkflowServiceHelper.getProcessWindowRecords(String.valueOf(onbrdId));
        List<Object> nodeName = processWindowRecords.stream()
                .map(x -> x.get("nodeName"))
                .collect(Collectors.toList());
        LOG.info("WorkflowServiceHelper_getProcessWindowRecords node_result：{}", nodeName.toString());
        List<WFFlowElement> futureProcessActivity = new ArrayList<>(10);
        for (Map<String, Object> processWindowRecord : processWindowRecords) {
            String nodeId = (String) processWindowRecord.get("nodeId");
            // A window record is skipped when a row already carries its node or when it is not an
            // HRActivity node.
            if (entryEntityWfnode.contains(nodeId) || !wfFlowElementHashMap.containsKey(nodeId)) {
                continue;
            }
            WFFlowElement wfFlowElement = wfFlowElementHashMap.get(nodeId);
            futureProcessActivity.add(wfFlowElement);
        }
        return futureProcessActivity;
    }

    /**
     * Builds a one-cell style list coloring the taskstatus cell of row num. beforeBindData calls
     * it once per row, passing the colour chosen for that row's status.
     */
    private void setGridFiledStyle(int num, String color) {
        EntryGrid entryGrid = this.getControl("entryentity");
        List<CellStyle> cellStyleList = new ArrayList<>();
        // 任务状态
        CellStyle cellStyle = new CellStyle();
        cellStyle.setRow(num);
        cellStyle.setFieldKey("taskstatus");
        cellStyle.setForeColor(color);
        cellStyleList.add(cellStyle);
        entryGrid.setCellStyle(cellStyleList);
    }

}
