// Stand-in for the multi-entry import framework's event before the uploaded template is checked: fields left unchecked.
package kd.hrmp.hies.multientry.common.plugin.impt;

import java.util.List;
import java.util.Map;

import host.Report;

public class BeforeTemplateValidateEventArgs {
    public void setIgnoreValidateField(Map<String, List<String>> ignoreValidateField) {
        Report.line("import ignoreValidateField " + Report.show(ignoreValidateField));
    }
}
