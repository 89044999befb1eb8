/*
 * Statuses of the acceptance (data check) of a new hire's onboarding materials, with the status
 * code stored on the records and the text shown for it.
 */
package kd.hr.hom.common.enums;

import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;

/**
 * @description: 资料验收状态
 */
public enum AcceptManageEnum {
    ACCEPTMANAGEING("10", ResManager.loadKDString("验收中", "AcceptManageEnum_0", "hr-hom-common")),
    ACCEPTMANAGEPASS("20", ResManager.loadKDString("已通过", "AcceptManageEnum_1", "hr-hom-common")),
    ACCEPTMANAGEUNPASS("30", ResManager.loadKDString("不通过", "AcceptManageEnum_2", "hr-hom-common"));

    private final String status;
    private final String desc;

    AcceptManageEnum(String status, String desc) {
        this.status = status;
        this.desc = desc;
    }

    public String getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * @return the status number that picks the label style (LabelStyleEnum): checking is shown as
     *         processing ("2"), passed as completed ("3"), failed as rejected ("4")
     */
    public String getStatusNumber() {
        return this == ACCEPTMANAGEPASS ? "3" : this == ACCEPTMANAGEUNPASS ? "4" : "2";
    }

    /**
     * @return the status with this code, or null for an unknown code
     */
    public static AcceptManageEnum valueByStatus(String status) {
        return Arrays.stream(values()).filter(e -> e.status.equals(status)).findFirst().orElse(null);
    }
}
