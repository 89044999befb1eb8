/*
 * Domain service of onboarding invitations: the invitation send bills (hom_invitesendbill) of
 * people waiting to onboard, the work-table counts over them and the reminders sent to them.
 */
package kd.hr.hom.business.domain.service.invite;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.business.domain.service.impl.invite.OnbrdInviteDomainService;

/**
 * @description: 入职邀约领域服务
 */
public interface IOnbrdInviteDomainService {

    static IOnbrdInviteDomainService getInstance() {
        return new OnbrdInviteDomainService();
    }

    /**
     * @param enrollStatus the enrollment status of the onboarding bills (onbrd)
     * @param sendStatus   the invitation send status
     * @param loginStatus  the login status
     * @param orgIds       the admin orgs (ba_po_adminorg) of the bills; all when null or empty
     * @return the number of invitation send bills in those statuses
     */
    int workTableInviteCountNum(String enrollStatus, String sendStatus, String loginStatus, List<Long> orgIds);

    /**
     * @return the onboarding bill ids of the invitation send bills {@link #workTableInviteCountNum} counts
     */
    List<Long> workTableInviteOnbIds(String enrollStatus, String sendStatus, String loginStatus, List<Long> orgIds);

    /**
     * Reminds the people of those invitation send bills by short message to log in, and records
     * each reminder with {@link #updateRemindInfo}.
     *
     * @param isAll true: every bill; false: only bills never reminded
     */
    void workTableInviteSendNotice(String enrollStatus, String sendStatus, String loginStatus, List<Long> orgIds,
            Boolean isAll);

    /**
     * Counts one more login reminder on the invitation send bill (remindcount, remindtime) and saves it.
     */
    void updateRemindInfo(DynamicObject inviteSendBill);
}
