// Stand-in for the HR import framework's kinds of validators.
package kd.hr.impt.common.enu;

public enum ValidatorEnum {
    EXISTS_VALIDATOR, CUSTOM_VALIDATOR
}
