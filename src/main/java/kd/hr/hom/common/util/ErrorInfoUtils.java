/*
 * Turns a failed operation's result into the text shown to the user: its error and validation
 * messages, one per line, or its own message when it carries none.
 */
package kd.hr.hom.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;

/**
 * @description: 操作错误信息工具类
 */
public final class ErrorInfoUtils {

    private ErrorInfoUtils() {
    }

    /**
     * @return 操作结果的错误信息
     */
    public static String getMessage(OperationResult result) {
        List<String> messages = new ArrayList<>();
        for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
            messages.add(info.getMessage());
        }
        return messages.isEmpty() ? String.valueOf(result.getMessage()) : String.join("\n", messages);
    }
}
