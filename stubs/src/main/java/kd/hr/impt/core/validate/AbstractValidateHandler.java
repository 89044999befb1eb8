// Stand-in for the HR import framework's validator base: its order and the validation of a batch of rows.
package kd.hr.impt.core.validate;

import java.util.List;

import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;

public abstract class AbstractValidateHandler {
    public abstract ValidatorOrderEnum setValidatorRole();

    public abstract void validate(List<ImportBillData> billDataList, ImportLog importLog);
}
