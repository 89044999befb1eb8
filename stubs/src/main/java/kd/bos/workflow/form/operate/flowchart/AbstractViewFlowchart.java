// Stand-in for the workflow engine's flowchart viewer (the engine can't be rebuilt): records which bill's flowchart is shown.
package kd.bos.workflow.form.operate.flowchart;

import host.Report;
import kd.bos.form.IFormView;

public class AbstractViewFlowchart {
    public void showFlowchart(IFormView view) {
        Report.line("flowchart " + view.getFormId() + " " + view.getModel().getDataEntity().getPkValue());
    }
}
