// Stand-in for the HR import/export module's header of one entity in a template: the entity and its flex columns
// (flex field -> sub-columns).
package kd.hr.hies.business.export;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExportHeaderWriterFormat {
    private String enityName;
    private Map<String, List<String>> flexColumn = new LinkedHashMap<>();

    public String getEnityName() {
        return enityName;
    }

    public void setEnityName(String enityName) {
        this.enityName = enityName;
    }

    public Map<String, List<String>> getFlexColumn() {
        return flexColumn;
    }

    public void setFlexColumn(Map<String, List<String>> flexColumn) {
        this.flexColumn = flexColumn;
    }
}
