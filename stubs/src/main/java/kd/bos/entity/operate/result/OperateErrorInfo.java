// Stand-in for the platform's operation error: the message and the primary key of the record it is about.
package kd.bos.entity.operate.result;

public class OperateErrorInfo implements IOperateInfo {
    private final String message;
    private final Object pkValue;

    public OperateErrorInfo(String message, Object pkValue) {
        this.message = message;
        this.pkValue = pkValue;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public Object getPkValue() {
        return pkValue;
    }

    @Override
    public String toString() {
        return pkValue + ": " + message;
    }
}
