// Stand-in for the person-change module's data sources of a change bill (field initdatasource).
package kd.sdk.hr.hpfs.common.enums;

public enum InitDataSourceEnum {
    BILL_APPLY("1"),
    QUICK_CHANGE("2");

    private final String value;

    InitDataSourceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
