// Stand-in for the HR import framework's template-list event: the filters a plug-in puts on the templates offered.
package kd.hr.impt.common.plugin;

import java.util.ArrayList;
import java.util.List;

import host.Report;
import kd.bos.orm.query.QFilter;

public class BeforeShowTemplateSelectListEventArgs {
    private List<QFilter> qFilterList = new ArrayList<>();

    public List<QFilter> getqFilterList() {
        return qFilterList;
    }

    public void setqFilterList(List<QFilter> qFilterList) {
        this.qFilterList = qFilterList;
        Report.line("templates filter " + qFilterList);
    }
}
