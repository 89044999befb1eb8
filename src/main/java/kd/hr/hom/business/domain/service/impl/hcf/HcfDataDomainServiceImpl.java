/*
 * Reads and saves candidates (hcf_candidate); numbers missing on new candidates come from the
 * candidate coding rule (bos_coderule).
 */
package kd.hr.hom.business.domain.service.impl.hcf;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.domain.service.hcf.IHcfDataDomainService;

/**
 * @description: 拟入职人员领域服务实现
 */
public class HcfDataDomainServiceImpl implements IHcfDataDomainService {

    /**
     * Bound to the candidate entity and shared by every method here.
     */
    private static final HRBaseServiceHelper CANDIDATE_HELPER = new HRBaseServiceHelper("hcf_candidate");

    @Override
    public Map<String, DynamicObject> queryCandidate(String selectFields, QFilter[] filters) {
        // Keyed by candidate number in query order. Candidates sharing a number, including empty
        // ones, collapse, and the later row replaces the earlier.
        Map<String, DynamicObject> candidates = new LinkedHashMap<>();
        for (DynamicObject candidate : CANDIDATE_HELPER.query(selectFields, filters)) {
            candidates.put(candidate.getString("number"), candidate);
        }
        return candidates;
    }

    @Override
    public Map<String, DynamicObject> saveCandidate(DynamicObject[] candidates) {
        Map<String, DynamicObject> saved = new LinkedHashMap<>();
        for (DynamicObject candidate : candidates) {
            // Only candidates without a number get one from the coding rule. When no rule is found
            // for hcf_candidate, the candidate is saved without a number.
            if (HRStringUtils.isEmpty(candidate.getString("number"))) {
                CodeRuleInfo rule = CodeRuleServiceHelper.getCodeRule("hcf_candidate", candidate, null);
                if (rule != null) {
                    candidate.set("number", CodeRuleServiceHelper.getNumber(rule, candidate));
                }
            }
            // Each candidate is numbered and then saved on its own, one call per candidate.
            CANDIDATE_HELPER.saveOne(candidate);
            // Keyed by the id read after the save, turned into a string, in input order.
            saved.put(String.valueOf(candidate.getLong("id")), candidate);
        }
        return saved;
    }

    @Override
    public DynamicObject[] queryHcfRowEntity(String pageKey, String fieldKey, QFilter[] filters) {
        // Generic query against whatever entity pageKey names, selecting the fields in fieldKey.
        return new HRBaseServiceHelper(pageKey).query(fieldKey, filters);
    }
}
