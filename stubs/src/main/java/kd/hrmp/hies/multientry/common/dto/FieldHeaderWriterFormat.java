// Stand-in for the multi-entry import framework's format of a template column: its width and whether it is must-input.
package kd.hrmp.hies.multientry.common.dto;

public class FieldHeaderWriterFormat {
    private int colWidth;
    private boolean mustInput;

    public int getColWidth() {
        return colWidth;
    }

    public void setColWidth(int colWidth) {
        this.colWidth = colWidth;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
