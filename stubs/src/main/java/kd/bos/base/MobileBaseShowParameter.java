// Stand-in for the platform's show parameter of a mobile base-data form: a bill show parameter (the record it opens)
// with a has-right flag.
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

public class MobileBaseShowParameter extends BillShowParameter {
    private boolean hasRight;

    public boolean isHasRight() {
        return hasRight;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }
}
