// Stand-in for the platform's resource manager: returns the given text (no translation resources here).
package kd.bos.dataentity.resource;

import kd.bos.dataentity.entity.LocaleString;

public class ResManager {
    /** The text; with arguments, the text as a format filled with them ({0}-style placeholders or %s). */
    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        if (!text.contains("{0}")) {
            return String.format(text, args);
        }
        for (int i = 0; i < args.length; i++) {
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return text;
    }

    public static LocaleString getLocaleString(String text, String resourceId, String project) {
        return new LocaleString(text);
    }
}
