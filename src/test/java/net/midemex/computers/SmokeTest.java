/*
 * Runs Host.boot with the dc.smoke system property set while capturing standard output, then
 * checks the captured log for the two expected passing cases, no FAIL text, a final ALL PASSED
 * line and a stopped server.
 */
package net.midemex.computers;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class SmokeTest {
    @Test
    void smokeRunPassesAndHaltsTheServer() throws Exception {
        System.setProperty("dc.smoke", "true");
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            Host.boot();
        } finally {
            // Restored in finally so a boot that throws does not leave standard output captured
            // for later tests.
            System.setOut(out);
        }
        String log = buf.toString();
        assertTrue(log.contains("[dc-smoke] ok: case lit when ready"), log);
        assertTrue(log.contains("[dc-smoke] ok: lit light drains 10 FE"), log);
        assertFalse(log.contains("FAIL"), log);
        assertTrue(log.trim().endsWith("[dc-smoke] ALL PASSED"), log);
        assertFalse(Host.server.isRunning());
    }
}
