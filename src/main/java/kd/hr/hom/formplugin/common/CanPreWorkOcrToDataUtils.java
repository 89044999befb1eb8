/*
 * Runs OCR over each uploaded image and copies the recognised resignation-certificate fields into
 * the current form's model. ocrWithData walks the upload event's URL entries and sends each image
 * URL to the CVP app service. It reports a failing error code or missing data as a tip. On success
 * it parses the payload into an OcrWorkExpResult and hands that to setValueWithOcr. Only non-empty
 * recognised values overwrite fields, so blanks from OCR keep whatever the user already typed.
 */
package kd.hr.hom.formplugin.common;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.cvp.IHomToCvpAppService;
import kd.hr.hom.common.entity.ocr.AlgoResultData;
import kd.hr.hom.common.entity.ocr.OcrWorkExpResult;

/**
 * @description: OCR解析后的数据自动填充到前置工作经历中
 */
public class CanPreWorkOcrToDataUtils {

    private static final Log LOG = LogFactory.getLog(CanPreWorkOcrToDataUtils.class);

    /**
     * @description OCR解析后的数据自动填充到前置工作经历中
     * @return void
     */
    public static void ocrWithData(IFormView view, UploadEvent event) {
        try {
            Object[] urls = event.getUrls();
            // The loading mask is shown only on the hom_canprework_i form. The finally block
            // repeats the same check, so on that form the mask is hidden even when recognition
            // throws.
            if (view.getEntityId().equals("hom_canprework_i")) {
                view.showLoading(ResManager.getLocaleString("OCR文本识别中，请稍候。", "CanPreWorkOcrToDataUtils_0", "hr-hom-formplugin"));
            }
            for (Object object: urls) {
                // Entries that are not maps are skipped, and each map is read for the image
                // address under the "url" key.
                if (object instanceof Map) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> url = (Map<String, Object>) object;
                    String imageFullUrl = (String) url.get("url");
                    AlgoResultData algoResultData = IHomToCvpAppService.getInstance().distinguishOcrImage(
                            "hcf_canprework",
                            "OPM-CertificateOfResignation",
                            imageFullUrl);
                    LOG.info("===resData.errorCode:{}===", algoResultData.getErrorCode());
                    LOG.info("===resData.description:{}==", algoResultData.getDescription());
                    Object algoresultObj = algoResultData.getData();
                    // A non-zero error code means recognition failed. The service's description is
                    // shown if it has one; otherwise a generic tip asks the user to re-upload or
                    // type the data in.
                    if (algoResultData.getErrorCode() != 0) {
                        if (HRStringUtils.isEmpty(algoResultData.getDescription())) {
                            view.showTipNotification(
                                    ResManager.loadKDString("未识别到文本信息，请重新上传或手动输入。", "CanPreWorkOcrToDataUtils_1", "hr-hom-formplugin"));
                        } else {
                            view.showTipNotification(algoResultData.getDescription());
                        }
                    } else {
                        if (algoresultObj == null) {
                            view.showTipNotification(
                                    ResManager.loadKDString("未识别到文本信息，请重新上传或手动输入。", "CanPreWorkOcrToDataUtils_1", "hr-hom-formplugin"));
                        } else {
                            // getData is turned into text with toString and re-parsed by fastjson,
                            // so it must render as JSON whose keys match OcrWorkExpResult.
                            OcrWorkExpResult ocrWorkExpResult = JSONObject.parseObject(algoresultObj.toString(),
                                    OcrWorkExpResult.class);
                            view.showSuccessNotification(ResManager.loadKDString("离职证明内容识别成功。", "CanPreWorkOcrToDataUtils_2", "hr-hom-formplugin"));
                            // With several uploaded images, each successful result writes over the
                            // fields set by the one before, so the last recognised non-empty value
                            // wins.
                            setValueWithOcr(ocrWorkExpResult, view);
                        }

                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including a failed parse, is only logged; the user sees nothing
            // beyond the notifications already shown.
            LOG.error(e);
        } finally {
            if (view.getEntityId().equals("hom_canprework_i")) {
                view.hideLoading();
            }
        }
    }

    /**
     * @description 数据赋值
     * @return void
     */
    private static void setValueWithOcr(OcrWorkExpResult ocrWorkExpResult, IFormView view) {
        setFieldValueWithOcr("unitname", view, ocrWorkExpResult.getCompany());
        setFieldValueWithOcr("position", view, ocrWorkExpResult.getPosition());
        setFieldValueWithOcr("startdate", view, ocrWorkExpResult.getStartDate());
        setFieldValueWithOcr("enddate", view, ocrWorkExpResult.getExitDate());
        setFieldValueWithOcr("quitreason", view, ocrWorkExpResult.getLeaveReason());
    }

    private static void setFieldValueWithOcr(String fieldName, IFormView view, Object value) {
        // Null or empty values are skipped; for example, a result with no exit date leaves enddate
        // as it was.
        if (!HRObjectUtils.isEmpty(value)) {
            view.getModel().setValue(fieldName, value);
        }
    }


}
