/*
 * Drives a modal form that confirms withdrawing a completed onboarding. The user picks a
 * withdrawal type, then a reason limited to that type, and may add remarks before pressing
 * confirm. The reason field stays disabled until a type is chosen, and it is cleared whenever the
 * type changes. Before the confirm operation runs, the bill id from custom parameter "id" is
 * copied into the operation option. After it succeeds, the bill is locked, rolled back through the
 * "rollback" operation on "hom_onbrdbilltpl", and the withdrawal is applied with the chosen type,
 * reason and remarks; locks are released in a finally block, and on success the parent list is
 * refreshed and this form closes.
 */
package kd.hr.hom.formplugin.web.personmange;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.application.service.onbrd.IOnbrdBreakupAppService;
import kd.hr.hom.business.application.service.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.domain.service.common.IHomDataMutexService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.sdk.hr.hpfs.utils.ChgUtils;

/**
 * 入职撤回单编辑插件
 */
public final class RepealOnbrdConfirmEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    private static final Log LOG = LogFactory.getLog(RepealOnbrdConfirmEdit.class);

    /**
     * Registers this plugin as the F7 listener of both basedata fields, so a single beforeF7Select
     * handles both lookups and branches on the property name.
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addClickListeners("btn_confirm");
        BasedataEdit reasonBasedataEdit = this.getView().getControl("repealreason");
        BasedataEdit typeBasedataEdit = this.getView().getControl("repealtype");
        typeBasedataEdit.addBeforeF7SelectListener(this);
        reasonBasedataEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
        // The type lookup only gets a caption; the return stops the reason filters below from
        // being applied to it.
        if(HRStringUtils.equals("repealtype",event.getProperty().getName())){
            showParameter.setCaption(ResManager.loadKDString("撤回类型", "RepealOnbrdConfirmEdit_0",
                    "hr-hom-formplugin", new Object[0]));
            return;
        }
        // For the reason lookup, the list is restricted to reasons whose breakuptype equals the
        // chosen type's id, and the reason already selected is excluded with "id != current".
        // Re-opening the lookup therefore offers only other reasons of that type. When no type is
        // set, no type filter is added.
        IDataModel dataModel = this.getModel();
        DynamicObject repealTypeDy = dataModel.getDataEntity().getDynamicObject("repealtype");
        if(Objects.nonNull(repealTypeDy)){
            long repealTypeId = repealTypeDy.getLong("id");
            QFilter typeFilter = new QFilter("breakuptype", "=", repealTypeId);
            showParameter.getListFilterParameter().getQFilters().add(typeFilter);
        }
        DynamicObject repealReasonDy = dataModel.getDataEntity().getDynamicObject("repealreason");
        if(Objects.nonNull(repealReasonDy)){
            long repealReasonId = repealReasonDy.getLong("id");
            QFilter reasonFilter = new QFilter("id", "!=", repealReasonId);
            showParameter.getListFilterParameter().getQFilters().add(reasonFilter);
        }
        showParameter.setCaption(ResManager.loadKDString("撤回原因", "RepealOnbrdConfirmEdit_1",
                "hr-hom-formplugin", new Object[0]));
    }

    /**
     * Keeps the reason consistent with the type, since the reason lookup is filtered by type.
     * Clearing the type clears and disables the reason. Choosing a different type clears the
     * reason and enables it: for example, changing A to B clears it, while reselecting A keeps it.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        String name = propertyChangedArgs.getProperty().getName();
        if (HRStringUtils.equals("repealtype", name)) {
            Object newValue = propertyChangedArgs.getChangeSet()[0].getNewValue();
            Object oldValue = propertyChangedArgs.getChangeSet()[0].getOldValue();
            DynamicObject breakupTypeDy = this.getModel().getDataEntity().getDynamicObject("repealtype");
            if (HRObjectUtils.isEmpty(breakupTypeDy)) {
                this.getModel().setValue("repealreason", null);
                this.getView().setEnable(Boolean.FALSE, new String[]{"repealreason"});
                return;
            }
            if (!newValue.equals(oldValue)) {
                this.getModel().setValue("repealreason", null);
            }
            this.getView().setEnable(Boolean.TRUE, new String[]{"repealreason"});
        }
    }

    /**
     * The reason starts disabled on every load; only a change of repealtype in propertyChanged
     * enables it.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        this.getView().setEnable(Boolean.FALSE, new String[]{"repealreason"});
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate op = (FormOperate) args.getSource();
        String operateKey = op.getOperateKey();
        // Passes the bill id as a string option variable "onbrdBillId" to the confirm operation; a
        // missing id becomes an empty string, not null.
        if(HRStringUtils.equals("confirm",operateKey)){
            Object onbrdIdObj = this.getView().getFormShowParameter().getCustomParam("id");
            String onbrdBillId = onbrdIdObj == null ? "" : onbrdIdObj.toString();
            op.getOption().setVariableValue("onbrdBillId", onbrdBillId);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        // The withdrawal only runs after a successful confirm and a permission check on
        // "hom_personhasonbrd". When the check fails, the service shows the tips and nothing else
        // happens.
        if(HRStringUtils.equals("confirm",args.getOperateKey())&& Objects.nonNull(operationResult)
                && operationResult.isSuccess()){
            //判断用户是否有权限
            boolean checkPermResult = IOnbrdCommonAppService.getInstance().checkPermissionAndShowTips("hom_personhasonbrd", "03LX7W=NY=F2", this.getView());
            if(!checkPermResult){
                return;
            }
            // Unlike beforeDoOperation, this reads the id by casting the custom parameter directly
            // to Long.
            Long onbrdBillId = (Long) this.getView().getFormShowParameter().getCustomParam("id");
            List<Long> onbrdIds = Collections.singletonList(onbrdBillId);
            // 查询入职单
            DynamicObject[] onbrdBills = queryOnbrdBill(onbrdIds);
            // Only one id is queried, so the first element is the bill being withdrawn.
            DynamicObject onbrdBill = onbrdBills[0];
            LOG.info("###RepealOnbrdConfirmEdit.afterDoOperation validStatusAndProcessBill");

            DynamicObject dataEntity = this.getModel().getDataEntity();
            DynamicObject repealType = dataEntity.getDynamicObject("repealtype");
            DynamicObject repealReason = dataEntity.getDynamicObject("repealreason");
            String repealRemarks = dataEntity.getString("repealremarks");
            IHomDataMutexService homDataMutexService = IHomDataMutexService.getInstance();
            // batchRequire returns a lock result per id. Splitting it into failed and acquired ids
            // lets the finally block release only the locks this call obtained; for example, {5:
            // true} gives success [5] and fail [].
            Map<Long, Boolean> batchRequireResult = homDataMutexService.batchRequire(onbrdIds, "hom_onbrdinfo", "hom_repealonbrdconfirm");
            List<Long> failLockIds = (List)batchRequireResult.entrySet().stream().filter((entry) -> {
                return !entry.getValue();
            }).map(Map.Entry::getKey).collect(Collectors.toList());
            List<Long> successLockIds = (List)batchRequireResult.entrySet().stream().filter(Map.Entry::getValue).map(Map.Entry::getKey).collect(Collectors.toList());
            IFormView parentView = this.getView().getParentView();

            try {
                // If any lock is held elsewhere, a mutex message naming those bills is shown and
                // processing stops; the finally block still releases the acquired locks.
                if (!CollectionUtils.isEmpty(failLockIds)) {

                    IOnbrdCommonAppService.getInstance().showMutexMsgWithOnbrdBill(this.getView(), failLockIds, ResManager.loadKDString("入职撤回", "RepealOnbrdConfirmEdit_2", "hr-hom-formplugin", new Object[0]));
                    return;
                }

            LOG.info("###RepealOnbrdConfirmEdit after baterminateOrDeleteTask");
            LOG.info("###RepealOnbrdConfirmEdit.afterDoOperation dataRollback recordId: {} ", onbrdBill.getLong("affrecord"));
            OperationResult  rollbackResult = ChgUtils.executeOperate(new Long[]{onbrdBill.getLong("id")}, "hom_onbrdbilltpl", "rollback");

            LOG.info("###RepealOnbrdConfirmEdit.afterDoOperation OperationResult:{}", rollbackResult);

            // Because && binds tighter than ||, this reads as "result is null, or the success ids
            // are non-null and contain this bill". Only then is the person data withdrawn via
            // doSomethingsWithRepeal.
            if (rollbackResult == null || rollbackResult.getSuccessPkIds() != null && rollbackResult.getSuccessPkIds().contains(onbrdBill.getLong("id"))) {
                //撤回人员信息
                LOG.info("###RepealOnbrdConfirmEdit before doSomethingsWithRepeal");
                IOnbrdBreakupAppService.getInstance().doSomethingsWithRepeal(Collections.singletonList(onbrdBillId), repealType, repealReason, repealRemarks);

                LOG.info("###RepealOnbrdConfirmEdit after doSomethingsWithRepeal");
            } else {
                // Error text is built in order of detail. Validation errors are joined with ","
                // within a result and ";" between results: [a,b] and [c] give "a,b;c". Otherwise
                // the operation message is shown, and a generic failure text when that is empty.
                // Every branch returns, so the form stays open.
                if (!HRStringUtils.isEmpty(rollbackResult.getMessage())){
                    ValidateResultCollection validateResult = rollbackResult.getValidateResult();
                    if(!HRObjectUtils.isEmpty(validateResult)){
                        List<ValidateResult> validateErrors = validateResult.getValidateErrors();
                        if(HRCollUtil.isNotEmpty(validateErrors)){
                            String errorInfoStr = validateErrors.stream().map(v -> {
                                List<OperateErrorInfo> allErrorInfo = v.getAllErrorInfo();
                                String allMessage = allErrorInfo.stream().map(e -> {
                                    return e.getMessage();
                                }).collect(Collectors.joining(","));
                                return allMessage;
                            }).collect(Collectors.joining(";"));
                            this.getView().showErrorNotification(errorInfoStr);
                            return;
                        }
                    }
                    this.getView().showErrorNotification(rollbackResult.getMessage());
                    return;
                }
                this.getView().showErrorNotification(ResManager.loadKDString("撤回失败。", "RepealOnbrdConfirmEdit_6",
                        "hr-hom-formplugin", new Object[0]));
                return;
            }

            } finally {
            // Runs on every exit from the try, including the early returns, and releases only the
            // locks acquired above.
            homDataMutexService.batchRelease(successLockIds, "hom_onbrdinfo", "hom_repealonbrdconfirm");
            }

            // The parent is notified and refreshed only when it is a list. sendFormAction pushes
            // the parent's pending actions to the client as part of this form's request.
            if(parentView instanceof IListView){
                String desc = ResManager.loadKDString("操作成功", "RepealOnbrdConfirmEdit_4",
                        "hr-hom-formplugin", new Object[0]);
                parentView.showSuccessNotification(desc);
                parentView.invokeOperation("refresh");
                this.getView().sendFormAction(parentView);
            }
            // The form closes after success whatever the parent view type is.
            this.getView().close();
            return;
        }
    }

    /**
     * 查询入职单
     */
    private DynamicObject[] queryOnbrdBill(List<Long> ids) {
        // Loads the bill fields by id; the result array holds at most one bill per id passed in.
        String selectProperties = String.join(",", "id", "billno", "enrollstatus", "synchstatus", "candidate",
                "affaction.id", "affrecord", "ba_e_laborrelstatus", "ba_em_tid", "ba_po_tid");
        QFilter qFilter = new QFilter("id", "in", ids);
        return IOnbrdBillDomainService.getInstance().findOnbrdBills(selectProperties, qFilter.toArray());
    }

}
