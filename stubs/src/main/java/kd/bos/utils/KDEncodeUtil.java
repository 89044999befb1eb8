// Stand-in for the platform's client text encoding: the client sends field text URL-encoded (UTF-8).
package kd.bos.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class KDEncodeUtil {
    public static String kdDecoding(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
