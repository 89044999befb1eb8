/*
 * Builds and submits a rejection of a collect activity's collected data. On load, it reads a
 * comma-separated list of rejected field tokens and an info-group configuration from the show
 * parameters. It then fills a card entry with one row per affected info group, each holding
 * single-field rows or indexed rows for multi-row groups, with default remarks. Card clicks swap
 * between the single-field sub-entry and an embedded child form whose close callback writes rows
 * back. On confirm, blank remarks cancel; after success it writes a log, group statuses, the
 * activity and a message, then closes the calling views.
 */
package kd.hr.hom.formplugin.web.activity;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.TextAreaProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.common.ISendMessageService;
import kd.hr.hom.common.constant.BaseDataIdConstants;
import kd.hr.hom.common.constant.InfoGroupFieldConstants;
import kd.hr.hom.common.entity.InfoGroupConfigEntity;
import kd.hr.hom.common.enums.CollectLogOperateEnum;
import kd.hr.hom.common.enums.InfoGroupStatusEnum;
import kd.sdk.hr.hom.common.InfoGroupEntity;
import kd.sdk.hr.hom.common.enums.CollectApproveStatusEnum;
import kd.sdk.hr.hom.common.enums.RuleEngineSceneNumberEnum;
import kd.sdk.hr.ssc.common.util.SSCCommonUtil;

/**
 * Form plugin of the reject dialog; it also listens for card clicks on the info-group card entry,
 * which drive syncView.
 */
public final class ApproveRejectPlugin extends HRDataBaseList implements CellClickListener {

    @Override
    public void registerListener(EventObject e) {
        // Registers this plugin as click listener of the info-group cards, so a click reaches
        // cellClick and redraws the detail area for the chosen group.
        super.registerListener(e);
        CardEntry infogroupentity = this.getControl("infogroupentity");
        infogroupentity.addCellClickListener(this);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Only the child form opened by syncView uses this action id, so other closed forms fall
        // through untouched.
        if ("mutilateinfogroup".equals(closedCallBackEvent.getActionId())) {
            CardEntry infogroupentity = this.getControl("infogroupentity");
            // Falls back to the first card when none is selected, so selectRows[0] below has a row
            // to index.
            if (infogroupentity.getSelectRows().length == 0) {
                infogroupentity.selectCard(0);
            }
            int[] selectRows = infogroupentity.getSelectRows();
            DynamicObject dynamicObject = this.getModel().getDataEntity(true).getDynamicObjectCollection("infogroupentity").get(selectRows[0]);
            // The returned collection replaces the card's multi-row entries instead of merging
            // with them, so rows the child form dropped are removed here too.
            dynamicObject.getDynamicObjectCollection("mutilateinfogroup").clear();
            // The child form returns its rows with field names ending in "all"; each one is copied
            // into a new row under the plain names this form uses.
            DynamicObjectCollection entryentityall = (DynamicObjectCollection) closedCallBackEvent.getReturnData();
            entryentityall.forEach(dynamicObjectall -> {
                DynamicObject dynamicObjectParent = dynamicObject.getDynamicObjectCollection("mutilateinfogroup").addNew();
                dynamicObjectParent.set("index", dynamicObjectall.get("indexall"));
                dynamicObjectParent.set("mulifield", dynamicObjectall.get("mulifieldall"));
                dynamicObjectParent.set("mulifieldname", dynamicObjectall.get("mulifieldnameall"));
                dynamicObjectParent.set("remark", dynamicObjectall.get("remarkall"));
            });
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object source = args.getSource();
        // Only the donothing_ok operation is checked; every other operation passes through
        // unchanged.
        if (source instanceof Donothing) {
            Donothing donothing = (Donothing) source;
            if ("donothing_ok".equals(donothing.getOperateKey())) {
                String remark = this.checkRemark();
                // A non-empty text means at least one field still has a blank remark; the
                // operation is cancelled, so afterDoOperation never runs for it.
                if (HRStringUtils.isNotEmpty(remark)) {
                    this.getView().showErrorNotification(String.format(ResManager.loadKDString("请填写驳回原因：%s。", "ApproveRejectPlugin_1", "hr-hom-formplugin", new Object[0]), remark));
                    args.setCancel(true);
                }
            }
        }
    }

    /**
     * 校验驳回原因
     *
     * @return 拼装提示文本
     */
    private String checkRemark() {
        // Stays empty when every remark is filled, which is what lets beforeDoOperation go on.
        String remark = "";
        DynamicObjectCollection infogroupentity = this.getModel().getDataEntity(true).getDynamicObjectCollection("infogroupentity");
        List<String> list = new ArrayList<>();
        infogroupentity.forEach(dynamicObject -> {
            boolean isMultiple = dynamicObject.getBoolean("infogroup.multipleentity");
            // Multi-row groups are grouped by row index so each row gives one bracket. For
            // example, group "Edu", index "1", title "X", with fields A and B blank gives
            // "[Edu-X-A、B]".
            if (isMultiple) {
                DynamicObjectCollection mutilateinfogroup = dynamicObject.getDynamicObjectCollection("mutilateinfogroup");
                // Only rows with a blank remark are kept before grouping, so a row index whose
                // remarks are all filled yields no map entry and no bracket.
                Map<String, List<DynamicObject>> mutilateInfoFieldMap = (Map) mutilateinfogroup.stream().filter(dy -> HRStringUtils.isEmpty(dy.getString("remark")))
                        .collect(Collectors.groupingBy(dy -> dy.getString("index")));
                for (List<DynamicObject> value : mutilateInfoFieldMap.values()) {
                    List<String> fieldStrList = new ArrayList<>();
                    value.forEach((dy) -> {
                        fieldStrList.add(dy.getString("mulifieldname"));
                    });
                    if (!CollectionUtils.isEmpty(fieldStrList)) {
                        String mulRemark = "[" + dynamicObject.getString("infogroupname") + "-" + value.get(0).getString("mulititle") + "-" + String.join("、", fieldStrList) + "]";
                        list.add(mulRemark);
                    }
                }
            } else {
                DynamicObjectCollection singleinfogroup = dynamicObject.getDynamicObjectCollection("singleinfogroup");
                List<String> fieldStrList = new ArrayList<>();
                // A single-row group gives one bracket listing all its blank fields, such as
                // "[Contact-Phone、Email]", or nothing if all have remarks.
                singleinfogroup.stream().filter(dy -> HRStringUtils.isEmpty(dy.getString("singlefieldremark")))
                        .forEach(dy -> {
                            fieldStrList.add(dy.getString("singlefieldname"));
                        });
                if (!CollectionUtils.isEmpty(fieldStrList)) {
                    String singleRemark = "[" + dynamicObject.getString("infogroupname") + "-" + String.join("、", fieldStrList) + "]";
                    list.add(singleRemark);
                }
            }
        });
        if (!CollectionUtils.isEmpty(list)) {
            // Brackets from all groups are joined with "、" in card order, and the result fills the
            // %s of the error notification.
            remark = String.join("、", list);
        }
        return remark;

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();

        if ("donothing_ok".equals(operateKey)) {
            // Stops when an operation result is present and failed; a missing result is treated as
            // success.
            if (!HRObjectUtils.isEmpty(afterDoOperationEventArgs.getOperationResult()) && !afterDoOperationEventArgs.getOperationResult().isSuccess()) {
                return;
            }

            // The activity primary key comes from the show parameter "id"; all four writes below
            // key on it.
            Long id = (Long) this.getView().getFormShowParameter().getCustomParam("id");
            // 生成审核驳回日志
            this.buildRejectLog(id);
            // 生成审核驳回信息项组状态
            this.buildRejectInfoGroupField(id);
            // 修改活动实体审核相关字段
            DynamicObject activityDyn = this.updateActivityStatus(id);
            // 发送消息
            this.sendMessage(activityDyn);
            // Runs last because it closes the parent view, while buildRejectInfoGroupField reaches
            // views of that parent through getBusinessId.
            this.afterOperate();

        }
    }

    /**
     * 生成审核驳回信息项组状态、信息项组字段
     *
     * @param id
     */
    private void buildRejectInfoGroupField(Long id) {
        // Keys are the group number for single-row groups and the group number plus row index for
        // multi-row groups, matching the lookups below.
        Map<String, Long> businessIdMap = this.getBusinessId();
        DynamicObjectCollection infogroupentity = this.getModel().getDataEntity(true).getDynamicObjectCollection("infogroupentity");
        // Loads the existing group-status record of this activity and edits it in place, then
        // writes it back with updateDynamicObject.
        DynamicObject dynamicObject = HomCommonRepository.queryDynamicObject(
                "hom_collectgroupstatus",
                "", new QFilter[]{new QFilter("collectactivity", "=", id)});

        dynamicObject.set("collectactivity", id);
        infogroupentity.forEach((infogroup) -> {
            // Each card's info group must already have an entry in the status record; if none
            // matches, findFirst().get() throws NoSuchElementException and nothing is saved.
            DynamicObject infogroupentry = dynamicObject.getDynamicObjectCollection("infogroupentry").stream().
                    filter(infoGroupDyn -> infoGroupDyn.getLong("infogroup.id") == infogroup.getLong("infogroup.id")).findFirst().get();
            DynamicObjectCollection singleinfogroup = infogroup.getDynamicObjectCollection("singleinfogroup");
            DynamicObjectCollection mutilateinfogroup = infogroup.getDynamicObjectCollection("mutilateinfogroup");
            // Earlier field rows of the group are cleared, so the record ends up holding only the
            // fields of this rejection, and the group status is set to reject.
            infogroupentry.getDynamicObjectCollection("subentryentity").clear();
            infogroupentry.set("infogroupstatus", InfoGroupStatusEnum.REJECT.getStatus());
            if (!CollectionUtils.isEmpty(singleinfogroup)) {
                singleinfogroup.forEach((singleinfo) -> {
                    DynamicObject entryentity = infogroupentry.getDynamicObjectCollection("subentryentity").addNew();
                    entryentity.set("field", singleinfo.get("singlefield"));
                    // Single-field rows of a group all share one business id, the data id stored
                    // under the plain group number.
                    entryentity.set("business", businessIdMap.get(infogroup.getString("infogroup.number")));
                    entryentity.set("remark", singleinfo.get("singlefieldremark"));

                });
            }
            if (!CollectionUtils.isEmpty(mutilateinfogroup)) {
                Map<String, List<DynamicObject>> mutilateinfogroupMap = (Map) mutilateinfogroup.stream()
                        .collect(Collectors.groupingBy((mutilateinfo) -> {
                            return mutilateinfo.getString("index");
                        }));
                for (Map.Entry<String, List<DynamicObject>> stringListEntry : mutilateinfogroupMap.entrySet()) {
                    List<DynamicObject> value = stringListEntry.getValue();
                    value.forEach((mutliinfo) -> {
                        DynamicObject entryentity = infogroupentry.getDynamicObjectCollection("subentryentity").addNew();
                        entryentity.set("field", mutliinfo.get("mulifield"));
                        // Multi-row fields look up the business id with the row index appended to
                        // the group number. For example, group "EDU" at index "2" uses key "EDU2",
                        // the same key getBusinessId stores.
                        entryentity.set("business", businessIdMap.get(infogroup.getString("infogroup.number") + stringListEntry.getKey()));
                        entryentity.set("remark", mutliinfo.get("remark"));

                    });
                }
            }
        });
        HomCommonRepository.updateDynamicObject(
                "hom_collectgroupstatus",
                dynamicObject);
    }

    /**
     * 修改活动
     *
     * @param id
     * @return
     */
    private DynamicObject updateActivityStatus(Long id) {
        // Loads the activity record, sets it rejected with the current user and time as approval
        // modifier, and saves it.
        DynamicObject activityDyn = HomCommonRepository.queryDynamicObjectByPk(
                "hom_collect", "", id);
        activityDyn.set("approvestatus", (CollectApproveStatusEnum.REJECT).getStatus());
        activityDyn.set("approvemodifier", RequestContext.get().getCurrUserId());
        activityDyn.set("approvemodifytime", new Date());
        Calendar calendar = Calendar.getInstance();
        // Field constant 5 is Calendar.DATE, so the new deadline is three days after the current
        // time.
        calendar.add(5, 3);
        activityDyn.set("deadline", calendar.getTime());
        HomCommonRepository.updateDynamicObject(
                "hom_collect", activityDyn);
        return activityDyn;
    }

    /**
     * 发送短信和邮件
     */
    private void sendMessage(DynamicObject activityDyn) {
        // The organisation number and onboarding id of the activity select the message rule for
        // the COLLECT_APPROVE_REJECT scene.
        String buNumber = activityDyn.getString("onboard.org.number");
        Long bizId = activityDyn.getLong("onboard.id");
        Map<String, String> paramMap = new HashMap<>();
        // The activityUrl parameter holds a link that opens this activity in the hom_collect form,
        // built by buildURL.
        paramMap.put("activityUrl", this.buildURL(activityDyn.getLong("id"), "hom_collect"));
        List<String> phoneList = ImmutableList.of(activityDyn.getString("onboard.phone"));
        List<String> emailList = ImmutableList.of(activityDyn.getString("onboard.peremail"));
        // Contacts go under the keys "phone" and "email", each a one-item list taken from the
        // onboarding record.
        Map<String, List<String>> concatMap = new HashMap<>();
        concatMap.put("phone", phoneList);
        concatMap.put("email", emailList);
        ServiceFactory.getService(ISendMessageService.class).sendTextMessage(buNumber, bizId,
                RuleEngineSceneNumberEnum.COLLECT_APPROVE_REJECT, concatMap, paramMap);
    }

    /**
     * 后置操作
     */
    private void afterOperate() {
        IFormView formView = getView();
        // The view that opened this dialog is found in the session by the page id passed as
        // bizParentViewId.
        IFormView parentView = SessionManager.getCurrent().getView((String) this.getView().getFormShowParameter().getCustomParam("bizParentViewId"));
        // Marks the parent model unchanged, so the close invoked on it at the end sees no pending
        // edits.
        parentView.getModel().setDataChanged(false);
        // When SSCCommonUtil reports the app id as hstc, the page above this one gets the form
        // actions, the dialog returns "success" to its parent and closes itself, and the
        // grandparent refresh below is skipped.
        if (SSCCommonUtil.showParameterAppIdIsHstc(getView())) {
            IFormView hstcView = getView().getViewNoPlugin(getView().getFormShowParameter().getParentPageId());
            formView.sendFormAction(hstcView);
            formView.returnDataToParent("success");
            getView().close();
            return;
        }
        // Otherwise the view two levels up, when there is one, is refreshed first and the parent
        // is then closed; each sendFormAction pushes the queued actions of that view to the
        // client.
        IFormView grandParentsView = formView.getParentView().getParentView();
        if (grandParentsView != null) {
            grandParentsView.invokeOperation("refresh");
            formView.sendFormAction(grandParentsView);
        }
        parentView.invokeOperation("close");
        formView.sendFormAction(parentView);
    }

    /**
     * Writes one hom_collectlog record for the rejection, stamped with the current user, time,
     * APPROVE_REJECT type and activity id.
     */
    private void buildRejectLog(Long id) {
        DynamicObjectCollection infogroupentity = this.getModel().getDataEntity(true).getDynamicObjectCollection("infogroupentity");
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hom_collectlog");
        DynamicObject dynamicObject = hrBaseServiceHelper.generateEmptyDynamicObject();
        dynamicObject.set("approve", RequestContext.get().getCurrUserId());
        dynamicObject.set("approvetime", new Date());
        dynamicObject.set("operatetype", CollectLogOperateEnum.APPROVE_REJECT.getOperateType());
        dynamicObject.set("collectactivity", id);
        infogroupentity.forEach((infogroup) -> {
            DynamicObjectCollection singleinfogroup = infogroup.getDynamicObjectCollection("singleinfogroup");
            DynamicObjectCollection mutilateinfogroup = infogroup.getDynamicObjectCollection("mutilateinfogroup");
            // A single-row group adds one log entry, whose sub-rows hold each field with its name
            // and remark.
            if (!CollectionUtils.isEmpty(singleinfogroup)) {
                DynamicObject entryentity = dynamicObject.getDynamicObjectCollection("entryentity").addNew();
                entryentity.set("infogroup", infogroup.get("infogroup"));
                entryentity.set("infogroupname", infogroup.get("infogroupname"));
                entryentity.set("dataid", infogroup.get("dataid"));
                DynamicObjectCollection subentryentity = entryentity.getDynamicObjectCollection("subentryentity");
                singleinfogroup.forEach((singleinfo) -> {
                    DynamicObject subentry = subentryentity.addNew();
                    subentry.set("infogroupfield", singleinfo.get("singlefield"));
                    subentry.set("entryfield", singleinfo.get("singlefieldname"));
                    subentry.set("entryremark", singleinfo.get("singlefieldremark"));

                });
            }
            if (!CollectionUtils.isEmpty(mutilateinfogroup)) {
                Map<String, List<DynamicObject>> mutilateinfogroupMap = (Map) mutilateinfogroup.stream()
                        .collect(Collectors.groupingBy((mutilateinfo) -> {
                            return mutilateinfo.getString("index");
                        }));
                // A multi-row group adds one log entry per row index; dataid and title come from
                // the first row of that index, since all rows of one index share them.
                for (Map.Entry<String, List<DynamicObject>> stringListEntry : mutilateinfogroupMap.entrySet()) {
                    DynamicObject entryentity = dynamicObject.getDynamicObjectCollection("entryentity").addNew();
                    entryentity.set("infogroup", infogroup.get("infogroup"));
                    entryentity.set("infogroupname", infogroup.get("infogroupname"));
                    List<DynamicObject> value = stringListEntry.getValue();
                    entryentity.set("dataid", value.get(0).get("mulidataid"));

                    entryentity.set("mulititle", value.get(0).get("mulititle"));

                    DynamicObjectCollection subentryentity = entryentity.getDynamicObjectCollection("subentryentity");
                    value.forEach((mutliinfo) -> {
                        DynamicObject subentry = subentryentity.addNew();
                        subentry.set("infogroupfield", mutliinfo.get("mulifield"));
                        subentry.set("entryfield", mutliinfo.get("mulifieldname"));
                        subentry.set("entryremark", mutliinfo.get("remark"));

                    });
                }
            }

        });
        // Saved only after every group is added, so the log is written as one record with all its
        // entries.
        hrBaseServiceHelper.saveOne(dynamicObject);

    }

    private String buildURL(Long id, String formId) {
        // Builds "<domain context url>/?pkId=<id>&formId=<formId>"; for id 42 and hom_collect the
        // query is "pkId=42&formId=hom_collect".
        String contentUrl = UrlService.getDomainContextUrl();
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("pkId", String.valueOf(id));
        parameterMap.put("formId", formId);
        // The pairs come from a HashMap, so the order of pkId and formId in the query follows
        // HashMap iteration order. The values are not URL-encoded.
        String paramString = parameterMap.entrySet().stream().map((entry) -> {
            return String.format(Locale.ROOT, "%s=%s", entry.getKey(), entry.getValue());
        }).collect(Collectors.joining("&"));
        return String.format(Locale.ROOT, "%s/?%s", contentUrl, paramString);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Empty rows the model would show by default are removed, so the row count matches the
        // created groups.
        this.getModel().clearNoDataRow();
        // If the card entry already has rows, the form was bound before, and rebuilding would
        // duplicate every group.
        if (!CollectionUtils.isEmpty(this.getModel().getDataEntity(true).getDynamicObjectCollection("infogroupentity"))) {
            return;
        }
        // Without approveList there is nothing to reject, and the form stays empty.
        if (HRObjectUtils.isEmpty(this.getView().getFormShowParameter().getCustomParam("approveList"))) {
            return;
        }
        String approveStr = (String) this.getView().getFormShowParameter().getCustomParam("approveList");
        JSONObject config = (JSONObject) this.getView().getFormShowParameter().getCustomParam("infoGroupConfig");
        // The infoGroupConfig JSON object is turned into an InfoGroupConfigEntity whose group list
        // drives all rows created below.
        InfoGroupConfigEntity infoGroupConfig = TypeUtils.castToJavaBean(config, InfoGroupConfigEntity.class);
        List<String> approveList = Arrays.asList(approveStr.split(","));
        List<Long> fieldIdList = new ArrayList<>();
        Map<String, Set<String>> indexMap = Maps.newHashMapWithExpectedSize(3);
        // 字段标识：第5至24位为字段ID，其后为多行信息组的行索引
        approveList.forEach(approveField -> {
            // Tokens shorter than 24 characters can't hold the field ID and are skipped. A
            // 26-character token gives characters 5 to 23 as field ID and its last 2 characters as
            // row index.
            if (approveField.length() < 24){
                return;
            }
            final String fieldId = approveField.substring(5, 24);
            fieldIdList.add(Long.parseLong(fieldId));
            final String indexStr = approveField.substring(24);
            // Only tokens with characters after position 24 carry a row index; it is added to the
            // index set of that field ID, so repeated tokens add nothing.
            if (HRStringUtils.isNotEmpty(indexStr)) {
                if (indexMap.containsKey(fieldId)) {
                    Set<String> set = indexMap.get(fieldId);
                    set.add(indexStr);
                } else {
                    // The anonymous HashSet subclass creates the set with its first index already
                    // added.
                    indexMap.put(fieldId, new HashSet<String>() {
                        private static final long serialVersionUID = 6150266250976173552L;

                        {
                            add(indexStr);
                        }
                    });
                }
            }

        });
        List<InfoGroupEntity> infoGroupEntityList = new ArrayList<>();
        // Each configured group keeps only the fields named in approveList; groups left with no
        // fields are dropped, so every card row has at least one field.
        infoGroupConfig.getInfoGroupEntityList().forEach(infoGroupEntity -> {
            List<InfoGroupEntity.InfoGroupField> infoGroupFieldList = new ArrayList<>();
            infoGroupEntity.getInfoGroupFieldList().forEach(infoGroupField -> {
                if (fieldIdList.contains(infoGroupField.getFieldId())) {
                    infoGroupFieldList.add(infoGroupField);
                }
            });
            if (CollectionUtils.isEmpty(infoGroupFieldList)) {
                return;
            }
            // The configured group objects are changed in place, so their field lists now hold
            // only the rejected fields.
            infoGroupEntity.setInfoGroupFieldList(infoGroupFieldList);
            infoGroupEntityList.add(infoGroupEntity);
        });
        this.getModel().clearNoDataRow();
        // One card row is created per kept group, in list order, so card row i matches
        // infoGroupEntityList.get(i) everywhere below.
        int[] infogroupentities = this.getModel().batchCreateNewEntryRow("infogroupentity", infoGroupEntityList.size());
        for (int i = 0; i < infogroupentities.length; ++i) {
            this.getModel().setValue("infogroup", infoGroupEntityList.get(i).getInfoGroupId(), infogroupentities[i]);
            this.getModel().setValue("infogroupName",infoGroupEntityList.get(i).getInfoGroupName(), infogroupentities[i]);
        }
        // Only multi-row groups are loaded from hom_bdinfogroup, because only they need a title
        // field for their rows.
        DynamicObject[] infoGroupDynList = HomCommonRepository.queryDynamicObjectByPks(
                "hom_bdinfogroup", "",
                infoGroupEntityList.stream().filter(InfoGroupEntity::isMultipleEntity).map(InfoGroupEntity::getInfoGroupId).toArray());
        Map<Long, Tuple<Long, String>> rejectTitleFieldMap = new HashMap<>();
        Arrays.stream(infoGroupDynList).forEach(infoGroupDyn -> {
            DynamicObjectCollection dynamicObjectCollection = infoGroupDyn.getDynamicObjectCollection("infogroupfield");
            if (dynamicObjectCollection != null && !dynamicObjectCollection.isEmpty()) {
                // The first field of a group flagged approveshow becomes its title field; the map
                // stores that field's id and field number under the group id.
                dynamicObjectCollection.stream()
                        .filter(infogroupfield -> Boolean.TRUE.equals(infogroupfield.getBoolean("approveshow")))
                        .findFirst()
                        .ifPresent(dynamicObject -> {
                            Tuple tuple = rejectTitleFieldMap.put(infoGroupDyn.getLong("id"),
                                    Tuple.create(dynamicObject.getLong("id"), dynamicObject.getString("fieldnumber")));
                        });
            }
        });
        // The parent view keeps the data views of each info group, whose page ids sit in its page
        // cache.
        IFormView parentView = SessionManager.getCurrent().getView((String) this.getView().getFormShowParameter().getCustomParam("bizParentViewId"));
        CardEntry infogroupentity = this.getControl("infogroupentity");
        AtomicInteger index = new AtomicInteger();
        String remarkStr = ResManager.loadKDString("不正确", "ApproveRejectPlugin_0", "hr-hom-formplugin", new Object[0]);
        infoGroupEntityList.forEach(infoGroupEntity -> {
            // Selecting the card makes its row the current parent, so the sub-entry rows created
            // in this pass go under that group.
            infogroupentity.selectCard(index.get());
            this.getModel().clearNoDataRow();
            List<InfoGroupEntity.InfoGroupField> infoGroupFieldList = infoGroupEntity.getInfoGroupFieldList();
            if (infoGroupEntity.isMultipleEntity()) {
                infoGroupFieldList.forEach(infoGroupField -> {
                    // A multi-row group gets one row for each field and each row index recorded
                    // for that field in indexMap.
                    Set<String> indexList = indexMap.get(infoGroupField.getFieldId().toString());
                    indexList.forEach(i -> {
                        // The data view of one row of a multi-row group is found under "entryap"
                        // plus the lowercased group number plus the row index.
                        String groupKey = "entryap" + infoGroupEntity.getInfoGroupNumber().toLowerCase() + i;
                        String groupPageId = parentView.getPageCache().get(groupKey);
                        IFormView groupView = parentView.getView(groupPageId);
                        DynamicObject rowDataEntity = groupView.getModel().getDataEntity();
                        String mulititle = "";
                        Tuple<Long, String> tuple = rejectTitleFieldMap.get(infoGroupEntity.getInfoGroupId());
                        // The row title falls back to the group name when the group has no title
                        // field, the field isn't on the row entity, or its value is blank.
                        if (tuple == null) {
                            mulititle = infoGroupEntity.getInfoGroupName();
                        } else {
                            String fieldKey = tuple.item2;
                            IDataEntityProperty dataEntityProperty = rowDataEntity.getDataEntityType().getProperties().get(fieldKey);
                            if (HRObjectUtils.isEmpty(dataEntityProperty)) {
                                mulititle = infoGroupEntity.getInfoGroupName();
                            } else {
                                if (dataEntityProperty instanceof BasedataProp) {
                                    DynamicObject fieldDy = rowDataEntity.getDynamicObject(fieldKey);
                                    if (!HRObjectUtils.isEmpty(fieldDy)) {
                                        // For the school field, when the chosen school is the
                                        // "other school" base data item and the row has the
                                        // other-school text field, the typed name is used instead
                                        // of the base data name.
                                        if (InfoGroupFieldConstants.EDU_SCHOOLNAME.equals(tuple.item1)
                                                && BaseDataIdConstants.HBSS_COLLEGE_OTHER_SCHOOL.equals(fieldDy.getLong("id"))
                                                && rowDataEntity.getDataEntityType().getProperties().containsKey("entryfield" + InfoGroupFieldConstants.OTHER_SCHOOL)) {
                                            mulititle = rowDataEntity.getString("entryfield" + InfoGroupFieldConstants.OTHER_SCHOOL);
                                        } else {
                                            mulititle = fieldDy.getString("name");
                                        }
                                    }
                                } else {
                                    mulititle = rowDataEntity.getString(fieldKey);
                                }
                                if (HRStringUtils.isEmpty(mulititle)) {
                                    mulititle = infoGroupEntity.getInfoGroupName();
                                }
                            }
                        }
                        // Each default remark is the field name followed by the localized text
                        // loaded above as remarkStr.
                        String remark = infoGroupField.getFieldName() + remarkStr;
                        // For the EXP_CERT_ID field, the remark comes from the row view's page
                        // cache under "entryRemark" plus that id, or is just remarkStr when
                        // nothing is cached there.
                        if (InfoGroupFieldConstants.EXP_CERT_ID.equals(infoGroupField.getFieldId())) {
                            remark = groupView.getPageCache().get("entryRemark" + InfoGroupFieldConstants.EXP_CERT_ID) == null ? remarkStr : groupView.getPageCache().get("entryRemark" + InfoGroupFieldConstants.EXP_CERT_ID);
                        }
                        int[] mutilateinfogroup = this.getModel().batchCreateNewEntryRow("mutilateinfogroup", 1);
                        this.getModel().setValue("index", i, mutilateinfogroup[0]);
                        this.getModel().setValue("mulititle", mulititle, mutilateinfogroup[0]);
                        this.getModel().setValue("mulifield", infoGroupField.getFieldId(), mutilateinfogroup[0]);
                        this.getModel().setValue("mulifieldname", infoGroupField.getFieldName(), mutilateinfogroup[0]);
                        this.getModel().setValue("remark", remark, mutilateinfogroup[0]);
                        // mulidataid keeps the primary key of the row's data entity;
                        // buildRejectLog writes it as dataid.
                        this.getModel().setValue("mulidataid", rowDataEntity.getLong("id"), mutilateinfogroup[0]);

                    });

                });


            } else {
                // A single-row group has one data view, found in the parent page cache under
                // "field" plus the group id.
                String groupKey = "field" + infoGroupEntity.getInfoGroupId();
                String groupPageId = parentView.getPageCache().get(groupKey);
                IFormView groupView = parentView.getView(groupPageId);
                DynamicObject dynamicObject = groupView.getModel().getDataEntity();
                // The data id goes on the card row at index.get(), which matches the card created
                // for this group because rows were created in list order.
                this.getModel().setValue("dataid", dynamicObject.getLong("id"), index.get());
                int[] singleGroupList = this.getModel().batchCreateNewEntryRow("singleinfogroup", infoGroupFieldList.size());
                for (int i = 0; i < singleGroupList.length; i++) {
                    this.getModel().setValue("singlefield", infoGroupFieldList.get(i).getFieldId(), singleGroupList[i]);
                    this.getModel().setValue("singlefieldname", infoGroupFieldList.get(i).getFieldName(), singleGroupList[i]);
                    // Single-field remarks get the same default text: the field name followed by
                    // remarkStr.
                    this.getModel().setValue("singlefieldremark", infoGroupFieldList.get(i).getFieldName() + remarkStr, singleGroupList[i]);

                }
            }
            // Moves to the next card, so the next group's selectCard and dataid target its own
            // row.
            index.getAndIncrement();
        });
        // Leaves the first card selected, as syncView in afterBindData expects.
        infogroupentity.selectCard(0);
    }


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataEntityProperty property = e.getProperty();

        // Only clearing a single-field remark is handled; the old value is written back, so these
        // remarks can't be blanked in the editor.
        if (property instanceof TextAreaProp && "singlefieldremark".equalsIgnoreCase(property.getName())) {
            ChangeData[] changeSet = e.getChangeSet();
            Object newValue = changeSet[0].getNewValue();
            if (HRObjectUtils.isEmpty(newValue)) {

                CardEntry singleinfogroup = this.getControl("singleinfogroup");
                String infogroupentity = this.getPageCache().get("infogroupentity");
                int[] selectRows = singleinfogroup.getSelectRows();
                if (selectRows.length != 0) {
                    // With a selected sub-entry row, setValue works on the current card; otherwise
                    // the card index is taken from the second part of the cached "infogroupentity"
                    // value written by cellClick.
                    this.getModel().setValue("singlefieldremark", changeSet[0].getOldValue(), changeSet[0].getRowIndex());
                } else {
                    String[] s = infogroupentity.split("_");
                    this.getModel().setValue("singlefieldremark", changeSet[0].getOldValue(), changeSet[0].getRowIndex(), Integer.parseInt(s[1]));
                }
            }

        }
    }

    /**
     * Maps each group number, or group number plus row index for multi-row groups, to the primary
     * key of the data entity in the matching parent data view.
     */
    private Map<String, Long> getBusinessId() {
        IFormView parentView = SessionManager.getCurrent().getView((String) this.getView().getFormShowParameter().getCustomParam("bizParentViewId"));
        String childPageId = parentView.getPageCache().get("childPageId");
        parentView.getView(childPageId);
        Map<String, Long> strMap = new HashMap<>();
        DynamicObjectCollection infogroupentity = this.getModel().getDataEntity(true).getDynamicObjectCollection("infogroupentity");
        infogroupentity.forEach((infogroup) -> {
            DynamicObjectCollection singleinfogroup = infogroup.getDynamicObjectCollection("singleinfogroup");
            singleinfogroup.forEach((dynamicObject) -> {
                String pageIdKey = "field" + infogroup.getString("infogroup.id");
                // The key depends only on the group, so every single-field row of a group writes
                // the same entry.
                IFormView viewView = parentView.getView(parentView.getPageCache().get(pageIdKey));
                // A key whose view can't be found is left out, so buildRejectInfoGroupField then
                // sets a null business id for those fields.
                if(viewView!=null){
                    strMap.put(infogroup.getString("infogroup.number"), viewView.getModel().getDataEntity().getLong("id"));
                }
            });
            DynamicObjectCollection mutilateinfogroup = infogroup.getDynamicObjectCollection("mutilateinfogroup");
            mutilateinfogroup.forEach((dynamicObject) -> {
                String pageIdKey = "entryap" + infogroup.getString("infogroup.number").toLowerCase() + dynamicObject.getString("index");
                IFormView viewView = parentView.getView(parentView.getPageCache().get(pageIdKey));
                if(viewView!=null){
                    strMap.put(infogroup.getString("infogroup.number") +dynamicObject.getString("index"), viewView.getModel().getDataEntity().getLong("id"));
                }
            });
        });
        return strMap;
    }

    /**
     * Shows the detail area of the selected card and sets the count label to the number of detail
     * rows.
     */
    private void syncView() {
        CardEntry infogroupentity = this.getControl("infogroupentity");
        CardEntry singleinfogroup = this.getControl("singleinfogroup");

        if (this.getModel().getDataEntity(true).getDynamicObjectCollection("infogroupentity").isEmpty()) {
            return;
        }
        if (infogroupentity.getSelectRows().length == 0) {
            infogroupentity.selectCard(0);
        }
        int[] selectRows = infogroupentity.getSelectRows();
        DynamicObject dynamicObject = this.getModel().getDataEntity(true).getDynamicObjectCollection("infogroupentity").get(selectRows[0]);
        boolean isMultiple = dynamicObject.getBoolean("infogroup.multipleentity");
        int count = 0;
        // Multi-row groups hide the single-field entry and open hom_approvemutilview inside the
        // approvemutilview container. The group's rows and the selected card index are passed to
        // it, and its close triggers closedCallBack with action id "mutilateinfogroup".
        if(isMultiple){
            this.getView().setVisible(Boolean.TRUE, new String[]{"approvemutilview"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"singleinfogroup"});
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            formShowParameter.setCustomParam("mutilateinfogroup", dynamicObject.getDynamicObjectCollection("mutilateinfogroup"));
            formShowParameter.setCustomParam("selectindex", selectRows[0]);
            formShowParameter.setFormId("hom_approvemutilview");
            formShowParameter.getOpenStyle().setTargetKey("approvemutilview");
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "mutilateinfogroup"));
            this.getView().showForm(formShowParameter);
            // For multi-row groups, the label counts field rows across all row indexes, not the
            // number of row indexes.
            count = dynamicObject.getDynamicObjectCollection("mutilateinfogroup").size();
        } else {
            this.getView().setVisible(Boolean.TRUE, new String[]{"singleinfogroup"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"approvemutilview"});
            count = dynamicObject.getDynamicObjectCollection("singleinfogroup").size();
            // Selecting the first single-field row gives propertyChanged a selected row to restore
            // remarks against.
            singleinfogroup.selectCard(0);
        }
        Label countLabel = (Label) this.getControl("count");
        countLabel.setText("(" + count + ")");
    }


    @Override
    public void cellClick(CellClickEvent cellClickEvent) {
        if (cellClickEvent.getSource() instanceof CardEntry) {
            CardEntry cardEntry = (CardEntry) cellClickEvent.getSource();
            if ("infogroupentity".equals(cardEntry.getEntryKey())) {
                // The page cache keeps "previous_current" card indexes; clicking card 1 while it
                // holds "0_2" stores "2_1", and "0_0" stands in when nothing is cached.
                String infogroupentity = this.getPageCache().get("infogroupentity");
                if (HRStringUtils.isEmpty(infogroupentity)) {
                    infogroupentity = "0_0";
                }
                String[] s = infogroupentity.split("_");
                infogroupentity = s[1] + "_" + cardEntry.getSelectRows()[0];
                this.getPageCache().put("infogroupentity", infogroupentity);
                // The detail area is redrawn after each click on a group card.
                syncView();
            }
        }
    }

    @Override
    public void cellDoubleClick(CellClickEvent cellClickEvent) {

    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Shows the detail area for the first card once binding has finished and the rows built in
        // beforeBindData exist.
        syncView();
    }


}
