// Stand-in for the multi-entry import framework's context set-up event: unchecked fields, unique field groups, F7 formats.
package kd.hrmp.hies.multientry.common.plugin.impt;

import java.util.List;
import java.util.Map;

import host.Report;

public class AfterInitContextArgs {
    public void setIgnoreValidateField(Map<String, List<String>> ignoreValidateField) {
        Report.line("import ignoreValidateField " + Report.show(ignoreValidateField));
    }

    public void setUniqueFields(Map<String, List<String>> uniqueFields) {
        Report.line("import uniqueFields " + Report.show(uniqueFields));
    }

    public void setF7formatCfg(Map<String, String> f7formatCfg) {
        Report.line("import f7formatCfg " + Report.show(f7formatCfg));
    }
}
