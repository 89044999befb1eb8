// Stand-in for the HR platform's image URL helper: a stored relative path becomes a full URL on the image server
// named by the host.imageServer setting (this machine by default).
package kd.hr.hbp.common.util;

public class HRImageUrlUtil {
    public static String getImageFullUrl(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String server = System.getProperty("host.imageServer", "http://localhost:8080/image");
        return server + (path.startsWith("/") ? path : "/" + path);
    }
}
