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
