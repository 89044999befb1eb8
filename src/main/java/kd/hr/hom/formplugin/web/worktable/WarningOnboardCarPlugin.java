/*
 * Drives an onboarding warning card: it shows four warning counts, hides the reminder buttons
 * whose count is zero, opens filtered lists on click, and sends reminders after a confirmation
 * dialog. When the vectorap control is requested, pageCacheChange reads admin org ids from the
 * parent view's cache. It queries two warning counts by exception cause, then the invited but not
 * logged in count and the collect count, and stores the last two in the page cache. A reminder
 * click opens the hom_wbtips dialog with those stored counts. The dialog's close callback is
 * routed by action id to the matching send service.
 */
package kd.hr.hom.formplugin.web.worktable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hom.business.application.service.impl.onbrd.OnbrdWorkTableServiceImpl;
import kd.hr.hom.business.application.service.onbrd.IOnbrdWorkTableService;
import kd.hr.hom.business.domain.service.collect.ICollectService;
import kd.hr.hom.business.domain.service.impl.collect.CollectServiceImpl;
import kd.hr.hom.business.domain.service.impl.invite.OnbrdInviteDomainService;
import kd.hr.hom.business.domain.service.invite.IOnbrdInviteDomainService;
import kd.hr.hom.common.enums.ExceptionCauseEnum;
import kd.hr.hom.common.enums.LoginStatusEnum;
import kd.hr.hom.common.enums.SendStatusEnum;
import kd.hr.hom.common.util.ThreadLocalUtil;
import kd.sdk.hr.hom.common.enums.CollectManageStatusEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;

public final class WarningOnboardCarPlugin extends HRDynamicFormBasePlugin {

    private static final Log LOG = LogFactory.getLog(WarningOnboardCarPlugin.class);
    /**
     * The three services are static and shared by all instances. Every count and every send goes
     * through one of them.
     */
    private static final IOnbrdWorkTableService WORK_TABLE_SERVICE = new OnbrdWorkTableServiceImpl();

    private static final ICollectService COLLECT_SERVICE = new CollectServiceImpl();

    private static final IOnbrdInviteDomainService DOMAIN_SERVICE = new OnbrdInviteDomainService();

    /**
     * Selects which list getExceptionCause builds: 1 for the GPS and location causes, 2 for the
     * not-checked-in cause.
     */
    private static final String EXCEPTION_TYPE1 = "1";

    private static final String EXCEPTION_TYPE2 = "2";

    private static final String LBLINTEN = "lblinten";
    private static final String LBLINTEN1 = "lblinten1";
    private static final String LBLINTEN2 = "lblinten2";
    private static final String LBLINTEN3 = "lblinten3";

    /**
     * Operation keys for the two reminder actions. Each one opens the dialog whose close callback
     * sends the reminder.
     */
    private static final String LOGIN_TIPS = "logintips";
    private static final String COMMIT_TIPS = "sendtips";
    /**
     * Reminder buttons that upDateButton hides when their count is below one.
     */
    private static final String BUTTONAP1 = "buttonap1";
    private static final String BUTTONAP = "buttonap";

    /**
     * Operation keys that open hom_collaborationmanage. Each passes its own type code: nologin 7,
     * nocommit 8, expcome 5, outtime 6.
     */
    private static final String DONOTHING_NOLOGIN = "donothing_nologin";
    private static final String DONOTHING_NOCOMMIT = "donothing_nocommit";
    private static final String DONOTHING_EXPCOME = "donothing_expcome";
    private static final String DONOTHING_OUTTIME = "donothing_outtime";

    @Override
    public void onGetControl(OnGetControlArgs onGetControlArgs) {
        super.onGetControl(onGetControlArgs);
        // On every control request, before the key filter, the app id to act for goes into
        // thread-local storage. It falls back to "hom" when the check-right app id is empty.
        String checkRightAppId = getView().getFormShowParameter().getCheckRightAppId();
        String sourceAppName = HRStringUtils.isNotEmpty(checkRightAppId) ? checkRightAppId : "hom";
        ThreadLocalUtil.set(sourceAppName);
        LOG.info("==WarningOnboardCarPlugin==");
        if (!"vectorap".equals(onGetControlArgs.getKey())) {
            return;
        }
        LOG.info("==WarningOnboardCarPlugin==");
        HRPageCache pageCache = new HRPageCache(this.getView().getParentView());
        this.pageCacheChange(pageCache);
    }

    public void pageCacheChange(HRPageCache pageCache) {
        // Admin org ids come from the parent view's page cache and limit all four counts.
        List<Long> adminorgids = pageCache.get("adminorgids", List.class);
        Map<String, Object> map = new HashMap<>(16);
        map.put("bizappid", this.getView().getFormShowParameter().getAppId());
        map.put("adminorgids", adminorgids);
        // Both warning queries share one map. ExceptionCause is overwritten between them, so each
        // query must run before the next overwrite.
        List<String> causeList = this.getExceptionCause(EXCEPTION_TYPE1);
        // The first query, type 5, uses the three GPS and location causes, and its result fills
        // lblinten2.
        map.put("ExceptionCause", causeList);
        /**
         * 【预警】-类异常未到岗
         */
        int checkinAbnormal = WORK_TABLE_SERVICE.getWarningConut(map, "5");
        upDateLabel(LBLINTEN2,String.valueOf(checkinAbnormal));


        // Type 6 reuses the map with only the not-checked-in cause. bizappid and adminorgids stay
        // as set above, and the result fills lblinten3.
        causeList = this.getExceptionCause(EXCEPTION_TYPE2);
        map.put("ExceptionCause", causeList);

        /**
         * 【预警】-人员未及时到岗
         */
        int checkinOverdue = WORK_TABLE_SERVICE.getWarningConut(map, "6");
        upDateLabel(LBLINTEN3,String.valueOf(checkinOverdue));


        //【预警】-未登录
        int loginNum = DOMAIN_SERVICE.workTableInviteCountNum(OnbrdStatusEnum.WAIT_ONBRD.getValue(),
                SendStatusEnum.HAS_SEND.getValue(),LoginStatusEnum.NO_LOGIN.getValue(), adminorgids);
        // This count covers waiting-to-onboard invitees whose invite was sent but who have not
        // logged in, within the same org ids. It also drives buttonap1 and is stored as loginNum
        // for the reminder dialog.
        upDateButton(loginNum,BUTTONAP1);
        upDateLabel(LBLINTEN,String.valueOf(loginNum));
        this.getView().getPageCache().put("loginNum", String.valueOf(loginNum));


        //【预警】-未提交
        int collectNum = COLLECT_SERVICE.workTableCollectCountNum(OnbrdStatusEnum.WAIT_ONBRD.getValue(),
                CollectManageStatusEnum.SUBMIT.getStatus(), adminorgids);
        // This count covers waiting-to-onboard collect records in the SUBMIT collect-manage
        // status. It drives buttonap and is stored as commitNum.
        upDateButton(collectNum,BUTTONAP);
        upDateLabel(LBLINTEN1,String.valueOf(collectNum));
        this.getView().getPageCache().put("commitNum", String.valueOf(collectNum));
    }

    private void upDateButton(int num, String name) {
        // This method only hides: a count of 0 or less hides the control, and nothing here shows
        // it again. A button hidden once stays hidden in this view.
        if(num<1){
            this.getView().setVisible(Boolean.FALSE, new String[]{name});
        }
    }

    /**
     * 获取入职异常原因
     * @param type type
     * @return list
     */
    private List<String> getExceptionCause(String type) {
        // Any type other than 1 or 2 gives an empty list.
        List<String> list = new ArrayList<>();
        if(EXCEPTION_TYPE1.equals(type)) {
            // GPS信号异常
            list.add(ExceptionCauseEnum.GPS.getNumber());
            // 未到达约定位置
            list.add(ExceptionCauseEnum.NO_REACHED.getNumber());
            // 未开启GPS
            list.add(ExceptionCauseEnum.NO_STARTED.getNumber());
        }
        if(EXCEPTION_TYPE2.equals(type)) {
            // Type 2 holds only the not-checked-in cause. Both branches can't match, since type
            // equals at most one constant.
            list.add(ExceptionCauseEnum.NO_CHECKIN.getNumber());
        }
        return list;
    }


    private void upDateLabel(String lable, String text) {
        Label label = (Label)this.getView().getControl(lable);
        label.setText(text);
        // Only a zero count is greyed. The label's metadata is replaced by a new LabelAp with the
        // same key and fore color #666666, and nonzero labels keep their designed style.
        if (String.valueOf(0).equals(text)) {
            LabelAp labelAp = new LabelAp();
            labelAp.setForeColor("#666666");
            labelAp.setKey(lable);
            this.getView().updateControlMetadata(lable, labelAp.createControl());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String key = afterDoOperationEventArgs.getOperateKey();
        // Reminder keys open the confirmation dialog. Each donothing key opens the collaboration
        // list with the type code of its warning.
        switch (key) {
            case LOGIN_TIPS:
                this.loginSend();
                break;
            case COMMIT_TIPS:
                this.commitTips();
                break;
            case DONOTHING_NOLOGIN:
                this.loadList("7", "hom_collaborationmanage");
                break;
            case DONOTHING_NOCOMMIT:
                this.loadList("8", "hom_collaborationmanage");
                break;
            case DONOTHING_EXPCOME:
                this.loadList("5", "hom_collaborationmanage");
                break;
            case DONOTHING_OUTTIME:
                this.loadList("6", "hom_collaborationmanage");
                break;
            default:
                break;
        }
    }

    /**
     * 跳转列表
     * @param type type
     * @param pageId pageId
     */
    private void loadList(String type, String pageId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(pageId);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.setCustomParam("type", type);
        this.getView().showForm(showParameter);
    }

    private void loginSend() {
        String loginName = ResManager.loadKDString("提醒待入职人员登录", "WarningOnboardCarPlugin_0", "hr-hom-formplugin", new Object[0]);
        // This action id comes back in closedCallBack, which uses it to choose the login send
        // path.
        this.showOnboardInfo("LOGINTIPSCALLBACK", loginName);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String checkRightAppId = getView().getFormShowParameter().getCheckRightAppId();
        String sourceAppName = HRStringUtils.isNotEmpty(checkRightAppId) ? checkRightAppId : "hom";
        // The thread-local app id is set again here, the same way as in onGetControl, before the
        // send calls below.
        ThreadLocalUtil.set(sourceAppName);
        // Org ids are read again from the parent view's cache at send time, not kept from the
        // count step.
        final HRPageCache pageCache = new HRPageCache(this.getView().getParentView());
        List<Long> adminorgids = pageCache.get("adminorgids", List.class);
        if (StringUtils.equals(closedCallBackEvent.getActionId(), "LOGINTIPSCALLBACK")) {
            // Null return data means no reminder is sent.
            if (closedCallBackEvent.getReturnData() != null) {
                Map<String, String> resultMap = (Map)closedCallBackEvent.getReturnData();

                loginSend(resultMap, adminorgids);
            }
        }
        if (StringUtils.equals(closedCallBackEvent.getActionId(), "SENDTIPSCALLBACK")) {
            if (closedCallBackEvent.getReturnData() != null) {
                Map<String, String> resultMap = (Map)closedCallBackEvent.getReturnData();
                this.collectSend(resultMap, adminorgids);

            }
        }
    }

    /**
     * Sends the not-logged-in reminder. It overloads the no-argument loginSend, which only opens
     * the dialog.
     */
    private void loginSend(Map<String, String> resultMap, List<Long> adminorgids) {

        // Null comes back only for a null map, and then the send ends without any notice.
        Boolean isAll = this.getBooleanIsAll(resultMap);
        if (isAll == null) {
            return;
        }
        // On failure the error is shown to the user and logged. It is then rethrown as a
        // KDException with this class name and the message, so the operation still ends in error.
        try {
            DOMAIN_SERVICE.workTableInviteSendNotice(OnbrdStatusEnum.WAIT_ONBRD.getValue(),
                    SendStatusEnum.HAS_SEND.getValue(),LoginStatusEnum.NO_LOGIN.getValue(), adminorgids, isAll);
            String msg = ResManager.loadKDString("提醒发送成功", "WarningOnboardCarPlugin_2", "hr-hom-formplugin", new Object[0]);
            this.getView().showSuccessNotification(msg);
        } catch (Exception exception) {
            String msg = ResManager.loadKDString("提醒发送失败", "WarningOnboardCarPlugin_3", "hr-hom-formplugin", new Object[0]);
            this.getView().showErrorNotification(msg + ":" + exception.getMessage());
            LOG.error("collectSend_error_msg:", exception);
            throw new KDException(exception, new ErrorCode(this.getClass().getName(), exception.getMessage()), new Object[0]);
        }

    }

    private void collectSend(Map<String, String> resultMap, List<Long> adminorgids) {

        Boolean isAll = this.getBooleanIsAll(resultMap);
        if (isAll == null) {
            return;
        }
        try {
            // Same pattern as the login send, but through the collect service and limited by the
            // SUBMIT status.
            COLLECT_SERVICE.workTableSendNotice(OnbrdStatusEnum.WAIT_ONBRD.getValue(),
                    CollectManageStatusEnum.SUBMIT.getStatus(), adminorgids, isAll);
            String msg = ResManager.loadKDString("提醒发送成功", "WarningOnboardCarPlugin_2", "hr-hom-formplugin", new Object[0]);
            this.getView().showSuccessNotification(msg);
        } catch (Exception exception) {
            String msg = ResManager.loadKDString("提醒发送失败", "WarningOnboardCarPlugin_3", "hr-hom-formplugin", new Object[0]);
            this.getView().showErrorNotification(msg + ":" + exception.getMessage());
            LOG.error("collectSend_error_msg:", exception);
            throw new KDException(exception, new ErrorCode(this.getClass().getName(), exception.getMessage()), new Object[0]);
        }
    }

    /**
     * Reads the dialog's isAll entry: the string "No" gives TRUE, any other value or a missing key
     * gives FALSE, and a null map gives null.
     */
    private Boolean getBooleanIsAll(Map<String, String> resultMap) {
        if (Objects.isNull(resultMap)) {
            return null;
        }
        Boolean isAll = Boolean.FALSE;
        if ("No".equals(resultMap.get("isAll"))) {
            isAll = Boolean.TRUE;
        }
        return isAll;
    }


    private void commitTips() {
        String commitName = ResManager.loadKDString("提醒待入职人员提交", "WarningOnboardCarPlugin_1", "hr-hom-formplugin", new Object[0]);
        this.showOnboardInfo("SENDTIPSCALLBACK", commitName);
    }

    public void showOnboardInfo(String callBackKey, String name) {
        // Opens hom_wbtips as a modal dialog titled with the given name. Its close callback uses
        // callBackKey as the action id, so closedCallBack can route the result.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hom_wbtips");
        showParameter.setCustomParam("callbackkey", callBackKey);
        // Both counts are read from the page cache that pageCacheChange filled, so they show the
        // values from the last time the card loaded.
        showParameter.setCustomParam("commitNum", this.getPageCache().get("commitNum"));
        showParameter.setCustomParam("loginNum", this.getPageCache().get("loginNum"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(new CloseCallBack(this, callBackKey));
        showParameter.setCaption(name);
        this.getView().showForm(showParameter);
    }
}
