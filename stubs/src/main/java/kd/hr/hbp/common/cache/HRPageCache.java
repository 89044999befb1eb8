// Stand-in for the HR platform's typed page cache: values are kept as JSON in the page cache of the given view.
package kd.hr.hbp.common.cache;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public class HRPageCache {
    private final IPageCache cache;

    public HRPageCache(IFormView view) {
        this.cache = view.getPageCache();
    }

    public void put(String key, Object value) {
        cache.put(key, value == null ? null : JSON.toJSONString(value));
    }

    public <T> T get(String key, Class<T> type) {
        String text = cache.get(key);
        if (text == null) {
            return null;
        }
        if (type == String.class && !text.startsWith("\"")) {
            return type.cast(text);
        }
        return JSON.parseObject(text, type);
    }

    public void remove(String key) {
        cache.remove(key);
    }
}
