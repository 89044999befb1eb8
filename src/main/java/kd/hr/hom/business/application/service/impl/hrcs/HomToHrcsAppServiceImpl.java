/*
 * Works on activity instances (hrcs_activityins) bound to onboarding business bills by bizbillid.
 * Revocation takes a completed instance back to processing and records who revoked it and when.
 */
package kd.hr.hom.business.application.service.impl.hrcs;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.application.service.hrcs.IHomToHrcsAppService;
import kd.sdk.hr.hom.common.enums.ActivityStatusEnum;

/**
 * @description: 入职调用协作活动应用服务实现
 */
public class HomToHrcsAppServiceImpl implements IHomToHrcsAppService {

    private static final Log LOG = LogFactory.getLog(HomToHrcsAppServiceImpl.class);

    /**
     * This helper is shared by revocation, the lookup by id and assignment.
     */
    private static final HRBaseServiceHelper ACTIVITY_INS_HELPER = new HRBaseServiceHelper("hrcs_activityins");

    @Override
    public void batchRevocation(List<String> bizBillIds, Long operatorId) {
        // Only the given bills' instances that are currently completed are selected, so instances
        // in any other status stay as they are; the selected fields include the ones rewritten
        // below.
        DynamicObject[] activityIns = ACTIVITY_INS_HELPER.query("id,bizbillid,taskstatus,revoker,revoketime", new QFilter[]{
            new QFilter("bizbillid", "in", bizBillIds),
            new QFilter("taskstatus", "=", ActivityStatusEnum.COMPLETED.getValue())});
        // A single timestamp is taken for the whole batch, so every instance revoked in one call
        // records the same revoke time.
        Date now = new Date();
        for (DynamicObject ins : activityIns) {
            ins.set("taskstatus", ActivityStatusEnum.PROCESSING.getValue());
            ins.set("revoker", operatorId);
            ins.set("revoketime", now);
        }
        // All changed instances are written in one update; when nothing matched, the array is
        // empty and the log reports 0 revoked.
        ACTIVITY_INS_HELPER.update(activityIns);
        LOG.info("batchRevocation bills {} revoked {}", bizBillIds, activityIns.length);
    }

    @Override
    public DynamicObject getActivityInsById(String properties, Long id) {
        return ACTIVITY_INS_HELPER.queryOriginalOne(properties, id);
    }

    @Override
    public void dealTransfer(List<Long> cooperationIds, Long userId, String remark) {
        // A transfer makes the single user the only handler and passes no status, so the instance
        // keeps its current task status.
        assign(cooperationIds, Collections.singletonList(userId), remark, "transfer", null);
    }

    @Override
    public void batchAssignTask(List<Long> cooperationIds, List<Long> userIds, String remark) {
        // Unlike a transfer, an assignment also moves each instance to processing.
        assign(cooperationIds, userIds, remark, "assign", ActivityStatusEnum.PROCESSING.getValue());
    }

    /**
     * The users become the handlers of the activity instance each collaboration record holds; each
     * change is logged as an hrcs_actassignrec record (activityins, assigntype, auditmessage, creator,
     * createtime, mulhandler).
     */
    private void assign(List<Long> cooperationIds, List<Long> userIds, String remark, String type, String status) {
        HRBaseServiceHelper cooperationHelper = new HRBaseServiceHelper("hom_collaborationdetail");
        HRBaseServiceHelper recordHelper = new HRBaseServiceHelper("hrcs_actassignrec");
        // The target users are read once and reused for every collaboration record; an id that
        // matches no user is absent from the array, so it never becomes a handler.
        DynamicObject[] users = new HRBaseServiceHelper("bos_user").query("id,name,number",
            new QFilter[]{new QFilter("id", "in", userIds)});
        DynamicObject[] infos = cooperationHelper.query("id,activityins", new QFilter[]{new QFilter("id", "in", cooperationIds)});
        // The current request's user is recorded as the creator of every assignment record written
        // in this call.
        long userId = RequestContext.get().getCurrUserId();
        DynamicObject creator = new HRBaseServiceHelper("bos_user").queryOriginalOne("id,name,number,picturefield", userId);
        for (DynamicObject info : infos) {
            // The activity instance is loaded in full through the collaboration record's
            // reference, so that its handlers entry can be rewritten.
            DynamicObject activityIns = ACTIVITY_INS_HELPER.loadDynamicObject(new QFilter("id", "=", info.getDynamicObject("activityins").getPkValue()));
            fill(activityIns.getDynamicObjectCollection("handlers"), users);
            if (status != null) {
                activityIns.set("taskstatus", status);
            }
            // Each instance is saved before its assignment record is created, one instance and one
            // record per collaboration record.
            ACTIVITY_INS_HELPER.update(new DynamicObject[]{activityIns});
            DynamicObject record = recordHelper.generateEmptyDynamicObject();
            record.set("activityins", activityIns.getPkValue());
            record.set("assigntype", type);
            record.set("auditmessage", remark);
            record.set("creator", creator);
            record.set("createtime", new Date());
            fill(record.getDynamicObjectCollection("mulhandler"), users);
            recordHelper.saveOne(record);
        }
        // The collaboration records are written back after the loop, with the fields they were
        // read with.
        cooperationHelper.update(infos);
    }

    private static void fill(DynamicObjectCollection rows, DynamicObject[] users) {
        // Clearing first makes the rows exactly the given users; for example, handlers {A, B}
        // filled with [C] become {C}. Each user goes into the fbasedataid of a new row.
        rows.clear();
        for (DynamicObject user : users) {
            rows.addNew().set("fbasedataid", user);
        }
    }
}
