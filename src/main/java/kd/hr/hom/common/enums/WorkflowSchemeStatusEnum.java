/*
 * How the activity plan of an onboarding bill stands with the workflow (field flowworkschemestatus of
 * the activity overview): waiting to be matched, matched, or the match failed.
 */
package kd.hr.hom.common.enums;

/**
 * @description: 流程方案匹配状态
 */
public enum WorkflowSchemeStatusEnum {
    WAIT_MATCH("0"),
    MATCH_SUCCESS("1"),
    MATCH_FAIL("2");

    private final String value;

    WorkflowSchemeStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
