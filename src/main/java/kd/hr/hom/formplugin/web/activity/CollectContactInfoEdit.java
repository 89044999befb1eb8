/*
 * Handles the close-contact page of pre-onboarding data collection. Before a "save" operation
 * runs, it copies the "onbrdid" parameter the form was opened with into the operation's option
 * variables, so the save operation can read it. The form must be opened with that parameter,
 * because its toString is called without a check.
 */
package kd.hr.hom.formplugin.web.activity;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 预入职员工资料采集-密切关系人编辑插件
 */
public final class CollectContactInfoEdit extends HRDataBaseEdit {


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate op = (FormOperate) args.getSource();
        String operateKey = op.getOperateKey();
        if (HRStringUtils.equals(operateKey, "save")) {
            OperateOption option = op.getOption();
            option.setVariableValue("onbrdid", this.getView().getFormShowParameter().getCustomParam("onbrdid").toString());
        }
    }
}
