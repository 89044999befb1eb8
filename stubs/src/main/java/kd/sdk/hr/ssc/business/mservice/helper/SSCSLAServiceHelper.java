// Stand-in for the shared-service-centre module's SLA service: the SLA data of tasks, read from the store's ssc_tasksla
// records {id: task id, createtime, latestfinishtime, remainingdays}.
package kd.sdk.hr.ssc.business.mservice.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.sdk.hr.ssc.common.dto.SLATimeInfoDTO;

public class SSCSLAServiceHelper {
    /** The SLA data of each task that has some, by task id. */
    public static Map<Long, SLATimeInfoDTO> getSLAInfoByIds(List<Long> taskIds) {
        Map<Long, SLATimeInfoDTO> out = new HashMap<>();
        for (DynamicObject sla : Store.query("ssc_tasksla", new QFilter("id", "in", taskIds))) {
            SLATimeInfoDTO info = new SLATimeInfoDTO();
            info.setCreateTime(sla.getDate("createtime"));
            info.setLatestdFinishTime(sla.getDate("latestfinishtime"));
            info.setRemainingDays(sla.getString("remainingdays"));
            out.put(sla.getLong("id"), info);
        }
        return out;
    }
}
