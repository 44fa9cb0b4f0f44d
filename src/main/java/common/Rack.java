/*
 * Builds the rack panel of slots from the configuration memory and lets the user place board types
 * into slots. The constructor reads each slot's 128-byte block starting at 0x800 in Mux.cfgMem,
 * builds a label, slot button and "New" button for each slot, and matches the stored board id
 * against the board choice tables so that setBoard can create the board. setBoard creates the
 * board by reflection and wraps it in a hidden internal frame on the desktop; clicking a slot
 * button shows that frame. Choosing a board from a popup zeroes the slot's block and then calls
 * setBoard. The static slotId carries the slot being handled from the listeners and the
 * constructor loop into setBoard, and applyFunction writes every slot back into cfgMem.
 */
package common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class Rack extends JPanel {
  /**
   * Per-slot widgets indexed by slot number; the arrays hold 15 entries, but the constructor fills
   * only the first totalSlots of them.
   */
  JPanel[]  rSlot = new JPanel[15];
  JLabel[]  sLabel = new JLabel[15];
  JButton[] newButton = new JButton[15];
  public static SlotButton[] sButton = new SlotButton[15];
  /**
   * Reset to 0 on each slot click, then set to the clicked slot index plus one if that slot holds
   * a board, so 0 means no board frame was opened.
   */
  public static int visibleSlot = 0;
  public static int slotWhereMadeSelection = 0;
  public static JScrollPane boardView;
  public static boolean makeNewDevice = true;
  /**
   * Taken from SendCfg.jButton1 in the constructor; used as the background for empty slots and for
   * boards that are neither mismatched nor ver1.
   */
  static Color idleCol;
  /**
   * Colour each slot returns to when another slot is selected: RED, YELLOW or idleCol as chosen by
   * setBoard.
   */
  static Color [] idleColors = new Color [15];
  JPopupMenu popupBrd;
  JPopupMenu popupObsBrd;
  JPopupMenu popupCtrl;
  JButton newB;
  /**
   * Slot that setBoard and BrdAction act on; it must be set before either runs, by the constructor
   * loop or by the New button listener.
   */
  static int slotId;
  /**
   * Stays false while the constructor places the stored boards, so setBoard does not restart
   * synchronization once per slot; the constructor starts it once at the end.
   */
  boolean ConfigureDone;
  public static int totalSlots = 0;
  public static boolean commonBoard = true;
  public static boolean muxU1 = false;
  /**
   * Lowest and highest slot below 14 holding a board; the starting values 255 and 0 make the first
   * board found set both.
   */
  int slotMin;
  int slotMax;

  /**
   * Read from byte base+4 of each slot block; a set flag disables the slot's New button and is
   * written back by applyFunction.
   */
  boolean[] fixedBoards = new boolean[15];

  /**
   * Board id read from the first byte of each slot block, matched against BoardClass.boardId.
   */
  int[] boardsInSlots = new int[15];

  static BoardClass[]  boardChoiceM;
  static BoardClass[]  boardChoiceO; // Obsolete boards
  static BoardClass[]  boardChoiceU;
  static BoardClass[]  boardChoiceC;

  static BoardClass[]  boardChoiceCtrl; // Controller
  SlotButton slotButton;
  
  static final String[] userBoards = {
      "E1x4L10oOptU",
      "E1x4L100oOptU",
      "E1x4oOptU",
      "HDSL_1ch",
      "E1_4Eth",
      "E1x4Prt",
      "E1x8oOpt",
      "E1_4Ch",
      "EM_2ch",
      "FXO_2ch",
      "FXS_2ch",
      "FXO",
      "FXS",
      "EM",
      "E1x2",
      "IsdnNT",
      "IsdnLT",
      "Lan",
      "V35_4M",
      "HDSL",
      "Confr",
      "RS232",
      "Chan30",
      "HDSLx1",
      "U128",
      "V35_5Ch",
      "El4xe1",
      "Com4xE1",
      "Com4xE1oLAN",
      "Com4xE1oOpt",
      "Com8xE1oOpt",
      "Com8xE1oOptx2",
      "CtrlUnfr"
  };

/**
 * Active main board list, chosen in the constructor from boardChoiceM, boardChoiceU or
 * boardChoiceC.
 */
BoardClass[] boardChoice;

  public void createBrdPopupMenu() {
    popupBrd = new JPopupMenu();

    // Each action stores its BoardClass under its own display text, and BrdAction reads it back
    // with the menu item's text as the key.
    for (int i = 0; i < boardChoice.length; i++) {
      Action action = new BrdAction(boardChoice[i].toString());
      action.putValue(boardChoice[i].toString(), boardChoice[i]);
      JMenuItem menuItem = new JMenuItem(action);
      popupBrd.add(menuItem);
    }

    popupBrd.addSeparator();

    // The "Obsolete" entry is added only when configuration byte 3912 is nonzero; it opens
    // popupObsBrd rather than choosing a board.
    if (Mux.cfgMem[3912] != 0) {
      Action action = new ObsAction("Obsolete");
      JMenuItem menuItem = new JMenuItem(action);
      popupBrd.add(menuItem);
      popupBrd.addSeparator();
    }

    // Cancel has no action, so picking it only closes the menu.
    JMenuItem menuItem = new JMenuItem("Cancel");
    popupBrd.add(menuItem);
  }

  public void createObsBrdPopupMenu() {
    popupObsBrd = new JPopupMenu();

    for (int i = 0; i < boardChoiceO.length; i++) {
      Action action = new BrdAction(boardChoiceO[i].toString());
      action.putValue(boardChoiceO[i].toString(), boardChoiceO[i]);
      JMenuItem menuItem = new JMenuItem(action);
      popupObsBrd.add(menuItem);
    }

    popupObsBrd.addSeparator();

    popupObsBrd.addSeparator();

    JMenuItem menuItem = new JMenuItem("Cancel");
    popupObsBrd.add(menuItem);
  }

  public void createCtrlPopupMenu() {
    popupCtrl = new JPopupMenu();

    for (int i = 0; i < boardChoiceCtrl.length; i++) {
      Action action = new BrdAction(boardChoiceCtrl[i].toString());
      action.putValue(boardChoiceCtrl[i].toString(), boardChoiceCtrl[i]);
      JMenuItem menuItem = new JMenuItem(action);
      popupCtrl.add(menuItem);
    }

    popupCtrl.addSeparator();

    popupCtrl.addSeparator();
    JMenuItem menuItem = new JMenuItem("Cancel");
    popupCtrl.add(menuItem);
    // Clears makeNewDevice each time the controller menu is built.
    makeNewDevice = false;
  }

 /**
  * Places boardChoice into slot slotId: it relabels the button, removes any board already there,
  * and creates the new board if boardChoice.boardClass is set. A choice without a class leaves the
  * slot labelled but with no board. If the no-argument constructor fails, the exception is printed
  * and anyBoard stays null.
  */
 public void setBoard(BoardClass boardChoice) {
	sButton[slotId].setBorder(BorderFactory.createTitledBorder(null, boardChoice.toString(), TitledBorder.CENTER, TitledBorder.BELOW_TOP, new Font (null, Font.PLAIN, Mux.fontHeight)));
	sButton[slotId].setText(boardChoice.toString());
	sButton[slotId].setIcon(null);
	sButton[slotId].setBackground(idleCol);
    // The old board's connections are cleared and its frame disposed before the new one is made,
    // so no frame for the replaced board stays on the desktop.
    if (sButton[slotId].anyBoard != null) {
      sButton[slotId].anyBoard.clearConnections();
      sButton[slotId].boardFrame.dispose();
      sButton[slotId].boardFrame = null;
      sButton[slotId].anyBoard = null;
      if (ConfigureDone)
        ((ConfigurationStart) Mux.synchronization).start();
    }
    if (boardChoice.boardClass != null) {
      try {
        sButton[slotId].anyBoard = (AnyBoard)
            boardChoice.boardClass.newInstance();
        ImageIcon imageIcon = boardChoice.buttonIcon;
        if (imageIcon != null) {
        	// An icon replaces the text label; a board without an icon keeps its name as the
        	// button text.
        	sButton[slotId].setText(null);
        	sButton[slotId].setMargin(new Insets(1,1,1,1));
        	sButton[slotId].setIcon(imageIcon);
        }
        sButton[slotId].boardFrame = new JInternalFrame();
        // Slots 0 to 13 turn RED when boardMatch is false and YELLOW when ver1 is set; slot 14
        // always keeps idleCol. The colour is also stored in idleColors so it returns after
        // deselection.
        if (slotId <14 && !sButton[slotId].anyBoard.boardMatch) {
        	     sButton[slotId].setBackground(Color.RED);
        	     idleColors[slotId] = Color.RED;
          } else if (slotId <14 && sButton[slotId].anyBoard.ver1) {
        	  sButton[slotId].setBackground(Color.YELLOW);
        	  idleColors[slotId] = Color.YELLOW;
           } else {
        	  sButton[slotId].setBackground(idleCol);
        	  idleColors[slotId] = idleCol;
          }        
        
        sButton[slotId].boardFrame.setTitle(sButton[slotId].anyBoard.getFrameName() +
                                               " Slot " + (slotId + 1));
        sButton[slotId].boardFrame.addInternalFrameListener(new HideInterface(sButton[slotId].anyBoard));
        sButton[slotId].boardFrame.setFrameIcon(null);
        sButton[slotId].boardFrame.getContentPane().add(sButton[slotId].anyBoard);
        sButton[slotId].boardFrame.setClosable(true);
        sButton[slotId].boardFrame.setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
        sButton[slotId].boardFrame.pack();
        // Places the frame at the left edge with its bottom on the bottom of the desktop.
        sButton[slotId].boardFrame.setLocation(1, Mux.desktopFrameSize.height - sButton[slotId].boardFrame.getSize().height);
        Mux.desktopPane.add(sButton[slotId].boardFrame);
        // Added hidden; the slot button listener shows it on click.
        sButton[slotId].boardFrame.setVisible(false);
        if (ConfigureDone)
          ((ConfigurationStart) Mux.synchronization).start();
      }
      catch (IllegalAccessException ex) {
        System.out.println(ex);
      }
      catch (InstantiationException ex) {
        System.out.println(ex);
      }
    }
  }

  /**
    * Sets the background colour of the send button of every installed board.
    */
  
  public void changeSendButtonsColor(Color color) {
	  for (int i = 0; i < totalSlots; i++) {
		  if (sButton[i].anyBoard != null) {
			  sButton[i].anyBoard.sendButton.setBackground(color);
		  }
	  }
  }
  
  
  public Rack() {
	  idleCol = SendCfg.jButton1.getBackground();
	    slotMin = 255;
	    slotMax = 0;
	    ConfigureDone = false;
		// Copies the first 4096 bytes of the configuration into AnyBoard.checkMem and sets
		// needCheck; BrdAction clears needCheck once the user picks a board.
		for (int i=0;i<4096;i++) {
			AnyBoard.checkMem[i] = Mux.cfgMem[i];
		}

	    AnyBoard.needCheck = true;

	    // With byte 3912 nonzero the common rack uses boardChoiceM, otherwise boardChoiceU; a
	    // non-common rack always uses boardChoiceC.
	    if (commonBoard)
	    {
	      if (Mux.cfgMem[3912] != 0)
	        boardChoice = boardChoiceM;
	      else
	        boardChoice = boardChoiceU;
	    }
	    else {
	      boardChoice = boardChoiceC;
	    }

	    if (totalSlots > 0) {
	         ReceiveAlarms.jButton1.setEnabled(true);
	    } else {   
	         ReceiveAlarms.jButton1.setEnabled(false);
	       }
	    
	    JPanel boardPanel = new JPanel();
	    boardPanel.setLayout(new GridLayout(1, 0));
	    for (int i = 0; i < totalSlots; i++) {

	      slotId = i;
	      // Each slot owns 128 bytes: for i = 2 the block starts at 0x900, the board id is at
	      // 0x900, the fixed flag at 0x904 and, for a non-common rack, the label text at 0x913.
	      int base = 0x800+ i*128;
	      boardsInSlots[i] = Mux.B2I(Mux.cfgMem[base]);
	      fixedBoards[i] = (Mux.cfgMem[base + 4] != 0);

	      rSlot[i] = new JPanel();
	      sLabel[i] = new JLabel();
	      sButton[i] = new SlotButton(i);
	      newButton[i] = new JButton("      New      ");
	      newButton[i].addActionListener(new Rack_newButton_actionAdapter());
	      newButton[i].setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

	      sLabel[i].setFont(new java.awt.Font(null, Font.PLAIN, Mux.fontHeight));
	      sButton[i].setFont(new java.awt.Font(null, Font.PLAIN, Mux.fontHeight));
	      newButton[i].setFont(new java.awt.Font(null, Font.PLAIN, Mux.fontHeight));

	      rSlot[i].setLayout(new BorderLayout());
	      rSlot[i].add(sLabel[i], BorderLayout.NORTH);
	      if (commonBoard) {
	    	 rSlot[i].add(newButton[i], BorderLayout.SOUTH);
	      }
	      rSlot[i].add(sButton[i], BorderLayout.CENTER);
	      sLabel[i].setHorizontalAlignment(SwingConstants.CENTER);
	      sButton[i].setText("Empty");

	      // In a common rack the last slot is the controller: it gets the controller menu, the
	      // fixed label "Slot 15", and is matched only against boardChoiceCtrl.
	      if (i >= totalSlots - 1 && commonBoard)
	      {
	        createCtrlPopupMenu();
	        sLabel[i].setText("Slot 15");
	        
	        for (int j = 0; j < boardChoiceCtrl.length; j++) {
	        	if (boardChoiceCtrl[j].boardId == boardsInSlots[i]) {
	        		setBoard(boardChoiceCtrl[j]);
	        		break;
	        	}
	        }
	      }
	      else
	      {
	        // Each call replaces popupBrd, so one menu serves every slot; the chosen slot is
	        // carried by slotId.
	        createBrdPopupMenu();

	        if (Mux.cfgMem[3912] != 0) {
	          createObsBrdPopupMenu();
	        }

	        if (!commonBoard) {
	          String st = Mux.getStringFromCfg(base + 19);
	          sLabel[i].setText( st );
	        } else {
	          sLabel[i].setText("Slot " + String.valueOf(i + 1));
	        }

	        for (int j = 0; j < boardChoice.length; j++) {
	        	if (boardChoice[j].boardId == boardsInSlots[i]) {
	        	    setBoard(boardChoice[j]);
	        		break;
	        	}
	        }

	        // If the id is in both lists, this second setBoard replaces the board placed from
	        // boardChoice.
	        for (int j = 0; j < boardChoiceO.length; j++) {
	        	if (boardChoiceO[j].boardId == boardsInSlots[i]) {
	        		setBoard(boardChoiceO[j]);
	        		break;
	        	}
	        }

	      }

	      // Slots flagged in this mask cannot get a new board
	      int fx = Mux.B2I(Mux.cfgMem[0xfdf]) + (Mux.B2I(Mux.cfgMem[0xfe0])*256);
	      // The shift binds tighter than the mask: if 0xfdf holds 5 and 0xfe0 holds 0, fx is 5 and
	      // slots 0 and 2 (labelled 1 and 3) lose their New button.
	      if (fixedBoards[i] || (fx >> i & 1) != 0) {
	        newButton[i].setEnabled(false);
	      }

	      sButton[i].addActionListener(new Rack_sButton_actionAdapter());
	      // Records the colour setBoard left on the button, or the default background for an empty
	      // slot.
	      idleColors[i] = sButton[i].getBackground();
	    }
	    // A non-common rack with 9 slots shows index 8 first; a common rack leaves out the last
	    // slot here because it goes on the right of the split pane.
	    if (!commonBoard)
	    if (totalSlots == 9) {
	      boardPanel.add(rSlot[8]);
	      for (int i = 0; i < 8; i++)
	        boardPanel.add(rSlot[i]);
	    } else {
	      for (int i = 0; i < totalSlots; i++)
	        boardPanel.add(rSlot[i]);
	    }
	    else {
	      for (int i = 0; i < totalSlots -1 ; i++)
	        boardPanel.add(rSlot[i]);
	    }
	    boardView = new JScrollPane(boardPanel);
	    boardView.setLayout(new RackScrollPaneLayout());
	    Dimension minimumSize = new Dimension(400, 50);
	    boardView.setMinimumSize(minimumSize);
	    
	    if (commonBoard) {
	      JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	      splitPane.setLeftComponent(boardView);
	      splitPane.setRightComponent(rSlot[totalSlots - 1]);
	      splitPane.setDividerLocation(400);
	      splitPane.setPreferredSize(new Dimension(480, 335));
	      add(splitPane);
	    } else {
	      add(boardView);
	    }

	    // Runs only after every board exists, so reloadFunction can see the other slots; slot 14
	    // is left out of the slotMin/slotMax range.
	    for (int i = 0; i < totalSlots; i++) {
	      if (sButton[i].anyBoard != null)
	      {
	        if (i < 14) {
	          if (i < slotMin)
	            slotMin = i;
	          if (i > slotMax)
	            slotMax = i;
	        }
	        sButton[i].anyBoard.reloadFunction();
	      }
	      
	    }

	    if (Mux.cfgMem[3912] != 0) {
	      Mux.crossTable.updateIFDescriptions();
	      Mux.crossTable.jComboBox[0].setSelectedIndex(0);
	      Mux.crossTable.jComboBox[1].setSelectedIndex(1);
	      setCasInCross();
	    }

	    for (int i = 0; i < totalSlots; i++) {
	      if ((sButton[i].boardFrame != null) && (sButton[i].anyBoard != null)) {
	        sButton[i].anyBoard.trackDescriptions();
	      }
	    }
	    // From here on, setBoard calls from the popups restart synchronization themselves.
	    ConfigureDone = true;

	    ((ConfigurationStart) Mux.synchronization).start();

	    Mux.recCfg.setNFASstreams();

	    JViewport jvp = boardView.getViewport();
	    Point p = jvp.getViewPosition();
	    int slot;
	    // If no board sits at slot 6 or above the view starts at the left; otherwise it scrolls 64
	    // pixels per slot to the first occupied one, for example slotMin 3 gives x = 192.
	    if (slotMax < 6) {
	    	slot = 0;
	    } else {
	    	slot = slotMin;
	    }
	    p.move(64 * slot, 0);
	    jvp.setViewPosition(p);
	    boardView.setViewport(jvp);
  }

  public static void setBoardsPos(int slot) {
	 /** Scrolls the rack view horizontally toward the given slot;
     * slots below 7 keep the view at the first slot.
     */
	  JViewport jvp = boardView.getViewport();
	  Point p = jvp.getViewPosition();
	  if (slot < 15) {
	      if (slot < 7) slot = 0;
	      // Point.move sets an absolute position, 37 pixels per slot: slot 10 gives x = 370, while
	      // slots 15 and up leave the view unchanged.
	      p.move(37 * slot, 0);
		  jvp.setViewPosition(p);
		  boardView.setViewport(jvp);
	  } 

  }
  
  
  /**
   * Clears the CAS flag of every stream, then lets each board that has a frame set the flags for
   * its own streams.
   */
  public static void setCasInCross() {
    for (int i = 0; i < Mux.maxStreams; i++)
      Mux.crossTable.cas[i] = false;
    for (int i = 0; i < totalSlots; i++) {
        if ((sButton[i].boardFrame != null) && (sButton[i].anyBoard != null))
           sButton[i].anyBoard.setCasInCross();
    }
  }

  /**
   * Writes every slot back into its 128-byte block: an empty slot is zeroed, a board writes its
   * own state, and the fixed flag is rewritten afterwards so the board cannot change it.
   */
  public void applyFunction(int fromSlot) {
    for (int i = 0; i < totalSlots; i++) {
      int base = 0x800 + 0x80 * i;
      if (sButton[i].anyBoard == null) {
        for (int j = 0; j < 128; j++)
          Mux.cfgMem[base + j] = 0;
      } else {
        sButton[i].anyBoard.applyFunction(fromSlot);
      }
      Mux.cfgMem[base + 4] = (fixedBoards[i] ? (byte)1 : (byte)0);
      Mux.allowSendingBrdVar[i] = true;
    }
    if (Mux.cfgMem[3912] != 0) {
      setCasInCross();
      int k = 0;
      // Each step shifts right and puts cas[i] at bit 15, so after 16 steps cas[0] ends at bit 0;
      // with only cas[0] and cas[2] set, k is 5.
      for (int i = 0; i < 16; i++) {
        k >>= 1;
        k |= (Mux.crossTable.cas[i] ? 32768 : 0);
      }
      // Low byte goes to 3950 and high byte to 3951.
      Mux.cfgMem[3950] = (byte)k;
      Mux.cfgMem[3951] = (byte)(k >> 8);
    }
    ((Synchronization)Mux.synchronization).setSync();
  }

  /**
   * Fills the combo box from the same active list the popup menu uses.
   */
  public void makeBoardChoice(BoardBox brdChoice)
  {
    for (int i = 0; i < boardChoice.length; i++)
      brdChoice.addItem(boardChoice[i]);
  }

  /**
   * Rebuilds the description table from scratch, so only boards now in the rack contribute.
   */
  public void fillDesctiptions()
  {
    Mux.descriptions.clearAll();
    for (int i = 0; i < totalSlots; i++) {
      if (sButton[i].anyBoard != null)
        sButton[i].anyBoard.addDescriptions();
    }
  }

  public void sButton_actionPerformed(ActionEvent e)
  {
  }
  public void choice_itemStateChanged(ItemEvent e) {
  }

  class Rack_newButton_actionAdapter implements ActionListener {
    Rack_newButton_actionAdapter() {
    }

    public void actionPerformed(ActionEvent e) {
      // Finds which slot's New button was pressed and stores it in slotId; the choice made in the
      // popup is then applied to that slot.
      newB = (JButton)e.getSource();
      for (int i = 0; i < sButton.length; i++) {
        if (newButton[i] == newB) {
          slotId = i;
          break;
        }
      }
      // Index 14, the last array entry, opens the controller menu; every other slot opens the
      // board menu.
      if (slotId == sButton.length - 1)
        popupCtrl.show(newB, newB.getX(), newB.getY() - 335);
      else {
        popupBrd.show(newB, newB.getX(), newB.getY() - 335);
      }
    }
  }

  class BrdAction extends AbstractAction {
    BrdAction(String st) {
      super(st);
    }

    /**
     * Looks up the BoardClass by the clicked item's text, zeroes the slot's 128 bytes so the new
     * board starts from a blank block, places it, and turns every send button green.
     */
    public void actionPerformed(ActionEvent e) {
      String st = ((JMenuItem)e.getSource()).getText();
      BoardClass boardChoice = (BoardClass)getValue(st);

      for (int i = 0; i < 128; i++) {
        Mux.cfgMem[0x800 + i + slotId * 128] = 0;
      }

      setBoard(boardChoice);
      AnyBoard.needCheck = false;
      changeSendButtonsColor(Color.GREEN);
    }
  }

  class ObsAction extends AbstractAction {
    ObsAction(String st) {
      super(st);
    }

    public void actionPerformed(ActionEvent e) {
      // Opens next to the last pressed New button; slotId still holds that button's slot, so the
      // obsolete choice lands there.
      popupObsBrd.show(newB, newB.getX() + 20, newB.getY() - 315);
    }
  }

  class Rack_sButton_actionAdapter implements ActionListener
  {
    Rack_sButton_actionAdapter() {
    }

    public void actionPerformed(ActionEvent e) {
      visibleSlot = 0;
      slotButton = (SlotButton)e.getSource();
      // The highlighting runs later on the event thread: the clicked slot turns CYAN and shows its
      // frame, other boards hide their frames and return to idleColors, and empty slots get
      // idleCol.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          Mux.hideIF = false;
          for (int i = 0; i < sButton.length; i++)
            if (sButton[i] != null) {
              if (sButton[i].anyBoard != null) {
                if (sButton[i] == slotButton) {
                  sButton[i].setBackground(Color.CYAN);
                  sButton[i].boardFrame.setVisible(true);
                  visibleSlot = i+1;
                } else {
                  sButton[i].setBackground(idleColors[i]);
                  sButton[i].boardFrame.setVisible(false);
                }
              } else {
                  sButton[i].setBackground(idleCol);
              }
            // Runs for each non-null slot button in the loop, refreshing CAS flags and interface
            // descriptions when byte 3912 is nonzero.
            if (Mux.cfgMem[3912] != 0) {
              setCasInCross();
              Mux.crossTable.updateIFDescriptions();
            }
          }
        }
      });
    }
  }
  /**
   * Sets Mux.hideIF when a board frame closes, which the slot click clears again. On deactivation
   * it runs trackDescriptions once if AnyBoard.needTrack is set, then clears the flag.
   */
  class HideInterface implements InternalFrameListener {
    AnyBoard anyBoard;

    public HideInterface(AnyBoard anyBoard)
    {
      this.anyBoard = anyBoard;
    }

    public void internalFrameOpened(InternalFrameEvent e)
    {
    }
    public void internalFrameClosing(InternalFrameEvent e) {
      Mux.hideIF = true;
    }
    public void internalFrameClosed(InternalFrameEvent e) {
      Mux.hideIF = true;
    }
    public void internalFrameIconified(InternalFrameEvent e) {
    }
    public void internalFrameDeiconified(InternalFrameEvent e) {
    }
    public void internalFrameActivated(InternalFrameEvent e) {
    }
    public void internalFrameDeactivated(InternalFrameEvent e) {
      if (AnyBoard.needTrack) {
        anyBoard.trackDescriptions();
        AnyBoard.needTrack = false;
      }
      if (Mux.cfgMem[3912] != 0) Mux.crossTable.updateIFDescriptions();
    }
  }
  
}
