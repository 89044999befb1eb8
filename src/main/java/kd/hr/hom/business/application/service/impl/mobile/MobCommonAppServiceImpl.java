/*
 * Mobile common services. Tips are hrcs_tipsconfig records; pages of one onboarding bill open as
 * floating mobile forms that carry the bill id in the "onbrdid" custom parameter.
 */
package kd.hr.hom.business.application.service.impl.mobile;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Html;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.mobile.IMobCommonAppService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;

/**
 * @description: 移动端公共应用服务实现
 */
public class MobCommonAppServiceImpl implements IMobCommonAppService {

    private static final HRBaseServiceHelper TIPS_HELPER = new HRBaseServiceHelper("hrcs_tipsconfig");

    private static final String HOME_PAGE = "hom_homepage";

    private static final String RESERVATION_PAGE = "hom_reservation";

    @Override
    public String getTipByHRCS(IFormView view, Long tipId, String htmlKey) {
        DynamicObject tip = TIPS_HELPER.queryOriginalOne("id,content", tipId);
        if (tip == null) {
            return null;
        }
        String content = tip.getString("content");
        if (HRStringUtils.isNotEmpty(htmlKey)) {
            Html html = view.getControl(htmlKey);
            html.setConent(content);
        }
        return content;
    }

    @Override
    public DynamicObject getOnbrdtCity(Long onbrdId) {
        DynamicObject onbrdBill = IOnbrdBillDomainService.getInstance()
                .findOnbrdBill("onbrdtcity", new QFilter[]{new QFilter("id", "=", onbrdId)});
        return onbrdBill == null ? null : onbrdBill.getDynamicObject("onbrdtcity");
    }

    @Override
    public void showPageWithOnbrdId(IFormView view, Long onbrdId, String formId) {
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setCustomParam("onbrdid", onbrdId);
        showParameter.setCaption(ResManager.loadKDString("入职服务平台", "MobMobCommonAppServiceImpl_1", "hr-hom-business", new Object[0]));
        view.showForm(showParameter);
    }

    @Override
    public void showHomePage(IFormView view, Long onbrdId) {
        showPageWithOnbrdId(view, onbrdId, HOME_PAGE);
    }

    @Override
    public void showReservationPage(IFormView view, Long onbrdId) {
        showPageWithOnbrdId(view, onbrdId, RESERVATION_PAGE);
    }
}
