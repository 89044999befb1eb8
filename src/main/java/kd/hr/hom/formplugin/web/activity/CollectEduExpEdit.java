/*
 * Manages education experience with a qualification-certificate entry, "expcert", whose rows can
 * be marked as rejected during a collection approval. For the approving form, preOpenForm turns
 * view status into edit so rows can be marked. afterBindData then uses the "fieldConfig" parameter
 * to disable or hide fields and trims the "approvefield" combo to the approvable fields. The
 * "approveon" and "approveoff" operations set a row's isapprove flag and swap its row buttons.
 * After each operation, approveExpCert rebuilds a rejection remark in the page cache and updates
 * the shared "approveList" in the cache of the page named by "basepageid".
 */
package kd.hr.hom.formplugin.web.activity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.util.TypeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hom.common.constant.InfoGroupFieldConstants;
import kd.sdk.hr.hom.common.InfoGroupEntity;

/**
 * Each row uses "isapprove" to record whether it is marked and "approvefield" for a
 * comma-separated list of the rejected field keys.
 */
public final class CollectEduExpEdit extends HRDataBaseEdit {

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        FormShowParameter formShowParameter = e.getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        Boolean approve = (Boolean) formShowParameter.getCustomParam("approve");
        String approveFormId = (String) formShowParameter.getCustomParam("approveFormId");
        // The status is changed only for the approving form opened in view status with approve set
        // to true; the form then opens editable, and afterBindData disables the fields that must
        // stay read-only.
        if (approve != null && approve && OperationStatus.VIEW.equals(status) && "hom_collectapproveing".equals(approveFormId)) {
            formShowParameter.setStatus(OperationStatus.EDIT);
        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Boolean approve = (Boolean) formShowParameter.getCustomParam("approve");
        String approveFormId = (String) formShowParameter.getCustomParam("approveFormId");

        OperationStatus status = formShowParameter.getStatus();
        boolean isAddNew = OperationStatus.ADDNEW.equals(status);
        if (approve != null && approve) {
            // True only while approving through "hom_collectapproveing" for a record that is not
            // being added.
            boolean eduApproveStatus = !isAddNew && "hom_collectapproveing".equals(approveFormId);
            //审批中 & 非新增
            this.getView().setVisible(eduApproveStatus, "approvefield", "approveap");
            // 处理资格证书行级操作按钮情况
            DynamicObjectCollection dynamicObjectCollection = this.getView().getModel()
                    .getDataEntity(true).getDynamicObjectCollection("expcert");
            // Brings each row's buttons in line with its stored isapprove, showing "approveoff" on
            // marked rows and "approveon" on the rest.
            for (int index = 0; index < dynamicObjectCollection.size(); index++) {
                handlerOperationItems(dynamicObjectCollection, index);
            }
            // 处理审批字段列表
            JSONArray infoGroupFieldList = (JSONArray) formShowParameter.getCustomParam("fieldConfig");
            if (infoGroupFieldList != null) {
                Object showapprove = formShowParameter.getCustomParam("showapprove");
                List<String> approveApKeys = new ArrayList<>(16);
                List<String> disableApKeys = new ArrayList<>(16);
                List<String> entryDisableApKeys = new ArrayList<>(16);
                List<String> notVisibleApKeys = new ArrayList<>(16);
                for (Object infoGroupFieldObj : infoGroupFieldList) {
                    // Each JSON element is mapped onto an InfoGroupField bean before its flags are
                    // read.
                    InfoGroupEntity.InfoGroupField infoGroupField = TypeUtils.castToJavaBean(infoGroupFieldObj, InfoGroupEntity.InfoGroupField.class);
                    if (infoGroupField.isFieldApprove()) {
                        approveApKeys.add(infoGroupField.getFieldKey());
                    }
                    // Fields of the "expcert" entry go to the row-level disable list. Header
                    // fields go to the form-level list, except the "expcert" key itself, so the
                    // entry control is never disabled as a whole.
                    if ("expcert".equals(infoGroupField.getEntryNumber())) {
                        entryDisableApKeys.add(infoGroupField.getFieldKey());
                    } else if (!"expcert".equals(infoGroupField.getFieldKey())) {
                        disableApKeys.add(infoGroupField.getFieldKey());
                    }
                    // 显示审批时隐藏不参与审批的字段
                    if (null != showapprove && (Boolean) showapprove && !"expcert".equals(infoGroupField.getFieldKey())
                            && !infoGroupField.isFieldApprove()) {
                        notVisibleApKeys.add(infoGroupField.getFieldKey());
                    }
                }

                // Adding and deleting rows stay available only for a new record or on the reject
                // form "hom_collectapprovereject".
                if (!isAddNew && !"hom_collectapprovereject".equals(approveFormId)) {
                    // 新增按钮隐藏
                    notVisibleApKeys.add("newentry");
                    // 删除按钮隐藏
                    notVisibleApKeys.add("deleteentry");
                }

                if (eduApproveStatus) {
                    // 资格证书不可编辑字段
                    this.getView().setEnable(Boolean.FALSE, -1, entryDisableApKeys.toArray(new String[0]));
                    this.getView().setEnable(Boolean.FALSE, disableApKeys.toArray(new String[0]));
                }
                // 资格证书不可见字段
                this.getView().setVisible(Boolean.FALSE, notVisibleApKeys.toArray(new String[0]));

                // 审批字段下拉项只保留可审批的字段
                MulComboEdit mulComboEdit = this.getControl("approvefield");
                if (mulComboEdit != null) {
                    List<ValueMapItem> comboItems = mulComboEdit.getProperty().getComboItems();
                    List<ComboItem> items = new ArrayList<>(16);
                    // The combo keeps its original order but only the approvable values: items a,
                    // b, c with approvable keys {a, c} become a, c.
                    for (ValueMapItem comboItem : comboItems) {
                        if (approveApKeys.contains(comboItem.getValue())) {
                            ComboItem combo = new ComboItem();
                            combo.setCaption(comboItem.getName());
                            combo.setValue(comboItem.getValue());
                            items.add(combo);
                        }
                    }
                    mulComboEdit.setComboItems(items);
                    // If no field can be rejected, the rejection column and its buttons are hidden
                    // altogether.
                    if (items.isEmpty()) {
                        this.getView().setVisible(Boolean.FALSE, new String[]{"approvefield", "approveap"});
                    }
                }
            }
        } else {
            // 审批字段、审批字段操作列不可见
            this.getView().setVisible(Boolean.FALSE, "approvefield", "approveap");
        }
        // The OCR tip is hidden whenever the approving form is shown, whatever other settings
        // apply.
        if (approve != null && approve && "hom_collectapproveing".equals(approveFormId)) {
            this.getView().setVisible(Boolean.FALSE, "ocrtip");
        }

        // Resets the dirty flag so the setup changes made above do not count as unsaved user
        // edits.
        this.getModel().setDataChanged(false);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        if ("approvefield".equals(key)) {
            IDataModel dataModel = this.getView().getModel();
            // The row is taken from the entry's current row index, so a current row must exist.
            int rowIndex = dataModel.getEntryCurrentRowIndex("expcert");
            DynamicObjectCollection dynamicObjectCollection = dataModel.getDataEntity(true)
                    .getDynamicObjectCollection("expcert");
            DynamicObject dynamicObject = dynamicObjectCollection.get(rowIndex);
            // Clearing all rejected fields also unmarks the row and swaps its button back to
            // "approveon".
            if (HRObjectUtils.isEmpty(dynamicObject.get("approvefield"))) {
                dataModel.setValue("isapprove", false, rowIndex);
                handlerRowsOperationItems(rowIndex);
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate source = (AbstractOperate) args.getSource();
        if ("approveon".equals(source.getOperateKey())) {
            IDataModel dataModel = this.getView().getModel();
            int rowIndex = dataModel.getEntryCurrentRowIndex("expcert");
            DynamicObjectCollection dynamicObjectCollection = dataModel.getDataEntity(true)
                    .getDynamicObjectCollection("expcert");
            DynamicObject dynamicObject = dynamicObjectCollection.get(rowIndex);
            // Marking a row needs at least one selected field; otherwise a tip is shown and the
            // return also skips approveExpCert.
            if (HRObjectUtils.isEmpty(dynamicObject.get("approvefield"))) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择驳回字段", "CollectEduExpEdit_0", "hr-hom-formplugin"));
                return;
            }
            dataModel.setValue("isapprove", true, rowIndex);
            handlerRowsOperationItems(rowIndex);
        } else if ("approveoff".equals(source.getOperateKey())) {
            IDataModel dataModel = this.getView().getModel();
            int rowIndex = dataModel.getEntryCurrentRowIndex("expcert");
            dataModel.setValue("isapprove", false, rowIndex);
            handlerRowsOperationItems(rowIndex);
        }
        // This runs after every operation except the early return above, including operations
        // unrelated to rejection.
        approveExpCert();
    }

    private void approveExpCert() {
        String seq = (String) this.getView().getFormShowParameter().getCustomParam("seq");
        // The key has the form "field" + EXP_CERT_ID + seq, with no suffix when seq is empty; it
        // is the entry's marker in the shared approve list.
        String approveKey = "field" + InfoGroupFieldConstants.EXP_CERT_ID + (HRStringUtils.isEmpty(seq) ? "" : seq);
        DynamicObjectCollection dynamicObjectCollection = this.getView().getModel()
                .getDataEntity(true).getDynamicObjectCollection("expcert");
        // For an empty entry, this returns without touching either cache, so any earlier remark
        // and list entry are kept.
        if (dynamicObjectCollection == null || dynamicObjectCollection.isEmpty()) {
            return;
        }
        boolean isApprove = false;
        StringBuilder remarkSb = new StringBuilder();
        MulComboEdit mulComboEdit = this.getControl("approvefield");
        // Maps each combo value to its localized caption, which is used to build readable remarks.
        Map<String, String> items = new HashMap<>(16);
        if (mulComboEdit != null) {
            List<ValueMapItem> comboItems = mulComboEdit.getProperty().getComboItems();
            for (ValueMapItem comboItem : comboItems) {
                items.put(comboItem.getValue(), comboItem.getName().getLocaleValue());
            }
        }
        String remarkStr = ResManager.loadKDString("不正确；", "CollectEduExpEdit_1", "hr-hom-formplugin");
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            if (Boolean.TRUE.equals(dynamicObject.get("isapprove"))) {
                isApprove = true;
                String approveField = dynamicObject.getString("approvefield");
                // Keys without a caption are skipped. For example, approvefield "a,b" with
                // captions A and B on a row whose certificate type is X gives "X-A、B" followed by
                // the localized suffix.
                String[] split = approveField.split(",");
                List<String> nameList = new ArrayList<>(16);
                for (String key : split) {
                    String name = items.get(key);
                    if (HRStringUtils.isNotEmpty(name)) {
                        nameList.add(name);
                    }
                }
                String remark = dynamicObject.getString("certtype.name") + "-" + String.join("、", nameList);
                remarkSb.append(remark).append(remarkStr);
            }
        }
        // The remark covers every marked row and replaces the previous one under the
        // entry-specific key.
        this.getPageCache().put("entryRemark" + InfoGroupFieldConstants.EXP_CERT_ID, remarkSb.toString());
        List<String> approveFieldList = getApproveEntryFieldList();
        // The marker is removed when no row is marked and added only once when any row is, so the
        // shared list holds no duplicates.
        if (!isApprove) {
            approveFieldList.remove(approveKey);
        }
        if (isApprove) {
            if (!approveFieldList.contains(approveKey)) {
                approveFieldList.add(approveKey);
            }
        }
        putApproveEntryFieldList(approveFieldList);
    }

    private void handlerRowsOperationItems(int rowIndex) {
        DynamicObjectCollection dynamicObjectCollection = this.getView().getModel()
                .getDataEntity(true).getDynamicObjectCollection("expcert");
        handlerOperationItems(dynamicObjectCollection, rowIndex);
    }

    private void handlerOperationItems(DynamicObjectCollection dynamicObjectCollection, int index) {
        // An empty or null collection leaves the buttons untouched; otherwise index must be a
        // valid row.
        if (dynamicObjectCollection == null || dynamicObjectCollection.isEmpty()) {
            return;
        }
        EntryGrid entryGrid = this.getControl("expcert");
        List<String> hideOperationKeys = new ArrayList<>(1);
        List<String> showOperationKeys = new ArrayList<>(1);
        DynamicObject dynamicObject = dynamicObjectCollection.get(index);
        boolean isApprove = dynamicObject.getBoolean("isapprove");
        // Exactly one of "approveon" and "approveoff" is left visible in the row's "approveap"
        // column.
        if (isApprove) {
            hideOperationKeys.add("approveon");
            showOperationKeys.add("approveoff");
            entryGrid.hideOperateItems("approveap", index, hideOperationKeys);
            entryGrid.showOperateItems("approveap", index, showOperationKeys);
        } else {
            showOperationKeys.add("approveon");
            hideOperationKeys.add("approveoff");
            entryGrid.hideOperateItems("approveap", index, hideOperationKeys);
            entryGrid.showOperateItems("approveap", index, showOperationKeys);
        }
    }

    private void putApproveEntryFieldList(List<String> approveList) {
        String basePageId = (String) this.getView().getFormShowParameter().getCustomParam("basepageid");
        // If the base page is not found, the shared list is not written at all.
        IFormView view = this.getView().getView(basePageId);
        if (view != null) {
            // The list is stored comma-joined; getApproveEntryFieldList splits it the same way.
            view.getPageCache().put("approveList", String.join(",", approveList));
        }
    }

    private List<String> getApproveEntryFieldList() {
        List<String> approveList = new ArrayList<>();
        String basePageId = (String) this.getView().getFormShowParameter().getCustomParam("basepageid");
        // A missing base page or an empty cache value both yield an empty, modifiable list.
        IFormView view = this.getView().getView(basePageId);
        if (view != null) {
            String approveStr = view.getPageCache().get("approveList");
            if (HRStringUtils.isNotEmpty(approveStr)) {
                String[] split = approveStr.split(",");
                approveList.addAll(Arrays.asList(split));
            }
        }
        return approveList;
    }
}
