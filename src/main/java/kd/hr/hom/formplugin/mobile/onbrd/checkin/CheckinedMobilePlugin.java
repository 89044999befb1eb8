/*
 * Fills the read-only page for an onboarding bill that is already checked in. When the page's new
 * data is created, it loads a tip into htmlap, reads the bill id from the onbrdid custom parameter
 * and queries the bill. It then styles the checkinstatus label and copies the effective date and
 * the check-in city address into the model. A missing bill stops the flow with an error
 * notification before any field is set.
 */
package kd.hr.hom.formplugin.mobile.onbrd.checkin;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.mobile.IMobCommonAppService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.formplugin.common.ApBuildUtils;
import kd.sdk.hr.hom.common.enums.CheckinStatusEnum;

/**
 * hr-hom-formplugin
 *
 * @description:已报到，只读页面
 */
public final class CheckinedMobilePlugin extends AbstractMobFormPlugin {
    private static final Log LOG = LogFactory.getLog(CheckinedMobilePlugin.class);
    /**
     * Properties loaded by the bill query; this page reads checkinstatus, b_effectivedate and
     * onbrdtcity from the result, and each of them is listed here.
     */
    private static final String PROPERTIES_SHOWPAGE = "id,checkinstatus,b_effectivedate,onbrdtcity,iseligibleonboard,processstatus";


    @Override
    public void afterCreateNewData(EventObject eventObject) {
        IMobCommonAppService.getInstance().getTipByHRCS(this.getView(), 1406395330848806912L, "htmlap");
        Long onbrdBillId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
        QFilter qFilter = new QFilter("id", "=", onbrdBillId);
        DynamicObject onbrdBillInfo = IOnbrdBillDomainService.getInstance().findOnbrdBill(PROPERTIES_SHOWPAGE, new QFilter[]{qFilter});
        if (HRObjectUtils.isEmpty(onbrdBillInfo)) {
            LOG.info("cannot find onbrdBill onbrdBillId:{}", onbrdBillId);
            this.getView().showErrorNotification(ResManager.loadKDString("找不到数据，请联系管理员。", "ReservationMobilePlugin_5", "hr-hom-formplugin", new Object[0]));
            return;
        }
        // 设置报到状态标签样式
        String checkinStatus = onbrdBillInfo.getString("checkinstatus");
        // Only the exception status gets the pending-confirmation text with its own border and
        // text colours; every other value, including an empty status, falls to the else branch and
        // is labelled with the has-checked-in description.
        if (HRStringUtils.equals(CheckinStatusEnum.CHECKIN_EXCEPTION.toString(), checkinStatus)) {
            String name = ResManager.loadKDString("待确认", "ACCEPTMOBILE_4", "hr-hom-formplugin", new Object[0]);
            ApBuildUtils.setLabelStyle(name , "1px_solid_#FD6C6A", "#ffffff", "checkinstatus", this.getView(), "#FB2323");
        } else {
            ApBuildUtils.setLabelStyle(CheckinStatusEnum.HAS_CHECKIN.getDesc(), "1px_solid_#26B175", "#ffffff", "checkinstatus", this.getView(), "#1BA854");
        }
        // 设置入职日期值
        Date effectDate = onbrdBillInfo.getDate("b_effectivedate");
        this.getModel().setValue("b_effectivedate", effectDate);
        // 设置报到地点值
        DynamicObject onbrdtCity = onbrdBillInfo.getDynamicObject("onbrdtcity");
        // The address is written only when the bill has a check-in city; otherwise the address
        // field keeps whatever the new data already held.
        if (!HRObjectUtils.isEmpty(onbrdtCity)) {
            this.getModel().setValue("address", onbrdtCity.getLocaleString("address").getLocaleValue());
        }
    }
}
