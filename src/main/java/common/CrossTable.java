/*
 * Lets the user edit a map of cross-connects between streams in two side-by-side tables, each
 * showing the 32 timeslots of one chosen stream. Per-stream arrays are the model: strm/tsSrc hold
 * the source of each timeslot, slots/chans hold the interface board channel attached, and tests
 * hold a test code. setTableValues copies the arrays into a table, and the table model listeners
 * copy edits of columns 2 and 3 back. Popup menus on column 0 attach board channels or tests; on
 * column 1 they pin a range in one table and connect it into the other after checkOverlaping
 * validates it. applyButton_actionPerformed writes every timeslot through Conversions, while
 * notNeedSending and sended track whether the panel differs from what was last sent or loaded.
 */
package common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

/**
 * Index 0 of every two-element array is the left (WEST) table and index 1 the right (EAST) one;
 * code working on one table reaches its partner with index ^ 1.
 */
public class CrossTable
    extends JPanel {
  JPanel northButtonPane;
  JPanel[] tableContainer = new JPanel[2];
  JPanel southButtonPane;

  JButton removeTests = new JButton();
  JButton meas = new JButton();
  Color measColor;
  
  public JComboBox[] jComboBox = new JComboBox[2];
  public JTable[] tables = new JTable[2];

  JLabel jLabel1 = new JLabel();
  JLabel jLabel2 = new JLabel();
  JLabel jLabel3 = new JLabel();
  JLabel jLabel4 = new JLabel();
  
  /**
   * Bounds of the last non-empty row selection and the first selected column of each table; they
   * keep their old values when a selection is cleared.
   */
  int[] selectedMinRow = new int[2];
  int[] selectedMaxRow = new int[2];
  int[] selectedCol = new int[2];
  /**
   * Per stream and timeslot: the 1-based rack slot of the attached interface board (0 for none,
   * otherwise index+1 into Rack.sButton) and that board's channel; autoFillIF writes them.
   */
  public int[][] slots = new int[Mux.maxStreams][32];
  public int[][] chans = new int[Mux.maxStreams][32];
  /**
   * Per stream and timeslot: the 1-based stream feeding this timeslot (0 means unconnected) and
   * its source timeslot; written by loadCfg, by the model listeners from columns 2 and 3, and
   * directly by clearTimeslots.
   */
  int[][] strm = new int[Mux.maxStreams][32];
  int[][] tsSrc = new int[Mux.maxStreams][32];
  /**
   * When cas is true for a stream, timeslot 16 is reserved: it shows CAS and the fill operations
   * skip or reject it. frame makes timeslot 0 show FAS/NFAS.
   */
  public boolean[] cas = new boolean[Mux.maxStreams];
  public boolean[] frame = new boolean[Mux.maxStreams];
  public int[] rmtCtrl = new int[Mux.maxStreams];
  /**
   * 0-based stream index shown by each table, kept in step with its combo box.
   */
  int[] curStrm = new int[2];
  Conversions cnv;

  /**
   * Alternates between yellow and clrCombo2 each time showConnection switches the partner table's
   * stream, so consecutive jumps look different.
   */
  Color clrCombo = Color.YELLOW;
  Color clrCombo2 = Color.getHSBColor(0.22F, 0.5F, 0.9F);
  Color selColorInFocus;
  
  /**
   * True while setTableValues fills cells, so the model listeners store the values without marking
   * the configuration unsent.
   */
  boolean updateValues = false;
  /**
   * Set for a table by Get selected on column 1; any later row or column selection in that table
   * clears it. The partner table's focus handler uses it to enable the Put items.
   */
  boolean[] validSel = new boolean[2];
  /**
   * Set by a combo change; while true, Put interface selection stays disabled.
   */
  boolean streamChanged = false;
  /**
   * True after loadCfg or applyButton_actionPerformed when the arrays match what was last written;
   * edits reset it so meas_actionPerformed sends again.
   */
  boolean notNeedSending = false;
  
  JPopupMenu popupIF;
  JPopupMenu popupCross;
  /**
   * Which table (0 or 1) opened the current popup; both menu listeners act on that table.
   */
  int wherePopup = 0;
  /**
   * Cleared in meas_actionPerformed before a send starts, and set by loadCfg.
   */
  boolean sended = false;
  
  /**
   * Test code per stream and timeslot: 0 none, 1 Loop, 2 Tx Tone, 3 Tx PRBS, 4 Rx PRBS, 5 Tx&Rx
   * PRBS, matching the labels written by updateIFDes.
   */
  byte tests[][] = new byte[Mux.maxStreams][32];
  /**
   * Stream index carrying the PRBS transmitter [0] and receiver [1]; 255 means no such test
   * exists.
   */
  int testStrm[] = {
      255, 255};
  boolean bidir = true;
  
  public CrossTable(Conversions conversions) {
    cnv=conversions;
    // Must be set before createCrossPopupMenu, which adds the one-direction items only when bidir
    // is true; that changes the component indexes later used by the focus handlers.
    bidir = Mux.allowBidir; 
    // A visibleSlot of 0 means no board window is shown.
    Rack.visibleSlot = 0;
    Rack.slotWhereMadeSelection = 0;

    createIFPopupMenu();
    createCrossPopupMenu();

    jComboBox[0] = new JComboBox();
    jComboBox[1] = new JComboBox();

    jLabel1.setText("Destination");
    jLabel2.setText("Source");
    jLabel3.setText("Destination");
    jLabel4.setText("Source");
    removeTests.addActionListener(new CrossTable_removeTests_actionAdapter(this));


    meas.addActionListener(new CrossTable_meas_actionAdapter(this));
    measColor = meas.getBackground();
    
    jComboBox[0].addActionListener(new crossTable_jComboBox1_actionAdapter(this));
    meas.setText("Send (& Measure)");
    removeTests.setText("Remove all tests");
    // On screens under 1024 pixels tall, button margins and row heights are made more compact.
    if (Mux.screenSize.height < 1024) {
        meas.setMargin(new Insets(0,10,0,10));
        removeTests.setMargin(new Insets(0,10,0,10));
      }
    jComboBox[1].addActionListener(new crossTable_jComboBox2_actionAdapter(this));

    northButtonPane=new JPanel();
    northButtonPane.setLayout(new BoxLayout(northButtonPane, BoxLayout.LINE_AXIS));
    northButtonPane.add(jComboBox[0]);
    northButtonPane.add(new JSeparator(SwingConstants.VERTICAL));
    northButtonPane.add(jComboBox[1]);
    northButtonPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

    for (int i = 0; i < 2; i++) {
      tables[i] = new JTable(new CrossTableModel(this));
      if (Mux.screenSize.height < 1024) tables[i].setRowHeight(Mux.fontHeight+3);

      tableContainer[i] = new JPanel();
      tableContainer[i].setLayout(new BorderLayout());
      tableContainer[i].add(tables[i].getTableHeader(), BorderLayout.PAGE_START);
      tableContainer[i].add(tables[i], BorderLayout.CENTER);
      tableContainer[i].setBorder(BorderFactory.createLineBorder(Color.GRAY, 2));
    }

    selColorInFocus=tables[0].getSelectionBackground();

    southButtonPane=new JPanel();
    southButtonPane.setLayout(new BoxLayout(southButtonPane, BoxLayout.LINE_AXIS));
    southButtonPane.add(removeTests);
    southButtonPane.add(new JSeparator(SwingConstants.VERTICAL));
    southButtonPane.add(meas);
    southButtonPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

    this.setLayout(new BorderLayout());
    this.add(northButtonPane, BorderLayout.NORTH);
    this.add(tableContainer[0], BorderLayout.WEST);
    this.add(tableContainer[1], BorderLayout.EAST);
    this.add(southButtonPane, BorderLayout.SOUTH);

    //Set the size of columns
    TableColumn column1 = null;
    TableColumn column2 = null;

    // Combo index i is stream i+1, so a selected index is directly the 0-based stream.
    for (int i = 0; i < Mux.maxStreams; i++) {
      jComboBox[0].addItem("Stream " + (i + 1));
      jComboBox[1].addItem("Stream " + (i + 1));
    }
    // Every stream starts with CAS on, framing off, no interfaces and no tests; strm and tsSrc
    // keep their default zeros.
    for (int j = 0; j < Mux.maxStreams; j++) {
      cas[j] = true;
      frame[j] = false;
      rmtCtrl[j]=0;
      for (int i = 0; i < 32; i++) {
        slots[j][i] = 0;
        chans[j][i] = 0;
        tests[j][i] = 0;
      }
    }
    // Both tables start on stream index 0; the right table is moved to stream 2 at the end of the
    // constructor.
    setTableValues(0, 0);
    setTableValues(1, 0);
    // Columns 0 to 3 hold the description, the selection marker, the source stream and the source
    // timeslot.
    for (int i = 0; i < 4; i++) {
      column1 = tables[0].getColumnModel().getColumn(i);
      column2 = tables[1].getColumnModel().getColumn(i);
      switch (i) {
      case 0:
        column1.setPreferredWidth(120);
        column2.setPreferredWidth(120);
        break;
      case 1:
        column1.setPreferredWidth(25);
        column2.setPreferredWidth(25);
        break;
      case 2:
        column1.setPreferredWidth(35);
        column2.setPreferredWidth(35);
        break;
      case 3:
        column1.setPreferredWidth(25);
        column2.setPreferredWidth(25);
        break;
      }
    }

    //One contiguous range of rows at a time can be selected
    ListSelectionModel[] rowSM = new ListSelectionModel[2];
    ListSelectionModel[] colSM = new ListSelectionModel[2];
    for (int i = 0; i < 2; i++) {
      // Reordering is turned off because the code reads and writes columns by the fixed indexes 0
      // to 3.
      tables[i].getTableHeader().setReorderingAllowed(false);
      // The source stream is edited as 0..maxStreams, with 0 meaning unconnected; the source
      // timeslot is edited as 0..31.
      tables[i].getColumnModel().getColumn(2).setCellEditor(new IntegerEditor(0, Mux.
          maxStreams));
      tables[i].getColumnModel().getColumn(3).setCellEditor(new IntegerEditor(0, 31));
      // Single-interval selection keeps every selection a contiguous range of timeslots, which
      // selectedMinRow and selectedMaxRow describe.
      tables[i].setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
      rowSM[i] = tables[i].getSelectionModel();
      colSM[i] = tables[i].getColumnModel().getSelectionModel();
      tables[i].setCellSelectionEnabled(true);
      tables[i].setColumnSelectionAllowed(true);
      tables[i].getColumnModel().getColumn(0).setCellRenderer(new InterfaceRender(this));
      tables[i].getColumnModel().getColumn(1).setCellRenderer(new GetSelectedRender());
      tables[i].getColumnModel().getColumn(2).setCellRenderer(new ColorRenderer(this, true));
      tables[i].getColumnModel().getColumn(3).setCellRenderer(new ColorRenderer(this, true));
    }
////////////////////////////////////////////////////////////////////////////
////////////////LISTENERS///////////////////////////////////////////////////
///////////////////////////////////////////////////////////////////////////
    tables[0].addFocusListener(new FocusListener() {
      public void focusGained(FocusEvent e) {
        AnyBoard.dsplStrms=true;
        selectedMinRow[0] = tables[0].getSelectedRow();
        selectedCol[0] = tables[0].getSelectedColumn();
        jComboBox[0].setBackground(Color.WHITE);
        tables[0].setSelectionBackground(selColorInFocus);
        showInterfaces(0);
        disableIFPopupItems(curStrm[0]);
        ((JMenuItem) popupCross.getComponent(1)).setEnabled(validSel[1]);
        if (bidir)
          ((JMenuItem) popupCross.getComponent(2)).setEnabled(validSel[1]);
      }

      public void focusLost(FocusEvent e) {
        jComboBox[0].setBackground(Color.YELLOW);
        tables[0].setSelectionBackground(Color.GRAY);
      }
    });
    tables[1].addFocusListener(new FocusListener() {
      public void focusGained(FocusEvent e) {
        AnyBoard.dsplStrms=true;
        selectedMinRow[1] = tables[1].getSelectedRow();
        selectedCol[1] = tables[1].getSelectedColumn();
        jComboBox[1].setBackground(Color.WHITE);
        tables[1].setSelectionBackground(selColorInFocus);
        showInterfaces(1);
        disableIFPopupItems(curStrm[1]);
        ((JMenuItem) popupCross.getComponent(1)).setEnabled(validSel[0]);
        if (bidir)
          ((JMenuItem) popupCross.getComponent(2)).setEnabled(validSel[0]);
      }

      public void focusLost(FocusEvent e) {
        jComboBox[1].setBackground(Color.YELLOW);
        tables[1].setSelectionBackground(Color.GRAY);
      }
    });
    // Ignores intermediate drag events. A new non-empty selection drops this table's Get selected
    // mark, then the connection and interface of its first row are shown.
    rowSM[0].addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting())return;
        ListSelectionModel lsm = (ListSelectionModel) e.getSource();
        if (!lsm.isSelectionEmpty()) {
          selectedMinRow[0] = lsm.getMinSelectionIndex();
          selectedMaxRow[0] = lsm.getMaxSelectionIndex();
          validSel[0] = false;
        }
        showConnection(0);
        showInterfaces(0);
      }
    });
    // Column changes are handled the same way; selectedCol takes the first selected column.
    colSM[0].addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) return;
        ListSelectionModel lsm = (ListSelectionModel) e.getSource();
        if (!lsm.isSelectionEmpty()) {
          selectedCol[0] = lsm.getMinSelectionIndex();
          validSel[0] = false;
        }
        showConnection(0);
        showInterfaces(0);
      }
    });
    rowSM[1].addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) return;
        ListSelectionModel lsm = (ListSelectionModel) e.getSource();
        if (!lsm.isSelectionEmpty()) {
          selectedMinRow[1] = lsm.getMinSelectionIndex();
          selectedMaxRow[1] = lsm.getMaxSelectionIndex();
          validSel[1] = false;
        }
        showConnection(1);
        showInterfaces(1);
      }
    });
    colSM[1].addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) return;
        ListSelectionModel lsm = (ListSelectionModel) e.getSource();
        if (!lsm.isSelectionEmpty()) {
          selectedCol[1] = lsm.getMinSelectionIndex();
          validSel[1] = false;
        }
        showConnection(1);
        showInterfaces(1);
      }
    });
    // Copies edits of columns 2 and 3 back into strm and tsSrc for the stream this table shows;
    // for an Integer cell, hashCode is its int value. While updateValues is set, notNeedSending is
    // left unchanged.
    tables[0].getModel().addTableModelListener(new TableModelListener() {
      public void tableChanged(TableModelEvent e) {
        if (e.getType() == TableModelEvent.UPDATE) {
          int j = e.getColumn();
          int i = e.getFirstRow();
          switch (j) {
          case 2:
            strm[curStrm[0]][i] = tables[0].getValueAt(i, j).hashCode();
            if (!updateValues)
              notNeedSending=false;
            break;
          case 3:
            tsSrc[curStrm[0]][i] = tables[0].getValueAt(i, j).hashCode();
            if (!updateValues)
              notNeedSending=false;
            break;
          }
        }
      }
    });
    tables[1].getModel().addTableModelListener(new TableModelListener() {
      public void tableChanged(TableModelEvent e) {
        if (e.getType() == TableModelEvent.UPDATE) {
          int j = e.getColumn();
          int i = e.getFirstRow();
          switch (j) {
          case 2:
            strm[curStrm[1]][i] = tables[1].getValueAt(i, j).hashCode();
            if (!updateValues)
              notNeedSending=false;
            break;
          case 3:
            tsSrc[curStrm[1]][i] = tables[1].getValueAt(i, j).hashCode();
            if (!updateValues)
              notNeedSending=false;
            break;
          }
        }
      }
    });
    // The popup trigger is tested on both press and release because platforms differ on which
    // event carries it. The menu follows the last selected column, not the clicked cell: column 0
    // gets the interface menu, column 1 the cross-connect menu, and other columns none.
    tables[1].addMouseListener(new MouseListener() {
      public void mouseClicked(MouseEvent e) {}

      public void mouseEntered(MouseEvent e) {}

      public void mouseExited(MouseEvent e) {}

      public void mousePressed(MouseEvent e) {
        maybeShowPopup(e);
      }

      public void mouseReleased(MouseEvent e) {
        maybeShowPopup(e);
      }

      private void maybeShowPopup(MouseEvent e) {
        if(e.isPopupTrigger()) {
          wherePopup=1;
          if (selectedCol[wherePopup] == 0) {
            popupIF.show(e.getComponent(),
                       e.getX(),e.getY());
          }
          if (selectedCol[wherePopup] == 1) {
            popupCross.show(e.getComponent(),
                       e.getX(),e.getY());
          }
        }
      }
    });
    tables[0].addMouseListener(new MouseListener() {
      public void mouseClicked(MouseEvent e) {}

      public void mouseEntered(MouseEvent e) {}

      public void mouseExited(MouseEvent e) {}

      public void mousePressed(MouseEvent e) {
        maybeShowPopup(e);
      }

      public void mouseReleased(MouseEvent e) {
        maybeShowPopup(e);
      }

      private void maybeShowPopup(MouseEvent e) {
        
        if(e.isPopupTrigger()) {
          wherePopup=0;
          if (selectedCol[wherePopup] == 0) {
            popupIF.show(e.getComponent(),
                       e.getX(),e.getY());
          }
          if (selectedCol[wherePopup] == 1) {
            popupCross.show(e.getComponent(),
                       e.getX(),e.getY());
          }
        }
      }
    });
    // Shows stream 2 in the right table; setSelectedIndex(1) needs at least two combo items, so
    // Mux.maxStreams must be at least 2.
    jComboBox[1].setSelectedIndex(1);
  }

  /**
   * Mirrors the first selected row of a focused table onto the rack. If that timeslot has an
   * interface board, the board's window replaces any other board window and the board selects the
   * mapped channel. For a timeslot without an interface, the shown board loses its selection
   * unless that selection is marked valid. Selecting column 0 also clears the partner table's
   * selection.
   */
  private void showInterfaces(int src) {
    int dest=src^1;
    if (Mux.hideIF) return;
    if (tables[src].isFocusOwner()) {
      if (selectedCol[src] == 0) {
        clearSel(dest);
      }
      if (selectedCol[src] == 1 | selectedCol[src] == 0) {
        if (slots[curStrm[src]][selectedMinRow[src]] != 0) {
        // Hides a different board's window and restores its button colour, so only one board is
        // shown at a time.
        if (Rack.visibleSlot != slots[curStrm[src]][selectedMinRow[src]] &&
            Rack.visibleSlot != 0) {
          JInternalFrame curIfBoardDisplaied =
              Rack.sButton[Rack.visibleSlot - 1].boardFrame;
          curIfBoardDisplaied.setVisible(false);
          Rack.sButton[Rack.visibleSlot - 1].setBackground(Rack.idleColors[Rack.visibleSlot - 1]);
          Rack.visibleSlot = 0;
        }
        // visibleSlot is 1-based, so sButton is indexed with visibleSlot - 1; focus is handed back
        // to the table afterwards.
        if (Rack.visibleSlot == 0) { //No board is displayed
          AnyBoard.dsplStrms=false;
          Rack.visibleSlot = slots[curStrm[src]][selectedMinRow[src]];
          Rack.sButton[Rack.visibleSlot - 1].boardFrame.setVisible(true);
          Rack.setBoardsPos(Rack.visibleSlot);
          Rack.sButton[Rack.visibleSlot - 1].setBackground(Color.CYAN);
          Mux.crossTable.tables[src].requestFocus();
        }
        AnyBoard curIfBoard = Rack.sButton[Rack.visibleSlot - 1].anyBoard;
        curIfBoard.changeSelection(chans[curStrm[src]][selectedMinRow[src]]);
      } else {
        if (Rack.visibleSlot != 0) {
          if (!Rack.sButton[Rack.visibleSlot - 1].anyBoard.validSel)
            Rack.sButton[Rack.visibleSlot - 1].anyBoard.clearSelection();
        }
      }
      }
    }
  }

  /**
   * Moves the selection to column 0 of the row only while the table is not focused, leaving a
   * focused table's selection alone.
   */
  public void showConnectionFromIF(int src, int row) {
    if (!tables[src].isFocusOwner())
      tables[src].changeSelection(row, 0, false, false);
  }

  /**
   * When a focused table's selection is in column 1, follows the connection of its first row into
   * the partner table. Example: row 5 of table 0 holds stream 3, timeslot 7; js becomes index 2,
   * table 1 is switched to stream index 2 if needed, and its row 7, column 1 is selected.
   */
  private void showConnection(int src) {
    if (tables[src].isFocusOwner()) {
      int js,jt;
      int dest=src^1;
      if (selectedCol[src] == 1) {
        // A Get selected range pinned in the partner table survives; otherwise the partner's
        // selection is cleared.
        if (!validSel[dest])
          clearSel(dest);
        // Column 2 is 1-based, and 0 means the row has no source, so nothing is followed.
        js=tables[src].getValueAt(selectedMinRow[src], 2).hashCode();
        if( js != 0 ) {
          js--;
          jt=tables[src].getValueAt(selectedMinRow[src], 3).hashCode();
            if (js != curStrm[dest]) {
              // Flips the partner combo's background colour to mark that its stream changed.
              if (src==0) {
                if (clrCombo == clrCombo2) {
                  jComboBox[1].setBackground(Color.YELLOW);
                  clrCombo=Color.YELLOW;
                }else {
                  jComboBox[1].setBackground(clrCombo2);
                  clrCombo=clrCombo2;
                }
                jComboBox[1].setSelectedIndex(js);
              }
              else  {
                if (clrCombo == clrCombo2) {
                  jComboBox[0].setBackground(Color.YELLOW);
                  clrCombo=Color.YELLOW;
                }else {
                  jComboBox[0].setBackground(clrCombo2);
                  clrCombo=clrCombo2;
                }
                jComboBox[0].setSelectedIndex(js);
              }
              // Reloads both tables from the arrays after the stream switch.
              setTableValues(dest, js);
              setTableValues(src, curStrm[src]);
            }
            tables[dest].changeSelection(jt,1,false,false);
        }
      }
    }
  }

  /**
   * Builds the column 0 menu. IFItemListener picks actions by mnemonic, and disableIFPopupItems
   * addresses items by component index: 0 Put interface selection, 1-2 separators, 3 Loop, 4 Tx
   * Tone, 5 Tx PRBS, 6 Rx PRBS, 7 Tx&Rx PRBS, 8 Remove selected tests. Adding or moving items
   * shifts those indexes.
   */
  public void createIFPopupMenu() {
    JMenuItem menuItem;

    //Create the popup menu with interface tests
    popupIF = new JPopupMenu();
    menuItem = new JMenuItem("Put interface selection",
                             KeyEvent.VK_1);
    menuItem.addActionListener(new IFItemListener());
    popupIF.add(menuItem);

    popupIF.addSeparator();
    popupIF.addSeparator();
    
    menuItem = new JMenuItem("Loop",
                             KeyEvent.VK_2);
    menuItem.addActionListener(new IFItemListener());
    popupIF.add(menuItem);
    menuItem = new JMenuItem("Tx Tone",
                             KeyEvent.VK_3);
    menuItem.addActionListener(new IFItemListener());
    popupIF.add(menuItem);
    menuItem = new JMenuItem("Tx PRBS",
                             KeyEvent.VK_4);
    menuItem.addActionListener(new IFItemListener());
    popupIF.add(menuItem);
    menuItem = new JMenuItem("Rx PRBS",
                             KeyEvent.VK_5);
    menuItem.addActionListener(new IFItemListener());
    popupIF.add(menuItem);
    menuItem = new JMenuItem("Tx&Rx PRBS",
                             KeyEvent.VK_6);
    menuItem.addActionListener(new IFItemListener());
    popupIF.add(menuItem);
    menuItem = new JMenuItem("Remove selected tests",
                             KeyEvent.VK_7);
    menuItem.addActionListener(new IFItemListener());
    popupIF.add(menuItem);
    popupIF.addSeparator();
    popupIF.addSeparator();
    // Cancel has no listener; choosing it only closes the menu.
    menuItem = new JMenuItem("Cancel",
                             KeyEvent.VK_8);
    popupIF.add(menuItem);
  }

  /**
   * Applies the chosen column 0 action to the selected rows of the table that opened the popup.
   * Mnemonics are compared with '1'..'8' because KeyEvent.VK_1..VK_8 equal those character codes.
   */
  class IFItemListener
      implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
      // testType stays 0 for Put interface selection and Remove selected tests, so their rows get
      // the board descriptions back.
      byte testType = 0;
      String st;
      int mn = ((JMenuItem) e.getSource()).getMnemonic();
      st = ((JMenuItem) e.getSource()).getText();
      if (mn == '1') {
        autoFillIF(wherePopup);
      }
      if (mn == '2') {
        testType = 1;
        meas.setBackground(Color.GREEN);
      }
      if (mn == '3') {
        testType = 2;
        meas.setBackground(Color.GREEN);
      }
      if (mn == '4') {
        // Tx PRBS binds the transmitter to the stream shown here; Rx PRBS below does the same for
        // the receiver, and Tx&Rx for both.
        testStrm[0] = curStrm[wherePopup];
        testType = 3;
        meas.setBackground(Color.GREEN);
      }
      if (mn == '5') {
        testStrm[1] = curStrm[wherePopup];
        testType = 4;
        meas.setBackground(Color.GREEN);
      }
      if (mn == '6') {
        testStrm[0] = curStrm[wherePopup];
        testStrm[1] = curStrm[wherePopup];
        testType = 5;
        meas.setBackground(Color.GREEN);
      }
      if (mn == '7') {
        meas.setBackground(Color.GREEN);
      }
      // Walks every row of the selected range in the popup's table.
      for (int i = selectedMinRow[wherePopup]; i <=
             selectedMaxRow[wherePopup]; i++) {
        // Timeslot 16 of a CAS stream never gets a test or a new description.
        if (i == 16 && cas[curStrm[wherePopup]]) continue;
        // A test writes its menu text as the row description; otherwise the row shows the board
        // description of the mapped channel, or stays empty.
        if (testType != 0) {
          tables[wherePopup].setValueAt(st, i, 0);

        } else {
          if (slots[curStrm[wherePopup]][i] > 0) {
            AnyBoard curIfBoard = Rack.sButton[slots[curStrm[wherePopup]][i] -
                1].anyBoard;
            if (curIfBoard == null)
              st = "";
            else
              st = curIfBoard.getIFDescription(chans[curStrm[wherePopup]][i]);
          }
          else
            st = "";
          tables[wherePopup].setValueAt(st, i, 0);
        }
        // Every processed row has its test code replaced by testType, so a 0 clears any earlier
        // test on that row.
        tests[curStrm[wherePopup]][i] = testType;
        notNeedSending = false;
      }
      // Rescans all tests. If no Tx (3 or 5) or Rx (4 or 5) PRBS test remains anywhere, the
      // matching testStrm entry is reset to 255, which re-enables that PRBS item in every stream.
      boolean tx=true, rx=true;
      for (int j=0; j < Mux.maxStreams; j++) {
        for (int i=0; i<32; i++) {
          if (tests[j][i]==3 || tests[j][i]==5) tx=false;
          if (tests[j][i]==4 || tests[j][i]==5) rx=false;
        }
      }
      if (tx) testStrm[0] = 255;
      if (rx) testStrm[1] = 255;
    }
  }

  /**
   * Put interface selection is enabled only when the shown board is the one where a selection was
   * made, that board reports a valid selection, and no stream switch is flagged. The Tx and Rx
   * PRBS items are enabled only if no such test exists or it lives in curStrm, which keeps each
   * PRBS direction in one stream; Tx&Rx needs both. The parameter hides the field of the same
   * name.
   */
  void disableIFPopupItems(int curStrm) {
    AnyBoard curIfBoard;
    boolean fl, tx, rx;
    if (Rack.visibleSlot != 0 && Rack.visibleSlot == Rack.slotWhereMadeSelection) {
      curIfBoard = Rack.sButton[Rack.slotWhereMadeSelection - 1].anyBoard;
      if (curIfBoard == null) fl = false;
      else
        fl = curIfBoard.validSel;
    } else
      fl = false;
    ((JMenuItem) popupIF.getComponent(0)).setEnabled(fl & !streamChanged);
    tx = false;
    rx = false;
    if (testStrm[0] == curStrm || testStrm[0] == 255) tx = true;
    if (testStrm[1] == curStrm || testStrm[1] == 255) rx = true;
    ((JMenuItem) popupIF.getComponent(5)).setEnabled(tx);
    ((JMenuItem) popupIF.getComponent(6)).setEnabled(rx);
    ((JMenuItem) popupIF.getComponent(7)).setEnabled(tx & rx);
  }

  /**
   * Builds the column 1 menu. With bidir it holds Get, Put, Put one direction, Clear and Clear one
   * direction; without it, Get, Put and Clear. The focus handlers rely on Put being component 1
   * and the one-direction Put being component 2.
   */
  public void createCrossPopupMenu() {
    JMenuItem menuItem;
    popupCross = new JPopupMenu();    
    menuItem = new JMenuItem("Get selected",
                             KeyEvent.VK_1);
    menuItem.addActionListener(new CrossItemListener());
    popupCross.add(menuItem);
    menuItem = new JMenuItem("Put selection",
                             KeyEvent.VK_2);
    menuItem.addActionListener(new CrossItemListener());
    popupCross.add(menuItem);
    if (bidir) {
      menuItem = new JMenuItem("Put selection - one direction",
                               KeyEvent.VK_5);
      menuItem.addActionListener(new CrossItemListener());
      popupCross.add(menuItem);
    }
    menuItem = new JMenuItem("Clear selected",
                             KeyEvent.VK_3);
    menuItem.addActionListener(new CrossItemListener());
    popupCross.add(menuItem);
    if (bidir) {
      menuItem = new JMenuItem("Clear selected - one direction",
                               KeyEvent.VK_6);
      menuItem.addActionListener(new CrossItemListener());
      popupCross.add(menuItem);
    }
    popupCross.addSeparator();
    popupCross.addSeparator();
    menuItem = new JMenuItem("Cancel",KeyEvent.VK_4);
    popupCross.add(menuItem);
  }

  /**
   * Handles column 1 actions. Get selected (1) pins the selection of the popup's table. Put (2, or
   * 5 for one direction) connects the other table's pinned range into this table, starting at its
   * first selected row. Clear (3, or 6 for one direction) removes the connections of the selected
   * rows.
   */
  class CrossItemListener
      implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
      int wherePopupOpposite=wherePopup^1;
      int mn = ((JMenuItem) e.getSource()).getMnemonic();
      if (mn == '1') {
        if (selectedCol[wherePopup] == 1 )
        validSel[wherePopup] =true;
      }
      if (mn == '2') {
      // The put range has the length of the pinned range. Example: pinned rows 10..14 (span 4) put
      // at row 28 gives 32, which is refused because it would pass timeslot 31.
      if ((selectedMinRow[wherePopup]+
           (selectedMaxRow[wherePopupOpposite]-
            selectedMinRow[wherePopupOpposite]))<32) {
        // The pinned table is the source and this table the destination; true also writes the
        // reverse direction.
        if (checkOverlaping(wherePopupOpposite, true)) {
            autoFillTable(wherePopupOpposite, true);

            meas.setBackground(Color.GREEN);
          }
      }
      else { 
        JOptionPane.showMessageDialog(Mux.mainFrame,"Operation exceeds timeslot 31 in Stream "+
                                (curStrm[wherePopup]+1));
      }
      }
      if (mn == '5') {
      if ((selectedMinRow[wherePopup]+
           (selectedMaxRow[wherePopupOpposite]-
            selectedMinRow[wherePopupOpposite]))<32) {
      
        if (checkOverlaping(wherePopupOpposite, false)) {
            autoFillTable(wherePopupOpposite, false);

            meas.setBackground(Color.GREEN);
          }
      }
      else { 
        JOptionPane.showMessageDialog(Mux.mainFrame,"Operation exceeds timeslot 31 in Stream "+
                                (curStrm[wherePopup]+1));
      }

      }
      if (mn == '3') {
        clearTimeslots(wherePopup, true);

        meas.setBackground(Color.GREEN);
      }
      if (mn == '6') {
        clearTimeslots(wherePopup, false);
        meas.setBackground(Color.GREEN);
      }
    }
  }

  /**
   * A combo selection shows the new stream in its table, clears that table's selection and flags
   * the stream change.
   */
  public void jComboBox1_actionPerformed(ActionEvent e) {
    streamChanged = true;
    curStrm[0] = jComboBox[0].getSelectedIndex();
    setTableValues(0, curStrm[0]);
    clearSel(0);
  }
  
  public void jComboBox2_actionPerformed(ActionEvent e) {
    streamChanged = true;
    curStrm[1] = jComboBox[1].getSelectedIndex();
    setTableValues(1, curStrm[1]);
    clearSel(1);
  }
  
  // Methods displayig data in tables 
  public void setTableValues(int tbl, int stream) {
    updateValues = true;
    for (int i = 0; i < 32; i++) {
      tables[tbl].setValueAt(strm[stream][i], i,
                             2);
      tables[tbl].setValueAt(tsSrc[stream][i], i, 3);
    }
    updateIFDescriptions();
    updateValues = false;
  }
  // Method for checking if there are free timeslots for crossconnect
  public boolean checkOverlaping(int src, boolean bidir) {
    int dest=src^1;
    if (!cas[curStrm[src]] || !cas[curStrm[dest]] ||
        selectedMinRow[src] != selectedMinRow[dest])
      if (cas[curStrm[src]] && selectedMinRow[src] <= 16 &&
          selectedMaxRow[src] >= 16) {
        JOptionPane.showMessageDialog(Mux.mainFrame,
              "Timeslot 16 in Stream " + (curStrm[src] + 1) + " is reserved");
        return false;
      }
      else if (cas[curStrm[dest]] && selectedMinRow[dest] <= 16 &&
               selectedMinRow[dest] + selectedMaxRow[src] -
               selectedMinRow[src] >= 16) {
        JOptionPane.showMessageDialog(Mux.mainFrame,
              "Timeslot 16 in Stream " + (curStrm[dest] + 1) + " is reserved");
        return false;
      }
    // Each destination row must be free (column 2 zero). The timeslot 0 rules compare only the
    // start rows: if one range starts at 0, the other must too.
    for (int i = selectedMinRow[src]; i <= selectedMaxRow[src]; i++) {
      if (tables[dest].getValueAt(selectedMinRow[dest] +
                                  (i - selectedMinRow[src]), 2).hashCode()
          !=
          0) {
        JOptionPane.showMessageDialog(Mux.mainFrame,
                                      "Timeslot overlaping in Stream " +
                                      (curStrm[dest] + 1) +
                                      ". Clear unused timeslots");
        return false;
      }
      if (selectedMinRow[src] == 0 && selectedMinRow[dest] != 0) {
        JOptionPane.showMessageDialog(Mux.mainFrame,
              "Timeslot 0 in Stream " + (curStrm[src] + 1) + " can be connected only to other TS 0");
        return false;
      }
      if (selectedMinRow[src] != 0 && selectedMinRow[dest] == 0) {
        JOptionPane.showMessageDialog(Mux.mainFrame,
              "Timeslot 0 in Stream " + (curStrm[dest] + 1) + " can be connected only to other TS 0");
        return false;
      }
      // A two-way put also needs the source rows free, since it writes their reverse entries.
      if (bidir)
        if (tables[src].getValueAt(i, 2).hashCode() != 0) {
          JOptionPane.showMessageDialog(Mux.mainFrame,
                                      "Timeslot overlaping in Stream " +
                                      (curStrm[src] + 1) +
                                      ". Clear unused timeslots");
          return false;
        }

    }
    return true;
  }

  /**
   * For a timeslot with a source, gives each end's board the other end's description, prefixed
   * with a backtick. Nothing is written unless both timeslots have an interface board.
   */
  public void putIFdescription(int srcStrm, int srcTS) {
    int destStrm, destTS;
    String des;
    int slotSrc, slotDest;
    if (strm[srcStrm][srcTS] > 0) {
      // strm is 1-based, so 1 is subtracted to get the array index.
      destStrm = strm[srcStrm][srcTS] - 1;
      destTS = tsSrc[srcStrm][srcTS];
      slotSrc = slots[srcStrm][srcTS];
      slotDest = slots[destStrm][destTS];
      if ((slotSrc != 0) & (slotDest != 0)) {
        AnyBoard curIfBoardSrc = Rack.sButton[slotSrc - 1].anyBoard;
        AnyBoard curIfBoardDest = Rack.sButton[slotDest - 1].anyBoard;
        // Put description to source and destination timeslot
        des =
            "`" +
            curIfBoardDest.getIFDescription(chans[destStrm][destTS]);
        curIfBoardSrc.changeDescription(chans[srcStrm][srcTS], des);
        des = "`" + curIfBoardSrc.getIFDescription(chans[srcStrm][srcTS]);
        curIfBoardDest.changeDescription(chans[destStrm][destTS], des);
      }
    }
  }

  // Method for assigning free timeslots
  public void autoFillTable(int src, boolean bidir) {
    int minRowSrc, maxRowSrc, minRowDest;
    int dest=src^1;
    minRowSrc = selectedMinRow[src];
    maxRowSrc = selectedMaxRow[src];
    minRowDest = selectedMinRow[dest];

    for (int i = minRowSrc; i <= maxRowSrc; i++) {
      if (!cas[curStrm[dest]] || minRowDest+(i - minRowSrc) != 16) {

      tables[dest].setValueAt(i,
                              minRowDest +
                              (i - minRowSrc), 3);

      tables[dest].setValueAt(curStrm[src] + 1,
                              minRowDest + (i - minRowSrc), 2);


      }
      // Extends the destination selection over each row, including skipped ones.
      tables[dest].changeSelection(minRowDest + (i - minRowSrc), 1, false, true);
      // The reverse entry and the exchanged descriptions are written only for a two-way put, once
      // both cells of the source row are set.
      if (bidir) {
        if (!cas[curStrm[src]] || i != 16) {
        tables[src].setValueAt(minRowDest +
                               (i - minRowSrc), i, 3);
        tables[src].setValueAt(curStrm[dest] + 1, i, 2);

        putIFdescription(curStrm[src], i);
        }
      }
    }
    tables[src].changeSelection(maxRowSrc, 1, false, true);
  }

  /**
   * Checks placing range+1 board channels into dest, starting at its first selected row. It
   * refuses timeslot 16 of a CAS stream, timeslot 0, any row past 31, and any of those channels
   * already mapped to a timeslot of any stream. Example: start 29 with range 3 ends at 32 and is
   * refused.
   */
  public boolean checkIFOverlaping(int dest, AnyBoard curIfBoard, int range) {
    int minRowDest, brdCh;
    minRowDest = selectedMinRow[dest];
    if (cas[curStrm[dest]] && minRowDest <= 16 &&
          minRowDest + range >= 16) {
        JOptionPane.showMessageDialog(Mux.mainFrame,
              "Timeslot 16 in Stream " + (curStrm[dest] + 1) + " is reserved");
        return false;
      }
    if (minRowDest == 0) {
      JOptionPane.showMessageDialog(Mux.mainFrame,
              "Timeslot 0 in Stream " + (curStrm[dest] + 1) + " is reserved");
        return false;
    }
    if (minRowDest + range > 31) {
        JOptionPane.showMessageDialog(Mux.mainFrame,
                                      "Operation exceeds timeslot 31 in Stream " +
                                      (curStrm[dest] + 1));
        return false;
    }
    
    // Check if time slots are available
    for (int i = 0; i <= range; i++) {
      brdCh = curIfBoard.getIfBoardChannel(i);
      for (int j = 0; j < 32; j++) {
        for (int s = 0; s < Mux.maxStreams; s++)
          if (slots[s][j] == curIfBoard.slotNum &
              chans[s][j] == brdCh) {
            JOptionPane.showMessageDialog(Mux.mainFrame,
                                          "Time Slot " + j + " in Stream " +
                                          (s + 1) +
                                          " is already assigned");
            return false;
          }
      }
    }
    return true;
  }
  
  /**
   * Maps the channels selected on the shown Board4M into consecutive timeslots of the table's
   * stream, starting at its first selected row, and tells the board each channel's 1-based stream
   * and timeslot. It returns without change unless the shown board is where the selection was
   * made, is a Board4M and has a non-negative range. Example: range 2 at row 5 maps channel
   * indexes 0, 1 and 2 to timeslots 5, 6 and 7.
   */
  public void autoFillIF(int dest) {
    AnyBoard curIfBoard;
    int range;
    int minRowDest, brdCh;

    if (Rack.visibleSlot != 0 && Rack.visibleSlot == Rack.slotWhereMadeSelection) {
      curIfBoard = Rack.sButton[Rack.slotWhereMadeSelection - 1].anyBoard;
      if (curIfBoard == null) return;
      if (!(curIfBoard instanceof Board4M)) return;
      range = ((Board4M) curIfBoard).getSelectedRange();
      if (range < 0) return;

      if (checkIFOverlaping(dest, curIfBoard, range)) {
        AnyBoard.needCheck=false;
        Mux.rack.changeSendButtonsColor(Color.GREEN);
        minRowDest=selectedMinRow[dest];
        for (int i = 0; i <= range; i++) {

          brdCh = curIfBoard.getIfBoardChannel(i);
          slots[curStrm[dest]][minRowDest + i] = curIfBoard.slotNum;
          chans[curStrm[dest]][minRowDest + i] = brdCh;

          ((Board4M) curIfBoard).setFromCross(brdCh, curStrm[dest] + 1, minRowDest + i);
        }
        tables[dest].changeSelection(minRowDest+ range, 1, false, true);
        ((Board4M) curIfBoard).finalSettings();
        curIfBoard.trackDescriptions();
      }
    }
  }

  /**
   * Blanks the descriptions on both boards of a connected timeslot; like putIFdescription, it acts
   * only when both ends have an interface.
   */
  public void clearIFdescription(int srcStrm, int srcTS) {
    int destStrm, destTS;
    int slotSrc, slotDest;
    if (strm[srcStrm][srcTS] > 0) {
      destStrm = strm[srcStrm][srcTS] - 1;
      destTS = tsSrc[srcStrm][srcTS];
      slotSrc = slots[srcStrm][srcTS];
      slotDest = slots[destStrm][destTS];
      if ((slotSrc != 0) & (slotDest != 0)) {
        AnyBoard curIfBoardSrc = Rack.sButton[slotSrc - 1].anyBoard;
        AnyBoard curIfBoardDest = Rack.sButton[slotDest - 1].anyBoard;
        curIfBoardSrc.changeDescription(chans[srcStrm][srcTS], "");
        curIfBoardDest.
            changeDescription(chans[destStrm][destTS],
                              "");
      }
    }
  }

  /**
   * Clears columns 2 and 3 of every selected row of src. A two-way clear also empties each
   * connected row's partner entry at its source stream and timeslot. When the partner table shows
   * that stream, the clear goes through the table so its listener updates the arrays; otherwise
   * strm/tsSrc are zeroed directly, and notNeedSending is reset by hand there.
   */
  public void clearTimeslots(int src, boolean bidir) {
    int dest=src^1;
    int minRowDest, maxRowDest;
    int js, jt;
    minRowDest = selectedMinRow[src];
    maxRowDest = selectedMaxRow[src];

    for (int i = minRowDest; i <= maxRowDest; i++) {
      if (bidir) {
        js = tables[src].getValueAt(i, 2).hashCode();
        if (js != 0) {
          jt = tables[src].getValueAt(i, 3).hashCode();
          // Descriptions are cleared first, because clearIFdescription reads the partner's
          // strm/tsSrc entry, which is zeroed next.
          clearIFdescription(js - 1, jt);
          if (curStrm[dest] == js - 1) {
            tables[dest].setValueAt(0, jt, 2);
            tables[dest].setValueAt(0, jt, 3);
            tables[dest].changeSelection(jt, 2, false, true);

          }
          else {
            strm[js - 1][jt] = 0;
            tsSrc[js - 1][jt] = 0;
            notNeedSending=false;
          }
        }
      }
      tables[src].setValueAt(0, i, 2);
      tables[src].setValueAt(0, i, 3);
      tables[src].changeSelection(i, 2, false, true);
    }
  }

  /**
   * Reloads both tables from the arrays for the streams they currently show.
   */
  public void bidirCfg() {

    setTableValues(0, curStrm[0]);
    setTableValues(1, curStrm[1]);
  }

  /**
   * Rebuilds the arrays from the stored configuration. Each value packs the source timeslot in
   * bits 0-7, the 1-based source stream in bits 8-15 and the test code in bits 16-23. Example:
   * 0x030205 gives test 3 (Tx PRBS), stream 2, timeslot 5. testStrm ends up naming the last stream
   * found with a Tx or an Rx PRBS test.
   */
  public void loadCfg() {
    int i, j,c;
    testStrm[0]=255;
    testStrm[1]=255;
    for (i = 0; i < Mux.maxStreams; i++) {
      for (j = 0; j < 32; j++) {
        c=cnv.getCfgSrc((short) (i + 1), (short) j);
        strm[i][j]=(c>>8)&0xff;
        tsSrc[i][j]=(c)&0xff;
        tests[i][j]=(byte)((c>>16)&0xff);
        if (tests[i][j] == 3 || tests[i][j] == 5 ) testStrm[0]=i;
        if (tests[i][j] == 4 || tests[i][j] == 5 ) testStrm[1]=i;
      }
    }
    bidirCfg();
    updateIFDescriptions();
    // The panel now matches the stored configuration, so meas_actionPerformed does not send it
    // again.
    notNeedSending=true;
    sended=true;
  }
  
  /**
   * Counts timeslots with an Rx PRBS test (4 or 5) across all streams and points testStrm[1] at
   * the last stream holding one; with none, it returns 0 and leaves testStrm[1] unchanged.
   */
  public int getN64() {
    int i, j, s=0;
    for (i = 0; i < Mux.maxStreams; i++) {
      for (j = 0; j < 32; j++) {
        if (tests[i][j] == 4 || tests[i][j] == 5 ) {
          testStrm[1]=i;
          s++;
        }
      }
    }
    return s;
  }
  
  /**
   * Switches a table to a stream from outside the panel; it does nothing if the table already
   * shows that stream.
   */
  public void displayStream(int table, int strm) {
    if (curStrm[table] == strm) return;
    curStrm[table]=strm;
    jComboBox[table].setSelectedIndex( curStrm[table]);
    setTableValues(table, curStrm[table]);
    clearSel(table);
  }

  public void clearSel(int i) {
    tables[i].clearSelection();
  }

  /**
   * Fills column 0 of each timeslot by priority: CAS for timeslot 16 of a CAS stream, FAS/NFAS for
   * timeslot 0 of a framed stream, then the test name, then the mapped board's description, else
   * empty.
   */
  void updateIFDes(int tbl) {
    String st = "";
    for (int i = 0; i < 32; i++) {
        if (i == 16 && cas[curStrm[tbl]]) st = "CAS";
        else if (i == 0 && frame[curStrm[tbl]]) st = "FAS/NFAS";
        else
          if (tests[curStrm[tbl]][i] != 0) {
            switch(tests[curStrm[tbl]][i]) {
              case 1:
                st = "Loop";
                break;
              case 2:
                st = "Tx Tone";
                break;
              case 3:
                st = "Tx PRBS";
                break;
              case 4:
                st = "Rx PRBS";
                break;
              case 5:
                st = "Tx&Rx PRBS";
                break;
            }
          }
          else
            if (slots[curStrm[tbl]][i] == 0) {
                st = "";
            }
            else
              st = Rack.sButton[slots[curStrm[tbl]][i] - 1].anyBoard.
                   getIFDescription(chans[curStrm[tbl]][i]);
        tables[tbl].setValueAt(st, i, 0);
      }
  }

  public void updateIFDescriptions() {
    updateIFDes(0);
    updateIFDes(1);
  }
 
  /**
   * Writes every stream and timeslot through cnv.makeCrossconnect with 1-based stream numbers;
   * unconnected timeslots are sent with source 0/0 together with their test code. The tables are
   * then reloaded and the panel is marked as sent.
   */
  public void applyButton_actionPerformed() {
    for (int i = 0; i < Mux.maxStreams; i++)
      for (int j = 0; j < 32; j++)
        if (strm[i][j]!=0)
          cnv.makeCrossconnect((short) (i + 1),(short)  j,(short)  strm[i][j],(short)  tsSrc[i][j],tests[i][j]);
        else
          cnv.makeCrossconnect((short) (i + 1),(short)  j,(short)  0,(short)  0,tests[i][j]);
    bidirCfg();
    notNeedSending=true;
  }
  /**
   * Clears all tests, re-sends the whole map and starts a Download through ProgressBar with no
   * follow-up action.
   */
  public void removeTests_actionPerformed(ActionEvent e) {
    for (int i=0; i<Mux.maxStreams; i++)
      for (int j=0; j<32; j++)
        tests[i][j]=0;
    testStrm[0]=255;
    testStrm[1]=255;
    updateIFDescriptions();
    notNeedSending=false;
    applyButton_actionPerformed();
    ProgressBar.go(new Download(0,16,128),null);
  }

  /**
   * True when any timeslot has an Rx PRBS test, the case in which meas_actionPerformed starts the
   * receive-alarms action.
   */
  boolean checkForMeasure() {
    int i, j;
    for (j = 0; j < Mux.maxStreams; j++) {
      for (i = 0; i < 32; i++) {
        if (tests[j][i] == 4 || tests[j][i] == 5 )
          return true;
      }
    }
    return false;
  }

  
  /**
   * If nothing changed since the last load or send and sended is set, it only starts the
   * receive-alarms action, and only when an Rx PRBS test exists. Otherwise it clears sended,
   * writes the map, and runs a Download with MeasPRBS_Adapter as its follow-up.
   */
  public void meas_actionPerformed() {
      ActionListener postAction=new ReceiveAlarms_jButton1_actionAdapter(Mux.receiveAlarms);
      if (notNeedSending && sended) {
        if (checkForMeasure())
          postAction.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"OK"));
      }
      else {
        sended = false;
        applyButton_actionPerformed();
        ProgressBar.go(new Download(0,16,128),new MeasPRBS_Adapter());
      }
  }
  
}
