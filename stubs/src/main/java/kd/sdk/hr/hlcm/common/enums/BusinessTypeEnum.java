// Stand-in for the labour-contract module's contract business types, each with its combo key.
package kd.sdk.hr.hlcm.common.enums;

public enum BusinessTypeEnum {
    NEW("1"), RENEW("2"), CHANGE("3"), TERMINATE("4");

    private final String combKey;

    BusinessTypeEnum(String combKey) {
        this.combKey = combKey;
    }

    public String getCombKey() {
        return combKey;
    }
}
