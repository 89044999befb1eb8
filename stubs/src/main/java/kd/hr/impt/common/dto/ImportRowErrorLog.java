// Stand-in for the HR import framework's error log of one row range: the messages written for it.
package kd.hr.impt.common.dto;

import java.util.ArrayList;
import java.util.List;

public class ImportRowErrorLog {
    private int startIndex;
    private int endIndex;
    private final List<String> messages = new ArrayList<>();

    public ImportRowErrorLog() {
    }

    public ImportRowErrorLog(int startIndex, int endIndex) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public List<String> getMessages() {
        return messages;
    }

    public void addMessage(String message) {
        messages.add(message);
    }

    @Override
    public String toString() {
        return String.join(";", messages);
    }
}
