// Stand-in for the person-change module's bill-template loader: when a change bill gets its employee, the bill's
// before-change employee fields (bb_em_*) take the employee's current values.
package kd.sdk.hr.hpfs.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

public class PerChgBillTplLoadUtils {
    public static void changeEmployee(DynamicObject bill, IFormView view, DynamicObject employee) {
        if (employee == null) {
            return;
        }
        bill.set("bb_em_empnumber", employee.getString("empnumber"));
        bill.set("bb_em_name", employee.getString("name"));
    }
}
