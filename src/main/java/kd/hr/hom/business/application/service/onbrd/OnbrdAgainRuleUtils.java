/*
 * Re-entry rule helpers for onboarding forms.
 */
package kd.hr.hom.business.application.service.onbrd;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

/**
 * @description: 再入职规则工具类
 */
public final class OnbrdAgainRuleUtils {

    /**
     * 再入职校验结果弹窗，提示信息取自打开它的页面缓存
     */
    private static final String REENTRY_TIPS = "hom_reentrytips";

    private OnbrdAgainRuleUtils() {
    }

    /**
     * Opens the re-entry result dialog over the view; the dialog reads "tipsType" and "tipslist"
     * from this view's page cache.
     */
    public static void showTips(IFormView view) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(REENTRY_TIPS);
        showParameter.setCaption(ResManager.loadKDString("再入职校验结果", "OnbrdAgainRuleUtils_0", "hr-hom-business"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(showParameter);
    }
}
