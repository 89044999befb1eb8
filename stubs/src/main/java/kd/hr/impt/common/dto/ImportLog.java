// Stand-in for the HR import framework's import log: row errors by sheet and start row, and general error infos;
// each row message written is reported.
package kd.hr.impt.common.dto;

import java.util.concurrent.ConcurrentHashMap;

import host.Report;

public class ImportLog {
    private final ConcurrentHashMap<String, ConcurrentHashMap<Integer, ImportRowErrorLog>> rowErrors = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, String> errorInfos = new ConcurrentHashMap<>();

    public ConcurrentHashMap<String, ConcurrentHashMap<Integer, ImportRowErrorLog>> getRowErrors() {
        return rowErrors;
    }

    public ConcurrentHashMap<Integer, String> getErrorInfos() {
        return errorInfos;
    }

    /** Adds a message to the rows start..end of a sheet (keyed by the start row). */
    public void writeRowLog(String sheetName, int startIndex, int endIndex, String message) {
        rowErrors.computeIfAbsent(sheetName, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(startIndex, k -> new ImportRowErrorLog(startIndex, endIndex)).addMessage(message);
        Report.line("import row " + sheetName + "[" + startIndex + "-" + endIndex + "]: " + Report.show(message));
    }
}
