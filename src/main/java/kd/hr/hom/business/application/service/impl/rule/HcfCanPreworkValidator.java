/*
 * Checks imported work experiences before onboarding (hom_canprework_i): the start date may not
 * be later than the end date.
 */
package kd.hr.hom.business.application.service.impl.rule;

import java.util.List;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;

/**
 * @description: 工作经历导入校验
 */
public class HcfCanPreworkValidator extends AbstractValidateHandler {

    /**
     * Every call returns AFTER, the validator order this handler gives the import framework.
     */
    @Override
    public ValidatorOrderEnum setValidatorRole() {
        return ValidatorOrderEnum.AFTER;
    }

    /**
     * 每行数据的记录在 data 的 "$dy" 下
     */
    @Override
    public void validate(List<ImportBillData> billDataList, ImportLog importLog) {
        for (ImportBillData billData : billDataList) {
            DynamicObject work = (DynamicObject) billData.getData().get("$dy");
            Date start = work.getDate("startdate");
            Date end = work.getDate("enddate");
            // Only rows with both dates are compared; Date.after is strict, so equal dates pass,
            // while a start of 1 May and an end of 30 April are reported. It compares to the
            // millisecond, so a later time on the same day also counts as later.
            if (start != null && end != null && start.after(end)) {
                // One message per failing row, on the row's sheet and index range.
                importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                        ResManager.loadKDString("开始日期不能晚于结束日期。", "HcfCanPreworkValidator_0", "hr-hom-business"));
            }
        }
    }
}
