/*
 * The answer of the vision platform to one recognition request: an error code (0 when recognised),
 * its description, and the recognised data.
 */
package kd.hr.hom.common.entity.ocr;

import java.io.Serializable;

/**
 * @description: OCR识别结果
 */
public class AlgoResultData implements Serializable {

    private static final long serialVersionUID = 1L;

    private int errorCode;

    private String description;

    private Object data;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
