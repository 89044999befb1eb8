/*
 * On the donothing_addnew operation, this list opens hom_persononbrdhandlebody in a new main tab
 * in add-new mode. It passes onbrdid and candidateid as "0", the ROUTINE view type, and two
 * optional flags read from this list's page cache.
 */
package kd.hr.hom.formplugin.web.personmange;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.sdk.hr.hom.common.enums.ViewTypeEnum;

public final class OnbrdAddNewPlugin extends HRDataBaseList {

    private static final String OPCODE_DOCONFIRM = "donothing_addnew";


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        if(HRStringUtils.equals(OPCODE_DOCONFIRM,operateKey)){
            showPageForCreateOnbrdBill();
        }
    }

    private void showPageForCreateOnbrdBill(){
        // Both values come from the page cache, so they are present only if some code has stored
        // them for this page before the operation runs.
        String certCheckFlag = this.getPageCache().get("hasCheck");
        String message = this.getPageCache().get("message");
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setCaption(ResManager.loadKDString("新增入职申请","OnbrdAddNewPlugin_0",
            "hr-hom-formplugin", new Object[]{}));
        showParameter.setFormId("hom_persononbrdhandlebody");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setStatus(OperationStatus.ADDNEW);
        showParameter.setCustomParam("onbrdid","0");
        showParameter.setCustomParam("candidateid","0");
        // Any non-empty hasCheck value is passed on as "1". A message is forwarded only when it is
        // non-empty.
        if(HRStringUtils.isNotEmpty(certCheckFlag)){
            showParameter.setCustomParam("hasCheck","1");
        }
        if(HRStringUtils.isNotEmpty(message)){
            showParameter.setCustomParam("message",message);
        }
        showParameter.setCustomParam("viewtype", ViewTypeEnum.ROUTINE.getCode());
        getView().showForm(showParameter);

    }

}
