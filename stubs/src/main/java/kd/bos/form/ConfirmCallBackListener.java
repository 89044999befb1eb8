// Stand-in for the platform's confirm callback: the callback id and the plug-in that hears the answer.
package kd.bos.form;

import java.io.Serializable;

public class ConfirmCallBackListener implements Serializable {
    private final String callBackId;
    private final Object plugin;

    /** A listener without a callback id: the answer reaches no plug-in. */
    public ConfirmCallBackListener() {
        this(null, null);
    }

    public ConfirmCallBackListener(String callBackId) {
        this(callBackId, null);
    }

    public ConfirmCallBackListener(String callBackId, Object plugin) {
        this.callBackId = callBackId;
        this.plugin = plugin;
    }

    public String getCallBackId() {
        return callBackId;
    }
}
