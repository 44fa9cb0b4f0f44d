/*
 * Checks, in a fresh FMXM-16 device each time, that descriptions typed for ports 5 to 8 of the
 * eight-port optical E1 boards come back from a saved configuration file in their own columns. It
 * also checks that a Chan30 board with its port and CAS switched on flags the expected alarm row.
 * The boards are driven on the Swing event thread through Program.
 */
package common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import interfaces.Chan30;
import interfaces.Com8xE1oOpt;
import interfaces.Com8xE1oOptx2;
import interfaces.E1x8oOpt;

/** The eight-port optical E1 boards and Chan30: descriptions kept in a file, alarms shown. */
class OpticE1BoardsTest {

    @BeforeAll
    static void start() {
        Program.start();
    }

    /** Writes the configuration to a file and reads it back; returns the board that the slot then holds. */
    static AnyBoard reopen(int slot) throws Exception {
        File mcf = new File(Mux.appData, "optic.mcf");
        OfflineJobsTest.write(mcf);
        JInternalFrame old = Mux.rackFrame;
        // Reading the file back must show no messages; the old frame kept above lets the wait tell
        // when the reloaded device's frame has replaced it.
        assertEquals(List.of(), OfflineJobsTest.read(mcf));
        Program.await(() -> Mux.rackFrame != old && Mux.rackFrame.isShowing());
        // An empty task on the event thread lets the new frame's queued events finish before the
        // slot's board is read.
        Program.onEdt(() -> { });
        return Rack.sButton[slot].anyBoard;
    }

    @Test
    void descriptionsOfPorts5To8ComeBackInTheirColumns() throws Exception {
        for (Class<?> type : List.of(Com8xE1oOpt.class, Com8xE1oOptx2.class, E1x8oOpt.class)) {
            // E1x8oOpt goes into the first slot; the other two boards go into slot 15, index 14.
            int slot = type == E1x8oOpt.class ? 0 : 14;
            Program.newDevice("FMXM-16");
            OfflineJobsTest.insert(slot, OfflineJobsTest.boardOf(type));
            AnyBoard board = Program.openBoard(slot);
            Program.onEdt(() -> {
                // Port p's description sits in column 2p-1, so port 1 is column 1, port 5 is
                // column 9 and port 8 is column 15.
                board.table.setValueAt("Office", 2, 1);   // port 1
                board.table.setValueAt("Depot", 3, 9);    // port 5
                board.table.setValueAt("Yard", 4, 15);    // port 8
            });
            AnyBoard reopened = reopen(slot);
            assertEquals("Office", reopened.table.getValueAt(2, 1), type.getSimpleName());
            assertEquals("Depot", reopened.table.getValueAt(3, 9), type.getSimpleName());
            assertEquals("Yard", reopened.table.getValueAt(4, 15), type.getSimpleName());
            // Column 7 is port 4, so these two checks fail if port 5's text comes back as port
            // 1's, or port 8's as port 4's.
            assertEquals("", reopened.table.getValueAt(3, 1), type.getSimpleName());
            assertEquals("", reopened.table.getValueAt(4, 7), type.getSimpleName());
        }
    }

    @Test
    void chan30ShowsNoMultiFrame() {
        Program.newDevice("FMXM-16");
        for (BoardClass b : Rack.boardChoiceO)
            if (b.boardClass == Chan30.class) OfflineJobsTest.insert(0, b);
        AnyBoard board = Program.openBoard(0);
        for (String box : List.of("Port On", "CAS")) {
            JCheckBox on = Program.find(board, JCheckBox.class, box);
            // Only a box that is not yet ticked is clicked, so none is turned off, and the click
            // must show no message.
            if (!on.isSelected()) assertEquals(List.of(), Program.run(on::doClick));
            assertTrue(on.isSelected(), box);
        }
        try {
            Program.onEdt(() -> {   // as the alarm window sets up the board's alarm table, then polls
                board.alarmNorthButtonPane = new JPanel();
                board.alarmTable = new JTable();
                board.alarmInit();
                Mux.alarmMem[0] = 0x40;   // frame present, no multiframe
                board.processAlarms();
            });
            assertEquals("!", board.alarmTable.getValueAt(5, 0));
            assertEquals("", board.alarmTable.getValueAt(2, 0));
        } finally {
            // The alarm memory is shared static state, so it is cleared even when an assertion
            // fails.
            Mux.alarmMem[0] = 0;
        }
    }
}
