// Stand-in for the print engine's custom data source: the dataset name and the primary key of the record printed.
package kd.bos.print.core.data.datasource;

public class CustomDataSource {
    private String dsName;
    private Object pkId;

    public String getDsName() {
        return dsName;
    }

    public void setDsName(String dsName) {
        this.dsName = dsName;
    }

    public Object getPkId() {
        return pkId;
    }

    /** Primary keys arrive as Long, as the platform hands them over. */
    public void setPkId(Object pkId) {
        this.pkId = pkId instanceof Integer ? Long.valueOf((Integer) pkId) : pkId;
    }
}
