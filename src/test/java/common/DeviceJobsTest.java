/*
 * Runs the program's device jobs end to end against an EcoMuxStub process reached over the LAN
 * socket, in @Order sequence, because later tests rely on state that earlier ones leave: the link
 * opened in test 1, the configuration received in test 2, the HDSL board inserted in test 3. Jobs
 * are started by clicking the program's own controls, and Device collects what they print. The
 * stub's configuration and alarm memories are read and written over its HTTP hook, both to set up
 * a case and to check what the program wrote. Several tests save that memory and put it back.
 * Tests 11, 15 and 16 route the link through a local relay that spoils or records traffic, then
 * reconnect straight to the stub.
 */
package common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JPanel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;

/** The jobs that talk to the device, run from the main window against the stand-in over the LAN socket. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@Timeout(60)
class DeviceJobsTest {

    /**
     * Shared by every test: created in start() and destroyed in stop().
     */
    static Device device;

    @BeforeAll
    static void start() throws Exception {
        // The program comes up first; the Device constructor returns only after the stub prints
        // its listening line, so a test can connect at once.
        Program.start();
        device = new Device();
    }

    @AfterAll
    static void stop() {
        // Selecting RS232 before device.stop takes the program off the socket whose far end is
        // about to close.
        Mux.password = 0;
        Program.click(MuxTest.show("Receive Configuration"), "RS232");
        device.stop();
    }

    /** Receives a stored image by the BackupCfg button and waits for the rack it shows. */
    static void upload(AbstractButton button) {
        // awaitRack waits for a rack frame other than this one, so the rack shown before the
        // upload cannot satisfy it.
        JInternalFrame old = Mux.rackFrame;
        // An upload counts as clean only when its single job printed nothing.
        assertEquals("", Device.jobs(1, button::doClick));
        Device.awaitRack(old);
    }

    /**
     * Closes an alarm window and lets its polling end: it stops only at its next poll, and a job
     * started before that would share the link with it.
     */
    static void closeAlarms(JInternalFrame alarms) {
        Program.click(alarms, "Close");
        Program.await(() -> !alarms.isVisible());
        // The 500 ms pause after the window hides gives its last poll time to finish before the
        // next job uses the link.
        Mux.rb.delay(500);
    }

    /** Waits for the message dialog that a job's follow-up shows off the event thread, closes it and returns its message. */
    static String dialog() {
        // Program.await polls until messageDialog yields a dialog; the text comes from the
        // JOptionPane inside it.
        JDialog d = Program.await(Program::messageDialog);
        String message = String.valueOf(Program.find(d, JOptionPane.class, null).getMessage());
        Program.onEdt(d::dispose);
        return message;
    }

    static void await(long seconds, Supplier<Boolean> done) {
        // Deadline in milliseconds: 30 seconds gives now + 30000. done is checked before each 50
        // ms pause, so even with 0 seconds it is tried once before the assert fails.
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!done.get()) {
            assertTrue(System.currentTimeMillis() < end, "not done in time");
            Mux.rb.delay(50);
        }
    }

    static void setPassword(byte[] cfg, int at, String password) {
        // The converted value is stored low byte first; for example 0x1234 gives cfg[at] = 0x34
        // and cfg[at + 1] = 0x12.
        int p = Mux.passConvert(password.toCharArray());
        cfg[at] = (byte) p;
        cfg[at + 1] = (byte) (p >> 8);
    }

    /** Puts the bytes into the device's memory at the address. */
    static void deviceHolds(String memory, int at, int... bytes) throws IOException {
        // Reads the whole memory, patches it and writes it all back, so bytes outside the patch
        // keep their values. Each int is cut to 8 bits: 127 + 1 is stored as -128.
        byte[] mem = device.get(memory);
        for (int i = 0; i < bytes.length; i++) mem[at + i] = (byte) bytes[i];
        device.put(memory, mem);
    }

    /** A command job went through: it printed nothing but its "Command executed" notes. */
    static void executed(String out) {
        // Removes each "Command executed" line; any other text left over, such as an error, fails
        // the test.
        assertEquals("", out.replace("Command executed\n", ""));
    }

    /** What the device holds, but for the board-present bytes of slot 1 that it reports itself. */
    static byte[] held() throws IOException {
        // Without this copy, the whole-memory comparisons would fail on the two slot 1 bytes that
        // the stub sets after Send All.
        byte[] held = device.get("cfg");
        held[0x820] = Mux.cfgMem[0x820];
        held[0x821] = Mux.cfgMem[0x821];
        return held;
    }

    @Test
    @Order(1)
    void lanLinkShowsItsStatusAfterReconnect() {
        SocketIF.socketDstPort = Device.freePort();  // as saved by an earlier run: nothing listens there
        Program.click(MuxTest.show("Receive Configuration"), "LAN");
        // A fresh free port has no listener, so the connect reports Status <Bad> and Receive stays
        // disabled; connecting to the stub's port then enables it.
        assertEquals("Status <Bad>", Device.connect(Device.freePort()));
        assertFalse(Mux.recCfg.receiveButton.isEnabled());
        assertEquals("Status <OK>", Device.connect(device.port));
        assertTrue(Mux.recCfg.receiveButton.isEnabled());
    }

    @Test
    @Order(2)
    void receiveShowsWhatTheDeviceHoldsAndCachesIt() throws Exception {
        // Deleting the cached 1.mcf first means the file comparison below proves that this receive
        // wrote it.
        File cached = new File(Mux.dirForCfgFiles, "1.mcf");
        cached.delete();
        assertEquals("", Device.receive());
        assertTrue(Mux.rackFrame.getTitle().contains("Station: 1 (EcoMuxStub) - Local station"), Mux.rackFrame.getTitle());
        assertTrue(Rack.sButton[14].anyBoard instanceof interfaces.Com4xE1);
        assertEquals(0x4455, Upload.muxId);
        // Device image, program memory and cached file must agree up to the checksum.
        assertArrayEquals(Device.config(device.get("cfg")), Device.config(Mux.cfgMem));
        assertArrayEquals(Device.config(Mux.cfgMem), Device.config(Files.readAllBytes(cached.toPath())));
        assertEquals("Control Panel  Full Access", Mux.mainFrame.getTitle());

        JPanel about = MuxTest.show("About");
        // The first item of the list that Program.run returns for the click holds the Device Info
        // text.
        String info = Program.run(() -> Program.find(about, AbstractButton.class, "Device Info").doClick()).get(0);
        assertTrue(info.contains("Device type: FMXM-16") && info.contains("Unit ID: 001122334455")
            && info.contains("Firmware date: 2024-01-15"), info);
    }

    @Test
    @Order(3)
    void sendAllAndABoardsSendWriteToTheDevice() throws Exception {
        BoardClass hdsl = OfflineJobsTest.boardOf(interfaces.HDSL.class);
        // An HDSL board in rack index 0, which is slot 1 to the device, gives Send All a board to
        // write.
        OfflineJobsTest.insert(0, hdsl);
        assertEquals("", Device.job(MuxTest.show("Send Configuration"), "Send All"));
        assertEquals(interfaces.HDSL.boardId, device.get("cfg")[0x820] & 0xFF);   // the device reports the board present
        assertArrayEquals(Device.config(Mux.cfgMem), Device.config(held()));

        AnyBoard board = Program.openBoard(0);
        byte[] before = Arrays.copyOfRange(Mux.cfgMem, 0x800, 0x880);
        // The second checkbox labelled Master changes slot 1's bytes 0x800-0x87F, so the board's
        // own Send has something new to write.
        JCheckBox master2 = Program.all(board, JCheckBox.class).stream().filter(c -> c.getText().equals("Master")).skip(1).findFirst().get();
        Program.onEdt(master2::doClick);
        assertEquals("", Device.job(board, "Send"));
        // held() is used because the stub rewrites 0x820-0x821 inside this range.
        byte[] slot = Arrays.copyOfRange(held(), 0x800, 0x880);
        // The device bytes differing from the pre-click copy show the click changed the slot; the
        // next line shows Send wrote exactly the program's bytes.
        assertFalse(Arrays.equals(before, slot));
        assertArrayEquals(Arrays.copyOfRange(Mux.cfgMem, 0x800, 0x880), slot);

        byte[] held = device.get("cfg");
        // Receiving back what was just sent must leave cfgMem equal to the device and rebuild an
        // HDSL board at index 0.
        assertEquals("", Device.receive());
        assertArrayEquals(Device.config(held), Device.config(Mux.cfgMem));
        assertTrue(Rack.sButton[0].anyBoard instanceof interfaces.HDSL);
    }

    @Test
    @Order(4)
    void crossConnectTestsAreMeasuredAndResetAndRemoved() throws Exception {
        CrossTable cross = Mux.crossTable;
        Program.onEdt(() -> {   // a drag over TS 1-3 of stream 1
            cross.tables[0].changeSelection(1, 0, false, false);
            // With extend set to true, the selection stretches from row 1 to row 3.
            cross.tables[0].changeSelection(3, 0, false, true);
        });
        Program.focus(cross.tables[0]);
        Program.rightClick(cross.tables[0], 1, 0);
        // The popup item sets the Tx&Rx PRBS test on every selected timeslot.
        Program.menu(cross.popupIF, "Tx&Rx PRBS");
        assertEquals("", Device.job(cross, "Send (& Measure)"));
        // Stream 1 TS 1 sits at ((1 - 1) * 32 + 1) * 2 = 2, so byte 3 is its high byte. Test bits
        // 11-13 are bits 3-5 there, and source bits 8-10 are bits 0-2, which >> 3 drops: 5 << 3 =
        // 40, and 40 >> 3 = 5.
        assertEquals(5, device.get("cfg")[3] >> 3);   // stream 1, TS 1: the test in bits 11-13

        // the measurement resets the counters and shows the alarms
        JInternalFrame alarms = Program.frame("Slot Alarms");
        CommonAlarms shown = CommonAlarms.mainPanel;
        // A filled time field shows the window has polled once before the device counters are set.
        Program.await(() -> !shown.time.getText().isEmpty());
        deviceHolds("alarm", 912, 3);          // slot 1: 3 local SES
        deviceHolds("alarm", 942, 1);          // urgent alarm
        deviceHolds("alarm", 1000, 16, 0, 2, 1);  // PRBS errors, sync loss, all ones
        // errs showing 16 means a poll made after these writes has reached the window.
        Program.await(() -> shown.errs.getText().equals("16"));
        assertEquals("3", shown.urgent[0].getText());
        // Three SES together with the urgent alarm turn slot 1's urgent field red.
        assertEquals(java.awt.Color.RED, shown.urgent[0].getBackground());
        assertEquals("2", shown.syncp.getText());
        assertEquals("1", shown.allOnes.getText());
        Program.await(() -> shown.errspr.getText().matches("[1-9]\\.\\d{5}E-\\d\\d"));  // BER = errors / (s * 3 * 64 kbit/s)

        Program.click(alarms, "Reset");
        Program.await(() -> shown.errs.getText().equals("0") && shown.urgent[0].getText().equals("0"));
        // Reset clears the counter in the device's own alarm memory, not only on screen.
        assertEquals(0, device.get("alarm")[1000]);
        closeAlarms(alarms);

        assertEquals("", Device.job(cross, "Remove all tests"));
        // With every test removed, the high byte of stream 1 TS 1 shifted right by 3 drops to 0.
        assertEquals(0, device.get("cfg")[3] >> 3);
    }

    @Test
    @Order(5)
    void synchronizationAndBoardAlarms() throws Exception {
        Synchronization sync = (Synchronization) MuxTest.show("Synchronization");
        Program.onEdt(() -> sync.jComboBox[0].setSelectedIndex(1));
        assertEquals("", Device.job(sync, "Send Synchronization"));
        byte[] cfg = device.get("cfg");
        // A nonzero byte at 3944 or 3947 shows that the new choice was written, not an all-zero
        // block.
        assertTrue(cfg[3944] != 0 || cfg[3947] != 0);
        assertArrayEquals(Arrays.copyOfRange(Mux.cfgMem, 3944, 3950), Arrays.copyOfRange(cfg, 3944, 3950));

        deviceHolds("alarm", 14, 7);   // slot 1, the HDSL ports' SES counts
        deviceHolds("alarm", 30, 5);
        AnyBoard hdsl = Program.openBoard(0);
        Program.click(hdsl, "Alarms");
        JInternalFrame alarms = Program.frame("Alarms from");
        // Row 3 of the HDSL alarm table shows the two ports' SES counts in columns 0 and 1.
        Program.await(() -> Integer.valueOf(7).equals(hdsl.alarmTable.getValueAt(3, 0)));
        assertEquals(5, hdsl.alarmTable.getValueAt(3, 1));
        closeAlarms(alarms);
        // Zeroing all 2048 alarm bytes keeps these counts out of later alarm windows.
        device.put("alarm", new byte[2048]);
    }

    @Test
    @Order(6)
    void hdslLoopsAndModemConsole() throws Exception {
        AnyBoard hdsl = Program.openBoard(0);
        Program.click(hdsl, "Local Loop");
        // Execute Loops opens two jobs, and each must print only its Command executed note.
        executed(Device.jobs(2, () -> Program.find(hdsl, AbstractButton.class, "Execute Loops").doClick()));
        assertEquals(1, device.get("cfg")[0x806]);   // slot 1 +6: the local loop of port 1

        Program.click(hdsl, "Modem");
        JInternalFrame console = Program.frame("HDSL Slot 1 Port 1");
        assertTrue(modem("G").contains("ES 4\nUAS 0\n"));       // the stand-in's counts of the current interval
        // Z clears the interval counts, so the next G must show ES 0.
        modem("Z");
        assertTrue(modem("G").contains("ES 0\nUAS 0\n"));
        assertTrue(modem("T").contains("TIME 0:0\n"));
        String table = modem("P0");
        assertTrue(table.contains("TIME-ES/UAS") && table.contains("CURRENT TIME"), table);
        // A known command is echoed and answered OK; an unknown one is echoed with ERROR.
        assertTrue(modem("AT&V").contains("AT&V\nOK\n"));
        assertTrue(modem("HELLO").contains("HELLO\nERROR\n"));
        Program.click(console, "Exit");
        Program.await(() -> !console.isVisible());
    }

    /** Types a command into the modem console and waits for its answer. */
    static String modem(String command) {
        Program.focus(ModemControl.textArea);
        // Each character, newline included, goes as its own KEY_TYPED event on the event thread.
        for (char c : (command + "\n").toCharArray())
            Program.onEdt(() -> ModemControl.textArea.dispatchEvent(new java.awt.event.KeyEvent(ModemControl.textArea,
                java.awt.event.KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_UNDEFINED, c)));
        // Waits up to 30 s for commandReceived to turn false before the console text is read back.
        await(30, () -> !ModemControl.commandReceived);
        return ModemControl.textArea.getText();
    }

    @Test
    @Order(7)
    void theDeviceDecidesTheAccessByThePassword() throws Exception {
        byte[] cfg = device.get("cfg"), locked = cfg.clone();
        // 0xFB4, 0xFB6 and 0xFB8 are 4020, 4022 and 4024, the places that test 8 reads back in
        // decimal.
        setPassword(locked, 0xFB4, "admin");
        setPassword(locked, 0xFB6, "full");
        setPassword(locked, 0xFB8, "watch");
        device.put("cfg", locked);

        Program.enterPassword("watch");
        // With the monitoring password, Send All is refused and the title shows Monitoring Access.
        assertTrue(Device.job(MuxTest.show("Send Configuration"), "Send All").contains("This function requires full access password"));
        assertEquals("Control Panel  Monitoring Access", Mux.mainFrame.getTitle());
        Program.enterPassword("full");
        assertEquals("", Device.receive());
        assertEquals("Control Panel  Full Access", Mux.mainFrame.getTitle());
        Program.enterPassword("admin");
        assertEquals("", Device.receive());
        assertEquals("Control Panel  Admin Access", Mux.mainFrame.getTitle());
        Program.enterPassword("guess");
        // An unknown password is refused on receive.
        assertTrue(Device.receive().contains("Access denied. Enter correct password."));

        // Puts the unlocked image back and clears the password; the receive then brings program
        // state in line with the device.
        device.put("cfg", cfg);
        Program.enterPassword("");
        assertEquals("", Device.receive());
    }

    @Test
    @Order(8)
    void changePasswordsNeedsTheOldAdminPassword() throws Exception {
        byte[] cfg = device.get("cfg");
        // With the old admin password empty, the change runs two jobs and writes each new password
        // low byte first.
        assertEquals("", changePasswords("", "root", "rw", "ro", 2));
        byte[] changed = device.get("cfg");
        for (String[] p : new String[][] {{"4020", "root"}, {"4022", "rw"}, {"4024", "ro"}}) {
            int at = Integer.parseInt(p[0]), v = Mux.passConvert(p[1].toCharArray());
            assertEquals(v, (changed[at] & 0xFF) | (changed[at + 1] & 0xFF) << 8, p[1]);
        }
        assertEquals("", changePasswords("rw", "x", "y", "z", 1));   // a full-access password is not the admin's
        assertEquals("Wrong admin password", dialog());
        // The refused change leaves the device with the passwords written just before.
        assertArrayEquals(changed, device.get("cfg"));

        device.put("cfg", cfg);
        Program.enterPassword("");
        assertEquals("", Device.receive());
    }

    static String changePasswords(String old, String admin, String full, String monitoring, int jobs) {
        Program.click(MuxTest.show("Password"), "Change Passwords");
        JInternalFrame frame = Program.frame("Enter Passwords");
        List<JTextField> fields = Program.all(frame, JTextField.class);
        // Field order is old admin, new admin, full, monitoring; jobs is how many progress frames
        // the OK click must open.
        Program.onEdt(() -> {
            fields.get(0).setText(old);
            fields.get(1).setText(admin);
            fields.get(2).setText(full);
            fields.get(3).setText(monitoring);
        });
        return Device.jobs(jobs, () -> Program.find(frame, AbstractButton.class, "OK").doClick());
    }

    @Test
    @Order(9)
    void localStationSettingsAndRestart() throws Exception {
        SetLocalStation panel = (SetLocalStation) MuxTest.show("Local Station");
        // The name field is found by the station name EcoMuxStub that it shows after the receive.
        JTextField name = Program.all(panel, JTextField.class).stream().filter(f -> f.getText().equals("EcoMuxStub")).findFirst().get();
        Program.onEdt(() -> {
            name.setText("Lab 7");
            panel.station.setValue(7);
            panel.localIP.setText("10.0.0.7");
            panel.traps.doClick();
        });
        // Send to Mux opens two jobs.
        assertEquals("", Device.jobs(2, () -> Program.find(panel, AbstractButton.class, "Send to Mux").doClick()));
        byte[] cfg = device.get("cfg");
        assertEquals("Lab 7", new String(cfg, 3991, 5));
        assertEquals(7, cfg[3969]);
        assertArrayEquals(new byte[] {7, 0, 0, 10}, Arrays.copyOfRange(cfg, 3971, 3975));
        assertEquals('5', cfg[4057]);

        executed(Device.job(panel, "Restart device"));
        // Restart device is offered on both the Local Station and New Device panels; each prints
        // only Command executed.
        executed(Device.job(MuxTest.show("New Device"), "Restart device"));

        Program.enterPassword("nimda");
        // With a wrong admin password, the click itself reports Wrong admin password.
        assertEquals(List.of("Wrong admin password"), Program.run(() -> Program.find(panel, AbstractButton.class, "Send to Mux").doClick()));
        Program.enterPassword("");
    }

    @Test
    @Order(10)
    void sendRefusesTheConfigurationOfAnotherUnitOrType() throws Exception {
        byte[] cfg = device.get("cfg");
        JPanel send = MuxTest.show("Send Configuration");
        // The device's byte 4007 now differs from the received copy, so Send All refuses until a
        // new receive; the image is put back before the next case.
        deviceHolds("cfg", 4007, cfg[4007] + 1);
        assertTrue(Device.job(send, "Send All").contains("Receive old configuration before Send new configuration!"));
        device.put("cfg", cfg);
        // With 5 at 0xF42, Send All reports an invalid configuration instead.
        deviceHolds("cfg", 0xF42, 5);
        assertTrue(Device.job(send, "Send All").contains("Trying to send invalid configuration!"));
        device.put("cfg", cfg);
    }

    @Test
    @Order(11)
    void aBadChecksumAnswerIsRetried() throws Exception {
        assertEquals("Status <OK>", Device.connect(device.relay()));
        device.spoil = 2;   // the version frame passes, the first block read reaches the device with a broken CRC
        String out = Device.receive();
        // The CRC error is reported and retried, and the receive still ends with status OK.
        assertTrue(out.contains("Check sum error received (Remain 19 tries)"), out);
        assertEquals("OK", ProgressBar.status);
        // Later tests bypass the relay.
        assertEquals("Status <OK>", Device.connect(device.port));
    }

    @Test
    @Order(12)
    void backupCompatibilityAndSnmpOfADeviceWithThoseFeatures() throws Exception {
        // Byte 3907 is set to 7 before the receive, and the backup, compatibility and SNMP steps
        // below run on the configuration that results.
        deviceHolds("cfg", 3907, 7);
        assertEquals("", Device.receive());
        JPanel backup = MuxTest.show("Backup Configuration");
        assertEquals("", Device.jobs(2, () -> BackupCfg.main.doClick()));   // main runs: a normal Send
        assertEquals("", Device.jobs(1, () -> BackupCfg.backup.doClick()));
        deviceHolds("cfg", 0x7F0, 9);       // the running (main) configuration changes after
        // The backup image predates the change at 0x7F0, so that byte reads 0; the upload also
        // caches it as a b.mcf file.
        upload(BackupCfg.rbackup);
        assertEquals("FMXM-16", Mux.getStringFromCfg(3913));   // not the erased image
        assertEquals(0, Mux.cfgMem[0x7F0]);
        // Station from bytes 3969-3970, low byte first, kept to 9 bits: bytes 7 and 2 give 519 &
        // 511 = 7, so the file would be 7b.mcf.
        int station = (Mux.B2I(Mux.cfgMem[3969]) + 256 * Mux.B2I(Mux.cfgMem[3970])) & 511;
        assertTrue(new File(Mux.dirForCfgFiles, station + "b.mcf").exists());
        // The main image shows the running configuration, including the 9 written after the
        // backup.
        upload(BackupCfg.rmain);
        assertEquals(9, Mux.cfgMem[0x7F0]);

        Program.click(backup, "Backup conditions");
        JInternalFrame conditions = Program.frame("Backup conditions");
        Program.onEdt(() -> Program.all(conditions, javax.swing.JComboBox.class).get(0).setSelectedIndex(2));  // Force backup
        executed(Device.job(conditions, "Send to mux"));
        // The third condition entry reads back as 4 under mask 6 in byte 0xF76.
        assertEquals(4, device.get("cfg")[0xF76] & 6);

        CompatibilityCfg compatibility = (CompatibilityCfg) MuxTest.show("Compatibility");
        Program.onEdt(() -> compatibility.mode.setSelectedIndex(1));
        assertEquals("", Device.job(compatibility, "Send to mux"));
        // Compatibility mode 1 reads back as 0x20 under mask 0x60 in the same byte.
        assertEquals(0x20, device.get("cfg")[0xF76] & 0x60);

        Program.click(MuxTest.show("Password"), "Set SNMP write community");
        JInternalFrame snmp = Program.frame("Enter SNMP write community string");
        Program.onEdt(() -> Program.find(snmp, JTextField.class, null).setText("private"));
        assertEquals("", Device.jobs(1, () -> Program.find(snmp, AbstractButton.class, "OK").doClick()));
        // The SNMP write community is held as plain characters at 0xFE8.
        assertEquals("private", new String(device.get("cfg"), 0xFE8, 7));
    }

    @Test
    @Order(13)
    void unframedBoardRestart() throws Exception {
        byte[] cfg = device.get("cfg");
        deviceHolds("cfg", 3912, 0);        // no cross-connect: the unframed boards
        deviceHolds("cfg", 0xF00, interfaces.CtrlUnfr.boardId);
        deviceHolds("cfg", 0x880, interfaces.E1x4L10oOptU.boardId);
        deviceHolds("cfg", 0x8A0, interfaces.E1x4L10oOptU.boardId);
        assertEquals("", Device.receive());
        // The board at index 1 must restart with only Command executed; the saved image and a
        // receive then undo the change.
        executed(Device.job(Program.openBoard(1), "Restart"));
        device.put("cfg", cfg);
        assertEquals("", Device.receive());
    }

    @Test
    @Order(14)
    void autoUploadAndAlarmsTakeEffectAtTheNextStart() throws Exception {
        JPanel prefs = MuxTest.show("Preferences");
        Program.click(prefs, "Auto show alarms on start");
        // Saves, clears both flags and reloads them, so autoStart acts only on what the settings
        // file holds.
        Mux.saveSettings();
        Mux.autoLoad = Mux.autoAlarms = false;
        Mux.loadSettings();                 // as the next start does, before Mux.main builds the window
        JInternalFrame old = Mux.rackFrame;
        // autoStart receives the configuration and opens Slot Alarms, as a start would.
        Mux.autoStart();
        Device.awaitRack(old);
        closeAlarms(Program.frame("Slot Alarms"));
        Program.click(prefs, "Auto show alarms on start");
        Program.click(prefs, "Auto upload cfg. from Mux on start");
        // The two clicks turn both options off again, which the assert confirms.
        assertFalse(Mux.autoLoad || Mux.autoAlarms);
        // Deleting the file keeps these options from later runs.
        new File(Mux.appData, "settings.properties").delete();
    }

    /** What the program sent over the link of listen(); armed, that link stalls after the next ES query to a modem. */
    static final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    /**
     * Set by a test and cleared by the listen thread when it fires, so each arming causes one
     * stall.
     */
    static volatile boolean stallAfterES;

    /** A port that relays one connection to the stand-in, keeps what the program sends and drops it for 11 s once stalled. */
    static int listen() throws IOException {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // sent then holds only the traffic of the new connection.
        sent.reset();
        new Thread(() -> {
            try (server; Socket client = server.accept(); Socket stub = new Socket("127.0.0.1", device.port)) {
                // Device-to-program traffic passes unchanged.
                new Thread(() -> device.pump(stub, client, false)).start();
                InputStream in = client.getInputStream();
                byte[] b = new byte[512];
                long deafUntil = 0;
                for (int n; (n = in.read(b)) > 0; ) {
                    sent.write(b, 0, n);
                    // While deafUntil lies ahead, program bytes are recorded but not forwarded, so
                    // the device never sees those polls.
                    if (System.currentTimeMillis() < deafUntil) continue;
                    stub.getOutputStream().write(b, 0, n);
                    // The matching frame itself is forwarded before the 11 s gap begins.
                    if (stallAfterES && n > 8 && b[0] == 'Y' && b[2] == 0x74 && b[4] == 6 && b[8] == 6) {   // t-6 [slot, 9, mm, 6, 5]
                        stallAfterES = false;
                        deafUntil = System.currentTimeMillis() + 11000;
                    }
                }
            } catch (IOException ex) {
            }
        }).start();
        return server.getLocalPort();
    }

    @Test
    @Order(15)
    void aTypedCommandIsSentAsTyped() throws Exception {
        assertEquals("Status <OK>", Device.connect(listen()));
        Mux.ignorePass = true;              // the command line is a factory control
        SetLocalStation panel = (SetLocalStation) MuxTest.show("Local Station");
        Program.onEdt(() -> panel.command.setText("F0017403"));   // not a frame the device knows: it stays silent
        Program.click(panel, "Send cmd");
        // Taken right after the click so that the cancel below closes this job's frame.
        JInternalFrame frame = ProgressBar.frame;
        await(10, () -> {
            byte[] b = sent.toByteArray();
            // Every offset is tried for F0, then 74 03 two bytes on, skipping the packet number;
            // other frames may come first.
            for (int i = 0; i + 3 < b.length; i++)
                if ((b[i] & 0xFF) == 0xF0 && b[i + 2] == 0x74 && b[i + 3] == 3) return true;  // the packet number goes in byte 1
            return false;
        });
        // The device never answers, so the job is cancelled by hand.
        Program.onEdt(ProgressBar.cancelButton::doClick);
        Program.await(() -> !frame.isVisible());
        Program.onEdt(() -> panel.command.setText("59 01"));
        assertTrue(Device.job(panel, "Send cmd").contains("Invalid command: 59 01"));
        Mux.ignorePass = false;
        // Later tests bypass the recording relay.
        assertEquals("Status <OK>", Device.connect(device.port));
    }

    @Test
    @Order(16)
    void aModemAnswerThatComesAfterAStallIsTaken() throws Exception {
        assertEquals("Status <OK>", Device.connect(listen()));
        AnyBoard hdsl = Program.openBoard(0);
        Program.click(hdsl, "Modem");
        JInternalFrame console = Program.frame("HDSL Slot 1 Port 1");
        stallAfterES = true;                // the polls of the ES answer are lost for 11 s
        // ES 0 and UAS 0 shown after the stall mean the late answer was taken.
        assertTrue(modem("G").contains("ES 0\nUAS 0\n"));
        Program.click(console, "Exit");
        Program.await(() -> !console.isVisible());
        // Reconnects straight to the stub, past the relay.
        assertEquals("Status <OK>", Device.connect(device.port));
    }
}
