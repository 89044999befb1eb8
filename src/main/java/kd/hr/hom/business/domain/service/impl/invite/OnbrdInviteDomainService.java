/*
 * Onboarding invitation domain service over hom_invitesendbill records, whose onbrd reference is
 * the onboarding bill (hom_onbrdinfo) of the person invited; messages go out through the
 * platform's message channels.
 */
package kd.hr.hom.business.domain.service.impl.invite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.message.MessageServiceHelper;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.invite.IOnbrdInviteDomainService;

/**
 * @description: 入职邀约领域服务实现
 */
public class OnbrdInviteDomainService implements IOnbrdInviteDomainService {

    private static final String INVITE_SEND_BILL = "hom_invitesendbill";

    @Override
    public int workTableInviteCountNum(String enrollStatus, String sendStatus, String loginStatus, List<Long> orgIds) {
        return workTableInvites(enrollStatus, sendStatus, loginStatus, orgIds).length;
    }

    @Override
    public List<Long> workTableInviteOnbIds(String enrollStatus, String sendStatus, String loginStatus,
            List<Long> orgIds) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject invite : workTableInvites(enrollStatus, sendStatus, loginStatus, orgIds)) {
            ids.add(invite.getLong("onbrd.id"));
        }
        return ids;
    }

    @Override
    public void workTableInviteSendNotice(String enrollStatus, String sendStatus, String loginStatus,
            List<Long> orgIds, Boolean isAll) {
        for (DynamicObject invite : workTableInvites(enrollStatus, sendStatus, loginStatus, orgIds)) {
            if (!Boolean.TRUE.equals(isAll) && invite.getInt("remindcount") > 0) {
                continue;
            }
            MessageServiceHelper.sendSms(invite.getString("onbrd.phone"), ResManager.loadKDString(
                    "您有入职邀约待处理，请登录入职平台完成入职准备。", "OnbrdInviteDomainService_0", "hr-hom-business"));
            updateRemindInfo(invite);
        }
    }

    @Override
    public void updateRemindInfo(DynamicObject inviteSendBill) {
        inviteSendBill.set("remindcount", inviteSendBill.getInt("remindcount") + 1);
        inviteSendBill.set("remindtime", new Date());
        HomCommonRepository.updateDynamicObjects(INVITE_SEND_BILL, new DynamicObject[]{inviteSendBill});
    }

    private static DynamicObject[] workTableInvites(String enrollStatus, String sendStatus, String loginStatus,
            List<Long> orgIds) {
        QFilter filter = new QFilter("onbrd.enrollstatus", "=", enrollStatus).and("sendstatus", "=", sendStatus)
                .and("loginstatus", "=", loginStatus);
        if (orgIds != null && !orgIds.isEmpty()) {
            filter.and("onbrd.ba_po_adminorg", "in", orgIds);
        }
        return HomCommonRepository.queryDynamicObjects(INVITE_SEND_BILL, "id,onbrd.id,onbrd.phone,remindcount",
                new QFilter[]{filter});
    }
}
