// Stand-in for the person-change module's base of new-bill template imports: its conversion of the imported bills is
// not rebuilt here, so it records what it was given ("hpfs convert <entity> [ids] fields [...]").
package kd.sdk.hr.hpfs.formplugin.chgimpplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import host.Report;
import kd.bos.dataentity.entity.DynamicObject;

public class PerChgNewBillTplBaseHRImportEdit {
    protected void convertDynamicObjects(DynamicObject[] billDys, Set<String> importFields) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject bill : billDys) {
            ids.add(bill.getPkValue());
        }
        Report.line("hpfs convert " + (billDys.length == 0 ? "" : billDys[0].getDataEntityType().getName()) + " " + ids
                + " fields " + new TreeSet<>(importFields));
    }
}
