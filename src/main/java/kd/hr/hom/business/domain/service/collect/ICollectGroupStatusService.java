/*
 * Keeps the status of each information group of a collect activity (hom_collectgroupstatus: one
 * record per activity, one "infogroupentry" row per group with infogroup and infogroupstatus).
 */
package kd.hr.hom.business.domain.service.collect;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @description: 信息组状态服务
 */
public interface ICollectGroupStatusService {

    /**
     * Creates the activity's group-status record with one row per information group of its
     * collection configuration (collectconfighis), none of them filled in yet.
     *
     * @param collectActivity the collect activity (id, collectconfighis)
     */
    void saveCollectGroupStatus(DynamicObject collectActivity);

    /**
     * Marks every information group of the submitted activity complete.
     *
     * @param onboardId         the onboarding bill the activity belongs to
     * @param collectActivityId the collect activity
     */
    void setActiveStatusCompleted(String onboardId, long collectActivityId);
}
