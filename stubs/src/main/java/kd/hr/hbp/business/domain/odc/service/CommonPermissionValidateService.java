// Stand-in for the HR platform's organization-relation check of bills: the position must sit in the bill's admin org,
// and where the evaluation job is controlled, the job must be the position's job (haos_positionhr, haos_adminorghr).
package kd.hr.hbp.business.domain.odc.service;

import java.util.List;

import com.alibaba.fastjson.JSONObject;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class CommonPermissionValidateService {
    private final List<DynamicObject> bills;
    private final String entityName;

    public CommonPermissionValidateService(List<DynamicObject> bills, String entityName) {
        this.bills = bills;
        this.entityName = entityName;
    }

    /** The reasons the bill breaks the rules, or an empty string. */
    public String validate(DynamicObject bill, boolean evaluationJobIsCtr) {
        StringBuilder reasons = new StringBuilder();
        DynamicObject position = ref("haos_positionhr", bill.get("ba_po_position"));
        long adminOrgId = id("haos_adminorghr", bill.get("ba_po_adminorg"));
        long jobId = id("hbjm_jobhr", bill.get("ba_po_job"));
        if (position != null && adminOrgId != 0L && position.getLong("adminorg.id") != adminOrgId) {
            reasons.append("岗位不属于所选行政组织。");
        }
        if (evaluationJobIsCtr && position != null && jobId != 0L && position.getLong("job.id") != jobId) {
            reasons.append("职位与岗位关联的职位不一致。");
        }
        return reasons.toString();
    }

    /** A reference as the bill holds it (record, id, or import JSON with id or number), read from the store. */
    private static DynamicObject ref(String entity, Object value) {
        long id = id(entity, value);
        return id == 0L ? null : Store.find(entity, id);
    }

    private static long id(String entity, Object value) {
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            if (json.get("id") != null) {
                return json.getLongValue("id");
            }
            List<DynamicObject> found = Store.query(entity, new QFilter("number", "=", json.getString("number")));
            return found.isEmpty() ? 0L : found.get(0).getLong("id");
        }
        return DynamicObject.toLong(value);
    }
}
