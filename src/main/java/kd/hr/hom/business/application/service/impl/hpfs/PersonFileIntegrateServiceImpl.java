/*
 * Reads the leader of the form's administrative org (ba_po_adminorg) from the org records
 * (haos_adminorghr, field leader) and writes it into the form.
 */
package kd.hr.hom.business.application.service.impl.hpfs;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.application.service.hpfs.IPersonFileIntegrateService;

/**
 * @description: 人员档案集成服务实现
 */
public class PersonFileIntegrateServiceImpl implements IPersonFileIntegrateService {

    private static final HRBaseServiceHelper ADMINORG_HELPER = new HRBaseServiceHelper("haos_adminorghr");

    @Override
    public void getLeader(IFormView view) {
        view.getModel().setValue("ba_su_superior", findLeader(view.getModel()));
    }

    @Override
    public void getResponsible(IFormView view) {
        DynamicObject leader = findLeader(view.getModel());
        view.getModel().setValue("responsible", leader == null ? "" : leader.getString("name"));
    }

    private DynamicObject findLeader(IDataModel model) {
        DynamicObject adminOrg = model.getDataEntity().getDynamicObject("ba_po_adminorg");
        if (adminOrg == null) {
            return null;
        }
        DynamicObject org = ADMINORG_HELPER.queryOriginalOne("id,leader", adminOrg.getPkValue());
        return org == null ? null : org.getDynamicObject("leader");
    }
}
