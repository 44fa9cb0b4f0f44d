/*
 * Builds the control panel for a board with four E1 ports carried over Ethernet, and keeps those
 * ports mapped into the shared Mux cross table. User actions on the Port On, CAS and stream
 * controls run through disconnectIF, checkForOcupiedPort and connectIF. Together these rewrite the
 * 32 slot/channel entries of the chosen stream in Mux.crossTable. applyFunction packs stream
 * numbers, port flags, options and both MAC addresses into Mux.cfgMem, and reloadFunction reads
 * them back into the controls. The per-port arrays frameOnCfg, casOnCfg, portOnCfg, selectedStream
 * and prevSelectedStream are the state these methods share. processAlarms turns Mux.alarmMem bytes
 * into the alarm table, and addDescriptions saves port names and timeslot descriptions under one
 * index scheme.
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

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.math.BigInteger;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.MaskFormatter;

public class Com4xE1oLAN extends AnyBoard
			implements ControlBoards {

	public static final String boardName = "4xE1oEth";
	/**
	 * Compared with Mux.descriptions.boardId in the constructor and the table model to decide
	 * whether stored descriptions belong to this board type; addDescriptions writes it there.
	 */
	public static final int boardId = 0x97;				//board type ID
	public static final int version = 0;
	static final String frameName = "Mux control + 4xE1oEth";

	/**
	 * Static, so shared by every instance: holds a port name as it was when its field gained
	 * focus, so focusLost can tell whether it changed.
	 */
	static String portText = null;

	/**
	 * Port index of the latest user action, set by the listeners before they call
	 * checkForOcupiedPort and connectIF.
	 */
	int selectedPort = 0;
	/**
	 * Stream per port: the low seven bits are the stream index, and a value of 128 or more (loaded
	 * from config) stops connectIF from replacing it with the combo selection. Port i starts on
	 * stream i.
	 */
	int selectedStream[] = {0, 1, 2, 3};
	/**
	 * Written as true everywhere it is assigned, so timeslot 0 is always left out of the cross
	 * entries and skipped by the scans.
	 */
	boolean frameOnCfg[] = {true, true, true, true};
	boolean casOnCfg[] = {true, true, true, true};
	/**
	 * Whether each port was on when its cross entries were last written; disconnectIF and
	 * clearConnections clear a stream only when this is set.
	 */
	boolean portOnCfg[] = new boolean[4];

	JPanel e1BankPane[] = new JPanel[4];
	JPanel farmecasPane[] = new JPanel[4];
	JPanel nfasPane[] = new JPanel[4];
	JTextField portName[] = new JTextField[4];
	BoardBox selectStreams[] = new BoardBox[4];
	JCheckBox portOn[] = new JCheckBox[4];
	JCheckBox casOn[] = new JCheckBox[4];
	JCheckBox pbxOn=new JCheckBox("Opposite - VoIP PBX");
	JCheckBox pcClock=new JCheckBox("PC clock");
	JCheckBox stopTx=new JCheckBox("Stop Transmitter");
	JLabel ownLabel= new JLabel("Own MAC");
	JLabel rmtLabel= new JLabel("Remote MAC");

	JPanel macPane;
	JPanel optionsPane;
	JPanel cfgE1Pane;
	JPanel cfgPane;

	/**
	 * Stream each port was last connected to, so disconnectIF and the Port On listener clear the
	 * old stream's entries even after the combo has moved on.
	 */
	int[] prevSelectedStream = new int[4];
	JFormattedTextField ownMAC;
	JFormattedTextField rmtMAC;
	JComboBox packet_value = new JComboBox();
	/**
	 * True when the config byte at 3841 is above 2; otherwise the CAS checkboxes stay disabled and
	 * CAS is treated as on.
	 */
	boolean casCfg = false;
	//*********************************************************************
	public Com4xE1oLAN() {

		MaskFormatter nfasFormat = null;
		try {
			nfasFormat = new MaskFormatter("#####");
		} catch (ParseException e) {}

		// Offers 0..5; the selected index goes to cfgMem[3858] in applyFunction and is restored
		// from there in reloadFunction.
		packet_value = new JComboBox();
		for (int i=0; i<6; i++ ) packet_value.addItem(i);

		cfgPane = new JPanel();
		cfgPane.setLayout(new BoxLayout(cfgPane, BoxLayout.Y_AXIS));
		cfgE1Pane = new JPanel();
		cfgE1Pane.setLayout(new BoxLayout(cfgE1Pane, BoxLayout.LINE_AXIS));
		nfasFormat.setValidCharacters("01");

		// One column per port: name field, stream combo, then Port On and CAS checkboxes. The
		// index i given to each listener ties the control to its port.
		for (int i = 0; i < 4; i++) {
			e1BankPane[i] = new JPanel();
			farmecasPane[i] = new JPanel();
			nfasPane[i] = new JPanel();

			e1BankPane[i].setLayout(new BoxLayout(e1BankPane[i], BoxLayout.Y_AXIS));

			portName[i] = new JTextField(8);
			portName[i].addFocusListener(new El4xe1_portName(i));
			e1BankPane[i].add(portName[i]);
			e1BankPane[i].add(Box.createVerticalStrut(0));

			// BoardBox keeps the port index, which the stream listener reads back with getId.
			selectStreams[i] = new BoardBox(i);
			for (int j = 0; j < Mux.maxStreams; j++) {
				selectStreams[i].addItem("Stream " + (j + 1));
			}
			// Masking with 0x7f turns the stored stream number into a combo index; at construction
			// this is simply i.
			selectStreams[i].setSelectedIndex(selectedStream[i]&0x7f);
			selectStreams[i].setEnabled(false);
			selectStreams[i].addActionListener(new El4xe1_selectStreams_actionAdapter());
			e1BankPane[i].add(selectStreams[i]);
			e1BankPane[i].add(Box.createVerticalStrut(0));
			prevSelectedStream[i] = selectedStream[i];

			portOn[i] = new JCheckBox("Port On");
			portOn[i].addActionListener(new PortOn_actionAdapter(i));
			farmecasPane[i].add(portOn[i]);
			casOn[i] = new JCheckBox("CAS");
			casOn[i].addActionListener(new CasOn_actionAdapter(i));
			farmecasPane[i].add(casOn[i]);
			casOn[i].setEnabled(false);
			e1BankPane[i].add(farmecasPane[i]);
			e1BankPane[i].add(Box.createVerticalStrut(0));

			cfgE1Pane.add(e1BankPane[i]);
			cfgE1Pane.add(new JSeparator(SwingConstants.VERTICAL));
		}


		MaskFormatter macFormat = null;
		try {
			// Six pairs of hex digits; applyFunction strips the dashes before parsing the text as
			// hexadecimal.
			macFormat = new MaskFormatter("HH-HH-HH-HH-HH-HH");
		} catch (ParseException e) {}
		macPane=new JPanel(new FlowLayout());
		macPane.setLayout(new BoxLayout(macPane, BoxLayout.LINE_AXIS));
		optionsPane=new JPanel(new FlowLayout());
		optionsPane.setLayout(new BoxLayout(optionsPane, BoxLayout.LINE_AXIS));

		ownMAC=new JFormattedTextField(macFormat) ;
		ownMAC.setValue("00-00-00-00-00-00");
		// Own MAC and PC clock can be edited only when Mux.ignorePass is set; PC clock is also
		// hidden.
		ownMAC.setEnabled(Mux.ignorePass);
		macPane.add(ownMAC);
		macPane.add(Box.createHorizontalStrut(5));
		macPane.add(ownLabel);
		macPane.add(Box.createHorizontalStrut(30));
		rmtMAC=new JFormattedTextField(macFormat) ;
		rmtMAC.setValue("00-00-00-00-00-00");
		macPane.add(rmtMAC);
		macPane.add(Box.createHorizontalStrut(5));
		macPane.add(rmtLabel);
		pcClock.setEnabled(Mux.ignorePass);
		pcClock.setVisible(false);
		optionsPane.add(pcClock);
		optionsPane.add(new JSeparator(SwingConstants.VERTICAL));
		optionsPane.add(Box.createHorizontalStrut(30));
		optionsPane.add(stopTx);
		optionsPane.add(new JSeparator(SwingConstants.VERTICAL));
		optionsPane.add(Box.createHorizontalStrut(30));
		optionsPane.add(pbxOn);


		cfgPane.add(cfgE1Pane);
		cfgPane.add(new JSeparator(SwingConstants.HORIZONTAL));
		cfgPane.add(macPane);
		cfgPane.add(optionsPane);
		northButtonPane.add(cfgPane);
		northButtonPane.add(new JSeparator(SwingConstants.VERTICAL));

		// Channel table is 32 timeslot rows by four channel/description column pairs; edits are
		// reported to AnyBoardTableModelListener.
		table.setModel(new Com4xe1Model(this));
		table.getModel().addTableModelListener(new AnyBoardTableModelListener());
		//korekcija visine redova i razmaka izme–u dugmi–a ako je ekran nizi od 1024 pixela
		if (Mux.screenSize.height<1024){
			// Smaller rows and tighter button margins when the screen is under 1024 pixels high.
			table.setRowHeight(Mux.fontHeight+2);
			sendButton.setMargin(new Insets(0,10,0,10));
			alarmButton.setMargin(new Insets(0,10,0,10));
			southButtonPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		}
		tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
		tableContainer.add(table, BorderLayout.CENTER);
		//*** podesavanje sirine kolona ****************************************************
		for (int i=0; i<4; i++){
			// Even columns hold channel numbers and stay narrow; odd columns hold descriptions.
			table.getColumnModel().getColumn(i*2).setPreferredWidth(25);    //kanal
			table.getColumnModel().getColumn(i*2+1).setPreferredWidth(100); //opis
		}
		//**********************************************************************************

		southButtonPane.add(new JSeparator(SwingConstants.VERTICAL));
		southButtonPane.add(new JLabel("Measurement delayed packets threshold "));
		southButtonPane.add(packet_value);
		setMouseListener();				//prati da li je nesto selektovano
		setSelection();					//selektuje prvi kanal u prvom portu
		setLayout(new BorderLayout());
		add(northButtonPane, BorderLayout.NORTH);
		add(tableContainer, BorderLayout.CENTER);
		add(southButtonPane, BorderLayout.SOUTH);

		//ucitavanje opisa za datu ploca, ako ima ucitanih konfiguracija
		if (Mux.descriptions.boardId[slotNum - 1] == boardId) {
			// Description indices 128..131 are port names, as addDescriptions writes them; lower
			// indices are loaded by Com4xe1Model instead.
			for (int i = 0; i < Mux.descriptions.list[slotNum - 1].size(); i++) {
				int j = Mux.descriptions.getIndex(slotNum - 1, i);
				if (j > 127 & j < 132) {
					portName[j - 128].setText(Mux.descriptions.getName(slotNum - 1, i));
				}
			}
		}

		setComponentsListener(this.getComponents());
		Mux.cfgMem[3906]=3;
		Mux.cfgMem[3910]=15;
		Mux.cfgMem[3911]=1;
		Mux.cfgMem[3912]=16;
	}

	//*********************************************************************
	void disconnectIF(int i) {     //iskljucivanje kartice
		// Clears all 32 entries of the previously connected stream, not the combo's current one,
		// so it must run before connectIF overwrites prevSelectedStream.
		for (int j = 0; j < 32; j++) {
			if (portOnCfg[i]) {
				Mux.crossTable.slots[prevSelectedStream[i]&0x7f][j] = 0;
				Mux.crossTable.chans[prevSelectedStream[i]&0x7f][j] = 0;
			}
		}
	}
	//*********************************************************************
	public void connectIF(int i) {  //pustanje/podesavanje kartice
		// Reads the port's checkboxes and stream, then writes its timeslots into the stream's
		// cross entries. For example, port i=2 gives timeslot j slot slotNum and channel 64+j.
		// Nothing is written when the port is off.
		frameOnCfg[i] = true;

		// Without CAS support CAS counts as on, so timeslot 16 is never mapped.
		if(casCfg) casOnCfg[i] = casOn[i].isSelected();
		else casOnCfg[i]=true;

		portOnCfg[i] = portOn[i].isSelected();
		if (selectedStream[i]<128) selectedStream[i] = selectStreams[i].getSelectedIndex();
		int selStrm = selectedStream[i]&0x7f;
		for (int j = 0; j < 32; j++) {
			if (portOnCfg[i]) {
				Mux.crossTable.cas[selStrm] = casOnCfg[i];
				Mux.crossTable.frame[selStrm] = frameOnCfg[i];
				Mux.crossTable.slots[selStrm][j] = slotNum;
				Mux.crossTable.chans[selStrm][j] = i * 32 + j;
				// With CAS, timeslot 16 is freed for signalling. With framing, timeslot 0 is freed
				// as well, leaving 30 mapped timeslots, or 31 without CAS.
				if (casOnCfg[i] & j == 16) {
					Mux.crossTable.slots[selStrm][j] = 0;
					Mux.crossTable.chans[selStrm][j] = 0;
				}
				if (frameOnCfg[i] & j == 0) {
					Mux.crossTable.slots[selStrm][j] = 0;
					Mux.crossTable.chans[selStrm][j] = 0;
				}
			}
		}
		// Recorded only after the writes, so the next disconnectIF clears exactly the stream just
		// filled.
		prevSelectedStream[i] = selectedStream[i];
		trackDescriptions();
	}
	//*********************************************************************
	boolean checkForOcupiedPort(int i) {
		// Expects selectedStrm to be set by the caller. An entry is this port's own when its slot
		// is slotNum and its channel is i*32+j; for port 1, timeslot 3 that is channel 35. Any
		// other non-zero slot is a clash: the user is warned, Port On is unticked, and true tells
		// the caller to skip connectIF.
		if (portOn[i].isSelected()) {
			for (int j = (frameOnCfg[i]) ? 1 : 0; j < 32; j++) {
				boolean sameCh=(Mux.crossTable.slots[selectedStrm][j] == slotNum && Mux.crossTable.chans[selectedStrm][j] == i * 32 + j);
				if (Mux.crossTable.slots[selectedStrm][j] != 0 && !sameCh) {
					JOptionPane.showMessageDialog(Mux.mainFrame, "Stream " + (selectedStrm + 1) + " is already occupied");
					portOn[i].setSelected(false);
					return true;
				}
			}
		}
		return false;
	}
	//**********************************************************************************************
	public String toString() {
		return boardName;
	}
	//**********************************************************************************************
	public String getFrameName() {
		// A zero byte at 3841 leaves the version out of the title; otherwise it is shown as "ver.
		// n".
		String st = (Mux.B2I(Mux.cfgMem[3841]) == 0)? "Mux control + 4xE1oEth in"
				: "Mux control + 4xE1oEth (ver. " + Integer.toString(Mux.B2I( Mux.cfgMem[3841]))+") in";
		return st;
	}
	//**********************************************************************************************
	public String getBoardName() {
		return boardName;
	}
	//**********************************************************************************************
	public ImageIcon getIcon() {
		return new ImageIcon("resources/ctrlE1oLAN.jpg");
	}
	//*********************************************************************
	public String getIFDescription(int ch) {
		// Label has the form LAN-S<slot>-<port>-<timeslot>. The port part is the port name or P
		// plus the 1-based number. The timeslot part is the description unless it is blank or
		// starts with a backtick. For example, slot 3, channel 70 reads row 6, column 5, giving
		// "LAN-S3-P3-TS6" when the name and description are empty.
		String st = "LAN-";
		st += "S" + Integer.toString(slotNum);
		if (portName[ch / 32].getText().length() > 0) st += "-" + portName[ch / 32].getText();
		else st += "-P" + Integer.toString(ch / 32 + 1);

		String str=table.getValueAt(ch % 32, ch / 32 * 2 + 1).toString();
		if (str.length() > 0 && !str.substring(0, 1).equalsIgnoreCase("`")) st += "-" + str;
		else st+="-TS" + Integer.toString(ch % 32);
		return st;
	}
	//**********************************************************************************************
	public void changeSelection(int row) {
		// Linear channel to cell: channel 45 selects row 13 in the description column 3 of the
		// second port.
		table.changeSelection(row % 32, row/32 * 2+1, false, false);
	}
	//*********************************************************************
	public void clearConnections() {
		for (int i = 0; i < 4; i++) {
			if (portOnCfg[i]) for (int j = (frameOnCfg[i]) ? 1 : 0; j < 32; j++) { // a port that is off holds no stream
				Mux.crossTable.clearIFdescription(selectedStream[i]&0x7f, j);
				Mux.crossTable.slots[selectedStream[i]&0x7f][j] = 0;
				Mux.crossTable.chans[selectedStream[i]&0x7f][j] = 0;
			}
		}
		Mux.crossTable.updateIFDescriptions();
	}
//*********************************************************************
		public int getIfBoardChannel(int i){
		// Offset inside the selection to board channel: for column 5, top row 4 and i=2, the
		// result is 2+4+2*32=70.
		return (i+selectedMinRow+(selectedCol/2)*32);
	}
	//**********************************************************************************************
	public void displayStrmsInCrossTable(){
		// Port parity picks one of the cross table's two sides.
		Mux.crossTable.displayStream(selectedPort % 2, selectedStrm);
	}
	//**********************************************************************************************
	public void showConnection(){
		// Acts only while the table has focus; the local selectedPort comes from the selected
		// column and hides the field. A connection is shown only for a port that is on, and not
		// for timeslot 0 when framed.
		if (table.isFocusOwner()) {
			Mux.crossTable.clearSel(0);
			Mux.crossTable.clearSel(1);
			int selectedPort = selectedCol/2;
			selectedStrm = selectStreams[selectedPort].getSelectedIndex();
			Mux.crossTable.displayStream(selectedPort % 2, selectedStrm);
			if (!frameOnCfg[selectedPort] || selectedMinRow > 0) {
				if (portOn[selectedPort].isSelected())   Mux.crossTable.showConnectionFromIF(selectedPort % 2, selectedMinRow);
			}
		}
	}
	//***********************************************************************
	public void applyFunction(int fromSlot){

		// cfgBase+32..35 hold each port's stream number; cfgBase+36..39 hold each port's flags,
		// bit 0 for Port On and bit 1 for CAS.
		Mux.cfgMem[cfgBase]=(byte)151;//10010111;
		Mux.cfgMem[cfgBase+2]=0;
		Mux.cfgMem[3906]=3;
		Mux.cfgMem[3858]=(byte)packet_value.getSelectedIndex();
		for (int i=0; i<4; i++){
		  Mux.cfgMem[cfgBase+32+i]=(byte)selectedStream[i];
		  Mux.cfgMem[cfgBase+36+i]=(byte)(((portOn[i].isSelected())?1:0)|((casOn[i].isSelected())?2:0));
		}
		// Port 0's flag byte also carries the options: 0x80 when PBX is unchecked and 0x20 for
		// Stop Transmitter. For example, on + CAS + PBX off + stop gives 0x01|0x02|0x80|0x20 =
		// 0xA3.
		Mux.cfgMem[cfgBase+36]|=(pbxOn.isSelected())?0:0x80;
		Mux.cfgMem[cfgBase+36]|=(stopTx.isSelected())?32:0;
		String st=rmtMAC.getText();
		st=st.replaceAll("-", "");
		// toByteArray can be shorter than six bytes or carry an extra leading sign byte, so the
		// loop copies from its end: the least significant byte goes to 3880, and missing upper
		// bytes become 0. "00-00-00-00-01-02" gives {1,2}, so 3880=2, 3881=1 and the rest are 0.
		byte[] hexByte = new BigInteger(st, 16).toByteArray();
		for (int i=0; i<6; i++){
			if (hexByte.length-i>0)  Mux.cfgMem[3880+i]=hexByte[hexByte.length-i-1];
			else  Mux.cfgMem[3880+i]=0;
		}
		st=ownMAC.getText();
		st=st.replaceAll("-", "");
		// Own MAC uses the same reversed layout starting at 4066.
		hexByte = new BigInteger(st, 16).toByteArray();
		for (int i=0; i<6; i++){
			if (hexByte.length-i>0)  Mux.cfgMem[4066+i]=hexByte[hexByte.length-i-1];
			else  Mux.cfgMem[4066+i]=0;
		}
	}
	//**********************************************************************************************
	public void reloadFunction(){
		// Reverses applyFunction, then refreshes cross combo names and CAS markers from the loaded
		// values.
		packet_value.setSelectedIndex(Mux.cfgMem[3858]);
		casCfg = (Mux.cfgMem[3841]&0xff) > 2;	// CAS configurator supported for hardware versions greater than 2
		for (int i=0; i<4; i++){
			frameOnCfg[i]=true;
			if (casCfg) {
				casOn[i].setEnabled(true);
				casOnCfg[i] = (Mux.cfgMem[cfgBase+36+i] & 0x2)!=0;
			} else {
				casOn[i].setEnabled(false);
				casOnCfg[i] = true;
			}
			casOn[i].setSelected(casOnCfg[i]);
			portOnCfg[i] = (Mux.cfgMem[cfgBase+36+i] & 0x1)!=0;
			portOn[i].setSelected(portOnCfg[i]);
			// The loaded value keeps its high bit, which connectIF later respects.
			selectedStream[i]=Mux.B2I(Mux.cfgMem[cfgBase+32+i]);
			prevSelectedStream[i]=selectedStream[i];
			int k=selectedStream[i]&0x7f;
			selectStreams[i].setSelectedIndex(k);
			selectStreams[i].setEnabled(false);
			String st = "Stream "+(k+1)+" "+portName[i].getText() ;
			// Renames stream k in both cross table combo boxes to include the port name, by
			// removing the item and inserting the new text at the same index.
			Mux.crossTable.jComboBox[0].removeItemAt(k);
			Mux.crossTable.jComboBox[0].insertItemAt(st, k);
			Mux.crossTable.jComboBox[1].removeItemAt(k);
			Mux.crossTable.jComboBox[1].insertItemAt(st, k);
			// Row 16 holds the "`CAS" marker; the backtick marks automatic text. It is cleared
			// only while it still holds exactly that marker, so user text survives.
			if(casOnCfg[i] )   		table.setValueAt("`CAS", 16, colDescription+i*2);
			else if ("`CAS".equals(table.getValueAt(16, colDescription+i*2))) table.setValueAt("", 16, colDescription+i*2);
		}
		// PBX is stored inverted: a clear 0x80 bit means checked.
		pbxOn.setSelected((Mux.cfgMem[cfgBase+36] & 0x80)==0);
		pcClock.setSelected((Mux.cfgMem[cfgBase+36] & 0x40)!=0);
		stopTx.setSelected((Mux.cfgMem[cfgBase+36] & 0x20)!=0);

		String st="";
		// Reads from 3885 downward, so the first pair is the most significant byte, matching
		// applyFunction's reversed order. Single hex digits are padded, so 0x5 shows as "05".
		for (int i=0; i<6; i++) {
			String tmp=Integer.toHexString(Mux.B2I(Mux.cfgMem[3885-i]));
			if (tmp.length()==1) tmp="0"+tmp;
			st+=tmp;
			if (i<5) st+="-";
		}
		rmtMAC.setValue(st);
		st="";
		for (int i=0; i<6; i++) {
			String tmp=Integer.toHexString(Mux.B2I(Mux.cfgMem[4071-i]));
			if (tmp.length()==1) tmp="0"+tmp;
			st+=tmp;
			if (i<5) st+="-";
		}
		ownMAC.setValue(st);

	}
	//*********************************************************************
	//izgled tabele sa statusima i alarmima
	public void alarmInit(){
		// Four port columns use AlarmRender; the fifth holds row labels.
		alarmTable.setModel(new Alarm4xe1Model(this));
		for (int i=0; i<4; i++){
			alarmTable.getColumnModel().getColumn(i).setPreferredWidth(35);
			alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
		}
		alarmTable.getColumnModel().getColumn(4).setPreferredWidth(185);
		alarmNorthButtonPane.add(alarmTable.getTableHeader(),BorderLayout.PAGE_START);
		alarmNorthButtonPane.add(alarmTable,BorderLayout.CENTER);
	}
	//*********************************************************************
	public void processAlarms() {  //prostavljanje i cuvanje alarma u tabeli centralnom
		if (!alarmNorthButtonPane.isVisible()) alarmNorthButtonPane.setVisible(true);
		// Rows 0..6 are blanked each pass; rows 7 and 8 are rewritten below for every port.
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 7; j++) {
				alarmTable.setValueAt("", j, i);
			}
		}
		for (int i = 0; i < 4; i++) {
			// Each port has a 16-byte block, so port index 2 starts at 0x420. No Stream (bit 0)
			// outranks AIS (bit 1). Slips, Remote Alarm and No MultiFrame show only when neither
			// is set, and the LAN counters only when the version byte exceeds 1.
			int b = 0x400+i*0x10;
			if (portOn[i].isSelected()) {
				if ((Mux.alarmMem[b]&1) != 0) alarmTable.setValueAt("!", 0, i);                 // No Stream
				else if ((Mux.alarmMem[b]&2) != 0) alarmTable.setValueAt("?", 1, i);            // AIS
				else {
					alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+1]), 4, i);    // Slips
					if (Mux.B2I(Mux.cfgMem[3841]) > 1) {
						alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+2]), 5, i);    // Slips in LAN buffer
						alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+3]), 6, i);    // Packets delay count
					}
					if ((Mux.alarmMem[b]&8) != 0) alarmTable.setValueAt("?", 2, i);                // Remote Alarm Indication
					if (casOn[i].isSelected() && (Mux.alarmMem[b]&0x10) != 0) alarmTable.setValueAt("!", 3, i);    // No MultiFrame
				}
			} else {
				alarmTable.setValueAt("Off", 0, i);
			}
			// Both SES counters are shown even for ports that are off.
			alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+14]), 7, i); // local SES
			alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+15]), 8, i); // remote SES
		}
	}
	//**********************************************************************************************
	public short[] getParam() {
		short st[] ={8, 128, 0};
		return st;
	}
	//*********************************************************************
	public void addDescriptions(){
		// Timeslot descriptions are stored under port*32+row, so port index 3, row 10 is 106; port
		// names go under 128..131. Blank entries are skipped.
		Mux.descriptions.boardId[slotNum-1] = boardId;
		for (int i=0; i<32; i++){
			String st = table.getValueAt(i, 1).toString().trim();
			if (st.length()>0) Mux.descriptions.add(slotNum-1, i, st);
			st = table.getValueAt(i,3).toString().trim();
			if (st.length()>0) Mux.descriptions.add(slotNum-1, i + 32, st);
			st = table.getValueAt(i, 5).toString().trim();
			if (st.length()>0) Mux.descriptions.add(slotNum-1, i + 64, st);
			st = table.getValueAt(i,7).toString().trim();
			if (st.length()>0) Mux.descriptions.add(slotNum-1, i + 96, st);
		}

		for (int i = 0; i < 4; i++) {
			String st=portName[i].getText().trim();
			if (st.length()>0) Mux.descriptions.add(slotNum - 1, i + 128, st);
		}

	}
	//*********************************************************************************************************
	class El4xe1_selectStreams_actionAdapter implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			BoardBox bb = (BoardBox) e.getSource();
			// Order matters: clear the old stream, take the new combo index, check it, and connect
			// only if free.
			selectedPort = bb.getId();
			disconnectIF(selectedPort);
			selectedStrm = bb.getSelectedIndex();
			if (!checkForOcupiedPort(selectedPort)) connectIF(selectedPort);
			Mux.crossTable.updateIFDescriptions();
			displayStrmsInCrossTable();
		}
	}
	//********************************************************************************************************
	class PortOn_actionAdapter implements ActionListener {
		private int i;

		PortOn_actionAdapter(int _i) {
			i = _i;
		}

		public void actionPerformed(ActionEvent e) {
			// Turning a port off clears the descriptions and the 32 cross entries of the stream it
			// last used.
			if (!portOn[i].isSelected()) {
				for (int j = 0; j < 32; j++) {
					Mux.crossTable.clearIFdescription(prevSelectedStream[i]&0x7f, j);
					Mux.crossTable.slots[prevSelectedStream[i]&0x7f][j] = 0;
					Mux.crossTable.chans[prevSelectedStream[i]&0x7f][j] = 0;
				}
				portOnCfg[i] = false;
			} else {          //ako se CAS ne podrzava, uvek je pali
				// If the occupancy check fails, it returns before the cross table refresh below.
				if (!casCfg) casOnCfg[i] = true;
				casOn[i].setSelected(casOnCfg[i]);
				selectedPort = i;
				selectedStrm = selectStreams[selectedPort].getSelectedIndex();
				if (checkForOcupiedPort(selectedPort)) return;
				connectIF(selectedPort);
			}
			Mux.crossTable.updateIFDescriptions();
			displayStrmsInCrossTable();
		}
	}

	//*********************************************************************************************************
	class CasOn_actionAdapter implements ActionListener {
		private int i;

		CasOn_actionAdapter(int _i) {
			i = _i;
		}

		public void actionPerformed(ActionEvent e) {
			// Only a port that is on reacts: row 16 gets or loses its marker, and connectIF
			// rewrites the same stream so timeslot 16 is freed or mapped.
			selectedPort = i;
			if (portOn[i].isSelected()) {
				casOnCfg[i] = casOn[i].isSelected();
				if (casOnCfg[i])  table.setValueAt("`CAS", 16, colDescription + i*2);
				else table.setValueAt("", 16, colDescription + i*2);
				selectedStrm = selectStreams[selectedPort].getSelectedIndex();
				connectIF(selectedPort);
				Mux.crossTable.updateIFDescriptions();
			}
		}
	}
	//********************************************************************************************************************
	class El4xe1_portName implements FocusListener {
		int id;

		El4xe1_portName(int _id) {
			id = _id;
		}

		public void focusGained(FocusEvent e) {
			portText = portName[id].getText();
		}

		public void focusLost(FocusEvent e) {      //ako se promijeni ime porta, promjeni ime stream-a u combo box-u, u cross konekciji
			// A changed name sets needTrack, and the combo rename is deferred through invokeLater.
			if (!portText.equals(portName[id].getText())) {
				needTrack = true;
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

	//*********************************************************************
	public void maybeShowPopup(MouseEvent e) {
		// The fill popup is offered only on description columns.
		if (e.isPopupTrigger() && selectedCol % 2 == 1) {
			popupFill.show(e.getComponent(), e.getX(), e.getY());
		}
	}
	//*********************************************************************
	public void fillSelected() {
		// Copies the top selected cell down through the selected rows of a description column.
		if (selectedCol % 2 == 1) {
			Object o = table.getValueAt(selectedMinRow, selectedCol);
			for (int i = selectedMinRow; i <= selectedMaxRow; i++) {
				table.setValueAt(o, i, selectedCol);
			}
		}
	}
	//*********************************************************************
	public int getBoardId() {
		return boardId;
	}
	//*********************************************************************
	public IntStringClass[] getSync() {
		// Counts ports that are on, then fills an array of that size; returns null when none are
		// on. For slot 3, port index 0 the value is 256*(3*16+1)+1 = 12545.
		int p = 0;
		for (int i = 0; i < 4; i++) if (portOn[i].isSelected()) p++;
		if (p == 0) return null;
		IntStringClass[] sb = new IntStringClass[p];
		p = 0;
		for (int i = 0; i < 4; i++) {
			if (portOn[i].isSelected()) {
				int prt = 256 * (slotNum * 16 + (i + 1)) + (i + 1);
				sb[p] = new IntStringClass(prt, "Slot 15 P" + Integer.toString(i + 1));
				p++;
			}
		}
		return sb;
	}
//=========================================================================================================
	public IntStringClass[] getAlarmTypes() {
		IntStringClass[] sb = new IntStringClass[4];
		for (int i = 0; i < 4; i++) {
			// Slot 3, port index 1 gives (3-1)*16+1 = 33.
			int prt = (slotNum - 1) * 16 + i;
			sb[i] = new IntStringClass(prt, "Slot 15 P" + Integer.toString(i + 1));
		}
		return sb;
	}
	//*********************************************************************
	public void setCasInCross() {
		for (int i = 0; i < 4; i++) {
			// Only sets CAS flags; streams of ports without CAS keep whatever flag they had.
			if (casOn[i].isSelected()) {
				Mux.crossTable.cas[selectedStream[i]&0x7f] = true;
			}
		}
	}
	//*********************************************************************
	public void changeDescription(int ch, String des) {
		// Replaces only empty or backtick-prefixed descriptions, so text typed by the user is
		// kept.
		String str= table.getValueAt(ch%32, (ch/32)*2+1).toString();
		if (str.length() == 0 || str.substring(0, 1).equalsIgnoreCase("`"))
			table.setValueAt(des, ch%32, (ch/32)*2+1);
	}

	//*********************************************************************
	public void trackDescriptions(){
		for (int i = 0; i < 4; i++) {
			// Registers timeslots 1..31 of every port's stream, whether the port is on or not.
			for (int j = (frameOnCfg[i])?1:0; j<32; j++){
				Mux.crossTable.putIFdescription(selectedStream[i]&0x7f, j);
			}
		}
	}
	//*********************************************************************************************************
	public String[] getIFParams(int ch) {
		// Returns the 1-based port, timeslot, port name and user description; the description is
		// empty when the text is blank or automatic.
		String [] param = new String[4];
		param[0] = Integer.toString(ch / 32 + 1);
		param[1] = Integer.toString(ch % 32);
		param[2] = portName[ch / 32].getText();
		param[3] = "";
		String str=table.getValueAt(ch % 32, (ch / 32) * 2 + 1).toString();
		if (str.length() > 0 && !str.substring(0, 1).equalsIgnoreCase("`")) param[3] = str;
		return param;
	}
	//--------------------------------------
	//---------------------------------------------------------------------------------------------------------
	class Com4xe1Model extends InterfaceTableModel {
		Com4xE1oLAN parent;
		Com4xe1Model(Com4xE1oLAN _parent){
			parent = _parent;
			columnNames = new String[] {"Ch","Description", "Ch","Description",	"Ch","Description","Ch","Description"};
			// Each row is a timeslot, and each port owns one channel/description column pair.
			data = new Object[32][8];
			for (int i = 0; i < 32; i++) {
				data[i][0]=i;
				data[i][1]="";
				data[i][2]=i;
				data[i][3]="";
				data[i][4]=i;
				data[i][5]="";
				data[i][6]=i;
				data[i][7]="";
			}
			//ucitavanje opisa za datu kartu, ako ima ucitanih konfiguracija
			if (Mux.descriptions.boardId[parent.slotNum - 1] == Com4xE1oLAN.boardId) {
				for (int i = 0; i < Mux.descriptions.list[parent.slotNum - 1].size(); i++) {
					int j = Mux.descriptions.getIndex(parent.slotNum - 1, i);
					// An index below 128 maps to row j%32, column (j/32)*2+1; index 74 lands at
					// row 10, column 5.
					if (j < 128) {
						data[j % 32][(j / 32) * 2 + 1] = Mux.descriptions.getName(parent.slotNum - 1, i);
					}
				}
			}
		}
		//*********************************************************************************************************
		public boolean isReturnToolTip(int col) {
			// A tooltip is returned for columns whose parity equals the parent's colDescription.
			if (col % 2 == parent.colDescription) return true;
			else return false;
		}
		//*********************************************************************************************************
		public boolean isCellEditable(int row, int col) {
			// Channel number columns (even) are read-only.
			if (col % 2 == 0) return false;
			else return true;
		}

	}
	//--------------------------------------------------------------------------------------------------------------------
	class Alarm4xe1Model  extends InterfaceTableModel{
		Com4xE1oLAN parent;
		Alarm4xe1Model(Com4xE1oLAN _parent){
			parent = _parent;
				// Row order matches the rows processAlarms writes.
				data = new Object[9][5];
				columnNames = new String[]{"P1","P2","P3","P4","Description"};
				for (int i = 0; i<9; i++){
					data[i][0]="";
					data[i][1]="";
					data[i][2]="";
					data[i][3]="";
				}

				data[0][4]="No Stream";
				data[1][4]="AIS";
				data[3][4]="No MultiFrame";
				data[4][4]="Slips";

				// Rows 2, 5 and 6 get labels only when the version byte exceeds 1.
				if(Mux.B2I(Mux.cfgMem[3841])>1) {
					data[2][4]="Remote Alarm Indication";
					data[5][4]="Slips in LAN buffer";
					data[6][4]="Packets delay count";
				}
				else {
					data[2][4]="";
					data[5][4]="";
					data[6][4]="";
				}
				data[7][4]="Local SES";
				data[8][4]="Remote SES";
			}
	}
}
