/*
 * Checks run before an onboarding page opens: a page opened to handle an activity task is only for
 * the handlers of that task.
 */
package kd.hr.hom.business.domain.service.impl.common;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.common.IPreOpenFormCheckService;

/**
 * @description: 打开页面前的校验服务实现
 */
public class PreOpenFormCheckServiceImpl implements IPreOpenFormCheckService {

    /**
     * A page opened without an activityins parameter is allowed. With one, the parameter is read
     * as the collaboration detail id, and the page opens only when that record lists the current
     * user among its activity's handlers; otherwise opening is cancelled with a message and false
     * is returned.
     */
    @Override
    public boolean isHandlerCheck(PreOpenFormEventArgs args) {
        Long detailId = HRJSONUtils.getLongValOfCustomParam(args.getFormShowParameter().getCustomParam("activityins"));
        if (detailId == null) {
            return true;
        }
        DynamicObject[] handled = HomCommonRepository.queryDynamicObjects("hom_collaborationdetail", "id",
                new QFilter[]{new QFilter("id", "=", detailId),
                    new QFilter("activityins.handlers.fbasedataid", "=", RequestContext.get().getCurrUserId())});
        // Zero rows means either the id does not exist or the user is not a handler; both cases
        // are refused.
        if (handled.length == 0) {
            args.setCancel(true);
            args.setCancelMessage(ResManager.loadKDString("您不是该任务的处理人，无法打开。", "PreOpenFormCheckServiceImpl_0",
                    "hr-hom-business"));
            return false;
        }
        return true;
    }
}
