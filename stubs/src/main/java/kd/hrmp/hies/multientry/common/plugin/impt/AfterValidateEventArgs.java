// Stand-in for the multi-entry import framework's event after the rows were validated; reports each row's entry afterwards.
package kd.hrmp.hies.multientry.common.plugin.impt;

import java.util.ArrayList;
import java.util.List;

import host.Report;
import host.Reported;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;

public class AfterValidateEventArgs implements Reported {
    private List<EntryImptBillData> billDatas = new ArrayList<>();

    public List<EntryImptBillData> getBillDatas() {
        return billDatas;
    }

    public void setBillDatas(List<EntryImptBillData> billDatas) {
        this.billDatas = billDatas;
    }

    @Override
    public void report() {
        for (EntryImptBillData data : billDatas) {
            Report.line("import data " + data.getSheetName() + "[" + data.getStartIndex() + "] " + Report.show(data.getData()));
        }
    }
}
