// Stand-in for the HR platform's staffing-use request: one entry per bill that uses a staffing place
// ({billid, adminorg, position, count, mode}).
package kd.hr.hbp.common.model.org.staff;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StaffUseParam implements Serializable {
    private final List<Map<String, Object>> staffUseInParamList = new ArrayList<>();

    public List<Map<String, Object>> getStaffUseInParamList() {
        return staffUseInParamList;
    }

    @Override
    public String toString() {
        return String.valueOf(staffUseInParamList);
    }
}
