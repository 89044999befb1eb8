/*
 * Writes one hom_collectlog record per audit step: who, when, which kind of step, which collection
 * record, and the remark.
 */
package kd.hr.hom.business.domain.service.impl.collect;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.domain.service.collect.ICollectApproveLogService;
import kd.hr.hom.common.enums.CollectLogOperateEnum;

/**
 * @description: 信息审核日志服务实现
 */
public class CollectApproveLogServiceImpl implements ICollectApproveLogService {

    @Override
    public void approveFailCollectLog(Long collectId, String remark) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hom_collectlog");
        DynamicObject log = helper.generateEmptyDynamicObject();
        log.set("approve", RequestContext.get().getCurrUserId());
        log.set("approvetime", new Date());
        log.set("operatetype", CollectLogOperateEnum.APPROVE_FAIL.getOperateType());
        log.set("collectactivity", collectId);
        log.set("remark", remark);
        helper.saveOne(log);
    }
}
