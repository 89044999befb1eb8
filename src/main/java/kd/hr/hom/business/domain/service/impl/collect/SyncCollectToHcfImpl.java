/*
 * Completes an information collection: the hom_collect record the page shows becomes finished and
 * waiting for audit (saved from the page's own data, so the page stays in step), and the record's
 * group statuses (hom_collectgroupstatus, one row per info group) become complete.
 */
package kd.hr.hom.business.domain.service.impl.collect;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.collect.ISyncCollectToHcf;
import kd.hr.hom.common.entity.InfoGroupConfigEntity;
import kd.hr.hom.common.enums.InfoGroupStatusEnum;
import kd.sdk.hr.hom.common.InfoGroupEntity;
import kd.sdk.hr.hom.common.enums.CollectApproveStatusEnum;
import kd.sdk.hr.hom.common.enums.CollectManageStatusEnum;

/**
 * @description: 信息采集完成同步实现
 */
public class SyncCollectToHcfImpl implements ISyncCollectToHcf {

    /**
     * Saves the collect record first, so its new statuses and submit time are stored before group
     * statuses are touched. The collect's group-status record is reused, or created and linked
     * when none exists. Each group in config has its row found by info group id or added, marked
     * complete, and its subentryentity rows cleared; rows for groups not in config keep their
     * status. The whole record is saved once at the end.
     */
    @Override
    public void completeCollect(InfoGroupConfigEntity config, DynamicObject collect) {
        collect.set("collectstatus", CollectManageStatusEnum.FINISH.getStatus());
        collect.set("approvestatus", CollectApproveStatusEnum.APPROVING.getStatus());
        collect.set("submittime", new Date());
        HomCommonRepository.updateDynamicObject("hom_collect", collect);

        DynamicObject groupStatus = HomCommonRepository.queryDynamicObject("hom_collectgroupstatus", "",
                new QFilter[]{new QFilter("collectactivity", "=", collect.getPkValue())});
        if (groupStatus == null) {
            groupStatus = new HRBaseServiceHelper("hom_collectgroupstatus").generateEmptyDynamicObject();
            groupStatus.set("collectactivity", collect.getPkValue());
        }
        DynamicObjectCollection rows = groupStatus.getDynamicObjectCollection("infogroupentry");
        for (InfoGroupEntity group : config.getInfoGroupEntityList()) {
            // Matches on the referenced group's id; if several rows share it, the first one is
            // used.
            DynamicObject row = rows.stream().filter(r -> r.getLong("infogroup.id") == group.getInfoGroupId())
                    .findFirst().orElse(null);
            if (row == null) {
                row = rows.addNew();
                // A new row references the group by id only.
                row.set("infogroup", group.getInfoGroupId());
            }
            row.set("infogroupstatus", InfoGroupStatusEnum.COMPLETE.getStatus());
            row.getDynamicObjectCollection("subentryentity").clear();
        }
        HomCommonRepository.updateDynamicObject("hom_collectgroupstatus", groupStatus);
    }
}
