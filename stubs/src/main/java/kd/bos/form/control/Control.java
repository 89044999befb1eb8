// Stand-in for the platform's control: its key, its view, the listeners registered on it, and a record of what is done to it.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Report;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;

public class Control {
    protected String key;
    protected IFormView view;
    private Map<String, List<Object>> listeners = new LinkedHashMap<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void addClickListener(ClickListener listener) {
        listen("click", listener);
    }

    /** Registers a listener of one kind ("click", "upload", "beforeF7Select", ...). */
    public void listen(String kind, Object listener) {
        List<Object> list = listeners.computeIfAbsent(kind, k -> new ArrayList<>());
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public List<Object> listeners(String kind) {
        return listeners.getOrDefault(kind, new ArrayList<>());
    }

    /** Takes over the listeners of a control that stood under the same key with another type. */
    public void takeOver(Control other) {
        this.listeners = other.listeners;
    }

    protected void record(String attribute, Object value) {
        Report.line("control " + key + " " + attribute + "=" + Report.show(value));
    }
}
