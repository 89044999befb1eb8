// Stand-in for the HR import framework's context set-up event: whether records are saved in sequence.
package kd.hr.impt.common.plugin;

import host.Report;

public class AfterInitContextArgs extends ImportEventArgs {
    public void setEnableSequenceInstore(boolean enable) {
        Report.line("import enableSequenceInstore " + enable);
    }
}
