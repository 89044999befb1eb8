/*
 * Looks persons up in the blacklist (hom_blacklist) by the fields an onboarding bill holds.
 */
package kd.hr.hom.business.application.service.blacklist;

import java.util.Map;

import kd.hr.hom.business.application.service.impl.blacklist.BlackListServiceImpl;

/**
 * @description: 黑名单服务
 */
public interface IBlackListService {

    static IBlackListService getInstance() {
        return new BlackListServiceImpl();
    }

    /**
     * @param checkedFields 比对字段（name、cardtype、cardnumber、phone、email）及其值
     * @return the first blacklist entry matching every field (id, toreason, creator, createtime, reasondetail,
     *         adminororg, ...; references by name), or an empty map when none matches
     */
    Map<String, Object> queryBlackListSingle(Map<String, Object> checkedFields);
}
