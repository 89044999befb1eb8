/*
 * Adapts an attachment list to the "isenroll" show parameter set by whoever opens it. When the
 * flag is true, the toolbar is hidden and each row's modify and delete actions are hidden, which
 * leaves a read-only list. When the flag is false, the per-row view action is hidden instead. Both
 * hooks read the same parameter on their own.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo;

import java.util.EventObject;
import java.util.List;

import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.FormShowParameter;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 工作内附件
 */
public final class PersonInfoAttachedList extends HRDataBaseList {
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Boolean isEnrolled = (Boolean)formShowParameter.getCustomParam("isenroll");
        // Only the true case changes the toolbar; a false flag leaves the toolbar as configured.
        if (Boolean.TRUE.equals(isEnrolled)) {
            getView().setVisible(false, "toolbarap");
        }
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Boolean isEnrolled = (Boolean)formShowParameter.getCustomParam("isenroll");
        // Only the operation column's cell carries the list of row actions; every other column
        // passes through unchanged.
        if (e.getSource() instanceof ListOperationColumnDesc) {
            List<OperationColItem> operationColItems = (List)e.getFormatValue();
            for (OperationColItem operationColItem : operationColItems) {
                if (Boolean.TRUE.equals(isEnrolled)) {
                    // Keys match regardless of case, so "Modify" or "DELETE" are hidden as well.
                    if ("modify".equalsIgnoreCase(operationColItem.getOperationKey())
                            || "delete".equalsIgnoreCase(operationColItem.getOperationKey())) {
                        operationColItem.setVisible(false);
                    }
                } else {
                    if ("view".equalsIgnoreCase(operationColItem.getOperationKey())) {
                        operationColItem.setVisible(false);
                    }
                }
            }
        }
    }
}
