/*
 * Builds the Swing configuration panel for a single-port HDSL board and keeps three things in
 * step: the on-screen controls, the board's bytes in Mux.cfgMem at cfgBase, and the stream mapping
 * in Mux.crossTable. applyFunction packs the controls into config bytes, and reloadFunction
 * unpacks them and then calls connectIF. connectIF fills the selected stream's channel slots with
 * this board's slot number and marks the CAS timeslot. Port, CAS, remote-control and payload
 * listeners rebuild the mapping through connectIF, and unticking the port or picking a new payload
 * first wipes the old mapping. A 31-row table holds per-channel descriptions, where a leading
 * backtick marks generated text, and processAlarms fills an eight-row alarm table from
 * Mux.alarmMem.
 */
package interfaces;

import common.AlarmRender;
import common.AnyBoard;
import common.AnyBoardTableModelListener;
import common.BoardBox;
import common.CrossBoard;
import common.Download;
import common.IntStringClass;
import common.InterfaceTableModel;
import common.Mux;
import common.NFASconnect;
import common.ProgressBar;
import common.StreamChoice;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class HDSL_1ch extends CrossBoard implements NFASconnect {
 public final static String boardName = "HDSL_1ch";
 public final static int boardId = 138;
 public final static int version = 0;
 final static String frameName = "HDSL_1ch Board in";

 static String portText = null;

 int selectedPort = 0;
 boolean rmtCtrlOnCfg = false;
 boolean casOnCfg = false;
 boolean portOnCfg = false; // the Port On box starts unticked
 boolean masterCfg = true;
 /**
  * Number of channels mapped into the stream; it starts at 30 to match the default payload choice,
  * and connectIF adds one when CAS is on and the payload exceeds 15.
  */
 int payloadDspl = 30;

 JPanel hdslBankPane;
 JPanel hdslBankPanes = new JPanel();
 JPanel farmecasPane = new JPanel();
 JPanel masterPane = new JPanel();
 JPanel loopPane = new JPanel();

 JTextField portName;
 JCheckBox portOn = new JCheckBox();
 JComboBox payload = new JComboBox();
 JCheckBox rmtCtrlOn = new JCheckBox();
 JCheckBox casOn = new JCheckBox();
 JCheckBox master = new JCheckBox();
 JCheckBox lclLoop = new JCheckBox();
 JCheckBox rmtLoop = new JCheckBox();
 JLabel payloadlebel = new JLabel("Payload");
 JButton loop = new JButton("Execute Loops");
 BoardBox selectStreams;
 /**
  * The low seven bits are the stream index; a value above 0x7F keeps the stream combo disabled and
  * stops connectIF from taking the combo's choice.
  */
 int selectedStream = 0;
 /**
  * Table row that carries the "`CAS" marker: the payload count when it is 15 or less, otherwise
  * row 15, which is channel 16.
  */
 int CASpos = 15;

 /**
  * Stream whose cross-table entries connectIF last wrote, so listeners can clear that stream even
  * after selectedStream has changed.
  */
 int prevSelectedStream;
 /**
  * Stays false until the first reloadFunction finishes; the payload listener ignores events before
  * that.
  */
 boolean loaded = false;

 public HDSL_1ch() {
  loaded = false;
  hdslBankPane = new JPanel();
  hdslBankPane.setLayout(new BoxLayout(hdslBankPane, BoxLayout.LINE_AXIS));
  hdslBankPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
  selectedStrm = 0;

  // Stream numbers
  selectStreams = new BoardBox(0);
  for (int j = 0; j < Mux.maxStreams; j++) {
   selectStreams.addItem("Stream " + (j + 1));
  }

  selectStreams.setSelectedIndex(selectedStream & 0x7f);
  if (selectedStream > 0x7f) {
   selectStreams.setEnabled(false);
  }
  hdslBankPanes.setLayout(new BoxLayout(hdslBankPanes, BoxLayout.Y_AXIS));

  // Port
  portName = new JTextField(8);
  portName.addFocusListener(new HDSL_portName());
  hdslBankPanes.add(portName);

  portOn = new JCheckBox("Port On");
  portOn.addActionListener(new PortOn_actionAdapter());
  hdslBankPanes.add(portOn);

  for (int j = 0; j < 31; j++) {
   payload.addItem(j + 1);
  }
  // Index 29 selects payload 30, matching the starting payloadDspl.
  payload.setSelectedIndex(29);
  masterPane.add(payloadlebel);
  masterPane.add(payload);
  master = new JCheckBox("Master");
  master.setSelected(masterCfg);
  master.addActionListener(new MasterOn_actionAdapter());
  masterPane.add(master);
  hdslBankPanes.add(masterPane);
  rmtCtrlOn = new JCheckBox("Rmt Ctrl");
  rmtCtrlOn.addActionListener(new RmtCtrlOn_actionAdapter());
  rmtCtrlOn.setSelected(rmtCtrlOnCfg);
  farmecasPane.add(rmtCtrlOn);
  casOn = new JCheckBox("CAS");
  casOn.addActionListener(new CasOn_actionAdapter());
  farmecasPane.add(casOn);
  hdslBankPanes.add(farmecasPane);

  hdslBankPanes.add(Box.createVerticalStrut(-5));
  lclLoop = new JCheckBox("Local Loop");
  loopPane.add(lclLoop);
  rmtLoop = new JCheckBox("Remote Loop");
  loopPane.add(rmtLoop);
  hdslBankPanes.add(loopPane);

  hdslBankPane.add(hdslBankPanes, BorderLayout.CENTER);
  hdslBankPane.add(new JSeparator(SwingConstants.VERTICAL));

  northButtonPane.setLayout(new BorderLayout());
  northButtonPane.add(selectStreams, BorderLayout.NORTH);
  northButtonPane.add(hdslBankPane, BorderLayout.CENTER);
  table.setModel(new HDSLModel(this));
  // On screens less than 1024 pixels high, table rows and button margins are shrunk.
  if (Mux.screenSize.height < 1024) {
   table.setRowHeight(Mux.fontHeight + 2);
   sendButton.setMargin(new Insets(0, 10, 0, 10));
   alarmButton.setMargin(new Insets(0, 10, 0, 10));
   loop.setMargin(new Insets(0, 10, 0, 10));
   southButtonPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
  }
  southButtonPane.add(new JSeparator(SwingConstants.VERTICAL));
  southButtonPane.add(loop);
  loop.addActionListener(new Loops_mark_actionAdapter());
  tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
  tableContainer.add(table, BorderLayout.CENTER);
  table.getColumnModel().getColumn(0).setPreferredWidth(25);
  table.getColumnModel().getColumn(1).setPreferredWidth(150);
  setMouseListener();
  setSelection();
  table.getModel().addTableModelListener(new AnyBoardTableModelListener());
  setLayout(new BorderLayout());
  add(northButtonPane, BorderLayout.NORTH);
  add(tableContainer, BorderLayout.CENTER);
  add(southButtonPane, BorderLayout.SOUTH);
  // The port name is restored only if the saved board id for this slot is this board's; indexes
  // 0x80 to 0x83 hold port names, and addDescriptions writes 0x80.
  if (Mux.descriptions.boardId[slotNum - 1] == boardId) {
   for (int i = 0; i < Mux.descriptions.list[slotNum - 1].size(); i++) {
    int j = Mux.descriptions.getIndex(slotNum - 1, i);
    if (j > 0x7F & j < 0x84) {
     portName.setText(Mux.descriptions.getName(slotNum - 1, i));
    }
   }
  }
  setComponentsListener(getComponents());
  // Added last, so the setSelectedIndex call above raises no payload event.
  payload.addItemListener(new Payload_actionAdapter());
 }

 public void connectIF(int i) {
  portOnCfg = portOn.isSelected();
  rmtCtrlOnCfg = rmtCtrlOn.isSelected();
  casOnCfg = casOn.isSelected();
  payloadDspl = payload.getSelectedIndex() + 1;

  // With CAS on and more than 15 channels, timeslot 16 carries CAS, so one more slot is mapped:
  // payload 20 gives 21 and payload 30 gives 31.
  if (casOn.isSelected() & payloadDspl > 15) {
   payloadDspl++;
  }
  // Example: payload 10 puts the marker at row 10 (channel 11), and any payload above 15 puts it
  // at row 15 (channel 16).
  if (payloadDspl > 15) {
   CASpos = 15;
  } else {
   CASpos = payloadDspl;
  }

  masterCfg = master.isSelected();
  if (selectedStream < 0x80) {
   selectedStream = selectStreams.getSelectedIndex();
  }
  int selStrm = selectedStream & 0x7F;
  // update count of ch on cross table
  if (casOn.isSelected()) {
   // The backtick prefix marks generated text that changeDescription may overwrite and
   // getIFDescription and getIFParams ignore; choice 31 is removed because 30 channels plus CAS
   // fill all 31 slots.
   table.setValueAt("`CAS", CASpos, colDescription);
   if (payload.getItemCount() > 30) {
    payload.removeItemAt(30);
   }
  }
  else {
   table.setValueAt("", CASpos, colDescription);
   // The 31st payload choice comes back once CAS is off.
   if (payload.getItemCount() < 31) {
    payload.insertItemAt("31", 30);
   }
  }
  if (portOnCfg) {
   // Cross-table channels are 1-based; with CAS on, channel 16 (j == 15) is left at zero. Entries
   // above payloadDspl are not touched here, and the payload listener clears them beforehand.
   for (int j = 0; j < payloadDspl; j++) { //ch
    Mux.crossTable.cas[selStrm] = casOnCfg;
    Mux.crossTable.slots[selStrm][j + 1] = slotNum;
    Mux.crossTable.chans[selStrm][j + 1] = j + 1;
    if (casOnCfg && j == 15) {
     Mux.crossTable.slots[selStrm][j + 1] = 0;
     Mux.crossTable.chans[selStrm][j + 1] = 0;
    }
   }
  }
  // Remembered so that a later port-off or payload change clears this stream.
  prevSelectedStream = selectedStream;
  trackDescriptions();
 }

 public String toString() {
  return boardName;
 }

 /**
  * Saves the slot's board id, each nonempty channel description at its row index 0 to 30, and the
  * port name at index 0x80; generated "`CAS" text is nonempty, so it is saved too.
  */
 public void addDescriptions() {
  Mux.descriptions.boardId[slotNum - 1] = boardId;
  String st;
  for (int i = 0; i < 31; i++) {
   st = table.getValueAt(i, colDescription).toString().trim();
   if (st.length() > 0) {
    Mux.descriptions.add(slotNum - 1, i, st);
   }
  }
  st = portName.getText().trim();
  if (st.length() > 0) {
   Mux.descriptions.add(slotNum - 1, 0x80, st);
  }
 }

 public void alarmInit() {
  alarmTable.setModel(new AlarmHDSLx1Model());
  alarmTable.getColumnModel().getColumn(0).setPreferredWidth(35);
  alarmTable.getColumnModel().getColumn(0).setCellRenderer(new AlarmRender(alarmTable));
  alarmTable.getColumnModel().getColumn(1).setPreferredWidth(185);
  alarmNorthButtonPane.add(alarmTable.getTableHeader(), BorderLayout.PAGE_START);
  alarmNorthButtonPane.add(alarmTable, BorderLayout.CENTER);
 }

 public void applyFunction(int fromSlot) {
  if (fromSlot == slotNum) {
   // Byte 5 is incremented only when the call is for this board's own slot.
   Mux.cfgMem[cfgBase + 5]++;
  }
  Mux.cfgMem[cfgBase] = (byte) 0x8a;
  Mux.cfgMem[cfgBase + 2] = 0;
  Mux.cfgMem[cfgBase + 40] = (byte) selectedStream; // stream
  Mux.cfgMem[cfgBase + 41] = (byte) (!master.isSelected() ? 0 : 1);
  Mux.cfgMem[cfgBase + 42] = (byte) (!casOn.isSelected() ? 0 : 1);
  Mux.cfgMem[cfgBase + 43] = (byte) (!rmtCtrlOn.isSelected() ? 0 : 1);
  // Byte 44 counts the payload plus one for CAS and one for remote control, so payload 30 with
  // both on gives 32; reloadFunction subtracts bytes 42 and 43 back out.
  Mux.cfgMem[cfgBase + 44] = (byte) (1 + payload.getSelectedIndex() + (0xFF & Mux.cfgMem[cfgBase + 42]) + (0xFF & Mux.cfgMem[cfgBase + 43]));
  // Inverted sense: 0 means the port is on and 1 means it is off.
  Mux.cfgMem[cfgBase + 45] = (byte) (portOn.isSelected() ? 0 : 1);
 }

 /**
  * ch is 1-based; a user-entered description is kept, and only empty or backtick-prefixed text is
  * replaced.
  */
 public void changeDescription(int ch, String des) {
  String str = table.getValueAt(ch - 1, colDescription).toString();
  if (str.length() == 0 || str.substring(0, 1).equalsIgnoreCase("`")) {
   table.setValueAt(des, ch - 1, colDescription);
  }
 }

 public void changeSelection(int row) {
  table.changeSelection(row - 1, colChan, false, false);
 }

 public void clearConnections() {
  if (portOnCfg) for (int j = 0; j < 31; j++) { // a port that is off holds no stream
   Mux.crossTable.clearIFdescription(selectedStream & 0x7f, j + 1);
   Mux.crossTable.slots[selectedStream & 0x7f][j + 1] = 0;
   Mux.crossTable.chans[selectedStream & 0x7f][j + 1] = 0;
  }
  Mux.crossTable.updateIFDescriptions();
 }

 public void displayStrmsInCrossTable() {
  Mux.crossTable.displayStream(selectedPort, selectedStrm);
 }

 public void fillSelected() {
  // Only the odd column, the description column, is filled: the top selected row's value is copied
  // down through the selection.
  if (selectedCol % 2 == 1) {
   Object o = table.getValueAt(selectedMinRow, selectedCol);
   for (int i = selectedMinRow; i <= selectedMaxRow; i++) {
    table.setValueAt(o, i, selectedCol);
   }
  }
 }

 public IntStringClass[] getAlarmTypes() {
  IntStringClass[] sb = new IntStringClass[1];
  // The alarm id is (slotNum - 1) * 16, so slot 3 gives 32; the board reports a single port, P1.
  int prt = (slotNum - 1) * 16;
  sb[0] = new IntStringClass(prt, "Slot " + Integer.toString(slotNum) + " P" + (1));
  return sb;
 }

 public int getBoardId() {
  return boardId;
 }

 public String getBoardName() {
  return boardName;
 }

 public String getFrameName() {
  return frameName;
 }

 /**
  * ch is 1-based. Example: slot 4 with no port name and an empty or generated description on
  * channel 5 gives "HDSL-S4-P1-TS5".
  */
 public String getIFDescription(int ch) {
  String st = "HDSL-S" + Integer.toString(slotNum);
  if (portName.getText().length() > 0) {
   st = st + "-" + portName.getText();
  } else {
   st = st + "-P" + 1;
  }
  String str = table.getValueAt(ch - 1, colDescription).toString();
  if (str.length() > 0 && !str.substring(0, 1).equalsIgnoreCase("`")) {
   st = st + "-" + str;
  } else {
   st = st.concat("-TS" + Integer.toString((ch - 1) + 1));
  }
  return st;
 }

 /**
  * Unlike getIFDescription, ch here is a 0-based row: ch 0 gives "1","1" and ch 30 gives "1","31";
  * the last entry stays empty unless the row holds user text.
  */
 public String[] getIFParams(int ch) {
  String[] param = new String[4];
  param[0] = Integer.toString(ch / 31 + 1);
  param[1] = Integer.toString((ch % 31) + 1);
  param[2] = portName.getText();
  param[3] = "";
  String str = table.getValueAt(ch, colDescription).toString();
  if (str.length() > 0 && !str.substring(0, 1).equalsIgnoreCase("`")) {
   param[3] = str;
  }
  return param;
 }

 public ImageIcon getIcon() {
  return new ImageIcon("resources/HDSL_1ch.jpg");
 }

 public int getIfBoardChannel(int i) {
  return i + selectedMinRow;
 }

 public IntStringClass[] getSync() {
  IntStringClass[] sb = new IntStringClass[1];
  // The high byte is slotNum * 16 + 1 and the low byte is the 1-based stream: slot 2 with stream
  // index 0 gives 256 * 33 + 1 = 8449.
  int prt = 256 * (slotNum * 16 + 1) + (selectedStream & 0x7f) + 1;
  sb[0] = new IntStringClass(prt, "Slot " + Integer.toString(slotNum) + " P" + (1));
  return sb;
 }

 public void maybeShowPopup(MouseEvent e) {
  if (e.isPopupTrigger()) {
   // The fill popup is offered only over the description column.
   if (selectedCol == 1) {
    popupFill.show(e.getComponent(), e.getX(), e.getY());
   }
  }
 }

 public void reloadFunction() {
  masterCfg = (Mux.cfgMem[cfgBase + 41] != 0);
  master.setSelected(masterCfg);
  casOnCfg = (Mux.cfgMem[cfgBase + 42] != 0);
  casOn.setSelected(casOnCfg);
  rmtCtrlOnCfg = (Mux.cfgMem[cfgBase + 43] != 0);
  rmtCtrlOn.setSelected(rmtCtrlOnCfg);
  portOnCfg = (Mux.cfgMem[cfgBase + 45] == 0);
  portOn.setSelected(portOnCfg);
  // Removes the CAS and remote-control additions that applyFunction put into byte 44; a result
  // below 1 is raised to 1 so the combo index stays valid.
  payloadDspl = (Mux.cfgMem[cfgBase + 44] - Mux.cfgMem[cfgBase + 42] - Mux.cfgMem[cfgBase + 43]);
  if (payloadDspl < 1) {
   payloadDspl = 1;
  }
  payload.setSelectedIndex(payloadDspl - 1);
  if (payloadDspl > 15) {
   CASpos = 15;
  } else {
   CASpos = payloadDspl;
  }
  // Loop bits are 0x04 for local and 0x08 for remote, as Loops_mark_actionAdapter writes them.
  lclLoop.setSelected((Mux.cfgMem[cfgBase + 6] & 0x04) != 0);
  rmtLoop.setSelected((Mux.cfgMem[cfgBase + 6] & 0x08) != 0);
  selectedStream = Mux.B2I(Mux.cfgMem[cfgBase + 40]);
  prevSelectedStream = selectedStream;
  int k = selectedStream & 0x7f;
  selectStreams.setSelectedIndex(k);
  // A stored stream above 0x7F locks the combo.
  selectStreams.setEnabled(selectedStream <= 0x7f);
  String st = "Stream " + (k + 1) + " " + portName.getText();
  // In both cross-table stream combos, the entry at this index is replaced in place by "Stream n"
  // followed by the port name.
  Mux.crossTable.jComboBox[0].removeItemAt(k);
  Mux.crossTable.jComboBox[0].insertItemAt(st, k);
  Mux.crossTable.jComboBox[1].removeItemAt(k);
  Mux.crossTable.jComboBox[1].insertItemAt(st, k);
  // connectIF runs after all controls are set, so the mapping is rebuilt from the reloaded state;
  // loaded is set only afterwards, so on the first reload the payload listener ignored
  // setSelectedIndex above.
  connectIF(0);
  processModemVis();
  loaded = true;
 }

 /**
  * Only sets the stream's CAS flag and never clears it.
  */
 public void setCasInCross() {
  if (casOn.isSelected()) {
   Mux.crossTable.cas[selectedStream & 0x7F] = true;
  }
 }

 public void showConnection() {
  if (table.isFocusOwner()) {
   Mux.crossTable.clearSel(0);
   // With this table's two columns, selectedCol / 2 and its remainder modulo 2 are both 0; this
   // local value hides the field.
   int selectedPort = selectedCol / 2;
   selectedStrm = selectStreams.getSelectedIndex();
   Mux.crossTable.displayStream(selectedPort % 2, selectedStrm);
   // The selected row is turned into a 1-based channel.
   Mux.crossTable.showConnectionFromIF(selectedPort % 2, selectedMinRow + 1);
  }
 }

 public void trackDescriptions() {
  for (int j = 0; j < 31; j++) { //ch
   Mux.crossTable.putIFdescription(selectedStream & 0x7f, j + 1);
  }
 }

 /**
  * Returns a one-element array whose entry is null when remote control is off, and otherwise holds
  * the 1-based stream from the combo.
  */
 public StreamChoice[] getNFASstreams() {
  StreamChoice[] sb = new StreamChoice[1];
  if (rmtCtrlOn.isSelected()) {
   int strm = selectStreams.getSelectedIndex() + 1;
   sb[0] = new StreamChoice(strm, "Slot " + Integer.toString(slotNum) + " P" + (1));
  }
  else {
   sb[0] = null;
  }
  return sb;
 }

 public short[] getParam() {
  short[] ss = new short[3];
  ss[0] = 8;
  // The third element keeps Java's default zero.
  ss[1] = (short) ((slotNum - 1) * 8);
  return ss;
 }

 public void processAlarms() {
  int b;
  if (!alarmNorthButtonPane.isVisible()) {
   alarmNorthButtonPane.setVisible(true);
  }
  for (int j = 0; j < 8; j++) {
   alarmTable.setValueAt("", j, 0);
  }
  // Each slot owns 64 bytes of alarmMem, so slot 2 starts at 64.
  b = (slotNum - 1) * 64;
  if (portOn.isSelected()) {
   // Bit 0 of the first byte means no link; the slips and multiframe rows are filled only when the
   // link is up.
   if ((Mux.alarmMem[b] & 0x01) != 0) {
    alarmTable.setValueAt("!", 0, 0);
   }
   else {
    alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b + 2]), 4, 0); // slips
    // Multiframe alarms are checked only with CAS on, and bit 0 (No MultiFrame) takes precedence
    // over bit 1 (the remote indication).
    if (casOn.isSelected()) {
     if ((Mux.alarmMem[b + 1] & 0x01) != 0) {
      alarmTable.setValueAt("!", 2, 0);
     }
     else if ((Mux.alarmMem[b + 1] & 0x02) != 0) {
      alarmTable.setValueAt("?", 3, 0);
     }
    }
   }
   if ((Mux.alarmMem[b] & 0x02) != 0) {
    alarmTable.setValueAt("?", 1, 0);
   }
   alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b + 6]), 7, 0);
  }
  else {
   alarmTable.setValueAt("Off", 0, 0);
  }
  // The two SES counters are shown whether the port is on or off.
  alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b + 14]), 5, 0);
  alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b + 15]), 6, 0);
 }

 /**
  * focusLost compares against the text saved in focusGained, so focus must be gained first;
  * portText is static and shared by all instances.
  */
 class HDSL_portName
  implements FocusListener {
  public void focusGained(FocusEvent e) {
   portText = portName.getText();
  }

  public void focusLost(FocusEvent e) {
   if (!portText.equals(portName.getText())) {
    AnyBoard.needTrack = true;
    // Deferred to the event queue; it renames the selected stream's entry in both cross-table
    // stream combos.
    SwingUtilities.invokeLater(new Runnable() {
     public void run() {
      int i = selectStreams.getSelectedIndex();
      String st = "Stream " + (i + 1) + " " + portName.getText();
      Mux.crossTable.jComboBox[0].removeItemAt(i);
      Mux.crossTable.jComboBox[0].insertItemAt(st, i);
      Mux.crossTable.jComboBox[1].removeItemAt(i);
      Mux.crossTable.jComboBox[1].insertItemAt(st, i);
     }
    });
   }
  }
 }

 class PortOn_actionAdapter
  implements ActionListener {
  public void actionPerformed(ActionEvent e) {
   // Unticking clears Master and the mapping under prevSelectedStream, the stream connectIF last
   // wrote.
   if (!portOn.isSelected()) {
    master.setSelected(false);
    for (int j = 0; j < 31; j++) { //ch
     Mux.crossTable.clearIFdescription(prevSelectedStream & 0x7f, j + 1);
     Mux.crossTable.slots[prevSelectedStream & 0x7f][j + 1] = 0;
     Mux.crossTable.chans[prevSelectedStream & 0x7f][j + 1] = 0;
    }
    portOnCfg = false;
   }
   else {
    connectIF(0);
   }
   // Runs in both branches so the cross-table view shows the change.
   Mux.crossTable.updateIFDescriptions();
   displayStrmsInCrossTable();
  }
 }

 class CasOn_actionAdapter
  implements ActionListener {
  public void actionPerformed(ActionEvent e) {
   connectIF(0);
   selectedStrm = selectStreams.getSelectedIndex();
   Mux.crossTable.updateIFDescriptions();
  }
 }

 void processModemVis() {
 }

 class RmtCtrlOn_actionAdapter
  implements ActionListener {
  public void actionPerformed(ActionEvent e) {
   connectIF(0);
   processModemVis();
  }
 }

 class MasterOn_actionAdapter
  implements ActionListener {
  public void actionPerformed(ActionEvent e) {
   processModemVis();
  }
 }

 /**
  * A combo change fires DESELECTED for the old item and then SELECTED for the new one, and each
  * event runs connectIF.
  */
 class Payload_actionAdapter
  implements ItemListener {
  public void itemStateChanged(ItemEvent e) {
   if (loaded) {
    // On SELECTED, the old stream's entries are wiped so that a smaller payload leaves no stale
    // channels behind.
    if (e.getStateChange() == ItemEvent.SELECTED) {
     selectedStrm = selectStreams.getSelectedIndex();
     if (portOnCfg) for (int j = 0; j < 31; j++) { // a port that is off holds no stream
      Mux.crossTable.clearIFdescription(prevSelectedStream & 0x7f, j + 1);
      Mux.crossTable.slots[prevSelectedStream & 0x7f][j + 1] = 0;
      Mux.crossTable.chans[prevSelectedStream & 0x7f][j + 1] = 0;
     }
    }
    else if (e.getStateChange() == ItemEvent.DESELECTED) {
     // CASpos still holds the old position here, so the old marker is blanked before connectIF
     // sets the new one.
     table.setValueAt("", CASpos, colDescription);
    }
    connectIF(0);
    Mux.crossTable.updateIFDescriptions();
    displayStrmsInCrossTable();
   }
  }
 }

 class Loops_mark_actionAdapter
  implements java.awt.event.ActionListener {
  public void actionPerformed(ActionEvent e) {
   // The other bits of byte 6 are written as zero before that byte is downloaded through
   // ProgressBar.
   Mux.cfgMem[cfgBase + 6] = (byte) ((0) | (lclLoop.isSelected() ? 0x04 : 0) | (rmtLoop.isSelected() ? 0x08 : 0));
   ProgressBar.go(new Download(cfgBase + 6, 1, 4), null);
  }
 }

 class HDSLModel
  extends InterfaceTableModel {
  HDSL_1ch parent;

  HDSLModel(HDSL_1ch _parent) {
   parent = _parent;
   columnNames = new String[] {
    "Ch", "Description"
   };
   // There is one row per channel: column 0 holds the 1-based number and column 1 the description.
   data = new Object[31][2];
   for (int i = 0; i < 31; i++) {
    data[i][0] = i + 1;
    data[i][1] = "";
   }
   if (Mux.descriptions.boardId[parent.slotNum - 1] == parent.boardId) {
    for (int i = 0; i < Mux.descriptions.list[parent.slotNum - 1].size(); i++) {
     int j = Mux.descriptions.getIndex(parent.slotNum - 1, i);
     // Indexes 0 to 30 land in row j, column 1; port names at 0x80 and above are skipped.
     if (j < 0x40) {
      data[j % 31][(j / 31) * 4 + 1] = Mux.descriptions.getName(parent.slotNum - 1, i);
     }
    }
   }
  }

  public boolean isReturnToolTip(int col) {
   if (col % 4 == parent.colDescription) {
    return true;
   }
   return false;
  }

  public boolean isCellEditable(int row, int col) {
   // Only the description column (col % 4 == 1) is editable.
   if (col % 4 != 1) {
    return false;
   }
   return true;
  }
 }

 class AlarmHDSLx1Model
  extends InterfaceTableModel {
  /**
   * The row order must match the row numbers processAlarms writes, from 0 (No Link) to 7 (State);
   * column 0 starts blank.
   */
  AlarmHDSLx1Model() {
   data = new Object[8][2];
   columnNames = new String[] {
    "P1", "Description"
   };
   for (int i = 0; i < 8; i++) {
    data[i][0] = "";
   }
   data[0][1] = "No Link";
   data[1][1] = "Loop";
   data[2][1] = "No MultiFrame";
   data[3][1] = "Remote MultiFrame Alarm Indication";
   data[4][1] = "Slips";
   data[5][1] = "Local SES";
   data[6][1] = "Remote SES";
   data[7][1] = "State";
  }
 }
}
