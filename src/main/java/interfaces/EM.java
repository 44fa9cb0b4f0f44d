/*
 * A Swing panel for a ten-channel E&M analog board, built from a channel table (stream, timeslot,
 * 4W flag, Tx and Rx level), CAS signaling combo boxes and an alarm table. applyFunction packs the
 * table and combo selections into this board's area of Mux.cfgMem: common config bytes, gain,
 * timeslot and balance registers. reloadFunction decodes that same area back into the controls, so
 * the bit layouts in the two methods must stay mirror images. processAlarms reads the slot's
 * 64-byte block of Mux.alarmMem and marks alarmed channels with "X". State is shared through
 * inherited AnalogBoard fields and the static Mux memories.
 */
package interfaces;

import common.AlarmRender;
import common.AnalogBoard;
import common.BoardRender;
import common.DecimalEditor;
import common.EM_interface;
import common.GetSelectedRender;
import common.InterfaceTableModel;
import common.Mux;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class EM extends AnalogBoard {
    
    public static final String boardName = "E&M";
    public static final int boardId = 0x3a;
    
    public static final int version = 0x0;
    
    /**
     * Column index of the "4W" flag in EMModel, whose columns run Ch, Description, Strm, TS, 4W,
     * TxLev, RxLev; it must agree with colTxLev and colRxLev set in the constructor.
     */
    int col2w4w = 4;

    public EM() {

        // These must be set before the model is built, because EMModel sizes its rows from chNum
        // and the editors and renderers below look up columns by these indexes.
        colTxLev = 5;
        colRxLev = 6;
        chNum = 10;
        
        table.setModel(new EMModel(this));
        tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
        tableContainer.add(table, BorderLayout.CENTER);

        // Set widths for columns
        table.getColumnModel().getColumn(colChan).setPreferredWidth(25);
        table.getColumnModel().getColumn(colDescription).setPreferredWidth(180);
        table.getColumnModel().getColumn(colStrm).setPreferredWidth(40);
        table.getColumnModel().getColumn(colTS).setPreferredWidth(30);
        table.getColumnModel().getColumn(col2w4w).setPreferredWidth(30);
        table.getColumnModel().getColumn(colTxLev).setPreferredWidth(45);
        table.getColumnModel().getColumn(colRxLev).setPreferredWidth(45);        

        // Each range is exactly one unsigned byte of 0.1 dB steps above the 2W offset used in
        // applyFunction: Tx runs -18.4 + 25.5 = 7.1 and Rx runs -23.6 + 25.5 = 1.9.
        table.getColumnModel().getColumn(colTxLev).setCellEditor(new DecimalEditor(-18.4f, 7.1f));
        table.getColumnModel().getColumn(colRxLev).setCellEditor(new DecimalEditor(-23.6f, 1.9f));
        
        table.getColumnModel().getColumn(colChan).setCellRenderer(new GetSelectedRender());
        table.getColumnModel().getColumn(colDescription).setCellRenderer(new BoardRender(table, colStrm, false, false));
        table.getColumnModel().getColumn(colStrm).setCellRenderer(new BoardRender(table, colStrm, true, false));
        table.getColumnModel().getColumn(colTS).setCellRenderer(new BoardRender(table, colStrm, true, false));
        table.getColumnModel().getColumn(colTxLev).setCellRenderer(new BoardRender(table, colStrm, true, true));
        table.getColumnModel().getColumn(colRxLev).setCellRenderer(new BoardRender(table, colStrm, true, true));
        
        setMouseListener();
        setSelection();
        // Any cell update marks the board for tracking, and the stream selector is re-enabled only
        // while every channel's stream value is 0 and no old-board or ver1/ver2 mode applies.
        table.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                if (e.getType() == TableModelEvent.UPDATE) {
                    needTrack = true;
                    int j = e.getColumn();
                    if (j == colStrm) {
                        boolean f = false;
                        for (int k=0; k<chNum; k++)
                        f |= table.getValueAt(k, colStrm).hashCode() != 0;
                        selectStreams.setEnabled(!f && !Mux.oldBoardsAction && !ver2 && !ver1);
                    }
                }
            }
        });

        setLayout(new BorderLayout());
        add(northButtonPane, BorderLayout.NORTH);
        add(tableContainer, BorderLayout.CENTER);
        add(southButtonPane, BorderLayout.SOUTH);
        
        // Both upper panels start disabled.
        Mux.setEnDisabledAll(upperWestPanel.getComponents(), false);
        Mux.setEnDisabledAll(upperEastPanel.getComponents(), false);
        
        setComponentsListener(getComponents());
      }

    @Override    
    public void fillSignaling() {
        // Item order is significant: setSignaling, applyFunction and reloadFunction address these
        // combos by index, so bitATx is M/0/1 and bitBTx is 1/M/0.
        signalingType.addItem("CAS - E&M");
        signalingType.addItem("CAS - Exchange");
        signalingType.addItem("CAS - Subscriber");
        signalingType.addItem("CAS - Other");
        
        bitATx.addItem("M");
        bitATx.addItem("0");
        bitATx.addItem("1");
        bitBTx.addItem("1");
        bitBTx.addItem("M");
        bitBTx.addItem("0");
        bit1Rx.addItem("a-bit > E");
        bit1Rx.addItem("b-bit > E");
        
        gnd2M.add(new JLabel("GND from M"));
        gnd2M.add(activ1bitTx);
        gnd2E.add(new JLabel("GND to E"));
        gnd2E.add(activ1bitRx);
        
        casBitsTx.add(new JLabel("a"));
        casBitsTx.add(bitATx);
        casBitsTx.add(new JSeparator(JSeparator.VERTICAL));
        casBitsTx.add(new JLabel("   b"));
        casBitsTx.add(bitBTx);
        casBitsTx.add(new JSeparator(JSeparator.VERTICAL));
        casBitsTx.add(new JLabel("   c"));
        casBitsTx.add(bitCTx);
        casBitsTx.add(new JSeparator(JSeparator.VERTICAL));
        casBitsTx.add(new JLabel("   d"));
        casBitsTx.add(bitDTx);
        
        casBitsRx.add(bit1Rx);
        
    }
    
    @Override    
    public void setSignaling(int type) {
        // Only types 0 to 2 are presets, and any other type, including "CAS - Other", leaves the
        // combos untouched.
        switch (type) {
            case 0:     // CAS - E&M
                activ1bitTx.setSelectedIndex(0);
                activ1bitRx.setSelectedIndex(0);
                bitATx.setSelectedIndex(0);
                bitBTx.setSelectedIndex(0);
                bitCTx.setSelectedIndex(0);
                bitDTx.setSelectedIndex(0);
                bit1Rx.setSelectedIndex(0);
                break;

            case 1:     // CAS - Exchange
                activ1bitTx.setSelectedIndex(0);
                activ1bitRx.setSelectedIndex(0);
                bitATx.setSelectedIndex(0);
                bitBTx.setSelectedIndex(0);
                bitCTx.setSelectedIndex(0);
                bitDTx.setSelectedIndex(0);
                bit1Rx.setSelectedIndex(1);
                break;

            case 2:     // CAS - Subscriber
                activ1bitTx.setSelectedIndex(0);
                activ1bitRx.setSelectedIndex(0);
                bitATx.setSelectedIndex(2);
                bitBTx.setSelectedIndex(1);
                bitCTx.setSelectedIndex(0);
                bitDTx.setSelectedIndex(0);
                bit1Rx.setSelectedIndex(0);
                break;

        }
    }
    
    @Override
    public String toString() {
        return boardName;
    }

    @Override
    public String getFrameName() {
        // Each slot owns 128 bytes of cfgMem, and the version byte sits at 2081 within that
        // layout, so slot 2 reads index 2209; a zero there hides the version text.
        String st = (Mux.cfgMem[2081 + (slotNum-1)*128]==0) ? boardName + " in" : boardName + " (ver. " + Integer.toString(Mux.cfgMem[2081 + (slotNum-1)*128]) + ") in";
        return st;
    }

    @Override
    public String getBoardName() { return boardName; }
    
    @Override
    public void setActiveStates() {
        // When bit b carries M, the a and b active-state strings swap sources; the receive side
        // swaps the same way when E is driven from the b-bit.
        if (bitBTx.getSelectedIndex() == 1) {
            ainva = activ2bitTx.getSelectedItem().toString();
            ainvb = activ1bitTx.getSelectedItem().toString();
        } else {
            ainva = activ1bitTx.getSelectedItem().toString();
            ainvb = activ2bitTx.getSelectedItem().toString();
        }
        if (bit1Rx.getSelectedIndex() == 1) {
            ainvar = activ2bitRx.getSelectedItem().toString();
            ainvbr = activ1bitRx.getSelectedItem().toString();
        } else {
            ainvar = activ1bitRx.getSelectedItem().toString();
            ainvbr = activ2bitRx.getSelectedItem().toString();
        }
    }
    
    @Override
    public void applyFunction(int fromSlot) {
        clearMuxCfg(fromSlot);
        
        Mux.cfgMem[cfgBase] = (byte)boardId;    // Board Identifier (Codec channels) - E&M
        Mux.cfgMem[cfgBase+2] = 0;
        setCfgNumberOfChans(chNum);
        // Holds the per-channel 4W flags and extra signaling bits, and later supplies the two high
        // common-config bytes.
        int n = 0;

        byte[] rx = new byte[chNum];
        byte[] tx = new byte[chNum];
        
        for (int i = 0; i < chNum; i++) {
            Double dr = Double.valueOf(table.getValueAt(i, colRxLev).toString());
            Double dt = Double.valueOf(table.getValueAt(i, colTxLev).toString());
            // Shifting before OR-ing 0x200 leaves channel 0 in bit 0 and channel 9 in bit 9 once
            // all ten channels are done.
            n >>= 1;
            if (Boolean.valueOf(table.getValueAt(i, col2w4w).toString())) {
                n |= 0x200;        // 4W but not 2W
                // Levels become 0.1 dB steps above a mode-specific floor, rounded by +0.5 and
                // truncated. For a 2W Tx of 0.0 this gives 18.4/0.1 + 0.5 = 184.5, so 184.
                dr = (dr + 16.4)/0.1 + 0.5;
                dt = (dt + 16.3)/0.1 + 0.5;
            } else {
                dr = (dr + 23.6)/0.1 + 0.5;
                dt = (dt + 18.4)/0.1 + 0.5;
            }
            // Clamping keeps out-of-range levels inside one unsigned byte before the cast.
            rx[i] = (byte) Math.max(0, Math.min(255, dr.intValue()));
            tx[i] = (byte) Math.max(0, Math.min(255, dt.intValue()));
        }
        
        // casP layout: bit 4 is c and bit 5 is d; bit 6 set means a is fixed, with bit 2 set for
        // 0; bit 7 set means b carries M, otherwise bit 3 set means b is fixed at 0.
        int casP = 0;
        casP |= bitCTx.getSelectedIndex() << 4;
        casP |= bitDTx.getSelectedIndex() << 5;
        switch (bitATx.getSelectedIndex()) {
            case 1:     // Select 0
                casP |= 0x44;
                break;
            case 2:     // Select 1
                casP |= 0x40;
                casP &= 0xfb;
                break;
            default:    // Select M
                casP &= 0xbf;
        }
        switch (bitBTx.getSelectedIndex()) {
            case 0:     // Select 1
                casP &= 0x77;
                break;
            case 2:     // Select 0
                casP &= 0x7f;
                casP |= 0x8;
                break;
            default:    // Select M
                casP |= 0x80;
                // M on bit b is also flagged in bit 10 of n, which lands in bit 2 of the first
                // common byte.
                n |= 0x400;
        }
        if (activ1bitTx.getSelectedIndex() == 1) n |= 0x2000;
        // Bit 14 records E driven from the b-bit, in which case the receive active state goes to
        // casP bit 0 instead of n bit 11.
        if (bit1Rx.getSelectedIndex() == 1) {
            n |= 0x4000;
            casP |= activ1bitRx.getSelectedIndex();
        }
        else if (activ1bitRx.getSelectedIndex() == 1)  n |= 0x800; 
        
        // The byte arguments are the high and low halves of n, then casP, then the stream
        // selection.
        setCfgCommonCfg((byte) (n >> 8), (byte) n, (byte) casP, (byte) selectStreams.getSelectedIndex(), (byte) 0);
        
        Mux.cfgMem[cfgBase+1] = (byte) getRequiredVersion(); // Version
        // Register blocks start 0x28 bytes into the board area, the same offset reloadFunction
        // begins scanning from.
        start = 0x28 + cfgBase;
        
        setCfgControlRegister();

        setCfgDirectionRegister((byte) 0x70);
        setCfgReceiveGainRegister(rx);
        setCfgTransmitGainRegister(tx);

        byte[] b = new byte[chNum];
        
        for (int i = 0; i < chNum; i++) {
            int s = table.getValueAt(i, colStrm).hashCode();
            int t = table.getValueAt(i, colTS).hashCode();
            // Timeslot t lands in bits 1 to 6 as t-1, the inverted low stream bit in bit 0, and
            // 0x80 as the enable flag. For example t=3 and s=0 give 4 | 1 | 0x80 = 0x85, while t=0
            // leaves the channel unassigned with 0.
            if (t != 0)
                b[i] = (byte) (((t-1) << 1) | (s ^ 1) & 1 | 0x80 );
            else b[i] = 0;
        }
        
        // The same byte array feeds both directions, so each channel always uses one timeslot for
        // receive and transmit.
        setCfgReceiveTSRegister(b);
        setCfgTransmitTSRegister(b);
        
        setCfgBalance1Register((byte) 0xEB);
        setCfgBalance2Register((byte) 0x24);
        setCfgBalance3Register((byte) 0x3F);
        setByChan();

    }

    @Override    
    public void reloadFunction() {
                
        byte[] b = getCfgCommonCfg();
        
        // The low 10 bits are the per-channel 4W flags written by applyFunction, with channel 0 in
        // bit 0.
        int n = Mux.B2I(b[0]) * 256 + Mux.B2I(b[1]);
        
        bitCTx.setSelectedIndex((b[2] >> 4) & 0x1);
        bitDTx.setSelectedIndex((b[2] >> 5) & 0x1);
        // Inverts the a-bit encoding: bit 2 set gives index 1 ("0") and bit 2 clear gives index 2
        // ("1").
        if ((b[2] & 0x40) != 0) bitATx.setSelectedIndex(2 - ((b[2] >> 2) & 0x1));
        else bitATx.setSelectedIndex(0);
        if ((b[2] & 0x80) == 0) bitBTx.setSelectedIndex(2*((b[2] >> 3) & 0x1));
        else bitBTx.setSelectedIndex(1);
        
        activ1bitTx.setSelectedIndex((b[0] >>  5) & 0x1);
        bit1Rx.setSelectedIndex((b[0] >>  6) & 0x1);
        if ((b[0] & 0x40) != 0)
                activ1bitRx.setSelectedIndex(b[2] & 0x1);
        else activ1bitRx.setSelectedIndex((b[0] >>  3) & 0x1);

        
        // Masking with 0xFC drops the channel 9 and 10 4W flags, and the final & 0xFFFF undoes
        // sign extension of b[2]. Subscriber, for example, has b[2] = 0xC0 and b[0] bit 2 set,
        // giving 0xC004; any other pattern is shown as "CAS - Other".
        int sig = ((b[0] & 0xFC) + b[2] * 256) & 0xFFFF;
        switch (sig) {
            case 0x0: signalingType.setSelectedIndex(0); break;
            case 0x40: signalingType.setSelectedIndex(1); break;
            case 0xc004: signalingType.setSelectedIndex(2); break;
            default: signalingType.setSelectedIndex(3);
        }

        // The 4W flags must be known before the register scan, since each level is decoded against
        // its channel's 2W or 4W floor.
        boolean[] w4 = new boolean[chNum];
        
        for (int i=0; i<chNum; i++) {
            w4[i] = (n & 0x1) == 1;
            table.setValueAt(w4[i], i, col2w4w);
            n >>= 1;
        }
        
        b[3] = (byte) oldBoardActions(b[3]);
        selectStreams.setSelectedIndex(Mux.B2I(b[3]));
        
        int i = 0x28 + cfgBase;

        // Walks the register records: -3 starts a 12-byte record whose second byte names the
        // register, -2 a 3-byte record, and anything else, or reaching 0x80 bytes, ends the walk.
        while (i < cfgBase+0x80) {
            if (Mux.cfgMem[i] == -3) {
                if (Mux.cfgMem[i+1] == 0x22) {
                    for (int j=0; j<chNum; j++) {
                        // Undoes the step encoding with a small positive bias. A 2W Tx byte of 184
                        // decodes to -18.4 + 18.40001, about 0.0.
                        Float f = 0.00001f + new Float(Mux.B2I(Mux.cfgMem[i+2+j]))/10f;
                        table.setValueAt(w4[j] ? -16.4 + f :  -23.6 + f, j, colRxLev);
                    }
                }
                if (Mux.cfgMem[i+1] == 0x2a) {
                    for (int j=0; j<chNum; j++) {
                        Float f = 0.00001f + new Float(Mux.B2I(Mux.cfgMem[i+2+j]))/10f;
                        table.setValueAt(w4[j] ? -16.3 + f :  -18.4 + f, j, colTxLev);
                    }
                }
                if (Mux.cfgMem[i+1] == 0x4a) {
                    setStrmTs(i, Mux.B2I(b[3]));
                }
                if (Mux.cfgMem[i+1] == 0x40) {
                    setByChanArr(i);
                }
                i += 12;
            } else if (Mux.cfgMem[i] == -2) {
                i += 3;
            } else break;
        }        
        
        connectIF(0);
 
    }
    
    @Override    
    public void alarmInit() {
        // The model must be in place before renderers are attached to its three columns and before
        // the base initialisation runs.
        alarmTable.setModel(new AlarmEMModel());
        for (int i=0; i<3; i++)
            alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));        
        super.alarmInit();
    }
    
    @Override
    public void processAlarms() {
        super.processAlarms();

        // Clears the two status columns first so that alarms which have ended disappear.
        for (int i=0; i<2; i++)
            for (int j=0; j<chNum; j++)
                alarmTable.setValueAt("", j, i);

        // Each slot has a 64-byte alarm block.
        int b = (slotNum-1)*64;
        
        // Transmit alarms are MSB-first: the first byte covers channels 1 to 8, and bits 7 and 6
        // of the next byte cover channels 9 and 10.
        for (int i=0; i<8; i++)
            if (((Mux.alarmMem[b] >> (7-i)) & 0x1) == 1) alarmTable.setValueAt("X", i, 0) ;
        if (((Mux.alarmMem[b+1] >> 7) & 0x1) == 1) alarmTable.setValueAt("X", 8, 0) ;
        if (((Mux.alarmMem[b+1] >> 6) & 0x1) == 1) alarmTable.setValueAt("X", 9, 0) ;
        // Receive alarms use the low nibble of the third byte for channels 1 to 4, then bits 7
        // down to 2 of the fourth byte for channels 5 to 10.
        for (int i=0; i<4; i++)
            if (((Mux.alarmMem[b + 2] >> (3-i)) & 0x1) == 1) alarmTable.setValueAt("X", i, 1) ;
        for (int i=0; i<6; i++)
            if (((Mux.alarmMem[b + 3] >> (7-i)) & 0x1) == 1) alarmTable.setValueAt("X", i+4, 1) ;
        if (((Mux.alarmMem[b + 3] >> 3) & 0x1) == 1) alarmTable.setValueAt("X", 8, 1) ;
        if (((Mux.alarmMem[b + 3] >> 2) & 0x1) == 1) alarmTable.setValueAt("X", 9, 1) ;
        
    }

    @Override
    public int getBoardId() {
        return boardId;
    }

    @Override
    public ImageIcon getIcon() {
        // The image path is relative to the process working directory.
        return new ImageIcon("resources/EM.jpg");
    }
    
    public class EMModel extends InterfaceTableModel implements EM_interface {
        
        EM parent;
        
        EMModel(EM _parent) {
            parent = _parent;
            columnNames = new String[] {"Ch", "Description", "Strm", "TS", "4W", "TxLev", "RxLev"};

            // Defaults are channel number, empty description, stream and timeslot 0, 2W, and 0.0
            // dB levels.
            data = new Object[chNum][7];
            for (int i = 0; i < chNum; i++) {
                data[i][0] = i + 1;
                data[i][1] = "";
                data[i][2] = 0;
                data[i][3] = 0;
                data[i][4] = false;
                data[i][5] = new Float(0);
                data[i][6] = new Float(0);
            }

            // Saved descriptions are used only when the slot's recorded board id is this board's,
            // and entries indexed past the last channel are ignored.
            if (Mux.descriptions.boardId[parent.slotNum - 1] == boardId) {
                for (int i = 0; i < Mux.descriptions.list[parent.slotNum - 1].size(); i++) {
                    int j = Mux.descriptions.getIndex(parent.slotNum - 1, i);
                    if (j < chNum) {
                        data[j][1] = Mux.descriptions.getName(parent.slotNum - 1, i);
                    }
                }
            }

        }

        @Override
        public boolean isReturnToolTip(int col) {
            if (col == colDescription) return true;
            return false;       
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Channel number, stream and timeslot cannot be edited in the table.
            return col != colChan && col !=colStrm && col !=colTS;
        }
    }

    class AlarmEMModel extends InterfaceTableModel {
        AlarmEMModel() {
            // The first two columns hold alarm marks and the third the channel number.
            data = new Object[chNum][3];
            columnNames = new String[]{"Transmit (M)", "Receive (E)", "Channels"};

            for (int i = 0; i < chNum; i++) {
                data[i][0] = "";
                data[i][1] = "";
                data[i][2] = i + 1;
            }
        }
    }

}
