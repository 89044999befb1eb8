/*
 * Reacts to a successful "btn_reservation" operation on an onboarding bill list. It first asks the
 * onboarding bill domain service whether the selected bills are already enrolled. If they are not,
 * it opens the "hom_reservationonbrd" form as a modal dialog and passes it the selected primary
 * keys and the selection count. When this view closes, it also closes its parent view and pushes
 * that close through this view.
 */
package kd.hr.hom.formplugin.web.reservation;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.list.IListView;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;

/**
 * 预约入职操作插件
 */
public final class ReservationListOperationPlugin extends HRDataBaseList {

    /**
     * 操作后的界面事件
     *
     * @param args args
     */
    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // A missing or failed operation result ends the handler early, so the enrollment check and
        // the dialog only follow a successful operation.
        if (HRObjectUtils.isEmpty(args.getOperationResult()) || !args.getOperationResult().isSuccess()) {
            return;
        }
        String operateKey = args.getOperateKey();
        IFormView formView = this.getView();
        // Selected rows can only be read from a list view, so in any other kind of view nothing
        // happens.
        if (formView instanceof IListView) {
            IListView listView = (IListView) formView;
            ListSelectedRowCollection listSelectedRowCollection = listView.getSelectedRows();
            switch (operateKey) {
                case "btn_reservation":
                    // If the domain service reports the selected bills as enrolled, only a tip is
                    // shown and the reservation form is not opened.
                    if(IOnbrdBillDomainService.getInstance().isEnrolled(listSelectedRowCollection.getPrimaryKeyValues())){
                        this.getView().showTipNotification(ResManager.loadKDString("单据已终止入职或已入职，请刷新页面。", "ReservationOnbrdPlugin_0", "hr-hom-formplugin"));
                        return;
                    }
                    BaseShowParameter baseShowParameter = new BaseShowParameter();
                    baseShowParameter.setFormId("hom_reservationonbrd");
                    baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                    baseShowParameter.setHasRight(true);
                    // The same primary key array goes under both "id" and "onboardBillsid".
                    // "allperson" carries the selection size, for example 3 when three bills are
                    // ticked.
                    baseShowParameter.setCustomParam("id", listSelectedRowCollection.getPrimaryKeyValues());
                    baseShowParameter.setCustomParam("allperson", listSelectedRowCollection.size());
                    baseShowParameter.setCustomParam("onboardBillsid", listSelectedRowCollection.getPrimaryKeyValues());
                    this.getView().showForm(baseShowParameter);
                    break;
                // Any other operation key passes through with no extra behaviour.
                default:
                    break;
            }
        }
    }

    /**
     * 关闭页面前的事件
     *
     * @param args args
     */
    @Override
    public void beforeClosed(final BeforeClosedEvent args) {
        super.beforeClosed(args);
        final IFormView formView = this.getView().getParentView();
        // A view opened without a parent skips the cascade close entirely.
        if (formView != null) {
            // 关闭时同时关闭父页面
            formView.close();
            // Sends the parent view's pending actions, including the close requested just above,
            // out through this view.
            this.getView().sendFormAction(formView);
        }
    }

}
