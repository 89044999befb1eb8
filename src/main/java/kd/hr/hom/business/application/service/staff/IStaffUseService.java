/*
 * Builds the staffing-use requests of onboarding bills: each bill takes one staffing place of its
 * administrative organisation.
 */
package kd.hr.hom.business.application.service.staff;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.model.org.staff.StaffUseParam;
import kd.hr.hom.business.application.service.impl.staff.StaffUseServiceImpl;

/**
 * @description: 入职占编服务
 */
public interface IStaffUseService {

    static IStaffUseService getInstance() {
        return new StaffUseServiceImpl();
    }

    /**
     * @param mode 占编方式（如 UPDATE）
     * @return 占编参数：每张有行政组织的入职单一项；没有时列表为空
     */
    StaffUseParam getStaffUseParamsForTCC(DynamicObject[] onbrdBills, String mode);

    /**
     * @return 生成占编参数需要读取的入职单字段
     */
    String getSelectProperties();

    /**
     * @return 占编或保存失败时给用户的提示：业务异常取其消息，其他异常为通用提示
     */
    String getErrorTipWithException(Exception exception);
}
