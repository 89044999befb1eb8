/*
 * Loads a named JSON scenario from the test classpath under /scenarios, decodes it as UTF-8 and
 * returns the report string that Host.run produces for it.
 */
package kd.hr.hom.formplugin;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import host.Host;

/** Runs a scenario from src/test/resources/scenarios through the host runner and returns its report. */
public final class Scenarios {
    private Scenarios() {
    }

    public static String run(String name) {
        try {
            // An unknown name makes getResource return null, so toURI throws NullPointerException,
            // not one of the wrapped exceptions.
            return Host.run(new String(Files.readAllBytes(Paths.get(
                    Scenarios.class.getResource("/scenarios/" + name + ".json").toURI())), StandardCharsets.UTF_8));
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }
}
