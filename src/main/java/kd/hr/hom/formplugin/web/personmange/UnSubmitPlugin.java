/*
 * Limits and propagates the "unsubmit" operation on a list. Before it runs, a selection of more
 * than 100 rows cancels it with an error. After it runs, "unsubmit" is invoked locally on
 * "hom_onbrdinfo" for the keys that succeeded, with ishasright and skipCheckDataPermission set and
 * the current app id passed along. If that second call fails, its result is shown instead of the
 * first operation's message, and the list is refreshed either way.
 */
package kd.hr.hom.formplugin.web.personmange;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 入职档案列表撤销提交插件的实现
 */
public final class UnSubmitPlugin extends HRDataBaseList {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if(HRStringUtils.equals(operateKey,"unsubmit")){
            Object[] primaryKeyValues = this.getSelectedRows().getPrimaryKeyValues();
            // Exactly 100 rows are allowed; 101 cancels the operation.
            if(primaryKeyValues.length > 100){
                args.setCancel(true);
                this.getView().showErrorNotification(ResManager.loadKDString("单据撤销最多可选100条。",
                        "UnSubmitPlugin_2", "hr-hom-formplugin", new Object[0]));
                return;
            }
        }
    }

    /**
     * 撤销提交后，对成功的数据在入职档案上再执行撤销提交
     * @param args - 操作后事件参数
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if(HRStringUtils.equals(operateKey,"unsubmit")){
            // Only keys that succeeded in the first unsubmit are forwarded, so failed rows are
            // left untouched on "hom_onbrdinfo".
            List<Object> successPkIds = args.getOperationResult().getSuccessPkIds();
            OperationServiceImpl operationService = new OperationServiceImpl();
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("ishasright", "true");
            operateOption.setVariableValue("skipCheckDataPermission", "true");
            operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getAppId());
            OperationResult operationResult = operationService.localInvokeOperation("unsubmit", "hom_onbrdinfo", successPkIds.toArray(new Object[0]), operateOption);
            if(!operationResult.isSuccess()){
                this.getView().showOperationResult(operationResult);
                // Suppresses the original operation's message so only the failing second result is
                // shown to the user.
                args.getOperationResult().setShowMessage(false);
            }
            //刷新列表
            this.getView().invokeOperation("refresh");
        }
    }
}
