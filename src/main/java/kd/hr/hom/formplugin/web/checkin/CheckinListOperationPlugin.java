/*
 * Handles the two-step "confirm not checked in" list action, btn_checkinoverdue. Once the
 * operation succeeds, afterDoOperation shows an OK/Cancel confirmation whose callback id is the
 * operate key. On a Yes answer, confirmCallBack rejects the whole selection if any bill is already
 * enrolled or has ended onboarding. Otherwise it resets the selected bills through the check-in
 * domain service and reports success. Closing this list also closes its parent view.
 */
package kd.hr.hom.formplugin.web.checkin;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hom.business.domain.service.checkin.IOnbrdCheckinDomainService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;

/**
 * @description 签到信息列表操作
 */
public final class CheckinListOperationPlugin extends HRDataBaseList {

    public CheckinListOperationPlugin() {
    }

    /**
     * 消息框回调
     *
     * @param messageBoxClosedEvent 消息框回调参数
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        IFormView formView = this.getView();
        if (formView instanceof IListView) {
            // The selection is read when the dialog closes, not when the button was clicked, so it
            // reflects whatever rows are selected at that moment.
            ListSelectedRowCollection selectedRows = ((IListView)formView).getSelectedRows();
            // 消息框回调id：operateKey
            String actionId = messageBoxClosedEvent.getCallBackId();
            MessageBoxResult resultValue = messageBoxClosedEvent.getResult();
            // Any answer other than Yes skips the reset but still reaches the refresh below.
            if (MessageBoxResult.Yes.equals(resultValue)) {
                switch (actionId) {
                    case "btn_checkinoverdue":
                        // 已终止入职或已入职的单据不可操作，提示刷新且不自动刷新列表
                        IOnbrdBillDomainService service = IOnbrdBillDomainService.getInstance();
                        // The check covers all selected keys at once, so a single enrolled bill
                        // blocks the whole batch and nothing is reset.
                        boolean isEnroll = service.isEnrolled(selectedRows.getPrimaryKeyValues());
                        if (isEnroll) {
                            this.getView().showTipNotification(
                                ResManager.loadKDString("单据已终止入职或已入职，请刷新页面。", "CheckinListOperationPlugin_2", "hr-hom-formplugin", new Object[0]));
                            return;
                        }
                        // The reset is applied by the domain service to exactly the selected
                        // primary keys.
                        QFilter idLongsFilter = new QFilter("id", "in", selectedRows.getPrimaryKeyValues());
                        IOnbrdCheckinDomainService.getInstance().overdueCheckin(idLongsFilter);
                        this.getView().showSuccessNotification(
                            ResManager.loadKDString("“确认未报到”操作成功，预约状态已重置为“待预约”。", "CheckinListOperationPlugin_1", "hr-hom-formplugin", new Object[0]));
                        break;
                    default:
                }
            }
        }
        // The refresh runs on every path except the enrolled-bill rejection, so reset rows show
        // their new status right away.
        this.getView().invokeOperation("refresh");
    }

    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        IFormView parentView = this.getView().getParentView();
        // When this list is embedded in a parent, closing it also closes the parent, and the close
        // is pushed to the client through sendFormAction.
        if (parentView != null) {
            parentView.close();
            this.getView().sendFormAction(parentView);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // The operation result is checked for emptiness before isSuccess is called, so an
        // operation without a result does not open the dialog.
        if (!HRObjectUtils.isEmpty(afterDoOperationEventArgs.getOperationResult())
            && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            String operateKey = afterDoOperationEventArgs.getOperateKey();
            IFormView formView = this.getView();
            if (formView instanceof IListView) {
                switch (operateKey) {
                    case "btn_checkinoverdue":
                        // Passing the operate key as the callback id is what lets the switch in
                        // confirmCallBack match this dialog.
                        this.getView().showConfirm(
                            ResManager.loadKDString("点击“确定”后，将清空所选待入职人员的预约信息，并重置预约状态为“待预约”，请确认。", "CheckinListOperationPlugin_0",
                                "hr-hom-formplugin", new Object[0]),
                            MessageBoxOptions.OKCancel, new ConfirmCallBackListener(operateKey, this));
                        break;
                    default:
                }
            }
        }

    }
}
