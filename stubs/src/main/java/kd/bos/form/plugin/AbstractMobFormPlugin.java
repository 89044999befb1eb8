// Stand-in for the platform's mobile form plug-in base.
package kd.bos.form.plugin;

public abstract class AbstractMobFormPlugin extends AbstractFormPlugin {

    /** Called when the mobile device reports its location. */
    public void locate(kd.bos.bill.events.LocateEvent e) {
    }
}
