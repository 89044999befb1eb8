/*
 * Validation switches for onboarding confirmation, read from the module's settings.
 */
package kd.hr.hom.business.domain.service.util;

import kd.hr.hom.business.domain.common.HomConfigRepository;

/**
 * @description: 入职校验工具类
 */
public final class OnbrdValidateUtils {

    /**
     * 是否跳过入职日期校验的配置键
     */
    private static final String SKIP_EFFECTDATE_VALIDATE = "skip_effectdate_validate";

    private OnbrdValidateUtils() {
    }

    /**
     * @return true when the setting allows confirming onboarding before the effective date
     */
    public static boolean isSkipEffectDateValidate() {
        return Boolean.parseBoolean(HomConfigRepository.queryValueByBusinessKey(SKIP_EFFECTDATE_VALIDATE));
    }
}
