/*
 * Runs one multiplexer board with four E1 ports, an optic port and a LAN port as a Swing panel.
 * Per-port controls and a 32-row description table feed the shared Mux cross table and the
 * configuration memory. Ticking Port On or CAS, or changing the stream combo, runs disconnectIF,
 * checkForOcupiedPort and connectIF, which claim or release the timeslots of the port's stream in
 * Mux.crossTable and refresh interface descriptions. applyFunction packs the GUI state into
 * Mux.cfgMem, reloadFunction reads the same bytes back, and processAlarms turns Mux.alarmMem
 * status bits and counters into a 13-row alarm table.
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
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.MaskFormatter;

/**
 * Board channels are numbered port*32+timeslot, so channel 70 is port index 2, timeslot 6. For
 * port p, table column 2p holds the timeslot number and column 2p+1 its description.
 */
public class Com4xE1oOpt extends AnyBoard implements NFASconnect, ControlBoards {

	public static final String boardName="4xE1LOpt";
	/**
	 * Written as the first config byte in applyFunction, and compared with
	 * Mux.descriptions.boardId to decide whether stored descriptions belong to this board.
	 */
	public static final int boardId=0x98;  //board specific
	public static final int version=0;     //board specific
	static final String frameName="Mux control + 4xE1 over Optic + Bridge 10BaseT";  //board specific
	/**
	 * Static, so one focus snapshot is shared by every port-name field of every instance.
	 */
	static String portText=null;

	int selectedPort=0;

	/**
	 * Masked with 0x7f wherever it indexes the cross table or a combo. connectIF replaces it from
	 * the combo only while it is below 128, so bit 7 is carried through. Port p starts on stream
	 * index p.
	 */
	int[] selectedStream={0,1,2,3};
	/**
	 * connectIF and reloadFunction reset these to true, so timeslot 0 is never handed to the cross
	 * table.
	 */
	boolean[] frameOnCfg={true,true,true,true};
	boolean[] casOnCfg={true,true,true,true};
	/**
	 * Port On as of the last connect or reload. disconnectIF and clearConnections read this and
	 * not the live checkbox, so they release only what was claimed.
	 */
	boolean[] portOnCfg=new boolean[4];
	int[] lineCodeCfg=new int[4];
	JPanel[] e1BankPane =new JPanel[4];
	JPanel[] farmecasPane=new JPanel[4];
	JPanel[] nfasPane =new JPanel[4];
	JPanel lanPane;
	JPanel cfgE1Pane;
	JPanel cfgPane;
	JTextField[] portName=new JTextField[4];
	BoardBox[] selectStreams=new BoardBox[4];
	JCheckBox[] portOn=new JCheckBox[4];
	JCheckBox[] casOn=new JCheckBox[4];
	JFormattedTextField[] nfas=new JFormattedTextField[4];
	JCheckBox[] nfasCheck=new JCheckBox[4];
	JCheckBox optPortOn;
	JCheckBox optLoop;
	JCheckBox lanPortOn;
	JCheckBox fullDup;
	JCheckBox compressEn;
	JCheckBox filterDis;

	/**
	 * Stream each port claimed last, so disconnectIF and turning Port On off clear the stream
	 * actually held after the combo has moved.
	 */
	int[] prevSelectedStream=new int[4];

	public Com4xE1oOpt(){
		MaskFormatter nfasFormat = null;
		// Five mask digits, limited to 0 and 1 below, so each NFAS field holds exactly five binary
		// characters.
		try { nfasFormat = new MaskFormatter("#####"); }catch(ParseException e) {}


		cfgPane = new JPanel();
		cfgPane.setLayout(new BoxLayout(cfgPane,BoxLayout.Y_AXIS));
		cfgPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		cfgE1Pane = new JPanel();
		cfgE1Pane.setLayout(new BoxLayout(cfgE1Pane,BoxLayout.X_AXIS));
		cfgE1Pane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		nfasFormat.setValidCharacters("01");
		for(int i=0;i<4;i++){
			e1BankPane[i]=new JPanel();
			farmecasPane[i]=new JPanel();
			nfasPane[i]=new JPanel();
			e1BankPane[i].setLayout(new BoxLayout(e1BankPane[i],BoxLayout.Y_AXIS));
			portName[i]=new JTextField(8);
			portName[i].addFocusListener(new El4xe1_portName(i));
			e1BankPane[i].add(portName[i]);
			e1BankPane[i].add(Box.createVerticalStrut(0));

			selectStreams[i]=new BoardBox(i);
			for(int j=0;j<Mux.maxStreams;j++) selectStreams[i].addItem("Stream "+(j+1));
			// The combo lists Mux.maxStreams entries and is disabled, so a port stays on the
			// stream set here or loaded by reloadFunction.
			selectStreams[i].setSelectedIndex(selectedStream[i]&0x7f);
			selectStreams[i].setEnabled(false);
			selectStreams[i].addActionListener(new El4xe1_selectStreams_actionAdapter());
			e1BankPane[i].add(selectStreams[i]);
			e1BankPane[i].add(Box.createVerticalStrut(0));

			prevSelectedStream[i]=selectedStream[i];

			portOn[i]= new JCheckBox("Port On");
			portOn[i].addActionListener(new PortOn_actionAdapter(i));
			farmecasPane[i].add(portOn[i]);

			casOn[i]= new JCheckBox("CAS");
			casOn[i].addActionListener(new CasOn_actionAdapter(i));
			farmecasPane[i].add(casOn[i]);

			e1BankPane[i].add(farmecasPane[i]);

			e1BankPane[i].add(Box.createVerticalStrut(0));

			nfas[i]=new JFormattedTextField(nfasFormat);
			// All ones; applyFunction XORs this with 0x1f, so the default stores 0.
			nfas[i].setValue("11111");
			nfasCheck[i]=new JCheckBox("NFAS");
			nfasPane[i].add(nfas[i]);
			nfasPane[i].add(nfasCheck[i]);
			e1BankPane[i].add(nfasPane[i]);

			cfgE1Pane.add(e1BankPane[i]);
			cfgE1Pane.add(new JSeparator(SwingConstants.VERTICAL));
		}


		lanPane = new JPanel();
		lanPane.setLayout(new BoxLayout(lanPane,BoxLayout.X_AXIS));

		optPortOn= new JCheckBox("Optic Port On");
		optPortOn.setSelected(true);
		lanPane.add(optPortOn);

		optLoop= new JCheckBox("Display Loop Alarm");
		optLoop.setSelected(false);
		lanPane.add(optLoop);

		lanPane.add(Box.createVerticalStrut(0));

		lanPortOn= new JCheckBox("LAN Port On");
		lanPane.add(lanPortOn);
		lanPane.add(Box.createVerticalStrut(0));

		fullDup= new JCheckBox("Full Duplex");
		lanPane.add(fullDup);
		lanPane.add(Box.createVerticalStrut(0));

		compressEn= new JCheckBox("Compress Enable");
		lanPane.add(compressEn);
		lanPane.add(Box.createVerticalStrut(0));

		filterDis= new JCheckBox("Filter Disable");
		lanPane.add(filterDis);
		lanPane.add(Box.createVerticalStrut(0));

		cfgPane.add(lanPane);
		cfgPane.add(new JSeparator(SwingConstants.HORIZONTAL));
		cfgPane.add(cfgE1Pane);
		northButtonPane.add(cfgPane);
		northButtonPane.add(new JSeparator(SwingConstants.VERTICAL));

		table.setModel(new Com4xe1Model(this));
		table.getModel().addTableModelListener(new AnyBoardTableModelListener());
		// Compacts rows and buttons on screens under 1024 pixels high.
		if(Mux.screenSize.height<1024){
			table.setRowHeight(Mux.fontHeight+2);
			sendButton.setMargin(new Insets(0, 10, 0, 10));;
			alarmButton.setMargin(new Insets(0, 10, 0, 10));
			southButtonPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		}

		tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
		tableContainer.add(table,BorderLayout.CENTER);
		for(int i=0;i<4;i++){
			table.getColumnModel().getColumn(i*2).setPreferredWidth(25) ;
			table.getColumnModel().getColumn(i*2+1).setPreferredWidth(100) ;
		}

		setMouseListener();
		setSelection();

		setLayout(new BorderLayout());
		add(northButtonPane, BorderLayout.NORTH);
		add(tableContainer,BorderLayout.CENTER);
		add(southButtonPane,BorderLayout.SOUTH);

		// Stored indexes 128 to 131 are port names, as written by addDescriptions; index 130 fills
		// portName[2].
		if(Mux.descriptions.boardId[slotNum-1]==boardId){
			for(int i=0;i<Mux.descriptions.list[slotNum-1].size();i++){
				int j=Mux.descriptions.getIndex(slotNum-1,i);
				if(j>127&j<132) portName[j-128].setText(Mux.descriptions.getName(slotNum-1,i));
			}
		}

		setComponentsListener(getComponents());

		Mux.cfgMem[0x0f42]=4;
		Mux.cfgMem[0x0f46]=0xf;
		Mux.cfgMem[0x0f47]=1;
		Mux.cfgMem[0x0f48]=0x10;
	}

	/**
	 * Zeroes slot and channel for all 32 timeslots of the previously claimed stream, but only if
	 * the port was on at the last connect. CAS and frame flags stay as they were.
	 */
	void disconnectIF(int i){
		for(int j=0;j<32;j++){
			if(portOnCfg[i]){
				Mux.crossTable.slots[prevSelectedStream[i]&0x7f][j]=0;
				Mux.crossTable.chans[prevSelectedStream[i]&0x7f][j]=0;
			}
		}
	}

	/**
	 * Each timeslot j of the stream gets this board's slot and channel i*32+j. Timeslot 0 is then
	 * zeroed for framing, and timeslot 16 when CAS is on. Example: port 1 with CAS maps timeslots
	 * 1–15 and 17–31 to channels 33–47 and 49–63.
	 */
	public void connectIF(int i){
		frameOnCfg[i]=true;
		casOnCfg[i]=casOn[i].isSelected();
		portOnCfg[i]=portOn[i].isSelected();
		if(selectedStream[i]<128) selectedStream[i]=selectStreams[i].getSelectedIndex();
		int selStrm=selectedStream[i]&0x7f;

		// and modify cross table
		for(int j=0;j<32;j++){
			if(portOnCfg[i]){
				Mux.crossTable.cas[selStrm]= casOnCfg[i];
				Mux.crossTable.frame[selStrm]= frameOnCfg[i];
				Mux.crossTable.slots[selStrm][j]=slotNum;
				Mux.crossTable.chans[selStrm][j]=i*32+j;
				if(casOnCfg[i]&j==16){
					Mux.crossTable.slots[selStrm][j]=0;
					Mux.crossTable.chans[selStrm][j]=0;
				}
				if(frameOnCfg[i]&j==0){
					Mux.crossTable.slots[selStrm][j]=0;
					Mux.crossTable.chans[selStrm][j]=0;
				}
			}
		}

		// Recorded after the claim, so the next disconnect releases this stream.
		prevSelectedStream[i]=selectedStream[i];

		trackDescriptions();
	}

	/**
	 * selectedStrm must be set by the caller first. Returns true and unticks Port On when any
	 * timeslot of that stream is held by something other than this port's own channel; timeslot 0
	 * is skipped because framing reserves it. An entry naming this slot with channel i*32+j is the
	 * port's own claim and passes. Returns false when the port is off.
	 */
	boolean checkForOcupiedPort(int i){
		if(portOn[i].isSelected()){
			for(int j=(frameOnCfg[i]?1:0);j<32;j++){
				boolean sameCh=(Mux.crossTable.slots[selectedStrm][j]==slotNum&
						Mux.crossTable.chans[selectedStrm][j]==i*32+j);
				if((Mux.crossTable.slots[selectedStrm][j]!=0)&!sameCh){
					JOptionPane.showMessageDialog(Mux.mainFrame,"Stream "+ (selectedStrm+1) +" is already occupied");
					portOn[i].setSelected(false);
					return true;
				}
			}
			return false;
		}
		return false;
	}

	public String toString(){
		return boardName;
	}

	public String getFrameName(){
		return frameName;
	}

	public String getBoardName(){
		return boardName;
	}

	public ImageIcon getIcon(){
		return new ImageIcon("resources/ctrlE1oOptLAN.jpg");
	}

	/**
	 * Builds Opt-S<slot>-<name or P<n>>-<description or TS<t>>. A description starting with a
	 * backtick, such as the "`CAS" marker, is replaced by the timeslot. Example: slot 3, channel
	 * 70, empty name and description gives "Opt-S3-P3-TS6".
	 */
	public String getIFDescription(int ch){
		String st="Opt-";
		st+="S"+Integer.toString(slotNum);
		if(portName[ch/32].getText().length()>0)
			st+="-"+portName[ch/32].getText();
		else st+="-P"+Integer.toString(ch/32 +1);

		String str=table.getValueAt(ch%32,ch/32 *2+1).toString();

		if((str.length()>0)&&(!str.substring(0,1).equalsIgnoreCase("`")))
			st +="-"+str;
		else st +="-TS"+ Integer.toString(ch%32) ;

		return st;
	}

	/**
	 * The argument is a board channel; 40 selects row 8 in column 3.
	 */
	public  void changeSelection(int row){
		table.changeSelection(row%32,row/32 *2+1,false, false);
	}

	public void clearConnections(){
		for(int i=0;i<4;i++){
			if(portOnCfg[i]) for(int j=(frameOnCfg[i]?1:0);j<32;j++){ // a port that is off holds no stream
				Mux.crossTable.clearIFdescription(selectedStream[i]&0x7f,j);
				Mux.crossTable.slots[selectedStream[i]&0x7f][j]=0;
				Mux.crossTable.chans[selectedStream[i]&0x7f][j]=0;
			}
		}
		Mux.crossTable.updateIFDescriptions();
	}

	/**
	 * Converts an offset from the top selected row into a board channel: selectedCol 3,
	 * selectedMinRow 5 and i 2 give 2+5+32=39.
	 */
	public int getIfBoardChannel(int i){
		return i+selectedMinRow+ (selectedCol/2)*32;
	}

	public void displayStrmsInCrossTable(){
		Mux.crossTable.displayStream(selectedPort%2,selectedStrm);
	}


	/**
	 * Acts only while the table has focus. The port comes from the column pair, and its stream is
	 * shown on cross-table side selectedPort%2. Row 0 of a framed port, or a port that is off,
	 * shows the stream without a connection.
	 */
	public void showConnection(){
		if(table.isFocusOwner()){
			Mux.crossTable.clearSel(0);
			Mux.crossTable.clearSel(1);
			int selectedPort=selectedCol/2;
			selectedStrm=selectStreams[selectedPort].getSelectedIndex();
			Mux.crossTable.displayStream(selectedPort%2,selectedStrm);
			if((frameOnCfg[selectedPort]&(selectedMinRow<=0))||
					!portOn[selectedPort].isSelected()) return; //do nothing if selected row is not data channel

			Mux.crossTable.showConnectionFromIF(selectedPort%2,selectedMinRow);
		}
	}

	/**
	 * Each port has an 8-byte block at cfgBase+0x20+i*8: stream, framing (always 1), CAS, Port On,
	 * a byte that is only read back, the inverted NFAS bits and the inverted NFAS check. Port 2
	 * uses cfgBase+0x30 to 0x36.
	 */
	public void applyFunction(int fromSlot){

		Mux.cfgMem[cfgBase]=(byte)0x98;
		Mux.cfgMem[cfgBase+2]=0;

		Mux.cfgMem[0x0f42]=4;
		// Optic on is stored as bit 0x20 clear. Example: optic on, LAN on and full duplex give
		// 0x10|0x1 = 0x11.
		Mux.cfgMem[0x0f3f]=(byte)  ((optPortOn.isSelected()?0:0x20)
				|(lanPortOn.isSelected()?0x10:0x0)
				|(fullDup.isSelected()?0x1:0x0)
				|(compressEn.isSelected()?0x2:0x0)
				|(filterDis.isSelected()?0x4:0x0)
				|(optLoop.isSelected()?0x80:0x0));
		for(int i=0;i<4;i++){
			Mux.cfgMem[cfgBase+0x20+i*8]=(byte)selectedStream[i];
			Mux.cfgMem[cfgBase+0x21+i*8]=(byte)1;
			Mux.cfgMem[cfgBase+0x22+i*8]=(casOn[i].isSelected()?(byte)1:(byte)0);
			Mux.cfgMem[cfgBase+0x23+i*8]=(portOn[i].isSelected()?(byte)1:(byte)0);
			int nfasValue=0;
			String st=nfas[i].getValue().toString();
			// Reads the characters as binary, most significant first: "10110" gives 22, and the
			// XOR with 0x1f stores 9.
			for(int j=0;j<st.length();j++){
				String digit=st.substring(j,j+1);
				int bit=Integer.parseInt(digit);
				nfasValue=nfasValue<<1;
				nfasValue|=bit;
			}
			Mux.cfgMem[cfgBase+0x25+i*8]=(byte)(nfasValue^0x1f);
			// A ticked NFAS box stores 0, an unticked one 1.
			Mux.cfgMem[cfgBase+0x26+i*8]=(nfasCheck[i].isSelected()?(byte)0:(byte)1);

			Mux.cfgMem[0xf58+i]=(byte)(nfasValue^0x1f);
			// Bit i of 0xf70 is cleared when NFAS is ticked and set otherwise; for i below 4,
			// 0xf71 never changes. Example: i=2 ticked gives mask 0xfffb, whose low byte 0xfb
			// clears bit 2 and whose high byte 0xff keeps 0xf71.
			int mask=1<<i;
			if(nfasCheck[i].isSelected()) {
				mask=mask^0xffff;
				Mux.cfgMem[0xf70]&=(byte)mask;
				Mux.cfgMem[0xf71]&=(byte)(mask>>8);
			}else {
				Mux.cfgMem[0xf70]|=(byte)mask;
				Mux.cfgMem[0xf71]|=(byte)(mask>>8);
			}
			mask=1<<i;
		}
	}

	/**
	 * Reverses applyFunction. It also relabels entry k of both cross-table stream combos with the
	 * port name and sets or clears the "`CAS" marker in row 16.
	 */
	public void reloadFunction(){
		for(int i=0;i<4;i++){
			frameOnCfg[i]=true;
			casOnCfg[i]=Mux.cfgMem[cfgBase+0x22+i*8]!=0;
			casOn[i].setSelected(casOnCfg[i]);

			lineCodeCfg[i]=Mux.cfgMem[cfgBase+0x24+i*8];
			portOnCfg[i]=Mux.cfgMem[cfgBase+0x23+i*8]!=0;
			portOn[i].setSelected(portOnCfg[i]);

			// Undoes the XOR and left-pads to five digits: stored 28 gives 28^31=3, "11", padded
			// to "00011".
			String st = Integer.toBinaryString(Mux.cfgMem[cfgBase+0x25+i*8]^0x1f);
			if(st.length()<5){
				String ss="00000".substring(st.length());
				st=ss.concat(st);
			}
			nfas[i].setValue(st);
			nfasCheck[i].setSelected(Mux.cfgMem[cfgBase+0x26+i*8]==0);

			selectedStream[i]=Mux.B2I(Mux.cfgMem[cfgBase+0x20+i*8]);
			prevSelectedStream[i]=selectedStream[i];
			int k=selectedStream[i]&0x7f;
			selectStreams[i].setSelectedIndex(k);
			selectStreams[i].setEnabled(false);
			st="Stream "+ (k+1) +" "+portName[i].getText();
			// Removing then inserting at k relabels the entry in place.
			Mux.crossTable.jComboBox[0].removeItemAt(k);
			Mux.crossTable.jComboBox[0].insertItemAt(st,k);
			Mux.crossTable.jComboBox[1].removeItemAt(k);
			Mux.crossTable.jComboBox[1].insertItemAt(st,k);

			// When CAS is off the cell is cleared only if it still holds the marker, so user text
			// survives.
			if(casOnCfg[i]) table.setValueAt("`CAS",0x10,colDescription+i*2);
			else if("`CAS".equals(table.getValueAt(0x10,colDescription+i*2))) table.setValueAt("",0x10,colDescription+i*2);
		}
		// Same bit layout as byte 0xf3f written by applyFunction.
		optPortOn.setSelected((Mux.cfgMem[0xf3f]&0x20)==0);
		optLoop.setSelected((Mux.cfgMem[0xf3f]&0x80)!=0);
		lanPortOn.setSelected((Mux.cfgMem[0xf3f]&0x10)==0x10);
		fullDup.setSelected((Mux.cfgMem[0xf3f]&0x1)==0x1);
		compressEn.setSelected((Mux.cfgMem[0xf3f]&0x2)==0x2);
		filterDis.setSelected((Mux.cfgMem[0xf3f]&0x4)==0x4);
	}

	/**
	 * The six status columns use AlarmRender; column 6 holds the row labels.
	 */
	public void alarmInit(){
		alarmTable.setModel(new Alarm4xe1Model(this));
		for(int i=0;i<6;i++) {
			alarmTable.getColumnModel().getColumn(i).setPreferredWidth(60);
			alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
		}
		alarmTable.getColumnModel().getColumn(6).setPreferredWidth(180);
		alarmNorthButtonPane.add(alarmTable.getTableHeader(),BorderLayout.PAGE_START);
		alarmNorthButtonPane.add(alarmTable,BorderLayout.CENTER);
	}

	/**
	 * Only rows 0 to 10 are cleared, because rows 11 and 12 are rewritten on every pass.
	 */
	public void processAlarms(){
		int b;
		if(!alarmNorthButtonPane.isVisible()) alarmNorthButtonPane.setVisible(true);
		for(int i=0;i<6;i++)
			for(int j=0;j<11;j++) alarmTable.setValueAt("",j,i);
		// Optic status bits: 0x1 is no signal ("Loop!" when 0x20 is also set), 0x2 is no frame and
		// 0x04 is remote alarm. CRC counters are read only when framed.
		b=0x409;
		if(optPortOn.isSelected()){
			if((Mux.alarmMem[b]&0x1)!=0){
				if((Mux.alarmMem[b]&0x20)==0) alarmTable.setValueAt("!",0,4);
				else alarmTable.setValueAt("Loop!",0,4);
			} else {
				if((Mux.alarmMem[b]&0x2)!=0) alarmTable.setValueAt("!",2,4);
				else {
					if((Mux.alarmMem[b]&0x04)!=0) alarmTable.setValueAt("?",3,4);
					// Counters are two bytes, low byte first: 0x34 and 0x12 give 52+256*18=4660.
					alarmTable.setValueAt( Mux.B2I(Mux.alarmMem[b+1])+256* Mux.B2I(Mux.alarmMem[b+2]),7,4);
					alarmTable.setValueAt( Mux.B2I(Mux.alarmMem[b+3])+256* Mux.B2I(Mux.alarmMem[b+4]),8,4);
				}
			}
		} else alarmTable.setValueAt("Off",0,4);
		// SES counters are shown whether or not the port is on.
		alarmTable.setValueAt(  Mux.B2I(Mux.alarmMem[b+0x13]),0xb,4);
		alarmTable.setValueAt(  Mux.B2I(Mux.alarmMem[b+0x14]),0xc,4);

		// For LAN, bit 0x08 fills row 9, and bit 0x10 fills row 10 only while 0x2 is clear.
		if(lanPortOn.isSelected()){
			if((Mux.alarmMem[b]&0x08)!=0) alarmTable.setValueAt("!",9,5);
			if(((Mux.alarmMem[b]&0x10)!=0)&&(Mux.alarmMem[b]&0x2)==0) alarmTable.setValueAt("?",10,5);
		} else alarmTable.setValueAt("Off",0,5);
		alarmTable.setValueAt(  Mux.B2I(Mux.alarmMem[b+0x11]),0xb,5);
		alarmTable.setValueAt(  Mux.B2I(Mux.alarmMem[b+0x12]),0xc,5);

		// Each E1 port has a 16-byte status block at 0x400+i*0x10. A more severe bit hides the
		// lower rows: no signal hides everything, and no frame hides slips, CRC, remote alarm and
		// multiframe rows.
		for(int i=0;i<4;i++){
			b=0x400+i*0x10;
			if(portOn[i].isSelected()){
				if((Mux.alarmMem[b]&0x1)!=0) alarmTable.setValueAt("!",0,i);
				else {
					if((Mux.alarmMem[b]&0x2)!=0) alarmTable.setValueAt("?",1,i);
					if((Mux.alarmMem[b]&0x4)!=0) alarmTable.setValueAt("!",2,i);
					else {
						alarmTable.setValueAt(  Mux.B2I(Mux.alarmMem[b+1]),6,i);
						// CRC counts appear only with bit 0x80 set; bit 0x40 replaces them with
						// "No MFAS".
						if((Mux.alarmMem[b]&0x80)!=0){
							if((Mux.alarmMem[b]&0x40)!=0) alarmTable.setValueAt("No MFAS",7,i);
							else {
								alarmTable.setValueAt( Mux.B2I(Mux.alarmMem[b+3])+256* Mux.B2I(Mux.alarmMem[b+4]),7,i);
								alarmTable.setValueAt( Mux.B2I(Mux.alarmMem[b+5])+256* Mux.B2I(Mux.alarmMem[b+6]),8,i);
							}
						}
						if((Mux.alarmMem[b]&0x08)!=0) alarmTable.setValueAt("?",3,i);
						// Multiframe rows are checked only with CAS on, and row 5 is suppressed
						// while remote alarm bit 0x08 is set.
						if(casOn[i].isSelected()){
							if((Mux.alarmMem[b]&0x10)!=0) alarmTable.setValueAt("!",4,i);
							else if(((Mux.alarmMem[b]&0x20)!=0)&&(Mux.alarmMem[b]&0x08)==0) alarmTable.setValueAt("?",5,i);
						}
					}
				}
			} else alarmTable.setValueAt("Off",0,i);
			alarmTable.setValueAt(  Mux.B2I(Mux.alarmMem[b+0xe]),0xb,i);
			alarmTable.setValueAt(  Mux.B2I(Mux.alarmMem[b+0xf]),0xc,i);
		}
	}

	/**
	 * The third element is left 0.
	 */
	public short[] getParam(){
		short[] ss=new short[3];
		ss[0]=8;
		ss[1]=128;
		return ss;
	}

	/**
	 * Saves non-empty description cells under channel p*32+t and non-empty port names under 128+p.
	 * The constructor and Com4xe1Model read this numbering back.
	 */
	public void addDescriptions(){
		int i;String st;
		Mux.descriptions.boardId[slotNum-1]=boardId;
		for(i=0;i<32;i++){
			st=table.getValueAt(i,1).toString().trim();
			if(st.length()>0) Mux.descriptions.add(slotNum-1,i,st);

			st=table.getValueAt(i,3).toString().trim();
			if(st.length()>0) Mux.descriptions.add(slotNum-1,i+32,st);

			st=table.getValueAt(i,5).toString().trim();
			if(st.length()>0) Mux.descriptions.add(slotNum-1,i+64,st);

			st=table.getValueAt(i,7).toString().trim();
			if(st.length()>0) Mux.descriptions.add(slotNum-1,i+96,st);
		}
		for(i=0;i<4;i++){
			st=portName[i].getText().trim();
			if(st.length()>0) Mux.descriptions.add(slotNum-1,i+128,st);
		}
	}

	/**
	 * The popup opens only over description columns.
	 */
	public void maybeShowPopup(MouseEvent e) {
		if (e.isPopupTrigger()&(selectedCol%2==1)) popupFill.show(e.getComponent(),e.getX(), e.getY());
	}

	/**
	 * Copies the top selected cell into every selected row of that column; timeslot-number columns
	 * are ignored.
	 */
	public void fillSelected(){
		if(selectedCol%2!=1) return;
		Object o=table.getValueAt(selectedMinRow,selectedCol);
		for(int i=selectedMinRow;i<=selectedMaxRow;i++)
			table.setValueAt(o,i,selectedCol);
	}

	public int getBoardId(){
		return boardId;
	}


	/**
	 * E1 port n packs (slotNum*16+n)*0x100+n, and the optic port uses 0x48 as its low byte.
	 * Example: slot 3, port 1 gives 49*256+1 = 12545.
	 */
	public IntStringClass[] getSync(){
		IntStringClass[] sb = new IntStringClass[5];
		for(int i=0;i<4;i++){
			int prt=(slotNum*16+(i+1))*0x100+(i+1);
			sb[i]=new IntStringClass(prt,"Slot 15 P"+Integer.toString(i+1));
		}
		int prt=(slotNum*16+5)*0x100+0x48;
		sb[4]=new IntStringClass(prt,"Slot 15 P5 (optic)");
		return sb;
	}

	/**
	 * Values are (slotNum-1)*16+i: slot 3 gives 32 to 35 for the E1 ports and 36 for the optic.
	 */
	public IntStringClass[] getAlarmTypes(){
		IntStringClass[] sb = new IntStringClass[5];
		for(int i=0;i<4;i++){
			int prt=(slotNum-1)*16+i;
			sb[i]=new IntStringClass(prt,"Slot 15 P"+Integer.toString(i+1));
		}
		int prt=(slotNum-1)*16+4;
		sb[4]=new IntStringClass(prt,"Slot 15 P"+Integer.toString(5)+"(Opt)");
		return sb;
	}

	/**
	 * Only sets CAS flags for ports with CAS ticked; it never clears them.
	 */
	public void setCasInCross(){
		for(int i=0;i<4;i++) if(casOn[i].isSelected()) Mux.crossTable.cas[selectedStream[i]&0x7f]=true;
	}

	/**
	 * Overwrites only an empty cell or a backtick marker, so user text stays.
	 */
	public void changeDescription(int ch,String des){
		String str=table.getValueAt(ch%32,ch/32 *2+1).toString();

		if((str.length()==0)||(str.substring(0,1).equalsIgnoreCase("`")))
			table.setValueAt(des,ch%32,ch/32 *2+1);
	}

	/**
	 * Pushes descriptions for timeslots 1 to 31 of every port's stream, whether or not the port is
	 * on.
	 */
	public void trackDescriptions(){
		for(int i=0;i<4;i++)
			for(int j=(frameOnCfg[i]?1:0);j<32;j++) Mux.crossTable.putIFdescription(selectedStream[i]&0x7f,j);
	}

	/**
	 * Stream numbers 1 to 4 follow the port index, not the selected stream.
	 */
	public StreamChoice[] getNFASstreams(){
		StreamChoice[] sb = new StreamChoice[4];
		for(int i=0;i<4;i++){
			int strm=i+1;
			sb[i]=new StreamChoice(strm,"Slot "+Integer.toString(slotNum)+" P"+Integer.toString(i+1));
		}
		return sb;
	}

	/**
	 * Returns the 1-based port, the timeslot, the port name and the user description, which is
	 * empty for backtick markers. Channel 70 gives "3" and "6".
	 */
	public String[] getIFParams(int ch){
		String[] param=new String[4];
		param[0]=Integer.toString(ch/32 +1);
		param[1]=Integer.toString(ch%32);

		param[2]=portName[ch/32].getText();

		param[3]="";
		String str=table.getValueAt(ch%32,ch/32 *2+1).toString();
		if((str.length()>0)&&(!str.substring(0,1).equalsIgnoreCase("`")))
			param[3]=str;

		return param;
	}

	//----- inner classes --------------
	class El4xe1_selectStreams_actionAdapter implements ActionListener {

		/**
		 * The old stream is released before the check, so the port's own previous claim does not
		 * count as occupied. On conflict the port stays disconnected and Port On is unticked.
		 */
		public void actionPerformed(ActionEvent e){
			BoardBox boardBox=(BoardBox) e.getSource();
			selectedPort=boardBox.getId();
			disconnectIF(selectedPort);
			selectedStrm=boardBox.getSelectedIndex(); //not in connectIF !!!
			if(!checkForOcupiedPort(selectedPort)) connectIF(selectedPort);
			Mux.crossTable.updateIFDescriptions();
			displayStrmsInCrossTable();
		}
	}

	class PortOn_actionAdapter implements ActionListener   {
		private int i;

		PortOn_actionAdapter(int _i){
			i=_i;
		}
		public void actionPerformed(ActionEvent e){
			// Turning the port off clears all 32 timeslots of the previous stream, 0 and 16
			// included, together with their descriptions.
			if(!portOn[i].isSelected()){
				for(int j=0;j<32;j++) {
					Mux.crossTable.clearIFdescription(prevSelectedStream[i]&0x7f,j);
					Mux.crossTable.slots[prevSelectedStream[i]&0x7f][j]=0;
					Mux.crossTable.chans[prevSelectedStream[i]&0x7f][j]=0;
				}
				portOnCfg[i]=false;
			} else {
				selectedPort=i;
				selectedStrm=selectStreams[selectedPort].getSelectedIndex();
				// On conflict this returns before the refresh; the check has already unticked the
				// box.
				if(checkForOcupiedPort(selectedPort)) return;
				connectIF(selectedPort);
			}
			Mux.crossTable.updateIFDescriptions();
			displayStrmsInCrossTable();
		}
	}

	class CasOn_actionAdapter implements ActionListener   {
		private int i;

		CasOn_actionAdapter(int _i){
			i=_i;
		}
		public void actionPerformed(ActionEvent e){
			selectedPort=i;
			// Ignored while the port is off, so neither the flag nor the marker changes.
			if(!portOn[i].isSelected())return;
			casOnCfg[i]=casOn[i].isSelected();
			if(casOnCfg[i]) table.setValueAt("`CAS",0x10,colDescription+i*2);
			else table.setValueAt("",0x10,colDescription+i*2);
			selectedStrm=selectStreams[i].getSelectedIndex();
			// Reconnecting releases or claims timeslot 16 to match the new CAS setting.
			connectIF(selectedPort);
			Mux.crossTable.updateIFDescriptions();
		}
	}

	class El4xe1_portName implements FocusListener {
		int id;

		El4xe1_portName(int _id){
			id=_id;
		}

		public void focusGained(FocusEvent e){
			portText=portName[id].getText();
		}

		public void focusLost(FocusEvent e){
			// Only a changed name sets needTrack and relabels the stream combos. invokeLater runs
			// the relabel after the current focus event is handled.
			if(!portText.equals(portName[id].getText())){
				needTrack=true;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						int i=selectStreams[id].getSelectedIndex();
						String st="Stream "+ (i+1) +" "+portName[id].getText();
						Mux.crossTable.jComboBox[0].removeItemAt(i);
						Mux.crossTable.jComboBox[0].insertItemAt(st,i);
						Mux.crossTable.jComboBox[1].removeItemAt(i);
						Mux.crossTable.jComboBox[1].insertItemAt(st,i);
					}
				});
			}
		}
	}

	/**
	 * 32 rows with a timeslot column and a description column per port. Stored descriptions with
	 * an index below 128 load into row j%32, column (j/32)*2+1.
	 */
	class Com4xe1Model extends InterfaceTableModel {
		Com4xE1oOpt parent;

		Com4xe1Model(Com4xE1oOpt _parent){
			parent=_parent;
			columnNames=new String [] {
					"Ch","Description",
					"Ch","Description",
					"Ch","Description",
					"Ch","Description"
			};
			data=new Object[32][8];
			for(int i=0;i<32;i++){
				data[i][0]=i;data[i][1]="";
				data[i][2]=i;data[i][3]="";
				data[i][4]=i;data[i][5]="";
				data[i][6]=i;data[i][7]="";
			}
			if(Mux.descriptions.boardId[parent.slotNum-1]==Com4xE1oOpt.boardId){
				for(int i=0;i<Mux.descriptions.list[parent.slotNum-1].size();i++){
					int j=Mux.descriptions.getIndex(parent.slotNum-1,i);
					if(j<128) data[j%32][j/32 *2+1]=Mux.descriptions.getName(parent.slotNum-1,i);
				}
			}
		}
		public boolean isReturnToolTip(int col){
			if(col%2==parent.colDescription) return true;
			else return false;
		}
		/**
		 * Timeslot-number columns are read-only.
		 */
		public boolean isCellEditable(int row, int col) {
			if((col%2)==0) return false;
			return true;
		}
	}

	/**
	 * 13 rows by 7 columns. The labels in column 6 name the rows that processAlarms fills.
	 */
	class Alarm4xe1Model extends InterfaceTableModel {
		Com4xE1oOpt parent;

		Alarm4xe1Model(Com4xE1oOpt _parent){
			parent=_parent;
			data = new Object[13][7];
			columnNames=new String [] {"E1-P1","E1-P2","E1-P3","E1-P4","Opt-P5","LAN-P6","Description"};
			for(int i=0;i<13;i++) {
				data[i][0]="";
				data[i][1]="";
				data[i][2]="";
				data[i][3]="";
				data[i][4]="";
				data[i][5]="";
			}
			data[0][6]="No Signal";
			data[1][6]="AIS";
			data[2][6]="No Frame";
			data[3][6]="Remote Alarm Indication";
			data[4][6]="No MultiFrame";
			data[5][6]="Remote MultiFrame Alarm Indication";
			data[6][6]="Slips";
			data[7][6]="CRC Errors";
			data[8][6]="Far CRC Errors";
			data[9][6]="No Link";
			data[10][6]="No Link Remote";
			data[11][6]="Local SES";
			data[12][6]="Remote SES";
		}
	}
}
