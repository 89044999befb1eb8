/*
 * Adds display logic, filtering and task-transfer handling to a list of onboarding activity rows.
 * A wrapped list data provider processes each loaded page in two passes: the first picks cell
 * colours and gathers shared-service task ids, and the second fills computed "days remaining" and
 * "time consumed" text, with SLA data replacing local dates where it exists. The setFilter and
 * filter-panel hooks limit rows by activity instance, application, data permission and enabled
 * activities. The transfer operation opens a dialog whose close callback saves or cancels, and
 * clientCallBack runs transfer or batch assignment on a shared pool; every path releases the
 * "hom_collaborationdetail" mutex locks for the affected ids.
 */
package kd.hr.hom.formplugin.web.activity;

import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.report.CellStyle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hom.business.application.service.common.CommonService;
import kd.hr.hom.business.application.service.hrcs.IHomToHrcsAppService;
import kd.hr.hom.business.application.service.onbrd.IOnbrdWorkTableService;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.activity.IActivityCommonInfoService;
import kd.hr.hom.business.domain.service.common.IHomDataMutexService;
import kd.hr.hom.business.domain.service.impl.activity.ActivityNum;
import kd.hr.hom.common.util.DateUtils;
import kd.hr.hom.common.util.HOMObjectUtils;
import kd.hr.hom.common.util.ListShowUtil;
import kd.sdk.hr.hom.common.enums.ActivityStatusEnum;
import kd.sdk.hr.ssc.business.mservice.helper.SSCSLAServiceHelper;
import kd.sdk.hr.ssc.common.dto.SLATimeInfoDTO;

/**
 * List plugin that also listens for toolbar item clicks.
 */
public final class ActivityBaseListPlugin extends HRDataBaseList implements ItemClickListener {

    private static final Log LOG = LogFactory.getLog(ActivityBaseListPlugin.class);

    private static final String ACTIVITYINS = "activityins";

    private static final String ACTIVITYINS_TASKSTATUS = "activityins.taskstatus";

    private static final String ACTIVITYINS_TASKSTATUS_KEY = "activityins_taskstatus";

    /**
     * Row sequence field, starting at 1; subtracting 1 gives the 0-based row index that CellStyle
     * expects (fseq 3 styles row 2).
     */
    private static final String FSEQ = "fseq";

    /**
     * 1 待分配  2 已终止
     */
    private static final String RED = "red";

    /**
     * 1 -已完成
     */
    private static final String GREEN = "green";

    /**
     * 1 -进行中 被驳回
     */
    private static final String ORANGE = "orange";

    /**
     * Mutex operation key used when releasing transfer locks; ActivityBaseOnbInfoPlugin uses it as
     * well.
     */
    static final String TRANSFER = "transfer";

    static final String TBL_CLOSE = "tblclose";

    /**
     * Static, so all instances share it; clientCallBack uses it to run transfer and assignment
     * work off the request thread.
     */
    private static final ThreadPool THREAD_POOL = ThreadPools.newCachedThreadPool(
            "ActivityBaseListPlugin#&&94", 10, 1000);

    /**
     * Statuses whose "days remaining" text is blanked in the second pass of getData, compared by
     * status value.
     */
    private static final Set<String> NO_DAYSREMAINING_STATUS = ImmutableSet.of(ActivityStatusEnum.COMPLETED.getValue(),
            ActivityStatusEnum.TERMINATED.getValue());

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // Without this registration, beforeItemClick would not receive clicks from this toolbar.
        addItemClickListeners("btnclose");
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // Anonymous provider: runs the base query, then styles and enriches only the rows of the
        // requested page.
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection rows = super.getData(start, limit);
                // An empty page is returned unchanged, which also keeps rows.get(0) below from
                // failing.
                if (rows.isEmpty()) {
                    return rows;
                }
                IDataEntityType dataEntityType = rows.get(0).getDataEntityType();
                // Entities without an activityins property get no styling or extra columns.
                if (!dataEntityType.getProperties().containsKey(ACTIVITYINS)) {
                    return rows;
                }
                List<CellStyle> cellStyles = new ArrayList<>(rows.size());
                List<Long> sscTaskIds = new ArrayList<>(rows.size());
                // First pass: chooses status and overdue colours and collects the shared-service
                // task ids for one batched SLA lookup.
                for (DynamicObject row : rows) {
                    int rowNum = row.getInt(FSEQ) - 1;
                    String taskStatus = row.getString(ACTIVITYINS_TASKSTATUS);
                    long sscTackId = row.getLong("activityins.ssctaskid");
                    if (!HRObjectUtils.isEmpty(taskStatus)) {
                        // Colour rule: to-assign and terminated are red, completed is green,
                        // processing and rejected are orange; any other status gets no style.
                        if (HRStringUtils.equals(ActivityStatusEnum.TOASSIGN.toString(), taskStatus)) {
                            cellStyles.add(getListUnitStyle(ACTIVITYINS_TASKSTATUS_KEY, rowNum, RED));
                        }
                        if (HRStringUtils.equals(ActivityStatusEnum.TERMINATED.toString(), taskStatus)) {
                            cellStyles.add(getListUnitStyle(ACTIVITYINS_TASKSTATUS_KEY, rowNum, RED));
                        }
                        if (HRStringUtils.equals(ActivityStatusEnum.COMPLETED.toString(), taskStatus)) {
                            cellStyles.add(getListUnitStyle(ACTIVITYINS_TASKSTATUS_KEY, rowNum, GREEN));
                        }
                        if (HRStringUtils.equals(ActivityStatusEnum.PROCESSING.toString(), taskStatus)
                            || HRStringUtils.equals(ActivityStatusEnum.REJECTED.toString(), taskStatus)) {
                            cellStyles.add(getListUnitStyle(ACTIVITYINS_TASKSTATUS_KEY, rowNum, ORANGE));
                        }
                    }
                    Date latestdDeadline = row.getDate("latestdeadline");
                    // Overdue when the latest deadline falls on a day before today, e.g. a
                    // deadline of yesterday turns the row's daysremaining cell red.
                    if (!Objects.isNull(latestdDeadline) && HRDateTimeUtils.dayBefore(latestdDeadline, new Date())) {
                        cellStyles.add(getListUnitStyle("daysremaining", row.getInt(FSEQ) - 1, RED));
                    }
                    // Only task ids that count as set are sent to the SLA service.
                    if (!HOMObjectUtils.isEmptyWithDynamicObjectField(sscTackId)) {
                        sscTaskIds.add(sscTackId);
                    }
                }

                // The two computed text columns are added to the row type so the second pass can
                // set them on every row.
                DynamicSimpleProperty daysRemaining = new DynamicSimpleProperty("daysremaining", String.class, "");
                DynamicSimpleProperty timeconsuming = new DynamicSimpleProperty("timeconsuming", String.class, "");
                rows.getDynamicObjectType().addProperty(daysRemaining);
                rows.getDynamicObjectType().addProperty(timeconsuming);
                // A single batched call for the whole page; rows without an SLA entry keep the
                // locally computed values.
                Map<Long, SLATimeInfoDTO> slaInfoMap = SSCSLAServiceHelper.getSLAInfoByIds(sscTaskIds);
                for (DynamicObject row : rows) {
                    DynamicObject activityins = row.getDynamicObject("activityins");
                    Date createTime = activityins.getDate("createtime");
                    Date handleTime = activityins.getDate("handletime");
                    Date latestDeadline = row.getDate("latestdeadline");
                    // Defaults from local dates: time consumed runs from creation to handling, and
                    // days remaining from now to the latest deadline.
                    row.set("timeconsuming", DateUtils.getDayAndHour(createTime, handleTime));
                    row.set("daysremaining", DateUtils.getDayAndHour(new Date(), latestDeadline));
                    //处理该列的值
                    long sscTaskId = row.getLong("activityins.ssctaskid");
                    SLATimeInfoDTO slaTimeInfo = slaInfoMap.get(sscTaskId);
                    // When SLA data exists it replaces creation time, deadline and remaining days,
                    // and time consumed is recomputed from the SLA creation time to the handle
                    // time.
                    if (!HRObjectUtils.isEmpty(slaTimeInfo)) {
                        row.set("activityins.createtime", slaTimeInfo.getCreateTime());
                        row.set("latestdeadline", slaTimeInfo.getLatestdFinishTime());
                        row.set("daysremaining", slaTimeInfo.getRemainingDays());
                        Date finishDate = row.getDate("activityins.handletime");
                        if (row.containsProperty("finishdate")) {
                            row.set("finishdate", finishDate);
                        }
                        row.set("timeconsuming", DateUtils.getDayAndHour(slaTimeInfo.getCreateTime(), finishDate));
                    }
                    // Uses the deadline read at the start of this iteration, before any SLA
                    // override.
                    if (!Objects.isNull(latestDeadline) && HRDateTimeUtils.dayBefore(latestDeadline, new Date())) {
                        cellStyles.add(getListUnitStyle("daysremaining", row.getInt(FSEQ) - 1, RED));
                    }
                    String taskStatus = row.getString(ACTIVITYINS_TASKSTATUS);
                    // Completed or terminated rows show no remaining time.
                    if (NO_DAYSREMAINING_STATUS.contains(taskStatus)) {
                        row.set("daysremaining", "");
                    }
                    // If the entity has a finishdate field and it is empty for this row, time
                    // consumed is cleared, so unfinished rows show nothing there.
                    if (!HRObjectUtils.isEmpty(row.getDataEntityType().getProperties().get("finishdate")) && HRObjectUtils.isEmpty(row.getDate("finishdate"))) {
                        row.set("timeconsuming", "");
                    }
                }
                // Styles from both passes are applied to the list control for this page.
                BillList billList = (BillList)ActivityBaseListPlugin.this.getView().getControl("billlistap");
                billList.setCellStyle(cellStyles);
                return rows;
            }
        });
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        super.afterDoOperation(eventArgs);
        // Runs only after transfer_for_other, and only when there is no operation result or the
        // result succeeded.
        if ("transfer_for_other".equals(eventArgs.getOperateKey())
            && (HRObjectUtils.isEmpty(eventArgs.getOperationResult()) || eventArgs.getOperationResult().isSuccess())) {
            String page = ((IListView)this.getView()).getBillFormId();
            // Handling pages skip the dialog; otherwise the dialog closes back into closedCallBack
            // with action id transfer_callback.
            if (!ActivityNum.HANDLE_PAGE.contains(page)) {
                IActivityCommonInfoService.getInstance().showTransfer(this.getView(), this, "transfer_callback",
                    "hom_activitytransfer");
            }
        }
    }

    private CellStyle getListUnitStyle(String fieldKey, int rowNum, String foreColor) {
        CellStyle cellStyle = new CellStyle();
        cellStyle.setFieldKey(fieldKey);
        cellStyle.setRow(rowNum);
        cellStyle.setForeColor(foreColor);
        return cellStyle;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent callBackEvent) {
        super.closedCallBack(callBackEvent);
        // With no selected rows the method returns at once and releases no locks.
        List<Long> ids = getSelectLongs();
        if (ids == null) {
            return;
        }
        if (StringUtils.equals("transfer_callback", callBackEvent.getActionId()) && callBackEvent.getReturnData() != null) {
            try {
                @SuppressWarnings("unchecked")
                Map<String, Object> resultMap = (Map<String, Object>)callBackEvent.getReturnData();
                // A missing TRANSFER_CLOSE flag counts as not cancelled, so the transfer goes
                // ahead.
                Boolean isCancel = resultMap.get("TRANSFER_CLOSE") != null ? (Boolean)resultMap.get("TRANSFER_CLOSE") : Boolean.FALSE;
                if (!isCancel) {
                    DynamicObject[] dynamicObject = IActivityCommonInfoService.getInstance().getActivityInfo(ids);
                    // Stamps the current user and time on every loaded activity before saving.
                    for (int index = dynamicObject.length - 1; index >= 0; index--) {
                        dynamicObject[index].set("modifier", RequestContext.get().getCurrUserId());
                        dynamicObject[index].set("modifytime", new Date());
                    }
                    IActivityCommonInfoService.getInstance().updateDatas(dynamicObject);
                    // Order matters: the modifier data is saved first, then the transfer runs,
                    // then the list refreshes.
                    IActivityCommonInfoService.getInstance().handleTransfer(this.getView(), resultMap);
                    this.getView().invokeOperation("refresh");
                    return;
                }
                // Cancel path: the person ids returned by the dialog (or an empty list) are kept
                // in the page cache under "personid", then the row locks are released.
                HRPageCache parentCache = new HRPageCache(this.getView());
                List<Long> userIds = resultMap.get("cachepersonid") != null ? (List<Long>)resultMap.get("cachepersonid") : new ArrayList<Long>();
                parentCache.put("personid", userIds);
                IHomDataMutexService.getInstance().batchRelease(ids, "hom_collaborationdetail", TRANSFER);
            } catch (Exception e) {
                IHomDataMutexService.getInstance().batchRelease(ids, "hom_collaborationdetail", TRANSFER);
                LOG.error("handleTransfer_closedCallBack", e);
                this.getView().showErrorNotification(e.getMessage());
                this.getView().invokeOperation("refresh");
                throw new KDException(e, new ErrorCode(this.getClass().getName(), e.getMessage()), new Object[0]);
            }
        } else {
            // Other callbacks, or a transfer callback with no return data, only release the locks.
            IHomDataMutexService.getInstance().batchRelease(ids, "hom_collaborationdetail", TRANSFER);
        }
    }

    /**
     * Returns null, not an empty list, when nothing is selected; each primary key is converted to
     * Long through its string form.
     */
    private List<Long> getSelectLongs() {
        ListSelectedRowCollection selectRows = getSelectedRows();
        if ((selectRows == null) || (selectRows.size() == 0)) {
            return null;
        }
        List<Long> ids = selectRows.stream().map(selRow -> Long.valueOf(selRow.getPrimaryKeyValue().toString()))
            .collect(Collectors.toList());
        return ids;
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        List<QFilter> customQFilters = setFilterEvent.getCustomQFilters();
        String name = ((BillList)setFilterEvent.getSource()).getEntityType().getName();
        // The hom_activeall_layout list hides to-assign activities.
        if ("hom_activeall_layout".equals(name)) {
            QFilter status = new QFilter("activityins.taskstatus", "!=", ActivityStatusEnum.TOASSIGN.getValue());
            customQFilters.add(status);
        }
        // 根据数据权限限制查询
        QFilter dataPermissionFilter = ServiceFactory.getService(IOnbrdWorkTableService.class).getDataPermissionFilter();
        LOG.info("dataPermissionFilter:{}", dataPermissionFilter);
        if (dataPermissionFilter != null) {
            // Loads the onboarding records the user may see and keeps their ids as the allowed
            // onbrdid values.
            DynamicObject[] dynamicObjects = HomCommonRepository.queryDynamicObjects("hom_onbrdinfo", "", new QFilter[] {dataPermissionFilter});
            List<Long> ids = Arrays.stream(dynamicObjects).map(dy -> dy.getLong("id")).collect(Collectors.toList());
            // The onbrdid restriction is skipped when the user already filters on activity
            // handlers.
            if (HRCollUtil.isEmpty(setFilterEvent.getQFilters()) || setFilterEvent.getQFilters().stream().noneMatch(filterHandler -> filterHandler.getProperty().equals("activityins.handlers.fbasedataid"))) {
                customQFilters.add(new QFilter("onbrdid", "in", ids));
            }
        }

        // 只查询已关联活动实例的数据
        QFilter activity = new QFilter("activityins", "!=", 0L);
        customQFilters.add(activity);

        // 只查询指定应用下的活动
        customQFilters.add(new QFilter("activity.app.id", "=", "1WXB5G9/BL46"));
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        // The activity picker offers only enabled activities, and on handling pages also leaves
        // out the ids in HANDLE_ID_LIST.
        if ("activity.id".equals(args.getFieldName())) {
            List<QFilter> qFilterList = new ArrayList<>();
            getContainerFilter(qFilterList);
            IListView listView = (IListView)getView();
            String page = listView.getBillFormId();
            if (ActivityNum.HANDLE_PAGE.contains(page)) {
                QFilter bizclassify = new QFilter("id", "not in", ActivityNum.HANDLE_ID_LIST);
                qFilterList.add(bizclassify);
            }
            args.setQfilters(qFilterList);
        }
    }

    /**
     * Adds the enabled-only condition to the given list; getActivity and the F7 filter both use
     * it.
     */
    private void getContainerFilter(List<QFilter> qFilterList) {
        QFilter status = new QFilter("enable", "=", "1");
        qFilterList.add(status);
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // Fills the activity name filter's choices from getActivity, which applies the same rules
        // as the activity picker.
        FilterColumn filterColumn = args.getFilterColumn("activity.name");
        DynamicObject[] onbrdTypes = getActivity();
        ((CommonBaseDataFilterColumn)filterColumn).setComboItems(ListShowUtil.buildComboItems(onbrdTypes));
    }

    /**
     * Queries hrcs_activity for id, ba_em_name and number using the enabled filter, plus the
     * handling-page exclusion when it applies.
     */
    private DynamicObject[] getActivity() {
        IListView listView = (IListView)getView();
        String page = listView.getBillFormId();
        List<QFilter> qFilterList = new ArrayList<>();
        getContainerFilter(qFilterList);
        if (ActivityNum.HANDLE_PAGE.contains(page)) {
            QFilter bizClassify = new QFilter("id", "not in", ActivityNum.HANDLE_ID_LIST);
            qFilterList.add(bizClassify);
        }
        HRBaseServiceHelper BIZAPP_HELPER = new HRBaseServiceHelper("hrcs_activity");
        return BIZAPP_HELPER.query("id,ba_em_name,number", qFilterList.toArray(new QFilter[0]));
    }

    /**
     * 客户端回调后异步处理转交或批量分配
     */
    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        // Created on the request thread and captured by the task, which reads its transfer data
        // from this cache.
        HRPageCache pageCache = new HRPageCache(this.getView());
        if (HRStringUtils.equals("asynDealTransfer", e.getName())) {
            // RequestContext is passed so the pooled task runs under the caller's context; the
            // call returns before the transfer completes.
            THREAD_POOL.execute(() -> {
                asynDealTransfer("asynDealTransfer", pageCache);
            }, RequestContext.get());

        }
        if (HRStringUtils.equals("batchAssignTask", e.getName())) {
            THREAD_POOL.execute(() -> {
                asynDealTransfer("batchAssignTask", pageCache);
            }, RequestContext.get());
        }

    }

    private void asynDealTransfer(String strKey, HRPageCache pageCache) {
        // Activity entry ids, user ids and remarks must be in the page cache before the client
        // callback fires.
        List<Object> activityIds = (List<Object>)pageCache.get("activityBodyIds", List.class);
        List<Object> userIds = (List<Object>)pageCache.get("transferUserIds", List.class);
        List<Long> transferUserIds = CommonService.getLongList(userIds);//获取人员Id
        List<Long> activityBodyIds = CommonService.getLongList(activityIds);//获取分录行Id
        try {
            String remakes = pageCache.get("remakes", String.class);
            if ("asynDealTransfer".equals(strKey)) {
                // A single transfer uses only the first user id; an empty user list throws here,
                // is rethrown as KDException, and still reaches finally.
                IHomToHrcsAppService.getInstance().dealTransfer(activityBodyIds, transferUserIds.get(0), remakes);
            } else {
                // 批量分配任务
                IHomToHrcsAppService.getInstance().batchAssignTask(activityBodyIds, transferUserIds, remakes);
            }

        } catch (Exception exception) {
            LOG.error("error", exception);
            throw new KDException(exception, new ErrorCode(this.getClass().getName(), exception.getMessage()),
                new Object[0]);
        } finally {
            // Locks on the entry ids are released whether the call succeeds or fails.
            IHomDataMutexService.getInstance().batchRelease(activityBodyIds, "hom_collaborationdetail", TRANSFER);
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String itemKey = evt.getItemKey();
        // The tblclose item closes the parent view and then sends the form action to it.
        if (TBL_CLOSE.equals(itemKey)) {
            this.getView().getParentView().invokeOperation("close");
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

}
