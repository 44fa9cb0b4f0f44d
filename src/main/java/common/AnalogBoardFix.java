/*
 * Builds the settings panel for a two-channel analog board and maps its settings into the shared
 * byte array Mux.cfgMem, starting at offset start. Each channel gets a signaling-type combo,
 * transmit and receive panels of CAS bit selectors, and a one-row table. Channel 1 uses registers
 * at start+1..start+12 and channel 2 uses the same layout 20 bytes higher, at start+21..start+32.
 * The low 7 bits of cfgMem[start] hold the board's stream number, which the cross-table methods
 * read. Subclasses supply fillSignaling, which the constructor calls once, and setSignaling, which
 * runs whenever a channel's signaling type changes.
 */
package common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public abstract class AnalogBoardFix extends CrossBoard {
    /**
     * Set in the constructor to 40 + cfgBase; every cfgMem accessor below indexes from it, so it
     * must be set before any of them runs.
     */
    public int start;               // = 40 (byte) + cfgBase;

    /**
     * The per-channel arrays are sized from this value when the object is created, so a later
     * change to chNum through the cfg setters or getters does not resize them; analogTable is
     * fixed at two.
     */
    public int chNum = 2;            // Число каналов
    public InterfaceJTable[] analogTable = new InterfaceJTable[2];
    public JPanel[] tableContainerCh = new JPanel[chNum];

    public JComboBox[] signalingType = new JComboBox[chNum];
    public JComboBox[] activ1bitTx = new JComboBox[chNum];
    public JComboBox[] activ2bitTx = new JComboBox[chNum];
    public JComboBox[] activ1bitRx = new JComboBox[chNum];
    public JComboBox[] activ2bitRx = new JComboBox[chNum];
    public JComboBox[] bitATx = new JComboBox[chNum];
    public JComboBox[] bitBTx = new JComboBox[chNum];
    public JComboBox[] bitCTx = new JComboBox[chNum];
    public JComboBox[] bitDTx = new JComboBox[chNum];
    public JComboBox[] bit1Rx = new JComboBox[chNum];
    public JComboBox[] bit2Rx = new JComboBox[chNum];

    public JPanel[] upperPanel = new JPanel[chNum];
    public JPanel[] upperNorthPanel = new JPanel[chNum];
    public JPanel[] upperWestPanel = new JPanel[chNum];
    public JPanel[] upperEastPanel = new JPanel[chNum];
    public JPanel[] gnd2M = new JPanel[chNum];
    public JPanel[] gnd2E = new JPanel[chNum];
    public JPanel[] casBitsTx = new JPanel[chNum];
    public JPanel[] casBitsRx = new JPanel[chNum];
    public JPanel[] casType = new JPanel[chNum];
    /**
     * Shown only when Mux.ignorePass is set; setCfgControlRegister reads its state.
     */
    JCheckBox codecLoop;

    public BoardBox selectStreams;
    int selectedStream = 128;

    /**
     * Receives the selected combo index and the 0-based channel index from the per-channel
     * listener.
     */
    public abstract void setSignaling(int sigType, int chan);

    /**
     * Runs after all combos exist but before any listener is attached, so items it adds cannot
     * trigger setSignaling.
     */
    public abstract void fillSignaling();

    public AnalogBoardFix() {
        // The description sits in column 2, which addDescriptions and changeSelection also use
        // directly.
        colTxLev = 0;
        colRxLev = 1;
        colDescription = 2;

        codecLoop = new JCheckBox("Codec Loops");
        if (Mux.ignorePass)
            southButtonPane.add(codecLoop);

        selectStreams = new BoardBox(0);
        for (int j = 0; j < Mux.maxStreams; j++)
            selectStreams.addItem("Stream " + (j + 1));

        start = 40 + cfgBase;

        // Stacks the stream selector above the two channel panels.
        northButtonPane.setLayout(new BoxLayout(northButtonPane, BoxLayout.Y_AXIS));
        northButtonPane.add(selectStreams);

         // Per channel: the north holds the signaling combo, the west holds the transmit panel,
         // the center holds the receive panel, and the south holds the table container.
         for (int p = 0; p < chNum; p++) {
            tableContainerCh[p] = new JPanel();
            tableContainerCh[p].setLayout(new BorderLayout());

            signalingType[p] = new JComboBox();
            activ1bitTx[p] = new JComboBox();
            activ2bitTx[p] = new JComboBox();
            activ1bitRx[p] = new JComboBox();
            activ2bitRx[p] = new JComboBox();
            bitATx[p] = new JComboBox();
            bitBTx[p] = new JComboBox();
            bitCTx[p] = new JComboBox();
            bitDTx[p] = new JComboBox();
            bit1Rx[p] = new JComboBox();
            bit2Rx[p] = new JComboBox();

            gnd2M[p] = new JPanel();
            gnd2E[p] = new JPanel();
            casBitsTx[p] = new JPanel();
            casBitsRx[p] = new JPanel();
            gnd2M[p].setLayout(new BoxLayout(gnd2M[p], BoxLayout.LINE_AXIS));
            gnd2E[p].setLayout(new BoxLayout(gnd2E[p], BoxLayout.LINE_AXIS));
            casBitsTx[p].setLayout(new BoxLayout(casBitsTx[p], BoxLayout.LINE_AXIS));
            casBitsRx[p].setLayout(new BoxLayout(casBitsRx[p], BoxLayout.LINE_AXIS));

            // A JComboBox selects its first added item, so every activity combo and bitCTx default
            // to "0", while bitDTx lists "1" first and defaults to "1".
            activ1bitTx[p].addItem("0");
            activ1bitTx[p].addItem("1");
            activ2bitTx[p].addItem("0");
            activ2bitTx[p].addItem("1");
            activ1bitRx[p].addItem("0");
            activ1bitRx[p].addItem("1");
            activ2bitRx[p].addItem("0");
            activ2bitRx[p].addItem("1");
            bitCTx[p].addItem("0");
            bitCTx[p].addItem("1");
            bitDTx[p].addItem("1");
            bitDTx[p].addItem("0");

            casType[p] = new JPanel();
            casType[p].add(signalingType[p]);

            upperPanel[p] = new JPanel();
            upperNorthPanel[p] = new JPanel();
            upperWestPanel[p] = new JPanel();
            upperEastPanel[p] = new JPanel();

            upperPanel[p].setLayout(new BorderLayout());
            upperNorthPanel[p].setLayout(new BoxLayout(upperNorthPanel[p], BoxLayout.Y_AXIS));
            upperNorthPanel[p].add(new JSeparator(SwingConstants.HORIZONTAL));
            upperNorthPanel[p].add(casType[p]);
            upperNorthPanel[p].setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            upperWestPanel[p].setLayout(new BoxLayout(upperWestPanel[p], BoxLayout.Y_AXIS));
            upperWestPanel[p].setBorder(BorderFactory.createRaisedBevelBorder());
            upperWestPanel[p].add(new JLabel("Transmit"));
            upperWestPanel[p].add(new JSeparator(SwingConstants.HORIZONTAL));
            upperWestPanel[p].add(gnd2M[p]);
            upperWestPanel[p].add(new JSeparator(SwingConstants.HORIZONTAL));
            upperWestPanel[p].add(casBitsTx[p]);

            upperEastPanel[p].setLayout(new BoxLayout(upperEastPanel[p], BoxLayout.Y_AXIS));
            upperEastPanel[p].setBorder(BorderFactory.createRaisedBevelBorder());
            upperEastPanel[p].add(new JLabel("Receive"));
            upperEastPanel[p].add(new JSeparator(SwingConstants.HORIZONTAL));
            upperEastPanel[p].add(gnd2E[p]);
            upperEastPanel[p].add(new JSeparator(SwingConstants.HORIZONTAL));
            upperEastPanel[p].add(casBitsRx[p]);

            upperPanel[p].add(upperNorthPanel[p], BorderLayout.NORTH);
            upperPanel[p].add(upperWestPanel[p], BorderLayout.WEST);
            upperPanel[p].add(upperEastPanel[p], BorderLayout.CENTER);
            upperPanel[p].add(tableContainerCh[p], BorderLayout.SOUTH);
            northButtonPane.add(upperPanel[p]);

            analogTable[p] = new InterfaceJTable();
            // JTable.getValueAt uses view column order, so blocking reordering keeps
            // colDescription pointing at the description.
            analogTable[p].getTableHeader().setReorderingAllowed(false);

            analogTable[p].addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent e) {
                    // While dsplStrms is false, the first focus gain only sets it; only later
                    // gains highlight the selection and show the connection.
                    if (dsplStrms) {
                        InterfaceJTable table = (InterfaceJTable) e.getSource();
                        table.setSelectionBackground(selColorInFocus);
                        showConnection();
                    } else
                        dsplStrms = true;
                }

                public void focusLost(FocusEvent e) {
                    InterfaceJTable table = (InterfaceJTable) e.getSource();
                    table.setSelectionBackground(Color.GRAY);
                    table.clearSelection();
                }
            });

        }

        // Fills the signaling combos before any listener is attached.
        fillSignaling();

        // Each listener captures its own channel index p.
        for (int p = 0; p < chNum; p++)
          signalingType[p]
                .addActionListener(new AnalogBoardFix_signalingType_actionAdapter(p));
    }

    public IntStringClass[] getAlarmTypes() {
        IntStringClass[] types = new IntStringClass[1];
        // Alarm port is 16 per slot below this one; for example, slot 3 gives 32.
        int prt = 16 * (slotNum - 1);
        types[0] = new IntStringClass(prt, "Slot " + Integer.toString(slotNum));
        return types;
    }

    public void showConnectionOnTable(int colChan, int colStrm, int colTS) {
        // Acts only when one of this board's tables has focus. The stream comes from cfgMem[start]
        // & 0x7f, and its parity picks the cross table, so stream 5 uses table 1. The focused
        // table decides whether interface channel 1 or 2 is shown.
        if (analogTable[0].isFocusOwner() || analogTable[1].isFocusOwner()) {
            Rack.slotWhereMadeSelection = slotNum;
            Mux.crossTable.clearSel(0);
            Mux.crossTable.clearSel(1);
            int tabl = (Mux.cfgMem[start] & 0x7f) % 2;
            Mux.crossTable.displayStream(tabl, Mux.cfgMem[start] & 0x7f);
            if (analogTable[0].isFocusOwner())
                Mux.crossTable.showConnectionFromIF(tabl, 1);
            else
                Mux.crossTable.showConnectionFromIF(tabl, 2);
        }
    }

    public void displayStrmsInCrossTable() {
        // Uses the same parity rule with selectedStrm.
        Mux.crossTable.displayStream(selectedStrm % 2, selectedStrm);
    }

    public void setFromCross(int ch, int stm, int ts) {
    }

    public void changeSelection(int row) {
        // row is a 1-based channel; (row - 1) ^ 1 picks the other table, so row 1 clears table 1
        // and row 2 clears table 0.
        analogTable[row - 1].changeSelection(0, 2, false, false);
        analogTable[(row - 1) ^ 1].clearSelection();
    }

    public void setCasInCross() {
        // Marks this board's stream as carrying CAS in the cross table.
        Mux.crossTable.cas[Mux.cfgMem[start] & 127] = true;
    }

    public void clearSelection() {
        analogTable[0].clearSelection();
        analogTable[1].clearSelection();
    }

    public IntStringClass[] getSync() {
        return null;
    }

    public void clearConnections() {
    }

    public void addDescriptions() {
        // Records the board id, then stores each non-blank trimmed description under the 0-based
        // slot and channel.
        Mux.descriptions.boardId[slotNum - 1] = getBoardId();
        for (int i = 0; i < chNum; i++) {
            String st = analogTable[i].getValueAt(0, 2).toString().trim();
            if (st.length() > 0)
                Mux.descriptions.add(slotNum - 1, i, st);
        }
    }

    public int getIfBoardChannel(int i) {
        return i + selectedMinRow;
    }

    public String getIFDescription(int ch) {
        // ch is 1-based. A description starting with a backquote counts as empty, so slot 3
        // channel 2 gives name-S3-Ch2 in that case and name-S3-text otherwise.
        String st = getBoardName() + "-S" + Integer.toString(slotNum);
        String str = analogTable[ch - 1].getValueAt(0, colDescription).toString();
        if (str.length() > 0 && !str.substring(0, 1).equalsIgnoreCase("`"))
            st += "-" + str;
        else
            st = st.concat("-Ch" + Integer.toString(ch));
        return st;
    }

    public String[] getIFParams(int ch) {
        String[] param = new String[4];
        param[0] = "1";
        // Stores ch + 1, so channel 1 yields "2".
        param[1] = Integer.toString(ch + 1);
        param[2] = "";
        param[3] = "";
        String str = analogTable[ch - 1].getValueAt(0, colDescription).toString();
        if (str.length() > 0 && !str.substring(0, 1).equalsIgnoreCase("`"))
            param[3] = str;
        return param;
    }

    public short[] getParam() {
        // ss[2] stays 0; slot 2 gives {8, 8, 0}.
        short[] ss = new short[3];
        ss[0] = 8;
        ss[1] = (short) (8 * (slotNum - 1));
        return ss;
    }

    public void clearSelected() { }

    public void maybeShowPopup(MouseEvent e) {
        // Shows the connect menu on the channel column and the fill menu on any column other than
        // stream and timeslot.
        if (e.isPopupTrigger()) {
            if (selectedCol == colChan)
                popupConnect.show(e.getComponent(), e.getX(), e.getY());
            else if (selectedCol != colStrm && selectedCol != colTS)
                popupFill.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    public void fillSelected() { }

    public void showConnection() {
        showConnectionOnTable(colChan, colStrm, colTS);
    }

    public void connectIF(int i) {
        // Fills cross-table positions 1..chNum of this board's stream with this slot and channel
        // numbers 1..chNum.
        int strm = Mux.cfgMem[start] & 0x7f;
        for(int j = 0; j < chNum; j++) {
            Mux.crossTable.slots[strm][j + 1] = slotNum;
            Mux.crossTable.chans[strm][j + 1] = j + 1;
        }
    }

    public void setCfgBoardId(int id) {
        // Board id, version and channel count are single bytes at cfgBase + 32, 33 and 34; the
        // setters cast to byte and the getters convert back through Mux.B2I.
        byte b[] = {(byte) id};
        Mux.putBytesInCfg(b, 32 + cfgBase);
    }

    public int getCfgBoardId() {
        return (Mux.B2I(Mux.getBytesFromCfg(32 + cfgBase, 1)[0]));
    }

    public void setCfgBoardVer(int id) {
        byte b[] = {(byte) id};
        Mux.putBytesInCfg(b, 33 + cfgBase);
    }

    public int getCfgBoardVer() {
        return (Mux.B2I(Mux.getBytesFromCfg(33 + cfgBase, 1)[0]));
    }

    public void setCfgNumberOfChans(int n) {
        byte b[] = {(byte) n};
        Mux.putBytesInCfg(b, 34 + cfgBase);
        // Keeps chNum in step with the stored count; getCfgNumberOfChans also reloads chNum from
        // config.
        chNum = n;
    }

    public int getCfgNumberOfChans() {
        chNum = Mux.B2I(Mux.getBytesFromCfg(34 + cfgBase, 1)[0]);
        return chNum;
    }

    public int[] getCfgCAS() {
        int[] n = new int[2];
        // Each channel's CAS word is little-endian; for example, bytes 0x34, 0x12 give 0x1234.
        n[0] = (Mux.cfgMem[start + 1] & 255) + ((Mux.cfgMem[start + 2] & 255) << 8);
        n[1] = (Mux.cfgMem[start + 21] & 255) + ((Mux.cfgMem[start + 22] & 255) << 8);
        return n;
    }

    public void setCfgControlRegister() {
        int cmd;
        // The two commands differ only in bit 0x04, which is set only when the codec loop box is
        // checked and ignorePass is on; both channels get the same command.
        if (codecLoop.isSelected() && Mux.ignorePass)
            cmd = 0xa4;
        else
            cmd = 0xa0;
        Mux.cfgMem[start + 3] = (byte) cmd;
        Mux.cfgMem[start + 23] = (byte) cmd;
    }

    public void setCfgDirectionRegister(byte c) {
        // Single-byte register setters write the same value to both channels; the array setters
        // below take g[0] for channel 1 and g[1] for channel 2, so they need at least two
        // elements.
        Mux.cfgMem[start + 4] = c;
        Mux.cfgMem[start + 24] = c;
    }

    public void setCfgLatchRegister(byte c) {
        Mux.cfgMem[start + 12] = c;
        Mux.cfgMem[start + 32] = c;
    }

    public void setCfgReceiveGainRegister(byte[] g) {
        Mux.cfgMem[start + 6] = g[0];
        Mux.cfgMem[start + 26] = g[1];
    }

    public void setCfgTransmitGainRegister(byte[] g) {
        Mux.cfgMem[start + 5] = g[0];
        Mux.cfgMem[start + 25] = g[1];
    }

    public void setCfgReceiveTSRegister(byte[] g) {
        Mux.cfgMem[start + 10] = g[0];
        Mux.cfgMem[start + 30] = g[1];
    }

    public void setCfgTransmitTSRegister(byte[] g) {
        Mux.cfgMem[start + 11] = g[0];
        Mux.cfgMem[start + 31] = g[1];
    }

    public void setCfgBalance1Register(byte c) {
        Mux.cfgMem[start + 7] = c;
        Mux.cfgMem[start + 27] = c;
    }

    public void setCfgBalance2Register(byte c) {
        Mux.cfgMem[start + 8] = c;
        Mux.cfgMem[start + 28] = c;
    }

    public void setCfgBalance3Register(byte c) {
        Mux.cfgMem[start + 9] = c;
        Mux.cfgMem[start + 29] = c;
    }

    public void setCfgCAS(int[] g) {
        // Inverse of getCfgCAS; bits above 16 are dropped.
        Mux.cfgMem[start + 1] = (byte) (g[0] & 255);
        Mux.cfgMem[start + 2] = (byte) ((g[0] >> 8) & 255);
        Mux.cfgMem[start + 21] = (byte) (g[1] & 255);
        Mux.cfgMem[start + 22] = (byte) ((g[1] >> 8) & 255);
    }

    public byte sendAndReceiveCodec(byte slot, byte chan, byte cmd, byte param) {
        // Returns 0 without any exchange.
        byte answ = 0;
        return answ;
    }

    public void changeDescription(int ch, String des) {
        // Replaces the text only when it is empty or starts with a backquote, so descriptions
        // typed by the user are kept.
        String str = analogTable[ch - 1].getValueAt(0, colDescription).toString();
        if (str.length() == 0 || str.substring(0, 1).equalsIgnoreCase("`"))
            analogTable[ch - 1].setValueAt(des, 0, colDescription);
    }

    public void trackDescriptions() {
        // Always posts the descriptions of stream channels 1 and 2.
        for (int j = 0; j < 2; j++) {
            Mux.crossTable.putIFdescription(Mux.cfgMem[start] & 127, j + 1);
        }
    }

    public String txResultItem(String bit, String active, String byCh) {
        // A fixed bit "1" or "0" is inverted when byCh is "true". Any other bit gets a suffix from
        // active, inverted by byCh, so ("A", "1", "false") gives "A(1)"; any other active value
        // gives "".
        if (bit.equals("1")) {
            if (byCh.equals("true"))
                return "0";
            else
                return "1";
        } else if (bit.equals("0")) {
            if (byCh.equals("true"))
                return "1";
            else
                return "0";
        } else if (active.equals("1")) {
            if (byCh.equals("true"))
                return bit + "(0)";
            else
                return bit + "(1)";
        } else if (active.equals("0")) {
            if (byCh.equals("true"))
                return bit + "(1)";
            else
                return bit + "(0)";
        } else
            return "";
    }

    public String rxResultItem(String bit, String active, String byCh) {
        // Keeps the text after the last space, so "Bit A" becomes "A"; a string without a space
        // stays whole.
        bit = bit.substring(bit.lastIndexOf(" ") + 1);
        if (bit.equals("Off"))
            return "Off";
        else if (active.equals("1")) {
            if (byCh.equals("true"))
                return bit + "(0)";
            else
                return bit + "(1)";
        } else if (active.equals("0")) {
            if (byCh.equals("true"))
                return bit + "(1)";
            else
                return bit + "(0)";
        } else
            return "";
    }

    /**
     * Per-channel listener: it applies the chosen signaling type, then passes type == 3 as the
     * flag to Mux.setEnDisabledAll for the components of both the transmit and receive panels.
     */
    class AnalogBoardFix_signalingType_actionAdapter implements ActionListener {
        private int p;

        AnalogBoardFix_signalingType_actionAdapter(int p) {
            this.p = p;
        }

        public void actionPerformed(ActionEvent e) {
            int type = signalingType[p].getSelectedIndex();
            setSignaling(type, p);
            Mux.setEnDisabledAll(upperWestPanel[p].getComponents(), type == 3);
            Mux.setEnDisabledAll(upperEastPanel[p].getComponents(), type == 3);
        }
    }

}
