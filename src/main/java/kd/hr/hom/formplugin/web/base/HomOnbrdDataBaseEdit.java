/*
 * Hosts child forms inside containers of a parent onboarding form and drives them from the parent.
 * The show methods build a show parameter carrying the record id, candidate id and operation
 * status, store the new page id in the page cache under the form id, and open the form in the
 * target container. getEmbedPageView later reads that cache entry to find the child view, waiting
 * while it loads, and invokeChildOperationResult runs an operation on it and turns the
 * OperationResult into notifications. The view and edit switches reopen the child and toggle the
 * modify, save and close buttons. confirmCallBack restores view status after a confirmed close,
 * reading its arguments from close-prefixed page cache keys, and then releases a data mutex.
 */
package kd.hr.hom.formplugin.web.base;

import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hom.business.application.service.hcf.IHomToHcfAppService;
import kd.hr.hom.business.domain.service.common.IHomDataMutexService;

public class HomOnbrdDataBaseEdit extends HRDynamicFormBasePlugin {
    private static final Log LOG = LogFactory.getLog(HomOnbrdDataBaseEdit.class);

    /**
     * Opens a bill form in the container and copies several custom params from this view's own
     * show parameter, so the child gets the same viewtype, routine_skip, piddata, bb_em_tid and
     * certificate values. billNo goes in as "billno", and the status switches below pass an empty
     * string for it.
     */
    protected void showEmbedBillPage(String pageNumber, String targetKey, Tuple<String, String> pkIdTuple,
                                     OperationStatus operationStatus,String billNo) {
        BillShowParameter formShowParameter = new BillShowParameter();
        // User reentrance is turned on only for hom_onbrdinfo.
        if("hom_onbrdinfo".equals(pageNumber)) {
            formShowParameter.setEnableUserReentrant(true);
        }
        // item1 must parse as a long, so a non-numeric or null id throws here. Zero means there is
        // no saved record, so no pkId is set. For example "0" opens the bill without a record,
        // while "123" loads record 123.
        long onbrdId = Long.parseLong(pkIdTuple.item1);
        if(onbrdId != 0) {
            formShowParameter.setPkId(pkIdTuple.item1);
        }
        formShowParameter.setCustomParam("billno",billNo);
        formShowParameter.setCustomParam("viewtype", this.getView().getFormShowParameter().getCustomParam("viewtype"));
        formShowParameter.setCustomParam("routine_skip", this.getView().getFormShowParameter().getCustomParam("routine_skip"));
        formShowParameter.setCustomParam("piddata", this.getView().getFormShowParameter().getCustomParam("piddata"));
        formShowParameter.setCustomParam("bb_em_tid", this.getView().getFormShowParameter().getCustomParam("bb_em_tid"));
        formShowParameter.setCustomParam("certificatetype.id", this.getView().getFormShowParameter().getCustomParam("certificatetype.id"));
        formShowParameter.setCustomParam("certificatenumber", this.getView().getFormShowParameter().getCustomParam("certificatenumber"));
        // The child takes over the parent's permission flag.
        formShowParameter.setHasRight(this.getView().getFormShowParameter().isHasRight());
        showEmbedPage(formShowParameter,pageNumber, targetKey, pkIdTuple, operationStatus);
    }

    /**
     * Plain-form variant, used by the status switches when isAttached is true.
     */
    protected void showEmbedPage(String pageNumber, String targetKey, Tuple<String, String> pkIdTuple,
                                 OperationStatus operationStatus) {
        FormShowParameter formShowParameter = new FormShowParameter();
        showEmbedPage(formShowParameter,pageNumber, targetKey, pkIdTuple, operationStatus);
    }

    /**
     * Shared by both variants. item1 is sent as both selectedRowIds and id, and item2 as
     * candidateid. The status is applied as the parameter's status and also passed by name in
     * operationStatus.
     */
    private void showEmbedPage(FormShowParameter formShowParameter, String pageNumber, String targetKey, Tuple<String, String> dataIds,
                                 OperationStatus status) {
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey(targetKey);
        formShowParameter.setCustomParam("selectedRowIds", dataIds.item1);
        formShowParameter.setCustomParam("id", dataIds.item1);
        formShowParameter.setCustomParam("candidateid", dataIds.item2);
        //操作状态
        formShowParameter.setCustomParam("operationStatus", status.name());
        formShowParameter.setCustomParam("targetPanel", targetKey);
        formShowParameter.setFormId(pageNumber);
        formShowParameter.setStatus(status);
        formShowParameter.setSendToClient(true);
        IPageCache pageCache = this.getView().getService(IPageCache.class);
        // The cache key is the form id, so reopening the same form overwrites the earlier page id.
        // getEmbedPageView relies on this entry to find the child view.
        pageCache.put(pageNumber,formShowParameter.getPageId());
        LOG.info(new StringBuilder("this.getView().getPageId():")
                .append(this.getView().getPageId()).append(", formShowParameter.getPageId():").append(formShowParameter.getPageId())
                .append(", pageNumber:").append(pageNumber)
                .toString());
        this.getView().showForm(formShowParameter);
    }

    /**
     * 调用子页面操作，根据子页面操作返回的结果，提示相应错误
     *
     * @param pageNumber 页面标识
     * @param operation  表单操作
     * @return 返回调用结果 <true, 操作结果消息> 操作成功后所带的消息,有就有，没有就只有一个true
     */
    protected Tuple<Boolean, String> invokeChildOperationResult(String pageNumber, String operation) {
        // Any exception from the lookup or the invoke is logged and shown with the request trace
        // id. It then returns (false, null), which differs from the (false, "") returned by the
        // other failure paths.
        IFormView view = this.getView();
        OperationResult result;
        try {
            result = getInvokeChildOperationResult(pageNumber, operation);
            return showErrorInfo(view, result);
        } catch (Exception exp) {
            LOG.error("===invokeChildOperation===", exp);
            view.showTipNotification(ResManager.loadKDString("程序发生错误，请联系管理员，traceId：{0}。",
                    "HomOnbrdDataBaseEdit_4", "hr-hom-formplugin",
                    RequestContext.get().getTraceId()));
            return Tuple.create(Boolean.FALSE, null);
        }
    }

    /**
     * A null result means the child view was not ready, and it maps to (false, ""). A failure also
     * gives (false, ""). Success gives (true, message), where the message may be null.
     */
    protected Tuple<Boolean, String> showErrorInfo(IFormView view, OperationResult result) {
        if (null == result) {
            return Tuple.create(Boolean.FALSE, "");
        }
        if (!result.isSuccess()) {
            List<IOperateInfo> allErrorOrValidateInfo = result.getAllErrorOrValidateInfo();
            // A failure with an empty info list stays silent here, whereas showOperationResult
            // would fall back to the message texts.
            if (allErrorOrValidateInfo.size() > 0) {
                showOperationResult(view, result);
            }
            return Tuple.create(Boolean.FALSE, "");
        } else {
            return Tuple.create(Boolean.TRUE, result.getMessage());
        }
    }

    /**
     * Returns true only on success. Otherwise it shows exactly one notification, chosen in
     * priority order: the detailed error list, then the message, the clear text, the interaction
     * simple message, and finally a default no-permission tip.
     */
    protected boolean showOperationResult(IFormView view, OperationResult result) {
        if (null == result) {
            return false;
        }
        if (result.isSuccess()) {
            return true;
        }
        //获取操作错误信息
        if (result.getAllErrorOrValidateInfo().size() > 0) {
            LOG.info("showOperationResult getAllErrorOrValidateInfo.size:{}"
                    , result.getAllErrorOrValidateInfo().size());
            view.showOperationResult(result);
        } else if (HRStringUtils.isNotEmpty(result.getMessage())) {
            //单条简要信息提示（操作日志）
            String msg = result.getMessage();
            //消息以validateStaffUseResult:打头时，去掉前缀后按错误提示
            if (msg.startsWith("validateStaffUseResult:")) {
                view.showErrorNotification(msg.replaceFirst("validateStaffUseResult:", ""));
            } else {
                //页面交互提示
                view.showTipNotification(msg);
            }
        } else if (HRStringUtils.isNotEmpty(result.getClearText())) {
            LOG.info("showOperationResult getClearText:{}", result.getClearText());
            view.showTipNotification(result.getClearText());
        } else if (result.getInteractionContext() != null && HRStringUtils.isNotEmpty(result.getInteractionContext().getSimpleMessage())) {
            //交互确认
            LOG.info("showOperationResult getInteractionContext:{}", result.getInteractionContext().getSimpleMessage());
            view.showTipNotification(result.getInteractionContext().getSimpleMessage());
        } else {
            //没有其他信息时，默认提示无数据操作权限
            String defaultTip = ResManager.loadKDString("没有对应的数据操作权限，请联系管理员。",
                    "HomOnbrdDataBaseEdit_3", "hr-hom-formplugin");
            LOG.info(defaultTip);
            view.showTipNotification(defaultTip);
        }
        return false;
    }

    /**
     * 获取子页面操作的结果，子页面没加载完的话，提示用户等待
     */
    protected OperationResult getInvokeChildOperationResult(String pageNumber, String operation) {

        // Null means the child was not found or not ready after getEmbedPageView's retries. The
        // user is asked to retry, and the caller gets null.
        IFormView childView = getEmbedPageView(pageNumber);
        if (childView == null) {
            this.getView().showTipNotification(ResManager.loadKDString("页面加载中，请稍后重试。",
                    "HomOnbrdDataBaseEdit_0", "hr-hom-formplugin"));
            return null;
        }
        return childView.invokeOperation(operation);
    }

    /**
     * 页面化成查看状态
     */
    protected void updatePageStatusToView(String pageNumber, String targetKey, Tuple<String, String> dataIds,
                                          String btnModify, String btnSave, String btnClose, boolean isAttached) {
        // isAttached picks the plain form over the bill form. Either way the child reopens in the
        // container in VIEW status.
        if(isAttached) {
            showEmbedPage(pageNumber, targetKey, dataIds, OperationStatus.VIEW);
        }else {
            showEmbedBillPage(pageNumber, targetKey, dataIds, OperationStatus.VIEW,"");
        }
        // In view mode only the modify button shows; updatePageStatusToEdit does the reverse.
        this.getView().setVisible(Boolean.TRUE, new String[]{btnModify});
        this.getView().setVisible(Boolean.FALSE, new String[]{btnSave, btnClose});
    }

    /**
     * 页面化成编辑状态
     */
    protected void updatePageStatusToEdit(String pageNumber, String targetKey, Tuple<String, String> dataIds,
                                          String btnModify, String btnSave, String btnClose, boolean isAttached) {
        if(isAttached) {
            showEmbedPage(pageNumber, targetKey, dataIds, OperationStatus.EDIT);
        }else {
            showEmbedBillPage(pageNumber, targetKey, dataIds, OperationStatus.EDIT,"");
        }
        this.getView().setVisible(Boolean.FALSE, new String[]{btnModify});
        this.getView().setVisible(Boolean.TRUE, new String[]{btnSave, btnClose});
    }
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Acts only for the closeBack callback when the user answered Yes.
        if (HRStringUtils.equals(messageBoxClosedEvent.getCallBackId(), "closeBack") && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            IPageCache pageCache = this.getView().getService(IPageCache.class);
            String formId = pageCache.get("closeFormId");
            String panelap = pageCache.get("closePanelap");
            String onbrdId = pageCache.get("closeOnbrdId");
            String candidateId = pageCache.get("closeCandidateId");
            String btnmodify = pageCache.get("closeBtnmodify");
            String btnclose = pageCache.get("closeBtnclose");
            String btnsave = pageCache.get("closeBtnsave");
            // Stored as a string. Boolean.parseBoolean turns a missing or non-"true" value into
            // false, which selects the bill form.
            String isAttached = pageCache.get("closeIsAttached");
            String entity = pageCache.get("closeIsEntity");
            // The child is first returned to view status, and only then is the mutex released.
            updatePageStatusToView(formId,panelap, Tuple.create(onbrdId,candidateId),
                    btnmodify,btnsave,btnclose,Boolean.parseBoolean(isAttached));
            // closeCandidateId must be numeric, because Long.valueOf throws on null or non-numeric
            // text. The modify button key is passed on as the mutex operation key.
            release(Long.valueOf(candidateId),entity,btnmodify,formId,onbrdId);

        }
    }

    /**
     * Releases the mutex on hom_persononbrdhandlebody under operKey. It uses the id of the person
     * record that IHomToHcfAppService returns when an entity is given and the form is not
     * hom_checkinfo, and falls back to onbrdId when no record is found. For example, formId
     * hom_checkinfo always releases by onbrdId.
     */
    private void release(Long candidateId, String entity,String operKey,String formId,String onbrdId){
        DynamicObject perInfoDyo = null;
        if(candidateId != null && !HRStringUtils.isEmpty(entity)
                && !"hom_checkinfo".equals(formId)){
            perInfoDyo = IHomToHcfAppService.getInstance().getSingleRowEntity(candidateId,entity);
        }
        //人员id
        if(perInfoDyo != null){
            Long id = perInfoDyo.getLong("id");
            IHomDataMutexService.getInstance().release(id.toString(), "hom_persononbrdhandlebody", operKey);
            return;
        }else{
            IHomDataMutexService.getInstance().release(onbrdId, "hom_persononbrdhandlebody", operKey);
        }
    }

    /**
     * 获取子页面视图，如果子页面没加载完，或者子页面没找到，引起的为null，用户大部分情况无需处理，所以不需要加抛出异常
     */
    protected IFormView getEmbedPageView(String pageNumber) {
        IFormView parentView = this.getView();
        IPageCache pageCache = parentView.getService(IPageCache.class);
        // This is the page id that showEmbedPage cached. When it is null, this only logs and still
        // asks for the view.
        String cardPageId = pageCache.get(pageNumber);
        if (cardPageId == null) {
            LOG.info(new StringBuilder("parentView.getPageId():")
                    .append(parentView.getPageId()).append(", cardPageId==null, pageNumber:").append(pageNumber)
                    .toString());
        }
        IFormView childView = parentView.getView(cardPageId);

        /*
         * 当childView为null时，重试获取，最多重试6次
         * */
        int i = 0;
        // Up to six retries, 500 ms apart, so it waits about 3 seconds at most for the view. An
        // interrupted sleep is only logged, and the loop goes on.
        while (childView == null && i < 6) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException exception) {
                LOG.error("childView", exception);
            }
            childView = parentView.getView(cardPageId);
            ++i;
        }

        /*
         * 当model.getDataEntity()获取失败时，重试获取，最多尝试6次
         * */
        if (childView == null) {
            return null;
        }
        IDataModel model = childView.getModel();
        boolean flag = true;
        int nums = 6;
        // A second wait of up to six reads of the data entity. An exception means the model is not
        // ready yet, so it sleeps 500 ms before the next read. Together with the first loop, the
        // worst case is about 6 seconds.
        while (flag && nums > 0) {
            try {
                nums--;
                model.getDataEntity();
                flag = false;
            } catch (Exception exception) {
                LOG.error("model", exception);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException exp) {
                    LOG.error("model wait", exp);
                }
            }
        }
        // If flag is still true, all six reads failed, so the caller treats the child as not
        // loaded.
        if (flag) {
            return null;
        }
        return childView;
    }

}
