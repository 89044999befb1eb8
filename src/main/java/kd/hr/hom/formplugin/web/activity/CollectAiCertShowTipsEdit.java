/*
 * Fills this child form's AI certificate-tips area from data that the parent form left in its page
 * cache. The parent's cached "config" JSON lists the info groups. For each group, the code reads
 * consecutive cache entries until one is missing. It adds up their counts, joins their tip text
 * into that group's Html control, and gathers every original tip line. The total count drives the
 * header label. The gathered original tips are stored in this form's own page cache, and the copy
 * controls later read them back into the remark field, so afterBindData must run before a copy
 * click has anything to copy.
 */
package kd.hr.hom.formplugin.web.activity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.collect.ImmutableMap;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Html;
import kd.bos.form.control.Label;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.common.entity.InfoGroupConfigEntity;
import kd.sdk.hr.hom.common.InfoGroupEntity;

/**
 * @Description 展开AI识别到的证件信息
 */
public final class CollectAiCertShowTipsEdit extends HRDataBaseEdit {


    /**
     * Maps the page key of a group's first field to the suffix of its tip controls:
     * "hom_caneduexp_c" shows "aitips_eduexp" and fills "htmlap_eduexp". A group whose page key is
     * not listed here gets no panel of its own, but its counts and original tips still go into the
     * totals.
     */
    private static final Map<String, String> suffixMap = ImmutableMap.of(
            "hom_cancre_c", "cre",
            "hom_caneduexp_c", "eduexp",
            "hom_canprework_c", "prework",
            "hom_canbankcard_c", "bankcard");

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView parentView = getView().getParentView();
        // Without a parent view there is no cache to read, so every tip control keeps its default
        // visibility and nothing is cached for the copy controls.
        if (parentView == null) {
            return;
        }
        IPageCache parentViewPageCache =  parentView.getPageCache();
        String infoGroupConfigEntityStr = parentViewPageCache.get("config");
        // Without a config there are no groups to scan; the method returns before allOriginalTips
        // is written, just as above.
        if (HRStringUtils.isEmpty(infoGroupConfigEntityStr)) {
            return;
        }
        InfoGroupConfigEntity infoGroupConfigEntity = SerializationUtils.fromJsonString(infoGroupConfigEntityStr, InfoGroupConfigEntity.class);
        List<InfoGroupEntity> infoGroupEntityList = infoGroupConfigEntity.getInfoGroupEntityList();
        int totalTipCount = 0;
        StringBuilder allOriginalTips = new StringBuilder();
        for (InfoGroupEntity infoGroupEntity : infoGroupEntityList) {
            //分组信息表可以录入多份
            int  seq = 0;
            StringBuilder aiTipsInfo = new StringBuilder();
            long groupId = infoGroupEntity.getInfoGroupId();
            while (true) {
                // The key is plain string concatenation: group id 1024 with seq 0 gives
                // "ai_10240", then "ai_10241". seq is bumped before the lookup, so each pass reads
                // the next entry.
                String aiTipsCacheKey = "ai_" + groupId + seq;
                seq++;
                String aiTipsInfoCache = parentViewPageCache.get(aiTipsCacheKey);
                // The first missing or empty entry ends the scan for this group, so its entries
                // must be stored from seq 0 without gaps.
                if (HRStringUtils.isEmpty(aiTipsInfoCache)) {
                    break;
                }
                Map<String, Object> aiTipsInfoMap = (Map) JSONObject.parseObject(aiTipsInfoCache, new TypeReference<Map<String, Object>>() {
                }, new Feature[0]);
                // A missing count adds 0 to the total. Tip texts from several entries of one group
                // are appended with no separator.
                int count = (Integer) aiTipsInfoMap.getOrDefault("count", 0);
                String tipsInfo = (String) aiTipsInfoMap.getOrDefault("tipsInfo", "");
                totalTipCount = count + totalTipCount;
                aiTipsInfo.append(tipsInfo);
                // originaltips is read as a JSON array of strings. Each non-empty string becomes
                // its own line, so the copied text keeps one tip per line across all groups.
                JSONArray aiTipsInfoList = (JSONArray) aiTipsInfoMap.getOrDefault("originaltips", new JSONArray());
                for (Object o : aiTipsInfoList) {
                    String originalTip = (String) o;
                    if (HRStringUtils.isNotEmpty(originalTip)) {
                        allOriginalTips.append(originalTip).append(System.lineSeparator());
                    }
                }
            }
            // Only groups that produced some tip text get their panel shown and filled.
            if (aiTipsInfo.length() > 0) {
                List<InfoGroupEntity.InfoGroupField> infoGroupFieldList = infoGroupEntity.getInfoGroupFieldList();
                if (!CollectionUtils.isEmpty(infoGroupFieldList)) {
                    String entityNumber = infoGroupFieldList.get(0).getPageKey();
                    String suffix = suffixMap.get(entityNumber);
                    if (HRStringUtils.isNotEmpty(suffix)) {
                        getView().setVisible(Boolean.TRUE, new String[]{"aitips_" + suffix});
                        Html label = (Html) getView().getControl("htmlap_" + suffix);
                        label.setConent(aiTipsInfo.toString());

                    }
                }
            }
        }
        //写一个标签
        if (totalTipCount > 0) {
            // The header and the count label appear only when at least one tip was counted; for
            // example, groups counting 2 and 3 show "(5)".
            getView().setVisible(Boolean.TRUE, new String[]{"aitips"});
            getView().setVisible(Boolean.TRUE, new String[]{"tipscount"});
            Label control = (Label)getView().getControl("tipscount");
            if (control != null) {
                control.setText("(" + totalTipCount +")");
            }
        }
        // Written even when no tip was found, so the copy handler reads an empty string rather
        // than nothing.
        getView().getPageCache().put("allOriginalTips", allOriginalTips.toString());

    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // The same four keys are handled in click below.
        addClickListeners("opentips", "closetips", "copybutton", "copylab");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String btnkey = ((Control)evt.getSource()).getKey();
        // closetips and opentips swap with each other. Closing hides the detail area and itself
        // and shows opentips; opening does the reverse.
        if (btnkey.equals("closetips")) {
            getView().setVisible(Boolean.FALSE, new String[]{"aitipsinfo"});
            getView().setVisible(Boolean.FALSE, new String[]{"closetips"});
            getView().setVisible(Boolean.TRUE, new String[]{"opentips"});
        } else if (btnkey.equals("opentips")) {
            getView().setVisible(Boolean.TRUE, new String[]{"aitipsinfo"});
            getView().setVisible(Boolean.TRUE, new String[]{"closetips"});
            getView().setVisible(Boolean.FALSE, new String[]{"opentips"});
        } else if (btnkey.equals("copybutton") || btnkey.equals("copylab")) {
            // Both copy controls write the gathered original tips into remark, cut to the first
            // 200 characters. If afterBindData returned early, the cache holds no entry and remark
            // is set to that missing value.
            String remark = getView().getPageCache().get("allOriginalTips");
            if (HRStringUtils.isNotEmpty(remark) && remark.length() > 200) {
                remark = remark.substring(0, 200);
            }
            getModel().setValue("remark", remark);
        }
    }
}
