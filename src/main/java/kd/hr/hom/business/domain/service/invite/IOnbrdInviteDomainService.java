/*
 * Domain service of onboarding invitations: the invitation send bills (hom_invitesendbill) of
 * people waiting to onboard, the work-table counts over them and the reminders sent to them.
 */
package kd.hr.hom.business.domain.service.invite;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.business.domain.service.impl.invite.OnbrdInviteDomainService;
import kd.sdk.hr.hom.common.enums.RuleEngineSceneNumberEnum;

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

    /**
     * @return true when the onboarding of the bill's person has ended (onboarded or terminated)
     */
    boolean isEndOnbrd(DynamicObject inviteSendBill);

    /**
     * Puts, for each bill that cannot be sent, the reasons under its id: no message template, or no
     * phone number / e-mail address for a channel the template names.
     */
    void notFitData(List<DynamicObject> inviteSendBills, Map<Long, String> messageMap);

    /**
     * Sends the invitation of the bill's template (sendinvitemessagetpl: msgchannel "sms" and/or
     * "email", content) to the person's phone and e-mail.
     *
     * @return the reasons a channel could not be used, empty when every channel named was sent
     */
    Optional<String> sendShortAndEmail(DynamicObject inviteSendBill);

    /**
     * Sends the short message of the scene to the onboarding bill's phone.
     *
     * @return "success" true, or false with the reason under "message"
     */
    Map<String, Object> sendShortInfo(DynamicObject onbrdBill, RuleEngineSceneNumberEnum scene);

    /**
     * @param message receives the reason when the e-mail channel is switched off
     * @return whether the platform's e-mail channel is switched on
     */
    boolean validEmail(StringBuilder message);

    /**
     * @param message receives the reason when the short-message channel is switched off
     * @return whether the platform's short-message channel is switched on
     */
    boolean validSms(StringBuilder message);

    /**
     * @return whether the bill's invitation went out by e-mail: the channel is on, the template names
     *         it and the person has an e-mail address
     */
    boolean validEmailIsSuccessNew(DynamicObject inviteSendBill, boolean validEmail);

    /**
     * @return whether the bill's invitation went out by short message, as above
     */
    boolean validSmsIsSuccessNew(DynamicObject inviteSendBill, boolean validSms);

    /**
     * @param messageTypeMap bill id -> the channels its template names
     * @return whether every channel the template names went out (false when it names none)
     */
    boolean validMessageConfig(Map<Long, String> messageTypeMap, DynamicObject inviteSendBill, boolean smsSent,
            boolean emailSent);
}
