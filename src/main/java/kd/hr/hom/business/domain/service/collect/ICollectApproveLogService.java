/*
 * Writes the audit entries of the log of an information-collection record (hom_collectlog).
 */
package kd.hr.hom.business.domain.service.collect;

/**
 * @description: 信息审核日志服务
 */
public interface ICollectApproveLogService {

    /**
     * Logs that the current user failed the audit of the collection record now, with the remark.
     *
     * @param collectId 信息采集记录id（hom_collect）
     * @param remark    不通过原因
     */
    void approveFailCollectLog(Long collectId, String remark);
}
