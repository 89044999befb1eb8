/*
 * Object helpers of the onboarding module: emptiness checks, reading a custom parameter
 * (number or text) as a Long, and the app home view and unique page ids of opened bills.
 */
package kd.hr.hom.common.util;

import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRObjectUtils;

/**
 * 入职对象工具类
 */
public class HOMObjectUtils {
    /**
     * 是否非空：null、空白文本、空集合、空数组都算空
     */
    public static boolean isNotEmpty(Object obj) {
        return !HRObjectUtils.isEmpty(obj);
    }

    /**
     * 引用字段的值是否为空：null、空白文本、0（未关联的基础资料id）都算空
     */
    public static boolean isEmptyWithDynamicObjectField(Object value) {
        return HRObjectUtils.isEmpty(value) || value instanceof Number && ((Number) value).longValue() == 0L;
    }

    /**
     * 对象转布尔：Boolean 取其值，文本 "1"、"true"（不分大小写）为真，其余（含 null）为假
     */
    public static boolean getBooleanValOfObject(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    /**
     * 字段当前为空时才赋值，已有的值（用户填写或识别带出）保留
     */
    public static void setFieldValueIfEmpty(kd.bos.entity.datamodel.IDataModel model, String field, Object value) {
        if (HRObjectUtils.isEmpty(model.getValue(field))) {
            model.setValue(field, value);
        }
    }

    /**
     * 自定义参数转 Long：空值为 null，数字取其值，文本按十进制解析
     */
    public static Long getLongValOfCustomParam(Object param) {
        if (param == null || param.toString().trim().isEmpty()) {
            return null;
        }
        return param instanceof Number ? ((Number) param).longValue() : Long.valueOf(param.toString().trim());
    }

    /**
     * 当前应用首页视图：沿父页面向上找到的最外层页面；没有父页面时为 null
     */
    public static IFormView getCurrAppHomeView(IFormView view) {
        IFormView home = null;
        for (IFormView parent = view.getParentView(); parent != null; parent = parent.getParentView()) {
            home = parent;
        }
        return home;
    }

    /**
     * 同一单据在同一应用首页下的唯一页面id：首页页面id + 表单编码 + 单据id，再次打开同一单据时落到同一页面
     */
    public static String getUniquePageId(String formNumber, Object id, String rootPageId) {
        return rootPageId + "_" + formNumber + "_" + id;
    }

    /**
     * 是否为空：null、空白文本、空集合、空数组都算空
     */
    public static boolean isEmpty(Object obj) {
        return HRObjectUtils.isEmpty(obj);
    }
}
