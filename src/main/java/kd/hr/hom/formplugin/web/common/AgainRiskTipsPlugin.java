/*
 * Tip dialog for onboarding risk. Tips come from the "tipslist" cached on the opening form (or on
 * the form above "hom_onbrdinfo"). afterDoOperation records each operation key in this page's
 * cache. A successful "ignoreandcontinue" returns "enterWay" to the parent and closes; a
 * successful "cancelonbrd" just closes. beforeClosed reads the stored key and "enterWay" to decide
 * whether to close a form further up.
 */
package kd.hr.hom.formplugin.web.common;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * @Description 入职风险提示界面执行动态请求动态显示提示信息配置项插件
 */
public final class AgainRiskTipsPlugin extends HRDynamicFormBasePlugin {
    /**
     * 忽略并继续按钮
     **/
    private static final String OP_IGNOREANDCONTINUE = "ignoreandcontinue";
    /**
     * 撤销入职人员按钮
     **/
    private static final String OP_CANCELONBRD = "cancelonbrd";

    @Override
    public void afterCreateNewData(EventObject event) {
        this.setTips();
    }

    private void setTips() {
        // 根据父视图来获取缓存中的提示页面提示信息列表
        IFormView parentView = this.getView().getParentView();
        // The cache that holds the tips belongs to the form above "hom_onbrdinfo", not to
        // "hom_onbrdinfo" itself.
        if (parentView.getEntityId().equals("hom_onbrdinfo")) {
            parentView = this.getView().getParentView().getParentView();
        }
        HRPageCache cache = new HRPageCache(parentView);
        List<String> tips = cache.get("tipslist", List.class);
        // The cached list must exist. Empty entries are removed first, so numbering starts only
        // when two or more real tips remain.
        tips.removeIf(String::isEmpty);
        Label tipsLabel = this.getView().getControl("tipslabelap");
        // 提示信息列表为空，则清空控件
        if (CollectionUtils.isEmpty(tips)) {
            tipsLabel.setText("");
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < tips.size(); i++) {
            // 配置信息序号，多于1条时才需要
            if (tips.size() > 1) {
                builder.append(i + 1).append('、').append(tips.get(i)).append("\n\n");
            } else {
                builder.append(tips.get(i)).append("\n\n");
            }
        }

        // 动态刷新提示信息控件
        tipsLabel.setText(builder.toString());
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // The key is stored even when the operation fails, so beforeClosed treats the dialog as
        // acted on.
        this.getPageCache().put("opkey", operateKey);

        if (afterDoOperationEventArgs.getOperationResult() == null || !afterDoOperationEventArgs.getOperationResult().isSuccess()){

            return;
        }
        // 对忽略并继续按钮执行操作
        if(HRStringUtils.equals(operateKey, OP_IGNOREANDCONTINUE)) {
            String enterway = (String)this.getView().getFormShowParameter().getCustomParam("enterWay");
            // The parent receives the "enterWay" value this dialog was opened with, which lets it
            // continue the flow it started.
            this.getView().returnDataToParent(enterway);
            this.getView().close();
            return;
        }
        //撤销入职操作，关闭窗口
        if(HRStringUtils.equals(operateKey, OP_CANCELONBRD)) {
            this.getView().close();
            return;
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String enterWay = (String)parameter.getCustomParam("enterWay");
        String opkey = this.getPageCache().get("opkey");
        //进入方式为3，或未执行操作且进入方式不为0时，不做处理
        boolean flag = enterWay.equals("3") || (HRStringUtils.isEmpty(opkey) && !enterWay.equals("0"));
        // "enterWay" must be present. For example, "3" never closes anything, and "2" with no
        // operation does nothing. "0" with no operation, or any non-"3" value after an operation,
        // goes on to the checks below.
        if (flag){
            return;
        }

        // Continuing past the risk must leave the outer forms open, because the parent resumes its
        // flow.
        if (HRStringUtils.isNotEmpty(opkey) && opkey.equals(OP_IGNOREANDCONTINUE)){
            return;
        }
        //父视图为hom_persononbrdhandlebody时取当前页面的父页面，否则取父视图的父页面
        IFormView parentView = this.getView().getParentView().getEntityId().equals("hom_persononbrdhandlebody") ?
                this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId()) : this.getView().getViewNoPlugin(this.getView().getParentView().getFormShowParameter().getParentPageId());
        // Closes the page found by id and sends that close to the client through this view; if no
        // page is found, nothing happens.
        if (parentView != null){
            parentView.close();
            this.getView().sendFormAction(parentView);
        }
    }
}
