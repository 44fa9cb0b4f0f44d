package common;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import interfaces.E1_4Ch;
import interfaces.E1x2;
import interfaces.E1x4Prt;

/** The E1 port boards: their stream choices, port switches and remote control in the cross table. */
class E1PortBoardsTest {

    @BeforeAll
    static void start() {
        Program.start();
    }

    /** The check box of the port (0-based) with the given text. */
    static JCheckBox box(AnyBoard board, String text, int port) {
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

    @Test
    void aPortThatIsOffOrRefusedLeavesTheStreamsOfOtherPorts() {
        Program.newDevice("FMXM-16");
        int[][] slots = Mux.crossTable.slots, chans = Mux.crossTable.chans;

        // 4xE1 in slot 2: port 1 on Stream 5 and off again, port 2 takes Stream 5, port 1 (off) picks Stream 6
        OfflineJobsTest.insert(1, OfflineJobsTest.boardOf(E1x4Prt.class));
        AnyBoard prt = Program.openBoard(1);
        click(box(prt, "Port On", 0));
        assertEquals(2, slots[4][1]);
        click(box(prt, "Port On", 0));
        stream(prt, 1, 0);
        click(box(prt, "Port On", 1));
        assertEquals(2, slots[4][1]);
        stream(prt, 0, 1);
        assertEquals(2, slots[4][1]);
        assertEquals(32 + 1, chans[4][1]);

        // 4xE1 in slot 3: port 1 on Stream 7 and port 2 on Stream 8; port 1 is refused Stream 8, port 2 moves to Stream 7
        OfflineJobsTest.insert(2, OfflineJobsTest.boardOf(E1_4Ch.class));
        AnyBoard ch = Program.openBoard(2);
        stream(ch, 0, 6);
        click(box(ch, "Port On", 0));
        stream(ch, 1, 7);
        click(box(ch, "Port On", 1));
        assertEquals(List.of("Stream 8 is already occupied"), stream(ch, 0, 7));
        assertFalse(box(ch, "Port On", 0).isSelected());
        stream(ch, 1, 6);
        assertEquals(3, slots[6][1]);
        stream(ch, 0, 8);
        assertEquals(3, slots[6][1]);
        assertEquals(32 + 1, chans[6][1]);
    }

    @Test
    void aBoardTakenOutLeavesTheStreamsOfOtherBoards() {
        Program.newDevice("FMXM-16");
        OfflineJobsTest.insert(0, OfflineJobsTest.boardOf(E1x2.class));
        E1x2 e1x2 = (E1x2) Program.openBoard(0);
        assertEquals(List.of(), OfflineJobsTest.attach(e1x2, 0, 0, 2, 0, 1)); // port 1 channels 1-3 on Stream 5
        OfflineJobsTest.insert(1, OfflineJobsTest.boardOf(E1x4Prt.class)); // its ports are off, port 1 on Stream 5
        Program.onEdt(() -> Mux.rack.newButton[1].doClick()); // the slot's "New" popup, its empty choice
        int i = 0;
        while (Mux.rack.boardChoice[i].boardClass != null) i++;
        Program.run(((JMenuItem) Mux.rack.popupBrd.getComponent(i))::doClick);
        assertNull(Rack.sButton[1].anyBoard);
        assertEquals(1, Mux.crossTable.slots[4][1]);
    }

    @Test
    void remoteControlFollowsThePortsStreams() {
        Program.newDevice("FMXM-16");
        OfflineJobsTest.insert(0, OfflineJobsTest.boardOf(E1x2.class));
        E1x2 board = (E1x2) Program.openBoard(0);
        int[] rmtCtrl = Mux.crossTable.rmtCtrl;
        click(box(board, "Rmt Ctrl", 0));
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
