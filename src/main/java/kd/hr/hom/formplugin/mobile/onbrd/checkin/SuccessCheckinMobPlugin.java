/*
 * Prepares the check-in success page and its return button. When new data is created, it looks up
 * the bill named by the onbrdid custom parameter, loading only onbrdtcity. It then either writes
 * the city's localized address into the address Html control or hides the addressap container. The
 * homepage operation sends the user to the home page for the same bill.
 */
package kd.hr.hom.formplugin.mobile.onbrd.checkin;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Html;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.mobile.IMobCommonAppService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;

/**
 * hr-hom-formplugin 报到成功页面
 */
public final class SuccessCheckinMobPlugin extends AbstractMobFormPlugin {
    private static final Log LOG = LogFactory.getLog(SuccessCheckinMobPlugin.class);
    private static final String OPCODE_HOMEPAGE = "homepage";
    private static final String ADDRESS_AP = "addressap";

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        Long onbrdBillId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
        QFilter qFilter = new QFilter("id", "=", onbrdBillId);
        DynamicObject onbrdBillInfo = IOnbrdBillDomainService.getInstance().findOnbrdBill("onbrdtcity", new QFilter[]{qFilter});
        // A missing bill is only logged: unlike the other check-in pages, no notification is
        // shown, and the address control and its container are left as they are.
        if (HRObjectUtils.isEmpty(onbrdBillInfo)) {
            LOG.info("cannot find onbrdBill onbrdBillId:{}", onbrdBillId);
            return;
        }
        DynamicObject onbrdtCity = onbrdBillInfo.getDynamicObject("onbrdtcity");
        if (!HRObjectUtils.isEmpty(onbrdtCity)) {
            Html html = (Html) this.getView().getControl("address");
            html.setConent(onbrdtCity.getLocaleString("address").getLocaleValue());
        } else {
            // Hiding the container rather than clearing the text removes the whole address block
            // when the bill has no check-in city; the literal matches ADDRESS_AP.
            this.getView().setVisible(Boolean.FALSE, new String[]{"addressap"});
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // The literal matches OPCODE_HOMEPAGE; the bill id is read again from the custom parameter
        // because the plugin keeps no field state between events.
        if (HRStringUtils.equals("homepage", operateKey)) {
            Long onbrdBillId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
            IMobCommonAppService.getInstance().showHomePage(this.getView(), onbrdBillId);
        }
    }
}
