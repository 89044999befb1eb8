// Stand-in for the platform's show parameter of a mobile base-data form: a mobile show parameter with a has-right flag.
package kd.bos.base;

import kd.bos.form.MobileFormShowParameter;

public class MobileBaseShowParameter extends MobileFormShowParameter {
    private boolean hasRight;

    public boolean isHasRight() {
        return hasRight;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }
}
