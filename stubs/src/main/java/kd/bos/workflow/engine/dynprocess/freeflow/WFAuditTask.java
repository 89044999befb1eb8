// Stand-in for the workflow engine's task node: a flow element with custom parameters.
package kd.bos.workflow.engine.dynprocess.freeflow;

import java.util.ArrayList;
import java.util.List;

public class WFAuditTask extends WFFlowElement {
    private final List<WFCustomParam> customParams = new ArrayList<>();

    public List<WFCustomParam> getCustomParams() {
        return customParams;
    }
}
