// Stand-in for the platform's grid cell style: the field, row and colours of one cell.
package kd.bos.entity.report;

public class CellStyle {
    private String fieldKey;
    private int row;
    private String foreColor;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public String getForeColor() {
        return foreColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    @Override
    public String toString() {
        return fieldKey + "[" + row + "] " + foreColor;
    }
}
