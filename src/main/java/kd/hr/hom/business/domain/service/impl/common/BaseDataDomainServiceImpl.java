/*
 * Finds the change actions (hpfs_chgaction) that onboarding bills may use: those whose category
 * belongs to the onboarding change event.
 */
package kd.hr.hom.business.domain.service.impl.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.domain.service.common.IBaseDataDomainService;
import kd.hr.hpfs.common.constants.ChgActionConstants;

/**
 * @description: 基础资料领域服务实现
 */
public class BaseDataDomainServiceImpl implements IBaseDataDomainService {

    /**
     * One helper shared by all instances and calls, used only for change-action queries.
     */
    private static final HRBaseServiceHelper CHGACTION_HELPER = new HRBaseServiceHelper("hpfs_chgaction");

    /**
     * Returns the ids of change actions whose category's change event is the onboarding event
     * constant, in the order the query gives them; the list is empty when none match.
     */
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

    /**
     * A job that is not found gives a new empty map, never null.
     */
    @Override
    public Map<String, Object> getJobLevelGradeRangeInfoByJobId(Long jobId) {
        Map<Long, Map<String, Object>> infos = getJobLevelGradeRangeInfoByJobIds(Collections.singletonList(jobId));
        return infos.getOrDefault(jobId, new HashMap<>(0));
    }

    /**
     * Loads all jobs in one query, including the low and high level and grade with their schemes
     * and sequences. Each found job maps to its level scheme id and grade scheme id (an id of 0 is
     * stored as null), its level and grade ranges, and its job scheme rows; jobs not found get no
     * key.
     */
    @Override
    public Map<Long, Map<String, Object>> getJobLevelGradeRangeInfoByJobIds(List<Long> jobIds) {
        Map<Long, Map<String, Object>> infos = new HashMap<>(jobIds.size());
        for (DynamicObject job : new HRBaseServiceHelper("hbjm_jobhr").query("id,joblevelscm,jobgradescm,lowjoblevel,lowjoblevel.joblevelscm,lowjoblevel.joblevelseq,highjoblevel,highjoblevel.joblevelseq,lowjobgrade,lowjobgrade.jobgradescm,lowjobgrade.jobgradeseq,highjobgrade,highjobgrade.jobgradeseq,jobscm", new QFilter[]{new QFilter("id", "in", jobIds)})) {
            Map<String, Object> info = new HashMap<>(8);
            info.put("joblevelScmid", job.getLong("joblevelscm.id") == 0L ? null : job.getLong("joblevelscm.id"));
            info.put("jobgradeScmid", job.getLong("jobgradescm.id") == 0L ? null : job.getLong("jobgradescm.id"));
            info.put("joblevelRanges", range("hbjm_joblevelhr", "joblevelscm", "joblevelseq",
                    job.getDynamicObject("lowjoblevel"), job.getDynamicObject("highjoblevel")));
            info.put("jobgradeRanges", range("hbjm_jobgradehr", "jobgradescm", "jobgradeseq",
                    job.getDynamicObject("lowjobgrade"), job.getDynamicObject("highjobgrade")));
            info.put("jobscms", job.getDynamicObjectCollection("jobscm"));
            infos.put(job.getLong("id"), info);
        }
        return infos;
    }

    /** The levels (or grades) of the low one's scheme whose sequence lies between the low and the high one. */
    public static List<DynamicObject> range(String entity, String scmField, String seqField, DynamicObject low, DynamicObject high) {
        // Without both ends no query runs and a new, modifiable empty list is returned; a query
        // result comes back as a fixed-size Arrays.asList view.
        if (low == null || high == null) {
            return new ArrayList<>(0);
        }
        // Bounds are inclusive and the scheme comes from the low end only: low sequence 3 and high
        // sequence 5 give that scheme's records with sequence 3, 4 or 5, and a low above the high
        // gives none.
        QFilter filter = new QFilter(scmField, "=", low.getLong(scmField + ".id"))
                .and(seqField, ">=", low.getInt(seqField)).and(seqField, "<=", high.getInt(seqField));
        return Arrays.asList(new HRBaseServiceHelper(entity).query("id," + seqField, new QFilter[]{filter}));
    }

    /**
     * Keyed by boid; when several records share a boid, the last one read replaces the others, and
     * boids not found get no key.
     */
    @Override
    public Map<Long, DynamicObject> queryAdminOrgInfos(List<Long> orgBoIds) {
        Map<Long, DynamicObject> orgs = new HashMap<>(orgBoIds.size());
        for (DynamicObject org : new HRBaseServiceHelper("haos_adminorghr").query("id,boid,belongcompany",
                new QFilter[]{new QFilter("boid", "in", orgBoIds)})) {
            orgs.put(org.getLong("boid"), org);
        }
        return orgs;
    }

    /**
     * Keyed by id; ids with no record are absent from the map.
     */
    @Override
    public Map<Long, DynamicObject> getBaseDataInfoByIds(String entityName, java.util.Set<Long> ids, String selectFields) {
        Map<Long, DynamicObject> records = new HashMap<>(ids.size());
        for (DynamicObject record : new HRBaseServiceHelper(entityName).query(selectFields,
                new QFilter[]{new QFilter("id", "in", new ArrayList<>(ids))})) {
            records.put(record.getLong("id"), record);
        }
        return records;
    }

    /**
     * Only a sex record with exactly this name and an enable value of "1" matches.
     */
    @Override
    public DynamicObject getEnableSexInfo(String sexName, String selectFields) {
        return new HRBaseServiceHelper("hbss_sex").queryOne(selectFields,
                new QFilter[]{new QFilter("name", "=", sexName), new QFilter("enable", "=", "1")});
    }

    @Override
    public boolean isExists(HRBaseServiceHelper helper, QFilter filter) {
        return helper.isExists(filter);
    }

    /**
     * Looks the record up by exact number, loading only the selected fields.
     */
    @Override
    public DynamicObject getBaseDataInfoByNumber(String entityName, String number, String selectFields) {
        return new HRBaseServiceHelper(entityName).queryOne(selectFields,
                new QFilter[]{new QFilter("number", "=", number)});
    }
}
