/*
 * Passes the onboarding id the form was opened with into the save operation's options as the
 * variable "onbrdid", where the save logic can read it; all other operations pass through
 * untouched.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 人员任职信息动态表单
 */
public final class PersonBaseInfoPlugin extends HRDataBaseEdit {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate op = (FormOperate)args.getSource();
        String operateKey = op.getOperateKey();
        if (HRStringUtils.equals(operateKey, "save")) {
            OperateOption option = op.getOption();
            // The custom parameter is turned into a string, so the option always carries it as
            // text whatever type the caller supplied.
            option.setVariableValue("onbrdid", getView().getFormShowParameter().getCustomParam("onbrdid").toString());
        }
    }

}
