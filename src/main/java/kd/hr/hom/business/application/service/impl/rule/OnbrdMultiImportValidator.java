/*
 * Checks imported onboarding bills (hom_personwaitstart) of a multi-sheet import: a bill needs a
 * candidate, and a candidate may have only one bill in the import.
 */
package kd.hr.hom.business.application.service.impl.rule;

import java.util.List;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;

/**
 * @description: 待入职多页签导入校验
 */
public class OnbrdMultiImportValidator extends AbstractValidateHandler {

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        return ValidatorOrderEnum.AFTER;
    }

    /**
     * 每行数据的记录在 data 的 "$dy" 下
     */
    @Override
    public void validate(List<ImportBillData> billDataList, ImportLog importLog) {
        // Candidate ids seen so far in this call; rows are compared only within this billDataList.
        Set<Long> candidates = new HashSet<>();
        for (ImportBillData billData : billDataList) {
            DynamicObject bill = (DynamicObject) billData.getData().get("$dy");
            long candidateId = bill.getLong("candidate.id");
            // The id 0 is taken as no candidate. Such a row gets only this message and is not
            // added to the set, so several such rows are not treated as duplicates of one another.
            if (candidateId == 0L) {
                importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                        ResManager.loadKDString("拟入职人员不能为空。", "OnbrdMultiImportValidator_0", "hr-hom-business"));
            } else if (!candidates.add(candidateId)) {
                // Set.add returns false for an id already seen, so the first row of a candidate
                // passes and each later one is reported: for candidates 5, 5, 7, 5 the second and
                // fourth rows get this message.
                importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                        ResManager.loadKDString("同一拟入职人员不能导入多条待入职单据。", "OnbrdMultiImportValidator_1", "hr-hom-business"));
            }
        }
    }
}
