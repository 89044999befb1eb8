// Stand-in for the workflow engine's flow element: a node of a process (id, type, name).
package kd.bos.workflow.engine.dynprocess.freeflow;

public class WFFlowElement {
    private String id;
    private String type;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
