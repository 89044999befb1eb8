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

    /**
     * 确认入职结果页：全部成功 hom_result_success，全部失败 hom_result_fail，否则 hom_result；
     * 各行结果（姓名、是否成功、原因）可导出
     */
    public FormShowParameter showOnBrdResultPage(int successCount, String successOperation, int failCount,
            String failOperation, java.util.List<java.util.Map<String, Object>> resultRows) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId(failCount == 0 ? "hom_result_success" : successCount == 0 ? "hom_result_fail" : "hom_result");
        parameter.setCustomParam("successperson", String.valueOf(successCount));
        parameter.setCustomParam("successoperation", successOperation);
        parameter.setCustomParam("failperson", String.valueOf(failCount));
        parameter.setCustomParam("failoperation", failOperation);
        java.util.List<kd.hr.hbp.business.servicehelper.HRExportHeadObject> heads = new java.util.ArrayList<>(3);
        heads.add(new kd.hr.hbp.business.servicehelper.HRExportHeadObject("ba_em_name",
                kd.bos.dataentity.resource.ResManager.loadKDString("姓名", "OnbrdConfirmAppServiceImpl_0", "hr-hom-business")));
        heads.add(new kd.hr.hbp.business.servicehelper.HRExportHeadObject("isSuccess",
                kd.bos.dataentity.resource.ResManager.loadKDString("是否成功", "OnbrdConfirmAppServiceImpl_1", "hr-hom-business")));
        heads.add(new kd.hr.hbp.business.servicehelper.HRExportHeadObject("failReason",
                kd.bos.dataentity.resource.ResManager.loadKDString("原因", "OnbrdConfirmAppServiceImpl_2", "hr-hom-business")));
        parameter.setCustomParam("headdatalist", heads);
        parameter.setCustomParam("exportdatalist", resultRows);
        parameter.setCustomParam("excelname", successOperation);
        return parameter;
    }
}
