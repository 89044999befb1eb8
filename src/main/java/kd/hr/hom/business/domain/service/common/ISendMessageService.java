/*
 * Domain service that sends the onboarding module's notices to candidates, one message scene at a
 * time.
 */
package kd.hr.hom.business.domain.service.common;

import kd.bos.dataentity.entity.DynamicObject;

import java.util.List;

import kd.sdk.hr.hom.common.enums.RuleEngineSceneNumberEnum;

/**
 * @description: 消息发送服务
 */
public interface ISendMessageService {

    /**
     * Sends the scene's notice by short message to the candidate of each onboarding bill
     * (hom_onbrdinfo phone); bills that are missing or have no phone are skipped.
     *
     * @param onbrdIds the onboarding bills
     * @param scene    the message scene
     */
    void sendMessage(List<Long> onbrdIds, RuleEngineSceneNumberEnum scene);

    /**
     * Sends the scene's notice to the candidate of the onboarding bill of an information-collection
     * or acceptance record (its onboard reference).
     *
     * @param collect 带 onboard 的记录
     * @param scene   消息场景
     */
    void sendMessageNew(DynamicObject collect, RuleEngineSceneNumberEnum scene);

    /**
     * Sends the scene's notice to the given contacts: a short message to each number under "phone",
     * an e-mail to each address under "email"; the params (such as "activityUrl") go into the text.
     *
     * @param buNumber 业务单元（组织）编码
     * @param bizId    业务单据id（入职单）
     * @param scene    消息场景
     * @param contacts "phone"/"email" -> 联系方式
     * @param params   消息参数
     */
    void sendTextMessage(String buNumber, Long bizId, RuleEngineSceneNumberEnum scene,
            java.util.Map<String, List<String>> contacts, java.util.Map<String, String> params);
}
