// Stand-in for the platform's show parameter of a bill form.
package kd.bos.bill;

import kd.bos.base.BaseShowParameter;

public class BillShowParameter extends BaseShowParameter {
    private boolean enableUserReentrant;

    public void setEnableUserReentrant(boolean enableUserReentrant) {
        this.enableUserReentrant = enableUserReentrant;
    }
}
