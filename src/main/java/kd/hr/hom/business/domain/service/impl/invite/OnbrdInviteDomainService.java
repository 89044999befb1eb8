/*
 * Onboarding invitation domain service over hom_invitesendbill records, whose onbrd reference is
 * the onboarding bill (hom_onbrdinfo: phone, peremail, enrollstatus) of the person invited and whose
 * sendinvitemessagetpl is the message template (msgchannel "sms" and/or "email", name, content);
 * messages go out through the platform's message channels.
 */
package kd.hr.hom.business.domain.service.impl.invite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.message.MessageServiceHelper;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.invite.IOnbrdInviteDomainService;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;
import kd.sdk.hr.hom.common.enums.RuleEngineSceneNumberEnum;

/**
 * @description: 入职邀约领域服务实现
 */
public class OnbrdInviteDomainService implements IOnbrdInviteDomainService {

    /**
     * Entity of the invitation send records, used by the work-table query and the reminder update.
     */
    private static final String INVITE_SEND_BILL = "hom_invitesendbill";
    /**
     * Channel codes as they appear in the template's comma-separated msgchannel and as passed to
     * the channel-enabled check.
     */
    private static final String SMS = "sms";
    private static final String EMAIL = "email";

    @Override
    public int workTableInviteCountNum(String enrollStatus, String sendStatus, String loginStatus, List<Long> orgIds) {
        // Counts the rows of the same query that workTableInviteOnbIds and
        // workTableInviteSendNotice run, so the three agree for equal arguments.
        return workTableInvites(enrollStatus, sendStatus, loginStatus, orgIds).length;
    }

    @Override
    public List<Long> workTableInviteOnbIds(String enrollStatus, String sendStatus, String loginStatus,
            List<Long> orgIds) {
        List<Long> ids = new ArrayList<>();
        // One entry per invitation record, so an onboarding bill with several matching records
        // appears more than once.
        for (DynamicObject invite : workTableInvites(enrollStatus, sendStatus, loginStatus, orgIds)) {
            ids.add(invite.getLong("onbrd.id"));
        }
        return ids;
    }

    @Override
    public void workTableInviteSendNotice(String enrollStatus, String sendStatus, String loginStatus,
            List<Long> orgIds, Boolean isAll) {
        for (DynamicObject invite : workTableInvites(enrollStatus, sendStatus, loginStatus, orgIds)) {
            // Unless isAll is TRUE, records already reminded at least once are skipped, and a null
            // isAll counts as false. For example, remindcount 2 with isAll null is skipped, while
            // remindcount 0 is reminded.
            if (!Boolean.TRUE.equals(isAll) && invite.getInt("remindcount") > 0) {
                continue;
            }
            MessageServiceHelper.sendSms(invite.getString("onbrd.phone"), ResManager.loadKDString(
                    "您有入职邀约待处理，请登录入职平台完成入职准备。", "OnbrdInviteDomainService_0", "hr-hom-business"));
            // Each reminded record is written back right after its SMS, one update per record.
            updateRemindInfo(invite);
        }
    }

    @Override
    public void updateRemindInfo(DynamicObject inviteSendBill) {
        // Increments the counter and stamps the current time on the caller's own object, then
        // saves it, so the caller sees the new values.
        inviteSendBill.set("remindcount", inviteSendBill.getInt("remindcount") + 1);
        inviteSendBill.set("remindtime", new Date());
        HomCommonRepository.updateDynamicObjects(INVITE_SEND_BILL, new DynamicObject[]{inviteSendBill});
    }

    @Override
    public boolean isEndOnbrd(DynamicObject inviteSendBill) {
        // Reads the current status from the onboarding bill. If that bill cannot be loaded, it
        // falls back to the status carried in the invitation's onbrd reference.
        DynamicObject onbrd = HomCommonRepository.queryDynamicObjectByPk("hom_onbrdinfo", "enrollstatus",
                inviteSendBill.getLong("onbrd.id"));
        String status = onbrd == null ? inviteSendBill.getString("onbrd.enrollstatus") : onbrd.getString("enrollstatus");
        // Ended means onboarded or broken up. Any other status, including null, counts as not
        // ended.
        return OnbrdStatusEnum.HAS_ONBRD.toString().equals(status) || OnbrdStatusEnum.BREAK_UP.toString().equals(status);
    }

    @Override
    public void notFitData(List<DynamicObject> inviteSendBills, Map<Long, String> messageMap) {
        for (DynamicObject bill : inviteSendBills) {
            // All reasons for one record are concatenated. A record with no reason is left out of
            // messageMap, and an existing entry with the same id is overwritten.
            StringBuilder reasons = new StringBuilder();
            String channels = bill.getString("sendinvitemessagetpl.msgchannel");
            // A null or empty channel list means no template was chosen. The SMS and email checks
            // below then find no channel and add nothing more.
            if (channels == null || channels.isEmpty()) {
                reasons.append(ResManager.loadKDString("请先选择入职邀约消息模板。", "OnbrdInviteDomainService_1",
                        "hr-hom-business"));
            }
            if (hasChannel(channels, SMS) && isBlank(bill.getString("onbrd.phone"))) {
                reasons.append(ResManager.loadKDString("待入职人员未维护手机号，无法发送短信。", "OnbrdInviteDomainService_2",
                        "hr-hom-business"));
            }
            if (hasChannel(channels, EMAIL) && isBlank(bill.getString("onbrd.peremail"))) {
                reasons.append(ResManager.loadKDString("待入职人员未维护邮箱，无法发送邮件。", "OnbrdInviteDomainService_3",
                        "hr-hom-business"));
            }
            if (reasons.length() > 0) {
                messageMap.put(bill.getLong("id"), reasons.toString());
            }
        }
    }

    @Override
    public Optional<String> sendShortAndEmail(DynamicObject inviteSendBill) {
        String channels = inviteSendBill.getString("sendinvitemessagetpl.msgchannel");
        String content = inviteSendBill.getString("sendinvitemessagetpl.content");
        StringBuilder reasons = new StringBuilder();
        // SMS goes out only when the template names sms and the SMS channel is enabled; otherwise
        // validSms appends its reason. Whether a phone is present is checked in notFitData and
        // validSmsIsSuccessNew, not here.
        if (hasChannel(channels, SMS) && validSms(reasons)) {
            MessageServiceHelper.sendSms(inviteSendBill.getString("onbrd.phone"), content);
        }
        if (hasChannel(channels, EMAIL) && validEmail(reasons)) {
            MessageServiceHelper.sendEmail(inviteSendBill.getString("onbrd.peremail"),
                    inviteSendBill.getString("sendinvitemessagetpl.name"), content);
        }
        // Empty means every chosen channel was enabled. Otherwise the text holds one "not enabled"
        // message per disabled channel, in SMS-then-email order.
        return reasons.length() == 0 ? Optional.empty() : Optional.of(reasons.toString());
    }

    @Override
    public Map<String, Object> sendShortInfo(DynamicObject onbrdBill, RuleEngineSceneNumberEnum scene) {
        // "success" is true when no reason was added, and "message" holds the reasons, empty on
        // success.
        Map<String, Object> result = new HashMap<>(2);
        StringBuilder reason = new StringBuilder();
        // A null bill is treated like a bill without a phone.
        String phone = onbrdBill == null ? null : onbrdBill.getString("phone");
        if (isBlank(phone)) {
            reason.append(ResManager.loadKDString("待入职人员未维护手机号，无法发送短信。", "OnbrdInviteDomainService_2",
                    "hr-hom-business"));
        } else if (validSms(reason)) {
            // The text is the scene description, a colon and the fixed reminder text.
            MessageServiceHelper.sendSms(phone, scene.getDesc() + ": " + ResManager.loadKDString(
                    "您有入职邀约待处理，请登录入职平台完成入职准备。", "OnbrdInviteDomainService_0", "hr-hom-business"));
        }
        result.put("success", reason.length() == 0);
        result.put("message", reason.toString());
        return result;
    }

    @Override
    public boolean validEmail(StringBuilder message) {
        // When the email channel is off, appends its message to the caller's builder, keeping any
        // earlier text. validSms below does the same for SMS.
        return validChannel(EMAIL, message);
    }

    @Override
    public boolean validSms(StringBuilder message) {
        return validChannel(SMS, message);
    }

    @Override
    public boolean validEmailIsSuccessNew(DynamicObject inviteSendBill, boolean validEmail) {
        // True only when the caller's own check passed, the template names email and the bill has
        // a non-blank personal email. The SMS variant below mirrors this with the phone.
        return validEmail && hasChannel(inviteSendBill.getString("sendinvitemessagetpl.msgchannel"), EMAIL)
                && !isBlank(inviteSendBill.getString("onbrd.peremail"));
    }

    @Override
    public boolean validSmsIsSuccessNew(DynamicObject inviteSendBill, boolean validSms) {
        return validSms && hasChannel(inviteSendBill.getString("sendinvitemessagetpl.msgchannel"), SMS)
                && !isBlank(inviteSendBill.getString("onbrd.phone"));
    }

    @Override
    public boolean validMessageConfig(Map<Long, String> messageTypeMap, DynamicObject inviteSendBill, boolean smsSent,
            boolean emailSent) {
        // messageTypeMap maps record ids to comma-separated channel codes. A record absent from
        // it, or with blank channels, always yields false.
        String channels = messageTypeMap.get(inviteSendBill.getLong("id"));
        if (isBlank(channels)) {
            return false;
        }
        // Every channel named must have been sent, and channels not named are ignored. For
        // example, "sms,email" with smsSent true and emailSent false gives false, while "sms" with
        // smsSent true gives true.
        return (!hasChannel(channels, SMS) || smsSent) && (!hasChannel(channels, EMAIL) || emailSent);
    }

    private static boolean validChannel(String channel, StringBuilder message) {
        if (MessageServiceHelper.isChannelEnabled(channel)) {
            return true;
        }
        // The channel code itself is put into the localized text, so it reads "sms" or "email".
        message.append(String.format(ResManager.loadKDString("消息通道%s未启用。", "OnbrdInviteDomainService_4",
                "hr-hom-business"), channel));
        return false;
    }

    private static boolean hasChannel(String channels, String channel) {
        // Items must match exactly and are not trimmed, so "sms, email" does not contain "email".
        return channels != null && Arrays.asList(channels.split(",")).contains(channel);
    }

    private static boolean isBlank(String text) {
        // Text of only whitespace counts as blank.
        return text == null || text.trim().isEmpty();
    }

    private static DynamicObject[] workTableInvites(String enrollStatus, String sendStatus, String loginStatus,
            List<Long> orgIds) {
        QFilter filter = new QFilter("onbrd.enrollstatus", "=", enrollStatus).and("sendstatus", "=", sendStatus)
                .and("loginstatus", "=", loginStatus);
        // The organization condition is added only when ids are given. A null or empty list leaves
        // all organizations in.
        if (orgIds != null && !orgIds.isEmpty()) {
            filter.and("onbrd.ba_po_adminorg", "in", orgIds);
        }
        // Selects only the fields the work-table methods and updateRemindInfo read.
        return HomCommonRepository.queryDynamicObjects(INVITE_SEND_BILL, "id,onbrd.id,onbrd.phone,remindcount,remindtime",
                new QFilter[]{filter});
    }
}
