// Stand-in for the platform's operation result: success, message and the primary keys it went through for.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.interaction.InteractionContext;

public class OperationResult {
    private boolean success = true;
    private String message;
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<IOperateInfo> allErrorOrValidateInfo = new ArrayList<>();
    private String clearText;
    private InteractionContext interactionContext;
    private java.util.Map<String, String> customData;
    private boolean showMessage = true;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    /** The error and validation messages of the rows the operation failed on. */
    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return allErrorOrValidateInfo;
    }

    /** The operation's errors (those about records) as the validation results of one validator. */
    public kd.bos.entity.validate.ValidateResultCollection getValidateResult() {
        kd.bos.entity.validate.ValidateResultCollection results = new kd.bos.entity.validate.ValidateResultCollection();
        kd.bos.entity.validate.ValidateResult one = new kd.bos.entity.validate.ValidateResult();
        for (IOperateInfo info : allErrorOrValidateInfo) {
            if (info instanceof OperateErrorInfo) {
                one.getAllErrorInfo().add((OperateErrorInfo) info);
            }
        }
        if (!one.getAllErrorInfo().isEmpty()) {
            results.getValidateErrors().add(one);
        }
        return results;
    }

    /** The errors the operation met past its validators: none here, as every error about a record is a validation result. */
    public List<OperateErrorInfo> getAllErrorInfo() {
        return new ArrayList<>();
    }

    public String getClearText() {
        return clearText;
    }

    public void setClearText(String clearText) {
        this.clearText = clearText;
    }

    /** What the operation's server plug-ins hand back to the form. */
    public java.util.Map<String, String> getCustomData() {
        return customData;
    }

    public void setCustomData(java.util.Map<String, String> customData) {
        this.customData = customData;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    /** Whether the platform shows the result's message to the user. */
    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    public InteractionContext getInteractionContext() {
        return interactionContext;
    }

    public void setInteractionContext(InteractionContext interactionContext) {
        this.interactionContext = interactionContext;
    }
}
