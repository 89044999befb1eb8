/*
 * List plugin for onboarding bills whose reservation is waiting for confirmation. The confirm
 * operation runs at once, after a fresh status check. The cancel operation first shows an
 * OK/Cancel box whose callback id is the operate key. confirmCallBack then checks the status again
 * before cancelling, because bills can change while the box is open. Every path reads the current
 * selection through getIds. setFilter drops the main organisation filter and hides bills that are
 * already onboarded or terminated.
 */
package kd.hr.hom.formplugin.web.reservation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hom.business.domain.service.impl.reservation.ReservationService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;
import kd.sdk.hr.hom.common.enums.PreEnrollStatusEnum;

/**
 * 待确认预约入职清单插件
 */
public final class ReservationWaitConfirmPlugin extends HRDataBaseList {

    /**
     * These operate keys are matched in afterDoOperation, and RESERVATION_CANCEL also returns as
     * the confirm box callback id.
     */
    private static final String RESERVATION_CONFIRM = "reservation_confirm";
    private static final String RESERVATION_CANCEL = "reservation_cancel";

    /**
     * 操作后的界面事件
     *
     * @param args args
     */
    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if (args.getOperationResult() != null && !args.getOperationResult().isSuccess()) {
            return;
        }
        String operateKey = args.getOperateKey();
        // Confirm path: bills failing the status check block the whole batch; otherwise
        // ReservationService confirms them all and the list is refreshed.
        if (HRStringUtils.equals(RESERVATION_CONFIRM, operateKey)) {
            List<Long> idList = getIds();
            if (checkReservationStatus(idList)) {
                return;
            }
            ReservationService.reservationConfirm(idList);
            getView().invokeOperation("refresh");
        }
        if (HRStringUtils.equals(RESERVATION_CANCEL, operateKey)) {
            List<Long> idList = getIds();
            if (checkReservationStatus(idList)) {
                return;
            }
            // Nothing is cancelled here. Passing operateKey as the callback id is what lets
            // confirmCallBack recognise the cancel.
            getView().showConfirm(ResManager.loadKDString("取消预约将清空预约入职日期和入职地点，请确认是否取消预约。",
                    "ReservationWaitConfirmPlugin_0", "hr-hom-formplugin"),
                    MessageBoxOptions.OKCancel, new ConfirmCallBackListener(operateKey, this));
        }

    }

    //校验预约状态
    private boolean checkReservationStatus(List<Long> idList) {
        // Bills are reloaded from storage rather than taken from the list rows, so changes made
        // after the page loaded are caught.
        QFilter idLongsFilter = new QFilter("id", "in", idList);
        DynamicObject[] reservationObjs = IOnbrdBillDomainService.getInstance().findOnbrdBills("preenrollstatus,preeneffectdate,preenonbrdtcity,b_effectivedate,onbrdtcity,checkintype,nocheckintimes,ischeckinexception,exceptioncause,checkinstatus,preenonbrdtcity.id,enrollstatus", new QFilter[]{idLongsFilter});
        // Checking stops at the first failing bill. For example, with three bills selected and the
        // second already onboarded, the first passes, the second returns true, the third is never
        // read, and nothing is confirmed or cancelled.
        for (final DynamicObject reservationObj : reservationObjs) {
            // Any bill not in the waiting-for-confirmation reservation state blocks the batch.
            // This error is shown on the current view.
            if (!HRStringUtils.equals(PreEnrollStatusEnum.WAIT_CONFIRM_RESERVATION.getValue(), reservationObj.getString("preenrollstatus"))) {
                getView().showErrorNotification(ResManager.loadKDString("预约状态已发生变更，请刷新页面重试。",
                        "ReservationWaitConfirmPlugin_2", "hr-hom-formplugin"));
                getView().sendFormAction(getView().getParentView());
                return true;
            } else if (HRStringUtils.equals(reservationObj.getString("enrollstatus"), OnbrdStatusEnum.HAS_ONBRD.toString()) ||
                    HRStringUtils.equals(reservationObj.getString("enrollstatus"), OnbrdStatusEnum.BREAK_UP.toString())) {
                // Unlike the status-change error, this tip is shown on the parent view.
                getView().getParentView().showTipNotification(ResManager.loadKDString("单据已终止入职或已入职，请刷新页面。",
                        "ReservationWaitConfirmPlugin_1", "hr-hom-formplugin"));
                getView().sendFormAction(getView().getParentView());
                return true;
            }
        }
        // false is returned only when every reloaded bill passes both rules, and it lets the
        // caller continue.
        return false;
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String actionId = messageBoxClosedEvent.getCallBackId();

        // Only a Yes answer continues; cancelling or closing the box does nothing.
        if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            if (HRStringUtils.equals(RESERVATION_CANCEL, actionId)) {
                // The selection and its status are read again after the dialog, since the user may
                // have waited before answering.
                List<Long> idList = getIds();
                if (checkReservationStatus(idList)) {
                    return;
                }
                ReservationService.reservationCancel(idList);
                getView().invokeOperation("refresh");
            }
        }
    }

    private List<Long> getIds() {
        IListView listView = (IListView) this.getView();
        ListSelectedRowCollection rows = listView.getSelectedRows();
        // Each primary key goes through toString and Long.valueOf, so a non-numeric key throws
        // NumberFormatException.
        return Arrays.stream(rows.getPrimaryKeyValues()).map(pkKey -> Long.valueOf(pkKey.toString())).collect(Collectors.toList());
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);

        // With the main organisation filter removed, the list is not narrowed by main
        // organisation.
        setFilterEvent.setMainOrgQFilter(null);
        List<QFilter> customQFilters = setFilterEvent.getCustomQFilters();
        List<String> status = new ArrayList<>(2);
        status.add(OnbrdStatusEnum.HAS_ONBRD.toString());
        status.add(OnbrdStatusEnum.BREAK_UP.toString());
        // Onboarded and terminated bills are excluded here, matching the second rule in
        // checkReservationStatus.
        QFilter numberFilter = new QFilter("enrollstatus", "not in", status);
        customQFilters.add(numberFilter);

    }
}
