/*
 * Form plugin for one work-experience entry that keeps the start and end date pickers bounding
 * each other and sends uploaded proof images to OCR. After binding, it clears this page's
 * temporary attachment cache, applies bounds from the loaded dates, and hides the OCR tip when OCR
 * is off or the form is read-only. propertyChanged recomputes the other picker's bound whenever
 * either date changes, so the end cannot be picked before the start, nor the start after the end.
 * afterUpload hands recognition and field filling to CanPreWorkOcrToDataUtils.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo;

import java.util.Date;
import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IPageCache;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.AttachmentDownloadListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.field.DateEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.cvp.IHomToCvpAppService;
import kd.hr.hom.common.util.DateUtils;
import kd.hr.hom.formplugin.common.CanPreWorkOcrToDataUtils;
import kd.hr.hom.formplugin.web.base.HomDataBaseEdit;

/**
 * 工作经历编辑页
 */
public final class CanPreWorkInfoEdit extends HomDataBaseEdit implements UploadListener, AttachmentDownloadListener {
    /**
     * These keys name both the model properties and the date controls, so one constant serves
     * getDate, getControl and the change event.
     */
    public static final String KEY_STARTDATE = "startdate";
    public static final String KEY_ENDDATE = "enddate";
    /**
     * 工作证明附件面板
     */
    private static final String ATTACHMENTPANELAP = "attachmentpanelap";

    private static final Log LOG = LogFactory.getLog(CanPreWorkInfoEdit.class);

    /**
     * 注册附件上传监听
     *
     * @param e 事件
     */
    public void registerListener(EventObject e) {
        super.registerListener(e);
        AttachmentPanel attachmentPanel = this.getView().getControl(ATTACHMENTPANELAP);
        // The layout must contain this panel, because the control is used without a null check.
        attachmentPanel.addUploadListener(this);
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // 附件缓存清理
        IPageCache cache = this.getView().getService(IPageCache.class);
        // The cache key includes the page id, so only this page instance's leftover attachment
        // entry is removed.
        cache.remove("TampAttCache" + this.getView().getPageId());
        // With a start of 2020-03-01 loaded, the end picker's minimum becomes that day. An empty
        // end resets the start picker's maximum to the system maximum.
        setEndDateRange(this.getModel().getDataEntity().getDate(KEY_STARTDATE));
        setStartDateRange(this.getModel().getDataEntity().getDate(KEY_ENDDATE));
        // 根据开关判断是否显示ocr提示
        if (!IHomToCvpAppService.getInstance().isEnableOcr() || OperationStatus.VIEW.equals(this.getView().getFormShowParameter().getStatus())) {
            // 不启用ocr，关闭提示，只展示附件
            this.getView().setVisible(Boolean.FALSE, "ocrtip");
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        String name = evt.getProperty().getName();
        // Only the first change set entry is read. Its value is cast to Date for both keys.
        Object newValue = evt.getChangeSet()[0].getNewValue();
        if (HRStringUtils.equals(name, KEY_STARTDATE)) {
            // 设置结束日期可选范围
            setEndDateRange((Date) newValue);
        }
        if (HRStringUtils.equals(name, KEY_ENDDATE)) {
            // 设置开始日期可选范围
            setStartDateRange((Date) newValue);
        }
    }

    /**
     * 设置结束日期的日期范围
     */
    private void setEndDateRange(Date startDate) {
        DateEdit endDateEdit = this.getView().getControl(KEY_ENDDATE);
        // The two checks are exclusive. An empty start falls back to
        // DateUtils.getDateEditMinDate(), otherwise the start itself is the end's lower bound.
        if (HRObjectUtils.isEmpty(startDate)) {
            endDateEdit.setMinDate(DateUtils.getDateEditMinDate());
        }
        if (!HRObjectUtils.isEmpty(startDate)) {
            endDateEdit.setMinDate(startDate);
        }
    }

    /**
     * 设置开始日期的日期范围
     */
    private void setStartDateRange(Date endDate) {
        DateEdit startDateEdit = this.getView().getControl(KEY_STARTDATE);
        // Mirrors setEndDateRange. An empty end lifts the start's upper limit to
        // HRDateTimeUtils.getSysMaxDate().
        if (HRObjectUtils.isEmpty(endDate)) {
            startDateEdit.setMaxDate(HRDateTimeUtils.getSysMaxDate());
        }
        if (!HRObjectUtils.isEmpty(endDate)) {
            startDateEdit.setMaxDate(endDate);
        }
    }

    @Override
    public void afterUpload(UploadEvent event) {
        // With OCR off, the upload stays a plain attachment.
        if (!IHomToCvpAppService.getInstance().isEnableOcr()) {
            return;
        }
        Control source = (Control) event.getSource();
        String key = source.getKey();
        // Uploads from any other panel are ignored.
        if (HRStringUtils.equals(key, ATTACHMENTPANELAP)) {
            //解析上传图片，ocr识别并赋值
           CanPreWorkOcrToDataUtils.ocrWithData(this.getView(), event);
        }
    }
}
