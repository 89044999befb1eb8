// Stand-in for the multi-entry import framework's custom validator base: its order and the validation of a batch of rows.
package kd.hrmp.hies.multientry.core.validate;

import java.util.List;

import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;

public abstract class AbstractEntryValidateHandler {
    public abstract ValidatorOrderEnum setValidatorRole();

    public abstract void validate(List<EntryImptBillData> billDataList, ImportLog importLog);
}
