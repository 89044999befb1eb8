/*
 * Customizes the HR import of onboarding bills (hom_personwaitstart) and their related
 * personal-information, contract and candidate sheets by hooking into the import framework's
 * lifecycle callbacks. beforeInitValidator installs two validators that share maps through
 * args.getCustomParams(). The BEFORE-ordered one resolves, deduplicates and creates hcf_candidate
 * records from the rows' candidate column. The AFTER-ordered one records, per main entity, the
 * sheet name, the start row of each candidate id and the candidate ids of rows that already carry
 * errors. beforeCallOperation reads those maps back, rebuilds ImportBillData around each converted
 * DynamicObject, runs the per-entity validator from IMPORT_VALIDATOR_MAP, caches the candidate ids
 * of failing rows, and sets panel flags and contract links before handing the objects on; the
 * ImportLog saved under "importLog" by the first validator is what the later stages log from and
 * what afterImportComplete rewrites.
 */
package kd.hr.hom.formplugin.web.personmange.imports;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hies.api.HRImExptTemplateServiceHelper;
import kd.hr.hies.api.dto.TplSimpleInfo;
import kd.hr.hies.api.dto.TplSimpleInfos;
import kd.hr.hies.business.export.ExportHeaderWriterFormat;
import kd.hr.hom.business.application.service.impl.rule.BillContractImportValidator;
import kd.hr.hom.business.application.service.impl.rule.HcfBankValidator;
import kd.hr.hom.business.application.service.impl.rule.HcfCanPreworkValidator;
import kd.hr.hom.business.application.service.impl.rule.HcfContactValidator;
import kd.hr.hom.business.application.service.impl.rule.HcfEduExpValidator;
import kd.hr.hom.business.application.service.impl.rule.HcfFamilyValidator;
import kd.hr.hom.business.application.service.impl.rule.HcfLgabilityValidator;
import kd.hr.hom.business.application.service.impl.rule.HcfMultiRowCommonValidator;
import kd.hr.hom.business.application.service.impl.rule.OnbrdMultiImportValidator;
import kd.hr.hom.business.application.service.rule.IOnbrdImportCacheService;
import kd.hr.hom.business.domain.service.hcf.IHcfDataDomainService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.entity.DataDiv;
import kd.hr.hpfs.business.application.service.config.IFunctionVersionApplicationService;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.dto.ImportRowErrorLog;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.common.plugin.AfterCallOperationEventArgs;
import kd.hr.impt.common.plugin.AfterImportCompleteArgs;
import kd.hr.impt.common.plugin.AfterInitContextArgs;
import kd.hr.impt.common.plugin.AfterLoadStartPageEventArgs;
import kd.hr.impt.common.plugin.AfterQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeCreateHeaderColumnEventArgs;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.BeforeShowTemplateSelectListEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.hr.impt.core.validate.AbstractValidateHandler;
import kd.sdk.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.sdk.hr.hpfs.business.utils.AppParamUtil;
import kd.sdk.hr.hpfs.formplugin.chgimpplugin.PerChgNewBillTplBaseHRImportEdit;

/**
 * hr 导入
 */
public class OnbrdHRImportPlugin extends PerChgNewBillTplBaseHRImportEdit implements HRImportPlugin {

    private static final Log LOG = LogFactory.getLog(OnbrdHRImportPlugin.class);
    /**
     * Custom-param key for the map from main entity id to sheet name. The AFTER validator writes
     * it, and doBeforeCallOperation reads it to label rebuilt rows and to find that sheet's row
     * errors.
     */
    private static final String ENTITY_TO_SHEET_NAME = "entityToSheetName";
    // 无效的候选人id Set
    private static final String INVALID_CANDIDATE_IDS = "invalidCandidateIds";
    // 存放从excel里提取的候选人编号和名称 map： number, <rownum,name>
    private static final String CANDIDATE_MAP = "candidateMap";
    /**
     * Custom-param key for the map from main entity id to (candidate id to start row index).
     * doBeforeCallOperation uses it to give each converted object its Excel row, and an entity
     * missing from it skips its validator.
     */
    private static final String ENTITY_TO_CANDIDATE_MAP = "entityToCandidateMap";
    // 导入日志，传递逐行错误
    private static final String IMPORT_LOG = "importLog";

    /**
     * Validators that doBeforeCallOperation runs per entity type against the converted objects. An
     * entity name not listed here gets no extra validation at that stage. The instances are
     * static, so every import run shares them.
     */
    private static final Map<String, AbstractValidateHandler> IMPORT_VALIDATOR_MAP =
            ImmutableMap.<String, AbstractValidateHandler>builder()
                    .put("hom_personwaitstart", new OnbrdMultiImportValidator())
                    // 个人信息
                    .put("hom_caneduexp_i", new HcfEduExpValidator())
                    .put("hom_cancontact_i", new HcfContactValidator())
                    .put("hom_canfamily_i", new HcfFamilyValidator())
                    .put("hom_canbankcard_i", new HcfBankValidator())
                    .put("hom_canlgability_i", new HcfLgabilityValidator())
                    .put("hom_canprework_i", new HcfCanPreworkValidator())
                    .put("hom_rsmpatinv_i", new HcfMultiRowCommonValidator())
                    .put("hlcm_billcontractinfo", new BillContractImportValidator())
                    .build();


    @Override
    public void afterLoadStartPage(AfterLoadStartPageEventArgs args) {
    }

    /**
     * Writes the onboarding bill's header without the name sub-column of its candidate flex field;
     * headers of other entities are left as they are.
     */
    @Override
    public void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args) {
        List<ExportHeaderWriterFormat> headerWriterFormats = args.getHeaderWriterFormats();
        for (ExportHeaderWriterFormat headerWriterFormat : headerWriterFormats) {
            String enityName = headerWriterFormat.getEnityName();
            if ("hom_personwaitstart".equals(enityName)) {
                Map<String, List<String>> flexColumn = headerWriterFormat.getFlexColumn();
                // The candidate entry is assumed to exist in the flex column map of
                // hom_personwaitstart.
                List<String> candidate = flexColumn.get("candidate");
                candidate.remove("candidate.name");
            }
        }
    }

    @Override
    public void afterInitContext(AfterInitContextArgs args) {
        // 启用顺序入库
        args.setEnableSequenceInstore(true);
    }


    /**
     * Narrows reference lookups for two base data types. Each gets a fixed filter, and when the
     * framework supplies source conditions, a second filter built by getSourceQFilter is passed
     * alongside it. Any other base data name keeps the framework's filters.
     */
    @Override
    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
        List<Map<String, Object>> sourceCondition = args.getSourceCondition();
        String baseDataName = args.getBaseDataName();
        switch (baseDataName) {
            case "hpfs_chgaction":
                // The conditions are chained with and(), so a change action must match the bill
                // source, the change event value, the enable flag and the status all at once.
                QFilter qFilter = new QFilter("mulbillsource.fbasedataid", "=", "hom_onbrdinfo");
                qFilter.and(new QFilter("chgcategory.chgevent", "=", 1010));
                qFilter.and(new QFilter("enable", "=", "1"));
                qFilter.and(new QFilter("status", "=", "C"));
                // A null or empty source condition list sends only the fixed filter, so
                // getSourceQFilter is never asked to build from nothing, where it would return
                // null.
                if (sourceCondition != null && sourceCondition.size() > 0) {
                    args.setFilters(new QFilter[]{qFilter, getSourceQFilter(sourceCondition)});
                } else {
                    args.setFilters(new QFilter[]{qFilter});
                }
                break;
            case "hbss_postype":
                QFilter postTypeQFilter = new QFilter("postcategory", "=", 1010);
                if (sourceCondition != null && sourceCondition.size() > 0) {
                    args.setFilters(new QFilter[]{postTypeQFilter, getSourceQFilter(sourceCondition)});
                } else {
                    args.setFilters(new QFilter[]{postTypeQFilter});
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds one filter from the source conditions. Within each condition, the entries of its
     * "val" map are ANDed as equality checks, and the conditions are ORed together. For example
     * [{val:{number:A, name:x}}, {val:{number:B}}] gives (number=A and name=x) or (number=B).
     * Returns null when the list is empty.
     */
    private QFilter getSourceQFilter(List<Map<String, Object>> sourceCondition) {
        QFilter qFiber = null;
        for (Map<String, Object> map : sourceCondition) {
            // Each condition is cast on the assumption that its field/value pairs sit in a map
            // under "val".
            Map<String, Object> valMap = (Map<String, Object>) map.get("val");
            QFilter qFilterTemp = null;
            for (Map.Entry<String, Object> e : valMap.entrySet()) {
                if (qFilterTemp == null) {
                    qFilterTemp = new QFilter(e.getKey(), "=", e.getValue());
                } else {
                    qFilterTemp.and(e.getKey(), "=", e.getValue());
                }
            }
            if (qFiber == null) {
                qFiber = qFilterTemp;
            } else {
                qFiber.or(qFilterTemp);
            }
        }
        return qFiber;
    }

    /**
     * For hcf_candidate lookups not made by the import itself, the results are set to null, so
     * candidate reference data is returned only while rows are being imported.
     */
    @Override
    public void afterQueryRefBd(AfterQueryRefBdEventArgs args) {
        if (!args.isImportInvoke() && "hcf_candidate".equals(args.getBaseDataName())) {
            args.setDatas(null);
        }
    }

    /**
     * Installs the two row validators. The four maps are read from custom params, or are fresh
     * empty maps when absent, and the anonymous validators capture them. Both validators, and the
     * later puts back into custom params, therefore work on the same instances.
     */
    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        // 存放从excel里提取的候选人编号和名称 map： number, <rownum,name>
        final Map<String, Tuple<Integer, String>> candidateMap =
                (Map<String, Tuple<Integer, String>>) args.getCustomParams().getOrDefault(CANDIDATE_MAP, Maps.newHashMap());
        // 无效的候选人id Set
        final Map<String, Set<Long>> invalidCandidateIds =
                (Map<String, Set<Long>>) args.getCustomParams().getOrDefault(INVALID_CANDIDATE_IDS, Maps.newHashMap());
        final Map<String, String> entityToSheetName =
                (Map<String, String>) args.getCustomParams().getOrDefault(ENTITY_TO_SHEET_NAME, Maps.newHashMap());
        final Map<String, Map<Long, Integer>> entityToCandidateMap =
                (Map<String, Map<Long, Integer>>) args.getCustomParams().getOrDefault(ENTITY_TO_CANDIDATE_MAP, Maps.newHashMap());

        // Template number of this import. The BEFORE validator uses it to check whether the chosen
        // template includes the candidate field.
        String tplNumber = args.getContext().getTplNumber();
        args.setValidator(ValidatorEnum.EXISTS_VALIDATOR, new AbstractValidateHandler()
        {

            // Registered with the BEFORE order, while the CUSTOM validator below uses AFTER. The
            // candidate data this validator creates and writes into the rows is what the AFTER one
            // later reads as candidate ids.
            @Override
            public ValidatorOrderEnum setValidatorRole() {
                return ValidatorOrderEnum.BEFORE;
            }

            // Only rows carrying a hom_personwaitstart object take part; rows of other sheets pass
            // through untouched. The ImportLog is stored once, under the same key as IMPORT_LOG,
            // so the first log passed in is the one later stages read.
            @Override
            public void validate(List<ImportBillData> billDataList, ImportLog importLog) {
                LOG.info("EXISTS_VALIDATOR validate start, billDataList.size={}", billDataList == null ? 0 : billDataList.size());
                // A null batch returns before the log is stored, so a run that only ever sees null
                // batches leaves no log for the later stages.
                if (billDataList == null) {
                    return;
                }
                args.getCustomParams().putIfAbsent("importLog", importLog);
                List<ImportBillData> onbrdBillRowdatas = billDataList.stream().filter(billData ->
                        billData.getData().containsKey("hom_personwaitstart")).collect(Collectors.toList());
                onbrdValidate(onbrdBillRowdatas, importLog);
                // Publishes the collected candidate numbers into custom params, keyed under
                // CANDIDATE_MAP.
                args.getCustomParams().put(CANDIDATE_MAP, candidateMap);
                logImportLogErrors("EXISTS_VALIDATOR", importLog);
            }

            // For each row, checks the cadre fields, then reads or creates the candidate,
            // collecting plain numbers in candidateMap and brand-new candidate objects in
            // candidateNewList. After the loop, the numbers are checked against the database, all
            // new candidates are saved in one call, and numbers assigned to generated candidates
            // are written back into the row JSON.
            private void onbrdValidate(List<ImportBillData> importBillDataList, ImportLog importLog) {
                // An empty or null list does nothing, which also keeps the get(0) below from
                // failing.
                if (CollectionUtils.isEmpty(importBillDataList)) {
                    return;
                }

                List<DynamicObject> candidateNewList = new ArrayList<>(16);
                // The sheet name comes from the first row, and every database duplicate error from
                // getCandidateNewList is written to this sheet.
                String sheetName = importBillDataList.get(0).getSheetName();
                TplSimpleInfo tplInfo = getTplInfo(tplNumber);
                // A return inside the lambda only skips the current row; later rows are still
                // processed.
                importBillDataList.forEach(rowdata -> {
                    boolean flag = true;
                    JSONObject onbrdBillJson = rowdata.getData().getJSONObject("hom_personwaitstart");
                    // 校验干部信息
                    boolean isCadre = Boolean.TRUE.equals(onbrdBillJson.getBoolean("iscadre"));
                    JSONObject cadreType = onbrdBillJson.getJSONObject("cadretype");
                    String appDispatchNum = onbrdBillJson.getString("appdispatchnum");
                    // Cadre check: every error message from the domain service is logged against
                    // the row's start-to-end range, and the row is then left out of candidate
                    // handling entirely.
                    DataDiv<Object> dataDiv = IOnbrdBillDomainService.getInstance().validateImportCadreInfo(isCadre, cadreType, appDispatchNum);
                    if (!HRCollUtil.isEmpty(dataDiv.getErrMsgs())) {
                        for (String errMsg : dataDiv.getErrMsgs()) {
                            importLog.writeRowLog(rowdata.getSheetName(), rowdata.getStartIndex(), rowdata.getEndIndex(), errMsg);
                        }
                        flag = false;
                    }
                    // 候选人校验
                    if (!flag) {
                        return;
                    }
                    Object candidateJson = onbrdBillJson.get("candidate");
                    DynamicObject candidateObject = null;
                    // When the template includes the candidate field but the cell is empty, a
                    // placeholder candidate is generated. generateCandidate puts a JSON object
                    // into the row, so candidateJson is read again.
                    if (candidateJson == null && tplInfo != null && tplInfo.getCheckedFields().contains("candidate")) {
                        // 模板包含候选人但未填写时，生成新的候选人
                        candidateObject = generateCandidate(onbrdBillJson);
                        candidateJson = onbrdBillJson.get("candidate");
                    }
                    // A value of exactly "##" is treated as empty as well.
                    if (candidateJson == null || "##".equals(candidateJson)) {
                        // 如果候选人为空，则不进行候选人的校验
                        return;
                    }
                    String candidateNum;
                    String candidateName;
                    // A resolved reference arrives as a JSON object. The name is read under the
                    // current language tag and falls back to the ba_em_name field. A missing
                    // number means a new candidate is generated carrying that name.
                    if (candidateJson instanceof JSONObject) {
                        candidateNum = ((JSONObject) candidateJson).getString("number");
                        candidateName = ((JSONObject) candidateJson).getString(Lang.get().getLangTag());
                        if (HRStringUtils.isEmpty(candidateName)) {
                            Object employeeName = onbrdBillJson.get("ba_em_name");
                            if (employeeName instanceof JSONObject) {
                                candidateName = ((JSONObject) employeeName).getString(Lang.get().name());
                            }
                        }
                        if (HRStringUtils.isEmpty(candidateNum)) {
                            candidateObject = generateCandidate(onbrdBillJson);
                            candidateObject.set("name", candidateName);
                        }
                    } else {
                        // Otherwise the cell text has the form number##name; for example
                        // "C001##Li" gives number C001 and name Li.
                        String[] split = candidateJson.toString().split("##");
                        candidateNum = split.length > 0 ? split[0] : "";
                        candidateName = split.length > 1 ? split[1] : null;
                    }
                    // candidateMap holds the numbers already recorded in this validation. A row
                    // repeating a number gets a duplicate error and is neither recorded again nor
                    // created.
                    Tuple<Integer, String> recordFromExcel = candidateMap.get(candidateNum);
                    if (recordFromExcel != null) {
                        importLog.writeRowLog(rowdata.getSheetName(), rowdata.getStartIndex(), rowdata.getEndIndex(),
                                ResManager.loadKDString("拟入职人员编号重复;", "OnbrdImportInitServiceImpl_1", "hr-hom-business"));
                    } else if (candidateObject == null) {
                        // This branch is reached only by text cells. A blank number part is
                        // rejected; a non-blank one is stored with the row's start index and name
                        // for the database check.
                        if (HRStringUtils.isEmpty(candidateNum)) {
                            importLog.writeRowLog(rowdata.getSheetName(), rowdata.getStartIndex(), rowdata.getEndIndex(),
                                    ResManager.loadKDString("拟入职人员编号不能为空;", "OnbrdImportInitServiceImpl_2", "hr-hom-business"));
                            return;
                        }
                        // 拟入职人员编号不为空
                        candidateMap.put(candidateNum, Tuple.create(rowdata.getStartIndex(), candidateName));
                    } else {
                        // A generated candidate takes the row's name, even when that name is null
                        // or blank, and is queued for saving.
                        candidateObject.set("name", candidateName);
                        candidateNewList.add(candidateObject);
                    }
                });
                LOG.info("candidateMap from excel:{}", candidateMap);

                // Numbers that match no database record come back as new candidates and are saved
                // together with the generated ones.
                candidateNewList.addAll(getCandidateNewList(candidateMap, sheetName, importLog));
                if (!CollectionUtils.isEmpty(candidateNewList)) {
                    // Every new candidate is passed to saveCandidate at once. The returned map
                    // feeds handlerEmptyHcfNumberImport, which copies the numbers given to
                    // generated candidates back into their rows.
                    Map<String, DynamicObject> saveCandidateResult = IHcfDataDomainService.getInstance().
                            saveCandidate(candidateNewList.toArray(new DynamicObject[]{}));

                    List<Long> candidateId = candidateNewList.stream().map(candidateInfo -> candidateInfo.getLong("id")).collect(Collectors.toList());
                    LOG.info("---- after save_new_candidateIds:{}-----", candidateId);
                    // 如果没有编号的候选人更新编号到导入数据集合
                    handlerEmptyHcfNumberImport(importBillDataList, saveCandidateResult, importLog);
                }
            }

            // Looks up the hom_personwaitstart template whose number matches. It returns null when
            // none does, and empty candidate cells are then skipped instead of generated.
            private TplSimpleInfo getTplInfo(String tplNumberStr) {
                TplSimpleInfos tplSimpleInfos = HRImExptTemplateServiceHelper.queryTplInfos("hom_personwaitstart");
                List<TplSimpleInfo> entityTpls = tplSimpleInfos.getEntityTpls();
                // getNumber() is called on each template, so the lookup relies on every template
                // having a number.
                return entityTpls.stream().filter(tplSimpleInfo -> tplSimpleInfo.getNumber().equals(tplNumberStr)).findFirst().orElse(null);
            }

            // Matches rows to saved candidates through the temporary id that generateCandidate put
            // in the candidate JSON. A saved candidate with a non-empty number fills that number
            // into the row. Otherwise the row gets the error asking for a manual number or a
            // number rule. Candidate objects without a temporary id are not matched.
            private void handlerEmptyHcfNumberImport(List<ImportBillData> importBillDataList, Map<String, DynamicObject> saveCandidateResult, ImportLog importLog) {
                if (saveCandidateResult == null || saveCandidateResult.isEmpty()) {
                    return;
                }
                Collection<DynamicObject> values = saveCandidateResult.values();
                // Keyed by candidate id; if two saved objects share an id, the later one is kept.
                Map<Long, DynamicObject> dynamicObjectMap = values.stream().collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (v1, v2) -> v2));
                importBillDataList.forEach(rowdata -> {
                    JSONObject onbrdBillJson = rowdata.getData().getJSONObject("hom_personwaitstart");
                    Object candiateObj = onbrdBillJson.get("candidate");
                    if (candiateObj instanceof JSONObject) {
                        JSONObject candiateJson = (JSONObject) candiateObj;
                        Object id = candiateJson.get("$#hcf_temp_id");
                        if (id != null) {
                            DynamicObject dynamicObject = dynamicObjectMap.get(Long.parseLong(id.toString()));
                            if (dynamicObject != null && HRStringUtils.isNotEmpty(dynamicObject.getString("number"))) {
                                // 匹配上候选人
                                candiateJson.put("number", dynamicObject.getString("number"));
                            } else {
                                importLog.writeRowLog(rowdata.getSheetName(), rowdata.getStartIndex(), rowdata.getEndIndex(),
                                        ResManager.loadKDString("拟入职人员编号必填，请手动维护或者至【基础服务员>公共设置>编码规则配置>HR基础服务云>拟入职人员】里维护拟入职人员编号规则;", "OnbrdImportInitServiceImpl_3",
                                                "hr-hom-business"));
                            }
                        }
                        candiateJson.remove("$#hcf_temp_id");
                    }
                });
            }

            // Builds an unsaved hcf_candidate whose id is taken in advance. The row's candidate
            // value is replaced by a JSON object holding that id under "$#hcf_temp_id", plus the
            // "$imptattr" marker naming number. The pre-set id is what lets
            // handlerEmptyHcfNumberImport find this row again after saving.
            private DynamicObject generateCandidate(JSONObject onbrdBillJson) {
                DynamicObject dynamicObject = new DynamicObject(MetadataServiceHelper.getDataEntityType("hcf_candidate"));
                JSONObject jsonObject = new JSONObject();
                // 遇到编码规则，传递自定义的属性
                jsonObject.put("$imptattr", "number");
                long id = ORM.create().genLongId("hcf_candidate");
                jsonObject.put("$#hcf_temp_id", id);
                dynamicObject.set("id", id);
                onbrdBillJson.put("candidate", jsonObject);
                return dynamicObject;
            }

            /**
             * 校验excel中的候选人编号，返回需要新建的候选人
             */
            private List<DynamicObject> getCandidateNewList(Map<String, Tuple<Integer, String>> candidateMap, String sheetName, ImportLog importLogger) {
                // Two queries cover the whole map: one looks up candidates by number, and the next
                // finds onboarding bills that already point at the candidates found.
                QFilter qFilter = new QFilter("number", "in", candidateMap.keySet());
                Map<String, DynamicObject> candidateFromDBMap = IHcfDataDomainService.getInstance()
                        .queryCandidate("number , id ", new QFilter[]{qFilter});

                Set<Long> candidateIdSet = new HashSet<>(candidateFromDBMap.size());
                for (Map.Entry<String, DynamicObject> entry: candidateFromDBMap.entrySet()) {
                    Long candidateId = entry.getValue().getLong("id");
                    candidateIdSet.add(candidateId);
                }

                QFilter onBrdBillFilter = new QFilter("candidate.id", "in", candidateIdSet);
                DynamicObject[] onBrdBillArr = IOnbrdBillDomainService.getInstance().queryOriginalArray("id , candidate.id", new QFilter[]{onBrdBillFilter});
                Set<Long> noValidateSet = new HashSet<>(onBrdBillArr.length);
                for (DynamicObject dy: onBrdBillArr) {
                    noValidateSet.add(dy.getLong("candidate.id"));
                }
                List<DynamicObject> candidateNewList = new ArrayList<>(candidateMap.size());
                // Example: numbers C1, C2 and C3, where the database has C1 with no bill and C2
                // with a bill. C1 is reused as it is, C2 gets a duplicate error on its recorded
                // row, and C3 becomes a new candidate with a fresh id, the name from Excel and
                // number C3.
                for (Map.Entry<String, Tuple<Integer, String>> entry: candidateMap.entrySet()) {
                    String number = entry.getKey();
                    Tuple<Integer, String> recordTuple = entry.getValue();
                    DynamicObject candidateDy = candidateFromDBMap.get(number);
                    // The id is read only when the database returned a candidate for this number;
                    // otherwise it stays null and the number counts as new.
                    Long candidateId = !HRObjectUtils.isEmpty(candidateDy) ? candidateDy.getLong("id") : null;
                    // 已存在且没有拟入职单的候选人直接使用；已有拟入职单的提示编号重复
                    if (!HRObjectUtils.isEmpty(candidateDy) && !noValidateSet.contains(candidateId)) {
                        continue;
                    }
                    if (!HRObjectUtils.isEmpty(candidateDy)) {
                        // The start index is also used as the end index, because only the row
                        // where the number was first seen is kept.
                        importLogger.writeRowLog(sheetName, recordTuple.item1, recordTuple.item1,
                                ResManager.loadKDString("拟入职人员编号重复;", "OnbrdImportInitServiceImpl_1", "hr-hom-business"));
                    } else {
                        DynamicObject candidateNew = new DynamicObject(MetadataServiceHelper.getDataEntityType("hcf_candidate"));
                        candidateNew.set("id", ORM.create().genLongId("hcf_candidate"));
                        candidateNew.set("name", recordTuple.item2);
                        candidateNew.set("number", number);
                        candidateNewList.add(candidateNew);
                    }
                }

                if (candidateFromDBMap != null && !candidateFromDBMap.isEmpty()) {
                    LOG.info("candidateFromDBMap:{}", candidateFromDBMap.keySet());
                }
                return candidateNewList;
            }
        });
        // This AFTER-ordered validator makes no checks of its own. For the rows of every main
        // entity it records where each candidate sits and which candidates belong to rows that
        // already have errors, for use in doBeforeCallOperation.
        args.setValidator(ValidatorEnum.CUSTOM_VALIDATOR, new AbstractValidateHandler()
        {

            @Override
            public ValidatorOrderEnum setValidatorRole() {
                return ValidatorOrderEnum.AFTER;
            }

            @Override
            public void validate(List<ImportBillData> billDataList, ImportLog importLog) {
                LOG.info("CUSTOM_VALIDATOR validate start, billDataList.size={}", billDataList == null ? 0 : billDataList.size());
                if (billDataList == null) {
                    return;
                }
                // Unlike the BEFORE validator, this loop covers rows of every main entity, not
                // only onboarding bills.
                for (ImportBillData billData : billDataList) {
                    String mainEntityId = billData.getMainEntityId();
                    // One sheet name is kept per main entity; when an entity spans several sheets,
                    // the sheet of its last row wins.
                    entityToSheetName.put(mainEntityId, billData.getSheetName());

                    // 构建候选人id集合
                    Object candidate = billData.getData().getJSONObject(mainEntityId).get("candidate");
                    // Only resolved candidates (JSON objects with an id) are indexed. For example,
                    // candidate id 101 on a row starting at 5 gives
                    // entityToCandidateMap[entity][101] = 5. A later row with the same candidate
                    // overwrites the index.
                    if (candidate instanceof JSONObject) {
                        Map<Long, Integer> mapTemp = entityToCandidateMap.getOrDefault(mainEntityId, Maps.newHashMap());
                        Long id = ((JSONObject) candidate).getLong("id");
                        if (null != id) {
                            mapTemp.put(id, billData.getStartIndex());
                        }
                        entityToCandidateMap.put(mainEntityId, mapTemp);
                    }

                }

                // 收集出错行对应的候选人id
                ConcurrentHashMap<String, ConcurrentHashMap<Integer, ImportRowErrorLog>> rowErrors = importLog.getRowErrors();
                Set<Long> allErrorCandidateIds = Sets.newHashSetWithExpectedSize(rowErrors.size());
                // 按页签分组
                Map<String, List<ImportBillData>> collect = billDataList.stream().collect(Collectors.groupingBy(ImportBillData::getSheetName));
                // Row errors are keyed by sheet name and then by row start index. A row counts as
                // failed when its sheet's error map contains its start index, and its candidate id
                // then goes into invalidCandidateIds for its entity.
                for (Map.Entry<String, ConcurrentHashMap<Integer, ImportRowErrorLog>> e : rowErrors.entrySet()) {
                    String sheetName = e.getKey();
                    ConcurrentHashMap<Integer, ImportRowErrorLog> value = e.getValue();
                    List<ImportBillData> importBillDataList = collect.get(sheetName);
                    if (!collect.containsKey(sheetName)) {
                        continue;
                    }
                    for (ImportBillData billData : importBillDataList) {
                        String mainEntityId = billData.getMainEntityId();
                        Object candidate = billData.getData().getJSONObject(mainEntityId).get("candidate");
                        if (value.containsKey(billData.getStartIndex()) && candidate instanceof JSONObject) {
                            Set<Long> set = invalidCandidateIds.getOrDefault(mainEntityId, Sets.newHashSet());
                            set.add(((JSONObject) candidate).getLong("id"));
                            invalidCandidateIds.put(mainEntityId, set);
                            allErrorCandidateIds.addAll(set);
                        }
                    }
                }
                // The maps are put back into custom params so that doBeforeCallOperation, which
                // runs as a separate callback, can read them.
                args.getCustomParams().put(ENTITY_TO_SHEET_NAME, entityToSheetName);
                // 存放无效候选人id
                args.getCustomParams().put(INVALID_CANDIDATE_IDS, invalidCandidateIds);
                args.getCustomParams().put(ENTITY_TO_CANDIDATE_MAP, entityToCandidateMap);
                logImportLogErrors("CUSTOM_VALIDATOR", importLog);
            }
        });

    }

    /**
     * A runtime failure is logged and rethrown unchanged, so the operation still fails; row errors
     * are logged only when the call completes.
     */
    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        LOG.info("beforeCallOperation start");
        try {
            doBeforeCallOperation(args);
        } catch (RuntimeException e) {
            LOG.error("beforeCallOperation error, import will fail without row log", e);
            throw e;
        }
        logImportLogErrors("beforeCallOperation", (ImportLog) args.getCustomParams().get(IMPORT_LOG));
    }

    /**
     * Reads back the maps the validators stored. If the AFTER validator never stored them,
     * entityToCandidateMap is null and every entity skips its validator.
     */
    private void doBeforeCallOperation(BeforeCallOperationEventArgs args) {
        // 导入日志，传递逐行错误
        ImportLog importLog = (ImportLog) args.getCustomParams().get(IMPORT_LOG);
        final Map<String, Map<Long, Integer>> entityToCandidateMap =
                (Map<String, Map<Long, Integer>>) args.getCustomParams().get(ENTITY_TO_CANDIDATE_MAP);
        final Map<String, String> entityToSheetName =
                (Map<String, String>) args.getCustomParams().get(ENTITY_TO_SHEET_NAME);
        List<DynamicObject> dynamicList = Lists.newArrayListWithExpectedSize(10);
        // Flattens whichever form the framework handed over into one list, then groups it by
        // entity name so each group can be matched to IMPORT_VALIDATOR_MAP.
        dynamicList = getDynamicObjects(args, dynamicList);
        Map<String, List<DynamicObject>> map = dynamicList.stream()
                .collect(Collectors.groupingBy(dy -> dy.getDynamicObjectType().getName()));
        // 构建 candidateId -> orgId 映射，用于动态对象数据的orgId设置
        Map<Long, Long> candidateToOrgId = buildCandidateToOrgId(map);
        Set<Long> allErrorCandidateIds = Sets.newHashSetWithExpectedSize(dynamicList.size());
        map.forEach((key, value) -> {
            // Entity groups without a registered validator are neither validated nor added to the
            // error cache, but stay in the list that is handed on.
            AbstractValidateHandler importValidator = IMPORT_VALIDATOR_MAP.get(key);
            if (importValidator == null) {
                return;
            }
            // Without a candidate index, the group's objects cannot be mapped back to Excel rows,
            // so its validator is not run.
            Map<Long, Integer> candidateIdToIndex = entityToCandidateMap != null ? entityToCandidateMap.get(key) : null;
            if (candidateIdToIndex == null) {
                LOG.warn("beforeCallOperation: candidateIdToIndex is null for entity={}, skip validator", key);
                return;
            }
            // Each converted object is wrapped as an ImportBillData whose data holds the object
            // under "$dy" and its row under "$rownum", plus its bill's org under "$orgid" when
            // that org is known. The row comes from the candidate index; an object whose candidate
            // was not indexed gets start and end index 0.
            List<ImportBillData> billDataList = value.stream()
                    .filter(dynamicObject -> dynamicObject != null)
                    .map(dynamicObject -> {
                        Long candidateId = dynamicObject.getLong("candidate.id");
                        Integer rownum = candidateIdToIndex.get(candidateId);
                        if (rownum == null) {
                            LOG.warn("beforeCallOperation: no rownum for candidateId={}, entity={}", candidateId, key);
                        }
                        ImportBillData billData = new ImportBillData();
                        JSONObject data = new JSONObject();
                        data.put("$dy", dynamicObject);
                        data.put("$rownum", rownum);
                        // 设置orgId到data中
                        Long orgId = candidateToOrgId.get(candidateId);
                        if (orgId != null) {
                            data.put("$orgid", orgId);
                        }
                        billData.setData(data);
                        billData.setMainEntityId(key);
                        billData.setSheetName(entityToSheetName.get(key));
                        billData.setStartIndex(rownum != null ? rownum : 0);
                        billData.setEndIndex(rownum != null ? rownum : 0);
                        return billData;
                    })
                    .collect(Collectors.toList());
            LOG.info("beforeCallOperation: entity={}, validator={}, billDataList.size={}",
                    key, importValidator.getClass().getSimpleName(), billDataList.size());
            // A validator failure is logged with the entity and validator names and rethrown,
            // which ends the operation.
            try {
                importValidator.validate(billDataList, importLog);
            } catch (RuntimeException e) {
                LOG.error("beforeCallOperation validator error, entity={}, validator={}",
                        key, importValidator.getClass().getSimpleName(), e);
                throw e;
            }
            // 将出错行对应的候选人id放入缓存
            ConcurrentHashMap<String, ConcurrentHashMap<Integer, ImportRowErrorLog>> rowErrors = importLog.getRowErrors();
            // With no row errors at all, or none on this entity's sheet, nothing is cached for
            // this entity.
            if (rowErrors == null) {
                return;
            }
            // Errors are looked up on the entity's sheet, and candidate ids whose recorded row has
            // an error there go to the cache service. For example, an index of {101→5, 102→7} with
            // an error on row 7 caches {102}.
            ConcurrentHashMap<Integer, ImportRowErrorLog> sheetErrors = rowErrors.get(entityToSheetName.get(key));
            if (sheetErrors == null || sheetErrors.isEmpty()) {
                return;
            }
            Set<Integer> logIndex = sheetErrors.keySet();
            Set<Long> errorCandidateIds = candidateIdToIndex.entrySet().stream()
                    .filter(entry -> logIndex.contains(entry.getValue()))
                    .map(Map.Entry::getKey).collect(Collectors.toSet());
            allErrorCandidateIds.addAll(errorCandidateIds);
            IOnbrdImportCacheService.getInstance().putNewCandidateIdsToCache(errorCandidateIds);
        });

        // Runs after validation, on the framework's original object structure rather than on the
        // flattened list.
        onBrdConvertDynamicObjects(args);
        // setShowPanelFlags must come before fillBillContractRelation. The first sets
        // ishandlecontract from the org parameter on every bill, and the second then forces it to
        // true on bills that have an imported contract.
        setShowPanelFlags(map);
        fillBillContractRelation(map);
        LOG.info("beforeCallOperation dynamicObjects size:{}", dynamicList.size());
        // The flattened list replaces the framework's objects. It holds the same instances changed
        // above, so the flags and contract links go along with them.
        args.setDynamicObjects(dynamicList.toArray(new DynamicObject[]{}));
    }

    /**
     * Links each imported contract to the onboarding bill of the same candidate. The bill is
     * marked to show and handle the contract, and the contract takes the bill's id, bill number
     * and org plus fixed business values. Contracts without a matching bill are left unchanged.
     */
    private void fillBillContractRelation(Map<String, List<DynamicObject>> entityToDynamicMap) {
        List<DynamicObject> contractDys = entityToDynamicMap.get("hlcm_billcontractinfo");
        if (CollectionUtils.isEmpty(contractDys)) {
            return;
        }
        List<DynamicObject> onbrdBillDys = entityToDynamicMap.get("hom_personwaitstart");
        if (CollectionUtils.isEmpty(onbrdBillDys)) {
            LOG.warn("fillBillContractRelation: no onbrd bill in import data, skip");
            return;
        }
        // Bills without a candidate (id 0) are skipped; when two bills share a candidate, the
        // later one is used.
        Map<Long, DynamicObject> candidateToOnbrdMap = Maps.newHashMapWithExpectedSize(onbrdBillDys.size());
        for (DynamicObject onbrdBillDy : onbrdBillDys) {
            long candidateId = onbrdBillDy.getLong("candidate.id");
            if (candidateId == 0) {
                continue;
            }
            candidateToOnbrdMap.put(candidateId, onbrdBillDy);
        }
        for (DynamicObject contractDy : contractDys) {
            long candidateId = contractDy.getLong("candidate.id");
            DynamicObject onbrdInfo = candidateToOnbrdMap.get(candidateId);
            if (onbrdInfo == null) {
                LOG.warn("fillBillContractRelation: no onbrd bill for candidateId={}, skip", candidateId);
                continue;
            }
            onbrdInfo.set("isshowcontract", true);
            onbrdInfo.set("ishandlecontract", true);
            contractDy.set("bussinessid", onbrdInfo.getLong("id"));
            contractDy.set("biznumber", onbrdInfo.getString("billno"));
            contractDy.set("bizentity", "hom_onbrdinfo");
            contractDy.set("sourcebillstatus", "0");
            contractDy.set("initdatasource", "3");
            contractDy.set("businesstype", BusinessTypeEnum.NEW.getCombKey());
            contractDy.set("protocoltype", "1");
            contractDy.set("ermanorg", onbrdInfo.get("org"));
            fillEntryOperatorDefaults(contractDy);
        }
    }

    /**
     * Fills a blank operator and a blank operation date on each contract entry, using the current
     * user and one timestamp shared by all entries. Values already present are kept.
     */
    private void fillEntryOperatorDefaults(DynamicObject contractDy) {
        DynamicObjectCollection entries = contractDy.getDynamicObjectCollection("entryentity");
        if (entries == null || entries.isEmpty()) {
            return;
        }
        // The user and the timestamp are read once per contract, before its entries are walked.
        long currUserId = RequestContext.get().getCurrUserId();
        Date opDate = new Date();
        for (DynamicObject entry : entries) {
            if (entry.get("opperson") == null) {
                entry.set("opperson_id", currUserId);
            }
            if (entry.getDate("opdate") == null) {
                entry.set("opdate", opDate);
            }
        }
    }

    /**
     * Maps candidate id to the bill's org id. Bills with candidate id 0 are skipped, and a
     * repeated candidate keeps the org of the later bill. Returns an empty map when no onboarding
     * bill is imported.
     */
    private Map<Long, Long> buildCandidateToOrgId(Map<String, List<DynamicObject>> entityToDynamicMap) {
        List<DynamicObject> onbrdBillDys = entityToDynamicMap.get("hom_personwaitstart");
        if (CollectionUtils.isEmpty(onbrdBillDys)) {
            return Maps.newHashMap();
        }
        Map<Long, Long> candidateToOrgId = Maps.newHashMapWithExpectedSize(onbrdBillDys.size());
        for (DynamicObject dy : onbrdBillDys) {
            long candidateId = dy.getLong("candidate.id");
            if (candidateId == 0) {
                continue;
            }
            candidateToOrgId.put(candidateId, dy.getLong("org_id"));
        }
        return candidateToOrgId;
    }

    /**
     * Reads the contract and salary parameters once, for the org of the first bill only, and
     * applies them to every bill. Salary handling is on when either salary parameter is on.
     */
    private void setShowPanelFlags(Map<String, List<DynamicObject>> entityToDynamicMap) {
        List<DynamicObject> onbrdBillDys = entityToDynamicMap.get("hom_personwaitstart");
        if (CollectionUtils.isEmpty(onbrdBillDys)) {
            return;
        }
        long orgId = onbrdBillDys.get(0).getLong("org_id");
        boolean contractEnabled = AppParamUtil.getHpfsAppParamOfBoolean(orgId, "contract_onbrd");
        boolean salaryEnabled = AppParamUtil.getHpfsAppParamOfBoolean(orgId, "salary_comp_onbrd")
                || AppParamUtil.getHpfsAppParamOfBoolean(orgId, "salary_nocomp_onbrd");
        for (DynamicObject onbrdBillDy : onbrdBillDys) {
            onbrdBillDy.set("ishandlecontract", contractEnabled);
            onbrdBillDy.set("ishandlesalary", salaryEnabled);
        }
    }

    /**
     * Accepts either a DynamicObject[] or an Object[] of maps whose List values hold
     * DynamicObjects. For an array, the passed list is replaced by a fixed-size view of that
     * array. For maps, the objects are appended to the passed list, and map values that are not
     * lists are ignored.
     */
    private List<DynamicObject> getDynamicObjects(BeforeCallOperationEventArgs args, List<DynamicObject> dynamicList) {
        Object object = args.getDynamicObjects();
        if (object instanceof DynamicObject[]) {
            DynamicObject[] dynamicObjects = (DynamicObject[])object;
            dynamicList = Arrays.asList(dynamicObjects);
        }else {
            Object[] dynamicObjects = (Object[])object;
            for (Object obj : dynamicObjects) {
                Map<String, Object> objMap = (Map<String, Object>) obj;
                for (Map.Entry<String, Object> entry : objMap.entrySet()) {
                    if (entry.getValue() instanceof List) {
                        List<DynamicObject> dyColl = (List<DynamicObject>) entry.getValue();
                        for (DynamicObject dy : dyColl) {
                            dynamicList.add(dy);
                        }
                    }
                }
            }
        }
        return dynamicList;
    }

    /**
     * Passes the framework's objects to the inherited convertDynamicObjects, together with the set
     * of field names present in the imported rows. For a plain array the field set is always
     * filled. For the map form it is filled only once an entity with a bb_em_tid property is met,
     * and the same set is then passed for every following entity.
     */
    private void onBrdConvertDynamicObjects(BeforeCallOperationEventArgs args){

        Set<String> importFields = new HashSet<>();
        Object object = args.getDynamicObjects();
        if (object instanceof DynamicObject[]) {
            DynamicObject[] billDys = (DynamicObject[]) object;
            if (billDys.length <= 0){
                return;
            }
            setEntityFields(importFields, args.getImportBillDatas());
            DataEntityPropertyCollection properties = billDys[0].getDataEntityType().getProperties();
            if (properties.containsKey("bb_em_tid")) {
                setEntityFields(importFields, args.getImportBillDatas());
            }
            convertDynamicObjects(billDys, importFields);
        } else if (object != null) {
            Object[] dynamicObjects = (Object[])object;
            if (dynamicObjects.length <= 0){
                return;
            }
            for (Object obj : dynamicObjects) {
                Map<String, Object> objMap = (Map<String, Object>) obj;
                for (Map.Entry<String, Object> entry : objMap.entrySet()) {
                    if (entry.getValue() instanceof List) {
                        List<DynamicObject> billDys = (List<DynamicObject>) entry.getValue();
                        if (HRCollUtil.isEmpty(billDys)) {
                            LOG.warn("getDynamicObjects billDys is empty:{}", entry.getKey());
                            continue;
                        }
                        DataEntityPropertyCollection properties = billDys.get(0).getDataEntityType().getProperties();
                        if (properties.containsKey("bb_em_tid")) {
                            setEntityFields(importFields, args.getImportBillDatas());
                        }
                        convertDynamicObjects(billDys.toArray(new DynamicObject[]{}), importFields);
                    }
                }
            }
        }
    }




    /**
     * Fills the set only while it is empty, using the union of the keys of every row's main-entity
     * JSON; calls made after that do nothing. For example, rows with keys {a,b} and {b,c} give
     * {a,b,c}.
     */
    private void setEntityFields(Set<String> entityFieldSet, List<ImportBillData> importBillDatas){
        if (entityFieldSet.size() < 1) {
            importBillDatas.forEach(importBillData -> {
                JSONObject data = importBillData.getData();
                String entityId = importBillData.getMainEntityId();
                JSONObject jsonObject = (JSONObject) data.get(entityId);
                entityFieldSet.addAll(jsonObject.keySet());
            });
        }
    }

    /**
     * Logs the row errors still present once the operation has run.
     */
    @Override
    public void afterCallOperation(AfterCallOperationEventArgs args) {
        logImportLogErrors("afterCallOperation", (ImportLog) args.getCustomParams().get(IMPORT_LOG));
    }

    /**
     * 输出 ImportLog 中的逐行错误信息
     */
    private void logImportLogErrors(String stage, ImportLog importLog) {
        // A null log, as when the BEFORE validator never stored one, only produces a warning.
        if (importLog == null) {
            LOG.warn("logImportLogErrors[{}]: importLog is null", stage);
            return;
        }
        ConcurrentHashMap<String, ConcurrentHashMap<Integer, ImportRowErrorLog>> rowErrors = importLog.getRowErrors();
        if (rowErrors != null && !rowErrors.isEmpty()) {
            rowErrors.forEach((sheetName, sheetErrors) -> {
                if (sheetErrors == null) {
                    return;
                }
                sheetErrors.forEach((rowIndex, errorLog) ->
                        LOG.info("logImportLogErrors[{}]: sheet={}, row={}, error={}", stage, sheetName, rowIndex, errorLog));
            });
        } else {
            LOG.info("logImportLogErrors[{}]: no row errors", stage);
        }
        // 同时输出 errorInfos
        ConcurrentHashMap<Integer, String> errorInfos = importLog.getErrorInfos();
        if (errorInfos != null && !errorInfos.isEmpty()) {
            errorInfos.forEach((rowIndex, msg) ->
                    LOG.info("logImportLogErrors[{}]: errorInfo row={}, msg={}", stage, rowIndex, msg));
        }
    }

    /**
     * Logs the remaining error infos, then shortens each message that contains a full-width colon
     * followed by a space. Everything up to and including the colon is dropped, so "Row 3： bad
     * value" becomes " bad value". Without a stored log, nothing is changed.
     */
    @Override
    public void afterImportComplete(AfterImportCompleteArgs args) {
        ImportLog importLog = (ImportLog) args.getCustomParams().get(IMPORT_LOG);
        if (importLog == null) {
            LOG.warn("afterImportComplete: importLog is null, skip error message replacement");
            return;
        }
        ConcurrentHashMap<Integer, String> errorInfos = importLog.getErrorInfos();
        if (errorInfos == null) {
            return;
        }
        if (errorInfos.isEmpty()) {
            LOG.info("afterImportComplete: no errorInfos");
        } else {
            errorInfos.forEach((rowIndex, msg) ->
                    LOG.info("afterImportComplete: errorInfo row={}, msg={}", rowIndex, msg));
        }
        // 清洗错误信息，去掉"： "及之前的前缀
        errorInfos.forEach((key, value) -> {
            // Replacing the value of an existing key while iterating a ConcurrentHashMap is
            // allowed and does not disturb the iteration.
            if (value != null && value.contains("： ")) {
                importLog.getErrorInfos().put(key, value.substring(value.indexOf("： ") + 1));
            }
        });

    }

    /**
     * Hides one of two onboarding templates from the selection list, depending on the current
     * function version of hom_onbrdinfo. Version "0" hides the newv2 template; any other value,
     * null included, hides the new one.
     */
    @Override
    public void beforeShowTemplateSelectList(BeforeShowTemplateSelectListEventArgs args) {
        List<QFilter> qFilterList = new LinkedList<>();
        String version = IFunctionVersionApplicationService.getInstance().getCurrentEffectVersion("hom_onbrdinfo");
        if ("0".equals(version)) {
            qFilterList.add(new QFilter("number", "not in", new Object[]{"hom_personwaitstart_newv2_info_impttpl"}));
        }else {
            qFilterList.add(new QFilter("number", "not in", new Object[]{"hom_personwaitstart_new_info_impttpl"}));
        }
        args.setqFilterList(qFilterList);
    }


}
