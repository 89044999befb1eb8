/*
 * Shared helpers of the pre-onboarding forms: label texts, whether the bill is opened from the
 * workflow approval page, ...
 */
package kd.hr.hom.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hom.common.enums.PreOnBrdBillStatusEnum;

/**
 * 预入职公共工具类
 */
public class PreOnBrdCommonUtil {
    /**
     * 设置标签文本
     */
    public static void setLblText(IFormView view, String key, String text) {
        // The key must name a label control on this view, because the result of getControl is
        // taken as a Label here.
        Label label = view.getControl(key);
        label.setText(text);
    }

    /**
     * 是否审批页面打开：父页面为工作流页面（表单标识以 wf_ 开头）
     */
    public static boolean isAuditView(IFormView view) {
        // A top-level view has no parent, and a parent may have no form id; both cases count as
        // not opened from approval. The null checks come before startsWith, so neither case
        // throws.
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
        // VIEW opens the bill read-only, whatever its bill status allows.
        parameter.setStatus(OperationStatus.VIEW);
        // The bill opens as a new tab of the main page rather than as a modal dialog, so the
        // current view stays open behind it.
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // customParams is handed to the new page exactly as the caller built it.
        view.showForm(parameter);
    }

    /**
     * 导入模板字段的显示名称；未登记的字段返回字段标识
     */
    public static String getCnNameByFieldNameForImport(String fieldName) {
        // A switch on a String throws NullPointerException for a null fieldName, so callers must
        // pass a field key.
        switch (fieldName) {
            case "locationcode":
                // The first argument is the default text; the resource id and project key select
                // its translation for the current language.
                return ResManager.loadKDString("区位码", "PreOnBrdCommonUtil_0", "hr-hom-common");
            case "phonecode":
                return ResManager.loadKDString("联系电话", "PreOnBrdCommonUtil_1", "hr-hom-common");
            default:
                // Unregistered fields fall back to their own key, so the caller always gets
                // non-null text.
                return fieldName;
        }
    }

    /**
     * 重复属性名称合并：证件号码、手机号码、个人邮箱、工号中为真的项，以“/”连接
     */
    public static String getMergeAttrName(boolean cer, boolean phone, boolean permail, boolean employeeno) {
        // The items are added in a fixed order, which sets their order in the result. For example,
        // cer and phone true give "证件号码/手机号码", and all four false give an empty string.
        List<String> names = new ArrayList<>(4);
        if (cer) {
            names.add(ResManager.loadKDString("证件号码", "PreOnBrdCommonUtil_2", "hr-hom-common"));
        }
        if (phone) {
            names.add(ResManager.loadKDString("手机号码", "PreOnBrdCommonUtil_3", "hr-hom-common"));
        }
        if (permail) {
            names.add(ResManager.loadKDString("个人邮箱", "PreOnBrdCommonUtil_4", "hr-hom-common"));
        }
        if (employeeno) {
            names.add(ResManager.loadKDString("工号", "PreOnBrdCommonUtil_5", "hr-hom-common"));
        }
        return String.join("/", names);
    }

    /**
     * 单据状态标签：文本为状态名称，颜色按状态区分（暂存灰、已提交与审核中蓝、已审核绿、审核不通过与已废弃红、待重新提交橙）
     */
    public static LabelAp setAuditStatusLabelWithColorful(String key, String billStatus) {
        String color;
        // Null is mapped to "" so the switch does not throw, and the status falls through to the
        // default grey.
        switch (billStatus == null ? "" : billStatus) {
            // These two status codes share one colour, and so do E with F.
            case "B":
            case "D":
                color = "#276FF5";
                break;
            case "C":
                color = "#1BA854";
                break;
            case "E":
            case "F":
                color = "#FB2323";
                break;
            case "G":
                color = "#FF991C";
                break;
            default:
                color = "#666666";
                break;
        }
        // A new label metadata object is built and returned, not an update to a control already on
        // a page; the caller places it.
        LabelAp label = new LabelAp();
        label.setKey(key);
        label.setName(new kd.bos.dataentity.entity.LocaleString(PreOnBrdBillStatusEnum.getName(billStatus)));
        // The colour is set as the text (fore) colour, not the background.
        label.setForeColor(color);
        return label;
    }
}
