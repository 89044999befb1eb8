/*
 * Reads the leader of the form's administrative org (ba_po_adminorg) from the org records
 * (haos_adminorghr, field leader) and writes it into the form.
 */
package kd.hr.hom.business.application.service.impl.hpfs;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.application.service.hpfs.IPersonFileIntegrateService;

/**
 * @description: 人员档案集成服务实现
 */
public class PersonFileIntegrateServiceImpl implements IPersonFileIntegrateService {

    /**
     * This helper is shared by both leader lookups.
     */
    private static final HRBaseServiceHelper ADMINORG_HELPER = new HRBaseServiceHelper("haos_adminorghr");

    @Override
    public void getLeader(IFormView view) {
        // The leader object is written as the superior reference, or null when there is none, so
        // an org without a leader clears the field.
        view.getModel().setValue("ba_su_superior", findLeader(view.getModel()));
    }

    @Override
    public void getResponsible(IFormView view) {
        DynamicObject leader = findLeader(view.getModel());
        // Only the leader's name is written here, or an empty string when no leader is found.
        view.getModel().setValue("responsible", leader == null ? "" : leader.getString("name"));
    }

    private DynamicObject findLeader(IDataModel model) {
        DynamicObject adminOrg = model.getDataEntity().getDynamicObject("ba_po_adminorg");
        // When no administrative org is chosen on the form there is nothing to look up, so both
        // callers receive null.
        if (adminOrg == null) {
            return null;
        }
        // The org is read again by its primary key with only id and leader, so the leader comes
        // from the stored org record and not from the form's copy of the org.
        DynamicObject org = ADMINORG_HELPER.queryOriginalOne("id,leader", adminOrg.getPkValue());
        return org == null ? null : org.getDynamicObject("leader");
    }

    @Override
    public kd.bos.dataentity.Tuple<java.util.Map<Long, java.util.Map<String, java.util.List<Long>>>, java.util.Map<Long, java.util.Map<String, String>>>
            getChgRuleInfo(java.util.List<Long> chgActionIds) {
        java.util.Map<Long, java.util.Map<String, java.util.List<Long>>> rules = new java.util.LinkedHashMap<>();
        for (DynamicObject rule : new HRBaseServiceHelper("hpfs_chgrule").query("chgaction,field,value",
                new kd.bos.orm.query.QFilter[]{new kd.bos.orm.query.QFilter("chgaction.id", "in", chgActionIds)})) {
            // Rules are grouped by action id and then by field name, and each rule row adds its
            // value id; insertion-ordered maps keep the query's order. For example, rows (7, post,
            // 11) and (7, post, 12) give 7 -> post -> [11, 12].
            rules.computeIfAbsent(rule.getLong("chgaction.id"), k -> new java.util.LinkedHashMap<>())
                    .computeIfAbsent(rule.getString("field"), k -> new java.util.ArrayList<>()).add(rule.getLong("value"));
        }
        java.util.Map<Long, java.util.Map<String, String>> texts = new java.util.LinkedHashMap<>();
        // The text map mirrors the id map entry for entry, so the same example gives 7 -> post ->
        // "11,12"; actions that have no rules appear in neither map.
        rules.forEach((action, fields) -> fields.forEach((field, ids) -> texts.computeIfAbsent(action, k -> new java.util.LinkedHashMap<>())
                .put(field, ids.stream().map(String::valueOf).collect(java.util.stream.Collectors.joining(",")))));
        return kd.bos.dataentity.Tuple.create(rules, texts);
    }
}
