/*
 * Information collection service: reads and updates hom_collect records and notifies candidates
 * through the platform's message channels.
 */
package kd.hr.hom.business.domain.service.impl.collect;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.message.MessageServiceHelper;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.collect.ICollectService;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * @description: 信息收集领域服务实现
 */
public class CollectServiceImpl implements ICollectService {

    /**
     * Texts each candidate the report-date reminder, marks the record with sendtext "1", then
     * saves all given records in one call after the loop. A null or empty array returns before any
     * message or save. A missing onboarding effective date still sends the sentence, with an empty
     * date; otherwise the date is formatted with the pattern yyyy-MM-dd.
     */
    @Override
    public void noticeCandidate(DynamicObject[] collects) {
        if (collects == null || collects.length == 0) {
            return;
        }
        for (DynamicObject collect : collects) {
            Date effectiveDate = collect.getDate("onboard.b_effectivedate");
            String day = effectiveDate == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(effectiveDate);
            MessageServiceHelper.sendSms(collect.getString("onboard.phone"),
                    String.format(ResManager.loadKDString("您提交的入职资料已收到，请于%s按时报到。", "CollectServiceImpl_0",
                            "hr-hom-business"), day));
            collect.set("sendtext", "1");
        }
        HomCommonRepository.updateDynamicObjects("hom_collect", collects);
    }

    /**
     * Sends the new onboarding date only when it is set and falls on a different calendar day from
     * the old one. A new date on the same day as the old one, even at another time, sends nothing;
     * a missing old date with a set new date sends. The phone comes from the hom_onbrdinfo record,
     * and when that record is not found no message goes out.
     */
    @Override
    public void sendNoticeCandidate(Long onbrdId, Date effectDateNew, Date effectDateOld) {
        if (effectDateNew == null || effectDateOld != null && HRDateTimeUtils.dayEquals(effectDateNew, effectDateOld)) {
            return;
        }
        DynamicObject onbrd = HomCommonRepository.queryDynamicObjectByPk("hom_onbrdinfo", "phone", onbrdId);
        if (onbrd == null) {
            return;
        }
        MessageServiceHelper.sendSms(onbrd.getString("phone"), String.format(ResManager.loadKDString(
                "您的入职日期为%s，请按时报到。", "CollectServiceImpl_1", "hr-hom-business"),
                new SimpleDateFormat("yyyy-MM-dd").format(effectDateNew)));
    }

    /**
     * Counts by loading every matching collect record and taking the array length, so it always
     * agrees with workTableCollectOnbIds for the same arguments.
     */
    @Override
    public int workTableCollectCountNum(String enrollStatus, String collectStatus, List<Long> orgIds) {
        return workTableCollects(enrollStatus, collectStatus, orgIds).length;
    }

    /**
     * One onboarding id per matching collect record, in query order; two records for one
     * onboarding put its id in twice.
     */
    @Override
    public List<Long> workTableCollectOnbIds(String enrollStatus, String collectStatus, List<Long> orgIds) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject collect : workTableCollects(enrollStatus, collectStatus, orgIds)) {
            ids.add(collect.getLong("onboard.id"));
        }
        return ids;
    }

    /**
     * Unless isAll is Boolean.TRUE (null counts as false), records that already have a remind time
     * are skipped, so a repeat call reaches only candidates never reminded. Each reached record
     * gets the current time as its remind time, and only those records are saved; when none are
     * reached, an empty array goes to the save.
     */
    @Override
    public void workTableSendNotice(String enrollStatus, String collectStatus, List<Long> orgIds, Boolean isAll) {
        List<DynamicObject> reminded = new ArrayList<>();
        for (DynamicObject collect : workTableCollects(enrollStatus, collectStatus, orgIds)) {
            if (!Boolean.TRUE.equals(isAll) && collect.getDate("remindtime") != null) {
                continue;
            }
            MessageServiceHelper.sendSms(collect.getString("onboard.phone"), ResManager.loadKDString(
                    "请尽快登录入职平台提交入职资料。", "CollectServiceImpl_2", "hr-hom-business"));
            collect.set("remindtime", new Date());
            reminded.add(collect);
        }
        HomCommonRepository.updateDynamicObjects("hom_collect", reminded.toArray(new DynamicObject[0]));
    }

    /**
     * Both statuses must match exactly. A null or empty orgIds adds no organisation condition, so
     * records of every organisation match. The selected fields are the ones the callers above
     * read.
     */
    private static DynamicObject[] workTableCollects(String enrollStatus, String collectStatus, List<Long> orgIds) {
        QFilter filter = new QFilter("onboard.enrollstatus", "=", enrollStatus).and("collectstatus", "=", collectStatus);
        if (orgIds != null && !orgIds.isEmpty()) {
            filter.and("onboard.ba_po_adminorg", "in", orgIds);
        }
        return HomCommonRepository.queryDynamicObjects("hom_collect", "id,onboard.id,onboard.phone,remindtime",
                new QFilter[]{filter});
    }

    /**
     * Keeps disabled groups and fields; the two overloads below drop them.
     */
    @Override
    public kd.hr.hom.common.entity.InfoGroupConfigEntity transferDynToEntity(DynamicObject config) {
        return transfer(config, false);
    }

    /**
     * The orgId argument is not read: the only difference from the one-argument form is that
     * groups and fields whose enable value is "0" are left out.
     */
    @Override
    public kd.hr.hom.common.entity.InfoGroupConfigEntity transferDynToEntity(DynamicObject config, Long orgId) {
        return transfer(config, true);
    }

    /**
     * Gives the same result as the orgId overload; scene is not read.
     */
    @Override
    public kd.hr.hom.common.entity.InfoGroupConfigEntity transferDynToEntity(DynamicObject config, String scene) {
        return transfer(config, true);
    }

    /**
     * Returns null for a null config. Otherwise walks the info group rows and, inside each, its
     * field rows, skipping rows with no referenced group or field and, when enabledOnly, those
     * whose enable is "0". Afterwards only certificate rows that are checked and have a cert type
     * become cert entries carrying that type's number.
     */
    private static kd.hr.hom.common.entity.InfoGroupConfigEntity transfer(DynamicObject config, boolean enabledOnly) {
        if (config == null) {
            return null;
        }
        kd.hr.hom.common.entity.InfoGroupConfigEntity entity = new kd.hr.hom.common.entity.InfoGroupConfigEntity();
        for (DynamicObject groupRow : config.getDynamicObjectCollection("infogroupentity")) {
            DynamicObject group = groupRow.getDynamicObject("infogroup");
            if (group == null || enabledOnly && "0".equals(group.getString("enable"))) {
                continue;
            }
            kd.sdk.hr.hom.common.InfoGroupEntity infoGroup = new kd.sdk.hr.hom.common.InfoGroupEntity();
            infoGroup.setInfoGroupId(group.getLong("id"));
            infoGroup.setInfoGroupNumber(group.getString("number"));
            String name = groupRow.getString("infogroupname");
            // A non-empty name on the config row wins; a null or empty one falls back to the
            // group's own name.
            infoGroup.setInfoGroupName(name == null || name.isEmpty() ? group.getString("name") : name);
            infoGroup.setMustInput(groupRow.getBoolean("infogroupmustinput"));
            infoGroup.setMultipleEntity(group.getBoolean("ismultientity"));
            infoGroup.setInfoGroupDisplayTips(group.getString("displaytips"));
            for (DynamicObject fieldRow : groupRow.getDynamicObjectCollection("infofieldentity")) {
                DynamicObject field = fieldRow.getDynamicObject("field");
                if (field == null || enabledOnly && "0".equals(field.getString("enable"))) {
                    continue;
                }
                kd.sdk.hr.hom.common.InfoGroupEntity.InfoGroupField infoField = new kd.sdk.hr.hom.common.InfoGroupEntity.InfoGroupField();
                infoField.setFieldId(field.getLong("id"));
                infoField.setFieldKey(field.getString("fieldnumber"));
                infoField.setFieldName(field.getString("name"));
                infoField.setPageKey(field.getString("pageid"));
                infoField.setEntryNumber(field.getString("entrynumber"));
                // Checked with get first so an unset type stays null instead of being read as a
                // number.
                infoField.setFieldType(field.get("fieldtype") == null ? null : field.getInt("fieldtype"));
                infoField.setFieldMustInput(fieldRow.getBoolean("fieldmustinput"));
                infoField.setFieldApprove(fieldRow.getBoolean("fieldapprove"));
                infoGroup.getInfoGroupFieldList().add(infoField);
            }
            entity.getInfoGroupEntityList().add(infoGroup);
        }
        for (DynamicObject certRow : config.getDynamicObjectCollection("certentity")) {
            if (certRow.getBoolean("ischeck") && certRow.getDynamicObject("certtype") != null) {
                kd.hr.hom.common.entity.InfoGroupCertEntity cert = new kd.hr.hom.common.entity.InfoGroupCertEntity();
                cert.setCertTypeNumber(certRow.getDynamicObject("certtype").getString("number"));
                entity.getInfoGroupCertEntityList().add(cert);
            }
        }
        return entity;
    }

    /**
     * For each entity number, loads its metadata type and gathers the names of field properties
     * marked must-input; an entity with none maps to an empty set. Only the properties the type
     * lists directly are checked; the loop does not descend into them.
     */
    @Override
    public java.util.Map<String, java.util.Set<String>> getAllMustInputField(java.util.Set<String> entityNumbers) {
        java.util.Map<String, java.util.Set<String>> mustFields = new java.util.HashMap<>();
        for (String number : entityNumbers) {
            java.util.Set<String> fields = new java.util.HashSet<>();
            for (kd.bos.dataentity.metadata.IDataEntityProperty property
                    : kd.bos.entity.EntityMetadataCache.getDataEntityType(number).getProperties()) {
                if (property instanceof kd.bos.entity.property.FieldProp
                        && ((kd.bos.entity.property.FieldProp) property).isMustInput()) {
                    fields.add(property.getName());
                }
            }
            mustFields.put(number, fields);
        }
        return mustFields;
    }

    /**
     * Writes at most once: when a hom_config record with the default business key exists it
     * returns, and with no preset info groups nothing is written. Otherwise one row per preset
     * group maps the group id as text to its field ids joined by commas, so group 7 with fields 21
     * and 22 gives key "7" and value "21,22".
     */
    @Override
    public void initBaseCollectGroupConfig() {
        String key = "info_group_config_default";
        if (HomCommonRepository.isExists("hom_config", new QFilter[]{new QFilter("businesskey", "=", key)})) {
            return;
        }
        DynamicObject[] groups = HomCommonRepository.queryDynamicObjects("hom_infogroup", "id,infogroupfield",
                new QFilter[]{new QFilter("ispreset", "=", Boolean.TRUE)});
        if (groups.length == 0) {
            return;
        }
        DynamicObject config = new DynamicObject(new kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType("hom_config"));
        config.set("businesskey", key);
        for (DynamicObject group : groups) {
            DynamicObject row = config.getDynamicObjectCollection("entryentity").addNew();
            row.set("entitykey", group.getString("id"));
            row.set("entityvalue", group.getDynamicObjectCollection("infogroupfield").stream()
                    .map(field -> field.getString("id")).collect(java.util.stream.Collectors.joining(",")));
        }
        HomCommonRepository.updateDynamicObjects("hom_config", new DynamicObject[]{config});
    }

    /**
     * Checks storage by the given record's primary key, loading only the id.
     */
    @Override
    public boolean isExistCollectActivity(DynamicObject collect) {
        return HomCommonRepository.queryDynamicObjectByPk("hom_collect", "id", collect.getPkValue()) != null;
    }

    /**
     * Compares the stored collect status and approve status with those on the given record;
     * Objects.equals treats two nulls as equal. A record missing from storage gives false.
     */
    @Override
    public boolean isCollectActivityChange(DynamicObject collect) {
        DynamicObject stored = HomCommonRepository.queryDynamicObjectByPk("hom_collect", "collectstatus,approvestatus",
                collect.getPkValue());
        return stored != null && (!java.util.Objects.equals(stored.getString("collectstatus"), collect.getString("collectstatus"))
                || !java.util.Objects.equals(stored.getString("approvestatus"), collect.getString("approvestatus")));
    }
}
