/*
 * Creates and completes the group-status record (hom_collectgroupstatus) of a collect activity.
 */
package kd.hr.hom.business.domain.service.impl.collect;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.config.CollectConfigRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.collect.ICollectGroupStatusService;
import kd.hr.hom.business.domain.service.collect.ICollectService;
import kd.hr.hom.common.entity.InfoGroupConfigEntity;
import kd.hr.hom.common.enums.InfoGroupStatusEnum;
import kd.sdk.hr.hom.common.InfoGroupEntity;

/**
 * @description: 信息组状态服务实现
 */
public class CollectGroupStatusServiceImpl implements ICollectGroupStatusService {

    /**
     * Entity that holds, per collect activity, one entry row per info group with that group's
     * status; both methods below read or write it.
     */
    private static final String ENTITY = "hom_collectgroupstatus";

    /**
     * Always builds a new record rather than looking for an existing one, links it to the
     * activity's id, and adds one row per info group in the activity's configuration history, each
     * with a blank status. When the history gives a null config, the record is still saved, with
     * no rows.
     */
    @Override
    public void saveCollectGroupStatus(DynamicObject collectActivity) {
        DynamicObject groupStatus = new HRBaseServiceHelper(ENTITY).generateEmptyDynamicObject();
        groupStatus.set("collectactivity", collectActivity.getLong("id"));
        DynamicObjectCollection rows = groupStatus.getDynamicObjectCollection("infogroupentry");
        DynamicObject configHis = CollectConfigRepository.queryCollectConfigHisById("",
                collectActivity.getLong("collectconfighis.id"));
        InfoGroupConfigEntity config = ServiceFactory.getService(ICollectService.class)
                .transferDynToEntity(configHis);
        for (InfoGroupEntity group : config == null ? new java.util.ArrayList<InfoGroupEntity>() : config.getInfoGroupEntityList()) {
            DynamicObject row = rows.addNew();
            // Only id and number are set on this group reference; its other fields stay empty.
            DynamicObject infoGroup = new HRBaseServiceHelper("hom_infogroup").generateEmptyDynamicObject();
            infoGroup.set("id", group.getInfoGroupId());
            infoGroup.set("number", group.getInfoGroupNumber());
            row.set("infogroup", infoGroup);
            row.set("infogroupstatus", "");
        }
        HomCommonRepository.updateDynamicObject(ENTITY, groupStatus);
    }

    /**
     * The onboardId argument is not read; the record is found by activity id alone. When none
     * exists nothing is written; otherwise every row, whatever its current status, becomes
     * complete and the record is saved.
     */
    @Override
    public void setActiveStatusCompleted(String onboardId, long collectActivityId) {
        DynamicObject groupStatus = HomCommonRepository.queryDynamicObject(ENTITY, "",
                new QFilter[]{new QFilter("collectactivity", "=", collectActivityId)});
        if (groupStatus == null) {
            return;
        }
        for (DynamicObject row : groupStatus.getDynamicObjectCollection("infogroupentry")) {
            row.set("infogroupstatus", InfoGroupStatusEnum.COMPLETE.getStatus());
        }
        HomCommonRepository.updateDynamicObject(ENTITY, groupStatus);
    }
}
