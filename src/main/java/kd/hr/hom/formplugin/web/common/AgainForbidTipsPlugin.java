/*
 * Tip dialog for forbidden onboarding. It fills "tipslabelap" from the "tipslist" held in the page
 * cache of the opening form. afterDoOperation records each operation key in this page's cache and
 * closes the dialog after a successful "cancelonbrd". beforeClosed then uses that key and the
 * "enterWay" param to decide whether to close a form further up as well. The key must therefore be
 * recorded before the dialog closes.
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
 * @Description 入职提示界面执行动态请求动态显示提示信息配置项插件
 */
public final class AgainForbidTipsPlugin extends HRDynamicFormBasePlugin {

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
        // When the opener is "hom_onbrdinfo", the tip list sits in the cache of the form above it,
        // so the lookup moves one level up.
        if (parentView.getEntityId().equals("hom_onbrdinfo")) {
            parentView = this.getView().getParentView().getParentView();
        }
        HRPageCache cache = new HRPageCache(parentView);
        List<String> tips = cache.get("tipslist", List.class);
        // The cached list must exist. Empty entries are dropped before numbering, so a single
        // remaining tip gets no number.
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
        // The key is stored before the success check, so even a failed operation counts as
        // performed in beforeClosed.
        this.getPageCache().put("opkey", operateKey);

        if (afterDoOperationEventArgs.getOperationResult() == null || !afterDoOperationEventArgs.getOperationResult().isSuccess()){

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
        // "enterWay" must be present. For example, "3" always skips; "1" with no operation skips;
        // "0" with no operation closes the outer form; any value other than "3" after an operation
        // closes it.
        if (flag){
            return;
        }
        //父视图为hom_persononbrdhandlebody时取当前页面的父页面，否则取父视图的父页面
        IFormView parentView = this.getView().getParentView().getEntityId().equals("hom_persononbrdhandlebody") ?
                this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId()) : this.getView().getViewNoPlugin(this.getView().getParentView().getFormShowParameter().getParentPageId());
        // getViewNoPlugin looks up the page by id. When it is found, it is closed and
        // sendFormAction carries that close to the client through this view.
        if (parentView != null){
            parentView.close();
            this.getView().sendFormAction(parentView);
        }
    }
}
