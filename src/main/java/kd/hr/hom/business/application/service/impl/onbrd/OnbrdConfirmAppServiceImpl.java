/*
 * Application service behind the onboarding confirmation (check-in confirm) pages: loads the bills
 * the pages show and opens the confirm page for one bill.
 */
package kd.hr.hom.business.application.service.impl.onbrd;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;

/**
 * @description: 确认入职应用服务
 */
public class OnbrdConfirmAppServiceImpl {

    /**
     * 确认入职页面展示的字段
     */
    private static final String SHOW_FIELDS = "id,ba_em_name,candidatenumber,ba_em_empnumber,b_effectivedate,"
            + "validuntil,enrollstatus,checkinstatus,ba_po_adminorg,ba_po_position,onbrdtcity";

    /**
     * @return 确认入职页面展示的入职单，顺序同入库顺序；找不到的不返回
     */
    public DynamicObject[] getOnbrdBillsForShowPage(Long[] onbrdIds) {
        return IOnbrdBillDomainService.getInstance().findOnbrdBills(SHOW_FIELDS,
                new QFilter[]{new QFilter("id", "in", onbrdIds)});
    }

    /**
     * 以弹窗打开单人确认入职页面 hom_onbrdconfirmsingle，传入入职单 id 与操作标识
     */
    public void showOnBrdConfirmPageWithOneData(IFormView view, DynamicObject onbrdBill, CloseCallBack closeCallBack,
            String operateKey) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hom_onbrdconfirmsingle");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("onbrdid", onbrdBill.getPkValue());
        parameter.setCustomParam("operatekey", operateKey);
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }
}
