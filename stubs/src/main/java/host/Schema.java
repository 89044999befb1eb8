// Part of the host stand-in: the entity schemas the main code ships in src/main/resources/schema/<entity>.json
// ({"fields": [...], "entries": {"<entry>": {"fields": [...], "defaults": {...}}}}), for jobs that need a field list or defaults.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public final class Schema {
    private static final Map<String, JSONObject> CACHE = new HashMap<>();

    private Schema() {
    }

    /** The schema of an entity, or an empty one when the main code ships none. */
    public static JSONObject of(String entity) {
        return CACHE.computeIfAbsent(String.valueOf(entity), name -> {
            try (InputStream in = Schema.class.getResourceAsStream("/schema/" + name + ".json")) {
                if (in == null) {
                    return new JSONObject();
                }
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
                return JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
