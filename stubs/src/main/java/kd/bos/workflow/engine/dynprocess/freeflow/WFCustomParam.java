// Stand-in for the workflow engine's custom parameter of a node (its id is the value it carries).
package kd.bos.workflow.engine.dynprocess.freeflow;

public class WFCustomParam {
    private final String id;

    public WFCustomParam(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
