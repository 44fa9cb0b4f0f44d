/*
 * Builds the configuration panel for a four-port E1 board: per port a name field, a stream
 * selector, on/off, HDB3/AMI line code, framing, CAS and a five-bit NFAS pattern, above a 32-row
 * table of timeslot descriptions. Each port's 32 timeslots map onto board channels port*32+ts,
 * which connectIF and disconnectIF write into or erase from the shared Mux.crossTable slot/chan
 * arrays for the port's chosen stream. Checkbox and combo listeners check occupancy, then
 * reconnect and refresh the cross table. applyFunction and reloadFunction move the same settings
 * to and from an 8-byte block per port in Mux.cfgMem, and processAlarms decodes a 16-byte block
 * per port from Mux.alarmMem into the alarm table.
 */
package interfaces;

import common.AlarmRender;
import common.AnyBoard;
import common.AnyBoardTableModelListener;
import common.BoardBox;
import common.CrossBoard;
import common.IntStringClass;
import common.InterfaceTableModel;
import common.Mux;
import common.NFASconnect;
import common.StreamChoice;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.MaskFormatter;

public class E1_4Ch extends CrossBoard implements NFASconnect {
    public static final String boardName = "4xE1";
    public static final int boardId = 0x86;
    public static final int version = 0;
    static final String frameName = boardName + " Board in";
    static String portText = null;
    int selectedPort = 0;
    /**
     * Low 7 bits are the stream index used everywhere; a value above 127 marks a stream the user
     * may not change, so the selector is disabled.
     */
    int[] selectedStream = {0x00, 0x01, 0x02, 0x03};
    /**
     * The *Cfg arrays hold the settings last applied by connectIF or loaded by reloadFunction,
     * which can differ from the live checkbox states until the next connect.
     */
    boolean[] frameOnCfg = {true, true, true, true};
    boolean[] casOnCfg = {true, true, true, true};
    boolean[] portOnCfg = new boolean[4];
    int[] lineCodeCfg = new int[4];
    JPanel[] e1BankPane = new JPanel[4];
    JPanel[] farmecasPane = new JPanel[4];
    JPanel[] nfasPane = new JPanel[4];
    JTextField[] portName = new JTextField[4];
    BoardBox[] selectStreams = new BoardBox[4];
    JCheckBox[] portOn = new JCheckBox[4];
    JComboBox[] hdb3AMI = new JComboBox[4];
    JCheckBox[] frameOn = new JCheckBox[4];
    JCheckBox[] casOn = new JCheckBox[4];
    JFormattedTextField[] nfas = new JFormattedTextField[4];
    JCheckBox[] nfasCheck = new JCheckBox[4];
    /**
     * Stream each port was last connected to, so disconnectIF and port-off can clear the old
     * stream after the selector has already moved.
     */
    int[] prevSelectedStream = new int[4];

    public E1_4Ch() {
        // A five-digit mask that takes only 0 and 1, shared by all four NFAS fields.
        MaskFormatter nfasFormat = null;
        try {
            nfasFormat = new MaskFormatter("#####");
        }
        catch (ParseException e) {
        }
        nfasFormat.setValidCharacters("01");

        for (int i = 0; i < 4; i++) {
            e1BankPane[i] = new JPanel();
            farmecasPane[i] = new JPanel();
            nfasPane[i] = new JPanel();

            e1BankPane[i].setLayout(new BoxLayout(e1BankPane[i], BoxLayout.Y_AXIS));

            portName[i] = new JTextField(8);
            portName[i].addFocusListener(new E1_4Ch_portName(i));
            e1BankPane[i].add(portName[i]);

            // Zero-height struts keep each BoxLayout column aligned without adding space; the -5
            // strut below pulls the NFAS row up.
            e1BankPane[i].add(Box.createVerticalStrut(0));

            selectStreams[i] = new BoardBox(i);
            for (int j = 0; j < Mux.maxStreams; j++)
                selectStreams[i].addItem("Stream " + (j + 1));
            // The index is masked because fixed streams carry the 0x80 flag.
            selectStreams[i].setSelectedIndex(selectedStream[i] & 0x7F);
            if (selectedStream[i] > 127) {
                selectStreams[i].setEnabled(false); // stream numbers above 127 are fixed
            }
            selectStreams[i].addActionListener(new E1_4Ch_selectStreams_actionAdapter());
            e1BankPane[i].add(selectStreams[i]);

            e1BankPane[i].add(Box.createVerticalStrut(0));
            // Seeded now so the first disconnect clears the stream the selector starts on.
            prevSelectedStream[i] = selectedStream[i];

            portOn[i] = new JCheckBox("Port On");
            portOn[i].addActionListener(new PortOn_actionAdapter(i));
            e1BankPane[i].add(portOn[i]);

            e1BankPane[i].add(Box.createVerticalStrut(0));

            hdb3AMI[i] = new JComboBox();
            hdb3AMI[i].addItem("HDB3");
            hdb3AMI[i].addItem("AMI");
            e1BankPane[i].add(hdb3AMI[i]);

            e1BankPane[i].add(Box.createVerticalStrut(0));

            frameOn[i] = new JCheckBox("Frame");
            frameOn[i].addActionListener(new FrameOn_actionAdapter(i));
            farmecasPane[i].add(frameOn[i]);

            casOn[i] = new JCheckBox("CAS");
            casOn[i].addActionListener(new CasOn_actionAdapter(i));
            farmecasPane[i].add(casOn[i]);

            e1BankPane[i].add(farmecasPane[i]);

            e1BankPane[i].add(Box.createVerticalStrut(-5));

            nfas[i] = new JFormattedTextField(nfasFormat);
            nfas[i].setValue("11111");
            nfasCheck[i] = new JCheckBox("NFAS");
            nfasPane[i].add(nfas[i]);
            nfasPane[i].add(nfasCheck[i]);

            e1BankPane[i].add(nfasPane[i]);

            // Each port column is followed by a vertical separator in the north pane.
            northButtonPane.add(e1BankPane[i]);
            northButtonPane.add(new JSeparator(SwingConstants.VERTICAL));
        }


        table.setModel(new E1_4ChModel(this));
        table.getModel().addTableModelListener(new AnyBoardTableModelListener());

        // On screens under 1024 pixels tall, rows, buttons and borders are shrunk so all 32 rows
        // fit.
        if (Mux.screenSize.height < 1024) {
            table.setRowHeight(Mux.fontHeight + 2);
            sendButton.setMargin(new Insets(0, 10, 0, 10));
            alarmButton.setMargin(new Insets(0, 10, 0, 10));
            southButtonPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        }

        tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
        tableContainer.add(table, BorderLayout.CENTER);
        // Port p owns table columns 2p (narrow timeslot number) and 2p+1 (wide description).
        for (int i = 0; i < 4; i++) {
            table.getColumnModel().getColumn(i * 2).setPreferredWidth(25);
            table.getColumnModel().getColumn(i * 2 + 1).setPreferredWidth(100);
        }

        setMouseListener();

        setSelection();
        setLayout(new BorderLayout());
        add(northButtonPane, BorderLayout.NORTH);
        add(tableContainer, BorderLayout.CENTER);
        add(southButtonPane, BorderLayout.SOUTH);

        // init port names from descriptions
        if (Mux.descriptions.boardId[slotNum - 1] == boardId) {
            // Saved descriptions use indices 128..131 for the four port names; index 130 fills
            // portName[2]. Channel descriptions below 128 are loaded by the table model instead.
            for (int i = 0; i < Mux.descriptions.list[slotNum - 1].size(); i++) {
                int j = Mux.descriptions.getIndex(slotNum - 1, i);
                if ((j > 127) & (j < 132))
                    portName[j - 128].setText(Mux.descriptions.getName(slotNum - 1, i));
            }
        }

        // listen again for all sub components
        setComponentsListener(getComponents());

    }

    // unset slot/chan from cross table for specified port (from specified stream)
    void disconnectIF(int portNum) {
        // All 32 timeslots of the previous stream are zeroed, including 0 and 16, but only if the
        // port was on at the last connect.
        for (int ch = 0; ch < 32; ch++)
            if (portOnCfg[portNum]) {
                Mux.crossTable.slots[prevSelectedStream[portNum] & 0x7F][ch] = 0;
                Mux.crossTable.chans[prevSelectedStream[portNum] & 0x7F][ch] = 0;
            }
    }

    // set slot/chan for specified port to cross table (to the interface block)
    public void connectIF(int portNum) {
        // Snapshots the checkboxes into the *Cfg arrays first, since the loop and later calls such
        // as trackDescriptions read the snapshots.
        frameOnCfg[portNum] = frameOn[portNum].isSelected();
        casOnCfg[portNum] = casOn[portNum].isSelected();
        portOnCfg[portNum] = portOn[portNum].isSelected();
        lineCodeCfg[portNum] = hdb3AMI[portNum].getSelectedIndex();

        if (selectedStream[portNum] < 128)  // stream numbers above 127 are fixed
            selectedStream[portNum] = selectStreams[portNum].getSelectedIndex();
        // For example port 2, stream 5, timeslot 7 gets slot = this board's slotNum and chan =
        // 2*32+7 = 71.
        int selStrm = selectedStream[portNum] & 0x7F;

        for (int ch = 0; ch < 32; ch++)
            if (portOnCfg[portNum]) {
                // CAS and frame flags are per stream, so they are rewritten for each timeslot of
                // the port.
                Mux.crossTable.cas[selStrm] = casOnCfg[portNum];
                Mux.crossTable.frame[selStrm] = frameOnCfg[portNum];

                Mux.crossTable.slots[selStrm][ch] = slotNum;
                Mux.crossTable.chans[selStrm][ch] = portNum * 32 + ch;

                // Timeslot 16 carries CAS signalling and timeslot 0 carries framing, so each is
                // left unassigned (0) when that mode is on.
                if (casOnCfg[portNum] && ch == 16) {
                    Mux.crossTable.slots[selStrm][ch] = 0;
                    Mux.crossTable.chans[selStrm][ch] = 0;
                }

                if (frameOnCfg[portNum] && ch == 0) {
                    Mux.crossTable.slots[selStrm][ch] = 0;
                    Mux.crossTable.chans[selStrm][ch] = 0;
                }

            }
        // Recorded after the write so the next disconnect targets this stream.
        prevSelectedStream[portNum] = selectedStream[portNum];

        trackDescriptions();
    }

    // check if selected stream is free
    boolean checkForOcupiedPort(int portNum) {
        // Reads selectedStrm, which callers set to the stream being requested before calling.
        // Timeslot 0 is skipped when framing is on because connectIF never assigns it.
        if (portOn[portNum].isSelected())
            for (int ch = frameOn[portNum].isSelected() ? 1 : 0; ch < 32; ch++) {
                // An entry already holding this same board and channel counts as free, so
                // reconnecting a port onto its own stream is not refused.
                boolean sameCh = Mux.crossTable.slots[selectedStrm][ch] == slotNum &&
                   Mux.crossTable.chans[selectedStrm][ch] == portNum * 32 + ch;
               if (Mux.crossTable.slots[selectedStrm][ch] != 0 && !sameCh) {
                    JOptionPane.showMessageDialog(Mux.mainFrame, "Stream " + (selectedStrm + 1) + " is already occupied");
                    // On a conflict the port is switched off and true is returned, so callers skip
                    // or neutralise the connect.
                    portOn[portNum].setSelected(false);
                    return true;
                }
            }

        return false;
    }

    public String toString() {
        return boardName;
    }

    public String getFrameName() {
        return frameName;
    }

    public String getBoardName() {
        return boardName;
    }

    // used for cross table
    public String getIFDescription(int ch) {
        // Builds E1-S<slot>-<port name or P<n>>-<description or TS<n>>; for channel 69 on slot 3
        // with no names this gives E1-S3-P3-TS5.
        String st = "E1";
        st += "-S".concat(Integer.toString(slotNum));
        if (portName[ch / 32].getText().length() > 0)
            st += "-".concat(portName[ch / 32].getText());
        else
            st += "-P".concat(Integer.toString(ch / 32 + 1));
        String str = table.getValueAt(ch % 32, (ch / 32 * 2) + 1).toString();
        // A description starting with a backquote, such as the `CAS marker, is treated as
        // automatic and replaced by the TS form.
        if ((str.length() > 0) && (!(str.substring(0, 1).equalsIgnoreCase("`"))))
            st += "-".concat(str);
        else
            st = st.concat("-TS".concat(Integer.toString(ch % 32)));
        return st;
    }

    public void changeSelection(int selected) {
        // Channel ch maps to row ch%32 in the description column of port ch/32, the inverse of
        // getIfBoardChannel.
        table.changeSelection(selected % 32, (selected / 32 * 2) + 1, false, false);
    }

    // from cross tab
    public void clearConnections() {
        for (int port = 0; port < 4; port++)
            if (portOnCfg[port]) for (int ch = frameOnCfg[port] ? 1 : 0; ch < 32; ch++) { // a port that is off holds no stream
                Mux.crossTable.clearIFdescription(selectedStream[port] & 0x7F, ch);
                Mux.crossTable.slots[selectedStream[port] & 0x7F][ch] = 0;
                Mux.crossTable.chans[selectedStream[port] & 0x7F][ch] = 0;
            }
        Mux.crossTable.updateIFDescriptions();
    }

    // get index for cross table
    public int getIfBoardChannel(int row) {
        // Turns a table row offset within the selection into a board channel; row 3 with
        // selectedMinRow 0 in column 5 (port 2) gives 3+64 = 67.
        return row + selectedMinRow + (selectedCol / 2) * 32;
    }

    // cross table visual selection
    public void displayStrmsInCrossTable() {
        Mux.crossTable.displayStream(selectedPort % 2, selectedStrm);
    }

    // cross table visual selection
    public void showConnection() {
        // Only acts when the table itself has focus, so clicks elsewhere do not move the cross
        // table selection.
        if (table.isFocusOwner()) {
            Mux.crossTable.clearSel(0);
            Mux.crossTable.clearSel(1);
            // This local shadows the field; the port's parity chooses cross table side 0 or 1.
            int selectedPort = selectedCol / 2;
            selectedStrm = selectStreams[selectedPort].getSelectedIndex();
            Mux.crossTable.displayStream(selectedPort % 2, selectedStrm);
            // No connection is shown for the framing timeslot 0 or for a port that is off.
            if ((frameOnCfg[selectedPort] && selectedMinRow <= 0) || !portOn[selectedPort].isSelected())
                return;
            Mux.crossTable.showConnectionFromIF(selectedPort % 2, selectedMinRow);
        }
    }

    public void applyFunction(int slot) {
        // Board id at offset 0; each port then owns bytes cfgBase+40+8p through +46+8p, read back
        // at the same offsets by reloadFunction.
        Mux.cfgMem[cfgBase] = (byte) 0x86;
        Mux.cfgMem[cfgBase + 2] = 0x00;

        for (int port = 0; port < 4; port++) {
            // The full stream value is stored, including the 0x80 fixed flag.
            Mux.cfgMem[cfgBase + 40 + port * 8] = (byte) selectedStream[port];
            Mux.cfgMem[cfgBase + 41 + port * 8] = frameOn[port].isSelected() ? (byte) 0x01 : (byte) 0x00;
            Mux.cfgMem[cfgBase + 42 + port * 8] = casOn[port].isSelected() ? (byte) 0x01 : (byte) 0x00;
            Mux.cfgMem[cfgBase + 44 + port * 8] = (byte) hdb3AMI[port].getSelectedIndex();
            Mux.cfgMem[cfgBase + 43 + port * 8] = portOn[port].isSelected() ? (byte) 0x01 : (byte) 0x00;

            int nfasValue = 0;
            String st = nfas[port].getValue().toString();
            // The NFAS text is read as binary most significant digit first: "10110" gives 22.
            for (int i = 0; i < st.length(); i++) {
                String digit = st.substring(i, i + 1);
                int bit = Integer.parseInt(digit);
                nfasValue <<= 1;
                nfasValue |= bit;
            }
            // Stored inverted in five bits: "10110" becomes 22^31 = 9 and the default "11111"
            // becomes 0.
            Mux.cfgMem[cfgBase + 45 + port * 8] = (byte) (nfasValue ^ 0x1F);

            // Inverted too: 0 means the NFAS box is checked.
            Mux.cfgMem[cfgBase + 46 + port * 8] = nfasCheck[port].isSelected() ? (byte) 0x00 : (byte) 0x01;
        }
    }

    public void reloadFunction() {
        for (int port = 0; port < 4; port++) {
            // Each setting is loaded into both its *Cfg copy and its control, so later connects
            // start from the loaded state.
            frameOnCfg[port] = Mux.cfgMem[cfgBase + 41 + port * 8] != 0;
            frameOn[port].setSelected(frameOnCfg[port]);
            casOnCfg[port] = Mux.cfgMem[cfgBase + 42 + port * 8] != 0;
            casOn[port].setSelected(casOnCfg[port]);
            lineCodeCfg[port] = Mux.cfgMem[cfgBase + 44 + port * 8];
            hdb3AMI[port].setSelectedIndex(lineCodeCfg[port]);
            portOnCfg[port] = Mux.cfgMem[cfgBase + 43 + port * 8] != 0;
            portOn[port].setSelected(portOnCfg[port]);
            // Reverses the inversion and left-pads to five digits: a stored 26 gives 26^31 = 5,
            // "101", padded to "00101".
            String st = Integer.toBinaryString(Mux.cfgMem[cfgBase + 45 + port * 8] ^ 0x1F);
            if (st.length() < 5) {
                String padding = "00000";
                padding = padding.substring(st.length());
                st = padding.concat(st);
            }
            nfas[port].setValue(st);
            nfasCheck[port].setSelected(Mux.cfgMem[cfgBase + 46 + port * 8] == 0);

            // B2I turns the stored byte into an int so a value with bit 7 set stays above 127 and
            // disables the selector below.
            selectedStream[port] = Mux.B2I(Mux.cfgMem[cfgBase + 40 + port * 8]);
            prevSelectedStream[port] = selectedStream[port];
            int streamIndex = selectedStream[port] & 0x7F;
            selectStreams[port].setSelectedIndex(streamIndex);
            selectStreams[port].setEnabled(selectedStream[port] <= 127);

            // Both cross table stream combos get this port's stream entry relabelled with the port
            // name.
            st = "Stream " + (streamIndex + 1) + " " + portName[port].getText();
            Mux.crossTable.jComboBox[0].removeItemAt(streamIndex);
            Mux.crossTable.jComboBox[0].insertItemAt(st, streamIndex);
            Mux.crossTable.jComboBox[1].removeItemAt(streamIndex);
            Mux.crossTable.jComboBox[1].insertItemAt(st, streamIndex);

            // Row 16 is marked "`CAS" when CAS is on; the marker is cleared only if it is still
            // the exact text, so user descriptions survive.
            if (casOnCfg[port])
                table.setValueAt("`CAS", 16, colDescription + port * 2);
            else if ("`CAS".equals(table.getValueAt(16, colDescription + port * 2)))
                table.setValueAt("", 16, colDescription + port * 2);
        }
    }

    public void alarmInit() {
        // Columns 0..3 are the ports, rendered by AlarmRender; column 4 holds the row labels.
        alarmTable.setModel(new AlarmE1_4ChModel(this));
        for (int i = 0; i < 4; i++) {
            alarmTable.getColumnModel().getColumn(i).setPreferredWidth(35);
            alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
        }
        alarmTable.getColumnModel().getColumn(4).setPreferredWidth(185);
        alarmNorthButtonPane.add(alarmTable.getTableHeader(), BorderLayout.PAGE_START);
        alarmNorthButtonPane.add(alarmTable, BorderLayout.CENTER);
    }

    public void processAlarms() {
        int base;

        if (alarmNorthButtonPane.isVisible() != true)
            alarmNorthButtonPane.setVisible(true);

        // Only rows 0..9 are cleared; rows 10 and 11 are overwritten for every port below.
        for (int port = 0; port < 4; port++)
            for (int i = 0; i < 10; i++)
                alarmTable.setValueAt("", i, port);

        for (int port = 0; port < 4; port++) {
            // Each slot has 64 alarm bytes, 16 per port: slot 2, port 1 starts at 64+16 = 80.
            base = (slotNum - 1) * 64 + port * 16;
            if (portOn[port].isSelected()) {
                // Alarms are checked from the line upward, and each failing layer hides the layers
                // above it: no signal, AIS, no frame, then multiframe and CAS.
                if ((Mux.alarmMem[base] & 1) != 0)
                    alarmTable.setValueAt("!", 0, port);  // Signal error
                else {
                    alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 2]), 7, port);
                    if ((Mux.alarmMem[base] & 2) != 0)
                        alarmTable.setValueAt("?", 1, port); // AIS
                    else {
                        if (frameOn[port].isSelected()) {
                            if ((Mux.alarmMem[base] & 4) != 0)
                                alarmTable.setValueAt("!", 2, port); // No Frame
                            else {
                                alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 1]), 6, port);
                                if ((Mux.alarmMem[base] & 0x80) != 0)  // MF On
                                    if ((Mux.alarmMem[base] & 0x40) != 0) // No Multiframe
                                        alarmTable.setValueAt("No MFAS", 8, port);
                                    else {
                                        // CRC counters are 16-bit, low byte first: bytes 0x10 and
                                        // 0x02 give 16+512 = 528.
                                        alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 3]) + 256 * Mux.B2I(Mux.alarmMem[base + 4]), 8, port);
                                        alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 5]) + 256 * Mux.B2I(Mux.alarmMem[base + 6]), 9, port);
                                    }

                                if ((Mux.alarmMem[base] & 8) != 0) // Remote Alarm
                                    alarmTable.setValueAt("?", 3, port);

                                if (casOn[port].isSelected())
                                    if ((Mux.alarmMem[base] & 0x10) != 0) // No MultiFrame
                                        alarmTable.setValueAt("!", 4, port);
                                    else if ((Mux.alarmMem[base] & 0x20) != 0 && ((Mux.alarmMem[base] & 8) == 0))
                                        alarmTable.setValueAt("?", 5, port); // Remote MultiFrame Alarm
                            }
                        }
                    }
                }
            } else  // If port off
                alarmTable.setValueAt("Off", 0, port);
            // Rows 10 and 11 come from bytes 14 and 15 for every port, whether it is on or off.
            alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 14]), 10, port);
            alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 15]), 11, port);
        }

    }

    public short[] getParam() {
        short[] ret = {8, (short) ((slotNum - 1) * 8), 0};
        return ret;
    }

    public void addDescriptions() {
        // add descriptions to descriptions list
        Mux.descriptions.boardId[slotNum - 1] = boardId;
        for (int i = 0; i < 32; i++) { // channel
            for (int j = 0; j < 4; j++) { // port
                // Text is trimmed, so blank cells are not saved.
                String st = table.getValueAt(i, 1 + 2 * j).toString().trim();
                if (st.length() > 0)
                    Mux.descriptions.add(slotNum - 1, i + (j * 32), st);
            }
        }
        for (int i = 0; i < 4; i++) {
            String st = portName[i].getText().trim();
            if (st.length() > 0)
                Mux.descriptions.add(slotNum - 1, i + 128, st);
        }
    }

    public void maybeShowPopup(MouseEvent e) {
        // The fill popup is offered only on description columns, which are the odd ones.
        if (e.isPopupTrigger() && selectedCol % 2 == 1) {
            popupFill.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    public void fillSelected() {
        if (selectedCol % 2 == 1) {
            // Copies the first selected row's value down to the last selected row.
            Object value = table.getValueAt(selectedMinRow, selectedCol);
            for (int i = selectedMinRow; i <= selectedMaxRow; i++)
                table.setValueAt(value, i, selectedCol);
        }
    }

    public int getBoardId() {
        return boardId;
    }

    public IntStringClass[] getSync() {
        int prt;
        int p = 0;
        // First pass counts ports that are on so the array has no empty entries; with none on,
        // null is returned.
        for (int i = 0; i < 4; i++)
            if (portOn[i].isSelected())
                p++;
        if (p == 0)
            return null;
        IntStringClass[] sb = new IntStringClass[p];
        p = 0;
        for (int i = 0; i < 4; i++)
            if (portOn[i].isSelected()) {
                // Packs slot, 1-based port and 1-based stream: slot 2, port index 0 on stream
                // index 3 gives 256*33+4 = 8452.
                prt = 256 * (slotNum * 16 + (i + 1)) + ((selectedStream[i] & 0x7F) + 1);
                sb[p++] = new IntStringClass(prt, "Slot " + Integer.toString(slotNum) + " P" + Integer.toString(i + 1));
            }
        return sb;
    }

    public IntStringClass[] getAlarmTypes() {
        int prt;
        IntStringClass[] sb = new IntStringClass[4];
        for (int i = 0; i < 4; i++) {
            // One entry per port whether on or off, numbered (slotNum-1)*16 + port.
            prt = ((slotNum - 1) * 16) + i;
            sb[i] = new IntStringClass(prt, "Slot " + Integer.toString(slotNum) + " P" + Integer.toString(i + 1));
        }
        return sb;
    }

    @Override
    public ImageIcon getIcon() {
        return new ImageIcon("resources/4xE1.r");
    }

    public void setCasInCross() {
        // Only sets flags; streams of ports with CAS off are left unchanged.
        for (int port = 0; port < 4; port++)
            if (casOn[port].isSelected())
                Mux.crossTable.cas[selectedStream[port] & 0x7F] = true;
    }

    public void changeDescription(int ch, String des) {
        String str = table.getValueAt(ch % 32, (ch / 32 * 2) + 1).toString();
        // Overwrites only empty or backquote-prefixed cells, so text the user typed is never
        // replaced.
        if ((str.length() == 0) || (str.substring(0, 1).equalsIgnoreCase("`")))
            table.setValueAt(des, ch % 32, (ch / 32 * 2) + 1);
    }

    public void trackDescriptions() {
        // Goes over all four ports whatever their on state, skipping timeslot 0 where framing is
        // on.
        for (int port = 0; port < 4; port++)
            for (int ch = frameOnCfg[port] ? 1 : 0; ch < 32; ch++)
                Mux.crossTable.putIFdescription(selectedStream[port] & 0x7F, ch);
    }

    public StreamChoice[] getNFASstreams() {
        int strm;
        StreamChoice[] sb = new StreamChoice[4];
        for (int i = 0; i < 4; i++) {
            // Stream numbers are 1-based, taken from the selector rather than from selectedStream.
            strm = selectStreams[i].getSelectedIndex() + 1;
            sb[i] = new StreamChoice(strm, "Slot " + Integer.toString(slotNum) + " P" + Integer.toString(i + 1));
        }
        return sb;
    }

    public String[] getIFParams(int i) {
        String[] param = new String[4];
        // Returns 1-based port, timeslot, port name, and the user description, which is left empty
        // for automatic backquote entries.
        param[0] = Integer.toString(i / 32 + 1);
        param[1] = Integer.toString(i % 32);
        param[2] = portName[i / 32].getText();
        param[3] = "";
        String st = table.getValueAt(i % 32, (i / 32 * 2) + 1).toString();
        if ((st.length() > 0) && (!(st.substring(0, 1).equalsIgnoreCase("`"))))
            param[3] = st;
        return param;
    }

    class AlarmE1_4ChModel extends InterfaceTableModel {
        E1_4Ch parent;

        AlarmE1_4ChModel(E1_4Ch _parent) {
            parent = _parent;
            // Twelve alarm rows matching the rows processAlarms fills, with the label in column 4.
            data = new Object[12][5];
            columnNames = new String[]{"P1", "P2", "P3", "P4", "Description"};
            for (int j = 0; j < 12; j++) {
                data[j][0] = "";
                data[j][1] = "";
                data[j][2] = "";
                data[j][3] = "";
            }
            data[0][4] = "No Signal";
            data[1][4] = "AIS";
            data[2][4] = "No Frame";
            data[3][4] = "Remote Alarm Indication";
            data[4][4] = "No MultiFrame";
            data[5][4] = "Remote MultiFrame Alarm Indication";
            data[6][4] = "Slips";
            data[7][4] = "Code Errors";
            data[8][4] = "CRC Errors";
            data[9][4] = "Far CRC Errors";
            data[10][4] = "Local SES";
            data[11][4] = "Remote SES";
        }
    }
    class E1_4ChModel extends InterfaceTableModel {
        E1_4Ch parent;

        E1_4ChModel(E1_4Ch _parent) {
            parent = _parent;
            columnNames = new String[]{"Ch", "Description", "Ch", "Description", "Ch", "Description", "Ch", "Description"};
            // Column 2p holds the fixed timeslot number 0..31 and 2p+1 the editable description.
            data = new Object[32][8];
            for (int j = 0; j < 32; j++) {
                data[j][0] = j;
                data[j][1] = "";
                data[j][2] = j;
                data[j][3] = "";
                data[j][4] = j;
                data[j][5] = "";
                data[j][6] = j;
                data[j][7] = "";
            }

            // descriptions
            if (Mux.descriptions.boardId[parent.slotNum - 1] == boardId) {
                for (int i = 0; i < Mux.descriptions.list[parent.slotNum - 1].size(); i++) {
                    int j = Mux.descriptions.getIndex(parent.slotNum - 1, i);
                    // Indices 128 and above are port names and are left to the constructor.
                    if (j < 128)
                        data[j % 32][(j / 32 * 2) + 1] = Mux.descriptions.getName(parent.slotNum - 1, i);
                }
            }
        }

        public boolean isReturnToolTip(int col) {
            // Tooltips apply to columns whose parity equals colDescription.
            if (col % 2 == parent.colDescription)
                return true;
            return false;
        }

        public boolean isCellEditable(int row, int col) {
            // Timeslot number columns are read-only.
            if ((col % 2) == 0)
                return false;
            return true;
        }
    }

    class E1_4Ch_portName implements FocusListener {
        int id;

        E1_4Ch_portName(int _id) {
            id = _id;
        }

        public void focusGained(FocusEvent e) {
            // portText is static and shared, which works because only one field holds focus at a
            // time.
            portText = portName[id].getText();
        }

        public void focusLost(FocusEvent e) {
            // Only a real change marks descriptions for tracking and relabels the stream combos.
            if (!portText.equals(portName[id].getText())) {
                AnyBoard.needTrack = true;
                // Deferred to the event queue so the combo edit runs after the focus change has
                // finished.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        int i = selectStreams[id].getSelectedIndex();
                        String st = "Stream " + (i + 1) + " " + portName[id].getText();
                        Mux.crossTable.jComboBox[0].removeItemAt(i);
                        Mux.crossTable.jComboBox[0].insertItemAt(st, i);
                        Mux.crossTable.jComboBox[1].removeItemAt(i);
                        Mux.crossTable.jComboBox[1].insertItemAt(st, i);
                    }
                });
            }
        }
    }

    class E1_4Ch_selectStreams_actionAdapter implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            BoardBox boardBox = (BoardBox) e.getSource();
            selectedPort = boardBox.getId();
            // Order matters: the old stream is cleared before the occupancy check, so the port's
            // own old entries cannot count as conflicts.
            disconnectIF(selectedPort);
            selectedStrm = boardBox.getSelectedIndex();
            // connectIF reads portOn, so a port switched off by the check writes nothing but still
            // records the new stream.
            checkForOcupiedPort(selectedPort); // a refused port is kept off, on the stream shown
            connectIF(selectedPort);
            Mux.crossTable.updateIFDescriptions();
            displayStrmsInCrossTable();
        }
    }

    class PortOn_actionAdapter implements ActionListener {
        private int i;

        PortOn_actionAdapter(int _i) {
            i = _i;
        }

        public void actionPerformed(ActionEvent e) {
            if (!portOn[i].isSelected()) {
                // Every timeslot of the previous stream is cleared, descriptions included.
                for (int ch = 0; ch < 32; ch++) {
                    Mux.crossTable.clearIFdescription(prevSelectedStream[i] & 0x7F, ch);
                    Mux.crossTable.slots[prevSelectedStream[i] & 0x7F][ch] = 0;
                    Mux.crossTable.chans[prevSelectedStream[i] & 0x7F][ch] = 0;
                }
                portOnCfg[i] = false;
            } else {
                selectedPort = i;
                selectedStrm = selectStreams[selectedPort].getSelectedIndex();
                // A refused port stays off and nothing else is refreshed.
                if (checkForOcupiedPort(selectedPort))
                    return;
                connectIF(selectedPort);
            }
            Mux.crossTable.updateIFDescriptions();
            displayStrmsInCrossTable();
        }
    }

    class FrameOn_actionAdapter implements ActionListener {
        private int i;

        FrameOn_actionAdapter(int _i) {
            i = _i;
        }

        public void actionPerformed(ActionEvent e) {
            selectedPort = i;
            // Framing changes on a port that is off only update selectedPort; they are applied at
            // the next connect.
            if (!portOn[i].isSelected())
                return;
            frameOnCfg[i] = frameOn[i].isSelected();
            selectedStrm = selectStreams[i].getSelectedIndex();
            // Framing off forces CAS off, since CAS needs a framed line.
            if (!frameOn[i].isSelected()) {
                casOnCfg[i] = false;
                casOn[i].setSelected(casOnCfg[i]);
            }
            connectIF(selectedPort);
            Mux.crossTable.updateIFDescriptions();
        }
    }

    class CasOn_actionAdapter implements ActionListener {
        private int i;

        CasOn_actionAdapter(int _i) {
            i = _i;
        }

        public void actionPerformed(ActionEvent e) {
            selectedPort = i;
            // Checking CAS without framing is undone at once.
            if (!frameOn[i].isSelected())
                casOn[i].setSelected(false); // no CAS without Frame
            if (!portOn[i].isSelected() || !frameOn[i].isSelected())
                return;
            casOnCfg[i] = casOn[i].isSelected();
            if (casOnCfg[i]) {
                // Marks timeslot 16 in the table so the user sees it is reserved for signalling.
                table.setValueAt("`CAS", 16, colDescription + i * 2);
            } else table.setValueAt("", 16, colDescription + i * 2);
            selectedStrm = selectStreams[i].getSelectedIndex();
            connectIF(selectedPort);
            Mux.crossTable.updateIFDescriptions();
        }
    }

}
