/*
 * Displays and stores the setup of four conference bridges with three channels each, twelve
 * channels in all. Channel index ch maps to table row ch % 3 and to column group ch / 3, and each
 * group holds four columns. The sliders and table cells are only the editing view. applyFunction
 * packs gains and stream/TS assignments into this slot's block of Mux.cfgMem, and reloadFunction
 * unpacks that block and then calls connectIF. connectIF, clearConnections, clearSelected and
 * setFromCross keep the table's Strm/TS cells and Mux.crossTable agreeing.
 */
package interfaces;

import common.BoardRender;
import common.Digital4MBoard;
import common.GetSelectedRender;
import common.IntStringClass;
import common.InterfaceTableModel;
import common.Mux;
import common.Rack;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.text.MaskFormatter;

public class Confr extends Digital4MBoard {
  public static final String  boardName = "Confr";
  public static final int     boardId = 0x81;         // 129
  public static final int     version = 0;

  int                 selectedPort = 0;
  JPanel              allPanes = new JPanel();
  JPanel[]            cfgPanes = new JPanel[4];
  /**
   * Indexed [bridge][channel]; each slider holds a step from 0 to 3, shown through the shared
   * label table as 0, -6, -12 or -18 dBm.
   */
  JSlider[][]         cfgGain = new JSlider[4][3];
  JPanel[][]          gainPane = new JPanel[4][3];
  JPanel[]            gainBridge = new JPanel[4];
  int[]               prevSelectedStream = new int[2];

  public Confr() {
    streamsToAttachBoard();
    allPanes.setLayout(new BoxLayout(allPanes, BoxLayout.LINE_AXIS));
    allPanes.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    selectedStrm = 0;
    selectStreams.addActionListener(new El4xe1_selectStreams_actionAdapter());
    MaskFormatter cfgFormat = null;
    try {
      cfgFormat = new MaskFormatter("HHHH");
    } catch (ParseException pe) {}
    // One label table serves all twelve sliders; its keys 0 to 3 must match the slider range so
    // that every snap position has a label.
    Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
    JLabel l1 = new JLabel("( 0 dBm)");
    labelTable.put(new Integer(0), l1);
    JLabel l2 = new JLabel("(-6 dBm)");
    labelTable.put(new Integer(1), l2);
    JLabel l3 = new JLabel("(-12 dBm)");
    labelTable.put(new Integer(2), l3);
    JLabel l4 = new JLabel("(-18 dBm)");
    labelTable.put(new Integer(3), l4);
    for (int i = 0; i < 4; i++) {
      cfgPanes[i] = new JPanel();
      cfgPanes[i].setLayout(new BoxLayout(cfgPanes[i], BoxLayout.Y_AXIS));
      gainBridge[i] = new JPanel();
      gainBridge[i].setLayout(new BoxLayout(gainBridge[i], BoxLayout.X_AXIS));
      gainBridge[i].setBorder(BorderFactory.createTitledBorder("Conference Bridge " + (i + 1)));
      for (int j = 0; j < 3; j++) {
        gainPane[i][j] = new JPanel();
        gainPane[i][j].setLayout(new BoxLayout(gainPane[i][j], BoxLayout.Y_AXIS));
        JLabel lb = new JLabel("Ch " + (j + 1) + " Tx gain");
        lb.setAlignmentX(0.5f);
        gainPane[i][j].add(lb);
        // With setInverted on a vertical slider, the minimum 0 (0 dBm) sits at the top and 3 (-18
        // dBm) at the bottom.
        cfgGain[i][j] = new JSlider(JSlider.VERTICAL, 0, 3, 0);
        cfgGain[i][j].setMajorTickSpacing(1);
        cfgGain[i][j].setMinorTickSpacing(1);
        cfgGain[i][j].setPaintTicks(true);
        cfgGain[i][j].setLabelTable(labelTable);
        cfgGain[i][j].setPaintLabels(true);
        cfgGain[i][j].setSnapToTicks(true);
        cfgGain[i][j].setInverted(true);
        gainPane[i][j].add(cfgGain[i][j]);
        gainBridge[i].add(gainPane[i][j]);
      }
      cfgPanes[i].add(gainBridge[i]);
      allPanes.add(cfgPanes[i], BorderLayout.CENTER);
      allPanes.add(new JSeparator(JSeparator.VERTICAL));
    }
    northButtonPane.setLayout(new BorderLayout());
    northButtonPane.add(selectStreams, BorderLayout.NORTH);
    northButtonPane.add(allPanes, BorderLayout.CENTER);
    // The model has to be set before the width and renderer loops below, because they index
    // columns up to 15 and those exist only in the 16-column model.
    table.setModel(new ConfrModel(this));
    if (Mux.screenSize.height < 1024) {
      table.setRowHeight(Mux.fontHeight + 2);
      sendButton.setMargin(new Insets(0, 10, 0, 10));
      alarmButton.setMargin(new Insets(0, 10, 0, 10));
      southButtonPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    }
    tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
    tableContainer.add(table, BorderLayout.CENTER);
    // each bridge occupies a group of 4 columns (Ch, Description, Strm, TS) and 3 rows
    for (int i = 0; i < 4; i++) {
      table.getColumnModel().getColumn(i * 4).setPreferredWidth(15);
      table.getColumnModel().getColumn(i * 4 + 1).setPreferredWidth(130);
      table.getColumnModel().getColumn(i * 4 + 2).setPreferredWidth(30);
      table.getColumnModel().getColumn(i * 4 + 3).setPreferredWidth(25);
    }
    // colChan, colDescription, colStrm and colTS act as offsets inside the first group, and +4, +8
    // and +12 select bridges 2 to 4; every BoardRender gets the Strm column of its own group.
    table.getColumnModel().getColumn(colChan).setCellRenderer(new GetSelectedRender());
    table.getColumnModel().getColumn(colDescription).setCellRenderer(new BoardRender(table, colStrm, false, false));
    table.getColumnModel().getColumn(colStrm).setCellRenderer(new BoardRender(table, colStrm, true, false));
    table.getColumnModel().getColumn(colTS).setCellRenderer(new BoardRender(table, colStrm, true, false));
    table.getColumnModel().getColumn(colChan + 4).setCellRenderer(new GetSelectedRender());
    table.getColumnModel().getColumn(colDescription + 4).setCellRenderer(
        new BoardRender(table, colStrm + 4, false, false));
    table.getColumnModel().getColumn(colStrm + 4).setCellRenderer(
        new BoardRender(table, colStrm + 4, true, false));
    table.getColumnModel().getColumn(colTS + 4).setCellRenderer(
        new BoardRender(table, colStrm + 4, true, false));
    table.getColumnModel().getColumn(colChan + 8).setCellRenderer(new GetSelectedRender());
    table.getColumnModel().getColumn(colDescription + 8).setCellRenderer(
        new BoardRender(table, colStrm + 8, false, false));
    table.getColumnModel().getColumn(colStrm + 8).setCellRenderer(
        new BoardRender(table, colStrm + 8, true, false));
    table.getColumnModel().getColumn(colTS + 8).setCellRenderer(
        new BoardRender(table, colStrm + 8, true, false));
    table.getColumnModel().getColumn(colChan + 12).setCellRenderer(new GetSelectedRender());
    table.getColumnModel().getColumn(colDescription + 12).setCellRenderer(
        new BoardRender(table, colStrm + 12, false, false));
    table.getColumnModel().getColumn(colStrm + 12).setCellRenderer(
        new BoardRender(table, colStrm + 12, true, false));
    table.getColumnModel().getColumn(colTS + 12).setCellRenderer(
        new BoardRender(table, colStrm + 12, true, false));
    setMouseListener();
    setSelection();
    // On any cell update this marks descriptions for tracking. When the edited column is a Strm
    // column, the stream selector stays enabled only if all twelve Strm cells are 0 and the
    // old-board and version flags are false.
    table.getModel().addTableModelListener(new TableModelListener() {
      public void tableChanged(TableModelEvent e) {
        if (e.getType() == TableModelEvent.UPDATE) {
          needTrack = true;
          int j = e.getColumn();
          if (j % 4 == colStrm) {
            boolean f = false;
            for (int k = 0; k < 12; k++)
              f |= table.getValueAt(k % 3, colStrm + (k / 3) * 4).hashCode() != 0;
            selectStreams.setEnabled(!f && !Mux.oldBoardsAction && !ver2 && !ver1);
          }
        }
      }
    });

    setLayout(new BorderLayout());
    add(northButtonPane, BorderLayout.NORTH);
    add(tableContainer, BorderLayout.CENTER);
    add(southButtonPane, BorderLayout.SOUTH);
    setComponentsListener(getComponents());
  }

  public void setCasInCross() {}

  /**
   * Streams are stored 1-based and 0 means unconnected, so a nonzero stream s records this slot
   * and the channel index at crossTable row s - 1, column ts.
   */
  public void connectIF(int strmNum) {
    for (int i = 0; i < 12; i++) {
      int strm = table.getValueAt(i % 3, colStrm + (i / 3) * 4).hashCode();
      int ts = table.getValueAt(i % 3, colTS + (i / 3) * 4).hashCode();
      if (strm != 0) {
        Mux.crossTable.slots[strm - 1][ts] = slotNum;
        Mux.crossTable.chans[strm - 1][ts] = i;
      }
    }
  }

  public void trackDescriptions() {
    for (int i = 0; i < 12; i++) {
      int strm = table.getValueAt(i % 3, colStrm + (i / 3) * 4).hashCode();
      int ts = table.getValueAt(i % 3, colTS + (i / 3) * 4).hashCode();
      if (strm != 0) Mux.crossTable.putIFdescription(strm - 1, ts);
    }
  }
  
  public String toString() {
    return boardName;
  }
  public String getFrameName() {
    // Each slot owns a 128-byte block, so slot 2 reads byte 2209; a nonzero byte there is shown as
    // the version number.
    String st = (Mux.cfgMem[2081 + (slotNum - 1) * 128] == 0) ? "4 Conference Bridges in" :
          "4 Conference Bridges (ver. " + Integer.toString(Mux.cfgMem[2081 + (slotNum - 1) * 128]) + ") in";
    return st;
  }
  public String getBoardName() {return boardName;}
  public int getBoardId() {return boardId;}

  public ImageIcon getIcon() {
    return new ImageIcon("resources/Confr.jpg");
  }
  /**
   * For example, ch = 4 in slot 3 gives "Cf-S3-P2-" followed by the description, or by "TS2" when
   * the description is empty or starts with a backquote.
   */
  public String getIFDescription(int ch) {
    String st = "Cf-S";
    st += Integer.toString(slotNum);
    st += "-P" + Integer.toString(ch / 3 + 1);
    String str = table.getValueAt(ch % 3, colDescription + (ch / 3) * 4).toString();
    if (str.length() > 0 && !str.substring(0, 1).equalsIgnoreCase("`")) st += "-" + str;
    else st += "-TS" + Integer.toString(ch % 3 + 1);
    return st;
  }
  public void setFromCross(int chan, int strmNum, int tsNum) {
    table.setValueAt(strmNum, chan % 3, colStrm + (chan / 3) * 4);
    table.setValueAt(tsNum, chan % 3, colTS + (chan / 3) * 4);
  }
  public void changeSelection(int row) {
    table.changeSelection(row % 3, colChan + (row / 3) * 4, false, false);
  }
  /**
   * Only empty descriptions or ones starting with a backquote are replaced, so text the user typed
   * survives.
   */
  public void changeDescription(int ch, String des) {
    String str = table.getValueAt(ch % 3, colDescription + (ch / 3) * 4).toString();
    if (str.length() == 0 || str.substring(0, 1).equalsIgnoreCase("`"))
      table.setValueAt(des, ch % 3, colDescription + (ch / 3) * 4);
  }

  /**
   * stm is the stored stream minus 1, so -1 marks an unconnected channel and leaves it alone.
   * Cross-table entries are cleared before the cells are zeroed, because the cells supply the
   * indices, and descriptions are refreshed once at the end.
   */
  public void clearConnections() {
    for (int i = 0; i < 12; i++) {
      int stm = table.getValueAt(i % 3, colStrm + (i / 3) * 4).hashCode() - 1;
      int ts = table.getValueAt(i % 3, colTS + (i / 3) * 4).hashCode();
      if (stm >= 0) {
        Mux.crossTable.clearIFdescription(stm, ts);
        Mux.crossTable.slots[stm][ts] = 0;
        Mux.crossTable.chans[stm][ts] = 0;
        table.setValueAt(0, i % 3, colStrm + (i / 3) * 4);
        table.setValueAt(0, i % 3, colTS + (i / 3) * 4);
      }
    }
    Mux.crossTable.updateIFDescriptions();
  }
  /**
   * Returns -1 unless the selection lies in a Ch column; otherwise it returns the number of
   * selected rows minus one, so rows 0 to 2 give 2.
   */
  public int getSelectedRange() {
    if (selectedCol % 4 != colChan) return -1;
    else
      return selectedMaxRow - selectedMinRow;
  }

  public int getIfBoardChannel(int rangeIndex) {
    // For example, selectedCol 9 (group 2), selectedMinRow 0 and rangeIndex 1 give 1 + 0 + 6 = 7.
    return rangeIndex + selectedMinRow + (selectedCol / 4) * 3;
  }
  public void showConnection() {
    // Acts only while the table has focus, so selection changes driven from the cross table do not
    // echo back.
    if (table.isFocusOwner()) {
      Rack.slotWhereMadeSelection = slotNum;
      Mux.crossTable.clearSel(0);
      Mux.crossTable.clearSel(1);
      if (selectedCol % 4 == colChan) {
        int stm = table.getValueAt(selectedMinRow, colStrm + (selectedCol / 4) * 4).hashCode();
        if (stm != 0) {
          int ts = table.getValueAt(selectedMinRow, colTS + (selectedCol / 4) * 4).hashCode();
          // Stream parity picks the cross-table side: an odd stream gives 0 and an even one gives
          // 1. Stream 6 gives side 1 and displays stream index 5.
          int tabl = (stm % 2) ^ 1;
          Mux.crossTable.displayStream(tabl, stm - 1);
          Mux.crossTable.showConnectionFromIF(tabl, ts);
        }
      }
    }
  }
  public void applyFunction(int fromSlot) {
    // The slot's block is cleared first, so any byte not written below stays at its cleared value.
    clearMuxCfg(fromSlot);
    Mux.cfgMem[cfgBase] = -127;     // 0x81
    Mux.cfgMem[cfgBase + 1] = (byte) getRequiredVersion();
    Mux.cfgMem[cfgBase + 2] = 0;
    Mux.cfgMem[cfgBase + 34] = 12;
    Mux.cfgMem[cfgBase + 48] = (byte) selectStreams.getSelectedIndex();
    for (int b = 0; b < 4; b++) {
      int v1 = cfgGain[b][0].getValue(), v2 = cfgGain[b][1].getValue(), v3 = cfgGain[b][2].getValue();
      // Bridge b uses byte 60 - 2b for channel 1 in the low nibble and channel 2 in the high
      // nibble, and byte 59 - 2b for channel 3. With b = 1 and gains 2, 3, 1, byte 58 becomes 50
      // and byte 57 becomes 1.
      Mux.cfgMem[cfgBase + 60 - b * 2] = (byte) (v1 + v2 * 16);
      Mux.cfgMem[cfgBase + 60 - b * 2 - 1] = (byte) v3;
    }
    // The 64-byte timeslot map is zeroed first, since 0 marks a free slot and only connected
    // channels are written below.
    for (int ts = 0; ts < 64; ts++) Mux.cfgMem[cfgBase + 64 + ts] = 0;
    for (int ch = 0; ch < 12; ch++) {
      int s = table.getValueAt(ch % 3, colStrm + (ch / 3) * 4).hashCode();
      int t = table.getValueAt(ch % 3, colTS + (ch / 3) * 4).hashCode();
      if (t != 0) {
        // Odd streams map to entries 0 to 31 and even streams to 32 to 63, and the entry stores ch
        // + 1. For example s = 6, t = 5, ch = 4 gives entry 37 with value 5; a channel whose TS is
        // 0 is not written.
        int ts = t % 32 + ((s ^ 1) & 1) * 32;
        Mux.cfgMem[cfgBase + 64 + ts] = (byte) (ch + 1);
      }
    }
  }

  public void reloadFunction() {
    // The stored selector index passes through oldBoardActions, and the result drives both
    // selectedStrm and the combo box.
    int crossstrm = oldBoardActions(Mux.cfgMem[cfgBase + 48]);
    selectedStrm = crossstrm;
    selectStreams.setSelectedIndex(crossstrm);
    for (int b = 0; b < 4; b++) {
      // Gains are unpacked with the same nibble layout applyFunction writes, masked to 4 bits.
      cfgGain[b][0].setValue(Mux.cfgMem[cfgBase + 60 - b * 2] & 0xf);
      cfgGain[b][1].setValue(Mux.cfgMem[cfgBase + 60 - b * 2] >> 4 & 0xf);
      cfgGain[b][2].setValue(Mux.cfgMem[cfgBase + 60 - b * 2 - 1] & 0xf);
    }
    for (int ts = 0; ts < 64; ts++) {
      if (Mux.cfgMem[cfgBase + 64 + ts] == 0) continue;
      // The entry minus 1 gives the bridge by / 3 and the row by % 3. Entry 37 holding 5 with
      // crossstrm 0 gives bridge 1, row 1, stream 1 + 0 + 5 = 6 and TS 5, which matches the
      // applyFunction example.
      int prt = (Mux.B2I(Mux.cfgMem[cfgBase + 64 + ts]) - 1) / 3;
      int ch = Mux.cfgMem[cfgBase + 64 + ts];
      ch--;
      ch %= 3;
      table.setValueAt((ts >> 5) + crossstrm * 2 + 5, ch, colStrm + prt * 4);
      table.setValueAt(ts & 0x1f, ch, colTS + prt * 4);
    }
    // Registers the restored connections in Mux.crossTable; without this the table and the cross
    // table would disagree after a reload.
    connectIF(0);
  }

  public void alarmInit() {
    super.alarmInit();
  }

  public void processAlarms() {
    super.processAlarms();
  }
  public IntStringClass[] getSync() {
    return null;
  }
  /**
   * The entries are the bridge number, the channel number within it, an entry left null, and the
   * user description or "". For example, i = 5 gives "2" and "3".
   */
  public String[] getIFParams(int i) {
    String[] param = new String[4];
    param[0] = Integer.toString(i / 3 + 1);
    param[1] = Integer.toString(i % 3 + 1);
    param[3] = "";
    String str = table.getValueAt(i % 3, colDescription + (i / 3) * 4).toString();
    if (str.length() > 0 && !str.substring(0, 1).equalsIgnoreCase("`")) param[3] = str;
    return param;
  }
  public IntStringClass[] getAlarmTypes() {
    IntStringClass[] sb = new IntStringClass[4];
    for (int i = 0; i < 4; i++) {
      // Each slot reserves 16 alarm ids, so slot 3, P2 gives id 33.
      int prt = (slotNum - 1) * 16 + i;
      sb[i] = new IntStringClass(prt, "Slot " + Integer.toString(slotNum) + " P" + Integer.toString(i + 1));
    }
    return sb;
  }
  public void addDescriptions() {
    // The board id is recorded per slot so that ConfrModel restores these names only when the same
    // board type is in that slot again.
    Mux.descriptions.boardId[slotNum - 1] = boardId;
    for (int i = 0; i < 12; i++) {
      String st = table.getValueAt(i % 3, colDescription + (i / 3) * 4).toString().trim();
      if (st.length() > 0)
        Mux.descriptions.add(slotNum - 1, i, st);
    }
  }
  public void clearSelected() {
    // Works like clearConnections, but only over the selected rows of the selected bridge group.
    for (int i = selectedMinRow; i <= selectedMaxRow; i++) {
      int stm = table.getValueAt(i, colStrm + (selectedCol / 4) * 4).hashCode() - 1;
      int ts = table.getValueAt(i, colTS + (selectedCol / 4) * 4).hashCode();
      if (stm >= 0) {
        Mux.crossTable.clearIFdescription(stm, ts);
        Mux.crossTable.slots[stm][ts] = 0;
        Mux.crossTable.chans[stm][ts] = 0;
        table.setValueAt(0, i, colStrm + (selectedCol / 4) * 4);
        table.setValueAt(0, i, colTS + (selectedCol / 4) * 4);
      }
    }
    Mux.crossTable.updateIFDescriptions();
  }
  public void maybeShowPopup(MouseEvent e) {
    if (e.isPopupTrigger()) {
      // The connect popup belongs to Ch columns and the fill popup to Description columns; other
      // columns show nothing.
      if (selectedCol % 4 == colChan) popupConnect.show(e.getComponent(), e.getX(), e.getY());
      else if (selectedCol % 4 == colDescription)
        popupFill.show(e.getComponent(), e.getX(), e.getY());
    }
  }
  public void fillSelected() {
    // Copies the top selected cell down through the selected rows of the same column, except in Ch
    // columns.
    if (selectedCol % 4 != colChan) {
      Object o = table.getValueAt(selectedMinRow, selectedCol);
      for (int i = selectedMinRow; i <= selectedMaxRow; i++) table.setValueAt(o, i, selectedCol);
    }
  }
  class El4xe1_selectStreams_actionAdapter implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // Stores the new stream choice and redraws the cross table for it.
      selectedStrm = selectStreams.getSelectedIndex();
      displayStrmsInCrossTable();
    }
  }
  class ConfrModel extends InterfaceTableModel {
    Confr parent;
    ConfrModel(Confr _parent) {
      parent = _parent;
      columnNames = new String[]{"Ch", "Description", "Strm", "TS",
          "Ch", "Description", "Strm", "TS", "Ch", "Description", "Strm", "TS", "Ch", "Description", "Strm", "TS"};
      data = new Object[3][16];
      // Each group starts with Ch numbers 1 to 3, empty descriptions, and 0 in Strm and TS, which
      // means unconnected.
      for (int i = 0; i < 3; i++) {
        data[i][0] = i + 1;
        data[i][1] = "";
        data[i][2] = 0;
        data[i][3] = 0;
        data[i][4] = i + 1;
        data[i][5] = "";
        data[i][6] = 0;
        data[i][7] = 0;
        data[i][8] = i + 1;
        data[i][9] = "";
        data[i][10] = 0;
        data[i][11] = 0;
        data[i][12] = i + 1;
        data[i][13] = "";
        data[i][14] = 0;
        data[i][15] = 0;
      }
      // Saved names are restored only when the slot's recorded board id is this board's; entry
      // index j goes to row j % 3, column (j / 3) * 4 + 1.
      if (Mux.descriptions.boardId[parent.slotNum - 1] == boardId) {
        for (int i = 0; i < Mux.descriptions.list[parent.slotNum - 1].size(); i++) {
          int j = Mux.descriptions.getIndex(parent.slotNum - 1, i);
          if (j < 64) data[j % 3][(j / 3) * 4 + 1] =
              Mux.descriptions.getName(parent.slotNum - 1, i);
        }
      }
    }
    public boolean isReturnToolTip(int col) {
      if (col % 4 == parent.colDescription) return true;
      else return false;
    }
    public boolean isCellEditable(int row, int col) {
      // Only Description columns (remainder 1) accept edits; Strm and TS change only through
      // setValueAt calls from code.
      if (col % 4 != 1) return false;
      else return true;
    }
  }
}
