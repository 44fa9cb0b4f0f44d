/*
 * Checks rules that need no device: the configuration checksum and the password CRC, the packing
 * of cross-connect entries, and the range limits of the decimal and integer cell editors.
 */
package common;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** The rules that the configuration jobs rest on. */
class RulesTest {

    @Test
    void checksumCoversTheConfigurationBeforeItsOwnPlace() {
        byte[] saved = Mux.cfgMem.clone();
        // Each byte gets i*7 truncated to a byte, so byte 100 holds 700 mod 256 = 188 (-68 as a
        // signed byte), and the image is not uniform.
        for (int i = 0; i < 4096; i++) Mux.cfgMem[i] = (byte) (i * 7);
        Mux.putChecksum();
        // The first 3968 bytes are checked with the checksum at 3964; a change after it (3966)
        // leaves the result true, and a change before it (100) makes it false.
        byte[] file = Arrays.copyOf(Mux.cfgMem, 3968);
        assertTrue(Mux.compareChecksum(file, 3964, file));
        file[3966] ^= 1;  // beyond the checksum
        assertTrue(Mux.compareChecksum(file, 3964, file));
        file[100] ^= 1;
        assertFalse(Mux.compareChecksum(file, 3964, file));
        // cfgMem is shared static state, so it is put back for the other tests.
        Mux.cfgMem = saved;
        // the CRC-16 of the device link, also used for passwords
        assertEquals(0x31C3, Mux.passConvert("123456789".toCharArray()));
        assertEquals(0, Mux.passConvert(new char[0]));
    }

    @Test
    void crossConnectEntriesRoundTripThroughTheConfiguration() {
        Conversions cnv = new Conversions();
        cnv.makeCrossconnect((short) 32, (short) 31, (short) 32, (short) 31, (byte) 5);
        cnv.makeCrossconnect((short) 1, (short) 0, (short) 0, (short) 0, (byte) 0);
        cnv.makeCrossconnect((short) 1, (short) 1, (short) 17, (short) 16, (byte) 3);
        // getCfgSrc packs an entry as byte<<16 | source<<8 | destination, so 5, 32, 31 gives
        // 0x05201F.
        assertEquals((5 << 16) | (32 << 8) | 31, cnv.getCfgSrc((short) 32, (short) 31));
        // An entry made with all zeros reads back as 0.
        assertEquals(0, cnv.getCfgSrc((short) 1, (short) 0));
        assertEquals((3 << 16) | (17 << 8) | 16, cnv.getCfgSrc((short) 1, (short) 1));
        cnv.makeCrossconnect((short) 32, (short) 31, (short) 0, (short) 0, (byte) 0);
        cnv.makeCrossconnect((short) 1, (short) 1, (short) 0, (short) 0, (byte) 0);
        // Once both non-zero entries are cleared, byte 0x7FF is expected to be zero.
        assertEquals(0, Mux.cfgMem[0x7FF]);
    }

    @Test
    void cellEditorsRefuseValuesOutOfRange() {
        JTable table = new JTable(new Object[][] {{1.5f, 3}}, new Object[] {"Lev", "Strm"});
        DecimalEditor level = new DecimalEditor(-18.4f, 7.1f);
        level.getTableCellEditorComponent(table, 1.5f, false, 0, 0);
        level.ftf.setText("7.2");
        // Both ends of each range are inclusive: 7.2, above the maximum 7.1, and 17, above 16, are
        // refused, while -18.4 and 16 are accepted and returned as the editor's value.
        assertFalse(level.stopCellEditing());
        level.ftf.setText("-18.4");
        assertTrue(level.stopCellEditing());
        assertEquals(-18.4f, level.getCellEditorValue());

        IntegerEditor stream = new IntegerEditor(0, 16);
        stream.getTableCellEditorComponent(table, 3, false, 0, 1);
        stream.ftf.setText("17");
        assertFalse(stream.stopCellEditing());
        stream.ftf.setText("16");
        assertTrue(stream.stopCellEditing());
        assertEquals(16, stream.getCellEditorValue());
    }
}
