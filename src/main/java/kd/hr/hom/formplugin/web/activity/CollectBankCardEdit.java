/*
 * Edits a candidate bank card record and reads the card images uploaded to attachmentpanel. On
 * each upload, when OCR or AI collection is enabled, a loading tip is shown. The first image's url
 * goes to the OCR service to fill an empty card number, and all uploaded urls go to
 * CertAgentRecognitionUtils for AI detection. Removing attachments drops their cached parse data
 * by uid. The OCR hint controls are hidden when OCR is off or the form is opened for viewing.
 */
package kd.hr.hom.formplugin.web.activity;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.application.service.cvp.IHomToCvpAppService;
import kd.hr.hom.common.entity.ocr.AlgoResultData;
import kd.sdk.hr.hom.common.utils.CertAgentRecognitionUtils;

/**
 * @Description 银行卡基础信息编辑界面
 */
public final class CollectBankCardEdit  extends HRDataBaseEdit implements UploadListener {

    private static final Log LOG = LogFactory.getLog(CollectBankCardEdit.class);

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // The listener is added only when the panel exists, so upload and afterRemove fire only on
        // forms that have it.
        AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanel");
        if (attachmentPanel != null) {
            attachmentPanel.addUploadListener(this);
        }
    }

    /**
     * 未开启ocr识别则不展示ocr识别按钮
     */
    @Override
    public void beforeBindData(EventObject eventObject){
        super.beforeBindData(eventObject);
        // Both OCR hints are hidden when OCR is disabled or the status is VIEW; having AI
        // collection enabled does not keep them visible.
        if(!IHomToCvpAppService.getInstance().isEnableOcr() ||
                OperationStatus.VIEW.equals(this.getView().getFormShowParameter().getStatus())){
            getView().setVisible(false, "ocrtip");
            getView().setVisible(false, "labelapocr");
        }
    }

    @Override
    public void upload(UploadEvent evt) {
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // Only uploads from attachmentpanel that carry at least one url are processed; if both
        // features are off, the upload is simply ignored.
        if (HRStringUtils.equals(key, "attachmentpanel")) {
            Object[] urls = evt.getUrls();
            if (HRArrayUtils.isNotEmpty(urls)) {
                if(IHomToCvpAppService.getInstance().isEnableOcr() ||
                        CertAgentRecognitionUtils.enableHomAICollectByOnbrdBill(this.getView())){
                    // The loading text depends on which of AI collection and OCR are on. Each
                    // feature is checked again below, so either can run alone, and with both on
                    // OCR runs before AI detection.
                    LocaleString tips = CertAgentRecognitionUtils.getTips(CertAgentRecognitionUtils.enableHomAICollectByOnbrdBill(this.getView()),IHomToCvpAppService.getInstance().isEnableOcr());
                    this.getView().showLoading(tips);
                    // 读取银行卡号
                    if(IHomToCvpAppService.getInstance().isEnableOcr()){
                        // Only the first uploaded file is sent to OCR; the url entry of its map is
                        // the image address.
                        setBankOcr((String) ((LinkedHashMap) urls[0]).get("url"));
                    }
                    if(CertAgentRecognitionUtils.enableHomAICollectByOnbrdBill(this.getView())){
                        CertAgentRecognitionUtils.dealAIDetectInfoAttachmentFlex(urls, this.getView(), "bankCard");
                    }
                    this.getView().hideLoading();
                }
                else{
                    return;
                }
            }
        }
    }

    /**
     * 当删除附件时，从缓存map中删除解析数据
     */
    @Override
    public void afterRemove(UploadEvent evt) {
        Object[] urls = evt.getUrls();
        // Each removed entry is a map whose uid key identifies the cached parse data to drop.
        List<String> urlList = Arrays.stream(urls).map(urlObj -> (String) ((LinkedHashMap) urlObj).get("uid")).collect(Collectors.toList());
        CertAgentRecognitionUtils.removeCacheMapByUid(this.getView(), urlList, true);
    }

    /**
     * ocr银行卡号识别
     *
     * @param newValStr 银行卡图片地址
     */
    protected void setBankOcr(String newValStr) {
        // An empty url is only logged; no tip is shown to the user.
        if (HRStringUtils.isEmpty(newValStr)) {
            LOG.info("bankCard newValStr is empty...");
            return;
        }

        try {
            AlgoResultData resData;
            // Requests recognition for entity hcf_canbankcard with the OPM-BankCard type.
            resData = IHomToCvpAppService.getInstance().distinguishOcrImage(
                    "hcf_canbankcard", "OPM-BankCard", newValStr);
            LOG.info("===resData.errorCode:{}===", resData.getErrorCode());
            LOG.info("===resData.description:{}==", resData.getDescription());
            // A non-zero errorCode shows the service's description, or the generic not-recognised
            // tip when the description is empty.
            if (resData.getErrorCode() != 0) {
                if (HRStringUtils.isEmpty(resData.getDescription())) {
                    this.getView().showTipNotification(ResManager.loadKDString("未识别到文本信息，请重新上传或手动输入。",
                            "CollectBankCardEdit_1", "hr-hom-formplugin", new Object[0]));
                    return;
                }
                this.getView().showTipNotification(resData.getDescription());
                return;
            }

            // A successful call without data is treated the same as unrecognised text.
            if (resData.getData() == null) {
                this.getView().showTipNotification(ResManager.loadKDString("未识别到文本信息，请重新上传或手动输入。",
                        "CollectBankCardEdit_1", "hr-hom-formplugin", new Object[0]));
                return;
            }
            JSONObject obj = (JSONObject) resData.getData();
            // A recognised cardNo is written only when bankcardnum is still empty, with all spaces
            // removed: "1234 5678 90" becomes "1234567890". The success tip is shown even when an
            // existing number is kept.
            if (!HRStringUtils.isEmpty(obj.getString("cardNo"))) {
                this.getView().showSuccessNotification(ResManager.loadKDString("银行卡内容识别成功。",
                        "CollectBankCardEdit_2", "hr-hom-formplugin", new Object[0]));

                if (HRStringUtils.isEmpty(this.getModel().getDataEntity().getString("bankcardnum"))) {
                    String cardNo = obj.getString("cardNo").replaceAll(" ", "");
                    this.getModel().setValue("bankcardnum", cardNo);
                }

            } else {
                this.getView().showTipNotification(ResManager.loadKDString("未识别到文本信息，请重新上传或手动输入。",
                        "CollectBankCardEdit_1", "hr-hom-formplugin", new Object[0]));
            }
        } catch (Exception exp) {
            // Any exception, including data that is not a JSONObject, is logged and shown as a
            // failure tip instead of reaching the upload handler.
            LOG.error("===ocr bankcard err ===", exp);
            this.getView().showTipNotification(ResManager.loadKDString("OCR识别银行卡号失败。",
                    "CollectBankCardEdit_3", "hr-hom-formplugin", new Object[0]));
        }
    }

}
