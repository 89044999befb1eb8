/*
 * Checks imported batch contracts (hlcm_billcontractinfo) before they are saved: each new one
 * must be linked to an onboarding bill of the same import (bussinessid; a contract already stored,
 * marked "$existing", keeps its link), and its start date
 * (startdate) may not be later than its end date (enddate). Each broken rule writes a message
 * on the contract's row.
 */
package kd.hr.hom.business.application.service.impl.rule;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;

/**
 * @description: 批量合同导入校验
 */
public class BillContractImportValidator extends AbstractValidateHandler {

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        return ValidatorOrderEnum.AFTER;
    }

    /**
     * 每行数据的合同在 data 的 "$dy" 下
     */
    @Override
    public void validate(List<ImportBillData> billDataList, ImportLog importLog) {
        for (ImportBillData billData : billDataList) {
            DynamicObject contract = (DynamicObject) billData.getData().get("$dy");
            if (contract.getLong("bussinessid") == 0L && !Boolean.TRUE.equals(billData.getData().get("$existing"))) {
                importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                        ResManager.loadKDString("合同未关联到本次导入的待入职人员。", "BillContractImportValidator_0", "hr-hom-business"));
            }
            Date start = contract.getDate("startdate");
            Date end = contract.getDate("enddate");
            if (start != null && end != null && start.after(end)) {
                importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                        ResManager.loadKDString("合同开始日期不能晚于合同结束日期。", "BillContractImportValidator_1", "hr-hom-business"));
            }
        }
    }
}
