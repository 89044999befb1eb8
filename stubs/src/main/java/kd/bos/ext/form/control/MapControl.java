// Stand-in for the platform's map control (no map is drawn here): records the point it is asked to show.
package kd.bos.ext.form.control;

import kd.bos.ext.form.dto.MapSelectPointOption;
import kd.bos.form.control.Control;

public class MapControl extends Control {
    public void selectPoint(MapSelectPointOption option) {
        record("point", option);
    }

    /** Registers a listener of map picks (the runner's "mapSelect" event). */
    public void addSelectListener(kd.bos.ext.form.control.events.MapSelectListener listener) {
        listen("mapSelect", listener);
    }

    /** Asks the map to search for an address. */
    public void selectAddress(String address) {
        record("address", address);
    }

    /** Asks the client for the address of the device's position. */
    public void getAddress() {
        record("getAddress", true);
    }
}
