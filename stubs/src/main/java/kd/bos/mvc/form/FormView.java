// Stand-in for the platform's form view (forms, bills and mobile forms alike): holds the show parameter, model, controls,
// page cache and parent, runs operations through the plug-ins, and records what the plug-ins ask for the report.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import host.ControlTypes;
import host.Report;
import host.Store;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.SessionManager;

public class FormView implements IFormView {
    /** Operation keys that the scenario makes fail, with their messages. */
    public static final Map<String, String> FAILING = new LinkedHashMap<>();
    private static int pages;
    private final FormShowParameter parameter;
    private final AbstractFormDataModel model;
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final PageCache pageCache = new PageCache();
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final IClientViewProxy proxy;
    private IFormView parent;
    private OperationStatus status;
    private Object returnData;
    private boolean closed;
    private boolean binding;
    private final List<String> clientCallBacks = new ArrayList<>();

    public FormView(FormShowParameter parameter, AbstractFormDataModel model) {
        this.parameter = parameter;
        this.model = model;
        this.status = parameter.getStatus();
        if (parameter.getPageId() == null) {
            parameter.setPageId("page" + (++pages));
        }
        this.proxy = new IClientViewProxy() {
            public void setFieldProperty(String key, String property, Object value) {
                Report.line("control " + key + " " + property + "=" + Report.show(value));
            }

            public void removeAction(String action) {
            }

            public void addAction(String action, Object params) {
                Report.line("client " + action + " " + Report.show(params));
            }
        };
        SessionManager.register(this);
    }

    /** A new page id, numbered within the run. */
    public static String nextPageId() {
        return "page" + (++pages);
    }

    public static void resetPages() {
        pages = 0;
    }

    public void addPlugin(AbstractFormPlugin plugin) {
        plugin.setView(this);
        plugins.add(plugin);
        model.addDataModelChangeListener(plugin);
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    public void setParentView(IFormView parent) {
        this.parent = parent;
        parameter.setParentPageId(parent.getPageId());
        parameter.setParentFormId(parent.getFormId());
    }

    public Map<String, Control> controls() {
        return controls;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) control(key, ControlTypes.castType());
    }

    /**
     * The control under a key, made anew with the given type when it has another (as a client event finds it). A control
     * is of the class the form's metadata gives it, when that is the type asked for or a kind of it.
     */
    public Control control(String key, Class<?> type) {
        Control control = controls.get(key);
        Class<?> declared = declaredType(key);
        if (declared != null && type.isAssignableFrom(declared)) {
            type = declared;
        }
        if (control == null || !type.isInstance(control)) {
            Control made;
            try {
                made = (Control) type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                made = new Control();
            }
            made.setKey(key);
            made.setView(this);
            if (control != null) {
                made.takeOver(control);
            }
            controls.put(key, made);
            control = made;
        }
        OnGetControlArgs e = new OnGetControlArgs(this, key, control);
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            plugin.onGetControl(e);
        }
        return control;
    }

    /**
     * The control class of a key in the form's metadata: its layout (metadata/<form>.json), else the kind its schema gives
     * under "controls" (kd.bos.form.field); null when neither names it.
     */
    private Class<?> declaredType(String key) {
        com.alibaba.fastjson.JSONObject item = host.Metadata.item(getFormId(), key);
        if (item != null) {
            return host.Metadata.controlClass(item);
        }
        com.alibaba.fastjson.JSONObject declared = host.Schema.of(getFormId()).getJSONObject("controls");
        if (declared == null || declared.getString(key) == null) {
            return null;
        }
        try {
            return Class.forName("kd.bos.form.field." + declared.getString(key));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no control kind " + declared.getString(key), e);
        }
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public String getEntityId() {
        return parameter.getFormId();
    }

    @Override
    public String getFormId() {
        return parameter.getFormId();
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getParentViewNoPlugin() {
        return parent;
    }

    @Override
    public IFormView getView(String pageId) {
        return SessionManager.getView(pageId);
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return SessionManager.getView(pageId);
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        // Only the client proxy and the page cache are served here, and any other service type
        // gives null. The platform's view also serves other services.
        return type == IClientViewProxy.class ? (T) proxy : type == IPageCache.class ? (T) pageCache : null;
    }

    /**
     * In this stub each key only gets a report line. The platform sends the visibility change to
     * the client.
     */
    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            Report.line("control " + key + " visible=" + visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            Report.line("control " + key + "[" + row + "] enable=" + enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            Report.line("control " + key + " enable=" + enable);
        }
    }

    @Override
    public void showErrorNotification(String text) {
        Report.line("message error: " + text);
    }

    @Override
    public void showTipNotification(String text) {
        Report.line("message tip: " + text);
    }

    /**
     * The delay is ignored in this stub, which only reports the tip. The platform uses the delay
     * to close the tip.
     */
    @Override
    public void showTipNotification(String text, Integer delay) {
        showTipNotification(text);
    }

    @Override
    public void showSuccessNotification(String text) {
        Report.line("message success: " + text);
    }

    @Override
    public void showSuccessNotification(String text, Integer delay) {
        showSuccessNotification(text);
    }

    @Override
    public void showMessage(String text) {
        Report.line("message info: " + text);
    }

    @Override
    public void showErrMessage(String text, String detail) {
        Report.line("message error: " + text + (detail == null ? "" : " (" + detail + ")"));
    }

    @Override
    public void showConfirm(String text, MessageBoxOptions options) {
        Report.line("confirm : " + text);
    }

    @Override
    public void showConfirm(String text, MessageBoxOptions options, ConfirmCallBackListener listener) {
        Report.line("confirm " + (listener == null ? "" : listener.getCallBackId()) + ": " + text);
    }

    @Override
    public void showConfirm(String text, String detail, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener) {
        showConfirm(text + (detail == null ? "" : " " + detail), options, listener);
    }

    /**
     * The confirm type and the button captions are ignored here. Only the text and the callback id
     * are reported, while the platform shows the captions on the dialog's buttons.
     */
    @Override
    public void showConfirm(String text, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener, Map<Integer, String> buttonCaptions) {
        showConfirm(text, options, listener);
    }

    /** Opens the forms shown, when the runner knows their plug-ins (set per run by host.Host; null: none open). */
    public static java.util.function.BiConsumer<FormView, FormShowParameter> opener;

    @Override
    public void showForm(FormShowParameter shown) {
        Report.line("form " + shown.getFormId() + " " + shown.getOpenStyle().getShowType()
                + (shown.getOpenStyle().getTargetKey() == null ? "" : ":" + shown.getOpenStyle().getTargetKey())
                + " " + Report.show(shown.getCustomParams())
                + (shown instanceof kd.bos.base.BaseShowParameter && ((kd.bos.base.BaseShowParameter) shown).getPkId() != null
                ? " pk=" + ((kd.bos.base.BaseShowParameter) shown).getPkId() : "")
                + (shown instanceof kd.bos.list.ListShowParameter ? " list " + ((kd.bos.list.ListShowParameter) shown)
                .getBillFormId() + " filters " + ((kd.bos.list.ListShowParameter) shown).getListFilterParameter().getQFilters() : "")
                + (shown.getOpenStyle().getInlineStyleCss() == null ? "" : " style=" + shown.getOpenStyle().getInlineStyleCss())
                + (shown.getCaption() == null ? "" : " caption=" + shown.getCaption()));
        if (opener != null) {
            opener.accept(this, shown);
        }
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        BeforeClosedEvent e = new BeforeClosedEvent(this);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.beforeClosed(e);
        }
        if (e.isCancel()) {
            return;
        }
        closed = true;
        Report.line("close " + getFormId());
        kd.bos.form.CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack != null && parent instanceof FormView) {
            // the opener's plug-in the callback names hears the close, with the data this view returned
            kd.bos.form.events.ClosedCallBackEvent closedEvent =
                    new kd.bos.form.events.ClosedCallBackEvent(parent, callBack.getActionId(), returnData);
            for (AbstractFormPlugin plugin : new ArrayList<>(((FormView) parent).getPlugins())) {
                if (plugin.getClass().getName().equals(callBack.getClassName())) {
                    plugin.closedCallBack(closedEvent);
                }
            }
        }
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
        Report.line("return " + Report.show(data));
    }

    @Override
    public Object getReturnData() {
        return returnData;
    }

    @Override
    public void sendFormAction(IFormView view) {
        Report.line("send " + view.getFormId());
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        Report.line("control " + key + " metadata=" + JSON.toJSONString(metadata));
    }

    @Override
    public OperationResult invokeOperation(String key) {
        return invokeOperation(key, OperateOption.create());
    }

    /** Runs beforeDoOperation (cancel honoured), the built-in for the standard keys, then afterDoOperation. */
    @Override
    public OperationResult invokeOperation(String key, OperateOption option) {
        FormOperate operate = key.equals("save") ? new Save() : key.equals("saveandnew") ? new SaveAndNew()
                : key.startsWith("donothing") ? new Donothing() : new FormOperate();
        operate.setOperateKey(key);
        operate.setOption(option);
        OperationResult result = new OperationResult();
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.beforeDoOperation(before);
        }
        if (before.isCancel()) {
            result.setSuccess(false);
            Report.line("operation " + key + " cancelled");
            if (before.getCancelMessage() != null && !before.getCancelMessage().isEmpty()) {
                // the platform shows the cancel message to the user
                showTipNotification(before.getCancelMessage());
            }
            return result;
        }
        if (!option.getVariables().isEmpty()) {
            Report.line("option " + key + " " + Report.show(option.getVariables()));
        }
        if (FAILING.containsKey(key)) {
            result.setSuccess(false);
            result.setMessage(FAILING.get(key));
        } else if (runOnSelection(key, option, result)) {
            // a list's bill operation has run on its selected rows
        } else if (host.Operations.run(getFormId(), key, model.getDataEntity(), option, result)) {
            // the form's own server operation (resource operations/<form id>.json) has run
        } else if (operate instanceof Save || key.equals("submit")) {
            Store.save(model.getDataEntity());
            model.setDataChanged(false);
            result.getSuccessPkIds().add(model.getDataEntity().getPkValue());
        } else if (key.equals("delete")) {
            Store.delete(model.getDataEntity().getDataEntityType().getName(), model.getDataEntity().getPkValue());
        }
        Report.line("operation " + key + (result.isSuccess() ? " ok" : " failed: " + result.getMessage()));
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, key, result);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.afterDoOperation(after);
        }
        if (key.equals("close") && result.isSuccess()) {
            close();
        }
        return result;
    }

    /** A list runs the standard bill operations on its selected rows (see ListView); a form does not. */
    protected boolean runOnSelection(String key, OperateOption option, OperationResult result) {
        return false;
    }

    @Override
    public void setStatus(OperationStatus status) {
        this.status = status;
        Report.line("status " + status);
    }

    @Override
    public OperationStatus getStatus() {
        return status;
    }

    /** Refreshes the whole view: the plug-ins' bind events run again (not from inside a bind). */
    @Override
    public void updateView() {
        Report.line("update");
        bindData();
    }

    /** beforeBindData then afterBindData on every plug-in; a bind asked for while binding is not nested. */
    public void bindData() {
        if (binding) {
            return;
        }
        binding = true;
        try {
            java.util.EventObject e = new java.util.EventObject(this);
            for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
                plugin.beforeBindData(e);
            }
            for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
                plugin.afterBindData(e);
            }
        } finally {
            binding = false;
        }
    }

    @Override
    public void updateView(String key, int row) {
        Report.line("update " + key + "[" + row + "]");
    }

    @Override
    public void updateView(String key) {
        Report.line("update " + key);
    }

    /**
     * The body is empty in this stub, so no loading mask is shown. Likewise hideLoading hides
     * nothing, unlike the platform's client.
     */
    @Override
    public void showLoading(Object text) {
    }

    @Override
    public void hideLoading() {
    }

    /**
     * The delay is ignored. The name waits in the list until runClientCallBacks is called, whereas
     * the platform's client calls back on its own once the delay is over.
     */
    @Override
    public void addClientCallBack(String name, int delay) {
        clientCallBacks.add(name);
    }

    /** Runs the client callbacks asked for so far, as the client does once their delay is over. */
    public void runClientCallBacks() {
        while (!clientCallBacks.isEmpty()) {
            ClientCallBackEvent e = new ClientCallBackEvent(this, clientCallBacks.remove(0));
            Report.line("client callback " + e.getName());
            for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
                plugin.clientCallBack(e);
            }
        }
    }

    /** Reports each error or validation message of a failed operation. */
    @Override
    public void showOperationResult(OperationResult result) {
        for (kd.bos.entity.operate.result.IOperateInfo info : result.getAllErrorOrValidateInfo()) {
            Report.line("message error: " + info.getMessage());
        }
    }
}
