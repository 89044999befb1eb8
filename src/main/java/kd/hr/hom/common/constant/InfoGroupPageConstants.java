/*
 * Control keys of the information-collection pages.
 */
package kd.hr.hom.common.constant;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * @description: 信息采集页面常量
 */
public final class InfoGroupPageConstants {

    /**
     * Private so the class only carries constants; the edit-button set is wrapped unmodifiable, so
     * adding a key throws UnsupportedOperationException, while LinkedHashSet keeps save, edit,
     * submit order.
     */
    private InfoGroupPageConstants() {
    }

    /** 编辑信息组的按钮：保存、修改、提交 */
    public static final Set<String> INFO_GROUP_EDIT_SET = Collections.unmodifiableSet(
            new LinkedHashSet<>(Arrays.asList("bar_save", "bar_edit", "submit")));
}
