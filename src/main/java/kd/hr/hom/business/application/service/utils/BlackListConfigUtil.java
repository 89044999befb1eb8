/*
 * Reads the blacklist check settings of an org from hom_blacklistconfig: the org's own record, else
 * the record without an org. Fields: enable, and per level (error_, warn_) name, certificate, phone
 * and email flags.
 */
package kd.hr.hom.business.application.service.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.common.entity.BlacklistConfigDTO;

/**
 * @description: 黑名单校验配置工具类
 */
public final class BlackListConfigUtil {

    private static final HRBaseServiceHelper CONFIG_HELPER = new HRBaseServiceHelper("hom_blacklistconfig");

    private BlackListConfigUtil() {
    }

    /**
     * @return 组织的黑名单校验配置；没有配置时开关为空、各级别不比对任何字段
     */
    public static BlacklistConfigDTO getBlackListConfig(long orgId) {
        DynamicObject config = CONFIG_HELPER.queryOne("", new QFilter[]{new QFilter("org.id", "=", orgId)});
        if (config == null) {
            config = CONFIG_HELPER.queryOne("", new QFilter[]{new QFilter("org", "is null", null)});
        }
        BlacklistConfigDTO dto = new BlacklistConfigDTO();
        if (config == null) {
            return dto;
        }
        dto.setEnableBlacklistValid(config.getBoolean("enable"));
        fill(dto.getErrorValidFieldDto(), config, "error_");
        fill(dto.getWarnValidFieldDto(), config, "warn_");
        return dto;
    }

    private static void fill(BlacklistConfigDTO.ValidFieldDTO fields, DynamicObject config, String level) {
        fields.setName(config.getBoolean(level + "name"));
        fields.setCertificate(config.getBoolean(level + "certificate"));
        fields.setPhone(config.getBoolean(level + "phone"));
        fields.setEmail(config.getBoolean(level + "email"));
    }
}
