// Stand-in for the platform's guest sign-in URL service: the URL on the login server named by the host.loginServer
// setting (this machine by default), with the scheme and parameters as its query.
package kd.bos.servicehelper.user;

import java.util.Map;
import java.util.StringJoiner;

public class GuestUrlServiceHelper {
    public static String getGuestUrl(String scheme, Map<String, Object> params) {
        StringJoiner query = new StringJoiner("&", "?", "");
        query.add("scheme=" + scheme);
        params.forEach((k, v) -> query.add(k + "=" + v));
        return System.getProperty("host.loginServer", "http://localhost:8080/login") + query;
    }
}
