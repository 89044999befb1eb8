// Part of the host stand-in: the state one HR import run shares between its events, as the import framework keeps it:
// the custom params, the template number, the import log and the validators the plug-ins registered (the HR import
// framework's and the multi-entry import framework's).
package host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;
import kd.hrmp.hies.multientry.common.plugin.impt.AfterValidateEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeValidateEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.HREntryImportPlugin;
import kd.hrmp.hies.multientry.core.validate.AbstractEntryValidateHandler;

public final class ImportContext {
    private static final Map<String, Object> CUSTOM_PARAMS = new LinkedHashMap<>();
    private static final List<AbstractValidateHandler> VALIDATORS = new ArrayList<>();
    private static final List<AbstractEntryValidateHandler> ENTRY_VALIDATORS = new ArrayList<>();
    private static ImportLog log = new ImportLog();
    private static String tplNumber;

    private ImportContext() {
    }

    public static void reset() {
        CUSTOM_PARAMS.clear();
        VALIDATORS.clear();
        ENTRY_VALIDATORS.clear();
        log = new ImportLog();
        tplNumber = null;
    }

    public static Map<String, Object> customParams() {
        return CUSTOM_PARAMS;
    }

    public static String tplNumber() {
        return tplNumber;
    }

    public static void setTplNumber(String number) {
        tplNumber = number;
    }

    /** The run's import log. */
    public static ImportLog log() {
        return log;
    }

    public static void addValidator(AbstractValidateHandler validator) {
        VALIDATORS.add(validator);
    }

    public static void addValidator(AbstractEntryValidateHandler validator) {
        ENTRY_VALIDATORS.add(validator);
    }

    /**
     * Runs the registered validators over the rows, the BEFORE ones first, all writing to the run's import log; a
     * multi-entry validator gets the rows as that framework parses them, and the multi-entry import plug-ins hear
     * beforeValidate and afterValidate around the validators.
     */
    public static void validate(List<ImportBillData> rows, List<Object> plugins) {
        List<EntryImptBillData> entryRows = new ArrayList<>();
        for (ImportBillData row : rows) {
            EntryImptBillData entryRow = new EntryImptBillData();
            entryRow.setData(row.getData());
            entryRow.setSheetName(row.getSheetName());
            entryRow.setStartIndex(row.getStartIndex());
            entryRow.setEndIndex(row.getEndIndex());
            entryRows.add(entryRow);
        }
        BeforeValidateEventArgs before = new BeforeValidateEventArgs();
        before.setBillDatas(entryRows);
        AfterValidateEventArgs after = new AfterValidateEventArgs();
        after.setBillDatas(entryRows);
        plugins.stream().filter(p -> p instanceof HREntryImportPlugin).forEach(p -> ((HREntryImportPlugin) p).beforeValidate(before));
        for (ValidatorOrderEnum order : ValidatorOrderEnum.values()) {
            for (AbstractValidateHandler validator : new ArrayList<>(VALIDATORS)) {
                if (validator.setValidatorRole() == order) {
                    validator.validate(rows, log);
                }
            }
            for (AbstractEntryValidateHandler validator : new ArrayList<>(ENTRY_VALIDATORS)) {
                if (validator.setValidatorRole() == order) {
                    validator.validate(entryRows, log);
                }
            }
        }
        plugins.stream().filter(p -> p instanceof HREntryImportPlugin).forEach(p -> ((HREntryImportPlugin) p).afterValidate(after));
    }
}
