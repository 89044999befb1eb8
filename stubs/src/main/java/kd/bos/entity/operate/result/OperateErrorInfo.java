// Stand-in for the platform's operation error: the message, the primary key of the record it is about and its level.
package kd.bos.entity.operate.result;

public class OperateErrorInfo implements IOperateInfo {
    private final String message;
    private final Object pkValue;

    private final kd.bos.entity.validate.ErrorLevel level;

    public OperateErrorInfo(String message, Object pkValue) {
        this(message, pkValue, kd.bos.entity.validate.ErrorLevel.Error);
    }

    public OperateErrorInfo(String message, Object pkValue, kd.bos.entity.validate.ErrorLevel level) {
        this.message = message;
        this.pkValue = pkValue;
        this.level = level;
    }

    public kd.bos.entity.validate.ErrorLevel getLevel() {
        return level;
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
