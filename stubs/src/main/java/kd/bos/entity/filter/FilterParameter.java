// Stand-in for the platform's filter parameter: the filters a list control queries with.
package kd.bos.entity.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class FilterParameter implements Serializable {
    private final List<QFilter> qFilters = new ArrayList<>();

    public void setFilter(QFilter filter) {
        qFilters.clear();
        if (filter != null) {
            qFilters.add(filter);
        }
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
