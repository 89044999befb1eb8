/*
 * Onboarding's face detection on the vision platform (cvp): whether an uploaded photo shows a face.
 */
package kd.hr.hom.business.application.service.cvp;

import kd.hr.hom.business.application.service.impl.cvp.HomFaceDetectServiceImpl;
import kd.hr.hom.common.entity.ocr.FaceDetectResult;

/**
 * @description: 人脸检测服务
 */
public interface IHomFaceDetectService {

    static IHomFaceDetectService getInstance() {
        return new HomFaceDetectServiceImpl();
    }

    /**
     * @param imageUrl 图片完整地址
     * @return 人脸检测结果
     */
    FaceDetectResult detectFaceImage(String imageUrl);
}
