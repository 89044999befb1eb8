// Stand-in for the platform's show parameter of an embedded form as its layout sets it: its parameter items.
package kd.bos.metadata.form.control.embedform;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.embedform.EmbedFormShowParamItem;

public class EmbedFormShowParam {
    private final List<EmbedFormShowParamItem> paramItems = new ArrayList<>();

    private String refFormNumber;
    private String refEntityNumber;
    private String leftJoinField;
    private String rightJoinField;

    public List<EmbedFormShowParamItem> getParamItems() {
        return paramItems;
    }

    /** The bill form shown, its entity, and the host field (left) that the bill's field (right) joins. */
    public void setRef(String refFormNumber, String refEntityNumber, String leftJoinField, String rightJoinField) {
        this.refFormNumber = refFormNumber;
        this.refEntityNumber = refEntityNumber;
        this.leftJoinField = leftJoinField;
        this.rightJoinField = rightJoinField;
    }

    public String getRefFormNumber() {
        return refFormNumber;
    }

    public String getRefEntityNumber() {
        return refEntityNumber;
    }

    public String getLeftJoinField() {
        return leftJoinField;
    }

    public String getRightJoinField() {
        return rightJoinField;
    }
}
