/*
 * Bill form plugin that controls the side approval panel and the business key of its approval
 * record control. After data binding the panel is hidden, then shown only for saved bills that are
 * not in temp storage and not opened in the audit view. After a refresh operation the approval
 * record points at the current bill's primary key, and after submit it is reset to "0".
 */
package kd.hr.hom.formplugin.web.preonbrd;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.workflow.component.ApprovalRecord;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hom.common.enums.PreOnBrdBillStatusEnum;
import kd.hr.hom.common.util.PreOnBrdCommonUtil;

public final class SideWorkflowPlugin extends HRCoreBaseBillEdit {
    /**
     * 业务审批记录的容器Id
     */
    private static final String RIGHTMAIN_PANEL = "rightmainpanel";
    /**
     * 审批记录ap标识
     */
    public static final String APPROVALRECORDAP = "approvalrecordap";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setWorkflowVisible();
    }

    private void setWorkflowVisible() {
        // The panel is hidden first so that every early return below leaves it hidden.
        getView().setVisible(false, RIGHTMAIN_PANEL);
        // 新增状态工作流不显示
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        String billStatus = this.getModel().getDataEntity().getString("billstatus");
        // A new bill, or one still in temp-storage status, never shows the panel.
        if (OperationStatus.ADDNEW.equals(status) || PreOnBrdBillStatusEnum.TEMPSTORAGE.getCode().equals(billStatus)) {
            return;
        }
        if (!PreOnBrdCommonUtil.isAuditView(this.getView())) {
            getView().setVisible(true, RIGHTMAIN_PANEL);
        }
    }
    /**
     * 更新审批记录
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        String operateKey = e.getOperateKey();
        switch (operateKey){
            case "refresh" :
                refreshWFRecord();
                break;
            case "submit" :
                ApprovalRecord approvalRecord = (ApprovalRecord)this.getControl(APPROVALRECORDAP);
                if (null != approvalRecord) {
                    // Submit always sets the key to "0", whatever the bill id is.
                    approvalRecord.setBusinessKey("0");
                }
                break;
        }
    }

    private void refreshWFRecord() {
        String id = getId();
        ApprovalRecord approvalRecord = (ApprovalRecord)this.getControl(APPROVALRECORDAP);
        if (null != approvalRecord) {
            // getId returns an empty string when the form has no primary key, and that maps to "0"
            // here, so an unsaved bill also gets "0".
            approvalRecord.setBusinessKey(HRStringUtils.isEmpty(id) ? "0" : id);
        }
    }
    /**
     * 获取当前表单主键Id
     */
    private String getId() {
        // 获取表单显示参数
        BillShowParameter param = (BillShowParameter)this.getView().getFormShowParameter();
        Object id = param.getPkId();
        // Guards the toString call when no key exists; a form opened for a new bill yields "".
        if (null == id) {
            return "";
        }
        return param.getPkId().toString();
    }
}
