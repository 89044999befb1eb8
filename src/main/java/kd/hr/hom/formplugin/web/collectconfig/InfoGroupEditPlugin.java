/*
 * Edit dialog for renaming an info group. beforeBindData copies the original name, which the
 * opener passes as a custom param, into the model. On "submit", beforeClick checks the new name
 * against the rows of the parent form's "infogroupentity". It then cancels the click or returns
 * the edited entity to the parent. The check reads the original name from the model, so
 * beforeBindData must have stored it first.
 */
package kd.hr.hom.formplugin.web.collectconfig;

import java.util.EventObject;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * @Description 信息项组修改编辑插件
 */
public final class InfoGroupEditPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The original name lets the duplicate check tell an unchanged name from a real collision.
        Object originInfoGroupName = this.getView().getFormShowParameter().getCustomParam("origininfogroupname");
        getModel().setValue("origininfogroupname", originInfoGroupName);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("submit");
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        final Object source = evt.getSource();
        // 判断是否是按钮控件
        if (source instanceof Button) {
            Button button = (Button)source;
            // 判断是否是提交操作
            if ("submit".equals(button.getKey())) {
                String origininfogroupname = getModel().getValue("origininfogroupname").toString();
                // A row matches only when the name was changed and some row already carries the
                // new name. For example, renaming "A" to "B" while a row "B" exists blocks the
                // submit. Keeping "A" never matches, so the group's own row is not reported as a
                // duplicate.
                String infogroupname = getModel().getValue("infogroupname").toString();
                // 在父页面的数据包中校验名称是否重复
                Optional<DynamicObject> optional =
                    this.getView().getParentView().getModel().getDataEntity(true)
                        .getDynamicObjectCollection("infogroupentity").stream()
                        .filter(ltl -> !infogroupname.equals(origininfogroupname)
                            && infogroupname.equals(ltl.getString("infogroupname")))
                        .findAny();
                if (optional.isPresent()){
                    this.getView().showErrorNotification(ResManager.loadKDString("名称已存在，请修改。",
                        "InfoCollectConfig_14", "hr-hom-formplugin"));
                    // Cancelling the click stops the submit and keeps the dialog open so the name
                    // can be corrected.
                    evt.setCancel(true);
                    return;
                }
                // 返回值到主界面
                this.getView().returnDataToParent(getModel().getDataEntity());
            }
        }
    }
}
