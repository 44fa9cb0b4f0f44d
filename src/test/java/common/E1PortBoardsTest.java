package common;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import interfaces.Com4xE1oOpt;
import interfaces.E1_4Ch;
import interfaces.E1x2;
import interfaces.E1x4Prt;
import interfaces.E1x8oOpt;

/** The E1 port boards: their stream choices, port switches and remote control in the cross table. */
class E1PortBoardsTest {

    @BeforeAll
    static void start() {
        Program.start();
    }

    /** The check box of the port (0-based) with the given text. */
    static JCheckBox box(AnyBoard board, String text, int port) {
        // port picks among the boxes with that text in component order; fewer boxes throw.
        return Program.all(board, JCheckBox.class).stream().filter(b -> text.equals(b.getText())).toList().get(port);
    }

    /** Picks the stream (0-based item) in the port's stream choice; returns the messages shown. */
    static List<String> stream(AnyBoard board, int port, int item) {
        BoardBox choice = Program.all(board, BoardBox.class).get(port);
        assertTrue(choice.isEnabled());
        return Program.run(() -> choice.setSelectedIndex(item));
    }

    static void click(JCheckBox box) {
        Program.run(box::doClick);
    }

    /** Takes the board out of the slot: the slot's "New" popup, its empty choice. */
    static void takeOut(int slot) {
        Program.onEdt(() -> Mux.rack.newButton[slot].doClick());
        // Slot 14 is the controller slot, with its own choice list and popup.
        BoardClass[] choice = slot == 14 ? Rack.boardChoiceCtrl : Mux.rack.boardChoice;
        int i = 0;
        while (choice[i].boardClass != null) i++;
        Program.run(((JMenuItem) (slot == 14 ? Mux.rack.popupCtrl : Mux.rack.popupBrd).getComponent(i))::doClick);
        assertNull(Rack.sButton[slot].anyBoard);
    }

    /** Port 1 on the first stream and port 2 on the next; port 1 is refused port 2's stream, port 2 moves to the first, port 1 (off) picks the third. */
    static void refusedPortLeavesTheStream(int slot, Class<?> type, int first) {
        OfflineJobsTest.insert(slot, OfflineJobsTest.boardOf(type));
        AnyBoard board = Program.openBoard(slot);
        stream(board, 0, first);
        click(box(board, "Port On", 0));
        stream(board, 1, first + 1);
        click(box(board, "Port On", 1));
        // Messages count streams from 1: with first = 6, item 7 is "Stream 8".
        assertEquals(List.of("Stream " + (first + 2) + " is already occupied"), stream(board, 0, first + 1));
        assertFalse(box(board, "Port On", 0).isSelected());
        stream(board, 1, first);
        // slots holds the 1-based number of the slot using each stream.
        assertEquals(slot + 1, Mux.crossTable.slots[first][1]);
        stream(board, 0, first + 2);
        assertEquals(slot + 1, Mux.crossTable.slots[first][1]);
        assertEquals(32 + 1, Mux.crossTable.chans[first][1]);
    }

    @Test
    void aPortThatIsOffOrRefusedLeavesTheStreamsOfOtherPorts() {
        Program.newDevice("FMXM-16");
        int[][] slots = Mux.crossTable.slots, chans = Mux.crossTable.chans;

        // 4xE1 in slot 2: port 1 on Stream 5 and off again, port 2 takes Stream 5, port 1 (off) picks Stream 6
        OfflineJobsTest.insert(1, OfflineJobsTest.boardOf(E1x4Prt.class));
        AnyBoard prt = Program.openBoard(1);
        click(box(prt, "Port On", 0));
        // Port 1 starts on Stream 5 (index 4); 2 is slot 2.
        assertEquals(2, slots[4][1]);
        click(box(prt, "Port On", 0));
        stream(prt, 1, 0);
        click(box(prt, "Port On", 1));
        assertEquals(2, slots[4][1]);
        stream(prt, 0, 1);
        // Port 1, off, moves to Stream 6 without taking Stream 5 from port 2.
        assertEquals(2, slots[4][1]);
        assertEquals(32 + 1, chans[4][1]);

        // 4xE1 in slot 3 on Streams 7-9, 8xE1 over optic in slot 4 on Streams 13-15
        refusedPortLeavesTheStream(2, E1_4Ch.class, 6);
        refusedPortLeavesTheStream(3, E1x8oOpt.class, 12);
    }

    @Test
    void aBoardTakenOutLeavesTheStreamsOfOtherBoards() {
        Program.newDevice("FMXM-16");
        OfflineJobsTest.insert(0, OfflineJobsTest.boardOf(E1x2.class));
        E1x2 e1x2 = (E1x2) Program.openBoard(0);
        assertEquals(List.of(), OfflineJobsTest.attach(e1x2, 0, 0, 2, 0, 1)); // port 1 channels 1-3 on Stream 5
        OfflineJobsTest.insert(1, OfflineJobsTest.boardOf(E1x4Prt.class)); // its ports are off, port 1 on Stream 5
        takeOut(1);
        // Taking out slot 2 leaves Stream 5 with the board in slot 1.
        assertEquals(1, Mux.crossTable.slots[4][1]);

        // a controller whose port 1 was on Stream 1 and is off again; a 4xE1 in slot 3 takes Stream 1
        OfflineJobsTest.insert(14, OfflineJobsTest.boardOf(Com4xE1oOpt.class));
        AnyBoard ctrl = Program.openBoard(14);
        click(box(ctrl, "Port On", 0));
        // The controller shows as slot 15.
        assertEquals(15, Mux.crossTable.slots[0][1]);
        click(box(ctrl, "Port On", 0));
        OfflineJobsTest.insert(2, OfflineJobsTest.boardOf(E1_4Ch.class));
        click(box(Program.openBoard(2), "Port On", 0));
        takeOut(14);
        // Taking out the controller leaves Stream 1 with slot 3.
        assertEquals(3, Mux.crossTable.slots[0][1]);
    }

    @Test
    void remoteControlFollowsThePortsStreams() {
        Program.newDevice("FMXM-16");
        OfflineJobsTest.insert(0, OfflineJobsTest.boardOf(E1x2.class));
        E1x2 board = (E1x2) Program.openBoard(0);
        int[] rmtCtrl = Mux.crossTable.rmtCtrl;
        click(box(board, "Rmt Ctrl", 0));
        // rmtCtrl is indexed by stream: index 4 is Stream 5, index 6 is Stream 7.
        assertEquals(16, rmtCtrl[4]);
        assertTrue(board.selectStreams.isEnabled());
        Program.run(() -> board.selectStreams.setSelectedIndex(1)); // Streams 7-8
        assertEquals(16, rmtCtrl[6]);
        assertEquals(0, rmtCtrl[4]);
        Program.run(() -> board.selectStreams.setSelectedIndex(0));
        assertTrue(box(board, "Rmt Ctrl", 0).isSelected());
        assertEquals(16, rmtCtrl[4]);
        assertEquals(0, rmtCtrl[6]);
    }
}
