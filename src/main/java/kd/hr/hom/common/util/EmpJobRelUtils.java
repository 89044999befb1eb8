/*
 * Whether an HR organization controls the evaluation job of employee-job relations: the
 * onboarding setting (hom_config) "evaluationjobisctr_<org id>" set to true or 1.
 */
package kd.hr.hom.common.util;

import kd.bos.form.IFormView;
import kd.hr.hom.business.domain.common.HomConfigRepository;

/**
 * @description: 任职经历评价职位受控工具类
 */
public final class EmpJobRelUtils {

    /** 页面缓存中评价职位是否受控的标识 */
    public static final String EVALUATION_JOB_IS_CTR = "evaluationJobIsCtr";

    private EmpJobRelUtils() {
    }

    /**
     * @return 组织是否控制评价职位
     */
    public static boolean getEvaluationJobIsCtr(Long orgId) {
        String value = HomConfigRepository.queryValueByBusinessKey("evaluationjobisctr_" + orgId);
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /**
     * 将组织是否控制评价职位放入页面缓存（evaluationJobIsCtr）
     */
    public static void setEvaluationJobIsCtr(long orgId, IFormView view) {
        view.getPageCache().put(EVALUATION_JOB_IS_CTR, String.valueOf(getEvaluationJobIsCtr(orgId)));
    }
}
