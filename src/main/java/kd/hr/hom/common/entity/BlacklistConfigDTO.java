/*
 * The blacklist check settings of an org: whether the check is on, and which person fields are
 * compared at the error level (blocking) and at the warning level (may be ignored with a reason).
 */
package kd.hr.hom.common.entity;

/**
 * @description: 黑名单校验配置
 */
public class BlacklistConfigDTO {
    private Boolean enableBlacklistValid;
    private ValidFieldDTO errorValidFieldDto = new ValidFieldDTO();
    private ValidFieldDTO warnValidFieldDto = new ValidFieldDTO();

    public Boolean getEnableBlacklistValid() {
        return enableBlacklistValid;
    }

    public void setEnableBlacklistValid(Boolean enableBlacklistValid) {
        this.enableBlacklistValid = enableBlacklistValid;
    }

    public ValidFieldDTO getErrorValidFieldDto() {
        return errorValidFieldDto;
    }

    public ValidFieldDTO getWarnValidFieldDto() {
        return warnValidFieldDto;
    }

    /**
     * 一个校验级别比对的字段：姓名、证件、手机号、邮箱
     */
    public static class ValidFieldDTO {
        private Boolean name;
        private Boolean certificate;
        private Boolean phone;
        private Boolean email;

        public Boolean getName() {
            return name;
        }

        public void setName(Boolean name) {
            this.name = name;
        }

        public Boolean getCertificate() {
            return certificate;
        }

        public void setCertificate(Boolean certificate) {
            this.certificate = certificate;
        }

        public Boolean getPhone() {
            return phone;
        }

        public void setPhone(Boolean phone) {
            this.phone = phone;
        }

        public Boolean getEmail() {
            return email;
        }

        public void setEmail(Boolean email) {
            this.email = email;
        }
    }
}
