/*
 * Drives the dialog that ends onboarding for one or more onboarding persons. The person ids arrive
 * as the custom parameter breakup_onbrd_person_ids. beforeBindData locks the reason field and sets
 * a count tip, propertyChanged unlocks the reason once a breakup type is set, and beforeF7Select
 * limits the reason lookup to that type. On confirm, beforeDoOperation passes the ids to the
 * operation as JSON. afterDoOperation then reads the operation's result map, reloads the bills
 * through IOnbrdBreakupAppService, shows feedback, returns data to the parent and closes the
 * dialog.
 */
package kd.hr.hom.formplugin.web.personmange;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.business.application.service.onbrd.IOnbrdBreakupAppService;
import kd.sdk.hr.ssc.common.util.SSCCommonUtil;

/**
 * hom-formplugin
 * 入职人员终止入职动态表单插件
 *
 */
public final class OnbrdBreakupEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    private static final Log LOG = LogFactory.getLog(OnbrdBreakupEdit.class);

    /**
     * Makes this plugin the F7 listener of the breakupreason field so that beforeF7Select can
     * narrow the reason list; the form must have a control with that key, or the listener call
     * fails.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("btn_confirm");
        BasedataEdit basedataEdit = this.getView().getControl("breakupreason");
        basedataEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        // Only the breakupreason lookup is handled; any other F7 field opens with its default
        // list.
        if(!HRStringUtils.equals("breakupreason", e.getProperty().getName())) {
            return;
        }
        FormShowParameter formShowParameter = e.getFormShowParameter();
        // The cast relies on the lookup opening a list view; the filters below are added to that
        // list's existing filters.
        ListShowParameter showParameter = (ListShowParameter) formShowParameter;

        //入职离职类型过滤
        IDataModel dataModel = this.getModel();
        DynamicObject breakupType = dataModel.getDataEntity().getDynamicObject("breakuptype");
        // With no type chosen, no type filter is added. For example, a selected type with id 1001
        // adds the filter breakuptype = 1001.
        if(!HRObjectUtils.isEmpty(breakupType)){
            long typeId = breakupType.getLong("id");
            QFilter typeFilter = new QFilter("breakuptype", "=", typeId);
            showParameter.getListFilterParameter().getQFilters().add(typeFilter);
        }

        //同一离职类型过滤相同的离职原因
        DynamicObject breakupReason = dataModel.getDataEntity().getDynamicObject("breakupreason");
        // Keeps the reason already chosen out of the list. For example, with reason 42 set, the
        // filter id != 42 is added.
        if(!HRObjectUtils.isEmpty(breakupReason)){
            long reasonId = breakupReason.getLong("id");
            QFilter reasonFilter = new QFilter("id", "!=", reasonId);
            showParameter.getListFilterParameter().getQFilters().add(reasonFilter);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();

        // Only a change of breakuptype is handled; the reason must always stay consistent with the
        // selected type.
        if(HRStringUtils.equals("breakuptype", propertyName)){
            Object newValue = e.getChangeSet()[0].getNewValue();
            Object oldValue = e.getChangeSet()[0].getOldValue();
            DynamicObject breakupType = this.getModel().getDataEntity().getDynamicObject("breakuptype");
            // Clearing the type also clears and locks the reason, because the reason lookup
            // depends on a type.
            if(HRObjectUtils.isEmpty(breakupType)){
                this.getModel().setValue("breakupreason", null);
                this.getView().setEnable(Boolean.FALSE, "breakupreason");
                return;
            }else if(!newValue.equals(oldValue)){
                this.getModel().setValue("breakupreason", null);
            }
            this.getView().setEnable(Boolean.TRUE, "breakupreason");
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        //离职原因默认不可编辑
        this.getView().setEnable(Boolean.FALSE, "breakupreason");

        // Ids are passed in by the opener; a missing or empty list leaves the form's own tip text
        // unchanged.
        List<Long> personIds = (List<Long>) this.getView().getFormShowParameter().getCustomParam("breakup_onbrd_person_ids");
        if(CollectionUtils.isEmpty(personIds)){
            return;
        }

        int personCount = personIds.size();
        // Only a breakup of more than one person rewrites the tip with the count, so three ids
        // give a text showing 3人; a single person keeps the default label.
        if(personCount > 1){
            String labelTips = String.format(Locale.ROOT,
                    ResManager.loadKDString("终止入职后，所选入职人员（%s人）的入职流程将全部终止，且不可撤销。",
                            "OnbrdBreakupEdit_2", "hr-hom-formplugin",
                            new Object[0]),
                    personCount);
            Label lblMsgText = (Label)this.getView().getControl("label_tips");
            lblMsgText.setText(labelTips);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        final FormOperate op = (FormOperate) args.getSource();
        String operateKey = op.getOperateKey();
        // Hands the selected ids to the confirm operation as a JSON variable. A parameter that is
        // not a List becomes an empty list, so the operation gets "[]" and never null.
        if(HRStringUtils.equals(operateKey, "confirm")){
            Object param = this.getView().getFormShowParameter().getCustomParam("breakup_onbrd_person_ids");
            List<Object> breakUpOnbrdBillIds = param instanceof List ? (List)param : Lists.newArrayList();
            op.getOption().setVariableValue("breakUpOnbrdBillIds", SerializationUtils.toJsonString(breakUpOnbrdBillIds));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Runs only after a successful confirm. The operation's custom data must be a string map
        // that carries both result and breakUpOnbrdBillIds.
        if(HRStringUtils.equals(args.getOperateKey(), "confirm") && args.getOperationResult().isSuccess()) {
            Map<String, String> resultMap = args.getOperationResult().getCustomData();
            String result = resultMap.get("result");

            IFormView parentView = this.getView().getParentViewNoPlugin();
            List<DynamicObject> successBillDynamicObjects = new ArrayList<>();

            String breakUpOnbrdBillIds = resultMap.get("breakUpOnbrdBillIds");
            // The bills are reloaded from the ids echoed back by the operation, not from this
            // form's own parameter.
            List<Object> breakUpOnbrdBillIdsList = (List<Object>) SerializationUtils.fromJsonString(breakUpOnbrdBillIds, List.class);
            DynamicObject[] onbrdBillArray = IOnbrdBreakupAppService.getInstance().queryOnbrdBillsForBreakup(breakUpOnbrdBillIdsList);

            List<DynamicObject> allBillDynamicObjects = Lists.newArrayList(onbrdBillArray);
            // A result of "true" counts every reloaded bill as succeeded; any other value passes
            // an empty success list to the feedback page.
            if(HRStringUtils.equals(result, "true")){
                successBillDynamicObjects = allBillDynamicObjects;
            }

            // The feedback page is shown only when the dialog was opened from a list view.
            if(parentView instanceof IListView){
                //列表弹出反馈页面
                IOnbrdBreakupAppService.getInstance().showPageBreakupResult(allBillDynamicObjects, successBillDynamicObjects, this);
            }

            // This non-null return data is what lets the list plugin's closed callback refresh the
            // list.
            Map<String, String> resCallMap = new HashMap<>();
            resCallMap.put("breakup_opkey", "btn_confirm");
            this.getView().returnDataToParent(resCallMap);

            // The parent list is also refreshed directly here, unless
            // SSCCommonUtil.showParameterAppIdIsHstc returns true for this view; sendFormAction
            // then sends the parent's refresh action.
            if(parentView instanceof IListView && !SSCCommonUtil.showParameterAppIdIsHstc(this.getView())) {
                this.getView().getParentView().invokeOperation("refresh");
                this.getView().sendFormAction(this.getView().getParentView());
            }

            // Closing comes last, so the return data is already set when the parent's close
            // callback runs.
            this.getView().close();
        }
    }
}
