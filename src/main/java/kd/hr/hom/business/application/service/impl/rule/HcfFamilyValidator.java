/*
 * Checks imported family members (hom_canfamily_i): each member has a name.
 */
package kd.hr.hom.business.application.service.impl.rule;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;

/**
 * @description: 家庭成员导入校验
 */
public class HcfFamilyValidator extends AbstractValidateHandler {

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
            DynamicObject member = (DynamicObject) billData.getData().get("$dy");
            String name = member.getString("name");
            // A null name, an empty name or one of only spaces is reported, since trim removes
            // leading and trailing whitespace before the empty test; a name with any visible
            // character passes.
            if (name == null || name.trim().isEmpty()) {
                // The message is written against the row's sheet and start-to-end index range,
                // once per failing row.
                importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                        ResManager.loadKDString("家庭成员姓名不能为空。", "HcfFamilyValidator_0", "hr-hom-business"));
            }
        }
    }
}
