/*
 * Runs the "start onboarding" list flow. When "startupflow" succeeds, the selected bill ids go to
 * OnbrdStartUpAppServiceImpl, which shows a confirmation page with a close callback keyed
 * "startupClose". When that page returns a list of ids, they are forwarded to the service's
 * closedCallBack. A re-onboarding risk tip that closes with data re-invokes "startupflow" with
 * "issave" set to "true", which passes through afterDoOperation again. A successful
 * "delete_custom" refreshes the list, and a Yes answer to a "startupClose" message box forwards
 * only the first selected id.
 */
package kd.hr.hom.formplugin.web.personmange;

import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.IListView;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hom.business.application.service.impl.onbrd.OnbrdStartUpAppServiceImpl;

/**
 * hr-hom-formplugin 入职办理单 启动入职列表页插件
 */
public final class OnbrdStartupPlugin extends HRDataBaseList {
    private static final String STARTUP_FLOW = "startupflow";

    private static final String STARTUP_CLOSE = "startupClose";
    private static final String DELETE_CUSTOM = "delete_custom";

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // Both branches below need return data, so a page closed without data ends the callback
        // here.
        if (Objects.isNull(returnData)) {
            return;
        }
        if (HRStringUtils.equals(actionId, STARTUP_CLOSE) && closedCallBackEvent.getReturnData() instanceof List) {
            // An unchecked cast: the list's elements are assumed to be Long ids.
            List<Long> successIds = (List<Long>) closedCallBackEvent.getReturnData();
            OnbrdStartUpAppServiceImpl onbrdStartUpApp = new OnbrdStartUpAppServiceImpl();
            onbrdStartUpApp.closedCallBack(this.getView(), successIds);
        }
        // 再入职风险弹窗回调
        if (HRStringUtils.equals(actionId, "hom_againrisktip_singleList") && !HRObjectUtils.isEmpty(closedCallBackEvent.getReturnData())) {
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("issave", "true");
            // Re-running "startupflow" leads back to afterDoOperation, which opens the
            // confirmation page again for the current selection.
            this.getView().invokeOperation(STARTUP_FLOW, operateOption);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String opKey = afterDoOperationEventArgs.getOperateKey();
        AbstractOperate operate = (AbstractOperate) afterDoOperationEventArgs.getSource();
        // A missing operation result counts as success, just like an explicit success.
        if (HRStringUtils.equals(STARTUP_FLOW, opKey)
                && (HRObjectUtils.isEmpty(afterDoOperationEventArgs.getOperationResult()) || afterDoOperationEventArgs.getOperationResult().isSuccess())) {
            // With no selected rows, only an error is shown and no confirmation page opens.
            if (getSelectedRows().isEmpty()) {
                this.getView().showErrorNotification(ResManager.loadKDString("请选择需要启动入职流程的人员。",
                        "OnbrdStartupPlugin_0", "hr-hom-formplugin", new Object[0]));
                return;
            }
            // 选中的入职id
            Set<Long> onbrdIds = Arrays.stream(getSelectedRows().getPrimaryKeyValues())
                    .map(onbrdId -> Long.valueOf(onbrdId.toString())).collect(Collectors.toSet());
            CloseCallBack closeCallBack = new CloseCallBack(this, STARTUP_CLOSE);
            // 启动个人信息确认
            new OnbrdStartUpAppServiceImpl().showStartupConfirmPage(onbrdIds, this.getView(), closeCallBack, operate);
        } else if (HRStringUtils.equals(DELETE_CUSTOM, opKey)
                && (afterDoOperationEventArgs.getOperationResult().isSuccess())) {
            IFormView formView = this.getView();
            if (formView instanceof IListView) {
                IListView listView = (IListView) formView;
                // Only list views are refreshed, so rows removed by the custom delete disappear
                // from the grid.
                listView.refresh();
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // The ids are computed for every message box answer, before the callback id is checked.
        List<Long> onbrdIds = Arrays.stream(getSelectedRows().getPrimaryKeyValues())
                .map(onbrdId -> Long.valueOf(onbrdId.toString())).collect(Collectors.toList());

        if (HRStringUtils.equals(STARTUP_CLOSE, messageBoxClosedEvent.getCallBackId())
            && (messageBoxClosedEvent.getResult().getValue()== MessageBoxResult.Yes.getValue())){
            // Only the first selected id is forwarded; with no selection, get(0) throws.
            Long onbrdId = onbrdIds.get(0);
            new OnbrdStartUpAppServiceImpl().closedCallBack(this.getView(),ImmutableList.of(onbrdId));

        }
    }

}
