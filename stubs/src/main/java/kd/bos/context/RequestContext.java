// Stand-in for the platform's request context: the current user, org and language, set by the host runner from the scenario.
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {
    private static RequestContext current = new RequestContext();
    private long currUserId = 1L;
    private int request;
    private String userName = "admin";
    private long orgId = 1L;
    private Lang lang = Lang.zh_CN;

    public static RequestContext get() {
        return current;
    }

    public static RequestContext getOrCreate() {
        return current;
    }

    public static void reset(long userId, String userName, long orgId, Lang lang) {
        current = new RequestContext();
        current.currUserId = userId;
        current.userName = userName;
        current.orgId = orgId;
        current.lang = lang;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getUserName() {
        return userName;
    }

    public long getOrgId() {
        return orgId;
    }

    public Lang getLang() {
        return lang;
    }

    /** Switches the current user's language, as the platform does when a user picks another one. */
    public void setLang(Lang lang) {
        this.lang = lang;
        host.Report.line("lang " + lang);
    }

    /** The trace id of the current request: each event the host runner plays is one request. */
    public String getTraceId() {
        return "trace-" + currUserId + "-" + request;
    }

    /** Starts the next request (the host runner calls it for each event). */
    public void nextRequest() {
        request++;
    }

    public String getTenantCode() {
        return System.getProperty("host.tenant", "tenant");
    }
}
