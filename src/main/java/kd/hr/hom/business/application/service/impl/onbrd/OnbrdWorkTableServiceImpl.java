/*
 * Onboarding workbench service over hom_onbrdinfo: searches by text, card counts by kind and
 * warning counts by check-in exception cause, each limited to the chosen admin orgs
 * (ba_po_adminorg) and to the orgs the HR data permission service grants the current user.
 */
package kd.hr.hom.business.application.service.impl.onbrd;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hom.business.application.service.onbrd.IOnbrdWorkTableService;
import kd.hr.hom.common.util.ThreadLocalUtil;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;
import kd.sdk.hr.hom.common.enums.PreEnrollStatusEnum;

/**
 * @description: 入职工作台应用服务实现
 */
public class OnbrdWorkTableServiceImpl implements IOnbrdWorkTableService {

    /**
     * One static helper on hom_onbrdinfo serves every query in this service.
     */
    private static final HRBaseServiceHelper ONBRD_HELPER = new HRBaseServiceHelper("hom_onbrdinfo");

    @Override
    public QFilter getAllSearchFilter(List<String> fieldNames, String text, boolean fuzzy, boolean includeEnded,
            String appId) {
        // A blank text or an empty field list gives null instead of a filter.
        if (text == null || text.trim().isEmpty() || fieldNames == null || fieldNames.isEmpty()) {
            return null;
        }
        QFilter textFilter = null;
        for (String field : fieldNames) {
            // The text is trimmed first. A fuzzy search wraps it for like, so "Li" becomes "%Li%";
            // otherwise the field must equal it. The terms are joined with or, so a match on any
            // field is enough.
            QFilter one = fuzzy ? new QFilter(field, "like", "%" + text.trim() + "%") : new QFilter(field, "=", text.trim());
            textFilter = textFilter == null ? one : textFilter.or(one);
        }
        // With includeEnded the base filter only requires a non-null id; without it only bills
        // waiting to start or waiting for onboarding are searched.
        QFilter filter = includeEnded ? new QFilter("id", "is not null") : waitingFilter();
        return filter.and(textFilter).and(permissionFilter(appId));
    }

    @Override
    public DynamicObject[] getDynamicObjects(QFilter filter) {
        // Only id and name are loaded for the search results.
        return ONBRD_HELPER.query("id,ba_em_name", new QFilter[]{filter});
    }

    @Override
    public int getConutForTable(Map<String, Object> map, String type) {
        // The card kinds are "1" waiting for onboarding, "2" waiting and reserved, "3" onboarded
        // and "4" onboarded with an effective date of today. Any other type returns 0 without a
        // query.
        QFilter filter;
        switch (type) {
            case "1":
                filter = new QFilter("enrollstatus", "=", OnbrdStatusEnum.WAIT_ONBRD.toString());
                break;
            case "2":
                filter = new QFilter("enrollstatus", "=", OnbrdStatusEnum.WAIT_ONBRD.toString())
                        .and("preenrollstatus", "=", PreEnrollStatusEnum.HAS_RESERVATION.getValue());
                break;
            case "3":
                filter = new QFilter("enrollstatus", "=", OnbrdStatusEnum.HAS_ONBRD.toString());
                break;
            case "4":
                // Today runs from this midnight (inclusive) to the next midnight (exclusive), both
                // taken in the server's default time zone.
                Calendar day = Calendar.getInstance();
                day.set(Calendar.HOUR_OF_DAY, 0);
                day.set(Calendar.MINUTE, 0);
                day.set(Calendar.SECOND, 0);
                day.set(Calendar.MILLISECOND, 0);
                Date today = day.getTime();
                day.add(Calendar.DATE, 1);
                filter = new QFilter("enrollstatus", "=", OnbrdStatusEnum.HAS_ONBRD.toString())
                        .and("b_effectivedate", ">=", today).and("b_effectivedate", "<", day.getTime());
                break;
            default:
                return 0;
        }
        // The count is the length of the loaded id array, so every matching row is read.
        return query(filter, map).length;
    }

    @Override
    public int getWarningConut(Map<String, Object> map, String type) {
        return getOnbsIdForTable(map, type).size();
    }

    @Override
    public List<Long> getOnbsIdForTable(Map<String, Object> map, String type) {
        // Warnings cover bills waiting for onboarding whose exceptioncause is among the values
        // under the map key ExceptionCause.
        QFilter filter = new QFilter("enrollstatus", "=", OnbrdStatusEnum.WAIT_ONBRD.toString())
                .and("exceptioncause", "in", map.get("ExceptionCause"));
        List<Long> ids = new ArrayList<>();
        for (DynamicObject bill : query(filter, map)) {
            ids.add(bill.getLong("id"));
        }
        return ids;
    }

    @Override
    public QFilter getDataPermissionFilter() {
        // The app id comes from the thread-local value and falls back to "hom" when none is set.
        String app = ThreadLocalUtil.get();
        return permissionFilter(app == null ? "hom" : app);
    }

    @Override
    public Map<String, Object> getStringObjectMap(HRPageCache pageCache) {
        // Only the admin org ids cached on the page go into the map, under key adminorgids.
        Map<String, Object> map = new HashMap<>(2);
        map.put("adminorgids", pageCache.get("adminorgids", List.class));
        return map;
    }

    private DynamicObject[] query(QFilter filter, Map<String, Object> map) {
        // The admin org limit is added only for a non-empty list; a missing or empty list leaves
        // only the permission filter.
        Object orgIds = map.get("adminorgids");
        if (orgIds instanceof List && !((List<?>) orgIds).isEmpty()) {
            filter.and("ba_po_adminorg", "in", orgIds);
        }
        // Both filters are applied together, so a row must match the card's condition and the
        // user's granted orgs.
        return ONBRD_HELPER.query("id", new QFilter[]{filter, getDataPermissionFilter()});
    }

    private static QFilter waitingFilter() {
        List<String> waiting = new ArrayList<>();
        waiting.add(OnbrdStatusEnum.WAIT_START.toString());
        waiting.add(OnbrdStatusEnum.WAIT_ONBRD.toString());
        return new QFilter("enrollstatus", "in", waiting);
    }

    /**
     * The admin orgs the current user holds the onboarding-bill permission item on in the app: null
     * when all orgs are granted, an always-false filter when none is.
     */
    private static QFilter permissionFilter(String appId) {
        // The HR data permission service is asked which admin orgs the current user may see on
        // hom_onbrdinfo in this app, for the given permission item, through the ba_po_adminorg
        // field.
        Object result = HRMServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSBizDataPermissionService",
                "getAuthorizedAdminOrgsF7", new Object[]{RequestContext.get().getCurrUserId(), appId, "hom_onbrdinfo",
                    "47150e89000000ac", "ba_po_adminorg"});
        // A null answer gives a filter on an empty id list, which matches no rows.
        if (result == null) {
            return new QFilter("id", "in", new ArrayList<>());
        }
        AuthorizedOrgResult orgs = (AuthorizedOrgResult) result;
        // Full org permission gives null, which adds no restriction; otherwise the bill's admin
        // org must be one of the granted orgs.
        return orgs.isHasAllOrgPerm() ? null : new QFilter("ba_po_adminorg", "in", orgs.getHasPermOrgs());
    }
}
