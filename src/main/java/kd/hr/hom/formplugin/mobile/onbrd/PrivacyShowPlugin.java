/*
 * Privacy display page. On creation it checks that the onboarding bill named by the "onbrdid"
 * custom parameter exists, loading only its candidate field. It then has the shared mobile service
 * render the privacy content for that bill into the contentcontain container. When no bill
 * matches, an error notification is shown and nothing is rendered.
 */
package kd.hr.hom.formplugin.mobile.onbrd;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hom.business.application.service.mobile.IMobCommonAppService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;

/**
 * 隐私屏显表单插件
 */
public final class PrivacyShowPlugin extends AbstractMobFormPlugin {


    @Override
    public void afterCreateNewData(EventObject eventObject) {

        //入职单存在时展示隐私内容
        Long onbrdBillId = HRJSONUtils.getLongValOfCustomParam(
            getView().getFormShowParameter().getCustomParam("onbrdid"));
        QFilter qFilter = new QFilter("id", "=", onbrdBillId);
        DynamicObject onbrdBillInfo = IOnbrdBillDomainService.getInstance()
            .findOnbrdBill("candidate", new QFilter[] {qFilter});
        if (HRObjectUtils.isEmpty(onbrdBillInfo)) {
            getView().showErrorNotification(ResManager.loadKDString("找不到数据，请联系管理员。",
                "ReservationMobilePlugin_5", "hr-hom-formplugin", new Object[0]));
            return;
        }
        IMobCommonAppService.getInstance().showPrivacyContent(getView(), onbrdBillId,
            "contentcontain");
    }
}
