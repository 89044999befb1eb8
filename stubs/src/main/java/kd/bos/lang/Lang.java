// Stand-in for the platform's language enum.
package kd.bos.lang;

public enum Lang {
    zh_CN, zh_TW, en_US;

    /** The locale of the language, e.g. zh_CN. */
    public java.util.Locale getLocale() {
        String[] parts = name().split("_");
        return new java.util.Locale(parts[0], parts[1]);
    }

    public static Lang get() {
        return kd.bos.context.RequestContext.get().getLang();
    }

    /** The language tag, e.g. zh_CN. */
    public String getLangTag() {
        return name();
    }
}
