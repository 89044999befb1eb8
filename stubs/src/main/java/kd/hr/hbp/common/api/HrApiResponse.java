// Stand-in for the HR platform's service response: success, an error message and the data.
package kd.hr.hbp.common.api;

import java.io.Serializable;

public class HrApiResponse<T> implements Serializable {
    private final boolean success;
    private final String errorMessage;
    private final T data;

    private HrApiResponse(boolean success, String errorMessage, T data) {
        this.success = success;
        this.errorMessage = errorMessage;
        this.data = data;
    }

    public static <T> HrApiResponse<T> success(T data) {
        return new HrApiResponse<>(true, null, data);
    }

    public static <T> HrApiResponse<T> fail(String errorMessage) {
        return new HrApiResponse<>(false, errorMessage, null);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public T getData() {
        return data;
    }
}
