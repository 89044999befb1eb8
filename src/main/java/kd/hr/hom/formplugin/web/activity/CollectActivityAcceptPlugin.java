/*
 * Controls the acceptance panel on a collection bill and opens the matching acceptance form from a
 * hyperlink. After data binding, the "acceptflex" panel is shown only when four things hold:
 * isCanOperate returns false for the onboarding bill, the view wasn't opened from the app that
 * SSCCommonUtil checks for, the current user counts as a handler, and acceptstatus is "10", "20"
 * or "30". Clicking the "hyperlink" button opens the same record's id in a form chosen by that
 * status.
 */
package kd.hr.hom.formplugin.web.activity;

import java.text.MessageFormat;
import java.util.EventObject;
import java.util.Optional;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.sdk.hr.ssc.common.util.SSCCommonUtil;

public final class CollectActivityAcceptPlugin extends HRCoreBaseBillEdit {

    private static final String ACCEPTFLEX = "acceptflex";
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[] { "hyperlink"});
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Long onboardId = this.getModel().getDataEntity().getLong("onboard.id");
        boolean isEnroll = IOnbrdBillDomainService.getInstance().isCanOperate(onboardId);
        boolean fromIsHstc = SSCCommonUtil.showParameterAppIdIsHstc(this.getView());
        // With no "accteptins" record the user counts as a handler. Otherwise the current user id
        // must match the "fbasedataId.id" of one of its "handlers" rows.
        boolean isHanler = true;
        DynamicObject accteptins = this.getModel().getDataEntity().getDynamicObject("accteptins");
        if (!HRObjectUtils.isEmpty(accteptins)) {
            long userId = UserServiceHelper.getCurrentUserId();
            Optional<DynamicObject> isHandlerOp = accteptins.getDynamicObjectCollection("handlers")
                .stream()
                .filter(user -> userId == user.getLong("fbasedataId.id"))
                .findAny();
            isHanler = isHandlerOp.isPresent();
        }
        if (!isEnroll && !fromIsHstc && isHanler) {
            String acceptStatus = this.getModel().getDataEntity().getString("acceptstatus");
            if ("10".equals(acceptStatus) || "30".equals(acceptStatus) || "20".equals(acceptStatus)) {
                this.getView().setVisible(Boolean.TRUE, ACCEPTFLEX);
            } else {
                this.getView().setVisible(Boolean.FALSE, ACCEPTFLEX);
            }
        } else {
            this.getView().setVisible(Boolean.FALSE, ACCEPTFLEX);
        }
    }

    /**
     * Only the "hyperlink" button is handled. Status "10" maps to hom_acceptmanageing, "20" to
     * hom_acceptmanagepass and "30" to hom_acceptmanageunpass; any other status opens nothing. The
     * form opens in a new main tab, captioned with the candidate's name.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();
        if (!(source instanceof Button)) {
            return ;
        }
        Button button = (Button)source;
        if (!"hyperlink".equals(button.getKey())) {
            return;
        }

        DynamicObject dataEntity = this.getModel().getDataEntity();
        BillShowParameter billShowParameter = new BillShowParameter();

        String billFormId = "";
        String acceptStatus = dataEntity.getString("acceptstatus");
        if ("10".equals(acceptStatus)) {
            billFormId = "hom_acceptmanageing";
        } else if ("20".equals(acceptStatus)) {
            billFormId = "hom_acceptmanagepass";
        } else if ("30".equals(acceptStatus)) {
            billFormId = "hom_acceptmanageunpass";
        } else {
            return;
        }
        billShowParameter.setPkId(dataEntity.getLong("id"));
        String candidateName = dataEntity.getString("onboard.ba_em_name");
        billShowParameter.setCaption(MessageFormat.format(
            ResManager.loadKDString("资料验收-{0}", "ACCEPTMANAGE_5", "hr-hom-formplugin"), candidateName));
        billShowParameter.setFormId(billFormId);
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(billShowParameter);

    }

}
