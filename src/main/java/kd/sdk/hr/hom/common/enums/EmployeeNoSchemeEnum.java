/*
 * Employee-number schemes of a re-onboarding bill (field employeenoscheme): how the new employee
 * number is chosen for a former employee.
 */
package kd.sdk.hr.hom.common.enums;

/**
 * @description: 再入职工号处理办法
 */
public enum EmployeeNoSchemeEnum {
    OLD_EMPLOYEE_NO("1", "继承前工号");

    private final String value;
    private final String desc;

    EmployeeNoSchemeEnum(String value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public String getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }
}
