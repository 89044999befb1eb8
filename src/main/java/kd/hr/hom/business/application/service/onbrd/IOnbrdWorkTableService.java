/*
 * Application service behind the onboarding workbench: the searches, the counts on its cards and
 * the onboarding ids behind each card item, over onboarding bills (hom_onbrdinfo) the current user
 * may see.
 */
package kd.hr.hom.business.application.service.onbrd;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.cache.HRPageCache;

/**
 * @description: 入职工作台应用服务
 */
public interface IOnbrdWorkTableService {

    /**
     * @param fieldNames   the onboarding bill fields the text is looked for in
     * @param text         the search text
     * @param fuzzy        true: a field contains the text; false: a field equals it
     * @param includeEnded true: onboarded and terminated bills match too; false: only bills waiting
     *                     to start or to onboard
     * @param appId        the app whose admin-org permission limits the bills
     * @return the filter, or null when there is no text or no field to look in
     */
    QFilter getAllSearchFilter(List<String> fieldNames, String text, boolean fuzzy, boolean includeEnded, String appId);

    /**
     * @return the onboarding bills that pass the filter
     */
    DynamicObject[] getDynamicObjects(QFilter filter);

    /**
     * @param map  "adminorgids": the admin orgs to count in (all when absent)
     * @param type 1 waiting to onboard, 2 reserved (pre-onboarded), 3 onboarded, 4 onboarded today
     * @return the number of onboarding bills of that kind
     */
    int getConutForTable(Map<String, Object> map, String type);

    /**
     * @param map  "adminorgids" as above, "ExceptionCause": the check-in exception cause numbers
     * @param type the warning type (5 check-in exception, 6 check-in overdue)
     * @return the number of bills waiting to onboard with one of the causes
     */
    int getWarningConut(Map<String, Object> map, String type);

    /**
     * @return the ids of the bills {@link #getWarningConut} counts
     */
    List<Long> getOnbsIdForTable(Map<String, Object> map, String type);

    /**
     * @return the admin-org permission filter of the current user in the app set by
     *         ThreadLocalUtil ("hom" when none): null when the user sees every org
     */
    QFilter getDataPermissionFilter();

    /**
     * @return "adminorgids": the admin org ids the workbench cached in the page cache (null when none)
     */
    Map<String, Object> getStringObjectMap(HRPageCache pageCache);
}
