/*
 * Statuses of the audit of an information-collection record (field approvestatus of hom_collect);
 * getStatus gives the stored code.
 */
package kd.sdk.hr.hom.common.enums;

/**
 * @description: 信息审核状态
 */
public enum CollectApproveStatusEnum {
    /**
     * Each constant holds the stored code, a Chinese description and the form id of the page
     * opened for that status.
     */
    APPROVING("10", "待审核", "hom_collectapproveing"),
    REJECT("20", "驳回", "hom_collectapprovereject"),
    PASS("30", "审核通过", "hom_collectapprovepass"),
    FAIL("40", "审核不通过", "hom_collectapprovefail"),
    REMIT("50", "撤回", "hom_collectapproveremit");

    private final String status;
    private final String desc;
    private final String pageId;

    CollectApproveStatusEnum(String status, String desc, String pageId) {
        this.status = status;
        this.desc = desc;
        this.pageId = pageId;
    }

    public String getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * @return 状态标签样式序号（LabelStyleEnum）：待审核为处理中，驳回为已驳回，通过与不通过为已完成，撤回为已终止
     */
    public String getStatusNumber() {
        // PASS and FAIL have no case of their own, so both fall to the default "3".
        switch (this) {
            case APPROVING:
                return "2";
            case REJECT:
                return "4";
            case REMIT:
                return "5";
            default:
                return "3";
        }
    }

    /**
     * @return 该审核状态下打开的审核页面
     */
    public String getPageId() {
        return pageId;
    }

    /**
     * @return 状态码对应的审核状态，未知状态码为 null
     */
    public static CollectApproveStatusEnum valueByStatus(String status) {
        // This is a linear scan over the five constants. The comparison calls equals on the
        // constant's code, so a null status matches nothing and gives null without throwing.
        for (CollectApproveStatusEnum e : values()) {
            if (e.status.equals(status)) {
                return e;
            }
        }
        return null;
    }
}
