/*
 * Drives a mobile form for a prior work period with start and end dates and an attachment panel
 * whose uploads can be sent to OCR and AI recognition. An upload shows a loading tip, parks the
 * upload event in a static map under a key kept in the page cache, and queues a client callback.
 * When that callback arrives, the event is taken back out of the map and handed to the recognition
 * helpers that fill the form, and the loading tip is hidden. Stale map entries are swept on every
 * callback. The two date pickers bound each other: the end date's minimum follows the start date
 * and the start date's maximum follows the end date, both when data is bound and on every change.
 */
package kd.hr.hom.formplugin.mobile.collect;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.field.DateEdit;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.common.util.DateUtils;
import kd.hr.hom.formplugin.common.CanPreWorkOcrToDataUtils;
import kd.hr.hom.formplugin.common.OcrToBusinessUtils;
import kd.sdk.hr.hom.common.utils.CertAgentRecognitionUtils;

/**
 * The map of pending uploads is static, so it is shared by every page in the process; keys carry
 * the page id so that pages do not collide.
 */
public final class CollectCanPreWorkMobileEdit extends AbstractMobFormPlugin implements UploadListener {

    private static final String OCR_TIP = "ocrtip";

    private static final String PAGE_CACHE_OCR_CACHE_KEY = "canprework_ocr_cacheKey";

    /**
     * 缓存哈希map，key:AI识别缓存的key，value:上传事件和时间戳。
     */
    private static final ConcurrentHashMap<String, Object[]> OCR_DATA_CACHE = new ConcurrentHashMap<>();
    /**
     * 缓存过期时间（毫秒）
     */
    private static final long OCR_CACHE_TTL_MS = 60_000L;

    public static final String KEY_STARTDATE = "startdate";

    public static final String KEY_ENDDATE = "enddate";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanelap");
        // The listener is only added when the panel exists, so a form without it never triggers
        // recognition.
        if (attachmentPanel != null) {
            attachmentPanel.addUploadListener(this);
        }
    }

    /**
     * 附件上传监听，触发AI识别
     *
     * @param event
     */
    @Override
    public void afterUpload(UploadEvent event) {
        Control source = (Control)event.getSource();
        if (HRStringUtils.equals(source.getKey(), "attachmentpanelap")) {
            // Returns before any loading tip or cache entry is created when neither OCR nor AI
            // collection is enabled.
            if (!OcrToBusinessUtils.getEnableOCR(this.getView()) && !CertAgentRecognitionUtils.enableHomAICollectByOnbrdBill(this.getView())) {
                return;
            }
            LocaleString tips = CertAgentRecognitionUtils.getTips(CertAgentRecognitionUtils.enableHomAICollectByOnbrdBill(this.getView()),
                    OcrToBusinessUtils.getEnableOCR(this.getView()));

            this.getView().showLoading(tips, 0, false);
            String cacheKey = buildOcrCacheKey();
            // The timestamp stored next to the event is what cleanExpiredOcrCache uses to age the
            // entry.
            OCR_DATA_CACHE.put(cacheKey, new Object[] { event, System.currentTimeMillis() });
            this.getView().getPageCache().put(PAGE_CACHE_OCR_CACHE_KEY, cacheKey);
            // Recognition itself runs when the "canprework_ocr" callback arrives; the key in the
            // page cache is how that later call finds this upload event.
            this.getView().addClientCallBack("canprework_ocr", 0);
        }
    }

    /**
     * 识别结束后回调，将识别结果自动填充到表单中
     *
     * @param e
     */
    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        super.clientCallBack(e);
        if ("canprework_ocr".equals(e.getName())) {
            UploadEvent cachedUploadEvent = null;
            String cacheKey = this.getPageCache().get(PAGE_CACHE_OCR_CACHE_KEY);
            if (!HRStringUtils.isEmpty(cacheKey)) {
                // Removing rather than reading means each upload event is used once, and clearing
                // the page-cache key stops a repeated callback from finding anything.
                Object[] cacheData = OCR_DATA_CACHE.remove(cacheKey);
                if (cacheData != null) {
                    cachedUploadEvent = (UploadEvent)cacheData[0];
                }
                this.getPageCache().remove(PAGE_CACHE_OCR_CACHE_KEY);
            }
            // Sweeping here also clears entries left behind by other pages.
            cleanExpiredOcrCache();
            if (OcrToBusinessUtils.getEnableOCR(this.getView())) {
                // cachedUploadEvent is null when no key was cached or the entry was already swept,
                // and it is passed on as null.
                CanPreWorkOcrToDataUtils.ocrWithData(this.getView(), cachedUploadEvent);
            }
            if (CertAgentRecognitionUtils.enableHomAICollectByOnbrdBill(this.getView())) {
                // A null URL list is passed when no upload event was recovered.
                CertAgentRecognitionUtils.dealAIDetectInfoAttachmentFlex(cachedUploadEvent == null ? null : cachedUploadEvent.getUrls(), this.getView(),
                        "separationCertificate");
            }
            // The loading tip is hidden whichever recognition ran, or if none did.
            this.getView().hideLoading(false);
        }
    }

    /**
     * 附件删除后触发
     *
     * @param evt
     */
    @Override
    public void afterRemove(UploadEvent evt) {
        Object[] urls = evt.getUrls();
        // Each URL entry is read as a map whose "uid" names the removed file; those uids are used
        // to drop the recognition data cached for the removed attachments.
        List<String> urlList = Arrays.stream(urls).map(urlObj -> (String)((LinkedHashMap)urlObj).get("uid")).collect(Collectors.toList());
        CertAgentRecognitionUtils.removeCacheMapByUid(this.getView(), urlList, true);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Boolean canEdit = (Boolean)formShowParameter.getCustomParam("canedit");
        // The "canedit" show parameter decides whether the operation bar is visible.
        this.getView().setVisible(canEdit, new String[] { "operationap" });
        // Bounds are set from the saved dates so that they already apply before the user edits
        // anything.
        setEndDateRange(this.getModel().getDataEntity().getDate("startdate"));
        setStartDateRange(this.getModel().getDataEntity().getDate("enddate"));

        boolean enableOCR = OcrToBusinessUtils.getEnableOCR(this.getView());
        // The OCR tip is hidden when OCR is off or the form only displays data.
        if (!enableOCR || OperationStatus.VIEW.equals(this.getView().getFormShowParameter().getStatus())) {
            this.getView().setVisible(Boolean.FALSE, new String[] { OCR_TIP });
        }
        if (CertAgentRecognitionUtils.enableHomAICollectByOnbrdBill(this.getView())) {
            this.getView().setVisible(Boolean.TRUE, new String[] { "tipsflex" });
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        String name = evt.getProperty().getName();
        // Only the first entry of the change set is read.
        Object newValue = evt.getChangeSet()[0].getNewValue();
        if (HRStringUtils.equals(name, "startdate")) {
            setEndDateRange((Date)newValue);
        }
        if (HRStringUtils.equals(name, "enddate")) {
            setStartDateRange((Date)newValue);
        }
    }

    // ========== 私有方法 ==========

    private String buildOcrCacheKey() {
        // 页面 ID + 时间戳
        return getView().getPageId() + "_" + System.currentTimeMillis();
    }

    private static void cleanExpiredOcrCache() {
        long now = System.currentTimeMillis();
        OCR_DATA_CACHE.entrySet().removeIf(entry -> {
            Object[] data = entry.getValue();
            // Malformed entries are removed as well as old ones.
            if (data == null || data.length < 2 || !(data[1] instanceof Long)) {
                return true;
            }
            // For example, an entry stored at 1,000 ms and checked at 61,001 ms is 60,001 ms old
            // and removed, while one exactly 60,000 ms old is kept.
            return (now - (Long)data[1]) > OCR_CACHE_TTL_MS;
        });
    }

    private void setEndDateRange(Date startDate) {
        DateEdit endDateEdit = this.getView().getControl("enddate");
        // An empty start date resets the minimum to the default from DateUtils, so a bound left
        // from an earlier start date is removed.
        if (HRObjectUtils.isEmpty(startDate)) {
            endDateEdit.setMinDate(DateUtils.getDateEditMinDate());
        }
        if (!HRObjectUtils.isEmpty(startDate)) {
            endDateEdit.setMinDate(startDate);
        }
    }

    private void setStartDateRange(Date endDate) {
        DateEdit startDateEdit = this.getView().getControl("startdate");
        // An empty end date resets the maximum to the system maximum date.
        if (HRObjectUtils.isEmpty(endDate)) {
            startDateEdit.setMaxDate(HRDateTimeUtils.getSysMaxDate());
        }
        if (!HRObjectUtils.isEmpty(endDate)) {
            startDateEdit.setMaxDate(endDate);
        }
    }
}
