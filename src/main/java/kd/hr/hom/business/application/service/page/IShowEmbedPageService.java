/*
 * Application service that embeds the cards of the onboarding detail pages (reservation info,
 * check-in info) into a container of the page.
 */
package kd.hr.hom.business.application.service.page;

import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;
import kd.hr.hom.business.application.service.impl.page.ShowEmbedPageServiceImpl;

/**
 * @description: 嵌入页面展示服务
 */
public interface IShowEmbedPageService {

    static IShowEmbedPageService getInstance() {
        return new ShowEmbedPageServiceImpl();
    }

    /**
     * Shows the card form in the container of the view, for the onboarding bill (custom parameter
     * "id") and in the given status. With a page-id name, the card's page id is kept in the view's
     * page cache under that name, so the view can find the card again.
     */
    void showEmbedPage(String pageNumber, String targetKey, String pageIdName, Long onbrdId, OperationStatus status,
            IFormView view);
}
