/*
 * Configures a four-port serial interface board in a multiplexer slot. A Swing panel holds each
 * port's line settings, and a 3-row, 16-column table gives each port four columns (channel,
 * description, stream, timeslot) for its three channels. applyFunction packs the panel and table
 * into the slot's area of Mux.cfgMem, and reloadFunction unpacks the same bytes back into the
 * controls, so the two must keep the same bit layout. Channel links are mirrored into
 * Mux.crossTable, and processAlarms renders Mux.alarmMem using the port modes last captured by
 * modeChange.
 */
package interfaces;

import common.AlarmRender;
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

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.text.MaskFormatter;

public class RS232 extends Digital4MBoard {
	// Boards constants
  public static final String boardName = "RS232";
  public static final int boardId = 0x82;
  public static final int version = 0;

  int selectedPort = 0;

	JPanel allPanes = new JPanel();
	JPanel[] cfgPanes = new JPanel[4];
	JPanel[] typePanes = new JPanel[4];
  JComboBox[]  mode = new JComboBox[4];
  JComboBox[]  cfg = new JComboBox[4];
  JCheckBox[]  transfer = new JCheckBox[4];
  JCheckBox[]  ctrlAlarm = new JCheckBox[4];
  JCheckBox[]  strobe = new JCheckBox[4];
  JComboBox[]  dataBits = new JComboBox[4];
  JComboBox[]  parity = new JComboBox[4];
  JComboBox[]  stopBits = new JComboBox[4];
	/**
	 * Port modes as of the last modeChange call; processAlarms reads these instead of the live
	 * combo boxes, so they stay 0 (shown as OFF) until apply or reload runs.
	 */
	int[] modecfg = new int[4];
	/**
	 * Set by reloadFunction from the slot's version byte; when false, the strobe boxes are cleared
	 * and disabled.
	 */
	boolean strobAllow = true;

	int[] prevSelectedStream = new int[2];
	
	/**
	 * Baud rates offered in each port's editable rate box; reloadFunction snaps a decoded rate
	 * back to one of these.
	 */
	static final int[] rates = {300, 600, 1200, 2400, 4800, 9600,
		14400, 19200, 24000, 28800, 33600, 38400, 57600, 115200};
	/**
	 * vall[j] and valh[j] bound the rates that decode to rates[j]: a decoded value in (vall[j],
	 * valh[j]] is shown as rates[j].
	 */
	static int[] vall = new int[rates.length];
	static int[] valh = new int[rates.length];
	
  public RS232() {
		for (int j = 0; j < rates.length; j++) {
			// For 9600: y = 426, so vall = 4096000/427 = 9592 and valh = 4096000/426 = 9615.
			int y = 4096000 / rates[j];
			vall[j] = 4096000 / (y + 1);
			valh[j] = 4096000 / y;
		}

		streamsToAttachBoard();
    
    allPanes.setLayout(new BoxLayout(allPanes, BoxLayout.LINE_AXIS));
    allPanes.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));

		selectedStrm = 0;

		selectStreams.addActionListener(new El4xe1_selectStreams_actionAdapter());

		
		MaskFormatter cfgFormat = null;
    try {
      cfgFormat = new MaskFormatter("HHHH");
		}
		catch (ParseException excp) {}

    for (int i = 0; i < 4; i++) {
      cfgPanes[i] = new JPanel();
      cfgPanes[i].setLayout(new BoxLayout(cfgPanes[i], BoxLayout.Y_AXIS));

      typePanes[i] = new JPanel();
      typePanes[i].setLayout(new BoxLayout(typePanes[i], BoxLayout.X_AXIS));

      dataBits[i] = new JComboBox();
      dataBits[i].addItem("8"); dataBits[i].addItem("7");
      typePanes[i].add(dataBits[i]);
      typePanes[i].add(new JLabel("---"));

      parity[i] = new JComboBox();
      parity[i].addItem("none"); parity[i].addItem("even");
      parity[i].addItem("odd");
      typePanes[i].add(parity[i]);
      typePanes[i].add(new JLabel("---"));

      stopBits[i] = new JComboBox();
      stopBits[i].addItem("1"); stopBits[i].addItem("2");
      typePanes[i].add(stopBits[i]);

      mode[i] = new JComboBox();
      mode[i].addItem("OFF");
      mode[i].addItem("RS232");
      mode[i].addItem("RS422");
      mode[i].addItem("RS485");
      cfgPanes[i].add(mode[i]);
			cfgPanes[i].add(typePanes[i]);

			cfg[i] = new JComboBox();
      cfg[i].setEditable(true);
			for (int j = 0; j < rates.length; j++)
				cfg[i].addItem(Integer.valueOf(rates[j]));
			cfgPanes[i].add(cfg[i]);
			
      strobe[i] = new JCheckBox("Strobe 128kHz (ver. 4+)");
			strobe[i].addActionListener(new Strobe_actionAdapter(i));
      cfgPanes[i].add(strobe[i]);
  
      transfer[i] = new JCheckBox("Transfer control signal");
      cfgPanes[i].add(transfer[i]);
      ctrlAlarm[i] = new JCheckBox("Control signal alarms");
      cfgPanes[i].add(ctrlAlarm[i]);

      allPanes.add(cfgPanes[i], BorderLayout.CENTER);
			allPanes.add(new JSeparator(JSeparator.VERTICAL));
    }
		
		// Button' panes customization
    northButtonPane.setLayout(new BorderLayout());
		northButtonPane.add(selectStreams, BorderLayout.NORTH);
		northButtonPane.add(allPanes, BorderLayout.CENTER);

    table.setModel(new RS232Model(this));
		
		// On screens under 1024 pixels high, rows and button margins are made tighter.
		if (Mux.screenSize.height < 1024) {
			table.setRowHeight(Mux.fontHeight + 2);
      sendButton.setMargin(new Insets(0,10,0,10));
      alarmButton.setMargin(new Insets(0,10,0,10));
      southButtonPane.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		}

    tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
    tableContainer.add(table, BorderLayout.CENTER);

		// Each port group of four columns gets the same widths, in the order channel, description,
		// stream, timeslot.
		for (int i = 0; i < 4; i++) {
			table.getColumnModel().getColumn(i*4).setPreferredWidth(15);
			table.getColumnModel().getColumn(i*4+1).setPreferredWidth(130);
			table.getColumnModel().getColumn(i*4+2).setPreferredWidth(30);
			table.getColumnModel().getColumn(i*4+3).setPreferredWidth(25);
		}

    table.getColumnModel().getColumn(colChan).setCellRenderer(new GetSelectedRender());
    table.getColumnModel().getColumn(colDescription).setCellRenderer(new BoardRender(table, colStrm, false, false));
    table.getColumnModel().getColumn(colStrm).setCellRenderer(new BoardRender(table, colStrm, true, false));
    table.getColumnModel().getColumn(colTS).setCellRenderer(new BoardRender(table, colStrm, true, false));
		
    table.getColumnModel().getColumn(colChan+4).setCellRenderer(new GetSelectedRender());
    table.getColumnModel().getColumn(colDescription+4).setCellRenderer(new BoardRender(table, colStrm+4, false, false));
    table.getColumnModel().getColumn(colStrm+4).setCellRenderer(new BoardRender(table, colStrm+4, true, false));
    table.getColumnModel().getColumn(colTS+4).setCellRenderer(new BoardRender(table, colStrm+4, true, false));
		
    table.getColumnModel().getColumn(colChan+8).setCellRenderer(new GetSelectedRender());
    table.getColumnModel().getColumn(colDescription+8).setCellRenderer(new BoardRender(table, colStrm+8, false, false));
    table.getColumnModel().getColumn(colStrm+8).setCellRenderer(new BoardRender(table, colStrm+8, true, false));
    table.getColumnModel().getColumn(colTS+8).setCellRenderer(new BoardRender(table, colStrm+8, true, false));
		
    table.getColumnModel().getColumn(colChan+12).setCellRenderer(new GetSelectedRender());
    table.getColumnModel().getColumn(colDescription+12).setCellRenderer(new BoardRender(table, colStrm+12, false, false));
    table.getColumnModel().getColumn(colStrm+12).setCellRenderer(new BoardRender(table, colStrm+12, true, false));
    table.getColumnModel().getColumn(colTS+12).setCellRenderer(new BoardRender(table, colStrm+12, true, false));

    setMouseListener();
    setSelection();

		// Any table edit marks the board for tracking. A stream edit also re-checks all 12
		// channels, and the stream selector stays enabled only while no channel has a stream.
		table.getModel().addTableModelListener(new TableModelListener() {
    	public void tableChanged(TableModelEvent e) {
      	if (e.getType() == TableModelEvent.UPDATE) {
          needTrack = true;

      		int j = e.getColumn();

          if (j % 4 == colStrm) {
			      boolean f = false;
      			for (int k = 0; k < 12; k++)
	        		f |= table.getValueAt(k % 3, colStrm+(k/3)*4).hashCode() != 0;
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

  /**
   * Channel j (0 to 11) sits in row j%3 of port group j/3. Each channel with a nonzero stream
   * records this slot and its channel index at crossTable[stream-1][timeslot].
   */
  public void connectIF(int i) {
    for (int j = 0; j < 12; j++) {
      int strm = table.getValueAt(j%3, colStrm+(j/3)*4).hashCode();
      int ts = table.getValueAt(j%3, colTS+(j/3)*4).hashCode();

      if (strm != 0) {
        Mux.crossTable.slots[strm-1][ts] = slotNum;
        Mux.crossTable.chans[strm-1][ts] = j;
      }
    }
  }

	/**
	 * Captures each port's mode for alarm display and hides the rate and frame controls of ports
	 * with strobe selected, matching Strobe_actionAdapter.
	 */
	public void modeChange() {
		for (int i = 0; i < 4; i++) {
			modecfg[i] = mode[i].getSelectedIndex();
			cfg[i].setVisible(!strobe[i].isSelected());
			typePanes[i].setVisible(!strobe[i].isSelected());
		}
	}

  public void trackDescriptions() {
    for (int j = 0; j < 12; j++) {
      int strm = table.getValueAt(j%3, colStrm+(j/3)*4).hashCode();
      int ts = table.getValueAt(j%3, colTS+(j/3)*4).hashCode();

      if (strm != 0)
        Mux.crossTable.putIFdescription(strm-1, ts);
    }
  }

  public void setCasInCross() {
/*  not implemented  */
  }


// Utility functions
	public String toString() {
		return boardName;
	}

// Function for board's name			                                 from base class
  public String getFrameName() {
    // The per-slot version byte sits 128 bytes apart per slot; a value of 0 leaves the version out
    // of the title.
    String st = (Mux.cfgMem[2081+(slotNum-1)*128] == 0) ?
			"4 RS232 ports in" : "4 RS232 ports (ver. " +
			Integer.toString((int)Mux.cfgMem[2081+(slotNum-1)*128]) + ") in";
    return st; 
  }
  public String getBoardName() {
   return boardName;
  }
  public ImageIcon getIcon() {
   return new ImageIcon("resources/RS232.jpg");
  }
  /**
   * Returns "RS-S<slot>-P<port>-" plus the user description. An empty description, or one starting
   * with a backtick, gets TS<channel> instead, so slot 3, channel 4 with no text gives
   * "RS-S3-P2-TS2".
   */
  public String getIFDescription(int ch) {
  	String st = "RS-S"+Integer.toString(slotNum);
  	st += "-P"+Integer.toString((ch)/3+1);
    String str = table.getValueAt(ch%3, colDescription+(ch/3)*4).toString();
    if ((str.length() > 0) &&
				!str.substring(0,1).equalsIgnoreCase("`"))
      st += "-"+str;
    else
    	st += "-TS" + Integer.toString((ch)%3+1);

		return st;
  }
	public void setFromCross(int ch, int stm, int ts) {
    table.setValueAt(stm, ch%3, colStrm+(ch/3)*4);
    table.setValueAt(ts, ch%3, colTS+(ch/3)*4);
	}
	
  public void changeSelection(int row) {
    table.changeSelection(row % 3, colChan+(row/3)*4, false, false);
  }

  /**
   * Only replaces descriptions that are empty or start with a backtick, so text the user typed is
   * kept.
   */
  public void changeDescription(int ch, String des) {
    String str = table.getValueAt(ch%3, colDescription+(ch/3)*4).toString();
    if ((str.length() == 0) || 
				str.substring(0,1).equalsIgnoreCase("`"))
      table.setValueAt(des, ch%3, colDescription+(ch/3)*4);
	}

  /**
   * Clears every connected channel from the cross table and the table, then refreshes cross-table
   * descriptions once at the end.
   */
  public void clearConnections() {
    for (int i = 0; i < 12; i++) {
      int stm = table.getValueAt(i%3, colStrm+(i/3)*4).hashCode() - 1;
      int ts = table.getValueAt(i%3, colTS+(i/3)*4).hashCode();

      if (stm >= 0) {
        Mux.crossTable.clearIFdescription(stm, ts);
        Mux.crossTable.slots[stm][ts] = 0;
        Mux.crossTable.chans[stm][ts] = 0;

        table.setValueAt(0, i%3, colStrm+(i/3)*4);
        table.setValueAt(0, i%3, colTS+(i/3)*4);
      }
    }
    Mux.crossTable.updateIFDescriptions();
	}

  /**
   * Returns -1 unless the selection is in a channel column; otherwise it returns the number of
   * extra rows, so a single row gives 0.
   */
  public int getSelectedRange() {
	  if (selectedCol % 4 != colChan)
			return -1;
		return selectedMaxRow - selectedMinRow;
	}
	
	/**
	 * Turns a selection offset into a board channel: with the selection in port group 2 starting
	 * at row 1, i = 0 gives 1 + 6 = 7.
	 */
	public int getIfBoardChannel(int i) {
		return i+selectedMinRow+(selectedCol/4)*3;
	}
	
	/**
	 * Acts only while the table has focus: it records this slot as the selection source, clears
	 * both cross-table selections and shows the first selected channel's link.
	 */
	public void showConnection() {
  	if (table.isFocusOwner()) {
			Rack.slotWhereMadeSelection = slotNum;
			Mux.crossTable.clearSel(0);
			Mux.crossTable.clearSel(1);
			
	    if (selectedCol % 4 == colChan) {
	      int stm = table.getValueAt(selectedMinRow, colStrm+(selectedCol/4)*4).hashCode();
	      
	      if (stm != 0) {
	        int ts = table.getValueAt(selectedMinRow, colTS+(selectedCol/4)*4).hashCode();
	        // Odd streams show in cross table 0 and even streams in table 1.
	        int tabl = (stm % 2) ^ 1;
	  			
	        Mux.crossTable.displayStream(tabl, stm-1);
	        Mux.crossTable.showConnectionFromIF(tabl, ts);
	      }
	    }
		}
	}

	public void applyFunction(int fromSlot) {
		clearMuxCfg(fromSlot);

		// Header bytes: board id, required version, then fixed values and the stream selector
		// index.
		Mux.cfgMem[cfgBase] = (byte)0x82;
		Mux.cfgMem[cfgBase+1] = (byte)getRequiredVersion();
		Mux.cfgMem[cfgBase+2] = 0;

		Mux.cfgMem[cfgBase+34] = (byte)12;
		Mux.cfgMem[cfgBase+48] = (byte)selectStreams.getSelectedIndex();
		Mux.cfgMem[cfgBase+38] = (byte)4;
		Mux.cfgMem[cfgBase+39] = (byte)4;
		Mux.cfgMem[cfgBase+40] = (byte)0x01;
		Mux.cfgMem[cfgBase+41] = (byte)3;
		Mux.cfgMem[cfgBase+42] = (byte)4;
		Mux.cfgMem[cfgBase+43] = 0;
		Mux.cfgMem[cfgBase+44] = 0;
		
		// The rate must be a positive integer of up to nine digits, leading zeros allowed.
		// Anything else brings up a dialog and resets the box to 300.
		for (int c = 0; c < 4; c++) {
			String rate = cfg[c].getSelectedItem().toString();
			if (!rate.matches("0*[1-9][0-9]{0,8}")) {
				JOptionPane.showMessageDialog(Mux.mainFrame, "Wrong baud rate " + rate + " in slot " + slotNum + ", port " + (c + 1) + ": " + rates[0] + " is set");
				cfg[c].setSelectedIndex(0);
			}
			// The divisor is 4096000/rate - 1, kept to 14 bits, with bit 15 as the strobe flag.
			// For 9600 this gives 425, written as hi = 1 and lo = 169.
			int cf = (int)(4096000 / Integer.parseInt(cfg[c].getSelectedItem().toString())) - 1;
			cf &= 0x3fff;
			cf |= (strobe[c].isSelected() ? 0x8000 : 0);
			
			int hi = cf >>> 8;
			int lo = cf & 0xff;

			// Port c keeps its low byte at offset 60-2c and its high byte one below, so port 0
			// uses 59 and 60 and port 3 uses 53 and 54.
			Mux.cfgMem[cfgBase+60-c*2] = (byte)lo;
			Mux.cfgMem[cfgBase+60-c*2-1] = (byte)hi;
			
			// A port set to OFF never keeps its control-signal alarm flag.
			if (mode[c].getSelectedIndex() == 0)
				ctrlAlarm[c].setSelected(false);
		}
		// One byte per pair of ports: byte 46 holds ports 0 and 1, byte 45 holds ports 2 and 3.
		// The even port uses the low nibble (mode bits 0-1, transfer 0x04, alarm 0x08) and the odd
		// port uses the same bits four places higher.
		Mux.cfgMem[cfgBase+46] = (byte)(
				(ctrlAlarm[1].isSelected() ? 0x80 : 0)
			| (ctrlAlarm[0].isSelected() ? 0x08 : 0)
			| (transfer[1].isSelected() ? 0x40 : 0)
			| (transfer[0].isSelected() ? 0x04 : 0)
			| (byte)(mode[1].getSelectedIndex() << 4)
			| (byte)(mode[0].getSelectedIndex())
		);
		Mux.cfgMem[cfgBase+45] = (byte)(
				(ctrlAlarm[3].isSelected() ? 0x80 : 0)
			| (ctrlAlarm[2].isSelected() ? 0x08 : 0)
			| (transfer[3].isSelected() ? 0x40 : 0)
			| (transfer[2].isSelected() ? 0x04 : 0)
			| (byte)(mode[3].getSelectedIndex() << 4)
			| (byte)(mode[2].getSelectedIndex())
		);
		// Frame format uses the same nibble scheme in bytes 47 (ports 0, 1) and 37 (ports 2, 3):
		// parity in bits 0-1, two stop bits 0x04, seven data bits 0x08.
		Mux.cfgMem[cfgBase+47] = (byte)(
 				(stopBits[1].getSelectedIndex() == 1 ? 0x40 : 0)
			| (stopBits[0].getSelectedIndex() == 1 ? 0x04 : 0)
			| (dataBits[1].getSelectedIndex() == 1 ? 0x80 : 0)
			| (dataBits[0].getSelectedIndex() == 1 ? 0x08 : 0)
			| (byte)(parity[1].getSelectedIndex() << 4)
			| (byte)(parity[0].getSelectedIndex())
		);
		Mux.cfgMem[cfgBase+37] = (byte)(
				(stopBits[3].getSelectedIndex() == 1 ? 0x40 : 0)
			| (stopBits[2].getSelectedIndex() == 1 ? 0x04 : 0)
			| (dataBits[3].getSelectedIndex() == 1 ? 0x80 : 0)
			| (dataBits[2].getSelectedIndex() == 1 ? 0x08 : 0)
			| (byte)(parity[3].getSelectedIndex() << 4)
			| (byte)(parity[2].getSelectedIndex())
		);

		// The 64-byte timeslot map is cleared first so that links which were removed leave no
		// stale entries.
		for (int ts = 0; ts < 64; ts++)
			Mux.cfgMem[cfgBase+64+ts] = 0;
			
		for (int ch = 0; ch < 12; ch++) {
			int s = table.getValueAt(ch%3, colStrm+(ch/3)*4).hashCode();
		  int t = table.getValueAt(ch%3, colTS+(ch/3)*4).hashCode();
		  if (t != 0) {
		  	// Only channels with a nonzero timeslot are written. Even streams map to entries 32-63
		  	// and odd streams to 0-31, so stream 6, timeslot 5 lands at entry 37.
		  	int ts = (t % 32) + ((s ^ 1) & 1) * 32;
		  	// Channel ch is stored as ch + 1 + ch/3, which skips every fourth code: port 1 channel
		  	// 1 (ch 4) is stored as 6.
		  	Mux.cfgMem[cfgBase+64+ts] = (byte)(ch + 1 + ch/3);
			}
		}
		
		modeChange();
	}

	public void reloadFunction() {
		// The stored stream-selector byte, passed through oldBoardActions, becomes both the
		// selection and the base for the stream numbers below.
		int crossstrm = oldBoardActions(Mux.cfgMem[cfgBase+48]);

		selectedStrm = crossstrm;
		selectStreams.setSelectedIndex(crossstrm);

		// Each read undoes the bit packing in applyFunction: the mask keeps two bits for mode and
		// parity, one bit for each flag.
		mode[0].setSelectedIndex(Mux.cfgMem[cfgBase+46] & 3);
		mode[1].setSelectedIndex((Mux.cfgMem[cfgBase+46] >> 4) & 3);
		mode[2].setSelectedIndex(Mux.cfgMem[cfgBase+45] & 3);
		mode[3].setSelectedIndex((Mux.cfgMem[cfgBase+45] >> 4) & 3);
		
		ctrlAlarm[0].setSelected((Mux.cfgMem[cfgBase+46] & 8) != 0);
		ctrlAlarm[1].setSelected((Mux.cfgMem[cfgBase+46] & 128) != 0);

		ctrlAlarm[2].setSelected((Mux.cfgMem[cfgBase+45] & 8) != 0);
		ctrlAlarm[3].setSelected((Mux.cfgMem[cfgBase+45] & 128) != 0);
		
		transfer[0].setSelected((Mux.cfgMem[cfgBase+46] & 0x4) != 0);
		transfer[1].setSelected((Mux.cfgMem[cfgBase+46] & 0x40) != 0);

		transfer[2].setSelected((Mux.cfgMem[cfgBase+45] & 0x4) != 0);
		transfer[3].setSelected((Mux.cfgMem[cfgBase+45] & 0x40) != 0);

		parity[0].setSelectedIndex(Mux.cfgMem[cfgBase+47] & 3);
		parity[1].setSelectedIndex((Mux.cfgMem[cfgBase+47] >> 4) & 3);
		parity[2].setSelectedIndex(Mux.cfgMem[cfgBase+37] & 3);
		parity[3].setSelectedIndex((Mux.cfgMem[cfgBase+37] >> 4) & 3);

		dataBits[0].setSelectedIndex((Mux.cfgMem[cfgBase+47] >> 3) & 1);
		dataBits[1].setSelectedIndex((Mux.cfgMem[cfgBase+47] >> 7) & 1);
		dataBits[2].setSelectedIndex((Mux.cfgMem[cfgBase+37] >> 3) & 1);
		dataBits[3].setSelectedIndex((Mux.cfgMem[cfgBase+37] >> 7) & 1);

		stopBits[0].setSelectedIndex((Mux.cfgMem[cfgBase+47] >> 2) & 1);
		stopBits[1].setSelectedIndex((Mux.cfgMem[cfgBase+47] >> 6) & 1);
		stopBits[2].setSelectedIndex((Mux.cfgMem[cfgBase+37] >> 2) & 1);
		stopBits[3].setSelectedIndex((Mux.cfgMem[cfgBase+37] >> 6) & 1);
		
		// Strobe is allowed only when the slot's version byte exceeds 3, matching the "ver. 4+"
		// label.
		strobAllow = Mux.cfgMem[2081+(slotNum-1)*128] > 3;

		for (int c = 0; c < 4; c++) {
			// The high byte carries the strobe flag in bit 7 (bit 15 of the word), and the low 6
			// bits are the divisor's upper part.
			int cf = Mux.B2I(Mux.cfgMem[cfgBase+60-c*2-1]);
			if (strobAllow)
				strobe[c].setSelected((cf & 0x80) != 0);
			else {
				strobe[c].setSelected(false);
				strobe[c].setEnabled(false);
			}
			cf &= 0x3f;
			// This inverts the stored divisor: hi = 1 and lo = 169 give 4096000/426 = 9615. That
			// is in (9592, 9615], so it becomes 9600.
			int in = 4096000 / (Mux.B2I(Mux.cfgMem[cfgBase+60-c*2]) + cf * 256 + 1);
			int j;
			for (j = 0; j < rates.length; j++)
				if ((in > vall[j]) &&
						(in <= valh[j])) {
					in = rates[j];
					break;
				}
		// A rate that matches no listed range is added to the box as the decoded value, so custom
		// rates survive a reload.
		if (j < rates.length)
			cfg[c].setSelectedIndex(j);
		else {
			cfg[c].addItem(Integer.valueOf(in));
			cfg[c].setSelectedItem(Integer.valueOf(in));
		}
		}
		

		for (int ts = 0; ts < 64; ts++) {
			if (Mux.cfgMem[cfgBase+64+ts] != 0) {
		    int ch = Mux.cfgMem[cfgBase+64+ts];
		    // This undoes the apply encoding, so code 6 gives 6 - 1 - 1 = 4, which is port 1,
		    // channel 1.
		    ch = ch - ch / 4 - 1;
		    int prt = ch / 3;		// port
		    ch = ch % 3;				// channel
		  
		    // Entries 0-31 become odd stream 2*crossstrm+5 and entries 32-63 become 2*crossstrm+6,
		    // matching the parity rule in applyFunction.
		    table.setValueAt((ts >> 5) + 2 * crossstrm + 5, ch, colStrm+prt*4);
		    table.setValueAt(ts & 0x1f, ch, colTS+prt*4);
			}
		}

		// Once the table is refilled, the cross table is relinked and the port modes are
		// recaptured.
		connectIF(0);
		modeChange();
  }

// Alarm stuff                                                              from base class
  public void alarmInit() {
		// Four port columns plus a description column, matching AlarmRS232Model.
		alarmTable.setModel(new AlarmRS232Model());
    for (int i = 0; i < 4; i++) {
      alarmTable.getColumnModel().getColumn(i).setPreferredWidth(35);
      alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
    }
    alarmTable.getColumnModel().getColumn(4).setPreferredWidth(185);
    
    super.alarmInit();
  }

	/**
	 * Rows 0-3 are blanked first because they are only set when a flag is present. Each port reads
	 * 16 bytes from the slot's 64-byte area in alarmMem.
	 */
	public void processAlarms() {
		super.processAlarms();
	
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++)
				alarmTable.setValueAt("", j, i);
		}
		
		for (int i = 0; i < 4; i++) {
			int b = (slotNum - 1) * 64 + i * 0x10;

			// Ports last captured as OFF only show OFF. The error counts in rows 4 and 5 are
			// written whatever the mode.
			if (modecfg[i] != 0) {
				if ((Mux.alarmMem[b] & 1) != 0)
					alarmTable.setValueAt("!", 0, i);
				alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b + 1]), 1, i);
				if ((Mux.alarmMem[b] & 2) != 0)
					alarmTable.setValueAt("!", 2, i);
				if ((Mux.alarmMem[b] & 4) != 0)
					alarmTable.setValueAt("?", 3, i);
			}
			else
				alarmTable.setValueAt("OFF", 0, i);
			
			alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b + 0xe]), 4, i);
			alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b + 0xf]), 5, i);
		}
	}

  /**
   * Registers this slot's board id so RS232Model reloads these descriptions later, and stores each
   * non-blank description under its channel index.
   */
  public void addDescriptions() {
    Mux.descriptions.boardId[slotNum-1] = boardId;
    for (int i = 0; i < 12; i++) {
      String st = table.getValueAt(i%3, colDescription+(i/3)*4).toString().trim();
      if (st.length() > 0)
        Mux.descriptions.add(slotNum-1, i, st);
    }
  }

  /**
   * Like clearConnections, but only for the selected rows of the selected port group.
   */
  public void clearSelected() {
    for (int i = selectedMinRow; i <= selectedMaxRow; i++) {
      int stm = table.getValueAt(i, colStrm+(selectedCol/4)*4).hashCode() - 1;
      int ts = table.getValueAt(i, colTS+(selectedCol/4)*4).hashCode();

      if (stm >= 0) {
        Mux.crossTable.clearIFdescription(stm, ts);
        Mux.crossTable.slots[stm][ts] = 0;
        Mux.crossTable.chans[stm][ts] = 0;

        table.setValueAt(0, i, colStrm+(selectedCol/4)*4);
        table.setValueAt(0, i, colTS+(selectedCol/4)*4);
      }
    }
    Mux.crossTable.updateIFDescriptions();
	}

  /**
   * A channel column opens the connect menu and a description column opens the fill menu.
   */
  public void maybeShowPopup(MouseEvent e) {
    if (e.isPopupTrigger()) {
			if (selectedCol % 4 == colChan)
      	popupConnect.show(e.getComponent(), e.getX(), e.getY());
			else if (selectedCol % 4 == colDescription)
				popupFill.show(e.getComponent(), e.getX(), e.getY());
		}
  }

  /**
   * Copies the first selected cell down through the selected rows; channel columns are left alone.
   */
  public void fillSelected() {
		if (selectedCol % 4 != colChan) {
	    Object o = table.getValueAt(selectedMinRow, selectedCol);
  	  for (int i = selectedMinRow; i <= selectedMaxRow; i++)
    	  table.setValueAt(o, i, selectedCol);
		}
	}

  public int getBoardId() {
  	return boardId;
  }

  /**
   * Returns null: this board offers no sync sources.
   */
  public IntStringClass[] getSync() {
    return null;
  }

	/**
	 * Returns port, channel, an empty field and the description, which is blank when the
	 * description is empty or starts with a backtick.
	 */
	public String[] getIFParams(int ch) {
		String[] param = new String[4];
		param[0] = Integer.toString((ch)/3+1);
		param[1] = Integer.toString((ch)%3+1);
		param[2] = "";
		param[3] = "";
  	String str = table.getValueAt(ch%3, colDescription+(ch/3)*4).toString();
  	if ((str.length() > 0) &&
  			!str.substring(0,1).equalsIgnoreCase("`"))
  		param[3] = str;
  	return param;
	}

  public IntStringClass[] getAlarmTypes() {
    IntStringClass[] sb = new IntStringClass[4];

    for (int i = 0; i < 4; i++) {
			// Each slot reserves 16 alarm ids, and ports use the first four.
			int prt = (slotNum-1)*16 + i;
			sb[i] = new IntStringClass(prt, "Slot " + Integer.toString(slotNum) + " P" +
																						Integer.toString(i + 1));
    }

    return sb;
  }


  class El4xe1_selectStreams_actionAdapter implements ActionListener {
    public El4xe1_selectStreams_actionAdapter() {
    }

    /**
     * Stores the chosen stream and redraws which streams the cross table shows.
     */
    public void actionPerformed(ActionEvent e) {
 			selectedStrm = selectStreams.getSelectedIndex();
    	displayStrmsInCrossTable();
    }
  }


	class RS232Model extends InterfaceTableModel {
		RS232 parent;
	
  	RS232Model(RS232 _parent) {
  		parent = _parent;
  	
    	columnNames = new String[]{"Ch", "Description", "Strm", "TS", "Ch",
  																		"Description", "Strm", "TS", "Ch",
																				"Description", "Strm", "TS", "Ch",
																				"Description", "Strm", "TS"};
      // Three rows are the three channels; in each four-column group, column 0 numbers the channel
      // and stream and timeslot start at 0, meaning unconnected.
      data = new Object[3][16];
      for (int i = 0; i < 3; i++) {
        data[i][0] = i+1;
        data[i][1] = "";
        data[i][2] = 0;
        data[i][3] = 0;
        data[i][4] = i+1;
        data[i][5] = "";
        data[i][6] = 0;
        data[i][7] = 0;
        data[i][8] = i+1;
        data[i][9] = "";
        data[i][10] = 0;
        data[i][11] = 0;
        data[i][12] = i+1;
        data[i][13] = "";
        data[i][14] = 0;
        data[i][15] = 0;
      }
      // Saved descriptions are used only if they were stored for this board type in this slot;
      // index j goes to row j%3, description column (j/3)*4+1.
      if (Mux.descriptions.boardId[parent.slotNum-1] == RS232.boardId) {
        for (int i = 0; i < Mux.descriptions.list[parent.slotNum-1].size(); i++) {
          int j = Mux.descriptions.getIndex(parent.slotNum-1, i);
    	    if (j < 64)
            data[j%3][(j/3)*4+1] = Mux.descriptions.getName(parent.slotNum-1, i);
        }
      }
    }

  	public boolean isReturnToolTip(int col) {
    	if (col%4 == parent.colDescription)
	  		return true;
  		else
    		return false;
  	}
  	
  	public boolean isCellEditable(int row, int col) {
    	// Only description columns are editable; links change through the cross table.
    	if (col%4 != 1)
      	return false;
    	else
      	return true;
  	}

	}

	class AlarmRS232Model extends InterfaceTableModel {
  	AlarmRS232Model() {
      // Rows follow the order written by processAlarms: flags in rows 0-3, counts in rows 4-5.
      data = new Object[6][5];
      columnNames = new String[]{"P1", "P2", "P3", "P4", "Description"};

      for (int i = 0; i < 6; i++)
        for (int j = 0; j < 5; j++)
          data[i][j] = "";

      data[0][4] = "RS232 -> E1 data error";
      data[1][4] = "E1 -> RS232 slips";
      data[2][4] = "Alarm Ctrl signal Near";
      data[3][4] = "Alarm Ctrl signal Far";
      data[4][4] = "Errors count Near";
      data[5][4] = "Errors count Far";
    }
	}
		
  class Strobe_actionAdapter implements ActionListener {
    private int i;
    Strobe_actionAdapter(int _i) {
    	i = _i;
    }

    /**
     * Toggling strobe hides or shows that port's rate and frame controls at once, without waiting
     * for modeChange.
     */
    public void actionPerformed(ActionEvent e) {
			cfg[i].setVisible(!strobe[i].isSelected());
			typePanes[i].setVisible(!strobe[i].isSelected());
		}
	}

}
