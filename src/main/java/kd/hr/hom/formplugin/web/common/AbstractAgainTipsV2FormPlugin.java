/*
 * Base class for tip dialogs. After new data is created, it reads the tip strings passed in custom
 * param "tipslist" and writes them into label "tipslabelap". Tips are numbered only when there is
 * more than one. Subclasses add their own closing behaviour.
 */
package kd.hr.hom.formplugin.web.common;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.Label;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * @Description 入职提示界面的抽象类，动态显示提示信息
 */
public abstract class AbstractAgainTipsV2FormPlugin  extends HRDynamicFormBasePlugin {

    /**
     * 提示信息列表
     **/
    private static final String PARAM_TIPS_LIST = "tipslist";
    /**
     * 提示信息列表标签
     **/
    private static final String LABEL_KEY = "tipslabelap";

    @Override
    public void afterCreateNewData(EventObject event) {
        this.setTips();
    }

    protected void setTips() {
        // 获取提示信息列表
        List<String> tips = (List) this.getView().getFormShowParameter().getCustomParam(PARAM_TIPS_LIST);
        // The passed list must be non-null and modifiable. Empty strings are removed before
        // counting, so they are neither shown nor numbered.
        tips.removeIf(String::isEmpty);
        Label tipsLabel = this.getView().getControl(LABEL_KEY);
        // 提示信息列表为空，则清空控件
        if (CollectionUtils.isEmpty(tips)) {
            tipsLabel.setText("");
            return;
        }
        // 配置信息序号，多于1条时才需要
        StringBuilder builder = new StringBuilder();
        // For example, ["A","B"] becomes "1、A\n\n2、B\n\n", and ["A"] becomes "A\n\n".
        boolean multiTips = tips.size() > 1;
        for (int i = 0; i < tips.size(); i++) {
            if (multiTips) {
                builder.append(i + 1).append('、');
            }
            builder.append(tips.get(i)).append("\n\n");
        }
        // 动态刷新提示信息控件
        tipsLabel.setText(builder.toString());
    }
}
