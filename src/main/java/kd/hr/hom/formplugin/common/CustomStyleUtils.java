/*
 * Checks whether a candidate's onboarding information groups have every required field and
 * attachment filled in, and returns a localized message naming the groups that fall short, or an
 * empty string when all pass. There are two entry points. checkFieldList serves desktop forms and
 * reads hidden-field rules from the form view's page cache. checkFieldListMob serves mobile; it
 * first consults the stored completion status of each group and reads hidden-field rules from
 * configuration. Each entry point sends every group to a single-row or multi-row checker, which
 * loads the candidate's data, skips fields hidden by the record's own values, counts required
 * against filled fields, and then passes any required attachment fields to getAttachmentResult.
 * The class keeps no mutable state; only immutable constants are shared.
 */
package kd.hr.hom.formplugin.common;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.hcf.IHomToHcfAppService;
import kd.hr.hom.business.application.service.impl.page.EduPageServiceImpl;
import kd.hr.hom.business.application.service.page.IEduPageService;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.common.HomConfigRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.base.IHomConfigDomainService;
import kd.hr.hom.common.constant.BaseDataIdConstants;
import kd.hr.hom.common.constant.BaseEntityConstants;
import kd.hr.hom.common.constant.HcfCanCreConstants;
import kd.hr.hom.common.constant.InfoGroupFieldConstants;
import kd.hr.hom.common.enums.InfoGroupFieldTypeEnum;
import kd.hr.hom.common.enums.InfoGroupStatusEnum;
import kd.sdk.hr.hom.common.InfoGroupEntity;

/**
 * Static helper; every method works only on its arguments and the stores it queries, so calls may
 * come in any order.
 */
public class CustomStyleUtils {
    private static final Log LOG = LogFactory.getLog(CustomStyleUtils.class);
    private static final String ENTITY_NUMBER_HOM = "hom_";
    private static final String ENTITY_NUMBER_HCF = "hcf_";
    /**
     * Image field keys for each credential type. CRETYPE_IMAGE_MAP spells out the same keys as
     * literals, so changing one of these does not change that map.
     */
    private static final String ID_FRONT_IMAGE = "idfrontimage";
    private static final String ID_BACK_IMAGE = "idbackimage";
    private static final String PASS_PORT_FRONT_IMAGE = "passportfrontimage";
    private static final String PERMANENT_LIVE_FRONT_IMAGE = "permanentlivefrontimage";
    private static final String PERMANENT_LIVE_BACK_IMAGE = "permanentlivebackimage";
    private static final String HK_AND_MC_PASS_FRONT_IMAGE = "hkandmcpassfrontimage";
    private static final String HK_AND_MC_PASS_IMAGE = "hkandmcpassimage";
    private static final String TAIWAN_PASS_FRONT_IMAGE = "taiwanpassfrontimage";
    private static final String TAIWAN_PASS_BACK_IMAGE = "taiwanpassbackimage";
    // credential type id -> (configured image field key -> stored image field key)
    private static final Map<Long, Map<String, String>> CRETYPE_IMAGE_MAP = ImmutableMap.<Long, Map<String, String>>builder().put(HcfCanCreConstants.CREDENTIALSTYPE_ID_IDCARD, ImmutableMap.<String, String>builder().put("idfrontimage", "faceimage").put("idbackimage", "reverseimage").build()).put(HcfCanCreConstants.CREDENTIALSTYPE_ID_PASSPORT, ImmutableMap.<String, String>builder().put("passportfrontimage", "faceimage").build()).put(HcfCanCreConstants.CREDENTIALSTYPE_ID_PERMANENTLIVE, ImmutableMap.<String, String>builder().put("permanentlivefrontimage", "faceimage").put("permanentlivebackimage", "reverseimage").build()).put(HcfCanCreConstants.CREDENTIALSTYPE_ID_HKANDMCPASS, ImmutableMap.<String, String>builder().put("hkandmcpassfrontimage", "faceimage").put("hkandmcpassimage", "reverseimage").build()).put(HcfCanCreConstants.CREDENTIALSTYPE_ID_TAIWANPASS, ImmutableMap.<String, String>builder().put("taiwanpassfrontimage", "faceimage").put("taiwanpassbackimage", "reverseimage").build()).put(HcfCanCreConstants.NUMBER_DEFAULT_ID, ImmutableMap.<String, String>builder().put("faceimage", "faceimage").put("reverseimage", "reverseimage").build()).build();

    /**
     * An empty collection joins to an empty string, and callers take that to mean no group failed.
     */
    public static String getFormatStr(Collection<String> coll, String errorSeparator) {
        return String.join(errorSeparator, coll);
    }

    /**
     * The order of the groups is kept in the message. For example, if groups A and C fail and B
     * passes, the result is the prefix followed by "A、C". Each group goes to the multi-row or
     * single-row checker according to isMultipleEntity, and only non-empty results are collected.
     */
    public static String checkFieldList(List<InfoGroupEntity> infoGroupEntityList, IFormView view, DynamicObject onboard) {
        List<String> groupNameList = new ArrayList<>();
        for (InfoGroupEntity infoGroupEntity : infoGroupEntityList) {
            String errorGroupName = infoGroupEntity.isMultipleEntity() ? getErrorGroupNameMultiple(infoGroupEntity, view, onboard) : getErrorGroupNameSingle(infoGroupEntity, view, onboard);
            if (HRStringUtils.isNotEmpty(errorGroupName)) {
                groupNameList.add(errorGroupName);
            }
        }
        // The separator is the ideographic enumeration comma, which suits the localized message
        // text.
        String errorSeparator = "、";
        String errorGroup = getFormatStr(groupNameList, errorSeparator);
        if (HRStringUtils.isNotEmpty(errorGroup)) {
            // The localized template has exactly one %s placeholder. Locale.ROOT keeps formatting
            // independent of the server's default locale.
            String errorPrefix = ResManager.loadKDString("以下信息组内存在必填信息为空，请补充：%s", "CollectActivityPlugin_1", "hr-hom-formplugin", new Object[0]);
            return String.format(Locale.ROOT, errorPrefix, errorGroup);
        }
        return "";
    }

    /**
     * Returns the group's name when it fails and an empty string when it passes. All data comes
     * from one row of the business entity named by the first field's page key, loaded for the
     * onboard record's candidate.
     */
    private static String getErrorGroupNameSingle(InfoGroupEntity infoGroupEntity, IFormView view, DynamicObject onboard) {
        String successMsg = "";
        if (HRCollUtil.isEmpty(infoGroupEntity.getInfoGroupFieldList())) {
            return successMsg;
        }
        // Every field of the group is assumed to live on the first field's page; fields with a
        // different page key are still read from this row.
        String businessEntity = infoGroupEntity.getInfoGroupFieldList().get(0).getPageKey();
        int size = infoGroupEntity.getInfoGroupFieldList().size();
        List<String> mustInputList = new ArrayList<>(size);
        List<String> notEmptyList = new ArrayList<>(size);
        // existRecord turns true once any field of the group, required or not, holds a non-empty
        // value. It decides whether an optional group with missing attachments still counts as
        // failed.
        boolean existRecord = false;
        List<InfoGroupEntity.InfoGroupField> mustAttachList = new ArrayList<>();
        if (HRStringUtils.isEmpty(businessEntity)) {
            return "";
        }
        Long candidateId = onboard.getLong("candidate.id");
        DynamicObject dataEntity = IHomToHcfAppService.getInstance().getSingleRowEntity(candidateId, businessEntity);
        // With no row at all, a required group fails at once, while an optional group passes
        // because nothing was entered.
        if (HRObjectUtils.isEmpty(dataEntity)) {
            if (infoGroupEntity.getMustInput()) {
                return infoGroupEntity.getInfoGroupName();
            }
            return "";
        }
        for (InfoGroupEntity.InfoGroupField infoGroupField : infoGroupEntity.getInfoGroupFieldList()) {
            Object obj = null;
            String entryNumber = infoGroupField.getEntryNumber();
            // For an entry field, obj keeps the value from the last entry row that has the key,
            // and the loop stops at the first null. Example: rows holding "x", null, "y" leave obj
            // null after the second row, yet existRecord is already true from "x".
            if (!HRStringUtils.isEmpty(entryNumber)) {
                if (!dataEntity.containsProperty(entryNumber)) {
                    continue;
                }
                DynamicObjectCollection collection = dataEntity.getDynamicObjectCollection(entryNumber);
                Iterator it = collection.iterator();
                while (it.hasNext()) {
                    DynamicObject entryDy = (DynamicObject) it.next();
                    if (entryDy.containsProperty(infoGroupField.getFieldKey())) {
                        obj = entryDy.get(infoGroupField.getFieldKey());
                        if (obj == null) {
                            break;
                        }
                        if (!existRecord && !HRObjectUtils.isEmpty(obj)) {
                            existRecord = true;
                        }
                    }
                }
            } else {
                // A field key that is not a property of the row is skipped entirely, so it is
                // neither required nor counted.
                if (!dataEntity.containsProperty(infoGroupField.getFieldKey())) {
                    continue;
                }
                obj = dataEntity.get(infoGroupField.getFieldKey());
                if (!existRecord && !HRObjectUtils.isEmpty(obj)) {
                    existRecord = true;
                }
            }
            // Required attachment fields are set aside for the attachment check. Other required
            // fields add their name to mustInputList, and also to notEmptyList when a value is
            // present.
            if (infoGroupField.isFieldMustInput()) {
                if (InfoGroupFieldTypeEnum.ATTACH.getFieldType().equals(String.valueOf(infoGroupField.getFieldType()))) {
                    mustAttachList.add(infoGroupField);
                } else {
                    mustInputList.add(infoGroupField.getFieldName());
                    if (!HRObjectUtils.isEmpty(obj)) {
                        notEmptyList.add(infoGroupField.getFieldName());
                    }
                }
            }
        }
        // The lists are compared by count only. Example: 3 required names and 2 filled give 3 !=
        // 2, so the group fails. Optional groups skip this step here, unlike in the mobile
        // checkers.
        if (infoGroupEntity.getMustInput() && mustInputList.size() != notEmptyList.size()) {
            LOG.info(" mustinput checksingle fail,{},{},{}", new Object[]{infoGroupEntity.getInfoGroupName(), mustInputList, notEmptyList});
            return infoGroupEntity.getInfoGroupName();
        }
        return getAttachmentResult(existRecord, infoGroupEntity, onboard, mustAttachList);
    }

    /**
     * Turns the attachment outcome into a result. When attachments are missing, a required group
     * always fails, and an optional group fails only if something was entered. Example: an
     * optional group with no values and no attachments returns "".
     */
    private static String getAttachmentResult(boolean existRecord, InfoGroupEntity infoGroupEntity, DynamicObject onboard, List<InfoGroupEntity.InfoGroupField> mustAttachList) {
        boolean success = checkAttachment(infoGroupEntity, onboard, mustAttachList);
        LOG.info("getAttachmentResult-checkAttachment-success:{},existRecord:{},infoGroupInfoGroupNameName:{}", new Object[]{Boolean.valueOf(success), Boolean.valueOf(existRecord), infoGroupEntity.getInfoGroupName()});
        if (!success) {
            if (infoGroupEntity.getMustInput()) {
                return infoGroupEntity.getInfoGroupName();
            }
            return existRecord ? infoGroupEntity.getInfoGroupName() : "";
        }
        return "";
    }

    /**
     * Loads all of the candidate's rows for the first field's page. Required counts add up across
     * rows: 2 rows with 3 visible required fields each give 6 entries in mustInputList, and every
     * one must be filled.
     */
    private static String getErrorGroupNameMultiple(InfoGroupEntity infoGroupEntity, IFormView view, DynamicObject onboard) {
        String successMsg = "";
        if (HRCollUtil.isEmpty(infoGroupEntity.getInfoGroupFieldList())) {
            return successMsg;
        }
        String businessEntity = infoGroupEntity.getInfoGroupFieldList().get(0).getPageKey();
        int size = infoGroupEntity.getInfoGroupFieldList().size();
        List<String> mustInputList = new ArrayList<>(size);
        List<String> notEmptyList = new ArrayList<>(size);
        boolean existRecord = false;
        List<InfoGroupEntity.InfoGroupField> mustAttachList = new ArrayList<>();
        Long candidateId = onboard.getLong("candidate.id");
        DynamicObjectCollection dynamicObjectCollection = IHomToHcfAppService.getInstance().getMultiRowEntity(candidateId, businessEntity);
        // A required group with no rows fails here, before any field is examined.
        if (infoGroupEntity.getMustInput() && (dynamicObjectCollection == null || dynamicObjectCollection.size() < 1)) {
            return infoGroupEntity.getInfoGroupName();
        }
        for (DynamicObject dy : dynamicObjectCollection) {
            // The hidden-field list is rebuilt for each row because visibility depends on that
            // row's values, such as its credential type or education level.
            List<String> invisibleFieldList = invisibleField(infoGroupEntity.getInfoGroupNumber(), view, dy);
            for (InfoGroupEntity.InfoGroupField infoGroupField : infoGroupEntity.getInfoGroupFieldList()) {
                // Matching uses substring containment on the field id's text. A list entry such as
                // "entryfield" plus the id, "field" plus the id, or the bare id all hide the
                // field.
                long count = invisibleFieldList.stream().filter(invisibleField -> {
                    return invisibleField.contains(String.valueOf(infoGroupField.getFieldId()));
                }).count();
                if (count > 0) {
                    continue;
                }
                Object obj = null;
                String entryNumber = infoGroupField.getEntryNumber();
                if (!HRStringUtils.isEmpty(entryNumber)) {
                    if (!dy.containsProperty(entryNumber)) {
                        continue;
                    }
                    DynamicObjectCollection collection = dy.getDynamicObjectCollection(entryNumber);
                    Iterator it = collection.iterator();
                    while (it.hasNext()) {
                        DynamicObject entryDy = (DynamicObject) it.next();
                        if (entryDy.containsProperty(infoGroupField.getFieldKey())) {
                            obj = entryDy.get(infoGroupField.getFieldKey());
                            if (obj == null) {
                                break;
                            }
                            if (!existRecord && !HRObjectUtils.isEmpty(obj)) {
                                existRecord = true;
                            }
                        }
                    }
                } else {
                    if (!dy.containsProperty(infoGroupField.getFieldKey())) {
                        continue;
                    }
                    obj = dy.get(infoGroupField.getFieldKey());
                    if (!existRecord && !HRObjectUtils.isEmpty(obj)) {
                        existRecord = true;
                    }
                }
                if (infoGroupField.isFieldMustInput()) {
                    if (InfoGroupFieldTypeEnum.ATTACH.getFieldType().equals(String.valueOf(infoGroupField.getFieldType()))) {
                        mustAttachList.add(infoGroupField);
                    } else if ("hom_cancre_c".equals(infoGroupField.getPageKey()) && InfoGroupFieldTypeEnum.IMAGE.getFieldType().equals(String.valueOf(infoGroupField.getFieldType()))) {
                        scanCancreImageMustInput(mustInputList, notEmptyList, dy, infoGroupField);
                    } else {
                        mustInputList.add(infoGroupField.getFieldName());
                        if (!HRObjectUtils.isEmpty(obj)) {
                            notEmptyList.add(infoGroupField.getFieldName());
                        }
                    }
                }
            }
        }
        if (infoGroupEntity.getMustInput() && mustInputList.size() != notEmptyList.size()) {
            LOG.info(" mustinput checkmultiple fail,{},{},{}", new Object[]{infoGroupEntity.getInfoGroupName(), mustInputList, notEmptyList});
            return infoGroupEntity.getInfoGroupName();
        }
        return getAttachmentResult(existRecord, infoGroupEntity, onboard, mustAttachList);
    }

    /**
     * Chooses the entity that holds attachments from the group number. Group S009 looks them up by
     * the onboard record's id; the other listed groups look them up by candidate. Any other group,
     * or a null group, passes.
     */
    private static boolean checkAttachment(InfoGroupEntity infoGroupEntity, DynamicObject onboard, List<InfoGroupEntity.InfoGroupField> mustAttachList) {
        long candidateId = onboard.getLong("candidate_id");
        long onboardId = onboard.getLong("id");
        // This guard is needed because a switch on a null String throws a NullPointerException.
        if (infoGroupEntity == null || infoGroupEntity.getInfoGroupNumber() == null) {
            return true;
        }
        switch (infoGroupEntity.getInfoGroupNumber()) {
            case "S003":
                return checkAttachmentCert(candidateId, mustAttachList);
            case "S007":
                return checkAttachmentLang(candidateId, mustAttachList);
            case "S008":
                return checkAttachmentPreWorkExp(candidateId, mustAttachList);
            case "S009":
                return checkAttachmentPhysical(onboardId, mustAttachList);
            case "S010":
                return checkAttachmentRsmpatinv(candidateId, mustAttachList);
            default:
                return true;
        }
    }

    private static boolean checkAttachmentRsmpatinv(long candidateId, List<InfoGroupEntity.InfoGroupField> mustAttachList) {
        return checkAttachmentCandidateMultiple("hcf_rsmpatinv", candidateId, mustAttachList);
    }

    private static boolean checkAttachmentPreWorkExp(long candidateId, List<InfoGroupEntity.InfoGroupField> mustAttachList) {
        return checkAttachmentCandidateMultiple("hcf_canprework", candidateId, mustAttachList);
    }

    private static boolean checkAttachmentLang(long candidateId, List<InfoGroupEntity.InfoGroupField> mustAttachList) {
        return checkAttachmentCandidateMultiple("hcf_canlgability", candidateId, mustAttachList);
    }

    private static boolean checkAttachmentCert(long candidateId, List<InfoGroupEntity.InfoGroupField> mustAttachList) {
        return checkAttachmentCandidateMultiple("hcf_cancre", candidateId, mustAttachList);
    }

    private static boolean checkAttachmentPhysical(long onboardId, List<InfoGroupEntity.InfoGroupField> mustAttachList) {
        return checkAttachmentByOnboard(onboardId, mustAttachList);
    }

    /**
     * Only the first attachment field's page key and field key are queried. The check passes when
     * the returned map has as many entries as there are required attachment fields. Example: 2
     * required fields and 1 map entry fail, and an empty map always fails.
     */
    private static boolean checkAttachmentByOnboard(long onboardId, List<InfoGroupEntity.InfoGroupField> mustAttachList) {
        if (HRCollUtil.isEmpty(mustAttachList)) {
            return true;
        }
        Map<String, List<Map<String, Object>>> attachmentMap = AttachmentServiceHelper.getAttachments(mustAttachList.get(0).getPageKey(), new Object[]{Long.valueOf(onboardId)}, mustAttachList.get(0).getFieldKey(), true);
        if (attachmentMap.isEmpty()) {
            return false;
        }
        return mustAttachList.size() == attachmentMap.size();
    }

    /**
     * Collects the primary keys of all the candidate's rows in entityNum and queries attachments
     * for all of them at once. With no rows, or an empty result, the check fails. Otherwise the
     * map's entry count must equal the number of required attachment fields.
     */
    private static boolean checkAttachmentCandidateMultiple(String entityNum, long candidateId, List<InfoGroupEntity.InfoGroupField> mustAttachList) {
        if (HRCollUtil.isEmpty(mustAttachList)) {
            return true;
        }
        DynamicObjectCollection hisMultiRowEntity = IHomToHcfAppService.getInstance().getMultiRowEntity(candidateId, entityNum);
        Object[] ids = hisMultiRowEntity.stream().map(DataEntityBase::getPkValue).toArray();
        if (ids.length == 0) {
            return false;
        }
        Map<String, List<Map<String, Object>>> attachmentMap = AttachmentServiceHelper.getAttachments(mustAttachList.get(0).getPageKey(), ids, mustAttachList.get(0).getFieldKey(), true);
        if (attachmentMap.isEmpty()) {
            return false;
        }
        return mustAttachList.size() == attachmentMap.size();
    }

    /**
     * Returns the field keys to skip for one row. Only groups S003, S004 and S007 have rules; all
     * other groups get an empty list, so nothing is skipped.
     */
    private static List<String> invisibleField(String infoGroupNumber, IFormView view, DynamicObject dy) {
        List<String> invisibleFieldList;
        switch (infoGroupNumber) {
            case "S003":
                invisibleFieldList = getCertInvisibleField(view, dy);
                break;
            case "S004":
                invisibleFieldList = getEduInvisibleField(view, dy);
                break;
            case "S007":
                invisibleFieldList = getLangInvisibleField(dy);
                break;
            default:
                invisibleFieldList = new ArrayList<>();
                break;
        }
        return invisibleFieldList;
    }

    /**
     * Starts with every field listed for any credential type in the cached "certConfigMap", then
     * removes the fields shown for this row's type. If the type is not configured, the "9999"
     * entry is used. The result holds only fields configured for other types. When the row has no
     * credential type, nothing is hidden.
     */
    private static List<String> getCertInvisibleField(IFormView view, DynamicObject dy) {
        List<String> invisibleFieldList = new ArrayList<>();
        if (null != view.getPageCache() && dy.containsProperty("credentialstype") && !HRObjectUtils.isEmpty(dy.getString("credentialstype"))) {
            Map<String, List<String>> infoGroupConfigFieldCertMap = JSON.parseObject(view.getPageCache().get("certConfigMap"), Map.class);
            Collection<List<String>> values = infoGroupConfigFieldCertMap.values();
            values.forEach(invisibleFieldList::addAll);
            String fieldCertType = dy.getString("credentialstype.id");
            // getOrDefault only applies the "9999" entry when the type id is absent as a key. An
            // id mapped to an empty list leaves every configured field hidden.
            List<String> showFiledList = infoGroupConfigFieldCertMap.getOrDefault(fieldCertType, infoGroupConfigFieldCertMap.get("9999"));
            if (!CollectionUtils.isEmpty(showFiledList)) {
                // For a no-fixed-term credential, the expiration date is taken out of the shown
                // list. It therefore stays in the hidden list and is not required.
                if (dy.containsProperty("isnofixedterm") && dy.getBoolean("isnofixedterm")) {
                    showFiledList.remove("field" + InfoGroupFieldConstants.CERT_EXPIRATIONDATE);
                }
                invisibleFieldList.removeAll(showFiledList);
            }
        }
        return invisibleFieldList;
    }

    /**
     * For the education group, only the education-level rule decides which fields are hidden on
     * desktop.
     */
    private static List<String> getEduInvisibleField(IFormView view, DynamicObject dy) {
        List<String> invisibleFieldList = new ArrayList<>();
        List<String> eduLevelInvisibleFields = getEduLevelInvisibleField(view, dy);
        invisibleFieldList.addAll(eduLevelInvisibleFields);
        return invisibleFieldList;
    }

    /**
     * The other-certificate field is hidden unless the row's language type id equals
     * OTHER_LANGCERT_ID. It is also hidden when the type property is missing or its id is 0.
     */
    public static List<String> getLangInvisibleField(DynamicObject dy) {
        List<String> invisibleFieldList = new ArrayList<>();
        if (dy.containsProperty("entryfield" + InfoGroupFieldConstants.LANGUAGE_TYPE) && 0 != dy.getLong("entryfield" + InfoGroupFieldConstants.LANGUAGE_TYPE + "_id")) {
            long otherCertTypeId = dy.getLong("entryfield" + InfoGroupFieldConstants.LANGUAGE_TYPE + "_id");
            if (!InfoGroupFieldConstants.OTHER_LANGCERT_ID.equals(Long.valueOf(otherCertTypeId))) {
                invisibleFieldList.add("entryfield" + InfoGroupFieldConstants.LANG_OTHER_CERT);
            }
        } else {
            invisibleFieldList.add("entryfield" + InfoGroupFieldConstants.LANG_OTHER_CERT);
        }
        return invisibleFieldList;
    }

    /**
     * If the row's education id is in the configured "lower_edu_id" set, every field of
     * EDU_FIELD_SET is hidden. Otherwise only the other-school field is hidden, and only when the
     * graduate school is not HBSS_COLLEGE_OTHER_SCHOOL. The configuration is read through the form
     * view.
     */
    public static List<String> getEduLevelInvisibleField(IFormView formView, DynamicObject dy) {
        List<String> invisibleFieldList = new ArrayList<>();
        List<String> fieldList = (List) InfoGroupFieldConstants.EDU_FIELD_SET.stream().map(field -> {
            return "entryfield" + field;
        }).collect(Collectors.toList());
        String educationId = dy.getString("education.id");
        Set<String> configSet = ServiceFactory.getService(IHomConfigDomainService.class).getConfigSet(formView, "lower_edu_id", "lower_edu_id");
        if (configSet.contains(educationId)) {
            invisibleFieldList.addAll(fieldList);
        } else if (!configSet.contains(educationId) && BaseDataIdConstants.HBSS_COLLEGE_OTHER_SCHOOL.longValue() != dy.getLong("graduateschool.id")) {
            invisibleFieldList.add("entryfield" + InfoGroupFieldConstants.OTHER_SCHOOL);
        }
        return invisibleFieldList;
    }

    /**
     * Works like checkFieldList but starts from stored group statuses. A required group whose
     * status exists and is not COMPLETE is reported under its own message without any field check.
     * All other groups, including those with no stored status, go through the mobile field
     * checkers.
     */
    public static String checkFieldListMob(List<InfoGroupEntity> infoGroupEntityList, DynamicObject onboard) {
        Long onboardId = Long.valueOf(onboard.getLong("id"));
        // The collect-activity record linked to the onboard record supplies the key used to find
        // its group-status record.
        DynamicObject collectActivity = HomCommonRepository.queryDynamicObject("hom_collectphone", "", new QFilter[]{new QFilter("onboard", "=", onboardId)});
        DynamicObject collectGroupDyn = HomCommonRepository.queryDynamicObject("hom_collectgroupstatus", "", new QFilter[]{new QFilter("collectactivity", "=", Long.valueOf(collectActivity.getLong("id")))});
        Map<Long, String> groupStatusMap = new HashMap<>();
        if (!HRObjectUtils.isEmpty(collectGroupDyn)) {
            groupStatusMap = (Map) collectGroupDyn.getDynamicObjectCollection("infogroupentry").stream().collect(Collectors.toMap(dynamicObject -> {
                return Long.valueOf(dynamicObject.getLong("infogroup.id"));
            }, dynamicObject -> {
                return dynamicObject.getString("infogroupstatus");
            }, (v1, v2) -> {
                return v1;
            }));
        }
        List<String> mustInputGroupNameList = new ArrayList<>();
        List<String> groupNameList = new ArrayList<>();
        for (InfoGroupEntity infoGroupEntity : infoGroupEntityList) {
            Long groupId = infoGroupEntity.getInfoGroupId();
            String status = groupStatusMap.get(groupId);
            // An empty status does not count as incomplete, so such a group falls through to the
            // field checks.
            if (infoGroupEntity.getMustInput() && HRStringUtils.isNotEmpty(status) && !HRStringUtils.equals(status, InfoGroupStatusEnum.COMPLETE.getStatus())) {
                mustInputGroupNameList.add(infoGroupEntity.getInfoGroupName());
            } else {
                String errorGroupName = infoGroupEntity.isMultipleEntity() ? getErrorGroupNameMultipleMob(infoGroupEntity, onboard) : getErrorGroupNameSingleMob(infoGroupEntity, onboard);
                if (HRStringUtils.isNotEmpty(errorGroupName)) {
                    groupNameList.add(errorGroupName);
                }
            }
        }
        String errorSeparator = "、";
        String mustInputGroup = getFormatStr(mustInputGroupNameList, errorSeparator);
        // The incomplete-group message takes precedence. Example: if group A is incomplete and
        // group B has empty required fields, only A is named and B's error is not reported.
        if (HRStringUtils.isNotEmpty(mustInputGroup)) {
            String errorPrefix = ResManager.loadKDString("以下信息组为必填，请补充：%s", "CollectActivityPlugin_17", "hr-hom-formplugin", new Object[0]);
            return String.format(Locale.ROOT, errorPrefix, mustInputGroup);
        }
        String errorGroup = getFormatStr(groupNameList, errorSeparator);
        if (HRStringUtils.isNotEmpty(errorGroup)) {
            String errorPrefix = ResManager.loadKDString("以下信息组内存在必填信息为空，请补充：%s", "CollectActivityPlugin_1", "hr-hom-formplugin", new Object[0]);
            return String.format(Locale.ROOT, errorPrefix, errorGroup);
        }
        return "";
    }

    /**
     * Loads one record for each distinct page key of the required fields. Base entities in
     * ENTITY_NUMBER_SET are loaded by the candidate id used as the primary key. Entities with a
     * "candidate" property go through the hcf service, and everything else is loaded by the
     * onboard record's primary key. Pages with no data are left out of the map.
     */
    private static Map<String, DynamicObject> getDataByPageKeySingle(InfoGroupEntity infoGroupEntity, DynamicObject onboard) {
        DynamicObject dy;
        Map<String, DynamicObject> dyMap = Maps.newHashMapWithExpectedSize(infoGroupEntity.getInfoGroupFieldList().size());
        for (InfoGroupEntity.InfoGroupField infoGroupField : infoGroupEntity.getInfoGroupFieldList()) {
            if (infoGroupField.isFieldMustInput()) {
                String pageKey = infoGroupField.getPageKey();
                // This check means each page is loaded once, even when several required fields
                // share it.
                if (dyMap.get(pageKey) == null) {
                    MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(pageKey);
                    if (BaseEntityConstants.ENTITY_NUMBER_SET.contains(pageKey)) {
                        dy = new HRBaseServiceHelper(pageKey).loadDynamicObject(new QFilter("id", "=", Long.valueOf(onboard.getLong("candidate_id"))));
                    } else if (dataEntityType.getProperties().stream().anyMatch(item -> {
                        return item.getName().equals("candidate");
                    })) {
                        dy = IHomToHcfAppService.getInstance().getSingleRowEntity(Long.valueOf(onboard.getLong("candidate_id")), pageKey);
                    } else {
                        dy = new HRBaseServiceHelper(pageKey).loadDynamicObject(new QFilter("id", "=", onboard.getPkValue()));
                    }
                    if (dy != null) {
                        dyMap.put(pageKey, dy);
                    }
                }
            }
        }
        return dyMap;
    }

    /**
     * Unlike the desktop checker, only required fields are examined here, so existRecord reflects
     * required values alone. An optional group also fails when something was entered but the
     * counts differ.
     */
    private static String getErrorGroupNameSingleMob(InfoGroupEntity infoGroupEntity, DynamicObject onboard) {
        Map<String, DynamicObject> dyMap = getDataByPageKeySingle(infoGroupEntity, onboard);
        int size = infoGroupEntity.getInfoGroupFieldList().size();
        List<String> mustInputList = new ArrayList<>(size);
        List<String> notEmptyList = new ArrayList<>(size);
        List<InfoGroupEntity.InfoGroupField> mustAttachList = new ArrayList<>();
        boolean existRecord = false;
        String pageKey = null;
        for (InfoGroupEntity.InfoGroupField infoGroupField : infoGroupEntity.getInfoGroupFieldList()) {
            if (!infoGroupField.isFieldMustInput()) {
                continue;
            }
            // all fields of a single-row group are read from the page of the first required field
            if (HRStringUtils.isEmpty(pageKey)) {
                pageKey = infoGroupField.getPageKey();
            }
            // With no record for the page, a required group fails immediately, while an optional
            // group just skips the field.
            DynamicObject dy = dyMap.get(pageKey);
            if (dy == null) {
                if (infoGroupEntity.getMustInput()) {
                    return infoGroupEntity.getInfoGroupName();
                }
                continue;
            }
            Object fieldValue = null;
            String entryNumber = infoGroupField.getEntryNumber();
            if (!HRStringUtils.isEmpty(entryNumber)) {
                if (!dy.containsProperty(entryNumber)) {
                    continue;
                }
                DynamicObjectCollection collection = dy.getDynamicObjectCollection(entryNumber);
                Iterator it = collection.iterator();
                while (it.hasNext()) {
                    DynamicObject entryDy = (DynamicObject) it.next();
                    if (entryDy.containsProperty(infoGroupField.getFieldKey())) {
                        fieldValue = entryDy.get(infoGroupField.getFieldKey());
                        if (fieldValue == null) {
                            break;
                        }
                        if (!existRecord && !HRObjectUtils.isEmpty(fieldValue)) {
                            existRecord = true;
                        }
                    }
                }
            } else {
                if (!dy.containsProperty(infoGroupField.getFieldKey())) {
                    continue;
                }
                fieldValue = dy.get(infoGroupField.getFieldKey());
                if (!existRecord && !HRObjectUtils.isEmpty(fieldValue)) {
                    existRecord = true;
                }
            }
            // A non-attachment field is added to mustInputList when it is an entry field or its key
            // is a property of the main record. A non-empty value is added to notEmptyList.
            if (!InfoGroupFieldTypeEnum.ATTACH.getFieldType().equals(String.valueOf(infoGroupField.getFieldType()))) {
                if (!HRStringUtils.isEmpty(entryNumber) || dy.containsProperty(infoGroupField.getFieldKey())) {
                    mustInputList.add(infoGroupField.getFieldName());
                }
                if (!HRObjectUtils.isEmpty(fieldValue)) {
                    notEmptyList.add(infoGroupField.getFieldName());
                }
            } else {
                mustAttachList.add(infoGroupField);
            }
        }
        // Example: an optional group with 2 required fields and 1 filled has existRecord true and
        // 2 != 1, so it fails. With nothing entered, the same group passes.
        if (infoGroupEntity.getMustInput()) {
            if (mustInputList.size() != notEmptyList.size()) {
                LOG.info(" mustinput checksinglemob fail,{},{},{}", new Object[]{infoGroupEntity.getInfoGroupName(), mustInputList, notEmptyList});
                return infoGroupEntity.getInfoGroupName();
            }
        } else if (existRecord && mustInputList.size() != notEmptyList.size()) {
            LOG.info(" not mustinput checksinglemob fail,{},{},{}", new Object[]{infoGroupEntity.getInfoGroupName(), mustInputList, notEmptyList});
            return infoGroupEntity.getInfoGroupName();
        }
        return getAttachmentResult(existRecord, infoGroupEntity, onboard, mustAttachList);
    }

    /**
     * Only pages whose entity type declares a "candidate" property are loaded, and only non-empty
     * collections are kept. Any other page never appears in the map, so a required group that
     * needs one fails in the caller.
     */
    private static Map<String, DynamicObjectCollection> getDataByPageKeyMultiple(InfoGroupEntity infoGroupEntity, DynamicObject onboard) {
        Map<String, DynamicObjectCollection> dyMap = Maps.newHashMapWithExpectedSize(infoGroupEntity.getInfoGroupFieldList().size());
        for (InfoGroupEntity.InfoGroupField infoGroupField : infoGroupEntity.getInfoGroupFieldList()) {
            if (infoGroupField.isFieldMustInput()) {
                String pageKey = infoGroupField.getPageKey();
                if (dyMap.get(pageKey) == null) {
                    MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(pageKey);
                    if (dataEntityType.getProperties().stream().anyMatch(item -> {
                        return item.getName().equals("candidate");
                    })) {
                        DynamicObjectCollection dys = IHomToHcfAppService.getInstance().getMultiRowEntity(Long.valueOf(onboard.getLong("candidate_id")), pageKey);
                        if (dys != null && dys.size() > 0) {
                            dyMap.put(pageKey, dys);
                        }
                    }
                }
            }
        }
        return dyMap;
    }

    /**
     * Loads rows for each page and checks every field of that page against every row, skipping
     * hidden fields. Counts add up across all rows and pages before the required or optional rule
     * is applied, as in the single-row mobile checker.
     */
    private static String getErrorGroupNameMultipleMob(InfoGroupEntity infoGroupEntity, DynamicObject onboard) {
        Map<String, DynamicObjectCollection> dysMap = getDataByPageKeyMultiple(infoGroupEntity, onboard);
        // For a required group, any required field whose page has no rows makes the whole group
        // fail before values are read.
        if (infoGroupEntity.getMustInput()) {
            for (InfoGroupEntity.InfoGroupField infoGroupField : infoGroupEntity.getInfoGroupFieldList()) {
                if (infoGroupField.isFieldMustInput()) {
                    DynamicObjectCollection dys = dysMap.get(infoGroupField.getPageKey());
                    if (dys == null || dys.size() == 0) {
                        return infoGroupEntity.getInfoGroupName();
                    }
                }
            }
        }
        List<InfoGroupEntity.InfoGroupField> mustAttachList = new ArrayList<>();
        int size = infoGroupEntity.getInfoGroupFieldList().size();
        List<String> mustInputList = new ArrayList<>(size);
        List<String> notEmptyList = new ArrayList<>(size);
        boolean existRecord = false;
        // The loop goes page by page and then row by row; inside a row, only the fields whose page
        // key matches the current page are evaluated.
        for (Map.Entry<String, DynamicObjectCollection> entry : dysMap.entrySet()) {
            DynamicObjectCollection dys = entry.getValue();
            if (dys != null && dys.size() != 0) {
                String pageKey = entry.getKey();
                for (DynamicObject dy : dys) {
                    // On mobile, the hidden fields come from the group's field list and stored
                    // configuration, not from a form view.
                    List<String> invisibleFieldList = invisibleFieldMob(infoGroupEntity, dy);
                    for (InfoGroupEntity.InfoGroupField infoGroupField : infoGroupEntity.getInfoGroupFieldList()) {
                        if (!infoGroupField.getPageKey().equals(pageKey)) {
                            continue;
                        }
                        long count = invisibleFieldList.stream().filter(invisibleField -> {
                            return invisibleField.contains(String.valueOf(infoGroupField.getFieldId()));
                        }).count();
                        if (count > 0) {
                            continue;
                        }
                        Object fieldValue = null;
                        String entryNumber = infoGroupField.getEntryNumber();
                        if (!HRStringUtils.isEmpty(entryNumber)) {
                            if (!dy.containsProperty(entryNumber)) {
                                continue;
                            }
                            DynamicObjectCollection collection = dy.getDynamicObjectCollection(entryNumber);
                            Iterator it = collection.iterator();
                            while (it.hasNext()) {
                                DynamicObject entryDy = (DynamicObject) it.next();
                                if (entryDy.containsProperty(infoGroupField.getFieldKey())) {
                                    fieldValue = entryDy.get(infoGroupField.getFieldKey());
                                    if (fieldValue == null) {
                                        break;
                                    }
                                    if (!existRecord && !HRObjectUtils.isEmpty(fieldValue)) {
                                        existRecord = true;
                                    }
                                }
                            }
                        } else {
                            if (!dy.containsProperty(infoGroupField.getFieldKey())) {
                                continue;
                            }
                            fieldValue = dy.get(infoGroupField.getFieldKey());
                            if (!existRecord && !HRObjectUtils.isEmpty(fieldValue)) {
                                existRecord = true;
                            }
                        }
                        // isMatchEduCert drops education-certificate number fields that do not
                        // apply to the row's certificate type, so they are not required.
                        if (infoGroupField.isFieldMustInput() && isMatchEduCert(dy, infoGroupField)) {
                            if (InfoGroupFieldTypeEnum.ATTACH.getFieldType().equals(String.valueOf(infoGroupField.getFieldType()))) {
                                mustAttachList.add(infoGroupField);
                            } else if ("hom_cancre_c".equals(infoGroupField.getPageKey()) && InfoGroupFieldTypeEnum.IMAGE.getFieldType().equals(String.valueOf(infoGroupField.getFieldType()))) {
                                scanCancreImageMustInput(mustInputList, notEmptyList, dy, infoGroupField);
                            } else {
                                mustInputList.add(infoGroupField.getFieldName());
                                if (!HRObjectUtils.isEmpty(fieldValue)) {
                                    notEmptyList.add(infoGroupField.getFieldName());
                                }
                            }
                        }
                    }
                }
            }
        }
        if (infoGroupEntity.getMustInput()) {
            if (mustInputList.size() != notEmptyList.size()) {
                LOG.info(" mustinput checkmultiplemob fail,{},{},{}", new Object[]{infoGroupEntity.getInfoGroupName(), mustInputList, notEmptyList});
                return infoGroupEntity.getInfoGroupName();
            }
        } else if (existRecord && mustInputList.size() != notEmptyList.size()) {
            LOG.info(" not mustinput checkmultiplemob fail,{},{},{}", new Object[]{infoGroupEntity.getInfoGroupName(), mustInputList, notEmptyList});
            return infoGroupEntity.getInfoGroupName();
        }
        return getAttachmentResult(existRecord, infoGroupEntity, onboard, mustAttachList);
    }

    /**
     * Maps the configured image key to the key actually stored for the row's credential type.
     * Example: an ID-card row with field key "idbackimage" reads "reverseimage". An unknown type
     * uses the NUMBER_DEFAULT_ID mapping. A field key absent from the chosen mapping adds nothing
     * to either list.
     */
    private static void scanCancreImageMustInput(List<String> mustInputList, List<String> notEmptyList, DynamicObject dy, InfoGroupEntity.InfoGroupField infoGroupField) {
        DynamicObject credentialsType = dy.getDynamicObject("credentialstype");
        // A missing credential type becomes 0L, which is looked up like any other id before the
        // default mapping applies.
        Long creTypeNumber = HRObjectUtils.isEmpty(credentialsType) ? 0L : Long.valueOf(credentialsType.getLong("id"));
        Map<String, String> imageMap = CRETYPE_IMAGE_MAP.getOrDefault(creTypeNumber, CRETYPE_IMAGE_MAP.get(HcfCanCreConstants.NUMBER_DEFAULT_ID));
        if (imageMap != null && imageMap.containsKey(infoGroupField.getFieldKey())) {
            String fieldKey = imageMap.get(infoGroupField.getFieldKey());
            Object fieldValue = dy.get(fieldKey);
            mustInputList.add(infoGroupField.getFieldName());
            if (!HRObjectUtils.isEmpty(fieldValue)) {
                notEmptyList.add(infoGroupField.getFieldName());
            }
        }
    }

    /**
     * Fields on pages other than hcf_educertificate always match. On that page, only the listed
     * number fields match, each paired with one certtype id. Example: EDU_CERT_CODE matches when
     * certtype is "1040" and does not match when it is "1010". Every other field on that page
     * returns false and is never required.
     */
    private static boolean isMatchEduCert(DynamicObject dy, InfoGroupEntity.InfoGroupField infoGroupField) {
        if (!"hcf_educertificate".equals(infoGroupField.getPageKey())) {
            return true;
        }
        Long fieldId = infoGroupField.getFieldId();
        String certTypeId = dy.getString("certtype.id");
        if (InfoGroupFieldConstants.EDU_REGISTER_ELECTRONIC_NUMBER.equals(fieldId) && "1040".equals(certTypeId)) {
            return true;
        }
        if (InfoGroupFieldConstants.EDU_NUMBER.equals(fieldId) && "1050".equals(certTypeId)) {
            return true;
        }
        if (InfoGroupFieldConstants.FOREIGN_EDU_NUMBER.equals(fieldId) && "1030".equals(certTypeId)) {
            return true;
        }
        if (InfoGroupFieldConstants.EDU_GRA_NUMBER.equals(fieldId) && "1010".equals(certTypeId)) {
            return true;
        }
        if (InfoGroupFieldConstants.EDU_DEGREE_NUMBER.equals(fieldId) && "1020".equals(certTypeId)) {
            return true;
        }
        if (InfoGroupFieldConstants.EDU_CERT_CODE.equals(fieldId) && "1040".equals(certTypeId)) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same group numbers as invisibleField, but builds the hidden list from the group's
     * own field list.
     */
    private static List<String> invisibleFieldMob(InfoGroupEntity infoGroupEntity, DynamicObject dy) {
        List<String> invisibleFieldList;
        switch (infoGroupEntity.getInfoGroupNumber()) {
            case "S003":
                invisibleFieldList = getCertInvisibleFieldMob(infoGroupEntity.getInfoGroupFieldList(), dy);
                break;
            case "S004":
                invisibleFieldList = getEduInvisibleFieldMob(infoGroupEntity.getInfoGroupFieldList(), dy);
                break;
            case "S007":
                invisibleFieldList = getLangInvisibleFieldMob(infoGroupEntity.getInfoGroupFieldList(), dy);
                break;
            default:
                invisibleFieldList = new ArrayList<>();
                break;
        }
        return invisibleFieldList;
    }

    /**
     * Reads the certificate visibility configuration on every call and maps each entitykey to its
     * comma-split entityvalue list. If the row's credential type has no entry, nothing is hidden.
     * Otherwise every field id of the group is hidden except those listed as "field" plus the id.
     * Ids are bare, which the caller's substring match accepts.
     */
    private static List<String> getCertInvisibleFieldMob(List<InfoGroupEntity.InfoGroupField> infoGroupFieldList, DynamicObject dy) {
        List<String> invisibleFieldList = new ArrayList<>();
        DynamicObjectCollection infoGroupConfigFieldCert = HomConfigRepository.queryConfigEntityByBusinessKey("info_group_config_fieldCert");
        if (CollectionUtils.isEmpty(infoGroupConfigFieldCert)) {
            return invisibleFieldList;
        }
        Map<String, List<String>> certConfigMap = new HashMap<>();
        infoGroupConfigFieldCert.forEach(config -> {
            String entityValue = config.getString("entityvalue");
            // The values are copied into a LinkedList so the list stored in the map can be
            // changed.
            List<String> list = new LinkedList<>(CollectionUtils.arrayToList(entityValue.split(",")));
            String entityKey = config.getString("entitykey");
            certConfigMap.put(entityKey, list);
        });
        String certTypeId = "";
        if (dy.containsProperty("credentialstype")) {
            certTypeId = dy.getString("credentialstype.id");
        }
        List<String> showFiledList = certConfigMap.get(certTypeId);
        if (showFiledList == null) {
            return invisibleFieldList;
        }
        invisibleFieldList = (List) infoGroupFieldList.stream().map(field -> {
            return String.valueOf(field.getFieldId());
        }).collect(Collectors.toList());
        invisibleFieldList.removeIf(fieldId -> {
            return showFiledList.contains("field" + fieldId);
        });
        // For a no-fixed-term credential, the expiration-date id is added so the field is skipped.
        if (dy.containsProperty("isnofixedterm") && dy.getBoolean("isnofixedterm")) {
            invisibleFieldList.add(String.valueOf(InfoGroupFieldConstants.CERT_EXPIRATIONDATE));
        }
        return invisibleFieldList;
    }

    /**
     * Applies only when the group has an EDU_SCHOOLNAME field and the row has a school set. The
     * other-school field is hidden unless the school is OTHER_SCHOOL_ID, and the education-level
     * rule is checked only in that case. With no school set, nothing is hidden.
     */
    private static List<String> getEduInvisibleFieldMob(List<InfoGroupEntity.InfoGroupField> infoGroupFieldList, DynamicObject dy) {
        List<String> invisibleFieldList = new ArrayList<>();
        infoGroupFieldList.stream().filter(infoGroupField -> {
            return InfoGroupFieldConstants.EDU_SCHOOLNAME.equals(infoGroupField.getFieldId());
        }).forEach(infoGroupField -> {
            if (dy.containsProperty(infoGroupField.getFieldKey()) && 0 != dy.getLong(infoGroupField.getFieldKey() + "_id")) {
                long eduSchoolNameId = dy.getLong(infoGroupField.getFieldKey() + "_id");
                if (!InfoGroupFieldConstants.OTHER_SCHOOL_ID.equals(Long.valueOf(eduSchoolNameId))) {
                    invisibleFieldList.add("entryfield" + InfoGroupFieldConstants.OTHER_SCHOOL);
                }
                List<String> eduLevelInvisibleFields = getEduLevelInvisibleFieldMob(infoGroupFieldList, dy);
                invisibleFieldList.addAll(eduLevelInvisibleFields);
            }
        });
        return invisibleFieldList;
    }

    /**
     * Converts the row's education number to an id through EduPageServiceImpl and checks it
     * against the "lower_edu_id" configuration, read without a form view. A match hides every
     * field of EDU_FIELD_SET. Groups without an EDUCATIONID field hide nothing.
     */
    public static List<String> getEduLevelInvisibleFieldMob(List<InfoGroupEntity.InfoGroupField> infoGroupFieldList, DynamicObject dy) {
        List<String> invisibleFieldList = new ArrayList<>();
        infoGroupFieldList.stream().filter(infoGroupField -> {
            return InfoGroupFieldConstants.EDUCATIONID.equals(infoGroupField.getFieldId());
        }).forEach(infoGroupField -> {
            if (dy.containsProperty(infoGroupField.getFieldKey()) && 0 != dy.getLong(infoGroupField.getFieldKey() + "_id")) {
                List<String> fieldList = (List) InfoGroupFieldConstants.EDU_FIELD_SET.stream().map(field -> {
                    return "entryfield" + field;
                }).collect(Collectors.toList());
                String educationNumber = dy.getString(infoGroupField.getFieldKey() + ".number");
                IEduPageService service = new EduPageServiceImpl();
                String educationId = service.educationNumberToId(educationNumber);
                Set<String> configSet = ServiceFactory.getService(IHomConfigDomainService.class).getConfigSet(null, "lower_edu_id", "lower_edu_id");
                if (configSet.contains(educationId)) {
                    invisibleFieldList.addAll(fieldList);
                }
            }
        });
        return invisibleFieldList;
    }

    /**
     * Looks only at the group's LANGUAGE_TYPE fields. For each one, the other-certificate field is
     * hidden unless the selected type is OTHER_LANGCERT_ID, and it is also hidden when no type is
     * set. A group without that field hides nothing, unlike getLangInvisibleField.
     */
    public static List<String> getLangInvisibleFieldMob(List<InfoGroupEntity.InfoGroupField> infoGroupFieldList, DynamicObject dy) {
        List<String> invisibleFieldList = new ArrayList<>();
        infoGroupFieldList.stream().filter(infoGroupField -> {
            return InfoGroupFieldConstants.LANGUAGE_TYPE.equals(infoGroupField.getFieldId());
        }).forEach(infoGroupField -> {
            if (dy.containsProperty(infoGroupField.getFieldKey()) && 0 != dy.getLong(infoGroupField.getFieldKey() + "_id")) {
                long otherCertTypeId = dy.getLong(infoGroupField.getFieldKey() + "_id");
                if (!InfoGroupFieldConstants.OTHER_LANGCERT_ID.equals(Long.valueOf(otherCertTypeId))) {
                    invisibleFieldList.add("entryfield" + InfoGroupFieldConstants.LANG_OTHER_CERT);
                }
                // Inside the forEach lambda, this return only ends the current field's step, so
                // the unset-type branch below is skipped.
                return;
            }
            invisibleFieldList.add("entryfield" + InfoGroupFieldConstants.LANG_OTHER_CERT);
        });
        return invisibleFieldList;
    }
}
