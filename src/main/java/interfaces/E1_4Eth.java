/*
 * Builds the configuration and alarm screen for a four-port E1-over-Ethernet board in one
 * multiplexer slot, and ties it to the shared cross-connect table and configuration memory. Each
 * port has a name field, a stream choice, Port On and CAS boxes, and one column pair of 32
 * timeslot rows in the description table; the board also has own and remote MAC fields and option
 * boxes. Port and stream actions call disconnectIF, checkForOcupiedPort and connectIF in that
 * order to move a port's 32 timeslots between rows of Mux.crossTable. applyFunction packs the
 * screen into Mux.cfgMem at cfgBase, reloadFunction reads the same offsets back, and processAlarms
 * reads per-port blocks of Mux.alarmMem.
 */
package interfaces;

import common.BoardBox;
import common.Digital4MBoard;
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

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.MaskFormatter;

public class E1_4Eth extends Digital4MBoard {
	 
		public static final String boardName = "4xE1oEth";
		public static final int boardId = 137;
		public static final int version = 0;
		static String portText=null;
		/**
		 * Port index, 0 to 3, of the last port acted on; displayStrmsInCrossTable uses it together
		 * with selectedStrm.
		 */
		int selectedPort=0;
		/**
		 * Per port, the chosen stream combo index, 0 to 11; its cross-table row is (index+4)&0x7f,
		 * so index 2, shown as Stream 7, uses row 6.
		 */
		int selectedStream[]={0,1,2,3};
		/**
		 * Set to true by every connectIF; while true, timeslot 0 is left out of the cross table,
		 * occupancy checks and description tracking.
		 */
		boolean frameOnCfg[]={true,true,true,true};	
		/**
		 * Per port CAS state; when true, connectIF leaves timeslot 16 unconnected and the table
		 * shows the `CAS marker in row 16.
		 */
		boolean casOnCfg[]={true,true,true,true};
		/**
		 * Port state as of the last connect, disconnect or reload; disconnectIF and
		 * clearConnections only clear rows for ports where this is true.
		 */
		boolean portOnCfg[]={false,false,false,false};		
		JPanel e1BankPane[]=new JPanel[4];
		JPanel farmecasPane[]=new JPanel[4];
		JPanel nfasPane[]=new JPanel[4];
		JTextField portName[]=new JTextField[4];
        BoardBox selectStreams[] = new BoardBox[4];
        JCheckBox portOn[]=new JCheckBox[4];
        JCheckBox casOn[]=new JCheckBox[4];
		JCheckBox pbxOn  = new JCheckBox("Opposite - VoIP PBX");		
		JCheckBox pcClock = new JCheckBox("PC clock");
        JCheckBox stopTx = new JCheckBox("Stop Transmitter"); 
        JLabel ownLabel=new JLabel("Own MAC");
		JLabel rmtLabel=new JLabel("Remote MAC");
        JFormattedTextField ownMAC, rmtMAC;
        
		JPanel macPane, optionsPane;
		JPanel cfgE1Pane, cfgPane;
		/**
		 * Stream index each port was last connected on, so disconnectIF can clear the old row
		 * after the combo box already shows the new one.
		 */
		int prevSelectedStream[] = new int[4];
		JComboBox packet_value = new JComboBox();
		
		public E1_4Eth(){
			 
         MaskFormatter nfasFormat=null;
         
		 try {nfasFormat = new MaskFormatter("#####");} catch (java.text.ParseException exc) {};
		 cfgPane = new JPanel();
		 cfgPane.setLayout(new BoxLayout(cfgPane,BoxLayout.Y_AXIS));															
		 cfgE1Pane=new JPanel();
     	 cfgE1Pane.setLayout(new BoxLayout(cfgE1Pane,BoxLayout.LINE_AXIS));                                                                                                   
		 nfasFormat.setValidCharacters("01");
		 
		 packet_value = new JComboBox();
		 // Indexes 0 to 5 shifted left by 5 give at most 0xA0, so the value fits in bits 5 to 7 of
		 // the first port's flag byte.
		 for (int i=0;i<6;i+=1){packet_value.addItem(i);};
		   		 
		 for (int i=0;i<4;i+=1){
			e1BankPane[i]=new JPanel();
			farmecasPane[i]=new JPanel();
			nfasPane[i]=new JPanel();
			e1BankPane[i].setLayout(new BoxLayout(e1BankPane[i],BoxLayout.Y_AXIS));  			
			
			portName[i]=new JTextField(8);
			portName[i].addFocusListener(new El4xe1_portName(i));
			
			e1BankPane[i].add(portName[i]);
			e1BankPane[i].add(Box.createVerticalStrut(0));
									
			selectStreams[i]=new BoardBox(i);
			for (int j=0;j<12;j+=1)
				selectStreams[i].addItem("Stream "+Integer.toString(j+5));
			// Set before the listener is attached, so building the combo box does not fire a
			// stream change.
			selectStreams[i].setSelectedIndex(selectedStream[i]&0x7f);			
			selectStreams[i].addActionListener(new El4xe1_selectStreams_actionAdapter());	
			e1BankPane[i].add(selectStreams[i]);										
			e1BankPane[i].add(Box.createVerticalStrut(0));			
			prevSelectedStream[i] = selectedStream[i];
			portOn[i]=new JCheckBox("Port On");
			portOn[i].addActionListener(new PortOn_actionAdapter(i));
			farmecasPane[i].add(portOn[i]);
			casOn[i]=new JCheckBox("CAS");
			casOn[i].addActionListener(new CasOn_actionAdapter(i));
			farmecasPane[i].add(casOn[i]);            
			casOn[i].setSelected(casOnCfg[i]);
			// CAS boxes start disabled, so their ticks come from casOnCfg here and later from
			// reloadFunction.
			casOn[i].setEnabled(false);			
			e1BankPane[i].add(farmecasPane[i]);												            
			e1BankPane[i].add(Box.createVerticalStrut(0));											

            cfgE1Pane.add(e1BankPane[i]);
            cfgE1Pane.add(new JSeparator(SwingConstants.VERTICAL));
        }
 	    MaskFormatter macFormat=null;
 	    
    	try {macFormat = new MaskFormatter("HH-HH-HH-HH-HH-HH");} catch (java.text.ParseException exc) {};
        
        macPane=new JPanel(new FlowLayout());
        macPane.setLayout(new BoxLayout(macPane,BoxLayout.LINE_AXIS));

        optionsPane=new JPanel(new FlowLayout());
        optionsPane.setLayout(new BoxLayout(optionsPane,BoxLayout.LINE_AXIS));
        ownMAC=new JFormattedTextField(macFormat);
        ownMAC.setValue("00-00-00-00-00-00");
        macPane.add(ownMAC);
        macPane.add(Box.createHorizontalStrut(5));
        macPane.add(ownLabel);
        macPane.add(Box.createHorizontalStrut(30));
        rmtMAC=new JFormattedTextField(macFormat);
        rmtMAC.setValue("00-00-00-00-00-00");
        macPane.add(rmtMAC);
        macPane.add(Box.createHorizontalStrut(5));
        macPane.add(rmtLabel);
        pcClock.setEnabled(common.Mux.ignorePass);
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
		

		table.setModel(new E1_4EthModel(this));			
		table.getModel().addTableModelListener(new common.AnyBoardTableModelListener());
		// On screens under 1024 pixels high, row height, button margins and the south border are
		// shrunk.
		if (common.Mux.screenSize.height<1024) { //smaller screen
        	table.setRowHeight(common.Mux.fontHeight+2);
        	sendButton.setMargin(new Insets(0,10,0,10));
			alarmButton.setMargin(new Insets(0,10,0,10));
        	southButtonPane.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
        }			
		tableContainer.add(table.getTableHeader(),BorderLayout.PAGE_START);
        tableContainer.add(table,BorderLayout.CENTER);
					
		// Even columns hold channel numbers and stay narrow; odd columns hold the editable
		// descriptions.
		for (int i = 0; i < 4; i+=1) {
			table.getColumnModel().getColumn(i * 2).setPreferredWidth(25);
			table.getColumnModel().getColumn(i * 2 + 1).setPreferredWidth(100);
       	}

		
		southButtonPane.add(new JSeparator(SwingConstants.VERTICAL));
		southButtonPane.add(new JLabel("Measurement delayed packets threshold"));
		southButtonPane.add(packet_value);
		
		
		
        setMouseListener();
		setSelection();
        setLayout(new BorderLayout());
		this.add(northButtonPane,BorderLayout.NORTH);
		this.add(tableContainer,BorderLayout.CENTER);
		this.add(southButtonPane,BorderLayout.SOUTH);

		// Saved indexes 128 to 131 are port names, so index 130 fills portName[2]; lower indexes
		// are channel descriptions, loaded by the table model.
		if (common.Mux.descriptions.boardId[slotNum-1]==boardId) {
   		    for (int i=0; i< common.Mux.descriptions.list[slotNum-1].size(); i+=1) {
			    int j=common.Mux.descriptions.getIndex(slotNum-1,i);
			    if (j>127 & j<132) 
				    portName[j-128].setText(common.Mux.descriptions.getName(slotNum-1, i));
			}
		}
				
		// Runs after the three panes are added, because it is given the components present at this
		// point.
		setComponentsListener(this.getComponents());
		}


	/**
	 * Sets the inherited needTrack flag whenever focus leaves a port name field, whether or not
	 * the text changed.
	 */
	class El4xe1_portName implements FocusListener {
		int id; 
		El4xe1_portName(int _id) {	
			id=_id;
		}
		public void focusGained(FocusEvent e) {
			
		}
   		public void focusLost(FocusEvent e) {
   				needTrack = true;
		}
	}
 
	
	class El4xe1_selectStreams_actionAdapter implements ActionListener  {
		
		/**
		 * The old row is cleared first, through prevSelectedStream, and only then is selectedStrm
		 * moved to the new row. connectIF writes the new row and updates prevSelectedStream.
		 * Example: picking index 3 gives selectedStrm 7, reported as Stream 8 if occupied.
		 */
		public void actionPerformed(ActionEvent e) {	
			BoardBox boardBox = (BoardBox) e.getSource();
			selectedPort=boardBox.getId();
			disconnectIF(selectedPort);	
			selectedStrm=boardBox.getSelectedIndex()+4;
			checkForOcupiedPort(selectedPort); // a refused port is kept off, on the stream shown
			connectIF(selectedPort);
			Mux.crossTable.updateIFDescriptions();
			displayStrmsInCrossTable();
		}
	}

	
	class PortOn_actionAdapter implements ActionListener  {
		
		private int i;
		PortOn_actionAdapter(int _i) { i=_i;};
		
		/**
		 * Ticking checks the chosen row and, if it is taken, returns with the box unticked and
		 * nothing redrawn. Unticking calls disconnectIF before dropping portOnCfg, since
		 * disconnectIF only clears while that flag is still true.
		 */
		public void actionPerformed(ActionEvent e) {

            if (portOn[i].isSelected()) {
            	selectedPort=i;
				selectedStrm=selectStreams[selectedPort].getSelectedIndex()+4;
				if (checkForOcupiedPort(selectedPort)) return;
				connectIF(selectedPort);
			}			
			else {
				disconnectIF(i);				
				portOnCfg[i]=false;
			}				
			Mux.crossTable.updateIFDescriptions();
			displayStrmsInCrossTable();				
		}
	}

class CasOn_actionAdapter implements ActionListener  {
		
		private int i;
		CasOn_actionAdapter(int _i) { i=_i;};
		
		/**
		 * Only acts while the port is on: it sets or blanks the `CAS marker in row 16 of that
		 * port's description column, then reconnects so timeslot 16 is freed or filled.
		 */
		public void actionPerformed(ActionEvent e) {
            selectedPort=i;
			if (portOn[i].isSelected()) {
				
				casOnCfg[i]=casOn[i].isSelected();
				if (casOnCfg[i]) 
					table.setValueAt("`CAS",16,colDescription +i*2);
				else
					table.setValueAt("",16,colDescription +i*2);
						
				selectedStrm=selectStreams[i].getSelectedIndex()+4;				
				connectIF(selectedPort);
				Mux.crossTable.updateIFDescriptions();
			}			
		}
	}
		
	/**
	 * Table model with four pairs of columns, a channel number and a description, one pair per
	 * port.
	 */
	class E1_4EthModel extends InterfaceTableModel {
		E1_4Eth parent;
	
	   E1_4EthModel(E1_4Eth _parent) {
		    parent=_parent;
			
			columnNames = new String[] {"Ch","Description","Ch","Description","Ch","Description","Ch","Description"};
			data = new Object[32][8];
			for (int i = 0; i < 32; i+=1) {
				data[i][0] = i;
				if (i==16 && parent.casOnCfg[0])
					data[i][1]="`CAS";
				else	data[i][1] = "";

				data[i][2] = i;
				if (i==16 && parent.casOnCfg[1])
					data[i][3]="`CAS";
				else	data[i][3] = "";
				
				data[i][4] = i;
				if (i==16 && parent.casOnCfg[2])
					data[i][5]="`CAS";
				else	data[i][5] = "";
				
				data[i][6] = i;
				if (i==16 && parent.casOnCfg[3])
					data[i][7]="`CAS";
				else	data[i][7] = "";				
			}

			// Saved index j maps to row j%32 and column (j/32)*2+1; index 70, for example, lands
			// in row 6, column 5, the third port.
			if (common.Mux.descriptions.boardId[parent.slotNum-1]==parent.boardId) {
				for (int i=0; i< common.Mux.descriptions.list[parent.slotNum-1].size(); i+=1) {
					int j=common.Mux.descriptions.getIndex(parent.slotNum-1,i);
					if (j<128) 
        		 		data[j%32][(j/32)*2+1]=common.Mux.descriptions.getName(parent.slotNum-1, i);
				}
			}				
    	}
	
	public boolean isReturnToolTip(int col) {
		if (col%2==parent.colDescription) return true;
		else return false;
	} 
		
	/**
	 * Only odd, description columns can be edited.
	 */
	public boolean isCellEditable(int row, int col) {
		if (col % 2 == 0) {
          	return false;
        } else {
            return true;
        }
    }
}
	public void clearSelected(){}
	public int getSelectedRange() {return 0;}
	/**
	 * Clears all 32 cells of the row this port was last connected on, timeslots 0 and 16 included,
	 * and does nothing if the port was off.
	 */
	void disconnectIF(int i)	{			
		
		for (int j=0; j<32;j+=1) {
       		if (portOnCfg[i]) {
				Mux.crossTable.clearIFdescription((prevSelectedStream[i]+4)&0x7f,j);
	       		Mux.crossTable.slots[(prevSelectedStream[i]+4)&0x7f][j]=0;
			    Mux.crossTable.chans[(prevSelectedStream[i]+4)&0x7f][j]=0;
			}
		}				
	}
	
	/**
	 * Reads the port's boxes and combo box into the cfg arrays, then fills the stream row with
	 * this slot and a channel number per timeslot. Only stream values below 128 are refreshed from
	 * the combo box.
	 */
	public void connectIF(int i) {            

			frameOnCfg[i]=true;
			casOnCfg[i]=casOn[i].isSelected();
			portOnCfg[i]=portOn[i].isSelected();
			if(selectedStream[i]<128) selectedStream[i]=selectStreams[i].getSelectedIndex();         
			int selStrm=(selectedStream[i]+4)&0x7f;
			for (int j=0; j<32;j+=1) {
				if (portOnCfg[i]) {
					Mux.crossTable.cas[selStrm]=casOnCfg[i];
					Mux.crossTable.frame[selStrm]=frameOnCfg[i];
	        		Mux.crossTable.slots[selStrm][j]=slotNum;
					// Channel numbers run port by port, so the second port's timeslot 5 becomes
					// 1*32+5 = 37.
					Mux.crossTable.chans[selStrm][j]=i*32+j;
					if (casOnCfg[i] && j==16) {
						Mux.crossTable.slots[selStrm][j]=0;
					    Mux.crossTable.chans[selStrm][j]=0;	
					}
					// frameOnCfg was set true above, so timeslot 0 is always left unconnected.
					if (frameOnCfg[i] && j==0) {
						Mux.crossTable.slots[selStrm][j]=0;
					    Mux.crossTable.chans[selStrm][j]=0;			
					}
				}
			}	
			// Recorded for the next disconnectIF, whether or not the port is on.
			prevSelectedStream[i] = selectedStream[i];

		trackDescriptions();
	}
	
	/**
	 * Reads the shared selectedStrm, so callers set it before calling. Returns true, after a
	 * message and unticking Port On, when any checked timeslot of that row belongs to something
	 * else.
	 */
	boolean checkForOcupiedPort(int i){
		
			if (portOn[i].isSelected()) {
        		for (int j=0; j<32;j+=1) {
            		if (!frameOnCfg[i] || j>0) {
						// Cells this port itself wrote do not count, so reconnecting on the same
						// row passes.
						boolean sameCh=(Mux.crossTable.slots[selectedStrm][j]==slotNum && Mux.crossTable.chans[selectedStrm][j]==i*32+j);
						if (Mux.crossTable.slots[selectedStrm][j]!=0 && !sameCh) {
					    javax.swing.JOptionPane.showMessageDialog(Mux.mainFrame, "Stream "+(selectedStrm+1)+ " is already occupied");
                    	portOn[i].setSelected(false);
						return true;						
 						}
 					}
				}
				return false;
			}
			else return false;

	}
	
	public String toString() {
	    return boardName;
	}
	
	/**
	 * A zero version byte at 2081+(slotNum-1)*128 gives the plain name; a 3 there adds "(ver. 3)".
	 */
	public String getFrameName() {
	    String st;
		if (common.Mux.cfgMem[2081+(slotNum-1)*128]==0) st="4 Ports E1 over Ethernet in";
		else st="4 Ports E1 over Ethernet (ver. "+Integer.toString(common.Mux.cfgMem[2081+(slotNum-1)*128])+") in ";		
		return st;
	}				

	public String getBoardName() {
	    return boardName;
	}				

	public javax.swing.ImageIcon getIcon() {  
		return new javax.swing.ImageIcon("resources/E1_4Eth.jpg");
	}

	/**
	 * Builds the cross-table label from the slot, the port name or number, and the description
	 * unless it starts with a backtick. Example: slot 4, channel 45, no name, empty cell gives
	 * LAN-S4-P2-TS13.
	 */
	public String getIFDescription(int ch) {           			
		String st="LAN-";
	
		st+="S"+Integer.toString(slotNum);
	
		if (portName[ch/32].getText().length()>0)
			st+="-"+portName[ch/32].getText();
		else st+="-P"+Integer.toString(ch/32+1);

		String str = table.getValueAt(ch%32,(ch/32)*2+1).toString();
		if (str.length()>0 && !str.substring(0,1).equalsIgnoreCase("`")) st+="-"+str;
		else st+="-TS"+Integer.toString(ch%32);
	
		return st;
	}

    /**
     * Channel 45 selects row 13 in column 3.
     */
    public void changeSelection(int row) {
		table.changeSelection(row % 32,(row / 32) * 2 + 1, false, false);
		
	}	
	
	/**
	 * Clears the rows named by selectedStream, not prevSelectedStream, then refreshes descriptions
	 * once after all four ports.
	 */
	public void clearConnections() {
		for (int i=0; i<4;i+=1)
        	for (int j=0; j<32;j+=1) {
            	if (portOnCfg[i] && (!frameOnCfg[i] || j>0)) { // a port that is off holds no stream
					Mux.crossTable.clearIFdescription(((selectedStream[i]+4)&0x7f),j);
	        		Mux.crossTable.slots[(selectedStream[i]+4)&0x7f][j]=0;
					Mux.crossTable.chans[(selectedStream[i]+4)&0x7f][j]=0;
 				}
			}
        Mux.crossTable.updateIFDescriptions();
	}
 	public void setFromCross(int ch,int stm,int ts) {	}


	/**
	 * Example: selectedCol 3, selectedMinRow 5, i 2 gives 2+5+32 = 39.
	 */
	public int getIfBoardChannel(int i) {
		return i+selectedMinRow+(selectedCol/2)*32;
	}	
	public void displayStrmsInCrossTable(){
		Mux.crossTable.displayStream(selectedPort%2,selectedStrm);
	}	
		
	/**
	 * The local selectedPort shadows the field, so this does not change which port other methods
	 * see. The connection is only shown for ports that are on and for rows other than timeslot 0.
	 */
	public void showConnection() {
		if (table.isFocusOwner()) {
			Mux.crossTable.clearSel(0);
			Mux.crossTable.clearSel(1);
			int selectedPort=selectedCol/2;
			selectedStrm=selectStreams[selectedPort].getSelectedIndex()+4;
			Mux.crossTable.displayStream(selectedPort%2,selectedStrm);
			if ((!frameOnCfg[selectedPort] || selectedMinRow>0) && portOn[selectedPort].isSelected())
				Mux.crossTable.showConnectionFromIF(selectedPort%2,selectedMinRow);
		}	
	}
	
	/**
	 * Writes the header bytes and per-port stream and flag bytes, then the MACs and sync mask.
	 * Port bytes sit at cfgBase+53 and cfgBase+54 plus twice the port index, which reloadFunction
	 * reads back.
	 */
	public void applyFunction(int fromSlot) {
		clearMuxCfg(fromSlot);
		common.Mux.cfgMem[cfgBase] = (byte)0x89;		
		common.Mux.cfgMem[cfgBase+1] = (byte)getRequiredVersion();		
		common.Mux.cfgMem[cfgBase+2] = 0;
		common.Mux.cfgMem[cfgBase+34] = 0x7c;
		common.Mux.cfgMem[cfgBase+34+4] = 0x04;
		common.Mux.cfgMem[cfgBase+34+5] = 0x04;
		common.Mux.cfgMem[cfgBase+34+6] = 0x01;		
		common.Mux.cfgMem[cfgBase+34+7] = 0x55;
		common.Mux.cfgMem[cfgBase+34+8] = 0x2a;
		common.Mux.cfgMem[cfgBase+34+9] = 0x07;	
		common.Mux.cfgMem[3840 + 2 + 16] = (byte)packet_value.getSelectedIndex();
		
		for (int i=0;i<4;i+=1) {
			// Stored as index plus 2, so index 2 is written as 4.
			common.Mux.cfgMem[cfgBase+34+19+i*2] = (byte)(selectedStream[i] + 2);
			// Bit 0x04 means port on, bit 0x08 means CAS.
			common.Mux.cfgMem[cfgBase+34+19+i*2 + 1] = (byte)((portOn[i].isSelected()?0x04:0)|(casOn[i].isSelected()?0x08:0));
		}
		// ORed into the first port's flag byte; a threshold of 3 adds 0x60.
		common.Mux.cfgMem[cfgBase+34+19+1] |= (byte)(packet_value.getSelectedIndex() << 5);

		// Bit 0x80 is set when the PBX box is unticked; both lines OR, so bits already in the byte
		// stay.
		common.Mux.cfgMem[cfgBase+34+26] |= pbxOn.isSelected()?0:0x80;
		common.Mux.cfgMem[cfgBase+34+26] |= stopTx.isSelected()?0x20:0;
		
		// MAC addresses are stored least significant byte first
		String st=ownMAC.getText();
		st=st.replaceAll("-","");
		// BigInteger gives big-endian bytes of varying length: 00-00-00-00-01-02 yields two bytes,
		// written as 02, 01, then four zeros. A seventh leading sign byte is never reached by the
		// six-byte loop.
		byte[] hexByte = new java.math.BigInteger(st,16).toByteArray();
		for (int i=0;i<6;i+=1) {
			if (hexByte.length-i > 0)
				common.Mux.cfgMem[cfgBase + 34+30+i] = hexByte[hexByte.length-i-1];
            else 
            	common.Mux.cfgMem[cfgBase + 34+30+i]=0;
		}

		st=rmtMAC.getText();
		st=st.replaceAll("-","");
		hexByte = new java.math.BigInteger(st,16).toByteArray();
		for (int i=0;i<6;i+=1) {
			if (hexByte.length-i > 0)
				common.Mux.cfgMem[cfgBase + 34+36+i] = hexByte[hexByte.length-i-1];
            else 
            	common.Mux.cfgMem[cfgBase + 34+36+i]=0;
		}

		// Bit k of the mask is set when the k-th sync source, counted in port order among ports
		// that are on, matches the value made from cfgMem[3944] plus 256 times cfgMem[3947].
		common.IntStringClass[] syncChoiceArr=getSync();
		int sh=0;
		if (syncChoiceArr!=null) {
			for (int s=0;s<syncChoiceArr.length;s+=1) {
				sh<<=1;
	        	if (syncChoiceArr[syncChoiceArr.length-s-1].getData()==(Mux.B2I(common.Mux.cfgMem[3944])+256*Mux.B2I(common.Mux.cfgMem[3947]))) 
       		     sh |= 1;
			}
		}				
	    common.Mux.cfgMem[cfgBase+34+10]= (byte)sh;

	}
	
	/**
	 * Reads back what applyFunction wrote: offset 53 is cfgBase+34+19, 54 the first flag byte and
	 * 60 the options byte.
	 */
	public void reloadFunction() {
		
		packet_value.setSelectedIndex((Mux.B2I(common.Mux.cfgMem[cfgBase+54]) >> 5));
		for (int i=0;i<4;i+=1) {
			casOnCfg[i]=(common.Mux.cfgMem[cfgBase + 54 + i * 2] & 0x8) != 0;
			portOnCfg[i]=(common.Mux.cfgMem[cfgBase + 54 + i * 2] & 0x4) != 0;
			casOn[i].setSelected(casOnCfg[i]);
			portOn[i].setSelected(portOnCfg[i]);
			// Only the low four bits are read, minus 2; results below zero become stream index 0.
			selectedStream[i]=(int)(common.Mux.B2I(common.Mux.cfgMem[cfgBase + 53 + i*2])&0xf)-2;
			if (selectedStream[i]<0) selectedStream[i]=0;
			prevSelectedStream[i] = selectedStream[i];
			selectStreams[i].setSelectedIndex(selectedStream[i]);
			
			// When CAS is off, only the `CAS marker is blanked, so user text in row 16 is kept.
			if (casOnCfg[i])
 	    			table.setValueAt("`CAS",16, colDescription + i * 2);
			else if ("`CAS".equals(table.getValueAt(16, colDescription + i * 2)))
				table.setValueAt("",16, colDescription + i * 2);
		}
		
		// Inverted like applyFunction: PBX is ticked when bit 0x80 is clear.
		pbxOn.setSelected((common.Mux.cfgMem[cfgBase + 60] & 0x80) ==0);		
		pcClock.setSelected((common.Mux.cfgMem[cfgBase + 60] & 0x40) !=0);		
		stopTx.setSelected((common.Mux.cfgMem[cfgBase + 60] & 0x20) !=0);		
		 
 	   String st="";
 	   // Bytes are read from cfgBase+69 down to cfgBase+64, turning the least-significant-first
 	   // storage back into a most-significant-first string with two hex digits per byte.
 	   for (int i=0;i<6;i+=1) {
 			String tmp;
 			tmp = Integer.toHexString(common.Mux.B2I(common.Mux.cfgMem[cfgBase + 34+30+6-i-1]));
 	        if (tmp.length()==1) tmp="0"+tmp;
 			st+=tmp;
 			if (i<5) st+="-";
		}
 	   ownMAC.setValue(st);

 	   st="";
 	   for (int i=0;i<6;i+=1) {
 			String tmp;
 			tmp = Integer.toHexString(common.Mux.B2I(common.Mux.cfgMem[cfgBase + 34+36+6-i-1]));
 	        if (tmp.length()==1) tmp="0"+tmp;
 			st+=tmp;
 			if (i<5) st+="-";
		}
 	   rmtMAC.setValue(st);
	}
	
	/**
	 * Sets up four narrow port columns with AlarmRender and a wide description column, then hands
	 * over to the base class.
	 */
	public void alarmInit() {
		alarmTable.setModel(new Alarm4xe1Model(this));		
		for (int i=0;i<4;i+=1) {
			alarmTable.getColumnModel().getColumn(i).setPreferredWidth(35);	
			alarmTable.getColumnModel().getColumn(i).setCellRenderer(new common.AlarmRender(alarmTable));
		}	
		alarmTable.getColumnModel().getColumn(4).setPreferredWidth(185);	
		super.alarmInit();
	}
	
	/**
	 * Nine alarm rows, each with one cell per port and a description.
	 */
	class Alarm4xe1Model extends common.InterfaceTableModel {
		E1_4Eth parent;
		Alarm4xe1Model (E1_4Eth _parent) {
			parent=_parent;
			data=new Object[9][5];
			columnNames = new String[] {"P1","P2","P3","P4","Description"};	
			for (int i=0;i<9;i+=1) {
				data[i][0]="";
				data[i][1]="";
				data[i][2]="";			
				data[i][3]="";			
			}
			data[0][4]="No Stream";	
			data[1][4]="AIS";
			data[2][4]="Remote Alarm Indication";
			data[3][4]="No MultiFrame";
			data[4][4]="Slips";
			data[5][4]="Slips in LAN buffer";
			data[6][4]="Packets delay count";
			data[7][4]="Local SES";
			data[8][4]="Remote SES";
			}
		}
		
	/**
	 * Each port reads a 16-byte block at (slotNum-1)*64+i*16; slot 2, third port starts at 96. A
	 * lost stream hides AIS and counters, AIS hides counters, and only otherwise are counts and
	 * the other two flags shown.
	 */
	public void processAlarms() {		
		super.processAlarms();
		for (int i = 0;i<4;i+=1) {
			for (int j=0;j<7;j+=1)
				alarmTable.setValueAt("",j,i);
		}

		for (int i = 0;i<4;i+=1) {

			
			int b=(slotNum-1)*64+i*16;
			if (portOn[i].isSelected()) {
				if ((common.Mux.alarmMem[b] & 1)!=0) {
					alarmTable.setValueAt("!",0,i);				
				}    		    		
				else if ((common.Mux.alarmMem[b] & 2)!=0) {
					alarmTable.setValueAt("?",1,i);
				}    		    		
				else {
					alarmTable.setValueAt(Mux.B2I(common.Mux.alarmMem[b+1]),4,i);
   		    		alarmTable.setValueAt(Mux.B2I(common.Mux.alarmMem[b+2]),5,i);
   		    		alarmTable.setValueAt(Mux.B2I(common.Mux.alarmMem[b+3]),6,i);
   		    		if ((common.Mux.alarmMem[b] & 8)!=0) {
						alarmTable.setValueAt("?",2,i);
      		    	}
					// The multiframe flag only counts for ports with CAS on.
					if (casOn[i].isSelected() && (common.Mux.alarmMem[b] & 16)!=0) {
						alarmTable.setValueAt("!",3,i);
      		    	}
				}
			}
			else {
				alarmTable.setValueAt("Off",0,i);    		    		
			}   		    
			// SES counts are shown even for ports that are off; the clearing loop above stops at
			// row 6 because these rows are always rewritten.
			alarmTable.setValueAt(Mux.B2I(common.Mux.alarmMem[b+14]),7,i);   		    		
			alarmTable.setValueAt(Mux.B2I(common.Mux.alarmMem[b+15]),8,i);    		    		    			
		}		
	}
	
	/**
	 * Saves non-blank trimmed descriptions as port*32+timeslot and port names as 128 plus port;
	 * the `CAS marker is non-blank, so it is saved too.
	 */
	public void addDescriptions(){		
	 	common.Mux.descriptions.boardId[slotNum-1]=boardId;
	 	for (int i=0;i<32;i+=1) {
	 		String st=table.getValueAt(i,1).toString().trim();
	 		if (st.length()>0) common.Mux.descriptions.add(slotNum-1,i,st);	
	 		st=table.getValueAt(i,3).toString().trim();
	 		if (st.length()>0) common.Mux.descriptions.add(slotNum-1,i+32,st);	
	 		st=table.getValueAt(i,5).toString().trim();
	 		if (st.length()>0) common.Mux.descriptions.add(slotNum-1,i+64,st);	
	 		st=table.getValueAt(i,7).toString().trim();
	 		if (st.length()>0) common.Mux.descriptions.add(slotNum-1,i+96,st);	
	 	}	 
	 	for (int i=0;i<4;i+=1) {
	 		String st=portName[i].getText().trim();
	 		if (st.length()>0) common.Mux.descriptions.add(slotNum-1,i+128,st);	
	 	}
	 	
	}
	
	/**
	 * Returns null when no port is on. Each value is 256*(slotNum*16+port)+24, so slot 3, port 2
	 * gives 12824.
	 */
	public IntStringClass[] getSync() {
		int p=0;
		for (int i=0;i<4;i+=1)
			if (portOn[i].isSelected()) p+=1;
		if (p==0) return null;
		IntStringClass[] sb = new IntStringClass[p];
		p=0;
		for (int i=0;i<4;i+=1)
			if (portOn[i].isSelected()) {				
				int prt=256*(slotNum*16+(i+1))+24;
				sb[p]=new common.IntStringClass(prt,"Slot "+ Integer.toString(slotNum)+ " P"+ Integer.toString(i+1));
				p+=1;
			}
		return sb;
	}
	
	/**
	 * Slot 2, port 3 gives (2-1)*16+2 = 18.
	 */
	public IntStringClass[] getAlarmTypes() {
		IntStringClass[] sb = new IntStringClass[4];
    	for (int i=0;i<4;i+=1) {
    		int prt=((slotNum-1)*16 + i);
    		sb[i] = new common.IntStringClass(prt,"Slot "+ Integer.toString(slotNum)+ " P"+ Integer.toString(i+1));
    	}
    	return sb;
	}
	
	public int getBoardId() {
		return boardId;
	}

	/**
	 * The popup is only offered on description columns.
	 */
	public void maybeShowPopup(MouseEvent e) {
        if (e.isPopupTrigger() && (selectedCol%2==1))
            popupFill.show(e.getComponent(),e.getX(), e.getY());
	}
	/**
	 * Copies the top selected cell down through the selected rows of that description column.
	 */
	public void fillSelected() {
		if (selectedCol%2==1) {
            Object o = table.getValueAt(selectedMinRow,selectedCol);
            for (int i=selectedMinRow;i<=selectedMaxRow;i+=1) {
                table.setValueAt(o, i,selectedCol);
            }
		}
		
	}	
	/**
	 * Only sets CAS flags; rows of ports without CAS are left as they are.
	 */
	public void setCasInCross() {
		for (int i=0;i<4;i+=1) {
			if (casOn[i].isSelected()) Mux.crossTable.cas[(selectedStream[i]+4)&0x7f]=true;  			
		}
	}
	
	/**
	 * Only empty or backtick-prefixed cells are replaced, so text typed by the user is kept.
	 */
	public void changeDescription(int ch, String des) {
		String str = table.getValueAt(ch%32,(ch/32)*2+1).toString();
		if (str.length()==0 || str.substring(0,1).equalsIgnoreCase("`")) table.setValueAt(des,ch%32,(ch/32)*2+1);
		
	}
	/**
	 * Index plus 5 minus 1 is the same row connectIF fills, for all four ports, on or off.
	 */
	public void trackDescriptions() {
		
		for (int i=0;i<4;i+=1) {
			int strm=selectStreams[i].getSelectedIndex()+5;
			for (int j=0;j<32;j+=1) {
            	if (!frameOnCfg[i] || j>0) Mux.crossTable.putIFdescription(strm-1,j);
			} 			
		}
	}
	/**
	 * Returns the port number from 1, the timeslot, the port name and the description, leaving
	 * backtick markers out; channel 37 gives port 2, timeslot 5.
	 */
	public String[] getIFParams(int ch) {
		String[] param=new String[4];
		
		param[0]=Integer.toString(ch/32 +1);
		param[1]=Integer.toString(ch%32);
		param[2]=portName[ch/32].getText();
		param[3]="";
		
		String str = table.getValueAt(ch%32,(ch/32)*2+1).toString();
		if (str.length()>0 && !str.substring(0,1).equalsIgnoreCase("`")) param[3]=str;
		return param;
	}	
}
