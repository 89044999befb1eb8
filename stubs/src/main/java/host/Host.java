// The host runner: stands in for the platform that loads the plug-ins. It reads a scenario, seeds the store, opens the
// form with the named plug-ins, fires the events in order as the platform would, and prints what the host saw.
package host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.bill.BillModel;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

public final class Host {
    /** The loaded plug-ins that are not forms (import/export plug-ins, validate handlers, ...): reached by "method" events. */
    private static final List<Object> OTHERS = new ArrayList<>();
    /**
     * The child forms opened during the run (shown lists, shown forms whose metadata names plug-ins), the latest by form id
     * (a list by its bill form id).
     */
    private static final Map<String, FormView> CHILDREN = new LinkedHashMap<>();

    private Host() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: java -cp \"target/classes:target/lib/*\" host.Host SCENARIO.json");
            System.exit(2);
        }
        System.out.print(run(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8)));
    }

    /** Runs one scenario and returns its report. */
    public static String run(String scenarioJson) {
        JSONObject s = JSON.parseObject(scenarioJson, Feature.OrderedField);
        Report.reset();
        Store.reset();
        ImportContext.reset();
        SessionManager.reset();
        FormView.resetPages();
        FormView.FAILING.clear();
        JSONObject user = s.getJSONObject("user") == null ? new JSONObject() : s.getJSONObject("user");
        RequestContext.reset(user.getLongValue("id") == 0 ? 1L : user.getLongValue("id"),
                user.getString("name") == null ? "admin" : user.getString("name"),
                user.getLongValue("org") == 0 ? 1L : user.getLongValue("org"),
                Lang.valueOf(s.getString("lang") == null ? "zh_CN" : s.getString("lang")));
        JSONObject data = s.getJSONObject("data");
        if (data != null) {
            for (String entity : data.keySet()) {
                for (Object record : data.getJSONArray(entity)) {
                    Store.seed(toObject(entity, (JSONObject) record));
                }
            }
        }
        if (s.getJSONObject("fail") != null) {
            s.getJSONObject("fail").forEach((k, v) -> FormView.FAILING.put(k, String.valueOf(v)));
        }
        String form = s.getString("form");
        String kind = s.getString("view") == null ? "form" : s.getString("view");
        FormShowParameter parameter = "mobile".equals(kind) ? new MobileFormShowParameter()
                : "list".equals(kind) ? new ListShowParameter()
                : "bill".equals(kind) ? new kd.bos.bill.BillShowParameter()
                : "mobilebill".equals(kind) ? new kd.bos.base.MobileBaseShowParameter() : new FormShowParameter();
        if (parameter instanceof kd.bos.bill.BillShowParameter) {
            // a bill opens the record given by pk
            ((kd.bos.bill.BillShowParameter) parameter).setPkId(s.get("pk"));
        }
        if (parameter instanceof ListShowParameter) {
            ((ListShowParameter) parameter).setBillFormId(s.getString("billFormId"));
            // "lookUp": true opens the list for selection (F7)
            ((ListShowParameter) parameter).setLookUp(s.getBooleanValue("lookUp"));
        }
        FormView view = view(form, s, parameter);
        if (s.getJSONObject("pageCache") != null) {
            // the form's own page cache, as a previous request left it
            s.getJSONObject("pageCache").forEach((k, v) -> view.getPageCache().put(k, v instanceof String ? (String) v : JSON.toJSONString(v)));
        }
        if (view instanceof ListView && s.getJSONArray("mainOrgs") != null) {
            ((ListView) view).setMainOrgs(new ArrayList<>(s.getJSONArray("mainOrgs")));
        }
        if (view instanceof ListView && s.getJSONArray("filterColumns") != null) {
            s.getJSONArray("filterColumns").forEach(f -> ((ListView) view).getFilterColumns().add((String) f));
        }
        if (view instanceof ListView && s.getJSONArray("selected") != null) {
            s.getJSONArray("selected").forEach(pk -> ((ListView) view).select(value(pk)));
        }
        if (s.getJSONObject("parent") != null) {
            view.setParentView(parent(s.getJSONObject("parent")));
        }
        // "pages": other forms open in the session ({form, pageId, model, pageCache}), reached by page id
        for (int i = 0; s.getJSONArray("pages") != null && i < s.getJSONArray("pages").size(); i++) {
            parent(s.getJSONArray("pages").getJSONObject(i));
        }
        OTHERS.clear();
        for (Object name : s.getJSONArray("plugins")) {
            try {
                Object plugin = name instanceof JSONObject ? construct((JSONObject) name)
                        : Class.forName((String) name).getDeclaredConstructor().newInstance();
                if (plugin instanceof AbstractFormPlugin) {
                    view.addPlugin((AbstractFormPlugin) plugin);
                } else {
                    OTHERS.add(plugin);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("cannot load plug-in " + name, e);
            }
        }
        CHILDREN.clear();
        FormView.opener = (opener, shown) -> {
            // a shown list opens over its bill form's records, with the plug-ins the bill's metadata names for its list
            boolean list = shown instanceof ListShowParameter;
            JSONArray childPlugins = list ? Metadata.of(((ListShowParameter) shown).getBillFormId()).getJSONArray("listplugins")
                    : Metadata.of(shown.getFormId()).getJSONArray("plugins");
            if (childPlugins != null || list) {
                openChild(opener, shown, childPlugins == null ? new JSONArray() : childPlugins);
            }
        };
        JSONArray events = s.getJSONArray("events");
        for (int i = 0; events != null && i < events.size(); i++) {
            JSONObject ev = events.getJSONObject(i);
            // "in": the form id of an opened child form that the event happens in
            FormView target = ev.getString("in") != null ? CHILDREN.get(ev.getString("in")) : view;
            try {
                fire(target, s, ev);
                target.runClientCallBacks();
            } catch (kd.bos.exception.KDException e) {
                // as on the platform, an exception a plug-in throws ends the event and reaches the user as an error
                Report.line("exception " + e);
            }
        }
        Report.line("= model " + Report.show(view.getModel().getDataEntity().values()));
        for (String record : Store.changedRecords()) {
            Report.line("= store " + record);
        }
        return Report.text();
    }

    private static FormView view(String form, JSONObject s, FormShowParameter parameter) {
        parameter.setFormId(form);
        if (s.getString("status") != null) {
            parameter.setStatus(OperationStatus.valueOf(s.getString("status")));
        }
        if (s.getString("appId") != null) {
            parameter.setAppId(s.getString("appId"));
        }
        if (s.getString("pageId") != null) {
            parameter.setPageId(s.getString("pageId"));
        }
        if (s.getString("showType") != null) {
            parameter.getOpenStyle().setShowType(ShowType.valueOf(s.getString("showType")));
        }
        JSONObject params = s.getJSONObject("params");
        if (params != null) {
            // objects and arrays stay fastjson's (a Map, a List), as the platform hands custom params back;
            // whole numbers come back as Long, and as Integer when written {"int": N}
            params.forEach((k, v) -> parameter.setCustomParam(k, v instanceof Integer ? Long.valueOf((Integer) v)
                    : v instanceof JSONObject && ((JSONObject) v).size() == 1 && ((JSONObject) v).containsKey("int")
                    ? ((JSONObject) v).getInteger("int") : v));
        }
        JSONObject model = s.getJSONObject("model");
        DynamicObject entity = toObject(form, model == null ? new JSONObject() : model);
        if (parameter instanceof ListShowParameter) {
            return new ListView((ListShowParameter) parameter, new BillModel(entity));
        }
        return new FormView(parameter, new BillModel(entity));
    }

    private static FormView parent(JSONObject p) {
        // "view": "list" makes the opener a list
        FormView view = view(p.getString("form"), p, "list".equals(p.getString("view")) ? new ListShowParameter() : new FormShowParameter());
        JSONObject cache = p.getJSONObject("pageCache");
        if (cache != null) {
            cache.forEach((k, v) -> view.getPageCache().put(k, v instanceof String ? (String) v : JSON.toJSONString(v)));
        }
        if (p.getJSONObject("parent") != null) {
            view.setParentView(parent(p.getJSONObject("parent")));
        }
        return view;
    }

    private static void fire(FormView view, JSONObject s, JSONObject ev) {
        String on = ev.getString("on");
        String what = ev.getString("key") != null ? ev.getString("key")
                : ev.getString("field") != null ? ev.getString("field")
                : ev.getString("action") != null ? ev.getString("action")
                : ev.getString("id") != null ? ev.getString("id") : ev.getString("name");
        Report.line("> " + on + (what == null ? "" : " " + what));
        RequestContext.get().nextRequest();
        List<AbstractFormPlugin> plugins = new ArrayList<>(view.getPlugins());
        EventObject plain = new EventObject(view);
        switch (on) {
            case "open":
                plugins.forEach(AbstractFormPlugin::initialize);
                plugins.forEach(p -> p.registerListener(plain));
                PreOpenFormEventArgs pre = new PreOpenFormEventArgs(view.getFormShowParameter());
                plugins.forEach(p -> p.preOpenForm(pre));
                if (pre.isCancel()) {
                    Report.line("open cancelled: " + pre.getCancelMessage());
                    return;
                }
                // the form is built: the plug-ins add control metadata, reading the show parameter as the opener handed it
                kd.bos.form.events.LoadCustomControlMetasArgs metas = new kd.bos.form.events.LoadCustomControlMetasArgs(
                        handedParameter(view.getFormShowParameter()));
                plugins.forEach(p -> p.loadCustomControlMetas(metas));
                for (Map<String, Object> meta : metas.getItems()) {
                    Report.line("metas " + JSON.toJSONString(meta));
                }
                if (view instanceof ListView) {
                    // the list form's own model is new, then the list loads
                    plugins.forEach(p -> p.afterCreateNewData(plain));
                    ((ListView) view).loadList();
                    view.bindData();
                    break;
                }
                // a bill opens the record of its primary key (the scenario's "pk", or the one its opener set)
                Object pk = s.get("pk") != null ? s.get("pk") : view.getFormShowParameter() instanceof kd.bos.base.BaseShowParameter
                        ? ((kd.bos.base.BaseShowParameter) view.getFormShowParameter()).getPkId() : null;
                // "entity": the store entity whose table the form's records share (default: the form id)
                String table = s.getString("entity") != null ? s.getString("entity") : view.getEntityId();
                if (pk != null && Store.exists(table, pk)) {
                    ((BillModel) view.getModel()).setDataEntity(Store.find(table, pk));
                    plugins.forEach(p -> p.afterLoadData(plain));
                } else {
                    kd.bos.entity.datamodel.events.BizDataEventArgs biz = new kd.bos.entity.datamodel.events.BizDataEventArgs(view);
                    plugins.forEach(p -> p.createNewData(biz));
                    if (biz.getDataEntity() != null) {
                        ((BillModel) view.getModel()).setDataEntity((DynamicObject) biz.getDataEntity());
                    }
                    plugins.forEach(p -> p.afterCreateNewData(plain));
                }
                view.bindData();
                break;
            case "propertyChanged":
                if (ev.getString("entry") != null) {
                    // the user edits a cell of that entry: its row becomes the entry's current row
                    view.getModel().setEntryCurrentRowIndex(ev.getString("entry"), ev.getIntValue("row"));
                }
                // an object value is a reference (a base-data record)
                view.getModel().setValue(ev.getString("field"), ev.get("value") instanceof JSONObject
                        ? toObject(ev.getString("field"), ev.getJSONObject("value")) : value(ev.get("value")),
                        ev.getInteger("row") == null ? -1 : ev.getInteger("row"));
                break;
            case "click": {
                Control control = view.getControl(ev.getString("key"));
                // beforeClick first: a listener that cancels it stops the click
                kd.bos.form.control.events.BeforeClickEvent before = new kd.bos.form.control.events.BeforeClickEvent(control);
                for (Object l : control.listeners("click")) {
                    ((ClickListener) l).beforeClick(before);
                }
                if (before.isCancel()) {
                    Report.line("click " + ev.getString("key") + " cancelled");
                    break;
                }
                for (Object l : control.listeners("click")) {
                    ((ClickListener) l).click(new EventObject(control));
                }
                break;
            }
            case "itemClick": {
                if (view instanceof ListView) {
                    // a list's plug-ins hear its toolbar without registering
                    Control toolbar = view.getControl("toolbarap");
                    plugins.stream().filter(p -> p instanceof AbstractListPlugin).forEach(p -> toolbar.listen("itemClick", p));
                }
                String op = ev.getString("op") == null ? ev.getString("key") : ev.getString("op");
                boolean cancelled = false;
                for (Control control : new ArrayList<>(view.controls().values())) {
                    if (ev.getString("control") == null || ev.getString("control").equals(control.getKey())) {
                        BeforeItemClickEvent before = new BeforeItemClickEvent(control, ev.getString("key"), op);
                        for (Object l : control.listeners("itemClick")) {
                            ((ItemClickListener) l).beforeItemClick(before);
                        }
                        if (before.isCancel()) {
                            cancelled = true;
                            Report.line("item " + ev.getString("key") + " cancelled");
                            continue;
                        }
                        ItemClickEvent e = new ItemClickEvent(control, ev.getString("key"), op);
                        for (Object l : control.listeners("itemClick")) {
                            ((ItemClickListener) l).itemClick(e);
                        }
                    }
                }
                if (ev.getString("op") != null && !cancelled) {
                    // an item bound to an operation runs it after the click
                    view.invokeOperation(op);
                }
                break;
            }
            case "operation":
                if (ev.getString("entry") != null) {
                    // a row operation ("entry", "row"): that row becomes the entry's current row
                    view.getModel().setEntryCurrentRowIndex(ev.getString("entry"), ev.getIntValue("row"));
                }
                view.invokeOperation(ev.getString("key"));
                break;
            case "closedCallBack": {
                // with "entity", the child form returns a record (an object) or the rows of an entry (an array) of that entity
                Object returned = ev.getString("entity") == null ? param(ev.get("data"))
                        : ev.get("data") instanceof JSONObject ? toObject(ev.getString("entity"), ev.getJSONObject("data"))
                        : toObject("returned", new JSONObject().fluentPut(ev.getString("entity"), ev.get("data")))
                        .getDynamicObjectCollection(ev.getString("entity"));
                ClosedCallBackEvent e = new ClosedCallBackEvent(view, ev.getString("action"), returned);
                plugins.forEach(p -> p.closedCallBack(e));
                break;
            }
            case "confirmCallBack": {
                MessageBoxClosedEvent e = new MessageBoxClosedEvent(view, ev.getString("id"),
                        MessageBoxResult.valueOf(ev.getString("result")), ev.getString("custom"));
                plugins.forEach(p -> p.confirmCallBack(e));
                break;
            }
            case "upload":
            case "remove": {
                if (!view.controls().containsKey(ev.getString("key"))) {
                    // a file lands in an attachment panel unless a plug-in made the control another kind
                    AttachmentPanel panel = new AttachmentPanel();
                    panel.setKey(ev.getString("key"));
                    panel.setView(view);
                    view.controls().put(ev.getString("key"), panel);
                }
                Control control = view.getControl(ev.getString("key"));
                JSONArray urls = ev.getJSONArray("urls") == null ? new JSONArray() : ev.getJSONArray("urls");
                // a file given as an object ({"url", "uid", "name"}) reaches the plug-ins as a map, as on the platform
                Object[] files = ((List<?>) param(urls)).toArray();
                UploadEvent e = new UploadEvent(control, files, ev.getString("callbackKey"));
                for (Object l : control.listeners("upload")) {
                    if ("upload".equals(on)) {
                        ((UploadListener) l).upload(e);
                    } else {
                        ((UploadListener) l).remove(e);
                    }
                }
                if (control instanceof AttachmentPanel) {
                    if ("upload".equals(on)) {
                        ((AttachmentPanel) control).addUploaded(files);
                    } else {
                        ((AttachmentPanel) control).removeAttachment(ev.getIntValue("index"));
                    }
                }
                for (Object l : control.listeners("upload")) {
                    if ("upload".equals(on)) {
                        ((UploadListener) l).afterUpload(e);
                    } else {
                        ((UploadListener) l).afterRemove(e);
                    }
                }
                break;
            }
            case "beforeF7Select": {
                String field = ev.getString("field");
                if (ev.getString("entry") != null) {
                    // the picker opens in a cell of that entry row, which becomes the entry's current row
                    view.getModel().setEntryCurrentRowIndex(ev.getString("entry"), ev.getIntValue("row"));
                }
                Control control = view.getControl(field);
                BeforeF7SelectEvent e = new BeforeF7SelectEvent(control, view.getModel().getProperty(field),
                        ev.getInteger("row") == null ? -1 : ev.getInteger("row"));
                for (Object l : control.listeners("beforeF7Select")) {
                    ((BeforeF7SelectListener) l).beforeF7Select(e);
                }
                if (e.isCancel()) {
                    Report.line("f7 " + field + " cancelled");
                    break;
                }
                // the picker applies the custom filters and those set on its list show parameter
                List<QFilter> f7Filters = new ArrayList<>(e.getCustomQFilters());
                f7Filters.addAll(((kd.bos.list.ListShowParameter) e.getFormShowParameter()).getListFilterParameter().getQFilters());
                Report.line("f7 " + field + " filters " + f7Filters);
                if (ev.getString("entity") != null) {
                    List<Object> ids = new ArrayList<>();
                    for (DynamicObject record : Store.query(ev.getString("entity"),
                            f7Filters.toArray(new QFilter[0]))) {
                        ids.add(record.getPkValue());
                    }
                    Report.line("f7 " + field + " offers " + ev.getString("entity") + " " + ids);
                }
                break;
            }
            case "afterF7Select": {
                // the user picked records in a field's picker ("selected": their primary keys): its after-F7 listeners hear it
                Control control = view.getControl(ev.getString("field"));
                kd.bos.entity.datamodel.ListSelectedRowCollection picked = new kd.bos.entity.datamodel.ListSelectedRowCollection();
                ev.getJSONArray("selected").forEach(id -> picked.add(new ListSelectedRow(value(id))));
                kd.bos.form.field.events.AfterF7SelectEvent e = new kd.bos.form.field.events.AfterF7SelectEvent(control, picked);
                for (Object l : control.listeners("afterF7Select")) {
                    ((kd.bos.form.field.events.AfterF7SelectListener) l).afterF7Select(e);
                }
                break;
            }
            case "customEvent": {
                CustomEventArgs e = new CustomEventArgs(view, ev.getString("key"), ev.getString("name"),
                        ev.getString("args"));
                plugins.forEach(p -> p.customEvent(e));
                break;
            }
            case "mapSelect": {
                // "point": the location the user picked on the map control "key" ({address, point: {lat, lng}, ...})
                Control control = view.getControl(ev.getString("key"));
                kd.bos.ext.form.control.events.MapSelectEvent e = new kd.bos.ext.form.control.events.MapSelectEvent(control,
                        ev.getJSONObject("point") == null ? new JSONObject() : ev.getJSONObject("point"));
                for (Object l : control.listeners("mapSelect")) {
                    ((kd.bos.ext.form.control.events.MapSelectListener) l).select(e);
                }
                break;
            }
            case "pageRelease":
                // the page is released (its tab closed or the session ended): plug-ins let go of what they hold
                plugins.forEach(p -> p.pageRelease(plain));
                break;
            case "close":
                view.close();
                break;
            case "locate": {
                kd.bos.bill.events.LocateEvent e = new kd.bos.bill.events.LocateEvent(view,
                        new kd.bos.entity.MobLocation(ev.getDoubleValue("lat"), ev.getDoubleValue("lng")));
                for (AbstractFormPlugin p : plugins) {
                    if (p instanceof kd.bos.form.plugin.AbstractMobFormPlugin) {
                        ((kd.bos.form.plugin.AbstractMobFormPlugin) p).locate(e);
                    }
                }
                break;
            }
            case "hyperLinkClick": {
                int row = ev.getInteger("row") == null ? 0 : ev.getInteger("row");
                Object rowPk = ev.get("pk") != null ? value(ev.get("pk")) : null;
                if (view instanceof ListView && rowPk != null) {
                    ((ListView) view).setFocusRowPkId(rowPk);
                }
                HyperLinkClickArgs args = new HyperLinkClickArgs(new BillListHyperLinkClickEvent(view,
                        ev.getString("field"), row, rowPk == null ? null : new ListSelectedRow(rowPk)));
                for (AbstractFormPlugin p : plugins) {
                    if (p instanceof AbstractListPlugin) {
                        ((AbstractListPlugin) p).billListHyperLinkClick(args);
                    }
                }
                if (!args.isCancel() && view instanceof ListView) {
                    Report.line("form " + ((ListView) view).getBillFormId() + " MainNewTabPage {pk=" + rowPk + "}");
                }
                break;
            }
            case "filterF7Select": {
                // a list filter field opens its picker: the list plug-ins narrow it; with "entity", what it offers
                kd.bos.form.field.events.BeforeFilterF7SelectEvent e =
                        new kd.bos.form.field.events.BeforeFilterF7SelectEvent(view, ev.getString("field"));
                plugins.stream().filter(p -> p instanceof AbstractListPlugin)
                        .forEach(p -> ((AbstractListPlugin) p).filterContainerBeforeF7Select(e));
                Report.line("f7 " + ev.getString("field") + " filters " + e.getQfilters());
                if (ev.getString("entity") != null) {
                    List<Object> ids = new ArrayList<>();
                    for (DynamicObject record : Store.query(ev.getString("entity"), e.getQfilters().toArray(new QFilter[0]))) {
                        ids.add(record.getPkValue());
                    }
                    Report.line("f7 " + ev.getString("field") + " offers " + ev.getString("entity") + " " + ids);
                }
                break;
            }
            case "listRowClick": {
                // a row of the list is clicked with the scenario's selected rows: the row-click listeners on billlistap
                kd.bos.entity.datamodel.ListSelectedRowCollection rows = view instanceof ListView
                        ? ((ListView) view).getSelectedRows() : new kd.bos.entity.datamodel.ListSelectedRowCollection();
                Control list = view.getControl("billlistap");
                kd.bos.list.events.ListRowClickEvent e = new kd.bos.list.events.ListRowClickEvent(list, rows);
                for (Object l : list.listeners("listRowClick")) {
                    ((kd.bos.list.events.ListRowClickListener) l).listRowClick(e);
                }
                for (kd.bos.entity.datamodel.ListSelectedRow row : rows) {
                    Report.line("selected " + row.getPrimaryKeyValue() + " name=" + row.getName());
                }
                break;
            }
            case "getControl":
                // the client asks the view for a control (plug-ins hear onGetControl)
                view.getControl(ev.getString("key"));
                break;
            case "search": {
                // enter in a search box: "text" and the searched "fields"
                Control control = view.getControl(ev.getString("key"));
                List<String> fields = ev.getJSONArray("fields") == null ? new ArrayList<>()
                        : ev.getJSONArray("fields").toJavaList(String.class);
                kd.bos.form.control.events.SearchEnterEvent e = new kd.bos.form.control.events.SearchEnterEvent(
                        control, ev.getString("text"), fields);
                for (Object l : control.listeners("search")) {
                    ((kd.bos.form.control.events.SearchEnterListener) l).search(e);
                }
                break;
            }
            case "clientCallBack":
                // the client calls back (name) as a page asked it to; the plug-ins' clientCallBack runs after the event
                view.addClientCallBack(ev.getString("name"), 0);
                break;
            case "caption":
                // the caption the form shows (plug-ins may set it in preOpenForm)
                Report.line("caption " + view.getFormShowParameter().getCaption());
                break;
            case "pageCache":
                if (ev.getString("key") != null) {
                    // what the view's page cache holds under "key"
                    Report.line("pagecache " + ev.getString("key") + " = " + view.getPageCache().get(ev.getString("key")));
                    break;
                }
                // prints the form's page cache as it stands
                // with "page": the page cache of that open page (by page id)
                Report.line("cache " + Report.show(((kd.bos.mvc.form.PageCache) (ev.getString("page") == null ? view
                        : SessionManager.getView(ev.getString("page"))).getPageCache()).getAll()));
                break;
            case "selectRows": {
                // the user selects rows of an entry grid
                kd.bos.form.control.EntryGrid grid = (kd.bos.form.control.EntryGrid) view.control(ev.getString("key"),
                        kd.bos.form.control.EntryGrid.class);
                int[] rows = ev.getJSONArray("rows").stream().mapToInt(r -> ((Number) r).intValue()).toArray();
                grid.selectRows(rows, rows.length == 0 ? -1 : rows[0]);
                break;
            }
            case "tabSelect": {
                // the user picks tab page "tab" of tab control "key": its tab-select listeners hear it
                kd.bos.form.container.Tab tab = view.getControl(ev.getString("key")) instanceof kd.bos.form.container.Tab
                        ? view.getControl(ev.getString("key")) : null;
                if (tab == null) {
                    break;
                }
                tab.select(ev.getString("tab"));
                kd.bos.form.control.events.TabSelectEvent e = new kd.bos.form.control.events.TabSelectEvent(tab, ev.getString("tab"));
                for (Object l : tab.listeners("tabSelect")) {
                    ((kd.bos.form.control.events.TabSelectListener) l).tabSelected(e);
                }
                break;
            }
            case "cellClick": {
                // a click on a cell of an entry
                Control control = view.getControl(ev.getString("key"));
                kd.bos.form.control.events.CellClickEvent e = new kd.bos.form.control.events.CellClickEvent(control,
                        ev.getInteger("row") == null ? -1 : ev.getInteger("row"), ev.getString("field"));
                for (Object l : control.listeners("cellClick")) {
                    ((kd.bos.form.control.events.CellClickListener) l).cellClick(e);
                }
                break;
            }
            case "params":
                Report.line("params " + Report.show(view.getFormShowParameter().getCustomParams()));
                break;
            case "beforeShowEmbedForm": {
                // an embedded form (form) is about to show in its control (key): the plug-ins that listen hear it first
                FormShowParameter shown = new FormShowParameter();
                shown.setFormId(ev.getString("form"));
                shown.getOpenStyle().setShowType(kd.bos.form.ShowType.InContainer);
                shown.getOpenStyle().setTargetKey(ev.getString("key"));
                Control embed = view.getControl(ev.getString("key"));
                if (embed instanceof kd.bos.form.control.embedform.EmbedForm) {
                    // the parameters the layout gives the embedded form ("params") reach it as custom params
                    for (kd.bos.form.control.embedform.EmbedFormShowParamItem item
                            : ((kd.bos.form.control.embedform.EmbedForm) embed).getParamItems()) {
                        shown.setCustomParam(item.getKey(), item.getExpr().replaceAll("^\"|\"$", ""));
                    }
                }
                kd.bos.form.control.embedform.BeforeShowEmbedFormEvent e =
                        new kd.bos.form.control.embedform.BeforeShowEmbedFormEvent(embed, shown);
                for (AbstractFormPlugin p : plugins) {
                    if (p instanceof kd.bos.form.control.embedform.EmbedFormListener) {
                        ((kd.bos.form.control.embedform.EmbedFormListener) p).beforeShowEmbedForm(e);
                    }
                }
                if (e.isCancel()) {
                    Report.line("embed " + ev.getString("key") + " cancelled");
                } else {
                    view.showForm(shown);
                }
                break;
            }
            case "addRow":
                // the user adds rows to an entry (count, default 1); the model fires afterAddRow for each
                view.getModel().batchCreateNewEntryRow(ev.getString("key"), ev.getInteger("count") == null ? 1 : ev.getInteger("count"));
                break;
            case "deleteRow":
                // the user deletes a row of an entry; the model fires afterDeleteRow
                view.getModel().deleteEntryRow(ev.getString("key"), ev.getIntValue("row"));
                break;
            case "importValidate":
                // the import framework runs the validators the plug-ins registered over the parsed rows ("rows"), the
                // import plug-ins' beforeValidate before them and afterValidate after;
                // "errorInfos" (row -> message) are the framework's own messages of the run
                if (ev.getJSONObject("errorInfos") != null) {
                    ev.getJSONObject("errorInfos").forEach((row, msg) -> ImportContext.log().getErrorInfos().put(Integer.valueOf(row), String.valueOf(msg)));
                }
                ImportContext.validate(com.alibaba.fastjson.util.TypeUtils.cast(longs(ev.get("rows")),
                        new com.alibaba.fastjson.TypeReference<List<kd.hr.impt.common.dto.ImportBillData>>() { }.getType(),
                        com.alibaba.fastjson.parser.ParserConfig.getGlobalInstance()), OTHERS);
                break;
            case "method":
                callMethod(view, ev.getString("name"), longs(ev.get("args")));
                break;
            default:
                throw new IllegalArgumentException("unknown event: " + on);
        }
    }

    /**
     * Calls the named method on every plug-in that has it (non-form plug-ins first). The arguments are built from
     * {@code args}: a JSON array gives one value per parameter, an object the one parameter, each bound through the
     * type's setters (with the report muted); a plug-in that needs the view gets it set first. A returned value is
     * reported as {@code result <value>}.
     */
    private static void callMethod(FormView view, String name, Object args) {
        List<Object> all = new ArrayList<>(OTHERS);
        all.addAll(view.getPlugins());
        for (Object plugin : all) {
            for (java.lang.reflect.Method m : plugin.getClass().getMethods()) {
                if (!m.getName().equals(name) || m.isBridge()) {
                    continue;
                }
                Class<?>[] types = m.getParameterTypes();
                java.lang.reflect.Type[] generic = m.getGenericParameterTypes();
                Object[] values = new Object[types.length];
                Report.mute(true);
                try {
                    for (int i = 0; i < types.length; i++) {
                        Object arg = args instanceof JSONArray ? ((JSONArray) args).get(i) : args;
                        values[i] = arg == null ? newArg(types[i], view)
                                : com.alibaba.fastjson.util.TypeUtils.cast(arg, generic[i], com.alibaba.fastjson.parser.ParserConfig.getGlobalInstance());
                        giveView(values[i], view);
                    }
                } finally {
                    Report.mute(false);
                }
                try {
                    Object result = m.invoke(plugin, values);
                    if (m.getReturnType() != void.class) {
                        Report.line("result " + Report.show(result));
                    }
                    for (Object value : values) {
                        if (value instanceof Reported) {
                            ((Reported) value).report();
                        }
                    }
                } catch (java.lang.reflect.InvocationTargetException e) {
                    Report.line("exception " + e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                break;
            }
        }
    }

    /** A plug-in given as {"class": ..., "args": [...]}: made with the constructor that takes that many arguments. */
    private static Object construct(JSONObject spec) throws ReflectiveOperationException {
        JSONArray args = spec.getJSONArray("args") == null ? new JSONArray() : spec.getJSONArray("args");
        for (java.lang.reflect.Constructor<?> c : Class.forName(spec.getString("class")).getConstructors()) {
            if (c.getParameterCount() == args.size()) {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = com.alibaba.fastjson.util.TypeUtils.castToJavaBean(args.get(i), c.getParameterTypes()[i]);
                }
                return c.newInstance(values);
            }
        }
        throw new NoSuchMethodException("no constructor with " + args.size() + " arguments in " + spec.getString("class"));
    }

    /** An argument that carries the form (a setFormView(IFormView) setter) gets the open view. */
    private static void giveView(Object arg, FormView view) {
        if (arg == null) {
            return;
        }
        try {
            arg.getClass().getMethod("setFormView", kd.bos.form.IFormView.class).invoke(arg, view);
        } catch (NoSuchMethodException e) {
            // the argument carries no form
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whole numbers inside method arguments as Long, as the platform hands ids over. */
    private static Object longs(Object v) {
        if (v instanceof JSONObject) {
            ((JSONObject) v).replaceAll((k, x) -> longs(x));
        } else if (v instanceof JSONArray) {
            ((JSONArray) v).replaceAll(Host::longs);
        }
        return v instanceof Integer ? Long.valueOf((Integer) v) : v;
    }

    private static Object newArg(Class<?> type, FormView view) {
        if (type.isAssignableFrom(FormView.class)) {
            return view;
        }
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * Opens a form a plug-in showed whose metadata names its plug-ins, or a list: a view over the shown parameter, child of
     * the view that showed it, through the opening sequence. Its custom params reach it as sent through JSON: records, beans and
     * maps as fastjson's JSONObject, lists as JSONArray, dates as milliseconds; whole numbers keep their type.
     */
    private static void openChild(FormView opener, FormShowParameter shown, JSONArray plugins) {
        shown.getCustomParams().replaceAll((k, v) -> throughJson(v));
        String key = shown.getFormId();
        if (shown instanceof ListShowParameter) {
            // a list shown by its bill form alone opens as the generic list form (bos_list); events reach it by the bill form id
            key = ((ListShowParameter) shown).getBillFormId();
            if (shown.getFormId() == null) {
                shown.setFormId("bos_list");
            }
        }
        FormView child = shown instanceof ListShowParameter
                ? new ListView((ListShowParameter) shown, new BillModel(toObject(shown.getFormId(), new JSONObject())))
                : new FormView(shown, new BillModel(toObject(shown.getFormId(), new JSONObject())));
        child.setParentView(opener);
        JSONArray filterColumns = Metadata.of(key).getJSONArray("filtercolumns");
        if (child instanceof ListView && filterColumns != null) {
            // the common filter columns of the bill form's list, as its metadata gives them (as a scenario's "filterColumns")
            filterColumns.forEach(f -> ((ListView) child).getFilterColumns().add((String) f));
        }
        for (Object name : plugins) {
            try {
                child.addPlugin((AbstractFormPlugin) Class.forName((String) name).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("cannot load plug-in " + name, e);
            }
        }
        CHILDREN.put(key, child);
        JSONObject open = new JSONObject();
        open.put("on", "open");
        open.put("key", key);
        fire(child, new JSONObject(), open);
    }

    private static Object throughJson(Object v) {
        Object value = v instanceof DynamicObject ? ((DynamicObject) v).values() : v;
        if (value instanceof Map) {
            JSONObject object = new JSONObject(true);
            ((Map<?, ?>) value).forEach((k, x) -> object.put(String.valueOf(k), throughJson(x)));
            return object;
        }
        if (value instanceof java.util.Collection || value instanceof Object[]) {
            JSONArray array = new JSONArray();
            for (Object x : value instanceof Object[] ? java.util.Arrays.asList((Object[]) value) : (java.util.Collection<?>) value) {
                array.add(throughJson(x));
            }
            return array;
        }
        if (value instanceof java.util.Date) {
            return ((java.util.Date) value).getTime();
        }
        if (value == null || value instanceof Number || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        // a bean (or a primitive array): what fastjson writes of it
        Object json = JSON.toJSON(value);
        return json instanceof Map || json instanceof List ? throughJson(json) : String.valueOf(value);
    }

    /**
     * The show parameter as its opener built it, before its custom params went through JSON: a list of objects is the
     * DynamicObjectCollection the opener put (in its rows an object keyed by languages is a LocaleString, another a reference).
     */
    private static FormShowParameter handedParameter(FormShowParameter shown) {
        FormShowParameter handed = new FormShowParameter();
        handed.setFormId(shown.getFormId());
        handed.setStatus(shown.getStatus());
        shown.getCustomParams().forEach((k, v) -> {
            if (v instanceof JSONArray && !((JSONArray) v).isEmpty() && ((JSONArray) v).get(0) instanceof JSONObject) {
                DynamicObjectCollection rows = new DynamicObject(new DynamicObjectType("handed")).getDynamicObjectCollection(k);
                for (Object row : (JSONArray) v) {
                    DynamicObject record = new DynamicObject(new DynamicObjectType(k));
                    ((JSONObject) row).forEach((f, x) -> record.set(f, handedValue(f, x)));
                    rows.add(record);
                }
                handed.setCustomParam(k, rows);
            } else {
                handed.setCustomParam(k, v);
            }
        });
        return handed;
    }

    private static Object handedValue(String field, Object x) {
        if (!(x instanceof JSONObject)) {
            return value(x);
        }
        JSONObject object = (JSONObject) x;
        if (!object.isEmpty() && object.keySet().stream().allMatch(l -> l.matches("[a-z]{2}_[A-Z]{2}"))) {
            kd.bos.dataentity.entity.LocaleString text = new kd.bos.dataentity.entity.LocaleString();
            object.forEach((l, t) -> text.put(l, String.valueOf(t)));
            return text;
        }
        return toObject(field, object);
    }

    /** A custom parameter as the platform hands it over: lists and maps as plain Java collections. */
    private static Object param(Object v) {
        if (v instanceof JSONArray) {
            // a list arrives as the platform's JSON array (a List), as parameters do after their JSON round trip
            List<Object> list = new JSONArray();
            ((JSONArray) v).forEach(x -> list.add(param(x)));
            return list;
        }
        if (v instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((JSONObject) v).forEach((k, x) -> map.put(k, param(x)));
            return map;
        }
        return v;
    }

    /** A field value from the scenario: ids as Long, "@today+N" as a date, objects as references. */
    public static Object value(Object v) {
        if (v instanceof Integer) {
            return ((Integer) v).longValue();
        }
        if (v instanceof String && ((String) v).startsWith("@today")) {
            String offset = ((String) v).substring(6);
            Calendar day = Calendar.getInstance();
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            day.add(Calendar.DATE, offset.isEmpty() ? 0 : Integer.parseInt(offset.replace("+", "")));
            return day.getTime();
        }
        if (v instanceof String && ((String) v).matches("@\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
            // "@2026-03-09": a fixed date (or date and time)
            return DynamicObject.toDate(((String) v).substring(1));
        }
        return v;
    }

    public static DynamicObject toObject(String entity, JSONObject json) {
        return toObject(new DynamicObjectType(entity), json);
    }

    /** A record of the type from the scenario's JSON; an entry's rows are rows of the record's entry. */
    private static DynamicObject toObject(DynamicObjectType type, JSONObject json) {
        DynamicObject obj = new DynamicObject(type);
        json.forEach((k, v) -> {
            if (v instanceof JSONObject) {
                obj.set(k, toObject(k, (JSONObject) v));
            } else if (v instanceof JSONArray && !((JSONArray) v).isEmpty() && ((JSONArray) v).get(0) instanceof JSONObject) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(k);
                if (((JSONArray) v).getJSONObject(0).containsKey("fbasedataid")) {
                    // rows that each hold a record under fbasedataid are the value of a multi-select base-data field
                    rows = new kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection(new DynamicObjectType(k), obj);
                    obj.set(k, rows);
                }
                for (Object row : (JSONArray) v) {
                    rows.add(toObject(rows instanceof kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection
                            ? new DynamicObjectType(k) : rows.getDynamicObjectType(), (JSONObject) row));
                }
            } else {
                obj.set(k, Schema.convert(type, k, value(v)));
            }
        });
        obj.getDataEntityState().setFromDatabase(false);
        return obj;
    }
}
