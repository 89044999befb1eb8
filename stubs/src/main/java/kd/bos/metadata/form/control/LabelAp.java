// Stand-in for the platform's label metadata: text colours and label style on top of the control metadata.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp<Object> {
    public void setForeColor(String color) {
        props.put("fc", color);
    }

    public void setBackColor(String color) {
        props.put("bc", color);
    }

    public void setLabelStyle(String labelStyle) {
        props.put("ls", labelStyle);
    }
}
