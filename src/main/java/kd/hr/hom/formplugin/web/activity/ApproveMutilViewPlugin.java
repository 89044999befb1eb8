/*
 * Shows an approval view of multi-row info-group items, split into tabs with one tab per distinct
 * "index" in the "mutilateinfogroup" show parameter. loadCustomControlMetas builds the tab pages.
 * beforeBindData copies every item into the "entryentityall" entry, gives each row a sequential
 * entitykey, and activates the first item's tab. syncMutiInfoGroup runs then and on every tab
 * switch; it refills the visible "entryentity" with only the rows whose index matches the current
 * tab. A remark edit in the visible entry is written back to "entryentityall" through the shared
 * entitykey, then pushed into the parent view's "mutilateinfogroup" entry.
 */
package kd.hr.hom.formplugin.web.activity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.TextAreaProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.metadata.form.container.TabAp;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hom.common.util.FlexBuildUtils;

public final class ApproveMutilViewPlugin extends HRDynamicFormBasePlugin implements TabSelectListener {

    /**
     * Replaces the items of the "tabap" control with the tab pages built by loadMetas, so the tabs
     * exist before the form binds data.
     */
    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
        FormShowParameter formShowParameter = (FormShowParameter) e.getSource();
        DynamicObjectCollection dynamicObjectCollection = (DynamicObjectCollection) formShowParameter
                .getCustomParam("mutilateinfogroup");
        TabAp tabAp = loadMetas(dynamicObjectCollection);
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("id", "tabap");
        paramsMap.put("items", tabAp.createControl().get("items"));
        e.getItems().add(paramsMap);
    }

    /**
     * The listener makes syncMutiInfoGroup run on every tab switch. The "tabap" key must match the
     * control id set in loadCustomControlMetas.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Tab control = this.getControl("tabap");
        control.addTabSelectListener(this);
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        syncMutiInfoGroup();
    }

    /**
     * Rebuilds "entryentity" from the rows of "entryentityall" that belong to the active tab. Tab
     * page keys are "tabpageap" plus the group index, so a current tab of "tabpageap3" yields
     * index "3". If the suffix is empty or no row carries that index, the visible entry is left
     * unchanged.
     */
    private void syncMutiInfoGroup() {
        DynamicObjectCollection entryentityall = this.getModel().getDataEntity(true)
                .getDynamicObjectCollection("entryentityall");
        Tab control = this.getControl("tabap");
        String currentTab = control.getCurrentTab();
        String index = currentTab.substring("tabpageap".length());
        if (HRStringUtils.isEmpty(index)) {
            return;
        }
        List<DynamicObject> indexall = entryentityall.stream()
                .filter(dynamicObject -> index.equals(dynamicObject.getString("indexall")))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(indexall)) {
            return;
        }
        // Old rows are removed first so rows from the previously shown tab don't remain. entitykey
        // is copied along so a later remark edit can find its source row.
        this.getModel().deleteEntryData("entryentity");
        this.getModel().clearNoDataRow();
        // The setValue calls run between beginInit and endInit as initialisation, so
        // propertyChanged does not treat them as user edits. updateView then sends the refilled
        // entry to the client.
        this.getModel().beginInit();
        indexall.forEach(dynamicObject -> {
            int[] entryentities = this.getModel().batchCreateNewEntryRow("entryentity", 1);
            this.getModel().setValue("index", index, entryentities[0]);
            this.getModel().setValue("mulifield",  dynamicObject.get("mulifieldall"), entryentities[0]);
            this.getModel().setValue("mulifieldname", dynamicObject.get("mulifieldnameall"), entryentities[0]);
            this.getModel().setValue("mulititle", dynamicObject.get("mulititleall"), entryentities[0]);
            this.getModel().setValue("remark", dynamicObject.get("remarkall"), entryentities[0]);
            this.getModel().setValue("entitykey", dynamicObject.get("entitykeyall"), entryentities[0]);
            this.getModel().setValue("dataid", dynamicObject.get("dataidall"), entryentities[0]);
        });
        this.getModel().endInit();
        this.getView().updateView("entryentity");
    }

    /**
     * Loads every item of the JSON show parameter into "entryentityall", the full store that tab
     * switches filter from. Each item must carry a "mulifield" object with an "id".
     * "mulifieldname" and "mulititle" are maps keyed by locale and are read with the current
     * request's locale string. Clearing the entry first keeps a repeated bind from appending
     * duplicate rows.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        this.getModel().deleteEntryData("entryentityall");
        this.getModel().clearNoDataRow();
        JSONArray customParams = (JSONArray) this.getView().getFormShowParameter()
                .getCustomParam("mutilateinfogroup");
        // entitykey counts 0, 1, 2 in array order and gives each row a unique key for later
        // matching. AtomicInteger is used because the lambda needs a counter it can advance.
        AtomicInteger entitykey = new AtomicInteger(0);
        customParams.stream().map(JSONObject.class::cast).forEach(jsonObject -> {
            String rowIndex = jsonObject.getString("index");
            Long mulifield = jsonObject.getJSONObject("mulifield").getLong("id");
            String remark = jsonObject.getString("remark");
            // 多语
            String mulifieldname = jsonObject.getJSONObject("mulifieldname").getString(
                    RequestContext.get().getLang().getLocale().toString());
            String mulititle = jsonObject.getJSONObject("mulititle").getString(
                    RequestContext.get().getLang().getLocale().toString());
            Long dataid = jsonObject.getLong("mulidataid");
            int[] entryentities = this.getModel().batchCreateNewEntryRow("entryentityall", 1);
            this.getModel().setValue("indexall", rowIndex, entryentities[0]);
            this.getModel().setValue("mulifieldall", mulifield, entryentities[0]);
            this.getModel().setValue("mulifieldnameall", mulifieldname, entryentities[0]);
            this.getModel().setValue("remarkall", remark, entryentities[0]);
            this.getModel().setValue("mulititleall", mulititle, entryentities[0]);
            this.getModel().setValue("entitykeyall", entitykey.getAndIncrement(), entryentities[0]);
            this.getModel().setValue("dataidall", dataid, entryentities[0]);
        });

        // The array must have at least one element. The first item's tab is activated before
        // syncing because syncMutiInfoGroup reads the current tab to decide which rows to show.
        String index = customParams.getJSONObject(0).getString("index");
        Tab control = this.getControl("tabap");
        control.activeTab("tabpageap" + index);
        syncMutiInfoGroup();
    }

    /**
     * Handles edits to the "remark" text area, and only the first change record is read. An empty
     * new value is undone by writing the old value back to the same row. Otherwise every visible
     * row's remark is copied into the "entryentityall" row with the same entitykey.
     * findFirst().get() relies on each visible row having come from that entry. The matched row is
     * written back at seq - 1 because seq counts from 1.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataEntityProperty property = e.getProperty();
        if (property instanceof TextAreaProp && "remark".equalsIgnoreCase(property.getName())){
            ChangeData[] changeSet = e.getChangeSet();
            Object newValue = changeSet[0].getNewValue();
            if (HRObjectUtils.isEmpty(newValue)){
                this.getView().getModel().setValue("remark", changeSet[0].getOldValue(), changeSet[0].getRowIndex());
            }else {
                DynamicObjectCollection entryentityall = this.getModel().getDataEntity(true)
                        .getDynamicObjectCollection("entryentityall");
                DynamicObjectCollection entryentity = this.getModel().getDataEntity(true)
                        .getDynamicObjectCollection("entryentity");
                entryentity.forEach(dynamicObject -> {
                    DynamicObject changeDyn = entryentityall.stream()
                            .filter(dynamicObjectall -> dynamicObject.get("entitykey")
                                    .equals(dynamicObjectall.get("entitykeyall")))
                            .findFirst().get();
                    changeDyn.set("remarkall", dynamicObject.get("remark"));
                    this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentityall").set(changeDyn.getInt("seq") - 1, changeDyn);
                });
                // "selectindex" must be present in the show parameter. The parent's card is
                // selected before its "mutilateinfogroup" entry is cleared, so that row is the
                // focused one during the rebuild. The rebuild uses the rows of every tab, which
                // keeps edits made on other tabs. entitykey is not copied to the parent.
                int selectindex = (int)this.getView().getFormShowParameter().getCustomParam("selectindex");
                CardEntry infogroupentity = (CardEntry)this.getView().getParentView().getControl("infogroupentity");
                infogroupentity.selectCard(selectindex);
                this.getView().getParentView().getModel().deleteEntryData("mutilateinfogroup");
                entryentityall.forEach(dynamicObjectall->{
                    int[] mutilateinfogroups = this.getView().getParentView().getModel().batchCreateNewEntryRow("mutilateinfogroup", 1);
                    this.getView().getParentView().getModel().setValue("index", dynamicObjectall.get("indexall"), mutilateinfogroups[0]);
                    this.getView().getParentView().getModel().setValue("mulifield", dynamicObjectall.get("mulifieldall"), mutilateinfogroups[0]);
                    this.getView().getParentView().getModel().setValue("mulifieldname", dynamicObjectall.get("mulifieldnameall"), mutilateinfogroups[0]);
                    this.getView().getParentView().getModel().setValue("mulititle", dynamicObjectall.get("mulititleall"), mutilateinfogroups[0]);
                    this.getView().getParentView().getModel().setValue("remark", dynamicObjectall.get("remarkall"), mutilateinfogroups[0]);
                    this.getView().getParentView().getModel().setValue("mulidataid", dynamicObjectall.get("dataidall"), mutilateinfogroups[0]);
                });
                this.getView().getParentView().updateView();
            }
        }
    }

    /**
     * Groups titles by index in a HashMap. A repeated index keeps the last title seen, and tab
     * order follows the map's iteration order rather than input order. Each page id and key is
     * "tabpageap" plus the index, the form that syncMutiInfoGroup parses back. The decrement and
     * increment around setIndex cancel out, so every page is given index 0.
     */
    private TabAp loadMetas(DynamicObjectCollection dynamicObjectCollection) {
        // 组id 组名
        Map<String, String> collect = new HashMap<>();
        dynamicObjectCollection.forEach(dynamicObject -> {
            collect.put(dynamicObject.getString("index"), dynamicObject.getString("mulititle"));
        });
        TabAp tabAp = FlexBuildUtils.buildTabAp("tabap");
        AtomicInteger index = new AtomicInteger();
        for (Map.Entry<String, String> entry : collect.entrySet()) {
            TabPageAp tabPageAp = new TabPageAp();
            tabPageAp.setIndex(index.getAndDecrement());
            tabPageAp.setName(new LocaleString(entry.getValue()));
            tabPageAp.setId("tabpageap" + entry.getKey());
            tabPageAp.setKey("tabpageap" + entry.getKey());
            tabPageAp.setClickable(true);
            tabPageAp.setParentId("tabap");
            tabAp.getItems().add(tabPageAp);
            index.getAndIncrement();
        }
        return tabAp;
    }
}
