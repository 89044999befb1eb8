// Stand-in for the multi-entry import framework's event before a referenced base-data value is looked up: the field and its filters.
package kd.hrmp.hies.multientry.common.plugin.impt;

import java.util.Arrays;

import host.Report;
import kd.bos.orm.query.QFilter;

public class BeforeQueryRefBdEventArgs {
    private String fieldId;
    private QFilter[] filters = new QFilter[0];

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public QFilter[] getFilters() {
        return filters;
    }

    /** The scenario gives the filters as texts ("enable = 1"). */
    public void setFilterTexts(String[] texts) {
        filters = new QFilter[texts.length];
        for (int i = 0; i < texts.length; i++) {
            filters[i] = QFilter.of(texts[i]);
        }
    }

    public void setFilters(QFilter[] filters) {
        this.filters = filters;
        Report.line("refbd " + fieldId + " filters " + Arrays.toString(filters));
    }
}
