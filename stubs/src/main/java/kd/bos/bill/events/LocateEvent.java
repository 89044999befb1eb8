// Stand-in for the platform's event that a mobile device reported its location.
package kd.bos.bill.events;

import java.util.EventObject;

import kd.bos.entity.MobLocation;

public class LocateEvent extends EventObject {
    private final MobLocation mobLocation;

    public LocateEvent(Object source, MobLocation mobLocation) {
        super(source);
        this.mobLocation = mobLocation;
    }

    public MobLocation getMobLocation() {
        return mobLocation;
    }
}
