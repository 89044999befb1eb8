/*
 * The answer of face detection on a portrait photo: the engine's error code and description and the
 * number of faces found.
 */
package kd.hr.hom.common.entity.ocr;

/**
 * @description: 人脸检测结果
 */
public class FaceDetectResult {
    private int errorCode;
    private String description;
    private int faceNum;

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

    public void setFaceNum(int faceNum) {
        this.faceNum = faceNum;
    }

    /**
     * @return 是否为合格人像照片：检测成功且识别到人脸
     */
    public boolean isRightFacePhoto() {
        return errorCode == 0 && faceNum > 0;
    }
}
