/*
 * Builds the control panel for a board with eight E1 ports and one optic port: a row of per-port
 * settings (name, stream, Port On, CAS, NFAS bits) above a 32-row channel-description table, plus
 * an alarm table. Ticking a port or changing its stream runs checkForOcupiedPort and then
 * connectIF, which writes this slot's channels into the shared Mux.crossTable for that stream.
 * disconnectIF, clearConnections and the Port On handler remove those entries again. applyFunction
 * packs the widget state into Mux.cfgMem and reloadFunction reads the same bytes back, so the two
 * must stay in step. processAlarms paints Mux.alarmMem into the alarm table, and the description
 * methods move text between table cells and the shared Mux.descriptions store.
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
import java.awt.Dimension;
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
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ScrollPaneLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.MaskFormatter;

public class Com8xE1oOpt extends AnyBoard implements NFASconnect, ControlBoards {

	public static final String boardName = "8xE1oOpt";
	/**
	 * Written into Mux.cfgMem[cfgBase] by applyFunction, and compared with
	 * Mux.descriptions.boardId before saved descriptions are reloaded.
	 */
	public static final int boardId = 0x99;
	public static final int version = 0;
	static final String frameName = "Mux control + 8xE1 over Optic";
	
	/**
	 * Static, so one value is shared by every port-name field of every instance: it holds the text
	 * at focus gain and is compared with the text at focus loss.
	 */
	static String portText=null;
	int selectedPort=0;
	/**
	 * Default streams put ports 1-4 on stream indices 0-3 and ports 5-8 on indices 12-15. The low
	 * seven bits give the stream index; connectIF keeps a stored value of 0x80 or more instead of
	 * taking the combo index.
	 */
	int[] selectedStream={0,1,2,3,12,13,14,15};
	/**
	 * Set only to true in this class, so timeslot 0 of every port is always reserved for framing.
	 */
	boolean[] frameOnCfg={true,true,true,true,true,true,true,true};
	boolean[] casOnCfg={true,true,true,true,true,true,true,true};
	/**
	 * Port state last committed to the cross table, which can differ from the checkbox;
	 * disconnectIF and clearConnections go by this array.
	 */
	boolean[] portOnCfg=new boolean[8];
	JPanel[] e1BankPane;
	JPanel[] farmecasPane;
	JPanel[] nfasPane;
	JPanel optPane;
	JPanel cfgE1Pane;
	JPanel cfgPane;
	JTextField[] portName;
    BoardBox[] selectStreams;
    JCheckBox[] portOn;
    JCheckBox[] casOn;
    JFormattedTextField[] nfas;
    JCheckBox[] nfasCheck;
    
    JCheckBox optPortOn;
    JCheckBox optLoop;
    JCheckBox lanPortOn;
    JCheckBox fullDup;
    JCheckBox compressEn;
    JCheckBox filterDis;
    
    /**
     * Stream each port was last connected to, so that disconnecting or switching a port off clears
     * the stream it actually used.
     */
    int[] prevSelectedStream=new int[8];
    public Com8xE1oOpt() {
        JPanel boardPanel = new JPanel();
        boardPanel.setLayout(new BorderLayout());
        JScrollPane boardView = new JScrollPane(
                boardPanel);
        boardView.setLayout(new ScrollPaneLayout());
        // A five-character mask; setValidCharacters below limits it to 0 and 1, so each NFAS field
        // holds exactly five binary digits.
        MaskFormatter nfasFormat=null;
        try {
        	nfasFormat=new MaskFormatter("#####");
        }
        catch(ParseException e) {}
        
        cfgPane=new JPanel();
        cfgPane.setLayout(new BoxLayout(cfgPane,BoxLayout.Y_AXIS));
        cfgPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        cfgE1Pane=new JPanel();
        cfgE1Pane.setLayout(new BoxLayout(cfgE1Pane,BoxLayout.LINE_AXIS));
        cfgE1Pane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        portName=new JTextField[8];
        selectStreams=new BoardBox[8];
        portOn=new JCheckBox[8];
        casOn=new JCheckBox[8];
        nfas=new JFormattedTextField[8];
        nfasCheck=new JCheckBox[8];
        e1BankPane=new JPanel[8];
        farmecasPane=new JPanel[8];
        nfasPane=new JPanel[8];

        nfasFormat.setValidCharacters("01");
        for(int i=0;i<8;i++){
        	e1BankPane[i]=new JPanel();
        	farmecasPane[i]=new JPanel();
        	nfasPane[i]=new JPanel();
        	e1BankPane[i].setLayout(new BoxLayout(e1BankPane[i],BoxLayout.Y_AXIS));
            portName[i]=new JTextField(8);
            // When a port name changes, its listener relabels that stream in both cross-table
            // combos.
            portName[i].addFocusListener(new El4xe1_portName(i));
            e1BankPane[i].add(portName[i]);
            e1BankPane[i].add(Box.createVerticalStrut(0));
            selectStreams[i]=new BoardBox(i);
            for(int j=0;j<Mux.maxStreams;j++)
            	selectStreams[i].addItem("Stream "+(j+1));
            // The combo lists Mux.maxStreams entries, so an index is the stream number minus one;
            // masking with 0x7F drops the high flag bit.
            selectStreams[i].setSelectedIndex(selectedStream[i]& 0x7F);	
            // Stream combos are created disabled, and reloadFunction disables them again after
            // setting their index.
            selectStreams[i].setEnabled(false);
            selectStreams[i].addActionListener(new El4xe1_selectStreams_actionAdapter());
            e1BankPane[i].add(selectStreams[i]);
            e1BankPane[i].add(Box.createVerticalStrut(0));
            // Starts equal to the current stream so that a first disconnect targets the default
            // stream.
            prevSelectedStream[i]=selectedStream[i];
            
            portOn[i]=new JCheckBox("Port On");
            portOn[i].addActionListener( new PortOn_actionAdapter(i));
            farmecasPane[i].add(portOn[i]);
            casOn[i]=new JCheckBox("CAS");
            casOn[i].addActionListener( new CasOn_actionAdapter(i));
            farmecasPane[i].add(casOn[i]);
            e1BankPane[i].add(farmecasPane[i]);
            e1BankPane[i].add(Box.createVerticalStrut(0));
            // All eight fields share one formatter, and each starts as all ones.
            nfas[i]=new JFormattedTextField(nfasFormat);
            nfas[i].setValue("11111");
            nfasCheck[i]=new JCheckBox("NFAS");
            nfasPane[i].add(nfas[i]);
            nfasPane[i].add(nfasCheck[i]);
            e1BankPane[i].add(nfasPane[i]);
            cfgE1Pane.add(e1BankPane[i]);
            cfgE1Pane.add(new JSeparator(SwingConstants.VERTICAL));
        }

        optPane=new JPanel();
        optPane.setLayout(new BoxLayout(optPane,BoxLayout.X_AXIS));
        optPortOn=new JCheckBox("Optic Port On");
        optPortOn.setSelected(true);
        optPane.add(optPortOn);
        optLoop=new JCheckBox("Display Loop Alarm");
        optLoop.setSelected(false);
        optPane.add(optLoop);
        optPane.add(Box.createVerticalStrut(0));
        cfgPane.add(new JSeparator(SwingConstants.HORIZONTAL));
        cfgPane.add(cfgE1Pane);
        northButtonPane.add(optPane);
        northButtonPane.add(new JSeparator(SwingConstants.VERTICAL));

		// The model holds 32 timeslot rows by 16 columns, one channel/description column pair per
		// port.
		table.setModel(new Com4xe1Model(this));
		table.getModel().addTableModelListener(new AnyBoardTableModelListener());
		if(Mux.screenSize.height<1024){
			table.setRowHeight(Mux.fontHeight+2);
			sendButton.setMargin(new Insets(0,10,0,10));
			alarmButton.setMargin(new Insets(0,10,0,10));
	        southButtonPane.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		}	
		tableContainer.add(table.getTableHeader(),BorderLayout.PAGE_START);
		tableContainer.add(table,BorderLayout.CENTER);
		// Column 2i holds channel numbers and column 2i+1 holds descriptions for port i+1.
		for(int i=0;i<8;i++){
			table.getColumnModel().getColumn(i*2).setPreferredWidth(25); //Channel number
			table.getColumnModel().getColumn(i*2+1).setPreferredWidth(100); //Channel Description
		}
		boardPanel.add(cfgPane,BorderLayout.NORTH);
		boardPanel.add(tableContainer,BorderLayout.CENTER);
		// A throwaway frame is packed only to measure the natural height of the scroll view; that
		// height minus 10 then fixes the view's preferred size at width 530.
		JFrame boardFrame=new JFrame();
		boardFrame.getContentPane().add(boardView);
		boardFrame.pack();
		int frameHeight=boardFrame.getSize().height;
		boardFrame.dispose();
		boardView.setPreferredSize(new Dimension(530,frameHeight-10));  // storlek
		setMouseListener();
		setSelection();
		this.setLayout(new BorderLayout());
		this.add(northButtonPane,BorderLayout.NORTH);
		this.add(boardView,BorderLayout.CENTER);
		this.add(southButtonPane,BorderLayout.SOUTH);
		
        // Port names are saved under description indices 128-135, so index 0x80+p names port p+1;
        // they are restored only when the saved descriptions belong to this board type.
        if(Mux.descriptions.boardId[slotNum - 1] == Com8xE1oOpt.boardId) {
            for(int i = 0; i < Mux.descriptions.list[slotNum - 1].size(); i ++) {
                int j = Mux.descriptions.getIndex(slotNum - 1, i);
                if(j > 0x7F & j < 0x88)
                portName[j - 0x80].setText(Mux.descriptions.getName(slotNum - 1, i));
            }
        }

		setComponentsListener(getComponents());
		// Fixed configuration bytes written each time the panel is built; applyFunction writes the
		// same value to 3906 again.
		Mux.cfgMem[3906]=0x05;
		Mux.cfgMem[3910]=0x0F;
		Mux.cfgMem[3911]=1;
	    Mux.cfgMem[3912]=0x10;
	}
	
	/**
	 * Clears the slot and channel entries of all 32 timeslots, including 0 and 16, on the
	 * previously connected stream, and does so only when the port was committed as on.
	 */
	void disconnectIF(int i) {
        for(int j=0;j<32;j++)
          if(portOnCfg[i]) {
            Mux.crossTable.slots[prevSelectedStream[i]&0x7f][j]=0;
            Mux.crossTable.chans[prevSelectedStream[i]&0x7f][j]=0;
        }    
    }
	
	/**
	 * Copies the checkboxes into the committed arrays, picks the stream, then for each timeslot j
	 * writes this slot and channel i*32+j; for example port index 2, timeslot 5 gives channel 69.
	 * Timeslot 0 is always zeroed because framing is on, and timeslot 16 is zeroed when CAS is on,
	 * so the cross table leaves them free. It finishes by recording the stream and refreshing
	 * descriptions.
	 */
	public void connectIF(int i) {
	    frameOnCfg[i]=true;
	    casOnCfg[i]=casOn[i].isSelected();
	    portOnCfg[i]=portOn[i].isSelected();
	    if(selectedStream[i]<0x80) 
	    	selectedStream[i]=selectStreams[i].getSelectedIndex();
        int selStrm=selectedStream[i] & 0x7f;
        for(int j=0;j<32;j++)
         if(portOnCfg[i]){
            Mux.crossTable.cas[selStrm]=casOnCfg[i];
			Mux.crossTable.frame[selStrm]=frameOnCfg[i];
            Mux.crossTable.slots[selStrm][j]=slotNum;
            Mux.crossTable.chans[selStrm][j]=i*32+j;
            if(casOnCfg[i])
                if(j==16) {
                    Mux.crossTable.slots[selStrm][j]=0;
                    Mux.crossTable.chans[selStrm][j]=0;
                }
            if(frameOnCfg[i]) 
                if(j==0) { 
                    Mux.crossTable.slots[selStrm][j]=0;
                    Mux.crossTable.chans[selStrm][j]=0;
                }     
        }
        prevSelectedStream[i]=selectedStream[i];
        trackDescriptions();
	}
	
	
	/**
	 * Reads the stream from the inherited selectedStrm, so callers must set it first. Timeslots
	 * from 1 upward are scanned. A timeslot is taken when its slot entry is nonzero and is not
	 * this port's own channel, so reconnecting to the same stream raises no conflict. On conflict
	 * it shows a dialog, unticks Port On and returns true; a port that is off returns false.
	 */
	boolean checkForOcupiedPort(int i) {
	    if(portOn[i].isSelected()) 
           for(int j=frameOnCfg[i]?1:0;j<32;j++) {
            	boolean sameCh=Mux.crossTable.slots[selectedStrm][j]==slotNum 
            	&& (Mux.crossTable.chans[selectedStrm][j]==i*32+j);
                if(Mux.crossTable.slots[selectedStrm][j]!=0 && !sameCh){   
                    JOptionPane.showMessageDialog(Mux.mainFrame,"Stream "+(selectedStrm+1)+" is already occupied");
                    portOn[i].setSelected(false);
                    return true;
                }
            }
        else return false;
        return false;
	}
	
	
	public String toString(){return boardName;}
    public String getFrameName(){return frameName;}
    public String getBoardName(){return boardName;}
    public ImageIcon getIcon(){
        return new ImageIcon("resources/ctrlE1oOpt.jpg");
    }
	
	/* Interface definition */
    public String getIFDescription(int ch){
        String st="Opt-";
        st+="S"+Integer.toString(slotNum);
        if(portName[ch/32].getText().length()>0)
            st+="-"+portName[ch/32].getText();
        else st+="-P"+Integer.toString(ch/32+1);
        String str=table.getValueAt(ch%32,ch/32*2+1).toString();
        if(str.length()>0 && ! str.substring(0,1).equalsIgnoreCase("`"))
            st+="-"+str;
        else st=st.concat("-TS"+Integer.toString(ch%32));
        return st;
    }
//============================================================================    
    public void changeSelection(int row) {
        // Maps a board channel to row ch%32 in the description column of port ch/32.
        table.changeSelection(row%32,(row/32)*2+1,false,false);
    }
    
    public void clearConnections() {
        for(int i=0;i<8;i++){
            if(portOnCfg[i]) for(int j=frameOnCfg[i]?1:0;j<32;j++) { // a port that is off holds no stream
                Mux.crossTable.clearIFdescription(selectedStream[i]&0x7f,j);
                Mux.crossTable.slots[selectedStream[i]&0x7f][j]=0;
                Mux.crossTable.chans[selectedStream[i]&0x7f][j]=0;
            }    
        }    
        Mux.crossTable.updateIFDescriptions();
    }
    
    public int getIfBoardChannel(int i) {
        // Inverse of the cell mapping: the offset into the selected rows plus 32 for each port
        // column pair.
        return i+selectedMinRow+(selectedCol/2)*32;
    }
    public void  displayStrmsInCrossTable(){
        // selectedPort%2 picks which of the two cross-table views shows the stream.
        Mux.crossTable.displayStream(selectedPort%2,selectedStrm);	
    }
    public void showConnection() {
        // Acts only while the table owns focus, so a selection changed from elsewhere does not
        // redraw the cross table.
        if(table.isFocusOwner()){
            Mux.crossTable.clearSel(0);
            Mux.crossTable.clearSel(1);
            int selectedPort=selectedCol/2;
            selectedStrm=selectStreams[selectedPort].getSelectedIndex();
            Mux.crossTable.displayStream(selectedPort%2,selectedStrm);
            // Timeslot 0 of a framed port carries no channel, so the link is shown only for a
            // later row or an unframed port, and only when the port is on.
            if((!frameOnCfg[selectedPort] || selectedMinRow>0) && portOn[selectedPort].isSelected())
                Mux.crossTable.showConnectionFromIF(selectedPort%2,selectedMinRow);
        }    
    }
	
	/* Board dependent functions */
    public void applyFunction(int fromSlot){
    	
    	// Header bytes: the board id at cfgBase and zero at cfgBase+2.
    	Mux.cfgMem[cfgBase]=(byte)0x99;
    	Mux.cfgMem[cfgBase+2]=(byte)0;
    	Mux.cfgMem[3906]=0x05;
    	// Bit 0x20 is set when the optic port is off and bit 0x80 when loop alarm display is on;
    	// reloadFunction reads these same bits.
    	Mux.cfgMem[3903]=(byte)((optPortOn.isSelected()?0:0x20) | (optLoop.isSelected()?0x80:0x00));
    	// These three masks are zeroed first because the loop below only ORs in one bit per port.
    	Mux.cfgMem[3874]=(byte)0x00;
    	Mux.cfgMem[3875]=(byte)0x00;
    	Mux.cfgMem[3878]=(byte)0x00;
       
    	for (int i=0;i<8;i++) {
  		   // One stream byte per port, stored with its 0x80 flag if present.
  		   Mux.cfgMem[3890+i]=(byte)selectedStream[i];
           Mux.cfgMem[3873]=(byte)0xFF;
           // Bit i of 3874 holds CAS and bit i of 3875 holds Port On for port i+1.
           Mux.cfgMem[3874]|=(casOn[i].isSelected()?1:0)<<i; 
           Mux.cfgMem[3875]|=(portOn[i].isSelected()?1:0)<<i;
           
           // NFAS bits typed as a binary string, most significant first
           int nfasValue=0;
           String st=nfas[i].getValue().toString();
           for(int j=0;j<st.length();j++) {
        	   String digit=st.substring(j,j+1);
        	   // Each character is 0 or 1 because of the formatter's valid characters.
        	   int bit=Integer.parseInt(digit);
        	   nfasValue<<=1;
        	   nfasValue|=bit;
        	   }       	 
           // Stored inverted: "10110" gives 22, and 22^0x1F stores 9; reloadFunction undoes the
           // XOR.
           Mux.cfgMem[3879+i]=(byte)(nfasValue^0x1F);
           // Bit i is set when NFAS is not ticked, and reloadFunction reads it back the same way.
           Mux.cfgMem[3878]|=(nfasCheck[i].isSelected()?0:1)<<i;
           if(portOn[i].isSelected()){
           	   int chanIdx=i;
           	   // Ports 5-8 shift by 8, so chanIdx runs 0-3 and 12-15, the same indices as the
           	   // default streams; port index 5 gives 13.
           	   if (i>3) chanIdx+=8;
           	   Mux.cfgMem[3928+chanIdx]=(byte)(nfasValue^0x1F);
           	   int mask= 0x01<<chanIdx;
           	   // A ticked NFAS box clears the port's bit and an unticked one sets it. For chanIdx
           	   // 13 the mask is 0x2000; when ticked it becomes 0xDFFF, so byte 3952 is ANDed with
           	   // 0xFF and stays unchanged while bit 5 of 3953 clears. Ports that are off leave
           	   // these bytes and 3928+ as they were.
           	   if(nfasCheck[i].isSelected()) {
           	       mask^=0xFFFF;
        	       Mux.cfgMem[3952]&=(byte)mask;
        	       Mux.cfgMem[3953]&=(byte)(mask>>8);
           	   }
               else {
        	       Mux.cfgMem[3952]|=(byte)mask;
        	       Mux.cfgMem[3953]|=(byte)(mask>>8);
               }
    	       mask= 0x01<<chanIdx;
          }
    	}
    }
    /**
     * Reverses applyFunction for the widgets and committed arrays and relabels the cross-table
     * combos; it does not write the cross table's slot and channel entries.
     */
    public void reloadFunction(){
        for (int i=0;i<8;i++) {
            frameOnCfg[i]=true;
            casOnCfg[i]=(Mux.cfgMem[3874]&(0x01<<i))!=0;
            casOn[i].setSelected(casOnCfg[i]);
            portOnCfg[i]=(Mux.cfgMem[3875]&(0x01<<i))!=0;
            portOn[i].setSelected(portOnCfg[i]);
            // The XOR restores the typed bits: a stored 9 gives 22, which is "10110". Shorter
            // strings get leading zeros, so a result of 3 ("11") becomes "00011".
            String st=Integer.toBinaryString(Mux.cfgMem[3879+i]^0x1F);
            if(st.length()<5){
             	String ss="00000".substring(st.length());
            	st = ss.concat(st); 
            }
	        nfas[i].setValue(st);
            nfasCheck[i].setSelected((Mux.cfgMem[3878] & (0x01<<i))==0);
            selectedStream[i]=Mux.B2I(Mux.cfgMem[3890+i]);
            prevSelectedStream[i]=selectedStream[i]; 
           	// Only the low seven bits choose the combo index, while selectedStream keeps the whole
           	// byte.
           	int k=selectedStream[i]&0x7F;
            selectStreams[i].setSelectedIndex(k);
            selectStreams[i].setEnabled(false);
            st="Stream "+(k+1)+" "+portName[i].getText();
            // Both cross-table combos get this stream's entry replaced so it shows the port name.
            Mux.crossTable.jComboBox[0].removeItemAt(k);
        	Mux.crossTable.jComboBox[0].insertItemAt(st,k);        	
            Mux.crossTable.jComboBox[1].removeItemAt(k);
        	Mux.crossTable.jComboBox[1].insertItemAt(st,k);        	
            // Row 16 is the CAS timeslot and gets the backtick placeholder. It is removed only if
            // the cell still holds the placeholder, which keeps text the user typed.
            if(casOnCfg[i]) table.setValueAt("`CAS",16,colDescription+i*2);
            else if("`CAS".equals(table.getValueAt(16,colDescription+i*2))) table.setValueAt("",16,colDescription+i*2);
        }   
        optPortOn.setSelected((Mux.cfgMem[3903] & 0x20) == 0);
        optLoop.setSelected((Mux.cfgMem[3903] & 0x80) !=0);
    }   
    public void alarmInit(){
        // Columns 0-7 are ports, column 8 is the optic port and column 9 holds row labels.
        alarmTable.setModel(new Alarm4xe1Model(this));
        for (int i=0;i<9;i++) {
            alarmTable.getColumnModel().getColumn(i).setPreferredWidth(60);
            alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
        }    
        alarmTable.getColumnModel().getColumn(9).setPreferredWidth(180);
        alarmNorthButtonPane.add(alarmTable.getTableHeader(),BorderLayout.PAGE_START);
        alarmNorthButtonPane.add(alarmTable,BorderLayout.CENTER);
    }    
    public void processAlarms(){
    	// Only rows 0-8 are blanked; rows 9 and 10 are overwritten on every pass below.
    	if(!alarmNorthButtonPane.isVisible()) alarmNorthButtonPane.setVisible(true);
        for(int i=0;i<9;i++)
            for(int j=0;j<9;j++)
                alarmTable.setValueAt("",j,i);
        // The optic status byte sits at 1033. Bit 0x01 marks row 0, shown as "Loop!" when 0x08 is
        // also set. Otherwise 0x02 marks row 2, and failing that 0x04 marks row 3 and two 16-bit
        // counters are shown, low byte first: bytes 0x10, 0x02 give 528.
        int base=1033;
        if(optPortOn.isSelected()) {
            if((Mux.alarmMem[base]&0x01)!=0) {
                    if((Mux.alarmMem[base]&0x08)==0)
                        alarmTable.setValueAt("!",0,8);
                    else
                    	alarmTable.setValueAt("Loop!",0,8);	
            }
            else {	
                if((Mux.alarmMem[base]&0x02)!=0) alarmTable.setValueAt("!",2,8);
                else {	
                    if((Mux.alarmMem[base]&0x04)!=0) alarmTable.setValueAt("?",3,8);
                    alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base+1])+256*Mux.B2I(Mux.alarmMem[base+2]),7,8);
                    alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base+3])+256*Mux.B2I(Mux.alarmMem[base+4]),8,8);
                }
            }
        }
        else {
        	alarmTable.setValueAt("Off",0,8);
        }
        // Bytes base+19 and base+20 fill the two SES rows whatever the optic port state.
        alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base+19]),9,8);
        alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base+20]),10,8);
        
        for(int i=0;i<8;i++){
            // Each port has a 16-byte block from 1024, so port index 2 starts at 1056.
            base=1024+i*16;
            if(portOn[i].isSelected()){
                if((Mux.alarmMem[base]&0x01)!=0)
                    alarmTable.setValueAt("!",0,i);
                else {
                    if((Mux.alarmMem[base]&0x02)!=0)	
                        alarmTable.setValueAt("?",1,i);
                    if((Mux.alarmMem[base]&0x04)!=0)	
                        alarmTable.setValueAt("!",2,i);
                    else  {
                        alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base+1]),6,i);
                        // Bit 0x80 enables the CRC rows; when 0x40 is also set, row 7 shows "No
                        // MFAS" instead of the counters.
                        if((Mux.alarmMem[base]&0x80)!=0) {
                            if((Mux.alarmMem[base]&0x40)!=0)
                                alarmTable.setValueAt("No MFAS",7,i);
                            else {	
                                alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base+3])+256*Mux.B2I(Mux.alarmMem[base+4]),7,i);	
                                alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base+5])+256*Mux.B2I(Mux.alarmMem[base+6]),8,i);	  
                            }
                        }
                        if((Mux.alarmMem[base]&0x08)!=0)
                        alarmTable.setValueAt("?",3,i);
                        // Multiframe rows are filled only for CAS ports, and row 5 needs 0x20 set
                        // with 0x08 clear.
                        if(casOn[i].isSelected()){	
                            if((Mux.alarmMem[base]&0x10)!=0)
                                alarmTable.setValueAt("!",4,i);
                            else {
                                if((Mux.alarmMem[base]&0x20)!=0 && 
                                	(Mux.alarmMem[base]&0x08)==0)
                                    alarmTable.setValueAt("?",5,i);
                            }
                        }
                    }
                }
            }
            else
                alarmTable.setValueAt("Off",0,i);
            
            // SES counters at base+14 and base+15 are shown even for ports that are off.
            alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base+14]),9,i);
            alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base+15]),10,i);
        }
    }

    public short[] getParam(){
        // The third element is left at zero.
        short[] param=new short[3];
        param[0]=16;
        param[1]= 0x0080;
        return param;
    }    
    /* Port descriptions functions */   
    public void addDescriptions() {
        // Description indices: columns 1, 3, 5, 7 save as row plus 0, 32, 64, 96, and columns 9-15
        // add 256 more. Column 11, row 4 therefore saves as 292, which the table model reads back
        // by subtracting 256.
        Mux.descriptions.boardId[slotNum - 1]=Com8xE1oOpt.boardId;
        for(int i = 0; i < 32; i ++) {
            String st=table.getValueAt(i, 1).toString().trim();
            if(st.length() > 0 )
                Mux.descriptions.add(slotNum - 1, i, st);
                st=table.getValueAt(i, 3).toString().trim();
                if(st.length() > 0 )
                Mux.descriptions.add(slotNum - 1, i + 32, st);
                st=table.getValueAt(i, 5).toString().trim();
                if(st.length() > 0 )
                Mux.descriptions.add(slotNum - 1, i + 64, st);
                st=table.getValueAt(i, 7).toString().trim();
                if(st.length() > 0 )
                Mux.descriptions.add(slotNum - 1, i + 96, st);
                st=table.getValueAt(i, 9).toString().trim();
                if(st.length() > 0 )
                Mux.descriptions.add(slotNum - 1, i + 256, st);
                st=table.getValueAt(i, 11).toString().trim();
                if(st.length() > 0 )
                Mux.descriptions.add(slotNum - 1, i + 32 + 256, st);
                st=table.getValueAt(i, 13).toString().trim();
                if(st.length() > 0 )
                Mux.descriptions.add(slotNum - 1, i + 64 + 256, st);
                st=table.getValueAt(i, 15).toString().trim();
                if(st.length() > 0 )
                Mux.descriptions.add(slotNum - 1, i + 96 + 256, st);
            }
        // Port names take indices 128-135, between the two channel ranges.
        for(int i = 0; i < 8; i ++) {
        String st=portName[i].getText().trim();
        if(st.length() > 0)
        Mux.descriptions.add(slotNum - 1, i + 128, st);
    }
    }
    public void maybeShowPopup(MouseEvent e) {
        // The fill popup is offered only on description columns.
        if (e.isPopupTrigger() && selectedCol%2==1) {
            popupFill.show(e.getComponent(), 
                           e.getX(), 
                           e.getY());
        }
    }    
    public void fillSelected() {
        // Copies the first selected row's value down through the rest of the selection in the same
        // column.
        if(selectedCol%2==1){
            Object value=table.getValueAt(selectedMinRow,selectedCol);
            for(int i=selectedMinRow;i<=selectedMaxRow; i++)
                table.setValueAt(value,i,selectedCol);
        }
    }
    public int getBoardId(){
    	return boardId;
    }

/**** NMS  ****/
    public IntStringClass[] getSync() {
        // Nine entries: eight E1 ports and the optic port. For slot 15, port 1 gives 256*241+129 =
        // 61825.
        IntStringClass[] syncs=new IntStringClass[9];
        for (int i=0;i<8;i++){
            int prt=256*(slotNum*16 + (i+1))+(i+1)+128;
            syncs[i]=new IntStringClass(prt,"Slot 15 P"+Integer.toString(i+1));    
        }
            int prt=256*(slotNum*16 + 9)+72;
        syncs[8]=new IntStringClass(prt,"Slot 15 P9 (optic)");   
        return  syncs;
    }
    public IntStringClass[] getAlarmTypes() {
        IntStringClass[] alarmTypes=new IntStringClass[9];
        for (int i=0;i<8;i++){
            // Sixteen codes per slot with ports at offsets 0-7 and the optic port at 8, so slot 15
            // gives 224-232.
            int prt=(slotNum-1)*16+i;
            alarmTypes[i]=new IntStringClass(prt,"Slot 15 P"+Integer.toString(1+i));    
        }
            int prt=(slotNum-1)*16+8;
        alarmTypes[8]=new IntStringClass(prt,"Slot 15 P"+Integer.toString(9)+"(Opt)");  
        return alarmTypes;
          }
/**** NMS  ****/
/**** NFAS **** NFAS **** NFAS **** NFAS **** NFAS ****/
    public void setCasInCross() {
         // Sets the CAS flag only for ticked ports and never clears it.
         for(int i=0;i<8;i++)
          if(casOn[i].isSelected())
            Mux.crossTable.cas[selectedStream[i]&0x7f]=true;
    }    
    public void changeDescription(int ch, String des) {
        String str=table.getValueAt(ch%32,ch/32*2+1).toString();
        if(str.length()==0 || str.substring(0,1).equalsIgnoreCase("`"))
        table.setValueAt(des,ch%32,(ch/32)*2+1);
    }
    public void trackDescriptions() {
        // Timeslot 0 is skipped because framing is always on.
        for(int i=0;i<4;i++)
            for(int j=frameOnCfg[i]?1:0;j<32;j++)
                Mux.crossTable.putIFdescription(selectedStream[i]&0x7f,j);
        // ports 5-8, on streams 13-16 unless the configuration says otherwise
        for(int i=4;i<8;i++)
            for(int j=frameOnCfg[i]?1:0;j<32;j++)
                Mux.crossTable.putIFdescription(selectedStream[i]&0x7f,j);
    }
    public StreamChoice[] getNFASstreams() {
        // Returns one-based streams 1-4 and 13-16, matching the default stream layout rather than
        // the streams currently selected.
        StreamChoice[] streams=new StreamChoice[8];
        for(int i=0;i<4;i++){
            int strm=i+1;
            streams[i]=new StreamChoice(strm,"Slot "+Integer.toString(slotNum)+" P"+Integer.toString(i+1));
        }
        for(int i=4;i<8;i++){
            int strm=i+1+8;
            streams[i]=new StreamChoice(strm,"Slot "+Integer.toString(slotNum)+" P"+Integer.toString(i+1));
        }
        return streams;
    }
    public String[] getIFParams(int ch) {
        // Returns port number, timeslot, port name and the cell description, with the description
        // empty when it is blank or a backtick placeholder.
        String[] param=new String[4];
        param[0]=Integer.toString(ch/32+1);
        param[1]=Integer.toString(ch%32);
        param[2]=portName[ch/32].getText();
        param[3]="";
        String str=table.getValueAt(ch%32,ch/32*2+1).toString();
        if(str.length()>0 && ! str.substring(0,1).equalsIgnoreCase("`"))
            param[3]=str;
        return param;
    }
/**** NFAS **** NFAS **** NFAS **** NFAS **** NFAS ****/    
    class El4xe1_selectStreams_actionAdapter implements ActionListener{
    	/**
    	 * The old stream is cleared before the new one is checked; if the new one is occupied, the
    	 * port stays disconnected with Port On unticked.
    	 */
    	public void actionPerformed(ActionEvent e) {
    		BoardBox boardBox=(BoardBox)e.getSource();
            selectedPort=boardBox.getId();
            disconnectIF(selectedPort);
            selectedStrm=boardBox.getSelectedIndex();
            if(!checkForOcupiedPort(selectedPort)){
            	connectIF(selectedPort);
            }
            Mux.crossTable.updateIFDescriptions();
            displayStrmsInCrossTable();
    	}	
    }
    
	
	class PortOn_actionAdapter implements ActionListener{
        private int i;
		PortOn_actionAdapter(int _i) {
			i=_i;
		}
        public void actionPerformed(ActionEvent e){
            // Unticking clears all 32 timeslots of the previous stream and marks the port
            // uncommitted.
            if(!portOn[i].isSelected()) {
              for(int j=0;j<32;j++){
                Mux.crossTable.clearIFdescription(prevSelectedStream[i]&0x7f,j);
                Mux.crossTable.slots[prevSelectedStream[i]&0x7f][j]=0;
                Mux.crossTable.chans[prevSelectedStream[i]&0x7f][j]=0;

            }
              portOnCfg[i]=false;
            }
            else {
               selectedPort=i;
               selectedStrm=selectStreams[selectedPort].getSelectedIndex();
               // Returning here skips the description and display refresh below.
               if(checkForOcupiedPort(selectedPort)) return;
               connectIF(selectedPort);
            }
            Mux.crossTable.updateIFDescriptions();
            displayStrmsInCrossTable();
        }
	}
	
	class CasOn_actionAdapter implements ActionListener{
        private int i;

		CasOn_actionAdapter(int _i) {
			i=_i;
		}
		public void actionPerformed(ActionEvent e) {
			selectedPort=i;
			// A CAS change while the port is off only moves the checkbox; connectIF reads it on
			// the next connection.
			if(portOn[i].isSelected()){
                casOnCfg[i]=casOn[i].isSelected();
                if(casOnCfg[i])
                    table.setValueAt("`CAS",16,colDescription+i*2);
                else table.setValueAt("",16,colDescription+i*2);
                selectedStrm=selectStreams[i].getSelectedIndex();
                connectIF(selectedPort);
                Mux.crossTable.updateIFDescriptions();
			}
		}
	}
	
	class El4xe1_portName implements FocusListener{
		/**
		 * Index of the port whose name field this listener watches.
		 */
		int id;

		El4xe1_portName(int id) {
			super();
			this.id = id;
		}
		public void focusGained(FocusEvent e) {
            portText=portName[id].getText();
		}

		public void focusLost(FocusEvent e) {
		    // Compares against the text saved when a name field last gained focus.
		    if(!portText.equals(portName[id].getText())) {
	          needTrack=true;
              // Queued on the event thread, so the combo entries are replaced after the current
              // focus event finishes.
              SwingUtilities.invokeLater(new Runnable(){
        	     public void run(){
                     int i=selectStreams[id].getSelectedIndex();
	                 String st="Stream "+(i+1)+" "+portName[id].getText();
        	         Mux.crossTable.jComboBox[0].removeItemAt(i);
        	         Mux.crossTable.jComboBox[0].insertItemAt(st,i);        	
        	         Mux.crossTable.jComboBox[1].removeItemAt(i);
        	         Mux.crossTable.jComboBox[1].insertItemAt(st,i);        	
        	     }    
              });
            }    
		}
	}
	
	class Com4xe1Model extends InterfaceTableModel {
        Com8xE1oOpt parent;
         
	                            //  0           1             2           3          4          5        6         7         8          9          10         11          12          13          14         15
	    Com4xe1Model(Com8xE1oOpt _parent)
		{
	    	parent=_parent;
			columnNames=new String[]{"Ch","Description","Ch","Description","Ch","Description","Ch","Description",
									"Ch","Description","Ch","Description","Ch","Description","Ch","Description"};
			// One row per timeslot, with channel numbers in even columns and empty descriptions in
			// odd ones.
			data = new Object[32][16];
			for(int i=0;i<32;i++){
				data[i][0]=i;
				data[i][1]="";
				data[i][2]=i;
				data[i][3]="";
				data[i][4]=i;
				data[i][5]="";
				data[i][6]=i;
				data[i][7]="";
				data[i][8]=i;
				data[i][9]="";
				data[i][10]=i;
				data[i][11]="";
				data[i][12]=i;
				data[i][13]="";
				data[i][14]=i;
				data[i][15]="";
			}
	        // Saved indices below 128 fill ports 1-4 and those above 255 fill ports 5-8; 128-255
	        // are skipped because port names use that range.
	        if(Mux.descriptions.boardId[parent.slotNum - 1] == Com8xE1oOpt.boardId){
	            for(int i = 0; i < Mux.descriptions.list[parent.slotNum - 1].size(); i ++) {
	                int j = Mux.descriptions.getIndex(parent.slotNum - 1, i);
	                if(j<128)
	                data[j%32][(j/32)*2+1]=Mux.descriptions.getName(parent.slotNum - 1, i);	
	                else if(j>255) {
	                	j-=256;
	                data[j%32][(j/32)*2+9]=Mux.descriptions.getName(parent.slotNum - 1, i);
	                }   
	            }
	          }
		}
		
		
		public boolean isReturnToolTip(int col){
			// A tooltip is returned only for columns whose parity matches the inherited
			// colDescription.
			if(col%2==parent.colDescription)
				return true;
			else return false;
		}
		
	    public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Channel-number columns are read-only, and description columns are editable.
			if((columnIndex%2)==0) return false;
			else return true;
	    }	
	}
		
	class Alarm4xe1Model extends InterfaceTableModel {
        Com8xE1oOpt parent;

	    Alarm4xe1Model(Com8xE1oOpt _parent)
		{
	    	parent=_parent;
			// Eleven alarm rows by ten columns; the first nine columns start blank and the last
			// holds the row labels.
			data=new Object[11][10];
			//              0              1          2              3          4          5              6          7          8         9
			columnNames=new String[]{"P1","P2","P3","P4","P5","P6","P7","P8","Opt-P9","Description"};
			for (int i=0;i<11;i++) {	
				data[i][0]="";
				data[i][1]="";
				data[i][2]="";
				data[i][3]="";
				data[i][4]="";
				data[i][5]="";
				data[i][6]="";
				data[i][7]="";
				data[i][8]="";
			}
//			                       0        1          2         3            4          5                    6       7              8                 9       10
			data[0][9]="No Signal";
			data[1][9]="AIS";
			data[2][9]="No Frame";
			data[3][9]="Remote Alarm Indication";
			data[4][9]="No MultiFrame";
			data[5][9]="Remote MultiFrame Alarm Indication";
			data[6][9]="Slips";
			data[7][9]="CRC Errors";
			data[8][9]="Far CRC Errors";
			data[9][9]="Local SES";
			data[10][9]="Remote SES";
		}
	}    
	
}
