/*
 * Guards the list's "donothing_retry" operation, which re-syncs person information. It requires at
 * least one selected row, converts the selected primary keys to Long ids, and asks
 * OnbrdConfirmValidatorService to check the number of ids against the cert count. The operation is
 * cancelled when that check returns false.
 */
package kd.hr.hom.formplugin.web.personmange;

import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hom.business.application.service.impl.rule.OnbrdConfirmValidatorService;

/**
 * hr-hom-formplugin 员工信息同步列表插件
 *
 */
public final class OnbrdRetryListPlugin extends HRDataBaseList {
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        IFormView formView = getView();
        // Selected rows exist only on list views; other views skip the check entirely.
        if (formView instanceof IListView) {
            IListView listview = (IListView) formView;
            ListSelectedRowCollection selectedRows = listview.getSelectedRows();
            FormOperate operateName = (FormOperate) args.getSource();
            // 重新同步操作
            if ("donothing_retry".equals(operateName.getOperateKey())) {
                if (HRCollUtil.isEmpty(selectedRows)) {
                    getView().showErrorNotification(ResManager.loadKDString("请选择要重新同步人员信息的人员。",
                            "OnbrdRetryListPlugin_0", "hr-hom-formplugin", new Object[0]));
                    // With nothing selected, the user sees the error and the validator is not
                    // called.
                    return;
                }
                // Each key goes through toString to Long, for example 1024 becomes "1024" and then
                // 1024L. A non-numeric key throws NumberFormatException.
                Long[] onbrdIdArray = Arrays.stream(selectedRows.getPrimaryKeyValues())
                        .map(pkId -> Long.valueOf(pkId.toString())).toArray(Long[]::new);
                // Only the count of ids is passed to the validator, together with the operation
                // key.
                if (!new OnbrdConfirmValidatorService()
                        .checkCertCountForOnbrdConfirm(getView(), onbrdIdArray.length, operateName.getOperateKey())) {
                    args.setCancel(true);
                }
            }
        }
    }
}
