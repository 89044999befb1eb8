// Stand-in for the platform's operation message: one error or validation message of an operation.
package kd.bos.entity.operate.result;

public interface IOperateInfo {
    String getMessage();

    /** The primary key of the record the message is about. */
    Object getPkValue();
}
