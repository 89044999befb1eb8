// Stand-in for the platform's search box: its enter listeners and the search text set on it.
package kd.bos.form.control;

import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {
    public void addEnterListener(SearchEnterListener listener) {
        listen("search", listener);
    }

    public void setSearchKey(String text) {
        record("searchkey", text);
    }
}
