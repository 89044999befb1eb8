// Stand-in for the HR import/export module's short template description.
package kd.hr.hies.api.dto;

public class TplSimpleInfo {
    private Long id;
    private String number;
    private String name;
    private java.util.List<String> checkedFields = new java.util.ArrayList<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The fields the template holds. */
    public java.util.List<String> getCheckedFields() {
        return checkedFields;
    }

    public void setCheckedFields(java.util.List<String> checkedFields) {
        this.checkedFields = checkedFields;
    }
}
