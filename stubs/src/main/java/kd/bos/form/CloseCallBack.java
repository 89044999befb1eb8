// Stand-in for the platform's close callback: which plug-in hears the child form close, under which action id.
package kd.bos.form;

import java.io.Serializable;

public class CloseCallBack implements Serializable {
    private final Object plugin;
    private final String actionId;

    public CloseCallBack(Object plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public CloseCallBack(String className, String actionId) {
        this((Object) className, actionId);
    }

    public String getActionId() {
        return actionId;
    }
}
