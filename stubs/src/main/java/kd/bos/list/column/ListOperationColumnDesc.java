// Stand-in for the platform's operation column of a list: the key of the column whose cells carry the row actions.
package kd.bos.list.column;

public class ListOperationColumnDesc {
    private final String key;

    public ListOperationColumnDesc(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
