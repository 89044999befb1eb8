/*
 * Drives the import of pending-onboarding bills and their batch contracts, with customParams as
 * the only state shared between events. afterLoadEntity records each loaded onboarding bill's
 * original billstatus under statusIds and sets the in-memory status to "A". The custom validator
 * then stores the import log, sheet names and candidate row indexes. beforeCallOperation groups
 * the objects by entity, links contracts to bills by candidate, runs the registered business
 * validators and sets the stored status of the bills being saved to "A". afterImportComplete
 * writes the recorded original statuses back.
 */
package kd.hr.hom.formplugin.web.onbrd;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hom.business.application.service.impl.rule.BillContractImportValidator;
import kd.hr.hpfs.business.application.service.config.IFunctionVersionApplicationService;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.common.plugin.AfterImportCompleteArgs;
import kd.hr.impt.common.plugin.AfterLoadEntityEventArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.BeforeShowTemplateSelectListEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.hr.impt.core.validate.AbstractValidateHandler;

/**
 * 人员待入职的导入
 * 1、待入职数据导入以及修改、合同数据导入
 * 2、合同数据按入职人员关联到待入职单据，已存在的合同按待入职ID匹配更新。
 * 3、导入期间待入职单据状态临时置为暂存，导入完成后恢复原状态。
 */
public class OnbrdInfoHRImportPlugin implements HRImportPlugin {

    private static final Log LOG = LogFactory.getLog(OnbrdInfoHRImportPlugin.class);

    /**
     * 状态标识
     */
    private static final String STATUS_IDS = "statusIds";
    /**
     * 回填的日志
     */
    private static final String IMPORT_LOG = "importLog";
    /**
     * customParams key for a map from entity name to sheet name. MetaCollectValidateHandler fills
     * it and doBusinessValidate reads it.
     */
    private static final String ENTITY_TO_SHEET_NAME = "entityToSheetName";
    /**
     * customParams key for entity name mapped to (candidate id to start row index).
     * Business-validation errors use it to point at the row the object came from.
     */
    private static final String ENTITY_TO_CANDIDATE_MAP = "entityToCandidateMap";


    /**
     * 合同随待入职展示标识
     */
    private static final String IS_SHOW_CONTRACT = "isshowcontract";
    /**
     * 合同被待入职编辑标识
     */
    private static final String IS_HANDLE_CONTRACT = "ishandlecontract";
    /**
     * 待入职单据状态：暂存
     */
    private static final String BILL_STATUS_SAVED = "A";

    /**
     * 待入职单据表名
     */
    private static final String ONBRD_BILL_TABLE = "t_hom_onbrdbill_a";
    /**
     * hr库
     */
    private static final DBRoute HR_DB_ROUTE = DBRoute.of("hr");

    /**
     * 导入校验器映射 key：待校验的实体ID value：对应的校验器
     */
    private static final Map<String, AbstractValidateHandler> IMPORT_VALIDATOR_MAP;

    static {
        // 注意实体和实现类的对应关系
        IMPORT_VALIDATOR_MAP = ImmutableMap.<String, AbstractValidateHandler>builder()
                // 批量合同信息
                .put("hlcm_billcontractinfo", new BillContractImportValidator())
                .build();

    }

    /**
     * 根据当前功能版本获取对应的导入模板
     *
     * @param args 获取导入模板列表事件参数
     */
    @Override
    public void beforeShowTemplateSelectList(BeforeShowTemplateSelectListEventArgs args) {
        // When the current effective version of hom_onbrdinfo is "0", the v2 update template is
        // hidden. For any other value, null included, the other update template is hidden, so
        // exactly one update template stays listed.
        List<QFilter> qFilterList = new LinkedList<>();
        String version = IFunctionVersionApplicationService.getInstance().getCurrentEffectVersion("hom_onbrdinfo");
        if ("0".equals(version)) {
            qFilterList.add(new QFilter("number", "not in", new Object[]{"hom_personwaitonbrd_updatev2_impttpl"}));
        } else {
            qFilterList.add(new QFilter("number", "not in", new Object[]{"hom_personwaitonbrd_update_impttpl"}));
        }
        args.setqFilterList(qFilterList);
    }

    /**
     * 实体加载后，记录待入职单据的原状态并将其置为暂存。
     *
     * @param args AfterLoadEntityEventArgs
     */
    @Override
    public void afterLoadEntity(AfterLoadEntityEventArgs args) {
        // 转换待入职单据的状态
        Map<Long, String> originStatusMap = new ConcurrentHashMap<>(args.getListDys().size());
        // getListDys yields arrays of objects, so the map's initial size counts arrays, not
        // objects, and is only a capacity hint.
        for (DynamicObject[] dyArr : args.getListDys()) {
            for (DynamicObject dy : dyArr) {
                // Only onboarding bills are recorded and switched; contracts and other entities
                // pass through unchanged.
                if (isOnbrdBill(dy)) {
                    originStatusMap.put(dy.getLong("id"), dy.getString("billstatus"));
                    // 待入职单据的状态临时设置成暂存
                    dy.set("billstatus", BILL_STATUS_SAVED);
                }
            }
        }
        LOG.info("hom_personwaitonbrd_import afterLoadEntity billstatus: {}", originStatusMap);
        // Merges into any status map already cached, so statuses recorded by an earlier call in
        // the same import are kept.
        cacheOriginStatus(args.getCustomParams(), originStatusMap);
    }

    /**
     * Installs the metadata-collecting handler as the custom validator. The customParams entries
     * it fills are what doBusinessValidate needs later, so without it business validation is
     * skipped.
     */
    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        args.setValidator(ValidatorEnum.CUSTOM_VALIDATOR, new MetaCollectValidateHandler(args));
    }

    /**
     * 整合待入职、合同数据，做业务校验后回写入库数据
     *
     * @param args BeforeCallOperationEventArgs
     */
    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        // 实体入库数据
        Map<String, List<DynamicObject>> entityToDynamicMap = groupByEntity(getDynamicObjects(args));
        // 填充合同关联字段，这里会设置合同的id
        fillBillContractRelation(entityToDynamicMap);
        // 业务校验
        doBusinessValidate(args.getCustomParams(), entityToDynamicMap);
        // 将库中待入职单据的状态置为暂存
        bypassOnbrdBillStatus(args.getCustomParams(), entityToDynamicMap);
        // 回写入库数据
        args.setDynamicObjects(entityToDynamicMap.values().stream().flatMap(Collection::stream).toArray(DynamicObject[]::new));
    }


    /**
     * Restores every recorded bill with one batch update, and does nothing when no statuses were
     * recorded. Each parameter row is status first and id second, matching the placeholder order;
     * for example {1001→"B"} sets fbillstatus to "B" where fid is 1001.
     */
    @Override
    public void afterImportComplete(AfterImportCompleteArgs args) {
        Map<Long, String> originStatusMap = getOriginStatus(args.getCustomParams());
        if (CollectionUtils.isEmpty(originStatusMap)) {
            return;
        }
        List<Object[]> params = originStatusMap.entrySet().stream()
                .map(entry -> new Object[]{entry.getValue(), entry.getKey()})
                .collect(Collectors.toList());
        HRDBUtil.executeBatch(HR_DB_ROUTE,
                "update " + ONBRD_BILL_TABLE + " set fbillstatus = ? where fid = ? ",
                params);
        LOG.info("hom_personwaitonbrd_import afterImportComplete reset billstatus: {}", originStatusMap);
    }

    /**
     * 填充待入职和合同的关联字段
     *
     * @param entityToDynamicMap 入库数据
     */
    private void fillBillContractRelation(Map<String, List<DynamicObject>> entityToDynamicMap) {
        // 批量合同数据
        List<DynamicObject> contractDys = entityToDynamicMap.get("hlcm_billcontractinfo");
        // No contracts in this import means there is nothing to link.
        if (CollectionUtils.isEmpty(contractDys)) {
            return;
        }
        // 入职登记信息表数据
        List<DynamicObject> onbrdBillDys = entityToDynamicMap.get("hom_personwaitonbrd");
        // Without onboarding bills in the same batch, no contract can be linked, and all contracts
        // are saved unchanged.
        if (CollectionUtils.isEmpty(onbrdBillDys)) {
            LOG.warn("fillBillContractRelation: no onbrd bill in import data, skip");
            return;
        }

        // 入职登记信息表数据（反向：入职人员id → 待入职登记信息表数据）
        Map<Long, DynamicObject> candidateToOnbrdMap = onbrdBillDys.stream()
                .filter(dy -> dy.getLong("candidate.id") != 0)
                .collect(Collectors.toMap(dy -> dy.getLong("candidate.id"), dy -> dy, (v1, v2) -> v1));

        // 查询已存在的合同（按待入职ID匹配）
        List<Long> onbrdIds = onbrdBillDys.stream()
                .map(dy -> dy.getLong("id"))
                .filter(id -> id != 0)
                .collect(Collectors.toList());
        // Only bills that already have a non-zero id are queried, because only those can own
        // stored contracts.
        Map<Long, DynamicObject> existContractMap = queryExistContractByBusinessIds(onbrdIds);

        // 合同数据和待入职登记信息表数据状态关联
        for (DynamicObject contractDy : contractDys) {
            // The candidate map above skips bills whose candidate id is 0 and keeps the first bill
            // when two bills share a candidate.
            long candidateId = contractDy.getLong("candidate.id");
            DynamicObject onbrdInfo = candidateToOnbrdMap.get(candidateId);
            // A contract whose candidate has no bill in this batch keeps its own values and is
            // still saved.
            if (onbrdInfo == null) {
                LOG.warn("fillBillContractRelation: no onbrd bill for candidateId={}, skip", candidateId);
                continue;
            }
            // Sets both contract flags on the bill whenever at least one contract in the batch
            // matches its candidate.
            onbrdInfo.set(IS_SHOW_CONTRACT, true);
            onbrdInfo.set(IS_HANDLE_CONTRACT, true);

            // 查合同
            DynamicObject existContract = existContractMap.get(onbrdInfo.getLong("id"));
            if (existContract != null) {
                // Reusing the stored contract's id makes the save update that contract instead of
                // inserting a second one for the same bill.
                contractDy.set("id", existContract.getLong("id"));
            } else {
                fillNewContract(contractDy, onbrdInfo);
            }
            // entryentity的opperson/opdate保持有值
            fillEntryOperatorDefaults(contractDy);
        }
    }

    /**
     * 填充无id合同的基础字段
     */
    private void fillNewContract(DynamicObject contractDy, DynamicObject onbrdInfo) {
        // Links a new contract to its bill through the bill's current id and bill number, and
        // copies the bill's org. The fixed source and origin codes are written as given.
        contractDy.set("bussinessid", onbrdInfo.getLong("id"));
        contractDy.set("biznumber", onbrdInfo.getString("billno"));
        contractDy.set("bizentity", "hom_onbrdinfo");
        contractDy.set("sourcebillstatus", "0");
        contractDy.set("initdatasource", "3");
        contractDy.set("ermanorg", onbrdInfo.get("org"));
    }

    /**
     * entryentity的opperson/opdate为空时填充当前用户和当前时间
     */
    private void fillEntryOperatorDefaults(DynamicObject contractDy) {
        // Contracts without entry rows need no defaults.
        DynamicObjectCollection entries = contractDy.getDynamicObjectCollection("entryentity");
        if (entries == null || entries.isEmpty()) {
            return;
        }
        // Every defaulted row shares one user and one timestamp. Values that are already present
        // are never overwritten.
        long currUserId = RequestContext.get().getCurrUserId();
        Date opDate = new Date();
        for (DynamicObject entry : entries) {
            if (entry.get("opperson") == null) {
                // The operator is set through its id field, so only the current user id is needed.
                entry.set("opperson_id", currUserId);
            }
            if (entry.getDate("opdate") == null) {
                entry.set("opdate", opDate);
            }
        }
    }

    /**
     * 按待入职ID批量查询已存在的合同
     *
     * @return Map<待入职系统ID, 合同数据>
     */
    private Map<Long, DynamicObject> queryExistContractByBusinessIds(List<Long> businessIds) {
        // An empty id list returns an empty map without querying.
        if (CollectionUtils.isEmpty(businessIds)) {
            return new HashMap<>(0);
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hlcm_billcontractinfo");
        QFilter qFilter = new QFilter("bussinessid", "in", businessIds);
        // Only id and bussinessid are loaded, which is enough to match contracts by bill and reuse
        // their ids.
        String selectFields = String.join(",", "id", "bussinessid");
        DynamicObject[] existContracts = helper.queryOriginalArray(
                selectFields,
                new QFilter[]{qFilter}
        );
        Map<Long, DynamicObject> result = Maps.newHashMapWithExpectedSize(existContracts.length);
        // If several stored contracts share a bussinessid, the last one returned replaces the
        // others in the map.
        for (DynamicObject dy : existContracts) {
            result.put(dy.getLong("bussinessid"), dy);
        }
        return result;
    }


    /**
     * 对客户化导入数据进行业务校验
     */
    private void doBusinessValidate(Map<String, Object> customParams, Map<String, List<DynamicObject>> entityToDynamicMap) {
        // 回填的导入日志
        ImportLog importLog = (ImportLog) customParams.get(IMPORT_LOG);
        // 校验器使用的数据
        Map<String, Map<Long, Integer>> entityToCandidateMap = (Map<String, Map<Long, Integer>>) customParams.get(ENTITY_TO_CANDIDATE_MAP);
        // All three entries come from MetaCollectValidateHandler. If any is missing, business
        // validation is skipped entirely rather than failing the import.
        Map<String, String> entityToSheetName = (Map<String, String>) customParams.get(ENTITY_TO_SHEET_NAME);
        if (importLog == null || entityToCandidateMap == null || entityToSheetName == null) {
            LOG.warn("doBusinessValidate: context not ready, skip business validate");
            return;
        }

        // An entity is validated only when it has a registered validator and collected candidate
        // rows; hlcm_billcontractinfo is the only registered entity. Errors go into the shared
        // import log.
        entityToDynamicMap.forEach((entityKey, dys) -> {
            AbstractValidateHandler validator = IMPORT_VALIDATOR_MAP.get(entityKey);
            Map<Long, Integer> candidateIdToIndex = entityToCandidateMap.get(entityKey);
            if (validator == null || candidateIdToIndex == null) {
                return;
            }
            // Null objects are dropped before the objects are wrapped for the validator.
            List<ImportBillData> billDataList = dys.stream()
                    .filter(dy -> dy != null)
                    .map(dy -> buildImportBillData(dy, entityKey, entityToSheetName.get(entityKey), candidateIdToIndex))
                    .collect(Collectors.toList());
            validator.validate(billDataList, importLog);
        });
    }

    /**
     * 构造校验上下文使用的单据数据
     */
    private ImportBillData buildImportBillData(DynamicObject dy,
                                               String entityKey,
                                               String sheetName,
                                               Map<Long, Integer> candidateIdToIndex) {
        // The row number is found through the candidate id. It is null when the candidate was not
        // collected, for example when the candidate was missing in the source row.
        Integer rownum = candidateIdToIndex.get(dy.getLong("candidate.id"));
        JSONObject data = new JSONObject();
        // Wraps the object and its row under fixed keys. $existing is added only for objects that
        // already have an id.
        data.put("$dy", dy);
        data.put("$rownum", rownum);
        // 已存在的数据打上标识
        if (dy.getLong("id") != 0) {
            data.put("$existing", Boolean.TRUE);
        }

        ImportBillData billData = new ImportBillData();
        billData.setData(data);
        billData.setMainEntityId(entityKey);
        billData.setSheetName(sheetName);
        // Each object covers a single row. For example, candidate row 5 gives start and end index
        // 5, and an unknown row gives 0 for both.
        billData.setStartIndex(rownum != null ? rownum : 0);
        billData.setEndIndex(rownum != null ? rownum : 0);
        return billData;
    }


    /**
     * 将本次导入的待入职单据在库中的状态置为暂存，
     * 原状态在afterImportComplete中恢复。
     */
    private void bypassOnbrdBillStatus(Map<String, Object> customParams, Map<String, List<DynamicObject>> entityToDynamicMap) {
        // Only bills that afterLoadEntity recorded and that are still in this save batch have
        // their stored status set to "A". Every recorded bill is rewritten later in
        // afterImportComplete.
        List<DynamicObject> onbrdBillDys = entityToDynamicMap.get("hom_personwaitonbrd");
        Map<Long, String> originStatusMap = getOriginStatus(customParams);
        if (CollectionUtils.isEmpty(onbrdBillDys) || CollectionUtils.isEmpty(originStatusMap)) {
            return;
        }
        List<Long> idsBeforeCall = onbrdBillDys.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
        // For example, recorded ids {1, 2, 3} and batch ids [2, 3, 4] give "2,3".
        String idStr = originStatusMap.keySet().stream().filter(idsBeforeCall::contains).map(String::valueOf)
                .collect(Collectors.joining(","));
        // When no id matches, no update is run.
        if (idStr.isEmpty()) {return;}
        String sql = "update " + ONBRD_BILL_TABLE + " set fbillstatus = '" + BILL_STATUS_SAVED + "' where fid in (" + idStr + ") ";
        HRDBUtil.execute(HR_DB_ROUTE, sql, null);
        LOG.info("hom_personwaitonbrd_import beforeCallOperation set billstatus ids : {}", idStr);
    }

    /**
     * 获取本次导入的待保存单据数据
     *
     * @param args BeforeCallOperationEventArgs
     * @return 单据集合
     */
    private List<DynamicObject> getDynamicObjects(BeforeCallOperationEventArgs args) {
        // 数据可能是单据数组，也可能是由Map分组的单据列表
        List<DynamicObject> dynamicList = Lists.newArrayListWithExpectedSize(10);
        // The save data is either a DynamicObject array or an array of maps whose List values hold
        // the objects. Non-List map values are ignored, and null yields an empty list.
        Object object = args.getDynamicObjects();
        if (object instanceof DynamicObject[]) {
            dynamicList.addAll(Arrays.asList((DynamicObject[]) object));
        } else if (object != null) {
            for (Object obj : (Object[]) object) {
                Map<String, Object> objMap = (Map<String, Object>) obj;
                for (Object value : objMap.values()) {
                    if (value instanceof List) {
                        dynamicList.addAll((List<DynamicObject>) value);
                    }
                }
            }
        }
        return dynamicList;
    }

    /**
     * 根据实体对单据进行分组
     *
     * @param dynamicList 单据集合
     * @return 按实体分组后的单据数据
     */
    private Map<String, List<DynamicObject>> groupByEntity(List<DynamicObject> dynamicList) {
        // Groups by entity type name. The array set back in beforeCallOperation is built from
        // these groups, so entities come out grouped in map order rather than in input order.
        return dynamicList.stream().collect(Collectors.groupingBy(dy -> dy.getDynamicObjectType().getName()));
    }

    /**
     * 是否人员待入职单据
     *
     * @param dy DynamicObject
     * @return boolean
     */
    private boolean isOnbrdBill(DynamicObject dy) {
        return "hom_personwaitonbrd".equals(dy.getDynamicObjectType().getName());
    }

    /**
     * 获取缓存的待入职单据原状态
     *
     * @param customParams customParams
     * @return 单据ID到原状态的映射
     */
    private Map<Long, String> getOriginStatus(Map<String, Object> customParams) {
        // Returns null when nothing was cached; callers test the result with isEmpty.
        return (Map<Long, String>) customParams.get(STATUS_IDS);
    }

    /**
     * 缓存待入职单据原状态，已有缓存时合并
     *
     * @param customParams      customParams
     * @param originStatusMapNe originStatusMapNe
     */
    private void cacheOriginStatus(Map<String, Object> customParams, Map<Long, String> originStatusMapNe) {
        // An existing cached map is merged in place. A later status for the same id replaces the
        // earlier one.
        Object cached = customParams.get(STATUS_IDS);
        if (cached instanceof Map) {
            ((Map<Long, String>) cached).putAll(originStatusMapNe);
        } else {
            customParams.put(STATUS_IDS, originStatusMapNe);
        }
    }

    /**
     * 元数据校验，这里只做元数据收集
     */
    private final class MetaCollectValidateHandler extends AbstractValidateHandler {

        /**
         * Kept so that validate can reach the import's customParams.
         */
        private final BeforeInitValidatorEventArgs args;

        private MetaCollectValidateHandler(BeforeInitValidatorEventArgs args) {
            this.args = args;
        }

        @Override
        public ValidatorOrderEnum setValidatorRole() {
            return ValidatorOrderEnum.AFTER;
        }

        /**
         * Rejects nothing. It only stores the import log, keeping the first one seen, plus the
         * sheet names and candidate rows for the later business validation.
         */
        @Override
        public void validate(List<ImportBillData> billDataList, ImportLog importLog) {
            Map<String, Object> customParams = args.getCustomParams();
            // importLog保存报错
            customParams.putIfAbsent(IMPORT_LOG, importLog);
            // Maps are read or created here and put back at the end, so repeated calls accumulate
            // entries instead of replacing them.
            Map<String, String> entityToSheetName = (Map<String, String>) customParams.getOrDefault(ENTITY_TO_SHEET_NAME, Maps.newHashMap());
            Map<String, Map<Long, Integer>> entityToCandidateMap = (Map<String, Map<Long, Integer>>) customParams.getOrDefault(ENTITY_TO_CANDIDATE_MAP, Maps.newHashMap());
            billDataList.forEach(billData -> {
                String mainEntityId = billData.getMainEntityId();
                entityToSheetName.put(mainEntityId, billData.getSheetName());

                // The candidate is read from the row's JSON under the main entity key. A row whose
                // candidate is not a JSON object, or has no id, still records its sheet name but
                // no row index.
                Object candidate = billData.getData().getJSONObject(mainEntityId).get("candidate");
                if (!(candidate instanceof JSONObject)) {
                    return;
                }
                Long candidateId = ((JSONObject) candidate).getLong("id");
                if (candidateId != null) {
                    // For example, a contract row starting at index 7 for candidate 42 records
                    // {hlcm_billcontractinfo: {42: 7}}. A later row for the same candidate
                    // overwrites the index.
                    entityToCandidateMap.computeIfAbsent(mainEntityId, k -> Maps.newHashMap()).put(candidateId, billData.getStartIndex());
                }
            });
            customParams.put(ENTITY_TO_SHEET_NAME, entityToSheetName);
            customParams.put(ENTITY_TO_CANDIDATE_MAP, entityToCandidateMap);
        }
    }

}
