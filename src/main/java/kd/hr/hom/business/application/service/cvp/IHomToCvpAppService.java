/*
 * Onboarding's access to the vision platform (cvp): whether OCR is switched on, and the
 * recognition of an uploaded certificate image with one OCR template.
 */
package kd.hr.hom.business.application.service.cvp;

import kd.hr.hom.business.application.service.impl.cvp.HomToCvpAppServiceImpl;
import kd.hr.hom.common.entity.ocr.AlgoResultData;

/**
 * @description: 入职调用视觉平台服务
 */
public interface IHomToCvpAppService {

    static IHomToCvpAppService getInstance() {
        return new HomToCvpAppServiceImpl();
    }

    /**
     * @return 是否启用了OCR识别（任一模板启用）
     */
    boolean isEnableOcr();

    /**
     * @param entityNumber   发起识别的业务对象
     * @param templateNumber OCR模板编号（如 OPM-BankCard）
     * @param imageUrl       图片地址
     * @return 识别结果，errorCode 为 0 时 data 为识别出的字段
     */
    AlgoResultData distinguishOcrImage(String entityNumber, String templateNumber, String imageUrl);
}
