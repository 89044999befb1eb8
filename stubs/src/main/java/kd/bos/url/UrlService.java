// Stand-in for the platform's URL service: a stored image path becomes a full URL on the image server.
package kd.bos.url;

import kd.hr.hbp.common.util.HRImageUrlUtil;

public class UrlService {
    public static String getImageFullUrl(String path) {
        return HRImageUrlUtil.getImageFullUrl(path);
    }

    /** The address of this server's web context: the setting host.domainUrl (default http://localhost:8080/ierp). */
    public static String getDomainContextUrl() {
        return System.getProperty("host.domainUrl", "http://localhost:8080/ierp");
    }
}
