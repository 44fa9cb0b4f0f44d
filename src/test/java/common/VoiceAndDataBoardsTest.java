package common;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import interfaces.EM;
import interfaces.EM_2ch;
import interfaces.FXO_2ch;
import interfaces.FXS_2ch;
import interfaces.RS232;

/** Levels of the voice boards and rates of the RS232 board, set as a user sets them. */
class VoiceAndDataBoardsTest {

    @BeforeAll
    static void start() {
        Program.start();
    }

    static AnyBoard open(int slot, Class<?> type) {
        OfflineJobsTest.insert(slot, OfflineJobsTest.boardOf(type));
        return Program.openBoard(slot);
    }

    /** Types text into the cell's editor and ends the edit; a refused value leaves the cell as it was. */
    static void type(JTable t, int row, int col, String text) {
        Program.onEdt(() -> {
            t.editCellAt(row, col);
            ((DecimalEditor) t.getCellEditor()).ftf.setText(text);
            // On refusal the edit is cancelled, otherwise the table stays in editing with the
            // refused text.
            if (!t.getCellEditor().stopCellEditing()) t.getCellEditor().cancelCellEditing();
        });
    }

    static double level(JTable t, int row, int col) {
        return ((Number) t.getValueAt(row, col)).doubleValue();
    }

    /** Tx and Rx levels of both channels of a two-channel board. */
    static double[] levels(AnalogBoardFix fx) {
        // Order: channel 0 Tx, channel 0 Rx, channel 1 Tx, channel 1 Rx.
        return new double[] {level(fx.analogTable[0], 0, 0), level(fx.analogTable[0], 0, 1), level(fx.analogTable[1], 0, 0), level(fx.analogTable[1], 0, 1)};
    }

    static void applyAndReload(AnyBoard board) {
        // Run through Program.run so that any message dialog from applying is closed.
        Program.run(() -> {
            Mux.rack.applyFunction(0);
            board.reloadFunction();
        });
    }

    /** Levels that the editors take come back from the configuration as shown, or as the nearest level the channel has. */
    @Test
    void levelsAtTheEndsOfTheEditorsReloadAsShown() {
        Program.newDevice("FMXM-16");
        EM em = (EM) open(0, EM.class);
        // Accepted values come back as the nearest stored level, e.g. -18.4 reloads as -16.3. The
        // 0.05 tolerance covers display rounding.
        type(em.table, 0, 5, "-18.4");  // 2W levels at the low end, then 4W
        type(em.table, 0, 6, "-23.6");
        Program.onEdt(() -> em.table.setValueAt(true, 0, 4));
        Program.onEdt(() -> em.table.setValueAt(true, 1, 4));
        type(em.table, 1, 5, "9.2");  // 4W levels at the high end, then 2W
        type(em.table, 1, 6, "9.1");
        // The mode is switched back after typing, so 9.2 and 9.1 reload as 7.1 and 1.9.
        Program.onEdt(() -> em.table.setValueAt(false, 1, 4));
        applyAndReload(em);
        assertEquals(-16.3, level(em.table, 0, 5), 0.05);
        assertEquals(-16.4, level(em.table, 0, 6), 0.05);
        assertEquals(7.1, level(em.table, 1, 5), 0.05);
        assertEquals(1.9, level(em.table, 1, 6), 0.05);

        EM_2ch em2 = (EM_2ch) open(1, EM_2ch.class);
        type(em2.analogTable[0], 0, 0, "9.2");
        type(em2.analogTable[0], 0, 1, "9.1");
        Program.onEdt(() -> em2.analogTable[1].setValueAt(true, 0, 3));
        type(em2.analogTable[1], 0, 0, "-18.4");
        type(em2.analogTable[1], 0, 1, "-23.6");
        applyAndReload(em2);
        assertEquals(7.1, level(em2.analogTable[0], 0, 0), 0.05);
        assertEquals(1.9, level(em2.analogTable[0], 0, 1), 0.05);
        assertEquals(-16.3, level(em2.analogTable[1], 0, 0), 0.05);
        assertEquals(-16.4, level(em2.analogTable[1], 0, 1), 0.05);

        for (Class<?> type : List.of(FXO_2ch.class, FXS_2ch.class)) {
            // Slot 2 is reused, so each board replaces the one before.
            AnalogBoardFix fx = (AnalogBoardFix) open(2, type);
            type(fx.analogTable[0], 0, 0, "-18.6");
            type(fx.analogTable[0], 0, 1, "2");
            type(fx.analogTable[1], 0, 0, "-15");
            type(fx.analogTable[1], 0, 1, "-20");
            // Captured before applying, so whatever the editors accepted must come back unchanged.
            double[] shown = levels(fx);
            applyAndReload(fx);
            assertArrayEquals(shown, levels(fx), 0.05, type.getSimpleName());
        }
    }

    /** A typed baud rate that is no rate is told and replaced by the first rate; the rest of the board is applied. */
    @Test
    void aTypedBaudRateThatIsNoRate() {
        Program.newDevice("FMXM-16");
        RS232 rs = (RS232) open(0, RS232.class);
        List<JComboBox> boxes = Program.all(rs, JComboBox.class);
        // The mode box is found by its first item "OFF", and the rate box as the first editable
        // combo.
        JComboBox mode = boxes.stream().filter(b -> "OFF".equals(b.getItemAt(0))).findFirst().get();
        JComboBox rate = boxes.stream().filter(b -> b.isEditable()).findFirst().get();
        // "fast" is not a number, and "0" is a number but not a rate; both must take the same
        // path.
        for (String typed : List.of("fast", "0")) {
            Program.onEdt(() -> {
                mode.setSelectedIndex(1);
                rate.setSelectedItem(typed);
            });
            List<String> shown = Program.run(() -> Mux.rack.applyFunction(0));
            assertEquals(1, shown.size(), typed);
            assertTrue(shown.get(0).contains(typed), shown.get(0));
            // The rest of the board is still applied: the low two bits of cfgMem[0x800 + 46] hold
            // 1.
            assertEquals(1, Mux.cfgMem[0x800 + 46] & 3, typed);
            Program.run(rs::reloadFunction);
            // The refused rate is replaced by the first rate, 300.
            assertEquals(300, rate.getSelectedItem(), typed);
            // Mode back to index 0 so that the next round starts from the same state.
            Program.onEdt(() -> mode.setSelectedIndex(0));
        }
    }
}
