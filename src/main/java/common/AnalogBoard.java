/*
 * Abstract base for a board that occupies a rack slot. It builds the transmit/receive signaling
 * panel and keeps each channel's stream and time-slot connection, held in the board table, in step
 * with the shared Mux cross table. It writes board settings into the shared configuration memory:
 * a fixed header at cfgBase+32..39, then a run of register records written at the moving cursor
 * start, so the record writers must be called in the order the memory image needs. Subclasses
 * supply the signaling choices through fillSignaling, setSignaling and setActiveStates. A
 * per-channel dialog edits inversion and swap flags packed into byChanArr and shows the signaling
 * bit pattern that results for each channel.
 */
package common;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * The constructor calls fillSignaling before any subclass constructor body runs, so that hook
 * cannot rely on subclass field initializers.
 */
public abstract class AnalogBoard extends Board4M {

  /**
   * Write cursor into configuration memory for register records. It is set to cfgBase+40 at the
   * end of the constructor and advanced by every setCfg...Register and setByChan call, so records
   * land back to back in call order.
   */
  public int start;
  /**
   * Channel count, cached by setCfgNumberOfChans and getCfgNumberOfChans. It bounds every
   * per-channel loop and sets the payload length of the 0xfd records.
   */
  public int chNum;

  public JComboBox signalingType;
  public JComboBox activ1bitTx;
  public JComboBox activ2bitTx;
  public JComboBox activ1bitRx;
  public JComboBox activ2bitRx;
  public JComboBox bitATx;
  public JComboBox bitBTx;
  public JComboBox bitCTx;
  public JComboBox bitDTx;
  public JComboBox bit1Rx;
  public JComboBox bit2Rx;

  public JButton byChan;  

  public JPanel upperPanel;
  public JPanel upperNorthPanel;
  public JPanel upperWestPanel;
  public JPanel upperEastPanel;
  public JPanel gnd2M;
  public JPanel gnd2E;
  public JPanel casBitsTx;
  public JPanel casBitsRx;
  public JPanel casType;
  /**
   * Placed on screen only when Mux.ignorePass is set, and setCfgControlRegister honors it only
   * under the same condition.
   */
  JCheckBox codecLoop;

  public JPanel byChanPanel;
  public JPanel byChanCenterButtonPane;
  public JPanel byChanSouthButtonPane;
  public JInternalFrame byChanFrame;
  public JTable byChanTable;
  public JButton resetByChanButton;
  public JButton closeByChanButton;
  /**
   * Per-channel flag bytes: 0x10 !a Tx, 0x08 !b Tx, 0x04 !c Tx, 0x02 a/b swap Tx, 0x80 !a Rx, 0x40
   * !b Rx, 0x20 a/b swap Rx. With ten entries, a chNum above 10 would index past the end.
   */
  public int byChanArr[] = new int[10];
  /**
   * Active-state strings for the a and b bits on transmit (ainva, ainvb) and receive (ainvar,
   * ainvbr). results() calls setActiveStates and then reads them.
   */
  public String ainva;
  public String ainvb;
  public String ainvar;
  public String ainvbr;

  /**
   * Receives the signalingType combo index. It is called before the transmit and receive panels
   * are switched on or off.
   */
  abstract public void setSignaling(int type);

  abstract public void fillSignaling();

  /**
   * Called first in results(), before the active-state strings are read.
   */
  abstract public void setActiveStates();

  public AnalogBoard(){
    byChan = new JButton("By Channel (ver. 4+)");
    for (int j=0;j<10;j++) byChanArr[j]=0;
    signalingType = new JComboBox();
    activ1bitTx = new JComboBox();
    activ2bitTx = new JComboBox();
    activ1bitRx = new JComboBox();
    activ2bitRx = new JComboBox();
    bitATx = new JComboBox();
    bitBTx = new JComboBox();
    bitCTx = new JComboBox();
    bitDTx = new JComboBox();
    bit1Rx = new JComboBox();
    bit2Rx = new JComboBox();

    upperPanel = new JPanel();
    upperNorthPanel = new JPanel();
    casType = new JPanel();
    upperWestPanel = new JPanel();
    upperEastPanel = new JPanel();
    gnd2M = new JPanel();
    gnd2E = new JPanel();
    casBitsTx = new JPanel();
    casBitsRx = new JPanel();
    codecLoop = new JCheckBox("Codec Loops");
    if (Mux.ignorePass) southButtonPane.add(codecLoop);
    streamsToAttachBoard();

    upperPanel.setLayout(new BorderLayout());
    gnd2M.setLayout(new BoxLayout(gnd2M, BoxLayout.LINE_AXIS));
    gnd2E.setLayout(new BoxLayout(gnd2E, BoxLayout.LINE_AXIS));
    casBitsTx.setLayout(new BoxLayout(casBitsTx, BoxLayout.LINE_AXIS));
    casBitsRx.setLayout(new BoxLayout(casBitsRx, BoxLayout.LINE_AXIS));

    // A nonzero value up to 3 in this slot's byte at offset 2081 of its 128-byte block disables
    // the By Channel button; any other value enables it. For example, slot 2 reads cfgMem[2209].
    if (Mux.cfgMem[2081+(slotNum-1)*128]!=0
       && Mux.cfgMem[2081+(slotNum-1)*128]<=  3) byChan.setEnabled(false);
    else byChan.setEnabled(true);

    casType.add(signalingType);
    casType.add(byChan);

    upperNorthPanel.setLayout(new BoxLayout(upperNorthPanel, BoxLayout.Y_AXIS));
    upperNorthPanel.add(selectStreams);
    upperNorthPanel.add(new JSeparator(JSeparator.HORIZONTAL));
    upperNorthPanel.add(casType);
    upperNorthPanel.setBorder(
      BorderFactory.createEmptyBorder(10,10,10,10));

    upperWestPanel.setLayout(new BoxLayout(upperWestPanel, BoxLayout.Y_AXIS));
    upperWestPanel.setBorder(BorderFactory.createRaisedBevelBorder());
    upperWestPanel.add(new JLabel("Transmit"));
    upperWestPanel.add(new JSeparator(JSeparator.HORIZONTAL));
    upperWestPanel.add(gnd2M);
    upperWestPanel.add(new JSeparator(JSeparator.HORIZONTAL));
    upperWestPanel.add(casBitsTx);

    upperEastPanel.setLayout(new BoxLayout(upperEastPanel, BoxLayout.Y_AXIS));
    upperEastPanel.setBorder(BorderFactory.createRaisedBevelBorder());
    upperEastPanel.add(new JLabel("Receive"));
    upperEastPanel.add(new JSeparator(JSeparator.HORIZONTAL));
    upperEastPanel.add(gnd2E);
    upperEastPanel.add(new JSeparator(JSeparator.HORIZONTAL));
    upperEastPanel.add(casBitsRx);

    // The first item added to an empty combo becomes its selection, so bitDTx starts at "1" and
    // the other combos start at "0".
    activ1bitTx.addItem("0");
    activ1bitTx.addItem("1");
    activ2bitTx.addItem("0");
    activ2bitTx.addItem("1");
    activ1bitRx.addItem("0");
    activ1bitRx.addItem("1");
    activ2bitRx.addItem("0");
    activ2bitRx.addItem("1");
    bitCTx.addItem("0");
    bitCTx.addItem("1");
    bitDTx.addItem("1");
    bitDTx.addItem("0");

    // Runs only after the shared panels and combos exist, since the subclass hook fills them.
    fillSignaling();

    upperPanel.add(upperNorthPanel, BorderLayout.NORTH);
    upperPanel.add(upperWestPanel, BorderLayout.WEST);
    upperPanel.add(upperEastPanel, BorderLayout.CENTER);
    northButtonPane.add(upperPanel);

    // Listeners are attached after the combos are filled, so populating them during construction
    // does not trigger these handlers.
    selectStreams.addActionListener(new AnalogBoard_selectStreams_actionAdapter(this));
    signalingType.addActionListener(new AnalogBoard_signalingType_actionAdapter(this));
    byChan.addActionListener(new AnalogBoard_byChan_actionAdapter());
    // Register records start right after the header bytes at cfgBase+32..39.
    start = 40 + cfgBase;
  }

  /**
   * Returns one alarm entry for the whole board, keyed by (slotNum-1)*16; slot 3 gives 32.
   */
  public IntStringClass[] getAlarmTypes() {
    IntStringClass sb[] = new IntStringClass[1];
    int prt;
    prt = (slotNum - 1) * 16;
    sb[0] = new IntStringClass(prt, "Slot " + Integer.toString(slotNum));
    return sb;
  }

  /**
   * Reacts only when the board table has focus. Stream and time slot come from the first selected
   * row, and hashCode of the stored Integer equals its value. A stream of 0 means the channel is
   * unconnected.
   */
  public void showConnectionOnTable(int colChan, int colStrm, int colTS) {
    if (table.isFocusOwner()) {
      Rack.slotWhereMadeSelection = slotNum;
      Mux.crossTable.clearSel(0);
      Mux.crossTable.clearSel(1);
      if (selectedCol == colChan) {
        int stm = table.getValueAt(selectedMinRow, colStrm).hashCode();
        if (stm != 0) {
          int ts = table.getValueAt(selectedMinRow, colTS).hashCode();
          // Odd 1-based streams go to cross table 0 and even ones to table 1. Stream 5 gives table
          // 0 and shows stream index 4; stream 6 gives table 1.
          int tabl = (stm % 2) ^ 1;
          Mux.crossTable.displayStream(tabl, stm - 1);
          Mux.crossTable.showConnectionFromIF(tabl, ts);
        }
      }
    }
  }

  /**
   * Writing a stream of 0 marks channel row ch as unconnected for every later loop.
   */
  public void setFromCross(int ch, int stm, int ts) {
    table.setValueAt(stm, ch, colStrm);
    table.setValueAt(ts, ch, colTS);
  }

  public void changeSelection(int row) {
    table.changeSelection(row, 0, false, false);
  }

  /**
   * Marks both 0-based cross-table streams of the selected pair as carrying CAS. Pair 0 sets
   * indices 4 and 5, matching the 1-based streams 5 and 6 that setStrmTs produces for pair 0.
   */
  public void setCasInCross() {
    Mux.crossTable.cas[ selectedStrm * 2 +4] = true;
    Mux.crossTable.cas[ selectedStrm * 2 +5] = true;
  }

  public IntStringClass[] getSync() {
    return null;
  }

  /**
   * Rows with stream 0 become -1 here and are skipped. For the other rows, the cross-table slot,
   * channel and description entries are cleared before the row is zeroed, and descriptions are
   * refreshed once after the loop.
   */
  public void clearConnections() {
    int i;
    for (i = 0; i < table.getRowCount(); i++) {
      int stm = table.getValueAt(i, colStrm).hashCode() - 1;
      int ts = table.getValueAt(i, colTS).hashCode();
      if (stm >= 0) {
        Mux.crossTable.clearIFdescription(stm, ts);
        Mux.crossTable.slots[stm][ts] = 0;
        Mux.crossTable.chans[stm][ts] = 0;
        table.setValueAt(0, i, colStrm);
        table.setValueAt(0, i, colTS);
      }
    }
    Mux.crossTable.updateIFDescriptions();
  }

  /**
   * Registers the board id, then each non-blank trimmed text from table column 1, keyed by 0-based
   * slot and channel.
   */
  public void addDescriptions() {
    String st;
    Mux.descriptions.boardId[slotNum - 1] = getBoardId();
    for (int i = 0; i < chNum; i++) {
      st = table.getValueAt(i, 1).toString().trim();
      if (st.length() > 0) Mux.descriptions.add(slotNum - 1, i, st);
    }
  }

  /**
   * Returns -1 unless the selection is in the channel column; otherwise returns the number of
   * extra rows. Rows 2..5 give 3, and a single row gives 0.
   */
  public int getSelectedRange() {
    if (selectedCol != colChan) return -1;
    return selectedMaxRow - selectedMinRow;
  }

  /**
   * Maps an offset within the selection back to a table row; offset 0 is selectedMinRow.
   */
  public int getIfBoardChannel(int i) {
    return i + selectedMinRow;
  }

  /**
   * A description that is empty or starts with a backtick is treated as a placeholder and replaced
   * by the 1-based channel. For example, slot 3, channel 0 with an empty description gives the
   * board name followed by "-S3-Ch1".
   */
  public String getIFDescription(int ch) {
    String st = getBoardName() +
            "-S" + Integer.toString(slotNum);
    String str = table.getValueAt(ch, colDescription).toString();
    if (str.length() > 0 && !str.substring(0, 1).equalsIgnoreCase("`")) {
      st += "-" + str;
    }
    else st = st.concat("-Ch" +
                        Integer.toString(ch + 1));
    return st;
  }

  /**
   * Returns four fields: a fixed "1", the 1-based channel, an empty string, and the description.
   * The description is left empty under the same empty-or-backtick rule as getIFDescription.
   */
  public String[] getIFParams(int ch) {
    String param[] = new String[4];
    param[0] = "1";
    param[1] = Integer.toString(ch + 1);
    param[2] = "";
    param[3] = "";
    String str = table.getValueAt(ch, colDescription).toString();
    if (str.length() > 0 && !str.substring(0, 1).equalsIgnoreCase("`")) {
      param[3] = str;
    }
    return param;
  }

  /**
   * Same disconnection as clearConnections, limited to the selected rows including selectedMaxRow.
   */
  public void clearSelected() {
    for (int i = selectedMinRow; i <= selectedMaxRow; i++) {
      int stm = table.getValueAt(i, colStrm).hashCode() - 1;
      int ts = table.getValueAt(i, colTS).hashCode();
      if (stm >= 0) {
        Mux.crossTable.clearIFdescription(stm, ts);
        Mux.crossTable.slots[stm][ts] = 0;
        Mux.crossTable.chans[stm][ts] = 0;
        table.setValueAt(0, i, colStrm);
        table.setValueAt(0, i, colTS);
      }
    }
    Mux.crossTable.updateIFDescriptions();
  }

  /**
   * The channel column gets the connect menu, the stream and time-slot columns get no menu, and
   * any other column gets the fill menu.
   */
  public void maybeShowPopup(MouseEvent e) {
    if (e.isPopupTrigger()) {
      if (selectedCol == colChan) popupConnect.show(e.getComponent(),
                                e.getX(), e.getY());
      else if (selectedCol != colStrm && selectedCol != colTS)
        popupFill.show(e.getComponent(),
                       e.getX(), e.getY());
    }
  }


  /**
   * Copies the first selected row's value down the selected rows of the same column. The channel
   * column is never filled.
   */
  public void fillSelected() {
    if (selectedCol != colChan) {
      Object o = table.getValueAt(selectedMinRow, selectedCol);
      for (int i = selectedMinRow; i <= selectedMaxRow; i++)
        table.setValueAt(o, i, selectedCol);
    }
  }

  public void showConnection() {
    showConnectionOnTable(colChan, colStrm, colTS);
  }

  /**
   * Records this slot and the channel row at [stream-1][timeslot] in the cross table for every
   * connected channel. Rows with stream 0 leave the table untouched.
   */
  public void connectIF(int i) {
    int ts, strm;
    for (int j = 0; j < chNum; j++) {
      strm = table.getValueAt(j, colStrm).hashCode();
      ts = table.getValueAt(j, colTS).hashCode();
      if (strm != 0) Mux.crossTable.slots[strm - 1][ts] = slotNum;
      if (strm != 0) Mux.crossTable.chans[strm - 1][ts] = j;
    }
  }

  /**
   * CAS marks are refreshed through Rack before descriptions and the displayed streams are
   * redrawn, so the redraw sees the new pair.
   */
  public void selectStreams_actionPerformed(ActionEvent e) {
    selectedStrm = selectStreams.getSelectedIndex();
    Rack.setCasInCross();
    Mux.crossTable.updateIFDescriptions();
    displayStrmsInCrossTable();
  }

  /**
   * The subclass applies the type first. Then every component in the transmit and receive panels
   * is switched according to whether the index is 3.
   */
  public void signalingType_actionPerformed(ActionEvent e) {
    int type = signalingType.getSelectedIndex();
    setSignaling(type);
    Mux.setEnDisabledAll(upperWestPanel.getComponents(),type==3);
    Mux.setEnDisabledAll(upperEastPanel.getComponents(),type==3);
  }

  /**
   * Header byte cfgBase+32 holds the board id; only the low 8 bits of id are stored.
   */
  public void setCfgBoardId(int id) {
    byte b[] = new byte[1];
    b[0] = (byte) id;
    Mux.putBytesInCfg(b, 32 + cfgBase);
  }

  public int getCfgBoardId() {
    byte b[] = Mux.getBytesFromCfg(32 + cfgBase, 1);
    return (Mux.B2I(b[0]));
  }

  /**
   * Header byte cfgBase+33, low 8 bits only.
   */
  public void setCfgBoardVer(int id) {
    byte b[] = new byte[1];
    b[0] = (byte) id;
    Mux.putBytesInCfg(b, 33 + cfgBase);
  }

  public int getCfgBoardVer() {
    byte b[] = Mux.getBytesFromCfg(33 + cfgBase, 1);
    return (Mux.B2I(b[0]));
  }

  /**
   * Stores the count at cfgBase+34 and also caches it in chNum, which sizes later records and
   * loops.
   */
  public void setCfgNumberOfChans(int n) {
    byte b[] = new byte[1];
    b[0] = (byte) n;
    Mux.putBytesInCfg(b, 34 + cfgBase);
    chNum = n;
  }

  /**
   * Reloads chNum from memory, replacing any cached value.
   */
  public int getCfgNumberOfChans() {
    byte b[] = Mux.getBytesFromCfg(34 + cfgBase, 1);
    chNum = Mux.B2I(b[0]);
    return chNum;
  }

  /**
   * Occupies cfgBase+35..39, ending just before the register area at cfgBase+40.
   */
  public void setCfgCommonCfg(byte ch, byte cl, byte casP, byte strm, byte reserve) {
    byte b[] = new byte[5];
    b[0] = ch;
    b[1] = cl;
    b[2] = casP;
    b[3] = strm;
    b[4] = reserve;
    Mux.putBytesInCfg(b, 35 + cfgBase);
  }

  public byte[] getCfgCommonCfg() {
    return (Mux.getBytesFromCfg(35 + cfgBase, 5));
  }

  /**
   * A 0xfe record is three bytes: marker, register code and one value, so start moves by 3. The
   * value is 0xe4 with codec loops ticked under Mux.ignorePass, and 0xe0 otherwise.
   */
  public void setCfgControlRegister() {
    byte b[] = new byte[3];
    int cmd;
    if (codecLoop.isSelected() && Mux.ignorePass) cmd = 0xe4;
    else cmd = 0xe0;
    b[0] = (byte) 0xfe;
    b[1] = (byte) 0x02;
    b[2] = (byte) cmd;
    Mux.putBytesInCfg(b, start);
    start += 3;
  }

  public void setCfgDirectionRegister(byte c) {
    byte b[] = new byte[3];
    b[0] = (byte) 0xfe;
    b[1] = (byte) 0x12;
    b[2] = c;
    Mux.putBytesInCfg(b, start);
    start += 3;
  }

  public void setCfgLatchRegister(byte c) {
    byte b[] = new byte[3];
    b[0] = (byte) 0xfe;
    b[1] = (byte) 0x0a;
    b[2] = c;
    Mux.putBytesInCfg(b, start);
    start += 3;
  }

  /**
   * A 0xfd record is marker, register code, then g at start+2. start advances by 2+chNum, so for 8
   * channels the next record begins 10 bytes later.
   */
  public void setCfgReceiveGainRegister(byte[] g) {
    byte[] b = new byte[2];
    b[0] = (byte) 0xfd;
    b[1] = (byte) 0x22;
    Mux.putBytesInCfg(b, start);
    Mux.putBytesInCfg(g, start + 2);
    start += 2 + chNum;
  }

  public void setCfgTransmitGainRegister(byte[] g) {
    byte[] b = new byte[2];
    b[0] = (byte) 0xfd;
    b[1] = (byte) 0x2a;
    Mux.putBytesInCfg(b, start);
    Mux.putBytesInCfg(g, start + 2);
    start += 2 + chNum;
  }

  public void setCfgReceiveTSRegister(byte[] g) {
    byte[] b = new byte[2];
    b[0] = (byte) 0xfd;
    b[1] = (byte) 0x4a;
    Mux.putBytesInCfg(b, start);
    Mux.putBytesInCfg(g, start + 2);
    start += 2 + chNum;
  }

  public void setCfgTransmitTSRegister(byte[] g) {
    byte[] b = new byte[2];
    b[0] = (byte) 0xfd;
    b[1] = (byte) 0x52;
    Mux.putBytesInCfg(b, start);
    Mux.putBytesInCfg(g, start + 2);
    start += 2 + chNum;
  }

  /**
   * Copies all ten byChanArr entries after an 0xfd 0x40 header and advances start by 2+chNum, as
   * the other 0xfd writers do.
   */
  public void setByChan (){
    byte[]b=new byte[10];
    int j;  
    for (j=0; j<10; j++) b[j] = (byte)byChanArr[j];
    Mux.putBytesInCfg(new byte[]{(byte) 0xfd, (byte) 0x40}, start);
    Mux.putBytesInCfg(b, start + 2);
    start += 2 + chNum;
  }
  
  /**
   * Same three-byte layout as setCfgDirectionRegister; the three balance writers differ only in
   * register code.
   */
  public void setCfgBalance1Register(byte c) {
    byte b[] = new byte[3];
    b[0] = (byte) 0xfe;
    b[1] = (byte) 0x32;
    b[2] = c;
    Mux.putBytesInCfg(b, start);
    start += 3;
  }

  public void setCfgBalance2Register(byte c) {
    byte b[] = new byte[3];
    b[0] = (byte) 0xfe;
    b[1] = (byte) 0x3a;
    b[2] = c;
    Mux.putBytesInCfg(b, start);
    start += 3;
  }

  public void setCfgBalance3Register(byte c) {
    byte b[] = new byte[3];
    b[0] = (byte) 0xfe;
    b[1] = (byte) 0x42;
    b[2] = c;
    Mux.putBytesInCfg(b, start);
    start += 3;
  }


  /**
   * i is the start of an 0xfd record. Its two header bytes are skipped, and only the first chNum
   * entries are replaced.
   */
  public void setByChanArr(int i) {
    for (int j = 0; j < chNum; j++)
      byChanArr[j] = Mux.B2I(Mux.cfgMem[i + 2 + j]);
  }

  // each channel byte: bit 7 = connected, bits 1-5 = time slot - 1, bit 0 = stream of the pair
  public void setStrmTs(int i, int pr) {
    // Example with pr 0: byte 0x87 has bit 7 set; (0x87>>1)&0x1f is 3, giving time slot 4; bit 0
    // is 1, giving stream 6. With pr 1 the streams become 7 or 8, and a byte without bit 7 stores
    // 0 for both.
    int ts, strm;
    for (int j = 0; j < chNum; j++) {
      if (( (Mux.cfgMem[i + 2 + j]) & 0x80) == 0) ts = strm = 0;
      else {
        ts = ((Mux.cfgMem[i + 2 + j] >> 1) & 0x1f) + 1;
        strm = ( (Mux.cfgMem[i + 2 + j]) & 0x01) + pr * 2 + 5;
      }
      table.setValueAt(ts, j, colTS);
      table.setValueAt(strm, j, colStrm);
    }
  }

  public byte sendAndReceiveCodec(byte slot, byte chan, byte cmd, byte param) {
    byte answ = 0;
    return answ;
  }

  /**
   * Only an empty or backtick-prefixed description is replaced; any other text stays.
   */
  public void changeDescription(int ch, String des) {
    String str = table.getValueAt(ch, colDescription).toString();
    if (str.length() == 0 || str.substring(0, 1).equalsIgnoreCase("`"))
      table.setValueAt(des, ch, colDescription);
  }

  /**
   * Refreshes the cross-table description for every connected channel; rows with stream 0 are
   * skipped.
   */
  public void trackDescriptions() {
    int ts, strm;
    for (int j = 0; j < chNum; j++) {
      strm = table.getValueAt(j, colStrm).hashCode();
      ts = table.getValueAt(j, colTS).hashCode();
      if (strm != 0) Mux.crossTable.putIFdescription(strm - 1, ts);
    }
  }
  
  /**
   * Opens the per-channel signaling dialog. Disabling the rest of the window is queued with
   * invokeLater, while the dialog itself is built at once in this handler.
   */
  class AnalogBoard_byChan_actionAdapter implements
  java.awt.event.ActionListener {
  public void actionPerformed(ActionEvent e) {
    SwingUtilities.invokeLater(new Runnable(){
      public void run(){
        Mux.components.clear();
        Mux.setDisabledAll(Mux.crossTable.getComponents());
        Mux.setDisabledAll(Mux.rack.getComponents());
        Mux.setDisabledAll(Mux.splitPane.getComponents());
        // Visible slot 0 means no board frame is shown, so only the rack, cross table and split
        // pane get disabled.
        if (Rack.visibleSlot!=0 && Rack.sButton[Rack.visibleSlot-1].boardFrame!=null)
          Mux.setDisabledAll(Rack.sButton[Rack.visibleSlot-1].anyBoard.getComponents());
      }
    });
    byChanPanel = new JPanel();
    resetByChanButton = new JButton("Reset");
    closeByChanButton = new JButton("Close");
    byChanSouthButtonPane = new JPanel();
    byChanCenterButtonPane = new JPanel();
    byChanTable = new JTable();
    // With column reordering off, view indexes equal the model indexes that results() and the
    // close handler use.
    byChanTable.getTableHeader().setReorderingAllowed(false);
    byChanCenterButtonPane.setLayout(new BorderLayout());
    byChanSouthButtonPane.setLayout(new BoxLayout(byChanSouthButtonPane,
                                              BoxLayout.LINE_AXIS));
    byChanSouthButtonPane.add(resetByChanButton);
    byChanSouthButtonPane.add(
        new JSeparator(JSeparator.VERTICAL));
    byChanSouthButtonPane.add(closeByChanButton);
    byChanSouthButtonPane.setBorder(BorderFactory.
                                createEmptyBorder(5, 5, 5, 5));
    closeByChanButton.addActionListener(new AnyBoard_closeByChanButton_actionAdapter());
    resetByChanButton.addActionListener(new AnyBoard_resetByChanButton_actionAdapter());
    byChanFrame = new JInternalFrame();
    byChanFrame.setTitle("Set signalling bits by channel");
    byChanFrame.setFrameIcon(null);
    TableModel myByChanModel = new ByChannelModel();
    byChanTable.setModel(myByChanModel);
    // Fills result columns 5 and 9 before the listener exists.
    results();
                
    // Any flag edit reruns results(). results() writes only columns 5 and 9, and the model fires
    // no event for those, so this listener does not call itself again.
    byChanTable.getModel().addTableModelListener(new TableModelListener(){
    public void tableChanged(TableModelEvent e) {
      results();
      byChanTable.repaint();
      }
    });

      // Widths are set by model index; the two text result columns, 5 and 9, are the widest.
      byChanTable.getColumnModel().getColumn(0).setPreferredWidth(35);
      byChanTable.getColumnModel().getColumn(1).setPreferredWidth(45);
      byChanTable.getColumnModel().getColumn(2).setPreferredWidth(45);
      byChanTable.getColumnModel().getColumn(3).setPreferredWidth(45);
      byChanTable.getColumnModel().getColumn(4).setPreferredWidth(55);
      byChanTable.getColumnModel().getColumn(6).setPreferredWidth(45);
      byChanTable.getColumnModel().getColumn(7).setPreferredWidth(45);
      byChanTable.getColumnModel().getColumn(8).setPreferredWidth(55);
      byChanTable.getColumnModel().getColumn(5).setPreferredWidth(120);
      byChanTable.getColumnModel().getColumn(9).setPreferredWidth(100);
    byChanCenterButtonPane.add(byChanTable.getTableHeader(),BorderLayout.PAGE_START);
    byChanCenterButtonPane.add(byChanTable, BorderLayout.CENTER);
    byChanPanel.setLayout(new BorderLayout());
    byChanPanel.add(byChanCenterButtonPane, BorderLayout.CENTER);
    byChanPanel.add(byChanSouthButtonPane, BorderLayout.SOUTH);

    byChanFrame.getContentPane().add(byChanPanel);
    byChanFrame.pack();
    // Centers the dialog on the desktop using its packed size.
    byChanFrame.setLocation((Mux.desktopFrameSize.width-
                              byChanFrame.getSize().width)/2,
                             (Mux.desktopFrameSize.height-
                              byChanFrame.getSize().height)/2);
    Mux.desktopPane.add(byChanFrame);
    byChanFrame.setVisible(true);
    }
    class AnyBoard_closeByChanButton_actionAdapter implements
        java.awt.event.ActionListener {
      public void actionPerformed(ActionEvent e) {
        // Packs the seven flag checkboxes back into one byte per channel, the inverse of the
        // ByChannelModel constructor. For example, !a Tx plus a><b Rx gives 16|32 = 48.
        for (int i=0; i<chNum;i++) byChanArr[i]=
                                                (byChanTable.getValueAt(i,
            1).toString().equals("true")?16:0)|
                                                (byChanTable.getValueAt(i,
            2).toString().equals("true")?8:0)|
                                                (byChanTable.getValueAt(i,
            3).toString().equals("true")?4:0)|
                                                (byChanTable.getValueAt(i,
            4).toString().equals("true")?2:0)|
                                                (byChanTable.getValueAt(i,
            6).toString().equals("true")?128:0)|
                                                (byChanTable.getValueAt(i,
            7).toString().equals("true")?64:0)|
                                                (byChanTable.getValueAt(i,
            8).toString().equals("true")?32:0);
        // Re-enabling is queued on the event thread, as the disabling was when the dialog opened.
        SwingUtilities.invokeLater(new Runnable(){
            public void run(){
                Mux.setEnabledAll();
          }
        });
        // After the frame is disposed, byChanPanel and byChanFrame are null, so they must be
        // rebuilt by the By Channel handler before any further use.
        ClearCfg.removeComp(byChanPanel.getComponents());
        byChanPanel.removeAll();
        byChanPanel=null;
        ClearCfg.removeComp(byChanFrame.getComponents());
        byChanFrame.removeAll();
        byChanFrame.dispose();
        byChanFrame=null;
        System.gc();
      }
    }
    class AnyBoard_resetByChanButton_actionAdapter implements
        java.awt.event.ActionListener {
      /**
       * Each setValueAt on a flag column fires a model event that already reruns results();
       * results() is also called once directly at the end.
       */
      public void actionPerformed(ActionEvent e) {
        for (int i=0; i<chNum;i++) {
          byChanTable.setValueAt(false,i,1);
          byChanTable.setValueAt(false,i,2);
          byChanTable.setValueAt(false,i,3);
          byChanTable.setValueAt(false,i,4);
          byChanTable.setValueAt(false,i,6);
          byChanTable.setValueAt(false,i,7);
          byChanTable.setValueAt(false,i,8);
        }
        results();
      }
    }
  }

  /**
   * results() needs byChanTable to exist when this fires.
   */
  class Result_actionAdapter implements java.awt.event.ActionListener {
    public void actionPerformed(ActionEvent e) {
      results();
    }
  }
  
  /**
   * A fixed "1" or "0" is returned as is, or inverted when byCh is "true". Any other bit is a name
   * followed by its active state in parentheses, inverted by byCh: name X, active "1", byCh "true"
   * gives "X(0)". Returns an empty string when no rule matches.
   */
  public String txResultItem (String bit, String active, String byCh){
    if (bit.equals("1")) if (byCh.equals("true")) return "0"; else return "1";
    if (bit.equals("0")) if (byCh.equals("true")) return "1"; else return "0";
    if (active.equals("1")) if (byCh.equals("true")) return bit+"(0)"; else return bit+"(1)";
    if (active.equals("0")) if (byCh.equals("true")) return bit+"(1)"; else return bit+"(0)";
    return "";
  }
  
  /**
   * Uses only the text after the last space, or the whole text when there is none. "Off" passes
   * through; any other name gets its active state, inverted when byCh is "true".
   */
  public String rxResultItem (String bit, String active, String byCh){
    int i=bit.lastIndexOf(" ")+1;
    bit=bit.substring(i);
    if (bit.equals("Off")) return "Off";
    if (active.equals("1")) if (byCh.equals("true")) return bit+"(0)"; else return bit+"(1)";
    if (active.equals("0")) if (byCh.equals("true")) return bit+"(1)"; else return bit+"(0)";
    return "";
  }
  
  /**
   * Recomputes columns 5 and 9 for every channel row.
   */
  public void results(){
    setActiveStates();
    String sta,stb,st,sra,srb,sr,inva,invb;
    for (int i=0; i<chNum;i++){
      // With the Tx swap flag set, the a position carries bit B and the b position carries bit A.
      // Each position keeps its own inversion box, so !a Tx (column 1) applies to bit B.
      if (byChanTable.getValueAt(i,4).toString().equals("true")) {
        inva = byChanTable.getValueAt(i,2).toString();
        invb = byChanTable.getValueAt(i,1).toString();
      }
      else {
        inva = byChanTable.getValueAt(i,1).toString();
        invb = byChanTable.getValueAt(i,2).toString();
      }
      
      sta = txResultItem(bitATx.getSelectedItem().toString(),ainva,inva);
      stb = txResultItem(bitBTx.getSelectedItem().toString(),ainvb,invb);
      st = (byChanTable.getValueAt(i,4).toString().equals("true")? stb+","+sta: sta+","+stb);
      // Bit C's active state is its own value, so a fixed 0 or 1 is inverted by !c Tx. Bit D is
      // never inverted.
      st+=","+txResultItem(bitCTx.getSelectedItem().toString(),bitCTx.getSelectedItem().toString(),byChanTable.getValueAt(i,3).toString());
      st+=","+txResultItem(bitDTx.getSelectedItem().toString(),bitDTx.getSelectedItem().toString(),"false");
      byChanTable.setValueAt(st,i,5);
  
      if (byChanTable.getValueAt(i,8).toString().equals("true")){
        inva = byChanTable.getValueAt(i,7).toString();
        invb = byChanTable.getValueAt(i,6).toString();
      }
      else {
        inva = byChanTable.getValueAt(i,6).toString();
        invb = byChanTable.getValueAt(i,7).toString();
      }
      // When bit2Rx has items, two receive sources are used. Otherwise the single bit1Rx choice
      // drives a if its text starts with "a" in any case, and b if not; the other bit reads Off.
      if (bit2Rx.getItemCount() > 0){
        sra = rxResultItem(bit1Rx.getSelectedItem().toString(), ainvar, inva);
        srb = rxResultItem(bit2Rx.getSelectedItem().toString(), ainvbr, invb);
      }
      else {
        if (bit1Rx.getSelectedItem().toString().substring(0,1).equalsIgnoreCase("a")){
          sra = rxResultItem(bit1Rx.getSelectedItem().toString(), ainvar, inva);
          srb="Off";
        }
        else {
          sra="Off";
          srb = rxResultItem(bit1Rx.getSelectedItem().toString(), ainvbr, invb);
        }
      }
      // Mirrors the transmit swap: with a><b Rx set, !a Rx (column 6) applies to the b source,
      // which is shown first.
      sr = (byChanTable.getValueAt(i,8).toString().equals("true")? srb+","+sra : sra+","+srb);
      byChanTable.setValueAt(sr,i,9);
    }
  }
  /**
   * Holds ten columns per channel: a 1-based channel number, Boolean flags in columns 1-4 and 6-8
   * decoded from byChanArr, and text filled by results() in columns 5 and 9.
   */
  class ByChannelModel extends AbstractTableModel {
      public String columnNames[];
      public Object data[][];

      ByChannelModel() {
       // Captures chNum and byChanArr when the dialog opens; later changes to either do not reach
       // the model.
       data = new Object[chNum][10];
        columnNames = new String[]{
             "Ch #", "!a tTx","!b Tx", "!c Tx", "a><b Tx", "a,b,c,d Tx","!a Rx","!b Rx", "a><b Rx", "a,b Rx"};
        for (int i=0;i<chNum;i++) {
          data[i][0] = i+1;
          data[i][1] = ((byChanArr[i]&0x10)!=0);         
          data[i][2] = ((byChanArr[i]&0x08)!=0); 
          data[i][3] = ((byChanArr[i]&0x04)!=0);         
          data[i][4] = ((byChanArr[i]&0x02)!=0);         
          data[i][5] = "";         
          data[i][6] = ((byChanArr[i]&0x80)!=0);                
          data[i][7] = ((byChanArr[i]&0x40)!=0);
          data[i][8] = ((byChanArr[i]&0x20)!=0);
          data[i][9] = "";
        }
      }

      public String getColumnName(int col) {
        return columnNames[col];
      }

      /**
       * The channel number and the two result columns are read-only.
       */
      public boolean isCellEditable(int row, int col) {
        return (col!=5)&(col!=9)&(col!=0);
      }

      public void setValueAt(Object value, int row, int col) {
        data[row][col] = value;
                                            
        // Columns 0, 5 and 9 fire no change event, which keeps results() from re-triggering the
        // table listener.
        if ((col!=5)&(col!=9)&(col!=0)) fireTableCellUpdated(row, col);
      }

      public int getRowCount() {
        return data.length;
      }

      public int getColumnCount() {
        return columnNames.length;
      }

      /**
       * The class is taken from row 0, so flag columns report Boolean and render as checkboxes;
       * this needs at least one row.
       */
      public Class getColumnClass(int c) {
        return getValueAt(0, c).getClass();
      }

      public Object getValueAt(int row, int col) {
        return data[row][col];
      }
    }
}
