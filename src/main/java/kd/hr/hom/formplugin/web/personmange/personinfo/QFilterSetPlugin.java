/*
 * Presets the common filter defaults of a list according to the "type" show parameter. Types "1"
 * to "4" run setFieldValue on each filter column, type "9" runs setCalendar, and any other or
 * missing type leaves the filters untouched. Both paths share setOrgAndOrg, which fills the
 * admin-org name filter with the ids passed in "adminorgids" and clears the org.name filter. The
 * maps below turn the same type string into the default of the status filters.
 */
package kd.hr.hom.formplugin.web.personmange.personinfo;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.sdk.hr.hom.common.enums.CheckinStatusEnum;
import kd.sdk.hr.hom.common.enums.PreEnrollStatusEnum;

/**
 * 人员档案信息录入页面-入职待办、入职日历过滤器设置插件
 */
public final class QFilterSetPlugin extends HRDataBaseList {

    /**
     * Type keys that preset the check-in status filter: "3" and "4" share one status, and "5" and
     * "6" share another. A type missing from the map, such as "1", yields a null default, which
     * clears the filter.
     */
    private static final Map<String, String> CHECKIN_STATUS = new ImmutableMap.Builder<String, String>()
        .put("3", CheckinStatusEnum.WAIT_CHECKIN.getValue())
        .put("4", CheckinStatusEnum.WAIT_CHECKIN.getValue())
        .put("5", CheckinStatusEnum.CHECKIN_EXCEPTION.getValue())
        .put("6", CheckinStatusEnum.CHECKIN_EXCEPTION.getValue()).build();
    /**
     * Only type "2" presets the pre-enroll status; every other type sets that filter's default to
     * null.
     */
    private static final Map<String, String> PRE_ENROLL_STATUS_LIST = new ImmutableMap.Builder<String, String>()
        .put("2", PreEnrollStatusEnum.WAIT_RESERVATION.getValue()).build();

    /**
     * Type values that are routed to setFieldValue; "9" is checked separately and routed to
     * setCalendar.
     */
    private static final Set<String> WAIT_TYPE = new ImmutableSet.Builder<String>()
        .add("1")
        .add("2")
        .add("3")
        .add("4").build();

    /**
     * Default given to the effective date filter, for type "4" only.
     */
    private static final String TODAY = "13";



    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        String key = (String)this.getView().getFormShowParameter().getCustomParam("type");
        // Without a type parameter, every filter keeps its configured default.
        if (key == null) {
            return;
        }
        if (WAIT_TYPE.contains(key)) {
            setWaitOnbrd(commonFilterColumns);
        } else if ("9".equals(key)) {
            setCalendarFilter(commonFilterColumns);
        }
    }

    /**
     * 设置入职待办过滤默认值
     *
     * @param commonFilterColumns
     */
    private void setWaitOnbrd(List<FilterColumn> commonFilterColumns) {
        commonFilterColumns.forEach(this::setFieldValue);
    }

    private void setCalendarFilter(List<FilterColumn> commonFilterColumns){
        commonFilterColumns.forEach(this::setCalendar);

    }

    private void setCalendar(FilterColumn filterColumn) {
        String fieldName = filterColumn.getFieldName();
        if (HRStringUtils.equals("org.name", fieldName)) {
            filterColumn.setDefaultValue(null);
        }
        this.setOrgAndOrg("ba_po_adminorg.name", "org.name", filterColumn, fieldName);
        if (HRStringUtils.equals("b_effectivedate", fieldName)) {
            // The date passed in b_effectivedate is used as both ends of the range, so a passed
            // day D gives the range D to D and limits the list to that single day.
            String date = (String)this.getView().getFormShowParameter().getCustomParam("b_effectivedate");
            List<String> dates = new ArrayList<>();
            dates.add(date);
            dates.add(date);
            filterColumn.setDefaultValues(dates.toArray(new Object[]{}));
        }
    }


    private void setFieldValue(FilterColumn filterColumn) {
        String fieldName = filterColumn.getFieldName();
        if (HRStringUtils.equals("checkinstatus", fieldName)) {
            String key = (String)this.getView().getFormShowParameter().getCustomParam("type");
            // The type re-read here is the one already checked in filterContainerInit, so it is
            // one of "1" to "4". Types "3" and "4" get a status, and the others get null.
            filterColumn.setDefaultValue(CHECKIN_STATUS.get(key));
        }
        if (HRStringUtils.equals("preenrollstatus", fieldName)) {
            String key = (String)this.getView().getFormShowParameter().getCustomParam("type");
            // getOrDefault with a null default acts like get here, so only type "2" sets a value.
            filterColumn.setDefaultValue(PRE_ENROLL_STATUS_LIST.getOrDefault(key, null));
        }
        this.setOrgAndOrg("ba_po_adminorg.name", "org.name", filterColumn, fieldName);
        if (HRStringUtils.equals("b_effectivedate", fieldName)) {
            String key = (String)this.getView().getFormShowParameter().getCustomParam("type");
            // For any other type, the date filter keeps its configured default.
            if ("4".equals(key)) {
                filterColumn.setDefaultValue(TODAY);
            }
        }
    }

    private void setOrgAndOrg(String orgName, String hrbuName, FilterColumn filterColumn, String fieldName) {
        if (HRStringUtils.equals(orgName, fieldName)) {
            // The caller passes admin org ids as a list of Longs. They are turned into strings
            // before being set as the column's multiple defaults.
            List<Long> orgIds = (List<Long>)this.getView().getFormShowParameter().getCustomParam("adminorgids");
            String[] ids = this.getStrings(orgIds);
            // Without the parameter, the admin org filter keeps its configured default.
            if (ids != null) {
                filterColumn.setDefaultValues(Arrays.stream(ids).toArray());
            }
        }
        if (HRStringUtils.equals(hrbuName, fieldName)) {
            filterColumn.setDefaultValue(null);
        }
    }

    /**
     * Converts each id with String.valueOf, so [1001, 1002] becomes ["1001", "1002"]. A null list
     * returns null so the caller can skip the filter, and an empty list gives an empty array.
     */
    private String[] getStrings(List<Long> ids) {
        if (ids == null) {
            return null;
        }
        String[] strs = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            strs[i] = String.valueOf(ids.get(i));
        }
        return strs;
    }

}
