/*
 * Personal center page for an onboarding candidate. On creation it loads the onboarding bill named
 * by the "onbrdid" custom parameter with only the display fields. It then fills the photo field
 * and labels for name, administrative organisation, position, workplace and valid-until date. A
 * missing bill shows an error notification and leaves the page unfilled. After the privacyshow
 * operation it opens the privacy display page for the same bill, and after logout it signs the
 * user out.
 */
package kd.hr.hom.formplugin.mobile.onbrd;

import java.util.Date;
import java.util.EventObject;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.hr.web.util.HrGuestUrlUtil;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.mobile.IMobCommonAppService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;

/**
 * 个人中心表单插件
 */

public final class PersonalCenterMobilePlugin extends AbstractMobFormPlugin {

    /**
     * 屏显字段
     */
    private static final String PROPERTIES_SHOWPAGE =
        "id,ba_em_name,candidate,ba_em_empnumber,picturefield,ba_po_adminorg,"
            + "ba_po_position,ba_po_workplace,validuntil";
    //隐私屏显操作标识
    private static final String OPKEY_PRIVACYSHOW = "privacyshow";
    private static final String OPKEY_LOGOUT = "logout";

    @Override
    public void afterCreateNewData(EventObject eventObject) {

        /*
         * 员工信息：头像，姓名，行政组织，职位，工作地点，有效期至
         */
        Long onbrdBillId = HRJSONUtils.getLongValOfCustomParam(
            getView().getFormShowParameter().getCustomParam("onbrdid"));
        QFilter qFilter = new QFilter("id", "=", onbrdBillId);
        // Only the fields listed in PROPERTIES_SHOWPAGE are loaded, so any new value read below
        // must also be added to that list.
        DynamicObject onbrdBillInfo = IOnbrdBillDomainService.getInstance().findOnbrdBill(
            PROPERTIES_SHOWPAGE, new QFilter[] {qFilter});
        if (HRObjectUtils.isEmpty(onbrdBillInfo)) {
            //查不到入职单
            getView().showErrorNotification(ResManager.loadKDString("找不到数据，请联系管理员。",
                "ReservationMobilePlugin_5", "hr-hom-formplugin", new Object[0]));
            return;
        }

        // The photo is stored in the model's headphoto field only when the bill has one; otherwise
        // the field keeps its default.
        String headphoto = onbrdBillInfo.getString("picturefield");
        if (HRStringUtils.isNotEmpty(headphoto)) {
            //个人头像
            getModel().setValue("headphoto", headphoto);
        }

        //姓名
        this.setLabelText("ba_em_name", onbrdBillInfo.getLocaleString("ba_em_name").getLocaleValue());
        //行政组织
        this.setLabelText("ba_po_adminorg", onbrdBillInfo.getString("ba_po_adminorg.name"));
        //职位
        DynamicObject pos = onbrdBillInfo.getDynamicObject("ba_po_position");
        // The position label is set only when a position is referenced. With no position,
        // setLabelText is never called, so the label keeps its designed text instead of showing
        // "-".
        if (Objects.nonNull(pos)) {
            this.setLabelText("ba_po_position", onbrdBillInfo.getString("ba_po_position.name"));
        }
        //工作地点
        this.setLabelText("ba_po_workplace", onbrdBillInfo.getString("ba_po_workplace.name"));
        //有效期至
        Date validUntilDate = onbrdBillInfo.getDate("validuntil");
        // A missing date shows "-"; otherwise the date is formatted with the yyyy-MM-dd pattern:
        // four-digit year, then two-digit month and day.
        this.setLabelText("validuntil",
            validUntilDate == null ? "-" : HRDateTimeUtils.format(validUntilDate, "yyyy-MM-dd"));

    }

    /**
     * 文本设置，值为空时显示 -
     *
     * @param key 标签控件标识
     * @param value 文本
     */
    private void setLabelText(String key, String value) {
        // A key with no control on the form is skipped, so a missing label never stops the
        // remaining labels from being filled.
        Label label = (Label)this.getView().getControl(key);
        if (label == null) {
            return;
        }
        if (HRStringUtils.isEmpty(value)) {
            label.setText("-");
        } else {
            label.setText(value);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {

        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Operation keys are checked only after the operation has run; keys other than privacyshow
        // and logout are ignored.
        if (HRStringUtils.equals(OPKEY_PRIVACYSHOW, operateKey)) {
            // 跳转隐私屏显
            Long onbrdBillId = HRJSONUtils.getLongValOfCustomParam(
                getView().getFormShowParameter().getCustomParam("onbrdid"));
            IMobCommonAppService.getInstance().showPageWithOnbrdId(getView(), onbrdBillId,
                "hom_privacyshow");

        } else if (HRStringUtils.equals(OPKEY_LOGOUT, operateKey)) {
            //退出登录
            HrGuestUrlUtil.hrLogout(getView());
        }
    }
}
