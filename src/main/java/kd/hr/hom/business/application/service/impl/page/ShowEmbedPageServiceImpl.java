/*
 * Embeds an onboarding card form into a container of its page; the card's page id is made from the
 * page's, the card's form and the bill, so reopening a card replaces it.
 */
package kd.hr.hom.business.application.service.impl.page;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.page.IShowEmbedPageService;

/**
 * @description: 嵌入页面展示服务实现
 */
public class ShowEmbedPageServiceImpl implements IShowEmbedPageService {

    @Override
    public void showEmbedPage(String pageNumber, String targetKey, String pageIdName, Long onbrdId,
            OperationStatus status, IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(pageNumber);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(targetKey);
        parameter.setStatus(status);
        parameter.setCustomParam("id", onbrdId);
        parameter.setPageId(view.getPageId() + "_" + pageNumber + "_" + onbrdId);
        if (HRStringUtils.isNotEmpty(pageIdName)) {
            view.getPageCache().put(pageIdName, parameter.getPageId());
        }
        view.showForm(parameter);
    }
}
