// Stand-in for the multi-entry import framework's parsed row: its JSON data, sheet and row range.
package kd.hrmp.hies.multientry.common.dto;

import com.alibaba.fastjson.JSONObject;

public class EntryImptBillData {
    private JSONObject data;
    private String sheetName;
    private int startIndex;
    private int endIndex;

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public String getSheetName() {
        return sheetName;
    }

    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }
}
