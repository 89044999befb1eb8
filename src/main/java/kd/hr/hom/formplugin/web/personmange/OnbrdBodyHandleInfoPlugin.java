/*
 * Drives the onboarding handling page. It embeds a header form, the onboarding bill form and an
 * activity overview into containers, then shows or hides toolbar buttons according to the bill's
 * enroll and synch status. Toolbar operations go through beforeDoOperation, which caches the
 * operation key and dispatches to the start, confirm, breakup, modify, save, print or cancel
 * handlers. Most handlers work on the embedded "hom_onbrdinfo" child view and save it before
 * opening a confirmation form. Those forms report back through closedCallBack or confirmCallBack,
 * which usually rebuild the whole page via reloadAllPage, carrying a tip or error text as custom
 * parameters. When a function version other than "0" is in effect, beforeBindData embeds one
 * target page instead and sets a flag that makes both bind handlers skip the rest.
 */
package kd.hr.hom.formplugin.web.personmange;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillModel;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.workflow.form.operate.flowchart.AbstractViewFlowchart;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.hbp.IHrCertCommonAppService;
import kd.hr.hom.business.application.service.impl.onbrd.OnbrdBreakupAppServiceImpl;
import kd.hr.hom.business.application.service.impl.onbrd.OnbrdConfirmAppServiceImpl;
import kd.hr.hom.business.application.service.impl.onbrd.OnbrdStartUpAppServiceImpl;
import kd.hr.hom.business.application.service.impl.rule.OnbrdConfirmValidatorService;
import kd.hr.hom.business.application.service.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.application.service.onbrd.OnbrdAgainRuleUtils;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.onbrd.OnbrdBillRepository;
import kd.hr.hom.business.domain.service.activity.IActivityDomainService;
import kd.hr.hom.business.domain.service.common.IHomDataMutexService;
import kd.hr.hom.business.domain.service.impl.onbrd.OnbrdInfoInitService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.enums.SynchStatusEnum;
import kd.hr.hom.common.util.UpdateControlUtil;
import kd.hr.hom.formplugin.web.base.HomOnbrdDataBaseEdit;
import kd.hr.hpfs.business.application.service.config.IFunctionVersionApplicationService;
import kd.sdk.hr.hom.common.enums.AgainCheckResultsEnum;
import kd.sdk.hr.hom.common.enums.OnbrdBlackListStatusEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;
import kd.sdk.hr.hom.common.enums.VerifyCertTypeEnum;
import kd.sdk.hr.hom.common.enums.ViewTypeEnum;
import kd.sdk.hr.hpfs.common.enums.InitDataSourceEnum;

/**
 * 入职办理单界面
 */
public final class OnbrdBodyHandleInfoPlugin extends HomOnbrdDataBaseEdit {
    private static final Log LOG = LogFactory.getLog(OnbrdBodyHandleInfoPlugin.class);
    /** 启动入职动作按钮KEY */
    private static final String KEY_BTN_START = "barstart";
    /** 确认入职动作按钮KEY */
    private static final String KEY_BTN_CONFIRM = "barconfirm";
    /** 同步员工信息动作按钮KEY */
    private static final String KEY_BTN_SYNCPERSON = "btn_syncperson";
    /** 解除入职动作按钮KEY */
    private static final String KEY_BTN_BREAKUP = "barbreakup";
    /** 启动入职流程操作KEY */
    private static final String OPKEY_START = "startupflow";
    /** 确认入职操作KEY */
    private static final String OPKEY_CONFIRM = "doconfirm";
    /** 解除入职操作KEY */
    private static final String OPKEY_BREAKUP = "breakup";
    /** 编辑详细内容按钮KEY */
    private static final String KEY_BTN_BILLEDIT = "btn_billedit";
    /** 保存详细内容按钮KEY */
    private static final String KEY_BTN_BILLSAVE = "btn_billsave";
    /** 选择模板打印按钮KEY */
    private static final String KEY_SELECTTPLPRINT = "selecttplprint";
    /** 取消编辑详细内容按钮KEY */
    private static final String KEY_BTN_BILLCANCEL = "btn_billcancel";
    /** 新增单据提示 */
    private static final String LABELKEY_NEW_BILLTIPS = "new_billtips";
    /** 活动页签KEY */
    private static final String TABPAGE_KEY_ACTIVITY = "tabactivity";
    /** 入职状态面板KEY */
    private static final String FLEXPANELAP = "flexpanelap";
    /** 保存按钮KEY */
    private static final String BARSAVE = "barsave";
    /** 打印按钮KEY */
    private static final String BARPRINT = "barprint";

    /** 提示信息 */
    private static final String TIP_NOTIFICATION = "tipNotification";
    /** 错误提示信息 */
    private static final String ERROR_NOTIFICATION = "errorNotification";
    /** 成功提示信息 */
    private static final String SUCCESS_NOTIFICATION = "successNotification";
    /** 自动关联再入职提示信息 */
    private static final String AUTOAGAIN_MESSAGE = "autoAgainMessage";
    /** 修改按钮KEY */
    private static final String MODIFY = "modify";
    /** 查看流程图按钮KEY */
    private static final String VIEWFLOWCHART = "viewflowchart";
    /** 撤销提交按钮KEY */
    private static final String BARUNSUBMITAP = "barunsubmitap";
    /** 查看原因标签KEY */
    private static final String VIEWREASON = "viewreason";
    /** 查看错误原因标签KEY */
    private static final String VIEWREASONERR = "viewreasonerr";

    /**
     * 是否跳过逻辑
     */
    private boolean skipByVersionCtrl = false;

    /**
     * Maps a client callback name to the panel key that clientCallBack makes visible. For example,
     * a callback named "tipcloseap" shows "tipflexpanelap"; names not in the map are ignored.
     */
    private static final Map<String, String> CLOSE_MAP = ImmutableMap.<String, String>builder()
            .put("tipcloseap", "tipflexpanelap")
            .put("warncloseap", "warnflexpanelap")
            .put("cwarncloseap", "cwarningflexpanelap")
            .put("cerrorcloseap", "cerrorflexpanelap")
            .put("errorcloseap", "errorflexpanelap")
            .put("rulewarncloseap", "rulewarnap")
            .build();

    /**
     * Runs before afterBindData on the same instance, so the version check here sets
     * skipByVersionCtrl before afterBindData reads it.
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // Must run first. When the version is not "0" it embeds the target page and sets
        // skipByVersionCtrl, and the layout work below would otherwise be added on top of that
        // page.
        showOnbrdInfoByVersion();
        if (skipByVersionCtrl) {
            return;
        }

        // 处理入职信息类型
        Long onbrdId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam(
            "onbrdid"));
        // Fills the FLEXPANELAP panel with the enroll status display for the bill id read from the
        // "onbrdid" custom parameter.
        IOnbrdBillDomainService.getInstance()
                .generateViewForEnrollStatus(onbrdId, getView(), new String[] {FLEXPANELAP});
        // 初始化隐藏保存、撤销提交按钮和提示面板
        getView().setVisible(Boolean.FALSE, BARSAVE, BARUNSUBMITAP, "tipflexpanelap");

        // The tip, auto-again and error texts arrive as custom parameters, which reloadAllPage
        // sets when it reopens the form, so a result message survives the page rebuild. Each one
        // is shown only when it is non-empty.
        String tipNotification = (String) getView().getFormShowParameter().getCustomParam(TIP_NOTIFICATION);
        if (HRStringUtils.isNotEmpty(tipNotification)) {
            this.getView().showTipNotification(tipNotification);
        }

        // 自动关联再入职提示信息
        String autoAgainMessage = (String) getView().getFormShowParameter()
                .getCustomParam(AUTOAGAIN_MESSAGE);
        if (HRStringUtils.isNotEmpty(autoAgainMessage)) {
            this.getView().showSuccessNotification(autoAgainMessage);
        }

        String errorNotification = (String) getView().getFormShowParameter().getCustomParam(ERROR_NOTIFICATION);
        if (HRStringUtils.isNotEmpty(errorNotification)) {
            this.getView().showErrorNotification(errorNotification);
        }

    }

    /**
     * Loads the bill's enrollstatus and synchstatus and decides which buttons and child forms to
     * show. A missing bill is laid out as a new one. Otherwise the status is cached, one of three
     * button layouts is applied, and the header, bill and activity forms are embedded.
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        if (skipByVersionCtrl) {
            return;
        }
        Long onbrdId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam(
            "onbrdid"));
        QFilter qFilter = new QFilter("id", "=", onbrdId);
        // 入职状态和同步状态
        String selProp = "enrollstatus" + "," + "synchstatus";
        DynamicObject onbrdDyObj = IOnbrdBillDomainService.getInstance()
                .findOnbrdBill(selProp, new QFilter[] {qFilter});
        if (HRObjectUtils.isEmpty(onbrdDyObj)) {
            // 入职单不存在时，按新增单据展示页面
            LOG.info("Can not find OnbrdBill By the PkId " + onbrdId);
            // Resetting "onbrdid" to "0" makes later getOnbrdId calls and the save handlers treat
            // the page as a new bill, so the first save creates a record instead of updating the
            // missing one.
            getView().getFormShowParameter().setCustomParam("onbrdid", "0");
            showPageForCreateOnbrdBill();
            getView().setVisible(Boolean.FALSE, "activitypanel", VIEWFLOWCHART);
            return;
        }
        String enrollStatus = onbrdDyObj.getString("enrollstatus");
        getPageCache().put("enrollstatus", enrollStatus);
        // There are three layouts. WAIT_ONBRD keeps confirm and breakup and offers unsubmit.
        // HAS_ONBRD or BREAK_UP hides every editing action and the extra toolbars. Any other
        // status, such as WAIT_START, hides confirm, breakup and the activity tab.
        if (OnbrdStatusEnum.WAIT_ONBRD.toString().equals(enrollStatus)) {
            // 入职流程中：隐藏启动按钮，显示撤销提交按钮
            getView().setVisible(Boolean.FALSE, KEY_BTN_START);
            getView().setVisible(Boolean.TRUE, BARUNSUBMITAP);
        } else if (OnbrdStatusEnum.HAS_ONBRD.toString().equals(enrollStatus)
                || OnbrdStatusEnum.BREAK_UP.toString().equals(enrollStatus)) {
            getView().setVisible(Boolean.FALSE, MODIFY, KEY_BTN_START, KEY_BTN_CONFIRM, KEY_BTN_BREAKUP, KEY_BTN_BILLEDIT);
            getView().setVisible(Boolean.FALSE,"advcontoolbarap","advcontoolbarap1","advcontoolbarap1111121");
        } else {
            getView()
                    .setVisible(Boolean.FALSE, KEY_BTN_CONFIRM, KEY_BTN_BREAKUP, TABPAGE_KEY_ACTIVITY);
        }
        // 当入职状态为待启动则不显示流程图按钮
        if (OnbrdStatusEnum.WAIT_START.toString().equals(enrollStatus)) {
            getView().setVisible(Boolean.FALSE, VIEWFLOWCHART);
        }
        // 当入职单入职同步状态为同步失败或待同步时，显示界面上的入职信息同步按钮
        String synchStatus = onbrdDyObj.getString("synchstatus");
        // The sync button appears only for a HAS_ONBRD bill whose synchstatus is SYNCH_FAIL or
        // SYNCH_WAIT. For example, a HAS_ONBRD bill with SYNCH_SUCCESS, or any WAIT_ONBRD bill,
        // leaves it hidden.
        if (OnbrdStatusEnum.HAS_ONBRD.toString().equals(enrollStatus) && (SynchStatusEnum.SYNCH_FAIL.getValue().equals(synchStatus) || SynchStatusEnum.SYNCH_WAIT.getValue().equals(synchStatus))) {
            getView().setVisible(Boolean.TRUE, KEY_BTN_SYNCPERSON);
        } else {
            getView().setVisible(Boolean.FALSE, KEY_BTN_SYNCPERSON);
        }

        // 显示入职方式和入职人基本信息（可编辑）
        showEntryBaseInfo("hom_onbrddetailhead", "persononbrdhead", onbrdId, "");
        // 显示入职对象
        Tuple<String, String> dataIds = getOnbrdId();
        // 显示入职办理单（只读）
        showOnbrdInfo(dataIds, enrollStatus);
        // Activities are embedded for every status except WAIT_START, which hides the panel, in
        // line with the flowchart button being hidden for that status above.
        if (!OnbrdStatusEnum.WAIT_START.toString().equals(enrollStatus)) {
            showActivityInfo(dataIds);
        } else {
            this.getView().setVisible(false,"activitypanel");
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Adds "lblcheckagain" and the two reason labels to the click listeners the base class
        // registers.
        this.addClickListeners("lblcheckagain",VIEWREASON, VIEWREASONERR);
    }

    /**
     * 新增入职申请单据的新增页面展示
     */
    private void showPageForCreateOnbrdBill() {
        // Lays out the page for a bill that does not exist yet. It shows any message passed in,
        // runs the certificate check once, and shows only the start and save buttons. It then asks
        // the coding rules for a bill number and embeds the header and bill forms in ADDNEW status
        // with that number.
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // 提示入职办理单失败的消息
        String message = (String) formShowParameter.getCustomParam("message");
        // 如果有提示信息，则界面提示
        if (HRStringUtils.isNotEmpty(message)) {
            getView().showTipNotification(message);
        }
        // 未做过证件校验时，进行人员证件校验
        if(HRStringUtils.isEmpty((String) formShowParameter.getCustomParam("hasCheck"))){
            // An empty "hasCheck" parameter triggers the certificate check; any non-empty value
            // skips it.
            certCheck();
        }

        // 新增时只显示启动入职、保存按钮和新增提示
        getView().setVisible(Boolean.TRUE, KEY_BTN_START, BARSAVE, LABELKEY_NEW_BILLTIPS);
        getView().setVisible(Boolean.FALSE, KEY_BTN_CONFIRM, KEY_BTN_BREAKUP, KEY_BTN_BILLEDIT, TABPAGE_KEY_ACTIVITY,
            KEY_BTN_BILLCANCEL, BARPRINT, KEY_BTN_SYNCPERSON, "activitypanel", VIEWFLOWCHART, MODIFY);

        //获取编码规则生成BillNo
        DynamicObject dataInfo = new DynamicObject(MetadataServiceHelper.getDataEntityType("hom_onbrdbillbase"));
        // getNumberByCodeRules receives a blank hom_onbrdbillbase object that carries only the
        // viewtype parameter, plus a count of 1, so only the first returned number is used.
        dataInfo.set("viewtype", getView().getFormShowParameter().getCustomParam("viewtype"));
        OnbrdInfoInitService onbrdInfoInitService =
            new OnbrdInfoInitService();
        String[] billNos = onbrdInfoInitService
            .getNumberByCodeRules(dataInfo, "", 1);
        if(null != billNos && billNos.length > 0){
            // The number is cached as "billno" and passed to both embedded forms, so the header
            // and the bill show the same number before the bill is saved.
            String billNo = billNos[0];
            //缓存单据编号
            getPageCache().put("billno", billNo);
            // 显示入职方式和入职人基本信息（可编辑）
            showEntryBaseInfo("hom_onbrddetailhead", "persononbrdhead", 0L,billNo);
            // 显示入职办理单（新增）
            Tuple<String, String> dataIds = Tuple.create("0", "0");
            // The ids "0" and "0" mean neither a bill nor a candidate exists yet, and the child
            // opens in ADDNEW status.
            showEmbedBillPage("hom_onbrdinfo", "onbrdpanel", dataIds, OperationStatus.ADDNEW,billNo);
        }else {
            // A null or empty number array stops here with an error notification, and no bill form
            // is embedded, so there is nothing to fill in.
            LOG.info("Cannot generate billNo!");
            //提示信息
            this.getView().showErrorNotification(
                    ResManager.loadKDString("单据编号生成失败，请检查编码规则。","OnbrdBodyHandleInfoPlugin_3","hr-hom-formplugin"));
        }
    }

    /**
     * 操作执行后处理
     *
     * @param args
     *            eventArgs参数对象包含操作相关的参数和方法，如操作结果、取消操作等
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // Only the flowchart, unsubmit and refresh-activity keys are handled after the operation
        // has run; the other keys were dispatched earlier in beforeDoOperation.
        super.afterDoOperation(args);
        AbstractOperate operate = (AbstractOperate)args.getSource();
        String opKey = operate.getOperateKey();
        // 处理查看流程图、撤销提交、刷新活动操作
        clickOnPageTopExtend(opKey);
    }

    /**
     * Entry point for toolbar operations before they execute. "donothing_close" closes this view
     * and the child bill, then returns. "donothing_view" opens the candidate page and then falls
     * through. Every key that goes on is cached under "opKey" and offered to both dispatchers,
     * each of which ignores keys it does not know.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate)args.getSource();
        String opKey = operate.getOperateKey();
        if (HRStringUtils.equals("donothing_close", opKey)) {
            this.getView().close();
            invokeChildOperationResult("hom_onbrdinfo", "close");
            return;
        } else if(HRStringUtils.equals("donothing_view", opKey)) {
            this.openOnbrdInfo();
        }
        // 处理页面顶部按钮和入职信息按钮的操作
        Tuple<String, String> dataIds = getOnbrdId();
        // The cached key lets closedCallBack run the same operation again after the risk tip form
        // returns with the "hom_againrisktip_save" action.
        getPageCache().put("opKey", opKey);
        clickOnPageTop(opKey, dataIds);
        clickOnOnbrdInfo(opKey, dataIds);
    }

    /**
     * 处理查看流程图、撤销提交、刷新活动操作
     * @param opKey
     *            当前操作KEY
     */
    private void clickOnPageTopExtend(String opKey) {
        // All three keys need the embedded bill view. When that view is null, a tip is shown and
        // nothing runs.
        if("donothing_viewflowchart".equals(opKey) || "unsubmit".equals(opKey) || "refreshactivity".equals(opKey)) {
            IFormView childView = getEmbedPageView("hom_onbrdinfo");
            if (childView == null) {
                this.getView().showTipNotification(ResManager.loadKDString("页面加载中，请稍后重试。", "HomOnbrdDataBaseEdit_0", "hr-hom-formplugin"));
                return;
            }
            switch (opKey) {
                case "donothing_viewflowchart":
                    AbstractViewFlowchart vfc = new AbstractViewFlowchart();
                    vfc.showFlowchart(childView);
                    //通知主页面加载流程图
                    this.getView().sendFormAction(childView);
                    break;
                case "unsubmit":
                    // Unsubmit runs on the child view. A failed result only logs; a success or a
                    // null result rebuilds the whole page so the buttons match the new status.
                    OperationResult operationResult = childView.invokeOperation("unsubmit");
                    this.getView().sendFormAction(childView);
                    if(operationResult != null && !operationResult.isSuccess()) {
                        LOG.info("operationResult.isSuccess():{}", operationResult.isSuccess());
                    } else {
                        reloadAllPage("hom_onbrdinfo", "", "");
                    }
                    break;
                case "refreshactivity":
                    //刷新活动时，重新加载活动视图
                    Tuple<String, String> dataIds = getOnbrdId();
                    // Re-embeds the activity overview in "activitypanel" for the current bill id,
                    // which replaces the one shown earlier.
                    this.showActivityInfo(dataIds);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Returns when checkPermissionAndShowTips reports false for "hom_onbrdpersoninfo". Otherwise
     * it loads the bill's id, name and candidate and passes them to openOnbrdCandidateInfoPage.
     */
    private void openOnbrdInfo(){
        IOnbrdCommonAppService onbrdCommonAppService = IOnbrdCommonAppService.getInstance();
        boolean hasPermission = onbrdCommonAppService.checkPermissionAndShowTips("hom_onbrdpersoninfo", "47150e89000000ac",getView());
        if (!hasPermission) {
            return;
        }
        Long onbrdId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam(
            "onbrdid"));
        // 查询字段
        String selProp = "id,ba_em_name,candidate";
        DynamicObject onbrdDyObj = IOnbrdBillDomainService.getInstance()
            .findOnbrdBillById(selProp, onbrdId);
        IOnbrdCommonAppService.getInstance().openOnbrdCandidateInfoPage(this.getView(), onbrdDyObj);
    }

    /**
     * 判断当前子页面是否未发生数据变化
     * @return 子页面不存在或数据未变化时为true
     */
    private boolean checkDataChange(){
        // Returns true when the embedded bill view is absent or unchanged, so true means no
        // change. beforeClosed relies on this meaning.
        IFormView childView = getEmbedPageView("hom_onbrdinfo");
        return childViewChange(childView);
    }

    /**
     * Answers true for a null view, a null model or an unchanged model. A KDException raised while
     * reading the model is logged and also counted as unchanged.
     */
    private boolean childViewChange(IFormView childView){
        try {
            if (childView == null || childView.getModel() == null
                || !childView.getModel().getDataChanged()) {
                return true;
            }
        }catch (KDException exp){
            LOG.error(exp);
            return true;
        }
        return false;
    }

    /**
     * Clears the model's data-changed flag. A null view or null model is skipped, and a
     * KDException is only logged.
     */
    private void setViewNotChange(IFormView iFormView){
        try {
            if (iFormView != null && iFormView.getModel() != null) {
                iFormView.getModel().setDataChanged(false);
            }
        }catch (KDException exp){
            LOG.error(exp);
        }
    }


    /**
     * 处理入职信息相关按钮点击事件
     *
     * @param lblKey
     *            当前操作KEY
     * @param dataIds
     *            入职办理单ID和候选人ID
     */
    private void clickOnOnbrdInfo(String lblKey, Tuple<String, String> dataIds) {
        // Dispatch table: "btn_billsave" saves, selecttplprint prints, and "btn_billcancel"
        // switches the child back through updatePageStatusToEdit with false. Any other key runs an
        // empty runnable, so the call does nothing.
        IOnbrdCommonAppService onbrdCommonAppService = IOnbrdCommonAppService.getInstance();
        Long onbrdBillId = HRJSONUtils.getLongValOfCustomParam(dataIds.item1);
        Map<String,Runnable> clickOnOnbrdInfoMap = Maps.newHashMapWithExpectedSize(6);
        clickOnOnbrdInfoMap.put("btn_billsave",() -> keyBtnBillSave(onbrdCommonAppService, onbrdBillId));
        clickOnOnbrdInfoMap.put(KEY_SELECTTPLPRINT,() -> keySelectTplPrint());
        clickOnOnbrdInfoMap.put("btn_billcancel",() -> updatePageStatusToEdit("hom_onbrdinfo", "onbrdpanel", dataIds, "btn_billedit","btn_billsave", "btn_billcancel", false));
        clickOnOnbrdInfoMap.getOrDefault(lblKey, () -> {}).run();
    }

    /**
     * Prints from the embedded bill. It refuses when the child is not loaded or has no data
     * entity. Otherwise it invokes refresh and then selecttplprint on the child, sending the
     * child's actions to the client after each step.
     */
    private void keySelectTplPrint() {
        IFormView iFormView = this.getView();
        IFormView childView = getEmbedPageView("hom_onbrdinfo");
        if (childView == null) {
            this.getView().showTipNotification(ResManager.loadKDString("页面加载中，请稍后重试。", "HomOnbrdDataBaseEdit_0", "hr-hom-formplugin"));
            return;
        }
        if (HRObjectUtils.isEmpty(childView.getModel().getDataEntity())){
            String warnMsg = ResManager.loadKDString("您要读取的入职办理单数据在系统中不存在，可能已经被删除。", "HomOnbrdDataBaseEdit_6", "hr-hom-formplugin");
            iFormView.showTipNotification(warnMsg);
            return;
        }
        childView.invokeOperation("refresh");
        iFormView.sendFormAction(childView);

        childView.invokeOperation("selecttplprint");
        iFormView.sendFormAction(childView);

    }

    /**
     * Save flow. It picks the update or the create permission depending on whether a bill id
     * exists, and refuses once the bill has left WAIT_START and WAIT_ONBRD. It may stop for the
     * AGAIN pre-check. It then saves the child and, on success, shows the success text and
     * rebuilds the page.
     */
    private void keyBtnBillSave(IOnbrdCommonAppService onbrdCommonAppService, Long onbrdBillId) {
        //点击保存按钮时，需要判断是新增申请人信息，还是更新申请人信息
        if (onbrdBillId != null && onbrdBillId != 0) {
            // A non-zero id is an existing bill, checked against "hom_onbrdinfo". An id of 0 is a
            // new bill, checked against "hom_personwaitstart".
            boolean hasPermissionUpdate = onbrdCommonAppService
                    .checkPermissionAndShowTips("hom_onbrdinfo", "4715a0df000000ac", getView());
            if (!hasPermissionUpdate) {
                return;
            }
        } else {
            //新增入职单并保存，需要判断是否有新增权限
            boolean hasPermissionCreate = onbrdCommonAppService
                    .checkPermissionAndShowTips("hom_personwaitstart", "47156aff000000ac", getView());
            if (!hasPermissionCreate) {
                return;
            }
        }
        // 前置校验：入职单状态不为待启动或入职流程中时，不能再保存
        if (!checkEnableBeforeSave(onbrdBillId)) {
            this.getView().showErrorNotification(ResManager.loadKDString("入职流程已结束，不可编辑入职信息。", "OnbrdBodyHandleInfoPlugin_1", "hr-hom-formplugin"));
            return;
        }
        IFormView childView = getEmbedPageView("hom_onbrdinfo");
        String viewType = (String) childView.getModel().getValue("viewtype");

        // For AGAIN bills that have not yet passed the risk tip, showAgainConfirm may end the save
        // here. closedCallBack later sets "issave" and runs the cached key again.
        if (showAgainConfirm(childView, viewType)) {
            return;
        }

        // item1 is the success flag. item2 is passed to reloadAllPage as its tip text, so the
        // rebuilt page can show it.
        Tuple<Boolean, String> invokeResult = invokeChildOperationResult("hom_onbrdinfo", "save");
        if(invokeResult.item1){
            String msg = ResManager.loadKDString("保存成功。", "ACCEPTMANAGE_8", "hr-hom-formplugin");
            this.getView().showSuccessNotification(msg);
            reloadAllPage("hom_onbrdinfo", invokeResult.item2, "");
        }
    }

    /**
     * Returns true when the caller must stop. Only an AGAIN view type without "issave" in the page
     * cache is checked. The child's data goes through a validate-only save; a failure shows the
     * errors and stops. A success runs the again-entry rule check, which stops on PROHIBIT or
     * RISK_TIP. Every other case returns false.
     */
    private boolean showAgainConfirm(IFormView childView, String viewType) {
        if(ViewTypeEnum.AGAIN.getCode().equals(viewType) && HRStringUtils.isEmpty(getView().getPageCache().get("issave"))){
            //仅执行保存校验
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("currbizappid", getView().getFormShowParameter().getAppId());
            operateOption.setVariableValue("onlyvalidate", String.valueOf(true));
            OperationServiceImpl operationService = new OperationServiceImpl();
            //传入页面必填字段
            Set<String> mustInputFields = UpdateControlUtil.getViewMustInputFields(childView);
            // The child view's required fields are passed as JSON under "mustInputFields", but
            // only when there are any.
            if (!CollectionUtils.isEmpty(mustInputFields)) {
                operateOption.setVariableValue("mustInputFields", SerializationUtils.toJsonString(mustInputFields));
            }
            OperationResult operationResult = operationService
                    .localInvokeOperation("save", new DynamicObject[] {childView.getModel().getDataEntity()}, operateOption);
            if (operationResult.isSuccess()) {
                // "enterWay" is set to "2" on the child's parameters before preStartSchema
                // receives the child view.
                childView.getFormShowParameter().setCustomParam("enterWay", "2");
                String checkResult = OnbrdAgainRuleUtils.preStartSchema(childView, childView.getModel().getDataEntity());
                // Any other check result, including an empty one, lets the caller go on saving.
                return AgainCheckResultsEnum.PROHIBIT.getCode().equals(checkResult) || AgainCheckResultsEnum.RISK_TIP.getCode().equals(checkResult);
            } else {
                showErrorInfo(getView(), operationResult);
                return true;
            }
        }
        return false;
    }

    /**
     * 证件校验
     */
    private boolean certCheck() {
        // 调用人员证件校验接口
        Map<String, String> result = IHrCertCommonAppService.getInstance().validate(1);
        // The service returns a map. "infoType" decides between blocking and warning, and a
        // "showMessage" value of "true" still opens the dialog for types other than forbidden. For
        // FORBIDDEN, the dialog carries a close callback whose id is the FORBIDDEN value, and
        // closedCallBack closes this page when it fires.
        String infoType = result.get("infoType");
        String showMessage = result.get("showMessage");
        // 如果是禁止，则弹窗提示，关闭后关闭当前界面
        if (HRObjectUtils.equals(infoType, VerifyCertTypeEnum.FORBIDDEN.getValue())) {
            FormShowParameter certformShowParameter = HRCertCommonHelper.getFormShowParameter(infoType, null, null);
            certformShowParameter.setCloseCallBack(new CloseCallBack(this, VerifyCertTypeEnum.FORBIDDEN.getValue()));
            this.getView().showForm(certformShowParameter);
            return true;
        } else {
            // 如果showMessage为true，仍需弹出提示框
            if (HRStringUtils.equals(showMessage, Boolean.TRUE.toString())) {
                this.getView().showForm(HRCertCommonHelper.getFormShowParameter(infoType, null, null));
            }
        }
        return false;
    }

    /**
     * 获取入职办理单ID和候选人ID
     *
     * @return Tuple，<item1:onbrdId,item2:candidateId>
     */
    private Tuple<String, String> getOnbrdId() {
        // 入职办理单ID
        Long onbrdId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter()
            .getCustomParam("onbrdid"));
        // 候选人ID
        String candidateId = (String)this.getView().getFormShowParameter()
            .getCustomParam("candidateid");
        // item1 is the bill id as text, which is "0" for a new bill once afterBindData has reset
        // the parameter. item2 is the raw "candidateid" parameter.
        return Tuple.create(onbrdId.toString(), candidateId);
    }

    /**
     * 以查看状态显示入职办理单
     *
     * @param dataIds
     *            入职办理单ID和候选人ID
     * @param enrollStatus 入职状态
     */
    private void showOnbrdInfo(Tuple<String, String> dataIds, String enrollStatus) {
        // Embeds hom_onbrdinfo into "onbrdpanel" in VIEW status with no bill number; modify later
        // re-embeds it in EDIT.
        showEmbedBillPage("hom_onbrdinfo", "onbrdpanel", dataIds, OperationStatus.VIEW,"");
    }

    /**
     * 显示入职活动信息
     *
     * @param dataIds
     *             入职办理单ID和候选人ID
     */
    private void showActivityInfo(Tuple<String, String> dataIds) {
        // Parses item1 with Long.valueOf, so a non-numeric id throws NumberFormatException. It
        // then looks up the activity record by bill. When none is found, the overview opens
        // without a primary key.
        Long onbrdId = Long.valueOf( dataIds.item1);
        // 查询入职活动
        DynamicObject activityOverviewDy = IActivityDomainService.getInstance()
                .findActivityInfo("id,activityscheme", new QFilter("onbrd", "=", onbrdId));

        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        baseShowParameter.getOpenStyle().setTargetKey("activitypanel");
        baseShowParameter.setCustomParam("onbrdid", onbrdId);
        baseShowParameter.setFormId("hom_activityoverview");
        baseShowParameter.setStatus(OperationStatus.VIEW);
        baseShowParameter.setHasRight(getView().getFormShowParameter().isHasRight());
        if (!HRObjectUtils.isEmpty(activityOverviewDy)) {
            baseShowParameter.setPkId(activityOverviewDy.getLong("id")); // 入职活动id
        }
        this.getView().showForm(baseShowParameter);
    }

    /**
     * 展示入职方式和入职人基本信息
     * @param pageNumber
     *            标识
     * @param targetKey
     *            容器标识
     * @param onbrdId
     *            入职办理单ID
     * @param billNo
     *            编号
     */
    private void showEntryBaseInfo(String pageNumber, String targetKey, Long onbrdId, String billNo) {
        // Embeds the header form in EDIT status with the id, billno and viewtype parameters. The
        // new page id is stored in the page cache under the form id, for example
        // "hom_onbrddetailhead", replacing any earlier id when the header is shown again after
        // modify.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey(targetKey);
        formShowParameter.setCustomParam("id", onbrdId);
        formShowParameter.setCustomParam("billno", billNo);
        formShowParameter.setCustomParam("viewtype", getView().getFormShowParameter().getCustomParam(
            "viewtype"));
        formShowParameter.setFormId(pageNumber);
        formShowParameter.setStatus(OperationStatus.EDIT);
        IPageCache pageCache = this.getView().getService(IPageCache.class);
        pageCache.put(pageNumber, formShowParameter.getPageId());
        this.getView().showForm(formShowParameter);
    }

    /**
     * Rebuilds the page with no tip and no error text.
     */
    private void reloadAllPage(String pageNumber) {
        this.reloadAllPage(pageNumber,"","");
    }

    /**
     * 重载页面
     *
     * @param pageNumber
     *            页面标识
     * @param tipNotification
     *            提示信息
     * @param errorNotification
     *            错误提示信息
     */
    private void reloadAllPage(String pageNumber, String tipNotification, String errorNotification) {
        // 获得子页面的视图
        IFormView childView = getEmbedPageView(pageNumber);
        // Without the child view there is nothing to read the id and name from, so the page is
        // closed after the tip instead of being rebuilt.
        if (childView == null) {
            this.getView().showTipNotification(ResManager.loadKDString("页面加载中，请稍后重试。", "HomOnbrdDataBaseEdit_0", "hr-hom-formplugin"));
            this.getView().close();
            return;
        }
        IDataModel dataModel = childView.getModel();
        if (dataModel instanceof BillModel) {
            BillModel billModel = (BillModel)dataModel;
            // 获得入职单主键ID
            Object onbrdId = billModel.getPKValue();
            // When the model key is null or 0, the "id" cached by getOnbrdIdAfterSaveBill is used.
            // For example, a new bill saved with key 1001 reopens with "onbrdid" set to "1001".
            if (onbrdId == null || Long.parseLong(onbrdId.toString()) == 0L) {
                IPageCache pageCache = this.getView().getService(IPageCache.class);
                onbrdId = pageCache.get("id");
            }
            // 获得入职人姓名
            String name = billModel.getDataEntity().getString("ba_em_name");
            // 入职人员信息
            DynamicObject candidate = billModel.getDataEntity().getDynamicObject(
                "candidate");
            // A missing candidate gives "0" as the candidate id.
            String candidateId = (HRObjectUtils.isEmpty(candidate) ? "0" : candidate.getString("id"));
            // 重新打开入职办理单页面
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("hom_persononbrdhandlebody");
            showParameter.setCustomParam("checkRightAppId", getView().getFormShowParameter().getAppId());
            String viewType = billModel.getDataEntity().getString("viewtype");
            if(ViewTypeEnum.AGAIN.getCode().equals(viewType)){
                showParameter.setCaption(String.format(Locale.ROOT, ResManager.loadKDString("再入职办理单-%s", "OnbrdBodyInfoPlugin_1", "hr-hom-formplugin"), name));
            }else{
                showParameter.setCaption(String.format(Locale.ROOT, ResManager.loadKDString("入职办理单-%s", "OnbrdBodyInfoPlugin_0", "hr-hom-formplugin"), name));
            }
            // Opens hom_persononbrdhandlebody in the current form in VIEW status. The tip, error
            // and auto-again texts use the same parameter names that beforeBindData reads, and the
            // auto-again text is taken from this page's cache.
            showParameter.getOpenStyle().setShowType(ShowType.InCurrentForm);
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.setCustomParam("onbrdid", String.valueOf(onbrdId));
            showParameter.setCustomParam("candidateid", candidateId);
            showParameter.setCustomParam(TIP_NOTIFICATION, tipNotification);
            showParameter.setCustomParam(ERROR_NOTIFICATION, errorNotification);
            showParameter.setCustomParam(AUTOAGAIN_MESSAGE, getPageCache().get(AUTOAGAIN_MESSAGE));
            getView().showForm(showParameter);
            setNoChange();
        }
    }


    /**
     * 处理页面顶部的启动入职、确认入职、解除入职和修改操作
     * @param opKey 操作按钮key
     * @param dataIds 入职办理单id和候选人id
     */
    private void clickOnPageTop(String opKey, Tuple<String, String> dataIds) {
        // The bill's name and number are read before the key is filtered, for use by modify and
        // startFlow. A non-numeric id would throw here.
        long id = Long.parseLong(dataIds.item1);
        DynamicObject onbrdBill = IOnbrdBillDomainService.getInstance()
                .findOnbrdBill("ba_em_name, billno", new QFilter[] {new QFilter("id", "=", id)});
        // Only startupflow, doconfirm, breakup and modify go further; every other key returns
        // here.
        if (!HRStringUtils.equals(opKey, OPKEY_START) && !HRStringUtils.equals(opKey, OPKEY_CONFIRM) && !HRStringUtils.equals(opKey, OPKEY_BREAKUP) && !HRStringUtils.equals(opKey, MODIFY)) {
            return;
        }
        Map<String, Runnable> clickOnPageTopMap = Maps.newHashMapWithExpectedSize(4);
        clickOnPageTopMap.put(MODIFY,() -> modify(dataIds, id, onbrdBill));
        clickOnPageTopMap.put(OPKEY_BREAKUP,() -> this.breakup(dataIds));
        clickOnPageTopMap.put(OPKEY_START,() -> this.startFlow(dataIds, id, onbrdBill));
        clickOnPageTopMap.put(OPKEY_CONFIRM,() -> this.confirm(dataIds));
        clickOnPageTopMap.getOrDefault(opKey, () -> {}).run();
    }

    /**
     * Confirm flow. It reloads the stored bill, requires WAIT_ONBRD with SYNCH_WAIT, rejects a
     * stale page, saves the child, checks the certificate count, and then opens the single confirm
     * form whose close callback is "hom_onbrdconfirmsingle". A bill id of 0 is ignored.
     */
    private void confirm(Tuple<String, String> dataIds) {
        // 确认入职
        long onbrdId = HRJSONUtils.getLongValOfCustomParam(dataIds.item1);
        if (onbrdId == 0) {
            return;
        }
        DynamicObject onbrdBill = OnbrdBillRepository.findOnbrdBillById("enrollstatus,synchstatus,modifytime", onbrdId);
        boolean success = validStatus(onbrdBill);
        if (!success) {
            return;
        }
        IFormView childView = getEmbedPageView("hom_onbrdinfo");
        if (childView == null) {
            return;
        }
        DynamicObject childViewDyn = childView.getModel().getDataEntity();
        // A null modifytime counts as 0 on both sides, so two nulls match. Example: the page holds
        // time 1000 while the stored bill says 2000, so a tip is shown and nothing is saved. In
        // EDIT status this comparison is skipped.
        long viewModifyTime = childViewDyn.getDate("modifytime") == null ? 0 : childViewDyn.getDate("modifytime").getTime();
        long dbModifyTime = onbrdBill.getDate("modifytime") == null ? 0 : onbrdBill.getDate("modifytime").getTime();
        //如果子页面不是编辑状态，且数据库里的入职办理单更新时间和页面的单据更新时间不一致，提示用户刷新页面
        if (childView.getFormShowParameter().getStatus() != OperationStatus.EDIT && viewModifyTime != dbModifyTime) {
            this.getView().showTipNotification(ResManager.loadKDString("入职单数据发生变化，请刷新页面后再重新操作。", "HomOnbrdDataBaseEdit_7", "hr-hom-formplugin"));
            return;
        }
        //保存入职单并获取其ID
        onbrdId = getOnbrdIdAfterSaveBill(dataIds);
        // An id of 0 means the save failed or returned no key; any error or validation entries
        // have already been shown.
        if (onbrdId == 0) {
            LOG.info("Fail to get the id of onbrdBill");
            return;
        }
        OnbrdConfirmValidatorService confirmService = new OnbrdConfirmValidatorService();
        // 校验证件数量
        boolean certCountValid = confirmService.checkCertCountForOnbrdConfirm(this.getView(),
                1,OPKEY_CONFIRM);
        // checkCertCountForOnbrdConfirm receives 1 and the confirm key. Only a true result opens
        // the confirm form, with a null operate key.
        if (certCountValid) {
            showOnBrdConfirmPage(onbrdId,null);
        }
    }

    /**
     * Returns true only for WAIT_ONBRD with SYNCH_WAIT. A bill already HAS_ONBRD with
     * SYNCH_SUCCESS is reported as a success, and any other pair is reported as an error. Both of
     * those refuse and invoke refresh on this view.
     */
    private boolean validStatus(DynamicObject onbrdBill) {
        // 当入职单状态为“已入职”且同步结果为“已同步”时，不能重复操作“确认入职”（页面单据刷新）
        if (OnbrdStatusEnum.HAS_ONBRD.getValue().equals(onbrdBill.getString("enrollstatus"))
                && SynchStatusEnum.SYNCH_SUCCESS.getValue().equals(onbrdBill.getString("synchstatus"))) {
            this.getView().showSuccessNotification(ResManager.loadKDString("确认入职成功。", "OnbrdBodyHandleInfoPlugin_5", "hr-hom-formplugin"));
            this.getView().invokeOperation("refresh");
            return false;
        }
        //只能对入职状态为“入职流程中”且入职同步结果为“未同步”的单据操作确认入职
        if (!OnbrdStatusEnum.WAIT_ONBRD.getValue().equals(onbrdBill.getString("enrollstatus"))
                || !SynchStatusEnum.SYNCH_WAIT.getValue().equals(onbrdBill.getString("synchstatus"))) {
            this.getView().showErrorNotification(ResManager.loadKDString(
                    "只能对入职状态为“入职流程中”且入职同步结果为“未同步”的单据操作“确认入职”。", "OnbrdBodyHandleInfoPlugin_4", "hr-hom-formplugin"));
            this.getView().invokeOperation("refresh");
            return false;
        }
        return true;
    }

    /**
     * Start flow. It probes the bill lock, runs the AGAIN pre-check, saves the child, and then
     * either starts at once or opens the startup confirm form. The confirm form is skipped only
     * for AGAIN bills that already went through the risk tip, where "issave" is set in the page
     * cache.
     */
    private void startFlow(Tuple<String, String> dataIds, long id, DynamicObject onbrdBill) {
        //先尝试锁定入职办理单，如果已经被锁说明另外一个人在编辑
        boolean isGetLock = IOnbrdCommonAppService.getInstance().tryRequireLockWithOnbrdBill(id, null,"hom_onbrdinfo");
        // The lock is requested without a view. If it is refused and the bill was found, a tip
        // names the person and the start stops. When it is granted, release is called at once on
        // IHomDataMutexService for the MODIFY key.
        if (!isGetLock) {
            if (onbrdBill != null) {
                this.getView().showTipNotification(String.format(ResManager.loadKDString("%s的信息正在被编辑，不能启动入职流程，请稍后重试。", "OnbrdBodyInfoPlugin_3", "hr-hom-formplugin"), onbrdBill.getString("ba_em_name")));
                return;
            }
        } else {
            IHomDataMutexService.getInstance().release(dataIds.item1, "hom_onbrdinfo", MODIFY);
        }

        IFormView childView = getEmbedPageView("hom_onbrdinfo");
        String viewType = (String) childView.getModel().getValue("viewtype");
        if (showAgainConfirm(childView, viewType)) {
            return;
        }
        // After saving, an id of 0 ends the flow. Otherwise the cached "id" now holds the stored
        // id, which confirmCallBack reads for a new bill.
        Long onbrdId = this.getOnbrdIdAfterSaveBill(dataIds);
        if (onbrdId == 0) {
            LOG.info("Fail to get the id of onbrdBill");
            return;
        }
        if (ViewTypeEnum.AGAIN.getCode().equals(viewType) && HRStringUtils.isNotEmpty(this.getView().getPageCache().get("issave"))) {
            startOnbrdOp("", onbrdId);
        } else {
            showStartupConfirmPage(onbrdId);
        }
    }

    /**
     * Opens the breakup form for the bill. Its close callback "hom_onbrdbreakup" makes
     * closedCallBack rebuild the page.
     */
    private void breakup(Tuple<String, String> dataIds) {
        Long onbrdId = HRJSONUtils.getLongValOfCustomParam(dataIds.item1);
        this.showOnbrdBreakupPage(onbrdId);
    }

    /**
     * Edit flow. It re-checks that the bill still exists, then requests the bill lock with this
     * view. When the lock is granted, the bill form is re-embedded in EDIT, the header runs its
     * own modify operation, the modify button gives way to save, and the header is shown again
     * with the stored bill number. When it is refused, nothing here changes.
     */
    private void modify(final Tuple<String, String> dataIds, long id, DynamicObject onbrdBill) {
        //重新校验是否存在
        boolean isExists = HomCommonRepository.isExists("hom_onbrdinfo",new QFilter[] {new QFilter("id","=",id)});
        if (!isExists) {
            String warnMsg = ResManager.loadKDString("您要读取的入职办理单数据在系统中不存在，该数据可能已经被删除。", "OnbrdBodyHandleInfoPlugin_6", "hr-hom-business");
            this.getView().showTipNotification(warnMsg);
            return;
        }
        //先尝试锁定入职办理单，如果已经被锁说明另外一个人在编辑
        boolean isGetLock = IOnbrdCommonAppService.getInstance().tryRequireLockWithOnbrdBill(id, this.getView(), "hom_onbrdinfo");
        if(isGetLock){
            // 重新以编辑的模式显示一遍子页面
            showEmbedBillPage("hom_onbrdinfo", "onbrdpanel", dataIds, OperationStatus.EDIT, "");
            //通知头部页面执行修改操作
            IFormView childView = getEmbedPageView("hom_onbrddetailhead");
            if (childView != null) {
                childView.invokeOperation("modify");
                this.getView().sendFormAction(childView);
            }
            this.getView().setVisible(Boolean.FALSE, MODIFY);
            this.getView().setVisible(Boolean.TRUE, BARSAVE);
            // 展示入职方式和入职人基本信息
            showEntryBaseInfo("hom_onbrddetailhead", "persononbrdhead", id, onbrdBill.getString("billno"));
        }
    }


    /**
     * 保存入职单并返回其ID，保存失败时返回0
     */
    private Long getOnbrdIdAfterSaveBill(Tuple<String, String> dataIds) {
        // Saves the child only while checkEnableBeforeSave allows it. Returns 0 when the result is
        // null, carries any error or validation info, or is not a success. For a new bill, the id
        // comes from the first success primary key. Every path that does not return 0 caches the
        // id as "id". Example: id "0", save succeeds with key 1001, so it returns 1001 and caches
        // "1001".
        Long onbrdId = HRJSONUtils.getLongValOfCustomParam(dataIds.item1);

        // 前置校验：入职单状态不为待启动或入职流程中时，不再保存
        if (checkEnableBeforeSave(onbrdId)) {
            OperationResult result = getInvokeChildOperationResult("hom_onbrdinfo",
                    "save");
            // Messages are shown only when error or validation entries exist; a null result
            // returns 0 with nothing shown.
            if (result == null || result.getAllErrorOrValidateInfo().size() > 0 || !result.isSuccess()) {
                if (result != null && result.getAllErrorOrValidateInfo().size() > 0) {
                    showOperationResult(this.getView(), result);
                }
                return 0L;
            } else {
                // 根据入职信息保存结果更新入职单标识
                if (HRStringUtils.isEmpty(dataIds.item1) || Long.parseLong(dataIds.item1) == 0) {
                    onbrdId = Long.parseLong(result.getSuccessPkIds().get(0).toString());
                }
            }
        }
        //缓存入职单ID
        IPageCache pageCache = this.getView().getService(IPageCache.class);
        pageCache.put("id", onbrdId.toString());
        return onbrdId;
    }

    private void showStartupConfirmPage(Long onbrdId) {
        // Opens the startup confirm form for this one bill. Its close callback id is
        // KEY_BTN_START, which closedCallBack uses to start the ids returned as a list.
        Set<Long> onbrdIdSet = Sets.newHashSetWithExpectedSize(1);
        onbrdIdSet.add(onbrdId);
        CloseCallBack closeCallBack = new CloseCallBack(this, KEY_BTN_START);
        OnbrdStartUpAppServiceImpl startUpService = new OnbrdStartUpAppServiceImpl();
        startUpService.showStartupConfirmPage(onbrdIdSet, this.getView(), closeCallBack);
    }

    /**
     * 客户端回调：根据关闭按钮显示对应面板
     *
     * @param e
     *            客户端回调事件
     */
    public void clientCallBack(ClientCallBackEvent e) {
        // Looks up the callback name in CLOSE_MAP and shows the matching panel; unknown names do
        // nothing.
        String name = e.getName();
        String value = CLOSE_MAP.get(name);
        if (value != null) {
            this.getView().setVisible(Boolean.TRUE, CLOSE_MAP.get(name));
        }
    }

    /**
     * 子页面关闭回调处理
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Handles the return of every child form opened with a close callback, keyed by action id.
        // Several branches can run for one event. For example, a KEY_BTN_START return with a list
        // first starts the listed bills and then rebuilds the page.
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object childViewDataObject = closedCallBackEvent.getReturnData();
        // After the risk tip form returns data, "issave" is set so showAgainConfirm passes. The
        // cached operation key is then invoked again, which re-enters beforeDoOperation.
        if ("hom_againrisktip_save".equals(actionId) && !HRObjectUtils.isEmpty(childViewDataObject)) {
            getPageCache().put("issave", "true");
            this.getView().invokeOperation(getPageCache().get("opKey"));
        }
        if (HRStringUtils.equals(actionId, KEY_BTN_START) && closedCallBackEvent.getReturnData() instanceof List) {
            List<Long> successIds = (List)closedCallBackEvent.getReturnData();
            if (!CollectionUtils.isEmpty(successIds)) {
                OnbrdStartUpAppServiceImpl startUpService = new OnbrdStartUpAppServiceImpl();
                startUpService.closedCallBack(this.getView(), successIds);
            }
        }
        String errorNotification = "";

        //确认入职回调重新刷新数据
        if (HRStringUtils.equals(actionId, "hom_onbrdconfirmsingle") && closedCallBackEvent.getReturnData() instanceof Map) {
            // A "success" result refreshes this page and returns, so the rebuild below is skipped.
            // Any other result puts "failReason", when present, into the error text shown after
            // the rebuild.
            Map<String, Object> resultMap = (Map<String, Object>) closedCallBackEvent.getReturnData();
            if (resultMap.get("result") != null && HRStringUtils.equals(resultMap.get("result").toString(), "success")) {
                this.getView().showSuccessNotification(ResManager.loadKDString("操作成功，入职人员信息同步中。","OnbrdBodyHandleInfoPlugin_0","hr-hom-formplugin"));
                this.getView().invokeOperation("refresh");
                return;
            } else {
                errorNotification = resultMap.get("failReason") != null ? String.valueOf(resultMap.get("failReason")) : "";
            }
        }
        //单据回调刷新页面数据
        if (HRStringUtils.equals(actionId, "hom_onbrdbreakup")
                || HRStringUtils.equals(actionId, "hom_onbrdconfirmsingle")
                || HRStringUtils.equals(actionId, KEY_BTN_START)) {
            // Returns from breakup, a failed confirm or startup rebuild the page.
            // errorNotification stays empty except after a failed confirm.
            reloadAllPage("hom_onbrdinfo", "", errorNotification);
        }
        //验证是黑名单打开错误窗口回调处理
        if ("hom_blacklistvalidconfirm".equals(actionId)) {
            // The blacklist form returns a map with "btnKey", "blackListId" and "ignorereason".
            // Once data is present, "hasOpenValidBlackForm" is removed from the child's page cache
            // whatever button was used.
            IFormView childView = getEmbedPageView("hom_onbrdinfo");
            if (HRObjectUtils.isEmpty(childView)||HRObjectUtils.isEmpty(childViewDataObject)) {
                return;
            }
            childView.getPageCache().remove("hasOpenValidBlackForm");
            Map<String, String> returnDataMap = (Map<String, String>)childViewDataObject;
            String btnKey = returnDataMap.get("btnKey");
            String blackListId = returnDataMap.get("blackListId");
            String ignoreReason = returnDataMap.get("ignorereason");
            // "btnok" stores the reason in the child's page cache under the blacklist id and marks
            // the bill PASS. "btnno" or "btncancel" clears the reason and marks it NO_PASS. Other
            // keys leave the bill as it was. Each change is sent to the client.
            if ("btnok".equals(btnKey)) {
                //忽略-标识通过黑名单验证状态
                childView.getPageCache().put(blackListId, ignoreReason);
                childView.getModel().getDataEntity().set("ignorereason" , ignoreReason);
                childView.getModel().getDataEntity().set("passblackliststatus" , OnbrdBlackListStatusEnum.PASS.getValue());
                this.getView().sendFormAction(childView);
            } else if ("btnno".equals(btnKey) || "btncancel".equals(btnKey)) {
                //取消-恢复未通过状态
                childView.getModel().getDataEntity().set("ignorereason" , null);
                childView.getModel().getDataEntity().set("passblackliststatus" , OnbrdBlackListStatusEnum.NO_PASS.getValue());
                this.getView().sendFormAction(childView);
            }
        }

        //证件校验的回调
        if (actionId.equals(VerifyCertTypeEnum.FORBIDDEN.getValue())) {
            // Closes this page when the FORBIDDEN certificate dialog opened by certCheck is
            // closed.
            this.getView().close();
        }
        //入职信息关闭时回调
        if (actionId.equals("hom_onbrdinfo")) {
            // When the version-controlled bill page embedded by showOnbrdInfoByVersion closes,
            // "closeByChild" is set before closing, so beforeClosed returns at once.
            this.getView().getFormShowParameter().setCustomParam("closeByChild", "true");
            this.getView().close();
        }
    }

    /**
     * Loads the bill data for the one id and passes element 0 of the returned array to the confirm
     * form, together with the "hom_onbrdconfirmsingle" callback.
     */
    private void showOnBrdConfirmPage(Long onbrdId, String operateKey) {
        OnbrdConfirmAppServiceImpl confirmService = new OnbrdConfirmAppServiceImpl();
        DynamicObject[] onbrdBillInfos = confirmService.getOnbrdBillsForShowPage(new Long[] { onbrdId });
        CloseCallBack closeCallBack = new CloseCallBack(this, "hom_onbrdconfirmsingle");
        confirmService.showOnBrdConfirmPageWithOneData(this.getView(), onbrdBillInfos[0], closeCallBack,operateKey);
    }

    private void showOnbrdBreakupPage(Long onbrdId) {
        CloseCallBack closeCallBack = new CloseCallBack(this, "hom_onbrdbreakup");
        OnbrdBreakupAppServiceImpl startUpService = new OnbrdBreakupAppServiceImpl();
        startUpService.showOnbrdBreakupPage(this.getView(), new Long[] { onbrdId }, closeCallBack);
    }

    /**
     * 确认框关闭回调处理
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Handles message boxes by callback id. For KEY_BTN_START, Yes starts the bill, taking the
        // id from the page cache when the page still holds "0". No on a new bill rebuilds the
        // page. "showMessage" closes this page.
        super.confirmCallBack(messageBoxClosedEvent);
        String actionId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult resultValue = messageBoxClosedEvent.getResult();
        if (HRStringUtils.equals(actionId, KEY_BTN_START)) {
            String errorNotification = "";
            // 确认时启动入职，否则新增单据时重新加载页面
            long onbrdId = Long.parseLong(this.getOnbrdId().item1);
            if (MessageBoxResult.Yes == resultValue) {
                if (onbrdId == 0) {
                    // 新增时id取缓存
                    IPageCache pageCache = this.getView().getService(IPageCache.class);
                    // The cached text is parsed with Long.parseLong, and a cached "0" stops here
                    // without starting.
                    onbrdId = Long.parseLong(pageCache.get("id"));
                    LOG.info("onbrdId:{}", onbrdId);
                    if (onbrdId == 0) {
                        return;
                    }
                }
                startOnbrdOp(errorNotification, onbrdId);
            } else {
                if (onbrdId == 0) {
                    reloadAllPage("hom_onbrdinfo");
                }
            }
        } else if (HRStringUtils.equals(actionId, "showMessage")) {
            this.getView().close();
        }
    }

    // 启动入职
    private void startOnbrdOp(String errorNotification, long onbrdId) {
        // 启动入职，失败时取出错误提示
        OnbrdStartUpAppServiceImpl startUpService = new OnbrdStartUpAppServiceImpl();
        // The startup service's closedCallBack is called directly with this one id, the same call
        // closedCallBack makes for ids returned by the startup confirm form.
        OperationResult operationResult = startUpService.closedCallBack(this.getView(),
                ImmutableList.of(onbrdId));
        if (operationResult != null && !operationResult.isSuccess()) {
            LOG.info("operationResult.isSuccess():{}", operationResult.isSuccess());
            // On failure, the first error or validation message becomes the error text, or the
            // result's own message when there are none. A null or successful result keeps the text
            // passed in. The page is rebuilt either way.
            if (!operationResult.isSuccess()
                    && !CollectionUtils.isEmpty(operationResult.getAllErrorOrValidateInfo())) {
                errorNotification = operationResult.getAllErrorOrValidateInfo().get(0).getMessage();
            } else if (!operationResult.isSuccess()
                    && CollectionUtils.isEmpty(operationResult.getAllErrorOrValidateInfo())) {
                errorNotification = operationResult.getMessage();
            }
        }
        reloadAllPage("hom_onbrdinfo", "", errorNotification);
    }

    /**
     * 设置页面无改变
     */
    private void setNoChange() {
        // Shows a tip when the child view is absent; otherwise clears the child's changed flag.
        IFormView childView = getEmbedPageView("hom_onbrdinfo");
        if (childView == null) {
            this.getView().showTipNotification(ResManager.loadKDString("页面加载中，请稍后重试。", "HomOnbrdDataBaseEdit_0", "hr-hom-formplugin"));
        } else {
            setViewNotChange(childView);
        }
    }

    /**
     * 即将关闭当前页面时处理
     *
     * @param beforeClosedEvent
     *            eventArgs参数对象包含操作相关的参数和方法
     */
    @Override
    public void beforeClosed(BeforeClosedEvent beforeClosedEvent) {
        // A close started by the child returns at once. A child with changes has its flag cleared
        // and this view closes directly. Otherwise the bill lock is released and the child is
        // closed through its close operation.
        super.beforeClosed(beforeClosedEvent);
        // 由子页面关闭时不再处理
        if (!HRObjectUtils.isEmpty(getView().getFormShowParameter().getCustomParam("closeByChild"))) {
            return;
        }
        // 子页面数据有变化时，置为无变化后直接关闭，避免弹窗
        if (!checkDataChange()) {
            setNoChange();
            this.getView().close();
            return;
        }
        // 释放入职单数据锁
        Long onbrdBillId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter()
                .getCustomParam("onbrdid"));
        IOnbrdCommonAppService.getInstance().releaseLockWithOnbrdBill(onbrdBillId, "hom_onbrdinfo");
        // 关闭子页面
        invokeChildOperationResult("hom_onbrdinfo", "close");
    }

    /**
     * A null or 0 id, meaning a new bill, and a bill that cannot be found both allow the save. A
     * stored bill allows it only in WAIT_START or WAIT_ONBRD. Example: status HAS_ONBRD returns
     * false, and the save handlers stop.
     */
    private boolean checkEnableBeforeSave(Long onbrdBillId) {
        if (onbrdBillId != null && onbrdBillId != 0) {
            String properties = "ba_em_name,enrollstatus";
            QFilter qFilter = new QFilter("id", "=", onbrdBillId);
            DynamicObject onbrdBillDy = IOnbrdBillDomainService.getInstance()
                    .findOnbrdBill(properties, new QFilter[] {qFilter});
            if (HRObjectUtils.isEmpty(onbrdBillDy)) {
                return true;
            }
            String enrollStatus = onbrdBillDy.getString("enrollstatus");
            if (!(HRStringUtils.equals(enrollStatus, OnbrdStatusEnum.WAIT_START.getValue())
                    || HRStringUtils.equals(enrollStatus, OnbrdStatusEnum.WAIT_ONBRD.getValue()))) {
                //入职办理单状态不为待启动或者入职流程中，不能保存
                return false;
            }
        }
        return true;
    }

    /**
     * Chooses between the legacy layout and a version-specific page. Version "0" hides
     * "onbrdinfoflex" and leaves skipByVersionCtrl false, so the bind handlers build the legacy
     * layout. Any other version sets the flag, hides the legacy panels and embeds the target page
     * for "hom_onbrdinfo" in "onbrdinfoflex", with a close callback that closes this page.
     */
    private void showOnbrdInfoByVersion() {
        String currentEffectVersion = IFunctionVersionApplicationService
            .getInstance().getCurrentEffectVersion("hom_onbrdinfo");
        if("0".equals(currentEffectVersion)){
            this.getView().setVisible(false, "onbrdinfoflex");
            return;
        }
        skipByVersionCtrl = true;
        this.getView().setVisible(false, "flexpanelap7","toolbarap");
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        billShowParameter.getOpenStyle().setTargetKey("onbrdinfoflex");
        billShowParameter.setCloseCallBack(new CloseCallBack(this, "hom_onbrdinfo"));

        // 处理入职信息类型
        Long onbrdId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam(
            "onbrdid"));
        String functionCode = "detail";
        // An existing bill opens in VIEW with its id as primary key, and QUICK_CHANGE bills use
        // the function code "quick" instead of "detail". A new bill opens without a key and gets
        // the certificate check unless "hasCheck" is set.
        if(onbrdId != null && onbrdId != 0L){
            billShowParameter.setPkId(getView().getFormShowParameter().getCustomParam("onbrdid"));
            DynamicObject onbrdBill = OnbrdBillRepository.findOnbrdBillById("initdatasource", onbrdId);
            if (onbrdBill != null && InitDataSourceEnum.QUICK_CHANGE.getValue().equals(onbrdBill.getString("initdatasource"))) {
                functionCode = "quick";
            }
            billShowParameter.setStatus(OperationStatus.VIEW);
        }else{
            // 未做过证件校验时，进行人员证件校验
            if (HRStringUtils.isEmpty((String)getView().getFormShowParameter().getCustomParam("hasCheck"))){
                certCheck();
            }
        }
        // 根据功能版本，切换到具体的入职办理单页面
        String targetPage = IFunctionVersionApplicationService.getInstance().getTargetPage("hom_onbrdinfo", functionCode);
        billShowParameter.setFormId(targetPage);
        this.getView().showForm(billShowParameter);
    }

}
