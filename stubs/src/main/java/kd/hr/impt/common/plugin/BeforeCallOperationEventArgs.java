// Stand-in for the HR import framework's event before the records are saved: the records (an array), the parsed rows,
// and the records the plug-ins hand on, reported when set.
package kd.hr.impt.common.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import host.Host;
import host.Report;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.impt.common.dto.ImportBillData;

public class BeforeCallOperationEventArgs extends ImportEventArgs {
    private Object dynamicObjects;
    private List<ImportBillData> importBillDatas = new ArrayList<>();

    public Object getDynamicObjects() {
        return dynamicObjects;
    }

    public void setDynamicObjects(DynamicObject[] dynamicObjects) {
        this.dynamicObjects = dynamicObjects;
        for (DynamicObject record : dynamicObjects) {
            Report.line("import save " + record.getDataEntityType().getName() + " " + Report.show(record.values()));
        }
    }

    /** The scenario gives the records as entity -> JSON records. */
    public void setEntities(Map<String, List<JSONObject>> entities) {
        List<DynamicObject> records = new ArrayList<>();
        entities.forEach((entity, list) -> list.forEach(r -> records.add(Host.toObject(entity, r))));
        dynamicObjects = records.toArray(new DynamicObject[0]);
    }

    public List<ImportBillData> getImportBillDatas() {
        return importBillDatas;
    }

    public void setImportBillDatas(List<ImportBillData> importBillDatas) {
        this.importBillDatas = importBillDatas;
    }
}
