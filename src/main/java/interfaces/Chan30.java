/*
 * Builds the Swing panel for a board with one E1 port whose 31 channel rows map to stream and
 * timeslot pairs in the cross-connect table. The port controls (on/off, HDB3/AMI, CRC-4, CAS) and
 * a stream-pair selector sit above the channel table. applyFunction packs these settings and the
 * timeslot map into Mux.cfgMem at cfgBase, and reloadFunction decodes them back and then calls
 * connectIF to push the mapping into Mux.crossTable. processCas, run by the control listeners and
 * by finalSettings, frees timeslot 16 of the selected odd stream when CAS is needed. processAlarms
 * fills an 11-row alarm table from this slot's 64-byte block in Mux.alarmMem.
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
import common.ObsoleteBoards;
import common.Rack;

import java.awt.BorderLayout;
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
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.text.MaskFormatter;

//***************************************************************************
public class Chan30 extends Digital4MBoard implements ObsoleteBoards
{
	public static final String boardName = "Chan30";
	/**
	 * Stored in Mux.descriptions by addDescriptions; the constructor and table model restore saved
	 * names only when this slot's stored id equals it.
	 */
	public static final int boardId = 158;
	public static final int version = 0;

    static String portText = null;
    int selectedPort=0;		// selected port
    /**
     * Snapshots of the port controls, taken in connectIF and decoded from cfgMem in reloadFunction
     * before being applied to the checkboxes and combo.
     */
    boolean casOnCfg = true;
    boolean crcOnCfg = true;
    boolean portOnCfg = true;
    /**
     * Index into hdb3AMI, 0 for HDB3 and 1 for AMI, matching bit 0 of the port control byte.
     */
    int lineCodeCfg = 0;

    JPanel e1BankPane = new JPanel();
    JPanel e1BankPanes = new JPanel();
	JPanel farmecasPane = new JPanel();
    JPanel nfasPane = new JPanel();
    
    JTextField portName = new JTextField();
    JCheckBox portOn = new JCheckBox();
    JComboBox hdb3AMI = new JComboBox();
    JCheckBox crcOn = new JCheckBox();
    JCheckBox casOn = new JCheckBox();

    int prevSelectedStream;

    // Constructor
    public Chan30()
    {
    	ver1 = true;

        MaskFormatter nfasFormat = null;
		try
		{
			nfasFormat = new MaskFormatter("#####");
		}
		catch (ParseException e1) {}
		nfasFormat.setValidCharacters("01");

        streamsToAttachBoard();

        e1BankPane.setLayout(new BoxLayout(e1BankPane,BoxLayout.LINE_AXIS));
        e1BankPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));	// t, l, b, r

        // Set before the listener is attached; the listener compares selectedStrm with the combo
        // index to detect a real change of stream pair.
        selectedStrm = 0;
        selectStreams.addActionListener(new El4xe1_selectStreams_actionAdapter());

        e1BankPanes = new JPanel();
		farmecasPane = new JPanel();
		nfasPane = new JPanel();

		// e1Panes
		e1BankPanes.setLayout(new BoxLayout(e1BankPanes,BoxLayout.Y_AXIS));

		portName = new JTextField(8);
		portName.addFocusListener(new El4xe1_portName());
		e1BankPanes.add(portName);

		e1BankPanes.add(Box.createVerticalStrut(0));

		portOn = new JCheckBox("Port On");
		portOn.addActionListener(new PortOn_actionAdapter());
		e1BankPanes.add(portOn);

		e1BankPanes.add(Box.createVerticalStrut(0));

		hdb3AMI = new JComboBox();
		hdb3AMI.addItem("HDB3");
		hdb3AMI.addItem("AMI");
		e1BankPanes.add(hdb3AMI);
		
		e1BankPanes.add(Box.createVerticalStrut(0));

		// CRC-4 has no listener; its state is read directly by connectIF and applyFunction.
		crcOn = new javax.swing.JCheckBox("CRC-4");
		crcOn.setSelected(crcOnCfg);
		farmecasPane.add(crcOn);

        casOn = new JCheckBox("CAS");
        casOn.addActionListener(new CasOn_actionAdapter());
        farmecasPane.add(casOn);

		e1BankPanes.add(farmecasPane);
		
		e1BankPanes.add(Box.createVerticalStrut(-5));
		
		e1BankPanes.add(nfasPane);

		// BoxLayout ignores the BorderLayout constraint, so components are simply laid out left to
		// right in the order added.
		e1BankPane.add(e1BankPanes,BorderLayout.CENTER);
		e1BankPane.add(new JSeparator(SwingConstants.VERTICAL));

        northButtonPane.setLayout(new BorderLayout());
        northButtonPane.add(selectStreams, BorderLayout.NORTH);
        northButtonPane.add(e1BankPane, BorderLayout.CENTER);

        // The preferred widths below assume the model's column order Ch, Description, Strm, TS.
        table.setModel(new Chan30Model(this));

		// On screens shorter than 1024 pixels, rows, button margins and the south border are made
		// tighter.
		if ( Mux.screenSize.height < 1024 ) {
            table.setRowHeight( Mux.fontHeight + 2 );
            sendButton.setMargin(new java.awt.Insets(0, 10, 0, 10));
            alarmButton.setMargin(new java.awt.Insets(0, 10, 0, 10));
			southButtonPane.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));  // t, l, b, r
		}

		tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
		tableContainer.add(table, BorderLayout.CENTER);

		table.getColumnModel().getColumn(0).setPreferredWidth(25);
		table.getColumnModel().getColumn(1).setPreferredWidth(150);
		table.getColumnModel().getColumn(2).setPreferredWidth(30);
		table.getColumnModel().getColumn(3).setPreferredWidth(25);

		table.getColumnModel().getColumn(colChan).setCellRenderer(new GetSelectedRender());
		table.getColumnModel().getColumn(colDescription).setCellRenderer(new BoardRender(table, colStrm, false, false));
		table.getColumnModel().getColumn(colStrm).setCellRenderer(new BoardRender(table, colStrm, true, false));
		table.getColumnModel().getColumn(colTS).setCellRenderer(new BoardRender(table, colStrm, true, false));

		setMouseListener();
	    setSelection();

		// Any UPDATE event, including values written by code such as reloadFunction, sets
		// needTrack.
		table.getModel().addTableModelListener(new TableModelListener()
		{
			public void tableChanged(TableModelEvent e)
			{
		        if ( e.getType() == TableModelEvent.UPDATE ) {
		            needTrack = true;
		        }
			}
		});

		setLayout(new BorderLayout());
		add(northButtonPane, BorderLayout.NORTH);
		add(tableContainer, BorderLayout.CENTER);
		add(southButtonPane, BorderLayout.SOUTH);

		// Port names are restored only when the stored descriptions for this slot belong to this
		// board type; addDescriptions saves the port name under index 128.
		if ( Mux.descriptions.boardId[slotNum-1] == boardId ) {
			int j;
			int i;
			
			for ( i=0; i<Mux.descriptions.list[slotNum-1].size(); i++ ) {
				j = Mux.descriptions.getIndex(slotNum-1, i);		// ifId
				if (j > 127 & j < 132) {		// 128 - 131 of the selected slot
					portName.setText(Mux.descriptions.getName(slotNum-1, i));
				}
			}
		}

		setComponentsListener(getComponents());

		selectStreams.setEnabled(false); // setting default 
    }
    
    //***********************************************************************
    // connect table items to cross table
	public void connectIF(int prt)
	{
		// Captures the current control state before the channel rows are pushed to the cross
		// table.
		crcOnCfg = crcOn.isSelected();
		casOnCfg = casOn.isSelected();
		portOnCfg = portOn.isSelected();
		lineCodeCfg = hdb3AMI.getSelectedIndex();

		int j, strm, ts;
		// Table cells hold Integers, so hashCode() yields the plain value. Example: row 4 with
		// Strm 6 and TS 9 sets slots[5][9] = slotNum and chans[5][9] = 4. Rows with stream 0 are
		// unconnected and skipped.
		for(j = 0; j < 31; j++)	{	// 1 ports, 31 timeslots
			strm = (table.getValueAt(j % 31, colStrm)).hashCode();
			ts = (table.getValueAt(j % 31, colTS)).hashCode();
			if (strm != 0) {
				Mux.crossTable.cas[strm-1] = casOnCfg;

				Mux.crossTable.slots[strm-1][ts] = super.slotNum;
				Mux.crossTable.chans[strm-1][ts] = j;
			}		
		}	// for
	}
	
    //***********************************************************************

    public void trackDescriptions()
    {
        // Asks the cross table to refresh the description of every stream/timeslot this board's
        // channels occupy.
        for(int j=0; j<31; j++) {		// 1 ports, 31 timeslots
            int strm = (table.getValueAt(j % 31, colStrm)).hashCode();
            int ts = (table.getValueAt(j % 31, colTS)).hashCode();
            if (strm != 0) {
                Mux.crossTable.putIFdescription(strm-1, ts);
            }
        }
   }

    
    //************************************************************************
    
    // overrides toString method of Object
    public String toString()
    {
        return boardName;
    }

    public String getFrameName()
    {
        // Reads the byte at 2081 + (slotNum-1)*128, for example 2337 for slot 3. Zero gives the
        // plain title; otherwise its value is shown as the version.
        String st = (Mux.cfgMem[2081+(slotNum-1)*128] == 0) ? "Chan 30 in" : "Chan 30 (ver. "+Integer.toString(Mux.cfgMem[2081+(slotNum-1)*128])+") in";
        return st;
    }

    public String getBoardName()
    {
        return boardName;
    }

    public ImageIcon getIcon()
    {
        return new ImageIcon("resources/1xE1.jpg");
    }

	public String getIFDescription(int channel)
	{
		// Builds "E1-S<slot>-<port name or P1>-<description or TS<n>>". For example, slot 2 with
		// an empty port name and channel 15 holding "`CAS" gives "E1-S2-P1-TS16".
		String st = "E1-S" + Integer.toString(super.slotNum);

		if (portName.getText().length() > 0) {
			st += "-" + portName.getText();
		} else {
			st += "-P1";
		}

		String str = (table.getValueAt(channel, colDescription)).toString();
		// A description starting with a backtick is treated as automatic and is replaced by the
		// timeslot number.
		if (str.length() > 0 && !str.substring(0,1).equalsIgnoreCase("`")) {
			st += "-" + str;
		} else {
			st = st.concat("-TS"+ Integer.toString(channel+1));
		}

		return st;
	}

    public void setFromCross(int prt, int stm, int ts)
    {
        // Integers are stored so the hashCode() reads elsewhere return these values.
        table.setValueAt(stm, prt, colStrm);
        table.setValueAt(ts, prt, colTS);
    }

	public void changeSelection(int prt)
	{
		table.changeSelection(prt, super.colChan, false, false);
	}

    public void changeDescription(int ch, String des)
    {
		String str = (table.getValueAt(ch, colDescription)).toString();
		// Only empty or automatic (backtick) descriptions are overwritten, so text typed by the
		// user is kept.
		if (str.length() == 0 || str.substring(0,1).equalsIgnoreCase("`")) {
			table.setValueAt(des, ch, colDescription);
		}
    }

    public void clearConnections()
    {
		int i, stm, ts;
        for (i=0; i<31; i++) {		// 31 timeslots
			stm = (table.getValueAt(i, colStrm)).hashCode() - 1;	// an unconnected channel has stream 0, giving -1 here
			ts = (table.getValueAt(i, colTS)).hashCode();

			// Clears the cross-table entry and the row so both sides agree the channel is free.
			if (stm >= 0) {
				Mux.crossTable.clearIFdescription(stm, ts);
	                      
				Mux.crossTable.slots[stm][ts] = 0;
	            Mux.crossTable.chans[stm][ts] = 0;
	           
				table.setValueAt(0, i, colStrm);
				table.setValueAt(0, i, colTS);
			}
        }
        // Refreshed once after the loop instead of once per channel.
        Mux.crossTable.updateIFDescriptions();
    }

	public int getSelectedRange()
	{
		// Returns -1 unless the selection is in the channel column; otherwise returns the row
		// span. For example, rows 3 to 7 give 4.
		if (super.selectedCol != super.colChan) return(-1);
		return(super.selectedMaxRow - super.selectedMinRow);
	}

	public int getIfBoardChannel(int ch)
	{
		// Maps an offset within the current selection to a table row.
		return(ch + super.selectedMinRow);
	}

	public void showConnection()
	{
        // Acts only for the table holding focus, so only the board the user is working in redraws
        // the cross table.
        if (table.isFocusOwner())
        {
	      	Rack.slotWhereMadeSelection = slotNum;
	        Mux.crossTable.clearSel(0);
	        Mux.crossTable.clearSel(1);

	        if (selectedCol == colChan)
	        {
	        	int strm = (table.getValueAt(selectedMinRow, colStrm)).hashCode();		// crossPort
                if (strm != 0) {
                	int ts = (table.getValueAt(selectedMinRow, colTS)).hashCode();	// timeslot
                    // Odd streams map to table 0 and even streams to table 1. For example, stream
                    // 5 gives (1)^1 = 0, and stream 6 gives 1.
                    int tabl = (strm % 2) ^ 1; // rem	1-old, 0-new		// crossTable
                    Mux.crossTable.displayStream(tabl , strm-1);
                    Mux.crossTable.showConnectionFromIF(tabl, ts);
                }
	        }
        }
	}

    public void applyFunction(int fromSlot)
    {
        clearMuxCfg(fromSlot);
        Mux.cfgMem[cfgBase] = (byte)0x9E;							//00 IF config command
        Mux.cfgMem[cfgBase+1] = (byte)getRequiredVersion();			//01 required board version
        Mux.cfgMem[cfgBase+2] = (byte)0;							//02 IF number
  
        Mux.cfgMem[cfgBase+32+2] = (byte)31;						//034 first IF # connected to first stream = pointer
        
        // Byte 48 holds the stream-pair index; reloadFunction turns it back into streams index*2+5
        // and index*2+6.
        Mux.cfgMem[cfgBase+32+16] = (byte)selectStreams.getSelectedIndex();	// to cross //048   //for first port only

        boolean[] neededCas = isCASneeded(0, casOn.isSelected(), new boolean[]{casOn.isSelected(), casOn.isSelected()});
        neededCas = isCASneeded(1, casOn.isSelected(), neededCas);
        casOn.setSelected(neededCas[0]);

        // Bit 7 is set when the port is off, bit 0 is the line-code index (1 = AMI), bit 1 is set
        // when CRC-4 is off, and bit 3 is set when CAS is off. Port on, AMI, CRC on and CAS off
        // gives 0x09.
        Mux.cfgMem[cfgBase+32+28] = (byte) (
              					   (portOn.isSelected() ? 0 : (byte)0x80)
      			             	 | (byte)hdb3AMI.getSelectedIndex()
      			             	 | (crcOn.isSelected() ? 0 : (byte)2)
								 | (neededCas[0] ? 0 : (byte)0x08)
                    );

		// Sets bit 2 when this port's sync id equals cfgMem[3944] + 256*cfgMem[3947]. For slot 3
		// that id is 256*49+16 = 12560.
		IntStringClass[] syncChoiceArr = getSync();
		int sh=0;
		if ( syncChoiceArr != null ) {
			for (int s=0; s<syncChoiceArr.length; s++) {
				if (syncChoiceArr[syncChoiceArr.length-s-1].getData()==Mux.B2I(Mux.cfgMem[3944])+256*Mux.B2I(Mux.cfgMem[3947])) {	// regulation port, upper slot priority
					sh = 4;
			}	}
		}
              
        Mux.cfgMem[cfgBase+32+28] |= (byte)sh;
              
        // Clears the 64-byte timeslot map: bytes 0-31 serve the odd stream of the pair and bytes
        // 32-63 the even stream.
        for(int j=0; j<64; j++) {					// 64 timeslots of 2 streams
        	Mux.cfgMem[cfgBase+32+32+j] = (byte)0;
	    }
                	
        int strm, ts;
        // Each connected row writes its channel number plus one at the timeslot's index. Row 4
        // with stream 6 and TS 9 writes 5 at index 9+32 = 41. A row at timeslot 0 is not written.
        for(int j=0; j<31; j++) {
          ts = (table.getValueAt(j % 31, colTS)).hashCode();	//timeslot
          int j1 = j/31;
          strm = (table.getValueAt(j % 31 + j1*31, colStrm)).hashCode();
          if (ts != 0) {
        	  ts = ts % 32 + ((strm % 2) ^ 1) * 32; 	//global
        	  Mux.cfgMem[cfgBase+32+32+ts] = (byte) (j + (j1*31) + 1);
          }           
        }
    }


    public void reloadFunction()
    {
        int crossstrm = Mux.B2I(Mux.cfgMem[cfgBase+32+16]);
        selectedStrm = crossstrm;
        selectStreams.setSelectedIndex(crossstrm);

        // Inverts the bit packing done in applyFunction; a cleared flag bit means the feature is
        // on.
        crcOnCfg = (Mux.cfgMem[cfgBase+32+28] & 2) == 0;
        casOnCfg = (Mux.cfgMem[cfgBase+32+28] & 8) == 0;
        lineCodeCfg = (Mux.cfgMem[cfgBase+32+28] & 1);		
        portOnCfg = (Mux.cfgMem[cfgBase+32+28] & 0x80) == 0;
                  
        // Reverses the map: the value minus one gives the row, j & 0x1f gives the timeslot, and
        // j>>5 picks the odd or even stream. Pair 0 with byte 41 = 5 restores row 4 to stream 6,
        // TS 9.
        for (int j = 0; j < 64; j++) {
        	if (Mux.cfgMem[cfgBase+32+32+j] != 0) {
        		int prt = 0;
        		int ch = Mux.cfgMem[cfgBase+32+32+j];
        		if (prt == 1) ch -= 2; else ch--;
        		ch %= 31;
        		table.setValueAt((j>>5)+crossstrm*2+5, ch, colStrm + prt*4);
        		table.setValueAt( j & 0x1f, ch, colTS + prt*4);
        	}
      	}
      
        crcOn.setSelected(crcOnCfg);
        casOn.setSelected(casOnCfg);
        hdb3AMI.setSelectedIndex(lineCodeCfg);
        portOn.setSelected(portOnCfg);

        // Channel 16 (row 15) is labelled as carrying signalling; the backtick keeps the label
        // automatic.
        if (casOnCfg) {table.setValueAt("`CAS", 15, colDescription);}
        
        // Runs after the controls are set, so the snapshots it takes match the decoded
        // configuration.
        connectIF(0);
    }

    public void alarmInit()
    {
        alarmTable.setModel(new AlarmChan30Model());	//modelClass

        // Column 0 shows the "!", "?" or count markers; column 1 holds the fixed alarm names.
        alarmTable.getColumnModel().getColumn(0).setPreferredWidth(35);
        alarmTable.getColumnModel().getColumn(0).setCellRenderer(new AlarmRender(alarmTable));
        alarmTable.getColumnModel().getColumn(1).setPreferredWidth(185);

        super.alarmInit();
    }

    public void processAlarms()
    {
        super.processAlarms();

        // Only rows 0-8 are cleared; rows 9 and 10 are overwritten unconditionally at the end.
        for(int j=0; j<9; j++) {
        	alarmTable.setValueAt("", j,0);
        }
       
        // Each slot owns a 64-byte block of alarmMem; byte 0 carries the flag bits tested below.
        int b = (slotNum-1)*64;
        System.out.println(Integer.toHexString(Mux.alarmMem[b]));	//test
                      
        if (portOn.isSelected()) {
        	// Loss of signal hides every other port alarm, and loss of frame hides FAS, slips,
        	// CRC, RAI and multiframe entries.
        	if ((Mux.alarmMem[b] & 0x01) != 0)
        	alarmTable.setValueAt("!", 0, 0);//no signal
        
        	else {	
	        	if ((Mux.alarmMem[b] & 0x02) != 0)
	        	alarmTable.setValueAt("?", 1, 0);//AIS
	        
	        	if ((Mux.alarmMem[b] & 0x04) != 0)
	        	alarmTable.setValueAt("!", 2, 0);//no frame         
	        
	        	else {
	        		if ((Mux.alarmMem[b] & 0x08) != 0)
	        		alarmTable.setValueAt("!", 3, 0);//FAS errors
	                 
	        		alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+5]), 7, 0);	//slips' value

	        		// Byte 6 is the high byte. For example, 0x01 and 0x2C give 300.
	        		alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+7])+256*Mux.B2I(Mux.alarmMem[b+6]), 8, 0);	//CRC errors' value

	        		if ((Mux.alarmMem[b] & 0x10) != 0)
	        		alarmTable.setValueAt("?", 4, 0);//RAI
	        	
	                // Multiframe alarms are meaningful only with CAS on. The remote multiframe row
	                // uses bit 0x08 with bit 0x40 clear.
	                if (casOn.isSelected()) {
	                	if ((Mux.alarmMem[b] & 0x40) != 0)
	 	                	alarmTable.setValueAt("!", 5, 0);//no multiframe
	 	                else if ((Mux.alarmMem[b] & 0x08) != 0 && (Mux.alarmMem[b] & 0x40) == 0)
	 							  alarmTable.setValueAt("?", 6, 0);//remote multiframe alarm
	                }	        	
	        	}
        	}
        } else {
        	alarmTable.setValueAt("Off", 0, 0);//alarm off           	
        }

        alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+14]), 9, 0);	//local SES value
        alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b+15]), 10, 0);	//remote SES value
    }

	public void addDescriptions()
	{
		// Saves the board id so later constructors can tell whether these names belong to this
		// board type.
		Mux.descriptions.boardId[super.slotNum-1] = boardId;
		String st;
        // Timeslot descriptions are stored under indices 0-30, including automatic ones such as
        // "`CAS".
        for (int ts = 0; ts < 31; ts++) {
            st = (table.getValueAt(ts % 31, colDescription)).toString().trim();
            if (st.length() > 0) Mux.descriptions.add(slotNum-1, ts, st);
        }
        st = portName.getText().trim();
        if (st.length() > 0) Mux.descriptions.add(slotNum-1, 128, st);
	}

	public void clearSelected()
	{
        int strm, ts;
		// Same release as clearConnections but limited to the selected rows; processCas then
		// re-applies the CAS rules.
		for (int i=selectedMinRow; i<=selectedMaxRow; i++) {
			strm = (table.getValueAt(i, super.colStrm)).hashCode() - 1;
			ts = (table.getValueAt(i, super.colTS)).hashCode();

			if (strm >= 0) {
				Mux.crossTable.clearIFdescription(strm, ts);
	
				Mux.crossTable.slots[strm][ts] = 0;
				Mux.crossTable.chans[strm][ts] = 0;
	        
				table.setValueAt(0, i, colStrm);
				table.setValueAt(0, i, colTS);	      
			}
        }
        processCas();
	}

	public void maybeShowPopup(MouseEvent e)
	{
		if (e.isPopupTrigger()) {
			// Channel-column selections offer the connect menu and description selections offer
			// the fill menu.
			if (selectedCol % 4 == super.colChan) {
            	popupConnect.show(e.getComponent(), e.getX(), e.getY());
            } else if (selectedCol % 4 == super.colDescription) {
        		popupFill.show(e.getComponent(), e.getX(), e.getY());
        	}
		}
	}

	public void fillSelected()
	{
      // Copies the first selected row's value down the selection; channel numbers are never
      // filled.
      if (selectedCol == colChan) return;
      
	  Object o = table.getValueAt(selectedMinRow, selectedCol);
	  for (int i=selectedMinRow; i<=selectedMaxRow; i++) table.setValueAt(o, i, selectedCol);
	}

	public int getBoardId() {return boardId;}

	public IntStringClass[] getSync()
	{
	  // add Sync choice for port 1 if the port is on
      int p = ( portOn.isSelected() ) ? 1 : 0;
      // Returns null when the port is off. Otherwise it returns one entry with id
      // 256*(slotNum*16+1)+16.
      if (p==0) return null;
      
      IntStringClass[] sb = new IntStringClass[p];

      int prt = 256 * (slotNum*16 + 1) + 16;
      sb[p-1] = new IntStringClass(prt, "Slot " + Integer.toString(slotNum) + " P" + Integer.toString(p));

      return sb;
	}
	
    //***********************************************************************

	boolean[] isCASneeded(int prt, boolean prtCAS, boolean[] needed)
	{
		// Marks index (stm%2)^1 true for every connected stream, using the same odd/even split as
		// showConnection. The array is returned unchanged when CAS or the port is off.
		if (prtCAS && portOn.isSelected()) {
			int stm;
	        for (int i=0; i<31; i++) {
	            stm = (table.getValueAt(i, colStrm)).hashCode();
	            if (stm != 0) needed[(stm % 2) ^ 1] = true;
	        }
	        return needed;
		}
		return needed;
	}

	public void setCasInCross()
	{
        boolean[] needed = isCASneeded(0, casOn.isSelected(), new boolean[2]);
        // Index selectedStrm*2+4 is the zero-based odd stream of the pair. For example, pair 0
        // gives index 4, which is stream 5.
        if (needed[0]) Mux.crossTable.cas[selectedStrm*2+4] = true;        
	}
	
    void processCas()	// setting timeslots to board and tools IF board & IF
    {
        selectedStrm = selectStreams.getSelectedIndex();
        displayStrmsInCrossTable();	//to X and Y on current screen with selectedStrm address

        int strm = selectStreams.getSelectedIndex()*2+4;	//old strm
        boolean[] needed = isCASneeded(0, casOn.isSelected(), new boolean[2]);

        // With CAS active, timeslot 16 of the odd stream is reserved. Another board's channel
        // occupying it is reset to 0/0 through its own setFromCross, and the slot entry is zeroed.
        if (needed[0]) {
 			Mux.crossTable.tables[0].changeSelection(16, 1, false, false);	// table'0'
			Mux.crossTable.clearTimeslots(0, true);

			if (Mux.crossTable.slots[strm][16] > 0) {

				// Rack.sButton is indexed by slot minus one.
				AnyBoard ifBoard = Rack.sButton[Mux.crossTable.slots[strm][16]-1].anyBoard;
				if (ifBoard instanceof Board4M) {
					((Board4M)ifBoard).setFromCross(Mux.crossTable.chans[strm][16], 0, 0);
				}
				Mux.crossTable.slots[strm][16] = 0;              
			}
        }
        Rack.setCasInCross();

        boolean[] neededCas = isCASneeded(0, casOn.isSelected(), new boolean[]{casOn.isSelected(), casOn.isSelected()});	//post cas
        casOn.setSelected(neededCas[0]);

        Mux.crossTable.updateIFDescriptions();
    }

    public void finalSettings() {processCas();}

	public String[] getIFParams(int ch)
	{
		String[] param = new String[4];
		// Returns the channel number twice, the port name, and only a user-typed description;
		// automatic backtick descriptions give an empty string.
		param[0] = Integer.toString(ch+1);
		param[1] = Integer.toString(ch+1);
		param[2] = portName.getText();
		param[3] = "";

		String str = (table.getValueAt(ch, colDescription)).toString();
		if (str.length() > 0 && !str.substring(0,1).equalsIgnoreCase("`")) {
			param[3] = str;
		}
		return param;
	}

	public IntStringClass[] getAlarmTypes()
	{
		IntStringClass[] sb = new IntStringClass[1];

		// One alarm source for the single port; for example, slot 3 gives id 32.
		int prt = (slotNum-1)*16;
		sb[0] = new IntStringClass(prt, "Slot " + Integer.toString(slotNum) + " P1");

		return sb;
	}

    //***********************************************************************
	class El4xe1_selectStreams_actionAdapter implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			// Changing the stream pair drops CAS before processCas runs, then the row 15 label is
			// set to match.
			if (selectedStrm != selectStreams.getSelectedIndex()) {
				casOn.setSelected(false);
			}

			processCas();     
			selectedStrm = selectStreams.getSelectedIndex();
			
			displayStrmsInCrossTable();
			
			if (casOn.isSelected()) {		
		        table.setValueAt("`CAS", 15, colDescription);
			} else {
		        table.setValueAt("", 15, colDescription);
		    }
		}
	}

	class PortOn_actionAdapter implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			// CAS cannot stay on for a disabled port, because isCASneeded reports nothing when the
			// port is off.
			if ( !portOn.isSelected() ) casOn.setSelected(false);

			processCas();
		}
	}
    
	class CasOn_actionAdapter implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			processCas();

			if (casOn.isSelected()) {
		        table.setValueAt("`CAS", 15, colDescription);
			} else {
		        table.setValueAt("", 15, colDescription);
		    }
		}
	}

	class El4xe1_portName implements FocusListener
	{
		public void focusGained(FocusEvent e) {}
		public void focusLost(FocusEvent e)
		{
			// Marks descriptions for tracking so a new port name reaches the labels built by
			// getIFDescription.
			needTrack = true;
		}
	}

    //***********************************************************************


	class Chan30Model extends InterfaceTableModel
	{
	    Chan30 parent;

		Chan30Model(Chan30 _parent)
		{
            parent = _parent;

		    columnNames = new String[]{"Ch", "Description", "Strm", "TS"};

			// 31 rows, one per E1 channel; stream and timeslot 0 mean unconnected.
			data = new Object[31][4];
			for (int i=0; i<31; i++) {
				data[i][0] = (i+1);
		        data[i][1] = "";
				data[i][2] = 0;
		        data[i][3] = 0;
			}

	     	 if (Mux.descriptions.boardId[parent.slotNum-1] == boardId) {
		        for (int i=0; i<Mux.descriptions.list[parent.slotNum-1].size(); i++) {

		            int j = Mux.descriptions.getIndex(parent.slotNum-1, i);		// ifId
			        // Indices 0-30 land in the Description column of row j.
			        if (j < 64) {
                        data[j%31][j/31*4+1] = Mux.descriptions.getName(parent.slotNum-1, i);
			        }
		        }
		     	 }
			}

		public boolean isReturnToolTip(int col)
		{
		    if (col == parent.colDescription) return true;
            return false;
		}

		public boolean isCellEditable(int row, int col)
        {
            // Only descriptions are edited by hand; stream and timeslot come from the
            // cross-connect code.
            if (col != 1) return false;
            return true;
        }
	}

	class AlarmChan30Model extends InterfaceTableModel
	{
		AlarmChan30Model()
		{
		    // Rows 0-6 take "!" for an alarm or "?" for a notification; rows 7-10 show counter
		    // values.
		    data = new Object[11][2];
		    columnNames = new String[] {"P1", "Description"};

		    for (int i=0; i<=10; i++) { // - alarms+notifications
		        data[i][0] = "";
		    }
		    
			data[0][1] = "No Signal";					//	  - !
			data[1][1] = "AIS";							// 	  - ?
			data[2][1] = "No Frame";					//	  - !
			data[3][1] = "FAS Errors";     				//	  - !
			data[4][1] = "Remote Alarm Indication"; 	//	  - ?
			data[5][1] = "No MultiFrame";				//   - !
			data[6][1] = "Remote MultiFrame Alarm Indication";//  - ?
			data[7][1] = "Slips";						//	  - value
			data[8][1] = "CRC Errors"; 					//	  - value
            data[9][1] = "Local SES";  					//	  - value
            data[10][1] = "Remote SES"; 				//	  - value
		}
	}

}
