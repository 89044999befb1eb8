/*
 * Checks of certificate data entered on onboarding pages: the format of a certificate number for
 * its certificate type.
 */
package kd.hr.hom.business.application.service.impl.page;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.common.enums.InfoGroupCertTypeEnum;

/**
 * @description: 证件页面服务
 */
public class CertificatePageServiceImpl {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private static final String CHECK_CODES = "10X98765432";

    /**
     * @return 证件号码格式是否正确：身份证为 17 位数字加校验码（数字或 X，按 GB 11643 校验）；其他证件类型不校验格式
     */
    public boolean validateCreNumber(DynamicObject credentialsType, String number) {
        if (credentialsType == null || InfoGroupCertTypeEnum.IDCARD.getId() != credentialsType.getLong("id")) {
            return true;
        }
        if (number == null || !number.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < WEIGHTS.length; i++) {
            sum += (number.charAt(i) - '0') * WEIGHTS[i];
        }
        return Character.toUpperCase(number.charAt(17)) == CHECK_CODES.charAt(sum % 11);
    }
}
