// Stand-in for the HR import framework's validator order: whether a custom validator runs before or after the built-in ones.
package kd.hr.impt.common.enu;

public enum ValidatorOrderEnum {
    BEFORE, AFTER
}
