/*
 * Object helpers of the onboarding module: emptiness checks and reading a custom parameter
 * (number or text) as a Long.
 */
package kd.hr.hom.common.util;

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
     * 自定义参数转 Long：空值为 null，数字取其值，文本按十进制解析
     */
    public static Long getLongValOfCustomParam(Object param) {
        if (param == null || param.toString().trim().isEmpty()) {
            return null;
        }
        return param instanceof Number ? ((Number) param).longValue() : Long.valueOf(param.toString().trim());
    }
}
