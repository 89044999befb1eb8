/*
 * Sets the toolbar buttons of a pre-onboarding bill card from its bill status and its form status.
 * After each data binding, every button in BUTTON_LIST_ALL is hidden, then the status switch shows
 * one of the lists below. Some branches then hide the flowchart button again when the bill has no
 * workflow. The hide-then-show order matters because a list only adds buttons; skipping the first
 * step would leave buttons from an earlier binding visible. A status outside the switch leaves
 * every button hidden.
 */
package kd.hr.hom.formplugin.web.preonbrd;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;

/**
 * 预入职卡片按钮插件
 */
public final class PreOnBrdButtonEdit extends HRCoreBaseBillEdit{
    private static final String BAR_CLOSE = "bar_close";
    private static final String BAR_MODIFY = "bar_modify";

    private static final List<String> BUTTON_LIST_ADDNEW =
        Arrays.asList("bar_save", BAR_CLOSE);

    private static final List<String> BUTTON_LIST_SAVE =
        Arrays.asList(BAR_MODIFY, "bar_submit", BAR_CLOSE);

    private static final List<String> BUTTON_LIST_TO_MODIFY =
        Arrays.asList("bar_save" ,"bar_submit", BAR_CLOSE);

    /**
     * Used for status "G" in view mode; any other mode with that status uses
     * BUTTON_LIST_TORESUBMIT_EDIT.
     */
    private static final List<String> BUTTON_LIST_TOBE_RESUBMITTED =
        Arrays.asList(BAR_MODIFY, "bar_submit", "bar_viewflowchart",BAR_CLOSE);

    private static final List<String> BUTTON_LIST_TORESUBMIT_EDIT =
        Arrays.asList("bar_save" ,"bar_submit", BAR_CLOSE);

    private static final List<String> BUTTON_LIST_SUBMITTED_AUDITING =
        Arrays.asList("bar_unsubmit", "bar_viewflowchart", BAR_CLOSE);

    private static final List<String> BUTTON_LIST_AUDIT_COMMON =
        Arrays.asList("bar_viewflowchart", BAR_CLOSE);

    /**
     * Holds every button that any status list can show, and all of them are hidden before a list
     * is applied. A new button must be added here as well, or it could stay visible from a
     * previous state.
     */
    private static final List<String> BUTTON_LIST_ALL =
        Arrays.asList(BAR_MODIFY, "bar_save", "bar_submit",
            "bar_unsubmit", BAR_CLOSE, "bar_viewflowchart");

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        setButtonVisible();
    }

    /**
     * 根据单据状态判断按钮可见性
     */
    private void setButtonVisible() {
        // 先隐藏全部按钮，后面再打开
        setAllButtonInvisible();
        preOnBrdAuditStatusHandle();
    }

    private void preOnBrdAuditStatusHandle() {
        String preOnBrdAuditStatus = this.getPreOnBrdAuditStatus();
        // The case letters are billstatus codes read from the model, and each one selects a list
        // of buttons to show.
        switch (preOnBrdAuditStatus) {
            case "A":
                setPreOnBrdAuditSaveButtonVisibility();
                break;
            case "B":
                setPreOnBrdAuditSubmitButtonVisibility();
                break;
            case "D":
                setPreOnBrdAuditAuditingButtonVisibility();
                break;
            case "E":
                setPreOnBrdAuditRejectButtonVisibility();
                break;
            // Status "F" shows the common list, then drops the flowchart button when there is no
            // workflow, as "B" and "C" do; "D" and "E" keep the flowchart button.
            case "F":
                setPreOnBrdAuditAbandonVisibility();
                setViewFlowChart();
                break;
            case "C":
                setPreOnBrdAuditAuditedButtonVisibility();
                break;
            case "G":
                setPreOnBrdAuditToResubmitButtonVisibility();
                break;
                default:
                    break;
        }
    }

    private void setPreOnBrdAuditAuditedButtonVisibility() {
        setAllButtonVisible(BUTTON_LIST_AUDIT_COMMON);
        // 如果无工作流则隐藏流程查看按钮
        setViewFlowChart();
    }

    private void setViewFlowChart() {
        // This step can only hide the button; whether it was shown in the first place is decided
        // by the list applied before it.
        boolean isExistWorkFlow = (boolean)getModel().getValue("isexistsworkflow");
        if (!isExistWorkFlow) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_viewflowchart"});
        }
    }

    private void setPreOnBrdAuditAbandonVisibility() {
        setAllButtonVisible(BUTTON_LIST_AUDIT_COMMON);
    }

    private void setPreOnBrdAuditRejectButtonVisibility() {
        setAllButtonVisible(BUTTON_LIST_AUDIT_COMMON);
    }

    private void setPreOnBrdAuditAuditingButtonVisibility() {
        setAllButtonVisible(BUTTON_LIST_SUBMITTED_AUDITING);
    }

    private void setPreOnBrdAuditToResubmitButtonVisibility() {
        // For status "G", view mode shows modify, submit, flowchart and close. Any other mode
        // shows save, submit and close, and also hides the lblbillstatus label.
        OperationStatus formStatus = this.getView().getFormShowParameter().getStatus();
        if (OperationStatus.VIEW == formStatus) {
            setAllButtonVisible(BUTTON_LIST_TOBE_RESUBMITTED);
        } else {
            setAllButtonVisible(BUTTON_LIST_TORESUBMIT_EDIT);
            this.getView().setVisible(false, "lblbillstatus");
        }
    }

    private void setPreOnBrdAuditSubmitButtonVisibility() {
        setAllButtonVisible(BUTTON_LIST_SUBMITTED_AUDITING);
        setViewFlowChart();
    }

    private void setPreOnBrdAuditSaveButtonVisibility() {
        // Status "A" has three cases: view mode shows modify, submit and close; edit mode shows
        // save, submit and close; any other mode, such as add-new, shows only save and close.
        OperationStatus formStatus = this.getView().getFormShowParameter().getStatus();
        if (OperationStatus.VIEW == formStatus) {
            setAllButtonVisible(BUTTON_LIST_SAVE);
        } else if (OperationStatus.EDIT == formStatus) {
            setAllButtonVisible(BUTTON_LIST_TO_MODIFY);
        } else {
            setAllButtonVisible(BUTTON_LIST_ADDNEW);
        }
    }

    /**
     * Only the hom_preonbrdbasebill form reads billstatus. Any other form id gets "LD", which
     * matches no switch case and so leaves every button hidden.
     */
    protected String getPreOnBrdAuditStatus() {
        String formId = this.getView().getFormShowParameter().getFormId();
        String preOnBrdAuditStatus = "LD";
        if ("hom_preonbrdbasebill".equals(formId)) {
            preOnBrdAuditStatus = (String)this.getModel().getValue("billstatus");
        }
        return preOnBrdAuditStatus;
    }

    // 隐藏全部按钮
    private void setAllButtonInvisible() {
        BUTTON_LIST_ALL.forEach(button -> this.getView().setVisible(Boolean.FALSE, button));
    }

    /**
     * 显示传递进来的按钮集合
     * @param buttonList
     */
    private void setAllButtonVisible(List<String> buttonList) {
        // This method only shows buttons; any button not in the list stays as
        // setAllButtonInvisible left it.
        buttonList.forEach(button -> this.getView().setVisible(Boolean.TRUE, button));
    }
}
