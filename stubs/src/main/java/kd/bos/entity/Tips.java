// Stand-in for the platform's field tip: its content, kind and how it is triggered.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class Tips {
    private LocaleString content;
    private String type;
    private String triggerType;

    public LocaleString getContent() {
        return content;
    }

    public void setContent(LocaleString content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(String triggerType) {
        this.triggerType = triggerType;
    }

    @Override
    public String toString() {
        return type + "/" + triggerType + ": " + (content == null ? null : content.getLocaleValue());
    }
}
