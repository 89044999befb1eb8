/*
 * Finds the image and attachment items of a candidate's collected information and keeps their
 * check results as hom_acceptmanagedetail records.
 */
package kd.hr.hom.business.domain.service.impl.collect;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.domain.config.CollectConfigRepository;
import kd.hr.hom.business.domain.service.collect.IAcceptManageService;
import kd.hr.hom.common.entity.AcceptManageEntity;
import kd.hr.hom.common.entity.InfoGroupConfigEntity;
import kd.hr.hom.common.enums.InfoGroupFieldTypeEnum;
import kd.sdk.hr.hom.common.InfoGroupEntity;

/**
 * @description: 资料验收领域服务实现
 */
public class AcceptManageServiceImpl implements IAcceptManageService {

    /**
     * Holds the acceptance detail records that queryByCollectByOnbrd reads and save writes.
     */
    private static final HRBaseServiceHelper DETAIL_HELPER = new HRBaseServiceHelper("hom_acceptmanagedetail");

    /**
     * Walks every field of every group: image fields get accept type 1, attachment fields get 2
     * when their entry number is empty and 3 when it is set, and all other field types are
     * skipped; a null configuration gives an empty list.
     */
    @Override
    public List<AcceptManageEntity> getImgAndAttachList(InfoGroupConfigEntity infoConfig, long onbrdId, long candidateId,
            long collectConfigHisId, String isPass) {
        List<AcceptManageEntity> out = new ArrayList<>();
        if (infoConfig == null) {
            return out;
        }
        for (InfoGroupEntity group : infoConfig.getInfoGroupEntityList()) {
            for (InfoGroupEntity.InfoGroupField field : group.getInfoGroupFieldList()) {
                String type = String.valueOf(field.getFieldType());
                int acceptType;
                if (InfoGroupFieldTypeEnum.IMAGE.getFieldType().equals(type)) {
                    acceptType = 1;
                } else if (InfoGroupFieldTypeEnum.ATTACH.getFieldType().equals(type)) {
                    acceptType = HRStringUtils.isEmpty(field.getEntryNumber()) ? 2 : 3;
                } else {
                    continue;
                }
                // Passing out.size() as the start index keeps the indexes running on across
                // fields, the empty recheck standard makes the configured one apply, and eduId 0
                // makes the records be found by candidate.
                queryImgAndAttach(onbrdId, candidateId, collectConfigHisId, isPass, out, field.getFieldName(),
                    String.valueOf(field.getFieldId()), out.size(), acceptType, "", 0L, field.getFieldKey(),
                    field.getPageKey());
            }
        }
        return out;
    }

    @Override
    public DynamicObject[] queryByCollectByOnbrd(String selectFields, long onbrdId, String orderBy) {
        return DETAIL_HELPER.query(selectFields, new QFilter[]{new QFilter("onboard", "=", onbrdId)}, orderBy);
    }

    @Override
    public void queryImgAndAttach(long onbrdId, long candidateId, long collectConfigHisId, String isPass,
            List<AcceptManageEntity> out, String fieldName, String fieldKey, int index, int fieldType,
            String recheckStand, long eduId, String entityKey, String pageKey) {
        // Picks the records to check: the onboarding bill itself for hom_onbrdinfo, else the given
        // eduId when it is non-zero, else every record of pageKey that belongs to the candidate;
        // with none found, nothing is appended.
        List<Long> recordIds = new ArrayList<>();
        if ("hom_onbrdinfo".equals(pageKey)) {
            recordIds.add(onbrdId);
        } else if (eduId != 0L) {
            recordIds.add(eduId);
        } else {
            for (DynamicObject row : new HRBaseServiceHelper(pageKey).query("id",
                    new QFilter[]{new QFilter("candidate", "=", candidateId)})) {
                recordIds.add(row.getLong("id"));
            }
        }
        // A given recheck standard overrides the configured one; the lookup runs once per call and
        // is shared by all records appended here.
        String stand = HRStringUtils.isEmpty(recheckStand) ? configuredStand(collectConfigHisId, fieldKey) : recheckStand;
        int added = 0;
        for (Long recordId : recordIds) {
            AcceptManageEntity entity = new AcceptManageEntity();
            entity.setOnbrdId(onbrdId);
            entity.setCollectId(collectConfigHisId);
            entity.setFieldName(fieldName);
            entity.setFieldKey(fieldKey);
            entity.setPageKey(pageKey);
            entity.setFieldType(fieldType);
            entity.setEntityKey(entityKey);
            entity.setFieldRecheckStand(stand);
            entity.setIspass(isPass);
            entity.setEduId(recordId);
            // Indexes continue from the given start; e.g. start 4 with two education rows of the
            // candidate gives entities with index 4 and 5, each carrying its row id as eduId.
            entity.setIndex(index + added++);
            out.add(entity);
        }
    }

    @Override
    public void save(DynamicObjectCollection details) {
        // Writes all the given detail records in one update call.
        DETAIL_HELPER.update(details.toArray(new DynamicObject[0]));
    }

    /**
     * The acceptance standard the collection configuration gives the field (recheckstand of its field row).
     */
    private static String configuredStand(long collectConfigHisId, String fieldKey) {
        // A missing configuration history gives an empty standard.
        DynamicObject config = CollectConfigRepository.queryCollectConfigHisById("", collectConfigHisId);
        if (config == null) {
            return "";
        }
        // The first field row whose field id equals fieldKey decides, a null recheckstand becomes
        // an empty string, and a field that no row matches also gives an empty string.
        for (DynamicObject groupRow : config.getDynamicObjectCollection("infogroupentity")) {
            for (DynamicObject fieldRow : groupRow.getDynamicObjectCollection("infofieldentity")) {
                if (fieldKey.equals(fieldRow.getString("field.id"))) {
                    String stand = fieldRow.getString("recheckstand");
                    return stand == null ? "" : stand;
                }
            }
        }
        return "";
    }
}
