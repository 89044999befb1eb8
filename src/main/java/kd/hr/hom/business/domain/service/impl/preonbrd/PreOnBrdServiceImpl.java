/*
 * Reads pre-onboarding bills (hom_preonbrdbasebill) and finds the in-process ones whose entry rows
 * repeat a certificate number, e-mail or phone of given onboarding records.
 */
package kd.hr.hom.business.domain.service.impl.preonbrd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.domain.service.preonbrd.IPreOnBrdService;

/**
 * @description: 预入职单领域服务实现
 */
public class PreOnBrdServiceImpl implements IPreOnBrdService {

    /** 在途单据状态：暂存、已提交、审核中、待重新提交 */
    private static final List<String> IN_PROCESS_STATUS = Arrays.asList("A", "B", "D", "G");

    /**
     * Instance helper for pre-onboarding bills.
     */
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hom_preonbrdbasebill");

    @Override
    public DynamicObject queryOne(String selectFields, long billId) {
        // Returns a single bill by id with the requested fields.
        return helper.queryOne(selectFields, new QFilter[]{new QFilter("id", "=", billId)});
    }

    @Override
    public Set<DynamicObject> batchValidField(List<DynamicObject> onbrdInfos, List<String> fields) {
        Set<DynamicObject> bills = new LinkedHashSet<>();
        Set<Object> found = new LinkedHashSet<>();
        // Runs one query per field name: it gathers that field's non-empty values across the
        // onboarding records and finds in-process bills whose entry rows hold any of them.
        for (String field : fields) {
            List<String> values = new ArrayList<>();
            for (DynamicObject onbrdInfo : onbrdInfos) {
                String value = onbrdInfo.getString(field);
                if (HRStringUtils.isNotEmpty(value)) {
                    values.add(value);
                }
            }
            // A field with no values is skipped, so no query runs with an empty "in" list.
            if (values.isEmpty()) {
                continue;
            }
            // The same field name is read on the onboarding records and used as the entry column,
            // so the two entities must use matching names.
            QFilter filter = new QFilter("billstatus", "in", IN_PROCESS_STATUS).and("entryentity." + field, "in", values);
            for (DynamicObject bill : helper.query("id,billno,entryentity", new QFilter[]{filter})) {
                // found keeps primary keys, so a bill that matches on several fields is added only
                // once, in the order it was first found. For example, a bill matching on phone in
                // one pass and on email in the next appears once.
                if (found.add(bill.getPkValue())) {
                    bills.add(bill);
                }
            }
        }
        return bills;
    }
}
