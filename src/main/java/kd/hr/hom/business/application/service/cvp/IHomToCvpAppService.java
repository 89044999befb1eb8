/*
 * Onboarding's access to the vision platform (cvp): whether OCR is switched on, and the
 * recognition of an uploaded certificate image with one OCR template.
 */
package kd.hr.hom.business.application.service.cvp;

import kd.bos.form.IFormView;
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
     * @return 该OCR模板是否启用
     */
    boolean isEnableOcr(String templateNumber);

    /**
     * @return 该OCR模板是否启用（页面所在组织不限）
     */
    boolean isEnableOcr(IFormView view, String templateNumber);

    /**
     * @return 组织可用的OCR模板中是否有启用的
     */
    boolean isEnableOcr(IFormView view, long orgId);

    /**
     * @return 该OCR模板是否启用且组织可用
     */
    boolean isEnableOcr(IFormView view, long orgId, String templateNumber);

    /**
     * 提交一批图片识别，识别出的数据存入页面缓存，待以模板编号命名的客户端回调取回
     *
     * @param urls           上传事件的附件（含 url 的 Map）
     * @param businessObject 发起识别的业务对象
     * @param templateNumber OCR模板编号
     */
    void algoResultData(Object[] urls, String businessObject, String templateNumber, IFormView view);

    /**
     * @param urls           图片地址
     * @param entityNumber   发起识别的业务对象
     * @param templateNumber OCR模板编号
     * @return 每张图片的识别结果，顺序同 urls
     */
    java.util.List<AlgoResultData> attachmentToDistinguishOcr(Object[] urls, String entityNumber, String templateNumber);

    /**
     * 识别失败的结果提示给用户（有描述时提示描述）
     *
     * @return 识别成功的结果数据
     */
    java.util.List<Object> getResultData(java.util.List<AlgoResultData> results, String templateNumber, IFormView view);

    /**
     * 取回以模板编号命名的回调所等待的识别结果（取回后清除）
     *
     * @param event  客户端回调，名称为OCR模板编号
     * @param client 终端类型（PC、H5）
     * @return 识别出的数据，没有时为空列表
     */
    java.util.List<Object> getOcrResult(kd.bos.form.events.ClientCallBackEvent event, IFormView view, String client);

    /**
     * @param entityNumber   发起识别的业务对象
     * @param templateNumber OCR模板编号（如 OPM-BankCard）
     * @param imageUrl       图片地址
     * @return 识别结果，errorCode 为 0 时 data 为识别出的字段
     */
    AlgoResultData distinguishOcrImage(String entityNumber, String templateNumber, String imageUrl);

    /**
     * @return 视觉识别服务是否启用（任一模板启用），决定是否对上传的人像照片做人脸检测
     */
    boolean ocrIsEnable();

    /**
     * @return 该组织是否允许入职生效日期晚于今天（未来入职），按组织读入职配置 enable_future_effect
     */
    boolean enableFutureEffect(long orgId);
}
