/*
 * Integration with the person file: defaults that onboarding forms take from the organisation the
 * new hire joins.
 */
package kd.hr.hom.business.application.service.hpfs;

import kd.bos.form.IFormView;
import kd.hr.hom.business.application.service.impl.hpfs.PersonFileIntegrateServiceImpl;

/**
 * @description: 人员档案集成服务
 */
public interface IPersonFileIntegrateService {

    static IPersonFileIntegrateService getInstance() {
        return new PersonFileIntegrateServiceImpl();
    }

    /**
     * Sets the superior (ba_su_superior) of the form to the leader of its administrative org.
     */
    void getLeader(IFormView view);

    /**
     * Sets the responsible person (responsible) of the form to the name of its administrative
     * org's leader.
     */
    void getResponsible(IFormView view);
}
