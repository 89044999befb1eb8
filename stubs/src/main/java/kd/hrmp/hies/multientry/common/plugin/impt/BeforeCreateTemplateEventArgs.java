// Stand-in for the multi-entry import framework's event before a template is generated: how F7 values are written.
package kd.hrmp.hies.multientry.common.plugin.impt;

import java.util.Map;

import host.Report;

public class BeforeCreateTemplateEventArgs {
    public void setF7formatCfg(Map<String, String> f7formatCfg) {
        Report.line("import f7formatCfg " + Report.show(f7formatCfg));
    }
}
