/*
 * Edits the quick onboarding bill. New re-onboarding bills get "automaticinfo" set to "1", and
 * before binding the effective-date picker is capped at the current moment. A "submiteffect"
 * operation first writes the waiting enrollment status and the waiting sync status into the model,
 * so the operation runs with those values.
 */
package kd.hr.hom.formplugin.web.personmange;

import java.util.Date;
import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.DateEdit;
import kd.bos.form.operate.FormOperate;
import kd.hr.hom.common.enums.SynchStatusEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;
import kd.sdk.hr.hom.common.enums.ViewTypeEnum;

/**
 * hr-hom-formplugin 快速入职2.0  单据编辑插件
 *
 */
public final class OnbrdQuickV2EditPlugin extends AbstractBillPlugIn {
    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        if (ViewTypeEnum.AGAIN.getCode().equals(getModel().getDataEntity().getString("viewtype"))) {
            getModel().setValue("automaticinfo", "1");
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 设置生效日期上限为今天
        setEffectiveDateMaxToday();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        if ("submiteffect".equals(operateKey)) {
            // Set before the operation runs, so the submitted data already carries WAIT_ONBRD and
            // SYNCH_WAIT.
            getModel().setValue("enrollstatus", OnbrdStatusEnum.WAIT_ONBRD.getValue());
            getModel().setValue("synchstatus", SynchStatusEnum.SYNCH_WAIT.getValue());
        }
    }

    private void setEffectiveDateMaxToday() {
        DateEdit dateEdit = getView().getControl("b_effectivedate");
        // The control is looked up by key and may be absent from the layout; then no cap is
        // applied.
        if (dateEdit != null) {
            // The limit is the time of binding, so a form left open past midnight keeps the
            // previous day's cap.
            dateEdit.setMaxDate(new Date());
        }
    }
}
