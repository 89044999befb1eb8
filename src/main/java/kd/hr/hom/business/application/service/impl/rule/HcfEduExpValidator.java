/*
 * Checks imported education experiences (hom_caneduexp_i): the admission date may not be later
 * than the graduation date.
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
 * @description: 教育经历导入校验
 */
public class HcfEduExpValidator extends AbstractValidateHandler {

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
            DynamicObject eduExp = (DynamicObject) billData.getData().get("$dy");
            Date admission = eduExp.getDate("admissiondate");
            Date graduation = eduExp.getDate("gradutiondate");
            // Rows missing either date are not compared. The test is strict, so an admission equal
            // to graduation passes, while admission 1 September 2020 with graduation 1 July 2020
            // is reported.
            if (admission != null && graduation != null && admission.after(graduation)) {
                // The message is written once per failing row, against the row's sheet and index
                // range.
                importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                        ResManager.loadKDString("入学日期不能晚于毕业日期。", "HcfEduExpValidator_0", "hr-hom-business"));
            }
        }
    }
}
