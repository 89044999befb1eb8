// Stand-in for the print engine's custom-data event: the data source asked for and the rows the plug-in hands back,
// each reported as "print <dataset> row {...}" when added.
package kd.bos.print.core.plugin.event;

import java.util.ArrayList;
import java.util.List;

import host.Report;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.CustomDataSource;

public class CustomDataLoadEvent {
    private CustomDataSource dataSource = new CustomDataSource();
    private final List<DataRowSet> customDataRows = new ArrayList<DataRowSet>() {
        @Override
        public boolean add(DataRowSet row) {
            Report.line("print " + dataSource.getDsName() + " row " + Report.show(row));
            return super.add(row);
        }
    };

    public CustomDataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(CustomDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public List<DataRowSet> getCustomDataRows() {
        return customDataRows;
    }
}
