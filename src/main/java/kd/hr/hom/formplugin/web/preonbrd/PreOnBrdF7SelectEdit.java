/*
 * Narrows the picker (F7) lists on a pre-onboarding form so that only values fitting the job in
 * the current "entryentity" row can be chosen. registerListener attaches this class to the
 * "certificatetype" and "ajobscm" controls, and beforeF7Select then adds a filter for "ajobscm"
 * only. The other private helpers build filters for job level, job grade and their schemes from
 * the same row's job. They get the job's level and grade range data from IBaseDataDomainService.
 * Every helper reads the row given by getEntryCurrentRowIndex, so a current row must exist when a
 * picker opens.
 */
package kd.hr.hom.formplugin.web.preonbrd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.domain.service.common.IBaseDataDomainService;
import kd.hr.hom.common.util.HOMObjectUtils;

public final class PreOnBrdF7SelectEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    private static final Log LOG = LogFactory.getLog(PreOnBrdF7SelectEdit.class);

    @Override
    public void registerListener(final EventObject eventObject) {
        super.registerListener(eventObject);
        final BasedataEdit certificateTypeEdit = this.getView().getControl("certificatetype");
        // Registering here means beforeF7Select runs for "certificatetype" too, but no case
        // handles it, so its filter stays null and its list is left unfiltered.
        certificateTypeEdit.addBeforeF7SelectListener(this);
        final BasedataEdit ajobscm = this.getView().getControl("ajobscm");
        ajobscm.addBeforeF7SelectListener(this);
    }

    public void beforeF7Select(final BeforeF7SelectEvent beforeF7SelectEvent) {
        String propertyName = beforeF7SelectEvent.getProperty().getName();
        QFilter filter = null;
        switch (propertyName) {
            case "ajobscm":
                // 职系限制只能选择自己岗位关联职系
                Set<Long> jobscmIds = this.getJobscmIdsByJob();
                if (!CollectionUtils.isEmpty(jobscmIds)) {
                    filter = new QFilter("id", "in", jobscmIds);
                } else {
                    // With no job or no linked job series, the list is limited to id 0 rather than
                    // left open, so the user cannot pick an arbitrary job series.
                    filter = new QFilter("id", "=", 0L);
                }
                break;
            default:
                break;
        }
        // filter is still null for any property without a case, and then nothing is added to the
        // event's custom filters.
        if (!HRObjectUtils.isEmpty(filter)) {
            beforeF7SelectEvent.getCustomQFilters().add(filter);
        }
    }

    private Set<Long> getJobscmIdsByJob() {
        // Reads the row the user is editing, which is the row whose "ajobscm" picker was opened.
        int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObject currentRowDy = this.getModel().getEntryEntity("entryentity").get(entryCurrentRowIndex);
        DynamicObject aJob = currentRowDy.getDynamicObject("ajob");
        if (HRObjectUtils.isEmpty(aJob)) {
            return Collections.emptySet();
        }
        DynamicObjectCollection jobscms = (DynamicObjectCollection) aJob.get("jobscm");
        // Each element of the multi-valued "jobscm" collection wraps the referenced job series in
        // "fbasedataid". Collecting into a Set drops duplicate ids.
        Set<Long> jobscmIds = (Set) jobscms.stream()
                .map(jobscm -> ((DynamicObject) jobscm.get("fbasedataid")).getLong("id")).collect(Collectors.toSet());
        return jobscmIds;
    }

    /**
     * Returns null rather than a filter when no scheme id is found, for example when the row has
     * no job.
     */
    private QFilter getQFilterWithJoblevelScm() {
        long joblevelscmId = this.getJobLevelGradeScmId().item1;
        return joblevelscmId == 0L ? null : new QFilter("id", "=", joblevelscmId);
    }

    private QFilter getQFilterWithJobgradeScm() {
        long jobgradescmId = this.getJobLevelGradeScmId().item2;
        return jobgradescmId == 0L ? null : new QFilter("id", "=", jobgradescmId);
    }

    /**
     * Both ids start at 0 and stay 0 when the row's job id is 0 or the service returns null. item1
     * holds the level scheme id and item2 the grade scheme id.
     */
    private Tuple<Long, Long> getJobLevelGradeScmId() {
        long joblevelscmId = 0L;
        long jobgradescmId = 0L;
        int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObject currentRowDy = this.getModel().getEntryEntity("entryentity").get(entryCurrentRowIndex);
        long jobId = currentRowDy.getLong("ajob.id");
        Map<String, Object> jobInfoMap = new HashMap(8);
        if (jobId != 0L) {
            jobInfoMap = IBaseDataDomainService.getInstance().getJobLevelGradeRangeInfoByJobId(jobId);
        }

        if (jobInfoMap != null) {
            joblevelscmId = HOMObjectUtils.getLongValOfCustomParam(jobInfoMap.get("joblevelScmid"));
            jobgradescmId = HOMObjectUtils.getLongValOfCustomParam(jobInfoMap.get("jobgradeScmid"));
        }

        return Tuple.create(joblevelscmId, jobgradescmId);
    }

    private QFilter getQFilterWithAjoblevel() {
        int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObject currentRowDy = this.getModel().getEntryEntity("entryentity").get(entryCurrentRowIndex);
        Long jobId = currentRowDy.getLong("ajob.id");
        QFilter qFilter = null;
        QFilter idFilter = null;
        // A nonzero scheme id on the row restricts the choice to levels of that scheme.
        long joblevelscmId = currentRowDy.getLong("joblevelscm.id");
        if (joblevelscmId != 0L) {
            qFilter = new QFilter("joblevelscm", "=", joblevelscmId);
        }

        List<DynamicObject> jobleves = null;
        org.apache.commons.collections.CollectionUtils.isEmpty(jobleves);
        Tuple<List<DynamicObject>, List<DynamicObject>> jobleveGradeTuple = this.getLevelGradeRangesByJobId(jobId);
        jobleves = (List)jobleveGradeTuple.item1;
        // The range list can be null when the service map lacks "joblevelRanges", so both null and
        // empty are checked before building the id list.
        if (jobleves != null && !jobleves.isEmpty()) {
            List<Long> jobleveIdList = (List)jobleves.stream().map((jobLevel) -> {
                return jobLevel.getLong("id");
            }).collect(Collectors.toList());
            idFilter = new QFilter("id", "in", jobleveIdList);
        }

        if (idFilter != null) {
            // When both filters exist they are ANDed. For example, scheme 5 with ranges [11, 12]
            // gives id in (11, 12) and joblevelscm = 5. With neither, null is returned and no
            // restriction applies.
            qFilter = qFilter == null ? idFilter : idFilter.and(qFilter);
        }

        LOG.info("qFilter:{}", qFilter == null ? "null" : qFilter.toString());
        return qFilter;
    }

    /**
     * Returns (levels, grades) in that order, although the map entries are read grades first.
     * Without a job or service data, both lists are empty. A list becomes null if its key is
     * absent from a nonempty map.
     */
    private Tuple<List<DynamicObject>, List<DynamicObject>> getLevelGradeRangesByJobId(Long jobId) {
        Map<String, Object> jobInfoMap = new HashMap();
        if (jobId != 0L) {
            jobInfoMap = IBaseDataDomainService.getInstance().getJobLevelGradeRangeInfoByJobId(jobId);
        }

        List<DynamicObject> jobGrades = new ArrayList();
        List<DynamicObject> jobleves = new ArrayList();
        if (jobInfoMap != null && !jobInfoMap.isEmpty()) {
            jobGrades = (List)jobInfoMap.get("jobgradeRanges");
            jobleves = (List)jobInfoMap.get("joblevelRanges");
        }

        return Tuple.create(jobleves, jobGrades);
    }

    private QFilter getQFilterWithAjobgrade() {
        int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObject currentRowDy = this.getModel().getEntryEntity("entryentity").get(entryCurrentRowIndex);
        Long jobId = currentRowDy.getLong("ajob.id");
        QFilter qFilter = null;
        long jobgradeScmId = currentRowDy.getLong("jobgradescm.id");
        // Works like the level variant: the grade scheme on the row narrows the choice, and the
        // job's grade ranges narrow it further.
        if (jobgradeScmId != 0L) {
            qFilter = new QFilter("jobgradescm", "=", jobgradeScmId);
        }

        QFilter idFilter = null;
        List<DynamicObject> jobGrades = null;
        org.apache.commons.collections.CollectionUtils.isEmpty(jobGrades);
        jobGrades = (List)this.getLevelGradeRangesByJobId(jobId).item2;
        if (jobGrades != null && !jobGrades.isEmpty()) {
            List<Long> jobGradeIdList = (List)jobGrades.stream().map((jobGrade) -> {
                return jobGrade.getLong("id");
            }).collect(Collectors.toList());
            idFilter = new QFilter("id", "in", jobGradeIdList);
        }

        if (idFilter != null) {
            // Uses the same combination rule as the level filter: AND when both filters exist,
            // otherwise whichever one exists, or null.
            qFilter = qFilter == null ? idFilter : idFilter.and(qFilter);
        }

        LOG.info("qFilter:{}", qFilter == null ? "null" : qFilter.toString());
        return qFilter;
    }
}
