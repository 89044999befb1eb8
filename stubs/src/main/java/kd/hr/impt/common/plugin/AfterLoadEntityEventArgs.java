// Stand-in for the HR import framework's event after the rows were turned into records: the records, one array per
// entity; reports them afterwards.
package kd.hr.impt.common.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import host.Host;
import host.Report;
import host.Reported;
import kd.bos.dataentity.entity.DynamicObject;

public class AfterLoadEntityEventArgs extends ImportEventArgs implements Reported {
    private final List<DynamicObject[]> listDys = new ArrayList<>();

    public List<DynamicObject[]> getListDys() {
        return listDys;
    }

    /** The scenario gives the records as entity -> JSON records. */
    public void setEntities(Map<String, List<JSONObject>> entities) {
        entities.forEach((entity, records) -> listDys.add(records.stream().map(r -> Host.toObject(entity, r)).toArray(DynamicObject[]::new)));
    }

    @Override
    public void report() {
        for (DynamicObject[] records : listDys) {
            for (DynamicObject record : records) {
                Report.line("import entity " + record.getDataEntityType().getName() + " " + Report.show(record.values()));
            }
        }
    }
}
