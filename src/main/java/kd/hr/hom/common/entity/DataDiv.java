/*
 * The outcome of a check that may fail for several reasons: the data it yields and the error
 * messages it collected.
 */
package kd.hr.hom.common.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 校验结果
 */
public class DataDiv<T> {

    private T data;

    private final List<String> errMsgs = new ArrayList<>();

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * @return 错误信息，校验通过时为空
     */
    public List<String> getErrMsgs() {
        return errMsgs;
    }
}
