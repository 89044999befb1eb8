/*
 * Starts the onboarding process of bills: each started bill gets its activity overview
 * (hom_activityoverview), under the enabled activity scheme, unless it has one already.
 */
package kd.hr.hom.business.domain.service.impl.onbrd;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @description: 入职流程启动服务
 */
public class OnbrdStartUpProcessService {

    /**
     * Helper for activity overview records, shared by both methods.
     */
    private static final HRBaseServiceHelper OVERVIEW_HELPER = new HRBaseServiceHelper("hom_activityoverview");

    /**
     * 将入职单的活动方案发给工作流：有活动总览且总览有活动方案的入职单，流程方案匹配状态置为匹配成功；
     * 否则返回该入职单的提示
     *
     * @return 入职单id -> 提示（成功时为空文本）
     */
    public java.util.Map<Long, String> sendOnbrdActivityPlanIdToWorkflow(java.util.List<Long> onbrdIds) {
        java.util.Map<Long, String> result = new java.util.HashMap<>();
        for (Long onbrdId : onbrdIds) {
            // One overview is looked up per bill, by its onbrd reference. A bill listed twice is
            // processed twice, and the later entry overwrites the earlier one in the result.
            DynamicObject overview = OVERVIEW_HELPER.queryOne("id,activityscheme,flowworkschemestatus",
                    new QFilter[]{new QFilter("onbrd", "=", onbrdId)});
            // A bill with no overview, or whose overview has no scheme, gets the message, and its
            // overview is left unchanged.
            if (overview == null || overview.getDynamicObject("activityscheme") == null) {
                result.put(onbrdId, kd.bos.dataentity.resource.ResManager.loadKDString(
                        "该入职单没有匹配到入职活动方案，请检查。", "OnbrdStartUpProcessService_0", "hr-hom-business"));
                continue;
            }
            // The status is set and saved one bill at a time, and the empty text in the result
            // marks success.
            overview.set("flowworkschemestatus", kd.hr.hom.common.enums.WorkflowSchemeStatusEnum.MATCH_SUCCESS.getValue());
            OVERVIEW_HELPER.saveOne(overview);
            result.put(onbrdId, "");
        }
        return result;
    }

    /**
     * 为入职单初始化入职活动总览（已有的不重复创建），活动方案取启用的 hom_activityscheme
     */
    public void initOnbrdActivity(DynamicObject[] onbrdBills) {
        // The enabled scheme is read once before the loop and shared by every new overview. If
        // several are enabled, the one queryOne returns is used.
        DynamicObject scheme = new HRBaseServiceHelper("hom_activityscheme").queryOne("id",
                new QFilter[]{new QFilter("enable", "=", "1")});
        for (DynamicObject bill : onbrdBills) {
            // Bills that already have an overview are skipped, so a second call creates no
            // duplicates.
            if (OVERVIEW_HELPER.isExists(new QFilter("onbrd", "=", bill.getPkValue()))) {
                continue;
            }
            // A new overview links the bill by primary key and the scheme, and is saved at once.
            DynamicObject overview = OVERVIEW_HELPER.generateEmptyDynamicObject();
            overview.set("onbrd", bill.getPkValue());
            overview.set("activityscheme", scheme);
            OVERVIEW_HELPER.saveOne(overview);
        }
    }
}
