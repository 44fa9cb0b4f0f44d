/*
 * Exercises the serial link through pseudo-terminals that socat bridges to the local device's TCP
 * port. A link that vanished after start must read as bad and keep receive disabled, a live one
 * must receive and send the configuration, and the chosen port must persist through the settings.
 * Both links are made before the program starts, so that they exist when it starts.
 */
package common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;

import javax.swing.JPanel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The serial link, through a pseudo-terminal bridged to the stand-in with socat. */
class SerialJobTest {
    static Device device;
    static Process bridge, gone;

    /**
     * Starts socat with a raw pseudo-terminal without echo at the given path, bridged to the TCP
     * port, and waits until the path appears, because socat creates it in the background.
     */
    static Process socat(String link, int port) throws IOException {
        Process p = new ProcessBuilder("socat", "pty,link=" + link + ",raw,echo=0", "tcp:127.0.0.1:" + port).start();
        Program.await(() -> new File(link).exists());
        return p;
    }

    @BeforeAll
    static void start() throws Exception {
        device = new Device();
        bridge = socat("/dev/ttyUSB7", device.port);
        gone = socat("/dev/ttyUSB8", device.port);
        Program.start();
        // The second link is removed after start, and the wait makes sure its path is gone before
        // any test selects it.
        gone.destroy();
        Program.await(() -> !new File("/dev/ttyUSB8").exists());
    }

    @AfterAll
    static void stop() {
        bridge.destroy();
        device.stop();
    }

    @Test
    void configurationGoesBothWaysOverTheSerialPort() throws Exception {
        JPanel panel = MuxTest.show("Receive Configuration");
        Program.click(panel, "RS232");
        ReceiveCfg cfg = Mux.recCfg;
        Program.onEdt(() -> cfg.ports.setSelectedItem("/dev/ttyUSB8"));
        Program.await(() -> cfg.serialStatus.getText().equals("Status <Bad>"));
        assertFalse(cfg.receiveButton.isEnabled());
        Program.onEdt(() -> cfg.ports.setSelectedItem("/dev/ttyUSB7"));
        Program.await(() -> cfg.serialStatus.getText().equals("Status <OK>"));

        Program.click(panel, "Receive configuration");
        Program.await(() -> Mux.rackFrame != null && Mux.rackFrame.isShowing());
        assertTrue(Mux.rackFrame.getTitle().contains("Station: 1 (EcoMuxStub) - Local station"), Mux.rackFrame.getTitle());
        assertArrayEquals(Device.config(device.get("cfg")), Device.config(Mux.cfgMem));

        OfflineJobsTest.insert(0, OfflineJobsTest.boardOf(interfaces.E1x2.class));
        Program.click(MuxTest.show("Send Configuration"), "Send All");
        // Send All is clicked without waiting for it to finish, so the device's byte 0x800 is
        // polled until it holds the E1x2 id; a read error counts as not yet.
        Program.await(() -> {
            try {
                return device.get("cfg")[0x800] == (byte) interfaces.E1x2.boardId;
            } catch (IOException ex) {
                return false;
            }
        });

        Mux.saveSettings();
        // Clearing the port before loading shows that the value comes back from the saved
        // settings.
        Mux.CommPort = null;
        Mux.loadSettings();
        assertEquals("/dev/ttyUSB7", Mux.CommPort);
    }
}
