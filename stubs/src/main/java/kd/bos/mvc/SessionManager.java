// Stand-in for the platform's session manager: the open views of this run, by page id.
package kd.bos.mvc;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.IFormView;

public class SessionManager {
    private static final Map<String, IFormView> VIEWS = new LinkedHashMap<>();

    private static final SessionManager CURRENT = new SessionManager();

    /** The session of this run (its getView reaches every open view). */
    public static SessionManager getCurrent() {
        return CURRENT;
    }

    public static void reset() {
        VIEWS.clear();
    }

    public static void register(IFormView view) {
        VIEWS.put(view.getPageId(), view);
    }

    public static IFormView getView(String pageId) {
        return pageId == null ? null : VIEWS.get(pageId);
    }
}
