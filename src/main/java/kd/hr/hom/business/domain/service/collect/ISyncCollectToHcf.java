/*
 * Completes an information collection once the candidate's groups pass their checks.
 */
package kd.hr.hom.business.domain.service.collect;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.common.entity.InfoGroupConfigEntity;

/**
 * @description: 信息采集完成同步
 */
public interface ISyncCollectToHcf {

    /**
     * Marks the collection record (the page's data entity, saved) finished and waiting for audit,
     * and every configured group of it complete (its earlier rejection remarks cleared).
     *
     * @param config  采集方案
     * @param collect 信息采集记录（hom_collect）
     */
    void completeCollect(InfoGroupConfigEntity config, DynamicObject collect);
}
