// Part of the host stand-in: the AI certificate-recognition agent, which can't be rebuilt. Recognising an image reads
// the uploaded file, a small JSON file holding the agent's answer ({"certificateType", "fields": [...]}), and records the call.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Scanner;

public final class CertAgent {
    private CertAgent() {
    }

    /** The agent's answer for the image at this URL (a class-path resource or a file), or null when it can't be read. */
    public static String detect(String certType, String url) {
        Report.line("ai " + certType + " " + url);
        if (url == null) {
            return null;
        }
        try (InputStream in = CertAgent.class.getResourceAsStream("/" + url)) {
            if (in != null) {
                return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
            Path path = Paths.get(url);
            return Files.isRegularFile(path) ? new String(Files.readAllBytes(path), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
