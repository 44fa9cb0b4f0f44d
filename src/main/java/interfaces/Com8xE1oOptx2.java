/*
 * Swing panel for one multiplexer board with eight E1 ports, each bound to a fixed stream, plus
 * two optical ports and a drag-and-drop grid that links them. The port, CAS and stream widgets
 * write slot and channel entries into the shared Mux.crossTable as the user changes them.
 * applyFunction packs the whole panel state into fixed offsets of the shared Mux.cfgMem byte
 * array, and reloadFunction reads those same offsets back into the widgets. processAlarms decodes
 * Mux.alarmMem into an alarm table with one column per port. Channels are numbered
 * port*32+timeslot (0..255); description indexes use 0..127 for ports 1-4, 128..135 for port names
 * and 256..383 for ports 5-8.
 */
package interfaces;

import common.AlarmRender;
import common.AnyBoard;
import common.AnyBoardTableModelListener;
import common.BoardBox;
import common.ControlBoards;
import common.IntStringClass;
import common.InterfaceTableModel;
import common.Mux;
import common.NFASconnect;
import common.StreamChoice;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ScrollPaneLayout;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.MaskFormatter;

public class Com8xE1oOptx2 extends AnyBoard implements NFASconnect, ControlBoards {
    public static final String boardName = "8xE1o2xO";
    public static final int boardId = 154;
    public static final int version = 0;
    final static String frameName = "Mux control + 8xE1 over 2 Optics";

    /**
     * Text of a port-name field as it was when the field gained focus. It is static, so every
     * instance of this board shares it, and El4xe1_portName compares against it on focus loss to
     * detect an edit.
     */
    static String portText = null;

    /**
     * Index 0..7 of the port a listener last acted on; displayStrmsInCrossTable uses its parity to
     * pick the cross-table side.
     */
    int selectedPort = 0;
    /**
     * Zero-based stream for each port. The defaults 0-3 and 12-15 are the one-based streams 1-4
     * and 13-16 that getNFASstreams reports. Only the low 7 bits name the stream, hence the & 127
     * wherever it is used. connectIF copies the combo box value only while an entry is below 128,
     * so a loaded value such as 130 keeps its high bit and still means stream 2.
     */
    int[] selectedStream = {0, 1, 2, 3, 12, 13, 14, 15};
    /**
     * frameOnCfg is forced true by connectIF and reloadFunction, so timeslot 0 is skipped wherever
     * it is checked; casOnCfg decides whether timeslot 16 is left out of the stream.
     */
    boolean[] frameOnCfg = {true, true, true, true, true, true, true, true}, casOnCfg = {true, true, true, true, true, true, true, true};
    /**
     * Port-on state as last committed to the cross table. disconnectIF and clearConnections clear
     * a stream only when this flag is true, so it must change together with the crossTable
     * entries.
     */
    boolean[] portOnCfg = new boolean[8];
    JPanel[] e1BankPane = new JPanel[8], farmecasPane = new JPanel[8], nfasPane = new JPanel[8];
    JPanel optPane, cfgE1Pane, cfgPane;
    JTextField[] portName = new JTextField[8];
    BoardBox[] selectStreams = new BoardBox[8];
    JCheckBox[] portOn = new JCheckBox[8], casOn = new JCheckBox[8];
    JFormattedTextField[] nfas = new JFormattedTextField[8];
    JCheckBox[] nfasCheck = new JCheckBox[8];

    JCheckBox optPortOn, optLoop, optPortOnB, optLoopB;

    /**
     * Stream each port was last connected to, so the old stream's entries can still be cleared
     * after the combo box has moved on.
     */
    int[] prevSelectedStream = new int[8];
    JInternalFrame frame;
    E1Cross e1cross;
    /**
     * Grid link codes, 4 bits each: entries 0-7 for the A pads, 8-15 for the B pads and 16-23 for
     * the E pads. applyFunction packs select[i] into the low nibble and select[i+12] into the high
     * nibble of 12 bytes, and reloadFunction unpacks them the same way.
     */
    int[] select = new int[3 * 8];


    public Com8xE1oOptx2() {
        JPanel boardPanel = new JPanel();
        boardPanel.setLayout(new BorderLayout());
        JScrollPane boardView = new JScrollPane(boardPanel);
        boardView.setLayout(new ScrollPaneLayout());


        MaskFormatter nfasFormat = null;
        try {
            // Five-digit mask; setValidCharacters below limits it to 0 and 1, so each NFAS field
            // holds a 5-bit pattern that applyFunction turns into a number.
            nfasFormat = new MaskFormatter("#####");
        } catch (ParseException e) {
        }

        cfgPane = new JPanel();
        cfgPane.setLayout(new BoxLayout(cfgPane, BoxLayout.Y_AXIS));
        cfgPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        cfgE1Pane = new JPanel();
        cfgE1Pane.setLayout(new BoxLayout(cfgE1Pane, BoxLayout.LINE_AXIS));
        cfgE1Pane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        nfasFormat.setValidCharacters("01");
        for (int i = 0; i < 8; i++) {
            e1BankPane[i] = new JPanel();
            farmecasPane[i] = new JPanel();
            nfasPane[i] = new JPanel();
        }

        for (int i = 0; i < 8; i++) {
            e1BankPane[i].setLayout(new BoxLayout(e1BankPane[i], BoxLayout.Y_AXIS));
            portName[i] = new JTextField(8);
            portName[i].addFocusListener(new El4xe1_portName(i));
            e1BankPane[i].add(portName[i]);
            e1BankPane[i].add(Box.createVerticalStrut(0));

            // BoardBox carries the port index, which the shared stream listener reads back through
            // getId.
            selectStreams[i] = new BoardBox(i);
            for (int j = 0; j < Mux.maxStreams; j++) selectStreams[i].addItem("Stream " + (j + 1));
            // The selection is set before the listener is attached, so this initial choice does
            // not trigger a connection. The box stays disabled, which keeps each port on its
            // stream.
            selectStreams[i].setSelectedIndex(selectedStream[i] & 127);
            selectStreams[i].setEnabled(false);
            selectStreams[i].addActionListener(new El4xe1_selectStreams_actionAdapter());
            e1BankPane[i].add(selectStreams[i]);
            e1BankPane[i].add(Box.createVerticalStrut(0));

            // Starts equal to the current stream so the first disconnectIF clears the right row.
            prevSelectedStream[i] = selectedStream[i];

            // Port On starts disabled and unchecked; the cross-connect grid turns it on through
            // selectE1Port, because setSelected works on a disabled box.
            portOn[i] = new JCheckBox("Port On");
            portOn[i].setEnabled(false);
            // Swing fires a button ChangeListener on every model change (armed, pressed, rollover)
            // as well as on selection, so PortOn_actionAdapter's body can run several times for
            // one state.
            portOn[i].addChangeListener(new PortOn_actionAdapter(i));
            farmecasPane[i].add(portOn[i]);
            casOn[i] = new JCheckBox("CAS");
            casOn[i].addActionListener(new CasOn_actionAdapter(i));
            farmecasPane[i].add(casOn[i]);
            e1BankPane[i].add(farmecasPane[i]);
            e1BankPane[i].add(Box.createVerticalStrut(0));
            // All eight NFAS fields share one MaskFormatter; the default 11111 becomes 31 in
            // applyFunction.
            nfas[i] = new JFormattedTextField(nfasFormat);
            nfas[i].setValue("11111");
            nfasCheck[i] = new JCheckBox("NFAS");
            nfasPane[i].add(nfas[i]);
            nfasPane[i].add(nfasCheck[i]);
            e1BankPane[i].add(nfasPane[i]);

            cfgE1Pane.add(e1BankPane[i]);
            cfgE1Pane.add(new JSeparator(SwingConstants.VERTICAL));
        }

        // Optic ports A and B start on with no loop alarm; applyFunction encodes these four boxes
        // into a single byte.
        optPane = new JPanel();
        optPane.setLayout(new BoxLayout(optPane, BoxLayout.X_AXIS));
        optPortOn = new JCheckBox("Optic Port A (P9) On");
        optPortOn.setSelected(true);
        optPane.add(optPortOn);
        optLoop = new JCheckBox("Loop Alarm Port A");
        optLoop.setSelected(false);
        optPane.add(optLoop);
        optPane.add(Box.createHorizontalStrut(60));
        optPortOnB = new JCheckBox("Optic Port B (P10) On");
        optPortOnB.setSelected(true);
        optPane.add(optPortOnB);
        optLoopB = new JCheckBox("Loop Alarm Port B");
        optLoopB.setSelected(false);
        optPane.add(optLoopB);
        optPane.add(Box.createVerticalStrut(0));

        // The grid's load and cleanUp read portOn, portName and selectStreams, which already exist
        // at this point.
        e1cross = new E1Cross();

        cfgPane.add(new JSeparator(SwingConstants.HORIZONTAL));
        cfgPane.add(cfgE1Pane);

        northButtonPane.add(optPane);
        northButtonPane.add(new JSeparator(SwingConstants.VERTICAL));

        // The model reads saved descriptions itself in its constructor.
        table.setModel(new Com4xe1Model(this));
        table.getModel().addTableModelListener(new AnyBoardTableModelListener());
        if (Mux.screenSize.height < 1024) { // compact layout for small screens
            table.setRowHeight(Mux.fontHeight + 2);
            sendButton.setMargin(new Insets(0, 10, 0, 10));
            alarmButton.setMargin(new Insets(0, 10, 0, 10));
            southButtonPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        }
        tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
        tableContainer.add(table, BorderLayout.CENTER);
        // Even columns hold timeslot numbers and are narrow; odd columns hold descriptions.
        for (int i = 0; i < 8; i++) {
            table.getColumnModel().getColumn(i * 2).setPreferredWidth(25);
            table.getColumnModel().getColumn(i * 2 + 1).setPreferredWidth(100);
        }

        JPanel dirPane = new JPanel();
        dirPane.setLayout(new BoxLayout(dirPane, BoxLayout.X_AXIS));
        dirPane.add(Box.createHorizontalStrut(30));
        dirPane.add(e1cross);
        boardPanel.add(dirPane, BorderLayout.NORTH);
        boardPanel.add(cfgPane, BorderLayout.CENTER);
        boardPanel.add(tableContainer, BorderLayout.SOUTH);
        boardView.setPreferredSize(new Dimension(530, 600));

        setMouseListener();

        setSelection();
        setLayout(new BorderLayout());
        add(northButtonPane, BorderLayout.NORTH);
        add(boardView, BorderLayout.CENTER);
        add(southButtonPane, BorderLayout.SOUTH);

        // Port names are restored only when the stored descriptions for this slot belong to this
        // board type. Indexes 128..135 hold the names of ports 1..8, so j=130 sets portName[2].
        if (Mux.descriptions.boardId[slotNum - 1] == boardId) {
            for (int i = 0; i < Mux.descriptions.list[slotNum - 1].size(); i++) {
                int j = Mux.descriptions.getIndex(slotNum - 1, i);
                if (j > 127  & j < 136) portName[j - 128].setText(Mux.descriptions.getName(slotNum - 1, i));
            }
        }
        setComponentsListener(getComponents());

        // Fixed configuration bytes written on construction; applyFunction writes 6 to offset 3906
        // again.
        Mux.cfgMem[3906] = 6;
        Mux.cfgMem[3910] = 15;
        Mux.cfgMem[3911] = 1;
        Mux.cfgMem[3912] = 16;
    }

    /**
     * Clears all 32 timeslot entries of the port's previous stream, but only if the port is
     * recorded as on. Callers then pick the new stream and connect.
     */
    void disconnectIF(int port) {
        for (int i = 0; i < 32; i++) {
            if (portOnCfg[port]) {
                Mux.crossTable.slots[prevSelectedStream[port] & 127][i] = 0x0;
                Mux.crossTable.chans[prevSelectedStream[port] & 127][i] = 0x0;
            }
        }
    }

    /**
     * Commits the port's widget state, then points each timeslot i of the stream at this slot and
     * channel port*32+i. Timeslot 0 is cleared every time because frameOnCfg is forced true here,
     * and timeslot 16 is cleared when CAS is on. For port index 2 with CAS on, timeslots 1-15 and
     * 17-31 get channels 65-79 and 81-95. When the port is off nothing is written, but
     * prevSelectedStream and the descriptions are still updated.
     */
    @Override
    public void connectIF(int port) {
        frameOnCfg[port] = true;
        casOnCfg[port] = casOn[port].isSelected();
        portOnCfg[port] = portOn[port].isSelected();
        // Values of 128 and above are kept as loaded; only plain stream numbers follow the combo
        // box.
        if (selectedStream[port] < 128) selectedStream[port] = selectStreams[port].getSelectedIndex();
        int selStrm = selectedStream[port] & 127;
        for (int i = 0; i < 32; i++) {
            if (portOnCfg[port]) {
                Mux.crossTable.cas[selStrm] = casOnCfg[port];
                Mux.crossTable.frame[selStrm] = frameOnCfg[port];
                Mux.crossTable.slots[selStrm][i] = slotNum;
                Mux.crossTable.chans[selStrm][i] = port * 32 + i;
                if (casOnCfg[port]) {
                    if (i == 16) {
                        Mux.crossTable.slots[selStrm][i] = 0x0;
                        Mux.crossTable.chans[selStrm][i] = 0x0;
                    }
                }
                if (frameOnCfg[port]) {
                    if (i == 0) {
                        Mux.crossTable.slots[selStrm][i] = 0x0;
                        Mux.crossTable.chans[selStrm][i] = 0x0;
                    }
                }
            }
        }
        // Recorded after writing so that the next disconnectIF clears this stream.
        prevSelectedStream[port] = selectedStream[port];
        trackDescriptions();
    }

    /**
     * The caller must first set selectedStrm to the stream being tested. The scan starts at
     * timeslot 1 because frameOnCfg is true. An entry counts as occupied only if another slot or
     * channel owns it, so reconnecting a port to its own entries passes. On a conflict it unchecks
     * Port On, which fires PortOn_actionAdapter and clears the port's previous stream.
     */
    boolean checkForOcupiedPort(int port) {
        if (portOn[port].isSelected()) {
            for (int i = frameOnCfg[port] ? 1 : 0; i < 32; i++) {
                boolean sameCh = Mux.crossTable.slots[selectedStrm][i] == slotNum && Mux.crossTable.chans[selectedStrm][i] == port * 32 + i;
                if (Mux.crossTable.slots[selectedStrm][i] != 0 && !sameCh) {
                    JOptionPane.showMessageDialog(Mux.mainFrame, "Stream " + (selectedStrm + 1) + " is already occupied");
                    portOn[port].setSelected(false);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return Com8xE1oOptx2.boardName;
    }

    @Override
    public String getFrameName() {
        return Com8xE1oOptx2.frameName;
    }

    @Override
    public String getBoardName() {
        return Com8xE1oOptx2.boardName;
    }

    @Override
    public ImageIcon getIcon() {
        return new ImageIcon("resources/ctrlE1oOptx2.jpg");
    }

    /**
     * Builds labels such as Opt-S3-P2-TS5. The port part is the port name when one is set,
     * otherwise P plus the one-based port. The channel part is the description cell, unless the
     * cell is empty or starts with a backtick, in which case it is TS plus the timeslot. Channel
     * 37 reads row 5 of column 3 for port index 1.
     */
    @Override
    public String getIFDescription(int ch) {
        String st = "Opt-";
        st += "S" + Integer.toString(slotNum);
        if (portName[ch / 32].getText().length() > 0) st += "-" + portName[ch / 32].getText();
        else st += "-P" + Integer.toString((ch / 32) + 1);
        String str = table.getValueAt (ch % 32, 2*(ch/32)+1).toString();
        if (str.length() > 0 && !str.substring(0, 1).equalsIgnoreCase("`")) st += "-" + str;
        else st += "-TS" + Integer.toString(ch % 32);
        return st;
    }

    /**
     * Maps a channel to a table cell: the row is the timeslot and the column is the description
     * column 2*port+1, so channel 70 selects row 6, column 5.
     */
    @Override
    public void changeSelection(int row) {
        table.changeSelection(row % 32, (row / 32) * 2 + 1, false, false);
    }

    /**
     * For every port recorded as on, removes this board's entries and descriptions from the cross
     * table, starting at timeslot 1 as the connect code does, then refreshes descriptions once.
     */
    @Override
    public void clearConnections() {
        for (int i = 0; i < 8; i++) {
            if (portOnCfg[i]) for (int j = frameOnCfg[i] ? 1 : 0; j < 32; j++) { // a port that is off holds no stream
                Mux.crossTable.clearIFdescription(selectedStream[i] & 127, j);
                Mux.crossTable.slots[selectedStream[i] & 127][j] = 0x0;
                Mux.crossTable.chans[selectedStream[i] & 127][j] = 0x0;
            }
        }
        Mux.crossTable.updateIFDescriptions();
    }

    /**
     * Inverse of changeSelection for the current selection: offset i from the top selected row,
     * plus 32 per column pair. With selectedCol 5 and selectedMinRow 3, i=0 gives 3+2*32=67, which
     * is port index 2, timeslot 3.
     */
    @Override
	public int getIfBoardChannel (int i) {
        return i + selectedMinRow + selectedCol / 2 * 32;
    }

    /**
     * Shows the selected stream on the cross-table side chosen by the parity of selectedPort.
     */
    @Override
	public void displayStrmsInCrossTable() {
        Mux.crossTable.displayStream(selectedPort % 2, selectedStrm);
    }

    /**
     * Acts only while the table has focus. The connection is traced only for rows above 0
     * (frameOnCfg is always true) and only when the port is on.
     */
    @Override
	public void showConnection() {
        if (table.isFocusOwner()) {
            Mux.crossTable.clearSel(0);
            Mux.crossTable.clearSel(1);
            int selectedPort = selectedCol / 2; // port index of the selected column pair
            selectedStrm = selectStreams[selectedPort].getSelectedIndex();
            Mux.crossTable.displayStream(selectedPort % 2, selectedStrm);
            if (((!frameOnCfg[selectedPort]) || selectedMinRow > 0) && portOn[selectedPort].isSelected())
                Mux.crossTable.showConnectionFromIF(selectedPort % 2, selectedMinRow);
        }
    }

    /**
     * Writes the panel state into Mux.cfgMem. Byte 3903 collects the optic boxes: Port A off adds
     * 32, Port B off adds 64, Loop A adds 128 and Loop B adds 16, so both ports on with only Loop
     * B gives 16. Bytes 3874 and 3875 are zeroed first because the loop ORs one CAS bit and one
     * port-on bit per port into them.
     */
    @Override
	public void applyFunction(int fromSlot) {

        Mux.cfgMem[cfgBase] = (byte) 0x9a;
        Mux.cfgMem[cfgBase + 2] = (byte) 0x0;
        Mux.cfgMem[3906] = (byte)0x6;
        Mux.cfgMem[3903] = (byte)((optPortOn.isSelected() ? 0x0 : 32) | (optLoop.isSelected() ? 128 : 0) | (optPortOnB.isSelected() ? 0x0 : 64) | (optLoopB.isSelected() ? 16 : 0));

        Mux.cfgMem[3874] = 0;
        Mux.cfgMem[3875] = 0;

        for (int i = 0; i < 8; i++) {
            // One stream byte per port at 3890..3897.
            Mux.cfgMem[3890 + i] = (byte)selectedStream[i];

            Mux.cfgMem[3873] = (byte)255;

            Mux.cfgMem[3874] |= (casOn[i].isSelected() ? 1 : 0) << i;

            Mux.cfgMem[3875] |= (portOn[i].isSelected() ? 1 : 0) << i;

            // Reads the five 0/1 digits most significant first, so 10110 gives 22.
            int value = 0;
            String st = nfas[i].getValue().toString();
            for (int j = 0; j < st.length(); j++) {
                String digit = st.substring(j, j + 1);
                int bit = Integer.parseInt(digit);
                value <<= 1;
                value |= bit;
            }
            // NFAS data is written only for ports that are on. Ports 4..7 are shifted by 8, so
            // port 4 uses byte 3940 and mask bit 12; reloadFunction reads these back at 3936+i and
            // bit i of byte 3953.
            if (portOn[i].isSelected()) {
                int ii = i;
                if (i > 3) ii += 8;
                // Stored inverted in 5 bits: 22 is stored as 22^31 = 9, and 11111 as 0.
                Mux.cfgMem[3928 + ii] = (byte) (value ^ 31);
                // k is the port's bit in a 16-bit mask split over 3952 (low byte) and 3953 (high
                // byte). A checked NFAS box clears the bit and an unchecked one sets it. For port
                // 1, k=2 touches only 3952, because k>>8 is 0 and the inverted mask's high byte is
                // 255.
                int k = 1 << ii;
                if (nfasCheck[i].isSelected()) {
                    k ^= 65535;
                    Mux.cfgMem[3952] &= k;
                    Mux.cfgMem[3953] &= k >> 8;
                } else {
                    Mux.cfgMem[3952] |= k;
                    Mux.cfgMem[3953] |= k >> 8;
                }
                k = 1 << ii;
            }
        }

        // Converts pad texts to select codes; this must run before the packing below.
        e1cross.apply();

        // Two codes per byte, select[i] in the low nibble and select[i+12] in the high nibble.
        // Codes built from pad digits 1-8 stay within 0..15, so the nibbles do not overlap.
        for (int i = 0; i < 12; i++) Mux.cfgMem[3878 + i] = (byte)((select[i + 12] << 4) | select[i]);

    }

    /**
     * Inverse of applyFunction. It reads the CAS, port-on, NFAS, stream and optic bits from
     * Mux.cfgMem back into the widgets, rebuilds the grid from the packed select codes, and
     * relabels each stream in both cross-table combo boxes.
     */
    @Override
    public void reloadFunction () {
        for (int i = 0; i < 8; i++) {
            frameOnCfg[i] = true;
            casOnCfg[i] = (Mux.cfgMem[3874] & (1 << i)) != 0;
            casOn[i].setSelected(casOnCfg[i]);
            portOnCfg[i] = (Mux.cfgMem[3875] & (1 << i)) != 0;
            portOn[i].setSelected(portOnCfg[i]);

            String st;
            // Ports 4..7 live at 3936+i, the same bytes applyFunction wrote at 3928+i+8.
            if (i < 4) st = Integer.toBinaryString(Mux.cfgMem[3928 + i] ^ 31);
            else st = Integer.toBinaryString(Mux.cfgMem[3936 + i] ^ 31);
            // toBinaryString drops leading zeros, so 5 (101) is padded to 00101 to fit the mask.
            if (st.length() < 5) {
                String pad = "00000".substring(st.length());
                st = pad + st;
            }
            nfas[i].setValue(st);
            // Checked when the bit is clear, as applyFunction writes it; for ports 4..7, bit i of
            // 3953 is bit i+8 of the 16-bit mask.
            if (i < 4) nfasCheck[i].setSelected((Mux.cfgMem[3952] & (1 << i)) == 0);
            else nfasCheck[i].setSelected((Mux.cfgMem[3953] & (1 << i)) == 0);
            selectedStream[i] = Mux.B2I(Mux.cfgMem[3890 + i]);
            prevSelectedStream[i] = selectedStream[i];
            int k = selectedStream[i] & 127;
            selectStreams[i].setSelectedIndex(k);
            selectStreams[i].setEnabled(false);
            // Row 16 gets the placeholder `CAS when CAS is on. The cell is cleared only if it
            // still holds exactly that placeholder, so user text there is kept.
            if (casOnCfg[i]) table.setValueAt("`CAS", 16, colDescription + 2*i);
            else if ("`CAS".equals(table.getValueAt(16, colDescription + 2*i))) table.setValueAt("", 16, colDescription + 2*i);
        }

        optPortOn.setSelected ((Mux.cfgMem[3903] & 0x20) == 0);
        optLoop.setSelected ((Mux.cfgMem[3903] & 0x80) != 0);
        optPortOnB.setSelected ((Mux.cfgMem[3903] & 0x40) == 0);
        optLoopB.setSelected ((Mux.cfgMem[3903] & 0x10) != 0);
        // Low nibble to select[i] and high nibble to select[i+12], before e1cross.load turns the
        // codes back into pad texts.
        for (int i = 0; i < 12; i++) {
            select[i] = Mux.B2I(Mux.cfgMem[3878 + i]) & 15;
            select[i + 12] = Mux.B2I(Mux.cfgMem[3878 + i]) >> 4;
        }
        e1cross.load();

        // Each stream's entry in both combo boxes is replaced with Stream n, followed by the port
        // name when the port is on.
        for (int i = 0; i < 8; i++) {
            int k = selectedStream[i] & 127;
            String st = "Stream " + (k + 1);
            if (portOn[i].isSelected()) st += " " + portName[i].getText();
            Mux.crossTable.jComboBox[0].removeItemAt(k);
            Mux.crossTable.jComboBox[0].insertItemAt(st, k);
            Mux.crossTable.jComboBox[1].removeItemAt(k);
            Mux.crossTable.jComboBox[1].insertItemAt(st, k);
        }
    }

    /**
     * Columns 0-7 are the E1 ports, 8-9 the two optics and 10 the row label; the ten status
     * columns use AlarmRender.
     */
    @Override
	public void alarmInit() {
        alarmTable.setModel(new Alarm4xe1Model(this));
        for (int i = 0; i < 10; i++) {
            alarmTable.getColumnModel().getColumn(i).setPreferredWidth(60);
            alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
        }

        alarmTable.getColumnModel().getColumn(10).setPreferredWidth(180);

        alarmNorthButtonPane.add(alarmTable.getTableHeader(), BorderLayout.PAGE_START);
        alarmNorthButtonPane.add(alarmTable, BorderLayout.CENTER);
    }

	/**
	 * Redraws every status cell from Mux.alarmMem. Only rows 0-8 are blanked, because rows 9 and
	 * 10 are rewritten for every column at the end of each block.
	 */
	@Override
	public void processAlarms() {

		if (!alarmNorthButtonPane.isVisible()) alarmNorthButtonPane.setVisible(true);

		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 9; j++)	alarmTable.setValueAt("", j, i);
		}

		// Optic A block. Bit 0 marks row 0, shown as Loop! when bit 3 is also set. Otherwise bit 1
		// marks row 2, or else bit 2 marks row 3 and two 16-bit counters fill rows 7 and 8.
		int base = 1033;

		if (optPortOn.isSelected()) {
			if ((Mux.alarmMem[base] & 1) != 0) {
				if ((Mux.alarmMem[base] & 8) == 0)
					alarmTable.setValueAt("!",
							0, 8);
				else alarmTable.setValueAt("Loop!",
						0, 8);
			} else {
				if ((Mux.alarmMem[base] & 2) != 0)
					alarmTable.setValueAt("!",
							2, 8);
				else {
					if ((Mux.alarmMem[base] & 4) != 0)
						alarmTable.setValueAt("?",
								3, 8);
					// Low byte plus high byte times 256, so byte values 16 and 2 give 528.
					alarmTable.setValueAt(
							Mux.B2I(Mux.alarmMem[base + 1])
							+ Mux.B2I(Mux.alarmMem[base + 2]) * 256,
							7, 8);
					alarmTable.setValueAt(
							Mux.B2I(Mux.alarmMem[base + 3])
							+ Mux.B2I(Mux.alarmMem[base + 4]) * 256,
							8, 8);
				}
			}
		} else	alarmTable.setValueAt("Off", 0, 8);

		// Rows 9 and 10 come from base+19 and base+20 whether or not the port is on.
		alarmTable.setValueAt(
				Mux.B2I(Mux.alarmMem[base + 19]), 9,
				8);
		alarmTable.setValueAt(
				Mux.B2I(Mux.alarmMem[base + 20]), 10,
				8);

		// Optic B uses the same layout as optic A, 32 bytes further on.
		base = 1065;

		if (optPortOnB.isSelected()) {
			if ((Mux.alarmMem[base] & 1) != 0) {
				if ((Mux.alarmMem[base] & 8) == 0)
					alarmTable.setValueAt("!",
							0, 9);
				else alarmTable.setValueAt("Loop!",
						0, 9);
			} else {		
				if ((Mux.alarmMem[base] & 2) != 0)
					alarmTable.setValueAt("!",
							2, 9);
				else {
					if ((Mux.alarmMem[base] & 4) != 0)
						alarmTable.setValueAt("?",
								3, 9);
					alarmTable.setValueAt(
							Mux.B2I(Mux.alarmMem[base + 1])
							+ Mux.B2I(Mux.alarmMem[base + 2]) * 256,
							7, 9);
					alarmTable.setValueAt(
							Mux.B2I(Mux.alarmMem[base + 3])
							+ Mux.B2I(Mux.alarmMem[base + 4]) * 256,
							8, 9);
				}
			} 
		} else	alarmTable.setValueAt("Off", 0, 9);

		alarmTable.setValueAt(
				Mux.B2I(Mux.alarmMem[base + 19]), 9,
				9);
		alarmTable.setValueAt(
				Mux.B2I(Mux.alarmMem[base + 20]), 10,
				9);

		// Each E1 port has a 16-byte block: port 0 at 1024, port 3 at 1072.
		for (int i = 0; i < 8; i++) {
			base = 1024 + (i << 4);
			if (portOn[i].isSelected()) {
				// Bit 0 marks row 0 and hides all other status; otherwise bits 1 and 2 are tested
				// independently.
				if ((Mux.alarmMem[base] & 1) != 0)	alarmTable.setValueAt(
						"!", 0, i);
				else {				
					if ((Mux.alarmMem[base] & 2) != 0) alarmTable.setValueAt(
							"?", 1, i);
					if ((Mux.alarmMem[base] & 4) != 0) alarmTable.setValueAt(
							"!", 2, i);
					else {
						// Row 6 shows base+1. Bit 7 enables the CRC rows, and bit 6 then shows No
						// MFAS in row 7 instead of the counters.
						alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 1]),
								6, i);
						if ((Mux.alarmMem[base] & 128) != 0) {
							if ((Mux.alarmMem[base] & 64) != 0) alarmTable.setValueAt(
									"No MFAS", 7, i);
							else {
								alarmTable
								.setValueAt(
										Mux.B2I(Mux.alarmMem[base + 3])
										+ Mux.B2I(Mux.alarmMem[base + 4]) * 256,
										7, i);
								alarmTable
								.setValueAt(
										Mux.B2I(Mux.alarmMem[base + 5])
										+ Mux.B2I(Mux.alarmMem[base + 6]) * 256,
										8, i);
							}
						}

						if ((Mux.alarmMem[base] & 8) != 0) alarmTable.setValueAt(
								"?",
								3, i);

						// CAS rows only for ports with CAS on: bit 4 marks row 4, otherwise bit 5
						// marks row 5 unless bit 3 is set.
						if (casOn[i].isSelected()) {
							if ((Mux.alarmMem[base] & 16) != 0) alarmTable.setValueAt(
									"!", 4, i);
							else if ((Mux.alarmMem[base] & 32) != 0) {
								if ((Mux.alarmMem[base] & 8) == 0) alarmTable.setValueAt(
										"?", 5, i);
							}
						}							
					}
				}
			} else alarmTable.setValueAt("Off", 0, i);

			alarmTable.setValueAt(
					Mux.B2I(Mux.alarmMem[base + 14]), 9,
					i);
			alarmTable.setValueAt(
					Mux.B2I(Mux.alarmMem[base + 15]), 10,
					i);
		}
	}

    /**
     * Returns three values; the third stays 0.
     */
    @Override
    public short[] getParam() {
        short[] params = new short[3];

        params[0] = 16;
        params[1] = 128;
        return params;
    }

    /**
     * Saves non-empty trimmed texts to Mux.descriptions. Columns 1, 3, 5 and 7 map to port*32+row,
     * and columns 9 to 15 map to 256 plus the same, so row 4 of column 11 becomes 4+32+256=292.
     * Port names go to 128..135, matching what Com4xe1Model and the constructor read back.
     */
    @Override
    public void addDescriptions() {
        Mux.descriptions.boardId[slotNum - 1] = boardId;

        for (int i = 0; i < 32; i++) {
            String st = table.getValueAt(i, 1).toString().trim();
            if (st.length() > 0) Mux.descriptions.add(slotNum - 1, i, st);
            st = table.getValueAt(i, 3).toString().trim();
            if (st.length() > 0) Mux.descriptions.add(slotNum - 1, i + 32, st);
            st = table.getValueAt(i, 5).toString().trim();
            if (st.length() > 0) Mux.descriptions.add(slotNum - 1, i + 64, st);
            st = table.getValueAt(i, 7).toString().trim();
            if (st.length() > 0) Mux.descriptions.add(slotNum - 1, i + 96, st);
            st = table.getValueAt(i, 9).toString().trim();
            if (st.length() > 0) Mux.descriptions.add(slotNum - 1, i + 256, st);
            st = table.getValueAt(i, 11).toString().trim();
            if (st.length() > 0) Mux.descriptions.add(slotNum - 1, i + 32 + 256, st);
            st = table.getValueAt(i, 13).toString().trim();
            if (st.length() > 0) Mux.descriptions.add(slotNum - 1, i + 64 + 256, st);
            st = table.getValueAt(i, 15).toString().trim();
            if (st.length() > 0) Mux.descriptions.add(slotNum - 1, i + 96 + 256, st);
        }

        for (int i = 0; i < 8; i++) {
            String st = portName[i].getText().trim();
            if (st.length() > 0) Mux.descriptions.add(slotNum - 1, i + 128, st);
        }
    }

    @Override
    public void maybeShowPopup(MouseEvent e) {
        // The fill popup is offered only on description columns.
        if (e.isPopupTrigger() && selectedCol % 2 == 1) popupFill.show(e.getComponent(), e.getX(), e.getY());
    }

    /**
     * Copies the top selected cell down to selectedMaxRow in the same column; timeslot-number
     * columns are left alone.
     */
    @Override
    public void fillSelected() {
        if (selectedCol % 2 == 1) {
            Object o = table.getValueAt(selectedMinRow, selectedCol);
            for (int i = selectedMinRow; i <= selectedMaxRow; i++) table.setValueAt (o, i, selectedCol);
        }
    }

    @Override
    public int getBoardId() {
        return Com8xE1oOptx2.boardId;
    }

    /**
     * Ten sync choices: indexes 0-6 for E1 ports 1-7, index 7 left null, and 8 and 9 for the
     * optics. Each code is (slotNum*16 + port)*256 plus a low byte, so slotNum 2 and port 1 give
     * 33*256+129 = 8577.
     */
    @Override
    public IntStringClass[] getSync() {
        IntStringClass[] result = new IntStringClass[10];
        for (int i = 0; i < 7; i++) {
            int prt = ((slotNum * 16) + (i + 1)) * 256 + (i + 1) + 128;
            result[i] = new IntStringClass(prt, "Slot 15 P" + Integer.toString(i + 1));
        }
        result[7] = null;
        int prt = ((slotNum * 16) + 9) * 256 + 72;
        result[8] = new IntStringClass(prt, "Slot 15 P9 (optic)"); // sync code for optical port A
        prt = ((slotNum * 16) + 10) * 256 + 73;
        result[9] = new IntStringClass(prt, "Slot 15 P10 (optic)"); // sync code for optical port B
        return result;
    }

    /**
     * Codes are (slotNum-1)*16 plus the port index: 0-7 for the E1 ports and 8, 9 for the optics,
     * so slotNum 2 gives 16..25.
     */
    @Override
    public IntStringClass[] getAlarmTypes() {
        IntStringClass[] result = new IntStringClass[10];
        for (int i = 0; i < 8; i++) {
            int prt = (slotNum - 1) * 16 + i;
            result[i] = new IntStringClass(prt, "Slot 15 P" + Integer.toString(i + 1));
        }
        int prt = ((slotNum - 1) * 16) + 8;
        result[8] = new IntStringClass(prt, "Slot 15 P" + Integer.toString(9) + "(Opt. A)"); // alarm type for optical port A
        result[9] = new IntStringClass(prt + 1, "Slot 15 P" + Integer.toString(10) + "(Opt. B)"); // alarm type for optical port B
        return result;
    }

    /**
     * Only sets the CAS flag for ports with CAS checked; it does not clear flags for the others.
     */
    @Override
    public void setCasInCross() {
        for (int i = 0; i < 8; i++) if (casOn[i].isSelected()) Mux.crossTable.cas[selectedStream[i] & 127] = true;
    }

    /**
     * Writes only when the cell is empty or holds a backtick placeholder, so descriptions the user
     * typed are not replaced.
     */
    @Override
	public void changeDescription(int ch, String des) {
        String str = table.getValueAt(ch % 32, 2*(ch/32)+1).toString();
        if (str.length() == 0 || str.substring(0, 1).equalsIgnoreCase("`")) table.setValueAt(des, ch % 32, 2*(ch/32)+1);
    }

    /**
     * Pushes descriptions for timeslots 1-31 of each port's stream, whether or not the port is on.
     */
    @Override
    public void trackDescriptions() {
        for (int i = 0; i < 4; i++) {
            for (int j = frameOnCfg[i] ? 1 : 0; j < 32; j++) {
                Mux.crossTable.putIFdescription(selectedStream[i] & 127, j);
            }
        }
        for (int i = 4; i < 8; i++) {
            for (int j = frameOnCfg[i] ? 1 : 0; j < 32; j++) {
                Mux.crossTable.putIFdescription(selectedStream[i] & 127, j);
            }
        }
    }

    /**
     * Streams 1-4 for ports 1-4 and 13-16 for ports 5-8, the default selectedStream entries plus
     * one.
     */
    @Override
    public StreamChoice[] getNFASstreams() {
        StreamChoice[] result = new StreamChoice[8];
        for (int i = 0; i < 4; i++) {
            int strm = i + 1;
            result[i] = new StreamChoice(strm, "Slot " + Integer.toString(slotNum) + " P" + Integer.toString(i + 1));
        }
        for (int i = 4; i < 8; i++) {
            int strm = i + 1 + 8;
            result[i] = new StreamChoice(strm, "Slot " + Integer.toString(slotNum) + " P" + Integer.toString(i + 1));
        }
        return result;
    }

    /**
     * The port number is one-based and the timeslot zero-based; a description starting with a
     * backtick is reported as empty.
     */
    @Override
	public String[] getIFParams (int ch)			// returns port number, channel number, port name and channel description
    {
        String[] param = new String[4];
        param[0] = Integer.toString((ch / 32) + 1);
        param[1] = Integer.toString(ch % 32);
		param[2] = portName[ch / 32].getText();
        param[3] = "";
        String str = table.getValueAt (ch % 32, 2*(ch/32)+1).toString();
        if (str.length() > 0 && !str.substring(0, 1).equalsIgnoreCase("`")) param[3] = str;
        return param;
    }

    /**
     * Frees the old stream, then tests the new one. checkForOcupiedPort reads selectedStrm, so
     * that must be set first, and the port is connected only if the stream is free.
     */
    class El4xe1_selectStreams_actionAdapter implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            BoardBox boardBox = (BoardBox)e.getSource();
            selectedPort = boardBox.getId();

            disconnectIF(selectedPort);
            selectedStrm = boardBox.getSelectedIndex();
            if (!checkForOcupiedPort(selectedPort)) connectIF(selectedPort);
            Mux.crossTable.updateIFDescriptions();
            displayStrmsInCrossTable();
        }
    }

    /**
     * Unchecking clears all 32 entries of the previous stream, timeslot 0 included. Checking
     * connects unless the stream is taken, in which case checkForOcupiedPort unchecks the box and
     * this same listener runs the clearing branch.
     */
    class PortOn_actionAdapter implements ChangeListener {
        private int i;

        PortOn_actionAdapter(int _i) {
            i = _i;
        }

        public void stateChanged(ChangeEvent e) {
            if (!portOn[i].isSelected()) {
                for (int j = 0; j < 32; j++) {
                    Mux.crossTable.clearIFdescription(prevSelectedStream[i] & 127, j);
                    Mux.crossTable.slots[prevSelectedStream[i] & 127][j] = 0x0;
                    Mux.crossTable.chans[prevSelectedStream[i] & 127][j] = 0x0;
                }
                portOnCfg[i] = false;
            } else {
                selectedPort = i;
                selectedStrm = selectStreams[selectedPort].getSelectedIndex();
                // Returning here skips the refresh, which the nested off event has already done.
                if (checkForOcupiedPort(selectedPort)) return;
                connectIF(selectedPort);
            }
            Mux.crossTable.updateIFDescriptions();
            displayStrmsInCrossTable();
        }
    }

    /**
     * Acts only on ports that are on. It updates the row-16 placeholder and reconnects, so
     * timeslot 16 is dropped from, or added back to, the stream.
     */
    class CasOn_actionAdapter implements ActionListener {
        private int i;

        CasOn_actionAdapter(int _i) {
            i = _i;
        }

        public void actionPerformed(ActionEvent e) {
            selectedPort = i;
            if (portOn[i].isSelected()) {
                casOnCfg[i] = casOn[i].isSelected();
                if (casOnCfg[i]) table.setValueAt("`CAS", 16, colDescription + 2 * i);
				else table.setValueAt("", 16, colDescription + 2 * i);
                selectedStrm = selectStreams[i].getSelectedIndex();
                connectIF(selectedPort);
                Mux.crossTable.updateIFDescriptions();
            }
        }
    }

    /**
     * Detects an edited port name by comparing it with the text saved when the field gained focus.
     * On a change it flags AnyBoard.needTrack and, later on the event thread, relabels the port's
     * stream in both cross-table combo boxes.
     */
    class El4xe1_portName implements FocusListener {
        int id;

        El4xe1_portName (int _id) {
            id = _id;
        }

        public void focusGained (FocusEvent e) {
            portText = portName[id].getText();
        }

        public void focusLost (FocusEvent e) {
            if (!portText.equals(portName[id].getText())) {
                AnyBoard.needTrack = true;
                SwingUtilities.invokeLater (new Runnable() {
                    public void run() {
                        int i = selectStreams[id].getSelectedIndex();
                        String st = "Stream " + (i + 1);
                        if (portOn[id].isSelected()) st += " " + portName[id].getText();
                        Mux.crossTable.jComboBox[0].removeItemAt(i);
                        Mux.crossTable.jComboBox[0].insertItemAt(st, i);
                        Mux.crossTable.jComboBox[1].removeItemAt(i);
                        Mux.crossTable.jComboBox[1].insertItemAt(st, i);
                    }
                });
            }
        }
    }

    /**
     * Even columns hold the timeslot number and odd columns the description. Saved indexes below
     * 128 go to column 2*(j/32)+1. Indexes above 255 drop 256 and go to column 2*(j/32)+9, so 290
     * lands in row 2, column 11. Indexes 128..255 are skipped here.
     */
    class Com4xe1Model extends InterfaceTableModel {
        Com8xE1oOptx2 parent;

        Com4xe1Model (Com8xE1oOptx2 _parent) {
            parent = _parent;
            columnNames = new String[]{"Ch", "Description", "Ch", "Description",
                                       "Ch", "Description", "Ch", "Description",
                                       "Ch", "Description", "Ch", "Description",
                                       "Ch", "Description", "Ch", "Description",};
            data = new Object[32][16];
            for (int i = 0; i < 32; i++) {
                data[i][0] = i;
                data[i][1] = "";
                data[i][2] = i;
                data[i][3] = "";
                data[i][4] = i;
                data[i][5] = "";
                data[i][6] = i;
                data[i][7] = "";
                data[i][8] = i;
                data[i][9] = "";
                data[i][10] = i;
                data[i][11] = "";
                data[i][12] = i;
                data[i][13] = "";
                data[i][14] = i;
                data[i][15] = "";
            }

            if (Mux.descriptions.boardId[parent.slotNum - 1] == boardId) {
                for (int i = 0; i < Mux.descriptions.list[parent.slotNum - 1].size(); i++) {
                    int j = Mux.descriptions.getIndex(parent.slotNum - 1, i);
                    if (j < 128) data[j % 32][2*(j/32)+1] = Mux.descriptions.getName(parent.slotNum - 1, i);
                    else if (j > 255) {
                        j -= 256;
                        data[j % 32][2*(j/32)+9] = Mux.descriptions.getName(parent.slotNum - 1, i);
                    }
                }
            }
        }

        public boolean isReturnToolTip (int col) {
            if (col % 2 == parent.colDescription) return true;
            else return false;
        }

        /**
         * Only description columns are editable.
         */
        public boolean isCellEditable (int row, int col) {
            if (col % 2 == 0) return false;
            else return true;
        }
    }

    /**
     * 11 status rows by 10 port columns, all blank at start, plus a label column.
     */
    class Alarm4xe1Model extends InterfaceTableModel {
        Com8xE1oOptx2 parent;

        Alarm4xe1Model (Com8xE1oOptx2 _parent) {
            parent = _parent;
            data = new Object[11][11];
            columnNames = new String[]{"P1", "P2", "P3", "P4", "P5", "P6", "P7", "P8", "Opt-P9", "Opt-P10", "Description"};
            for (int i = 0; i < 11; i++) {
                data[i][0] = "";
                data[i][1] = "";
                data[i][2] = "";
                data[i][3] = "";
                data[i][4] = "";
                data[i][5] = "";
                data[i][6] = "";
                data[i][7] = "";
                data[i][8] = "";
                data[i][9] = "";
            }

            data[0][10] = "No Signal";  // loss of signal alarm for E1
            data[1][10] = "AIS";  // alarm indication signal alarm for E1
            data[2][10] = "No Frame";  // loss of frame alarm for E1
            data[3][10] = "Remote Alarm Indication";  // alarm indication signal from remote equipment
            data[4][10] = "No MultiFrame";  // loss of multiframe alarm for E1
            data[5][10] = "Remote MultiFrame Alarm Indication";  // alarm indication signal from remote equipment for multiframe E1
            data[6][10] = "Slips";  // slips alarm for E1
            data[7][10] = "CRC Errors";  // CRC alarm for E1
            data[8][10] = "Far CRC Errors";  // error indication alarm for E1
            data[9][10] = "Local SES";  // local SES alarm (SES on incoming signal) for E1
            data[10][10] = "Remote SES";  // remote SES alarm (SES at the other end) for E1
        }
    }

    /**
     * This is the E1 cross-connect grid panel body
     */

    class E1Cross extends JPanel {
    	/**
    	 * portsA and portsB are the optic sides and portsE the eight E1 ports. A pad records a
    	 * link in its text as name>target, for example A3>P5.
    	 */
    	PAD[] portsA, portsB, portsE;
    	Color idleColor, idleColorE;
    	MouseListener labelListener = new DragMouseAdapter();
    	SpringLayout layout;
    	/**
    	 * Link targets for painting, set by cleanUp: 0 means none, 1-8 the opposite optic pad j+1,
    	 * and 9-16 the E pad j+9.
    	 */
    	int[] prtA, prtB;
    	/**
    	 * Digit of the pad being dragged, 0 when no optic drag is in progress; the canImportCheck
    	 * methods read it to decide where a drop is allowed.
    	 */
    	int sourcePort;

    	/**
    	 * SpringLayout places A pads at x 0, E pads at x 200 and B pads at x 400, 30 px apart,
    	 * with E pads 15 px higher. The width is fixed at 470 and the bottom follows the last A
    	 * pad.
    	 */
    	public E1Cross () {

    		portsA = new PAD[8];
    		portsB = new PAD[8];
    		portsE = new PAD[8];
    		idleColor = Color.getHSBColor(.6f, .4f, 1.0f);
    		idleColorE = Color.GRAY;
    		prtA = new int[8];
    		prtB = new int[8];
    		sourcePort = 0;
    		layout = new SpringLayout ();
    		setLayout (layout);
    		createA ();
    		createE ();
    		createB ();
    		layout.putConstraint (SpringLayout.EAST, this, 470, SpringLayout.WEST, this);
    		layout.putConstraint (SpringLayout.SOUTH, this, 5, SpringLayout.SOUTH, portsA[7]);
    	}

    	/**
    	 * Draws link lines under the pads. Row centres are 30*i+24 for A and B and 30*e+9 for E,
    	 * matching the 15 px offset. Green joins two optic pads on one row. Blue draws an elbow to
    	 * E pad e, with the vertical step shifted 10 px per row so lines stay apart; prtA[2]=13
    	 * runs from A3 to the fifth E pad.
    	 */
    	@Override
    	public void paint (Graphics g) {
    		Graphics2D g2d = (Graphics2D) g;
    		int w = getSize().width, h = getSize().height;
    		int e;

    		g2d.setColor(Color.LIGHT_GRAY);
    		g2d.fillRect(0, 0, w, h);

    		for (int i = 0; i < 8; i++) {
    			if (this.prtA[i] > 0) {
    				if (prtA[i] < 9) {
    					g2d.setColor(Color.GREEN);
    					g2d.drawLine(70, 30*(this.prtA[i]-1)+24, w-70, 30*(this.prtA[i]-1)+24);
    				} else {
    					e = this.prtA[i]-9;
    					g2d.setColor(Color.BLUE);
    					g2d.drawLine(70, 30*i+24, 100+i*10, 30*i+24);
    					g2d.drawLine(100+i*10, 30*i+24, 100+i*10, 30*e+9);
    					g2d.drawLine(100+i*10, 30*e+9, 200, 30*e+9);
    				}
    			}
    			if (this.prtB[i] > 0) {
    				if (prtB[i] < 9) {
    					g2d.setColor(Color.GREEN);
    					g2d.drawLine(70, 30*(this.prtB[i]-1)+24, w-70, 30*(this.prtB[i]-1)+24);
    				} else {
    					e = this.prtB[i]-9;
    					g2d.setColor(Color.BLUE);
    					g2d.drawLine(w-70, 30*i+24, w-100-i*10, 30*i+24);
    					g2d.drawLine(w-100-i*10, 30*i+24, w-100-i*10, 30*e+9);
    					g2d.drawLine(w-100-i*10, 30*e+9, 270, 30*e+9);
    				}
    			}
    			portsA[i].repaint();
    			portsB[i].repaint();
    			portsE[i].repaint();
    		}
    	}

    	/**
    	 * Sets Port On, which connects or disconnects the port through its ChangeListener. If the
    	 * name is empty or starts with a backtick, it becomes a backtick plus the pad text, or
    	 * empty when deselected.
    	 */
    	void selectE1Port (int prt, boolean sel) {
    		portOn[prt].setSelected (sel);
    		String str = portName[prt].getText ();
    		if (str.length() == 0 || str.substring(0, 1).equalsIgnoreCase("`")) {
    			if (sel) portName[prt].setText("`" + portsE[prt].getText ());
    			else portName[prt].setText("");
    		}
    	}

    	/**
    	 * Turns pad texts into select codes. For A pads, >B gives 7, >A gives 6 and >Pn gives 7+n;
    	 * B pads do the same with A and B swapped. E pads give n-1 for >An and n+7 for >Bn, and an
    	 * unlinked pad gives 0. A one-character string's hashCode is its character code, so
    	 * subtracting 49 turns 1 into 0: A2>P5 gives 12 and P3>B2 gives 9.
    	 */
    	public void apply () {
    		for (int i = 0; i < 8; i++) {
    			if (portsA[i].getText().length() > 4 && portsA[i].getText().substring(2, 3).equals (">")) {
    				if (portsA[i].getText().substring(3, 4).equals("B"))
    					select[i] = 7;
    				else if (portsA[i].getText().substring(3, 4).equals("A"))
    					select[i] = 6;
    				else if (portsA[i].getText().substring(3, 4).equals("P")) {
    					int j = portsA[i].getText().substring(4, 5).hashCode() - 49;
    					select[i] = 8 + j;
    				}
    			} else select[i] = 0;

    			if (portsB[i].getText().length() > 4 && portsB[i].getText().substring(2, 3).equals (">")) {
    				if (portsB[i].getText().substring(3, 4).equals("A"))
    					select[i + 8] = 7;
    				else if (portsB[i].getText().substring(3, 4).equals("B"))
    					select[i + 8] = 6;
    				else if (portsB[i].getText().substring(3, 4).equals("P")) {
    					int j = portsB[i].getText().substring(4, 5).hashCode() - 49;
    					select[i + 8] = 8 + j;
    				}
    			} else select[i + 8] = 0;

    			if (portsE[i].getText().length() > 4 && portsE[i].getText().substring(2, 3).equals (">")) {
    				int j = portsE[i].getText().substring(4, 5).hashCode() - 49;
    				if (portsE[i].getText().substring(3, 4).equals("A")) {
    					select[i + 8*2] = j;
    				} else if (portsE[i].getText().substring(3, 4).equals("B")) {
    					select[i + 8*2] = j + 8;
    				}
    			} else select[i + 8*2] = 0;
    		}
    	}

    	/**
    	 * Inverse of apply. An optic code above 7 becomes >P(code-7), 7 and 6 become links to the
    	 * other or same optic side, and other codes mean no link. E pads get a link only when
    	 * their port is on: >B(code-7) above 7, otherwise >A(code+1). cleanUp then drops any link
    	 * whose partner does not point back.
    	 */
    	public void load () {
    		for (int i = 0; i < 8; i++) {

    			if (select[i] > 7)
    				portsA[i].setText ("A" + Integer.toString (i + 1) + ">P" + Integer.toString (select[i] - 7));
    			else if (select[i] == 7) portsA[i].setText ("A" + Integer.toString (i + 1) + ">B" + Integer.toString (i + 1));
    			else if (select[i] == 6) portsA[i].setText ("A" + Integer.toString (i + 1) + ">A" + Integer.toString (i + 1));
    			else portsA[i].setText ("A" + Integer.toString (i + 1));

    			if (select[i + 8] > 7)
    				portsB[i].setText ("B" + Integer.toString (i + 1) + ">P" + Integer.toString (select[i + 8] - 7));
    			else if (select[i + 8] == 7) portsB[i].setText ("B" + Integer.toString (i + 1) + ">A" + Integer.toString (i + 1));
    			else if (select[i + 8] == 6) portsB[i].setText ("B" + Integer.toString (i + 1) + ">B" + Integer.toString (i + 1));
    			else portsB[i].setText ("B" + Integer.toString (i + 1));

    			if (!portOn[i].isSelected()) {
    				portsE[i].setText ("P" + Integer.toString (i + 1));
    			} else if (select[i + 8*2] > 7) {
    				portsE[i].setText ("P" + Integer.toString (i + 1) + ">B" + Integer.toString (select[i + 8*2] - 7));
    			} else portsE[i].setText ("P" + Integer.toString (i + 1) + ">A" + Integer.toString (select[i + 8*2] + 1));

    			selectE1Port (i, portOn[i].isSelected());
    		}
    		cleanUp ();
    	}

    	/**
    	 * Resets pad colours after a drag and keeps only mutual links: a link stays if characters
    	 * 3-4 of the partner's text name this pad, so A2>B5 is kept only if B5 reads B5>A2. Kept
    	 * links set prtA or prtB for painting. An E pad without a valid partner is reset and its
    	 * port deselected. Each stream is then relabelled in both combo boxes and the panel
    	 * repainted.
    	 */
    	public void cleanUp () {
    		for (int i = 0; i < 8; i++) {
    			portsA[i].setBackground(idleColor);
    			portsB[i].setBackground(idleColor);
    			portsE[i].setBackground(idleColorE);
    			prtA[i] = 0;
    			prtB[i] = 0;
    			if (portsA[i].getText().length() > 4 && portsA[i].getText().substring(2, 3).equals (">")) {
    				int j = portsA[i].getText().substring(4, 5).hashCode() - 49;
    				if (portsA[i].getText().substring(3, 4).equals("B")) {
    					if (portsB[j].getText().length() > 4) {
    						if (!portsB[j].getText().substring(3, 5).equals ("A" + Integer.toString (i + 1)))
    							portsA[i].setText ("A" + Integer.toString (i + 1));
    						else prtA[i] = j + 1;
    					}
    					else portsA[i].setText ("A" + Integer.toString (i + 1));
    				} else if (portsA[i].getText().substring(3, 4).equals("P")) {
    					if (portsE[j].getText().length() > 4) {
    						if (!portsE[j].getText().substring(3, 5).equals ("A" + Integer.toString (i + 1)))
    							portsA[i].setText ("A" + Integer.toString (i + 1));
    						else prtA[i] = j + 9;
    					}
    					else portsA[i].setText ("A" + Integer.toString (i + 1));
    				}
    			}

    			if (portsB[i].getText().length() > 4 && portsB[i].getText().substring(2, 3).equals (">")) {
    				int j = portsB[i].getText().substring(4, 5).hashCode() - 49;

    				if (portsB[i].getText().substring(3, 4).equals("A")) {
    					if (portsA[j].getText().length() > 4) {
    						if (!portsA[j].getText().substring(3, 5).equals ("B" + Integer.toString (i + 1)))
    							portsB[i].setText ("B" + Integer.toString (i + 1));
    						else prtB[i] = j + 1;
    					} else portsB[i].setText ("B" + Integer.toString (i + 1));
    				} else if (portsB[i].getText().substring(3, 4).equals("P")) {
    					if (portsE[j].getText().length() > 4) {
    						if (!portsE[j].getText().substring(3, 5).equals ("B" + Integer.toString (i + 1)))
    							portsB[i].setText ("B" + Integer.toString (i + 1));
    						else prtB[i] = j + 9;
    					} else portsB[i].setText ("B" + Integer.toString (i + 1));
    				}
    			}

    			if (portsE[i].getText().length() > 4 && portsE[i].getText().substring(2, 3).equals (">")) {
    				int j = portsE[i].getText().substring(4, 5).hashCode() - 49;
    				if (portsE[i].getText().substring(3, 4).equals("B")) {
    					if (portsB[j].getText().length() > 4) {
    						if (!portsB[j].getText().substring(3, 5).equals ("P" + Integer.toString (i + 1))) {
    							portsE[i].setText ("P" + Integer.toString (i + 1));
    							selectE1Port (i, false);
    						}
    					} else {
    						portsE[i].setText ("P" + Integer.toString (i + 1));
							selectE1Port (i, false);
    					}
    				} else if (portsE[i].getText().substring(3, 4).equals("A"))
    					if (portsA[j].getText().length() > 4) {
    						if (!portsA[j].getText().substring(3, 5).equals ("P" + Integer.toString (i + 1))) {
    							portsE[i].setText ("P" + Integer.toString (i + 1));
    							selectE1Port (i, false);
    						}
    					} else {
    						portsE[i].setText ("P" + Integer.toString (i + 1));
							selectE1Port (i, false);
    					}
    			} else selectE1Port (i, false);

    			int ii = selectStreams[i].getSelectedIndex();
    			String st = "Stream " + (ii + 1);
				if (portOn[i].isSelected()) st += " " + portName[i].getText();
				Mux.crossTable.jComboBox[0].removeItemAt(ii);
				Mux.crossTable.jComboBox[0].insertItemAt(st, ii);
				Mux.crossTable.jComboBox[1].removeItemAt(ii);
				Mux.crossTable.jComboBox[1].insertItemAt(st, ii);
    		}
    		repaint();
    	}

    	/**
    	 * A pads start unlinked in the idle colour; all pads share one DragMouseAdapter.
    	 */
    	private void createA () {
    		for (int i = 0; i < 8; i++) {
    			prtA[i] = 0;
    			portsA[i] = new PAD ("A" + Integer.toString (i + 1));
    			portsA[i].setBackground(idleColor);
    			portsA[i].setTransferHandler(new OptPortTransferHandler ());
    			portsA[i].addMouseListener(labelListener);
    			add (portsA[i]);
    			layout.putConstraint (SpringLayout.WEST, portsA[i], 0, SpringLayout.WEST, this);
    			layout.putConstraint (SpringLayout.NORTH, portsA[i], 30*i+15, SpringLayout.NORTH, this);
    		}
    	}

    	private void createB () {
    		for (int i = 0; i < 8; i++) {
    			prtB[i] = 0;
    			portsB[i] = new PAD ("B" + Integer.toString (i + 1));
    			portsB[i].setBackground(idleColor);
    			portsB[i].setTransferHandler(new OptPortTransferHandler ());
    			portsB[i].addMouseListener(labelListener);
    			add (portsB[i]);
    			layout.putConstraint (SpringLayout.WEST, portsB[i], 400, SpringLayout.WEST, this);
    			layout.putConstraint (SpringLayout.NORTH, portsB[i], 30*i+15, SpringLayout.NORTH, this);
    		}

    	}

    	private void createE () {
    		for (int i = 0; i < 8; i++) {
    			portsE[i] = new PAD ("P" + Integer.toString (i + 1));
    			portsE[i].setBackground(idleColorE);
    			portsE[i].setTransferHandler(new OptPortTransferHandler ());
    			portsE[i].addMouseListener(labelListener);
    			add (portsE[i]);
    			layout.putConstraint (SpringLayout.WEST, portsE[i], 200, SpringLayout.WEST, this);
    			layout.putConstraint (SpringLayout.NORTH, portsE[i], 30*i, SpringLayout.NORTH, this);
    			// This call replaces the handler set above, so E pads use EPortTransferHandler.
    			portsE[i].setTransferHandler(new EPortTransferHandler());
    		}
    	}

    	/**
    	 * Starts a LINK drag through the pressed pad's own transfer handler.
    	 */
    	class DragMouseAdapter extends MouseAdapter {
    		public void mousePressed(MouseEvent e) {
    			JComponent c = (JComponent)e.getSource();
    			TransferHandler handler = c.getTransferHandler();
    			handler.exportAsDrag(c, e, TransferHandler.LINK);
    		}
    	}

    	/**
    	 * Subclasses supply the exported string, how a dropped string is applied, post-drag
    	 * cleanup and the drop test; only the string flavour is accepted.
    	 */
    	abstract class StringTransferHandler extends TransferHandler {

    		protected abstract String exportString (JComponent c);

    		protected abstract void importString (JComponent c, String str);

    		protected abstract void cleanup (JComponent c, boolean remove);

    		protected abstract boolean canImportCheck (JComponent c);

    		@Override
    		protected Transferable createTransferable(JComponent c) {
    			return new StringSelection(exportString(c));
    		}

    		@Override
    		public int getSourceActions (JComponent c) {
    			return LINK;
    		}

    		/**
    		 * Flavour and I/O errors end in false, so the drop is refused.
    		 */
    		@Override
    		public boolean importData(JComponent c, Transferable t) {
    			if (canImport(c, t.getTransferDataFlavors())) {
    				try {
    					String str = (String) t.getTransferData(DataFlavor.stringFlavor);
    					importString(c, str);
    					return true;
    				} catch (UnsupportedFlavorException ufe) {
    				} catch (IOException ieo) {
    				}
    			}
    			return false;
    		}

    		/**
    		 * Runs on the drag source after a drop or a cancel, so cleanUp follows every drag from
    		 * a pad.
    		 */
    		@Override
    		protected void exportDone(JComponent c, Transferable data, int action) {
    			cleanup(c, action == MOVE);
    		}

    		@Override
    		public boolean canImport (JComponent c, DataFlavor[] flavors) {
    			for (int i = 0; i < flavors.length; i++) {
    				if (DataFlavor.stringFlavor.equals(flavors[i]))	return canImportCheck(c);
    			}
    			return false;
    		}

    	}

    	/**
    	 * Starting a drag from an optic pad strips its own link and stores its digit in
    	 * sourcePort. It then colours green all E pads and the A and B pads with the same digit,
    	 * which are the only targets that accept the drop.
    	 */
    	class OptPortTransferHandler extends StringTransferHandler {

    		@Override
    		protected String exportString(JComponent c) {
    			PAD button = (PAD) c;

    			String st, st1 = button.getText().substring (1, 2);
    			// Character code minus 48 is the digit itself, 1-8.
    			sourcePort = st1.hashCode() - 48;
    			st = button.getText().substring (0, 2);
    			button.setText(st);
    			for (int i = 0; i < 8; i++) portsE[i].setBackground(Color.GREEN);
    			portsA[sourcePort - 1].setBackground (Color.GREEN);
    			portsB[sourcePort - 1].setBackground (Color.GREEN);
    			return st;
    		}

    		/**
    		 * Writes name>source on the target. When the sides differ it also writes the reverse
    		 * link on the source: dropping A3 on B3 gives B3>A3 and A3>B3, while dropping A3 on
    		 * itself gives only A3>A3.
    		 */
    		@Override
    		protected void importString(JComponent c, String str) {
    			PAD button = (PAD) c;
    			String st = button.getText().substring (0, 2);
    			String st1 = st + ">" + str;

    			button.setText(st1);
    			if (!st.substring (0, 1).equals (str.substring(0, 1))) {
    				int i = str.substring(1, 2).hashCode() - 49;
    				if (str.substring(0, 1).equals ("A")) {
    					portsA[i].setText(portsA[i].getText().substring (0, 2) + ">" + st);
    				}
    				if (str.substring(0, 1).equals ("B")) {
    					portsB[i].setText(portsB[i].getText().substring (0, 2) + ">" + st);
    				}
    			}
    			sourcePort = 0;
    		}

    		@Override
    		protected void cleanup(JComponent c, boolean remove) {
    			cleanUp ();
    		}

    		/**
    		 * Only pads with the same digit as the dragged pad accept the drop.
    		 */
    		@Override
    		protected boolean canImportCheck(JComponent c) {
    			 PAD button = (PAD) c;
    			 String st = button.getText ().substring (1, 2);
    			 int destPort = st.hashCode() - 48;
    			 if (destPort == sourcePort) return true;
    			 else return false;
    		}
    	}

    	/**
    	 * E pads export nothing and clear sourcePort, but accept a drop whenever an optic pad is
    	 * being dragged.
    	 */
    	class EPortTransferHandler extends StringTransferHandler {

    		@Override
    		protected String exportString (JComponent c) {
    			sourcePort = 0;
    			return null;
    		}

    		/**
    		 * Dropping A3 on P4 gives P4>A3, turns port 4 on through selectE1Port and writes A3>P4
    		 * on the source pad.
    		 */
    		@Override
    		protected void importString (JComponent c, String str) {
    			PAD button = (PAD) c;
    			String st = button.getText().substring (0, 2);
    			String st1 = st + ">" + str;
    			button.setText(st1);
    			int j = button.getText().substring (1, 2).hashCode() - 49;
    			selectE1Port (j, true);
    			if (!st.substring (0, 1).equals (str.substring(0, 1))) {
    				int i = str.substring(1, 2).hashCode() - 49;
    				if (str.substring(0, 1).equals ("A")) {
    					portsA[i].setText(portsA[i].getText().substring (0, 2) + ">" + st);
    				}
    				if (str.substring(0, 1).equals ("B")) {
    					portsB[i].setText(portsB[i].getText().substring (0, 2) + ">" + st);
    				}
    			}
    			sourcePort = 0;
    		}

    		@Override
    		protected void cleanup(JComponent c, boolean remove) {
    			cleanUp ();
    		}

    		@Override
    		protected boolean canImportCheck(JComponent c) {
    			if (sourcePort == 0) return false;
    			return true;
    		}
    	}
    }

    /**
     * This is a button for the grid panel
     *
     */
    public class PAD extends JPanel {
        /**
         * Pad label that the grid's link logic reads and rewrites; setText repaints.
         */
        String text;
        Color bgColor;
        /**
         * Fixed 70x19 size with a 12-point font; fh is the text baseline, h/2 + fw/2 - 1 = 9 + 6 -
         * 1 = 14.
         */
        int fw = 12, w = 70, h = 19, fh;

        public PAD (String _text) {
            text = _text;
            setPreferredSize(new Dimension(w, h));
            setFont(new Font (null, Font.PLAIN, fw));
            fh = h / 2 + fw / 2 - 1;
            this.repaint();
        }

        /**
         * Paints only bgColor and the text, without the usual JPanel painting.
         */
        @Override
        public void paint (Graphics g) {
            Graphics2D g2d = (Graphics2D) g;
            g2d.setColor(bgColor);
            g2d.fillRect(0, 0, w, h);
            g2d.setColor(Color.BLACK);
            g2d.drawString(text, 16, fh);
        }

        public String getText() {
            return text;
        }

        public void setText(String _text) {
            text = _text;
            this.repaint();
        }

        /**
         * Keeps the colour for paint instead of passing it to JPanel.
         */
        @Override
        public void setBackground(Color c) {
            bgColor = c;
            this.repaint();
        }

    }

}
