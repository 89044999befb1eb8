// Stand-in for the platform's list filter column: the field it filters on.
package kd.bos.filter;

public class FilterColumn {
    private String fieldName;

    public FilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setDefaultValue(Object value) {
        host.Report.line("filter " + fieldName + " default=" + host.Report.show(value));
    }

    public void setDefaultValues(Object... values) {
        host.Report.line("filter " + fieldName + " defaults=" + host.Report.show(values));
    }
}
