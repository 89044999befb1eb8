/*
 * List display helpers of the onboarding module: combo items of a list's filter built from base-data records.
 */
package kd.hr.hom.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.ComboItem;

/**
 * @description: 列表展示工具
 */
public final class ListShowUtil {

    private ListShowUtil() {
    }

    /**
     * @return 每条记录一个下拉项：名称为标题，id 为值
     */
    public static List<ComboItem> buildComboItems(DynamicObject[] records) {
        List<ComboItem> items = new ArrayList<>(records.length);
        for (DynamicObject record : records) {
            items.add(new ComboItem(new LocaleString(record.getString("name")), record.getString("id")));
        }
        return items;
    }
}
