// Stand-in for the HR SDK's embedded-panel configuration: the panel, the bill field that records whether it is handled, and its default.
package kd.sdk.hr.common.bean;

public class EmbedPanelConfig {
    private String panelKey;
    private String paramFieldKey;
    private boolean enable = true;

    public String getPanelKey() {
        return panelKey;
    }

    public void setPanelKey(String panelKey) {
        this.panelKey = panelKey;
    }

    public String getParamFieldKey() {
        return paramFieldKey;
    }

    public void setParamFieldKey(String paramFieldKey) {
        this.paramFieldKey = paramFieldKey;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
