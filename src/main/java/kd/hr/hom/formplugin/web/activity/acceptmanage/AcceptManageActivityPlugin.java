/*
 * Runs the edit form where an onboarding candidate's collected materials are checked. After
 * binding, it hides the pass, unpass and save buttons according to view status, enrolment and
 * accept status, then embeds a head form and one detail sub-form per material item into a panel
 * built at runtime. The button handlers read every page cache entry whose key contains
 * "acceptentity" as an AcceptManageEntity and turn each into a detail record carrying a pass mark.
 * They then save those records and update the matching hom_collect bill in one transaction. Pass
 * and unpass ask for confirmation when existing marks disagree and finish in confirmCallBack.
 * After commit, a shared thread pool completes the workflow task and sends the pass or fail
 * message.
 */
package kd.hr.hom.formplugin.web.activity.acceptmanage;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hom.business.application.service.impl.page.PanelApAdatper;
import kd.hr.hom.business.application.service.page.StyleAdapter;
import kd.hr.hom.business.domain.accept.AcceptManageRepository;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.config.CollectConfigRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.activity.IActivityDomainService;
import kd.hr.hom.business.domain.service.collect.IAcceptManageService;
import kd.hr.hom.business.domain.service.collect.ICollectService;
import kd.hr.hom.business.domain.service.common.IPreOpenFormCheckService;
import kd.hr.hom.business.domain.service.common.ISendMessageService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.entity.AcceptManageEntity;
import kd.hr.hom.common.entity.InfoGroupConfigEntity;
import kd.hr.hom.common.enums.AcceptManageEnum;
import kd.sdk.hr.hom.common.enums.ActivityNumberEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;
import kd.sdk.hr.hom.common.enums.RuleEngineSceneNumberEnum;

/**
 * Form plugin for the acceptance bill; the bound data entity must expose onboard.id,
 * onboard.candidate.id, collectconfighis.id and acceptstatus, which almost every method reads.
 */
public final class AcceptManageActivityPlugin extends HRCoreBaseBillEdit {
    private static final Log LOG = LogFactory.getLog(AcceptManageActivityPlugin.class);
    //要查询的实体方案上字段
    private static final String SELECT_PROPERTIES = "collectconfighis,onboard,pagekey,fieldkey,ispass,educertid,onboard,fieldtype,recheckstand,fieldname,index,entitykey,entryid";
    /**
     * Key of the container that receives either the built materials panel or the
     * hom_acceptnullpage form when there is nothing to check.
     */
    private static final String INFOGROUP = "infogroup";
    /**
     * Static, so all plugin instances share one fixed pool of 30 threads; saveData submits the
     * workflow and message work here, and that work uses only the captured ids and collect object,
     * not the view.
     */
    private static ThreadPool threadPool = ThreadPools.newFixedThreadPool("AcceptManageActivityPlugin_0001",30);

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        // The open event is passed to the shared check service, which decides whether this page
        // may be opened at all.
        super.preOpenForm(e);

        //当前页面是否可打开
        IPreOpenFormCheckService.getInstance().isHandlerCheck(e);
    }


    /**
     * 页面数据填充完成
     *
     * @param e 事件参数
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Button visibility is decided first; setVisibleByStatus may hide further buttons and can
        // stop the rest of the binding.
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        //判断是否显示通过不通过按钮
        Long onbrdId = dynamicObject.getLong("onboard.id");
        // Enrolled onboarding bills are treated as read-only here, in beforeDoOperation, in
        // confirmCallBack and in generateImgPanel.
        boolean enrolled = IOnbrdBillDomainService.getInstance().isEnrolled(onbrdId);
        // In VIEW mode or for an enrolled candidate all three action buttons are hidden, whatever
        // the accept status says.
        if ("VIEW".equals(getView().getFormShowParameter().getStatus().name()) || enrolled) {
            this.getView().setVisible(Boolean.FALSE, "btn_pass");
            this.getView().setVisible(Boolean.FALSE, "btn_unpass");
            this.getView().setVisible(Boolean.FALSE, "btn_save");
        }

        //判断状态显示
        if (setVisibleByStatus(dynamicObject)) {
            // A terminated bill gets neither the head form nor the materials panel, so its details
            // stay hidden.
            return;
        }
        //入职申请表单展示人员头像信息
        showAcceptHeadView();
        //添加面板
        addPanel();
    }

    //判断接受按钮状态显示
    private boolean setVisibleByStatus(DynamicObject dyo) {
        // Accept status codes used throughout: acceptPass writes "20", acceptUnpass writes "30";
        // btnSave leaves the status unchanged.
        String acceptStatus = dyo.getString("acceptstatus");
        // An onboarding bill in BREAK_UP enrol status, or an acceptance bill with status "40", is
        // handled as terminated: error notice, all buttons hidden, and true returned so
        // afterBindData stops.
        if (OnbrdStatusEnum.BREAK_UP.toString().equals(dyo.getString("onboard.enrollstatus"))
                || acceptStatus.equals("40")) {
            getView().showErrorNotification(ResManager.loadKDString("已终止的单据无法查看详情。", "CollectActivityListPlugin_0", "hr-hom-formplugin"));
            this.getView().setVisible(Boolean.FALSE, "btn_pass");
            this.getView().setVisible(Boolean.FALSE, "btn_unpass");
            this.getView().setVisible(Boolean.FALSE, "btn_save");
            return true;
        } else if ("20".equals(acceptStatus)) {
            //验收通过展示 不显示通过按钮
            this.getView().setVisible(Boolean.FALSE, "btn_pass");
            // After a pass only the unpass button stays, so a passed bill can still be failed but
            // not saved or passed again.
            this.getView().setVisible(Boolean.FALSE, "btn_save");

        }else if("30".equals(acceptStatus)){
            // The mirror case: a failed bill keeps only the pass button.
            this.getView().setVisible(Boolean.FALSE, "btn_unpass");
            this.getView().setVisible(Boolean.FALSE, "btn_save");
            }

        // Any other status leaves visibility as afterBindData set it and lets it go on to build
        // the page.
        return false;
    }

    /**
     * 入职申请表单展示入职活动头像信息栏
     */
    private void showAcceptHeadView() {
        // Opens hom_onbrdactivityhead read-only inside the "personhead" container as the person
        // header strip.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        //div标签对应容器ID
        formShowParameter.getOpenStyle().setTargetKey("personhead");
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.setFormId("hom_onbrdactivityhead");
        String entityId = this.getView().getEntityId();
        ActivityNumberEnum activityNumberEnum = ActivityNumberEnum.DATAACCEPTANCE;
        // The status string is mapped to AcceptManageEnum, whose description and status number are
        // passed to the header as custom params.
        AcceptManageEnum acceptStatus = AcceptManageEnum.valueByStatus(this.getModel().getDataEntity().getString("acceptstatus"));
        // 活动状态
        formShowParameter.setCustomParam("activitystatusdesc", acceptStatus.getDesc());
        formShowParameter.setCustomParam("statusNumber", acceptStatus.getStatusNumber());
        formShowParameter.setCustomParam("hom_acceptmanage", "hom_collectapprove");
        // The entity id prefix decides which extra custom param the header receives; an entity
        // matching neither prefix sends neither key.
        if (entityId.startsWith("hom_acceptmanageing")) {
            formShowParameter.setCustomParam("hom_acceptmanageing", "hom_acceptmanageing");
        } else if (entityId.startsWith("hom_acceptmanagepass")) {
            formShowParameter.setCustomParam("hom_acceptmanagepass", "hom_acceptmanageing");
        }
        // The header gets the onboarding bill id and the DATAACCEPTANCE activity id so it can load
        // that activity's data.
        formShowParameter.setCustomParam("id", this.getModel().getDataEntity().getLong("onboard.id"));
        formShowParameter.setCustomParam("activity.id", activityNumberEnum.getId());
        this.getView().showForm(formShowParameter);
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        boolean success = args.getOperationResult().isSuccess();
        // The collect bill is queried again by onboarding id on each operation; without one there
        // is nothing to update, so every branch below is skipped.
        DynamicObject colectDyo = getCollectDyo();
        if (colectDyo == null) {
            return;
        }

        DynamicObject dynamicObject = this.getModel().getDataEntity();
        Long onbrdId = dynamicObject.getLong("onboard.id");
        // The list holds only this onboarding id; saveData passes it to the workflow call and
        // writes it to the log.
        List<Long> ids = new ArrayList<>(2);
        ids.add(onbrdId);
        // Starts empty; acceptPass, acceptUnpass or btnSave fill it with detail records before
        // saveData persists them.
        DynamicObjectCollection collection = new DynamicObjectCollection();

        if (success && "btn_pass".equals(args.getOperateKey())) {
            // checkFieldIsPass("1") is false when some item is already marked "0". The user must
            // then confirm, and the work continues in confirmCallBack under callback id "pass";
            // otherwise all items are passed right away.
            if (!checkFieldIsPass("1")) {
                this.getView().showConfirm(ResManager.loadKDString("检测到有标记不合格的资料，请确认验收通过？", "ACCEPTMOBILE_20", "hr-hom-formplugin"), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("pass",this));
            } else {
                acceptPass(collection, colectDyo);
                //更新
                saveData("btn_pass", colectDyo, collection, ids);
            }
        }

        // Same pattern for unpass: any item marked "1" triggers a confirmation with callback id
        // "unpass".
        if (success && "btn_unpass".equals(args.getOperateKey())) {
            //检查是否有合格，如果有合格就需要弹出弹框操作，否则执行通过操作
            if (!checkFieldIsPass("0")) {
                this.getView().showConfirm(ResManager.loadKDString("检测到有标记合格的资料，请确认验收不通过？", "ACCEPTMOBILE_21", "hr-hom-formplugin")
                        , MessageBoxOptions.OKCancel, new ConfirmCallBackListener("unpass",this));
            } else {
                acceptUnpass(collection, colectDyo);
                //更新
                saveData("btn_unpass", colectDyo, collection, ids);
            }
        }

        // Save runs no consistency check; each item keeps the mark held in the page cache, and the
        // bill status is not touched.
        if (success && "btn_save".equals(args.getOperateKey())) {
            //不做检查动作
            btnSave(collection, colectDyo);
            saveData("btn_save", colectDyo, collection, ids);
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only the three acceptance buttons are guarded; other operations pass through unchanged.
        FormOperate operation = (FormOperate) args.getSource();
        String opKey = operation.getOperateKey();
        if ("btn_pass".equals(opKey) || "btn_unpass".equals(opKey) || "btn_save".equals(opKey)) {
            DynamicObject dynamicObject = this.getModel().getDataEntity();
            //已入职的单据取消操作
            Long onbrdId = dynamicObject.getLong("onboard.id");
            boolean enrolled = IOnbrdBillDomainService.getInstance().isEnrolled(onbrdId);
            if (enrolled) {
                // Cancelling here means afterDoOperation sees a failed result, so no save path
                // runs for an enrolled candidate.
                args.setCancel(true);
            }
        }
    }




    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);

        String actionId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult resultValue = messageBoxClosedEvent.getResult();

        // Loaded before the enrolment check, but its null test is done inside each branch so that
        // a No answer never needs it.
        DynamicObject colectDyo = getCollectDyo();
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        long onbrdId = dynamicObject.getLong("onboard.id");

        // Enrolment is checked again because it may have changed while the confirm dialog was
        // open.
        boolean enrolled = IOnbrdBillDomainService.getInstance().isEnrolled(onbrdId);
        if (enrolled) {
            this.getView().showErrorNotification(ResManager.loadKDString("不能对入职状态为“已入职”“入职终止”的数据进行操作，请检查。",
                    "ACCEPTMANAGE_12", "hr-hom-formplugin"));
            return;
        }
        //按钮操作
        List<Long> ids = new ArrayList<>(2);
        // Built the same way as in afterDoOperation so both paths call saveData with identical
        // arguments.
        ids.add(onbrdId);
        DynamicObjectCollection collection = new DynamicObjectCollection();

        // Only a Yes answer acts; any other button closes the dialog and saves nothing.
        if (HRStringUtils.equals(actionId, "unpass") && MessageBoxResult.Yes == resultValue) {
            if (colectDyo == null) {
                return;
            }
            //验收不通过
            acceptUnpass(collection, colectDyo);
            //更新
            saveData("btn_unpass", colectDyo, collection, ids);
        } else if (HRStringUtils.equals(actionId, "pass") && MessageBoxResult.Yes == resultValue) {
            if (colectDyo == null) {
                return;
            }
            //验收通过
            acceptPass(collection, colectDyo);
            //更新
            saveData("btn_pass", colectDyo, collection, ids);
        }
    }

    //检查是否有合格，如果有合格就需要弹出弹框操作，否则执行通过操作
    private boolean checkFieldIsPass(String isPass) {
        //拿到集聚单，看集聚单的状态
        DynamicObject collectDyo = getCollectDyo();
        // A bill already passed ("20") or failed ("30") is reported as consistent, so no
        // confirmation is shown for it.
        String acceptStatus = collectDyo.getString("acceptstatus");
        if (HRStringUtils.equals("20", acceptStatus)
                || HRStringUtils.equals("30", acceptStatus)) {
            return true;
        }

        // Every cached item is checked; keys without "acceptentity" belong to other page data and
        // are ignored.
        Map<String, String> allMap = this.getView().getPageCache().getAll();
        for (Map.Entry<String, String> entry : allMap.entrySet()) {
            if (entry.getKey().contains("acceptentity")) {
                AcceptManageEntity entity = TypeUtils.castToJavaBean(JSONObject.parseObject(entry.getValue()), AcceptManageEntity.class);
                //未标记的资料跳过
                if (HRStringUtils.isEmpty(entity.getIspass())) {
                    continue;
                }
                //只要有反例就不是全正
                if (!HRStringUtils.equals(entity.getIspass(), isPass)) {
                    return false;
                }
            }
        }
        // Reached when every marked item matches, or when nothing is marked at all.
        return true;
    }


    /**
     * 点击通过、不通过、保存按钮后，更新数据
     *
     * @param key          key
     * @param colectDyo    colectDyo
     * @param collection   collection
     * @param ids ids
     */
    private void saveData(String key, DynamicObject colectDyo, DynamicObjectCollection collection, List<Long> ids) {
        // Joins or starts a transaction, so the detail save and the collect update commit or roll
        // back together.
        TXHandle txHandle = TX.required();
        try {
            // An empty collection, for example when the page cache holds no items, skips the
            // detail save but still updates the collect bill.
            if (!CollectionUtils.isEmpty(collection)) {
                IAcceptManageService.getInstance().save(collection);
            }
            // Persists the modifier, modify time and, for pass or unpass, the new accept status
            // set on colectDyo.
            HomCommonRepository.updateDynamicObject("hom_collect", colectDyo);

            String errMsg = getSuccessMsg(key);
            // The parent list is refreshed and notified only when this form was opened from
            // another view; the form closes either way.
            if (this.getView().getParentView() != null) {
                this.getView().getParentView().showSuccessNotification(errMsg);
                this.getView().getParentView().invokeOperation("refresh");
                this.getView().sendFormAction(this.getView().getParentView());
            }
            this.getView().close();
        } catch (Exception exp) {
            LOG.error(exp);
            // Rolls the shared transaction back, shows a generic failure and rethrows, so the
            // workflow task below is never submitted.
            txHandle.markRollback();
            String errMsg = ResManager.loadKDString("操作失败。", "ACCEPTMANAGE_11", "hr-hom-formplugin");
            this.getView().showErrorNotification(errMsg);
            throw new KDException(exp, new ErrorCode(this.getClass().getName(), exp.getMessage()));
        } finally {
            // The handle is closed on both the success and the failure path.
            txHandle.close();
        }

        // 发起工作流
        threadPool.execute(() -> {
            // A plain save submits a task that does nothing, since only pass and unpass move the
            // workflow.
            if (key.equals("btn_pass")
                    || key.equals("btn_unpass")) {
                LOG.info("===AcceptManageActivityPlugin batchConsentTask ids start workflow {}===", ids.toString());
                IActivityDomainService.getInstance().batchConsentTask(ids,ActivityNumberEnum.DATAACCEPTANCE);
                LOG.info("===end workflow ==={}===", ids.toString());

                // Pass uses the check-pass message scene and unpass the check-fail scene, each
                // sent with the committed collect bill.
                if (key.equals("btn_pass")) {
                    LOG.info("===start BTN_PASS sendMessage==={}===", ids.toString());
                    ServiceFactory.getService(ISendMessageService.class)
                            .sendMessageNew(colectDyo,RuleEngineSceneNumberEnum.HOMSCE_CHECK_PASS_MESSAGE);
                    LOG.info("===end BTN_PASS sendMessage==={}===", ids.toString());
                } else {
                    LOG.info("===start BTN_UNPASS sendMessage==={}", ids.toString());
                    ServiceFactory.getService(ISendMessageService.class)
                            .sendMessageNew(colectDyo, RuleEngineSceneNumberEnum.HOMSCE_CHECK_FAIL_MESSAGE);
                    LOG.info("===end BTN_UNPASS sendMessage==={}===", ids.toString());
                }
            }
        });
    }

    /**
     * 返回成功消息结果
     *
     * @param key key
     * @return 成功消息结果
     */
    private String getSuccessMsg(String key) {
        // Pass and unpass share one success text; a key other than the three buttons yields an
        // empty message.
        String msg = "";
        if ("btn_pass".equals(key)) {
            msg = ResManager.loadKDString("操作成功。", "OnbrdBreakupEdit_10", "hr-hom-formplugin");
        }
        if ("btn_unpass".equals(key)) {
            msg = ResManager.loadKDString("操作成功。", "OnbrdBreakupEdit_10", "hr-hom-formplugin");
        }
        if ("btn_save".equals(key)) {
            msg = ResManager.loadKDString("保存成功。", "ACCEPTMANAGE_8", "hr-hom-formplugin");
        }
        return msg;
    }

    /**
     * 点击保存后需要处理的逻辑
     *
     * @param collection 要保存的对象集合
     * @param colectDyo  集合单实体
     */
    private void btnSave(DynamicObjectCollection collection, DynamicObject colectDyo) {

        // Builds a detail record for every cached item with no forced mark, then copies each
        // item's own ispass value over the empty one set by geAcceptDyo.
        Map<String, String> allMap = this.getView().getPageCache().getAll();
        if (!CollectionUtils.isEmpty(allMap)) {
            LOG.info("===btnSave allMap.size:{}", allMap.size());
            for (Map.Entry<String, String> entry : allMap.entrySet()) {
                if (entry.getKey().contains("acceptentity")) {
                    AcceptManageEntity entity = TypeUtils.castToJavaBean(JSONObject.parseObject(entry.getValue()), AcceptManageEntity.class);
                    DynamicObject dyo = geAcceptDyo(entity, "");
                    dyo.set("ispass", entity.getIspass());
                    collection.add(dyo);
                }
            }
        }
        // Save stamps only the modifier and time; acceptstatus stays as it was.
        colectDyo.set("acceptmodifier", RequestContext.get().getCurrUserId());
        colectDyo.set("acceptmodifytime", new Date());

    }

    /**
     * 验收不通过逻辑
     *
     * @param collection 要保存的对象集合
     * @param colectDyo  集合单实体
     */
    private void acceptUnpass(DynamicObjectCollection collection, DynamicObject colectDyo) {
        // Every cached item is forced to "0", whatever mark the user set on it.
        Map<String, String> allMap = this.getView().getPageCache().getAll();
        if (!CollectionUtils.isEmpty(allMap)) {
            LOG.info("===acceptUnpass allMap.size:{}", allMap.size());
            for (Map.Entry<String, String> entry : allMap.entrySet()) {
                if (entry.getKey().contains("acceptentity")) {
                    AcceptManageEntity entity = TypeUtils.castToJavaBean(JSONObject.parseObject(entry.getValue()), AcceptManageEntity.class);
                    DynamicObject dyo = geAcceptDyo(entity, "0");
                    dyo.set("ispass", "0");
                    collection.add(dyo);
                }
            }
        }
        colectDyo.set("acceptmodifier", RequestContext.get().getCurrUserId());
        colectDyo.set("acceptmodifytime", new Date());
        // Status "30" is what later hides the unpass button and makes checkFieldIsPass skip its
        // check.
        colectDyo.set("acceptstatus", "30");


    }

    /**
     * 验收通过逻辑
     *
     * @param collection 要保存的对象集合
     * @param colectDyo  集合单实体
     */
    private void acceptPass(DynamicObjectCollection collection, DynamicObject colectDyo) {
        // Every cached item is forced to "1", overriding any "0" marks the user confirmed past.
        Map<String, String> allMap = this.getView().getPageCache().getAll();
        if (!CollectionUtils.isEmpty(allMap)) {
            LOG.info("===acceptPass allMap.size:{}", allMap.size());
            for (Map.Entry<String, String> entry : allMap.entrySet()) {
                if (entry.getKey().contains("acceptentity")) {
                    AcceptManageEntity entity = TypeUtils.castToJavaBean(JSONObject.parseObject(entry.getValue()), AcceptManageEntity.class);
                    DynamicObject dyo = geAcceptDyo(entity, "1");
                    dyo.set("ispass", "1");
                    collection.add(dyo);
                }
            }
        }
        colectDyo.set("acceptmodifier", RequestContext.get().getCurrUserId());
        colectDyo.set("acceptmodifytime", new Date());
        // Status "20" marks the bill as passed for setVisibleByStatus and getImgAndAttachList.
        colectDyo.set("acceptstatus", "20");
    }

    /**
     * 获取Collect-DynamicObject
     *
     * @return Collect-DynamicObject
     */
    private DynamicObject getCollectDyo() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        long onbrdId = dataEntity.getLong("onboard.id");
        // Queries hom_collect by onboarding id; may return null, which afterDoOperation and
        // confirmCallBack test before use.
        return HomCommonRepository.queryDynamicObject("hom_collect", "", new QFilter[]{new QFilter("onboard", "=", onbrdId)});
    }

    /**
     * 设置属性值
     *
     * @param entity entity
     * @param isPass isPass
     * @return 属性值
     */
    private DynamicObject geAcceptDyo(AcceptManageEntity entity, String isPass) {
        // An item with an accept id is loaded with SELECT_PROPERTIES so saving updates that row;
        // an item without one becomes a new hom_acceptmanagedetail record.
        DynamicObject dyo = null;
        if (entity.getAcceptId() != null) {
            dyo = AcceptManageRepository.generateDynamicObject(entity.getAcceptId(), SELECT_PROPERTIES);
        } else {
            dyo = new DynamicObject(MetadataServiceHelper.getDataEntityType("hom_acceptmanagedetail"));
        }

        // Every property is overwritten from the cached entity, so the record matches the page
        // state regardless of what was stored before.
        dyo.set("collectconfighis", entity.getCollectId());
        dyo.set("onboard", entity.getOnbrdId());
        dyo.set("pagekey", entity.getPageKey());
        dyo.set("fieldKey", entity.getFieldKey());
        dyo.set("ispass", isPass);
        dyo.set("educertid", entity.getEduId());
        dyo.set("recheckstand", entity.getFieldRecheckStand());
        dyo.set("fieldtype", entity.getFieldType());
        dyo.set("fieldname", entity.getFieldName());
        dyo.set("index", entity.getIndex());
        dyo.set("entitykey", entity.getEntityKey());
        dyo.set("entryid", entity.getEntryId());
        return dyo;

    }

    /**
     * 在页面中添加infogroup面板
     */
    private void addPanel() {
        //获取实体方案上的字段信息
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        //历史收集方案id
        long collectConfigHisId = dynamicObject.getLong("collectconfighis.id");
        //入职单ID
        long onbrdId = dynamicObject.getLong("onboard.id");
        //查询收集方案对象
        DynamicObject dataEntity = CollectConfigRepository.queryCollectConfigHisById("", collectConfigHisId);
        //转换到Config实体，使用集聚采集的通用配置接口使用
        InfoGroupConfigEntity infoConfig = ServiceFactory.getService(ICollectService.class).transferDynToEntity(dataEntity, "acceptmanage");

        // Saved detail records are used if any exist; otherwise items come from the collection
        // config.
        List<AcceptManageEntity> acceptlist = getAcceptList(collectConfigHisId, onbrdId, infoConfig);
        // With nothing to check, a tip is shown, the content panels are hidden and the empty page
        // fills the infogroup container instead of item panels.
        if (CollectionUtils.isEmpty(acceptlist)) {
            String msg = ResManager.loadKDString("该待入职人员没有需要验收的资料。", "ACCEPTMANAGE_9", "hr-hom-formplugin");
            this.getView().showTipNotification(msg);
            this.getView().setVisible(Boolean.FALSE, "contentflexpanelap", "flexpanelap5");
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            formShowParameter.getOpenStyle().setTargetKey(INFOGROUP);
            formShowParameter.setFormId("hom_acceptnullpage");
            formShowParameter.setSendToClient(true);
            this.getView().showForm(formShowParameter);
            return;
        }
        //查到有数据，那么构建下样式
        FlexPanelAp allEduPanel = generateEduPanel(INFOGROUP);
        //受理信息
        StyleAdapter head = generateHeadPanel();
        // The head panel is added first so it sits above the item panels in the flex layout.
        allEduPanel.getItems().add(head.getPanelAp());
        //生成图片面板
        generateImgPanel(collectConfigHisId, acceptlist, allEduPanel, infoConfig);
        // Pushes the rebuilt panel metadata to the client; this must follow adding every child so
        // the imgPanel containers exist for their sub-forms.
        this.getView().updateControlMetadata(allEduPanel.getKey(), allEduPanel.createControl());
    }

    /**
     * 按实体生成图片面板
     *
     * @param collectConfigHisId collectConfigHisId
     * @param acceptlist         acceptlist
     * @param allEduPanel        allEduPanel
     * @param infoConfig         infoConfig
     */
    private void generateImgPanel(long collectConfigHisId, List<AcceptManageEntity> acceptlist, FlexPanelAp allEduPanel, InfoGroupConfigEntity infoConfig) {
        // The bill status is passed to every item sub-form so they can match the current accept
        // state.
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        String acceptStatus = dynamicObject.getString("acceptstatus");
        //已入职的单据以查看状态打开明细
        Long onbrdId = dynamicObject.getLong("onboard.id");
        // Queried once and reused for each item, so an enrolled candidate gets every sub-form in
        // VIEW mode.
        boolean enrolled = IOnbrdBillDomainService.getInstance().isEnrolled(onbrdId);
        for (int i = 0; i < acceptlist.size(); i++) {
            // Each item gets its own container "imgPanel"+i; the same key is the sub-form target
            // below, e.g. item 0 opens in imgPanel0.
            StyleAdapter imgPanelStyleAdapter = new PanelApAdatper("imgPanel" + i) {
                @Override
                public void setStyle() {
                    panelAp.setGrow(0);
                    panelAp.setShrink(0);
                    panelAp.setDirection("row");
                    panelAp.setWrap(true);
                }
            };

            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("hom_acceptmanagedetail");
            formShowParameter.setCaption("");
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            formShowParameter.getOpenStyle().setTargetKey("imgPanel" + i);
            formShowParameter.setCustomParam("candidateid",this.getModel().getDataEntity().getLong("onboard.candidate.id"));
            formShowParameter.setCustomParam("onboardid",this.getModel().getDataEntity().getLong("onboard.id"));
            formShowParameter.setCustomParam("config", infoConfig);
            formShowParameter.setCustomParam("collectconfighisid", collectConfigHisId);
            // The item entity itself travels as a custom param; its position i is sent both as
            // "index" and "formid".
            formShowParameter.setCustomParam("acceptentity", acceptlist.get(i)); //实体信息
            formShowParameter.setCustomParam("index", i + "");
            formShowParameter.setCustomParam("acceptstatus", acceptStatus);
            // The sub-form first inherits this form's status, then the enrolled check below may
            // force it to VIEW.
            formShowParameter.setStatus(this.getView().getFormShowParameter().getStatus());
            formShowParameter.setCustomParam("formid", i + "");
            if (enrolled) {
                formShowParameter.setStatus(OperationStatus.VIEW);
            }
            formShowParameter.setSendToClient(true);
            this.getView().showForm(formShowParameter);
            // The panel is added to the main panel's items only after its sub-form is queued; both
            // take effect with updateControlMetadata in addPanel.
            allEduPanel.getItems().add(imgPanelStyleAdapter.getPanelAp());
        }
    }

    /**
     * 受理信息
     *
     * @return head
     */
    private StyleAdapter generateHeadPanel() {
        // The key "flexpanelap1222" must equal the target key below so hom_acceptmanagehead lands
        // inside this full-width row.
        StyleAdapter head = new PanelApAdatper("flexpanelap1222") {
            @Override
            public void setStyle() {
                panelAp.setGrow(0);
                panelAp.setShrink(0);
                panelAp.setWidth(new LocaleString("100%"));
                panelAp.setDirection("row");
            }
        };
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("hom_acceptmanagehead");
        formShowParameter.setCaption("");
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey("flexpanelap1222");
        this.getView().showForm(formShowParameter);
        return head;
    }

    /**
     * 获取acceptList
     *
     * @param collectConfigHisId collectConfigHisId
     * @param onbrdId            onbrdId
     * @param infoConfig         infoConfig
     * @return 获取acceptList
     */
    private List<AcceptManageEntity> getAcceptList(long collectConfigHisId, long onbrdId, InfoGroupConfigEntity infoConfig) {
        //数据中有无结果，有就从数据库中取，没有就从数据方案中取
        List<AcceptManageEntity> acceptlist = transDyoToList(collectConfigHisId, onbrdId);
        // Falls back to the config-derived list only when transDyoToList found nothing, so items
        // already saved win over the config.
        if (CollectionUtils.isEmpty(acceptlist)) {
            acceptlist = getImgAndAttachList(infoConfig);
        }
        return acceptlist;
    }

    /**
     * 获取infoConfig的图片和附件
     *
     * @param infoConfig infoConfig
     * @return infoConfig的图片和附件
     */
    private List getImgAndAttachList(InfoGroupConfigEntity infoConfig) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        long onbrdId = dataEntity.getLong("onboard.id");
        long canidateId = dataEntity.getLong("onboard.candidate.id");
        long collectConfigHisId = dataEntity.getLong("collectconfighis.id");
        //根据验收状态确定是否合格
        String acceptStatus = dataEntity.getString("acceptstatus");

        // Status picks the default mark for new items: "20" gives "1", "30" gives "0", and any
        // other status leaves them unmarked.
        String isPass = "";
        if (acceptStatus.equals("20")) {
            isPass = "1";
        } else if (acceptStatus.equals("30")) {
            isPass = "0";
        }

        //获取到所有的图片及附件
        return IAcceptManageService.getInstance().getImgAndAttachList(infoConfig, onbrdId, canidateId, collectConfigHisId, isPass);
    }


    /**
     * 将已保存的验收明细转换为实体列表
     *
     * @param collectConfigHisId collectConfigHisId
     * @param onbrdId            onbrdId
     * @return List<AcceptManageEntity> acceptlist
     */
    private List<AcceptManageEntity> transDyoToList(long collectConfigHisId, long onbrdId) {
        List<AcceptManageEntity> acceptlist = new ArrayList<>(50);
        //按序号升序查询验收明细
        DynamicObject[] dyos = IAcceptManageService.getInstance().queryByCollectByOnbrd(SELECT_PROPERTIES, onbrdId, "index asc");
        DynamicObject dataEntity = this.getModel().getDataEntity();
        long canidateId = dataEntity.getLong("onboard.candidate.id");
        for (DynamicObject dyo : dyos) {
            String fieldName = dyo.getString("fieldname");
            String fieldKey = dyo.getString("fieldkey");
            String pageKey = dyo.getString("pagekey");
            // fieldtype is stored as a string and parsed here; the int value is passed to the
            // service lookup.
            int fieldType = Integer.parseInt(dyo.getString("fieldtype"));
            String fieldRecheckStand = dyo.getString("recheckstand");
            String isPass = dyo.getString("ispass");
            String entityKey = dyo.getString("entitykey");
            long eduId = dyo.getLong("educertid");
            int index = dyo.getInt("index");
            long id = dyo.getLong("id");
            List<AcceptManageEntity> acceptlistRes = new ArrayList<>(50);
            // The service appends matching image or attachment entities to acceptlistRes, using
            // the saved mark and field identity for this detail row.
            IAcceptManageService.getInstance().queryImgAndAttach(onbrdId, canidateId, collectConfigHisId, isPass, acceptlistRes, fieldName, fieldKey, 0, fieldType, fieldRecheckStand, eduId, entityKey, pageKey);
            // Only the first match is kept and given the stored row id and index; a row with no
            // match is dropped from the page.
            if (acceptlistRes.size() > 0) {
                AcceptManageEntity acceptEntity = acceptlistRes.get(0);
                acceptEntity.setAcceptId(id);
                acceptEntity.setIndex(index);
                acceptlist.add(acceptEntity);
            }
        }
        return acceptlist;
    }

    /**
     * 构造承载资料面板的主面板
     *
     * @return 面板
     */
    private FlexPanelAp generateEduPanel(String panelKey) {
        // Root panel keyed by infogroup that holds the head row and every item panel, wrapping
        // them in a row.
        StyleAdapter mainPanelApt = new PanelApAdatper(panelKey) {

            @Override
            public void setStyle() {
                //设置自动填充，基于基本大小
                panelAp.setGrow(0);
                //设置自动压缩，基于基本大小则设为0
                panelAp.setShrink(0);
                panelAp.setDirection("row");
                panelAp.setWrap(true);
                // The 10px bottom margin separates the materials block from what follows it.
                margin.setBottom("10px");
                panelAp.setJustifyContent("default");
                panelAp.setAlignItems("default");
                panelAp.setAlignContent("default");
            }

        };
        // Only the built panel is returned; its key is reused by addPanel in
        // updateControlMetadata.
        return mainPanelApt.getPanelAp();
    }


}
