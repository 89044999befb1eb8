// Stand-in for the platform's F7 selected-rows panel of a picker list.
package kd.bos.list;

import kd.bos.form.control.Control;

public class F7SelectedList extends Control {
}
