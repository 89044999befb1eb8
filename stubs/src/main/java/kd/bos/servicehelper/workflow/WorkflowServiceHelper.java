// Stand-in for the workflow engine service (which can't be rebuilt): a bill's process is what the store holds for it.
// wf_processelement {businesskey, nodeid, type, name, activity}: the nodes of the bill's process (a node with an
// activity is a task node carrying that activity id); wf_processwindow {businesskey, nodeid, nodename}: the nodes the
// process window lists for the bill.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.dynprocess.freeflow.WFAuditTask;
import kd.bos.workflow.engine.dynprocess.freeflow.WFCustomParam;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowElement;

public class WorkflowServiceHelper {
    /** The nodes of the process the operation starts for the bill; null when the bill has no process. */
    public static List<WFFlowElement> getProcessElements(DynamicObject bill, String operation) {
        List<DynamicObject> nodes = Store.query("wf_processelement", new QFilter("businesskey", "=", String.valueOf(bill.getPkValue())));
        if (nodes.isEmpty()) {
            return null;
        }
        List<WFFlowElement> out = new ArrayList<>();
        for (DynamicObject node : nodes) {
            WFFlowElement element = node.getString("activity") == null ? new WFFlowElement() : new WFAuditTask();
            if (element instanceof WFAuditTask) {
                ((WFAuditTask) element).getCustomParams().add(new WFCustomParam(node.getString("activity")));
            }
            element.setId(node.getString("nodeid"));
            element.setType(node.getString("type"));
            element.setName(node.getString("name"));
            out.add(element);
        }
        return out;
    }

    /** The process window's records of the bill: nodeId and nodeName of each node. */
    public static List<Map<String, Object>> getProcessWindowRecords(String businessKey) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (DynamicObject node : Store.query("wf_processwindow", new QFilter("businesskey", "=", businessKey))) {
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("nodeId", node.getString("nodeid"));
            record.put("nodeName", node.getString("nodename"));
            out.add(record);
        }
        return out;
    }
}
