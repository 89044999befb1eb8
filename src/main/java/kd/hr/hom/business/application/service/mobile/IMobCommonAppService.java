/*
 * Common services of the mobile onboarding pages: tips, the bill's check-in city, and opening the
 * mobile pages of one onboarding bill.
 */
package kd.hr.hom.business.application.service.mobile;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.hr.hom.common.entity.AcceptManageEntity;
import kd.hr.hom.common.entity.GuideEntity;
import kd.hr.hom.business.application.service.impl.mobile.MobCommonAppServiceImpl;

/**
 * @description: 移动端公共应用服务
 */
public interface IMobCommonAppService {

    static IMobCommonAppService getInstance() {
        return new MobCommonAppServiceImpl();
    }

    /**
     * Reads a configured tip; when htmlKey is given, the tip is also shown in that Html control.
     *
     * @return the tip text, or null when no tip has that id
     */
    String getTipByHRCS(IFormView view, Long tipId, String htmlKey);

    /**
     * @return the check-in city of the onboarding bill, or null
     */
    DynamicObject getOnbrdtCity(Long onbrdId);

    void showPageWithOnbrdId(IFormView view, Long onbrdId, String formId);

    void showHomePage(IFormView view, Long onbrdId);

    void showReservationPage(IFormView view, Long onbrdId);

    /**
     * Shows the privacy statement for the onboarding bill in the given container of the view.
     */
    void showPrivacyContent(IFormView view, Long onbrdId, String containerKey);

    /**
     * Confirms the check-in of the onboarding bill with the given check-in type.
     */
    void doCheckinConfirm(IFormView view, Long onbrdId, String checkinType);

    /**
     * Embeds the navigation bar of the onboarding bill in the given container of the view.
     */
    void showNavigationbarView(IFormView view, Long onbrdId, String containerKey);

    /**
     * Opens the guide detail page for the guide.
     */
    void showGuideDetail(IFormView view, GuideEntity guide, Long onbrdId);

    /**
     * @return the logo of the company (org) of the onboarding bill, or null
     */
    String getNavigationBarLogo(Long onbrdId);

    /**
     * Opens the page of the onboarding bill in place of the current one, without a way back.
     */
    void showPageNoBackWithOnbrdId(IFormView view, Long onbrdId, String formId, Map<String, Object> customParams);

    /**
     * Embeds one check-in card per guide scheme entry in the container of the view.
     */
    void showViewByDyos(String containerKey, IFormView view, Long onbrdId, DynamicObjectCollection guideEntries);

    /**
     * Opens the check-in page that fits the bill: reservation missing, waiting for check-in, or
     * checked in.
     */
    void showCheckinPage(IFormView view, Long onbrdId);

    /**
     * Opens the information collection page of the bill.
     */
    void showClickInfo(IFormView view, Long onbrdId);

    /**
     * Opens the data check page listing the materials to accept, with the acceptance status.
     */
    void shwowAcceptView(IFormView view, List<AcceptManageEntity> acceptItems, String acceptStatus, Long onbrdId);
}
