/*
 * Runs the program against a local device that serves files over HTTP, and checks that receiving,
 * sending and board descriptions all pass through it. Program.start acts only when no main frame
 * exists yet, so these options take effect only if this class is the first to start the program.
 */
package common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import interfaces.E1x2;

/** Started with the proxy options: every frame and the configuration files go through the stand-in's HTTP port. */
class ProxyModeTest {
    static Device device;
    static File server = new File(Mux.appData, "server");

    @BeforeAll
    static void start() throws Exception {
        server.mkdirs();
        // A descriptions file left from an earlier run is removed, so the check at the end sees
        // only this run's write.
        new File(server, "22334455.dsc").delete();
        device = new Device("--files", server.getPath());
        Program.start("--proxy", "http://127.0.0.1:" + device.http, "--dir", "ecomux", "--session", "3");
    }

    @AfterAll
    static void stop() {
        device.stop();
    }

    @Test
    void configurationAndDescriptionsGoThroughTheProxy() throws Exception {
        MuxTest.show("Receive Configuration");
        // In proxy mode none of the receive panel's direct connection controls are shown.
        assertFalse(Mux.recCfg.rs232.isVisible() || Mux.recCfg.socket.isVisible() || Mux.recCfg.ports.isVisible()
            || Mux.recCfg.stationNum.isVisible() || Mux.recCfg.fConnect.isVisible() || ReceiveCfg.fAddress.isVisible());
        Device.receive();
        byte[] image = Files.readAllBytes(new File(server, "1.mcf").toPath());
        assertArrayEquals(Device.config(device.get("cfg")), Device.config(image));

        OfflineJobsTest.insert(0, OfflineJobsTest.boardOf(E1x2.class));
        E1x2 board = (E1x2) Rack.sButton[0].anyBoard;
        Program.onEdt(() -> board.table.setValueAt("Office", 0, 1));
        Device.job(MuxTest.show("Send Configuration"), "Send All");
        assertEquals((byte) E1x2.boardId, device.get("cfg")[0x800]);
        // The descriptions file names the slot 1-based and lists the port's text after the board
        // id.
        assertTrue(Files.readString(new File(server, "22334455.dsc").toPath()).contains("slot 1\nbrdid 146\n0 Office"));

        Device.receive();
        // A second receive must bring the description back from the server into the reloaded
        // board.
        assertEquals("Office", ((E1x2) Rack.sButton[0].anyBoard).table.getValueAt(0, 1));
    }
}
