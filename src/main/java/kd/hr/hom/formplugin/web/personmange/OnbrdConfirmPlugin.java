/*
 * Drives the confirm-onboarding and confirm-check-in actions of an HR onboarding list. After the
 * list's doconfirm or btn_confirmcheckin operation succeeds, it loads the selected onboarding
 * bills and runs the submiteffect operation on hom_personwaitonbrd to collect a message for each
 * bill. It then adds its own status check and a certificate-count check, and opens one of three
 * modal forms: single, partial count or multi. Each form reports back through closedCallBack under
 * its action id, which routes to the matching handler. The multi handler locks the bills, runs
 * submiteffect for real and shows a result page, while per-bill check results pass between steps
 * through the page cache entry "checkResultMap".
 */
package kd.hr.hom.formplugin.web.personmange;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hom.business.application.service.impl.onbrd.OnbrdCommonAppServiceImpl;
import kd.hr.hom.business.application.service.impl.onbrd.OnbrdConfirmAppServiceImpl;
import kd.hr.hom.business.application.service.impl.rule.OnbrdConfirmValidatorService;
import kd.hr.hom.business.application.service.rule.IOnbrdConfirmValidatorService;
import kd.hr.hom.business.application.service.utils.OnbrdConfirmCheckinUtil;
import kd.hr.hom.business.domain.service.common.IHomDataMutexService;
import kd.hr.hom.common.enums.SynchStatusEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * 确认入职List插件
 */
public final class OnbrdConfirmPlugin extends HRDataBaseList {

    private static final Log LOG = LogFactory.getLog(OnbrdConfirmPlugin.class);
    /**
     * Key of the confirm-onboarding operation; it is also the operation name used for locking and
     * the operate_key value in the final submiteffect call.
     */
    private static final String OPCODE_DOCONFIRM = "doconfirm";
    /**
     * This and the next constant are the map keys under which each export row records whether the
     * bill can be confirmed and, if not, why.
     */
    private static final String EXCEL_FIELD_IFCANDOCONFIRM = "ifCanDoConfirm";
    private static final String EXCEL_FIELD_CANNOTCONFIRMREASON = "canNotConfirmReason";

    /**
     * Runs only for the two confirm keys. A result that is present and failed stops here, while a
     * missing result counts as success and still opens the confirm flow.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (HRStringUtils.equals(OPCODE_DOCONFIRM, operateKey) || HRStringUtils.equals("btn_confirmcheckin", operateKey)) {
            if (!HRObjectUtils.isEmpty(afterDoOperationEventArgs.getOperationResult()) && (!afterDoOperationEventArgs.getOperationResult().isSuccess())){
                return;
            }
            showOnBrdConfirmPage(operateKey);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // The action id is the one given to CloseCallBack when the child form was opened, so it
        // names the form that just closed.
        String actionId = closedCallBackEvent.getActionId();
        Object childViewDataObject = closedCallBackEvent.getReturnData();
        // A child form closed without returning data ends the flow here.
        if (Objects.isNull(childViewDataObject)) {
            return;
        }
        // operateKey stays null except on the wait-check-in and exception-check-in lists, where it
        // becomes btn_confirmcheckin so later forms use the check-in captions; any other list gets
        // the default confirm-onboarding captions.
        String operateKey = null;
        IFormView view = this.getView();
        if (view instanceof IListView) {
            String billFormId = ((IListView) view).getBillFormId();
            if ("hom_waitcheckin".equals(billFormId) ||  "hom_exceptioncheckin".equals(billFormId)) {
                operateKey = "btn_confirmcheckin";
            }
        }
        switch (actionId) {
            case "hom_onbrdconfirmsingle":
                doCallBackOnbrdConfirmSingle(childViewDataObject, operateKey);
                break;
            case "hom_onbrdconfirmcount":
                doCallBackOnbrdConfirmCount(childViewDataObject, operateKey);
                break;
            case "hom_onbrdconfirmmulti":
                doCallBackOnbrdConfirmMulti(childViewDataObject, operateKey);
                break;
            default:
                break;
        }
    }

    /**
     * 批量确认入职 回调处理
     * @param childViewDataObject
     */
    private void doCallBackOnbrdConfirmMulti(Object childViewDataObject, String operateKey) {
        // Only a DynamicObjectCollection returned by the multi form is acted on; after the result
        // page is shown, the list is refreshed so changed statuses appear.
        if (childViewDataObject instanceof DynamicObjectCollection) {
            DynamicObjectCollection dynamicObjectCollection = (DynamicObjectCollection) childViewDataObject;
            showOnBrdResultPage(dynamicObjectCollection, operateKey);
            getView().invokeOperation("refresh");
        }
    }

    /**
     * 部分人员满足条件时的确认 回调处理
     *
     * @param childViewDataObject
     */
    private void doCallBackOnbrdConfirmCount(Object childViewDataObject, String operateKey) {
        // Expects a map from the count form holding "fitIds", the ids that passed the checks, and
        // "allperson", the total selected; the total is passed on so the multi form can show how
        // many will be skipped.
        if (childViewDataObject instanceof Map) {
            Map<String, Object> childViewDataMap = (Map<String, Object>) childViewDataObject;
            Object fitIds = childViewDataMap.get("fitIds");
            if (fitIds instanceof List) {
                Integer countSelected = Integer.valueOf(childViewDataMap.get("allperson").toString());
                showOnBrdConfirmPageWithMultiData(countSelected, (List<Object>) fitIds, operateKey);
            }
        }
    }

    /**
     * 单人确认入职 回调处理
     *
     * @param childViewDataObject
     */
    private void doCallBackOnbrdConfirmSingle(Object childViewDataObject, String operateKey) {
        // Two return shapes are handled. A "result" of "success" shows the success notice and
        // returns without refreshing; otherwise an explicit isSuccess of false shows failReason,
        // and anything else, including a missing isSuccess, counts as success, and both of these
        // paths refresh the list.
        Map<String, Object> resultMap = (Map<String, Object>) childViewDataObject;
        if (resultMap.get("result") != null && HRStringUtils.equals(resultMap.get("result").toString(), "success")) {
            String msg = ResManager.loadKDString("操作成功，入职人员信息同步中。", "OnbrdConfirmPlugin_30", "hr-hom-formplugin", new Object[0]);
            this.getView().showSuccessNotification(msg);
            return;
        }
        Boolean isSuccess = (Boolean) resultMap.get("isSuccess");
        if (isSuccess != null && !isSuccess) {
            String failReason = String.valueOf(resultMap.get("failReason"));
            this.getView().showErrorNotification(failReason);
        } else {
            String msg = ResManager.loadKDString("操作成功，入职人员信息同步中。", "OnbrdConfirmPlugin_30", "hr-hom-formplugin", new Object[0]);
            this.getView().showSuccessNotification(msg);
        }
        getView().invokeOperation("refresh");
    }

    /**
     * 展示 确认入职界面
     *
     * @param operateKey
     */
    private void showOnBrdConfirmPage(String operateKey) {
        // 查询要入职人员的入职信息
        IFormView formView = getView();
        // Only a list view has selected rows; on any other view nothing happens.
        if (formView instanceof IListView) {
            IListView listview = (IListView) formView;
            ListSelectedRowCollection selectedRows = listview.getSelectedRows();
            if (HRCollUtil.isEmpty(selectedRows)) {
                this.getView().showErrorNotification(ResManager.loadKDString("请选择要入职的人员。", "OnbrdConfirmPlugin_0", "hr-hom-formplugin", new Object[0]));
                return;
            }
            // Primary keys come back as Object and are turned into Long through their string form.
            Long[] onbrdIdArray = Arrays.stream(selectedRows.getPrimaryKeyValues()).map(pkId -> Long.valueOf(pkId.toString())).toArray(Long[]::new);
            // The bills are loaded again here, so an empty array means none of the selected ids
            // could be found.
            DynamicObject[] onbrdBillInfos = new OnbrdConfirmAppServiceImpl().getOnbrdBillsForShowPage(onbrdIdArray);
            if (HRArrayUtils.isEmpty(onbrdBillInfos)) {
                this.getView().showErrorNotification(ResManager.loadKDString("数据库中找不到对应记录。", "OnbrdConfirmPlugin_1", "hr-hom-formplugin", new Object[0]));
                return;
            }
            dealOnBrdConfirmPageWithMultiData(onbrdBillInfos, operateKey);
        }
    }

    /**
     * 处理判断要入职的人员信息
     *
     * @param onbrdBillInfos
     * @param operateKey
     */
    private void dealOnBrdConfirmPageWithMultiData(DynamicObject[] onbrdBillInfos, String operateKey) {
        // operate_key carries the caller's key, onlyvalidate is set to true, and the right and
        // data-permission checks are skipped; the result of this call is read only for its error
        // and validation messages.
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("confirmcount", "confirmcount");
        operateOption.setVariableValue("operate_key", operateKey);
        operateOption.setVariableValue("onlyvalidate", String.valueOf(true));
        operateOption.setVariableValue("ishasright","true");
        operateOption.setVariableValue("skipCheckDataPermission","true");
        OperationServiceImpl operationService = new OperationServiceImpl();
        // The ids keep the order of onbrdBillInfos.
        Object[] ids = Arrays.stream(onbrdBillInfos).map(onbrdBillInfo -> onbrdBillInfo.getLong("id")).toArray();

        OperationResult operationResult = operationService.localInvokeOperation("submiteffect", "hom_personwaitonbrd", ids, operateOption);

        List<Object> fitIds = new ArrayList<>(onbrdBillInfos.length);
        Map<Long, Optional<String>> checkResultMap = Maps.newHashMapWithExpectedSize(onbrdBillInfos.length);

        // When a bill has several messages, the merge function keeps the first one for that id.
        Map<Long, String> idToErrorMsgMaps = operationResult.getAllErrorOrValidateInfo().stream()
                .collect(Collectors.toMap(errorOrValidateInfo -> (Long)errorOrValidateInfo.getPkValue(), IOperateInfo::getMessage, (k1 ,k2) -> k1));
        // Every bill gets an entry: an Optional holding its message when validation failed, or an
        // empty one when it passed, and its iseligibleonboard field is set to match.
        for (DynamicObject onbrdBillInfo : onbrdBillInfos) {
            long pkid = onbrdBillInfo.getLong("id");
            if (idToErrorMsgMaps.containsKey(pkid)){
                checkResultMap.put(pkid, Optional.of(idToErrorMsgMaps.get(pkid)));
                onbrdBillInfo.set("iseligibleonboard", false);
            } else {
                checkResultMap.put(pkid, Optional.empty());
                onbrdBillInfo.set("iseligibleonboard", true);
            }
        }
        // 检测 确认入职/报到 的入职信息，获取报错详情
        statusCheck(onbrdBillInfos, checkResultMap);

        // The results are cached as JSON so getExportDataListWithConfirmCount can read the reasons
        // again when building export rows; this must happen before showOnBrdConfirmPageWithCount
        // runs.
        getView().getPageCache().put("checkResultMap", JSONObject.toJSONString(checkResultMap));

        // 校验证书数量
        IOnbrdConfirmValidatorService onbrdConfirmValidatorService = new OnbrdConfirmValidatorService();
        // The certificate check is given the number of selected bills, not the number that passed,
        // and when it fails fitIds stays empty.
        boolean checkCert = onbrdConfirmValidatorService.checkCertCountForOnbrdConfirm(getView(), onbrdBillInfos.length, operateKey);
        if (checkCert) {
            // Ids are collected from a HashMap, so their order may differ from the selection
            // order.
            for (Map.Entry<Long, Optional<String>> entry : checkResultMap.entrySet()) {
                if (!entry.getValue().isPresent()) {
                    fitIds.add(entry.getKey());
                }
            }
        }

        // A single bill that fails the certificate check stops here. With several bills the flow
        // goes on with an empty fitIds, so the count form opens showing every bill as not fitting.
        if (!checkCert && onbrdBillInfos.length == 1) {
            return;
        }
        //  单人确认入职
        if (onbrdBillInfos.length == 1 && fitIds.size() == 0) {
            // One bill that did not fit: its recorded reason, or an empty detail if there is none,
            // is shown in a message box.
            long pkid = onbrdBillInfos[0].getLong("id");
            Optional<String> msgOptional = checkResultMap.getOrDefault(pkid, Optional.empty());
            String msg = msgOptional.orElse("");
            showMessage(getView(), ResManager.loadKDString("不满足条件", "OnbrdStartUpAppServiceImpl_3", "hr-hom-business", new Object[0]), msg, new ConfirmCallBackListener());
        } else if (onbrdBillInfos.length == 1 && fitIds.size() == 1) {
            // The single form reports back under hom_onbrdconfirmsingle.
            new OnbrdConfirmAppServiceImpl().showOnBrdConfirmPageWithOneData(getView(), onbrdBillInfos[0], new CloseCallBack(this, "hom_onbrdconfirmsingle"), operateKey);

        } else if (onbrdBillInfos.length > fitIds.size()) {
            // Examples: 3 selected with 2 fitting gives 3 > 2, so the count form lists both
            // groups. 3 selected with 3 fitting falls to the else branch and opens the multi form
            // directly.
            showOnBrdConfirmPageWithCount(onbrdBillInfos, fitIds, operateKey);
        } else {
            showOnBrdConfirmPageWithMultiData(onbrdBillInfos.length, fitIds, operateKey);
        }
    }

    /**
     * 在客户端弹出带详情的提示信息
     *
     * @param view
     * @param msg
     * @param detail
     * @param callBack 回调接口
     */
    public void showMessage(IFormView view, String msg, String detail, ConfirmCallBackListener callBack) {
        // The client action payload is built by hand so a detail text can go with the message;
        // messageType is always Default.
        Map<String, Object> jo = new HashMap<>();
        jo.put("msg", msg);
        jo.put("detail", detail);
        jo.put("messageType", MessageTypes.Default);
        // With a listener, its id is sent to the client and the serialized listener is stored in
        // the page cache under "ConfirmCallBackListener." followed by that id.
        if (callBack != null) {
            jo.put("id", callBack.getCallBackId());
            IPageCache cache = view.getService(IPageCache.class);
            cache.put("ConfirmCallBackListener." + callBack.getCallBackId(), SerializationUtils.toJsonString(callBack));
        }
        view.getService(IClientViewProxy.class).addAction("showMessage", jo);
    }

    /**
     * 对 入职信息状态 进行校验
     *
     * @param onbrdBills
     */
    private void statusCheck(DynamicObject[] onbrdBills, Map<Long, Optional<String>> checkResultMap) {
        // Runs after the validation results are in. It overwrites the entry of any bill whose
        // enrollstatus isn't WAIT_ONBRD or whose synchstatus isn't SYNCH_WAIT, so such a bill is
        // marked unfit even if validation passed; bills that pass keep their earlier result.
        Arrays.stream(onbrdBills).forEach(onbrdBill -> {
            // 单据状态为可确认入职 & 同步状态为待同步 才可以进行操作
            if (!OnbrdStatusEnum.WAIT_ONBRD.getValue().equals(onbrdBill.getString("enrollstatus"))
                    || !SynchStatusEnum.SYNCH_WAIT.getValue().equals(onbrdBill.getString("synchstatus"))) {
                checkResultMap.put(onbrdBill.getLong("id"),
                        Optional.of(ResManager.loadKDString("只能对入职状态为“入职流程中”且入职同步结果为“未同步”的单据操作“确认入职”。",
                                "OnbrdConfirmPlugin_33", "hr-hom-formplugin", new Object[0])));
            }
        });
    }

    /**
     * 多人确认
     *
     * @param onbrdBillInfos
     * @param fitIds
     */
    private void showOnBrdConfirmPageWithCount(DynamicObject[] onbrdBillInfos, List<Object> fitIds, String operateKey) {
        // 弹出表单
        Integer fitPersonCount = fitIds.size();
        // The custom params carry the fit, unfit and total counts. For example, 5 selected with 3
        // fitting sends fitperson 3, nofitperson 2 and allperson 5, plus the fit ids, which the
        // form returns to doCallBackOnbrdConfirmCount.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("hom_onbrdconfirmcount");
        formShowParameter.setCustomParam("fitperson", fitPersonCount);
        formShowParameter.setCustomParam("nofitperson", onbrdBillInfos.length - fitPersonCount);
        formShowParameter.setCustomParam("allperson", onbrdBillInfos.length);
        formShowParameter.setCustomParam("fitIds", fitIds);

        List<HRExportHeadObject> headDataList = OnbrdConfirmCheckinUtil.getHeadDataListWithConfirmCount();
        formShowParameter.setCustomParam("headdatalist", headDataList);

        // The export rows are built while the cached check results still exist. The cache entry is
        // removed right after, so nothing later in this flow can read it.
        List<Map<String, Object>> templateExportDataList = getExportDataListWithConfirmCount(onbrdBillInfos, operateKey);
        getView().getPageCache().remove("checkResultMap");
        formShowParameter.setCustomParam("exportdatalist", templateExportDataList);
        // The check-in key sets both the caption and the excel name to the check-in text;
        // otherwise only the excel name is set.
        if ("btn_confirmcheckin".equals(operateKey)) {
            String name = ResManager.loadKDString("确认报到", "OnbrdConfirmPlugin_28", "hr-hom-formplugin", new Object[0]);
            formShowParameter.setCustomParam("excelname",name);
            formShowParameter.setCaption(name);
        } else {
            formShowParameter.setCustomParam("excelname", ResManager.loadKDString("确认入职", "OnbrdConfirmPlugin_6", "hr-hom-formplugin", new Object[0]));
        }
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "hom_onbrdconfirmcount"));
        getView().showForm(formShowParameter);
    }

    /**
     * 确认入职页面 批量入职
     *
     * @param countSelected
     * @param fitIds
     * @param operateKey
     */
    private void showOnBrdConfirmPageWithMultiData(int countSelected, List<Object> fitIds, String operateKey) {
        // nofitnum is the selected count minus the fit count; for example, 5 selected and 3
        // fitting gives 2.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("hom_onbrdconfirmmulti");
        formShowParameter.setCustomParam("fitIds", fitIds);
        // Only the check-in key sets a caption; otherwise the form keeps its own.
        if ("btn_confirmcheckin".equals(operateKey)) {
            formShowParameter.setCaption(ResManager.loadKDString("批量确认报到", "OnbrdConfirmPlugin_29", "hr-hom-formplugin", new Object[0]));
        }
        formShowParameter.setCustomParam("nofitnum", countSelected - fitIds.size());
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "hom_onbrdconfirmmulti"));
        getView().showForm(formShowParameter);
    }

    /**
     * @param onbrdBillInfos 已选入职信息集合
     * @return 导出用的入职信息数据集
     */
    private List<Map<String, Object>> getExportDataListWithConfirmCount(DynamicObject[] onbrdBillInfos, String operateKey) {
        // One export row is built per selected bill, in selection order.
        List<Map<String, Object>> exportdatalist = new ArrayList<>(onbrdBillInfos.length);
        // Reads the JSON written by dealOnBrdConfirmPageWithMultiData. When it is absent the map
        // stays empty, so every row gets a null reason.
        String checkResults = getView().getPageCache().get("checkResultMap");
        Map<Long, String> checkResultMap = new HashMap<>(onbrdBillInfos.length);
        if (checkResults != null) {
            checkResultMap = JSONObject.parseObject(checkResults, Map.class);
        }
        for (DynamicObject onbrdBillInfo : onbrdBillInfos) {
            String canNotConfirmReason = checkResultMap.get(onbrdBillInfo.getLong("id"));
            Map<String, Object> personInfoMap = convertDynamicObjectToMapForExcel(onbrdBillInfo, operateKey, canNotConfirmReason);
            exportdatalist.add(personInfoMap);
        }
        return exportdatalist;
    }

    /**
     * 将入职信息转换为导出用的字段映射
     *
     * @param onbrdBillInfo
     * @return
     */
    private Map<String, Object> convertDynamicObjectToMapForExcel(DynamicObject onbrdBillInfo, String operateKey, String canNotConfirmReason) {
        // If the conversion throws, the error is logged and the row starts from an empty map, so
        // it holds only the fields added below.
        Map<String, Object> onbrdBillInfoMap = new HashMap<>();
        try {
            onbrdBillInfoMap = HRDynamicObjectUtils.convertDynamicObjectToMap(onbrdBillInfo);
        } catch (Exception exception) {
            LOG.error(exception);
        }
        // The localized name and a yyyy/MM/dd date replace their raw values; a null date leaves
        // whatever the conversion produced.
        onbrdBillInfoMap.put("ba_em_name", onbrdBillInfo.getLocaleString("ba_em_name").getLocaleValue());
        Date effectDate = onbrdBillInfo.getDate("b_effectivedate");
        if (Objects.nonNull(effectDate)) {
            onbrdBillInfoMap.put("b_effectivedate", HRDateTimeUtils.format(effectDate, "yyyy/MM/dd"));
        }
        onbrdBillInfoMap.put("candidatenumber", onbrdBillInfoMap.get("candidatenumber"));
        String iseligibleonboard = onbrdBillInfo.getBoolean("iseligibleonboard") ? ResManager.loadKDString("是", "OnbrdConfirmPlugin_31", "hr-hom-formplugin", new Object[0])
                : ResManager.loadKDString("否", "OnbrdConfirmPlugin_32", "hr-hom-formplugin", new Object[0]);
        onbrdBillInfoMap.put("iseligibleonboard", iseligibleonboard);

        // A non-blank reason marks the row as not confirmable and records the reason, while a null
        // or blank one marks it confirmable. In both branches iseligibleonboard gets the same yes
        // or no text as ifCanDoConfirm.
        if (StringUtils.isNotBlank(canNotConfirmReason)) {
            String msg = ResManager.loadKDString("否", "OnbrdConfirmPlugin_32", "hr-hom-formplugin", new Object[0]);
            onbrdBillInfoMap.put(EXCEL_FIELD_IFCANDOCONFIRM, msg);
            onbrdBillInfoMap.put(EXCEL_FIELD_CANNOTCONFIRMREASON, canNotConfirmReason);
            onbrdBillInfoMap.put("iseligibleonboard", msg);
        } else {
            String msg = ResManager.loadKDString("是", "OnbrdConfirmPlugin_31", "hr-hom-formplugin", new Object[0]);
            onbrdBillInfoMap.put(EXCEL_FIELD_IFCANDOCONFIRM, ResManager.loadKDString("是", "OnbrdConfirmPlugin_31", "hr-hom-formplugin", new Object[0]));
            onbrdBillInfoMap.put("iseligibleonboard", msg);
        }
        return onbrdBillInfoMap;
    }

    /**
     * 展示确认入职弹出框 确认操作结果
     *
     * @param dynamicObjectCollection 选中的入职信息
     */
    private void showOnBrdResultPage(DynamicObjectCollection dynamicObjectCollection, String operateKey) {

        // The list stays empty when the collection is empty, when locking or the certificate check
        // fails, or when the operation throws; after a throw, the result page still opens with
        // zero rows.
        List<Map<String, Object>> operationResultList = new ArrayList<>();
        if (!HRObjectUtils.isEmpty(dynamicObjectCollection)) {
            // 1.是否能获取到互斥锁
            List<Long> onbrdBillIds = dynamicObjectCollection.stream().map(onbrdBill -> onbrdBill.getLong("id")).collect(Collectors.toList());
            IHomDataMutexService homDataMutexService = IHomDataMutexService.getInstance();
            // Each bill is locked on hom_onbrdinfo for doconfirm, and the returned map tells which
            // ids were locked.
            Map<Long, Boolean> batchRequireResult = homDataMutexService.batchRequire(onbrdBillIds, "hom_onbrdinfo", OPCODE_DOCONFIRM);
            List<Long> failLockIds = batchRequireResult.entrySet().stream().filter(entry -> !entry.getValue()).map(Map.Entry::getKey).collect(Collectors.toList());
            List<Long> successLockIds = batchRequireResult.entrySet().stream().filter(Map.Entry::getValue).map(Map.Entry::getKey).collect(Collectors.toList());
            // The finally block releases only the ids locked here, including on the early returns
            // below.
            try {
                // 1.1 若 存在无法获取到互斥锁的情况 则提示用户，可能已经被其他人操作
                if (!CollectionUtils.isEmpty(failLockIds)) {
                    // If any bill is already locked, the mutex message is shown and no bill is
                    // confirmed, not even the ones locked here.
                    new OnbrdCommonAppServiceImpl().showMutexMsgWithOnbrdBill(getView(), failLockIds, ResManager.loadKDString("确认入职", "OnbrdConfirmPlugin_5", "hr-hom-formplugin", new Object[0]));
                    return;
                }
                // 2.是否能获取到足够证书
                Object[] onbrdBillSimpleInfoList = dynamicObjectCollection.stream().map(dynamicObject -> dynamicObject.getLong("id")).distinct().toArray(Object[]::new);
                // Returning here also skips the result page.
                if (!new OnbrdConfirmValidatorService().checkCertCountForOnbrdConfirm(getView(), onbrdBillSimpleInfoList.length, operateKey)) {
                    return;
                }

                // Unlike the earlier call, onlyvalidate isn't set here and operate_key is fixed to
                // doconfirm.
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue("operate_key", OPCODE_DOCONFIRM);
                operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
                operateOption.setVariableValue("skipCheckDataPermission","true");
                OperationServiceImpl operationService = new OperationServiceImpl();
                OperationResult operationResult = operationService.localInvokeOperation("submiteffect", "hom_personwaitonbrd", onbrdBillSimpleInfoList, operateOption);
                // The per-bill results come back Base64-serialized in the custom data under
                // "operation_result"; without that entry the list stays empty.
                Map<String, String> customData = operationResult.getCustomData();
                if (customData != null && customData.get("operation_result") != null) {
                    operationResultList = (List<Map<String, Object>>) SerializationUtils.deSerializeFromBase64(customData.get("operation_result"));
                }
            } catch (Exception exception) {
                LOG.error("OnbrdConfirmPlugin showOnBrdResultPage invoke error.", exception);
            } finally {
                homDataMutexService.batchRelease(successLockIds, "hom_onbrdinfo", OPCODE_DOCONFIRM);
            }
        }
        // Counts the successes and replaces each boolean isSuccess with the localized yes or no
        // text for display. For example, 5 rows with 3 true give 3 successes and 2 failures.
        int successOpCount = 0;
        for (Map<String, Object> operationResult : operationResultList) {
            if (Boolean.parseBoolean(operationResult.get("isSuccess").toString())) {
                successOpCount++;
                operationResult.put("isSuccess", ResManager.loadKDString("是", "OnbrdConfirmPlugin_31", "hr-hom-formplugin", new Object[0]));
            } else {
                operationResult.put("isSuccess", ResManager.loadKDString("否", "OnbrdConfirmPlugin_32", "hr-hom-formplugin", new Object[0]));
            }
        }


        String successOperation = ResManager.loadKDString("操作成功", "OnbrdConfirmPlugin_14", "hr-hom-formplugin", new Object[0]);
        String failOperation = ResManager.loadKDString("操作失败", "OnbrdConfirmPlugin_15", "hr-hom-formplugin", new Object[0]);
        // The failure count is the total number of rows minus the successes.
        FormShowParameter formShowParameter = new OnbrdConfirmAppServiceImpl().showOnBrdResultPage(successOpCount, successOperation,
                operationResultList.size() - successOpCount, failOperation, operationResultList);
        getView().showForm(formShowParameter);
    }
}
