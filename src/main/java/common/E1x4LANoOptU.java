/*
 * A MuxBoard panel for a card with four E1 ports, one optic port and one LAN port. The constructor
 * builds a column per E1 port holding a name field, an on/off box and an HDB3/AMI selector, plus
 * optic and LAN controls and the send, restart and alarm buttons. It restores port names from
 * Mux.descriptions when the stored board id matches. applyFunction writes the controls into this
 * slot's part of Mux.cfgMem at cfgBase, and reloadFunction reads them back. processAlarms decodes
 * this slot's bytes of Mux.alarmMem into an 11-row alarm table, and addDescriptions stores the
 * port names. Many inherited hooks are left empty.
 */
package common;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class E1x4LANoOptU extends MuxBoard implements UnframedBoards{
	public String boardName = "";
	/**
	 * This value is written to cfgMem and to the descriptions, and compared when names are
	 * restored.
	 */
	public int boardId = 0;
	public static final int version = 3;
	public String frameName = "";
	static String portText = null;
	/**
	 * Each array has one entry per E1 port, and index i is port i.
	 */
	JPanel e1BankPane[] = new JPanel[4];
	JPanel farmecasPane[] = new JPanel[4];
	JPanel cfgE1Pane;
	JPanel cfgPane;
	JPanel lanPane;
	JTextField portName[] = new JTextField[4];
	JCheckBox portOn[] = new JCheckBox[4];
	/**
	 * Index 0 means HDB3 and 1 means AMI; the index becomes one bit per port in cfgMem.
	 */
	public JComboBox hdb3AMI[] = new JComboBox[4];
	JCheckBox optPortOn;
	JCheckBox optLoop;
	JCheckBox lanPortOn;
	JButton restartButton = new JButton ("Restart");
	
	public E1x4LANoOptU () {
		cfgPane = new JPanel();
		cfgPane.setLayout (new BoxLayout (cfgPane,BoxLayout.Y_AXIS));
		cfgPane.setBorder (BorderFactory.createEmptyBorder(5,5,5,5));
		cfgE1Pane = new JPanel();
		cfgE1Pane.setLayout (new BoxLayout (cfgE1Pane,BoxLayout.X_AXIS));
		cfgE1Pane.setBorder (BorderFactory.createEmptyBorder(5,5,5,5));
		// Each pass builds one port column; a vertical separator follows each column.
		for (int i=0; i<4; i++){
			e1BankPane[i] = new JPanel();
			farmecasPane[i] = new JPanel();
			e1BankPane[i].setLayout (new BoxLayout (e1BankPane[i],BoxLayout.Y_AXIS));
			portName[i]= new JTextField (8);
			e1BankPane[i].add(portName[i]);
			e1BankPane[i].add (Box.createVerticalStrut (0));
			e1BankPane[i].add (Box.createVerticalStrut (0));
			portOn[i] = new JCheckBox ("Port On");
			// Every port starts switched on.
			portOn[i].setSelected (true);
			farmecasPane[i].add(portOn[i]);
			e1BankPane[i].add(farmecasPane[i]);
			e1BankPane[i].add (Box.createVerticalStrut (0));
			hdb3AMI[i] = new JComboBox();
			hdb3AMI[i].addItem("HDB3");
			hdb3AMI[i].addItem("AMI");
			hdb3AMI[i].setSelectedIndex(0);
			e1BankPane[i].add(hdb3AMI[i]);
			e1BankPane[i].add (Box.createVerticalStrut (0));
			cfgE1Pane.add (e1BankPane[i]);
			cfgE1Pane.add (new JSeparator(SwingConstants.VERTICAL));
		}
		lanPane = new JPanel();
		lanPane.setLayout (new BoxLayout (lanPane,BoxLayout.X_AXIS));
		optPortOn = new JCheckBox ("Optic Port On");
		optPortOn.setSelected (true);
		lanPane.add(optPortOn);
		optLoop = new JCheckBox ("Display Loop Alarm");
		optLoop.setSelected (false);
		lanPane.add(optLoop);
		lanPane.add (Box.createVerticalStrut (0));
		lanPortOn = new JCheckBox ("LAN Port On");
		lanPortOn.setSelected (true);
		lanPane.add(lanPortOn);
		lanPane.add (Box.createVerticalStrut (0));
		cfgPane.add (lanPane);
		cfgPane.add (new JSeparator(SwingConstants.HORIZONTAL));
		cfgPane.add (cfgE1Pane);
		northButtonPane.add(cfgPane);
		northButtonPane.add(new JSeparator(SwingConstants.VERTICAL));
		// Clears the inherited south pane and fills it with send, restart and alarm in that order.
		southButtonPane.removeAll();
		southButtonPane.add(sendButton);
		southButtonPane.add(new JSeparator(SwingConstants.VERTICAL));
		southButtonPane.add(restartButton);
		southButtonPane.add(new JSeparator(SwingConstants.VERTICAL));
		southButtonPane.add(alarmButton);
		southButtonPane.setBorder (BorderFactory.createEmptyBorder(5,5,5,5));
		restartButton.addActionListener (new ActionListener (){
			public void actionPerformed (ActionEvent e) {
				// The slot number is sent as two hex digits: slot 5 gives "05" and slot 12 gives
				// "0c", spliced into the fixed restart command.
				String st = Integer.toHexString(slotNum);
				if (st.length() < 2) st = "0"+st;
				ProgressBar.go (new SendCommand(new String[]{"5901740506"+st+"0bffff00"}, false, false, true), null);
			}
		});
		// On screens under 1024 pixels high, rows, margins and borders are made tighter.
		if (Mux.screenSize.height < 1024) {
			table.setRowHeight (Mux.fontHeight+2);
			sendButton.setMargin(new Insets(0,10,0,10));
			alarmButton.setMargin(new Insets(0,10,0,10));
			southButtonPane.setBorder (BorderFactory.createEmptyBorder(2,2,2,2));
		}
		setMouseListener();
		setSelection();
		
	    setLayout (new BorderLayout());
		add (northButtonPane, BorderLayout.NORTH);
		add (southButtonPane, BorderLayout.SOUTH);
		
		// Names are restored only when the saved descriptions belong to the same board id. Indices
		// 128 to 131 map to ports 0 to 3, so index 130 fills portName[2].
		if (Mux.descriptions.boardId[slotNum-1] == boardId) {
	        for (int i = 0 ; i < Mux.descriptions.list[slotNum-1].size(); i++) {
	        	int j = Mux.descriptions.getIndex (slotNum-1, i);
	        	if (j > 127 & j < 128+4) portName[j-128].setText (Mux.descriptions.getName(slotNum-1, i));
	        }
		}
    	// Called last, so it sees every component added above.
    	setComponentsListener(getComponents());
	}
	public String toString() {return boardName;}
	public String getFrameName() {return frameName;}
	public String getBoardName() {return boardName;}
	public ImageIcon getIcon () {return null;}
	public String getIFDescription(int ch) {return "";}
	public void changeSelection (int row) {}
	public void clearConnections () {}
	public int getIfBoardChannel(int i) {return i;}
	public void displayStrmsInCrossTable () {}
	public void setCasInCross () {}
	public void showConnection () {}
	public void connectIF (int i) {}

	public void applyFunction (int fromSlot) {
		// Clears this slot's configuration first, so only the bytes set below carry values.
		clearMuxCfg (fromSlot);
		Mux.cfgMem[cfgBase] = (byte)getBoardId();
		Mux.cfgMem[cfgBase+2] = (byte)3;		// Framing
		Mux.cfgMem[cfgBase+34] = (byte)(0x80);	// frameTS1Payload = Idle (F1)
		Mux.cfgMem[cfgBase+38] = (byte)3;		// Sync2 HS MII
		Mux.cfgMem[cfgBase+39] = (byte)6;		// Sync2 PCS pause use
		Mux.cfgMem[cfgBase+40] = (byte)1;		// 50PPM
		Mux.cfgMem[cfgBase+41] = (byte)15;		// LAN Flex
		Mux.cfgMem[cfgBase+42] = (byte)240;		// LAN Flex
		Mux.cfgMem[cfgBase+43] = (byte)(0);		// LAN Flex
		// In byte 60 a set bit means the port is off: bits 0 to 3 are the E1 ports, bit 4 the
		// optic port and bit 5 LAN. Port 2 off with LAN off gives 4|32 = 36.
		Mux.cfgMem[cfgBase+60] = (byte)(portOn[0].isSelected()?0:1);	// E1 ports on/off
		Mux.cfgMem[cfgBase+60] |= (byte)(portOn[1].isSelected()?0:2);
		Mux.cfgMem[cfgBase+60] |= (byte)(portOn[2].isSelected()?0:4);
		Mux.cfgMem[cfgBase+60] |= (byte)(portOn[3].isSelected()?0:8);
		Mux.cfgMem[cfgBase+60] |= (byte)(optPortOn.isSelected()?0:16);	// Optic port on/off
		Mux.cfgMem[cfgBase+60] |= (byte)(lanPortOn.isSelected()?0:32);	// LAN port on/off
		// Byte 58 holds one bit per E1 port, with 1 meaning AMI. Byte 56 copies it and adds bit 7
		// for loop alarm display. AMI on ports 0 and 3 with loop on gives 58 = 9 and 56 = 0x89.
		Mux.cfgMem[cfgBase+58] = (byte)(hdb3AMI[0].getSelectedIndex() | (hdb3AMI[1].getSelectedIndex()<<1) | (hdb3AMI[2].getSelectedIndex()<<2) |
			 	(hdb3AMI[3].getSelectedIndex()<<3));
		Mux.cfgMem[cfgBase+56] = (byte)(Mux.cfgMem[cfgBase+58] | (optLoop.isSelected()?(1<<7):0));
	}
	public void reloadFunction () {
		for (int i=0; i<4; i++){
			// The coding is read from byte 56 rather than 58; bits 0 to 3 match because
			// applyFunction copies them.
			hdb3AMI[i].setSelectedIndex((Mux.cfgMem[cfgBase+56]>>i) & 1);
			portOn[i].setSelected(((Mux.cfgMem[cfgBase+60]>>i) & 1) == 0);
		}
		optPortOn.setSelected (((Mux.cfgMem[cfgBase+60]>>4) & 1) == 0);
		lanPortOn.setSelected (((Mux.cfgMem[cfgBase+60]>>5) & 1) == 0);
		// The byte is sign-extended here, but the test against 128 still holds exactly when bit 7
		// is set.
		optLoop.setSelected ((Mux.cfgMem[cfgBase+56]&128) != 0);
	}

	public void alarmInit () {
		alarmTable.setModel (new Alarm4xe1Model(this));
		// Port columns 0 to 5 get a narrow width and the alarm renderer, and column 6 holds the
		// wider description; this runs before the parent setup.
		for (int i = 0; i < 6; i++) {
			alarmTable.getColumnModel().getColumn(i).setPreferredWidth(60);
    		alarmTable.getColumnModel().getColumn(i).setCellRenderer (new AlarmRender(alarmTable));
		}
		alarmTable.getColumnModel().getColumn(6).setPreferredWidth(180);
		super.alarmInit();
	}
	class Alarm4xe1Model extends InterfaceTableModel {
		E1x4LANoOptU parent;
		Alarm4xe1Model (E1x4LANoOptU _parent) {
			parent = _parent;
			// Rows are alarm kinds and columns are ports; port cells start empty and the
			// description column is fixed text.
			data = new Object [11][7];
			columnNames = new String[] {"P1(A)", "P2(B)", "P3(C)", "P4(D)", "P5(OPT)", "P6(LAN)", "Description"};
			for (int i = 0; i<11; i++) {data[i][0] = ""; data[i][1] = ""; data[i][2] = ""; data[i][3] = ""; data[i][4] = ""; data[i][5] = "";}
			data[0][6] = "No Signal";
			data[1][6] = "No Frame";
			data[2][6] = "Code errors";
			data[3][6] = "Remote Alarm Indication";
			data[4][6] = "Remote Code errors";
			data[5][6] = "CRC Errors";
			data[6][6] = "Far CRC Errors";
			data[7][6] = "No Link";
			data[8][6] = "No Link Remote";
			data[9][6] = "Local SES";
			data[10][6] = "Remote SES";
		}
	}
	public void processAlarms() {
		super.processAlarms();
		// Every port cell is cleared first, so marks from the previous refresh do not remain.
		for (int i = 0; i < 6; i++)
			for (int j = 0; j < 11; j++)
				alarmTable.setValueAt("", j, i);
		// Each slot owns 64 bytes of alarmMem: E1 port i starts at i*8, the optic port at 32 and
		// LAN at 40. For slot 3 the optic port starts at 2*64+32 = 160.
		int b = ((slotNum-1)*64)+32;
		if (optPortOn.isSelected()) {
			// Bit 0 (no signal) takes priority, then the loop bit 2, then the no-frame bit 1. The
			// remote alarm and CRC counters are shown only when none of these is set.
			if ((Mux.alarmMem[b] & 1) != 0) alarmTable.setValueAt("!", 0, 4);
			else {
				if ((Mux.alarmMem[b] & 4) != 0) alarmTable.setValueAt("Loop!", 0, 4);
				else if ((Mux.alarmMem[b] & 2) != 0) alarmTable.setValueAt("!", 1, 4);
				else {
					if ((Mux.alarmMem[b] & 16) != 0) alarmTable.setValueAt("?", 3, 4);
					// The counters are 16-bit, low byte first: bytes 0x10 and 0x01 give 16 + 256 =
					// 272.
					alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+1])+256*Mux.B2I(Mux.alarmMem[b+2]), 5, 4);
					alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+3])+256*Mux.B2I(Mux.alarmMem[b+4]), 6, 4);	
				}
			}
		}
		else alarmTable.setValueAt("Off", 0, 4);
		// The SES counts at b+6 and b+7 are shown even when the port is off.
		alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+6]), 9, 4);	
		alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+7]), 10, 4);	
		b = ((slotNum-1)*64)+40;
		if (lanPortOn.isSelected()) {
			if ((Mux.alarmMem[b] & 1) != 0) alarmTable.setValueAt("!", 7, 5);
			// The remote no-link mark is shown only if LAN bit 4 is set and the optic byte at b-8
			// has no loop bit.
			if ((Mux.alarmMem[b] & 16) != 0 & (Mux.alarmMem[b-8] & 4) == 0) alarmTable.setValueAt("?", 8, 5);
		}
		else alarmTable.setValueAt("Off", 7, 5);
		alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+6]), 9, 5);	
		alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+7]), 10, 5);	
		
		for (int i = 0; i < 4; i++) {
			b = ((slotNum-1)*64)+i*8;
			if (portOn[i].isSelected()) {
				// For each E1 port, bit 0 is no signal; only without it are code errors (bit 1),
				// remote alarm (bit 4) and remote code errors (bit 5) shown.
				if ((Mux.alarmMem[b] & 1) != 0) alarmTable.setValueAt("!", 0, i);
				else {
					if ((Mux.alarmMem[b] & 2) != 0) alarmTable.setValueAt("!", 2, i);
					if ((Mux.alarmMem[b] & 16) != 0) alarmTable.setValueAt("?", 3, i);
					if ((Mux.alarmMem[b] & 32) != 0) alarmTable.setValueAt("?", 4, i);
				}
			}
			else alarmTable.setValueAt("Off", 0, i);
			alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+6]), 9, i);	
			alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+7]), 10, i);	
		}
	}
	public void addDescriptions () {
		// Records the board id so the constructor will later restore the names; blank names are
		// skipped and each is stored under index 128+i.
		Mux.descriptions.boardId[slotNum-1] = boardId;
		for (int i = 0 ; i < 4; i++) {
			String st = portName[i].getText().trim();
			if (st.length() > 0) {
				Mux.descriptions.add (slotNum-1, i+128, st);
			}
		}
	}
	public void maybeShowPopup(MouseEvent e) {}
	public void fillSelected() {}
	public int getBoardId() {return boardId;}
	public IntStringClass[] getSync() {return null;}
	public IntStringClass[] getAlarmTypes() {return null;}
	public void changeDescription(int ch, String des) {}
	public String[] getIFParams(int ch) {
		return null;
	}
	public void trackDescriptions() {}
	
}
