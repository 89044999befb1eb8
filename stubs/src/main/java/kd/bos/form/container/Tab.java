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

    /**
     * Makes the tab page current; reported as {@code activeTab=<page>}. The client then selects that page, so the
     * tab-select listeners hear it when it was not already the current one.
     */
    public void activeTab(String tabKey) {
        boolean changed = !tabKey.equals(currentTab);
        currentTab = tabKey;
        record("activeTab", tabKey);
        if (changed) {
            kd.bos.form.control.events.TabSelectEvent e = new kd.bos.form.control.events.TabSelectEvent(this, tabKey);
            for (Object l : new java.util.ArrayList<>(listeners("tabSelect"))) {
                ((TabSelectListener) l).tabSelected(e);
            }
        }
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
