/*
 * Drives the mobile page shown while an onboarding bill has no reservation yet. After data binding
 * it styles labelap2 with the wait-reservation description. The appoint operation opens the
 * reservation page for the bill id carried in the onbrdid custom parameter.
 */
package kd.hr.hom.formplugin.mobile.onbrd.checkin;

import java.util.EventObject;

import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.mobile.IMobCommonAppService;
import kd.hr.hom.formplugin.common.ApBuildUtils;
import kd.sdk.hr.hom.common.enums.PreEnrollStatusEnum;

/**
 * hr-hom-formplugin
 * @description: 未预约移动端
 */
public final class EmptyCheckinMobilePlugin extends AbstractMobFormPlugin {
    private static final String OPCODE_APPOINT = "appoint";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Only the appoint key is handled; the operation itself is not cancelled here, and any
        // other key passes through untouched.
        if (HRStringUtils.equals(OPCODE_APPOINT, operateKey)) {
            Long onbrdBillId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
            IMobCommonAppService.getInstance().showReservationPage(this.getView(),onbrdBillId);
        }

    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        ApBuildUtils.setLabelStyle(PreEnrollStatusEnum.WAIT_RESERVATION.getDesc(), "1px_solid_#55A0F5", "#ffffff", "labelap2", this.getView(), "#276FF5");

    }
}
