/*
 * Drives the sending of an onboarding invitation and the state changes that follow. sendInviteOne
 * pre-checks one invite send bill. sendInvite then asks the domain service to send the SMS and
 * email and stops with the error it returns; otherwise it marks the bill as sent, refreshes or
 * closes the calling page, and completes the invitation activity on a background pool.
 * updateInviteDatas works out for each bill whether the welcome email and the channel messages count
 * as sent, then saves all bills in one batch. showInvite opens a bill's detail tab in edit or view
 * mode, depending on status and permission.
 */
package kd.hr.hom.formplugin.common;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hom.business.application.service.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.activity.IActivityDomainService;
import kd.hr.hom.business.domain.service.invite.IOnbrdInviteDomainService;
import kd.hr.hom.common.enums.InviteMessageSendStatusEnum;
import kd.hr.hom.common.enums.SendStatusEnum;
import kd.hr.hom.common.enums.WelcomeLetterSendStatusEnum;
import kd.sdk.hr.hom.common.enums.ActivityNumberEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;
import kd.sdk.hr.ssc.common.util.SSCCommonUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * @description: 入职邀约工具类
 */
public class InviteHelper {

    /**
     * One pool shared by every call to sendInvite, used to run activity completion off the request
     * thread.
     */
    private final static ThreadPool threadPool = ThreadPools.newCachedThreadPool("InviteHelper", 5, 1000);

    /**
     * @description 发送入职邀约短信/邮件
     * @param inviteSendBillObj 入职邀约发送单
     */
    public static Optional<String> sendShortAndEmail(DynamicObject inviteSendBillObj) {
        return IOnbrdInviteDomainService.getInstance().sendShortAndEmail(inviteSendBillObj);
    }

    /**
     * Sends the SMS and email and shows the error message the domain service returns as a tip.
     * @return whether they went out without an error
     */
    public static boolean sendShortAndEmail(DynamicObject inviteSendBillObj, IFormView view) {
        Optional<String> sendResult = sendShortAndEmail(inviteSendBillObj);
        sendResult.ifPresent(view::showTipNotification);
        return !sendResult.isPresent();
    }


    /**
     * @description 更新邀约单据数据
     * @param inviteSendBillObjs 入职邀约发送单
     */
    public static void updateInviteDatas(DynamicObject[] inviteSendBillObjs) {
        IOnbrdInviteDomainService onbrdInviteDomainService = IOnbrdInviteDomainService.getInstance();

        // The email and SMS channel checks run once per batch with throwaway message buffers, and
        // their results feed every bill's per-record check below.
        boolean validEmail = onbrdInviteDomainService.validEmail(new StringBuilder());
        boolean validSms = onbrdInviteDomainService.validSms(new StringBuilder());

        // Maps each bill id to its template's message channel, storing a missing channel as an
        // empty string; Collectors.toMap throws IllegalStateException if two bills share an id.
        Map<Long, String> messageTypeMap = Arrays.stream(inviteSendBillObjs)
                .collect(Collectors.toMap(item -> item.getLong("id"),
                        item -> Optional.ofNullable(item.getString("sendinvitemessagetpl.msgchannel")).orElse("")));

        for (DynamicObject inviteSendBillObj: inviteSendBillObjs) {
            // 更新单据:邀约发送状态/邀约发送时间
            inviteSendBillObj.set("sendstatus", SendStatusEnum.HAS_SEND.getValue());
            inviteSendBillObj.set("sendtime", new Date());

            // 1、是否发送了欢迎邮件
            boolean validEmailIsSuccessNew = onbrdInviteDomainService.validEmailIsSuccessNew(inviteSendBillObj, validEmail);
            // 2、是否已发送短信
            boolean validSmsIsSuccessNew = onbrdInviteDomainService.validSmsIsSuccessNew(inviteSendBillObj, validSms);
            if (validEmailIsSuccessNew) {
                inviteSendBillObj.set("welcomelettersendstatus", WelcomeLetterSendStatusEnum.HAS_SEND.getValue());
            }
            // 3、按消息通道类型配置校验消息是否已发送
            boolean validMessageConfigIsSuccess = onbrdInviteDomainService.validMessageConfig(messageTypeMap, inviteSendBillObj,
                    validSmsIsSuccessNew, validEmailIsSuccessNew);
            if(validMessageConfigIsSuccess) {
                inviteSendBillObj.set("invitemessagesendstatus", InviteMessageSendStatusEnum.HAS_SEND.getValue());
            }
        }
        // All bills are saved together after the loop, so an exception partway through the loop
        // persists none of them.
        HomCommonRepository.updateDynamicObjects("hom_invitesendbill", inviteSendBillObjs);
    }

    /**
     * @description 更新单据发送状态；异步任务完成 入职邀约环节
     * @param onbrdObj 入职档案
     * @param inviteSendBillObj 入职邀约发送单
     */
    public static void sendInvite(DynamicObject onbrdObj, DynamicObject inviteSendBillObj,
                                  IFormView view, boolean isList) {
        // The SMS and email go out first; an error message from that call is shown and stops the
        // send, otherwise the bill is saved as sent and the page refreshed or closed.
        if (!sendShortAndEmail(inviteSendBillObj, view)) {
            return;
        }
        updateInviteDatas(new DynamicObject[]{inviteSendBillObj});
        if (isList) {
            view.showSuccessNotification(ResManager.loadKDString("发送邀约成功", "OnbrdInviteOperateListPlugin_17",
                    "hr-hom-formplugin"));
            view.invokeOperation("refresh");
        } else {
            closeOrRefreshPage(view);
        }
        // After the messages go out, completion of the invitation activity for this onboarding id
        // is queued on the pool, with the current RequestContext passed along.
        // update activity status
        threadPool.execute(() -> IActivityDomainService.getInstance().batchConsentTask(Collections.singletonList(onbrdObj.getLong("id")),
                ActivityNumberEnum.INDUCTIONINVITATION), RequestContext.get());
    }

    public static void closeOrRefreshPage(IFormView view) {
        IFormView parentView = view.getParentViewNoPlugin();
        // On pages that belong to the HSTC app, the parent is refreshed and sent this view's
        // actions. This runs in addition to the branch below, not instead of it.
        if (SSCCommonUtil.showParameterAppIdIsHstc(view)) {
            if (parentView != null) {
                parentView.invokeOperation("refresh");
                parentView.sendFormAction(view);
            }
        }
        // When the parent is hom_activityoverview, this form closes and the success tip appears on
        // the parent; otherwise the tip shows here and this view refreshes.
        if (parentView != null && "hom_activityoverview".equals(parentView.getEntityId())) {
            view.close();
            parentView.showSuccessNotification(ResManager.loadKDString("发送邀约成功", "OnbrdInviteOperateListPlugin_17", "hr-hom-formplugin"));
            view.sendFormAction(parentView);
        } else {
            view.showSuccessNotification(ResManager.loadKDString("发送邀约成功", "OnbrdInviteOperateListPlugin_17", "hr-hom-formplugin"));
            view.invokeOperation("refresh");
        }
    }

    /**
     * @description 根据选中的入职邀约发单id打开入职邀约发单的单据详情页面。
     * @param pkId 选中的入职邀约发单id
     */
    public static void showInvite(Long pkId, IFormView view) {
        DynamicObject dynamicObject = HomCommonRepository.queryDynamicObjectByPk("hom_invitesendbill", "onbrd,onbrd.ba_em_name", pkId);
        // A bill deleted since the list was loaded gives a refresh hint instead of opening a tab.
        if (dynamicObject == null) {
            view.showTipNotification(ResManager.loadKDString("数据不存在或已被删除，请刷新页面。", "OnbrdInviteOperateListPlugin_24", "hr-hom-formplugin"));
            return;
        }
        BillShowParameter showParameter = new BillShowParameter();
        DynamicObject onbrdObj = dynamicObject.getDynamicObject("onbrd");
        String name = onbrdObj.getString("ba_em_name");
        showParameter.setPkId(pkId);
        showParameter.setCaption(String.format(ResManager.loadKDString("入职邀约-%s", "OnbrdInviteListPlugin_0", "hr-hom-formplugin"), name));
        // The page id is built as callerPageId_hom_invitesendbill_pkId, e.g.
        // P1_hom_invitesendbill_2002.
        showParameter.setPageId(view.getPageId() + '_' + "hom_invitesendbill" + "_" + pkId);
        showParameter.setFormId("hom_invitesendbill");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

        IOnbrdCommonAppService onbrdCommonAppService = IOnbrdCommonAppService.getInstance();
        String enrollStatus = onbrdObj.getString("enrollstatus");
        String appId = view.getFormShowParameter().getAppId();
        // Edit mode needs both the wait-onboard status and the permission check for the calling
        // app to pass; any other status, or no permission, opens the bill read-only.
        if(OnbrdStatusEnum.WAIT_ONBRD.getValue().equals(enrollStatus)
            && onbrdCommonAppService.checkPermission("hom_invitesendbill", "4715a0df000000ac",appId)) {
            showParameter.setStatus(OperationStatus.EDIT);
        } else {
            showParameter.setStatus(OperationStatus.VIEW);
        }

        showParameter.setCustomParam("onbrdid", dynamicObject.getLong("onbrd.id"));
        showParameter.setCustomParam("id", pkId);
        view.showForm(showParameter);


    }


    /**
     * @description 入职邀约信息预校验
     * @param inviteSendBillObj 入职邀约发送单
     * @return boolean
     */
    public static boolean sendInviteOne(DynamicObject inviteSendBillObj, IFormView view) {
        // An onboarding that has already ended or completed stops the send with a tip, and the
        // method returns false.
        if(IOnbrdInviteDomainService.getInstance().isEndOnbrd(inviteSendBillObj)) {
            view.showTipNotification(ResManager.loadKDString("此待入职人员已入职/已终止入职，不可发送入职邀约。", "OnbrdInviteOperateListPlugin_11", "hr-hom-formplugin"));
            return false;
        }
        Map<Long, String>  messageMap = Maps.newHashMapWithExpectedSize(1);
        // notFitData fills messageMap keyed by bill id. A non-blank message for this bill blocks
        // sending and is shown in an OK dialog, while true lets the caller go on to sendInvite.
        IOnbrdInviteDomainService.getInstance().notFitData(ImmutableList.of(inviteSendBillObj), messageMap);
        String message = messageMap.get(inviteSendBillObj.getLong("id"));
        if(StringUtils.isNotBlank(message)) {
            view.showConfirm(message, MessageBoxOptions.OK);
            return false;
        }
        return true;
    }


}
