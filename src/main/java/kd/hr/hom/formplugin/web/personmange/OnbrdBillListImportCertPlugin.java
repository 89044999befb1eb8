/*
 * Before the three import buttons and the donothing_addnew button act, a certificate check is run
 * through IHrCertCommonAppService with argument 1. A FORBIDDEN result shows the certificate notice
 * form and cancels the click. A showMessage of "true" shows the notice but lets the click go
 * ahead. For add-new, hasCheck is put into the page cache first.
 */
package kd.hr.hom.formplugin.web.personmange;

import java.util.Map;

import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertNoticeTypeEnum;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hom.business.application.service.hbp.IHrCertCommonAppService;

/**
 * Description: 入职管理导入人员插件
 */
public final class OnbrdBillListImportCertPlugin extends HRDataBaseList {

    private static final String IMPORTDATA = "importdata";
    private static final String MSIMPORTDATA = "msimportdata";
    private static final String IMPORTDATA_HR = "importdata_hr";
    private static final String DONOTHING_ADDNEW = "donothing_addnew";

    @Override
    public void addItemClickListeners(String... itemKeys) {
        super.addItemClickListeners(itemKeys);
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String operateKey = evt.getOperationKey();

        if (HRStringUtils.equals(IMPORTDATA_HR,operateKey) || HRStringUtils.equals(IMPORTDATA, operateKey)
                || HRStringUtils.equals(MSIMPORTDATA, operateKey) || HRStringUtils.equals(DONOTHING_ADDNEW,operateKey)) {
            // hasCheck is stored before validation, so it is set even when the check then cancels
            // the click.
            if(HRStringUtils.equals(DONOTHING_ADDNEW,operateKey)){
                this.getPageCache().put("hasCheck","1");
            }
            //校验证书
            Map<String, String> result = IHrCertCommonAppService.getInstance().validate(1);
            String infoType = result.get("infoType");
            String showMessage = result.get("showMessage");
            // The forbidden check comes first and returns, so a forbidden result never also
            // reaches the showMessage branch.
            if (HRObjectUtils.equals(infoType, HRCertNoticeTypeEnum.FORBIDDEN.getName())) {
                this.getView().showForm(HRCertCommonHelper.getFormShowParameter(infoType, null, null));
                evt.setCancel(true);
                return;
            }
            // Here the notice is only informative: the event is not cancelled and the button
            // action continues.
            if (HRStringUtils.equals(showMessage, Boolean.TRUE.toString())) {
                this.getView().showForm(HRCertCommonHelper.getFormShowParameter(infoType, null, null));
            }

        }
    }
}
