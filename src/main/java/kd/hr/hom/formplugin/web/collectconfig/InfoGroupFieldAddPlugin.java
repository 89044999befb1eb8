/*
 * Dialog for choosing fields to add to an info group. beforeBindData lists the group's fields in
 * the "infogroupfieldentity" grid, leaving out those the opener says are already present.
 * refreshFlex copies the grid's selected rows into the "fieldselectentity" card entry and shows
 * their count in "labelap2". It runs after loading, after every cell click and after "clear".
 * Clicking a card deselects its field in the grid. Submit returns the chosen field ids, together
 * with the opener's "selRow", to the parent.
 */
package kd.hr.hom.formplugin.web.collectconfig;

import com.alibaba.fastjson.JSONArray;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Button;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * @Description 新增信息组字段界面插件
 */
public final class InfoGroupFieldAddPlugin extends HRDynamicFormBasePlugin implements CellClickListener {

    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // The opener must pass "infoGroupId" as a Long and "infoGroupFieldId" as a JSONArray of
        // Longs, or these casts fail.
        Long infoGroupId = (Long)customParams.get("infoGroupId");
        JSONArray infoGroupFieldId = (JSONArray)customParams.get("infoGroupFieldId");
        List<Long> infoGroupFieldIdList =
                Arrays.stream(infoGroupFieldId.toArray()).map((obj) -> {
                    return (Long)obj;
                }).collect(Collectors.toList());
        // Setting the group on row 0 of "infogroupentity" loads the referenced group, whose
        // "infogroupfield" collection supplies the candidate fields read next.
        this.getModel().setValue("infogroup", infoGroupId, 0);
        DynamicObjectCollection dynamicObjectCollection = (this.getModel().getDataEntity(true)
            .getDynamicObjectCollection("infogroupentity")).get(0).getDynamicObject("infogroup")
                .getDynamicObjectCollection("infogroupfield");
        List<Long> ids = dynamicObjectCollection.stream()
                .map((dynamicObject) -> dynamicObject.getLong("id")).collect(Collectors.toList());
        // removeAll drops every id already in the group. For example, group fields 1, 2, 3 with 2
        // passed in leave 1 and 3.
        ids.removeAll(infoGroupFieldIdList);
        // Both entries are emptied, and blank rows are cleared, so the grid holds only the rows
        // created below and no stale cards remain.
        this.getModel().deleteEntryData("infogroupfieldentity");
        this.getModel().deleteEntryData("fieldselectentity");
        this.getModel().clearNoDataRow();
        // With no candidates left, both entries stay empty and refreshFlex is skipped, so the
        // counter label keeps its current text.
        if (CollectionUtils.isEmpty(ids)) {
            return;
        }
        int[] infogroupfieldentity =
                this.getModel().batchCreateNewEntryRow("infogroupfieldentity", ids.size());
        // Created row i receives ids.get(i), so the grid follows the order of the group's field
        // collection.
        IntStream.range(0, infogroupfieldentity.length)
                .forEach((index) -> this.getModel().setValue("infogroupfield", ids.get(index),
                    infogroupfieldentity[index]));
        // Nothing is selected yet, so this sets the count to 0 and leaves the card entry empty.
        this.refreshFlex();
    }

    /**
     * Registered on both the grid and the card entry. Only card clicks change the selection, but
     * every click ends in refreshFlex, so the cards and the counter always match the grid's
     * current selection.
     */
    public void cellClick(CellClickEvent cellClickEvent) {
        if (cellClickEvent.getSource() instanceof CardEntry) {
            CardEntry source = (CardEntry)cellClickEvent.getSource();
            String key = source.getKey();
            if ("fieldselectentity".equals(key)) {
                EntryGrid infogroupfield = this.getControl("infogroupfieldentity");
                DynamicObject field =
                    (DynamicObject)this.getModel().getValue("fieldselect", cellClickEvent.getRow());
                int[] selectRows = infogroupfield.getSelectRows();
                // 取消选中被点击的字段，保留其余已选行
                int[] result =
                        IntStream.range(0, selectRows.length)
                                .filter((index) -> field.getLong("id")
                                        != ((DynamicObject)this.getModel().getValue("infogroupfield",
                                            selectRows[index])).getLong("id"))
                                .map((index) -> selectRows[index])
                                .toArray();
                if (result.length != 0) {
                    // selectRows needs a focus row, so the first remaining row is used. If nothing
                    // remains, clearEntryState removes the selection instead.
                    infogroupfield.selectRows(result, result[0]);
                } else {
                    infogroupfield.clearEntryState();
                }
            }
        }

        this.refreshFlex();
    }

    public void cellDoubleClick(CellClickEvent cellClickEvent) {
    }

    /**
     * Rebuilds the card entry from the grid selection. It sets the counter, deletes all cards,
     * then creates one card per selected row, in selection order, holding that row's field.
     */
    private void refreshFlex() {
        EntryGrid entryGrid = this.getControl("infogroupfieldentity");
        int[] selectRows = entryGrid.getSelectRows();
        Label labelap2 = this.getControl("labelap2");
        String infoGroupFieldAddPlugin = ResManager.loadKDString("已选字段", "InfoGroupFieldAddPlugin_0", "hr-hom-formplugin");
        // For example, three selected rows give the text 已选字段（3）.
        labelap2.setText(infoGroupFieldAddPlugin + "（" + selectRows.length + "）");
        this.getModel().deleteEntryData("fieldselectentity");
        this.getModel().clearNoDataRow();
        if (selectRows.length == 0) {
            return;
        }
        int[] fieldselectentities =
                this.getModel().batchCreateNewEntryRow("fieldselectentity", selectRows.length);
        IntStream.range(0, fieldselectentities.length)
                .forEach((index) -> this.getModel().setValue("fieldselect",
                    this.getModel().getValue("infogroupfield", selectRows[index]),
                    fieldselectentities[index]));
    }

    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("submit","vectorap");
        EntryGrid entryGrid = this.getControl("infogroupfieldentity");
        entryGrid.addCellClickListener(this);
        EntryGrid fieldselectentity = this.getControl("fieldselectentity");
        fieldselectentity.addCellClickListener(this);
        Label clear = this.getControl("clear");
        // "clear" is a Label, so it raises click rather than beforeClick; the click handler below
        // deals with it.
        clear.addClickListener(this);
    }

    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        if (evt.getSource() instanceof Button) {
            Button button = (Button)evt.getSource();
            if ("submit".equals(button.getKey())) {
                DynamicObjectCollection fieldselectentity =
                    this.getModel().getDataEntity(true).getDynamicObjectCollection("fieldselectentity");
                // The ids follow the card order, which mirrors the grid selection;
                // "fieldselect.id" reads the id of the referenced field.
                List<Long> collect =
                    (List)fieldselectentity.stream()
                            .map((dynamicObject) -> dynamicObject.getLong("fieldselect.id"))
                            .collect(Collectors.toList());
                Map<String, Object> map = new HashMap(2);
                map.put("collect", collect);
                // "selRow" is passed back unchanged, so the parent knows which of its rows the
                // returned fields belong to.
                map.put("selRow", this.getView().getFormShowParameter().getCustomParams().get("selRow"));
                this.getView().returnDataToParent(map);
            }
        }
    }

    public void click(EventObject evt) {
        super.click(evt);
        if (evt.getSource() instanceof Label) {
            Label label = (Label)evt.getSource();
            String key = label.getKey();
            if ("clear".equals(key)) {
                EntryGrid infogroupfield = this.getControl("infogroupfieldentity");
                // Dropping the grid selection makes refreshFlex empty the cards and reset the
                // count to 0.
                infogroupfield.clearEntryState();
                this.refreshFlex();
            }
        }

    }
}
