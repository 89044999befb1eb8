// Stand-in for the platform's map control (no map is drawn here): records the point it is asked to show.
package kd.bos.ext.form.control;

import kd.bos.ext.form.dto.MapSelectPointOption;
import kd.bos.form.control.Control;

public class MapControl extends Control {
    public void selectPoint(MapSelectPointOption option) {
        record("point", option);
    }
}
