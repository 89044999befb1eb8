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

    private static final HRBaseServiceHelper OVERVIEW_HELPER = new HRBaseServiceHelper("hom_activityoverview");

    /**
     * 为入职单初始化入职活动总览（已有的不重复创建），活动方案取启用的 hom_activityscheme
     */
    public void initOnbrdActivity(DynamicObject[] onbrdBills) {
        DynamicObject scheme = new HRBaseServiceHelper("hom_activityscheme").queryOne("id",
                new QFilter[]{new QFilter("enable", "=", "1")});
        for (DynamicObject bill : onbrdBills) {
            if (OVERVIEW_HELPER.isExists(new QFilter("onbrd", "=", bill.getPkValue()))) {
                continue;
            }
            DynamicObject overview = OVERVIEW_HELPER.generateEmptyDynamicObject();
            overview.set("onbrd", bill.getPkValue());
            overview.set("activityscheme", scheme);
            OVERVIEW_HELPER.saveOne(overview);
        }
    }
}
