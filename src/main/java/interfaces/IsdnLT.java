/*
 * Configures one three-port ISDN line-termination board in the multiplexer GUI. A 3-row by
 * 12-column table holds, for each port, its B1, B2 and D rows, each with description, stream and
 * time slot, while text fields and check boxes hold port names and on/off state. Channels are
 * numbered 0..8 as port*3 + row, and the methods convert that number to the cell at row ch%3 in
 * column group ch/3 of four columns. applyFunction writes the table into this board's part of
 * Mux.cfgMem and reloadFunction rebuilds it from there; connectIF, clearConnections, clearSelected
 * and trackDescriptions mirror the same cells into Mux.crossTable. processAlarms copies per-slot
 * bytes of Mux.alarmMem into a small alarm table.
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

public class IsdnLT extends Digital4MBoard
{
    public static final String boardName = "ISDN-LT";
    /**
     * Written as the first configuration byte in applyFunction and stored with the descriptions,
     * so saved names are only read back when the slot still holds this board type.
     */
    static public final int boardId = 0xa6;
    public static final int version = 0;

    static String portText = null;
    int selectedPort = 0;
    /**
     * Per-port on state, loaded from the configuration in reloadFunction; connectIF refreshes it
     * from the check boxes.
     */
    boolean portOnCfg[] = {true, true, true};

    JPanel chanBankPane;
    JPanel[] chanBankPanes = new JPanel[3];
    JTextField[] portName = new JTextField[3];
    JCheckBox[] portOn = new JCheckBox[3];

    public IsdnLT()
    {
	super();

	// Channel Bank Panel
	chanBankPane = new JPanel();
	streamsToAttachBoard();
	// Axis 2 is BoxLayout.LINE_AXIS, so the three port panels sit side by side; each inner panel
	// uses axis 1, Y_AXIS, stacking name over check box.
	chanBankPane.setLayout(new BoxLayout(chanBankPane, 2));
	chanBankPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

	selectedStrm = 0;
	selectStreams.addActionListener(new El4xe1_selectStreams_actionAdapter());

	for(int i=0; i < 3; ++i)
	{
	    chanBankPanes[i] = new JPanel();
	    chanBankPanes[i].setLayout(new BoxLayout(chanBankPanes[i], 1));
	    portName[i] = new JTextField(8);
	    portName[i].addFocusListener( new FocusListener()
		{public void focusGained(FocusEvent e) {}
		 // Leaving a port name field sets needTrack, the same flag the model listener sets on any
		 // cell update.
		 public void focusLost(FocusEvent e) { needTrack = true; }});
	    chanBankPanes[i].add(portName[i]);
	    chanBankPanes[i].add(Box.createVerticalStrut(0));
	    portOn[i] = new JCheckBox("Port On");
	    chanBankPanes[i].add(portOn[i]);
	    chanBankPanes[i].add(Box.createVerticalStrut(0));
	    chanBankPane.add(chanBankPanes[i],BorderLayout.CENTER);
	    chanBankPane.add(new JSeparator(JSeparator.VERTICAL));
	}

	northButtonPane.setLayout(new BorderLayout());
	northButtonPane.add(selectStreams,BorderLayout.NORTH);
	northButtonPane.add(chanBankPane,BorderLayout.CENTER);

	table.setModel(new IsdnLTModel(this));
	// On screens under 1024 pixels high the rows, button margins and border are tightened.
	if( Mux.screenSize.height < 1024 )
	{
	    table.setRowHeight(Mux.fontHeight+2);
	    sendButton.setMargin( new Insets(0,10,0,10) );
	    alarmButton.setMargin( new Insets(0,10,0,10) );
	    southButtonPane.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
	}

	tableContainer.add(table.getTableHeader(),BorderLayout.PAGE_START);
	tableContainer.add(table,BorderLayout.CENTER);

	for(int i=0; i < 3; ++i)
	{
	    // Each port owns four adjacent columns in the order the model names them, Ch, Description,
	    // Strm, TS, so column i*4 + k is column k of port i.
	    table.getColumnModel().getColumn(i*4 + 0).setPreferredWidth(25);
	    table.getColumnModel().getColumn(i*4 + 1).setPreferredWidth(100);
	    table.getColumnModel().getColumn(i*4 + 2).setPreferredWidth(30);
	    table.getColumnModel().getColumn(i*4 + 3).setPreferredWidth(25);
	    table.getColumnModel().getColumn(colChan + i*4).setCellRenderer(new GetSelectedRender());
	    table.getColumnModel().getColumn(colDescription + i*4).setCellRenderer(new BoardRender(table, colStrm+i*4, false, false));
	    table.getColumnModel().getColumn(colStrm + i*4).setCellRenderer(new BoardRender(table, colStrm+i*4, true, false));
	    table.getColumnModel().getColumn(colTS + i*4).setCellRenderer(new BoardRender(table, colStrm+i*4, true, false));
	}

	setMouseListener();
	setSelection();

	// listen for changes in the model 
	table.getModel().addTableModelListener( new TableModelListener()
		{
		    public void tableChanged(TableModelEvent e)
		    {
			if(e.getType() == TableModelEvent.UPDATE )
			{
			    needTrack = true;
			    int j = e.getColumn();
			    // Only edits to a Strm column matter here; the selector is disabled as soon as any
			    // of the nine channels has a nonzero stream, or any of the old-board or version
			    // flags is set, so the stream selection can only change while nothing is
			    // connected. Cell values are Integers, whose hashCode is their value.
			    if( j%4 == colStrm )
			    {
				boolean f = false;
				for(int k = 0; k < 9; ++k )
				    f |= (table.getValueAt(k%3, colStrm+(k/3)*4).hashCode() != 0);
				selectStreams.setEnabled( ((f | Mux.oldBoardsAction) | ver2) | ver1 ? false : true );
				return;
			    }
			}
		    }
		}
	    );

	setLayout(new BorderLayout());
	add(northButtonPane, BorderLayout.NORTH);
	add(tableContainer, BorderLayout.CENTER);
	add(southButtonPane, BorderLayout.SOUTH);
	// Saved description indices from 0x80 upward carry port names, the port being index - 0x80;
	// lower indices are channel descriptions, read in the model constructor.
	if( Mux.descriptions.boardId[slotNum-1] == boardId )
	    for(int i=0; i < Mux.descriptions.list[slotNum-1].size(); ++i)
	    {
		int j = Mux.descriptions.getIndex(slotNum-1, i);
		if( (j > 0x7f) & (j < 0x84) )
		    portName[j-0x80].setText(Mux.descriptions.getName(slotNum-1, i));
	    }
	setComponentsListener(getComponents());
    }

    /**
     * Records each connected channel in the cross table under stream strm-1 and time slot ts, with
     * the slot number and channel index 0..8, so the cross table can point back to this board.
     * Only portOnCfg[i] is refreshed, not the other two ports.
     */
    public void connectIF(int i)
    {
	portOnCfg[i] = portOn[i].isSelected();
	// show in crosstable
	for(int j=0; j < 9; ++j)
	{
	    int strm = table.getValueAt(j%3, colStrm+(j/3)*4).hashCode();
	    int ts = table.getValueAt(j%3, colTS+(j/3)*4).hashCode();
	    if(strm != 0)
	    {
		Mux.crossTable.slots[strm-1][ts] = slotNum;
		Mux.crossTable.chans[strm-1][ts] = j;
	    }
	}
    }

    public String toString() {return boardName;}

    public String getFrameName()
    {
	// A nonzero byte at this offset of the slot's 128-byte block is shown in the title as a
	// version number; zero leaves it out.
	String st = Mux.cfgMem[2081 +(slotNum-1)*128] == 0 ? "3 Ports " + boardName + " in" :
	    ("3 Ports " + boardName + " (ver. " + Integer.toString(Mux.cfgMem[2081 +(slotNum-1)*128]) + ") in");
	
	return st;
    }

    public String getBoardName() {return boardName;}

    public ImageIcon getIcon()
    {
	return new ImageIcon("resources/ISDN.jpg" );
    }

    /**
     * Builds the cross-table label. For slot 4, ch = 4 with no port name and no description this
     * gives "LT-S4-P2-B2"; a D row gives "LT-S4-D" with no port part. A description starting with
     * a backtick is ignored here and may be replaced by changeDescription.
     */
    public String getIFDescription(int ch)
    {
	String st = "LT-S" + Integer.toString(slotNum);
	if(ch%3 < 2)
	    if( portName[ch/3].getText().length() > 0 )
		st += "-" + portName[ch/3].getText();
	    else
		st += "-P" + Integer.toString(ch/3 + 1);
	String str = table.getValueAt(ch%3, colDescription + (ch/3)*4).toString();
	if( (str.length() > 0) && ((ch%3) < 2) && !str.substring(0,1).equalsIgnoreCase("`") )
	    st += "-" + str;
	else if (ch%3 < 2)
	    st += "-B" + Integer.toString((ch%3) + 1);
	else st += "-D";
	return st;
    }

    public void setFromCross(int ch, int stm, int ts)
    {
	table.setValueAt(stm, ch%3, colStrm + (ch/3)*4);
	table.setValueAt(ts, ch%3, colTS + (ch/3)*4);
    }

    public void changeSelection(int row)
    {
	table.changeSelection(row%3, colChan + (row/3)*4 , false, false);
    }

    /**
     * Frees every connected channel in the cross table and zeroes its Strm and TS cells; the
     * cross-table descriptions are refreshed once after the loop.
     */
    public void clearConnections()
    {
	int stm;
	for(int i=0; i < 9; ++i)
	{
	    stm = table.getValueAt(i%3, colStrm+(i/3)*4).hashCode() - 1;
	    int ts = table.getValueAt(i%3, colTS+(i/3)*4).hashCode();
	    if(stm >= 0)
	    {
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
     * Returns -1 unless a Ch column is selected. In the second and third ports the range is cut at
     * row 1, so the shared D row is only reachable in the first port. The result is the row count
     * minus one.
     */
    public int getSelectedRange()
    {
	if( selectedCol%4 != colChan ) return -1;
	if( (selectedCol > colChan) & (selectedMaxRow > 1) )
	    selectedMaxRow = 1;
	return (selectedMaxRow - selectedMinRow);
    }

    public int getIfBoardChannel(int i)
    {
	// Converts an offset inside the selection to a channel number; for the second port, rows 0..1,
	// offset 1 gives 1 + 0 + 3 = 4.
	return i + selectedMinRow + (selectedCol/4) * 3;
    }
    
    public void showConnection()
    {
	if( table.isFocusOwner() )
	{
	    Rack.slotWhereMadeSelection = slotNum;
	    Mux.crossTable.clearSel(0);
	    Mux.crossTable.clearSel(1);
	    if( selectedCol%4 == colChan )
	    {
		int stm = table.getValueAt(selectedMinRow, colStrm + (selectedCol/4)*4).hashCode();
		if(stm != 0)
		{
		    int ts = table.getValueAt(selectedMinRow, colTS + (selectedCol/4)*4).hashCode();
		    // Odd streams map to cross-table side 0 and even streams to side 1; stream 5 gives
		    // (1)^1 = 0 and stream 6 gives 0^1 = 1, the same parity split applyFunction uses.
		    int tabl = ((stm%2) ^ 1);
		    Mux.crossTable.displayStream(tabl, stm-1);
		    Mux.crossTable.showConnectionFromIF(tabl,ts);
		}
	    }
	}
    }

    /**
     * The bytes at offsets 59, 57 and 55 hold ports 1, 2 and 3, with 0 meaning on. The 64 bytes
     * from offset 64 form a time-slot map that is cleared before the connections are written.
     */
    public void applyFunction(int fromSlot)
    {
	clearMuxCfg(fromSlot);
	Mux.cfgMem[cfgBase] = (byte)0xa6;
	Mux.cfgMem[cfgBase + 1] = (byte)getRequiredVersion();
	Mux.cfgMem[cfgBase + 2] = 0;
	Mux.cfgMem[cfgBase + 34] = 7;
	Mux.cfgMem[cfgBase + 48] = (byte)selectStreams.getSelectedIndex();	
	Mux.cfgMem[cfgBase + 59] = portOn[0].isSelected() ? (byte)0 : (byte)1; 
	Mux.cfgMem[cfgBase + 57] = portOn[1].isSelected() ? (byte)0 : (byte)1; 
	Mux.cfgMem[cfgBase + 55] = portOn[2].isSelected() ? (byte)0 : (byte)1; 

	for(int ts=0; ts < 64; ++ts)
	    Mux.cfgMem[cfgBase + 64 + ts] = 0;

	// B channels get numbers 1..6 (two per port), the shared D channel gets 31
	int s, t;
	for(int ch=0; ch < 9; ++ch)
	{
	    s = table.getValueAt(ch%3, colStrm + (ch/3)*4).hashCode();
	    t = table.getValueAt(ch%3, colTS + (ch/3)*4).hashCode();
	    // Odd streams fill map entries 0..31 and even streams 32..63. For ch = 4 (second port, B2)
	    // on stream 6 at time slot 10: ts = 10 + 32*((6^1)&1) = 42, and entry 42 gets channel
	    // number 4.
	    int ts = (t % 32) + 32*((s ^ 1) & 1);
	    if( (t != 0) && (ch%3 != 2) )
	    {
		if (ch < 2)
		    Mux.cfgMem[cfgBase + 64 + ts] = (byte)(ch + 1);
		else if (ch < 5)
		    Mux.cfgMem[cfgBase + 64 + ts] = (byte)ch;
		else
		    Mux.cfgMem[cfgBase + 64 + ts] = (byte)(ch - 1);
	    }
	    else if( (t != 0) & (ch == 2) ) {
		Mux.cfgMem[cfgBase + 64 + ts] = 31;
	    }
	}
    }

    public void reloadFunction()
    {
	int crossstrm;
	// The stored stream selection goes through oldBoardActions before it is used as the stream
	// base.
	crossstrm = oldBoardActions(Mux.cfgMem[cfgBase + 48]);
	selectedStrm = crossstrm;
	selectStreams.setSelectedIndex(crossstrm);
	portOnCfg[0] = ((Mux.cfgMem[cfgBase + 59]&(byte)1)==0);
	portOnCfg[1] = ((Mux.cfgMem[cfgBase + 57]&(byte)1)==0);
	portOnCfg[2] = ((Mux.cfgMem[cfgBase + 55]&(byte)1)==0);

	for(int ts=0; ts < 64; ++ts)
	{
	    int ch = Mux.cfgMem[cfgBase + 64 + ts];
	    if(ch != 0)
		if( ch != 31 )
		{
		    // Reverses applyFunction: the map value v is 1..6, the port is (v-1)/2, and v becomes
		    // the channel by turning 1,2 into 0,1, keeping 3,4 and turning 5,6 into 6,7. So v = 5
		    // gives port 2, channel 6, row 0. The stream is 2*crossstrm + 5, plus one for entries
		    // 32..63.
		    int i = (Mux.cfgMem[cfgBase + 64 + ts] - 1) / 2;
		    ch = (byte)Mux.cfgMem[cfgBase + 64 + ts];
		    if( ch < 3 ) ch -= 1;
		    if( ch > 4 ) ch+=1;         
		    table.setValueAt( (ts >> 5) + 2*crossstrm + 5, ch%3, colStrm+i*4);
		    table.setValueAt(ts&0x1f, ch%3, colTS+i*4);
		}
		else {
		    table.setValueAt( (ts >> 5) + 2*crossstrm + 5, 2, colStrm);
		    table.setValueAt(ts&0x1f, 2, colTS);
		}
	}
	for(int i=0;i < 3;++i)
	    portOn[i].setSelected( portOnCfg[i] );
	// Called after the check boxes are restored, so the reloaded connections are also registered
	// in the cross table.
	connectIF(0);
    }

    public void alarmInit()
    {
	alarmTable.setModel(new Alarm2xe1Model());
	for(int i=0; i < 3; ++i)
	{
	    alarmTable.getColumnModel().getColumn(i).setPreferredWidth(35);
	    alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
	}
	alarmTable.getColumnModel().getColumn(3).setPreferredWidth(185);
	super.alarmInit();
    }

    public void processAlarms()
    {
	super.processAlarms();
	for(int i=0; i < 3; ++i)
	    for(int j=0; j < 3; ++j)
		alarmTable.setValueAt("", j, i);

	// Each slot owns 64 alarm bytes: one status byte per port at b0 + i, a byte at b0 + 4 with bit
	// 0x8 shared by all three columns, and a 16-byte block per port whose byte 14 fills the SES
	// row.
	int b0 = (slotNum-1)*64;
	for(int i=0; i < 3; ++i)
	{
	    int b = b0 + i*16;
	    if( portOn[i].isSelected() )
	    {
		// An enabled port whose status byte is not 0xc is flagged with "!" in the first alarm row;
		// a disabled port shows "Off" instead.
		if( Mux.alarmMem[b0 + i] != 0xc )
		    alarmTable.setValueAt("!", 0, i);
	    }
	    else alarmTable.setValueAt("Off", 0, i);
	    if( (Mux.alarmMem[b0 + 4] & 0x8) != 0)
		alarmTable.setValueAt("ok", 1, i);
	    alarmTable.setValueAt(Mux.B2I(Mux.alarmMem[b + 14]), 2, i);
	}
    }


    /**
     * Saves channel descriptions under indices 0..8 and port names under 0x80..0x82, the layout
     * the model constructor and this board's constructor read back; blank entries are skipped.
     */
    public void addDescriptions()
    {
	//***** add descriptions *****
	Mux.descriptions.boardId[slotNum-1] = boardId;
	for(int i=0; i < 9; ++i)
	{
	    String st = table.getValueAt(i%3, colDescription+(i/3)*4).toString().trim();
	    if(st.length() > 0)
		Mux.descriptions.add(slotNum-1, i, st);
	}
	for(int i=0; i < 3; ++i)
	{
	    String st = portName[i].getText().trim();
	    if(st.length() > 0)
		Mux.descriptions.add(slotNum-1, i+0x80, st);
	}
    }


    /**
     * Like clearConnections but limited to the selected rows of the selected port's column group.
     */
    public void clearSelected()
    {
	int stm;
	for(int i = selectedMinRow; i <= selectedMaxRow; ++i)
	{
	    stm = table.getValueAt(i, colStrm+(selectedCol/4)*4).hashCode() - 1;
	    int ts = table.getValueAt(i, colTS+(selectedCol/4)*4).hashCode();
	    if(stm >= 0)
	    {
		Mux.crossTable.clearIFdescription(stm,ts);
		Mux.crossTable.slots[stm][ts] = 0;
		Mux.crossTable.chans[stm][ts] = 0;
		table.setValueAt(0, i, colStrm+(selectedCol/4)*4);
		table.setValueAt(0, i, colTS+(selectedCol/4)*4);
	    }
	} 
	Mux.crossTable.updateIFDescriptions();
    }


    public void maybeShowPopup(MouseEvent e)
    {
	if (e.isPopupTrigger())
	{
	    if( selectedCol%4 == colChan )
		popupConnect.show(e.getComponent(), e.getX(), e.getY());
	    else if( selectedCol%4 == colDescription )
		popupFill.show(e.getComponent(), e.getX(), e.getY());
	}
    }


    /**
     * Copies the top selected cell down the selection in that column; Ch columns are left alone.
     */
    public void fillSelected() {
	if( selectedCol%4 == colChan )
	    return;
	Object o = table.getValueAt(selectedMinRow, selectedCol);
	for(int i = selectedMinRow; i <= selectedMaxRow; ++i)
	{
	    table.setValueAt(o, i, selectedCol);
	}
    }


    public int getBoardId() {return boardId;}

    /**
     * No sync source list is offered for this board; null is returned.
     */
    public IntStringClass[] getSync() {return null;}

    public IntStringClass[] getAlarmTypes()
    {
	IntStringClass[] sb = new IntStringClass[3];
	for(int i=0; i < 3; ++i)
	{
	    // Each slot spans 16 alarm-type numbers, of which the three ports use the first three.
	    int prt = (slotNum-1)*16 + i;
	    sb[i] = new IntStringClass(prt, "Slot " + Integer.toString(slotNum) + " P" + Integer.toString(i+1));
	}
	return sb;
    }

    public void setCasInCross() {}

    /**
     * Overwrites only empty descriptions or ones starting with a backtick, so text typed by the
     * user is kept.
     */
    public void changeDescription(int ch, String des)
    {
	String str = table.getValueAt(ch%3, colDescription + (ch/3)*4).toString();
	if( (str.length() == 0) || str.substring(0,1).equalsIgnoreCase("`") )
	    table.setValueAt(des, ch%3, colDescription + (ch/3)*4);
    }

    public void trackDescriptions()
    {
	for(int j=0; j < 9; ++j)
	{
	    int strm = table.getValueAt(j%3, colStrm+(j/3)*4).hashCode();
	    int ts = table.getValueAt(j%3, colTS+(j/3)*4).hashCode();
	    if(strm != 0)
		Mux.crossTable.putIFdescription(strm-1, ts);
	}
    }

    /**
     * Returns port number, row number counted from 1, an empty field and the description, which is
     * left empty for D rows and backtick-prefixed text.
     */
    public String[] getIFParams(int ch)
    {
	String[] param = new String[4];
	param[0] = Integer.toString(ch/3 + 1);
	param[1] = Integer.toString(ch%3 + 1);
	param[2] = "";
	param[3] = "";
	String str = table.getValueAt(ch%3, colDescription + (ch/3)*4).toString();
	if( (str.length() > 0) && ((ch%3) < 2) && !str.substring(0,1).equalsIgnoreCase("`") )
	    param[3] = str;
	return param;
    }


    class El4xe1_selectStreams_actionAdapter implements ActionListener
    {
	public void actionPerformed(ActionEvent e)
	{
	    // Remembers the chosen stream index and redraws the cross table for it.
	    selectedStrm = selectStreams.getSelectedIndex();
	    displayStrmsInCrossTable();
	}
    }

    class IsdnLTModel extends InterfaceTableModel
    {
	IsdnLT parent;

	IsdnLTModel(IsdnLT owner)
	{
	    parent = owner;
	    columnNames = new String[]{"Ch", "Description", "Strm", "TS", "Ch", "Description", "Strm", "TS", "Ch", "Description", "Strm", "TS"};
	    data = new Object[3][12];
	    for(int i=0; i<3; ++i)
	    {
		data[0][i*4] = "B1";
		data[1][i*4] = "B2";
		data[2][i*4] = "";
		data[0][i*4+1] = "";
		data[1][i*4+1] = "";
		data[2][i*4+1] = "";
		data[0][i*4+2] = 0;
		data[1][i*4+2] = 0;
		data[2][i*4+2] = 0;
		data[0][i*4+3] = 0;
		data[1][i*4+3] = 0;
		data[2][i*4+3] = 0;
	    }
	    // Only the first port's third row is labelled as the D channel; the third row of the other
	    // ports has an empty label.
	    data[2][0] = "D";
	    data[2][1] = "For all 3 chans";
	    if( Mux.descriptions.boardId[parent.slotNum-1] == boardId )
	    {
		for(int i=0; i < Mux.descriptions.list[parent.slotNum-1].size(); ++i)
		{
		    int j = Mux.descriptions.getIndex(parent.slotNum-1, i);
		    // Indices below 0x40 are channel descriptions placed at row j%3 of group j/3; port
		    // names at 0x80 and above are skipped here.
		    if(j < 0x40)
			data[j%3][(j/3)*4+1] = Mux.descriptions.getName(parent.slotNum-1, i);
		}
	    }
	}
	public boolean isCellEditable(int row, int col)
	{
	    // Only description cells of B1 and B2 rows can be edited; Ch, Strm, TS and every D-row
	    // cell are read-only.
	    if( (col%4 != 1 ) | (row > 1) ) return false;
	    else return true;
	}
	public boolean isReturnToolTip(int col)
	{
	    if( col%4 == parent.colDescription ) return true;
	    return false;
	}
    }

    class Alarm2xe1Model extends InterfaceTableModel
    {
	Alarm2xe1Model()
	{
	    // Rows are Loss U-bus Sync, NT-LT D channel and SES, with one column per port filled by
	    // processAlarms.
	    data = new Object[3][4];
	    columnNames = new String[]{"P1", "P2", "P3", "Description"};
	    for(int i=0; i < 3; ++i)
		data[i][0] = data[i][1] = data[i][2] = "";
	    data[0][3] = "Loss U-bus Sync";
	    data[1][3] = "NT-LT D channel";
	    data[2][3] = "SES";
	}
    }
}
