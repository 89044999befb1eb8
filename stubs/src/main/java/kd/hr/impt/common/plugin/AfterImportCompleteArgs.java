// Stand-in for the HR import framework's event after the import: the run's custom params; reports the run's general
// error messages afterwards ("import errorInfo <row>: <message>").
package kd.hr.impt.common.plugin;

import host.ImportContext;
import host.Report;
import host.Reported;

public class AfterImportCompleteArgs extends ImportEventArgs implements Reported {
    @Override
    public void report() {
        ImportContext.log().getErrorInfos().forEach((row, msg) -> Report.line("import errorInfo " + row + ": " + Report.show(msg)));
    }
}
