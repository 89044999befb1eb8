/*
 * List of information collection activities that replaces the default hyperlink open with its own
 * routing. A clicked row is re-read from storage, and a record whose onboarding is terminated is
 * blocked. A record still awaiting a template goes through the "BuildCollMatchTempFormStrategy"
 * service. Any other record opens a bill form chosen from the parent list's entity id and the
 * record's status enum. The "donothing_notice" reminder needs at least one selected row; on
 * success it shows a message and refreshes the list. The "tblclose" toolbar item closes the parent
 * view.
 */
package kd.hr.hom.formplugin.web.activity;

import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hom.business.domain.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.ssc.IBuildShowFormStrategyService;
import kd.sdk.hr.hom.common.enums.CollectApproveStatusEnum;
import kd.sdk.hr.hom.common.enums.CollectManageStatusEnum;
import kd.sdk.hr.hom.common.enums.OnbrdStatusEnum;

/**
 * 信息采集活动列表插件
 */
public final class CollectActivityListPlugin extends HRDataBaseList {

    public static final String SET_DEFAULT_TEMPLATE = "setDefaultTemplate";

    /**
     * Cancelling the args stops the platform's own open, so only this routing runs. The record is
     * read by primary key; a null result shows a tip asking the user to refresh.
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        args.setCancel(true);
        BillListHyperLinkClickEvent hyperLinkClickEvent = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
        Object primaryKeyValue = hyperLinkClickEvent.getCurrentRow().getPrimaryKeyValue();
        String selectFields = "approvestatus,collectstatus,onboard.id,onboard.enrollstatus,onboard.ba_em_name,templateresult,collectconfig,collectconfighis,templateresult,submitpro";
        DynamicObject dynamicObject = HomCommonRepository.queryDynamicObjectByPk("hom_collect", selectFields, primaryKeyValue);
        if (dynamicObject == null) {
            this.getView().showTipNotification(ResManager.loadKDString("数据不存在或已被删除，请刷新页面。", "OnbrdInviteOperateListPlugin_24", "hr-hom-formplugin"));
            return;
        }
        boolean setDefaultTemplate = false;
        if (OnbrdStatusEnum.BREAK_UP.toString().equals(dynamicObject.getString("onboard.enrollstatus"))) {
            this.getView().showTipNotification(ResManager.loadKDString("已终止的单据无法查看详情。", "CollectActivityListPlugin_0", "hr-hom-formplugin"));
            return;
        }
        // 待生成信息采集活动
        if ("0".equals(dynamicObject.getString("templateresult")) && dynamicObject.get("collectconfig") == null) {
            IBuildShowFormStrategyService service = (IBuildShowFormStrategyService) ServiceFactory
                    .getService("BuildCollMatchTempFormStrategy");
            Map<String, Object> params = Maps.newHashMapWithExpectedSize(2);
            params.put("bizData", dynamicObject);
            params.put("needShowForm", true);
            FormShowParameter formShowParameter = service.buildFormShowParameter(dynamicObject.getLong("id"), params);
            this.getView().showForm(formShowParameter);
            return;
        }
        String entityId = this.getView().getParentView().getEntityId();
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setPkId(primaryKeyValue);
        String formId = "";
        String candidateName = dynamicObject.getString("onboard.ba_em_name");
        String tabName = String.format(Locale.ROOT,ResManager.loadKDString("信息采集-%s","CollectActivityListPlugin_6","hr-hom-formplugin"), candidateName);
        // Under "hom_collectmanagelist" the form comes from the collect status. Under
        // "hom_collectapprovelist" it comes from the approve status, with an approval caption and
        // "approve" set to "1". For any other parent entity, formId stays empty.
        if ("hom_collectmanagelist".equals(entityId)) {
            formId = CollectManageStatusEnum.valueByStatus(dynamicObject.getString("collectstatus")).getPageId();
        } else if ("hom_collectapprovelist".equals(entityId)) {
            formId = CollectApproveStatusEnum.valueByStatus(dynamicObject.getString("approvestatus")).getPageId();
            tabName=String.format(ResManager.loadKDString("信息审核-%s","CollectActivityListPlugin_6","hr-hom-formplugin"), candidateName);
            billShowParameter.setCustomParam("approve", "1");
        }
        billShowParameter.setCaption(tabName);
        billShowParameter.setFormId(formId);
        // 信息采集活动打开方式 设置为主tab页签
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The page id joins the parent page id, the form id, "_collect_" and the key. For example,
        // parent "P", form "F" and key 42 give "PF_collect_42", so the same record, form and
        // parent always give the same id. setDefaultTemplate is always false here.
        billShowParameter.setPageId(this.getView().getParentView().getPageId() + formId + "_collect_" + primaryKeyValue);
        billShowParameter.setCustomParam(SET_DEFAULT_TEMPLATE, setDefaultTemplate);
        this.getView().showForm(billShowParameter);
    }

    /**
     * Cancels the reminder before it runs when no rows are selected, showing an error that asks
     * the user to select candidates first.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        if (args.getSource() instanceof Donothing) {
            Donothing donothing = (Donothing) args.getSource();
            // 一键提醒
            if ("donothing_notice".equals(donothing.getOperateKey())) {
                ListSelectedRowCollection selectedRows = this.getSelectedRows();
                Object[] pks = selectedRows
                        .stream()
                        .map(ListSelectedRow::getPrimaryKeyValue)
                        .toArray();
                if (HRArrayUtils.isEmpty(pks)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("请先勾选拟入职人员。", "CollectActivityPlugin_9", "hr-hom-formplugin"));
                    args.setCancel(true);
                }
            }
        }
    }

    /**
     * Follow-up runs only when a result exists and reports success. Operation keys map to
     * handlers, and a key without an entry runs an empty action.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        if (HRObjectUtils.isEmpty(operationResult)) {
            return;
        }
        if (!args.getOperationResult().isSuccess()) {
            return;
        }
        Map<String, Runnable> map = new HashMap<>();
        map.put("donothing_notice", this::oneClickNotice);
        map.getOrDefault(args.getOperateKey(), () -> {
        }).run();
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        // 关闭
        if ("tblclose".equals(itemKey)) {
            this.getView().getParentView().invokeOperation("close");
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    /**
     * 一键提醒后续操作
     */
    private void oneClickNotice() {
        this.getView().showSuccessNotification(ResManager.loadKDString("提醒成功", "CollectActivityListPlugin_4", "hr-hom-formplugin"));
        this.getView().invokeOperation("refresh");
    }

}
