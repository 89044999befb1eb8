/*
 * Finds a blacklist entry (hom_blacklist) that matches every given field and hands it back as a map,
 * references by their names, for the blacklist confirm form.
 */
package kd.hr.hom.business.application.service.impl.blacklist;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.application.service.blacklist.IBlackListService;

/**
 * @description: 黑名单服务实现
 */
public class BlackListServiceImpl implements IBlackListService {

    private static final HRBaseServiceHelper BLACKLIST_HELPER = new HRBaseServiceHelper("hom_blacklist");

    @Override
    public Map<String, Object> queryBlackListSingle(Map<String, Object> checkedFields) {
        QFilter[] filters = checkedFields.entrySet().stream()
                .map(field -> new QFilter(field.getKey(), "=", field.getValue())).toArray(QFilter[]::new);
        DynamicObject entry = BLACKLIST_HELPER.queryOne("", filters);
        Map<String, Object> result = new LinkedHashMap<>();
        if (entry == null) {
            return result;
        }
        for (kd.bos.dataentity.metadata.IDataEntityProperty property : entry.getDataEntityType().getProperties()) {
            Object value = entry.get(property.getName());
            result.put(property.getName(), value instanceof DynamicObject ? ((DynamicObject) value).getString("name") : value);
        }
        return result;
    }
}
