// Stand-in for the platform's list filter parameter: the filters a list opens with, and its order.
package kd.bos.list;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter implements Serializable {
    private final List<QFilter> qFilters = new ArrayList<>();
    private String orderBy;

    public ListFilterParameter() {
    }

    public ListFilterParameter(QFilter filter, String orderBy) {
        setFilter(filter);
        this.orderBy = orderBy;
    }

    public ListFilterParameter(List<QFilter> filters, String orderBy) {
        if (filters != null) {
            qFilters.addAll(filters);
        }
        this.orderBy = orderBy;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setFilter(QFilter filter) {
        if (filter != null) {
            qFilters.add(filter);
        }
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
