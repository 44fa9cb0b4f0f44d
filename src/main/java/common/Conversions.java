package common;

/**
 * Converts between the cross-connect matrix and Mux.cfgMem[0x000-0x7FF]:
 * two bytes, low byte first, per destination stream (1..32) and timeslot (0..31),
 * holding the source timeslot (bits 0-4), the source stream (bits 5-10, 0 = not connected)
 * and the test (bits 11-13: 1 Loop, 2 Tx Tone, 3 Tx PRBS, 4 Rx PRBS, 5 Tx&Rx PRBS).
 */
public class Conversions {

    public Conversions() {
    }

    int address(short dstStrm, short dstTs) {
        return ((dstStrm - 1) * 32 + dstTs) * 2;
    }

    public void makeCrossconnect(short dstStrm, short dstTs, short srcStrm, short srcTs, byte test) {
        int entry = (test << 11) | (srcStrm << 5) | srcTs;
        int addr = address(dstStrm, dstTs);
        Mux.cfgMem[addr] = (byte) entry;
        Mux.cfgMem[addr + 1] = (byte) (entry >> 8);
    }

    /** (test << 16) | (source stream << 8) | source timeslot */
    public int getCfgSrc(short dstStrm, short dstTs) {
        int addr = address(dstStrm, dstTs);
        int entry = Mux.B2I(Mux.cfgMem[addr]) + 256 * Mux.B2I(Mux.cfgMem[addr + 1]);
        return ((entry >> 11) << 16) | (((entry >> 5) & 0x3F) << 8) | (entry & 0x1F);
    }
}
