/*
 * Risk tip dialog built on the base tip display. A "confirm" operation returns true to the opener
 * and closes the dialog. Any other way of closing also closes the opener, which is marked
 * unchanged first.
 */
package kd.hr.hom.formplugin.web.common;

import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;

/**
 * @Description 入职风险提示界面调用页面，进行请求动态界面
 */
public final class AgainRiskTipsV2FormPlugin extends AbstractAgainTipsV2FormPlugin {

    /**
     * 确认按钮
     **/
    private static final String OP_CONFIRM = "confirm";
    /**
     * 撤销入职人员按钮
     **/
    private static final String OP_CANCELONBRD = "cancelonbrd";

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // 未点击确认按钮时，关闭父页面
        String opKey = this.getPageCache().get("opkey");
        // Closing without a confirm leaves opKey null, so the opener is closed too.
        if (!OP_CONFIRM.equals(opKey)){
            IFormView parentView = this.getView().getParentView();
            if (parentView != null){
                parentView.getModel().setDataChanged(false);
                parentView.close();
                this.getView().sendFormAction(parentView);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // 点击确认按钮，返回父页面true，并且标识点击了按钮防止beforeclose做多余操作
        if (OP_CONFIRM.equals(args.getOperateKey())){
            this.getView().returnDataToParent(true);
            // beforeClosed reads this key, so it is stored before close() to keep the opener open
            // after a confirm.
            this.getPageCache().put("opkey", args.getOperateKey());
            this.getView().close();
        }
    }

}
