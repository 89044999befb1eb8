// Stand-in for the platform's close callback: the action id under which the opener hears a child form close.
package kd.bos.form;

import java.io.Serializable;

public class CloseCallBack implements Serializable {
    private final String actionId;

    public CloseCallBack(Object plugin, String actionId) {
        this.actionId = actionId;
    }

    public CloseCallBack(String className, String actionId) {
        this((Object) className, actionId);
    }

    public String getActionId() {
        return actionId;
    }
}
