/*
 * Lets a mobile user pick the system language from a combo filled by LanguageUtils. The combo is
 * set to the current language inside beginInit/endInit, and a later user change triggers a Yes/No
 * confirmation. Yes switches the language, closes the form and refreshes the parent; No puts the
 * current language back.
 */
package kd.hr.hom.formplugin.mobile.onbrd;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.common.util.LanguageUtils;

/**
 * 移动端语言切换界面插件
 */
public final class LanguageMobPlugin extends AbstractMobFormPlugin {

    public static final String INTE_SYSLANG = "inte_syslang";

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // 默认语言选项
        ComboEdit sysLangEdit = (ComboEdit) this.getControl(INTE_SYSLANG);
        List<ComboItem> comboItemList = LanguageUtils.getLangComboItemList();
        sysLangEdit.setComboItems(comboItemList);
        showCurrentLang();
    }

    private void showCurrentLang(){
        // Setting the value between beginInit and endInit marks it as initialization, so this
        // reset is not handled as a user choice by propertyChanged.
        this.getModel().beginInit();
        this.getModel().setValue(INTE_SYSLANG, LanguageUtils.getCurrentSysLangNumber());
        this.getView().updateView(INTE_SYSLANG);
        this.getModel().endInit();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        if(HRStringUtils.equals(INTE_SYSLANG, args.getProperty().getName())){
            Object sysLang = this.getModel().getValue(INTE_SYSLANG);
            // A cleared selection only shows a tip and asks nothing, so no language switch can
            // follow an empty value.
            if(sysLang == null || HRStringUtils.isEmpty(sysLang.toString())){
                this.getView().showTipNotification(ResManager.loadKDString("请选择一种语言。", "LanguageMobPlugin_1","hr-hom-formplugin",new Object[0]));
                return;
            }

            ConfirmCallBackListener callBackListener = new ConfirmCallBackListener("hom_moblanguage", this);
            this.getView().showConfirm(
                    ResManager.loadKDString("您已选择其他语言，是否确认切换？", "LanguageMobPlugin_0", "hr-hom-formplugin",new Object[0]),
                    MessageBoxOptions.YesNo,
                    callBackListener);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // The callback id is not checked, so any confirm dialog closed on this form is handled
        // here; any result other than Yes takes the else branch.
        if(MessageBoxResult.Yes == messageBoxClosedEvent.getResult()){
            Object sysLang = this.getModel().getValue(INTE_SYSLANG);
            if(sysLang != null){
                // 切换语言
                LanguageUtils.switchLanguage(sysLang.toString());
            }
            // Runs even when the value is null, so answering Yes always closes the form and
            // refreshes the parent if there is one.
            this.getView().close();

            IFormView parentView = this.getView().getParentView();
            if(parentView != null){
                parentView.invokeOperation("refresh");
                this.getView().sendFormAction(parentView);
            }
        }else{
            // Declining restores the combo to the current system language, undoing the user's pick
            // without a switch.
            showCurrentLang();
        }
    }
}
