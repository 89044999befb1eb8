/*
 * A base dynamic-form plugin: setFieldValueWithOcr writes a field only when the value is
 * non-empty, and a confirmed "cancel" message box closes the form.
 */
package kd.hr.hom.formplugin.web.base;

import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 基础信息动态表单插件
 */

public class HomDataBaseEdit extends HRDynamicFormBasePlugin {
    /**
     * 值不为空时给指定字段赋值
     */
    public void setFieldValueWithOcr(String fieldName, Object value) {
        if (!HRObjectUtils.isEmpty(value)) {
            getModel().setValue(fieldName, value);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String actionId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult resultValue = messageBoxClosedEvent.getResult();
        // On a Yes to the "cancel" box, isalreadyclose=1 is put in the page cache before the view
        // closes.
        if (HRStringUtils.equals(actionId, "cancel") && MessageBoxResult.Yes == resultValue) {
            this.getPageCache().put("isalreadyclose", "1");
            this.getView().close();
        }
    }
}
