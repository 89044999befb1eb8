// Stand-in for the HR import framework's event after referenced base data was looked up: who asked, and the data found.
package kd.hr.impt.common.plugin;

import java.util.Map;

import host.Report;

public class AfterQueryRefBdEventArgs extends ImportEventArgs {
    private String baseDataName;
    private boolean importInvoke;

    public String getBaseDataName() {
        return baseDataName;
    }

    public void setBaseDataName(String baseDataName) {
        this.baseDataName = baseDataName;
    }

    public boolean isImportInvoke() {
        return importInvoke;
    }

    public void setImportInvoke(boolean importInvoke) {
        this.importInvoke = importInvoke;
    }

    public void setDatas(Map<String, Object> datas) {
        Report.line("refbd " + baseDataName + " datas " + Report.show(datas));
    }
}
