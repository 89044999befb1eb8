// Stand-in for the platform's multi-language text: one value per language, read in the current language.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

import kd.bos.context.RequestContext;

public class LocaleString extends LinkedHashMap<String, String> implements ILocaleString {
    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    public String getLocaleValue() {
        String v = get(RequestContext.get().getLang().toString());
        return v != null || isEmpty() ? v : values().iterator().next();
    }

    public void setLocaleValue(String value) {
        put(RequestContext.get().getLang().toString(), value);
    }

    @Override
    public String toString() {
        return String.valueOf(getLocaleValue());
    }
}
