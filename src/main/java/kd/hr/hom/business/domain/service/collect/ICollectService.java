/*
 * Domain service of the information collection (hom_collect) that a person waiting to onboard fills
 * in and submits.
 */
package kd.hr.hom.business.domain.service.collect;

import kd.bos.dataentity.entity.DynamicObject;
import java.util.Date;
import java.util.List;

/**
 * @description: 信息收集领域服务
 */
public interface ICollectService {

    /**
     * Tells each candidate by short message that the submitted collection was received, then marks
     * the collection record as texted (sendtext "1"). An empty array sends nothing.
     *
     * @param collects hom_collect records with onboard.phone and onboard.b_effectivedate
     */
    void noticeCandidate(DynamicObject[] collects);

    /**
     * Tells the candidate of an onboarding bill by short message that the entry date was set or
     * changed. Nothing is sent when there is no new date or it falls on the same day as the old one.
     *
     * @param onbrdId       the onboarding bill (hom_onbrdinfo) with the candidate's phone
     * @param effectDateNew the new entry date
     * @param effectDateOld the entry date before the change, or null
     */
    void sendNoticeCandidate(Long onbrdId, Date effectDateNew, Date effectDateOld);

    /**
     * @param enrollStatus  the enrollment status of the onboarding bills
     * @param collectStatus the status of the collection records
     * @param orgIds        the admin orgs (ba_po_adminorg) of the bills; all when null or empty
     * @return the number of collection records in that status whose bill is in that status
     */
    int workTableCollectCountNum(String enrollStatus, String collectStatus, List<Long> orgIds);

    /**
     * @return the onboarding bill ids of the collection records {@link #workTableCollectCountNum} counts
     */
    List<Long> workTableCollectOnbIds(String enrollStatus, String collectStatus, List<Long> orgIds);

    /**
     * Reminds the candidates of those collection records by short message to submit their
     * information, and stamps remindtime on each record reminded.
     *
     * @param isAll true: every record; false: only records never reminded
     */
    void workTableSendNotice(String enrollStatus, String collectStatus, List<Long> orgIds, Boolean isAll);

    /**
     * Reads a collection configuration (hom_collectconfig or its history hom_collectconfighis):
     * one InfoGroupEntity per row of its "infogroupentity" card entry (group infogroup, name
     * infogroupname, required infogroupmustinput, tips infogroup.displaytips), with one InfoGroupField per row of the group's
     * "infofieldentity" (field: hom_infogroupfield with fieldnumber, name, pageid, entrynumber,
     * fieldtype; flags fieldmustinput and fieldapprove), and one InfoGroupCertEntity per checked
     * row of "certentity" (certtype number).
     *
     * @return the configuration, or null when there is none
     */
    kd.hr.hom.common.entity.InfoGroupConfigEntity transferDynToEntity(DynamicObject config);

    /**
     * The configuration as it applies in the organisation now: as {@link #transferDynToEntity(DynamicObject)},
     * leaving out the information groups and fields whose base data is disabled (enable "0").
     */
    kd.hr.hom.common.entity.InfoGroupConfigEntity transferDynToEntity(DynamicObject config, Long orgId);

    /**
     * The configuration as a page of the given scene (e.g. "acceptmanage") uses it: as
     * {@link #transferDynToEntity(DynamicObject, Long)}, without the disabled groups and fields.
     */
    kd.hr.hom.common.entity.InfoGroupConfigEntity transferDynToEntity(DynamicObject config, String scene);

    /**
     * @param entityNumbers the entities (pages) the collected fields live on
     * @return for each entity, the fields its metadata marks as required
     */
    java.util.Map<String, java.util.Set<String>> getAllMustInputField(java.util.Set<String> entityNumbers);

    /**
     * Builds the default collection configuration (hom_config "info_group_config_default": one
     * entryentity row per preset information group, entitykey the group id, entityvalue its field ids
     * joined by commas) from the preset groups (hom_infogroup with ispreset), unless it exists.
     */
    void initBaseCollectGroupConfig();

    /**
     * @param collect the information-collection record a page shows
     * @return whether the record still exists (it may have been deleted since the page opened)
     */
    boolean isExistCollectActivity(DynamicObject collect);

    /**
     * @param collect the information-collection record a page shows
     * @return true when the stored record's collect or audit status differs from the page's, so it
     *         was handled elsewhere since the page opened
     */
    boolean isCollectActivityChange(DynamicObject collect);
}
