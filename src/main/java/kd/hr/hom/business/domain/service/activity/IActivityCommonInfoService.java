/*
 * Common service of the onboarding activity pages: finds the collaboration record
 * (hom_collaborationdetail) a page shows, reads and saves such records, opens them, and runs the
 * transfer of their activity instances to other handlers.
 */
package kd.hr.hom.business.domain.service.activity;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.business.domain.service.impl.activity.ActivityCommonInfoServiceImpl;

/**
 * @description: 活动通用信息服务
 */
public interface IActivityCommonInfoService {

    static IActivityCommonInfoService getInstance() {
        return new ActivityCommonInfoServiceImpl();
    }

    /**
     * @return the id of the collaboration record the page shows: the primary key it was opened with,
     *         else the id of its data
     */
    Long getActivityId(IFormView view);

    /**
     * @return the primary key of the record the page shows, as {@link #getActivityId(IFormView)} finds it
     */
    Long getId(IFormView view);

    /**
     * @return the collaboration record with this id, or null
     */
    DynamicObject getActivityDetail(Long entryId);

    /**
     * @return the collaboration records with these ids
     */
    DynamicObject[] getActivityInfo(List<Long> ids);

    /**
     * @return the collaboration records that pass the filters
     */
    DynamicObject[] getActivityInfo(QFilter[] filters);

    /**
     * @return the primary keys of the rows selected in the list
     */
    List<Long> getKeyList(IListView listView);

    void updateDataOne(DynamicObject dynamicObject);

    void updateDatas(DynamicObject[] dynamicObjects);

    /**
     * Opens the transfer dialog (formId) as a modal form whose closing reaches the plug-in under actionId.
     */
    void showTransfer(IFormView view, AbstractFormPlugin plugin, String actionId, String formId);

    /**
     * Hands the activities of the page (the selected rows of a list, else the page's record) to the
     * people the transfer dialog returned (personid) with its remark (transferremake). A list leaves
     * the work to its client callback ("batchAssignTask" when every activity still waits to be
     * assigned, else "asynDealTransfer"), reading the page cache keys activityBodyIds,
     * transferUserIds and remakes; a form transfers at once.
     */
    void handleTransfer(IFormView view, Map<String, Object> resultMap);

    /**
     * Opens the collaboration record in the form formId, in a new tab.
     */
    void linkLoad(IFormView view, String formId, Long cooperationId);

    /**
     * Completes the activity instances of the collaboration records: status completed, handled now.
     */
    void activityCommit(List<Long> ids);
}
