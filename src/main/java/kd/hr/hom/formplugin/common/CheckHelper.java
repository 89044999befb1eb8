/*
 * Opens onboarding pages for one onboarding record. showCheckBill opens either the reservation
 * form or the check-in form in a new main tab. showPersonHeadView embeds the activity header form
 * in a container of the page it runs in. The type custom parameter links the two: showCheckBill
 * passes it to the new form, and showPersonHeadView reads it back from its own view's show
 * parameter to choose between reservation status and check-in status. Both methods read the
 * current status from the database at call time.
 */
package kd.hr.hom.formplugin.common;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.sdk.hr.hom.common.enums.ActivityNumberEnum;
import kd.sdk.hr.hom.common.enums.CheckinStatusEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;
import kd.sdk.hr.hom.common.enums.PreEnrollStatusEnum;

/**
 * @description: 签到报到、预约报到表单页面打开工具类
 */
public class CheckHelper {

    /**
     * @description 打开签到报到单
     */
    public static void showCheckBill(String onbrdId, IFormView view, String type, String tipMessage) {
        IOnbrdBillDomainService onbrdBillDomainService = IOnbrdBillDomainService.getInstance();
        // Only the name and the enrollment status are loaded. onbrdId arrives as a string and is
        // converted to a long here and again with Long.valueOf below, so it must hold a number.
        DynamicObject onbrdObj = onbrdBillDomainService.findOnbrdBillById("ba_em_name, enrollstatus", HRJSONUtils.getLongValOfCustomParam(onbrdId));
        String enrollstatus = onbrdObj.getString("enrollstatus");
        // A record still in the wait-start status is refused with a hint to refresh and retry, and
        // no form opens.
        if (OnbrdStatusEnum.WAIT_START.getValue().equals(enrollstatus)) {
            view.showTipNotification(ResManager.loadKDString("入职状态已更新，请刷新页面后再重新操作。", "CheckHelper_2", "hr-hom-formplugin"));
            return;
        }

        String name = onbrdObj.getString("ba_em_name");
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.setPkId(Long.valueOf(onbrdId));
        showParameter.setCustomParam("onbrdid", onbrdId);
        showParameter.setCustomParam("type", type);

        // Type "1" opens hom_reservationbody and also forwards tipMessage. Any other value,
        // including null, opens hom_onbrdcheckinbody and drops tipMessage.
        if ("1".equals(type)) {
            showParameter.setCustomParam("tipmessage", tipMessage);
            showParameter.setFormId("hom_reservationbody");
            // The page id joins the caller's page id, the form id and the record id, e.g.
            // P1_hom_reservationbody_1001. Opening the same record twice from one page therefore
            // yields the same page id.
            showParameter.setPageId(view.getPageId() + "_" + "hom_reservationbody" + "_" + onbrdId);
            showParameter.setCaption(ResManager.loadKDString("入职预约-", "CheckHelper_0", "hr-hom-formplugin") + name);
        } else {
            showParameter.setFormId("hom_onbrdcheckinbody");
            showParameter.setPageId(view.getPageId() + "_" + "hom_onbrdcheckinbody" + "_" + onbrdId);
            showParameter.setCaption(ResManager.loadKDString("入职报到-", "CheckHelper_1", "hr-hom-formplugin") + name);
        }
        view.showForm(showParameter);
    }

    /**
     * @description 渲染人员信息表头
     */
    public static void showPersonHeadView(Long onbrdId, IFormView view) {
        // Reads the check-in and pre-enrollment statuses from hom_checkinbilltpl by the onboarding
        // id.
        DynamicObject dynamicObject = HomCommonRepository.queryDynamicObjectByPk("hom_checkinbilltpl", "enrollstatus,checkinstatus,preenrollstatus", onbrdId);
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setStatus(OperationStatus.VIEW);
        // The header renders inside the onbrdcheckinhead container of the current view rather than
        // in a new tab.
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey("onbrdcheckinhead");
        formShowParameter.setCustomParam("id", onbrdId);
        String checkinStatus = dynamicObject.getString("checkinstatus");
        String preenRollStatus = dynamicObject.getString("preenrollstatus");
        // type is the value showCheckBill stored on this view's show parameter; when it is absent,
        // the check-in branch is taken.
        String type = (String) view.getFormShowParameter().getCustomParam("type");
        Long activityId;

        // Type "1" pairs the appointment activity with the pre-enrollment status enum; any other
        // type pairs the check-in activity with the check-in status enum. The chosen enum supplies
        // both the description and the status number passed to the header.
        if ("1".equals(type)) {
            activityId = ActivityNumberEnum.APPOINTMENT.getId();
            PreEnrollStatusEnum preEnrollStatusEnum = PreEnrollStatusEnum.getEnumByValue(preenRollStatus);
            formShowParameter.setCustomParam("activitystatusdesc", preEnrollStatusEnum.getDesc());
            formShowParameter.setCustomParam("statusNumber", preEnrollStatusEnum.getStatusNumber());
        } else {
            activityId = ActivityNumberEnum.CHECKININFO.getId();
            CheckinStatusEnum checkinStatusEnum = CheckinStatusEnum.getEnumByValue(checkinStatus);
            formShowParameter.setCustomParam("activitystatusdesc", checkinStatusEnum.getDesc());
            formShowParameter.setCustomParam("statusNumber", checkinStatusEnum.getStatusNumber());
        }
        formShowParameter.setCustomParam("activity.id", activityId);
        formShowParameter.setFormId("hom_onbrdactivityhead");
        formShowParameter.setSendToClient(true);
        view.showForm(formShowParameter);
    }
}
