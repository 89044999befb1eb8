// Stand-in for the HR import framework's event before referenced base data is looked up: the base data, the source
// conditions of the lookup and the filters.
package kd.hr.impt.common.plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import host.Report;
import kd.bos.orm.query.QFilter;

public class BeforeQueryRefBdEventArgs extends ImportEventArgs {
    private String baseDataName;
    private List<Map<String, Object>> sourceCondition = new ArrayList<>();

    public String getBaseDataName() {
        return baseDataName;
    }

    public void setBaseDataName(String baseDataName) {
        this.baseDataName = baseDataName;
    }

    public List<Map<String, Object>> getSourceCondition() {
        return sourceCondition;
    }

    public void setSourceCondition(List<Map<String, Object>> sourceCondition) {
        this.sourceCondition = sourceCondition;
    }

    public void setFilters(QFilter[] filters) {
        Report.line("refbd " + baseDataName + " filters " + Arrays.toString(filters));
    }
}
