/*
 * Configures a rack board with two E1 ports of 31 channels each: a Swing panel edits per-port
 * settings and a 31-row, 8-column table maps each channel to a stream and timeslot. A channel
 * number 0..61 maps to table row ch % 31 and column block (ch / 31) * 4, so port 2 reuses port 1's
 * column offsets plus 4. Widget and table state flows into the shared Mux.crossTable through
 * connectIF and processCas, and into the Mux.cfgMem image through applyFunction; reloadFunction
 * decodes the same image back into the table and widgets. The streams combo selects a stream pair;
 * remote-control claims, CAS needs and NFAS bits are all indexed from that pair as selectedIndex *
 * 2 + 4 + port.
 */
package interfaces;

import common.AlarmRender;
import common.AnyBoard;
import common.Board4M;
import common.BoardRender;
import common.Digital4MBoard;
import common.GetSelectedRender;
import common.IntStringClass;
import common.InterfaceTableModel;
import common.Mux;
import common.NFASconnect;
import common.Rack;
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
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.text.MaskFormatter;

/**
 * Strm and TS cells hold Integer values, so the many table.getValueAt(...).hashCode() calls read
 * the stored int directly; a Strm of 0 means the channel is unconnected, and any other value is a
 * 1-based stream whose crossTable index is value - 1.
 */
public class E1x2 extends Digital4MBoard implements NFASconnect {
  public final static String boardName = "2xE1";
  public final static int boardId = 146;
  public final static int version = 0;
  static String portText = null;

  int selectedPort = 0;

  /**
   * Per-port settings captured from the widgets by connectIF and filled from cfgMem by
   * reloadFunction before being pushed back to the widgets; index 0 is port 1.
   */
  boolean rmtCtrlOnCfg[] = new boolean[2];
  boolean casOnCfg[] = {true, true};
  boolean portOnCfg[] = {true, true};
  int lineCodeCfg[] = new int[2];

  JPanel e1BankPane = new JPanel();
  JPanel[] e1BankPanes = new JPanel[2];
  JPanel farmecasPane[] = new JPanel[2]; // containing RmtCtrl & CAS
  JPanel nfasPane[] = new JPanel[2];
  JTextField[] portName = new JTextField[2];
  JCheckBox[] portOn = new JCheckBox[2];
  JComboBox[] hdb3AMI = new JComboBox[2];
  JCheckBox[] rmtCtrlOn = new JCheckBox[2];

  JCheckBox[] casOn = new JCheckBox[2];

  JFormattedTextField[] nfas = new JFormattedTextField[2];
  JCheckBox[] nfasCheck = new JCheckBox[2];

  int[] prevSelectedStream = new int[2];

  public E1x2() {
    MaskFormatter nfasFormat = null;
    try {
      // Five mask positions limited to the characters 0 and 1 give the 5-bit NFAS pattern that
      // applyFunction packs into one byte.
      nfasFormat = new MaskFormatter("#####");
    } catch (ParseException e) {}
    nfasFormat.setValidCharacters("01");
    streamsToAttachBoard();

	e1BankPane.setLayout(new BoxLayout(e1BankPane, BoxLayout.LINE_AXIS));
	e1BankPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
	// Starting at pair 0 keeps selectedStrm equal to the combo's index, which processRmtCtrl
	// relies on when releasing a previous remote-control claim.
	selectedStrm = 0;
	selectStreams.addActionListener(new El4xe1_selectStreams_actionAdapter());
	for (int i = 0; i < 2; i++) {
	  e1BankPanes[i] = new JPanel();
	  farmecasPane[i] = new JPanel();
	  nfasPane[i] = new JPanel();
	  e1BankPanes[i].setLayout(new BoxLayout(e1BankPanes[i], BoxLayout.Y_AXIS));
	  portName[i] = new JTextField(8);
	  portName[i].addFocusListener(new El4xe1_portName(i));
	  e1BankPanes[i].add(portName[i]);
	  e1BankPanes[i].add(Box.createVerticalStrut(0));
	  portOn[i] = new JCheckBox("Port On");
	  portOn[i].addActionListener(new PortOn_actionAdapter(i));
	  e1BankPanes[i].add(portOn[i]);
	  e1BankPanes[i].add(Box.createVerticalStrut(0));
	  hdb3AMI[i] = new JComboBox();
	  hdb3AMI[i].addItem("HDB3");
	  hdb3AMI[i].addItem("AMI");
	  e1BankPanes[i].add(hdb3AMI[i]);
	  e1BankPanes[i].add(Box.createVerticalStrut(0));
	  rmtCtrlOn[i] = new JCheckBox("Rmt Ctrl");
	  rmtCtrlOn[i].addActionListener(new RmtCtrlOn_actionAdapter(i));
	  rmtCtrlOn[i].setSelected(rmtCtrlOnCfg[i]);
	  farmecasPane[i].add(rmtCtrlOn[i]);
	  casOn[i] = new JCheckBox("CAS");
	  casOn[i].addActionListener(new CasOn_actionAdapter(i));
	  farmecasPane[i].add(casOn[i]);
	  e1BankPanes[i].add(farmecasPane[i]);
	  e1BankPanes[i].add(Box.createVerticalStrut(-5));

	  // A single MaskFormatter is shared by both NFAS fields; they stay disabled until remote
	  // control is enabled for that port in processRmtCtrl or reloadFunction.
	  nfas[i] = new JFormattedTextField(nfasFormat);
	  nfas[i].setValue("11111");
	  nfasCheck[i] = new JCheckBox("NFAS");
	  nfasPane[i].add(nfas[i]);
	  nfasPane[i].add(nfasCheck[i]);
	  nfasCheck[i].setEnabled(false);
	  nfas[i].setEnabled(false);
	  e1BankPanes[i].add(nfasPane[i]);
	  e1BankPane.add(e1BankPanes[i], BorderLayout.CENTER);
	  e1BankPane.add(new JSeparator(SwingConstants.VERTICAL));
	}

	northButtonPane.setLayout(new BorderLayout());
	northButtonPane.add(selectStreams, BorderLayout.NORTH);
	northButtonPane.add(e1BankPane, BorderLayout.CENTER);

	table.setModel(new E1x2Model(this));
	// On short screens rows and buttons are compacted so all 31 rows fit.
	if (Mux.screenSize.height < 1024) {
	  table.setRowHeight(Mux.fontHeight + 2);
	  sendButton.setMargin(new Insets(0, 10, 0, 10));
	  alarmButton.setMargin(new Insets(0, 10, 0, 10));
	  southButtonPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	}
	tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
	tableContainer.add(table, BorderLayout.CENTER);
	// Block i covers columns i*4 to i*4+3 (Ch, Description, Strm, TS), matching the model's column
	// names.
	for (int i = 0; i < 2; i++) {
	  table.getColumnModel().getColumn(i*4  ).setPreferredWidth(25);
	  table.getColumnModel().getColumn(i*4+1).setPreferredWidth(150);
	  table.getColumnModel().getColumn(i*4+2).setPreferredWidth(30);
	  table.getColumnModel().getColumn(i*4+3).setPreferredWidth(25);
	}
	table.getColumnModel().getColumn(colChan).setCellRenderer(new GetSelectedRender());
	table.getColumnModel().getColumn(colDescription).setCellRenderer(new BoardRender(table, colStrm, false, false));
	table.getColumnModel().getColumn(colStrm).setCellRenderer(new BoardRender(table, colStrm, true, false));
	table.getColumnModel().getColumn(colTS).setCellRenderer(new BoardRender(table, colStrm, true, false));

	// Port 2 renderers point at its own Strm column (colStrm + 4) so each block is drawn from its
	// own connection state.
	table.getColumnModel().getColumn(colChan     + 4).setCellRenderer(new GetSelectedRender());
	table.getColumnModel().getColumn(colDescription + 4).setCellRenderer(new BoardRender(table, colStrm + 4, false, false));
	table.getColumnModel().getColumn(colStrm     + 4).setCellRenderer(new BoardRender(table, colStrm + 4, true, false));
	table.getColumnModel().getColumn(colTS       + 4).setCellRenderer(new BoardRender(table, colStrm + 4, true, false));

	setMouseListener();
	setSelection();
	table.getModel().addTableModelListener(
	  new TableModelListener() {
      	public void tableChanged(TableModelEvent e) {
	  	  if (e.getType() == TableModelEvent.UPDATE) {
	    	needTrack = true;
	    	int j = e.getColumn();
        	if ((j % 4) == colStrm) {
				// stream selection is locked while any channel is connected
				boolean f = false;
		  		for (int k = 0; k < 62; k++) {
				  // k runs over all 62 channels; any nonzero Strm value sets f, which disables
				  // stream-pair changes until every channel is disconnected.
				  f |= table.getValueAt(k % 31, colStrm + (k / 31) * 4).hashCode() != 0;  
				}
				selectStreams.setEnabled(!f && !Mux.oldBoardsAction && !ver2 && !ver1);
	  		}
	      }
	    }
	  }
	);
	setLayout(new BorderLayout());
	add(northButtonPane, BorderLayout.NORTH);
	add(tableContainer, BorderLayout.CENTER);
	add(southButtonPane, BorderLayout.SOUTH);

	// Port names were saved by addDescriptions under keys 128 and up, separate from channel keys,
	// so they are restored here rather than in the table model.
	if (Mux.descriptions.boardId[slotNum - 1] == boardId) {
	  for (int i = 0; i < Mux.descriptions.list[slotNum - 1].size(); i++) {
		int j = Mux.descriptions.getIndex(slotNum - 1, i);
		if ((j > 127) & (j < 132)) {
		  portName[j - 128].setText(Mux.descriptions.getName(slotNum - 1, i));
		}
	  }
	}
    setComponentsListener(getComponents());
  }

  /**
   * Only port i's settings are copied, but the loop pushes every connected channel of both ports
   * into the cross table: stream index strm - 1 and timeslot ts record this slot and channel
   * number, and CAS on that stream follows the owning port's setting.
   */
  public void connectIF(int i) {
	rmtCtrlOnCfg[i] = rmtCtrlOn[i].isSelected();
	casOnCfg[i] = casOn[i].isSelected();
	portOnCfg[i] = portOn[i].isSelected();
	lineCodeCfg[i] = hdb3AMI[i].getSelectedIndex();
	for (int j = 0; j < 62; j++) {
	  int strm = table.getValueAt(j % 31, colStrm + (j / 31) * 4).hashCode();
	  int ts = table.getValueAt(j % 31, colTS + (j / 31) * 4).hashCode();
	  if (strm != 0) {
		Mux.crossTable.cas[strm - 1] = casOnCfg[j / 31];
		Mux.crossTable.slots[strm - 1][ts] = slotNum;
		Mux.crossTable.chans[strm - 1][ts] = j;
	  }
	}
  }

  /**
   * Refreshes the cross table's description for every connected channel, using the same strm - 1
   * indexing as connectIF.
   */
  public void trackDescriptions() {
	for (int j = 0; j < 62; j++) {
	  int strm = table.getValueAt(j % 31, colStrm + (j / 31) * 4).hashCode();
	  int ts = table.getValueAt(j % 31, colTS + (j / 31) * 4).hashCode();
	  if (strm != 0) {
		Mux.crossTable.putIFdescription(strm - 1, ts);
	  }
	}
  }

  public String toString() {
    return boardName;
  }

  /**
   * A zero byte omits the version; otherwise it is shown, e.g. 3 gives "2 Ports E1 (ver. 3) in".
   */
  public String getFrameName() {
    String st = Mux.cfgMem[2081+(slotNum-1)*128] == 0 ? "2 Ports E1 in" :
       "2 Ports E1" + " (ver. " + Integer.toString(Mux.cfgMem[2081+(slotNum-1)*128]) + ") in";
    return st;
  }
  public String getBoardName() {
    return boardName;
  }
  public ImageIcon getIcon() {
    return new ImageIcon("resources/2xE1.jpg");
  }

  /**
   * Example: slot 3, channel 40 with no port name and an empty description gives "E1-S3-P2-TS10",
   * since 40 / 31 = 1 selects P2 and 40 % 31 = 9 gives TS10.
   */
  public String getIFDescription(int ch) {
    String st = "E1-S" + Integer.toString(slotNum); // e.g. E1-S10-Office-TS10
    if (portName[ch / 31].getText().length() > 0) {
      st += "-" + portName[ch / 31].getText();
    } else {
      st += "-P" + Integer.toString(ch / 31 + 1);
    }
    String str = table.getValueAt(ch % 31, colDescription + (ch / 31) * 4).toString();
    // Descriptions starting with a backtick, such as the "`CAS" placeholder, are treated as
    // automatic and replaced by the timeslot label.
    if ((str.length() > 0) && !str.substring(0, 1).equalsIgnoreCase("`")) {
      st += "-" + str;
    } else {
      st += "-TS" + Integer.toString(ch % 31 + 1);
    }
    return st;
  }
  public void setFromCross(int ch, int stm, int ts) {
    table.setValueAt(stm, ch % 31, colStrm + ch / 31 * 4);
    table.setValueAt(ts, ch % 31, colTS + ch / 31 * 4);
  }
  public void changeSelection(int row) {
    table.changeSelection(row % 31, colChan + row / 31 * 4, false, false);
  }
  /**
   * Only empty or backtick-prefixed cells are overwritten, so text typed by the user is kept.
   */
  public void changeDescription(int ch, String des) {
    String str = table.getValueAt(ch % 31, colDescription + (ch / 31) * 4).toString();
    if ((str.length() == 0) || str.substring(0, 1).equalsIgnoreCase("`")) {
      table.setValueAt(des, ch % 31, colDescription + (ch / 31) * 4);
    }
  }
  /**
   * Stream values are read minus 1, so an unconnected channel gives -1 and is skipped.
   */
  public void clearConnections() {
    for (int i = 0; i < 62; i++) {
      int stm = table.getValueAt(i % 31, colStrm + i / 31 * 4).hashCode() - 1;
	  int ts = table.getValueAt(i % 31, colTS + i / 31 * 4).hashCode();
	  if (stm >= 0) { // It's the real stream
        Mux.crossTable.clearIFdescription(stm, ts);
        Mux.crossTable.slots[stm][ts] = 0;
		Mux.crossTable.chans[stm][ts] = 0;
        table.setValueAt(0, i % 31, colStrm + i / 31 * 4);
        table.setValueAt(0, i % 31, colTS + i / 31 * 4);
      }
    }
	for (int i = 0; i < 2; i++) {
	  // h is the crossTable index of the current pair's stream for port i; a port with remote
	  // control on drops its claim there.
	  int h = selectStreams.getSelectedIndex() * 2 + 4 + i;
	  if (rmtCtrlOn[i].isSelected()) {
    	Mux.crossTable.rmtCtrl[h] = 0;
      }
    }
    Mux.crossTable.updateIFDescriptions();
  }

  /**
   * Returns -1 unless the selection is in a Ch column; a single selected row gives 0, not 1.
   */
  public int getSelectedRange() {
    if ((selectedCol % 4) != colChan) {
      return -1;
    } else {
      return selectedMaxRow - selectedMinRow;
    }
  }
  /**
   * Example: selection in column 4 (port 2) starting at row 3, offset 2 gives 2 + 3 + 31 = 36.
   */
  public int getIfBoardChannel(int i) {
    return i + selectedMinRow + (selectedCol / 4) * 31;
  }

  /**
   * Acts only while the table owns focus, so selecting in the cross table cannot loop back into
   * this board.
   */
  public void showConnection() {
    if (table.isFocusOwner()) {
	  Rack.slotWhereMadeSelection = slotNum;
	  Mux.crossTable.clearSel(0);
	  Mux.crossTable.clearSel(1);
      if ((selectedCol % 4) == colChan) { // When user has selected Channel, show connection
        int stm = table.getValueAt(selectedMinRow, colStrm + (selectedCol / 4) * 4).hashCode();
        if (stm != 0) { // When this channel has stream, show stream and connection to other rack
          int ts = table.getValueAt(selectedMinRow, colTS + (selectedCol / 4) * 4).hashCode();
          // Odd streams show in cross table 0 and even streams in table 1, e.g. stream 5 gives (1)
          // ^ 1 = 0 and stream 6 gives 1.
          int tabl = (stm % 2) ^ 1;
          Mux.crossTable.displayStream(tabl, stm - 1);
          Mux.crossTable.showConnectionFromIF(tabl, ts);
        }
      }
    }
  }

  public void applyFunction(int fromSlot) {
	clearMuxCfg(fromSlot);

	// -110 is 146 as an unsigned byte, the same value as boardId.
	Mux.cfgMem[cfgBase] = -110; 									// 2xE1
	Mux.cfgMem[cfgBase+1] = (byte)getRequiredVersion();
	Mux.cfgMem[cfgBase+2] = 0; 										// type of ckt

	Mux.cfgMem[cfgBase + 34] = 62;									// on scroll bar
	Mux.cfgMem[cfgBase + 48] = (byte) selectStreams.getSelectedIndex(); // selected streams
	// The int constant reduces to a byte with 0x88 set; bit 0 marks remote control on port 1 and
	// bit 1 on port 2, which reloadFunction reads back.
	Mux.cfgMem[cfgBase + 46] = (byte) (0xffffff88 | (rmtCtrlOn[0].isSelected() ? 1 : 0) |
	  (rmtCtrlOn[1].isSelected() ? 2 : 0));

	// Seeding with both checkbox states and chaining the two calls yields per-stream CAS needs,
	// indexed by stream parity (odd 0, even 1), which are then written back to the port
	// checkboxes.
	boolean[] neededCas = isCASneeded(0, casOn[0].isSelected(), new boolean[] {casOn[0].isSelected(), casOn[1].isSelected()});
	neededCas = isCASneeded(1, casOn[1].isSelected(), neededCas);
	casOn[0].setSelected(neededCas[0]);
	casOn[1].setSelected(neededCas[1]);

    // Bits 0/1 mark ports off, bits 2/3 the line code index (0 HDB3, 1 AMI), bits 4/5 CAS off;
    // e.g. port 1 on with CAS, port 2 off without CAS, both HDB3 gives 2 | 32 = 34.
    Mux.cfgMem[cfgBase+60] = (byte)((!portOn[0].isSelected() ? 1 : 0) | (!portOn[1].isSelected() ? 2 : 0) |
	  (byte)(hdb3AMI[0].getSelectedIndex() << 2) | (byte)(hdb3AMI[1].getSelectedIndex() << 3) |
	  (!neededCas[0] ? 16 : 0) | (!neededCas[1] ? 32 : 0));

	// getSync returns null when both ports are off, leaving the sync byte 0.
	IntStringClass[] syncChoiceArr = getSync();
	int sh = 0;
	if (syncChoiceArr != null) {
	  for (int s = 0; s < syncChoiceArr.length; s++) {
		// Walking from the last choice while shifting left puts choice k at bit k; with two
		// choices where only the second matches the 16-bit value built from bytes 3944 (low) and
		// 3947 (high), sh ends as 2.
		sh <<= 1;
		if (syncChoiceArr[syncChoiceArr.length - s - 1].getData() ==
		    (Mux.B2I(Mux.cfgMem[3944]) + 256 * Mux.B2I(Mux.cfgMem[3947]))) {
		  sh |= 1;
		}
	  }
	}
    Mux.cfgMem[cfgBase + 59] = (byte)sh;

	for (int i = 0; i < 2; i++) {
	  int nfasValue = 0;
        String st = nfas[i].getValue().toString();
  	    // Each "0"/"1" character is shifted in most significant first, so "11010" gives 26.
  	    for (int j = 0; j < st.length(); j++) {
		  String digit = st.substring(j, j + 1);
		  int bit = Integer.parseInt(digit);
		  nfasValue <<= 1;
		  nfasValue |= bit;
		}
		if (portOn[i].isSelected() & rmtCtrlOn[i].isSelected()) {
		  // The pattern is stored inverted per pair and port, e.g. 26 ^ 0x1f = 5; only ports that
		  // are on and under remote control write NFAS data.
		  Mux.cfgMem[selectStreams.getSelectedIndex() * 2 + 3928 + 4 + i] = (byte)(nfasValue ^ 0x1f);
		  int k = 1 << (selectStreams.getSelectedIndex() * 2 + 4 + i);
		  // Bit selectedIndex*2+4+i of a 16-bit word split over bytes 3952 (low) and 3953 (high)
		  // is cleared when NFAS is checked and set otherwise; e.g. pair 2, port 2 uses bit 9, so
		  // checking clears bit 1 of byte 3953.
		  if (nfasCheck[i].isSelected()) {
			k ^= 0xffff;
			Mux.cfgMem[3952] &= (byte)k;
			Mux.cfgMem[3953] &= (byte)(k >> 8);
		  } else {
			Mux.cfgMem[3952] |= (byte)k;
			Mux.cfgMem[3953] |= (byte)(k >> 8);
		  }
		}
	}

	// The 64-byte timeslot map is cleared first so disconnected channels leave no old entries.
	for (int ts = 0; ts < 64; ts++) {
      Mux.cfgMem[cfgBase+64+ts] = 0;
	}
	for (int ch = 0; ch < 62; ch++) {
	  int s = table.getValueAt(ch % 31, colStrm + (ch / 31) * 4).hashCode();
	  int t = table.getValueAt(ch % 31, colTS + (ch / 31) * 4).hashCode();
	  if (t != 0) {
	      // Odd streams map to bytes 0..31 and even streams to 32..63; e.g. stream 6, TS 5 gives
	      // index 37, and channel 40 there stores 42.
	      int ts = t % 32 + (((s ^ 1) & 1) * 32);
	      // Port 2 stores ch + 2 (33..63) so that value >> 5 is 1 on reload, while port 1 stores
	      // 1..31, whose >> 5 is 0.
	      if (ch < 31) {
		    Mux.cfgMem[cfgBase + 64 + ts] = (byte)(1 + ch);
	      } else {
		    Mux.cfgMem[cfgBase + 64 + ts] = (byte)(2 + ch);
	      }
	   }
	}
  }

  public void reloadFunction() {
    // The stored pair index passes through oldBoardActions before being used as the combo index.
    int crossstrm = oldBoardActions(Mux.cfgMem[cfgBase + 48]);
	selectedStrm = crossstrm;
	selectStreams.setSelectedIndex(crossstrm);

    rmtCtrlOnCfg[0] = (Mux.cfgMem[cfgBase+46] &  1) != 0;
    rmtCtrlOnCfg[1] = (Mux.cfgMem[cfgBase+46] &  2) != 0;
    // CAS bits are stored as "off", so a clear bit means CAS on; the same holds for the port-off
    // bits below.
    casOnCfg[0] = (Mux.cfgMem[cfgBase+60] & 16) == 0;
    casOnCfg[1] = (Mux.cfgMem[cfgBase+60] & 32) == 0;
    lineCodeCfg[0] = (Mux.cfgMem[cfgBase+60] >> 2) & 1;
    lineCodeCfg[1] = (Mux.cfgMem[cfgBase+60] >> 3) & 1;
    portOnCfg[0] = (Mux.cfgMem[cfgBase+60] & 1) == 0;
    portOnCfg[1] = (Mux.cfgMem[cfgBase+60] & 2) == 0;

    for (int ts = 0; ts < 64; ts++) {
      if (Mux.cfgMem[cfgBase+64+ts] != 0) {
		// Reverses applyFunction's encoding: byte 42 gives port 1 (42 >> 5), channel 42 - 2 = 40,
		// row 40 % 31 = 9.
		int prt = Mux.cfgMem[cfgBase+64+ts] >> 5;
		int ch = Mux.cfgMem[cfgBase+64+ts];
		if (prt == 1) {
		  ch -= 2;
		} else {
		  ch -= 1;
		}
		ch %= 31;
		// Byte index 37 with pair 0 gives stream (37 >> 5) + 0 + 5 = 6 and TS 37 & 0x1f = 5, the
		// values applyFunction encoded.
		table.setValueAt((ts >> 5) + crossstrm * 2 + 5, ch, colStrm + prt * 4);
		table.setValueAt(ts & 0x001f, ch, colTS + prt * 4);
      }
	}
	for (int i = 0; i < 2; i++) {
	  rmtCtrlOn[i].setSelected(rmtCtrlOnCfg[i]);
	  casOn[i].setSelected(casOnCfg[i]);
	  hdb3AMI[i].setSelectedIndex(lineCodeCfg[i]);
	  portOn[i].setSelected(portOnCfg[i]);
      // "11111" is shown when the port is not both on and under remote control.
      String st = "11111";
	  if (portOn[i].isSelected() & rmtCtrlOn[i].isSelected()) {
	    Mux.crossTable.rmtCtrl[selectStreams.getSelectedIndex() * 2 + 4 + i] = slotNum * 16 + i;
		// & binds tighter than ^, so the stored bits are masked then inverted back, e.g. 5 gives
		// 26 and "11010"; shorter results are left-padded with zeros to five digits.
		st = Integer.toBinaryString(Mux.cfgMem[crossstrm * 2 + 3928 + 4 + i] & 0x1f ^ 0x1f);
		if (st.length() < 5) {
          String ss  = "00000".substring(st.length());
		  st = ss.concat(st);
		}
		// NFAS is checked when the port's bit in the 16-bit word is clear, the inverse of what
		// applyFunction stores.
		int k = (Mux.B2I(Mux.cfgMem[3952]) + 256 * Mux.B2I(Mux.cfgMem[3953])) >> (crossstrm * 2 + 4 + i);
		nfasCheck[i].setSelected((k & 1) == 0);
	  } else {
		nfasCheck[i].setSelected(false);
	  }
	  nfas[i].setValue(st);
	  nfasCheck[i].setEnabled(rmtCtrlOn[i].isSelected());
	  nfas[i].setEnabled(rmtCtrlOn[i].isSelected());
	  // Row 15 (channel 16) carries the "`CAS" placeholder while CAS is on; it is cleared only if
	  // it still holds exactly that placeholder, keeping user text.
	  if (casOnCfg[i]) {
	    table.setValueAt("`CAS", 15, colDescription + i * 4);
	  } else if ("`CAS".equals(table.getValueAt(15, colDescription + i * 4))) {
	    table.setValueAt("", 15, colDescription + i * 4);
	  }
    }
	// Pushes the reloaded connections of all 62 channels into the cross table; the settings arrays
	// are copied from the widgets for port 1 only.
	connectIF(0);
  }

  /**
   * Two narrow status columns, one per port, plus a wide label column; the 12 rows are labelled in
   * Alarm2xe1Model.
   */
  public void alarmInit() {
	alarmTable.setModel(new Alarm2xe1Model());
	for (int i = 0; i < 2; i++) {
	  alarmTable.getColumnModel().getColumn(i).setPreferredWidth(35);
	  alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
	}
	alarmTable.getColumnModel().getColumn(2).setPreferredWidth(185);
    super.alarmInit();
  }

  public void processAlarms() {
    super.processAlarms();
    // Rows 0..9 are cleared for both ports; rows 10 and 11 are always overwritten below.
    for (int i = 0;i < 2; i++) {
      for (int j = 0; j < 10; j++) {
        alarmTable.setValueAt("", j, i);
      }
    }
    for (int i = 0; i < 2; i ++) {
      // Each slot owns 64 alarm bytes and each port 16 of them, e.g. slot 2, port 2 starts at 64 +
      // 16 = 80.
      int b = (slotNum - 1) * 64 + i * 16;	// slotNum starts from 1 but i (alarms) from 0
      if (portOn[i].isSelected()) {
        // No signal hides every other indication except the two SES counters in rows 10 and 11.
        if ((Mux.alarmMem[b+4] & 0x80) != 0) { 		//No Signal
		  alarmTable.setValueAt("!", 0, i);
		} else {
		  // Counters are 16-bit with the high byte first, e.g. bytes 1 and 4 give 260.
		  alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+2]) + 256 * Mux.B2I(Mux.alarmMem[b+1]), 7, i);
		  if ((Mux.alarmMem[b+4] & 0x40) != 0) {	//Alarm Indication Signal
		    alarmTable.setValueAt("?", 1, i);
          }
          if ((Mux.alarmMem[b+4] & 0x20) != 0) {	//No Frames
		    alarmTable.setValueAt("!", 2, i);
		  } else {
		    // Slips and CRC counters are shown only when frames are present.
		    alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+9]), 6, i);
		    alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+6]) + 256 * Mux.B2I(Mux.alarmMem[b+5]), 8, i);
		    alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+8]) + 256 * Mux.B2I(Mux.alarmMem[b+7]), 9, i);
            if ((Mux.alarmMem[b+4] & 0x10) != 0) {
  			  alarmTable.setValueAt("?", 3, i);
			}
			if (casOn[i].isSelected()) {
     	      if ((Mux.alarmMem[b+4] & 8) != 0) { 		//Non CAS Frames
		        alarmTable.setValueAt("!", 4, i);
		      } else if (((Mux.alarmMem[b+4] & 4) != 0) & ((Mux.alarmMem[b+4] & 0x10) == 0) ) {
		  		alarmTable.setValueAt("?", 5, i);
		  	  }
			}
		  }
		}
	  } else {
		alarmTable.setValueAt("Off", 0, i);
	  }
	  // SES counters are written whether the port is on or off.
	  alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+14]), 10, i);
	  alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+15]), 11, i);

	}
  }

  /**
   * Channel descriptions are saved under keys 0..61, matching the table model, and port names
   * under 128 and 129, matching the constructor.
   */
  public void addDescriptions() {
	Mux.descriptions.boardId[slotNum - 1] = boardId;
    for (int i = 0; i < 62; i++) {
      String st = table.getValueAt(i % 31, colDescription + (i / 31) * 4).toString().trim();
      if (st.length() > 0) {
		Mux.descriptions.add(slotNum - 1, i, st);
      }
    }
	for (int i = 0; i < 2; i++) {
      String st = portName[i].getText().trim();
      if (st.length() > 0) {
		Mux.descriptions.add(slotNum - 1, i + 128, st);
      }
	}
  }
  /**
   * Disconnects only the selected rows of the selected port's block, then reruns processCas so CAS
   * needs reflect the remaining connections.
   */
  public void clearSelected() {
    for (int i = selectedMinRow; i <= selectedMaxRow; i++) {
      int stm = table.getValueAt(i, colStrm + (selectedCol / 4) * 4).hashCode() - 1;
	  int ts = table.getValueAt(i, colTS + (selectedCol / 4) * 4).hashCode();
	  if (stm >= 0) { // It's the real stream
	    Mux.crossTable.clearIFdescription(stm, ts);
        Mux.crossTable.slots[stm][ts] = 0;
        Mux.crossTable.chans[stm][ts] = 0;
        table.setValueAt(0, i, colStrm + (selectedCol / 4) * 4);
        table.setValueAt(0, i, colTS + (selectedCol / 4) * 4);
      }
    }
	processCas();
  }

  public void maybeShowPopup(MouseEvent e) {
    if (e.isPopupTrigger()) {
      if ((selectedCol % 4) == colChan) { // Show popupConnect on the selected line from interface
         popupConnect.show(e.getComponent(), e.getX(), e.getY());
      } else if ((selectedCol % 4) == colDescription) { // Show popupFill on the selected column of interface
        popupFill.show(e.getComponent(), e.getX(), e.getY());
      }
    }
  }

  /**
   * Copies the first selected cell's value into every other selected row of that column.
   */
  public void fillSelected() {
    if ((selectedCol % 4) == colChan) {
      return; // channel column cannot be filled
	} else { // copy Description
	  Object o = table.getValueAt(selectedMinRow, selectedCol);
	  for (int i = selectedMinRow;i <= selectedMaxRow; i++) {
	    table.setValueAt(o, i, selectedCol);
	  }
	}
  }

  public int getBoardId() {
	return boardId;
  }

  /**
   * Lists only ports that are on, returning null when none are; the id for slot 3, port 2 is 256 *
   * (48 + 2) + 16 = 12816.
   */
  public IntStringClass[] getSync() {
	int p = 0;
	for (int i = 0; i < 2; i++) {
	  if (portOn[i].isSelected()) {
		p++;
	  }
	}
	if (p == 0) {
	  return null;
	}

	IntStringClass sb[] = new IntStringClass[p];
	p = 0;
  	for (int i = 0; i < 2; i++) {
	  if (portOn[i].isSelected()) {
  	    int prt = 256 * (slotNum * 16 + (i + 1)) + 16;
	    sb[p] = new IntStringClass(prt, "Slot " +
		  Integer.toString(slotNum) + " P" + Integer.toString(i + 1));
		p++;
	  }
	}
	return sb;
  }

  /**
   * When the port has CAS on and is enabled, each connected stream on it marks needed[(stm % 2) ^
   * 1]; otherwise the array is returned untouched. The caller's array is changed in place and
   * returned.
   */
  boolean[] isCASneeded(int prt, boolean prtCAS, boolean[] needed) {
	if (prtCAS & portOn[prt].isSelected()) {
	  for (int i = 0; i < 31; i++) {
		int stm = table.getValueAt(i, colStrm + (prt * 4)).hashCode();
		if (stm != 0) {
		  // Example: a channel on stream 6 gives (0) ^ 1 = 1, marking the even stream of the pair.
		  needed[(stm % 2) ^ 1] = true;
		}
	  }
	  return needed;
	}
	return needed;
  }

  /**
   * Only sets CAS flags in the cross table, never clears them, for the pair currently held in
   * selectedStrm.
   */
  public void setCasInCross() {
	boolean[] needed = isCASneeded(0, casOn[0].isSelected(), new boolean[2]);
	needed = isCASneeded(1, casOn[1].isSelected(), needed);
	for (int i = 0; i < 2; i++) {
     if (needed[i]) {
    	Mux.crossTable.cas[selectedStrm * 2 + 4 + i] = true;
     }
	}
  }

  /**
   * Keeps one remote-control owner per stream in crossTable.rmtCtrl, identified as slotNum * 16 +
   * port, e.g. 48 for slot 3, port 1.
   */
  void processRmtCtrl(int i) {
	int h = selectStreams.getSelectedIndex() * 2 + 4 + i;
	// The old claim is released first so that reprocessing the same pair does not see this port's
	// own claim as a conflict.
	if (Mux.crossTable.rmtCtrl[selectedStrm * 2 + 4 + i] == slotNum * 16 + i) { // this port's claim on the stream it had
	  Mux.crossTable.rmtCtrl[selectedStrm * 2 + 4 + i] = 0;
	}
	// If another owner already holds the new stream, the checkbox is unticked instead of taking it
	// over.
	if (rmtCtrlOn[i].isSelected() && (Mux.crossTable.rmtCtrl[h] != 0)) {
	  rmtCtrlOn[i].setSelected(false);
	}
	int sl = slotNum * 16 + i;
	// The claim is written only when the entry is free or already this port's, so another board's
	// claim is never overwritten.
	if (Mux.crossTable.rmtCtrl[h] == 0 || Mux.crossTable.rmtCtrl[h] == sl) {
	  Mux.crossTable.rmtCtrl[h] = rmtCtrlOn[i].isSelected() ? sl : 0;
    }
	nfasCheck[i].setEnabled(rmtCtrlOn[i].isSelected());
	nfas[i].setEnabled(rmtCtrlOn[i].isSelected());
  }

  /**
   * Syncs selectedStrm with the combo, then, for each stream of the pair that needs CAS, frees
   * timeslot 16 in the cross table and disconnects whatever board channel occupied it.
   */
  void processCas() {
	selectedStrm = selectStreams.getSelectedIndex();
	displayStrmsInCrossTable();
	int strm = selectStreams.getSelectedIndex() * 2 + 4;

	boolean[] needed = isCASneeded(0, casOn[0].isSelected(), new boolean[2]);
	needed = isCASneeded(1, casOn[1].isSelected(), needed);

	for (int i = 0; i < 2; i++) {
	  if (needed[i]) {
	    Mux.crossTable.tables[i].changeSelection(16, 1, false, false);
		Mux.crossTable.clearTimeslots(i, true);
		// slots holds a 1-based slot number, so 0 means TS16 is free; the occupying board is reset
		// through setFromCross with stream and TS 0.
		if (Mux.crossTable.slots[strm + i][16] > 0) {
		  AnyBoard ifBoard = Rack.sButton[Mux.crossTable.slots[strm + i][16] - 1].anyBoard;
		  if (ifBoard instanceof Board4M) {
			((Board4M)ifBoard).setFromCross(Mux.crossTable.chans[strm + i][16], 0, 0);
		  }
		  Mux.crossTable.slots[strm + i][16] = 0;
		}
	  }
	}
	Rack.setCasInCross();
	// Checkbox states are recomputed the same way as in applyFunction after the cross table is
	// updated.
	boolean[] neededCas = isCASneeded(0, casOn[0].isSelected(), new boolean[] {casOn[0].isSelected(), casOn[1].isSelected()});
	neededCas = isCASneeded(1, casOn[1].isSelected(), neededCas);
	casOn[0].setSelected(neededCas[0]);
	casOn[1].setSelected(neededCas[1]);
	Mux.crossTable.updateIFDescriptions();
  }

  public void finalSettings() {
	processCas();
  }

  /**
   * Always two entries, null for ports without remote control; stream numbers are 1-based here,
   * selectedIndex * 2 + 5 + port.
   */
  public StreamChoice[] getNFASstreams() {
	StreamChoice sb[] = new StreamChoice[2];
  	for (int i = 0; i < 2; i++) {
	  if (rmtCtrlOn[i].isSelected()) {
		int strm = selectStreams.getSelectedIndex() * 2 + 5 + i;
	    sb[i] = new StreamChoice(strm, "Slot " + Integer.toString(slotNum) +
		  " P" + Integer.toString(i + 1));
	  } else {
		sb[i] = null;
	  }
	}
	return sb;
  }

  /**
   * Returns port, channel, port name and user description; e.g. channel 40 gives "2" and "10", and
   * a backtick description yields "".
   */
  public String[] getIFParams(int ch) {
	String[] param = new String[4];

	param[0] = Integer.toString(ch / 31 + 1); // port
	param[1] = Integer.toString(ch % 31 + 1); 	// ch
    param[2] = portName[ch / 31].getText();		// Portname
    param[3] = "";
	String str = table.getValueAt(ch % 31, colDescription + (ch / 31) * 4).toString();
    if ((str.length() > 0) && !str.substring(0, 1).equalsIgnoreCase("`")) {
      param[3] = str;
    }
	return param;
  }

  /**
   * Alarm ids use a zero-based slot, (slotNum - 1) * 16 + port, unlike getSync.
   */
  public IntStringClass[] getAlarmTypes() {
	IntStringClass sb[] = new IntStringClass[2];
	for (int i = 0; i < 2; i++) {
	  int prt = (slotNum-1) * 16 + i;
	  sb[i] = new IntStringClass(prt, "Slot " + Integer.toString(slotNum) +
		  " P" + Integer.toString(i + 1));
	}
    return sb;
  }

  class El4xe1_selectStreams_actionAdapter implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // Changing the pair drops CAS on both ports and moves remote-control claims through
      // processRmtCtrl before the CAS rework.
      if (!(selectedStrm == selectStreams.getSelectedIndex())) {
		casOn[0].setSelected(false);
		casOn[1].setSelected(false);
		processRmtCtrl(0);
		processRmtCtrl(1);
      }
	  processCas();
	  selectedStrm = selectStreams.getSelectedIndex();
	  displayStrmsInCrossTable();
	  // Refreshes the "`CAS" placeholder in row 15 of each port from the recomputed checkboxes.
	  for (int i = 0; i < 2; i++) {
	    if (casOn[i].isSelected()) {
    	  table.setValueAt("`CAS", 15, colDescription + i * 4);
        } else {
		  table.setValueAt("", 15, colDescription + i * 4);
        }
	  }
    }
  }
  class PortOn_actionAdapter implements ActionListener {
	private int i;
	PortOn_actionAdapter(int _i) {
	  i = _i;
	}
    public void actionPerformed(ActionEvent e) {
	  // Switching a port off also turns off its remote control and CAS and releases its stream
	  // claim.
	  if (!portOn[i].isSelected()) {
		rmtCtrlOn[i].setSelected(false);
		casOn[i].setSelected(false);
		processRmtCtrl(i);
	  }
      processCas();
    }
  }

  /**
   * processCas runs before the placeholder update because it may change the checkbox being read.
   */
  class CasOn_actionAdapter implements ActionListener {
	private int i;
	CasOn_actionAdapter(int _i) {
	  i = _i;
	}
    public void actionPerformed(ActionEvent e) {
      processCas();
      if (casOn[i].isSelected()) {
        table.setValueAt("`CAS", 15, colDescription + i * 4);
      } else {
        table.setValueAt("", 15, colDescription + i * 4);
      }
    }
  }

  class RmtCtrlOn_actionAdapter implements ActionListener {
	private int i;
	RmtCtrlOn_actionAdapter(int _i) {
	  i = _i;
	}
	public void actionPerformed(ActionEvent e) {
	  processRmtCtrl(i);
	}
  }

  class El4xe1_portName implements FocusListener {
    int id;
    El4xe1_portName(int _id) {
      id = _id;
    }
    public void focusGained(FocusEvent e) {
    }

    /**
     * Sets needTrack, as table updates do in the constructor's listener, so a renamed port is
     * picked up.
     */
    public void focusLost(FocusEvent e) {
      needTrack = true;
    }
  }

  /**
   * Rows hold channel numbers 1..31 in both Ch columns, empty descriptions and 0 for Strm and TS;
   * saved channel descriptions are restored when the slot's stored board id matches.
   */
  class E1x2Model extends InterfaceTableModel {
    E1x2 parent;
    E1x2Model(E1x2 _parent) {
	  parent = _parent;
      columnNames = new String[] { "Ch", "Description", "Strm", "TS",
	    "Ch", "Description", "Strm", "TS"};
      data = new Object[31][8];
      for (int i = 0; i < 31; i++) {
        data[i][0] = i+1;
        data[i][1] = "";
        data[i][2] = 0;
        data[i][3] = 0;
        data[i][4] = i+1;
        data[i][5] = "";
        data[i][6] = 0;
        data[i][7] = 0;
      }
      if (Mux.descriptions.boardId[parent.slotNum-1] == boardId) {
        for (int i = 0; i < Mux.descriptions.list[parent.slotNum-1].size(); i++) {
          int j = Mux.descriptions.getIndex(parent.slotNum-1, i);
          if (j < 64) {
      		data[j % 31][(j / 31) * 4 + 1] = Mux.descriptions.getName(parent.slotNum-1, i);
          }
        }
      }
    }
    public boolean isReturnToolTip(int col) {
	  if ((col % 4) == parent.colDescription) {
        return true;
      } else {
      	return false;
      }
    }

    /**
     * Only Description columns (col % 4 == 1) can be edited; stream and timeslot change through
     * setFromCross and clear methods.
     */
    public boolean isCellEditable(int row, int col) {
      if ((col % 4) != 1) {
        return false;
      }
      return true;
    }
  }

  class Alarm2xe1Model extends InterfaceTableModel {
    Alarm2xe1Model() {
      // Column 2 holds fixed labels; columns 0 and 1 start empty and are filled by processAlarms.
      data = new Object[12][3];
	  columnNames = new String[] { "P1", "P2", "Description"};
      for (int i = 0; i < 12; i++) {
        data[i][0] = "";
        data[i][1] = "";
      }
      data[0][2] = "No Signal";
	  data[1][2] = "AIS";
      data[2][2] = "No Frame";
      data[3][2] = "Remote Alarm Indication";
      data[4][2] = "No MultiFrame";
      data[5][2] = "Remote MultiFrame Alarm Indication";
      data[6][2] = "Slips";
      data[7][2] = "Code Errors";
      data[8][2] = "CRC Errors";
      data[9][2] = "Far CRC Errors";
      data[10][2] = "Local SES";
      data[11][2] = "Remote SES";
    }
  }

}
