/*
 * Ordered tests against one local device reached over the LAN; each test picks a station number in
 * the receive panel before it acts. They cover receiving and sending a remote station's
 * configuration without touching the local one, querying the opposite station, running or refusing
 * route files, and editing the saved station list and connecting through it. All of them rely on
 * the connection made once in setup, and the order annotations keep their sequence fixed.
 */
package common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JPanel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import interfaces.E1x2;

/** Stations behind the local one, reached over its HDLC port: the stand-in holds them. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RemoteStationsTest {
    static Device device;

    @BeforeAll
    static void start() throws Exception {
        Program.start();
        device = new Device();
        assertEquals("Status <OK>", Device.connect(device.port));
    }

    @AfterAll
    static void stop() {
        device.stop();
    }

    /**
     * Selects station n, where 0 is the local one as the titles below show, and returns the
     * receive panel so that a job can be started from it.
     */
    static JPanel station(int n) {
        Program.onEdt(() -> Mux.recCfg.stationNum.setSelectedIndex(n));
        return MuxTest.show("Receive Configuration");
    }

    @Test
    @Order(1)
    void aRemoteStationIsReceivedAndSentAlone() throws Exception {
        station(5);
        Device.receive();
        assertTrue(Mux.rackFrame.getTitle().endsWith("Station: 5 (EcoMuxStub)"), Mux.rackFrame.getTitle());
        OfflineJobsTest.insert(0, OfflineJobsTest.boardOf(E1x2.class));
        assertFalse(Device.job(MuxTest.show("Send Configuration"), "Send All").contains("error"));

        // Back at the local station, slot 1 is empty and the device's byte 0x800 is zero, so the
        // board sent above went only to station 5.
        station(0);
        Device.receive();
        assertTrue(Mux.rackFrame.getTitle().endsWith("- Local station"), Mux.rackFrame.getTitle());
        assertNull(Rack.sButton[0].anyBoard);
        assertEquals(0, device.get("cfg")[0x800]);
        // Returning to station 5 shows the board again, because the device kept it for that
        // station.
        station(5);
        Device.receive();
        assertTrue(Rack.sButton[0].anyBoard instanceof E1x2);
    }

    @Test
    @Order(2)
    void theOppositeStationIsShownAndSelected() {
        JPanel panel = station(0);
        String out = Device.job(panel, "Get opposite station");
        assertTrue(out.contains("Device Type: 0x10\nFirmware 123\nNet Num 1  Station Num 5\nConnected Port 1"), out);
        // The query also moves the station selection to the station it found, 5 here.
        Program.await(() -> Mux.recCfg.stationNum.getSelectedIndex() == 5);
    }

    @Test
    @Order(3)
    void aRouteFileIsRunAndAnInvalidOneRefused() throws Exception {
        new File(Mux.dirForRouFiles).mkdirs();
        // Route files are named after the station number: 5.rou has two numeric lines and yields
        // two connecting lines, while 6.rou holds plain text and is refused.
        Files.writeString(new File(Mux.dirForRouFiles, "5.rou").toPath(), "0 1\n5 1\n");
        Files.writeString(new File(Mux.dirForRouFiles, "6.rou").toPath(), "to station six\n");
        JPanel panel = station(5);
        assertTrue(Mux.recCfg.fConnect.isEnabled());
        String out = Device.job(panel, "Set up route");
        assertTrue(out.contains("Connecting to 5\nConnecting to 5"), out);
        assertFalse(out.contains("error"), out);
        assertTrue(Device.job(station(6), "Set up route").contains("Invalid rou file"));
        station(7);
        // No route file was written for station 7, so the route button is disabled there.
        assertFalse(Mux.recCfg.fConnect.isEnabled());
    }

    @Test
    @Order(4)
    void theStationListKeepsItsEntriesAndConnectsToOne() {
        // With no saved list, the station list opens with a single COM1 entry.
        new File(Mux.appData, "stations.ser").delete();
        Program.click(station(0), "From list");
        JInternalFrame frame = Program.frame("Stations List");
        StationList stations = (StationList) frame.getContentPane();
        JList<?> list = Program.find(frame, JList.class, null);
        assertEquals("COM1", list.getModel().getElementAt(0));
        Program.onEdt(() -> {
            stations.nameTextField.setText("Remote five");
            stations.localIFComboBox1.setSelectedIndex(1);
            stations.param1TextField.setText("127.0.0.1");
            stations.param2Field.setValue(device.port);
            stations.fStationNum.setValue(5);
        });
        Program.click(frame, "Add Item");
        Program.onEdt(() -> stations.nameTextField.setText("Remote five"));
        // The second add is refused because the name is already in the list, and an empty name
        // then disables Add.
        Program.click(frame, "Add Item");  // a name already in the list is refused
        Program.onEdt(() -> stations.nameTextField.setText(""));
        assertFalse(Program.find(frame, javax.swing.JButton.class, "Add Item").isEnabled());
        Program.onEdt(() -> {
            list.setSelectedIndex(1);
            stations.nameTextField.setText("Remote five");
            stations.fStationNum.setValue(6);
        });
        // The entry at index 1 is updated to station 6, which the reopened list must show.
        Program.click(frame, "Update Item");
        Program.click(frame, "Sort List");
        assertEquals("[COM1, Remote five]", list.getModel().toString());
        Program.onEdt(() -> list.setSelectedIndex(0));
        Program.click(frame, "Delete Item");

        // the list is kept in stations.ser: a new station list shows it
        Program.onEdt(StationList::createAndShowGUI);
        JInternalFrame again = Program.frame("Stations List");
        JList<?> kept = Program.find(again, JList.class, null);
        assertEquals("[Remote five]", kept.getModel().toString());
        Program.onEdt(() -> kept.setSelectedIndex(0));
        assertEquals(6, ((StationList) again.getContentPane()).fStationNum.getValue());

        JInternalFrame old = Mux.rackFrame;
        // Get from List connects with the selected entry and receives, so the rack frame is
        // replaced by one for station 6.
        Device.jobs(1, () -> Program.find(again, javax.swing.JButton.class, "Get from List").doClick());
        Program.await(() -> Mux.rackFrame != old && Mux.rackFrame != null && Mux.rackFrame.isShowing());
        assertTrue(Mux.rackFrame.getTitle().endsWith("Station: 6 (EcoMuxStub)"), Mux.rackFrame.getTitle());
    }
}
