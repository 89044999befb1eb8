/*
 * Handles the close controls and links of the re-hire check tip panels. Every panel in CLOSE_MAP
 * is hidden when new data is created, and clicking a close control hides the panel mapped to it.
 * The two labels "errorlabelap" and "rulewarninglabelap" open a popup through
 * OnbrdAgainRuleUtils.showTips.
 */
package kd.hr.hom.formplugin.web.common;

import com.google.common.collect.ImmutableMap;

import java.util.EventObject;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hom.business.application.service.onbrd.OnbrdAgainRuleUtils;

/**
 * @Description: 再任用校验提醒页面关闭提示功能（校验提醒、规则提醒页面）
 */
public final class TipCloseEdit extends HRDynamicFormBasePlugin {
    /**服务错误提示**/
    private static final String ERRORLABELAP = "errorlabelap";
    /**规则提示**/
    private static final String RULEWARNINGLABELAP = "rulewarninglabelap";

    /**
     * 需要关闭隐藏的控件
     **/
    private static final Map<String, String> CLOSE_MAP = ImmutableMap.<String, String>builder()
            .put("tipcloseap", "tipflexpanelap")
            .put("warncloseap", "warnflexpanelap")
            .put("cwarncloseap", "cwarningflexpanelap")
            .put("cerrorcloseap", "cerrorflexpanelap")
            .put("errorcloseap", "errorflexpanelap")
            .put("rulewarncloseap", "rulewarnap")
            .build();

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Each close control key must be registered, or click never receives it.
        CLOSE_MAP.keySet().forEach(closeKey -> this.addClickListeners(closeKey));
        this.addClickListeners(RULEWARNINGLABELAP);
        this.addClickListeners(ERRORLABELAP);
    }

    @Override
    public void afterCreateNewData(EventObject evnt) {
        // Every mapped panel starts hidden.
        CLOSE_MAP.values().forEach(value -> this.getView().setVisible(Boolean.FALSE, value));
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Every registered source is a Control, so this cast holds for the keys added in
        // registerListener.
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        // CLOSE_MAP maps each close control to the panel it hides. The two label keys are not in
        // it, so for them value is null and only the popup branch runs.
        String value = CLOSE_MAP.get(key);
        // 隐藏提示面板
        if (value != null) {
            this.getView().setVisible(Boolean.FALSE, CLOSE_MAP.get(key));
        }
        // 弹出窗口
        if (ERRORLABELAP.equals(key) || RULEWARNINGLABELAP.equals(key)) {
            OnbrdAgainRuleUtils.showTips(this.getView());
        }
    }

}
