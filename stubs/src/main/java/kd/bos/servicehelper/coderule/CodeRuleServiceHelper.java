// Stand-in for the platform's code rule service: rules are bos_coderule records {entity, prefix, length, serial} in the
// store; a number is a recycled one (bos_coderule_recycled {entity, number}) or else the prefix and the next serial,
// zero-padded, and the rule's serial is saved as used.
package kd.bos.servicehelper.coderule;

import java.util.List;

import host.Store;
import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class CodeRuleServiceHelper {
    /** The rule of the entity, or null when it has none. */
    public static CodeRuleInfo getCodeRule(String entityId, DynamicObject data, String orgId) {
        List<DynamicObject> rules = Store.query("bos_coderule", new QFilter("entity", "=", entityId));
        return rules.isEmpty() ? null : new CodeRuleInfo(entityId, rules.get(0).getString("prefix"),
                rules.get(0).getInt("length"));
    }

    /** The next number of the rule (null without a rule). */
    public static String getNumber(CodeRuleInfo rule, DynamicObject data) {
        if (rule == null) {
            return null;
        }
        List<DynamicObject> recycled = Store.query("bos_coderule_recycled", new QFilter("entity", "=", rule.getEntity()));
        if (!recycled.isEmpty()) {
            // a recycled number is handed out again first
            Store.delete("bos_coderule_recycled", recycled.get(0).getPkValue());
            return recycled.get(0).getString("number");
        }
        DynamicObject stored = Store.query("bos_coderule", new QFilter("entity", "=", rule.getEntity())).get(0);
        int serial = stored.getInt("serial") + 1;
        stored.set("serial", serial);
        Store.save(stored);
        return rule.getPrefix() + String.format("%0" + Math.max(rule.getSerialLength(), 1) + "d", serial);
    }

    /** Gives a number back to the entity's rule (a bos_coderule_recycled record), to be handed out again. */
    public static void recycleNumber(String entityId, DynamicObject data, String orgId, String number) {
        DynamicObject recycled = new DynamicObject(new kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType("bos_coderule_recycled"));
        recycled.set("entity", entityId);
        recycled.set("number", number);
        Store.save(recycled);
    }
}
