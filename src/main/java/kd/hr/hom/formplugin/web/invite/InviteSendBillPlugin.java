/*
 * Drives the form of a single onboarding-invitation send bill, where a user sends the invitation
 * or a login reminder to one person waiting to onboard. Before opening, the form sets the caption
 * to the person's name and switches to view-only once the onboarding record is enrolled. On
 * binding, it limits the embedded list to this bill and embeds an activity head that shows the
 * send status. The sendinvite and remindlogin operations first save the bill through saveData,
 * then send messages. A repeat send goes through a confirm box whose answer returns in
 * confirmCallBack.
 */
package kd.hr.hom.formplugin.web.invite;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.application.service.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.activity.IActivityCommonInfoService;
import kd.hr.hom.business.domain.service.common.IPreOpenFormCheckService;
import kd.hr.hom.business.domain.service.invite.IOnbrdInviteDomainService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.enums.LoginStatusEnum;
import kd.hr.hom.common.enums.SendStatusEnum;
import kd.hr.hom.formplugin.common.InviteHelper;
import kd.sdk.hr.hom.common.enums.ActivityNumberEnum;
import kd.sdk.hr.hom.common.enums.RuleEngineSceneNumberEnum;
import kd.sdk.hr.ssc.common.util.SSCCommonUtil;

/**
 * 入职邀约发送单
 */
public final class InviteSendBillPlugin extends HRDataBaseEdit {

    /** log */
    private static final Log LOG = LogFactory.getLog(InviteSendBillPlugin.class);

    /**
     * Key of the container that the activity head form is shown in.
     */
    private static final String ONBRDINVITEHEAD = "onbrdinvitehead";

    /**
     * Operation keys checked in beforeBindData, beforeDoOperation and afterDoOperation.
     */
    private static final String SEND_INVITE = "sendinvite";
    private static final String REMIND_LOGIN = "remindlogin";

    /**
     * 打开页面前
     *
     * @param e 打开单据界面事件参数
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);

        // 检查 页面 参数
        IPreOpenFormCheckService.getInstance().isHandlerCheck(e);
        FormShowParameter formShowParameter = e.getFormShowParameter();
        // The bill primary key is read from the show parameter cast to BillShowParameter. It is
        // then used to load the onboarding id and the person's name from hom_invitesendbill.
        Long pkId = HRJSONUtils.getLongValOfCustomParam(((BillShowParameter) formShowParameter).getPkId());

        LOG.info("InviteSendBillPlugin.preOpenForm pkId:{}",pkId);
        DynamicObject dynamicObject = HomCommonRepository.queryDynamicObjectByPk("hom_invitesendbill", "onbrd.id,onbrd.ba_em_name", pkId);

        // The caption comes from a localized pattern, with the person's name in place of %s.
        formShowParameter.setCaption(
                String.format(ResManager.loadKDString("入职邀约-%s", "InviteSendBillPlugin_0", "hr-hom-formplugin"),
                        dynamicObject.getString("onbrd.ba_em_name")));

        // The "onbrdid" custom parameter takes priority, and the bill's own onbrd reference is the
        // fallback, the same order getOnbrdId uses.
        Long onbrdId = HRJSONUtils.getLongValOfCustomParam(formShowParameter.getCustomParam("onbrdid"));
        if (onbrdId == null) {
            onbrdId =  dynamicObject.getLong("onbrd.id");
        }

        // Once the person is enrolled, the whole form opens read-only, which also makes saveData
        // skip saving.
        boolean isEnroll = IOnbrdBillDomainService.getInstance().isEnrolled(onbrdId);
        if (isEnroll) {
            formShowParameter.setStatus(OperationStatus.VIEW);
        }
    }

    /**
     * 数据绑定后
     *
     * @param eventObject 事件参数
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // 人员头像区
        Long onbrdId = getOnbrdId(this.getView());
        // Draws the head area after binding. Its status values come from a fresh query of the
        // bill, not from the model.
        showPersonHeadView(onbrdId);

        // 是否隐藏 标记
        if (SSCCommonUtil.showParameterAppIdIsHstc(getView())) {
            // The main toolbar is hidden whenever showParameterAppIdIsHstc holds for this view.
            getView().setVisible(false, "tbmain");
        }
    }

    /**
     * 数据绑定前
     *
     * @param evt 数据绑定事件参数
     */
    @Override
    public void beforeBindData(EventObject evt) {

        // 查询条件过滤
        Long pkId = IActivityCommonInfoService.getInstance().getId(this.getView());
        // Limits the embedded list billlistap to rows whose inductioninvite equals this bill's id.
        BillList list = this.getControl("billlistap");
        FilterParameter filterParameter = new FilterParameter();
        QFilter filter = new QFilter("inductioninvite", "=", pkId);
        filterParameter.setFilter(filter);
        list.setQueryFilterParameter(filterParameter);

        Long onbrdId = getOnbrdId(this.getView());
        // Lets the domain service adjust the view by enroll status, passing the two operation keys
        // it may act on.
        IOnbrdBillDomainService.getInstance().generateViewForEnrollStatus(onbrdId, this.getView(), new String[]{SEND_INVITE, REMIND_LOGIN});
    }

    /**
     * 显示人员头像
     *
     * @param onbrdId 入职办理单ID
     */
    private void showPersonHeadView(Long onbrdId) {
        // 查询入职邀约发送单的发送状态和登录状态
        Long pkId = IActivityCommonInfoService.getInstance().getId(this.getView());
        // Only the two status fields are loaded. If no bill is found, no head is shown.
        DynamicObject dynamicObject = HomCommonRepository.queryDynamicObjectByPk("hom_invitesendbill", "sendstatus,loginstatus", pkId);
        if (dynamicObject == null) {
            return;
        }
        final FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setStatus(OperationStatus.VIEW);
        // The head form is rendered in view mode inside the onbrdinvitehead container rather than
        // as a separate page.
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey(ONBRDINVITEHEAD);
        formShowParameter.setCustomParam("id", onbrdId);
        formShowParameter.setCustomParam("sendstatus", dynamicObject.getString("sendstatus"));
        String sendStatus = dynamicObject.getString("sendstatus");
        Long activityId = ActivityNumberEnum.INDUCTIONINVITATION.getId();
        formShowParameter.setCustomParam("activity.id", activityId);
        formShowParameter.setFormId("hom_onbrdactivityhead");
        formShowParameter.setSendToClient(true);
        // The stored send-status value is mapped to its enum, which supplies the status text and
        // the status number used for the head's animation.
        SendStatusEnum sendStatusEnum = SendStatusEnum.getEnumByValue(sendStatus);
        formShowParameter.setCustomParam("activitystatusdesc", sendStatusEnum.getDesc());
        formShowParameter.setCustomParam("statusNumber", sendStatusEnum.getStatusNumber());//状态动画
        this.getView().showForm(formShowParameter);
    }

    /**
     * 在MessageBox回调事件注册的方法中处理该事件
     *
     * @param messageBoxClosedEvent 回调事件参数
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);

        String actionId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult resultValue = messageBoxClosedEvent.getResult();
        // 确认 再次发送
        if (MessageBoxResult.Yes.equals(resultValue)) {
            // A resend happens only on a Yes to the "sendinvitesingle" callback id, which the
            // repeat-send confirm in afterDoOperation registers. It sends the short message and
            // email, shows an error that call returns and stops, otherwise updates the invitation
            // data and lets InviteHelper close or refresh the page.
            if ("sendinvitesingle".equals(actionId)) {
                DynamicObject inviteSendBillObj = this.getModel().getDataEntity();
                if (!InviteHelper.sendShortAndEmail(inviteSendBillObj, this.getView())) {
                    return;
                }
                InviteHelper.updateInviteDatas(new DynamicObject[]{inviteSendBillObj});
                InviteHelper.closeOrRefreshPage(this.getView());
            }
        }

    }

    /**
     * 单据操作校验
     *
     * @param args 操作校验事件参数
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args){

        super.beforeDoOperation(args);

        // Only remindlogin is checked here. A bill still waiting to send gets a tip and the
        // operation is cancelled, so afterDoOperation never handles that case.
        FormOperate formOperate = (FormOperate) args.getSource();

        String operateKey = formOperate.getOperateKey();

        if (REMIND_LOGIN.equals(operateKey)){

            DynamicObject inviteSendBillObj = this.getView().getModel().getDataEntity();
            //邀约发送状态
            String sendStatus = inviteSendBillObj.getString("sendstatus");

            if (SendStatusEnum.WAIT_SEND.getValue().equals(sendStatus)){

                this.getView().showTipNotification(ResManager.loadKDString("请先操作“发送邀约”。",
                        "OnbrdInviteOperateListPlugin_23", "hr-hom-formplugin"));

                //阻止默认校验
                args.setCancel(true);

            }
        }

    }

    /**
     * 操作后事件
     *
     * @param afterDoOperationEventArgs 操作后事件参数
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // The steps below run when there is no operation result at all or when the result
        // succeeded; a failed operation skips all of them.
        super.afterDoOperation(afterDoOperationEventArgs);

        //操作是否执行失败
        if (HRObjectUtils.isEmpty(afterDoOperationEventArgs.getOperationResult())
                || afterDoOperationEventArgs.getOperationResult().isSuccess()) {

            //操作Key
            String operateKey = afterDoOperationEventArgs.getOperateKey();

            //入职邀约发送单实体对象
            DynamicObject inviteSendBillObj = this.getView().getModel().getDataEntity();

            //入职办理单实体对象
            DynamicObject onbrdObj = inviteSendBillObj.getDynamicObject("onbrd");

            // Each case ends with break or return. The "save" case runs on into default, which
            // only breaks.
            switch (operateKey) {
                case SEND_INVITE:

                   // sendInviteOne runs first, and when it returns false nothing is saved or sent.
                   if (!InviteHelper.sendInviteOne(inviteSendBillObj, this.getView())){
                        return;
                   }

                    // sendstatus is read from the model after the save. A bill still waiting to
                    // send is sent at once. Otherwise a confirm box asks before sending again, and
                    // the answer arrives in confirmCallBack.
                    saveData();

                    //邀约发送状态
                    String sendstatus = (String) this.getModel().getValue("sendstatus");
                    if (SendStatusEnum.WAIT_SEND.getValue().equals(sendstatus)) {
                        //发送入职邀约
                        InviteHelper.sendInvite(onbrdObj, inviteSendBillObj, this.getView(), false);
                    }else {
                        // 提示是否确认再次发送
                        this.getView().showConfirm(ResManager.loadKDString("已向该入职员工发送过邀约消息，请确认再次发送？",
                                        "OnbrdInviteOperateListPlugin_20", "hr-hom-formplugin"), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("sendinvitesingle", this));
                    }
                    break;

                case REMIND_LOGIN:
                    // 是否已完结 已完结的提示不能发送入职邀约
                    if (IOnbrdInviteDomainService.getInstance().isEndOnbrd(inviteSendBillObj)) {
                        this.getView().showTipNotification(ResManager.loadKDString("此待入职人员已入职/已终止入职，不可发送入职邀约。", "OnbrdInviteOperateListPlugin_11", "hr-hom-formplugin"));
                        return;
                    }

                    // The bill is saved before the login check, so the save happens even when no
                    // reminder is sent because the person has already logged in.
                    saveData();

                    //入职邀约发送流程节点：登录状态
                    String loginStatus = inviteSendBillObj.getString("loginstatus");
                    // 是否已登录 已登录的提示不需要发送
                    if (LoginStatusEnum.HAS_LOGIN.getValue().equals(loginStatus)) {
                        this.getView().showTipNotification(ResManager.loadKDString("该待入职人员已完成入职服务平台登录，无需发送登录提醒消息。",
                                "OnbrdInviteOperateListPlugin_14", "hr-hom-formplugin"));
                        return;
                    }

                    // The onboarding record is reloaded from hom_onbrdbilltpl by its id, with an
                    // empty field list, before the login-reminder short message is sent.
                    DynamicObject onbrdBillByIdDy = HomCommonRepository.queryDynamicObjectByPk("hom_onbrdbilltpl", "", onbrdObj.getLong("id"));
                    // 登录提醒 发送 短信信息
                    Map<String, Object> resultMap = IOnbrdInviteDomainService.getInstance().sendShortInfo(onbrdBillByIdDy, RuleEngineSceneNumberEnum.LOGIN_REMIND_MESSAGE);
                    // Success counts only when "success" holds Boolean.TRUE. Any other value,
                    // including a missing key, shows the "message" entry as an error.
                    if (Boolean.TRUE.equals(resultMap.get("success"))) {
                        // 更新 入职邀约 提醒登录信息
                        IOnbrdInviteDomainService.getInstance().updateRemindInfo(inviteSendBillObj);

                        // 如果是入职工作台 转过来的特殊处理
                        IFormView parentView = this.getView().getParentViewNoPlugin();
                        // When a parent view exists and the app id check holds, the parent is
                        // refreshed and receives this view's form actions.
                        if (parentView != null && SSCCommonUtil.showParameterAppIdIsHstc(this.getView())) {
                            parentView.invokeOperation("refresh");
                            parentView.sendFormAction(this.getView());
                        }
                        this.getView().showSuccessNotification(ResManager.loadKDString("提醒登录成功", "InviteSendBillPlugin_1", "hr-hom-formplugin"));

                        // 当前界面刷新
                        this.getView().updateView();
                    } else {
                        this.getView().showErrorNotification(String.valueOf(resultMap.get("message")));
                    }

                    break;
                case "save":
                    // After a successful save, a chosen login scheme is written to the onboarding
                    // record as a one-entry map from onboarding id to scheme id.
                    DynamicObject loginschemeObj = (DynamicObject)this.getModel().getValue("loginscheme");
                    if (loginschemeObj != null){
                        long onbrdbillId = onbrdObj.getLong("id");

                        // 入职办理单上 登录配置 更新
                        Map<Long,Long> onbrdLoginConfigIdMap = Maps.newHashMapWithExpectedSize(1);
                        onbrdLoginConfigIdMap.put(onbrdbillId, loginschemeObj.getLong("id"));
                        IOnbrdCommonAppService.getInstance().saveOnbrdLoginConfig(onbrdbillId, onbrdLoginConfigIdMap);
                    }
                    this.getView().updateView();

                    default:
                    break;
            }
        }
    }

    /**
     * Saves the bill only when the form is not in view mode, so enrolled records are never written
     * here. After the save, a chosen login scheme is stored on the onboarding record, and a
     * non-blank url returned by that call is set on the onbrd object's url field.
     */
    private void saveData() {
        //保存数据
        if (!"VIEW".equals(this.getView().getFormShowParameter().getStatus().name())) {
            SaveServiceHelper.save(new DynamicObject[]{this.getModel().getDataEntity()});

            DynamicObject loginschemeObj = (DynamicObject) this.getModel().getValue("loginscheme");
            if (loginschemeObj != null) {
                //入职邀约发送单实体对象
                DynamicObject inviteSendBillObj = this.getModel().getDataEntity();
                //入职办理单实体对象
                DynamicObject onbrdObj = inviteSendBillObj.getDynamicObject("onbrd");
                long onbrdbillId = onbrdObj.getLong("id");

                // 入职办理单上 登录配置 更新
                Map<Long, Long> onbrdLoginConfigIdMap = Maps.newHashMapWithExpectedSize(1);
                onbrdLoginConfigIdMap.put(onbrdbillId, loginschemeObj.getLong("id"));
                String url = IOnbrdCommonAppService.getInstance().saveOnbrdLoginConfig(onbrdbillId, onbrdLoginConfigIdMap);

                if (StringUtils.isNotBlank(url)){
                    onbrdObj.set("url", url);
                }
            }
        }
    }

    /**
     * 获取入职办理单ID
     *
     * @param view 界面视图
     */
    private Long getOnbrdId(IFormView view) {
        // 优先取FormShowParameter的参数
        Long onbrdId = HRJSONUtils.getLongValOfCustomParam(view.getFormShowParameter().getCustomParam("onbrdid"));
        // Falls back to the model's onbrd reference when the custom parameter is absent.
        if (onbrdId == null) {
            DynamicObject dy = view.getModel().getDataEntity();
            onbrdId = dy.getLong("onbrd.id");
        }
        LOG.info("InviteSendBillPlugin.getOnbrdId :{}",onbrdId);
        return onbrdId;
    }
}
