/*
 * Serves as the F7 selection list for onboarding bills. Before the list opens it is always pointed
 * at the hom_onbrdinfoquerylist bill form. On each row click, every selected row is named with the
 * employee name from its bill, loaded for all selected ids in one query.
 */
package kd.hr.hom.formplugin.web.personmange;

import java.util.Arrays;
import java.util.EventObject;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.F7SelectedList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.util.HOMObjectUtils;

/**
 * 入职档案 f7 动态表单插件
 */
public final class OnbrdInfoF7ListPlugin extends AbstractFormPlugin
        implements ListRowClickListener {

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // Any other bill form id is replaced, so the list always runs on the query list form.
        ListShowParameter listShowParameter = (ListShowParameter) args.getFormShowParameter();
        String billFormId = listShowParameter.getBillFormId();
        if (!"hom_onbrdinfoquerylist".equals(billFormId)) {
            listShowParameter.setBillFormId("hom_onbrdinfoquerylist");
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BillList billList = this.getView().getControl("billlistap");
        billList.addListRowClickListener(this);
    }

    @Override
    public void listRowClick(ListRowClickEvent evt) {
        F7SelectedList f7SelectedList = (F7SelectedList) this.getView().getControl("f7selectedlistap");
        // A form without the selected-list control has nothing to name, so the click is ignored.
        if (f7SelectedList == null) {
            return;
        }
        ListSelectedRowCollection listSelectedRowCollection =
                evt.getListSelectedRowCollection().getBillListSelectedRowCollection();
        Object[] ids = listSelectedRowCollection.getPrimaryKeyValues();
        if (ids == null || ids.length == 0) {
            return;
        }
        // One query covers all selected ids instead of one lookup per row.
        DynamicObject[] onbrdInfos = IOnbrdBillDomainService.getInstance()
                .findOnbrdBills("ba_em_name", new QFilter[]{new QFilter("id", "in", ids)});
        // Bills are keyed by their Long id; on a duplicate id the later bill wins, so collecting
        // into the map cannot fail on duplicates.
        Map<Object, DynamicObject> onbrdInfoMap = Arrays.stream(onbrdInfos).collect(Collectors.toMap(onbrd -> onbrd.getLong("id"), onbrd -> onbrd,
                (oldValue, newValue) -> newValue));

        for (ListSelectedRow listSelectedRow : listSelectedRowCollection) {
            // The row's key is converted to Long so that it matches the map's Long keys.
            Long id = HOMObjectUtils.getLongValOfCustomParam(listSelectedRow.getPrimaryKeyValue());
            listSelectedRow.setName(onbrdInfoMap.get(id).getString("ba_em_name"));
        }
    }
}
