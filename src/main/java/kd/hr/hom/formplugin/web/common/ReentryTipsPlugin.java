/*
 * Read-only result dialog for a re-entry check. It reads "tipsType" and "tipslist" from the
 * opener's page cache. It shows a heading for either a blocked re-entry or a risk warning, then
 * lists every tip with a number and a closing 。 in "tipslabelap".
 */
package kd.hr.hom.formplugin.web.common;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Label;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sdk.hr.hom.common.enums.AgainCheckResultsEnum;

/**
 * @Description 再入职检验结果显示界面，该页面不存在执行动作，只进行动态显示信息
 */
public final class ReentryTipsPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void afterCreateNewData(EventObject event) {
        this.setTips();
    }

    private void setTips() {
        // 根据父视图来获取缓存中的提示页面提示信息列表
        HRPageCache cache = new HRPageCache(this.getView().getParentView());
        String tipsType = cache.get("tipsType", String.class);
        List<String> tips = cache.get("tipslist", List.class);
        Label tipsLabel = this.getView().getControl("tipslabelap");
        Label label = this.getView().getControl("namelabelap");
        String labelName = ResManager.loadKDString("该人员不满足再入职条件，无法办理入职，原因如下：", "ReentryTipsPlugin_0", "hr-hom-formplugin");
        // Any other "tipsType", including null, keeps the heading for the blocked case.
        if (AgainCheckResultsEnum.RISK_TIP.getCode().equals(tipsType)) {
            labelName = ResManager.loadKDString("该人员存在再入职用工风险，风险项如下：", "ReentryTipsPlugin_1", "hr-hom-formplugin");
        }
        label.setText(labelName);
        // 提示信息列表为空时不处理
        if (CollectionUtils.isEmpty(tips)) {
            // With no tips, the heading is still set, but "tipslabelap" keeps its current text.
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < tips.size(); i++) {
            // Unlike the other tip dialogs, even a single tip is numbered and empty strings are
            // kept; ["A"] becomes "1、A。\n\n".
            builder.append(i + 1).append('、').append(tips.get(i)).append("。\n\n");
        }

        // 动态刷新提示信息控件
        tipsLabel.setText(builder.toString());
    }

}
