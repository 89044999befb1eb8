// Stand-in for the HR import framework's parsed row: its JSON data (keyed by main entity), main entity, sheet and row range.
package kd.hr.impt.common.dto;

import com.alibaba.fastjson.JSONObject;

public class ImportBillData {
    private JSONObject data;
    private String mainEntityId;
    private String sheetName;
    private int startIndex;
    private int endIndex;

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public String getMainEntityId() {
        return mainEntityId;
    }

    public void setMainEntityId(String mainEntityId) {
        this.mainEntityId = mainEntityId;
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
