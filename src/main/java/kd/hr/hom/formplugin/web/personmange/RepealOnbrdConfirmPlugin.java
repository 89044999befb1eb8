/*
 * Adds the onboarding-withdrawal entry point to a list of people whose onboarding is complete. The
 * "repealconfirm" operation is cancelled when more than one row is selected. After it succeeds, or
 * after a message box with callback id "repealconfirm" is answered Yes, the selected row's primary
 * key is passed as custom parameter "id" to the modal "hom_repealonbrdconfirm" form. The
 * withdrawal button is hidden when the form's app id is "hstc".
 */
package kd.hr.hom.formplugin.web.personmange;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 人员信息-入职已完成人员列表插件
 * 增加入职撤回功能
 */
public final class RepealOnbrdConfirmPlugin extends HRDataBaseEdit {

    private static final Log LOG = LogFactory.getLog(RepealOnbrdConfirmPlugin.class);

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate source = (AbstractOperate)args.getSource();
        if("repealconfirm".equals(source.getOperateKey())){
            IListView listview = (IListView)this.getView();
            ListSelectedRowCollection selectedRows = listview.getSelectedRows();
            // Only multi-row selections are cancelled here; an empty selection passes, and
            // showOnbrdRepealConfirmPage later returns without opening anything.
            if (HRCollUtil.isNotEmpty(selectedRows) && selectedRows.size()>1) {
                String msg = ResManager.loadKDString("为防止误操作，撤回不支持批量操作", "OnbrdRepealConfirmPlugin_0",
                        "hr-hom-formplugin", new Object[0]);
                this.getView().showErrorNotification(msg);
                args.setCancel(true);
            }
        }
    }

    /**
     * 应用为 hstc 时隐藏撤回按钮
     */
    @Override
    public void afterCreateNewData(EventObject arg) {
        super.afterCreateNewData(arg);
        final String appId = this.getView().getFormShowParameter().getAppId();
        LOG.info("RepealOnbrdConfirmPlugin_appid:" + appId);
        if("hstc".equals(appId)){
            this.getView().setVisible(false, "btn_repealconfirm");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult opResult = args.getOperationResult();
        // Without an operation result there is nothing to act on, so no page is opened.
        if (Objects.isNull(opResult)) {
            return;
        }
        String opKey = args.getOperateKey();
        if("repealconfirm".equals(opKey)){
            if(opResult.isSuccess()){
                this.showOnbrdRepealConfirmPage();
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        if ("repealconfirm".equals(event.getCallBackId())) {
            if (event.getResult() == MessageBoxResult.Yes) {
                this.showOnbrdRepealConfirmPage();
            }
        }
    }

    /**
     * 进入入职撤回确认页
     */
    private void showOnbrdRepealConfirmPage(){
        IListView listview = (IListView)this.getView();
        ListSelectedRowCollection selectedRows = listview.getSelectedRows();
        Object[] onbrdIds = selectedRows.getPrimaryKeyValues();
        // Second guard: the page opens only when exactly one primary key is selected, and returns
        // silently otherwise.
        if (HRArrayUtils.isEmpty(onbrdIds) || onbrdIds.length > 1) {
            return;
        }
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("hom_repealonbrdconfirm");
        // The "id" parameter is what RepealOnbrdConfirmEdit reads in beforeDoOperation and
        // afterDoOperation to find the bill.
        formShowParameter.setStatus(OperationStatus.EDIT);
        formShowParameter.setCustomParam("id", onbrdIds[0]);
        this.getView().showForm(formShowParameter);
    }

}
