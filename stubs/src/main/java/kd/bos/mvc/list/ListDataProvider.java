// Stand-in for the platform's list data provider: one page of the listed entity's records that pass the list's filters, in its order,
// each row carrying its 1-based place in the list as fseq.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class ListDataProvider {
    private String entityName;
    private List<QFilter> filters = new ArrayList<>();
    private String orderBy;

    /** Set by the list view before it asks for data. */
    public void setQuery(String entityName, List<QFilter> filters, String orderBy) {
        this.entityName = entityName;
        this.filters = filters;
        this.orderBy = orderBy;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        List<DynamicObject> rows = Store.query(entityName, filters.toArray(new QFilter[0]));
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<DynamicObject> all = null;
            for (String key : orderBy.split(",")) {  // "a desc,b asc": by a, then by b
                String[] parts = key.trim().split("\\s+");
                @SuppressWarnings("unchecked")
                Comparator<DynamicObject> order = Comparator.comparing(r -> sortKey(r.get(parts[0])),
                        Comparator.nullsFirst(Comparator.naturalOrder()));
                order = parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? order.reversed() : order;
                all = all == null ? order : all.thenComparing(order);
            }
            rows.sort(all);
        }
        DynamicObjectCollection page = new DynamicObjectCollection(new DynamicObjectType(entityName), null);
        for (int i = start; i < rows.size() && i < start + limit; i++) {
            rows.get(i).set("fseq", i + 1);
            page.add(rows.get(i));
        }
        return page;
    }

    @SuppressWarnings({"rawtypes"})
    private static Comparable sortKey(Object v) {
        if (v instanceof Number) {
            return new java.math.BigDecimal(v.toString());
        }
        if (v instanceof java.util.Date) {
            return ((java.util.Date) v).getTime();
        }
        return v == null ? null : v.toString();
    }
}
