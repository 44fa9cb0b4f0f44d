/*
 * Starts the local device with TLS from a freshly made key pair and the program with --ssl, then
 * checks that a configuration is received unchanged over that link.
 */
package common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Started with --ssl: the LAN socket speaks TLS to the stand-in, trusted through the usual javax.net.ssl properties. */
class SslModeTest {
    static Device device;

    @BeforeAll
    static void start() throws Exception {
        File keys = new File(Mux.appData, "stub.p12");
        // Any keystore from an earlier run is removed first, since keytool refuses to generate
        // into an alias that already exists.
        keys.delete();
        new File(Mux.appData).mkdirs();
        assertEquals(0, new ProcessBuilder(Device.bin("keytool"), "-genkeypair", "-alias", "stub", "-keyalg", "RSA",
            "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
            "-keystore", keys.getPath(), "-storepass", "secret", "-keypass", "secret").inheritIO().start().waitFor());
        // The trust store is set before any TLS use, because the default SSL context reads these
        // properties when it is first built.
        System.setProperty("javax.net.ssl.trustStore", keys.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        device = new Device("--tls", keys.getPath(), "secret");
        Program.start("--ssl");
    }

    @AfterAll
    static void stop() {
        device.stop();
    }

    @Test
    void configurationIsReceivedOverTls() throws Exception {
        assertEquals("Status <OK>", Device.connect(device.port));
        Device.receive();
        assertTrue(Mux.rackFrame.getTitle().endsWith("Station: 1 (EcoMuxStub) - Local station"));
        assertArrayEquals(Device.config(device.get("cfg")), Device.config(Mux.cfgMem));
    }
}
