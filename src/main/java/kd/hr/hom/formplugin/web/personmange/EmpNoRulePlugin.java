/*
 * Fills an employee-number dialog from the onboarding bills whose ids the caller passes, fills in
 * missing numbers in parallel through the coding rule, and lets the user edit them in the grid.
 * Each number produced here is remembered in the page cache as a number-to-bill-id map. When a
 * user overwrites such a number, or closes the dialog, the number is handed back to the rule with
 * RuleCodeUtils.recycleNumber. Edited numbers are checked for duplicates, first inside the grid
 * and then through the onboarding validator. Save and onboard operations pass the bill ids on to
 * the operation and, on success, refresh or confirm the parent view and close the dialog.
 */
package kd.hr.hom.formplugin.web.personmange;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.workflow.engine.impl.util.CollectionUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hom.business.application.service.rule.IOnbrdCommonValidator;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.common.IHomDataMutexService;
import kd.hr.hom.common.constant.EmpNoRuleCodeConstants;
import kd.hr.hom.common.entity.HomCommonWrapper;
import kd.sdk.hr.hom.common.enums.EmployeeNoSchemeEnum;
import kd.sdk.hr.hom.common.utils.RuleCodeUtils;

/**
 * 工号生成规则弹框页面
 */
public final class EmpNoRulePlugin extends HRDataBaseList implements EmpNoRuleCodeConstants {

    private static final Log LOG = LogFactory.getLog(EmpNoRulePlugin.class);

    /**
     * One shared pool serves two kinds of work: number generation, which setNumber waits on, and
     * recycling, which asynRecycleEmpNo starts without waiting.
     */
    private static final ThreadPool THREAD_POOL = ThreadPools.newCachedThreadPool("EmpNoRulePlugin#&", 10, 1000);

    @Override
    public void afterCreateNewData(EventObject event) {
        initDate();
    }

    /**
     * setNumber must run before setRows, because setRows copies ba_em_empnumber from the bill
     * objects that setNumber has just filled in. The tip counts every loaded bill, including bills
     * that already had a number.
     */
    private void initDate() {
        DynamicObject[] dys = getRowsCollection();
        setNumber(dys);
        setRows(dys);
        initVisible();
        Label label = this.getView().getControl("rehiretips");
        label.setText(
                ResManager.loadKDString("本次操作共有{0}位员工已生成工号：", "EmpNoRulePlugin_3", "hr-hom-formplugin", new Object[] {dys == null ? 0 : dys.length}));
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);

        DynamicObjectCollection entryentityDys = getModel().getEntryEntity("entryentity");

        // Index i matches the grid row because the loop walks the entry collection in order, so
        // setEnable locks exactly the number cell of that row.
        for (int i = 0; i < entryentityDys.size(); i++) {
            DynamicObject dynamicObject = entryentityDys.get(i);
            String employeeNoScheme = dynamicObject.getString("onbrdbill.employeenoscheme");
            if (EmployeeNoSchemeEnum.OLD_EMPLOYEE_NO.getValue().equals(employeeNoScheme)) {
                // 工号生成方式为原工号时，工号不可编辑
                getView().setEnable(Boolean.FALSE, i, new String[] {"ba_em_empnumber"});
            }
        }
    }

    private void setRows(DynamicObject[] dys) {
        // With no bills the method returns before removing anything, so the model's default row
        // stays in the grid.
        if (ArrayUtils.isEmpty(dys)) {
            return;
        }
        DynamicObject dataEntity = this.getView().getModel().getDataEntity();
        EntryProp entryProp = (EntryProp) dataEntity.getDataEntityType().getProperties().get("entryentity");
        EntryType entryType = entryProp.getItemType();
        DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection("entryentity");
        // Assumes the new model holds exactly one default row. Removing it keeps that empty row
        // from sitting above the loaded bills.
        rows.remove(0); // 清除默认行；
        Arrays.stream(dys).forEach(dy -> {
            // Each row keeps a reference to the bill object itself, not a copy, so
            // getEntityCollection can later write edited numbers back into these same bills.
            DynamicObject row = new DynamicObject(entryType);
            row.set("onbrdbill", dy);
            row.set("ba_em_empnumber", dy.getString("ba_em_empnumber"));
            rows.add(row);
        });
    }

    private DynamicObject[] getRowsCollection() {
        List<Long> ids = getIds();
        if (CollectionUtil.isEmpty(ids)) {
            return new DynamicObject[0];
        }
        return getRowsCollection(ids);
    }

    private List<Long> getIds() {
        // The ids come from the select_ids custom parameter. Each element must already be a Long,
        // since the cast does no conversion.
        JSONArray keys = (JSONArray) this.getView().getFormShowParameter().getCustomParam("select_ids");
        if (CollectionUtil.isEmpty(keys)) {
            return new ArrayList<>();
        }
        return keys.stream().map(key -> (Long) key).collect(Collectors.toList());
    }

    private DynamicObject[] getRowsCollection(List<Long> ids) {
        // Ordered by effective date, so grid rows follow that date. Generation runs in parallel,
        // though, so the numbers handed out need not follow this order.
        return HomCommonRepository.queryDynamicObjectByPks("hom_onbrdbillbase",
                "", "b_effectivedate asc", ids.toArray(new Object[0]));
    }

    private void initVisible() {
        this.getView().setVisible(Boolean.FALSE, new String[] {"onbrdbill"});
    }

    @Override
    public void propertyChanged(PropertyChangedArgs event) {
        String fieldKey = event.getProperty().getName();
        if (HRStringUtils.equals("ba_em_empnumber", fieldKey)) {
            // Only the first entry of the change set is handled.
            ChangeData change = event.getChangeSet()[0];
            String newNo = (String) change.getNewValue();
            String oldNo = (String) change.getOldValue();
            DynamicObject dy = change.getDataEntity();
            DynamicObject onbrdDy = dy.getDynamicObject("onbrdbill");
            List<DynamicObject> collection = getEntityCollection();
            // The check against stored data runs only when the new value is non-empty and the grid
            // itself has no duplicates, so the user sees at most one duplicate tip per edit.
            if (HRStringUtils.isNotEmpty(newNo) && checkEntityNum(collection)) {
                checkNumber(onbrdDy);
            }
            // Runs even when the new number was reported as a duplicate, so the old generated
            // number is recycled in either case.
            oldNoHand(oldNo, onbrdDy);
        }
    }

    private void setNumber(DynamicObject[] onbrds) {
        if (ArrayUtils.isEmpty(onbrds)) {
            return;
        }
        // 保存回收的工号 <工号，单据ID>
        Map<String, String> recycleMap = new ConcurrentHashMap<>();

        List<Future> futurelist = new ArrayList<>(onbrds.length);
        LOG.info("EmpNoRulePlugin_getNumber_start");
        AtomicBoolean atomicBoolean = new AtomicBoolean(false);

        // match records whether any bill needed a number. The tip further down depends on it.
        boolean match = Arrays.stream(onbrds).anyMatch(dy -> HRStringUtils.isEmpty(dy.getString("ba_em_empnumber")));

        // Only bills without a number are sent to the coding rule. Bills that already carry one
        // keep it and never enter recycleMap.
        Arrays.stream(onbrds).filter(dy -> HRStringUtils.isEmpty(dy.getString("ba_em_empnumber")))
                .forEach(dy -> {
                    // Each task runs with the caller's RequestContext. It builds an empty
                    // hom_employeeno object pointing at the bill and asks the rule for a single
                    // code.
                    Future<String> future = THREAD_POOL.submit(() -> {
                        List<String> codeList = new ArrayList<>(1);
                        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hom_employeeno");
                        DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
                        dynamicObject.set("onbrdbill", dy);

                        RuleCodeUtils.codeRuleHandler(dynamicObject, codeList, 1, 1);

                        // When no rule matches, the task returns a blank and leaves the bill's
                        // number empty, so the user must type it in.
                        if (CollectionUtil.isEmpty(codeList)) {
                            return " ";
                        }

                        // Several worker threads write the flag, the bill fields and recycleMap,
                        // which is why the flag is atomic and the map is concurrent. futurelist is
                        // touched only by the calling thread.
                        atomicBoolean.set(true);
                        dy.set("ba_em_empnumber", codeList.get(0));
                        recycleMap.put(codeList.get(0), dy.getString("id"));
                        return codeList.get(0);
                    }, RequestContext.get());
                    futurelist.add(future);
                });

        // Waits for every task. The first failure is logged and rethrown as a RuntimeException,
        // which ends setNumber before the cache is written.
        for (Future future : futurelist) {
            try {
                future.get();
            } catch (InterruptedException exception) {
                LOG.error("EmpNoRulePlugin.setNumber_InterruptedException", exception);
                throw new RuntimeException(exception);
            } catch (ExecutionException exception) {
                LOG.error("EmpNoRulePlugin.setNumber_ExecutionException", exception);
                throw new RuntimeException(exception);
            }
        }
        LOG.info("EmpNoRulePlugin_getNumber_end");
        // Example: three bills, two of them empty, and the rule yields nothing, so the tip is
        // shown. If even one bill gets a number, no tip is shown, even though the other bill stays
        // empty.
        if (!atomicBoolean.get() && match) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("未匹配到工号生成规则，须手动填写工号。", "EmpNoRulePlugin_5", "hr-hom-formplugin", new Object[0]));
        }

        // 生成的编号和员工入职单id放进缓存里，方便编号手工改动时回收原编号
        HRPageCache pageCache = new HRPageCache(this.getView());
        pageCache.put("recycleMap", recycleMap);
        pageCache.put("oldno", recycleMap.keySet());
    }

    /**
     * 手动改工号时，校验工号是否重复.
     */
    public void checkNumber(DynamicObject onbrdDy) {
        // Only the edited bill is validated here. Duplicates inside the grid were already ruled
        // out by checkEntityNum.
        Set<String> numlist = checkDataBase(new ArrayList<>(Collections.singletonList(onbrdDy)));
        if (CollectionUtil.isNotEmpty(numlist)) {
            // A Set prints as "[A, B]", and the substring strips the brackets, leaving "A, B" for
            // the message.
            String msg = numlist.toString();
            this.getView().showTipNotification(ResManager.loadKDString("{0}的工号已重复，请调整。", "EmpNoRulePlugin_1", "hr-hom-formplugin",
                    new Object[] {msg.substring(1, msg.length() - 1)}));
        } else {
            IPageCache pageCache = this.getPageCache();
            // checkDataBase stores warnings under the bill id and removes them when a check yields
            // none, so the text shown comes from this check.
            String warnMsg = pageCache.get(onbrdDy.getString("id"));
            if (StringUtils.isNotBlank(warnMsg)) {
                this.getView().showTipNotification(warnMsg);
            }
        }
    }

    // 对编号手工修改字段的进行额外处理
    public void oldNoHand(String oldNo, DynamicObject onbrdDy) {
        HRPageCache cache = new HRPageCache(this.getView());
        Map<String, String> map = cache.get("recycleMap", Map.class);

        if (Objects.isNull(map) || CollectionUtil.isEmpty(map.keySet())) {
            return;
        }

        Set<String> numSet = map.keySet();
        // Numbers typed by hand, or numbers the bill already had on loading, are not in the map
        // and are never recycled.
        if (!numSet.contains(oldNo)) {
            // 编号表中找不到就不进去回收
            return;
        }

        String billId = onbrdDy.getString("id");
        // String.valueOf turns whatever value type comes back from the cache into text for the
        // comparison with the bill id.
        String dyId = String.valueOf(map.get(oldNo));
        // Example: map {E001 -> 100}. Bill 100 changes E001 to E002, so E001 is recycled and
        // removed from the map. If a different bill had held E001, nothing would happen.
        if (HRStringUtils.equals(billId, dyId)) {
            List<Long> ids = new ArrayList<>(1);
            ids.add(Long.valueOf(dyId));
            // The bill is reloaded by id so the recycle call gets a fresh bill rather than the
            // grid's edited copy.
            Map<Long, DynamicObject> onbrdBillMap = getOnbrdBillMap(ids);

            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hom_employeeno");
            DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
            dynamicObject.set("onbrdbill", onbrdBillMap.get(Long.valueOf(dyId)));

            RuleCodeUtils.recycleNumber(dynamicObject, oldNo);

            map.remove(oldNo);
        }
        // The map is written back so the removal persists for later edits and for recycling on
        // close.
        cache.put("recycleMap", map);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate op = (FormOperate) args.getSource();
        String operateKey = op.getOperateKey();
        if (HRStringUtils.equals("donothing_save", operateKey) || HRStringUtils.equals("donothing_onbor", operateKey)) {
            // Called only for its side effect: it copies the grid numbers into the bill objects
            // before the operation runs.
            getEntityCollection();
            List<Long> onbrdIds = getIds();
            if (HRCollUtil.isNotEmpty(onbrdIds)) {
                // The ids are passed as a JSON string in the onbrdIds option variable, so the
                // operation works on the same bills that were loaded.
                op.getOption().setVariableValue("onbrdIds", SerializationUtils.toJsonString(onbrdIds));
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if (HRStringUtils.equals("donothing_save", args.getOperateKey()) && args.getOperationResult() != null
                && args.getOperationResult().isSuccess()) {
            this.getView().getPageCache().remove("recycleMap");
            // The parent is refreshed so its list shows the saved numbers.
            this.getView().getParentView().invokeOperation("refresh");
            this.getView().getParentView().showSuccessNotification(
                    ResManager.loadKDString("保存成功。", "EmpNoRulePlugin_2", "hr-hom-formplugin", new Object[0]));
            // Sends the actions queued on the parent view in this same response, before the dialog
            // closes.
            this.getView().sendFormAction(this.getView().getParentView());
            this.getView().close();
        }
        if (HRStringUtils.equals("donothing_onbor", args.getOperateKey()) && args.getOperationResult() != null
                && args.getOperationResult().isSuccess()) {
            this.getView().getPageCache().remove("recycleMap");
            // The onboard operation differs from save: instead of refreshing, it triggers the
            // parent's doconfirm operation.
            this.getView().getParentView().invokeOperation("doconfirm");
            this.getView().sendFormAction(this.getView().getParentView());
            this.getView().close();
        }
    }

    /**
     * 工号生成规则关闭时，回收编号.
     */
    public void cancel() {
        // Collects the numbers as they stand in the grid now, so only numbers still held by their
        // original bill get recycled.
        List<DynamicObject> collection = getEntityCollection();
        HRPageCache cache = new HRPageCache(getView());
        Map<String, String> map = cache.get("recycleMap", Map.class);
        asynRecycleEmpNo(collection, map);
    }

    /**
     * 获取表格获取工号字段，到时候对这个字段做处理
     */
    public List<DynamicObject> getEntityCollection() {
        DynamicObjectCollection entryEntity = this.getView().getModel().getEntryEntity("entryentity");
        return entryEntity.stream()
                .map(dy -> {
                    DynamicObject obrd = dy.getDynamicObject("onbrdbill");
                    // Mutates the referenced bill object, so the number a user edits in the grid
                    // becomes visible on the bill for validation and recycling.
                    obrd.set("ba_em_empnumber", dy.getString("ba_em_empnumber"));
                    return obrd;
                }).collect(Collectors.toList());
    }

    /**
     * 异步回收编号
     */
    public void asynRecycleEmpNo(List<DynamicObject> collection, Map<String, String> map) {
        // Nothing to do without rows or without generated numbers, for example when every bill
        // already had a number.
        if (CollectionUtil.isEmpty(collection) || HRObjectUtils.isEmpty(map) || map.isEmpty()) {
            return;
        }
        List<Long> ids = collection.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
        // The bills are loaded in the calling thread, before the task starts, and the task only
        // reads the resulting map.
        Map<Long, DynamicObject> onbrdBillMap = getOnbrdBillMap(ids);
        THREAD_POOL.execute(() ->
                collection.stream().forEach(dy -> {
                    // Example: map {E001 -> 100}. Bill 100 still showing E001 gets E001 recycled.
                    // A bill edited to E005 finds no map entry and is skipped.
                    String emId = map.get(dy.getString("ba_em_empnumber"));
                    if (HRStringUtils.equals(dy.getString("id"), emId)) {
                        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hom_employeeno");
                        DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
                        dynamicObject.set("onbrdbill", onbrdBillMap.get(dy.getLong("id")));

                        RuleCodeUtils.recycleNumber(dynamicObject, dy.getString("ba_em_empnumber"));
                    }
                }));
    }

    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        // 释放锁
        IHomDataMutexService.getInstance().batchRelease(getIds(), "hom_personwaitonbrd", "getempno");
        cancel();
    }

    /**
     * 校验分录中是否存在重复工号
     */
    private boolean checkEntityNum(List<DynamicObject> collection) {
        if (CollectionUtil.isEmpty(collection)) {
            // An empty grid counts as having no duplicates, so the caller goes on.
            return true;
        }
        List<String> identicalName = getIdenticalName(collection);
        if (CollectionUtil.isNotEmpty(identicalName)) {
            String msg = identicalName.toString();
            this.getView().showTipNotification(ResManager.loadKDString("{0}的工号已重复，请调整。", "EmpNoRulePlugin_1", "hr-hom-formplugin",
                    new Object[] {msg.substring(1, msg.length() - 1)}));
            return false;
        }
        return true;
    }

    /**
     * 校验数据库中是否存在重复编号,并判断是否需要提醒
     */
    private Set<String> checkDataBase(List<DynamicObject> collection) {

        if (CollectionUtil.isEmpty(collection)) {
            return new HashSet<>(0);
        }
        // 使用校验类进行校验
        AtomicInteger num = new AtomicInteger();
        // Each bill is used as both source and business data and gets a running index as its row
        // number, so validator messages can be tied back to rows.
        List<HomCommonWrapper> rowDataWrapperList = collection.stream()
                .map(entity -> new HomCommonWrapper(entity, entity, num.getAndIncrement(), this, null))
                .collect(Collectors.toList());

        IOnbrdCommonValidator onbrdCommonValidator = IOnbrdCommonValidator.getInstance();
        // The duplicate-number check runs first, then the number format check. Both record errors
        // and warnings on the wrappers rather than throwing.
        onbrdCommonValidator.judgeEmployeenoIfDuplicate(rowDataWrapperList);
        onbrdCommonValidator.validNumber(rowDataWrapperList);

        IPageCache pageCache = getPageCache();
        // Only the first queued warning of each row is kept, keyed by bill id.
        Map<Long, String> warningMap = rowDataWrapperList.stream()
                .filter(rowData -> rowData.getWarningMsgs() != null && rowData.getWarningMsgs().peek() != null)
                .collect(Collectors.toMap(rowData -> rowData.getBizData().getLong("id"),
                        rowData -> rowData.getWarningMsgs().element().toString()));

        for (DynamicObject dynamicObject : collection) {
            String warnMsg = warningMap.get(dynamicObject.getLong("id"));
            if (StringUtils.isNotBlank(warnMsg)) {
                pageCache.put(dynamicObject.getString("id"), warnMsg);
            } else {
                pageCache.remove(dynamicObject.getString("id"));
            }
        }

        // Returns the names of rows that have at least one error. Being a Set, two rows with the
        // same name show up once.
        return rowDataWrapperList.stream().filter(rowData -> rowData.getErrorMsgNum() > 0)
                .map(rowData -> rowData.getBizData().getString("ba_em_name")).collect(Collectors.toSet());
    }

    /**
     * 获取工号相同的人员名称列表，用于提示.
     */
    private List<String> getIdenticalName(List<DynamicObject> onbrds) {
        if (CollectionUtil.isEmpty(onbrds)) {
            return new ArrayList<>(0);
        }
        // Empty numbers are filtered out, so blank rows never count as duplicates of each other.
        Map<String, List<DynamicObject>> listMap = onbrds.stream()
                .filter(dy -> HRStringUtils.isNotEmpty(dy.getString("ba_em_empnumber")))
                .collect(Collectors.groupingBy(dy -> dy.getString("ba_em_empnumber")));
        List<String> list = new ArrayList<>();
        // Example: A and B both hold E1 and C holds E2, so the groups are E1 -> [A, B] and E2 ->
        // [C], and the result is [A, B].
        listMap.forEach((key, value) -> {
            if (!CollectionUtil.isNotEmpty(value) || value.size() <= 1) {
                return;
            }
            getName(list, value);
        });
        return list;
    }

    private void getName(List<String> list, List<DynamicObject> dys) {
        if (CollectionUtil.isEmpty(dys)) {
            return;
        }
        dys.stream().forEach(dy -> list.add(dy.getString("ba_em_name")));
    }

    public Map<Long, DynamicObject> getOnbrdBillMap(List<Long> ids) {
        DynamicObject[] dys = getRowsCollection(ids);
        if (ArrayUtils.isEmpty(dys)) {
            return new HashMap<>(0);
        }
        // Keyed by bill id, which the primary key query makes unique, so toMap meets no duplicate
        // keys.
        return Arrays.stream(dys).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy));
    }
}
