/*
 * Limits an activity list to the records the current user handles, with the field chosen by which
 * list form is open. HANDLE_MAP maps each list's bill form id to a prefix. setFilter turns that
 * prefix into a condition that the prefix's handler base data equals the current user id. It adds
 * the condition to the event's filters and drops the main-organization filter. Forms not in the
 * map keep the default filtering untouched.
 */
package kd.hr.hom.formplugin.web.activity;

import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public final class ActivityHandleListPlugin extends HRDataBaseList {

    /**
     * Appended to each prefix to form the filter field, e.g. "collectins" becomes
     * "collectins.handlers.fbasedataid".
     */
    private static final String SUFFIX_STR = ".handlers.fbasedataid";
    /**
     * Keys are bill form ids and values are handler prefixes, grouped by list family; the map is
     * immutable, so a new list form needs an entry here before it is filtered.
     */
    private static final Map<String, String> HANDLE_MAP = ImmutableMap.<String, String>builder()
            .put("hom_collectmanagesub", "collectins").put("hom_collectmanageterm", "collectins")
            .put("hom_collectmanagefin", "collectins").put("hom_collectmanageall", "collectins")
            .put("hom_collectapproveterm", "approveins").put("hom_collectapproveremit", "approveins")
            .put("hom_collectapprovereject", "approveins").put("hom_collectapprovepass", "approveins")
            .put("hom_collectapproveing", "approveins")
            .put("hom_collectapprovefail", "approveins")
            .put("hom_collectapproveall", "approveins")
            .put("hom_acceptmanageunpass", "accteptins")
            .put("hom_acceptmanagepass", "accteptins")
            .put("hom_acceptmanageing", "accteptins")
            .put("hom_acceptmanagebreakup", "accteptins")
            .put("hom_acceptmanageall", "accteptins")
            .put("hom_onbrdinvite", "inviteins")
            .put("hom_allcheckin", "checkinins").put("hom_waitcheckin", "checkinins").put("hom_hascheckin", "checkinins")
            .put("hom_exceptioncheckin", "checkinins").put("hom_breakupcheckin", "checkinins")
            .put("hom_waitconfirm", "checkinins")
            .put("hom_allreservation", "preins").put("hom_waitreservation", "preins").put("hom_hasreservation", "preins")
            .put("hom_breakupreservation", "preins")
            .put("hom_reservationhrconfirm", "preins")
            .build();

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        // Reads the bill form id from the list show parameter, so the cast assumes the view was
        // opened as a list.
        String billFormId = ((ListShowParameter) getView().getFormShowParameter()).getBillFormId();
        String targetHandle = HANDLE_MAP.get(billFormId);
        // A form id missing from the map yields null, which leaves the list with only the filters
        // set by the superclass.
        if (HRStringUtils.isEmpty(targetHandle)) {
            return;
        }
        Long userId = RequestContext.get().getCurrUserId();
        // A value may hold several comma-separated prefixes; each one adds an AND condition on the
        // same user, and the current map values each hold one.
        String[] split = targetHandle.split(",");
        QFilter qFilter = null;
        for (String suffix : split) {
            if (qFilter == null) {
                qFilter = new QFilter(suffix + SUFFIX_STR, "=", userId);
            } else {
                qFilter = qFilter.and(new QFilter(suffix + SUFFIX_STR, "=", userId));
            }
        }
        List<QFilter> customQFilters = setFilterEvent.getQFilters();
        // Removing the main-organization filter lets the handler condition alone decide which rows
        // the user sees.
        setFilterEvent.setMainOrgQFilter(null);
        customQFilters.add(qFilter);
    }
}
