// Stand-in for the HR import/export module's template list of an entity.
package kd.hr.hies.api.dto;

import java.util.ArrayList;
import java.util.List;

public class TplSimpleInfos {
    private final List<TplSimpleInfo> entityTpls = new ArrayList<>();

    public List<TplSimpleInfo> getEntityTpls() {
        return entityTpls;
    }
}
