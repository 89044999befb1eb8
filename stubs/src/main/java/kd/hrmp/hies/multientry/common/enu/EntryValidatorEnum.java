// Stand-in for the multi-entry import framework's kinds of validators.
package kd.hrmp.hies.multientry.common.enu;

public enum EntryValidatorEnum {
    CUSTOM_VALIDATOR
}
