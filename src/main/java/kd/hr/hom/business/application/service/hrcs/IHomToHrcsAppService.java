/*
 * Application service through which the onboarding module works on the activity instances of the
 * HR common service (hrcs_activityins).
 */
package kd.hr.hom.business.application.service.hrcs;

import java.util.List;

import kd.hr.hom.business.application.service.impl.hrcs.HomToHrcsAppServiceImpl;

/**
 * @description: 入职调用协作活动应用服务
 */
public interface IHomToHrcsAppService {

    static IHomToHrcsAppService getInstance() {
        return new HomToHrcsAppServiceImpl();
    }

    /**
     * 活动撤回：业务单据对应的已完成活动实例退回处理中。
     *
     * @param bizBillIds 业务单据 id（文本）
     * @param operatorId 撤回人
     */
    void batchRevocation(List<String> bizBillIds, Long operatorId);

    /**
     * 活动转交：协作记录（hom_collaborationdetail）的活动实例改由该用户一人处理，并记下转交记录。
     */
    void dealTransfer(List<Long> cooperationIds, Long userId, String remark);

    /**
     * 批量分配：待分配的活动实例交给这些用户处理（处理中），并记下分配记录。
     */
    void batchAssignTask(List<Long> cooperationIds, List<Long> userIds, String remark);

    /**
     * @return 活动实例（hrcs_activityins），不存在时为 null
     */
    kd.bos.dataentity.entity.DynamicObject getActivityInsById(String properties, Long id);
}
