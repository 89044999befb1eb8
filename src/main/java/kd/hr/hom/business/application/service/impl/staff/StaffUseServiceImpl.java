/*
 * Builds staffing-use requests from onboarding bills: one place of the bill's administrative
 * organisation (ba_po_adminorg) and position (ba_po_position) per bill.
 */
package kd.hr.hom.business.application.service.impl.staff;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.model.org.staff.StaffUseParam;
import kd.hr.hom.business.application.service.staff.IStaffUseService;

/**
 * @description: 入职占编服务实现
 */
public class StaffUseServiceImpl implements IStaffUseService {

    @Override
    public StaffUseParam getStaffUseParamsForTCC(DynamicObject[] onbrdBills, String mode) {
        StaffUseParam param = new StaffUseParam();
        for (DynamicObject bill : onbrdBills) {
            long orgId = bill.getLong("ba_po_adminorg");
            // A bill without an administrative organisation adds no request, so three bills with
            // one lacking an org give two entries.
            if (orgId == 0L) {
                continue;
            }
            Map<String, Object> use = new HashMap<>(8);
            use.put("billid", bill.getPkValue());
            use.put("adminorg", orgId);
            use.put("position", bill.getLong("ba_po_position"));
            // Each bill asks for a single place, and every entry carries the same mode given by
            // the caller.
            use.put("count", 1);
            use.put("mode", mode);
            param.getStaffUseInParamList().add(use);
        }
        return param;
    }

    @Override
    public String getSelectProperties() {
        // The fields the bills need loaded for getStaffUseParamsForTCC to read the org and
        // position.
        return "ba_po_adminorg,ba_po_position";
    }

    @Override
    public String getErrorTipWithException(Exception exception) {
        // Only a KDBizException with a message passes its message through; any other exception, or
        // one with a null message, gets the general tip.
        if (exception instanceof kd.bos.exception.KDBizException && exception.getMessage() != null) {
            return exception.getMessage();
        }
        return kd.bos.dataentity.resource.ResManager.loadKDString("占编异常，请联系编制管理员。", "StaffUseServiceImpl_0",
            "hr-hom-business");
    }
}
