/*
 * Adds two per-row counts to each page of pre-onboarding batch bills shown in a list: how many
 * entries sit under the bill, and how many of those link to an onboarding record whose enrollment
 * status is "3". getData fetches the page through the base provider.
 * addPreOnBrdBillDynamicProperty then adds two Integer properties to the row type and fills them
 * from one query over all bill ids on the page.
 */
package kd.hr.hom.formplugin.web.preonbrd;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hom.business.domain.common.HomCommonRepository;

import org.apache.commons.collections.CollectionUtils;

public class PreOnBrdListProvider extends ListDataProvider {


    public static final String EMPLOYEES = "employees";

    public static final String HADEMPLOYEES = "hademployees";

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rows = super.getData(start, limit);
        // An empty page is returned unchanged, so the entry query never runs with an empty id
        // list.
        if (rows.isEmpty()) {
            return rows;
        }

        addPreOnBrdBillDynamicProperty(rows);
        return rows;
    }


    /**
     * 设置拟入职人数 已成功入职人数
     */
    private void addPreOnBrdBillDynamicProperty(DynamicObjectCollection rows) {
        DynamicSimpleProperty employees = new DynamicSimpleProperty(EMPLOYEES, Integer.class, 0);
        DynamicSimpleProperty hademployees = new DynamicSimpleProperty(HADEMPLOYEES, Integer.class, 0);
        // Both properties default to 0, so a bill with no matching entries shows 0 and 0 without
        // being set.
        rows.getDynamicObjectType().addProperty(employees);
        rows.getDynamicObjectType().addProperty(hademployees);
        //获取批量入职单id
        List<Long> preOnBrdBillIds = rows.stream().map(item -> item.getLong("id")).collect(Collectors.toList());
        // One query covers the whole page, and entries are matched to rows in memory, so the cost
        // grows with rows times entries.
        DynamicObject[] preOnBrdDynamicObjects = HomCommonRepository.queryDynamicObjects("hom_preonbrdentry",
                "", new QFilter[]{new QFilter("prebatchonbrd", "in", preOnBrdBillIds)});
        for (DynamicObject row : rows) {
            List<DynamicObject> preOnBrdDyColl = Arrays.stream(preOnBrdDynamicObjects).
                    filter(p -> p.getLong("prebatchonbrd.id") == row.getLong("id")).collect(Collectors.toList());
            if (HRCollUtil.isNotEmpty(preOnBrdDyColl) && CollectionUtils.isNotEmpty(preOnBrdDyColl)) {
                long onBrdStatusCount = preOnBrdDyColl.stream().filter(
                        p -> {
                            DynamicObject onBrdDy = p.getDynamicObject("onbrd");
                            // Entries with no linked onboarding record are never counted as
                            // enrolled.
                            return !Objects.isNull(onBrdDy) && onBrdDy.get("enrollstatus").equals("3");
                        }
                ).count();

                // For example, a bill with 5 entries, 2 of them linked to status "3", shows 5 and
                // 2.
                row.set(EMPLOYEES, preOnBrdDyColl.size());
                row.set(HADEMPLOYEES, onBrdStatusCount);
            }

        }

    }
}
