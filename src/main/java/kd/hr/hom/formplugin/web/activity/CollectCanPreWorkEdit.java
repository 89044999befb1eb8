/*
 * Handles the separation-certificate page of pre-onboarding data collection. The class registers
 * itself as the upload listener of the attachment panel. After an upload it runs OCR and/or AI
 * recognition behind a loading mask, and after a removal it drops the cached recognition results
 * by uid. On binding it hides the recognition tip when OCR is off or the page is in view status.
 * It also keeps the start-date and end-date pickers bounded by each other, both on load and
 * whenever either date changes.
 */
package kd.hr.hom.formplugin.web.activity;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.field.DateEdit;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.application.service.cvp.IHomToCvpAppService;
import kd.hr.hom.common.util.DateUtils;
import kd.hr.hom.formplugin.common.CanPreWorkOcrToDataUtils;
import kd.sdk.hr.hom.common.utils.CertAgentRecognitionUtils;

/**
 * 预入职员工资料采集-离职证明编辑插件
 */
public final class CollectCanPreWorkEdit extends HRDataBaseEdit implements UploadListener {

    /**
     * Key of the OCR tip control; beforeBindData hides it together with "labelapocr".
     */
    private static final String OCR_TIP = "ocrtip";
    public static final String KEY_STARTDATE = "startdate";
    public static final String KEY_ENDDATE = "enddate";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The null check lets the plugin serve a form that has no "attachmentpanelap" panel, in
        // which case no upload events arrive.
        AttachmentPanel attachmentPanel = this.getControl("attachmentpanelap");
        if (attachmentPanel != null) {
            attachmentPanel.addUploadListener(this);
        }
    }

    @Override
    public void afterUpload(UploadEvent event) {
        Control source = (Control) event.getSource();
        if (HRStringUtils.equals(source.getKey(), "attachmentpanelap")) {
            // With both OCR and AI collection switched off, this returns before any loading mask
            // is shown, so uploads then do nothing here.
            if (!IHomToCvpAppService.getInstance().isEnableOcr()
                    && !CertAgentRecognitionUtils.enableHomAICollectByOnbrdBill(this.getView())) {
                return;
            }
            // The tip text depends on which of the two recognition switches are on.
            LocaleString tips = CertAgentRecognitionUtils.getTips(CertAgentRecognitionUtils.enableHomAICollectByOnbrdBill(this.getView()),
                    IHomToCvpAppService.getInstance().isEnableOcr());
            this.getView().showLoading(tips);

            // Both recognitions can run on the same upload: OCR fills data first, then the AI step
            // handles the uploaded URLs under the "separationCertificate" type.
            if (IHomToCvpAppService.getInstance().isEnableOcr()) {
                CanPreWorkOcrToDataUtils.ocrWithData(this.getView(), event);
            }
            if (CertAgentRecognitionUtils.enableHomAICollectByOnbrdBill(this.getView())) {
                CertAgentRecognitionUtils.dealAIDetectInfoAttachmentFlex(event.getUrls(),
                        this.getView(), "separationCertificate");
            }

            // The mask is closed only after both recognition calls have returned.
            this.getView().hideLoading();
        }
    }

    @Override
    public void afterRemove(UploadEvent evt) {
        Object[] urls = evt.getUrls();
        // Each removed entry is expected to be a LinkedHashMap carrying a "uid"; any other element
        // type fails the cast with a ClassCastException.
        List<String> urlList = Arrays.stream(urls)
                .map(urlObj -> (String) ((LinkedHashMap<?, ?>) urlObj).get("uid"))
                .collect(Collectors.toList());
        CertAgentRecognitionUtils.removeCacheMapByUid(this.getView(), urlList, true);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        //识别设置中打开了识别开关并且排除查看页面才能看到识别提示
        if (!IHomToCvpAppService.getInstance().isEnableOcr()
                || OperationStatus.VIEW.equals(this.getView().getFormShowParameter().getStatus())) {
            this.getView().setVisible(Boolean.FALSE, OCR_TIP);
            this.getView().setVisible(Boolean.FALSE, "labelapocr");
        }
    }


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Boolean canEdit = (Boolean) formShowParameter.getCustomParam("canedit");
        this.getView().setVisible(canEdit, "operationap");
        // 离职起止日期期限设置
        setEndDateRange(this.getModel().getDataEntity().getDate(KEY_STARTDATE));
        setStartDateRange(this.getModel().getDataEntity().getDate(KEY_ENDDATE));
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        String name = evt.getProperty().getName();
        // Only the first change-set entry is read; a cleared date arrives as null and is handled
        // by the range setters.
        Object newValue = evt.getChangeSet()[0].getNewValue();
        if (HRStringUtils.equals(name, KEY_STARTDATE)) {
            setEndDateRange((Date) newValue);// 设置离职结束日期期限
        }
        if (HRStringUtils.equals(name, KEY_ENDDATE)) {
            setStartDateRange((Date) newValue);// 设置离职起始日期期限
        }
    }

    /**
     * 设置离职结束日期期限
     *
     * @param startDate
     */
    private void setEndDateRange(Date startDate) {
        DateEdit endDateEdit = this.getControl(KEY_ENDDATE);
        // A missing start date resets the end picker's minimum to the default from DateUtils;
        // otherwise the start date itself becomes the minimum, so no end date earlier than it can
        // be picked.
        if (HRObjectUtils.isEmpty(startDate)) {
            endDateEdit.setMinDate(DateUtils.getDateEditMinDate());
        }
        if (!HRObjectUtils.isEmpty(startDate)) {
            endDateEdit.setMinDate(startDate);
        }
    }

    /**
     * 设置离职起始日期期限
     *
     * @param endDate
     */
    private void setStartDateRange(Date endDate) {
        DateEdit startDateEdit = this.getControl(KEY_STARTDATE);
        // This mirrors setEndDateRange: with no end date, the start picker's maximum falls back to
        // the system maximum date; otherwise the end date caps the start date.
        if (HRObjectUtils.isEmpty(endDate)) {
            startDateEdit.setMaxDate(HRDateTimeUtils.getSysMaxDate());
        }
        if (!HRObjectUtils.isEmpty(endDate)) {
            startDateEdit.setMaxDate(endDate);
        }
    }
}
