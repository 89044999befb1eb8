/*
 * For the save operation only, copies the "onbrdid" custom parameter of the form into the
 * operation option as a variable of the same name.
 */
package kd.hr.hom.formplugin.mobile.collect;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Description: 员工信息收集 个人基础信息页面插件
 */
public final class CollectPerBaseInfoMobilePlugin extends AbstractMobFormPlugin {


    /**
     * 保存时传入入职单id
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate op = (FormOperate) args.getSource();
        String operateKey = op.getOperateKey();
        if (HRStringUtils.equals(operateKey, "save")) {
            OperateOption option = op.getOption();
            // toString requires "onbrdid" to be present whenever save runs.
            option.setVariableValue("onbrdid", this.getView().getFormShowParameter().getCustomParam("onbrdid").toString());
        }
    }
}
