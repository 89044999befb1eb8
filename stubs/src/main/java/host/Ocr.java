// Part of the host stand-in: the OCR engine of the vision platform, which can't be rebuilt. Its templates are the store's
// "cvp_ocrtemplate" records (number, enable); recognising an image reads the uploaded file, a small JSON file, and records the call.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;

public final class Ocr {
    private Ocr() {
    }

    /** Whether the template (any template when null) is enabled. */
    public static boolean enabled(String template) {
        return enabled(template, 0L);
    }

    /** Whether the template (any template when null) is enabled for the org: a template with an "org" serves that org only. */
    public static boolean enabled(String template, long org) {
        for (DynamicObject t : Store.query("cvp_ocrtemplate")) {
            boolean forOrg = org == 0L || t.getLong("org") == 0L || t.getLong("org") == org;
            if ((template == null || template.equals(t.getString("number"))) && t.getBoolean("enable") && forOrg) {
                return true;
            }
        }
        return false;
    }

    /**
     * Recognises one uploaded image: its file holds {"errorCode", "description", "data"} or, in short, just the
     * recognised fields (then the error code is 0). A missing file fails as the engine would.
     */
    public static JSONObject recognise(String entity, String template, String url) {
        Report.line("ocr " + entity + " " + template + " " + url);
        String server = System.getProperty("host.imageServer", "http://localhost:8080/image");
        String path = url.startsWith(server) ? url.substring(server.length()).replaceFirst("^/", "") : url;
        JSONObject file = JSON.parseObject(read(path), Feature.OrderedField);
        if (file.containsKey("errorCode")) {
            return file;
        }
        JSONObject result = new JSONObject(true);
        result.put("errorCode", 0);
        result.put("data", file);
        return result;
    }

    private static String read(String path) {
        try (InputStream in = Ocr.class.getResourceAsStream("/" + path)) {
            if (in != null) {
                return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
            return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("OCR cannot read image " + path, e);
        }
    }

    /**
     * Detects faces in one uploaded image: its file holds {"errorCode", "description", "faceNum"}
     * (errorCode 0 when absent). The call is recorded.
     */
    public static JSONObject detectFace(String url) {
        Report.line("face " + url);
        String server = System.getProperty("host.imageServer", "http://localhost:8080/image");
        String path = url.startsWith(server) ? url.substring(server.length()).replaceFirst("^/", "") : url;
        return JSON.parseObject(read(path), Feature.OrderedField);
    }
}
