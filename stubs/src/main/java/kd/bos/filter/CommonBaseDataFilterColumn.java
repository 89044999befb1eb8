// Stand-in for the platform's common filter column on a base-data field.
package kd.bos.filter;

public class CommonBaseDataFilterColumn extends CommonFilterColumn {
    public CommonBaseDataFilterColumn(String fieldName) {
        super(fieldName);
    }
}
