/*
 * Domain service of the information collection (hom_collect) that a person waiting to onboard fills
 * in and submits.
 */
package kd.hr.hom.business.domain.service.collect;

import kd.bos.dataentity.entity.DynamicObject;
import java.util.Date;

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
}
