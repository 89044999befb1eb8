/*
 * Shared helpers of the pre-onboarding forms: label texts, whether the bill is opened from the
 * workflow approval page, ...
 */
package kd.hr.hom.common.util;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;

/**
 * 预入职公共工具类
 */
public class PreOnBrdCommonUtil {
    /**
     * 设置标签文本
     */
    public static void setLblText(IFormView view, String key, String text) {
        Label label = view.getControl(key);
        label.setText(text);
    }

    /**
     * 是否审批页面打开：父页面为工作流页面（表单标识以 wf_ 开头）
     */
    public static boolean isAuditView(IFormView view) {
        IFormView parent = view.getParentView();
        return parent != null && parent.getFormId() != null && parent.getFormId().startsWith("wf_");
    }

    /**
     * 以查看状态在主页新页签打开单据
     */
    public static void showPage(IFormView view, String formId, Object pkId, String caption, Map<String, Object> customParams) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        parameter.setCaption(caption);
        parameter.setCustomParams(customParams);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(parameter);
    }
}
