/*
 * Builds the Swing panel for a four-port board whose 124 channels (4 ports × 31) are shown as a
 * 31-row table with four columns per port: channel, rate, stream and timeslot. A flat channel
 * index ch maps to row ch%31 and the column group ch/31*4. applyFunction packs the table, the
 * clock check boxes and the sync choice into Mux.cfgMem from cfgBase. reloadFunction unpacks the
 * same bytes back into the table, then calls connectIF to write each connection into the shared
 * Mux.crossTable slots/chans arrays. Port names are stored in Mux.descriptions under index
 * 0x80+port and read back in the constructor.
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
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/* this is the main class for the 4M board */

public class V35_4M  extends Digital4MBoard {

	public final static String boardName = "V35-4M";
	public final static int boardId = 159;
	public final static int version = 0;

	static String          portText=null;

	/**
	 * Per-port external clock flags: reloadFunction fills them from bit 0x40 of each port's config
	 * byte and copies them to the check boxes, while connectIF reads one check box back.
	 */
	boolean  []            extClkCfg = {true,true,true,true};

	JPanel                 v35BankPane;
	JPanel                 [] v35BankPanes = new JPanel[4];
	JTextField             [] portName     = new JTextField[4];
	JCheckBox              [] extClk  = new JCheckBox[4];

	public V35_4M() {

		/* begin of frame specific initialization */

		v35BankPane = new JPanel();
		streamsToAttachBoard();
		v35BankPane.setLayout(new BoxLayout(v35BankPane, BoxLayout.LINE_AXIS));
		v35BankPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		selectedStrm = 0;
		selectStreams.addActionListener(new El4xe1_selectStreams_actionAdapter());

		/* create port name and clock panels */

		for (int i=0; i<4; i++) {
			v35BankPanes[i] = new JPanel();
			v35BankPanes[i].setLayout(new BoxLayout(v35BankPanes[i], BoxLayout.Y_AXIS));
			portName[i] = new JTextField(8);
			portName[i].addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {}
				// Leaving a port name field sets needTrack, so a change to the name is picked up
				// later.
				public void focusLost(FocusEvent e) {needTrack = true;}
			});
			v35BankPanes[i].add(portName[i]);
			v35BankPanes[i].add(Box.createVerticalStrut(0));
			extClk[i] = new JCheckBox("Ext. clock");
			v35BankPanes[i].add(extClk[i]);
			v35BankPanes[i].add(Box.createVerticalStrut(0));
			v35BankPane.add(v35BankPanes[i], BorderLayout.CENTER);
			v35BankPane.add(new JSeparator(JSeparator.VERTICAL));
		}

		northButtonPane.setLayout(new BorderLayout());
		northButtonPane.add(selectStreams, BorderLayout.NORTH);
		northButtonPane.add(v35BankPane, BorderLayout.CENTER);

		/* create main table component */

		table.setModel(new V35_4MModel(this));
		if (Mux.screenSize.height < 1024) {
			table.setRowHeight(Mux.fontHeight + 2);
			sendButton.setMargin(new Insets(0, 10, 0, 10));
			alarmButton.setMargin(new Insets(0, 10, 0, 10));
			southButtonPane.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		}
		tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
		tableContainer.add(table, BorderLayout.CENTER);

		for (int i=0; i<4; i++) {
			// Port i owns columns i*4 to i*4+3; the four widths repeat for each port group.
			table.getColumnModel().getColumn(i*4 + 0).setPreferredWidth( 25);
			table.getColumnModel().getColumn(i*4 + 1).setPreferredWidth( 40);
			table.getColumnModel().getColumn(i*4 + 2).setPreferredWidth( 30);
			table.getColumnModel().getColumn(i*4 + 3).setPreferredWidth( 25);
			// Renderers are set by adding 4*i to the col constants, which only works while those
			// constants stay within 0..3.
			table.getColumnModel().getColumn(colChan + 4 * i).setCellRenderer(new GetSelectedRender());
			table.getColumnModel().getColumn(colDescription + 4 * i).setCellRenderer(new BoardRender(table, colStrm + 4 * i, true, false));
			table.getColumnModel().getColumn(colStrm  + 4 * i).setCellRenderer(new BoardRender(table, colStrm  + 4 * i, true, false));
			table.getColumnModel().getColumn(colTS + 4 * i).setCellRenderer(new BoardRender(table, colStrm  + 4 * i, true, false));
		}
		setMouseListener();

		/* if table in cross fabric is already made then display it */

		setSelection();

		/* listener to table for adjusting check box on SelectStreams */

		table.getModel().addTableModelListener(new TableModelListener() {public void tableChanged(TableModelEvent e) {
			if (e.getType()==TableModelEvent.UPDATE) {
				int j=e.getColumn();
				if (j % 4 == colStrm ) {
					boolean f=false;
					// Checks all 124 channels; an Integer's hashCode is its value, so a nonzero
					// result means a stream is assigned. Stream selection stays enabled only while
					// no channel is connected and none of the flags is set.
					for (int k=0; k<4*31; k++) f|=(table.getValueAt(k%31,colStrm + k/31*4).hashCode()!= 0);
					selectStreams.setEnabled(!f && !Mux.oldBoardsAction && !ver2 && !ver1);
				}
			}
		}});

		/* build whole panel */

		setLayout(new BorderLayout());
		this.add(northButtonPane,  BorderLayout.NORTH);
		this.add(tableContainer ,  BorderLayout.CENTER);
		this.add(southButtonPane,  BorderLayout.SOUTH);

		/* add descriptions loaded from file to this board */

		if (Mux.descriptions.boardId[slotNum-1] == boardId) {
			for (int i=0; i<Mux.descriptions.list[slotNum-1].size(); i++) {
				int j = Mux.descriptions.getIndex(slotNum-1,i);
				// Description indices 128 to 131 hold port names (0x80+port, as written by
				// addDescriptions); other indices are ignored here.
				if  (  ( j > 127)  &  (j < 128 + 4) ) {
					portName[j-128].setText(Mux.descriptions.getName(slotNum-1,i));
				}
			}
		}

		setComponentsListener(getComponents());
	}

	public void connectIF(int ch) {
		extClkCfg[ch] = extClk[ch].isSelected();
		// Records every connected channel in the cross table, not only ch. Stream ids in the table
		// are 1-based, hence strm-1, and chans receives the flat channel index.
		for (int i=0; i<31*4; i++) {
			int strm = table.getValueAt(i%31,colStrm + i/31*4).hashCode();
			int ts   = table.getValueAt(i%31,colTS   + i/31*4).hashCode();
			if (strm != 0) {
				Mux.crossTable.slots[strm-1][ts] = slotNum;
				Mux.crossTable.chans[strm-1][ts] = i;
			}
		}
	}


	/*
	 * Implementation of information methods
	 */

	public String toString() {return boardName;}
	public String getFrameName() {
		String st;
		// Reads the byte at 2081 + (slotNum-1)*128; when it is zero, the title carries no version.
		if (Mux.cfgMem[2081+(slotNum-1)*128] == 0)
			st = "4 Ports V35 in";
		else
			st = "4 Ports V35 (ver. " + Integer.toString(Mux.cfgMem[2081+(slotNum-1)*128]) + ") in ";
		return st;
	}
	public String getBoardName() {return boardName;}
	public ImageIcon getIcon() {return new ImageIcon("resources/4xV35.jpg");}
	public String getIFDescription(int ch) {

		// Example: slot 3 and ch 40 give port index 1; with an empty name the result is
		// "V35-S3-P2".
		String st="V35-S"+Integer.toString(slotNum);
		if  ( portName[ch/31].getText().length() > 0)
			st += "-" + portName[ch/31].getText();
		else
			st += "-P" + Integer.toString(ch/31 +1);

		return st;
	}

	/*
	 *
	 * Implementation of InterfaceFrm methods and some others
	 *
	 */

	public void setFromCross(int ch, int stm, int ts) {
		// Example: ch 40 is written to row 9 in the columns of port 1.
		table.setValueAt(stm, ch%31,colStrm + ch/31*4);
		table.setValueAt(ts , ch%31,colTS + ch/31*4);
	}
	public void changeSelection(int row) {
		table.changeSelection(row%31,colChan + row/31*4, false, false);
	}

	public void clearConnections() {
		for (int i=0; i<4*31; i++) {
			// stm is the 0-based stream index, so rows whose stream is 0 become -1 and are
			// skipped.
			int stm = table.getValueAt(i%31,colStrm + i/31*4).hashCode()-1;
			int ts  = table.getValueAt(i%31,colTS + i/31*4).hashCode();
			if (stm >= 0)  {
				Mux.crossTable.clearIFdescription(stm,ts);
				Mux.crossTable.slots[stm][ts] = 0;
				Mux.crossTable.chans[stm][ts] = 0;
				table.setValueAt(0, i%31, colStrm + i/31*4);
				table.setValueAt(0, i%31, colTS + i/31*4);
			}
		}
		Mux.crossTable.updateIFDescriptions();
	}

	public int getSelectedRange() {
		// Gives -1 unless a channel column is selected; otherwise gives the number of selected
		// rows minus one.
		if  (selectedCol % 4 != colChan) return -1;
		return selectedMaxRow - selectedMinRow;
	}

	public int getIfBoardChannel(int i) {
		// Example: selectedCol 6 (port 1), selectedMinRow 2 and i 0 give channel 33.
		return i + selectedMinRow + (selectedCol/4)*31;
	}

	public void showConnection() {
		if (table.isFocusOwner()){

			Rack.slotWhereMadeSelection = slotNum;
			Mux.crossTable.clearSel(0);
			Mux.crossTable.clearSel(1);

			if (selectedCol % 4 == colChan ) {   // selected column is CHANNEL column
				int stm = table.getValueAt(selectedMinRow,colStrm + selectedCol /4*4).hashCode();
				if (stm != 0) {
					int ts = table.getValueAt(selectedMinRow,colTS + selectedCol /4*4).hashCode();

					// Odd streams pick table 0 and even streams pick table 1: stream 5 gives
					// 1^1=0, stream 6 gives 0^1=1.
					int tabl = stm % 2 ^ 1;
					Mux.crossTable.displayStream(tabl,stm-1);
					Mux.crossTable.showConnectionFromIF(tabl,ts);
				}
			}
		}
	}

	/*
	 * Implementation of Configuration changes methods
	 */

	public void applyFunction(int fromSlot) {       // fill cfgMem with data from table

		clearMuxCfg(fromSlot);
		// The first byte is 0x9f, which equals boardId 159.
		Mux.cfgMem[cfgBase + 0]  = (byte) 0x9f;
		Mux.cfgMem[cfgBase + 1]  = (byte) getRequiredVersion();
		Mux.cfgMem[cfgBase + 2]  = (byte) 0;
		Mux.cfgMem[cfgBase + 34] = (byte) 124;
		Mux.cfgMem[cfgBase + 48] = (byte) selectStreams.getSelectedIndex();

		int chCfg[] = new int[4];
		int  strmA = 0, strmB = 0;
		for (int ch=0; ch<31*4; ch++) {                  // iterate throu rows of the table
			int s   = table.getValueAt(ch%31,colStrm + ch/31*4).hashCode();  // get stream id for current row
			int t   = table.getValueAt(ch%31,colTS   + ch/31*4).hashCode();  // get timeslot id for current row
			// Odd stream ids give str 0 (first digroup, timeslot bytes 64..95) and even ids give
			// 32 (second digroup, bytes 96..127). Example: stream 6 gives (7&1)*32 = 32.
			int str = ((s^1)&1)*32;
			int ts  = (t%32) + str;        			// get local time slot with addition of extra bits for second bank
			if (s != 0) {   						// if real stream and timeslot given
				if (str == 0) { 					// if connect to 1st digroup
					// strmA is a running connection number, capped at 31, stored in each used
					// timeslot byte. The numbers rise in channel order across ports, which
					// reloadFunction relies on to split them back per port.
					if (strmA < 31) strmA++;
					Mux.cfgMem[cfgBase + 64 + ts] = (byte) strmA;
					chCfg[ch/31]++;
				} else {                      		// if connect to 2nd digroup
					if (strmB < 31) strmB++;
					Mux.cfgMem[cfgBase + 64 + ts] = (byte) strmB;
					// chCfg holds the port's channel count, and bit 32 marks the second digroup.
					// Example: three channels of port 0 on stream 6 give 3|32 = 35.
					chCfg[ch/31]++;  chCfg[ch/31] |= 32;
				}
			}
		}

		for (int i=0; i<4; i++) {
			// Bit 64 marks external clock for the port.
			chCfg[i] |= (extClk[i].isSelected()?64:0);
		}

		IntStringClass [] syncChoiceArr = getSync();
		for (int i=0; i<syncChoiceArr.length; i++)
			if (syncChoiceArr[syncChoiceArr.length-i-1].getData() == Mux.B2I(Mux.cfgMem[3944])+256*Mux.B2I(Mux.cfgMem[3947])) {
				int j = (Mux.B2I(Mux.cfgMem[3947])&7)-1;
				chCfg[j] |= 128;
			}

		// Port bytes run downward: port 0 at offset 60 through port 3 at 57.
		Mux.cfgMem[cfgBase + 60] = (byte) chCfg[0];
		Mux.cfgMem[cfgBase + 59] = (byte) chCfg[1];
		Mux.cfgMem[cfgBase + 58] = (byte) chCfg[2];
		Mux.cfgMem[cfgBase + 57] = (byte) chCfg[3];

	}

	public void reloadFunction() {   // fill table with data from cfgMem

		// Stream ids rebuilt below are crossstrm*2+5 (odd) for the first digroup and crossstrm*2+6
		// (even) for the second, keeping the parity applyFunction used.
		int crossstrm = oldBoardActions(Mux.cfgMem[cfgBase + 48]);
		selectedStrm = crossstrm;
		selectStreams.setSelectedIndex(crossstrm);

		extClkCfg[0] = (Mux.cfgMem[cfgBase + 60] & 0x40) != 0;
		extClkCfg[1] = (Mux.cfgMem[cfgBase + 59] & 0x40) != 0;
		extClkCfg[2] = (Mux.cfgMem[cfgBase + 58] & 0x40) != 0;
		extClkCfg[3] = (Mux.cfgMem[cfgBase + 57] & 0x40) != 0;

		int strmA, strmB, maxA, maxB;
		strmA=maxA=strmB=maxB=0;
		int row = 0;
		int [] chCfg = new int[4];
		// Mask 0x3F keeps the channel count and the digroup bit 32, and drops the clock (64) and
		// sync (128) bits.
		chCfg[0] = Mux.cfgMem[cfgBase + 60] & 0x3F;
		chCfg[1] = Mux.cfgMem[cfgBase + 59] & 0x3F;
		chCfg[2] = Mux.cfgMem[cfgBase + 58] & 0x3F;
		chCfg[3] = Mux.cfgMem[cfgBase + 57] & 0x3F;
		
		for (int ch=0; ch<4; ch++) {
			row = 0;
			if (chCfg[ch] < 32) {  					// 1st digrop connected
				// maxA accumulates, so each port claims running numbers in (strmA, maxA]. Example:
				// counts 3 then 2 on the first digroup give port 0 numbers 1..3 and port 1 numbers
				// 4..5.
				maxA += chCfg[ch];
				for (int ts=0; ts<32; ts++) {
					int j;
					if ( (j=Mux.cfgMem[cfgBase + 64 + ts]) != 0) {    // go throu all possible time slots of current port
						if ((j <= maxA) & (j > strmA)) {    // check if timeslot has streams >absolute< numbers in the current channel range
							strmA++;
							table.setValueAt(crossstrm*2+5, row, colStrm + ch*4);
							table.setValueAt(ts&31 , row, colTS + ch*4);
							row++;
						}
					}
				}
			} else {						// 2nd digroup connected
				// Strips bit 32 to get the second-digroup channel count.
				maxB += chCfg[ch]%32;
				for (int ts=32; ts<64; ts++) {
					int j;
					if ( (j=Mux.cfgMem[cfgBase + 64 + ts]) != 0) {		// go throu all possible time slots of current port
						if ((j <= maxB) & (j > strmB)) {	// check if timeslot has streams >absolute< numbers in the current channel range
							strmB++;
							table.setValueAt(crossstrm*2+6, row, colStrm + ch*4);
							table.setValueAt(ts&31, row, colTS + ch*4);
							row++;
						}
					}
				}
			}
		}

		for (int i=0; i<4; i++) {
			extClk[i].setSelected(extClkCfg[i]);
		}

		// Re-registers every reloaded connection in the cross table; only port 0's clock flag is
		// re-read from its check box.
		connectIF(0);
	}

	public void alarmInit() {
		super.alarmInit();  
	}

	public void processAlarms() {
		super.processAlarms();
	}

	public void addDescriptions() {
		// Stores each non-blank, trimmed port name under index 0x80+port, the form the constructor
		// reads back.
		Mux.descriptions.boardId[slotNum-1] = boardId;
		for (int i=0; i<4; i++) {
			String st = portName[i].getText().trim();
			if (st.length() > 0)
				Mux.descriptions.add(slotNum - 1, i+0x80, st);
		}
	}


	public void setCasInCross() {}

	/*
	 * Optimizing functions
	 */

	public void clearSelected() {
		for(int i=selectedMinRow;i<=selectedMaxRow;i++) {         // iterate throu rows which has selected cells
			// Same clearing as clearConnections, limited to the selected rows of the selected port
			// group.
			int stm = table.getValueAt(i,colStrm + selectedCol /4*4).hashCode()-1;
			int ts  = table.getValueAt(i,colTS   + selectedCol /4*4).hashCode();
			if (stm >= 0)  {
				Mux.crossTable.clearIFdescription(stm,ts);
				Mux.crossTable.slots[stm][ts] = 0;
				Mux.crossTable.chans[stm][ts] = 0;
				table.setValueAt(0, i, colStrm + selectedCol /4*4);
				table.setValueAt(0, i, colTS + selectedCol /4*4);
			}
		}
		Mux.crossTable.updateIFDescriptions();
	}

	public void changeDescription(int ch, String des) {}

	public void maybeShowPopup(MouseEvent e) {
		if (e.isPopupTrigger() && selectedCol % 4 == colChan) 
			popupConnect.show(e.getComponent(), e.getX(), e.getY());
	}

	public void fillSelected() {
		// Copies the top selected cell's value down the selected rows; channel columns are left
		// alone.
		if (selectedCol % 4 != colChan) {
			Object o = table.getValueAt(selectedMinRow,selectedCol);
			for(int i=selectedMinRow;i<=selectedMaxRow;i++)         // iterate throu rows which has selected cells
				table.setValueAt(o,i, selectedCol);
		}
	}

	public int getBoardId() {return boardId;}
	public IntStringClass [] getSync() {
		IntStringClass [] sb = new IntStringClass[4];
		for (int i=0; i<4; i++) {
			// Example: slot 2, port index 0 gives 256*(32+1)+24 = 8472.
			int prt = 256*(slotNum*16+(i+1)) + 24;
			sb[i] = new IntStringClass(prt,"Slot " + Integer.toString(slotNum) + " P" + Integer.toString(i+1));
		}
		return sb;
	}
	public IntStringClass [] getAlarmTypes() {
		IntStringClass [] sb = new IntStringClass[4];
		for (int i=0; i<4; i++) {
			// Alarm ids are 16 per slot; slot 2, port index 3 gives 19.
			int prt = (slotNum-1)*16+i;
			sb[i] = new IntStringClass(prt,"Slot " + Integer.toString(slotNum) + " P" + Integer.toString(i+1));
		}
		return sb;
	}

	public void trackDescriptions() {
		for (int j=0; j<4*31; j++) {
			// Republishes the description of every connected channel to the cross table.
			int strm = table.getValueAt(j%31,colStrm + j/31*4).hashCode();
			int ts   = table.getValueAt(j%31,colTS   + j/31*4).hashCode();
			if (strm != 0)
				Mux.crossTable.putIFdescription(strm-1,ts);
		}
	}
	
	public String [] getIFParams(int ch) {
		
		String [] param = new String[4]; 
		
		// Port and channel numbers are 1-based here; the fourth field is always empty.
		param[0] = Integer.toString(ch/31+1);
		param[1] = Integer.toString(ch%31+1);
		param[2] = portName[ch/31].getText();
		param[3] = "";
		
		return param;
	}


	// Inner classes

	class El4xe1_selectStreams_actionAdapter implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Keeps selectedStrm in step with the combo box before the cross table is redrawn.
			selectedStrm = selectStreams.getSelectedIndex();
			displayStrmsInCrossTable();
		}
	}

	class V35_4MModel extends InterfaceTableModel {

		V35_4M parent;
		V35_4MModel(V35_4M _parent)	{
			parent=_parent;
			columnNames = new String[] {
					"Ch", "Rate", "Strm", "TS", "Ch", "Rate", "Strm", "TS",
					"Ch", "Rate", "Strm", "TS", "Ch", "Rate", "Strm", "TS" };
			// Rate grows 64 per row, from 64 on row 0 to 1984 on row 30; stream and timeslot 0
			// mean unconnected.
			data = new Object[31][16];
			for (int i=0; i<31; i++) {
				data[i][ 0] = i+1;
				data[i][ 1] = (i+1)*64;
				data[i][ 2] = 0;
				data[i][ 3] = 0;
				data[i][ 4] = i+1;
				data[i][ 5] = (i+1)*64;
				data[i][ 6] = 0;
				data[i][ 7] = 0;
				data[i][ 8] = i+1;
				data[i][ 9] = (i+1)*64;
				data[i][10] = 0;
				data[i][11] = 0;
				data[i][12] = i+1;
				data[i][13] = (i+1)*64;
				data[i][14] = 0;
				data[i][15] = 0;
			}
		}

		/**
		 * No cell is user-editable; values change only through setValueAt calls in the board code.
		 */
		@Override
		public boolean isCellEditable(int row, int col) {return false;}
	}

}
