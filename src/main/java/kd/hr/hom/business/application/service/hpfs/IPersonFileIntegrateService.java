/*
 * Integration with the person file: defaults that onboarding forms take from the organisation the
 * new hire joins.
 */
package kd.hr.hom.business.application.service.hpfs;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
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

    /**
     * The field rules of change actions (hpfs_chgrule records: chgaction, field, value).
     *
     * @return item1: action id -> field -> the ids the rule allows; item2: action id -> field ->
     * those ids as comma-separated text
     */
    Tuple<Map<Long, Map<String, List<Long>>>, Map<Long, Map<String, String>>> getChgRuleInfo(List<Long> chgActionIds);
}
