/*
 * Information collection service: reads and updates hom_collect records and notifies candidates
 * through the platform's message channels.
 */
package kd.hr.hom.business.domain.service.impl.collect;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.message.MessageServiceHelper;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.collect.ICollectService;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * @description: 信息收集领域服务实现
 */
public class CollectServiceImpl implements ICollectService {

    @Override
    public void noticeCandidate(DynamicObject[] collects) {
        if (collects == null || collects.length == 0) {
            return;
        }
        for (DynamicObject collect : collects) {
            Date effectiveDate = collect.getDate("onboard.b_effectivedate");
            String day = effectiveDate == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(effectiveDate);
            MessageServiceHelper.sendSms(collect.getString("onboard.phone"),
                    String.format(ResManager.loadKDString("您提交的入职资料已收到，请于%s按时报到。", "CollectServiceImpl_0",
                            "hr-hom-business"), day));
            collect.set("sendtext", "1");
        }
        HomCommonRepository.updateDynamicObjects("hom_collect", collects);
    }

    @Override
    public void sendNoticeCandidate(Long onbrdId, Date effectDateNew, Date effectDateOld) {
        if (effectDateNew == null || effectDateOld != null && HRDateTimeUtils.dayEquals(effectDateNew, effectDateOld)) {
            return;
        }
        DynamicObject onbrd = HomCommonRepository.queryDynamicObjectByPk("hom_onbrdinfo", "phone", onbrdId);
        if (onbrd == null) {
            return;
        }
        MessageServiceHelper.sendSms(onbrd.getString("phone"), String.format(ResManager.loadKDString(
                "您的入职日期为%s，请按时报到。", "CollectServiceImpl_1", "hr-hom-business"),
                new SimpleDateFormat("yyyy-MM-dd").format(effectDateNew)));
    }
}
