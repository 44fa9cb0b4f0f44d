/*
 * Builds the control panel for a board with four E1 ports. Each port gets a name field, a stream
 * selector, Port On, line code, CAS and NFAS controls, all above a 32-row table of channel
 * descriptions with one column pair per port. The port controls write the shared Mux.crossTable
 * slot and channel arrays. connectIF maps a port's timeslots onto its stream, the stream and
 * port-off handlers clear the old mapping, and checkForOcupiedPort refuses a stream that another
 * board channel already holds. applyFunction packs the settings into Mux.cfgMem at cfgBase with an
 * 8-byte block per port, and reloadFunction reads that same layout back. processAlarms shows
 * per-port blocks of Mux.alarmMem in a 12-row alarm table.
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
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.MaskFormatter;

/**
 * Ports are numbered 0–3 in code and 1–4 in labels. A board channel number runs 0–127, where port
 * = ch/32 and timeslot = ch%32.
 */
public class Com4xE1 extends AnyBoard implements NFASconnect,ControlBoards{
    static final String frameName = "Mux control + 4xE1";
    public final static String boardName = "4xE1";
    public final static int boardId=0x95;
    public final static int version=0x00; 
    static String portText=null;
    /**
     * selectedStream keeps a full byte; only its low 7 bits (& 0x7f) are a stream index.
     * selectedPort and the inherited selectedStrm are set by the handlers before the crossTable
     * refresh methods read them.
     */
    int selectedPort=0,selectedStream[]= new int[4];
    /**
     * frameOnCfg is set true by connectIF and reloadFunction, so timeslot 0 is skipped in mapping
     * loops. portOnCfg records whether the port was on at its last connect, and disconnectIF
     * relies on it.
     */
    boolean frameOnCfg[]={true,true,true,true},casOnCfg[]={true,true,true,true},portOnCfg[]=new boolean[4];
    int lineCodeCfg[]= new int[4];
    JPanel e1BankPane[]= new JPanel[4], farmecasPane[]= new JPanel[4], nfasPane[]= new JPanel[4];
    JTextField portName[]= new JTextField[4];
    BoardBox selectStreams[]= new BoardBox[4];
    JCheckBox portOn[]= new JCheckBox[4],casOn[]= new JCheckBox[4],nfasCheck[]= new JCheckBox[4];
    JComboBox hdb3AMI[]= new JComboBox[4];
    JFormattedTextField nfas[]= new JFormattedTextField[4];
    /**
     * Holds the stream each port was last connected to, so its crossTable entries can be cleared
     * after the selection changes or the port is turned off.
     */
    int prevSelectedStream[]= new int[4];
    
    public Com4xE1() {
        // Port i defaults to stream i; port 0 keeps the int default 0.
        selectedStream[1]=1;selectedStream[2]=2;selectedStream[3]=3;
        MaskFormatter nfasFormat = null;
        try {
            // The mask takes five digit positions, and setValidCharacters below narrows them to 0
            // and 1, so each NFAS field holds a five-bit string.
            nfasFormat = new MaskFormatter("#####");
       } catch (ParseException e) {
       }
         nfasFormat.setValidCharacters("01");
        for (int i = 0; i < 4; i++) {
            e1BankPane[i]= new JPanel();
            farmecasPane[i]=new JPanel();nfasPane[i]=new JPanel();
            e1BankPane[i].setLayout(new BoxLayout(e1BankPane[i],BoxLayout.Y_AXIS));
            // The listener compares the text at focus gain with the text at focus loss to detect a
            // rename.
            portName[i]=new JTextField(8);portName[i].addFocusListener(new El4xe1_portName(i));
            e1BankPane[i].add(portName[i]);e1BankPane[i].add(Box.createVerticalStrut(0));
            selectStreams[i] = new BoardBox(i);
            for (int j = 0; j < Mux.maxStreams; j++) {
                selectStreams[i].addItem("Stream " + (j + 1));
            }
                // The combo index is the low 7 bits, because a stored stream value may carry bit
                // 7.
                selectStreams[i].setSelectedIndex(selectedStream[i] & 0x7f);
                // Selectors start disabled, and reloadFunction disables them again after loading.
                selectStreams[i].setEnabled(false);
                selectStreams[i].addActionListener(new El4xe1_selectStreams_actionAdapter());
                e1BankPane[i].add(selectStreams[i]);e1BankPane[i].add(Box.createVerticalStrut(0));
                // Starting prev equal to the current stream means the first disconnect clears the
                // right stream.
                prevSelectedStream[i]=selectedStream[i];
                portOn[i]=new JCheckBox("Port On");portOn[i].addActionListener(new PortOn_actionAdapter(i));
                e1BankPane[i].add(portOn[i]);e1BankPane[i].add(Box.createVerticalStrut(0));
                hdb3AMI[i]= new JComboBox();hdb3AMI[i].addItem("HDB3");hdb3AMI[i].addItem("AMI");
                e1BankPane[i].add(hdb3AMI[i]);e1BankPane[i].add(Box.createVerticalStrut(0));
                casOn[i]=new JCheckBox("CAS");casOn[i].addActionListener(new CasOn_actionAdapter(i));
                farmecasPane[i].add(casOn[i]);
                e1BankPane[i].add(farmecasPane[i]);e1BankPane[i].add(Box.createVerticalStrut(-5));                
                nfas[i]= new  JFormattedTextField(nfasFormat);
                // Each port starts with the all-ones NFAS pattern.
                nfas[i].setValue("11111");
                nfasCheck[i] = new JCheckBox("NFAS");
                nfasPane[i].add(nfas[i]);nfasPane[i].add(nfasCheck[i]);
                e1BankPane[i].add(nfasPane[i]);
                northButtonPane.add(e1BankPane[i]);northButtonPane.add(new JSeparator(JSeparator.VERTICAL));                
        }
        // The model holds 32 rows by 8 columns: channel number and description for each of the
        // four ports.
        table.setModel(new Com4xe1Model(this));
        table.getModel().addTableModelListener(new AnyBoardTableModelListener());
        // Below 1024 pixels of screen height, rows, button margins and border are tightened to
        // save space.
        if (Mux.screenSize.height < 1024) {
            table.setRowHeight(Mux.fontHeight + 2);
            sendButton.setMargin(new Insets(0, 10, 0, 10));
            alarmButton.setMargin(new Insets(0, 10, 0, 10));
            southButtonPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        }
        tableContainer.add(table.getTableHeader(),BorderLayout.PAGE_START);
        tableContainer.add(table,BorderLayout.CENTER);
        for (int i = 0; i < 4; i++) {
            // Even columns are narrow channel numbers and odd columns are wide descriptions.
            table.getColumnModel().getColumn(i * 2).setPreferredWidth(25);
            table.getColumnModel().getColumn(i * 2 + 1).setPreferredWidth(100); //desc
        }
        setMouseListener();setSelection();
        setLayout(new BorderLayout());
        this.add(northButtonPane,BorderLayout.NORTH);this.add(tableContainer,BorderLayout.CENTER);this.add(southButtonPane,BorderLayout.SOUTH);
        // Port names are restored only when the saved board id for this slot is this board's id.
        // Description indices 128–131 map to ports 0–3, so index 130 fills portName[2].
        if(Mux.descriptions.boardId[slotNum-1]==boardId)
            for(int j=0;j<Mux.descriptions.list[slotNum-1].size();j++){
                int k=Mux.descriptions.getIndex(slotNum-1,j);
                if(k>127 & k<132)
                    portName[k-128].setText(Mux.descriptions.getName(slotNum-1,j));    
            }
        setComponentsListener(getComponents());
        // initial controller register values
        Mux.cfgMem[3906] = (byte)0x02;
        // These bytes are written every time a board object is constructed, replacing whatever
        // those cfgMem positions held.
        Mux.cfgMem[3910] = (byte)0x0F;
        Mux.cfgMem[3911] = (byte)0x01;
        Mux.cfgMem[3912] = (byte)0x10;
    }

    /**
     * Clears all 32 slot and channel entries of the port's previous stream, but only if the port
     * was on at its last connect. The cas and frame flags and the descriptions are left as they
     * are.
     */
    void disconnectIF(int selectedPort){
        for (int k=0;k <32;k++) {
            if(portOnCfg[selectedPort]){
                Mux.crossTable.slots[prevSelectedStream[selectedPort]&0x7f][k]=0;
                Mux.crossTable.chans[prevSelectedStream[selectedPort]&0x7f][k]=0;
            }                                                
        }
    }
    
    /**
     * Copies the widget state into the cfg arrays, then maps each timeslot of an enabled port to
     * slot slotNum and channel port*32+k. For example, port 2 timeslot 5 becomes channel 69. The
     * previous stream is updated and descriptions are refreshed even when the port is off.
     */
    public void connectIF(int selectedPort){
        frameOnCfg[selectedPort]=true;
        casOnCfg[selectedPort]= casOn[selectedPort].isSelected();
        portOnCfg[selectedPort]=portOn[selectedPort].isSelected();
        lineCodeCfg[selectedPort]=hdb3AMI[selectedPort].getSelectedIndex();
        // A stored value of 128 or more keeps its bit 7 and is not replaced from the combo.
        if(selectedStream[selectedPort]<128)
            selectedStream[selectedPort]=selectStreams[selectedPort].getSelectedIndex();
        int selStrm=selectedStream[selectedPort]&0x7f;
        for (int k=0;k <32;k++) {
            if(portOnCfg[selectedPort]){
               Mux.crossTable.cas[selStrm]=casOnCfg[selectedPort];
               Mux.crossTable.frame[selStrm]=frameOnCfg[selectedPort];
               Mux.crossTable.slots[selStrm][k]=slotNum;
               Mux.crossTable.chans[selStrm][k]=selectedPort*32+k;
               // In E1 framing timeslot 16 carries CAS signalling and timeslot 0 carries framing,
               // so these are left unmapped (slot 0 means free).
               if (casOnCfg[selectedPort] && k==16) {
                    Mux.crossTable.slots[selStrm][k]=0;
                    Mux.crossTable.chans[selStrm][k]=0;
               }
               if(frameOnCfg[selectedPort] && k==0) {
                    Mux.crossTable.slots[selStrm][k]=0;
                    Mux.crossTable.chans[selStrm][k]=0;
               }
            }                                                 
        }
        // Recording this stream is what lets disconnectIF and the port-off path find the entries
        // to clear.
        prevSelectedStream[selectedPort]=selectedStream[selectedPort];
        trackDescriptions();                
    }

    /**
     * Reads selectedStrm, which every caller sets first. It scans timeslots 1–31 (from 0 if
     * unframed) of that stream. An entry is a conflict when its slot is nonzero and it is not this
     * board's own channel port*32+k; for port 1 timeslot 3, slotNum with channel 35 is not a
     * conflict. On conflict it shows a dialog, unticks Port On and returns true. It returns false
     * when Port On is unticked.
     */
    boolean checkForOcupiedPort(int selectedPort){
       if(portOn[selectedPort].isSelected())
            for(int k=frameOnCfg[selectedPort]? 1:0;k<32;k++){
                boolean sameCh=(Mux.crossTable.slots[selectedStrm][k]==slotNum) &
                        (Mux.crossTable.chans[selectedStrm][k]==selectedPort*32+k);
                if(Mux.crossTable.slots[selectedStrm][k]!=0 & !sameCh){
                    JOptionPane.showMessageDialog(Mux.mainFrame, "Stream "+ (selectedStrm+1)+" is already occupied");
                    portOn[selectedPort].setSelected(false);
                    return true;
                }
            }
      return false;
    }
    
    /**
     * Runs when a port's stream selector changes. It clears the old stream first, so the old
     * mapping is gone whether or not the new stream turns out to be occupied.
     */
    class El4xe1_selectStreams_actionAdapter implements ActionListener {
        
        public void actionPerformed(ActionEvent e) {
            BoardBox bh=(BoardBox) e.getSource();
            selectedPort=bh.getId();
            disconnectIF(selectedPort);  
            selectedStrm=bh.getSelectedIndex();
            if(!checkForOcupiedPort(selectedPort))
                connectIF(selectedPort);
            Mux.crossTable.updateIFDescriptions();
            displayStrmsInCrossTable();
       }
    }

    /**
     * Unticking clears descriptions and mappings of the last connected stream and marks the port
     * off. Ticking connects the selector's stream unless another channel already holds it.
     */
    class PortOn_actionAdapter implements ActionListener {
        private int i;
        PortOn_actionAdapter(int i){this.i=i;}
        public void actionPerformed(ActionEvent e) {
            if(!portOn[i].isSelected()){
               for(int k=0;k<32;k++){
                  Mux.crossTable.clearIFdescription(prevSelectedStream[i]&0x7f,k);
                  Mux.crossTable.slots[prevSelectedStream[i]&0x7f][k]=0;
                  Mux.crossTable.chans[prevSelectedStream[i]&0x7f][k]=0;
               }   
               portOnCfg[i]=false;
            }
            else{
               selectedPort=i;  
               selectedStrm=selectStreams[selectedPort].getSelectedIndex();           
               // On conflict checkForOcupiedPort has already unticked the box, so returning here
               // leaves the crossTable and the display untouched.
               if(checkForOcupiedPort(selectedPort))
               return;
               connectIF(selectedPort);
            }
            Mux.crossTable.updateIFDescriptions();
            displayStrmsInCrossTable();
        }
    }
    
    /**
     * Acts only while the port is on; otherwise the CAS box is read at the next connectIF.
     * Timeslot 16 gets the backtick-prefixed "`CAS" marker, which other methods treat as a blank
     * description. Reconnecting then unmaps or remaps timeslot 16.
     */
    class CasOn_actionAdapter implements ActionListener {
        private int i;
        CasOn_actionAdapter(int i){this.i=i;}
        public void actionPerformed(ActionEvent e) {
            selectedPort=i;
            if(portOn[i].isSelected()){
                casOnCfg[selectedPort]=casOn[selectedPort].isSelected();
                if(casOnCfg[selectedPort]) 
                    table.setValueAt("`CAS",16,colDescription+i*2);
                else
                    table.setValueAt("",16,colDescription+i*2);
                selectedStrm=selectStreams[i].getSelectedIndex();   
                connectIF(selectedPort);
                Mux.crossTable.updateIFDescriptions();
            }
        }
    }

    /**
     * portText is static, so all four fields share it; focusGained refreshes it before each
     * comparison.
     */
    class El4xe1_portName implements FocusListener {
        int id;
        El4xe1_portName(int id) {
            this.id=id;
        }
        public void focusGained(FocusEvent e) {
            portText=portName[id].getText();
        }
        public void focusLost(FocusEvent e) {
            if (!portText.equals(portName[id].getText())) {
                // The rename is deferred with invokeLater. It replaces entry i of both crossTable
                // combo boxes with "Stream i+1 name", where i is the port's selected stream index.
                needTrack=true;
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
    
    @Override
    public String toString(){
      return(boardName);
    }
    public String getFrameName(){
        return (frameName);
    }
    @Override
    public String getBoardName(){
        return (boardName);
    }
    @Override
    public ImageIcon getIcon(){
        // The file path is relative and resolved against the working directory.
        return (new ImageIcon("resources/ctrlE1.jpg"));
    }
    
    @Override
    public String getIFDescription(int ch){
      String st="E1-";
      st+="S"+Integer.toString(slotNum);
      if(portName[ch/32].getText().length()>0)
            st+="-"+portName[ch/32].getText();
      else
            st+="-P"+Integer.toString(ch/32+1);
      // Column ch/32*2+1 is the description column of port ch/32.
      String str=table.getValueAt(ch%32,ch/32*2+1).toString();
      if (str.length()>0 && !str.substring(0,1).equalsIgnoreCase("`"))
            st+="-"+str;
      else
            st+="-TS"+Integer.toString(ch%32);
      return (st);
    }
    
    @Override
    public void changeSelection(int row){
        // Treats row as a board channel 0–127 and selects its description cell.
        table.changeSelection(row%32, row/32*2+1, false, false);
    }

    @Override
    public void clearConnections(){
      for(int i=0;i<4;i++){
          if(portOnCfg[i]) for (int k=frameOnCfg[i]? 1:0;k<32;k++) { // a port that is off holds no stream
                Mux.crossTable.clearIFdescription(selectedStream[i]&0x7f,k);
                Mux.crossTable.slots[selectedStream[i]&0x7f][k]=0;
                Mux.crossTable.chans[selectedStream[i]&0x7f][k]=0;
          }         
      }
      Mux.crossTable.updateIFDescriptions();
    }
    
    @Override
    public int getIfBoardChannel(int ifChannel){
        // Offsets by the selection's top row and 32 per port column pair. With selectedCol 5,
        // selectedMinRow 4 and ifChannel 1, the result is 1+4+64=69.
        return (ifChannel+selectedMinRow+selectedCol/2*32);
    }
    
    @Override
    public void displayStrmsInCrossTable(){
       // Ports 0 and 2 display on crossTable side 0, ports 1 and 3 on side 1.
       Mux.crossTable.displayStream(selectedPort%2, selectedStrm);
    }
    
    @Override
    public void showConnection(){
        // Works only while the table has focus. The local selectedPort, taken from the selected
        // column pair, shadows the field. A connection is highlighted only when the port is on,
        // and not for timeslot 0 of a framed port.
        if(table.isFocusOwner()){
            Mux.crossTable.clearSel(0);Mux.crossTable.clearSel(1); 
            int selectedPort=selectedCol/2;
            selectedStrm=selectStreams[selectedPort].getSelectedIndex();
            Mux.crossTable.displayStream(selectedPort%2, selectedStrm);
            if((!frameOnCfg[selectedPort] || selectedMinRow>0 ) & portOn[selectedPort].isSelected()) 
                Mux.crossTable.showConnectionFromIF(selectedPort%2,selectedMinRow);                
        }
    }
    
    @Override
    public void applyFunction(int fromSlot) {
        
        byte nfasValue;
        // Per port at cfgBase+32+8i: stream, constant 1, CAS, Port On, line code (0 HDB3, 1 AMI),
        // inverted NFAS bits, then an NFAS flag that is 0 when checked.
        Mux.cfgMem[cfgBase] = (byte)0x95;
        Mux.cfgMem[cfgBase+2] = (byte)0x00;
        Mux.cfgMem[3906] = (byte)0x03;
        Mux.cfgMem[3906] = (byte)0x02;
        for(int i=0;i<4;i++){
             Mux.cfgMem[cfgBase + 32 + 8*i] = (byte)selectedStream[i];
             Mux.cfgMem[cfgBase + 33 + 8*i] = (byte)0x01;
             Mux.cfgMem[cfgBase + 34 + 8*i] = casOn[i].isSelected()? (byte)0x01:0x00;
             Mux.cfgMem[cfgBase + 36 + 8*i] = (byte)hdb3AMI[i].getSelectedIndex();
             Mux.cfgMem[cfgBase + 35 + 8*i] = portOn[i].isSelected()? (byte)0x01:0x00;
            // pack the NFAS bit string, stored inverted
            nfasValue=0;
            String st =nfas[i].getValue().toString();
            // Shifts the digits in most significant first. "10110" packs to 22, and XOR 0x1F
            // stores 9.
            for(int j=0;j<st.length();j++){
                String w= st.substring(j,j+1);
                int a=Integer.parseInt(w);
                nfasValue <<=1;
                nfasValue |=a; 
             }
             Mux.cfgMem[cfgBase + 37 + 8*i] = (byte)(nfasValue^0x1F);
             Mux.cfgMem[cfgBase + 38 + 8*i] =nfasCheck[i].isSelected()? (byte)0:(byte)1;
               // Each port's inverted NFAS bits are also copied to a separate byte per port.
               Mux.cfgMem[3928+i]=(byte)(nfasValue^0x1F);
               // For port 2 the mask is 0x0004. When NFAS is checked it becomes 0xFFFB: bit 2 of
               // byte 3952 is cleared, and mask>>8 (0xFF) leaves 3953 unchanged. Unchecked, the OR
               // sets bit 2 and mask>>8 is 0.
               int mask=0x0001<<i;
               if (nfasCheck[i].isSelected()) {
                   mask^=0xFFFF;
                    Mux.cfgMem[3952] &=mask;
                    Mux.cfgMem[3953] &=mask>>8;
                } else {       
                    Mux.cfgMem[3952] |=mask;
                    Mux.cfgMem[3953] |=mask>>8;
                }
                mask=0x0001<<i;
             
        }
    }
    
    @Override
    public void reloadFunction(){
       for(int i=0;i<4;i++){
            frameOnCfg[i]=true;
           casOnCfg[i]= Mux.cfgMem[cfgBase + 34 + 8*i]!=0; 
            casOn[i].setSelected(casOnCfg[i]);
            lineCodeCfg[i]=Mux.cfgMem[cfgBase + 36 + 8*i];
            hdb3AMI[i].setSelectedIndex(lineCodeCfg[i]);
           portOnCfg[i]= Mux.cfgMem[cfgBase + 35 + 8*i]!=0;
           portOn[i].setSelected(portOnCfg[i]);
            // Undoes the inversion and left-pads to five characters. For bytes 0–31 written by
            // applyFunction, 9 gives "10110" and 0x1E gives "1", padded to "00001".
            String st=Integer.toBinaryString(Mux.cfgMem[cfgBase + 37 + 8*i]^0x1F);
            if(st.length()<5){
                String pad="00000";
                pad=pad.substring(st.length());
                st=pad+st;
            }
            nfas[i].setValue(st);
           nfasCheck[i].setSelected(Mux.cfgMem[cfgBase + 38 + 8*i]==0);
           // The full byte, bit 7 included, goes to selectedStream; only its low 7 bits pick the
           // combo entry.
           selectedStream[i]=Mux.B2I(Mux.cfgMem[cfgBase + 32 + 8*i]);
           prevSelectedStream[i]=selectedStream[i];
            int k=selectedStream[i]&0x7F;
            selectStreams[i].setSelectedIndex(k);
            selectStreams[i].setEnabled(false);
           st="Stream "+(k+1)+" "+ portName[i].getText();
           Mux.crossTable.jComboBox[0].removeItemAt(k);
           Mux.crossTable.jComboBox[0].insertItemAt(st, k);
           Mux.crossTable.jComboBox[1].removeItemAt(k);
           Mux.crossTable.jComboBox[1].insertItemAt(st, k);
           // When CAS is off, the cell is blanked only if it still holds the marker, so text the
           // user entered survives.
           if (casOnCfg[i]) table.setValueAt("`CAS",16,colDescription+i*2);
           else if ("`CAS".equals(table.getValueAt(16,colDescription+i*2))) table.setValueAt("",16,colDescription+i*2);
       }
    }
    
    @Override
    public void alarmInit() {
        // Four narrow port columns use AlarmRender, and column 4 holds the wide labels.
        alarmTable.setModel(new Alarm4xe1Model(this));
        for (int i = 0; i < 4; i++) {
            alarmTable.getColumnModel().getColumn(i).setPreferredWidth(35);
            alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
        }
        alarmTable.getColumnModel().getColumn(4).setPreferredWidth(185);
        alarmNorthButtonPane.add(alarmTable.getTableHeader(),BorderLayout.PAGE_START);alarmNorthButtonPane.add(alarmTable,BorderLayout.CENTER);        
    }
        
    @Override
    public void processAlarms() {
        int j;
        // Only rows 0–9 are blanked; rows 10 and 11 are overwritten for every port on each call.
        if(!alarmNorthButtonPane.isVisible()) alarmNorthButtonPane.setVisible(true);
        for (int i = 0; i < 4; i++) {
            for(j=0;j<10;j++)
                alarmTable.setValueAt("",j,i);
        }
        for (int i = 0; i < 4; i++) {
            // Each port has a 16-byte block at 1024+16i. The status byte's bits choose the rows,
            // and the counters follow in later bytes.
            int base = 1024+i*16;
            if (portOn[i].isSelected()) {
                // With bit 0x01 set, only "No Signal" is marked, and all counters except the two
                // SES rows stay blank.
                if ((Mux.alarmMem[base] & 0x01) != 0) {
                    alarmTable.setValueAt("!", 0, i);
               } else {
                    alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 2]), 7, i);
                    if ((Mux.alarmMem[base] & 0x02) != 0) {
                        alarmTable.setValueAt("?", 1, i);
                   }
                    // Bit 0x04 marks No Frame and suppresses the slip, CRC and multiframe rows.
                    if ((Mux.alarmMem[base] & 0x04) != 0) {
                        alarmTable.setValueAt("!", 2, i);
                   } else {
                        alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 1]), 6, i);
                        // Bit 0x80 enables the CRC rows: bit 0x40 shows "No MFAS"; otherwise each
                        // count is the low byte plus 256 times the high byte, so converted values
                        // 16 and 1 give 272.
                        if ((Mux.alarmMem[base] & 0x80)!= 0) {
                            if ((Mux.alarmMem[base] & 0x40)!= 0)
                                alarmTable.setValueAt("No MFAS", 8, i);
                            else {
                                alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 3])+256*Mux.B2I(Mux.alarmMem[base + 4]), 8, i);
                                alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 5])+256*Mux.B2I(Mux.alarmMem[base + 6]), 9, i);
                            }
                        }
                        if ((Mux.alarmMem[base] & 0x08) != 0) {
                            alarmTable.setValueAt("?", 3, i);
                       }
                        if(casOn[i].isSelected()){
                            // The Remote MultiFrame row is marked only when the Remote Alarm bit
                            // 0x08 is clear.
                            if ((Mux.alarmMem[base] & 0x10) != 0) {
                                alarmTable.setValueAt("!",4,i);
                            } else if ((Mux.alarmMem[base] & 0x20) != 0 & (Mux.alarmMem[base] & 0x08)== 0) {
                                alarmTable.setValueAt("?",5,i);
                            }
                        }
                    }
                }
            }
            else{
                alarmTable.setValueAt("Off", 0, i);
            }
           // SES counters are shown even for ports that are off.
           alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 14]),10,i);
           alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[base + 15]),11,i);
        }
    }
    
    @Override
   public short[] getParam() {
       // The third element keeps the array default 0.
       short[] param=new short[3];
       param[0]=8;param[1]=128;
       return (param);
    }

    @Override
    public void addDescriptions() {
        String str;
        Mux.descriptions.boardId[slotNum-1]=boardId;
        for (int j=0;j<32;j++) {
            str=table.getValueAt(j,1).toString().trim();
            if (str.length()>0) Mux.descriptions.add(slotNum-1, j, str);
            str=table.getValueAt(j,3).toString().trim();
            if (str.length()>0) Mux.descriptions.add(slotNum-1, j+32, str);
            str=table.getValueAt(j,5).toString().trim();
            if (str.length()>0) Mux.descriptions.add(slotNum-1, j+64, str);
            str=table.getValueAt(j,7).toString().trim();
            if (str.length()>0) Mux.descriptions.add(slotNum-1, j+96, str);
        }
        for (int j=0;j<4;j++) {
            str=portName[j].getText().trim();
            if (str.length()>0) Mux.descriptions.add(slotNum-1, j+128, str);
        }            
    }

    @Override
    public void maybeShowPopup(MouseEvent e) {
        // The fill popup is offered only on description (odd) columns.
        if (e.isPopupTrigger()) {
            if(selectedCol%2==1)
                popupFill.show(e.getComponent(), e.getX(), e.getY());            
        }
    }

    @Override
    public void fillSelected() {
        if(selectedCol%2==1){
            Object o= table.getValueAt(selectedMinRow,selectedCol);
            for(int i=selectedMinRow;i<=selectedMaxRow;i++){
                table.setValueAt(o,i,selectedCol);
            }
       }
    }
    
    /**
     * Restores saved descriptions below index 128 to row r%32, column r/32*2+1; for example, 70
     * goes to row 6, column 5.
     */
    class Com4xe1Model extends InterfaceTableModel{
            Com4xE1 parent;
        Com4xe1Model(Com4xE1 parent){
            this.parent=parent;
      columnNames = new String[] {"Ch", "Description","Ch", "Description","Ch", "Description","Ch", "Description"};
      int j,k=slotNum-1;
      data=new Object[32][8];
      for(j=0;j<32;j++){
            data[j][0]=Integer.valueOf(j);data[j][1]="";
            data[j][2]=Integer.valueOf(j);data[j][3]="";
            data[j][4]=Integer.valueOf(j);data[j][5]="";
            data[j][6]=Integer.valueOf(j);data[j][7]="";
        }   
      
      if(Mux.descriptions.boardId[k]==boardId)
            for(j=0;j<Mux.descriptions.list[k].size();j++){
                int r=Mux.descriptions.getIndex(k,j);
                if(r<128) data[r%32][r/32*2+1]=Mux.descriptions.getName(k, j);
            }
      else
        return;
   }
            
   @Override
   public boolean isReturnToolTip(int c) {
       // Compares the column parity with the inherited colDescription.
       return c % 2 == colDescription;
   }
   
      /**
       * Channel number columns are read-only.
       */
      @Override
      public boolean isCellEditable(int row, int col) {
            //Note that the data/cell address is constant,
            //no matter where the cell appears onscreen.
          if (col % 2==0) return false; else return true;
   }
   }
    @Override
    public  int getBoardId() {
        return (boardId);   
    }



    @Override
    public IntStringClass[] getSync() {
        int k=0,prt;
        for(int i=0;i<4;i++)
           if(portOn[i].isSelected()) k++;
        if(k==0) return null;
        IntStringClass[] syncs=new IntStringClass[k];
        k=0;
        for(int i=0;i<4;i++)
            if(portOn[i].isSelected()){
                prt=256*(slotNum*16+(i+1))+(i+1);
                syncs[k] = new IntStringClass(prt, "Slot 15 P"+Integer.toString(i+1));
                ++k;
            }
        return syncs;
    }
    
    @Override
    public IntStringClass[] getAlarmTypes() {
        IntStringClass[] alarmTypes = new IntStringClass[4];
        for(int i=0;i<4;i++){
            int prt=(slotNum-1)*16+i;
            alarmTypes[i] = new IntStringClass(prt, "Slot 15 P"+Integer.toString(i+1));
        }
       return alarmTypes;
    }

    /**
     * The twelve row labels match the row numbers processAlarms writes, and columns 0–3 hold ports
     * P1–P4.
     */
    class Alarm4xe1Model extends InterfaceTableModel{
        Com4xE1 parent;
        Alarm4xe1Model(Com4xE1 parent){
            this.parent=parent;
            int i;
            data=new Object[12][5];
            columnNames=new String[]{"P1","P2","P3","P4","Description"};
            for(i=0;i<12;i++){
                data[i][0]="";data[i][1]="";
                data[i][2]="";data[i][3]="";            
            }
            data[0][4]="No Signal";
            data[1][4]="AIS";
            data[2][4]="No Frame";
            data[3][4]="Remote Alarm Indication";
            data[4][4]="No MultiFrame";
            data[5][4]="Remote MultiFrame Alarm Indication";
            data[6][4]="Slips";
            data[7][4]="Code Errors";
            data[8][4]="CRC Errors";
            data[9][4]="Far CRC Errors";
            data[10][4]="Local SES";
            data[11][4]="Remote SES";
        }
    }

    @Override
    public void setCasInCross() {
        for(int i=0;i<4;i++){
            if(casOn[i].isSelected())
                Mux.crossTable.cas[selectedStream[i]&0x7f]=true;
        }   
    }

    @Override
    public void changeDescription(int ch, String des) {
        String str=table.getValueAt(ch%32,ch/32*2+1).toString();
        if(str.length()==0||str.substring(0,1).equalsIgnoreCase("`"))
            table.setValueAt(des,ch%32,ch/32*2+1);       
    }

    @Override
    public void trackDescriptions() {
        for(int i=0;i<4;i++){
            for (int k=frameOnCfg[i]? 1:0;k<32;k++) {
                Mux.crossTable.putIFdescription(selectedStream[i]&0x7f,k);     
            }
        }
    }

    @Override
    public StreamChoice[] getNFASstreams() {
        StreamChoice[] streams= new StreamChoice[4];
        for(int i=0;i<4;i++){
            int strm=i+1;
            streams[i]=new StreamChoice(strm,"Slot "+Integer.toString(slotNum)+" P"+ Integer.toString(i+1));
        }
        return streams;
    }  

    @Override
    public String[] getIFParams(int ch) {
        String [] param=new String[4];
        param[0]=Integer.toString(ch/32+1);
        param[1]=Integer.toString(ch%32);
        param[2]=portName[ch/32].getText();
        param[3]="";
        String str=table.getValueAt(ch%32,ch/32*2+1).toString();
        if(str.length()>0 && !str.substring(0,1).equalsIgnoreCase("`")) param[3]=str;
        return param;
    }
}
