/*
 * Finds the change actions (hpfs_chgaction) that onboarding bills may use: those whose category
 * belongs to the onboarding change event.
 */
package kd.hr.hom.business.domain.service.impl.common;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.domain.service.common.IBaseDataDomainService;
import kd.hr.hpfs.common.constants.ChgActionConstants;

/**
 * @description: 基础资料领域服务实现
 */
public class BaseDataDomainServiceImpl implements IBaseDataDomainService {

    private static final HRBaseServiceHelper CHGACTION_HELPER = new HRBaseServiceHelper("hpfs_chgaction");

    @Override
    public List<Long> getChgActionIdsByHomMetadata() {
        QFilter filter = new QFilter("chgcategory.chgevent.id", "=", ChgActionConstants.EVENT_ONBRD);
        DynamicObject[] actions = CHGACTION_HELPER.query("id", new QFilter[]{filter});
        List<Long> ids = new ArrayList<>(actions.length);
        for (DynamicObject action : actions) {
            ids.add(action.getLong("id"));
        }
        return ids;
    }
}
