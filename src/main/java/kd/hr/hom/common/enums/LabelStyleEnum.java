/*
 * Colours of a status label, by the status number of the activity (see ActivityNum.STATUS_NUMBER_MAP):
 * to-assign and terminated are red, processing and rejected orange, completed green.
 */
package kd.hr.hom.common.enums;

/**
 * @description: 状态标签样式
 */
public enum LabelStyleEnum {
    TOASSIGN("1", "#FB2323", "rgba(251,35,35,0.1)"),
    PROCESSING("2", "#FF991C", "rgba(255,153,28,0.1)"),
    COMPLETED("3", "#1BA854", "rgba(27,168,84,0.1)"),
    REJECTED("4", "#FF991C", "rgba(255,153,28,0.1)"),
    TERMINATED("5", "#FB2323", "rgba(251,35,35,0.1)");

    private final String statusNumber;
    private final String foreColor;
    private final String backColor;

    LabelStyleEnum(String statusNumber, String foreColor, String backColor) {
        this.statusNumber = statusNumber;
        this.foreColor = foreColor;
        this.backColor = backColor;
    }

    public String getForeColor() {
        return foreColor;
    }

    public String getBackColor() {
        return backColor;
    }

    /**
     * @return 状态序号对应的样式，未知序号为 null
     */
    public static LabelStyleEnum getEnumByStatusNumber(String statusNumber) {
        for (LabelStyleEnum e : values()) {
            if (e.statusNumber.equals(statusNumber)) {
                return e;
            }
        }
        return null;
    }
}
