/*
 * Builds control metadata for the forms the onboarding module lays out at run time.
 */
package kd.hr.hom.common.util;

import kd.bos.metadata.form.container.TabAp;

/**
 * @description: 动态构建控件元数据工具类
 */
public final class FlexBuildUtils {

    private FlexBuildUtils() {
    }

    /**
     * @param key 页签控件标识
     * @return an empty tab control whose id and key are the given key
     */
    public static TabAp buildTabAp(String key) {
        TabAp tabAp = new TabAp();
        tabAp.setId(key);
        tabAp.setKey(key);
        return tabAp;
    }
}
