/*
 * Runs the pending check-in page for an onboarding bill and routes its buttons. On new data it
 * loads the bill, hands off to the checked-in page when the bill is no longer waiting, and fills
 * the date, address and status label. It then decides whether the check-in toolbar stays visible
 * from the effective date, today and an eligibility check. Operations branch on their key: appoint
 * opens the reservation page, checkin goes through isHaveLoc to pick a map form, and doloc opens
 * the company location form.
 */
package kd.hr.hom.formplugin.mobile.onbrd.checkin;

import java.util.Date;
import java.util.EventObject;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.service.impl.rule.OnbrdConfirmValidatorService;
import kd.hr.hom.business.application.service.mobile.IMobCommonAppService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.business.domain.service.util.OnbrdValidateUtils;
import kd.hr.hom.formplugin.common.ApBuildUtils;
import kd.sdk.hr.hom.common.enums.CheckinStatusEnum;

import org.apache.commons.lang3.time.DateUtils;

/**
 * hr-hom-formplugin 待报到
 */
public final class WaitCheckinMobilePlugin extends AbstractMobFormPlugin {
    private static final Log LOG = LogFactory.getLog(WaitCheckinMobilePlugin.class);
    private static final String BTN_CHECKIN_FLEX = "mtoolbarap";
    private static final String OPCODE_APPOINT = "appoint";
    private static final String OPCODE_CHECKIN = "checkin";
    private static final String OPCODE_DOLOC = "doloc";

    private static final String MAP_PAGE = "mappage";
    private static final String SETGPS_YES = "true";


    /**
     * Properties loaded for the bill; the whole loaded object is both read for display here and
     * handed to the eligibility check below.
     */
    private static final String PROPERTIES_SHOWPAGE = "id,preenrollstatus,preeneffectdate,preenonbrdtcity,checkinstatus,b_effectivedate,onbrdtcity,ba_em_name,candidate,ba_em_empnumber,certificatetype,certificatenumber,b_effectivedate,iseligibleonboard,processstatus,phone,ba_po_adminorg,ba_po_job,ba_po_position,validuntil,billstatus,org";


    @Override
    public void afterCreateNewData(EventObject eventObject) {
        IMobCommonAppService.getInstance().getTipByHRCS(this.getView(), 1406395330848806912L, "htmlap");
        Long onbrdBillId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
        QFilter qFilter = new QFilter("id", "=", onbrdBillId);
        // 根据入职单id查询入职单数据
        DynamicObject onbrdBillInfo = IOnbrdBillDomainService.getInstance().findOnbrdBill(PROPERTIES_SHOWPAGE, new QFilter[]{qFilter});
        // 非待报到状态时跳转到已报到页面
        if (showCheckinPage(onbrdBillId, onbrdBillInfo)) {
            return;
        }

        if (HRObjectUtils.isEmpty(onbrdBillInfo)) {
            LOG.info("cannot find onbrdBill onbrdBillId:{}", onbrdBillId);
            this.getView().showErrorNotification(ResManager.loadKDString("找不到数据，请联系管理员。", "ReservationMobilePlugin_5", "hr-hom-formplugin", new Object[0]));
            return;
        }

        // 设置报到日期值
        Date effectDate = onbrdBillInfo.getDate("b_effectivedate");
        this.getModel().setValue("b_effectivedate", effectDate);
        // 设置入职地点值
        DynamicObject onbrdtCity = onbrdBillInfo.getDynamicObject("onbrdtcity");
        if (!HRObjectUtils.isEmpty(onbrdtCity)) {
            this.getModel().setValue("address", onbrdtCity.getLocaleString("address").getLocaleValue());
        }
        // 设置报到状态标签样式
        ApBuildUtils.setLabelStyle(CheckinStatusEnum.WAIT_CHECKIN.getDesc(), "1px_solid_#55A0F5", "#ffffff", "labelap2", this.getView(), "#276FF5");
        // Visible is the default; the date branches below hide the toolbar again where needed, and
        // if none of them matches, it stays shown.
        this.getView().setVisible(Boolean.TRUE, new String[]{BTN_CHECKIN_FLEX});
        // 是否适合入职的正式资格校验
        Optional<String> checkErrorMsg = new OnbrdConfirmValidatorService().baseCheckIfIsEligible(onbrdBillInfo, "btn_confirmcheckin", true);

        Date today = new Date();
        // With no effective date, check-in is impossible, so the toolbar is hidden and the error
        // asks for a reservation first.
        if (effectDate == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("入职日期为空，请先进行预约报到。", "WaitCheckinMobilePlugin_4", "hr-hom-formplugin", new Object[0]));
            this.getView().setVisible(Boolean.FALSE, new String[]{BTN_CHECKIN_FLEX});
        } else if (DateUtils.isSameDay(effectDate, today)) {
            if (checkErrorMsg.isPresent()) {
                this.getView().showTipNotification(checkErrorMsg.get());
                this.getView().setVisible(Boolean.FALSE, new String[]{BTN_CHECKIN_FLEX});
            } else {
                this.getView().setVisible(Boolean.TRUE, new String[]{BTN_CHECKIN_FLEX});
            }
        } else if (HRDateTimeUtils.dayBefore(today, effectDate)) {
            if (OnbrdValidateUtils.isSkipEffectDateValidate()) {
                if (checkErrorMsg.isPresent()) {
                    this.getView().showTipNotification(checkErrorMsg.get());
                    this.getView().setVisible(Boolean.FALSE, new String[]{BTN_CHECKIN_FLEX});
                } else {
                    this.getView().setVisible(Boolean.TRUE, new String[]{BTN_CHECKIN_FLEX});
                }
            } else {
                this.getView().setVisible(Boolean.FALSE, new String[]{BTN_CHECKIN_FLEX});
            }
        } else if (HRDateTimeUtils.dayAfter(today, effectDate)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{BTN_CHECKIN_FLEX});
            this.getView().showErrorNotification(ResManager.loadKDString("您未在入职当天完成自助报到，请联系HR完成确认。", "WaitCheckinMobilePlugin_0", "hr-hom-formplugin", new Object[0]));
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Read once before branching, so every operation reads the custom parameter, but only the
        // appoint branch uses it; isHaveLoc and showMapPage read it again themselves.
        Long onbrdBillId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
        if (HRStringUtils.equals(OPCODE_APPOINT, operateKey)) {
            IMobCommonAppService.getInstance().showReservationPage(this.getView(), onbrdBillId);
        } else if (HRStringUtils.equals(OPCODE_CHECKIN, operateKey)) {
            // 根据报到地点是否设置定位信息跳转相应页面
            isHaveLoc();
        } else if (HRStringUtils.equals(OPCODE_DOLOC, operateKey)) {
            // 跳去选择地点页面
            showMapPage(null, "hom_companylocal");
        }
    }

    /**
     * 非待报到状态时展示已报到页面
     *
     * @return 是否已跳转
     */
    private Boolean showCheckinPage(Long onbrdId, DynamicObject onbrdBillInfo) {
        // Returns false for a missing bill so that the caller, not this method, reports the error.
        if (HRObjectUtils.isEmpty(onbrdBillInfo)) {
            return false;
        }
        String checkinStatus = onbrdBillInfo.getString("checkinstatus");
        LOG.info("showCheckinPage checkinStatus：" + checkinStatus);
        // Only the exact WAIT_CHECKIN value keeps the user on this page; any other status,
        // including an empty one, redirects.
        if (HRStringUtils.equals(CheckinStatusEnum.WAIT_CHECKIN.getValue(), checkinStatus)) {
            return false;
        }
        IMobCommonAppService.getInstance().showPageWithOnbrdId(this.getView(), onbrdId, "hom_checkined");
        return true;
    }

    /**
     * 入职站点选择弹框显示
     */
    private void showMapPage(String pageId, String formId) {
        Long onbrdBillId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId(formId);
        // mappage is set only when a page id is given, which only the non-GPS branch of isHaveLoc
        // does.
        if (pageId != null) {
            // 传入地图页面
            showParameter.setCustomParam(MAP_PAGE, pageId);
        }
        // 设置单据显示类型
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        // 传入入职单id
        showParameter.setCustomParam("onbrdid", onbrdBillId);
        showParameter.setCaption(ResManager.loadKDString("入职服务平台", "MobMobCommonAppServiceImpl_1", "hr-hom-business", new Object[0]));
        this.getView().showForm(showParameter);
    }

    /**
     * 是否选择报到地点，去相应流转页面
     */
    private void isHaveLoc() {
        Long onbrdBillId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("onbrdid"));
        DynamicObject onbrdtCity = IMobCommonAppService.getInstance().getOnbrdtCity(onbrdBillId);
        // The constant is the receiver of equals, so a missing issetgpsinfo value counts as not
        // set, and a null city also falls to the second branch. Example: "true" opens
        // hom_inmapscene, while "false" opens hom_chekincommit with mappage hom_outmap.
        if (!Objects.isNull(onbrdtCity) && SETGPS_YES.equals(onbrdtCity.getString("issetgpsinfo"))) {
            // 去地图定位界面
            showMapPage(null, "hom_inmapscene");
        } else {
            // 去地图选址界面
            showMapPage("hom_outmap", "hom_chekincommit");
        }
    }
}
