// Stand-in for the platform's confirm callback: the callback id under which the plug-in hears the answer.
package kd.bos.form;

import java.io.Serializable;

public class ConfirmCallBackListener implements Serializable {
    private final String callBackId;

    /** A listener without a callback id: the answer reaches no plug-in. */
    public ConfirmCallBackListener() {
        this(null, null);
    }

    public ConfirmCallBackListener(String callBackId) {
        this(callBackId, null);
    }

    public ConfirmCallBackListener(String callBackId, Object plugin) {
        this.callBackId = callBackId;
    }

    public String getCallBackId() {
        return callBackId;
    }
}
