/*
 * Changes the controls of an onboarding form: which fields are must-input (and reads them back), a
 * field's tip, and a control's background colour or caption (sent to the client as control metadata).
 */
package kd.hr.hom.common.util;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.Tips;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.FieldEdit;

/**
 * @description: 控件更新工具类
 */
public final class UpdateControlUtil {

    /**
     * The private constructor stops instances, since every member is static.
     */
    private UpdateControlUtil() {
    }

    /**
     * 设置字段是否必录
     */
    public static void setMustInput(IFormView view, String[] keys, boolean mustInput) {
        // The same flag is applied to every key. Each key must name a field edit control, and keys
        // itself must not be null.
        for (String key : keys) {
            FieldEdit field = view.getControl(key);
            field.setMustInput(mustInput);
        }
    }

    /**
     * 修改控件背景色
     */
    public static void changeCtrlBcColor(IFormView view, String key, String color) {
        Map<String, Object> metadata = new HashMap<>(2);
        // Only the entry "bc" is put in the map, so this call sends just the background colour for
        // the control with this key.
        metadata.put("bc", color);
        view.updateControlMetadata(key, metadata);
    }

    /**
     * 修改控件显示名称
     */
    public static void changeCtrlName(IFormView view, String key, String name) {
        Map<String, Object> metadata = new HashMap<>(2);
        // Only the entry "text" is sent, which changes the caption shown for the control with this
        // key.
        metadata.put("text", name);
        view.updateControlMetadata(key, metadata);
    }

    /**
     * 页面上设为必录的字段（按数据实体的属性逐一查看其控件）
     */
    public static Set<String> getViewMustInputFields(IFormView view) {
        // LinkedHashSet keeps the entity type's property order and holds each name once.
        Set<String> fields = new LinkedHashSet<>();
        for (IDataEntityProperty property : view.getModel().getDataEntity().getDataEntityType().getProperties()) {
            Control control = view.getControl(property.getName());
            // A property with no control on the view gives null, and instanceof is false for null;
            // such properties and non-field controls are skipped.
            if (control instanceof FieldEdit && ((FieldEdit) control).isMustInput()) {
                fields.add(property.getName());
            }
        }
        return fields;
    }

    /**
     * 悬停显示的文本提示
     */
    public static Tips getTextTips(String text) {
        Tips tips = new Tips();
        // A plain-text tip that shows when the pointer hovers over the field.
        tips.setType("text");
        tips.setTriggerType("hover");
        tips.setContent(new LocaleString(text));
        return tips;
    }

    /**
     * 给字段加上提示
     */
    public static void setFieldTips(IFormView view, String key, Tips tips) {
        // The key must name a field edit control. The tip is added to that field rather than set
        // as its only tip.
        FieldEdit field = view.getControl(key);
        field.addTips(tips);
    }
}
