/*
 * A two-channel analog subscriber board panel that builds per-channel level tables and CAS
 * signaling selectors, encodes the user's choices into the shared configuration memory Mux.cfgMem,
 * decodes them back, and shows per-channel alarm flags read from Mux.alarmMem. applyFunction
 * writes the board id, two gain bytes per channel, fixed register values and a 12-bit CAS word per
 * channel from the offset start, which it sets to cfgBase + 0x28. reloadFunction reads the same
 * layout back from start, so its index arithmetic mirrors applyFunction's bit packing. The combo
 * boxes filled in fillSignaling are read and set only by index, so their item order is part of the
 * encoding.
 */
package interfaces;

import common.AlarmRender;
import common.AnalogBoardFix;
import common.BoardRender;
import common.DecimalEditor;
import common.InterfaceTableModel;
import common.Mux;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class FXS_2ch extends AnalogBoardFix {

    public static final String boardName = "FXS_2ch";
    public static final int version = 0;
    public static final int boardId = 131;

    /**
     * chNum is set first; every per-channel loop in this class and the alarm table model is
     * bounded by it.
     */
    public FXS_2ch() {
        chNum = 2;
        setMouseListener();
        setSelection();
        setLayout(new BorderLayout());
        add(northButtonPane, BorderLayout.NORTH);
        add(southButtonPane, BorderLayout.SOUTH);
        // The upper panels of both channels start disabled.
        Mux.setEnDisabledAll(upperWestPanel[0].getComponents(), false);
        Mux.setEnDisabledAll(upperEastPanel[0].getComponents(), false);
        Mux.setEnDisabledAll(upperWestPanel[1].getComponents(), false);
        Mux.setEnDisabledAll(upperEastPanel[1].getComponents(), false);
        setComponentsListener(getComponents());
    }

    @Override
    public void fillSignaling() {
        for (int p = 0; p < chNum; p++) {
            // Each channel gets its own single-row model, so row 0 of analogTable[p] always holds
            // channel p's levels and description.
            analogTable[p].setModel(new FXS_2chModel(this));
            tableContainerCh[p].add(analogTable[p].getTableHeader(), BorderLayout.PAGE_START);
            tableContainerCh[p].add(analogTable[p], BorderLayout.CENTER);
            analogTable[p].getColumnModel().getColumn(colDescription).setPreferredWidth(180);
            analogTable[p].getColumnModel().getColumn(colTxLev).setPreferredWidth(45);
            analogTable[p].getColumnModel().getColumn(colRxLev).setPreferredWidth(45);
            // The editor lower bounds match the offsets subtracted in applyFunction, so in 0.1
            // steps Tx -10.3..6.9 maps to 0..172 and Rx -18.2..2.0 maps to 0..202.
            analogTable[p].getColumnModel().getColumn(colTxLev).setCellEditor(new DecimalEditor(-10.3f, 6.9f));
            analogTable[p].getColumnModel().getColumn(colRxLev).setCellEditor(new DecimalEditor(-18.2f, 2.0f));
            analogTable[p].getColumnModel().getColumn(colDescription).setCellRenderer(new BoardRender(analogTable[p], 0, false, false));
            analogTable[p].getColumnModel().getColumn(colTxLev).setCellRenderer(new BoardRender(analogTable[p], 0, true, true));
            analogTable[p].getColumnModel().getColumn(colRxLev).setCellRenderer(new BoardRender(analogTable[p], 0, true, true));

            // Index order matters: setSignaling selects types 0 to 2 by index, and reloadFunction
            // picks index 3 for any CAS word that matches no preset.
            signalingType[p].addItem("CAS - Subscriber no Teletax");
            signalingType[p].addItem("CAS - E&M");
            signalingType[p].addItem("CAS - Subscriber with Teletax");
            signalingType[p].addItem("CAS - Other");

            // applyFunction reads these by index: for a, 0 is Loop, 1 is "0" and 2 is "1"; for b
            // the order differs, with 0 as "1", 1 as Loop and 2 as "0".
            bitATx[p].addItem("Loop");
            bitATx[p].addItem("0");
            bitATx[p].addItem("1");

            bitBTx[p].addItem("1");
            bitBTx[p].addItem("Loop");
            bitBTx[p].addItem("0");

            // Rx index meanings used by applyFunction and reloadFunction: for a, 0 Off, 1 Pol, 2
            // TTX, 3 Ring; for b, 0 Ring, 1 Off, 2 Pol, 3 TTX.
            bit1Rx[p].addItem("a > Off");
            bit1Rx[p].addItem("a > Pol");
            bit1Rx[p].addItem("a > TTX");
            bit1Rx[p].addItem("a > Ring");

            bit2Rx[p].addItem("b > Ring");
            bit2Rx[p].addItem("b > Off");
            bit2Rx[p].addItem("b > Pol");
            bit2Rx[p].addItem("b > TTX");

            gnd2M[p].add(new JLabel("Loop active"));
            gnd2M[p].add(activ1bitTx[p]);

            gnd2E[p].add(new JLabel("Pol/TTX active"));
            gnd2E[p].add(activ1bitRx[p]);
            gnd2E[p].add(new JLabel("Ring active"));
            gnd2E[p].add(activ2bitRx[p]);

            casBitsTx[p].add(new JLabel("a"));
            casBitsTx[p].add(bitATx[p]);
            casBitsTx[p].add(new JSeparator(SwingConstants.VERTICAL));
            casBitsTx[p].add(new JLabel("   b"));
            casBitsTx[p].add(bitBTx[p]);
            casBitsTx[p].add(new JSeparator(SwingConstants.VERTICAL));
            casBitsTx[p].add(new JLabel("   c"));
            casBitsTx[p].add(bitCTx[p]);
            casBitsTx[p].add(new JSeparator(SwingConstants.VERTICAL));
            casBitsTx[p].add(new JLabel("   d"));
            casBitsTx[p].add(bitDTx[p]);

            casBitsRx[p].add(bit1Rx[p]);
            casBitsRx[p].add(bit2Rx[p]);
        }
    }

    @Override
    public void setSignaling(int type, int p) {
        switch (type) {
            case 0:

                activ1bitTx[p].setSelectedIndex(0);
                activ1bitRx[p].setSelectedIndex(0);
                activ2bitRx[p].setSelectedIndex(0);

                bitATx[p].setSelectedIndex(0);
                bitBTx[p].setSelectedIndex(0);
                bitCTx[p].setSelectedIndex(0);
                bitDTx[p].setSelectedIndex(0);

                bit1Rx[p].setSelectedIndex(0);
                bit2Rx[p].setSelectedIndex(0);
                break;

            case 1:

                activ1bitTx[p].setSelectedIndex(0);
                activ1bitRx[p].setSelectedIndex(0);
                activ2bitRx[p].setSelectedIndex(0);

                bitATx[p].setSelectedIndex(0);
                bitBTx[p].setSelectedIndex(0);
                bitCTx[p].setSelectedIndex(0);
                bitDTx[p].setSelectedIndex(0);

                bit1Rx[p].setSelectedIndex(3);
                bit2Rx[p].setSelectedIndex(1);
                break;

            case 2:

                activ1bitTx[p].setSelectedIndex(0);
                activ1bitRx[p].setSelectedIndex(0);
                activ2bitRx[p].setSelectedIndex(0);

                bitATx[p].setSelectedIndex(0);
                bitBTx[p].setSelectedIndex(0);
                bitCTx[p].setSelectedIndex(0);
                bitDTx[p].setSelectedIndex(0);

                bit1Rx[p].setSelectedIndex(2);
                bit2Rx[p].setSelectedIndex(0);
                break;
        }
    }

    @Override
    public String toString() {
        return boardName;
    }

    @Override
    public String getFrameName() {
        // Each slot owns a 128-byte block, so slot 3 reads its version byte at 0x821 + 256 =
        // 0x921; a zero version leaves it out of the title.
        String st = (Mux.cfgMem[0x821 + (slotNum - 1) * 128] == 0) ? boardName + " in" : boardName + " (ver. " + Integer.toString(Mux.cfgMem[0x821 + (slotNum - 1) * 128]) + ")" + " in";
        return st;
    }

    @Override
    public String getBoardName() {
        return boardName;
    }

    @Override
    public void applyFunction(int fromSlot) {
        int p;
        int[] cas = new int[chNum];
        // The board id 131 is stored narrowed to a byte.
        Mux.cfgMem[cfgBase] = (byte) boardId;
        Mux.cfgMem[cfgBase + 2] = 0;
        setCfgNumberOfChans(chNum);
        int AR, BR;
        Double dr, dt;
        byte[] rx = new byte[chNum];
        byte[] tx = new byte[chNum];
        for (p = 0; p < chNum; p++) {
            dr = Double.valueOf(analogTable[p].getValueAt(0, colRxLev).toString());
            dt = Double.valueOf(analogTable[p].getValueAt(0, colTxLev).toString());
            // Rounds to the nearest 0.1 step: Rx -3.0 gives 15.2 / 0.1 + 0.5 = 152.5, truncated to
            // 152; byteValue keeps the low 8 bits, so 152 is stored as 0x98.
            dr = (dr + 18.2) / 0.1 + 0.5;
            dt = (dt + 10.3) / 0.1 + 0.5;
            rx[p] = dr.byteValue();
            tx[p] = dt.byteValue();

            // CAS word layout built here: bit 0 Tx active, bits 2 and 3 the c and d values, bits
            // 1, 4, 8 and 9 the a and b Tx choices, bits 5 to 7 and 10 to 11 the Rx mapping.
            if (activ1bitTx[p].getSelectedIndex() == 1) {
                cas[p] |= 0x001; // a on active
            }
            if (bitDTx[p].getSelectedIndex() == 1) {
                cas[p] |= 0x008; // d
            }
            if (bitCTx[p].getSelectedIndex() == 1) {
                cas[p] |= 0x004; // c
            }
            AR = bitATx[p].getSelectedIndex();
            BR = bitBTx[p].getSelectedIndex();
            // a = "0" sets bits 8 and 9, a = "1" sets bit 9 only; reloadFunction decodes the pair
            // the same way.
            switch (AR) {
                case 1: // a - 0
                    cas[p] |= 0x0300; // bits 8 and 9
                    break;

                case 2: // a - 1
                    cas[p] |= 0x0200;
                    break;

                default: // a - LOOP
                    // a and b cannot both be Loop: b is switched back to "1" in the panel and BR
                    // is reset so the loop case below is skipped.
                    if (BR == 1) {
                        bitBTx[p].setSelectedIndex(0);
                        BR = 0;
                    }
                    break;
            }
            switch (BR) {
                // With b looped, bit 1 carries a's fixed value: AR 1 ("0") gives (0 ^ 1) << 1 =
                // 0x2, AR 2 ("1") gives 0. Bits 8 and 9 set above for a are then cleared.
                case 1: // b - LOOP
                    cas[p] |= 0x0010; // loop pos bit 4
                    cas[p] |= ((AR - 1) ^ 1) << 1; // loop on
                    cas[p] &= 0xfcff;
                    break;

                case 2: // b - 0
                    cas[p] |= 0x0002;
                    break;
            }

            // Bit RX
            AR = bit1Rx[p].getSelectedIndex();
            BR = bit2Rx[p].getSelectedIndex();
            if (BR == 0) {
                if (activ2bitRx[p].getSelectedIndex() == 1) {
                    cas[p] |= 0x0020; // bit b on active
                }
                if (activ1bitRx[p].getSelectedIndex() == 1) {
                    cas[p] |= 0x0080; // bit a on active
                }
                // Ring cannot be on both a and b, so a = Ring is treated as Off when b already
                // carries ring.
                if (AR == 3) {
                    AR = 0;
                }
                if (AR != 0) {
                    cas[p] |= 0x0400; // loop on
                    cas[p] |= (AR - 1) << 11;
                }
            } else { // BR != 0
                // With b not on ring, ring is moved to a, bit 6 records that, and the two active
                // flags swap positions, bit 5 for a and bit 7 for b. b = Off (1) sets no loop; Pol
                // (2) sets bit 10 only; TTX (3) also sets bit 11.
                AR = 3; // a - ring
                cas[p] |= 0x0040; // loop position bit 6
                if (activ2bitRx[p].getSelectedIndex() == 1) {
                    cas[p] |= 0x0080; // bit b on active
                }
                if (activ1bitRx[p].getSelectedIndex() == 1) {
                    cas[p] |= 0x0020; // bit a on active
                }
                if (BR != 1) {
                    cas[p] |= 0x0400; // loop on
                    cas[p] |= (BR - 2) << 11;
                }
            }
            // Writes the normalized a choice back, so the panel shows what was encoded.
            bit1Rx[p].setSelectedIndex(AR);
            // Keeps only the 12 defined CAS bits.
            cas[p] &= 0x0fff;
        }
        start = cfgBase + 0x28;
        setCfgControlRegister();
        setCfgDirectionRegister((byte) 124);
        setCfgLatchRegister((byte) 0xff);
        setCfgReceiveGainRegister(rx);
        setCfgTransmitGainRegister(tx);
        byte[] b = new byte[]{-0x80, -0x7f};
        setCfgReceiveTSRegister(b);
        setCfgTransmitTSRegister(b);
        setCfgBalance1Register((byte) -0x4a);
        setCfgBalance2Register((byte) -0x40);
        setCfgBalance3Register((byte) -0x34);
        setCfgCAS(cas);

    }

    @Override
    public void reloadFunction() {
        int p;
        int[] n = getCfgCAS();
        // The first byte's low 7 bits select the stream; a set top bit disables the selector.
        selectStreams.setSelectedIndex(Mux.cfgMem[start] & 127);
        if ((Mux.cfgMem[start] & 255) > 127) {
            selectStreams.setEnabled(false);
        }
        for (p = 0; p < chNum; p++) {
            bitCTx[p].setSelectedIndex(n[p] >> 2 & 0x00000001);
            bitDTx[p].setSelectedIndex(n[p] >> 3 & 0x00000001);
            activ1bitTx[p].setSelectedIndex(n[p] & 0x00000001);
            if ((n[p] & 0x00000010) == 0) // bit 4 set if b is looped
            {
                // a from bits 9 and 8: both set gives 1 ("0"), only bit 9 gives 2 ("1"), bit 9
                // clear gives 0 (Loop). b is "0" (2) when bit 1 is set, otherwise "1" (0).
                bitATx[p].setSelectedIndex(((n[p] >> 9) & 0x00000001) * (((n[p] >> 8) & 0x00000001 ^ 1) + 1));
                bitBTx[p].setSelectedIndex(((n[p] >> 1) & 0x00000001) * 2);
            } else {
                // With b looped, a comes from bit 1: set gives 1 ("0"), clear gives 2 ("1"). b
                // shows Loop (1) when bit 9 is clear.
                bitATx[p].setSelectedIndex(((n[p] >> 1) & 0x00000001 ^ 1) + 1);
                bitBTx[p].setSelectedIndex(((n[p] >> 9) & 0x00000001) == 1 ? (n[p] & 0x00000001) * 2 : 1);
            }
            if ((n[p] & 0x00000040) == 0) // bit 6 set if ring is on b
            {
                activ2bitRx[p].setSelectedIndex(n[p] >> 5 & 0x00000001);
                activ1bitRx[p].setSelectedIndex(n[p] >> 7 & 0x00000001);
                bit2Rx[p].setSelectedIndex(0);
                // Bit 10 clear gives Off (0); with bit 10 set, bit 11 picks Pol (1) or TTX (2).
                bit1Rx[p].setSelectedIndex(((n[p] >> 10) & 0x00000001) * (((n[p] >> 11) & 0x00000001) + 1));
            } else {
                activ2bitRx[p].setSelectedIndex(n[p] >> 7 & 0x00000001);
                activ1bitRx[p].setSelectedIndex(n[p] >> 5 & 0x00000001);
                bit1Rx[p].setSelectedIndex(3);
                if ((n[p] & 0x00000400) != 0) {
                    // Bit 11 picks Pol (2) or TTX (3), the inverse of BR - 2 in applyFunction.
                    bit2Rx[p].setSelectedIndex(((n[p] >> 11) & 0x00000001) + 2);
                } else {
                    bit2Rx[p].setSelectedIndex(1);
                }
            }
            // Only the exact preset words are recognized: 0x0000 is what type 0 encodes, 0x0040
            // type 1 (ring on a, b Off) and 0x0c00 type 2 (a TTX, loop and bit 11 set).
            switch (n[p]) {
                case 0x0000:
                    signalingType[p].setSelectedIndex(0);
                    break;
                case 0x0040:
                    signalingType[p].setSelectedIndex(1);
                    break;
                case 0x0c00:
                    signalingType[p].setSelectedIndex(2);
                    break;
                default:
                    signalingType[p].setSelectedIndex(3);
            }
        }
        // Channel 0's gain bytes sit at start + 5 (Tx) and start + 6 (Rx), channel 1's 20 bytes
        // later. A stored 152 reads back as -18.2 + 15.2, about -3.0, inverting applyFunction's
        // mapping.
        Float f = 0.00001f + new Float(Mux.B2I(Mux.cfgMem[start + 6])) / 10;
        analogTable[0].setValueAt(-18.2 + f, 0, colRxLev);
        f = 0.00001f + new Float(Mux.B2I(Mux.cfgMem[start + 5])) / 10;
        analogTable[0].setValueAt(-10.3 + f, 0, colTxLev);
        f = 0.00001f + new Float(Mux.B2I(Mux.cfgMem[start + 26])) / 10;
        analogTable[1].setValueAt(-18.2 + f, 0, colRxLev);
        f = 0.00001f + new Float(Mux.B2I(Mux.cfgMem[start + 25])) / 10;
        analogTable[1].setValueAt(-10.3 + f, 0, colTxLev);

        selectedStrm = Mux.cfgMem[start] & 127;

        connectIF(0);
        // Stored descriptions are applied only when they were saved for this same board id, and
        // entries whose index is chNum or above are skipped.
        if (Mux.descriptions.boardId[slotNum - 1] == boardId) {
            for (int i = 0; i < Mux.descriptions.list[slotNum - 1].size(); i++) {
                p = Mux.descriptions.getIndex(slotNum - 1, i);
                if (p < chNum) {
                    analogTable[p].setValueAt(Mux.descriptions.getName(slotNum - 1, i), 0, colDescription);
                }
            }
        }
    }

    @Override
    public void alarmInit() {
        alarmTable.setModel(new AlarmFXS_2chModel());
        // Four columns: three flag columns plus the channel number.
        for (int i = 0; i < 4; i++) {
            alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
        }
        alarmNorthButtonPane.add(alarmTable.getTableHeader(), BorderLayout.PAGE_START);
        alarmNorthButtonPane.add(alarmTable, BorderLayout.CENTER);
    }

    @Override
    public void processAlarms() {
        if (!alarmNorthButtonPane.isVisible()) {
            alarmNorthButtonPane.setVisible(true);
        }
        // Only the three flag columns are cleared; the channel number column keeps its values.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < chNum; j++) {
                alarmTable.setValueAt("", j, i);
            }
        }
        // Each slot has a 64-byte alarm block. Byte 0 bit 7 and byte 1 bit 7 are the Tx loop flags
        // of channels 1 and 2. Byte 2 bits 7 and 3 hold their Pol/TTX flags, and bits 6 and 2
        // their ring flags.
        int b = (slotNum - 1) * 0x40;
        if (((Mux.alarmMem[b] >> 7) & 0x01) == 1) {
            alarmTable.setValueAt("X", 0, 0);
        }
        if (((Mux.alarmMem[b + 1] >> 7) & 0x01) == 1) {
            alarmTable.setValueAt("X", 1, 0);
        }
        if (((Mux.alarmMem[b + 2] >> 7) & 0x01) == 1) {
            alarmTable.setValueAt("X", 0, 1);
        }
        if (((Mux.alarmMem[b + 2] >> 3) & 0x01) == 1) {
            alarmTable.setValueAt("X", 1, 1);
        }
        if (((Mux.alarmMem[b + 2] >> 6) & 0x01) == 1) {
            alarmTable.setValueAt("X", 0, 2);
        }
        if (((Mux.alarmMem[b + 2] >> 2) & 0x01) == 1) {
            alarmTable.setValueAt("X", 1, 2);
        }
    }

    @Override
    public int getBoardId() {
        return boardId;
    }

    @Override
    public ImageIcon getIcon() {
        return new ImageIcon("resources/FXS_2ch.jpg");
    }

    /**
     * Holds one row per channel table, starting with zero levels and an empty description.
     */
    class FXS_2chModel extends InterfaceTableModel {

        FXS_2ch parent;

        FXS_2chModel(FXS_2ch _parent) {
            parent = _parent;
            columnNames = new String[]{"TxLev", "RxLev", "Description"};
            data = new Object[1][3];
            data[0][0] = new Float(0.0f); // TXLev
            data[0][1] = new Float(0.0f); // RXLev
            data[0][2] = ""; // description
        }

        @Override
        public boolean isReturnToolTip(int col) {
            // Only the description column returns a tooltip.
            if (col == parent.colDescription) {
                return true;
            }
            return false;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            return true;
        }
    }

    /**
     * One row per channel, with flag cells empty and a 1-based channel number in the last column.
     */
    class AlarmFXS_2chModel extends InterfaceTableModel {

        AlarmFXS_2chModel() {
            data = new Object[chNum][4];
            columnNames = new String[]{"Tx LOOP", "Rx POL/TTX", "Rx RING", "Channels"};
            for (int i = 0; i < chNum; i++) {
                data[i][0] = "";
                data[i][1] = "";
                data[i][2] = "";
                data[i][3] = i + 1;
            }
        }
    }
}
