/*
 * AI certificate recognition on the collection pages. Each recognised upload becomes one entry of
 * the page-cache list "airesult_cachekey" (certtype, url, responsedata, attachname, success, uid,
 * errormsg); removing an upload drops its entry; the tips area ("aitips", "tipscount", "htmlap")
 * shows one tip per entry whose recognition failed, whose certificate type differs from the
 * expected one, or whose fields the agent marked as missing or not valid.
 */
package kd.sdk.hr.hom.common.utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.CertAgent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.control.Html;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.application.service.utils.HomAppConfigUtil;

/**
 * @description: AI证件识别工具类
 */
public final class CertAgentRecognitionUtils {

    /** 识别结果缓存键 */
    public static final String CACHE_KEY = "airesult_cachekey";
    private static final String APP_ID = "1XL6VIDTDRXN";

    private CertAgentRecognitionUtils() {
    }

    /**
     * @return true when the app parameter "homaicollect" is on for the org of the onboarding bill
     *         whose id the view (or an opener) carries as custom param "onbrdid"
     */
    public static boolean enableHomAICollectByOnbrdBill(IFormView view) {
        Object onbrdId = null;
        for (IFormView v = view; v != null && onbrdId == null; v = v.getParentView()) {
            onbrdId = v.getFormShowParameter().getCustomParam("onbrdid");
        }
        DynamicObject bill = onbrdId == null ? null
                : new HRBaseServiceHelper("hom_onbrdinfo").queryOriginalOne("org.id", onbrdId);
        if (bill == null) {
            return false;
        }
        return Boolean.parseBoolean(HomAppConfigUtil.getAppParam(APP_ID, bill.getLong("org.id"), "homaicollect") + "");
    }

    /**
     * @return the loading text for the recognitions that are switched on
     */
    public static LocaleString getTips(boolean aiOn, boolean ocrOn) {
        if (aiOn && ocrOn) {
            return ResManager.getLocaleString("OCR文本识别及AI证件识别中，请稍候。", "CertAgentRecognitionUtils_0", "sdk-hr");
        }
        if (aiOn) {
            return ResManager.getLocaleString("AI证件识别中，请稍候。", "CertAgentRecognitionUtils_1", "sdk-hr");
        }
        return ResManager.getLocaleString("OCR文本识别中，请稍候。", "CertAgentRecognitionUtils_2", "sdk-hr");
    }

    /**
     * Recognises every attachment of an upload event (maps with url, name and uid) as the given
     * certificate type, then refreshes the tips.
     */
    public static void dealAIDetectInfoAttachmentFlex(Object[] urls, IFormView view, String certType) {
        List<Map<String, Object>> cache = readCache(view);
        for (Object url : urls) {
            if (url instanceof Map) {
                Map<?, ?> attachment = (Map<?, ?>) url;
                cache.add(detect(certType, (String) attachment.get("url"), (String) attachment.get("name"),
                        (String) attachment.get("uid")));
            }
        }
        writeCache(view, cache);
        handleAiCertTipsInfo(view);
    }

    /**
     * Recognises one picture field's image as the given certificate type (its uid is the type),
     * then refreshes the tips.
     */
    public static void dealAIDetectInfoByImage(String url, IFormView view, String certType) {
        List<Map<String, Object>> cache = readCache(view);
        cache.add(detect(certType, url, url.substring(url.lastIndexOf('/') + 1), certType));
        writeCache(view, cache);
        handleAiCertTipsInfo(view);
    }

    /**
     * Recognises the attachments of one entry row's attachment field (rows whose fbasedataid
     * carries url, name and uid) as the given certificate type, then refreshes the tips.
     */
    public static void dealAIDetectInfoAttachmentField(DynamicObjectCollection attachments, IFormView view,
            String certType, int rowIndex) {
        List<Map<String, Object>> cache = readCache(view);
        for (DynamicObject attachment : attachments) {
            DynamicObject file = attachment.getDynamicObject("fbasedataid");
            Map<String, Object> entry = detect(certType, file.getString("url"), file.getString("name"), file.getString("uid"));
            entry.put("rowindex", rowIndex);
            cache.add(entry);
        }
        writeCache(view, cache);
        handleAiCertTipsInfo(view);
    }

    /**
     * Keeps only the entries of the attachments still on the form (by uid) and refreshes the tips
     * when asked. The results live only in the page cache here, so dropping them there also
     * drops them for good (delDB).
     */
    public static void removeCacheMapByNewUid(IFormView view, List<String> uids, boolean refresh, boolean delDB) {
        List<Map<String, Object>> cache = readCache(view);
        cache.removeIf(entry -> !uids.contains(String.valueOf(entry.get("uid"))));
        writeCache(view, cache);
        if (refresh) {
            handleAiCertTipsInfo(view);
        }
    }

    /** Drops the entries of the removed attachments; refreshes the tips when asked. */
    public static void removeCacheMapByUid(IFormView view, List<String> uids, boolean refresh) {
        removeWhere(view, "uid", uids, refresh);
    }

    /** Drops the entries of one certificate type; refreshes the tips when asked. */
    public static void removeCacheMapByCertType(IFormView view, String certType, boolean refresh) {
        List<String> types = new ArrayList<>();
        types.add(certType);
        removeWhere(view, "certtype", types, refresh);
    }

    /**
     * Shows one tip line per problem found in the cached results, with their count; hides the tips
     * area when there is none.
     */
    public static void handleAiCertTipsInfo(IFormView view) {
        List<String> tips = new ArrayList<>();
        for (Map<String, Object> entry : readCache(view)) {
            String name = String.valueOf(entry.get("attachname"));
            if (!Boolean.TRUE.equals(entry.get("success"))) {
                tips.add(MessageFormat.format(ResManager.loadKDString("● 【{0}】，识别服务异常。",
                        "CertAgentRecognitionUtils_3", "sdk-hr"), name));
                continue;
            }
            JSONObject response = JSON.parseObject((String) entry.get("responsedata"));
            String certType = (String) entry.get("certtype");
            if (certType == null || !certType.equals(response.getString("certificateType"))) {
                tips.add(MessageFormat.format(ResManager.loadKDString("● 【{0}】不是有效的证件类型。",
                        "CertAgentRecognitionUtils_4", "sdk-hr"), name));
                continue;
            }
            List<String> invalid = new ArrayList<>();
            JSONArray fields = response.getJSONArray("fields");
            for (int i = 0; fields != null && i < fields.size(); i++) {
                JSONObject field = fields.getJSONObject(i);
                if (!Boolean.TRUE.equals(field.get("isValid"))) {
                    invalid.add(fieldName(certType, field.getString("fieldKey")));
                }
            }
            if (!invalid.isEmpty()) {
                tips.add(MessageFormat.format(ResManager.loadKDString("● 【{0}】如下信息：“{1}“缺失或不符合规范。",
                        "CertAgentRecognitionUtils_35", "sdk-hr"), name, String.join("、", invalid)));
            }
        }
        if (tips.isEmpty()) {
            view.setVisible(Boolean.FALSE, "aitips");
            return;
        }
        view.setVisible(Boolean.TRUE, "aitips", "tipscount");
        Label count = view.getControl("tipscount");
        count.setText("(" + tips.size() + ")");
        StringBuilder html = new StringBuilder();
        for (String tip : tips) {
            html.append("<p>").append(escapeHtml(tip)).append("</p>");
        }
        Html content = view.getControl("htmlap");
        content.setConent(html.toString());
    }

    /**
     * Makes text safe to embed as HTML paragraph content: null becomes an empty string, and the
     * five characters & < > " ' become entities. For example, a<b becomes a&lt;b.
     */
    public static String escapeHtml(String text) {
        if (text == null) {
            return "";
        }
        // Sized to the input length, since the output is at least as long as the input.
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }

    private static Map<String, Object> detect(String certType, String url, String name, String uid) {
        String answer = CertAgent.detect(certType, url);
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("certtype", certType);
        entry.put("url", url);
        entry.put("responsedata", answer);
        entry.put("attachname", name);
        entry.put("success", answer != null);
        entry.put("uid", uid);
        entry.put("errormsg", answer == null ? "no answer" : null);
        return entry;
    }

    /** The field's display name from hom_collect_aifieldmap (certtype, ai_key, ai_name), else its key. */
    private static String fieldName(String certType, String fieldKey) {
        DynamicObject map = new HRBaseServiceHelper("hom_collect_aifieldmap").queryOne("ai_name",
                new QFilter[]{new QFilter("certtype", "=", certType), new QFilter("ai_key", "=", fieldKey)});
        return map == null ? fieldKey : map.getString("ai_name");
    }

    private static void removeWhere(IFormView view, String key, Collection<String> values, boolean refresh) {
        List<Map<String, Object>> cache = readCache(view);
        cache.removeIf(entry -> values.contains(String.valueOf(entry.get(key))));
        writeCache(view, cache);
        if (refresh) {
            handleAiCertTipsInfo(view);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> readCache(IFormView view) {
        String text = view.getPageCache().get(CACHE_KEY);
        List<Map<String, Object>> cache = new ArrayList<>();
        if (text != null) {
            for (Object entry : JSON.parseArray(text)) {
                cache.add((Map<String, Object>) entry);
            }
        }
        return cache;
    }

    private static void writeCache(IFormView view, List<Map<String, Object>> cache) {
        view.getPageCache().put(CACHE_KEY, JSON.toJSONString(cache));
    }
}
