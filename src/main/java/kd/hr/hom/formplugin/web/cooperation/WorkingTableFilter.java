/*
 * Narrows a list page opened from an onboarding work table to the onboarding records behind one
 * work-table item, chosen by the "type" custom parameter. setFilter sends types "8", "7", "5" and
 * "6" to a helper that asks a service for matching onboarding ids, scoped by the "adminorgids"
 * parameter. Every helper ends in setFilterEvent, which adds an activity filter and an id filter.
 * Types "5" and "6" share getLongs, which reads the type again and looks up its exception causes
 * in EXCEPTION_MAP. filterContainerInit clears the org name default whenever a type is given.
 */
package kd.hr.hom.formplugin.web.cooperation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hom.business.application.service.impl.onbrd.OnbrdWorkTableServiceImpl;
import kd.hr.hom.business.application.service.onbrd.IOnbrdWorkTableService;
import kd.hr.hom.business.domain.service.collect.ICollectService;
import kd.hr.hom.business.domain.service.impl.collect.CollectServiceImpl;
import kd.hr.hom.business.domain.service.impl.invite.OnbrdInviteDomainService;
import kd.hr.hom.business.domain.service.invite.IOnbrdInviteDomainService;
import kd.hr.hom.common.enums.ExceptionCauseEnum;
import kd.hr.hom.common.enums.LoginStatusEnum;
import kd.hr.hom.common.enums.SendStatusEnum;
import kd.sdk.hr.hom.common.enums.ActivityNumberEnum;
import kd.sdk.hr.hom.common.enums.CollectManageStatusEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;

public final class WorkingTableFilter extends HRDataBaseList {

    private static final Log LOG = LogFactory.getLog(WorkingTableFilter.class);

    //服务
    private static final ICollectService COLLECT_SERVICE = new CollectServiceImpl();
    /**
     * These service instances are static, so every page using this plugin shares them. Each is
     * used by one helper only: the collect service by collectFilter, the invite service by
     * inviteFilter and the work table service by getLongs.
     */
    private static final IOnbrdInviteDomainService INVITE_DOMAIN_SERVICE = new OnbrdInviteDomainService();
    private static final IOnbrdWorkTableService WORK_TABLE_SERVICE = new OnbrdWorkTableServiceImpl();

    /**
     * Maps a work-table type to the exception-cause numbers passed to getOnbsIdForTable. Only "5"
     * and "6" have entries, so getLongs passes a null cause list for any other type. The map is
     * wrapped unmodifiable after the static block, so no entry can be added or replaced at run
     * time.
     */
    private static final Map<String, List<String>> EXCEPTION_MAP;

    static {
        // 初始化EXCEPTION_MAP
        Map<String, List<String>> map = new HashMap<>();

        // 初始化第一个Entry: "5"
        List<String> list1 = new ArrayList<>();
        // Type "5" matches on any of these three causes.
        list1.add(ExceptionCauseEnum.GPS.getNumber());
        list1.add(ExceptionCauseEnum.NO_REACHED.getNumber());
        list1.add(ExceptionCauseEnum.NO_STARTED.getNumber());
        map.put("5", list1);

        // 初始化第二个Entry: "6"
        List<String> list2 = new ArrayList<>();
        // Type "6" matches on this single cause.
        list2.add(ExceptionCauseEnum.NO_CHECKIN.getNumber());
        map.put("6", list2);

        // 将初始化好的map转换为不可变的Map
        EXCEPTION_MAP = Collections.unmodifiableMap(map);
    }



    /**
     * 设置过滤条件
     * @param setFilterEvent 设置过滤条件事件
     */
    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        // The parent's filters are kept, and the helpers below only append to them. The type
        // checks exclude each other, and a missing or unknown type adds nothing, so the list then
        // shows whatever the parent allows.
        super.setFilter(setFilterEvent);
        String key = (String) this.getView().getFormShowParameter().getCustomParam("type");
        //待补充信息
        if(key != null && "8".equals(key)) {
            collectFilter(setFilterEvent);
        }

        //待发送入职邀约/待入职人员签署入职邀约
        if(key != null && "7".equals(key)) {
            inviteFilter(setFilterEvent);
        }

        //签到异常
        if(key != null && "5".equals(key)) {
            checkinAbnormal(setFilterEvent);
        }

        //签到超时
        if(key != null && "6".equals(key)) {
            checkinOverdue(setFilterEvent);
        }

    }

    /**
     * 待补充信息
     * @param setFilterEvent 设置过滤条件事件
     */
    private void collectFilter(SetFilterEvent setFilterEvent) {

        // The org id list is taken from the show parameter and handed to the service unchanged. It
        // is the only org scoping, because setFilterEvent later clears the main org filter.
        List<Long> orgIds = (List<Long>) this.getView().getFormShowParameter().getCustomParam("adminorgids");

        // Asks for ids of records still waiting to onboard whose information collection is in
        // submit status.
        List<Long> onbIds = COLLECT_SERVICE.workTableCollectOnbIds(OnbrdStatusEnum.WAIT_ONBRD.getValue(), CollectManageStatusEnum.SUBMIT.getStatus(), orgIds);
        LOG.info("collectFilter_workTableCollectOnbIds_size:{}",onbIds == null ? 0 : onbIds.size());
        setFilterEvent(setFilterEvent, onbIds, ActivityNumberEnum.INFOCOLLECTION.getId());
    }

    /**
     * 待发送入职邀约/待入职人员签署入职邀约
     * @param setFilterEvent 设置过滤条件事件
     */
    private void inviteFilter(SetFilterEvent setFilterEvent) {

        List<Long> orgIds = (List<Long>) this.getView().getFormShowParameter().getCustomParam("adminorgids");
        // Asks for ids of records waiting to onboard whose invitation has been sent but whose
        // person has not logged in.
        List<Long> onbIds = INVITE_DOMAIN_SERVICE.workTableInviteOnbIds(OnbrdStatusEnum.WAIT_ONBRD.getValue(), SendStatusEnum.HAS_SEND.getValue(), LoginStatusEnum.NO_LOGIN.getValue(), orgIds);

        LOG.info("inviteFilter_workTableInviteOnbIds_size:{}",onbIds == null ? 0 : onbIds.size());
        setFilterEvent(setFilterEvent, onbIds, ActivityNumberEnum.INDUCTIONINVITATION.getId());

    }

    /**
     * 签到异常
     * @param setFilterEvent 设置过滤条件事件
     */
    private void checkinAbnormal(SetFilterEvent setFilterEvent) {

        // Runs the same query as checkinOverdue. The two differ only through type "5", which
        // getLongs turns into three causes.
        List<Long> onbIds = getLongs();

        LOG.info("inviteFilter_checkinAbnormal_size:{}",onbIds == null ? 0 : onbIds.size());
        setFilterEvent(setFilterEvent, onbIds, ActivityNumberEnum.CHECKININFO.getId());

    }

    /**
     * 签到超时
     * @param setFilterEvent 设置过滤条件事件
     */
    private void checkinOverdue(SetFilterEvent setFilterEvent) {

        List<Long> onbIds = getLongs();

        LOG.info("inviteFilter_checkinOverdue_size:{}",onbIds == null ? 0 : onbIds.size());
        setFilterEvent(setFilterEvent, onbIds, ActivityNumberEnum.CHECKININFO.getId());

    }

    /**
     * Builds the parameter map for the work-table service from the current type. "adminorgids"
     * carries the org ids and "ExceptionCause" carries the cause numbers from EXCEPTION_MAP; for
     * example, type "6" yields a one-element list. The type is also passed to the service
     * separately.
     */
    private List<Long> getLongs() {

        String key = (String) this.getView().getFormShowParameter().getCustomParam("type");

        List<Long> orgIds = (List<Long>) this.getView().getFormShowParameter().getCustomParam("adminorgids");
        Map<String, Object> map = new HashMap<>();
        map.put("adminorgids", orgIds);
        
        List<String> causeList = EXCEPTION_MAP.get(key);
        map.put("ExceptionCause",causeList);
        return WORK_TABLE_SERVICE.getOnbsIdForTable(map, key);
    }

    /**
     * Ends every branch. The main org filter is cleared so that only the ids found above limit the
     * list. Then two custom filters are appended: one on the activity id and one requiring onbrdid
     * to be among onbIds.
     */
    private void setFilterEvent(SetFilterEvent setFilterEvent, List<Long> onbIds, Long activityId) {

        setFilterEvent.setMainOrgQFilter(null);

        //配置自定义的过滤条件
        List<QFilter> customQFilters = setFilterEvent.getCustomQFilters();
        QFilter activityTypeFilter = new QFilter("activity.id", "=", activityId);
        QFilter onbFilter = new QFilter("onbrdid", "in", onbIds);

        customQFilters.add(activityTypeFilter);
        customQFilters.add(onbFilter);
    }

    /**
     * 配置过滤条件
     * @param args 过滤容器初始化参数
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args){
        super.filterContainerInit(args);

        // Runs when the filter panel is built; without a type the panel keeps its usual defaults.
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();

        String key = (String) this.getView().getFormShowParameter().getCustomParam("type");

        if (key == null){

            return;
        }

        // When a type is given, the org name column loses its default, so the panel does not
        // narrow the list by org on top of the ids.
        commonFilterColumns.forEach(filterColumn -> {
            String fieldName = filterColumn.getFieldName();

            if (HRStringUtils.equals("org.name", fieldName)){
                filterColumn.setDefaultValue(null);
            }
        });

    }
}
