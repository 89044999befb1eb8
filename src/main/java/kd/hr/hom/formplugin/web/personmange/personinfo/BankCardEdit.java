/*
 * Form plugin for a candidate's bank card record that can fill in the card number from an uploaded
 * card image. registerListener makes this class the upload listener of the attachment panel. Each
 * upload is checked against the OCR switch, and the first file's url is passed to setBankOcr.
 * setBankOcr calls the OCR service, tells the user the outcome, and writes bankcardnum only when
 * that field is still empty. When a new record is created, the candidate id is copied from the
 * parent form's parameters.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.LinkedHashMap;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.application.service.cvp.IHomToCvpAppService;
import kd.hr.hom.common.entity.ocr.AlgoResultData;

/**
 * ocr银行卡
 */
public final class BankCardEdit extends HRDataBaseEdit implements UploadListener {

    /**
     * Logs the OCR error code and description on every call, and the stack trace when recognition
     * throws.
     */
    private static final Log LOG = LogFactory.getLog(BankCardEdit.class);


    /**
     * Adding the listener here is what makes upload() run. The null check lets a layout without
     * the panel still open, though OCR then never runs.
     */
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // 附件上传监听
        AttachmentPanel attachmentPanel = getView().getControl("attachmentpanel");
        if (attachmentPanel != null) {
            attachmentPanel.addUploadListener(this);
        }
    }

    /**
     * The OCR tip is hidden when the switch is off or the form is opened read-only, because no
     * upload can happen in view mode.
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);

        // 根据开关判断是否显示ocr提示
        if (!IHomToCvpAppService.getInstance().isEnableOcr() || OperationStatus.VIEW.equals(this.getView().getFormShowParameter().getStatus())) {
            // 不启用ocr，关闭提示，只展示附件
            this.getView().setVisible(Boolean.FALSE, "ocrtip");
        }
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        // A form opened without a parent has nowhere to read candidateid from, so candidate stays
        // empty.
        if (getView().getParentView() == null) {
            return;
        }
        // HRJSONUtils turns the raw custom parameter into a Long before it is stored in the
        // candidate field.
        Long candidateId = HRJSONUtils.getLongValOfCustomParam(getView().getParentView().getFormShowParameter().getCustomParam("candidateid"));
        this.getModel().setValue("candidate", candidateId);
    }

    @Override
    public void upload(UploadEvent evt) {
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // The switch is read on each upload, so turning it off leaves uploads as plain attachments
        // with no recognition.
        if (!IHomToCvpAppService.getInstance().isEnableOcr()) {
            return;
        }
        if (HRStringUtils.equals(key, "attachmentpanel")) {
            // Each entry is cast to a LinkedHashMap and its "url" is read. Only the first uploaded
            // file is recognized.
            Object[] urls = evt.getUrls();
            if (HRArrayUtils.isNotEmpty(urls)) {
                // 获取图片url
                String url = (String) ((LinkedHashMap<?, ?>) urls[0]).get("url");
                setBankOcr(url);
            }
        }
    }

    private void setBankOcr(String newValStr) {
        if (HRStringUtils.isEmpty(newValStr)) {
            LOG.info("bankCard newValStr is empty...");
            return;
        }
        // The loading mask must be hidden on every path, both after the service returns and in the
        // catch block, or the page stays blocked.
        this.getView().showLoading(ResManager.getLocaleString("OCR文本识别中，请稍候。", "BankCardEdit_0", "hr-hom-formplugin"));
        try {
            // ocr识别
            AlgoResultData resData = IHomToCvpAppService.getInstance()
                    .distinguishOcrImage("hcf_canbankcard", "OPM-BankCard", newValStr);
            LOG.info("===resData.errorCode:{}===", resData.getErrorCode());
            LOG.info("===resData.description:{}==", resData.getDescription());
            this.getView().hideLoading();
            // Any non-zero error code is a failure. The service's own description is shown when
            // present, otherwise a generic "no text recognized" tip.
            if (resData.getErrorCode() != 0) {
                if (HRStringUtils.isEmpty(resData.getDescription())) {
                    this.getView().showTipNotification(ResManager.loadKDString("未识别到文本信息，请重新上传或手动输入。", "BankCardEdit_1", "hr-hom-formplugin"));
                } else {
                    this.getView().showTipNotification(resData.getDescription());
                }
                return;
            }
            // A zero error code with no data counts as nothing recognized.
            if (resData.getData() == null) {
                this.getView().showTipNotification(ResManager.loadKDString("未识别到文本信息，请重新上传或手动输入。", "BankCardEdit_1", "hr-hom-formplugin"));
                return;
            }

            // The data is cast to a fastjson JSONObject and only its cardNo key is used.
            JSONObject obj = (JSONObject) resData.getData();
            if (!HRStringUtils.isEmpty(obj.getString("cardNo"))) {
                this.getView().showSuccessNotification(ResManager.loadKDString("银行卡内容识别成功。", "BankCardEdit_2", "hr-hom-formplugin"));
                // 赋值,若银行账号为空时才赋值
                if (HRStringUtils.isEmpty(this.getModel().getDataEntity().getString("bankcardnum"))) {
                    // Spaces are stripped, so "6222 0200 1234" is stored as "622202001234". A
                    // number the user already typed is never overwritten, but the success tip
                    // still shows.
                    String cardNo = obj.getString("cardNo").replaceAll(" ", "");
                    this.getModel().setValue("bankcardnum", cardNo);
                }
                return;
            }
            // Reached when cardNo is missing or empty.
            this.getView().showTipNotification(ResManager.loadKDString("未识别到文本信息，请重新上传或手动输入。", "BankCardEdit_1", "hr-hom-formplugin"));
        } catch (Exception exp) {
            // Failures from the service call or the cast end here. The mask is hidden and a
            // generic failure tip is shown.
            LOG.error("===ocr bankcard err ===", exp);
            this.getView().hideLoading();
            this.getView().showTipNotification(ResManager.loadKDString("OCR识别银行卡号失败。", "BankCardEdit_3", "hr-hom-formplugin"));
        }
    }
}
