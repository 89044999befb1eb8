// Stand-in for the print engine's plug-in base: the hook that supplies custom print data.
package kd.bos.print.core.plugin;

import kd.bos.print.core.plugin.event.CustomDataLoadEvent;

public abstract class AbstractPrintPlugin {
    public void loadCustomData(CustomDataLoadEvent evt) {
    }
}
