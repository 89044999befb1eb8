/*
 * Checks imported bank cards (hom_canbankcard_i): the card number is 8 to 30 digits.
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
 * @description: 银行卡导入校验
 */
public class HcfBankValidator extends AbstractValidateHandler {

    /**
     * Every call returns AFTER, which places this handler in the import framework's AFTER order of
     * validators.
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
            DynamicObject card = (DynamicObject) billData.getData().get("$dy");
            String number = card.getString("bankcardnum");
            // A null number is skipped; any other value must be 8 to 30 digits and nothing else,
            // since matches tests the whole string, so "12345678" passes while "1234567" or "1234
            // 5678" is reported.
            if (number != null && !number.matches("\\d{8,30}")) {
                // The message covers the row range from the start to the end index on the row's
                // sheet.
                importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                        ResManager.loadKDString("银行卡号应为8至30位数字。", "HcfBankValidator_0", "hr-hom-business"));
            }
        }
    }
}
