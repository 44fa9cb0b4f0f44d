/*
 * Exercises editing of the configuration memory Mux.cfgMem without a device, all through Swing
 * controls: boards come from the rack's New popups, their controls are changed and applied,
 * channels and timeslots move through the cross table's popup menus, and configurations go to and
 * from files. Tests run in @Order: the 2xE1 put into slot index 0 by the cross-connect test is
 * reused by the sync-source test, and the file test writes that same configuration, so these three
 * must run in sequence.
 */
package common;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import interfaces.Com4xE1;
import interfaces.CtrlUnfr;
import interfaces.E1x2;
import interfaces.El4xe1;

/** The jobs that edit a configuration without the device. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OfflineJobsTest {

    @BeforeAll
    static void start() {
        Program.start();
    }

    /**
     * A slot's 128-byte block starts at 0x800 + slot * 128, so slot index 2 reads 0x900 to 0x97F;
     * comparing copies from before and after a change tells whether the change reached the
     * configuration.
     */
    static byte[] slotArea(int slot) {
        return Mux.getBytesFromCfg(0x800 + slot * 128, 128);
    }

    /** Chooses the board from the slot's "New" popup, as a user does. */
    static void insert(int slot, BoardClass board) {
        Rack rack = Mux.rack;
        Program.onEdt(() -> rack.newButton[slot].doClick());
        // Slot index 14 is the controller slot, with its own popup and list; obsolete boards sit
        // behind the Obsolete item of the board popup, in a list of their own.
        JPopupMenu popup = slot == 14 ? rack.popupCtrl : rack.popupBrd;
        BoardClass[] choice = slot == 14 ? Rack.boardChoiceCtrl : rack.boardChoice;
        if (ObsoleteBoards.class.isAssignableFrom(board.boardClass)) {
            Program.onEdt(() -> Program.find(rack.popupBrd, JMenuItem.class, "Obsolete").doClick());
            popup = rack.popupObsBrd;
            choice = Rack.boardChoiceO;
        }
        assertTrue(popup.isShowing());
        // The board's position in the choice list must equal its item's position in the popup; a
        // board missing from the list gives index -1, and getComponent fails.
        JMenuItem item = (JMenuItem) popup.getComponent(Arrays.asList(choice).indexOf(board));
        assertEquals(board.toString(), item.getText());
        assertTrue(Program.run(item::doClick).isEmpty());
        Program.onEdt(() -> rack.popupBrd.setVisible(false));
    }

    /** The check boxes and choice boxes of a board that a user can change. */
    static List<JComponent> controls(Container c) {
        // A combo box with one item has nothing to switch to, and disabled or hidden controls
        // can't be changed by a user, so these are left out.
        List<JComponent> list = new ArrayList<>();
        for (JComponent x : Program.all(c, JComponent.class))
            if (x.isEnabled() && x.isShowing() && (x instanceof JCheckBox || x instanceof JComboBox && ((JComboBox<?>) x).getItemCount() > 1))
                list.add(x);
        return list;
    }

    static void change(JComponent c) {
        // A check box is toggled; a combo box goes from item 0 to item 1 and from any other item
        // to 0, so from item 2 a second call leads to 1, not back to 2.
        if (c instanceof JCheckBox) ((JCheckBox) c).doClick();
        else ((JComboBox<?>) c).setSelectedIndex(((JComboBox<?>) c).getSelectedIndex() == 0 ? 1 : 0);
    }

    static Object state(JComponent c) {
        return c instanceof JCheckBox ? ((JCheckBox) c).isSelected() : ((JComboBox<?>) c).getSelectedIndex();
    }

    /** Inserts the board, opens its frame, changes a setting and reloads it. */
    static void tryBoard(int slot, BoardClass board) {
        insert(slot, board);
        AnyBoard anyBoard = Rack.sButton[slot].anyBoard;
        assertSame(board.boardClass, anyBoard.getClass());
        // A newly inserted board has a green send button; opening its frame turns the slot button
        // cyan.
        assertEquals(Color.GREEN, anyBoard.sendButton.getBackground());
        Program.openBoard(slot);
        assertEquals(Color.CYAN, Rack.sButton[slot].getBackground());

        Program.run(() -> Mux.rack.applyFunction(0));
        // After applyFunction(0), the first byte of the slot block holds the board id.
        assertEquals(board.boardId, Mux.B2I(Mux.cfgMem[0x800 + slot * 128]), board.toString());
        boolean changed = false;
        // Only the first control whose change alters the slot block is checked. It is changed
        // again without applying, and reloadFunction must bring back the value the configuration
        // holds: a check box turned on and applied is clicked off, and reload shows it on again.
        for (JComponent c : controls(anyBoard)) {
            byte[] before = slotArea(slot);
            Program.run(() -> {
                change(c);
                Mux.rack.applyFunction(0);
            });
            if (!Arrays.equals(before, slotArea(slot))) {
                Object shown = state(c);
                Program.run(() -> {
                    change(c);
                    anyBoard.reloadFunction();
                });
                assertEquals(shown, state(c), board + " " + c + ": reload shows what the configuration holds");
                changed = true;
                break;
            }
        }
        // CtrlUnfr is the one board allowed to have no control that changes its slot block.
        assertTrue(changed || anyBoard instanceof CtrlUnfr, board + " has a setting");
    }

    static List<BoardClass> boards(BoardClass[]... lists) {
        List<BoardClass> all = new ArrayList<>();
        for (BoardClass[] list : lists)
            for (BoardClass b : list)
                if (b.boardClass != null) all.add(b);
        return all;
    }

    /** The board classes of the rack's "New" popup. */
    static List<Class<?>> newList() {
        List<Class<?>> boards = new ArrayList<>();
        for (JMenuItem item : Program.all(Mux.rack.popupBrd, JMenuItem.class))
            if (item.getAction() != null && item.getAction().getValue(item.getText()) != null)
                boards.add(((BoardClass) item.getAction().getValue(item.getText())).boardClass);
        return boards;
    }

    @Test
    @Order(1)
    void newDevicesOfBothKindsAndAClearedMatrix() {
        // ECoDXX-32E1 has 8 slots, each holding an El4xe1, and 32 streams; FMXM-16 has 15 slots
        // with a Com4xE1 in slot index 14, 16 streams, and no El4xe1 on offer.
        Program.newDevice("ECoDXX-32E1");
        assertEquals(8, Rack.totalSlots);
        assertEquals(32, Mux.crossTable.jComboBox[0].getItemCount());
        for (int i = 0; i < 8; i++)
            assertTrue(Rack.sButton[i].anyBoard instanceof El4xe1);
        assertTrue(newList().contains(El4xe1.class));

        Program.newDevice("FMXM-16");
        assertEquals(15, Rack.totalSlots);
        assertEquals(16, Mux.crossTable.jComboBox[0].getItemCount());
        assertTrue(Rack.sButton[14].anyBoard instanceof Com4xE1);
        assertFalse(newList().contains(El4xe1.class));

        // A cross-connection is made directly so the matrix has something to clear; afterwards
        // every byte below 0x800, where the slot blocks begin, must be zero.
        new Conversions().makeCrossconnect((short) 5, (short) 1, (short) 7, (short) 2, (byte) 1);
        javax.swing.JInternalFrame old = Mux.crossFrame;
        Program.click(MuxTest.show("New Device"), "Clear crossconnection matrix");
        Program.await(() -> Mux.crossFrame != old && Mux.crossFrame.isShowing());
        for (int i = 0; i < 0x800; i++)
            assertEquals(0, Mux.cfgMem[i]);
    }

    @Test
    @Order(2)
    void everyBoardIsInsertedAndItsSettingsReachItsSlot() throws Exception {
        Program.newDevice("FMXM-16");
        int slot = 0;
        // slot++ % 14 cycles over slots 0 to 13, so the 15th board goes into slot 0 in place of
        // the first; every controller is tried in slot 14.
        for (BoardClass board : boards(Rack.boardChoiceM, Rack.boardChoiceO))
            tryBoard(slot++ % 14, board);
        for (BoardClass board : boards(Rack.boardChoiceCtrl))
            tryBoard(14, board);

        // a rack with CtrlUnfr in slot 15 is written, read back, and takes the unframed boards
        Program.newDevice("FMXM-16");
        insert(14, boardOf(CtrlUnfr.class));
        // Reading back the file with CtrlUnfr builds a new rack frame that offers the unframed
        // list, and those boards are then tried from slot 0.
        File mcf = new File(Mux.appData, "unframed.mcf");
        write(mcf);
        javax.swing.JInternalFrame old = Mux.rackFrame;
        assertEquals(List.of(), read(mcf));
        Program.await(() -> Mux.rackFrame != old && Mux.rackFrame.isShowing());
        assertTrue(Rack.sButton[14].anyBoard instanceof CtrlUnfr);
        assertSame(Rack.boardChoiceU, Mux.rack.boardChoice);
        slot = 0;
        for (BoardClass board : boards(Rack.boardChoiceU))
            tryBoard(slot++, board);
    }

    /** Write Configuration to the file; returns the bytes written. */
    static byte[] write(File mcf) throws Exception {
        // The chooser that the click opens is answered from a second thread while this one runs
        // the click.
        new Thread(() -> Program.choose(mcf)).start();
        Program.run(() -> WriteCfg.jButton1.doClick());
        return Files.readAllBytes(mcf.toPath());
    }

    /** Read Configuration of the file; returns the messages shown. */
    static List<String> read(File mcf) {
        javax.swing.JButton read = Program.find(MuxTest.show("Read Configuration"), javax.swing.JButton.class, "Read Configuration");
        new Thread(() -> Program.choose(mcf)).start();
        return Program.run(read::doClick);
    }

    static BoardClass boardOf(Class<?> type) {
        // Only the main and controller lists are searched, so an obsolete or unframed board gives
        // null.
        for (BoardClass b : boards(Rack.boardChoiceM, Rack.boardChoiceCtrl))
            if (b.boardClass == type) return b;
        return null;
    }

    /** "Get selected" on a range of the board's channel column, then "Put interface selection" in the cross table. */
    static List<String> attach(E1x2 board, int col, int firstCh, int lastCh, int table, int firstTs) {
        CrossTable ct = Mux.crossTable;
        // Rows firstCh to lastCh of column col are copied, then put into as many rows of cross
        // table `table` from firstTs on; attach(board, 0, 0, 2, 0, 1) puts rows 0 to 2 onto
        // timeslots 1 to 3.
        Program.select(board.table, firstCh, lastCh, col);
        Program.rightClick(board.table, firstCh, col);
        Program.menu(board.popupConnect, "Get selected");
        Program.select(ct.tables[table], firstTs, firstTs + lastCh - firstCh, 0);
        Program.rightClick(ct.tables[table], firstTs, 0);
        return Program.menu(ct.popupIF, "Put interface selection");
    }

    /** "Get selected" on timeslots of one cross table, "Put selection" (or another item) at a timeslot of the other. */
    static List<String> connect(int fromStream, int firstTs, int lastTs, int toStream, int toTs, String item) {
        CrossTable ct = Mux.crossTable;
        Program.onEdt(() -> {
            // Streams count from 1 and the choice index from 0, so stream 5 is index 4; only the
            // first target row toTs is selected.
            ct.jComboBox[0].setSelectedIndex(fromStream - 1);
            ct.jComboBox[1].setSelectedIndex(toStream - 1);
        });
        Program.select(ct.tables[0], firstTs, lastTs, 1);
        Program.rightClick(ct.tables[0], firstTs, 1);
        Program.menu(ct.popupCross, "Get selected");
        Program.select(ct.tables[1], toTs, toTs, 1);
        Program.rightClick(ct.tables[1], toTs, 1);
        return Program.menu(ct.popupCross, item);
    }

    /** FMXM-16 with a 2xE1 in slot 1: port 1 channels 1-3 on stream 5, port 2 channels 1-3 on stream 6, cross-connected. */
    @Test
    @Order(3)
    void crossConnectTimeslotsChannelsAndTests() {
        Program.newDevice("FMXM-16");
        insert(0, boardOf(E1x2.class));
        E1x2 board = (E1x2) Rack.sButton[0].anyBoard;
        Program.openBoard(0);
        CrossTable ct = Mux.crossTable;
        // This port name comes back in the label "`E1-S1-P1-Office" and in the description file
        // written later.
        Program.onEdt(() -> board.table.setValueAt("Office", 0, 1));

        assertEquals(List.of(), attach(board, 0, 0, 2, 0, 1));
        assertEquals(List.of(), attach(board, 4, 0, 2, 1, 1));
        assertEquals(5, board.table.getValueAt(0, 2));
        assertEquals(3, board.table.getValueAt(2, 3));
        assertEquals(6, board.table.getValueAt(2, 6));
        // The cross-table arrays are indexed [stream - 1][timeslot] and hold the slot counted from
        // 1, so slot index 0 on stream 5 timeslot 1 reads slots[4][1] == 1.
        assertEquals(1, ct.slots[4][1]);
        assertEquals(31 + 2, ct.chans[5][3]);
        assertEquals(List.of("Time Slot 1 in Stream 5 is already assigned"), attach(board, 0, 0, 0, 0, 10));

        assertEquals(List.of(), connect(5, 1, 3, 6, 1, "Put selection"));
        // A two-way put records both ends: stream 5 points at stream 6, and stream 6 points back
        // at stream 5.
        assertEquals(6, ct.strm[4][1]);
        assertEquals(3, ct.tsSrc[4][3]);
        assertEquals(5, ct.strm[5][2]);
        assertEquals("`E1-S1-P1-Office", board.table.getValueAt(0, 5));

        // Refused: four timeslots from 30 pass 31; the range 15 to 17 includes the reserved 16;
        // stream 6 timeslot 2 is already taken; a range starting at timeslot 0 may not land
        // elsewhere.
        assertEquals(List.of("Operation exceeds timeslot 31 in Stream 7"), connect(5, 28, 31, 7, 30, "Put selection"));
        assertEquals(List.of("Timeslot 16 in Stream 1 is reserved"), connect(1, 15, 17, 9, 20, "Put selection"));
        assertEquals(List.of("Timeslot overlaping in Stream 6. Clear unused timeslots"), connect(9, 1, 3, 6, 2, "Put selection"));
        assertEquals(List.of("Timeslot 0 in Stream 9 can be connected only to other TS 0"), connect(9, 0, 1, 10, 5, "Put selection"));
        assertEquals(0, ct.strm[9][5]);
        connect(9, 4, 5, 10, 4, "Put selection");
        assertEquals(10, ct.strm[8][5]);
        // Clearing 10:4 from the stream 10 side clears stream 9 timeslot 4 as well.
        connect(10, 4, 4, 9, 4, "Clear selected");
        assertEquals(0, ct.strm[8][4]);
        assertEquals(0, ct.strm[9][4]);

        // a loop test on two timeslots of stream 5, stored with the connections
        Program.onEdt(() -> ct.jComboBox[0].setSelectedIndex(4));
        Program.select(ct.tables[0], 1, 2, 0);
        Program.rightClick(ct.tables[0], 1, 0);
        Program.menu(ct.popupIF, "Loop");
        assertEquals("Loop", ct.tables[0].getValueAt(2, 0));
        assertEquals(Color.GREEN, ct.meas.getBackground());
        Program.run(ct::applyButton_actionPerformed);
        // The expected sources put the stream in bits 8 to 15 and the timeslot in the low byte, so
        // 5:3 fed from 6:3 gives (6 << 8) | 3; only the looped 5:2 also carries bit 16.
        assertEquals((1 << 16) | (6 << 8) | 2, Mux.cnv.getCfgSrc((short) 5, (short) 2));
        assertEquals((6 << 8) | 3, Mux.cnv.getCfgSrc((short) 5, (short) 3));
        assertEquals((5 << 8) | 1, Mux.cnv.getCfgSrc((short) 6, (short) 1));
    }

    @Test
    @Order(4)
    void aBoardPortBecomesTheSyncSource() {
        // Uses the 2xE1 left in slot index 0 by the previous test, with its first port turned on
        // before the source list is read.
        E1x2 board = (E1x2) Rack.sButton[0].anyBoard;
        Program.run(Program.find(board, JCheckBox.class, "Port On")::doClick);
        javax.swing.JPanel panel = MuxTest.show("Synchronization");
        JComboBox<?> source1 = Program.find(panel, JComboBox.class, null);
        IntStringClass port = null;
        // Keeps the last item that starts with "Slot 1"; if none matches, port stays null and
        // chosen.getData() fails.
        for (int i = 0; i < source1.getItemCount(); i++)
            if (source1.getItemAt(i).toString().startsWith("Slot 1")) port = (IntStringClass) source1.getItemAt(i);
        IntStringClass chosen = port;
        Program.onEdt(() -> source1.setSelectedItem(chosen));
        // The choice is stored as a low byte at 3944 and a byte at 3947 worth 256 each.
        assertEquals(chosen.getData(), Mux.B2I(Mux.cfgMem[3944]) + 256 * Mux.B2I(Mux.cfgMem[3947]));
        assertNotEquals(0, chosen.getData());
    }

    @Test
    @Order(5)
    void configurationFilesKeepBoardsDescriptionsAndConnections() throws Exception {
        File dir = new File(Mux.appData, "files");
        dir.mkdirs();
        File mcf = new File(dir, "site.mcf");
        byte[] written = write(mcf);
        assertEquals(3968, written.length);
        assertTrue(Files.readString(new File(dir, "site.dsc").toPath()).contains("slot 1\nbrdid 146\n0 Office"));

        File csv = new File(dir, "site.csv");
        new Thread(() -> Program.choose(csv)).start();
        Program.run(() -> WriteCfg.jButton2.doClick());
        List<String> lines = Files.readAllLines(csv.toPath());
        assertEquals("slot-A,type-A,port-A,chan-A,port_name-A,chan_name-A,strm-A,ts-A,direction,strm-B,ts-B,slot-B,type-B,port-B,chan-B,port_name-B,chan_name-B", lines.get(0));
        assertTrue(lines.get(1).startsWith("1,2xE1,"), lines.get(1));
        assertTrue(lines.get(1).contains(",5,1,<>,6,1,1,2xE1,"), lines.get(1));

        // a new device while a board frame is open and slot 1's channels are in the cross table
        Program.focus(MuxTest.list()); // the focused cross table would show slot 1 instead
        Program.openBoard(14);
        Program.newDevice("FMXM-16");
        javax.swing.JInternalFrame old = Mux.rackFrame;
        assertEquals(List.of(), read(mcf));
        Program.await(() -> Mux.rackFrame != old && Mux.rackFrame.isShowing() && Mux.crossFrame.isShowing());
        Program.onEdt(() -> { });
        assertArrayEquals(written, Arrays.copyOf(Mux.cfgMem, 3968));
        E1x2 board = (E1x2) Rack.sButton[0].anyBoard;
        assertEquals("Office", board.table.getValueAt(0, 1));
        assertEquals(6, Mux.crossTable.strm[4][1]);
        assertEquals(5, board.table.getValueAt(1, 2));
        Program.onEdt(() -> Mux.crossTable.jComboBox[0].setSelectedIndex(4));
        assertEquals("Loop", Mux.crossTable.tables[0].getValueAt(1, 0));
        assertEquals("E1-S1-P1-TS3", Mux.crossTable.tables[0].getValueAt(3, 0));

        try (RandomAccessFile f = new RandomAccessFile(mcf, "rw")) {
            f.seek(100);
            // RandomAccessFile.write(int) writes the low byte, so byte 100 becomes its old value
            // plus one; the read must refuse the file and keep the board already in slot index 0.
            f.write(written[100] + 1);
        }
        assertEquals(List.of("Invalid format"), read(mcf));
        assertSame(board, Rack.sButton[0].anyBoard);
    }

    /** A channel on stream 6 is not put on stream 5 as well when the right table shows another stream. */
    @Test
    @Order(10)
    void aChannelOnAStreamNotShownIsNotAssignedTwice() {
        Program.newDevice("FMXM-16");
        insert(0, boardOf(E1x2.class));
        E1x2 board = (E1x2) Rack.sButton[0].anyBoard;
        Program.openBoard(0);
        CrossTable ct = Mux.crossTable;
        assertEquals(List.of(), attach(board, 4, 0, 0, 1, 1));
        assertEquals(List.of(), connect(5, 5, 5, 9, 5, "Put selection"));

        // port 2 channel 1 again; TS 5 of stream 5 shows its partner, stream 9, in the right table
        Program.select(board.table, 0, 0, 4);
        Program.rightClick(board.table, 0, 4);
        Program.menu(board.popupConnect, "Get selected");
        // Selecting stream 5 timeslot 5 makes the right table follow its partner, stream 9 at
        // index 8, so stream 6 is off screen when the channel is put at stream 5 timeslot 10.
        Program.select(ct.tables[0], 5, 5, 1);
        assertEquals(8, ct.curStrm[1]);
        Program.select(ct.tables[0], 10, 10, 0);
        Program.rightClick(ct.tables[0], 10, 0);
        assertEquals(List.of("Time Slot 1 in Stream 6 is already assigned"), Program.menu(ct.popupIF, "Put interface selection"));
        // The put is refused: stream 5 timeslot 10 stays empty and the board still lists stream 6.
        assertEquals(0, ct.slots[4][10]);
        assertEquals(6, board.table.getValueAt(0, 6));
    }

    /** A plug-in board jar in Mux.dirInterfaces: interfaces.NAME, a 2xE1 of that name, with the manifest given or none. */
    static void plugIn(String name, String manifest) throws Exception {
        Path dir = Files.createTempDirectory("plugin");
        // A subclass of E1x2 whose boardName is its class name, compiled against the location
        // AnyBoard was loaded from; the compiler returns 0 on success.
        Path java = Files.writeString(dir.resolve(name + ".java"), "package interfaces; public class " + name
            + " extends E1x2 { public final static String boardName = \"" + name + "\"; }");
        String classes = Path.of(AnyBoard.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classes, "-d", dir.toString(), java.toString()));
        new File(Mux.dirInterfaces).mkdirs();
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(Mux.dirInterfaces, name + ".jar")))) {
            if (manifest != null) {
                jar.putNextEntry(new JarEntry("META-INF/MANIFEST.MF"));
                jar.write(manifest.getBytes());
            }
            jar.putNextEntry(new JarEntry("interfaces/" + name + ".class"));
            jar.write(Files.readAllBytes(dir.resolve("interfaces/" + name + ".class")));
        }
    }

    /** Plug-in jars whose manifest names the class without ".class", or that have no manifest, give boards at the next start. */
    @Test
    @Order(11)
    void pluginBoardsWithAPlainManifestOrNoneAreOffered() throws Exception {
        plugIn("U128", "Manifest-Version: 1.0\r\nMain-Class: interfaces.U128\r\n\r\n");
        plugIn("V35_5Ch", null);
        try {
            // The board lists are rebuilt as at a start; the finally block deletes both jars and
            // rebuilds again, so later tests don't see them.
            Program.onEdt(Mux::makeBoardChoice); // as at the next start
            Program.newDevice("FMXM-16");
            for (String name : List.of("U128", "V35_5Ch")) {
                BoardClass board = null;
                for (BoardClass b : boards(Rack.boardChoiceM))
                    if (b.toString().equals(name)) board = b;
                assertNotNull(board, name);
                insert(0, board);
                assertEquals("interfaces." + name, Rack.sButton[0].anyBoard.getClass().getName());
            }
        } finally {
            new File(Mux.dirInterfaces, "U128.jar").delete();
            new File(Mux.dirInterfaces, "V35_5Ch.jar").delete();
            Program.onEdt(Mux::makeBoardChoice);
        }
    }

    /** A configuration whose "no new board" mask (0xFDF low, 0xFE0 high) flags slot 9 only, read in factory mode. */
    @Test
    @Order(12)
    void theNoNewBoardMaskFlagsTheUpperSlots() throws Exception {
        Program.newDevice("FMXM-16");
        File mcf = new File(Mux.appData, "fixed9.mcf");
        // The written image is 3968 bytes and 0xFE0 is 4064, so the copy is padded to 4096 before
        // that byte is set.
        byte[] image = Arrays.copyOf(write(mcf), 4096);
        image[0xfe0] = 1;
        Files.write(mcf.toPath(), image);
        javax.swing.JInternalFrame old = Mux.rackFrame;
        Mux.ignorePass = true;
        try {
            assertEquals(List.of(), read(mcf));
            Program.await(() -> Mux.rackFrame != old && Mux.rackFrame.isShowing());
        } finally {
            Mux.ignorePass = false;
        }
        // Only newButton[8], slot 9, is disabled; its neighbours and slot index 0 stay enabled.
        assertTrue(Mux.rack.newButton[0].isEnabled());
        assertTrue(Mux.rack.newButton[7].isEnabled());
        assertFalse(Mux.rack.newButton[8].isEnabled());
        assertTrue(Mux.rack.newButton[9].isEnabled());
    }

    /** The connections export: a timeslot fed one way gets a line of its own, "<>" only where the far end feeds it back. */
    @Test
    @Order(20)
    void oneWayConnectionsAreExportedEachOnItsLine() throws Exception {
        javax.swing.JPanel preferences = MuxTest.show("Preferences");
        // The preference is a toggle, so the second click in finally restores it.
        Program.click(preferences, "Allow one direction");
        try {
            Program.newDevice("FMXM-16");
            insert(0, boardOf(E1x2.class));
            E1x2 board = (E1x2) Rack.sButton[0].anyBoard;
            Program.openBoard(0);
            assertEquals(List.of(), attach(board, 0, 0, 3, 0, 1));
            assertEquals(List.of(), attach(board, 4, 0, 1, 1, 1));
            assertEquals(List.of(), connect(5, 1, 1, 6, 1, "Put selection")); // 5:1 <> 6:1
            assertEquals(List.of(), connect(6, 1, 1, 5, 2, "Put selection - one direction")); // 5:2 from 6:1
            assertEquals(List.of(), connect(5, 3, 3, 6, 2, "Put selection - one direction")); // 6:2 from 5:3
            assertEquals(List.of(), connect(6, 2, 2, 5, 4, "Put selection - one direction")); // 5:4 from 6:2

            File csv = new File(Mux.appData, "oneway.csv");
            new Thread(() -> Program.choose(csv)).start();
            Program.run(() -> WriteCfg.jButton2.doClick());
            List<String> lines = Files.readAllLines(csv.toPath()), links = new ArrayList<>();
            // Fields 6 to 10 of each data line are strm-A, ts-A, direction, strm-B and ts-B.
            for (String line : lines.subList(1, lines.size()))
                links.add(String.join(",", Arrays.copyOfRange(line.split(","), 6, 11)));
            assertEquals(List.of("5,1,<>,6,1", "5,2,<,6,1", "5,4,<,6,2", "6,2,<,5,3"), links);
        } finally {
            Program.click(preferences, "Allow one direction");
        }
    }
}
