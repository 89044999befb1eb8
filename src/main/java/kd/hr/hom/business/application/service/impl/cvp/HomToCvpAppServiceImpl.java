/*
 * Asks the vision platform's OCR engine whether OCR is on and to recognise images, and turns its
 * answer into an AlgoResultData.
 */
package kd.hr.hom.business.application.service.impl.cvp;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Ocr;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.hr.hom.business.application.service.cvp.IHomToCvpAppService;
import kd.hr.hom.common.entity.ocr.AlgoResultData;

/**
 * @description: 入职调用视觉平台服务实现
 */
public class HomToCvpAppServiceImpl implements IHomToCvpAppService {

    /** 页面缓存中待取回的识别结果，后接模板编号 */
    private static final String RESULT_CACHE = "ocrresult_";

    /**
     * Passing null as the template number asks the OCR engine about OCR as a whole rather than one
     * template; ocrIsEnable below makes the same call, so the two methods always give the same
     * answer.
     */
    @Override
    public boolean isEnableOcr() {
        return Ocr.enabled(null);
    }

    @Override
    public boolean isEnableOcr(String templateNumber) {
        return Ocr.enabled(templateNumber);
    }

    @Override
    public boolean isEnableOcr(IFormView view, String templateNumber) {
        return Ocr.enabled(templateNumber);
    }

    /**
     * The org-scoped check with no template passes a null template number together with the org
     * id.
     */
    @Override
    public boolean isEnableOcr(IFormView view, long orgId) {
        return Ocr.enabled(null, orgId);
    }

    @Override
    public boolean isEnableOcr(IFormView view, long orgId, String templateNumber) {
        return Ocr.enabled(templateNumber, orgId);
    }

    /**
     * 识别成功的数据依次追加到页面缓存 "ocrresult_" + 模板编号 的列表中
     */
    @Override
    public void algoResultData(Object[] urls, String businessObject, String templateNumber, IFormView view) {
        // Results are kept per template under "ocrresult_" followed by the template number, so a
        // client callback named after the template finds exactly this list in getOcrResult; for
        // example, template OPM-BankCard uses the key ocrresult_OPM-BankCard.
        String cacheKey = RESULT_CACHE + templateNumber;
        String cached = view.getPageCache().get(cacheKey);
        // Results already in the cache are parsed and appended to, so several uploads before the
        // callback add up instead of overwriting one another.
        JSONArray results = cached == null ? new JSONArray() : JSON.parseArray(cached);
        for (Object url : urls) {
            // Upload events deliver attachments as maps that carry a url entry; any other element
            // is taken as the address itself, through its text.
            String imageUrl = url instanceof Map ? (String) ((Map<?, ?>) url).get("url") : String.valueOf(url);
            AlgoResultData result = distinguishOcrImage(businessObject, templateNumber, imageUrl);
            // Only successful recognitions (errorCode 0 with data present) are kept; failures are
            // dropped here without a tip, unlike in getResultData.
            if (result.getErrorCode() == 0 && result.getData() != null) {
                results.add(result.getData());
            }
        }
        // The whole list is written back as JSON text because the page cache holds strings.
        view.getPageCache().put(cacheKey, results.toJSONString());
    }

    @Override
    public java.util.List<AlgoResultData> attachmentToDistinguishOcr(Object[] urls, String entityNumber, String templateNumber) {
        java.util.List<AlgoResultData> results = new java.util.ArrayList<>();
        for (Object url : urls) {
            // Each element is turned straight into its text, so this method expects plain
            // addresses rather than the attachment maps that algoResultData unwraps; the returned
            // list has one entry per url, failures included, in the order of urls.
            results.add(distinguishOcrImage(entityNumber, templateNumber, String.valueOf(url)));
        }
        return results;
    }

    @Override
    public java.util.List<Object> getResultData(java.util.List<AlgoResultData> results, String templateNumber, IFormView view) {
        java.util.List<Object> data = new java.util.ArrayList<>();
        for (AlgoResultData result : results) {
            // A failure is a non-zero errorCode or missing data; the user sees the engine's
            // description, or a generic message when that is null or empty, and the entry is left
            // out of the returned list.
            if (result.getErrorCode() != 0 || result.getData() == null) {
                view.showTipNotification(result.getDescription() == null || result.getDescription().isEmpty()
                        ? ResManager.loadKDString("未识别到文本信息，请重新上传或手动输入。", "HomToCvpAppServiceImpl_0", "hr-hom-business")
                        : result.getDescription());
                continue;
            }
            data.add(result.getData());
        }
        return data;
    }

    @Override
    public java.util.List<Object> getOcrResult(kd.bos.form.events.ClientCallBackEvent event, IFormView view, String client) {
        // The callback's name is the template number, which rebuilds the key that algoResultData
        // wrote.
        String cacheKey = RESULT_CACHE + event.getName();
        String cached = view.getPageCache().get(cacheKey);
        // The entry is removed before returning, so each result list is handed out once; a second
        // callback for the same template gets an empty list until new images are recognised.
        view.getPageCache().remove(cacheKey);
        return cached == null ? new java.util.ArrayList<>() : JSON.parseArray(cached);
    }

    @Override
    public AlgoResultData distinguishOcrImage(String entityNumber, String templateNumber, String imageUrl) {
        // With fastjson's getIntValue, a missing errorCode reads as 0, which callers take as
        // success; this is why they also check that data is present.
        JSONObject answer = Ocr.recognise(entityNumber, templateNumber, imageUrl);
        AlgoResultData result = new AlgoResultData();
        result.setErrorCode(answer.getIntValue("errorCode"));
        result.setDescription(answer.getString("description"));
        result.setData(answer.get("data"));
        return result;
    }

    @Override
    public boolean ocrIsEnable() {
        return Ocr.enabled(null);
    }

    @Override
    public boolean enableFutureEffect(long orgId) {
        // The setting is the hom_config record whose businesskey is enable_future_effect for this
        // org, and its businessvalue text is parsed as a boolean.
        kd.bos.dataentity.entity.DynamicObject config = new kd.hr.hbp.business.servicehelper.HRBaseServiceHelper("hom_config")
            .queryOne("businessvalue", new kd.bos.orm.query.QFilter[]{
                new kd.bos.orm.query.QFilter("businesskey", "=", "enable_future_effect"),
                new kd.bos.orm.query.QFilter("org", "=", orgId)});
        // When there is no record, or the text is anything other than "true" in any case, the
        // result is false, so future-dated onboarding stays off unless it is configured.
        return config != null && Boolean.parseBoolean(config.getString("businessvalue"));
    }
}
