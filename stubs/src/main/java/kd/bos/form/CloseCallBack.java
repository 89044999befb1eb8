// Stand-in for the platform's close callback: the action id under which the opener's plug-in hears a child form close.
package kd.bos.form;

import java.io.Serializable;

public class CloseCallBack implements Serializable {
    private final String actionId;
    /** The opener's plug-in that hears the close: given as the plug-in or by its class name. */
    private final String className;

    public CloseCallBack(Object plugin, String actionId) {
        this.actionId = actionId;
        this.className = plugin instanceof String ? (String) plugin : plugin.getClass().getName();
    }

    public CloseCallBack(String className, String actionId) {
        this((Object) className, actionId);
    }

    public String getActionId() {
        return actionId;
    }

    public String getClassName() {
        return className;
    }
}
