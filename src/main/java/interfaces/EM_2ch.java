/*
 * Configuration panel for a two-channel analog E&M board. fillSignaling builds each channel's
 * one-row level table and fills the CAS bit selectors. applyFunction turns the table values and
 * selector indices into gain bytes and one packed CAS word per channel in Mux.cfgMem, and
 * reloadFunction decodes that memory back into the same widgets. processAlarms marks alarm bits
 * from Mux.alarmMem in a per-channel alarm table. The signaling type, a, b and E-bit selectors get
 * their items only in fillSignaling, so setSignaling and reloadFunction rely on it having run
 * first.
 */
package interfaces;

import common.AlarmRender;
import common.AnalogBoardFix;
import common.BoardRender;
import common.DecimalEditor;
import common.InterfaceTableModel;
import common.Mux;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class EM_2ch extends AnalogBoardFix {

    public static final String boardName="EM_2ch";
    public static final int boardId=133;
    public static final int version =0;        
    /**
     * Index of the "4W" checkbox column in EM_2chModel's column order (TxLev, RxLev, Description,
     * 4W).
     */
    int col2w4w=3;
    
    public EM_2ch( ) {
        // chNum is set before anything else because the channel loops in fillSignaling,
        // applyFunction and reloadFunction all run up to it.
        chNum=2; 
        setMouseListener( );
        setSelection( );
        setLayout( new BorderLayout( ) );
        add( northButtonPane, BorderLayout.NORTH );
        add( southButtonPane, BorderLayout.SOUTH );        
        // The upper panels of both channels start disabled; the listeners are attached only after
        // the panes are in place.
        Mux.setEnDisabledAll(upperWestPanel[0].getComponents(),false);
        Mux.setEnDisabledAll(upperEastPanel[0].getComponents(),false);
        Mux.setEnDisabledAll(upperWestPanel[1].getComponents(),false);
        Mux.setEnDisabledAll(upperEastPanel[1].getComponents(),false);
        setComponentsListener(getComponents());
    }
    
    /**
     * One-row table per channel holding transmit and receive levels as Floats, a free-text
     * description and the 2-wire/4-wire flag, which starts false.
     */
    class EM_2chModel extends InterfaceTableModel {
        EM_2ch parent;

        EM_2chModel( EM_2ch _parent ){
        	
        	parent=_parent;

        	columnNames = new String[ ] { "TxLev", "RxLev", "Description", "4W" };
        	data = new Object[1][4];            
            data[0][0] = new Float(0f);
            data[0][1] = new Float(0f);
            data[0][2] = "";
            data[0][3] = false;
          
        }

        /**
         * Only the description column reports that it returns a tooltip.
         */
        public boolean isReturnToolTip(int col) { 
            if(col==parent.colDescription) {
                return true;
            }
            return false;
        }
        
        public boolean isCellEditable(int row, int col) {
            return true;
        }
    }
   
    /**
     * Item order in each combo box is significant: the indices, not the labels, are what
     * setSignaling, applyFunction and reloadFunction read and write.
     */
    public void fillSignaling( ){
        
        for(int p=0;p<chNum;p++){  
        	
        	analogTable[p].setModel(new EM_2chModel(this));
        	tableContainerCh[p].add( analogTable[p].getTableHeader(), BorderLayout.PAGE_START); 
            tableContainerCh[p].add( analogTable[p], BorderLayout.CENTER );
            
            analogTable[p].getColumnModel().getColumn(colDescription).setPreferredWidth(180);            
            analogTable[p].getColumnModel().getColumn(colTxLev).setPreferredWidth(45);            
            analogTable[p].getColumnModel().getColumn(colRxLev).setPreferredWidth(45);            
            analogTable[p].getColumnModel().getColumn(col2w4w).setPreferredWidth(40);           

            // The lower bounds equal the 2-wire offsets in applyFunction, so the minimum level
            // maps to gain byte 0; higher values are clamped to 255 there.
            analogTable[p].getColumnModel().getColumn(colTxLev).setCellEditor(new DecimalEditor(-18.4f,9.2f));
            analogTable[p].getColumnModel().getColumn(colRxLev).setCellEditor(new DecimalEditor(-23.6f,9.1f));
            analogTable[p].getColumnModel().getColumn(colDescription).setCellRenderer(
                    new BoardRender( analogTable[p], 0,false,false));
            analogTable[p].getColumnModel().getColumn(colTxLev).setCellRenderer(
                    new BoardRender( analogTable[p], 0,true,true));		
            analogTable[p].getColumnModel().getColumn(colRxLev).setCellRenderer(
                     new BoardRender( analogTable[p], 0,true,true));
            
            signalingType[p].addItem("CAS - E&M");
            signalingType[p].addItem("CAS - Exchange");
            signalingType[p].addItem("CAS - Subscriber");
            signalingType[p].addItem("CAS - Other");
            
            // For a, index 0 is M, 1 is "0" and 2 is "1"; b uses a different order (0 is "1", 1 is
            // M, 2 is "0"), and the switches in applyFunction follow these orders.
            bitATx[p].addItem("M");
            bitATx[p].addItem("0");
            bitATx[p].addItem("1");
            
            bitBTx[p].addItem("1");
            bitBTx[p].addItem("M");
            bitBTx[p].addItem("0");
            
            bit1Rx[p].addItem("a-bit > E");
            bit1Rx[p].addItem("b-bit > E");
            
            gnd2M[p].add( new JLabel ("GND from M") );  
            gnd2M[p].add( activ1bitTx[p] );
           
            gnd2E[p].add( new JLabel ("GND to E") ); 
            gnd2E[p].add( activ1bitRx[p] );

            casBitsTx[p].add( new JLabel ("a") );
            casBitsTx[p].add( bitATx[p] );
            casBitsTx[p].add( new JSeparator(SwingConstants.VERTICAL) );
            casBitsTx[p].add( new JLabel ("   b") );
            casBitsTx[p].add( bitBTx[p] );
            casBitsTx[p].add( new JSeparator(SwingConstants.VERTICAL) );
            casBitsTx[p].add( new JLabel ("   c") );
            casBitsTx[p].add( bitCTx[p] );
            casBitsTx[p].add( new JSeparator(SwingConstants.VERTICAL) );
            casBitsTx[p].add( new JLabel ("   d") ); 
            casBitsTx[p].add( bitDTx[p] );
            casBitsRx[p].add( bit1Rx[p] );
        }
    }

    /**
     * Presets the bit selectors of channel p for a signaling type; type 3 ("Other") leaves the
     * current selections untouched.
     */
    public void setSignaling(int type,int p) {        
        switch(type) {
            case 0:  // CAS - E_M
                activ1bitTx[p].setSelectedIndex(0); 
                activ1bitRx[p].setSelectedIndex(0);
                bitATx[p].setSelectedIndex(0);
                bitBTx[p].setSelectedIndex(0);
                bitCTx[p].setSelectedIndex(0);
                bitDTx[p].setSelectedIndex(0);                
                bit1Rx[p].setSelectedIndex(0);
                break;
            case 1:  // CAS - Exchange
                activ1bitTx[p].setSelectedIndex(0); 
                activ1bitRx[p].setSelectedIndex(0); 
                bitATx[p].setSelectedIndex(0);
                bitBTx[p].setSelectedIndex(0);
                bitCTx[p].setSelectedIndex(0);
                bitDTx[p].setSelectedIndex(0);
                bit1Rx[p].setSelectedIndex(1); 
                break;
            case 2:  // CAS - Subscriber
                activ1bitTx[p].setSelectedIndex(0);
                activ1bitRx[p].setSelectedIndex(0); 
                bitATx[p].setSelectedIndex(2);
                bitBTx[p].setSelectedIndex(1);
                bitCTx[p].setSelectedIndex(0);
                bitDTx[p].setSelectedIndex(0);                
                bit1Rx[p].setSelectedIndex(0); 
                break;
            case 3:  // CAS - Other             
                break;      
        }
    }
    
    public String toString() {
        return boardName;
    }

    public String getFrameName() {	
    	String st="";
    	// The version byte sits at 2081 + (slotNum-1)*128, e.g. 2209 for slot 2; zero means no
    	// version text is shown.
    	if(Mux.cfgMem[2081+(slotNum-1)*128]==0) st=boardName+" in";
        else st=boardName+" (ver. "+Integer.toString(Mux.cfgMem[2081+(slotNum-1)*128])+") in";	
        return st;
    }
    
    public String getBoardName() {
        return boardName;
    }
        
    public int getBoardId() {
        return boardId;
    }
        
    /**
     * Writes the board id and channel count, then the per-channel gains and CAS words, then the
     * fixed registers; n has two entries, one per channel.
     */
    public void applyFunction(int fromSlot) { 
    	Mux.cfgMem[cfgBase]=(byte)boardId;
    	Mux.cfgMem[cfgBase+2]=0;               
        setCfgNumberOfChans(chNum);           
        int[] n=new int[2];
        byte[] rx=new byte[chNum];
        byte[] tx=new byte[chNum];
        for(int p=0;p<chNum;p++){ 
	    	// Values are read through toString, so a cell holding a Float, Double or String parses
	    	// the same way.
	    	Double dr=Double.valueOf(analogTable[p].getValueAt(0,colRxLev).toString()).doubleValue();
	        Double dt=Double.valueOf(analogTable[p].getValueAt(0,colTxLev).toString()).doubleValue();
	      if(Boolean.valueOf(analogTable[p].getValueAt(0,col2w4w).toString()).booleanValue()) {
	      	n[p]|=0x100;
	        // Gains are in 0.1 dB steps above a fixed offset, with +0.5 for rounding; e.g. 4-wire
	        // receive 0.0 gives (0+16.4)/0.1+0.5 = 164.5, which becomes 164.
	        dr =(dr+16.4)/0.1+0.5;
	        dt =(dt+16.3)/0.1+0.5; 
	        }  
	      else
	      {
	        dr =(dr+23.6)/0.1+0.5;
	        dt =(dt+18.4)/0.1+0.5;        
	      }
	    // Clamped to 0..255 before the byte cast, so values from 128 to 255 keep their bit pattern
	    // as negative bytes.
	    rx[p]=(byte)Math.max(0,Math.min(255,dr.intValue()));
	    tx[p]=(byte)Math.max(0,Math.min(255,dt.intValue())); 
	                                   
	    // CAS word layout: bits 4 and 5 are the c and d indices, 0x40 and 0x04 carry bit a, and
	    // 0x80 and 0x08 carry bit b. Outside casP, n also uses 0x100 for 4-wire, 0x400 for b=M,
	    // 0x800 for GND to E, 0x2000 for GND from M and 0x4000 for the b-bit route to E.
	    int casP=0;                  
	    casP |= bitCTx[p].getSelectedIndex() << 4;
	    casP |= bitDTx[p].getSelectedIndex() << 5;
	      
	    switch (bitATx[p].getSelectedIndex()) {  // a
	    case 1:                // 0
	            casP |= 0x44;
	           break;
	    case 2:                // 1
	           casP |= 0x40;
	           casP &= (~0x04);
	           break;
	    default:               // M
	           casP &= (~0x40);
	            break;
	    }  	    
	    switch (bitBTx[p].getSelectedIndex()) {  // b
	    case 0:                 // 1
	            casP &= (~0x08);
	            break;
	    case 2:                 // 0
	           casP &= (~0x80);
	           casP |= 0x08;
	           break;
	    default:               // M
	           casP |= 0x80;
	           n[p] |= 0x400;
	            break;
	    }
	    
	    if(activ1bitTx[p].getSelectedIndex()==1)            
	            n[p] |= 0x2000;  // GND from M
	      
	    // When the E lead follows the b bit, the GND-to-E choice is stored in bit 0 of the word
	    // instead of in 0x800.
	    if(bit1Rx[p].getSelectedIndex()==1) { // b
	        n[p] |= 0x4000;
	        casP |= activ1bitRx[p].getSelectedIndex();
	    }
	    else if(activ1bitRx[p].getSelectedIndex()==1) {
	    	n[p] |= 0x800;
	    }
	     n[p] |= casP;
        }
        // reloadFunction reads the stream byte and gains relative to start without setting it, so
        // the value stored here is what it decodes.
        start=40+cfgBase;
        setCfgControlRegister();
        setCfgDirectionRegister((byte)0x70);
        setCfgReceiveGainRegister(rx); 
        setCfgTransmitGainRegister(tx); 
        // The same two bytes are written to both the receive and the transmit time-slot registers.
        byte[] b={-128,-127};
        setCfgReceiveTSRegister(b);
        setCfgTransmitTSRegister(b);
        setCfgBalance1Register((byte)0xEB);
        setCfgBalance2Register((byte)0x24);
        setCfgBalance3Register((byte)0x3F);       
        setCfgCAS(n);   
    }
    
    /**
     * Reverses applyFunction: it decodes each channel's CAS word into the selectors, guesses the
     * signaling type, then restores levels and descriptions.
     */
    public void reloadFunction() { 
        int[] n=getCfgCAS();
        // The low 7 bits at start select the stream; a set top bit locks the stream selector.
        selectStreams.setSelectedIndex(Mux.cfgMem[start]&0x7F);
        if((Mux.cfgMem[start]&0xFF)>127) selectStreams.setEnabled(false);
        Float f;
        boolean[] w4=new boolean[chNum];
        for(int p=0;p<chNum;p++){        	 
            bitCTx[p].setSelectedIndex((n[p]>>4)&1);
            bitDTx[p].setSelectedIndex((n[p]>>5)&1);              
            if((n[p]&0x40) != 0) {
                // With 0x40 set, bit 2 picks "0" (index 1) and a clear bit 2 picks "1" (index 2);
                // otherwise a is M.
                bitATx[p].setSelectedIndex(2-((n[p]>>2)&1));
            } else {
                bitATx[p].setSelectedIndex(0);
            }
            if((n[p]&0x80)==0) {
                // With 0x80 clear, bit 3 picks "0" (index 2) and a clear bit 3 picks "1" (index
                // 0); with 0x80 set, b is M.
                bitBTx[p].setSelectedIndex(((n[p]>>3)&1)*2);
            } else {
                  bitBTx[p].setSelectedIndex(1);
            }
            activ1bitTx[p].setSelectedIndex((n[p]>>13)&1);
            bit1Rx[p].setSelectedIndex((n[p]>>14)&1);
            if((n[p]&0x4000)!=0) {
            	activ1bitRx[p].setSelectedIndex(n[p]&1);
            }
            else {
            	activ1bitRx[p].setSelectedIndex((n[p]>>11)&1);
            }
            // Puts the word's low byte in the high byte and bits 10-15 in the low byte, so the 4W
            // bit drops out. E.g. the Subscriber preset packs to 0x4C0, giving 0xC000 + 4 = 49156;
            // the Exchange preset (0x4000) gives 64, and the E&M preset gives 0.
            int sig= (((n[p]&0xFC00)>>8)+(n[p]*256))&0xFFFF;
                switch(sig) {
                case 0:
                        signalingType[p].setSelectedIndex(0); 
                        break;
                case 64:
                        signalingType[p].setSelectedIndex(1); 
                        break;
                case 49156:
                        signalingType[p].setSelectedIndex(2); 
                        break;
                default:
                        signalingType[p].setSelectedIndex(3); 
                        break;
                } 
            w4[p]=(n[p]&0x100)==0x100;        
            analogTable[p].setValueAt(w4[p],0,col2w4w);
        }
        // Inverse of the gain encoding: the byte counts 0.1 dB steps above the mode's offset, e.g.
        // 164 in 4-wire receive gives -16.4+16.4 = 0.0; channel 1's gains sit 20 bytes after
        // channel 0's.
        f= 1e-5f+(float)Mux.B2I(Mux.cfgMem[start+6])/10;
        analogTable[0].setValueAt(w4[0] ?-16.4+f : -23.6+f,0,colRxLev);      
      f= 1e-5f+(float)Mux.B2I(Mux.cfgMem[start+5])/10;    
        analogTable[0].setValueAt(w4[0] ?-16.3+f : -18.4+f,0,colTxLev);
      f= 1e-5f+(float)Mux.B2I(Mux.cfgMem[start+26])/10;
        analogTable[1].setValueAt(w4[1] ?-16.4+f : -23.6+f,0,colRxLev);
      f= 1e-5f+(float)Mux.B2I(Mux.cfgMem[start+25])/10;    
        analogTable[1].setValueAt(w4[1] ?-16.3+f : -18.4+f,0,colTxLev);
       
        selectedStrm=Mux.cfgMem[start]&0x7F;
        connectIF(0);
        // Stored descriptions are applied only when they were saved for this board type in this
        // slot; entries whose channel index is at or above chNum are skipped.
        if(Mux.descriptions.boardId[slotNum-1]==boardId) {
            for(int i=0;i<Mux.descriptions.list[slotNum-1].size();i++) {
            	int p=Mux.descriptions.getIndex(slotNum-1, i);
            	if(p>=chNum) continue;
              analogTable[p].setValueAt(
            		  Mux.descriptions.getName(slotNum-1, i),0,colDescription);
            }
        }
    }

    /**
     * One row per channel, with empty Transmit and Receive cells and a 1-based channel number.
     */
    class AlarmEM_2chModel extends InterfaceTableModel {
        AlarmEM_2chModel() {
            super();
            data = new Object[chNum][3];
            columnNames = new String[] { "Transmit (M)", "Receive (E)", "Channels" };
            for(int i=0; i<chNum; i++) {
                data[i][0] = "";
                data[i][1] = "";
            	data[i][2] = i + 1;
            }
        }
    }

    public void alarmInit() { 
        alarmTable.setModel(new AlarmEM_2chModel());
        // The alarm renderer is installed on all three columns, including the channel number
        // column.
        for(int i = 0; i < 3; i++) {
            alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
        }
        alarmNorthButtonPane.add( alarmTable.getTableHeader(), BorderLayout.PAGE_START );
        alarmNorthButtonPane.add( alarmTable, BorderLayout.CENTER );
    }
    
    public ImageIcon getIcon() {
    	// The image is loaded from a path relative to the working directory.
    	return new ImageIcon("resources/EM_2ch.jpg");       
    }
    
    /**
     * Clears the two alarm columns, then sets "X" for each active alarm bit in this slot's 64-byte
     * block of alarm memory.
     */
    public void processAlarms() {
        if(!alarmNorthButtonPane.isVisible()) {
            alarmNorthButtonPane.setVisible(true);
        }
        //clear table
        for(int i = 0; i < 2; i++) {
            for(int j = 0; j < chNum; j++) {
                alarmTable.setValueAt("", j, i);
            }
        }
        // Slot 3, for example, reads from alarmMem[128] onward.
        int b = (slotNum - 1) * 64;
        // Transmit (M)
        if(((Mux.alarmMem[b] >> 7) & 1) == 1) {        	
            alarmTable.setValueAt("X", 0, 0);
        }
        
        if(((Mux.alarmMem[b + 1] >> 7) & 1) == 1) {
        	
            alarmTable.setValueAt("X", 1, 0);
        }
        // Receive (E)
        if(((Mux.alarmMem[b + 2] >> 7) & 1) == 1) {
            alarmTable.setValueAt("X", 0, 1);
        }
        
        if(((Mux.alarmMem[b + 2] >> 3) & 1) == 1) {
            alarmTable.setValueAt("X", 1, 1);
        }
    }
}
