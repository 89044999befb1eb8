/*
 * Reads and saves candidates (hcf_candidate); numbers missing on new candidates come from the
 * candidate coding rule (bos_coderule).
 */
package kd.hr.hom.business.domain.service.impl.hcf;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.domain.service.hcf.IHcfDataDomainService;

/**
 * @description: 拟入职人员领域服务实现
 */
public class HcfDataDomainServiceImpl implements IHcfDataDomainService {

    private static final HRBaseServiceHelper CANDIDATE_HELPER = new HRBaseServiceHelper("hcf_candidate");

    @Override
    public Map<String, DynamicObject> queryCandidate(String selectFields, QFilter[] filters) {
        Map<String, DynamicObject> candidates = new LinkedHashMap<>();
        for (DynamicObject candidate : CANDIDATE_HELPER.query(selectFields, filters)) {
            candidates.put(candidate.getString("number"), candidate);
        }
        return candidates;
    }

    @Override
    public Map<String, DynamicObject> saveCandidate(DynamicObject[] candidates) {
        HRBaseServiceHelper ruleHelper = new HRBaseServiceHelper("bos_coderule");
        DynamicObject rule = ruleHelper.queryOne("id,prefix,length,nextseq", new QFilter[]{new QFilter("entity", "=", "hcf_candidate")});
        Map<String, DynamicObject> saved = new LinkedHashMap<>();
        for (DynamicObject candidate : candidates) {
            if (HRStringUtils.isEmpty(candidate.getString("number")) && rule != null) {
                long seq = rule.getLong("nextseq");
                candidate.set("number", rule.getString("prefix") + String.format("%0" + Math.max(1, rule.getInt("length")) + "d", seq));
                rule.set("nextseq", seq + 1);
            }
            CANDIDATE_HELPER.saveOne(candidate);
            saved.put(String.valueOf(candidate.getLong("id")), candidate);
        }
        if (rule != null) {
            ruleHelper.saveOne(rule);
        }
        return saved;
    }

    @Override
    public DynamicObject[] queryHcfRowEntity(String pageKey, String fieldKey, QFilter[] filters) {
        return new HRBaseServiceHelper(pageKey).query(fieldKey, filters);
    }
}
