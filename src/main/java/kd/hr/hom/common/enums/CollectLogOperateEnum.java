/*
 * The kinds of entry in the log of an information-collection record (field operatetype of
 * hom_collectlog); getOperateType gives the stored code.
 */
package kd.hr.hom.common.enums;

/**
 * @description: 信息采集日志操作类型
 */
public enum CollectLogOperateEnum {
    APPROVE_REJECT("2", "审核驳回"),
    APPROVE_FAIL("3", "审核不通过");

    private final String operateType;
    private final String desc;

    CollectLogOperateEnum(String operateType, String desc) {
        this.operateType = operateType;
        this.desc = desc;
    }

    public String getOperateType() {
        return operateType;
    }

    public String getDesc() {
        return desc;
    }
}
