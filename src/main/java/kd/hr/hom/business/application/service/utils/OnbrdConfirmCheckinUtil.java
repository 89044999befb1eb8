/*
 * Column heads of the exports behind onboarding confirmation (check-in confirm).
 */
package kd.hr.hom.business.application.service.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;

/**
 * @description: 确认入职/报到工具类
 */
public final class OnbrdConfirmCheckinUtil {

    private OnbrdConfirmCheckinUtil() {
    }

    /**
     * @return 人数确认页导出明细的列：姓名、候选人编号、入职日期、能否确认入职、原因
     */
    public static List<HRExportHeadObject> getHeadDataListWithConfirmCount() {
        // Capacity 5 matches the five columns, and the order of the adds is the column order of
        // the export.
        List<HRExportHeadObject> heads = new ArrayList<>(5);
        // Each head pairs a data key with a column title loaded from the hr-hom-business resources
        // by its resource id.
        heads.add(new HRExportHeadObject("ba_em_name", ResManager.loadKDString("姓名", "OnbrdConfirmCheckinUtil_0", "hr-hom-business")));
        heads.add(new HRExportHeadObject("candidatenumber", ResManager.loadKDString("候选人编号", "OnbrdConfirmCheckinUtil_1", "hr-hom-business")));
        heads.add(new HRExportHeadObject("b_effectivedate", ResManager.loadKDString("入职日期", "OnbrdConfirmCheckinUtil_2", "hr-hom-business")));
        // The last two heads give the result of the confirmation check and its reason for each
        // exported row.
        heads.add(new HRExportHeadObject("ifCanDoConfirm", ResManager.loadKDString("能否确认", "OnbrdConfirmCheckinUtil_3", "hr-hom-business")));
        heads.add(new HRExportHeadObject("canNotConfirmReason", ResManager.loadKDString("原因", "OnbrdConfirmCheckinUtil_4", "hr-hom-business")));
        return heads;
    }
}
