/*
 * Mobile common services. Tips are hrcs_tipsconfig records; pages of one onboarding bill open as
 * floating mobile forms that carry the bill id in the "onbrdid" custom parameter.
 */
package kd.hr.hom.business.application.service.impl.mobile;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Html;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.mobile.IMobCommonAppService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.entity.AcceptManageEntity;
import kd.hr.hom.common.entity.GuideEntity;
import kd.sdk.hr.hom.common.enums.CheckinStatusEnum;
import kd.sdk.hr.hom.common.enums.PreEnrollStatusEnum;

/**
 * @description: 移动端公共应用服务实现
 */
public class MobCommonAppServiceImpl implements IMobCommonAppService {

    /**
     * Reads tip records; getTipByHRCS loads only their id and content.
     */
    private static final HRBaseServiceHelper TIPS_HELPER = new HRBaseServiceHelper("hrcs_tipsconfig");

    private static final String HOME_PAGE = "hom_homepage";

    /**
     * Shown after any check-in confirm, and by showCheckinPage for every bill that is neither
     * waiting for reservation nor waiting for check-in.
     */
    private static final String CHECKINED_PAGE = "hom_checkined";

    private static final String NAVIGATIONBAR_PAGE = "hom_navigationbar";

    private static final String GUIDE_PAGE = "hom_onbrdguide";

    /**
     * One card page per guide entry, each opened into its own child panel by showViewByDyos.
     */
    private static final String CHECKIN_CARD_PAGE = "hom_homecheckin";

    /**
     * Shown by showCheckinPage while the bill still waits for a reservation.
     */
    private static final String EMPTY_CHECKIN_PAGE = "hom_emptycheckin";

    private static final String WAIT_CHECKIN_PAGE = "hom_waitcheckin";

    private static final String COLLECT_PAGE = "hom_collectmob";

    private static final String DATA_CHECK_PAGE = "hom_datacheckmob";

    private static final String RESERVATION_PAGE = "hom_reservation";

    private static final String PRIVACY_CONTENT_PAGE = "hom_privacycontent";

    /**
     * Onboarding bills; both check-in methods and getNavigationBarLogo read them by id.
     */
    private static final HRBaseServiceHelper ONBRD_HELPER = new HRBaseServiceHelper("hom_onbrdinfo");

    /**
     * Organisations; only their logo is read.
     */
    private static final HRBaseServiceHelper ORG_HELPER = new HRBaseServiceHelper("bos_org");

    /**
     * 报到类型：在报到范围内定位报到，无需二次确认
     */
    private static final String CHECKIN_IN_RANGE = "04";

    /**
     * Returns the tip text, or null when no record has tipId. When htmlKey is given, it also
     * writes the text into that control. htmlKey must name an Html control on the view, because
     * the result of getControl is used as Html with no check.
     */
    @Override
    public String getTipByHRCS(IFormView view, Long tipId, String htmlKey) {
        DynamicObject tip = TIPS_HELPER.queryOriginalOne("id,content", tipId);
        if (tip == null) {
            return null;
        }
        String content = tip.getString("content");
        // A null or empty htmlKey means the caller only wants the text and no control is touched.
        if (HRStringUtils.isNotEmpty(htmlKey)) {
            Html html = view.getControl(htmlKey);
            html.setConent(content);
        }
        return content;
    }

    /**
     * Returns the bill's onbrdtcity reference, loading only that field. It returns null when no
     * bill has onbrdId.
     */
    @Override
    public DynamicObject getOnbrdtCity(Long onbrdId) {
        DynamicObject onbrdBill = IOnbrdBillDomainService.getInstance()
                .findOnbrdBill("onbrdtcity", new QFilter[]{new QFilter("id", "=", onbrdId)});
        return onbrdBill == null ? null : onbrdBill.getDynamicObject("onbrdtcity");
    }

    /**
     * Opens formId as a floating mobile page of the bill with a fixed caption; the home,
     * reservation, check-in, checked-in and collect pages all open through it.
     */
    @Override
    public void showPageWithOnbrdId(IFormView view, Long onbrdId, String formId) {
        MobileFormShowParameter showParameter = pageOf(formId, ShowType.Floating, null, onbrdId);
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

    /**
     * Opens the privacy text inside the container containerKey of the current view rather than as
     * a floating page.
     */
    @Override
    public void showPrivacyContent(IFormView view, Long onbrdId, String containerKey) {
        view.showForm(pageOf(PRIVACY_CONTENT_PAGE, ShowType.InContainer, containerKey, onbrdId));
    }

    /**
     * A check-in inside the place's range is done at once; any other type (no GPS data, GPS off,
     * outside the range) waits for HR: the bill is marked as a check-in exception with the type as
     * its cause. The bill's checked-in page is then shown.
     */
    @Override
    public void doCheckinConfirm(IFormView view, Long onbrdId, String checkinType) {
        // Loads the four check-in fields this method rewrites, with the id needed to update the
        // record.
        DynamicObject onbrdBill = ONBRD_HELPER.queryOriginalOne("id,checkinstatus,checkintype,ischeckinexception,exceptioncause", onbrdId);
        if (onbrdBill == null) {
            view.showErrorNotification(ResManager.loadKDString("找不到数据，请联系管理员。", "MobMobCommonAppServiceImpl_2", "hr-hom-business", new Object[0]));
            return;
        }
        // Example: type "04" gives ischeckinexception false, an empty cause and HAS_CHECKIN. Any
        // other value, say "01", gives ischeckinexception true, cause "01" and CHECKIN_EXCEPTION.
        boolean inRange = CHECKIN_IN_RANGE.equals(checkinType);
        onbrdBill.set("checkintype", checkinType);
        onbrdBill.set("ischeckinexception", !inRange);
        // Clearing the cause on an in-range check-in keeps an earlier exception cause from staying
        // on the bill.
        onbrdBill.set("exceptioncause", inRange ? "" : checkinType);
        onbrdBill.set("checkinstatus", inRange ? CheckinStatusEnum.HAS_CHECKIN.getValue() : CheckinStatusEnum.CHECKIN_EXCEPTION.getValue());
        // The bill is saved before the checked-in page opens, so the new status is already stored
        // by the time that page loads.
        ONBRD_HELPER.update(new DynamicObject[]{onbrdBill});
        showPageWithOnbrdId(view, onbrdId, CHECKINED_PAGE);
    }

    /**
     * Opens the navigation bar inside the container containerKey of the current view.
     */
    @Override
    public void showNavigationbarView(IFormView view, Long onbrdId, String containerKey) {
        view.showForm(pageOf(NAVIGATIONBAR_PAGE, ShowType.InContainer, containerKey, onbrdId));
    }

    /**
     * The guide travels as a JSON object in the "entity" custom parameter.
     */
    @Override
    public void showGuideDetail(IFormView view, GuideEntity guide, Long onbrdId) {
        MobileFormShowParameter showParameter = pageOf(GUIDE_PAGE, ShowType.Floating, null, onbrdId);
        showParameter.setCustomParam("entity", JSON.toJSON(guide));
        showParameter.setCaption(guide.getTitle());
        view.showForm(showParameter);
    }

    /**
     * Needs two lookups, bill then organisation. It returns null when the bill is missing, when
     * the bill has no org, or when that org record is missing.
     */
    @Override
    public String getNavigationBarLogo(Long onbrdId) {
        DynamicObject onbrdBill = ONBRD_HELPER.queryOriginalOne("id,org", onbrdId);
        DynamicObject org = onbrdBill == null || onbrdBill.getDynamicObject("org") == null ? null
                : ORG_HELPER.queryOriginalOne("id,logo", onbrdBill.getDynamicObject("org").getPkValue());
        return org == null ? null : org.getString("logo");
    }

    @Override
    public void showPageNoBackWithOnbrdId(IFormView view, Long onbrdId, String formId, Map<String, Object> customParams) {
        // InCurrentForm replaces the current form instead of stacking a new page, so the user has
        // no way back to it. A null customParams leaves only onbrdid on the page.
        MobileFormShowParameter showParameter = pageOf(formId, ShowType.InCurrentForm, null, onbrdId);
        if (customParams != null) {
            showParameter.setCustomParams(customParams);
        }
        view.showForm(showParameter);
    }

    /**
     * Each entry's guide (guideconfig) becomes a card: its title, summary and abstract picture,
     * and its id for the detail; the last card is marked "last".
     */
    @Override
    public void showViewByDyos(String containerKey, IFormView view, Long onbrdId, DynamicObjectCollection guideEntries) {
        // A wrapping panel gets one child panel per entry, keyed containerKey plus the index. For
        // example, three entries under "box" give "box0", "box1" and "box2".
        FlexPanelAp container = new HRFlexPanelAp.Builder(containerKey).setWrap(true).build();
        for (int index = 0; index < guideEntries.size(); index++) {
            container.getItems().add(new HRFlexPanelAp.Builder(containerKey + index).build());
        }
        // The new panels are pushed into the view first, because each card below targets one of
        // them through containerKey + index.
        view.updateControlMetadata(containerKey, container.createControl());
        for (int index = 0; index < guideEntries.size(); index++) {
            DynamicObject guide = guideEntries.get(index).getDynamicObject("guideconfig");
            MobileFormShowParameter showParameter = pageOf(CHECKIN_CARD_PAGE, ShowType.InContainer, containerKey + index, onbrdId);
            // Tells each card its position and marks the final one. With three entries the values
            // are "0", "1" and "2last".
            showParameter.setCustomParam("index", index == guideEntries.size() - 1 ? index + "last" : String.valueOf(index));
            // An entry with no guideconfig still gets a card, but that card carries only onbrdid
            // and index.
            if (guide != null) {
                showParameter.setCustomParam("id", guide.getPkValue());
                showParameter.setCustomParam("checkinname", guide.getString("abstracttitle"));
                showParameter.setCustomParam("checkinremark", guide.getString("simplename"));
                showParameter.setCustomParam("imageap", guide.getString("selectabstractpicture"));
            }
            view.showForm(showParameter);
        }
    }

    @Override
    public void showCheckinPage(IFormView view, Long onbrdId) {
        // Loads only the two statuses that choose the page.
        DynamicObject onbrdBill = ONBRD_HELPER.queryOriginalOne("id,preenrollstatus,checkinstatus", onbrdId);
        if (onbrdBill == null) {
            view.showErrorNotification(ResManager.loadKDString("找不到数据，请联系管理员。", "MobMobCommonAppServiceImpl_2", "hr-hom-business", new Object[0]));
            return;
        }
        String formId;
        // The order of the checks matters. A bill waiting for a reservation gets the empty page
        // whatever its check-in status. Otherwise a bill waiting for check-in gets the waiting
        // page, and any other check-in status gets the checked-in page.
        if (PreEnrollStatusEnum.WAIT_RESERVATION.getValue().equals(onbrdBill.getString("preenrollstatus"))) {
            formId = EMPTY_CHECKIN_PAGE;
        } else if (CheckinStatusEnum.WAIT_CHECKIN.getValue().equals(onbrdBill.getString("checkinstatus"))) {
            formId = WAIT_CHECKIN_PAGE;
        } else {
            formId = CHECKINED_PAGE;
        }
        showPageWithOnbrdId(view, onbrdId, formId);
    }

    @Override
    public void showClickInfo(IFormView view, Long onbrdId) {
        showPageWithOnbrdId(view, onbrdId, COLLECT_PAGE);
    }

    /**
     * The items travel as a JSON array in "acceptentity", the status in "status".
     */
    @Override
    public void shwowAcceptView(IFormView view, List<AcceptManageEntity> acceptItems, String acceptStatus, Long onbrdId) {
        MobileFormShowParameter showParameter = pageOf(DATA_CHECK_PAGE, ShowType.Floating, null, onbrdId);
        showParameter.setCustomParam("acceptentity", JSON.toJSON(acceptItems));
        showParameter.setCustomParam("status", acceptStatus);
        view.showForm(showParameter);
    }

    /**
     * A mobile page of the onboarding bill, shown the given way (in the container targetKey when
     * given), carrying the bill id in "onbrdid".
     */
    private static MobileFormShowParameter pageOf(String formId, ShowType showType, String targetKey, Long onbrdId) {
        // Builds every page this class opens, so every one carries onbrdid.
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(showType);
        // A null targetKey leaves no target, which is the case for floating and in-current-form
        // pages.
        if (targetKey != null) {
            showParameter.getOpenStyle().setTargetKey(targetKey);
        }
        showParameter.setCustomParam("onbrdid", onbrdId);
        return showParameter;
    }
}
