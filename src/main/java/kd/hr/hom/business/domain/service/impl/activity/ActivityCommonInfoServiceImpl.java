/*
 * Works on the onboarding collaboration records (hom_collaborationdetail); each holds its onboarding
 * bill (onbrdid), activity (activity) and activity instance (activityins with taskstatus, handlers,
 * createtime, handletime).
 */
package kd.hr.hom.business.domain.service.impl.activity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hom.business.application.service.common.CommonService;
import kd.hr.hom.business.application.service.hrcs.IHomToHrcsAppService;
import kd.hr.hom.business.domain.service.activity.IActivityCommonInfoService;
import kd.sdk.hr.hom.common.enums.ActivityStatusEnum;

/**
 * @description: 活动通用信息服务实现
 */
public class ActivityCommonInfoServiceImpl implements IActivityCommonInfoService {

    /**
     * Every read and write of hom_collaborationdetail in this class goes through this one helper,
     * so the id lookups, the list filters and the updates all work on the same entity.
     */
    private static final HRBaseServiceHelper COOPERATION_HELPER = new HRBaseServiceHelper("hom_collaborationdetail");

    /**
     * Prefers the primary key the page was opened with (a BaseShowParameter that carries a pkId,
     * as linkLoad sets), then falls back to the pk of the model's data entity, and gives null when
     * neither is set; both are parsed from their string form, so a non-numeric key throws
     * NumberFormatException.
     */
    @Override
    public Long getActivityId(IFormView view) {
        FormShowParameter parameter = view.getFormShowParameter();
        if (parameter instanceof BaseShowParameter && ((BaseShowParameter) parameter).getPkId() != null) {
            return Long.valueOf(((BaseShowParameter) parameter).getPkId().toString());
        }
        Object pk = view.getModel().getDataEntity().getPkValue();
        return pk == null ? null : Long.valueOf(pk.toString());
    }

    @Override
    public Long getId(IFormView view) {
        return getActivityId(view);
    }

    /**
     * A null id returns null without a query; otherwise the record with that id is loaded.
     */
    @Override
    public DynamicObject getActivityDetail(Long entryId) {
        return entryId == null ? null : COOPERATION_HELPER.queryOriginalOne("", entryId);
    }

    @Override
    public DynamicObject[] getActivityInfo(List<Long> ids) {
        return COOPERATION_HELPER.query("", new QFilter[]{new QFilter("id", "in", ids)});
    }

    @Override
    public DynamicObject[] getActivityInfo(QFilter[] filters) {
        return COOPERATION_HELPER.query("", filters);
    }

    /**
     * Collects the primary keys of the selected list rows in selection order, parsed from their
     * string form.
     */
    @Override
    public List<Long> getKeyList(IListView listView) {
        List<Long> ids = new ArrayList<>();
        for (ListSelectedRow row : listView.getSelectedRows()) {
            ids.add(Long.valueOf(row.getPrimaryKeyValue().toString()));
        }
        return ids;
    }

    @Override
    public void updateDataOne(DynamicObject dynamicObject) {
        COOPERATION_HELPER.update(new DynamicObject[]{dynamicObject});
    }

    @Override
    public void updateDatas(DynamicObject[] dynamicObjects) {
        COOPERATION_HELPER.update(dynamicObjects);
    }

    /**
     * Opens the form modally with a close callback tagged by actionId, so the plugin's close
     * handler receives the picked result under that action id and can pass its map to
     * handleTransfer.
     */
    @Override
    public void showTransfer(IFormView view, AbstractFormPlugin plugin, String actionId, String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        view.showForm(parameter);
    }

    /**
     * Expects the result map to hold "personid" (a list of chosen users) and "transferremake"; a
     * single form transfers its own record straight to the first chosen user, while a list view
     * defers the work to a client callback.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void handleTransfer(IFormView view, Map<String, Object> resultMap) {
        List<Long> userIds = CommonService.getLongList((List<Object>) resultMap.get("personid"));
        String remark = (String) resultMap.get("transferremake");
        if (!(view instanceof IListView)) {
            List<Long> ids = new ArrayList<>(1);
            ids.add(getActivityId(view));
            IHomToHrcsAppService.getInstance().dealTransfer(ids, userIds.get(0), remark);
            return;
        }
        List<Long> ids = getKeyList((IListView) view);
        // Starts true and is cleared by any selected record whose task is not TOASSIGN; e.g. three
        // rows, two TOASSIGN and one PROCESSING, give false and so "asynDealTransfer", while an
        // empty selection stays true and picks "batchAssignTask".
        boolean allToAssign = true;
        for (DynamicObject info : getActivityInfo(ids)) {
            allToAssign &= ActivityStatusEnum.TOASSIGN.getValue().equals(info.getString("activityins.taskstatus"));
        }
        // The ids, users and remark are put in the page cache under these keys before the callback
        // is registered, because the callback handler runs in a later request and reads them back
        // from there.
        HRPageCache pageCache = new HRPageCache(view);
        pageCache.put("activityBodyIds", ids);
        pageCache.put("transferUserIds", userIds);
        pageCache.put("remakes", remark);
        view.addClientCallBack(allToAssign ? "batchAssignTask" : "asynDealTransfer", 0);
    }

    /**
     * Opens the record in edit status in a new main tab with the cooperation id as pkId, so
     * getActivityId on that page returns this id from the show parameter.
     */
    @Override
    public void linkLoad(IFormView view, String formId, Long cooperationId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(cooperationId);
        parameter.setStatus(OperationStatus.EDIT);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(parameter);
    }

    /**
     * Marks the task of each record found completed with the current time as handle time and saves
     * them all in one update; ids that match no record are left out.
     */
    @Override
    public void activityCommit(List<Long> ids) {
        DynamicObject[] infos = getActivityInfo(ids);
        for (DynamicObject info : infos) {
            DynamicObject activityIns = info.getDynamicObject("activityins");
            activityIns.set("taskstatus", ActivityStatusEnum.COMPLETED.getValue());
            activityIns.set("handletime", new Date());
        }
        updateDatas(infos);
    }
}
