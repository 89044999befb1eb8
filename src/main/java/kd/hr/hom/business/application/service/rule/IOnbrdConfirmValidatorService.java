/*
 * Checks behind onboarding confirmation (check-in confirm) of onboarding bills.
 */
package kd.hr.hom.business.application.service.rule;

import kd.bos.form.IFormView;

/**
 * @description: 确认入职校验服务
 */
public interface IOnbrdConfirmValidatorService {

    /**
     * 许可证书校验：本次确认的人数是否在许可之内；不在时在 view 上提示
     *
     * @return whether the operation may go on
     */
    boolean checkCertCountForOnbrdConfirm(IFormView view, int count, String operateKey);
}
