/*
 * Drives the detail page for one onboarding bill's check-in entry, identified by the custom
 * parameter onbrdid. Before binding, it shows or hides toolbar buttons based on the bill's
 * check-in and enrollment status. After binding, it loads the avatar and embeds two cards, one for
 * reservation info and one for check-in info. Each button operation first takes a lock on the
 * bill, then routes to card edit, save or close handling, or to the confirm-checkin,
 * confirm-not-checked-in and close flows. Dialog and child-page answers come back through
 * confirmCallBack and closedCallBack under the action ids set here, and pageRelease frees the lock
 * when the page-cache flag was set.
 */
package kd.hr.hom.formplugin.web.checkin;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.IListView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.application.service.impl.onbrd.OnbrdConfirmAppServiceImpl;
import kd.hr.hom.business.application.service.impl.rule.OnbrdConfirmValidatorService;
import kd.hr.hom.business.application.service.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.application.service.page.IShowEmbedPageService;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.checkin.IOnbrdCheckinDomainService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.formplugin.common.CheckHelper;
import kd.sdk.hr.hom.common.enums.CheckinPanelBtnParamsEnum;
import kd.sdk.hr.hom.common.enums.CheckinStatusEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;
import kd.sdk.hr.ssc.common.util.SSCCommonUtil;

/**
 * @Description 入职报到单据体表详情页面
 */
public final class CheckinBodyInfoPlugin extends HRDataBaseEdit {
    /**
     * Toolbar item keys whose visibility reloadStatus recomputes on every reload; all four are
     * hidden first and then shown selectively by status.
     */
    private static final String BARCONFIRMCHECKIN = "barconfirmcheckin";
    private static final String BARCONFIRMEXCEPTION = "barconfirmexception";
    private static final String BARCHECKINOVERDUE = "barcheckinoverdue";
    private static final String BREAKUPAP = "breakupap";

    /**
     * Recomputes button visibility before data binds so the toolbar matches the bill status on
     * first display; in immersive mode this also writes the onbrdid parameter that afterBindData
     * and later handlers read.
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        reloadStatus();
    }

    /**
     * 刷新状态
     */
    private void reloadStatus() {
        // In immersive mode the id parameter replaces onbrdid and is cached back into the show
        // parameter, so every later read of onbrdid on this page, including in pageRelease, sees
        // the same id.
        Long onbrdId =
            HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("onbrdid"));
        // 入职管理云沉浸式控制处理
        if (SSCCommonUtil.showParameterAppIdIsHstc(getView())) {
            onbrdId = (Long)getView().getFormShowParameter().getCustomParam("id");
            getView().getFormShowParameter().setCustomParam("onbrdid", onbrdId);
            getView().cacheFormShowParameter();
        }
        // Only the status fields are loaded here; checkinstatus and enrollstatus decide every
        // visibility branch below.
        DynamicObject onbrdDyObj = IOnbrdBillDomainService.getInstance().findOnbrdBillById(
            "checkinstatus,enrollstatus,org.number,preenrollstatus,org", onbrdId);
        String checkinStatus = onbrdDyObj.getString("checkinstatus");
        String enrollStatus = onbrdDyObj.getString("enrollstatus");
        // 默认隐藏操作按钮，再按状态显示
        getView().setVisible(Boolean.FALSE,
            new String[] {BARCONFIRMCHECKIN, BARCONFIRMEXCEPTION, BARCHECKINOVERDUE, BREAKUPAP});
        // The modify button starts visible and is hidden only for finished bills. Example:
        // enrollstatus BREAK_UP or HAS_ONBRD hides it whatever the check-in status. Otherwise
        // HAS_CHECKIN hides it, CHECKIN_EXCEPTION shows the exception and overdue bars,
        // CHECKIN_WAIT_CONFIRM shows break-up and confirm, and any other status shows only
        // confirm.
        getView().setVisible(Boolean.TRUE, new String[] {"btn_checkinmodity"});
        if (OnbrdStatusEnum.BREAK_UP.toString().equals(enrollStatus)
            || OnbrdStatusEnum.HAS_ONBRD.toString().equals(enrollStatus)) {
            getView().setVisible(Boolean.FALSE, new String[] {"btn_checkinmodity"});
        } else {
            if (CheckinStatusEnum.HAS_CHECKIN.getValue().equals(checkinStatus)) {
                getView().setVisible(Boolean.FALSE, new String[] {"btn_checkinmodity"});
            } else if (CheckinStatusEnum.CHECKIN_EXCEPTION.getValue().equals(checkinStatus)) {
                getView().setVisible(Boolean.TRUE, new String[] {BARCONFIRMEXCEPTION, BARCHECKINOVERDUE});
            } else if (CheckinStatusEnum.CHECKIN_WAIT_CONFIRM.getValue().equals(checkinStatus)) {
                getView().setVisible(Boolean.TRUE, new String[] {BREAKUPAP, BARCONFIRMCHECKIN});
            } else {
                getView().setVisible(Boolean.TRUE, new String[] {BARCONFIRMCHECKIN});
            }
        }
        // The check-in card's save and close buttons stay hidden in every branch; only
        // updatePageStatusToEdit shows them, so a reload always leaves the card with its view-mode
        // buttons.
        getView().setVisible(Boolean.FALSE, new String[] {"btn_checkinclose", "btn_checkinsave"});
    }

    /**
     * Runs after binding: it hides the whole toolbar in immersive mode, shows the person's avatar
     * and embeds both cards read-only.
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // 入职管理云沉浸式控制处理
        if (SSCCommonUtil.showParameterAppIdIsHstc(getView())) {
            getView().setVisible(false, new String[] {"toolbarap"});
        }
        // 头像信息
        Long onbrdId =
            HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("onbrdid"));
        CheckHelper.showPersonHeadView(onbrdId, getView());
        // 页面展示
        showCheckinBodyInfo(onbrdId, OperationStatus.VIEW);
    }

    /**
     * Handles the return of the single onboarding confirm page that showOnBrdConfirmPage opens
     * under action id hom_onbrdconfirmsingle; other actions and non-map return data are ignored.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object childViewDataObject = closedCallBackEvent.getReturnData();
        if (HRStringUtils.equals(actionId, "hom_onbrdconfirmsingle")
            && childViewDataObject instanceof Map) {
            Map<String, Object> resultMap = (Map<String, Object>)childViewDataObject;
            // A missing result counts as a failure; in that case failReason is shown as a tip and
            // the page stays open.
            String result = Optional.ofNullable(resultMap.get("result")).map(String::valueOf).orElse(null);
            if (!HRStringUtils.equals(result, "success")) {
                String failReason = resultMap.get("failReason").toString();
                getView().showTipNotification(failReason);
            } else {
                String msg = ResManager.loadKDString("操作成功，入职人员信息同步中。", "OnbrdConfirmPlugin_30",
                    "hr-hom-formplugin", new Object[0]);
                // In immersive mode the success message travels back to the parent inside the
                // result map instead of being shown, and the parent is not refreshed from here.
                if (SSCCommonUtil.showParameterAppIdIsHstc(getView())) {
                    resultMap.put("msg", msg);
                    getView().returnDataToParent(resultMap);
                    getView().close();
                    return;
                }
                // Outside immersive mode the page closes first; then the parent, if there is one,
                // shows the message, refreshes, and receives the pending form actions.
                getView().close();
                if (getView().getParentView() != null) {
                    // 显示成功后刷新页面
                    IFormView parentView = this.getView().getParentView();
                    parentView.showSuccessNotification(msg);
                    parentView.invokeOperation("refresh");
                    getView().sendFormAction(parentView);
                }
            }
        }
    }

    /**
     * 校验入职日期是否在入职有效期内
     * 
     * @param args
     * @param childView 子页面
     * @return
     */
    private boolean checkDate(Long onbrdId, BeforeDoOperationEventArgs args, IFormView childView) {
        // 获取入职主单数据
        DynamicObject onbrdBill = IOnbrdBillDomainService.getInstance().findOnbrdBill("validuntil",
            new QFilter[] {new QFilter("id", "=", onbrdId)});
        // 获取入职表单上入职日期
        Date effectDate = childView.getModel().getDataEntity().getDate("b_effectivedate");
        // 获取入职主单的入职有效期
        Date validuntil = onbrdBill.getDate("validuntil");

        // A missing effective date or missing validity date skips the check and lets the save go
        // on. Example: an effective date one day past validuntil makes dayAfter true, cancels the
        // operation, shows validuntil formatted as yyyy-MM-dd and returns false.
        if (effectDate != null && validuntil != null) {
            if (HRDateTimeUtils.dayAfter(effectDate, validuntil)) {
                args.setCancel(true);
                getView().showTipNotification(
                    String.format(
                        ResManager.loadKDString("入职日期应早于或等于入职有效期（%s）。", "ReservationOnbrdPlugin_3",
                            "hr-hom-formplugin", new Object[0]),
                        HRDateTimeUtils.format(validuntil, "yyyy-MM-dd")));
                return false;
            }
        }
        return true;
    }

    /**
     * Every operation except donothing_close first needs the bill lock; when
     * tryRequireLockWithOnbrdCheck fails, the method returns before the lock flag is set and
     * before any button handling.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate)args.getSource();
        String lblKey = operate.getOperateKey();
        Long onbrdId =
            HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("onbrdid"));
        if (!HRStringUtils.equals("donothing_close", lblKey)) {// 关闭操作可以不用加锁
            if (!IOnbrdCommonAppService.getInstance().tryRequireLockWithOnbrdCheck(onbrdId, getView(),
                "hom_onbrdcheckinbody")) {
                return;
            }
        }
        // This flag tells pageRelease to release the lock; it is also set on the close path, which
        // takes no lock.
        getPageCache().put("is_lock", "true");
        // 报到信息 修改保存关闭 按钮功能处理
        clickOnCheckinInfo(lblKey, onbrdId, args);

        // Card buttons were already handled by clickOnCheckinInfo just above; this switch handles
        // the toolbar keys, and the two switches share no key.
        switch (lblKey) {
            case "btn_confirmcheckin":
                beforConfirmCheckin(lblKey, onbrdId);
                break;
            case "btn_confirmhascheckin":
                confirmCheckin(lblKey, onbrdId);
                break;
            case "btn_checkinoverdue":
                // The overdue reset runs only after the user confirms; confirmCallBack receives
                // the answer under this same key.
                getView().showConfirm(ResManager.loadKDString(
                    "点击“确定”后，将清空所选待入职人员的预约信息，并重置预约状态为“待预约”，请确认。", "CheckinListOperationPlugin_0",
                    "hr-hom-formplugin", new Object[0]), MessageBoxOptions.OKCancel,
                    new ConfirmCallBackListener(lblKey, this));
                break;
            case "donothing_close":
                closePage(lblKey);
                break;
            default:
                break;
        }
    }

    /**
     * The permission is checked only when the page was opened from a list view, using that list's
     * bill form id and app id; from any other parent the result stays true and confirmation
     * proceeds.
     */
    private void beforConfirmCheckin(String lblKey, Long onbrdId) {
        boolean result = true;
        IFormView parentView = getView().getParentViewNoPlugin();
        if (parentView instanceof IListView) {
            // 判断权限 入职报到单据体列表页入口 判断权限是否有
            ListView listView = (ListView)parentView;
            String entityNum = listView.getBillFormId();
            String appId = listView.getFormShowParameter().getAppId();
            result =
                IOnbrdCommonAppService.getInstance().checkPermission(entityNum, "24IKGJCCX69+", appId);
        }
        // 从报到详情页入口打开弹出后 默认可以触发确认入职
        if (result) {
            confirmCheckin(lblKey, onbrdId);
        } else {
            getView().showErrorNotification(ResManager.loadKDString("没有入职报到详情页面的“确认入职”功能权限，请联系管理员处理。",
                "CheckinBodyInfoPlugin_2", "hr-hom-formplugin", new Object[0]));
        }
    }

    private void confirmCheckin(String lblKey, Long onbrdId) {
        // The confirm page opens only when the certificate count check for one record passes, and
        // it is always opened with operation key btn_confirmcheckin, whichever button started the
        // flow.
        if (new OnbrdConfirmValidatorService().checkCertCountForOnbrdConfirm(getView(), 1, lblKey)) {
            showOnBrdConfirmPage(onbrdId, "btn_confirmcheckin");
        }
    }

    /**
     * 关闭页面，子页面有未保存的修改时先确认
     * 
     * @param lblKey
     */
    private void closePage(String lblKey) {
        // checkDataChange is true only when neither embedded card has unsaved changes, so any
        // change asks for confirmation; the answer arrives in confirmCallBack under
        // donothing_close.
        if (!checkDataChange()) {
            getView()
                .showConfirm(
                    ResManager.loadKDString("确认退出？", "OnbrdBodyInfoPlugin_2",
                        "hr-hom-formplugin", new Object[0]),
                    MessageBoxOptions.OKCancel, new ConfirmCallBackListener(lblKey, this));

        } else {
            getView().close();
        }
    }

    /**
     * Resolves an embedded child view from the page id cached under the given name; the result can
     * be null, which childViewChange tolerates.
     */
    protected IFormView getEmbedPageView(String pageNumber) {
        IFormView parentView = this.getView();
        IPageCache pageCache = parentView.getService(IPageCache.class);
        String cardPageId = pageCache.get(pageNumber);
        return parentView.getView(cardPageId);
    }

    /**
     * Returns true when the reservation card and the check-in card are each either unchanged or
     * absent.
     */
    private boolean checkDataChange() {
        IFormView reservationChildView = this.getEmbedPageView(CheckinPanelBtnParamsEnum.RESERVATION_INFO.getPageIdName());
        IFormView checkinChildView = this.getEmbedPageView(CheckinPanelBtnParamsEnum.CHECKIN_INFO.getPageIdName());
        return this.childViewChange(reservationChildView) && this.childViewChange(checkinChildView);
    }

    /**
     * 校验数据是否改变
     * 
     * @param childView
     * @return 数据未改变时返回true
     */
    private boolean childViewChange(IFormView childView) {
        // 判断子单映射数据是否发生改变
        if (childView != null && childView.getModel() != null && childView.getModel().getDataChanged()) {
            return false;
        }
        return true;
    }

    /**
     * Loads display data for this single bill and opens the confirm page with a close callback
     * under hom_onbrdconfirmsingle; only the first element is read, so the service must return at
     * least one bill for the id.
     */
    private void showOnBrdConfirmPage(Long onbrdId, String operateKey) {
        DynamicObject[] onbrdBillInfos =
            new OnbrdConfirmAppServiceImpl().getOnbrdBillsForShowPage(new Long[] {onbrdId});
        CloseCallBack closeCallBack = new CloseCallBack(this, "hom_onbrdconfirmsingle");
        new OnbrdConfirmAppServiceImpl().showOnBrdConfirmPageWithOneData(getView(), onbrdBillInfos[0], closeCallBack,
            operateKey);
    }

    /**
     * 报到信息 修改保存关闭 按钮处理
     * 
     * @param lblKey 点击的按钮key
     * @param onbrdId 当前入职信息的onbrdId
     */
    private void clickOnCheckinInfo(String lblKey, Long onbrdId, BeforeDoOperationEventArgs args) {
        // Handles the check-in card's own buttons: modify switches the card to edit mode, close
        // may ask before discarding edits, and save runs the child save and then returns the card
        // to view mode.
        switch (lblKey) {
            case "btn_checkinmodity":// 修改按钮
                updatePageStatusToEdit(CheckinPanelBtnParamsEnum.CHECKIN_INFO, onbrdId, OperationStatus.EDIT);
                break;
            case "btn_checkinclose":// 关闭按钮
                checkCloseChange(CheckinPanelBtnParamsEnum.CHECKIN_INFO, onbrdId);
                break;
            case "btn_checkinsave":// 保存按钮
                if (invokeChildOperation(CheckinPanelBtnParamsEnum.CHECKIN_INFO, "save", onbrdId,
                    args)) {
                    // Runs only after a successful child save. The status check may throw, which
                    // stops the switch back to view mode; otherwise the card becomes read-only
                    // again and reloadView refreshes the parent and the button states.
                    this.checkCheckinStatus(onbrdId);// 校验报到信息存在且报到状态有效
                    updatePageStatusToView(CheckinPanelBtnParamsEnum.CHECKIN_INFO, onbrdId, OperationStatus.VIEW);
                    reloadView();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 校验报到信息存在且报到状态有效
     * 
     * @param onbrdId
     */
    private void checkCheckinStatus(Long onbrdId) {
        // Reads the check-in record using the onboarding id as its primary key. It throws a
        // business exception when the record is missing or has no check-in instance (id 0), and
        // another when checkinstatus maps to no CheckinStatusEnum value.
        DynamicObject onbrdCheckinDy = HomCommonRepository.queryDynamicObjectByPk("hom_onbrdcheckin",
            "checkinstatus,enrollstatus,checkinins", onbrdId);
        if (HRObjectUtils.isEmpty(onbrdCheckinDy) || onbrdCheckinDy.getLong("checkinins.id") == 0L) {
            throw new KDBizException(ResManager.loadKDString("入职活动在系统中不存在。", "CheckinBodyInfoPlugin_3",
                "hr-hom-business", new Object[0]));
        }
        String checkinStatus = onbrdCheckinDy.getString("checkinstatus");
        CheckinStatusEnum checkinStatusEnum = CheckinStatusEnum.getEnumByValue(checkinStatus);
        if (checkinStatusEnum == null) {
            throw new KDBizException(ResManager.loadKDString("已确认该候选人未报到，不能进行该操作。", "CheckinBodyInfoPlugin_4",
                "hr-hom-business", new Object[0]));
        }
    }

    /**
     * 切换分页面为可编辑状态
     * 
     * @param onbrdId
     * @param status
     */
    private void updatePageStatusToEdit(CheckinPanelBtnParamsEnum checkinPanelBtnParamsEnum, Long onbrdId,
        OperationStatus status) {
        // Validation comes first so that an invalid record never reaches edit mode; after that the
        // card is re-embedded in the given status, and modify is swapped for close and save.
        this.checkCheckinStatus(onbrdId);// 校验报到信息存在且报到状态有效
        // Edit mode passes the page-id name, while view mode passes null; invokeChildOperation and
        // checkCloseChange later look up the child view under that same name in the page cache.
        this.showEmbedPage(checkinPanelBtnParamsEnum.getPageNumber(), checkinPanelBtnParamsEnum.getTargetKey(),
            checkinPanelBtnParamsEnum.getPageIdName(), onbrdId, status);
        getView().setVisible(Boolean.FALSE, new String[] {checkinPanelBtnParamsEnum.getBtnModify()});
        getView().setVisible(Boolean.TRUE,
            new String[] {checkinPanelBtnParamsEnum.getBtnClose(), checkinPanelBtnParamsEnum.getBtnSave()});
    }

    /**
     * 调用子页面的操作
     * 
     * @param checkinPanelBtnParamsEnum 分页卡片枚举
     * @param operation 执行的操作
     * @param onbrdId
     * @return
     */
    private boolean invokeChildOperation(CheckinPanelBtnParamsEnum checkinPanelBtnParamsEnum, String operation,
        Long onbrdId, BeforeDoOperationEventArgs args) {
        IFormView view = this.getView();
        String pageIdName = checkinPanelBtnParamsEnum.getPageIdName();
        // The child view is found through the page id cached under the card's page-id name, which
        // is the name passed when the card was embedded in edit mode.
        String pageIdNameCache = this.getPageCache().get(pageIdName);
        IFormView childView = view.getView(pageIdNameCache);
        // 保存前校验入职日期
        if (HRStringUtils.equals(operation, "save") && !checkDate(onbrdId, args, childView)) {
            // A failed date check has already cancelled the operation and shown a tip, so the
            // child operation never runs.
            return false;
        }
        OperationResult result = childView.invokeOperation(operation);
        if (result.isSuccess() == true) {
            return true;
        }
        // On failure, the full error list is shown when it has entries; otherwise the single
        // message is shown if it is not empty. Either way false is returned, so the caller leaves
        // the card in edit mode.
        if (result.getAllErrorOrValidateInfo().size() > 0) {
            view.showOperationResult(result);
        } else if (HRStringUtils.isNotEmpty(result.getMessage())) {// 只有一条错误提示
            view.showErrorNotification(result.getMessage());
        }
        return false;
    }

    private void checkCloseChange(CheckinPanelBtnParamsEnum checkinPanelBtnParamsEnum, Long onbrdId) {
        String pageId = this.getPageCache().get(checkinPanelBtnParamsEnum.getPageIdName());
        IFormView childView = this.getView().getView(pageId);
        // The card's page number and the id are kept in the page cache so that confirmCallBack can
        // return this card to view mode once the user answers.
        this.getPageCache().put("pageNumber", checkinPanelBtnParamsEnum.getPageNumber());
        this.getPageCache().put("onbrdid", onbrdId.toString());
        // Unsaved changes bring up a Yes/No dialog whose callback id is the card's page number;
        // with no changes the card returns to view mode at once.
        if (childView != null && childView.getModel() != null && childView.getModel().getDataChanged()) {// 改变弹框
            ConfirmCallBackListener confirmCallBacks =
                new ConfirmCallBackListener(checkinPanelBtnParamsEnum.getPageNumber(), this);
            getView().showConfirm(
                String
                    .format(
                        ResManager.loadKDString(
                            "检测到您有更改内容，是否不保存直接退出？%s若不保存，将丢失这些更改。", "CheckinBodyInfoPlugin_0",
                            "hr-hom-formplugin", new Object[0]),
                        System.lineSeparator()),
                MessageBoxOptions.YesNo, ConfirmTypes.Default, confirmCallBacks);
        } else {
            this.updatePageStatusToView(checkinPanelBtnParamsEnum, onbrdId, OperationStatus.VIEW);
        }

    }

    /**
     * Acts only on a Yes answer. After the switch, it checks whether the callback id equals the
     * page number stored by checkCloseChange; if so, it discards the edits by re-embedding that
     * card in view mode.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Long onbrdId = HRJSONUtils
            .getLongValOfCustomParam(formShowParameter.getCustomParam("onbrdid"));
        String actionId = messageBoxClosedEvent.getCallBackId();
        if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            switch (actionId) {
                case "btn_checkinoverdue":
                    // Resets the reservation of this one bill through an in filter on its id.
                    QFilter idLongsFilter = new QFilter("id", "in", onbrdId);
                    IOnbrdCheckinDomainService.getInstance().overdueCheckin(idLongsFilter);
                    String msg =
                        ResManager.loadKDString("“确认未报到”操作成功，预约状态已重置为“待预约”。", "CheckinListOperationPlugin_1",
                            "hr-hom-formplugin", new Object[0]);
                    // 入职管理云沉浸式控制处理，后置返回信息
                    if (SSCCommonUtil.showParameterAppIdIsHstc(getView())) {
                        // As in closedCallBack, immersive mode hands the success flag and message
                        // to the parent and returns before the page-number check below.
                        Map<String, Object> resultMap = new HashMap<>(4);
                        resultMap.put("isSuccess", true);
                        resultMap.put("msg", msg);
                        getView().returnDataToParent(resultMap);
                        getView().close();
                        return;
                    }
                    getView().close();
                    if (getView().getParentView() != null) {
                        // 显示成功后刷新页面
                        IFormView parentView = getView().getParentView();
                        parentView.showSuccessNotification(msg);
                        getView().sendFormAction(parentView);
                    }
                    break;
                // A confirmed exit closes the page, then refreshes the parent and recomputes the
                // buttons.
                case "donothing_close":
                    getView().close();
                    this.reloadView();
                    break;
                default:
                    break;
            }

            // A blank entry means no card close is pending, so nothing more is done.
            String pageNumber = this.getPageCache().get("pageNumber");
            if (StringUtils.isBlank(pageNumber)) {
                return;
            }
            if (HRStringUtils.equals(actionId, pageNumber)) {
                CheckinPanelBtnParamsEnum checkinPanelBtnParamsEnum = CheckinPanelBtnParamsEnum.getEnumByName(pageNumber);
                this.updatePageStatusToView(checkinPanelBtnParamsEnum, onbrdId, OperationStatus.VIEW);
            }
        }
    }

    /**
     * 刷新父页面并重新加载按钮状态
     */
    private void reloadView() {
        // The parent is refreshed only outside immersive mode; this page is always updated and its
        // buttons recomputed through reloadStatus.
        IFormView parentView =
            getView().getParentViewNoPlugin();
        if (parentView != null && !SSCCommonUtil.showParameterAppIdIsHstc(getView())) {
            parentView.invokeOperation("refresh");
            getView().sendFormAction(parentView);
        }
        getView().updateView();
        reloadStatus();
    }

    /**
     * 切换分页面为查看状态
     * 
     * @param status
     */
    private void updatePageStatusToView(CheckinPanelBtnParamsEnum checkinPanelBtnParamsEnum, Long onbrdId,
        OperationStatus status) {
        // Re-embeds the card in the given status without a page-id name, then shows modify and
        // hides close and save, the reverse of updatePageStatusToEdit.
        this.showEmbedPage(checkinPanelBtnParamsEnum.getPageNumber(), checkinPanelBtnParamsEnum.getTargetKey(), null, onbrdId, status);
        getView().setVisible(Boolean.TRUE, new String[] {checkinPanelBtnParamsEnum.getBtnModify()});
        getView().setVisible(Boolean.FALSE,
            new String[] {checkinPanelBtnParamsEnum.getBtnClose(), checkinPanelBtnParamsEnum.getBtnSave()});
    }

    /**
     * 展示预约信息和报到信息卡片
     * 
     * @param onbrdId 当前入职信息的id
     * @param status 页面状态
     */
    private void showCheckinBodyInfo(Long onbrdId, OperationStatus status) {
        // Embeds the reservation card and the check-in card into their panels, both in the same
        // status and without a page-id name.
        showEmbedPage("hom_reservationinfo", "reservationinfopanel", null, onbrdId, status);
        showEmbedPage("hom_checkininfo", "checkininfopanel", null, onbrdId, status);

    }

    private void showEmbedPage(String pageNumber, String targetKey, String pageIdName, Long onbrdId,
        OperationStatus status) {
        // Delegates to the embed service, with this page's view as the host for the embedded page.
        IShowEmbedPageService.getInstance().showEmbedPage(pageNumber,targetKey,pageIdName,onbrdId, status,this.getView());
    }

    /**
     * Releases the bill lock when the page goes away, but only if beforeDoOperation set the
     * is_lock flag; it uses the same onbrdid and lock key that the lock call used.
     */
    @Override
    public void pageRelease(EventObject event) {
        String isLock = getPageCache().get("is_lock");
        if (HRStringUtils.equals("true", isLock)) {
            Long onbrdId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("onbrdid"));
            IOnbrdCommonAppService.getInstance().releaseLockWithOnbrdCheck(onbrdId, "hom_onbrdcheckinbody");
        }
    }
}
