/*
 * Shows a confirmation dialog before reminder messages are sent to people waiting to onboard. The
 * "callbackkey" parameter selects login or commit mode, hides the other mode's button, and builds
 * the label from the passed count. A checkbox is tracked in the page cache as "isAll", and after a
 * commit or login operation that value is returned to the parent together with a confirmation
 * flag.
 */
package kd.hr.hom.formplugin.web.worktable;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * @Description: 入职工作台发送消息名单提示插件
 */
public final class SendTipsPlugin extends HRDynamicFormBasePlugin {

    private static final String CHECKBOX="checkboxfield";
    private static final String LABELAP="labelap";
    private static final String BUTTONAP_COMMIT = "buttonapcommit";
    private static final String BUTTONAP_LOGIN = "buttonaplogin";
    private static final String COMMIT = "commit";
    private static final String LOGIN = "login";

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        String key =
                (String) this.getView().getFormShowParameter().getCustomParam("callbackkey");
        // Each key hides the other mode's button, so only one action can be confirmed. With any
        // other key, both buttons stay visible and the label is not set.
        if ("LOGINTIPSCALLBACK".equals(key)){
            this.getView().setVisible(Boolean.FALSE, new String[] {BUTTONAP_COMMIT});
            loginShow();
        }
        if ("SENDTIPSCALLBACK".equals(key)){
            this.getView().setVisible(Boolean.FALSE, new String[] {BUTTONAP_LOGIN});
            commitShow();
        }
        // The checkbox starts checked and "isAll" starts as "No". This matches setIsAll, where
        // checked maps to "No".
        getModel().setValue(CHECKBOX,Boolean.TRUE);
        IPageCache pageCache = this.getView().getPageCache();
        pageCache.put("isAll","No");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        if (CHECKBOX.equals(name)){
            setIsAll(e);
        }
    }

    private void setIsAll(PropertyChangedArgs args) {
        Boolean hasNewValue = (Boolean) args.getChangeSet()[0].getNewValue();
        IPageCache pageCache = this.getView().getPageCache();
        // Defaults to "Yes" and overwrites it with "No" when the box is checked. For example,
        // unchecking stores "Yes" and rechecking stores "No".
        pageCache.put("isAll", "Yes");
        if (hasNewValue){
            pageCache.put("isAll", "No");
        }
    }

    private void loginShow(){
        String num = (String) this.getView().getFormShowParameter().getCustomParam("loginNum");
        Label label = this.getView().getControl(LABELAP);
        String hearTips = ResManager.loadKDString("您将向", "SendTipsPlugin_2", "hr-hom-formplugin");
        String loginTips = ResManager.loadKDString("名待入职人员发送提醒登录消息,请再次确认！", "SendTipsPlugin_0", "hr-hom-formplugin");
        // The count is inserted as passed between the two localized fragments, giving text like
        // "您将向" + "5" + the login message.
        label.setText(hearTips+num+loginTips);
    }

    private void commitShow(){
        String num = (String) this.getView().getFormShowParameter().getCustomParam("commitNum");
        Label label = this.getView().getControl(LABELAP);
        String hearTips = ResManager.loadKDString("您将向", "SendTipsPlugin_2", "hr-hom-formplugin");
        String commitTips = ResManager.loadKDString("名待入职人员发送提醒提交消息,请再次确认！", "SendTipsPlugin_1", "hr-hom-formplugin");
        label.setText(hearTips+num+commitTips);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        super.afterDoOperation(eventArgs);
        String key = eventArgs.getOperateKey();
        Map<String,String> resultMap = new HashMap<>();
        // Both operations return the same keys: COMMIT is always "Yes", and "isAll" holds the
        // cached checkbox state. The parent tells the modes apart by the callback it used to open
        // this form.
        if (StringUtils.equals(COMMIT,key) || StringUtils.equals(LOGIN,key)){
            resultMap.put(COMMIT,"Yes");
            resultMap.put("isAll",this.getView().getPageCache().get("isAll"));
            this.getView().returnDataToParent(resultMap);
        }
        // The dialog closes after any operation, including ones that returned nothing to the
        // parent.
        this.getView().close();
    }
}
