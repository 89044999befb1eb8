/*
 * Opens the breakup dialog from the onboarding person list and refreshes the list when the dialog
 * comes back. After the breakup operation, the selected row keys are turned into Long ids and
 * handed to OnbrdBreakupAppServiceImpl with a close callback tagged hom_onbrdbreakup.
 * closedCallBack matches that tag and refreshes only when the dialog returned data.
 */
package kd.hr.hom.formplugin.web.personmange;

import java.util.Arrays;
import java.util.Objects;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.IListView;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hom.business.application.service.impl.onbrd.OnbrdBreakupAppServiceImpl;

/**
 * hom-formplugin
 * 入职人员终止入职列表插件
 *
 */
public final class OnbrdBreakupPlugin extends HRDataBaseList {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // 入职人员列表-终止入职按钮点击事件
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // The dialog also opens when the operation has no result object; a breakup operation that
        // fails opens nothing.
        if ("breakup".equals(operateKey) && (HRObjectUtils.isEmpty(afterDoOperationEventArgs.getOperationResult()) || afterDoOperationEventArgs.getOperationResult().isSuccess())) {
            //展示入职人员终止入职页面
            showOnbrdBreakupPage();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        String actionId = e.getActionId();
        Object childViewDataObject = e.getReturnData();
        // The breakup form sets return data only after a successful confirm, so a dialog closed
        // any other way leaves the list as it is.
        if (Objects.isNull(childViewDataObject)) {
            return;
        }
        if (HRStringUtils.equals("hom_onbrdbreakup", actionId)) {
            IFormView formView = this.getView();
            if (formView instanceof IListView) {
                IListView listView = (IListView)formView;
                listView.refresh();
            }
        }
    }

    /**
     * 展示入职人员终止入职页面
     */
    private void showOnbrdBreakupPage(){
        //获取选中入职人员id
        IListView listView = (IListView) this.getView();
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();

        CloseCallBack closeCallBack = new CloseCallBack(this, "hom_onbrdbreakup");


        // Keys are converted through toString, so numeric keys of any type work; a non-numeric key
        // throws NumberFormatException, and no selected rows give an empty array.
        Long[] onbrdIdArray = Arrays.stream(selectedRows.getPrimaryKeyValues())
                .map(pkId -> Long.valueOf(pkId.toString()))
                .toArray(Long[]::new);

        //展示入职人员终止入职页面
        new OnbrdBreakupAppServiceImpl().showOnbrdBreakupPage(this.getView(), onbrdIdArray, closeCallBack);
    }


}
