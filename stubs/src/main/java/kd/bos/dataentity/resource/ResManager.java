// Stand-in for the platform's resource manager: returns the given text (no translation resources here).
package kd.bos.dataentity.resource;

import kd.bos.dataentity.entity.LocaleString;

public class ResManager {
    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }

    public static LocaleString getLocaleString(String text, String resourceId, String project) {
        return new LocaleString(text);
    }
}
