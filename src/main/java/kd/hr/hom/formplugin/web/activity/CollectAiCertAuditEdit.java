/*
 * Builds certificate-check tips for an onboarding collection form from stored AI recognition logs
 * and from the form's own values. `init` loads several things into fields that later steps read:
 * the field-mapping rows grouped by certificate type, the onboarding bill, the candidate, an
 * optional ID card record, two organization switches and the matching log rows. `afterBindData`
 * then takes one of two paths. In collection mode it serializes the logs into the page cache and
 * hands rendering to `CertAgentRecognitionUtils`. In audit mode it compares each log's AI fields
 * with the form and candidate data, renders the resulting tips as HTML and copies a summary into a
 * parent page's cache. Saving forwards the cached results through the operation option, and the
 * open and close buttons toggle the result panel.
 */
package kd.hr.hom.formplugin.web.activity;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Html;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.application.service.utils.HomAppConfigUtil;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.common.constant.HcfCanCreConstants;
import kd.sdk.hr.hom.common.utils.CertAgentRecognitionUtils;

/**
 * Form plugin whose fields are filled by `init` during `afterBindData`; every comparison helper
 * relies on `init` having run first on the same instance.
 */
public final class CollectAiCertAuditEdit extends HRDataBaseEdit {
    /**
     * Day-precision pattern used for every full-date string comparison, so both sides must render
     * dates exactly like this to count as equal.
     */
    private static final String FMT_YYYYMMDD = "yyyy-MM-dd";
    /**
     * Month-precision pattern, used where a graduation time is only known to the month.
     */
    private static final String FMT_YYYY_MM = "yyyy-MM";

    /**
     * Mapping rows of hom_collect_aifieldmap grouped by their certtype; a group drives the generic
     * AI-versus-form comparison for that certificate type.
     */
    private Map<String, List<DynamicObject>> certtypeEqualsCompareFiledListMap;

    /**
     * Onboarding bill, loaded with only b_effectivedate, org.id and candidate.id selected, so
     * other properties are not available on it.
     */
    private DynamicObject onbrd;//入职信息
    /**
     * Candidate record limited to name, birthday and joinworktime, the reference values for the
     * certificate-specific checks.
     */
    private DynamicObject candidate;//基本信息
    /**
     * Stays null unless the form id is hom_canprework_c; while it is null, the
     * separation-certificate ID number check is skipped.
     */
    private DynamicObject idCert = null;//身份证
    /**
     * Starts as an empty array, so loops over it simply do nothing when `init` decides not to
     * query logs.
     */
    private DynamicObject[] aicertlogs = new DynamicObject[0];//证件日志

    /**
     * Boxed switch set in `init`; `afterBindData` unboxes it, so it must be assigned before use.
     */
    private Boolean isOpenAiCollect;
    private Boolean isOpenAiAudit;

    /**
     * Same mapping rows as the grouped list, but keyed first by certtype and then by ai_key so an
     * AI fieldKey can be turned into its display name in one lookup.
     */
    private Map<String, Map<String, DynamicObject>> fieldMapByCertType = new HashMap<>();//根据证件AI相应内容的键值

    /**
     * Loads everything the tip builders need. Custom params onbrdid and, when logs are queried,
     * groupid must be present as Long values; unboxing a missing one throws a
     * NullPointerException.
     */
    private void init(boolean isAuditPage, boolean isView) {
        // 表单信息初始化
        // 获取aifieldmap实体
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hom_collect_aifieldmap");
        // The constant "1 = 1" filter matches every row, so all mapping rows for all certificate
        // types are loaded on each bind.
        DynamicObject[] fieldMaps = hrBaseServiceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("1", "=", 1)});
        // 根据证件类型进行分组map<certtype, List<fieldMaps>>
        certtypeEqualsCompareFiledListMap = Arrays.stream(fieldMaps)
                .collect(Collectors.groupingBy(dynamicObject -> dynamicObject.getString("certtype")));

        // 根据证件类型进行分组map<certtype, Map<fieldkey, fieldMap>>
        for (DynamicObject fieldMap : fieldMaps) {
            // A row with an empty or null certtype still gets its own group under that key.
            String certtype = fieldMap.getString("certtype");
            String aiKey = fieldMap.getString("ai_key");
            // If two rows share a certtype and ai_key, the later one overwrites the earlier in
            // this map, while the grouped list keeps both.
            fieldMapByCertType.computeIfAbsent(certtype, key -> new HashMap<>()).put(aiKey, fieldMap);
        }
        // onbrd
        long onbrdId = (Long) this.getView().getFormShowParameter().getCustomParam("onbrdid");
        // The candidate id read from this bill is reused by the candidate and ID card queries
        // below, so this load must come first.
        this.onbrd = HomCommonRepository.queryDynamicObjectByPk("hom_onbrdbilltpl",
                "b_effectivedate, org.id, candidate.id", onbrdId);
        // 基本信息
        this.candidate = HomCommonRepository.queryDynamicObjectByPk("hcf_candidate",
                "name, birthday, joinworktime", onbrd.getLong("candidate.id"));
        // 证件类型
        if (HRStringUtils.equals(this.getView().getFormShowParameter().getFormId(), "hom_canprework_c")) {
            // Fetches only the number of the candidate's ID card credential; it is used later as
            // the reference for the ID number printed on a separation certificate.
            this.idCert = HomCommonRepository.queryDynamicObject("hcf_cancre", "number",
                    new QFilter[]{
                            new QFilter("candidate.id", "=", onbrd.getLong("candidate.id")),
                            new QFilter("credentialstype.id", "=",
                                    HcfCanCreConstants.CREDENTIALSTYPE_ID_IDCARD)
                    });
        }
        // 是否打开 AI证件识别开关
        long orgId = onbrd.getLong("org.id");
        // Concatenating with an empty string turns a null parameter into "null", and
        // Boolean.valueOf yields true only for a case-insensitive "true", so a missing or
        // unexpected setting means off.
        this.isOpenAiAudit = Boolean.valueOf(HomAppConfigUtil.getAppParam("1XL6VIDTDRXN", orgId, "homaiaudit") + "");
        this.isOpenAiCollect = Boolean.valueOf(HomAppConfigUtil.getAppParam("1XL6VIDTDRXN", orgId, "homaicollect") + "");

        //审批页面，开启AI审核开关，带出证件识别结果提示
        //核心页面，开启AI采集开关，带出证件识别结果提示
        if ((isAuditPage && this.isOpenAiAudit) || (!isAuditPage && this.isOpenAiCollect && !isView)) {
            // groupid is read only inside this branch, so pages that never query logs do not need
            // to pass it.
            long groupId = (Long) this.getView().getFormShowParameter().getCustomParam("groupid");
            // Logs are tied to this form's own data entity, so a new, unsaved record finds only
            // logs stored under its current id.
            long dataId = this.getModel().getDataEntity().getLong("id");

            HRBaseServiceHelper aicertlogHepler = new HRBaseServiceHelper("hom_collect_aicertlog");
            QFilter onbrdFilter = new QFilter("onbrdid", "=", onbrdId);
            QFilter groupidFilter = new QFilter("groupid", "=", groupId);
            QFilter dataidFilter = new QFilter("dataid", "=", dataId);
            // All three filters must match; the result is every recognition attempt for this
            // onboarding bill, group and data row, possibly several per certificate.
            aicertlogs = aicertlogHepler.loadDynamicObjectArray(new QFilter[]{onbrdFilter, groupidFilter, dataidFilter});
        }
    }

    /**
     * Runs on every data binding; the page-cache flag below makes the decision to hide tips stick
     * across later bindings of the same page.
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        // The page counts as an audit page only when the approveFormId custom param equals
        // hom_collectapproveing; a missing param makes it a collection page.
        boolean isAuditPage = HRStringUtils.equals("hom_collectapproveing",
                (String) this.getView().getFormShowParameter().getCustomParams().get("approveFormId"));
        boolean isView = this.getView().getFormShowParameter().getStatus() == OperationStatus.VIEW;
        // Must run before any branch below, because every branch reads the fields `init` fills.
        this.init(isAuditPage, isView);

        // 非审批页面的查看状态 或者 已标记不显示ai提示 时隐藏提示；并put标记，之后无需再显示。
        if (!isAuditPage && isView || getPageCache().get("not_show_aitips") != null) {
            // Because && binds tighter than ||, this runs for a view-mode collection page or
            // whenever the flag is already set. Writing the flag keeps tips hidden on later binds
            // even if the status changes.
            getPageCache().put("not_show_aitips", "1");
            this.getView().setVisible(Boolean.FALSE, "aitips");
        }
        //显示证件提示
        else {
            // Collection mode takes priority: on a non-audit page with collection switched on, the
            // audit branch is never reached even if auditing is also on.
            if (!isAuditPage && this.isOpenAiCollect) {
                // Starts with the result panel collapsed; the open and close buttons handled in
                // `click` toggle it from here.
                this.getView().setVisible(Boolean.FALSE, "airesultpanel");
                this.getView().setVisible(Boolean.FALSE, "close");
                this.getView().setVisible(Boolean.TRUE, "open");

                // Each log becomes a plain map so the list can be serialized to JSON for the page
                // cache and read by `CertAgentRecognitionUtils`.
                List<Map<String, Object>> cacheList = new ArrayList<>(this.aicertlogs.length);
                for (DynamicObject log : this.aicertlogs) {
                    Map<String, Object> urlMap = new HashMap<>();
                    urlMap.put("certtype", log.getString("certtype"));
                    urlMap.put("url", log.getString("url"));
                    urlMap.put("responsedata", log.getString("responsedata"));
                    urlMap.put("attachname", log.getString("attachname"));
                    urlMap.put("success", log.getBoolean("success"));
                    urlMap.put("uid", log.getString("uid"));
                    urlMap.put("errormsg", log.getString("errormsg"));
                    // 是否是从数据库来的，如果是就要解析
                    urlMap.put("fromdb", "1");
                    cacheList.add(urlMap);
                }

                IPageCache pageCache = this.getPageCache();
                // The same cache key is read again in `beforeDoOperation`, so the entries stored
                // here are what a later save carries forward.
                pageCache.put("airesult_cachekey", SerializationUtils.toJsonString(cacheList));

                // Rendering of collection-mode tips happens entirely in this utility, using the
                // view and the cache written just above.
                CertAgentRecognitionUtils.handleAiCertTipsInfo(this.getView());
            }
            else if (this.isOpenAiAudit) {
                //提示列表
                List<String> aiRuleTipsList = new ArrayList<>();
                //处理 AI 识别的提示;aiRuleTipsList:将多条规则提示信息到 aiRuleTipsList 中；包含一些空行。
                this.handleAiCertTipsInfo(aiRuleTipsList);
                // Only the rule check that keys on hom_cancre_c uses this form id.
                String formId = this.getView().getFormShowParameter().getFormId();

                //处理证件的规则提示
                List<String> ruleTipsList = new ArrayList<>();
                // These form-versus-candidate checks run even when no logs were loaded. For
                // example, on a non-audit page with collection off and audit on, `aicertlogs`
                // stays empty and only these tips can appear.
                this.handleRuleCertTipsInfo(formId, ruleTipsList);

                Map<String, Object> cacheMap = new HashMap<>();

                List<String> ruleTipsInAiList = aiRuleTipsList.stream().filter(tipsItem -> {
                    return tipsItem.contains("\u25cf");
                }).collect(Collectors.toList());
                // Example: one failed log adds a marker line plus a blank line, and one rule
                // mismatch adds one more entry, giving a count of 2.
                int tipsCount = ruleTipsList.size() + ruleTipsInAiList.size();
                //有提示时显示数量
                if (tipsCount > 0) {
                    // The count label is shown only when there is at least one tip; otherwise it
                    // keeps whatever visibility the form gives it.
                    this.getView().setVisible(Boolean.TRUE, new String[]{"tipscount"});
                    Label control = (Label) this.getView().getControl("tipscount");
                    if (control != null) {
                        control.setText("(" + tipsCount + ")");
                    }
                    // "count" is only put into the cache when it is positive; `have_ai_tips` below
                    // depends on its presence.
                    cacheMap.put("count", tipsCount);
                }

                // Accumulates the AI section first and the rule section second, so AI tips always
                // appear above the form rule tips.
                StringBuilder tipsInfo = new StringBuilder();
                //AI识别提示信息
                if (aiRuleTipsList.size() > 0) {
                    StringBuilder aiRuleTipsInfo = new StringBuilder();
                    for (String tips : aiRuleTipsList) {
                        // Marker lines are top-level tips; blank lines become empty spacer
                        // paragraphs; any other text is indented as a continuation line.
                        if (tips.contains("\u25cf")) {
                            // Tip text contains user-entered names and AI-read values, so it is
                            // escaped before being placed inside HTML.
                            aiRuleTipsInfo.append("<p style=\"line-height:20px;margin-bottom:4px\"+>").append(CertAgentRecognitionUtils.escapeHtml(tips)).append("</p>");
                        } else {
                            //如果是空白行
                            if (HRStringUtils.isEmpty(tips)) {
                                aiRuleTipsInfo.append("<p style=\"margin-bottom:4px\"+>").append("</p>");
                            } else {
                                aiRuleTipsInfo.append("<p style=\"margin-left:12px;line-height:15px\"+>").append(
                                        CertAgentRecognitionUtils.escapeHtml(tips)).append("</p>");
                            }
                        }
                    }
                    tipsInfo.append(aiRuleTipsInfo);
                }
                //规则提示信息，统一加上 ● 前缀
                if (ruleTipsList.size() > 0) {
                    // Rule tips carry no marker of their own, so the marker and a space are added
                    // here, matching how AI rule tips are prefixed elsewhere.
                    StringBuilder ruleTipsInfo = new StringBuilder();
                    for (String tips : ruleTipsList) {
                        ruleTipsInfo.append("<p style=\"line-height:20px\"+>").
                                append("\u25cf").append(" ").
                                append(CertAgentRecognitionUtils.escapeHtml(tips)).append("</p>");
                    }
                    tipsInfo.append(ruleTipsInfo);
                }

                //有提示内容时显示
                if (tipsInfo.length() > 0) {
                    // The tips area is made visible only when some content exists. When no tips
                    // exist, it is not shown from here, but it is not explicitly hidden either.
                    this.getView().setVisible(Boolean.TRUE, new String[]{"aitips"});
                    Html label = (Html) this.getControl("htmlap");
                    label.setConent(tipsInfo.toString());
                    // Both the rendered HTML and the unrendered lines are cached, so a consumer
                    // can either show the HTML or rebuild it.
                    cacheMap.put("tipsInfo", tipsInfo.toString());
                    //缓存原始提示
                    List<String> originaltips = new ArrayList<>();
                    originaltips.addAll(aiRuleTipsList);
                    originaltips.addAll(ruleTipsList);
                    // The original lines keep the AI list's blank spacers, and the rule lines are
                    // stored without the marker added above.
                    cacheMap.put("originaltips", originaltips);
                }

                FormShowParameter formShowParameter = this.getView().getFormShowParameter();
                String basePageId = (String) formShowParameter.getCustomParam("basepageid");
                String seq = (String) formShowParameter.getCustomParam("seq");

                // The parent view is looked up by the basepageid custom param; when it is absent
                // or closed, nothing is written back.
                IFormView view = this.getView().getView(basePageId);
                if (view != null) {
                    long groupId = (Long) this.getView().getFormShowParameter().getCustomParam("groupid");
                    // The key joins the prefix, group id and seq as plain text. For example, group
                    // 5 with seq "2" gives "ai_52". The whole map is stored as JSON, even when it
                    // is empty.
                    view.getPageCache().put("ai_" + groupId + seq, JSONObject.toJSONString(cacheMap));
                    if (cacheMap.containsKey("count")) {
                        // Set only when this page produced a positive tip count, so the parent can
                        // tell that at least one child has tips without parsing every entry.
                        view.getPageCache().put("have_ai_tips", "1");
                    }
                }
            }
        }
    }

    /**
     * Appends tip lines for each log to the given list, in log order. It emits marker lines,
     * unmarked continuation lines and empty spacer lines, and `afterBindData` renders each kind
     * differently.
     */
    private void handleAiCertTipsInfo(List<String> aiRuleTipsList) {
        // The current form's data entity is the form side of the generic field comparison.
        DynamicObject data = this.getModel().getDataEntity();

        // The message has one placeholder, filled with the attachment name of the failed log.
        String errormsg = ResManager.loadKDString("\u25cf \u3010{0}\u3011\uff0c\u8bc6\u522b\u670d\u52a1\u5f02\u5e38\u3002", "CollectAiCertAuditEdit_20", "sdk-hr");
        for (DynamicObject aicertlog : this.aicertlogs) {
            boolean success = aicertlog.getBoolean("success");
            // A log whose recognition failed gets only the error line and a spacer; its response
            // data is never read.
            if (!success) {
                aiRuleTipsList.add(MessageFormat.format(errormsg, aicertlog.getString("attachname")));
                aiRuleTipsList.add("");
            } else {
                String responseDataStr = aicertlog.getString("responsedata");
                List<Map<String, Object>> fields;
                String returnCerttype;

                try {
                    // Any problem here skips the log silently. This includes malformed JSON, a
                    // null result leading to a NullPointerException on get, and a field list or
                    // certificate type of the wrong type.
                    Map<String, Object> responseData = JSONObject.parseObject(responseDataStr, new TypeReference<Map<String, Object>>() {
                    }, new Feature[0]);
                    fields = (List<Map<String, Object>>) responseData.get("fields");
                    returnCerttype = (String) responseData.get("certificateType");
                }
                //如果解析出错，直接跳过，比如：返回的识别内容为空，
                catch (Exception e) {
                    continue;
                }

                // certtype is what the record claims the attachment is; returnCerttype is what the
                // AI reported.
                String certtype = aicertlog.getString("certtype");
                String attachName = aicertlog.getString("attachname");
                //证件类型为空、或者证件类型不匹配
                if ((HRStringUtils.isEmpty(certtype) && HRStringUtils.isEmpty(returnCerttype))
                        || !HRStringUtils.equals(returnCerttype, certtype)) {
                    String msg = MessageFormat.format(ResManager.loadKDString("\u25cf \u3010{0}\u3011\u4e0d\u662f\u6709\u6548\u7684\u8bc1\u4ef6\u7c7b\u578b\u3002",
                            "CollectAiCertAuditEdit_21", "sdk-hr"), attachName);
                    aiRuleTipsList.add(msg);
                    continue;
                }

                // 如果返回的信息为空，直接略过写入下一条
                if (fields == null || fields.size() == 0) {
                    continue;
                }

                // 比较 AI 解析值是否与表单中值一致
                Map<String, DynamicObject> certFieldNameMap = fieldMapByCertType.getOrDefault(certtype, new HashMap<>());
                // Display names of fields the AI marked as not valid, collected so they can be
                // reported together in a single line.
                List<String> invalidFieldNames = new ArrayList<>();
                // 特殊字段信息
                List<String> specialFiledMsg = new ArrayList<>();

                for (Map<String, Object> field : fields) {
                    // Only a Boolean TRUE counts as valid, so a missing flag or a string "true" is
                    // treated as invalid.
                    boolean isValid = Boolean.TRUE.equals(field.get("isValid"));
                    if (!isValid) {
                        //情况2：isValid为false的情况：
                        String fieldKey = field.get("fieldKey") == null ? "" : field.get("fieldKey").toString();
                        // Keys without a mapping row for this certificate type are dropped, so
                        // they neither name a field nor block the comparison below.
                        DynamicObject fieldMap = certFieldNameMap.get(fieldKey);
                        if (fieldMap != null) {
                            String fieldName = fieldMap.getString("ai_name");
                            invalidFieldNames.add(fieldName);
                        }
                    }
                    //情况3，isValid为true的情况：
                    else {
                        // A fieldKey or message that is absent or null becomes an empty string.
                        String fieldKey = field.get("fieldKey") == null ? "" : field.get("fieldKey").toString();
                        String message = field.get("message") == null ? "" : field.get("message").toString();

                        //（1）isFullTime全职，ai没有具体，默认为true
                        if (HRStringUtils.equals(fieldKey, "fullTime")) {
                            // Only an absent value defaults to full-time; a present value counts
                            // as true only when it is Boolean TRUE.
                            boolean isFullTime = Boolean.TRUE.equals(field.getOrDefault("value", true));
                            if (!isFullTime) {
                                specialFiledMsg.add(MessageFormat.format
                                        (ResManager.loadKDString("\u25cf \u3010{0}\u3011{1}\u3002", "CollectAiCertAuditEdit_22",
                                                "sdk-hr"), attachName, message));
                            }
                        }
                        //（2）协议培养，没有值时默认为false
                        else if (HRStringUtils.equals(fieldKey, "isNegotiation")) {
                            // Only an explicit Boolean TRUE value produces the negotiation tip; an
                            // absent or non-Boolean value means no tip.
                            boolean isNegotiation = Boolean.TRUE.equals(field.getOrDefault("value", false));
                            if (isNegotiation) {
                                specialFiledMsg.add(MessageFormat.format
                                        (ResManager.loadKDString("\u25cf \u3010{0}\u3011{1}\u3002", "CollectAiCertAuditEdit_22",
                                                "sdk-hr"), attachName, message));
                            }
                        }
                    }
                }

                // 【1】如果情况2：信息缺失或解析有误的情况，只做提示处理，不做与表单值的比较 // 错误信息
                if (invalidFieldNames.size() > 0) {
                    String separator = MessageFormat.format(ResManager.loadKDString("\u3001",
                            "CertAgentRecognitionUtils_36", "sdk-hr"), attachName);
                    // Example: invalid name and birth fields give their two ai_name values joined
                    // with the localized separator, inside a single title line.
                    String fieldNamesStr = String.join(separator, invalidFieldNames);
                    String title = MessageFormat.format(ResManager.loadKDString(
                            "\u25cf \u3010{0}\u3011\u5982\u4e0b\u4fe1\u606f\uff1a\u201c{1}\u201c\u7f3a\u5931\u6216\u4e0d\u7b26\u5408\u89c4\u8303\u3002", "CertAgentRecognitionUtils_35", "sdk-hr")
                            , attachName, fieldNamesStr);
                    aiRuleTipsList.add(title);
                    // A spacer follows the title so the next attachment's tips start as a separate
                    // block.
                    aiRuleTipsList.add("");
                }

                // 【2】如果情况3：信息完整的情况，做和表单值的比较；
                else {
                    // 0.1 先做特殊字段的
                    aiRuleTipsList.addAll(specialFiledMsg);

                    // 0.2 将AI识别结果中字段列表转换为map，用于后续比较
                    Map<String, Map<String, Object>> filedMap = fields.stream()
                            .collect(Collectors.toMap(
                                    // key mapper
                                    item -> (String) item.get("fieldKey"),
                                    // value mapper
                                    item -> item,
                                    // handling duplicate keys
                                    (first, second) -> first));

                    List<String> ruleTipsList = new ArrayList<>();
                    // 【2.1】通用规则提示信息
                    String certType = aicertlog.getString("certtype");
                    // A certificate type with no mapping rows skips the generic comparison but
                    // still gets its type-specific checks.
                    List<DynamicObject> fieldList = this.certtypeEqualsCompareFiledListMap.get(certType);
                    if (fieldList != null) {
                        compareCertAiValueAndFormValue(filedMap, fieldList, data, ruleTipsList, attachName);
                    }
                    // 【2.2】各个证件特殊关联字段信息
                    switch (certType) {
                        case "idCardPortrait":
                            // 身份证 姓名 与 基本信息不符合
                            // 身份证 出生日期 与 基本信息不符合
                            compareCertAiValueAndInfoValue_idCardPortrait(attachName, filedMap, ruleTipsList);
                            break;
                        case "idCardEmblem":
                            // 身份证 有效期 在入职日期前将失效
                            compareCertAiValueAndInfoValue_idCardEmblem(attachName, filedMap, ruleTipsList);
                            break;
                        case "diploma":
                            // 最高学历 毕业时间 晚于 参加工作日期
                            // 最高学历 姓名、出生日期 与 基本信息不符合
                            compareCertAiValueAndInfoValue_diploma(attachName, filedMap, ruleTipsList);
                            break;
                        case "degreeCertificate":
                            // 最高学位 授予时间 晚于 参加工作日期
                            // 最高学位 姓名、出生日期 与 基本信息不符合
                            compareCertAiValueAndInfoValue_degreeCertificate(attachName, filedMap, ruleTipsList);
                            break;
                        case "separationCertificate":
                            // 离职证明 姓名、身份证 与 基本信息不符合
                            // 离职证明 离职时间晚于入职日期
                            compareCertAiValueAndInfoValue_separationCertificate(attachName, filedMap, ruleTipsList);
                            break;
                        case "bankCard":
                            break;
                        default:
                            break;
                    }
                    // 循环写入，自动加上前缀 ●
                    for (String ruleTips : ruleTipsList) {
                        // Comparison tips are built without a marker, so it is added here; this is
                        // what makes them count towards `tipsCount`.
                        ruleTips = "\u25cf" + " " + ruleTips;
                        aiRuleTipsList.add(ruleTips);
                    }

                    // 有规则提示时追加空行
                    if (ruleTipsList.size() > 0) {
                        // The spacer is added only after a non-empty group, so a log with no
                        // mismatches leaves no trace in the list.
                        aiRuleTipsList.add("");
                    }
                }
            }
        }
    }

    /**
     * Reads the AI field's value as a string. An empty or "String" keyType returns the raw value
     * cast to String, which is null when the key is missing. A "boolean" keyType is normalized to
     * "true" or "false". Any other keyType returns "".
     */
    private String getStringValueFromAiResponseDataByKey(Map<String, Map<String, Object>> filedMap,
                                                         String key, String keyType) {
        if (!HRStringUtils.isEmpty(keyType) && !HRStringUtils.equals(keyType, "String")) {
            if (HRStringUtils.isEmpty(keyType) || HRStringUtils.equals(keyType, "boolean")) {
                Object value = filedMap.getOrDefault(key, new HashMap<>()).get("value");
                // A string counts as true only when it is exactly "true", so "TRUE" becomes
                // "false".
                if (value instanceof String) {
                    return ("true".equals(value)) ? "true" : "false";
                } else if (value instanceof Boolean) {
                    return (Boolean) value ? "true" : "false";
                }
            }
            // Reached for types such as "Date" and for boolean values of other classes. The caller
            // then sees an empty value, which makes the generic comparison skip the row unless its
            // billkey is expirationdate.
            return "";
        } else {
            // The empty map stands in for a missing field so the lookup yields null instead of
            // throwing.
            return (String) filedMap.getOrDefault(key, new HashMap<>()).get("value");
        }
    }

    /**
     * Renders the form value in the same text shape the AI side uses: String and basedata values
     * use getString, Date values use yyyy-MM-dd or "" when null, and boolean values become "true"
     * or "false".
     */
    private String getStringValueFromDataByKey(DynamicObject data, String key, String keyType) {
        // Only the part before the first dot is checked for existence. For example, the key
        // "nation.name" is accepted when the property "nation" exists.
        String originalField = key.split("\\.")[0];
        if (data.containsProperty(originalField)) {
            if (HRStringUtils.equals(keyType, "String") || HRStringUtils.equals(keyType, "basedata")) {
                return data.getString(key);
            } else if (HRStringUtils.equals(keyType, "Date")) {
                Date dateValue = data.getDate(key);
                return dateValue == null ? "" : HRDateTimeUtils.format(dateValue, FMT_YYYYMMDD);
            } else if (HRStringUtils.equals(keyType, "boolean")) {
                return data.getBoolean(key) ? "true" : "false";
            }
        }
        // Missing properties and unknown bill field types both yield "", which the caller treats
        // as no value.
        return "";
    }

    /**
     * 根据证件类型，比较AI识别结果值与表单中对应的值
     */
    private void compareCertAiValueAndFormValue(Map<String, Map<String, Object>> filedMap, List<DynamicObject> fieldList,
                                                DynamicObject data, List<String> ruleTipsList, String fileName) {
        // 遍历 fieldList 获取每个字段的信息
        for (DynamicObject field : fieldList) {
            // Each mapping row pairs an AI field (key, display name, type) with a bill field (key,
            // display name, type) for one certificate type.
            String ai_key = field.getString("ai_key");
            String ai_key_name = field.getString("ai_name");
            String ai_key_type = field.getString("ai_fieldtype");

            String key = field.getString("billkey");
            String key_name = field.getString("billname");
            String key_type = field.getString("billfieldtype");

            String certtype = field.getString("certtype");
            // A mapped field that is missing from the AI response, or not marked valid, is not
            // compared.
            boolean isvalid = (boolean) filedMap.getOrDefault(ai_key, new HashMap<>()).getOrDefault("isValid", false);
            if (!isvalid) {
                continue;
            }

            // Both sides are turned into strings through the two readers above, so equality below
            // is plain text equality.
            String ai_value = getStringValueFromAiResponseDataByKey(filedMap, ai_key, ai_key_type);
            String value = getStringValueFromDataByKey(data, key, key_type);

            // 情况1：任一方没有值
            if (HRStringUtils.isEmpty(ai_value) || HRStringUtils.isEmpty(value)) {
                // 仅对有效期字段继续判断
                if (!key.equals("expirationdate")) {
                    continue;
                }
            }

            // 情况3：【身份证国徽面】身份证有效期的特殊判断
            if (HRStringUtils.equals(certtype, "idCardEmblem") &&
                    HRStringUtils.equals(ai_key, "validDateEnd")) {
                // The form's long-term-validity flag replaces a date comparison; an empty AI end
                // date is read as long-term.
                boolean isnofixedterm = data.getBoolean("isnofixedterm");
                // Truth table: flag set with an AI date gives tip _2; flag clear with no AI date
                // but a form date gives tip _3; flag clear with two different dates gives tip _4;
                // every other combination gives no tip.
                if (isnofixedterm && HRStringUtils.isNotEmpty(ai_value)) {
                    // 【业务实质】：Ai识别了身份证有效期，而表单是长期有效。
                    String tips = MessageFormat.format(ResManager.loadKDString(
                                    "\u3010{0}\u3011\u4e2d\u7684{1}\u201c{2}\u201d\u4e0e\u5458\u5de5\u586b\u5199\u7684{3}\u201c\u957f\u671f\u6709\u6548\u201d\u4e0d\u4e00\u81f4\u3002",
                                    "CollectAiCertAuditEdit_2",
                                    "hr-hom-formplugin", new Object[0]),
                            fileName, ai_key_name, ai_value, key_name);
                    ruleTipsList.add(tips);
                } else if (!isnofixedterm && HRStringUtils.isEmpty(ai_value) && HRStringUtils.isNotEmpty(value)) {
                    // 【业务实质】：AI识别为长期有效，而表单不是长期有效。
                    String tips = MessageFormat.format(ResManager.loadKDString(
                                    "\u3010{0}\u3011\u4e2d\u7684{1}\u201c\u957f\u671f\u6709\u6548\u201d\u4e0e\u5458\u5de5\u586b\u5199\u7684{2}\u201c{3}\u201d\u4e0d\u4e00\u81f4\u3002",
                                    "CollectAiCertAuditEdit_3",
                                    "hr-hom-formplugin", new Object[0]),
                            fileName, ai_key_name, key_name, value);
                    ruleTipsList.add(tips);
                } else if (!isnofixedterm && HRStringUtils.isNotEmpty(ai_value) && HRStringUtils.isNotEmpty(value)
                        && !HRStringUtils.equals(ai_value, value)) {
                    // 【业务实质】：双方都不是长期，但是日期不一致
                    String tips = MessageFormat.format(ResManager.loadKDString(
                                    "\u3010{0}\u3011\u4e2d\u7684{1}\u201c{2}\u201d\u4e0e\u5458\u5de5\u586b\u5199\u7684{3}\u201c{4}\u201d\u4e0d\u4e00\u81f4\u3002",
                                    "CollectAiCertAuditEdit_4",
                                    "hr-hom-formplugin", new Object[0]),
                            fileName, ai_key_name, ai_value, key_name, value);
                    ruleTipsList.add(tips);
                }
                // 两者都是长期有效时，不需要提示
                continue;
            }

            // 情况4：【最高学历证书】毕业时间只到月，将其格式化为 yyyy-MM
            if (HRStringUtils.equals(certtype, "diploma")
                    && (HRStringUtils.equals(ai_key, "endDate") || HRStringUtils.equals(ai_key, "startDate"))) {
                // Example: a form date of 2020-06-30 becomes "2020-06", which then equals a
                // month-only AI value of "2020-06".
                value = HRDateTimeUtils.format(data.getDate(key), "yyyy-MM");
            }

            // 值相同则不提示
            if (HRStringUtils.equals(ai_value, value)) {
                // Text equality, so "2020-6" and "2020-06" still count as different.
                continue;
            }

            // case 民族
            // 表单中的民族包含 AI 识别的值时视为相同，例如 AI识别：汉，表单上是：汉族。
            if (HRStringUtils.equals(ai_key, "nation")
                    && value.contains(ai_value)) {
                continue;
            }

            // case default;
            // 规则提示信息
            String tips = MessageFormat.format(ResManager.loadKDString(
                            "\u3010{0}\u3011\u4e2d\u7684{1}\u201c{2}\u201d\u4e0e\u5458\u5de5\u586b\u5199\u7684{3}\u201c{4}\u201d\u4e0d\u4e00\u81f4\u3002",
                            "CollectAiCertAuditEdit_5",
                            "hr-hom-formplugin", new Object[0]),
                    fileName, ai_key_name, ai_value, key_name, value);
            // The tip names the attachment, the AI field's display name and value, and the form
            // field's display name and value.
            ruleTipsList.add(tips);

        }
    }

    // case 1:【身份证照】AI识别 与 基本信息 的规则提示信息
    // 姓名：取Ai姓名，与基本信息中的value进行比较
    // 出生日期：取Ai出生日期，与基本信息中的value进行比较
    private void compareCertAiValueAndInfoValue_idCardPortrait(String fileName, Map<String, Map<String, Object>> filedMap,
                                                               List<String> ruleTipsList) {
        // An empty keyType returns the raw AI string, so the name is compared exactly as
        // recognized, with no trimming.
        String ai_name = getStringValueFromAiResponseDataByKey(filedMap, "name", "");
        String name = candidate.getString("name");
        // A missing isValid flag counts as false and suppresses the check.
        boolean isNameValid = (boolean) filedMap.getOrDefault("name", new HashMap<>()).getOrDefault("isValid", false);
        // 双方都不为空，判定值是否相同 // 值不相同
        if (isNameValid && HRStringUtils.isNotEmpty(ai_name) && HRStringUtils.isNotEmpty(name)
                && !HRStringUtils.equals(ai_name, name)) {
            // 规则提示信息
            String tips = MessageFormat.format(ResManager.loadKDString(
                            "\u3010{0}\u3011\u4e2d\u7684\u59d3\u540d\u201c{1}\u201d\u4e0e\u57fa\u672c\u4fe1\u606f\u4e2d\u7684\u59d3\u540d\u201c{2}\u201d\u4e0d\u4e00\u81f4\u3002",
                            "CollectAiCertAuditEdit_6",
                            "hr-hom-formplugin", new Object[0]),
                    fileName, ai_name, name);
            ruleTipsList.add(tips);
        }

        // The AI birth date must already be in yyyy-MM-dd form; for example, "1990-1-5" against a
        // stored 1990-01-05 produces a tip.
        String ai_birth = getStringValueFromAiResponseDataByKey(filedMap, "birth", "");
        Date birthday = candidate.getDate("birthday");
        // A null birthday becomes "", which the condition below treats as no value, so no tip is
        // produced.
        String birth = (birthday == null) ? "" : HRDateTimeUtils.format(birthday, FMT_YYYYMMDD);
        boolean isBirthValid = (boolean) filedMap.getOrDefault("birth", new HashMap<>()).getOrDefault("isValid", false);
        // 双方都不为空，判定值是否相同 // 值不相同
        if (isBirthValid && HRStringUtils.isNotEmpty(ai_birth) && HRStringUtils.isNotEmpty(birth)
                && !HRStringUtils.equals(ai_birth, birth)) {
            // 规则提示信息
            String tips = MessageFormat.format(ResManager.loadKDString(
                            "\u3010{0}\u3011\u4e2d\u7684\u51fa\u751f\u65e5\u671f\u201c{1}\u201d\u4e0e\u57fa\u672c\u4fe1\u606f\u4e2d\u7684\u51fa\u751f\u65e5\u671f\u201c{2}\u201d\u4e0d\u4e00\u81f4\u3002",
                            "CollectAiCertAuditEdit_7",
                            "hr-hom-formplugin", new Object[0]),
                    fileName, ai_birth, birth);
            ruleTipsList.add(tips);
        }
    }

    // case 2:【身份证国徽面】AI识别 与 onbrd 的规则提示信息
    // 身份证的有效截止日期在入职日期前将失效
    private void compareCertAiValueAndInfoValue_idCardEmblem(String fileName, Map<String, Map<String, Object>> filedMap,
                                                             List<String> ruleTipsList) {
        // Compares the AI end of validity with the onboarding bill's effective date rather than
        // with the form.
        String ai_validDateEnd = getStringValueFromAiResponseDataByKey(filedMap, "validDateEnd", "");
        // The effective date comes from the bill loaded in `init`, so its b_effectivedate property
        // is available here.
        Date b_effectivedate = onbrd.getDate("b_effectivedate");

        boolean isValidDateEndValid = (boolean) filedMap.getOrDefault("validDateEnd", new HashMap<>()).getOrDefault("isValid", false);
        // 双方都不为空，判定日期先后
        if (isValidDateEndValid && HRStringUtils.isNotEmpty(ai_validDateEnd) && b_effectivedate != null) {
            Date ai_validDateEndDate = null;
            try {
                // A value that does not parse as yyyy-MM-dd leaves the date null, and no tip is
                // produced.
                ai_validDateEndDate = HRDateTimeUtils.parseDate(ai_validDateEnd, FMT_YYYYMMDD);
            } catch (ParseException ignored) {
            }

            // A tip is raised when HRDateTimeUtils.dayBefore reports the AI end date before the
            // effective date; the tip shows that effective date.
            if (ai_validDateEndDate != null && HRDateTimeUtils.dayBefore(ai_validDateEndDate, b_effectivedate)) {
                // 规则提示信息
                String tips = MessageFormat.format(ResManager.loadKDString(
                                "\u3010{0}\u3011\u5728\u5165\u804c\u65e5\u671f\u201c{1}\u201d\u524d\u5c06\u5931\u6548\u3002",
                                "CollectAiCertAuditEdit_8",
                                "hr-hom-formplugin", new Object[0]),
                        fileName, HRDateTimeUtils.format(b_effectivedate, FMT_YYYYMMDD));
                ruleTipsList.add(tips);
            }
        }
    }

    // case 3:【最高学历证书】AI识别 与 基本信息 的规则提示信息
    // 毕业时间晚于参加工作日期 取ai毕业时间 与 参加工作日期
    // 姓名、出生日期 与 基本信息不符合 取Ai姓名、出生日期，与基本信息姓名、出生日期比较
    private void compareCertAiValueAndInfoValue_diploma(String fileName, Map<String, Map<String, Object>> filedMap,
                                                        List<String> ruleTipsList) {

        // The AI graduation time is expected to be month precision, matching the yyyy-MM parse
        // below.
        String ai_endDate = getStringValueFromAiResponseDataByKey(filedMap, "endDate", "");

        Date joinworktime = candidate.getDate("joinworktime");
        boolean isEndDateValid = (boolean) filedMap.getOrDefault("endDate", new HashMap<>()).getOrDefault("isValid", false);
        // 双方都不为空，判定日期先后
        if (isEndDateValid && HRStringUtils.isNotEmpty(ai_endDate) && joinworktime != null) {
            Date ai_endDateDate = null;

            // Formatting and reparsing cuts the join-work time to the first day of its month, so
            // both sides compare at month precision.
            String fmt_joinworktime = HRDateTimeUtils.format(joinworktime, FMT_YYYY_MM);
            Date fmt_joinworktime_date = null;
            try {
                // If the AI value does not parse, no tip is produced; the join date parse is
                // attempted only after the AI value parses.
                ai_endDateDate = HRDateTimeUtils.parseDate(ai_endDate, FMT_YYYY_MM);
                fmt_joinworktime_date = HRDateTimeUtils.parseDate(fmt_joinworktime, FMT_YYYY_MM);
            } catch (ParseException ignored) {
            }

            // Example: AI graduation "2020-08" against a join time of 2020-07-15 (cut to 2020-07)
            // is after it and raises the tip; "2020-07" is not.
            if (ai_endDateDate != null && HRDateTimeUtils.dayAfter(ai_endDateDate, fmt_joinworktime_date)) {
                // 规则提示信息
                String tips = MessageFormat.format(ResManager.loadKDString(
                                "\u3010{0}\u3011\u4e2d\u7684\u6bd5\u4e1a\u65f6\u95f4\u201c{1}\u201d\u665a\u4e8e\u57fa\u672c\u4fe1\u606f\u4e2d\u7684\u53c2\u52a0\u5de5\u4f5c\u65e5\u671f\u201c{2}\u201d\u3002",
                                "CollectAiCertAuditEdit_9",
                                "hr-hom-formplugin", new Object[0]),
                        fileName, ai_endDate, fmt_joinworktime);
                ruleTipsList.add(tips);
            }
        }

        // The name and birth checks below repeat the identity-card-portrait rules, with their own
        // message keys.
        String ai_name = getStringValueFromAiResponseDataByKey(filedMap, "name", "");
        String name = candidate.getString("name");
        boolean isNameValid = (boolean) filedMap.getOrDefault("name", new HashMap<>()).getOrDefault("isValid", false);
        // 双方都不为空，判定值是否相同 // 值不相同
        if (isNameValid && HRStringUtils.isNotEmpty(ai_name) && HRStringUtils.isNotEmpty(name)
                && !HRStringUtils.equals(ai_name, name)) {
            // 规则提示信息
            String tips = MessageFormat.format(ResManager.loadKDString(
                            "\u3010{0}\u3011\u4e2d\u7684\u59d3\u540d\u201c{1}\u201d\u4e0e\u57fa\u672c\u4fe1\u606f\u4e2d\u7684\u59d3\u540d\u201c{2}\u201d\u4e0d\u4e00\u81f4\u3002",
                            "CollectAiCertAuditEdit_10",
                            "hr-hom-formplugin", new Object[0]),
                    fileName, ai_name, name);
            ruleTipsList.add(tips);
        }

        String ai_birth = getStringValueFromAiResponseDataByKey(filedMap, "birth", "");
        Date birthday = candidate.getDate("birthday");
        String birth = (birthday == null) ? "" : HRDateTimeUtils.format(birthday, FMT_YYYYMMDD);
        boolean isBirthValid = (boolean) filedMap.getOrDefault("birth", new HashMap<>()).getOrDefault("isValid", false);
        // 双方都不为空，判定值是否相同 // 值不相同
        if (isBirthValid && HRStringUtils.isNotEmpty(ai_birth) && HRStringUtils.isNotEmpty(birth)
                && !HRStringUtils.equals(ai_birth, birth)) {
            // 规则提示信息
            String tips = MessageFormat.format(ResManager.loadKDString(
                            "\u3010{0}\u3011\u4e2d\u7684\u51fa\u751f\u65e5\u671f\u201c{1}\u201d\u4e0e\u57fa\u672c\u4fe1\u606f\u4e2d\u7684\u51fa\u751f\u65e5\u671f\u201c{2}\u201d\u4e0d\u4e00\u81f4\u3002",
                            "CollectAiCertAuditEdit_11",
                            "hr-hom-formplugin", new Object[0]),
                    fileName, ai_birth, birth);
            ruleTipsList.add(tips);
        }
    }

    // case 4:【最高学位证书】AI识别 与 基本信息 的规则提示信息
    // 授予时间晚于参加工作日期 取ai授予时间 与 参加工作日期
    // 姓名 与 基本信息不符合 取Ai姓名，与基本信息姓名比较
    // 出生日期 与 基本信息不符合 取Ai出生日期，与基本信息出生日期比较
    private void compareCertAiValueAndInfoValue_degreeCertificate(String fileName, Map<String, Map<String, Object>> filedMap,
                                                                  List<String> ruleTipsList) {

        // The degree's award time is parsed at full-day precision, unlike the month-precision
        // diploma date.
        String ai_startDate = getStringValueFromAiResponseDataByKey(filedMap, "startDate", "");

        Date joinworktime = candidate.getDate("joinworktime");
        boolean isStartDateValid = (boolean) filedMap.getOrDefault("startDate", new HashMap<>()).getOrDefault("isValid", false);
        // 双方都不为空，判定日期先后
        if (isStartDateValid && HRStringUtils.isNotEmpty(ai_startDate) && joinworktime != null) {
            // Holds the parsed award date despite its name.
            Date ai_endDateDate = null;
            try {
                ai_endDateDate = HRDateTimeUtils.parseDate(ai_startDate, FMT_YYYYMMDD);
            } catch (ParseException ignored) {
            }

            // A tip is raised when the award date is after the raw join-work date, compared
            // without cutting it to the month.
            if (ai_endDateDate != null && HRDateTimeUtils.dayAfter(ai_endDateDate, joinworktime)) {
                // 规则提示信息
                String tips = MessageFormat.format(ResManager.loadKDString(
                                "\u3010{0}\u3011\u4e2d\u7684\u5b66\u4f4d\u6388\u4e88\u65f6\u95f4\u201c{1}\u201d\u665a\u4e8e\u57fa\u672c\u4fe1\u606f\u4e2d\u7684\u53c2\u52a0\u5de5\u4f5c\u65e5\u671f\u201c{2}\u201d\u3002",
                                "CollectAiCertAuditEdit_12",
                                "hr-hom-formplugin", new Object[0]),
                        fileName, ai_startDate, HRDateTimeUtils.format(joinworktime, FMT_YYYYMMDD));
                ruleTipsList.add(tips);
            }
        }

        // The name and birth checks below repeat the identity-card-portrait rules, with this
        // certificate's message keys.
        String ai_name = getStringValueFromAiResponseDataByKey(filedMap, "name", "");
        String name = candidate.getString("name");
        boolean isNameValid = (boolean) filedMap.getOrDefault("name", new HashMap<>()).getOrDefault("isValid", false);
        // 双方都不为空，判定值是否相同 // 值不相同
        if (isNameValid && HRStringUtils.isNotEmpty(ai_name) && HRStringUtils.isNotEmpty(name)
                && !HRStringUtils.equals(ai_name, name)) {
            // 规则提示信息
            String tips = MessageFormat.format(ResManager.loadKDString(
                            "\u3010{0}\u3011\u4e2d\u7684\u59d3\u540d\u201c{1}\u201d\u4e0e\u57fa\u672c\u4fe1\u606f\u4e2d\u7684\u59d3\u540d\u201c{2}\u201d\u4e0d\u4e00\u81f4\u3002",
                            "CollectAiCertAuditEdit_13",
                            "hr-hom-formplugin", new Object[0]),
                    fileName, ai_name, name);
            ruleTipsList.add(tips);
        }

        String ai_birth = getStringValueFromAiResponseDataByKey(filedMap, "birth", "");
        Date birthday = candidate.getDate("birthday");
        String birth = (birthday == null) ? "" : HRDateTimeUtils.format(birthday, FMT_YYYYMMDD);
        boolean isBirthValid = (boolean) filedMap.getOrDefault("birth", new HashMap<>()).getOrDefault("isValid", false);
        // 双方都不为空，判定值是否相同 // 值不相同
        if (isBirthValid && HRStringUtils.isNotEmpty(ai_birth) && HRStringUtils.isNotEmpty(birth)
                && !HRStringUtils.equals(ai_birth, birth)) {
            // 规则提示信息
            String tips = MessageFormat.format(ResManager.loadKDString(
                            "\u3010{0}\u3011\u4e2d\u7684\u51fa\u751f\u65e5\u671f\u201c{1}\u201d\u4e0e\u57fa\u672c\u4fe1\u606f\u4e2d\u7684\u51fa\u751f\u65e5\u671f\u201c{2}\u201d\u4e0d\u4e00\u81f4\u3002",
                            "CollectAiCertAuditEdit_14",
                            "hr-hom-formplugin", new Object[0]),
                    fileName, ai_birth, birth);
            ruleTipsList.add(tips);
        }
    }

    // case 5: 【离职证明】AI识别 与 基本信息 的规则提示信息
    // 离职证明姓名、证件号码不符合
    // 离职时间 晚于 入职日期
    private void compareCertAiValueAndInfoValue_separationCertificate(String fileName, Map<String, Map<String, Object>> filedMap,
                                                                      List<String> ruleTipsList) {
        // 姓名、证件号码与基本信息不符合
        String ai_name = getStringValueFromAiResponseDataByKey(filedMap, "name", "");
        // The certificate name is compared against the candidate record, not against the form.
        String name = candidate.getString("name");
        boolean isNameValid = (boolean) filedMap.getOrDefault("name", new HashMap<>()).getOrDefault("isValid", false);
        // 双方都不为空，判定值是否相同 // 值不相同
        if (isNameValid && HRStringUtils.isNotEmpty(ai_name) && HRStringUtils.isNotEmpty(name)
                && !HRStringUtils.equals(ai_name, name)) {
            // 规则提示信息
            String tips = MessageFormat.format(ResManager.loadKDString(
                            "\u3010{0}\u3011\u4e2d\u7684\u59d3\u540d\u201c{1}\u201d\u4e0e\u57fa\u672c\u4fe1\u606f\u4e2d\u7684\u59d3\u540d\u201c{2}\u201d\u4e0d\u4e00\u81f4\u3002",
                            "CollectAiCertAuditEdit_15",
                            "hr-hom-formplugin", new Object[0]),
                    fileName, ai_name, name);
            ruleTipsList.add(tips);
        }

        // The ID number check is skipped unless `init` loaded the ID card, which happens only on
        // the hom_canprework_c form.
        if (idCert != null) {
            String ai_nidNumber = getStringValueFromAiResponseDataByKey(filedMap, "idNumber", "");
            String number = idCert.getString("number");
            // Both values are compared as exact strings, so letter case or spacing differences
            // produce a tip.
            boolean isIdNumberValid = (boolean) filedMap.getOrDefault("idNumber", new HashMap<>()).getOrDefault("isValid", false);
            // 双方都不为空，判定值是否相同 // 值不相同
            if (isIdNumberValid && HRStringUtils.isNotEmpty(ai_nidNumber) && HRStringUtils.isNotEmpty(number)
                    && !HRStringUtils.equals(ai_nidNumber, number)) {
                // 规则提示信息
                String tips = MessageFormat.format(ResManager.loadKDString(
                                "\u3010{0}\u3011\u4e2d\u7684\u8eab\u4efd\u8bc1\u53f7\u7801\u201c{1}\u201d\u4e0e\u8bc1\u4ef6\u4fe1\u606f\u4e2d\u7684\u8bc1\u4ef6\u53f7\u7801\u201c{2}\u201d\u4e0d\u4e00\u81f4\u3002",
                                "CollectAiCertAuditEdit_16",
                                "hr-hom-formplugin", new Object[0]),
                        fileName, ai_nidNumber, number);
                ruleTipsList.add(tips);
            }
        }

        // 离职时间 晚于 入职日期
        String ai_leaveDate = getStringValueFromAiResponseDataByKey(filedMap, "leaveDate", "");

        // The leaving date is checked against the onboarding effective date from the bill, not
        // against the join-work time.
        Date b_effectivedate = onbrd.getDate("b_effectivedate");
        boolean isLeaveDateValid = (boolean) filedMap.getOrDefault("leaveDate", new HashMap<>()).getOrDefault("isValid", false);
        // 双方都不为空，判定日期先后
        if (isLeaveDateValid && HRStringUtils.isNotEmpty(ai_leaveDate) && b_effectivedate != null) {
            Date ai_leaveDateDate = null;
            try {
                // A leaving date that does not parse as yyyy-MM-dd produces no tip.
                ai_leaveDateDate = HRDateTimeUtils.parseDate(ai_leaveDate, FMT_YYYYMMDD);
            } catch (ParseException ignored) {
            }

            // A tip is raised when HRDateTimeUtils.dayAfter reports the leaving date after the
            // effective date; both dates are printed in yyyy-MM-dd.
            if (ai_leaveDateDate != null && HRDateTimeUtils.dayAfter(ai_leaveDateDate, b_effectivedate)) {

                String tips = MessageFormat.format(ResManager.loadKDString(
                                "\u3010{0}\u3011\u4e2d\u7684\u79bb\u804c\u65f6\u95f4\u201c{1}\u201d\u665a\u4e8e\u5165\u804c\u65e5\u671f\u201c{2}\u201d\u3002",
                                "CollectAiCertAuditEdit_17",
                                "hr-hom-formplugin", new Object[0]),
                        fileName, ai_leaveDate, HRDateTimeUtils.format(b_effectivedate, FMT_YYYYMMDD));
                ruleTipsList.add(tips);
            }
        }
    }

    // case 6: 【身份证】基本信息 与 表单 规则提示信息
    // 姓名与员工填写的姓名不一致
    // 出生日期与员工填写的出生日期不一致
    private void handleRuleCertTipsInfo(String formId, List<String> ruleTipsList) {
        // Independent of any AI log: it checks what was typed on the form against the candidate
        // record.
        DynamicObject data = this.getModel().getDataEntity();
        // 当前表单id；证件类型为身份证
        if (HRStringUtils.equals(formId, "hom_cancre_c")
                && data.getLong("credentialstype.id")
                == HcfCanCreConstants.CREDENTIALSTYPE_ID_IDCARD) {
            // 姓名
            String billName = data.getString("percardname");
            // Both names must be non-empty and differ for a tip; this check applies only on
            // hom_cancre_c when the credential type is the ID card.
            String candidateName = candidate.getString("name");
            if (HRStringUtils.isNotEmpty(billName) && HRStringUtils.isNotEmpty(candidateName)
                    && !HRStringUtils.equals(billName, candidateName)) {
                // 规则提示信息
                String tips = MessageFormat.format(ResManager.loadKDString(
                                "\u5458\u5de5\u5728\u8868\u5355\u4e2d\u6240\u586b\u5199\u7684\u59d3\u540d\u201c{0}\u201d\u4e0e\u57fa\u672c\u4fe1\u606f\u4e2d\u7684\u59d3\u540d\u201c{1}\u201d\u4e0d\u4e00\u81f4\u3002",
                                "CollectAiCertAuditEdit_18",
                                "hr-hom-formplugin", new Object[0]),
                        billName, candidateName);
                ruleTipsList.add(tips);
            }

            // 出生日期
            Date billBirthDay = data.getDate("birthday");
            Date candidateBirthDay = candidate.getDate("birthday");
            // Either date missing skips the check; otherwise both are compared at day precision,
            // so a time-of-day difference alone does not produce a tip.
            if (!(billBirthDay == null || candidateBirthDay == null)) {
                String billBirth = HRDateTimeUtils.format(billBirthDay, FMT_YYYYMMDD);
                String candidateBirth = HRDateTimeUtils.format(candidateBirthDay, FMT_YYYYMMDD);
                if (!HRStringUtils.equals(billBirth, candidateBirth)) {
                    // 规则提示信息
                    String tips = MessageFormat.format(ResManager.loadKDString(
                                    "\u5458\u5de5\u5728\u8868\u5355\u4e2d\u6240\u586b\u5199\u7684\u51fa\u751f\u65e5\u671f\u201c{0}\u201d\u4e0e\u57fa\u672c\u4fe1\u606f\u4e2d\u7684\u51fa\u751f\u65e5\u671f\u201c{1}\u201d\u4e0d\u4e00\u81f4\u3002",
                                    "CollectAiCertAuditEdit_19",
                                    "hr-hom-formplugin", new Object[0]),
                            billBirth, candidateBirth);
                    // Rule tips are added without a marker; `afterBindData` adds it when rendering
                    // and counts these lines directly.
                    ruleTipsList.add(tips);
                }
            }
        }
    }

    /**
     * Only the save operation is affected; all other operations pass through with just the base
     * handling.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        if ("save".equals(operate.getOperateKey())) {
            OperateOption option = operate.getOption();
            // Forwards whatever is cached under airesult_cachekey, which is the log list written
            // in collection mode or null when nothing was cached, so the save side receives the
            // recognition results.
            option.setVariableValue("airesult_cachekey", this.getPageCache().get("airesult_cachekey"));
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration, clicks on the two toggle buttons would not reach `click`.
        addClickListeners(new String[]{"open", "close"});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String btnkey = ((Control) evt.getSource()).getKey();
        // The two buttons always end in opposite visibility, so exactly one of them is offered at
        // a time, next to the panel's state.
        if (btnkey.equals("close")) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"airesultpanel"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"close"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"open"});
        } else if (btnkey.equals("open")) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"airesultpanel"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"close"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"open"});
        }
    }
}
