/*
 * Restricts the message-template pickers on the invitation send form to templates whose message
 * entity number starts with hom_. registerListener attaches this plugin to each of the two
 * template fields that exists on the form. beforeF7Select then adds the filter whenever either
 * field opens its picker.
 */
package kd.hr.hom.formplugin.web.invite;

import java.util.EventObject;

import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 入职邀约发送界面，短信和邮箱F7打开时说明消息实体过滤
 */
public final class MessageTplF7Filter extends HRDataBaseEdit implements BeforeF7SelectListener {

    /**
     * 注册事件
     *
     * @param eventObject 事件参数
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);

        // 分别对每个控件设置监听
        BasedataEdit sendInviteMessageTpl = this.getView().getControl("sendinvitemessagetpl");
        // A missing control is skipped, so the plugin also works on forms that have only one of
        // the two fields.
        if (sendInviteMessageTpl != null) {
            sendInviteMessageTpl.addBeforeF7SelectListener(this);
        }
        BasedataEdit loginRemindMessageTpl = this.getView().getControl("loginremindmessagetpl");
        if (loginRemindMessageTpl != null) {
            loginRemindMessageTpl.addBeforeF7SelectListener(this);
        }
    }

    /**
     * 基础资料控件 F7选择前事件
     *
     * @param beforeF7SelectEvent F7选择前事件参数
     */
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Any other property leaves filter null and adds nothing. For both known fields, the like
        // pattern hom_% is appended to the picker's custom filters.
        String propertyName = beforeF7SelectEvent.getProperty().getName();
        // 消息列表过滤条件
        QFilter filter = null;
        // 入职邀约 消息实体 以hom开头
        switch (propertyName) {
            case "sendinvitemessagetpl":
            case "loginremindmessagetpl":
                filter = new QFilter("msgentity.number", "like", "hom_%");
                break;
            default:
                break;
        }
        if (!HRObjectUtils.isEmpty(filter)){
            beforeF7SelectEvent.getCustomQFilters().add(filter);
        }
    }
}
