// Stand-in for the platform's approval-record control: records the business key (bill id) whose approval history it shows.
package kd.bos.workflow.component;

import kd.bos.form.control.Control;

public class ApprovalRecord extends Control {
    private String businessKey;

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
        record("businessKey", businessKey);
    }

    public String getBusinessKey() {
        return businessKey;
    }
}
