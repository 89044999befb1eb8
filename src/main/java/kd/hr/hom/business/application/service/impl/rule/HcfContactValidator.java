/*
 * Checks imported contact information (hom_cancontact_i): the phone has the form
 * "+area code-number" and the personal e-mail is an e-mail address.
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
 * @description: 联系方式导入校验
 */
public class HcfContactValidator extends AbstractValidateHandler {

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
            DynamicObject contact = (DynamicObject) billData.getData().get("$dy");
            String phone = contact.getString("phone");
            // Null or empty phones are skipped; otherwise the whole value must be "+", 1 to 4
            // digits, "-" and 4 to 15 digits, so "+86-13800000000" passes but "13800000000" or
            // "+86 13800000000" is reported.
            if (phone != null && !phone.isEmpty() && !phone.matches("\\+\\d{1,4}-\\d{4,15}")) {
                importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                        ResManager.loadKDString("联系电话格式不正确。", "HcfContactValidator_0", "hr-hom-business"));
            }
            String email = contact.getString("peremail");
            // The e-mail test runs apart from the phone test, so one row can get both messages.
            // The domain part needs at least one dot, so a value of the form name@host is
            // reported; the local part allows word characters, dots, plus and hyphen.
            if (email != null && !email.isEmpty() && !email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
                importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                        ResManager.loadKDString("个人邮箱格式不正确。", "HcfContactValidator_1", "hr-hom-business"));
            }
        }
    }
}
