// Stand-in for what the HR import framework's event arguments share: the run's custom params (host.ImportContext).
package kd.hr.impt.common.plugin;

import java.util.Map;

import host.ImportContext;

public abstract class ImportEventArgs {
    public Map<String, Object> getCustomParams() {
        return ImportContext.customParams();
    }
}
