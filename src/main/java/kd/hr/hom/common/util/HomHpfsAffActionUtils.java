/*
 * Change actions (hpfs_chgaction) of onboarding: the action that replaces a system-preset one.
 */
package kd.hr.hom.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @description: 变动操作工具类
 */
public final class HomHpfsAffActionUtils {

    private HomHpfsAffActionUtils() {
    }

    /**
     * @return 预置变动操作的替代操作（newchgaction）id；没有替代操作时为原 id
     */
    public static Long getNewAffActionId(long affActionId) {
        DynamicObject action = new HRBaseServiceHelper("hpfs_chgaction").queryOne("id,newchgaction",
                new QFilter[]{new QFilter("id", "=", affActionId)});
        long newId = action == null ? 0L : action.getLong("newchgaction.id");
        return newId == 0L ? affActionId : newId;
    }
}
