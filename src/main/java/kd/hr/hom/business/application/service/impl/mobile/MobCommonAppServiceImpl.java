/*
 * Mobile common services. Tips are hrcs_tipsconfig records; pages of one onboarding bill open as
 * floating mobile forms that carry the bill id in the "onbrdid" custom parameter.
 */
package kd.hr.hom.business.application.service.impl.mobile;

import java.util.Map;

import com.alibaba.fastjson.JSON;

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
import kd.hr.hom.common.entity.GuideEntity;
import kd.sdk.hr.hom.common.enums.CheckinStatusEnum;

/**
 * @description: 移动端公共应用服务实现
 */
public class MobCommonAppServiceImpl implements IMobCommonAppService {

    private static final HRBaseServiceHelper TIPS_HELPER = new HRBaseServiceHelper("hrcs_tipsconfig");

    private static final String HOME_PAGE = "hom_homepage";

    private static final String CHECKINED_PAGE = "hom_checkined";

    private static final String NAVIGATIONBAR_PAGE = "hom_navigationbar";

    private static final String GUIDE_PAGE = "hom_onbrdguide";

    private static final String RESERVATION_PAGE = "hom_reservation";

    private static final String PRIVACY_CONTENT_PAGE = "hom_privacycontent";

    private static final HRBaseServiceHelper ONBRD_HELPER = new HRBaseServiceHelper("hom_onbrdinfo");

    private static final HRBaseServiceHelper ORG_HELPER = new HRBaseServiceHelper("bos_org");

    /**
     * 报到类型：在报到范围内定位报到，无需二次确认
     */
    private static final String CHECKIN_IN_RANGE = "04";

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

    @Override
    public void showPrivacyContent(IFormView view, Long onbrdId, String containerKey) {
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId(PRIVACY_CONTENT_PAGE);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(containerKey);
        showParameter.setCustomParam("onbrdid", onbrdId);
        view.showForm(showParameter);
    }

    /**
     * A check-in inside the place's range is done at once; any other type (no GPS data, GPS off,
     * outside the range) waits for HR: the bill is marked as a check-in exception with the type as
     * its cause. The bill's checked-in page is then shown.
     */
    @Override
    public void doCheckinConfirm(IFormView view, Long onbrdId, String checkinType) {
        DynamicObject onbrdBill = ONBRD_HELPER.queryOriginalOne("id,checkinstatus,checkintype,ischeckinexception,exceptioncause", onbrdId);
        if (onbrdBill == null) {
            view.showErrorNotification(ResManager.loadKDString("找不到数据，请联系管理员。", "MobMobCommonAppServiceImpl_2", "hr-hom-business", new Object[0]));
            return;
        }
        boolean inRange = CHECKIN_IN_RANGE.equals(checkinType);
        onbrdBill.set("checkintype", checkinType);
        onbrdBill.set("ischeckinexception", !inRange);
        onbrdBill.set("exceptioncause", inRange ? "" : checkinType);
        onbrdBill.set("checkinstatus", inRange ? CheckinStatusEnum.HAS_CHECKIN.getValue() : CheckinStatusEnum.CHECKIN_EXCEPTION.getValue());
        ONBRD_HELPER.update(new DynamicObject[]{onbrdBill});
        showPageWithOnbrdId(view, onbrdId, CHECKINED_PAGE);
    }

    @Override
    public void showNavigationbarView(IFormView view, Long onbrdId, String containerKey) {
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId(NAVIGATIONBAR_PAGE);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(containerKey);
        showParameter.setCustomParam("onbrdid", onbrdId);
        view.showForm(showParameter);
    }

    /**
     * The guide travels as a JSON object in the "entity" custom parameter.
     */
    @Override
    public void showGuideDetail(IFormView view, GuideEntity guide, Long onbrdId) {
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId(GUIDE_PAGE);
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setCustomParam("entity", JSON.toJSON(guide));
        showParameter.setCustomParam("onbrdid", onbrdId);
        showParameter.setCaption(guide.getTitle());
        view.showForm(showParameter);
    }

    @Override
    public String getNavigationBarLogo(Long onbrdId) {
        DynamicObject onbrdBill = ONBRD_HELPER.queryOriginalOne("id,org", onbrdId);
        DynamicObject org = onbrdBill == null || onbrdBill.getDynamicObject("org") == null ? null
                : ORG_HELPER.queryOriginalOne("id,logo", onbrdBill.getDynamicObject("org").getPkValue());
        return org == null ? null : org.getString("logo");
    }

    @Override
    public void showPageNoBackWithOnbrdId(IFormView view, Long onbrdId, String formId, Map<String, Object> customParams) {
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.InCurrentForm);
        showParameter.setCustomParam("onbrdid", onbrdId);
        if (customParams != null) {
            showParameter.setCustomParams(customParams);
        }
        view.showForm(showParameter);
    }
}
