// Stand-in for the platform's row action in a list's operation column: its operation key and whether it is shown.
package kd.bos.form.operatecol;

public class OperationColItem {
    private String operationKey;
    private boolean visible = true;

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public String toString() {
        return operationKey + (visible ? "" : "(hidden)");
    }
}
