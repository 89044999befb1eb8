// Stand-in for the platform's tab control: its current tab page and its tab-select listeners.
package kd.bos.form.container;

import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Container {
    private String currentTab;

    public void addTabSelectListener(TabSelectListener listener) {
        listen("tabSelect", listener);
    }

    public String getCurrentTab() {
        return currentTab;
    }

    /** Makes the tab page current; reported as {@code activeTab=<page>}. */
    public void activeTab(String tabKey) {
        currentTab = tabKey;
        record("activeTab", tabKey);
    }

    /** The tab pages, as the form's layout (the resource metadata/<form>.json) lists them under this tab. */
    public java.util.List<kd.bos.form.control.Control> getItems() {
        java.util.List<kd.bos.form.control.Control> pages = new java.util.ArrayList<>();
        com.alibaba.fastjson.JSONObject me = find(layout(), key);
        com.alibaba.fastjson.JSONArray items = me == null ? null : me.getJSONArray("items");
        for (int i = 0; items != null && i < items.size(); i++) {
            pages.add(Container.child(view, items.getJSONObject(i)));
        }
        return pages;
    }

    private com.alibaba.fastjson.JSONArray layout() {
        try (java.io.InputStream in = Tab.class.getClassLoader().getResourceAsStream("metadata/" + view.getFormId() + ".json")) {
            return in == null ? null : com.alibaba.fastjson.JSON.parseObject(
                    new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("items");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static com.alibaba.fastjson.JSONObject find(com.alibaba.fastjson.JSONArray items, String key) {
        for (int i = 0; items != null && i < items.size(); i++) {
            com.alibaba.fastjson.JSONObject item = items.getJSONObject(i);
            com.alibaba.fastjson.JSONObject found = key.equals(item.getString("key")) ? item : find(item.getJSONArray("items"), key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The user picks a tab page (the host's tabSelect event). */
    public void select(String tabKey) {
        currentTab = tabKey;
    }

    @Override
    public void takeOver(kd.bos.form.control.Control other) {
        super.takeOver(other);
        if (other instanceof Tab) {
            currentTab = ((Tab) other).currentTab;
        }
    }
}
