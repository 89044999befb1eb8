/*
 * Sends the onboarding notices through the platform's message channels: the text names the scene,
 * the candidate and the entry date of the bill.
 */
package kd.hr.hom.business.domain.service.impl.common;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.message.MessageServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.common.ISendMessageService;
import kd.sdk.hr.hom.common.enums.RuleEngineSceneNumberEnum;

/**
 * @description: 消息发送服务实现
 */
public class SendMessageServiceImpl implements ISendMessageService {

    @Override
    public void sendMessage(List<Long> onbrdIds, RuleEngineSceneNumberEnum scene) {
        // Loads the phone, name and effective date of every listed onboarding bill in one query,
        // then sends at most one SMS per bill.
        DynamicObject[] bills = HomCommonRepository.queryDynamicObjects("hom_onbrdinfo",
                "phone,ba_em_name,b_effectivedate", new QFilter[]{new QFilter("id", "in", onbrdIds)});
        for (DynamicObject bill : bills) {
            // Bills without a phone are skipped, and nothing reports the skip to the caller.
            if (HRStringUtils.isEmpty(bill.getString("phone"))) {
                continue;
            }
            // The localized pattern fills %1$s with the scene description, %2$s with the
            // candidate's name and %3$s with the effective date as yyyy-MM-dd, or an empty text
            // when the bill has no date.
            MessageServiceHelper.sendSms(bill.getString("phone"), String.format(ResManager.loadKDString(
                    "【%1$s】%2$s，您的入职日期为%3$s。", "SendMessageServiceImpl_0", "hr-hom-business"),
                    scene.getDesc(), bill.getString("ba_em_name"),
                    bill.getDate("b_effectivedate") == null ? "" : HRDateTimeUtils.format(bill.getDate("b_effectivedate"), "yyyy-MM-dd")));
        }
    }

    @Override
    public void sendMessageNew(DynamicObject collect, RuleEngineSceneNumberEnum scene) {
        // Puts the one onboarding id read from the "onboard.id" reference of collect into a
        // one-element list, so it gets the same phone check and text as sendMessage.
        sendMessage(java.util.Collections.singletonList(collect.getLong("onboard.id")), scene);
    }

    @Override
    public void sendTextMessage(String buNumber, Long bizId, RuleEngineSceneNumberEnum scene,
            java.util.Map<String, List<String>> contacts, java.util.Map<String, String> params) {
        // The same text goes to every contact: the scene description in brackets, then every param
        // value joined by single spaces in the map's iteration order. The keys are not used. For
        // example, values "A" and "B" give "【desc】A B".
        String text = String.format(ResManager.loadKDString("【%1$s】%2$s", "SendMessageServiceImpl_1", "hr-hom-business"),
                scene.getDesc(), params.values().stream().collect(java.util.stream.Collectors.joining(" ")));
        // Only the "phone" and "email" keys of contacts are read, and a missing key yields an
        // empty list. Empty entries are skipped.
        for (String phone : contacts.getOrDefault("phone", java.util.Collections.emptyList())) {
            if (HRStringUtils.isNotEmpty(phone)) {
                MessageServiceHelper.sendSms(phone, text);
            }
        }
        for (String email : contacts.getOrDefault("email", java.util.Collections.emptyList())) {
            if (HRStringUtils.isNotEmpty(email)) {
                // Email uses the scene description as its subject and the same text as its body.
                MessageServiceHelper.sendEmail(email, scene.getDesc(), text);
            }
        }
    }
}
