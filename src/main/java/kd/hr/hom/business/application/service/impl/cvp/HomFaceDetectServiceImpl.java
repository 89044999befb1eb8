/*
 * Asks the vision platform's face detection about one photo and turns its answer into a FaceDetectResult.
 */
package kd.hr.hom.business.application.service.impl.cvp;

import com.alibaba.fastjson.JSONObject;

import host.Ocr;
import kd.hr.hom.business.application.service.cvp.IHomFaceDetectService;
import kd.hr.hom.common.entity.ocr.FaceDetectResult;

/**
 * @description: 人脸检测服务实现
 */
public class HomFaceDetectServiceImpl implements IHomFaceDetectService {

    @Override
    public FaceDetectResult detectFaceImage(String imageUrl) {
        JSONObject answer = Ocr.detectFace(imageUrl);
        FaceDetectResult result = new FaceDetectResult();
        result.setErrorCode(answer.getIntValue("errorCode"));
        result.setDescription(answer.getString("description"));
        result.setFaceNum(answer.getIntValue("faceNum"));
        return result;
    }
}
