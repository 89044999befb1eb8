/*
 * Customizes a multi-entry import of pre-onboarding records into the "entryentity" grid by hooking
 * into each stage of the import. When the "current" template's header is built, it drops the entry
 * id column, removes fields not used for pre-onboarding, and adds location code, phone, email and
 * nationality columns to one group. It then renumbers every field and group seq. While reading, it
 * narrows base-data lookups with extra filters, joins location code and phone code into one
 * "phone" value before and after validation, and registers custom validators. After the rows are
 * back-filled, it batch-queries org, job and position data and fills derived company, scheme,
 * level and grade fields inside a beginInit/endInit block, then refreshes the grid.
 */
package kd.hr.hom.formplugin.web.preonbrd;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hies.common.dto.KeyValue;
import kd.hr.hom.business.domain.service.common.IBaseDataDomainService;
import kd.hr.hom.business.domain.service.hbpm.IHbpmDataDomainService;
import kd.hr.hom.common.util.DateUtils;
import kd.hr.hom.common.util.HOMObjectUtils;
import kd.hr.hom.formplugin.common.PreOnBrdHelper;
import kd.hr.hom.formplugin.web.preonbrd.validator.InProcessPreOnBrdValidateHandler;
import kd.hr.hom.formplugin.web.preonbrd.validator.PreOnBrdFormatValidateHandler;
import kd.hr.hom.formplugin.web.preonbrd.validator.PreOnBrdJobAndPosValidateHandler;
import kd.hr.hom.formplugin.web.preonbrd.validator.PreOnBrdMustInputValidateHandler;
import kd.hr.hom.formplugin.web.preonbrd.validator.PreOnBrdUniqueValidateHandler;
import kd.hrmp.hies.multientry.common.dto.FieldHeaderWriterFormat;
import kd.hrmp.hies.multientry.common.enu.EntryValidatorEnum;
import kd.hrmp.hies.multientry.common.plugin.impt.AfterBackFillDataEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.AfterInitContextArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.AfterQueryRefBdEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.AfterValidateEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeCreateHeaderColumnEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeCreateTemplateEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeInitValidatorEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeQueryRefBdEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeTemplateValidateEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeValidateEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.HREntryImportPlugin;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * The shared static lists below drive several hooks at once, so changing a key in one of them
 * affects template building, column filtering or validation skipping together.
 */
public class PreOnBrdImportPlugin implements HREntryImportPlugin {
    /**
     * Records per-row failures of the phone join and failures of back-filling; these are logged
     * and not rethrown.
     */
    private static final Log LOG = LogFactory.getLog(PreOnBrdImportPlugin.class);
    /**
     * Keys removed from every header group's field list in getLinkedHasMap. peremail and
     * nationality are added back by addPhoneKeyValue for the "baseinfogroupap" group only. phone
     * is not added back: separate locationcode and phonecode columns replace it, and phone is
     * rebuilt from them in beforeValidate and afterValidate.
     */
    private static final List<String> PRE_IMPORT_TPL_NOT_CONTAIN_FIELD =
        Arrays.asList("pbillno", "phone", "acompany", "onbrd", "peremail", "nationality", "transdate");
    /**
     * Listed with paffaction among the fields skipped by validation; paffaction itself is
     * formatted by its name property in the F7 format config.
     */
    private static final String PAFFACTION_NAME = "paffaction.name";
    // 分录id
    public static final String ENTRYENTITY_ID = "entryentity_id";
    // 劳动关系类型分类id
    public static final String LABORRELTYPECLS_ID_FIELD = "laborreltypecls.id";

    /**
     * Allowed labor relation type class ids; beforeQueryRefBd limits plaborreltype lookups to
     * records whose laborreltypecls.id is in this list.
     */
    public static final List<Integer> LABORRELTYPECLS_ID = Arrays.asList(1010, 1020, 1030, 1040, 1050);

    /**
     * 用工地点是否为员工长期工作地点
     */
    public static final String ISPERMANWORKPLACE = "ispermanworkplace";
    /**
     * 用工地点是否为合同用工地点
     */
    public static final String ISCONTRACTWORKPLACE = "iscontractworkplace";
    /**
     * 忽略校验字段
     */
    private static final List<String> IGNOREVALIDATEFIELDLIST = Arrays.asList("pbillno", "phone",
            "locationcode", "phonecode", "transdate", "paffaction", PAFFACTION_NAME);

    /**
     * Immutable map keyed by the entry name and handed to beforeTemplateValidate; afterInitContext
     * builds an equal mutable map of its own.
     */
    private static final Map<String, List<String>> IGNOREVALIDATEFIELDMAP = new ImmutableMap.Builder<String,
            List<String>>().put("entryentity", IGNOREVALIDATEFIELDLIST).build();

    /**
     * Adds one extra condition per referenced field before base data is looked up; fields not
     * listed keep the filters they arrived with. The condition is ANDed onto an element of the
     * array in place, and the same array is then set back on args.
     */
    @Override
    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
        HREntryImportPlugin.super.beforeQueryRefBd(args);
        String fieldId = args.getFieldId();
        QFilter[] filters = args.getFilters();
        switch (fieldId) {
            case "paffaction":
                // Only enabled change actions are matched. When the domain service returns no ids,
                // the always-false 1!=1 condition makes the lookup match nothing rather than every
                // enabled action.
                QFilter paffactionFilter = new QFilter("enable", "in", "1");
                List<Long> chgeventKeys =
                    IBaseDataDomainService.getInstance().getChgActionIdsByHomMetadata();
                if (HRCollUtil.isNotEmpty(chgeventKeys)) {
                    paffactionFilter.and("id", "in", chgeventKeys);
                } else {
                    paffactionFilter.and(QFilter.of("1!=1"));
                }
                addFilter(filters, paffactionFilter);
                break;
            case "plaborreltype":
                QFilter plaborreltypeFilter = new QFilter(LABORRELTYPECLS_ID_FIELD, "in", LABORRELTYPECLS_ID);
                addFilter(filters, plaborreltypeFilter);
                break;
            case "baselocation":
                // Base location must carry the long-term workplace flag, while contract location
                // below must carry the contract workplace flag.
                QFilter baseLocationFilter = new QFilter(ISPERMANWORKPLACE, "=", "1");
                addFilter(filters, baseLocationFilter);
                break;
            case "contractlocation":
                QFilter placeGroupFilter = new QFilter(ISCONTRACTWORKPLACE, "=", "1");
                addFilter(filters, placeGroupFilter);
                break;
            default:
                break;
        }
        args.setFilters(filters);
    }

    /**
     * 将过滤条件追加到最后一个过滤器上
     */
    private static void addFilter(QFilter[] filters, QFilter filter) {
        // Only the last index receives the condition: filters [a, b] become [a, b AND filter], and
        // an empty array gets nothing added.
        for (int i = 0; i < filters.length; i++) {
            if (i == filters.length - 1) {
                filters[i].and(filter);
            }
        }
    }

    /**
     * Skips template checks for the fields in IGNOREVALIDATEFIELDLIST. Several of these are
     * columns this plugin changes itself: phone and transdate are removed from the template, and
     * locationcode and phonecode are added.
     */
    @Override
    public void beforeTemplateValidate(BeforeTemplateValidateEventArgs args) {
        HREntryImportPlugin.super.beforeTemplateValidate(args);
        args.setIgnoreValidateField(IGNOREVALIDATEFIELDMAP);
    }

    /**
     * Template generation shows the paffaction reference by its name property; afterInitContext
     * sets the same mapping again for the import run.
     */
    @Override
    public void beforeCreateTemplate(BeforeCreateTemplateEventArgs args) {
        HREntryImportPlugin.super.beforeCreateTemplate(args);
        Map<String, String> f7formatCfg = new HashMap<>(8);
        f7formatCfg.put("paffaction", "name");
        args.setF7formatCfg(f7formatCfg);
    }

    /**
     * Sets up the import context: entry fields skipped during validation, a combined unique key,
     * and name-based paffaction formatting.
     */
    @Override
    public void afterInitContext(AfterInitContextArgs args) {
        HREntryImportPlugin.super.afterInitContext(args);
        Map<String, List<String>> ignoreKey = new HashMap<>();
        ignoreKey.put("entryentity", IGNOREVALIDATEFIELDLIST);
        args.setIgnoreValidateField(ignoreKey);
        HREntryImportPlugin.super.afterInitContext(args);
        //证件类型+证件号码组合唯一性校验
        List<String> list = new ArrayList<>();
        list.add("certificatetype");
        list.add("certificatenumber");
        Map<String, List<String>> uniqueField = new HashMap<>();
        uniqueField.put("entryentity", list);
        args.setUniqueFields(uniqueField);
        Map<String, String> f7formatCfg = new HashMap<>(8);
        f7formatCfg.put("paffaction", "name");
        args.setF7formatCfg(f7formatCfg);
    }

    /**
     * Joins the two template columns into phone before the validators run, so checks on phone see
     * the joined form. A location code without a leading plus gets one: locationcode "86" and
     * phonecode "12345" give "+86-12345".
     */
    @Override
    public void beforeValidate(BeforeValidateEventArgs args) {
        HREntryImportPlugin.super.beforeValidate(args);
        args.getBillDatas().forEach(data -> {
            JSONObject importObj = data.getData();
            if (importObj != null) {
                try {
                    JSONObject entryEntityJsonObject = importObj.getJSONObject("entryentity");
                    String locationCode = entryEntityJsonObject.getString("locationcode");
                    if (HRStringUtils.isNotEmpty(locationCode) && !locationCode.startsWith("+")) {
                        locationCode = "+" + locationCode;
                    }
                    String phoneCode = entryEntityJsonObject.getString("phonecode");
                    PreOnBrdHelper.putPhone(entryEntityJsonObject, locationCode, phoneCode);
                } catch (Exception e) {
                    LOG.error("PreOnBrdImportPlugin:", e);
                }
            }
        });
    }

    /**
     * Repeats the phone join on the validated data and additionally sets transdate to the result
     * of DateUtils.setTransDate applied to the same entry object.
     */
    @Override
    public void afterValidate(AfterValidateEventArgs args) {
        HREntryImportPlugin.super.afterValidate(args);
        args.getBillDatas().forEach(data -> {
            JSONObject importObj = data.getData();
            if (importObj != null) {
                try {
                    JSONObject entryEntityJsonObject = importObj.getJSONObject("entryentity");
                    String locationCode = entryEntityJsonObject.getString("locationcode");
                    if (HRStringUtils.isNotEmpty(locationCode) && !locationCode.startsWith("+")) {
                        locationCode = "+" + locationCode;
                    }
                    String phoneCode = entryEntityJsonObject.getString("phonecode");
                    PreOnBrdHelper.putPhone(entryEntityJsonObject, locationCode, phoneCode);
                    entryEntityJsonObject.put("transdate", DateUtils.setTransDate(entryEntityJsonObject));
                } catch (Exception e) {
                    LOG.error("PreOnBrdImportPlugin:", e);
                }
            }
        });
    }

    /**
     * Does nothing, so this plugin adds no processing after reference lookup.
     */
    @Override
    public void afterQueryRefBd(AfterQueryRefBdEventArgs args) {
    }

    /**
     * Runs after imported rows are written into the form model, and fills derived fields on each
     * row. Ids are collected first so that each domain service is called once per batch instead of
     * once per row; the per-row loop then only reads from the three result maps.
     */
    @Override
    public void afterBackFillData(AfterBackFillDataEventArgs args) {
        IDataModel model = args.getFormView().getModel();
        // Opens an initialization block that endInit closes in the finally block below. All row
        // writes happen inside it, and the grid is refreshed only after the block closes.
        model.beginInit();
        try {
            DynamicObjectCollection entryEntity = args.getDataModel().getEntryEntity("entryentity");
            // Sized to the row count as an upper bound. A zero id means an empty reference and is
            // left out of the query.
            Set<Long> orgBoIds = Sets.newHashSetWithExpectedSize(entryEntity.size());//入职机构
            Set<Long> jobIds = Sets.newHashSetWithExpectedSize(entryEntity.size());//入职职位
            Set<Long> posBoIds = Sets.newHashSetWithExpectedSize(entryEntity.size());//入职岗位bo
            for (DynamicObject entryDy : entryEntity) {
                long orgBoId = entryDy.getLong("aadminorg.boid");
                if (orgBoId != 0L) {
                    orgBoIds.add(orgBoId);
                }
                long jobId = entryDy.getLong("ajob.id");
                if (jobId != 0L) {
                    jobIds.add(jobId);
                }
                long positionBoId = entryDy.getLong("aposition.boid");
                if (positionBoId != 0L) {
                    posBoIds.add(positionBoId);
                }
            }
            // Keyed by org boid; each value carries the belongcompany fields that are read per row
            // below.
            Map<Long, DynamicObject> orgCompanyMap =
                IBaseDataDomainService.getInstance().queryAdminOrgInfos(Lists.newArrayList(orgBoIds));
            // Keyed by job id; values hold joblevelScmid, jobgradeScmid and the joblevelRanges and
            // jobgradeRanges lists.
            Map<Long, Map<String, Object>> jobRelationInfoMap =
                IBaseDataDomainService.getInstance().getJobLevelGradeRangeInfoByJobIds(Lists.newArrayList(jobIds));
            // Keyed by position boid; each value is a map with job, joblevelscm, jobgradescm,
            // jobLevelData and jobGradeData.
            Map<Long, Object> apositionLevelAndGradeMap =
                IHbpmDataDomainService.getInstance().queryJobLevelGradeRangeAndScmOfPositionVersion(
                    Lists.newArrayList(posBoIds));
            entryEntity.forEach(entryRow -> {
                DynamicObject adminOrgDy = entryRow.getDynamicObject("aadminorg");
                DynamicObject apositionDy = entryRow.getDynamicObject("aposition");
                // Position data is applied first: it may set ajob and fill scheme, level and
                // grade. The job step below then reads the possibly updated ajob and fills only
                // the scheme, level and grade fields that are still empty.
                setApositionLevelAndGrade(model, apositionLevelAndGradeMap, entryRow, apositionDy);
                if (HOMObjectUtils.isNotEmpty(adminOrgDy)) {
                    Long adminOrgBoId = adminOrgDy.getLong("boid");
                    // Company version id and company boid come from the org's belongcompany; an
                    // org boid missing from the map writes 0 to both. aadminorgbo receives the
                    // org's own boid.
                    model.setItemValueByID(entryRow.getDataEntityType().getProperties().get("acompany"), entryRow,
                        Objects.nonNull(orgCompanyMap.get(adminOrgBoId)) ? orgCompanyMap.get(adminOrgBoId).getLong("belongcompany.sourcevid") : 0L);
                    model.setItemValueByID(entryRow.getDataEntityType().getProperties().get("acompanybo"), entryRow,
                        Objects.nonNull(orgCompanyMap.get(adminOrgBoId)) ? orgCompanyMap.get(adminOrgBoId).getLong("belongcompany.id") : 0L);
                    model.setItemValueByID(entryRow.getDataEntityType().getProperties().get("aadminorgbo"), entryRow, adminOrgBoId);
                }
                DynamicObject ajob = entryRow.getDynamicObject("ajob");
                if (ObjectUtils.isNotEmpty(ajob)) {
                    Long aJobId = ajob.getLong("id");
                    Map<String, Object> jobRelationInfo = jobRelationInfoMap.get(aJobId);
                    if (ObjectUtils.isEmpty(jobRelationInfo)) {
                        // Leaves this row's lambda only. Without job data, the scheme, level,
                        // grade and paffaction writes below are skipped for this row, and the next
                        // row is still processed.
                        return;
                    }
                    Object joblevelscm = jobRelationInfo.get("joblevelScmid");
                    Object jobgradescm = jobRelationInfo.get("jobgradeScmid");
                    // Scheme fields that already have a value, for example from the position step,
                    // are kept.
                    if (ObjectUtils.isEmpty(entryRow.get("joblevelscm"))) {
                        model.setItemValueByID(entryRow.getDataEntityType().getProperties().get("joblevelscm"),
                            entryRow, joblevelscm);
                    }
                    if (ObjectUtils.isEmpty(entryRow.get("jobgradescm"))) {
                        model.setItemValueByID(entryRow.getDataEntityType().getProperties().get("jobgradescm"),
                            entryRow, jobgradescm);
                    }
                    List<DynamicObject> jobLevelInfos = (List<DynamicObject>)jobRelationInfo.get("joblevelRanges");
                    List<DynamicObject> jobGradeInfos = (List<DynamicObject>)jobRelationInfo.get("jobgradeRanges");
                    // A level is filled only when the row has none, a level scheme exists and
                    // exactly one level is in range. With two or more candidate levels, the field
                    // stays empty.
                    if (ObjectUtils.isEmpty(entryRow.get("joblevel")) && joblevelscm != null
                        && CollectionUtils.isNotEmpty(jobLevelInfos) && jobLevelInfos.size() == 1) {
                        model.setItemValueByID(entryRow.getDataEntityType().getProperties().get("joblevel"), entryRow,
                            jobLevelInfos.get(0).get("id"));
                    }
                    if (ObjectUtils.isEmpty(entryRow.get("jobgrade")) && jobgradescm != null && CollectionUtils.isNotEmpty(jobGradeInfos) && jobGradeInfos.size() == 1) {
                        model.setItemValueByID(entryRow.getDataEntityType().getProperties().get("jobgrade"), entryRow,
                            jobGradeInfos.get(0).get("id"));
                    }
                }
                // Writes paffaction again using the id of the object already on the row, inside
                // the same init block.
                model.setItemValueByID(entryRow.getDataEntityType().getProperties().get("paffaction"), entryRow,
                    entryRow.getDynamicObject("paffaction").getLong("id"));
            });
        } catch (Exception e) {
            LOG.error("afterBackFillData error", e);
        } finally {
            model.endInit();
            // Refreshes only the entry grid so that the values written above are shown.
            args.getFormView().updateView("entryentity");
        }
    }

    /**
     * 设置职位职级、职等及职务信息
     *
     * @param model                     IDataModel
     * @param apositionLevelAndGradeMap 职位职级、职等及职务信息
     * @param entryRow                  分录DynamicObject
     * @param apositionDy               职位DynamicObject
     */
    private void setApositionLevelAndGrade(IDataModel model, Map<Long, Object> apositionLevelAndGradeMap,
                                   DynamicObject entryRow, DynamicObject apositionDy) {
        // Nothing is written when the row has no position. Otherwise apositionbo gets the position
        // boid, and ajobscm is set last from jobscm.id whether or not the batch data found this
        // position.
        if (HOMObjectUtils.isNotEmpty(apositionDy)) {
            model.setItemValueByID(entryRow.getDataEntityType().getProperties().get("apositionbo"), entryRow, apositionDy.getLong("boid"));
            // Looked up by the row's aposition.boid. An empty batch result or a missing key yields
            // null, which skips the job, scheme, level and grade filling.
            Map<String, Object> positionLevelGradeMap =
                HRObjectUtils.isEmpty(apositionLevelAndGradeMap) ? null
                    : (Map<String, Object>)apositionLevelAndGradeMap.get(entryRow.getLong("aposition.boid"));
            if (null != positionLevelGradeMap && positionLevelGradeMap.size() > 0) {
                // ajob is overwritten from the position's job whether or not the row already has a
                // job, unlike the scheme, level and grade fields, which are filled only when
                // empty.
                model.setItemValueByID(entryRow.getDataEntityType().getProperties().get("ajob"), entryRow,
                    positionLevelGradeMap.get("job"));
                Object joblevelscmByPos = positionLevelGradeMap.get("joblevelscm");
                Object jobgradescmByPos = positionLevelGradeMap.get("jobgradescm");
                if (ObjectUtils.isEmpty(entryRow.get("joblevelscm"))) {
                    model.setItemValueByID(entryRow.getDataEntityType().getProperties().get("joblevelscm"),
                        entryRow, joblevelscmByPos);
                }
                if (ObjectUtils.isEmpty(entryRow.get("jobgradescm"))) {
                    model.setItemValueByID(entryRow.getDataEntityType().getProperties().get("jobgradescm"),
                        entryRow, jobgradescmByPos);
                }
                List<DynamicObject> jobLevelInfos = (List<DynamicObject>)positionLevelGradeMap.get("jobLevelData");
                List<DynamicObject> jobGradeInfos = (List<DynamicObject>)positionLevelGradeMap.get("jobGradeData");
                // Same single-candidate rule as the job step: a level is set only if the row has
                // none, a scheme is present and jobLevelData holds exactly one entry.
                if (ObjectUtils.isEmpty(entryRow.get("joblevel")) && joblevelscmByPos != null
                    && CollectionUtils.isNotEmpty(jobLevelInfos) && jobLevelInfos.size() == 1) {
                    model.setItemValueByID(entryRow.getDataEntityType().getProperties().get("joblevel"),
                        entryRow, jobLevelInfos.get(0).get("id"));
                }
                if (ObjectUtils.isEmpty(entryRow.get("jobgrade")) && jobgradescmByPos != null
                    && CollectionUtils.isNotEmpty(jobGradeInfos) && jobGradeInfos.size() == 1) {
                    model.setItemValueByID(entryRow.getDataEntityType().getProperties().get("jobgrade"),
                        entryRow, jobGradeInfos.get(0).get("id"));
                }
            }
            model.setItemValueByID(entryRow.getDataEntityType().getProperties().get("ajobscm"), entryRow,
                apositionDy.getLong("jobscm.id"));
        }
    }

    @Override
    public void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args) {
        HREntryImportPlugin.super.beforeCreateHeaderColumn(args);
        // Only the "current" template type is reshaped; other template types keep their default
        // columns.
        if (!"current".equals(args.getTplType())) {
            return;
        }
        Map<String, List<KeyValue>> headerWriterFormats = args.getHeaderWriterFormats();
        List<KeyValue> entryentity = headerWriterFormats.get("entryentity");
        // Removes the entryentity_id item and lowers each remaining item's seq by one; for
        // example, items at seqs 1, 2, 3 with the id at 1 leave the others at 1, 2.
        handlePreOnbrdColumn(entryentity);
        // Filters and extends each group's field list, then numbers all fields from 0 across
        // groups: groups in list order, fields within a group by their own seq. The result maps
        // each field KeyValue to its number.
        Map<KeyValue, Integer> linkedHashMap = getLinkedHasMap(entryentity);
        // Must run after the map is built, because it reads each field's number from it.
        resetAllFieldSeq(entryentity, linkedHashMap);
    }

    /**
     * 处理字段数据
     */
    private void handlePreOnbrdColumn(List<KeyValue> headerWriterFormats) {
        // 移除分录id字段
        headerWriterFormats.removeIf(keyValue -> ENTRYENTITY_ID.equals(keyValue.getKey()));
        // 移除分录字段后，整个分录seq需要减1
        headerWriterFormats.forEach(headerWriterFormat -> headerWriterFormat.setSeq(headerWriterFormat.getSeq() - 1));
    }

    /**
     * 重新设置分录字段序号
     */
    private void resetAllFieldSeq(List<KeyValue> headerWriterFormats, Map<KeyValue, Integer> linkedHashMap) {
        // Each group's value is a KeyValue whose value is the field list. Every field takes its
        // global number, and the group takes its smallest field number: group A numbered 0, 1, 2
        // and group B numbered 3, 4 give A seq 0 and B seq 3.
        for (KeyValue headerWriterFormat : headerWriterFormats) {
            List<KeyValue> fieldKeyValueList =
                (List<KeyValue>)((KeyValue)headerWriterFormat.getValue()).getValue();
            // 将字段seq重新计算
            for (KeyValue value : fieldKeyValueList) {
                value.setSeq(linkedHashMap.get(value));
            }
            // The sorted copy is used only to find the minimum; the group's own list keeps its
            // order.
            fieldKeyValueList = fieldKeyValueList.stream().sorted(Comparator.comparing(KeyValue::getSeq))
                .collect(Collectors.toList());
            headerWriterFormat.setSeq(fieldKeyValueList.get(0).getSeq());
        }
    }

    private static Map<KeyValue, Integer> getLinkedHasMap(List<KeyValue> headerWriterFormats) {
        Map<KeyValue, Integer> linkedHashMap = new LinkedHashMap<>();
        // One counter runs across all groups, so numbering is continuous: a 3-field group after a
        // 4-field group gets 4, 5 and 6.
        Integer seq = 0;
        for (KeyValue headerWriterFormat : headerWriterFormats) {
            List<KeyValue> fieldKeyValueList =
                (List<KeyValue>)((KeyValue)headerWriterFormat.getValue()).getValue();
            // 移除预入职时无需绑定的字段
            fieldKeyValueList
                .removeIf(fieldKeyValue -> PRE_IMPORT_TPL_NOT_CONTAIN_FIELD.contains(fieldKeyValue.getKey()));

            // Added fields take seq size+1 at the moment of each add, so with 5 remaining fields
            // they get 6, 7, 8 and 9, in the order locationcode, phonecode, peremail, nationality.
            addPhoneKeyValue(headerWriterFormat, fieldKeyValueList);

            // 排序
            fieldKeyValueList = fieldKeyValueList.stream().sorted(Comparator.comparing(KeyValue::getSeq))
                .collect(Collectors.toList());
            for (KeyValue keyValue : fieldKeyValueList) {
                linkedHashMap.put(keyValue, seq++);
            }
        }
        return linkedHashMap;
    }

    /**
     * 添加区位码、联系电话、邮箱及国籍KeyValue
     */
    private static void addPhoneKeyValue(KeyValue headerWriterFormat, List<KeyValue> fieldKeyValueList) {
        // Only the "baseinfogroupap" group receives the four columns. locationcode and phonecode
        // are must-input and their labels start with an asterisk; peremail and nationality are
        // optional. All four use column width 0 and labels loaded by resource key.
        if ("baseinfogroupap".equals(headerWriterFormat.getKey())) {
            // 区位码
            FieldHeaderWriterFormat locationCodeHeaderWriterFormat = new FieldHeaderWriterFormat();
            locationCodeHeaderWriterFormat.setColWidth(0);
            locationCodeHeaderWriterFormat.setMustInput(true);
            KeyValue locationCode =
                new KeyValue("locationcode", ResManager.loadKDString("*区位码", "PreOnBrdImportPlugin_0", "hr-hom-formplugin",
                    new Object[0]), new FieldHeaderWriterFormat[] {locationCodeHeaderWriterFormat},
                    fieldKeyValueList.size() + 1);
            fieldKeyValueList.add(locationCode);
            // 联系电话
            FieldHeaderWriterFormat phoneCodeHeaderWriterFormat = new FieldHeaderWriterFormat();
            phoneCodeHeaderWriterFormat.setColWidth(0);
            phoneCodeHeaderWriterFormat.setMustInput(true);
            KeyValue phoneCode =
                new KeyValue("phonecode", ResManager.loadKDString("*联系电话", "PreOnBrdImportPlugin_1", "hr-hom-formplugin",
                    new Object[0]), new FieldHeaderWriterFormat[] {phoneCodeHeaderWriterFormat},
                    fieldKeyValueList.size() + 1);
            fieldKeyValueList.add(phoneCode);
            // 邮箱
            FieldHeaderWriterFormat mailHeaderWriterFormat = new FieldHeaderWriterFormat();
            mailHeaderWriterFormat.setColWidth(0);
            mailHeaderWriterFormat.setMustInput(false);
            KeyValue perEmail = new KeyValue("peremail", ResManager.loadKDString("邮箱", "PreOnBrdImportPlugin_2",
                "hr-hom-formplugin", new Object[0]), new FieldHeaderWriterFormat[] {mailHeaderWriterFormat},
                fieldKeyValueList.size() + 1);
            fieldKeyValueList.add(perEmail);
            // 国籍
            FieldHeaderWriterFormat nationalityHeaderWriterFormat = new FieldHeaderWriterFormat();
            nationalityHeaderWriterFormat.setColWidth(0);
            nationalityHeaderWriterFormat.setMustInput(false);
            KeyValue nationality =
                new KeyValue("nationality", ResManager.loadKDString("国籍", "PreOnBrdImportPlugin_3", "hr-hom-formplugin",
                    new Object[0]), new FieldHeaderWriterFormat[] {nationalityHeaderWriterFormat},
                    fieldKeyValueList.size() + 1);
            fieldKeyValueList.add(nationality);
        }
    }

    /**
     * Registers five custom validators for the entry, all under the CUSTOM_VALIDATOR kind.
     */
    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        HREntryImportPlugin.super.beforeInitValidator(args);
        IDataModel model = args.getFormView().getModel();
        // The current bill's billno is read once from the form model and passed only to the unique
        // validator.
        String billno = model.getDataEntity().getString("billno");
        args.setValidator(EntryValidatorEnum.CUSTOM_VALIDATOR, new PreOnBrdMustInputValidateHandler());
        args.setValidator(EntryValidatorEnum.CUSTOM_VALIDATOR, new PreOnBrdFormatValidateHandler());
        args.setValidator(EntryValidatorEnum.CUSTOM_VALIDATOR, new InProcessPreOnBrdValidateHandler());
        args.setValidator(EntryValidatorEnum.CUSTOM_VALIDATOR, new PreOnBrdUniqueValidateHandler(billno));
        args.setValidator(EntryValidatorEnum.CUSTOM_VALIDATOR, new PreOnBrdJobAndPosValidateHandler());
    }
}
