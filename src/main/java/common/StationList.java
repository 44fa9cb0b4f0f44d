/*
 * Keeps a list of saved station settings in stations.ser under Mux.appData, shows the selected one
 * in a form, and applies it to the receive setup. The constructor reads each serialized
 * StationInfo into stationArrayList and puts its user name in listModel. Add, delete, update and
 * sort change both at the same index and then call saveList. Selecting a row calls fillBlank to
 * show it. Get from List or a double click runs getFromList, which fills Mux.recCfg and then runs
 * the route file through ProgressBar or fires the receive action at once.
 */
package common;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class StationList
    extends JPanel implements ListSelectionListener {
  private JList list;
  private DefaultListModel listModel;
  /**
   * Index-aligned with listModel: entry i here describes row i of the visible list, so every edit
   * must change both collections at the same position.
   */
  ArrayList stationArrayList = new ArrayList();

  StationInfo station;


  /**
   * Single shared internal frame; createAndShowGUI disposes any earlier one before building a new
   * one, and getFromList hides it once a station is applied.
   */
  static JInternalFrame frame = null;
  /**
   * Index of the row last applied by getFromList; being static, it lets a newly built panel
   * reselect that row if the list still has enough entries.
   */
  static int curItem = 0;

  private static final String addString = "Add Item";
  private static final String deleteString = "Delete Item";

  private JButton deleteButton, updateButton, sortButton, getButton;

  /**
   * Frame position, recomputed only when Mux.defaultSize is set; otherwise the last values are
   * reused for the next frame.
   */
  static int stationFrameX = 0;
  static int stationFrameY = 0;

  JTextField nameTextField = new JTextField();
  JLabel nameLabel1 = new JLabel();
  JLabel localIFLabel = new JLabel();
  JComboBox localIFComboBox1 = new JComboBox();
  JLabel param1Label = new JLabel();
  JTextField param1TextField = new JTextField();
  JLabel param2Label = new JLabel();
  JFormattedTextField param2Field = new JFormattedTextField();
  JLabel stationLabel = new JLabel();
  JFormattedTextField fStationNum = new JFormattedTextField();
  JLabel outputPortLabel = new JLabel();
  JFormattedTextField ftxrxHDLC = new JFormattedTextField();
  JLabel rouFileLabel = new JLabel();
  JTextField rouFileTextField = new JTextField();

  /**
   * Action that starts receiving; getFromList either fires it directly or hands it to
   * ProgressBar.go to run after the route file has been processed.
   */
  ActionListener postAction;

  public StationList() {
    super(new BorderLayout());

    localIFComboBox1.addItem("RS232");
    localIFComboBox1.addItem("LAN");

    listModel = new DefaultListModel();

    ObjectInputStream input = null;

    // Records are read until readObject throws; at the end of the file that is an EOFException,
    // which is an IOException, so the normal way out of this loop is through the catch below.
    try (FileInputStream file = new FileInputStream(Mux.appData+File.separatorChar+"stations.ser")) {

      input = new ObjectInputStream(file);
      while(true)
      {
        station = (StationInfo)input.readObject();
        stationArrayList.add(station);
        listModel.addElement(station.getUserName());
      }
    }
    catch(IOException | ClassNotFoundException IOE)
    {
      // Defaults are only created when nothing at all was read, whether the file is missing or its
      // first record is unreadable; records read before a later failure are kept as they are.
      if( stationArrayList.size() == 0 )
      {
        listModel.addElement("COM1");
        nameTextField.setText("COM1");
        localIFComboBox1.setSelectedIndex(0);
        param1TextField.setText("COM1");
        param2Field.setValue(new Integer(9600));
        fStationNum.setValue(new Integer(0));
        ftxrxHDLC.setValue(new Integer(1));
        rouFileTextField.setText("");

        // Initialized through getFromBlank with this panel after the defaults above are set, so
        // both collections hold exactly one entry.
        StationInfo station = new StationInfo();
        station.getFromBlank(this);
        stationArrayList.add(station);
      }
    }
    finally
    {
      // The try-with-resources closes only the file stream it declared; the object stream opened
      // inside that block is closed here instead.
      try {
        if (input != null) {
          input.close();
        }
      }
      catch (IOException ex) {
        System.out.println(ex);
      }
    }

    //Create a list with the items in the database.
    list = new JList(listModel);

    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.addMouseListener(new doubleClick());
    // Row 0 is selected before this panel becomes a listener, so valueChanged does not run yet;
    // the form is filled explicitly further down.
    list.setSelectedIndex(0);
    list.addListSelectionListener(this);
    list.setVisibleRowCount(10);
    list.setFixedCellWidth(200);
    JScrollPane listScrollPane = new JScrollPane(list);

    //Create a button which user can add current item to list
    JButton addButton = new JButton(addString);
    // One listener serves the button, Enter in the name field and edits to the field's document,
    // so typing a name is what enables Add.
    AddButtonListener addListener = new AddButtonListener(addButton, this);
    addButton.setActionCommand(addString);
    addButton.addActionListener(addListener);
    // Stays disabled until the name field holds text.
    addButton.setEnabled(false);

    //Create a button which user can delete current item from list
    deleteButton = new JButton(deleteString);
    deleteButton.setActionCommand(deleteString);
    deleteButton.addActionListener(new DeleteButtonListener());

    updateButton = new JButton("Update Item");
    updateButton.addActionListener(new UpdateButtonListener(this));

    sortButton = new JButton("Sort List");
    sortButton.addActionListener(new SortButtonListener());

    getButton = new JButton("Get from List");
    getButton.addActionListener(new GetButtonListener());

    //Create a panel for the button_ which we will put the buttons
    JPanel buttonPane = new JPanel();
    buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.LINE_AXIS));
    buttonPane.add(getButton);
    buttonPane.add(new JSeparator(SwingConstants.VERTICAL));
    buttonPane.add(sortButton);
    buttonPane.add(new JSeparator(SwingConstants.VERTICAL));
    buttonPane.add(deleteButton);
    buttonPane.add(new JSeparator(SwingConstants.VERTICAL));
    buttonPane.add(updateButton);
    buttonPane.add(new JSeparator(SwingConstants.VERTICAL));
    buttonPane.add(addButton);
    buttonPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    JPanel cfgPane = new JPanel();
    // Seven rows of right-aligned label and field pairs.
    cfgPane.setLayout(new GridLayout(7, 2, 10, 10));

    //Creat the components of system
    //Station name
    nameLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
    nameLabel1.setText("Name");
    cfgPane.add(nameLabel1);
    nameTextField.setColumns(12);
    nameTextField.addActionListener(addListener);
            nameTextField.getDocument().addDocumentListener(addListener);
    cfgPane.add(nameTextField);
    //Local communication
    localIFLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    localIFLabel.setText("Local IF");
    cfgPane.add(localIFLabel);
    localIFComboBox1.addItemListener(new localIF_choice_itemAdapter(this));
    cfgPane.add(localIFComboBox1);
    //Parameter 1
    param1Label.setHorizontalAlignment(SwingConstants.RIGHT);
    param1Label.setText("Parameter 1");
    cfgPane.add(param1Label);
    param1TextField.setColumns(16);
    cfgPane.add(param1TextField);
    //Parameter 2
    param2Label.setHorizontalAlignment(SwingConstants.RIGHT);
    param2Label.setText("Parameter 2");
    cfgPane.add(param2Label);
    NumberFormat param2FieldFormat = NumberFormat.getNumberInstance();
    param2Field = new JFormattedTextField(param2FieldFormat);
    NumberFormatter param2FieldFormatter = new NumberFormatter(param2FieldFormat);
    param2FieldFormatter.setFormat(param2FieldFormat);
    // Parameter 2 accepts 0 to 65535, the range of a port number; overwrite mode replaces
    // characters as they are typed.
    param2FieldFormatter.setMinimum(0);
    param2FieldFormatter.setMaximum(65535);
    param2FieldFormatter.setOverwriteMode(true);
    param2Field.setFormatterFactory(new DefaultFormatterFactory(param2FieldFormatter));
    param2Field.setColumns(5);
    cfgPane.add(param2Field);
    //Local station number(ID)
    stationLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    stationLabel.setText("Station");
    cfgPane.add(stationLabel);
    NumberFormat stationFormat = NumberFormat.getNumberInstance();
    fStationNum = new JFormattedTextField(stationFormat);
    NumberFormatter stationFormatter = new NumberFormatter(stationFormat);
    stationFormatter.setFormat(stationFormat);
    stationFormatter.setMinimum(0);
    // Limited to 0 to 511 because getFromList uses the value directly as an index into
    // Mux.recCfg.stationNum.
    stationFormatter.setMaximum(511);
    stationFormatter.setOverwriteMode(true);
    fStationNum.setFormatterFactory(new DefaultFormatterFactory(stationFormatter));
    fStationNum.setColumns(3);
    cfgPane.add(fStationNum);
    //Output HDLC port
    outputPortLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    outputPortLabel.setText("Stream");
    cfgPane.add(outputPortLabel);
    NumberFormat txrxHDLCFormat = NumberFormat.getNumberInstance();
    ftxrxHDLC = new JFormattedTextField(txrxHDLCFormat);
    NumberFormatter txrxHDLCFormatter = new NumberFormatter(txrxHDLCFormat);
    txrxHDLCFormatter.setFormat(txrxHDLCFormat);
    // Stream numbers 1 to 32; getFromList matches the value against the data of each StreamChoice
    // in the receive config.
    txrxHDLCFormatter.setMinimum(1);
    txrxHDLCFormatter.setMaximum(32);
    txrxHDLCFormatter.setOverwriteMode(true);
    ftxrxHDLC.setFormatterFactory(new DefaultFormatterFactory(txrxHDLCFormatter));
    ftxrxHDLC.setColumns(2);
    cfgPane.add(ftxrxHDLC);
    //Route file of this station
    rouFileLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    rouFileLabel.setText("Route File");
    cfgPane.add(rouFileLabel);
    rouFileTextField.setColumns(12);
    cfgPane.add(rouFileTextField);

    // Labels follow the combo's current selection here; any later change of the combo relabels
    // through choice_itemStateChanged, and fillBlank then shows the first stored station.
    StationInfo station = (StationInfo)stationArrayList.get(0);
    if (localIFComboBox1.getSelectedIndex() == 0) {
        param1Label.setText("COM Port");
        param2Label.setText("Baud Rate");
        param2Field.setValue(new Integer(9600));
        param2Field.setEnabled(false);
    }
    else if (localIFComboBox1.getSelectedIndex() == 1) {
      param1Label.setText("IP address");
      param2Label.setText("Dest. Port");
      param2Field.setEnabled(true);
    }
    station.fillBlank(this);

    add(listScrollPane, BorderLayout.WEST);
    add(cfgPane, BorderLayout.EAST);
    add(buttonPane, BorderLayout.PAGE_END);

    // Reselects the row last applied; this fires valueChanged, which shows that station in the
    // form.
    if (listModel.getSize() > curItem)
      list.setSelectedIndex(curItem);
  }

  /**
   * Rewrites stations.ser from the start with one writeObject per entry in list order, so the
   * constructor reads them back in the same order. Errors are shown as text in a dialog over
   * Mux.mainFrame.
   */
  public void saveList() {
    //Save the current list
    try (FileOutputStream file = new FileOutputStream(Mux.appData+File.separatorChar+"stations.ser")) {

      ObjectOutputStream out = new ObjectOutputStream(file);
      for(int i=0;i<stationArrayList.size();i++)
      {
        out.writeObject(stationArrayList.get(i));
      }

      out.flush();
      out.close();
    }
    catch (IOException e) {
      JOptionPane.showMessageDialog(Mux.mainFrame, e.toString());
    }
  }

  /**
   * A combo change fires a DESELECTED then a SELECTED event, and only the second is handled. The
   * relabeling is queued on the event thread; RS232 fixes Parameter 2 at 9600 and disables it,
   * while LAN enables it for a destination port.
   */
  public void choice_itemStateChanged(ItemEvent e) {
    if (e.getStateChange() == ItemEvent.DESELECTED)
      return;

      Runnable doAction = new Runnable() {
        public void run() {
          if (localIFComboBox1.getSelectedIndex() == 0) {
            param1Label.setText("COM Port");
            param2Label.setText("Baud Rate");
            param2Field.setValue(new Integer(9600));
            param2Field.setEnabled(false);
          }
          else if (localIFComboBox1.getSelectedIndex() == 1) {
            param1Label.setText("IP address");
            param2Label.setText("Dest. Port");
            param2Field.setEnabled(true);
          }
        }
      };

      SwingUtilities.invokeLater(doAction);
  }

  /**
   * Reads the form fields, not stationArrayList, so edits not yet stored with Update are applied
   * too.
   */
  void getFromList() {
    curItem = list.getSelectedIndex();
    RS232IF.serialStatus = "";

    String rf = rouFileTextField.getText().trim();
    // An empty route file field switches to automatic naming; otherwise the typed name is stored
    // for the route file check below.
    if (rf == null || rf.length() == 0) {
      Mux.recCfg.autorouFileName = true;
    } else {
      Mux.recCfg.autorouFileName = false;
      Mux.recCfg.rouFileName = rf;
    }
    Mux.recCfg.stationNum.
        setSelectedIndex( ( (Number) fStationNum.getValue()).intValue());

    Mux.txrxHDLC = ( (Number) ftxrxHDLC.getValue()).intValue();
     // An Integer or Long from 1 to 32 has a hashCode equal to its value, so this finds the stream
     // entry whose data equals the field; with no match the selection stays as it was.
     for( int i=0; i < Mux.recCfg.ftxrxHDLC.getItemCount(); i++ )
     {
       if( ((StreamChoice)Mux.recCfg.ftxrxHDLC.getItemAt(i)).getData() ==
           ftxrxHDLC.getValue().hashCode())
       {
         Mux.recCfg.ftxrxHDLC.setSelectedIndex(i);
         break;
       }
     }

    // RS232 runs the same handler as the RS232 radio button, using a synthetic event, then selects
    // the port whose name equals Parameter 1 ignoring case, so com1 matches COM1.
    if (localIFComboBox1.getSelectedIndex() == 0) {
      // RS232
      Mux.recCfg.rs232.setSelected(true);
      ActionListener action = new ReceiveCfg_rs232_actionAdapter(Mux.recCfg);
      action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED
                                             ,"OK" ));
      for( int i=0; i< RS232IF.ports.size(); i++ )
      {
        if( RS232IF.ports.get(i).toString().
          equalsIgnoreCase( param1TextField.getText()) )
        {
          Mux.recCfg.ports.setSelectedIndex(i);
          break;
        }
      }
    }
    else if (localIFComboBox1.getSelectedIndex() == 1) {
      // LAN / socket
      RS232IF.stopRS232();
      // LAN path: serial is stopped, the address and destination port are copied over, and the
      // socket controls are shown in place of the serial ones.
      Mux.localComm = 1;

      ReceiveCfg.fAddress.setText(param1TextField.getText());
      ReceiveCfg.fDstPort.setValue(param2Field.getValue());

      Mux.recCfg.socket.setSelected(true);
      Mux.recCfg.ports.setVisible(false);
      Mux.recCfg.serialStatus.setVisible(false);
      ReceiveCfg.fAddress.setVisible(true);
      Mux.recCfg.ipAddress.setVisible(true);
      ReceiveCfg.fDstPort.setVisible(true);
      Mux.recCfg.ipDstPort.setVisible(true);
      ReceiveCfg.fSrcPort.setVisible(true);
      ReceiveCfg.ipSrcPort.setVisible(true);
      Mux.recCfg.reconnectButton.setVisible(true);
      Mux.recCfg.socketStatus.setVisible(true);

      // Reconnects only when there is no socket, its status reads bad, or the host or destination
      // port differ from the current connection; an unchanged good connection is reused.
      if( SocketIF.muxSocket == null ||
          SocketIF.socketStatus.equals("Status <Bad>") ||
          !ReceiveCfg.fAddress.getText().equals(SocketIF.hostName)||
          ((Number)ReceiveCfg.fDstPort.getValue()).intValue()!=SocketIF.socketDstPort )
      {
        Mux.recCfg.reconnect.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED
                                               ,"OK" ));
      }
    }

    frame.setVisible(false);
    postAction = new ReceiveCfg_receiveButton_actionAdapter(Mux.recCfg);

    //Process the route file first if one exists, otherwise start receiving directly
    if (Mux.recCfg.fConnect.isEnabled()) {
      File fl = new File(Mux.dirForRouFiles + File.separatorChar +
                         Mux.recCfg.rouFileName);
      if (fl.exists() && fl.isFile()) {
        MakeRoute mr = new MakeRoute(fl);
        ProgressBar.go(mr, postAction);
        return;
      }
    }
    postAction.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED
                                             ,"OK" ));
  }

  /**
   * Methods for classes to implement ListSelectionListener.
   */
  public void valueChanged(ListSelectionEvent e) {
    // Intermediate events sent while the selection is still moving are ignored.
    if (!e.getValueIsAdjusting()) {
      if (list.getSelectedIndex() == -1) {
        //No selection, disable delete button.
        deleteButton.setEnabled(false);
      }
      else {
        //Selection, enable delete button and show the station.
        deleteButton.setEnabled(true);
        // Row index maps straight to the stored entry because both collections stay aligned.
        StationInfo station = (StationInfo)stationArrayList.get(list.getSelectedIndex());
        station.fillBlank(this);
      }
    }
  }

  //This listener is shared by the text field and the add button.
  class AddButtonListener
      implements ActionListener, DocumentListener {
    private boolean alreadyEnabled = false;
    private JButton button;
    private StationList sl;

    public AddButtonListener(JButton button, StationList _sl) {
      this.button = button;
      sl = _sl;
    }

    //Required by ActionListener.
    public void actionPerformed(ActionEvent e) {
      // An empty name or one already listed gets a beep, and the field is refocused with its text
      // selected for retyping.
      String name = nameTextField.getText();

      //User didn't type in a unique name...
      if (name.equals("") || alreadyInList(name)) {
        Toolkit.getDefaultToolkit().beep();
        nameTextField.requestFocusInWindow();
        nameTextField.selectAll();
        return;
      }

      // The new entry goes right after the selected row, or at the top with none; with row 2
      // selected it lands at index 3 in both collections.
      int index = list.getSelectedIndex(); //get selected index
      if (index == -1) { //no selection, so insert at beginning
        index = 0;
      }
      else { //add after the selected item
        index++;
      }

      listModel.insertElementAt(nameTextField.getText(), index);
      // Initialized through getFromBlank with the panel, then saved along with the list below.
      StationInfo station = new StationInfo();
      station.getFromBlank(sl);
      stationArrayList.add(index, station);

      //Reset the text field.
      nameTextField.requestFocusInWindow();
      // Clearing the name fires removeUpdate on an empty document, which disables Add again.
      nameTextField.setText("");

      //Select the new item and make it visible.
      list.setSelectedIndex(index);
      list.ensureIndexIsVisible(index);
      saveList();
    }

    //This method tests for string equality. You could certainly
    //get more sophisticated about the algorithm.
    protected boolean alreadyInList(String name) {
      // Uses equals against the displayed names, so the check is case-sensitive: Com1 and COM1
      // count as different.
      return listModel.contains(name);
    }

    //Required by DocumentListener.
    public void insertUpdate(DocumentEvent e){
      enableButton();
    }

    //Required by DocumentListener.
    public void removeUpdate(DocumentEvent e) {
      handleEmptyTextField(e);
    }

    //Required by DocumentListener.
    public void changedUpdate(DocumentEvent e) {
      if (!handleEmptyTextField(e)) {
        enableButton();
      }
    }

    private void enableButton() {
      if (!alreadyEnabled) {
        button.setEnabled(true);
      }
    }

    /**
     * Returns true and disables Add when the document is empty, so callers skip enabling it.
     */
    private boolean handleEmptyTextField(DocumentEvent e) {
      if (e.getDocument().getLength() <= 0) {
        button.setEnabled(false);
        alreadyEnabled = false;
        return true;
      }
      return false;
    }
  }

  class DeleteButtonListener
      implements ActionListener {
    /**
     * Removes the same index from both collections, then selects the row that moved into its
     * place, or the new last row; deleting index 4 of 5 leaves 4 rows and selects index 3.
     */
    public void actionPerformed(ActionEvent e) {
      int index = list.getSelectedIndex();
      listModel.remove(index);
      stationArrayList.remove(index);
      int size = listModel.getSize();

      if (size == 0) { //Nobody's left, disable firing.
        deleteButton.setEnabled(false);

      }
      else { //Select an index.
        if (index == listModel.getSize()) {
          //removed item in last position
          index--;
        }
        list.setSelectedIndex(index);
        list.ensureIndexIsVisible(index);
      }
      saveList();
    }
  }


  class SortButtonListener
      implements ActionListener {
    /**
     * Sorts a copy with AlphabeticComparator, then rebuilds both collections from it in that order
     * so indices stay aligned, and saves.
     */
    public void actionPerformed(ActionEvent e) {
      int j;

      Object[] ar = stationArrayList.toArray();
      Arrays.sort(ar, new AlphabeticComparator());

      stationArrayList.clear();
      listModel.clear();

      for( j=0; j<ar.length; j++)
      {
        stationArrayList.add(ar[j]);
        StationInfo station = (StationInfo)stationArrayList.
          get(stationArrayList.size()-1);
        listModel.addElement(station.getUserName());
      }
      saveList();
    }
  }

    class GetButtonListener
        implements ActionListener {
      public void actionPerformed(ActionEvent e) {
        getFromList();
      }
    }

    class UpdateButtonListener
        implements ActionListener {

      private StationList sl;
      public UpdateButtonListener(StationList _sl)
      {
        sl = _sl;
      }

      /**
       * Replaces the selected entry in place with a new StationInfo from getFromBlank and renames
       * its row; without a selection nothing changes.
       */
      public void actionPerformed(ActionEvent e) {
        int index = list.getSelectedIndex();
        if (index == -1) return;
        stationArrayList.remove(index);

        StationInfo station = new StationInfo();
        station.getFromBlank(sl);
        stationArrayList.add(index, station);
        listModel.set(index, station.getUserName());
        saveList();
      }
    }

    class doubleClick
         implements MouseListener
    {
      public void mousePressed(MouseEvent e) { ; }

      public void mouseReleased(MouseEvent e) { ; }

      public void mouseEntered(MouseEvent e) { ; }

      public void mouseExited(MouseEvent e) { ; }

      public void mouseClicked(MouseEvent e)
      {
        // Two clicks apply the selected station the same way as Get from List.
        if (e.getClickCount() == 2)
          getFromList();
      }
    }



  /**
   * Create the GUI and show it.  For thread safety,
   * this method should be invoked from the
   * event dispatch thread.
   */
  public static void createAndShowGUI() {

    // Only one station frame is kept: an earlier one is emptied and disposed, and a new panel is
    // read from disk again.
    if (frame != null) {
      frame.removeAll();
      frame.dispose();
    }
    frame = null;

    //Create and set up the window.
    frame = new JInternalFrame("Stations List");

    //Create and set up the content pane.
    JComponent newContentPane = new StationList();
    newContentPane.setOpaque(true); //content panes must be opaque
    frame.setContentPane(newContentPane);

    frame.setFrameIcon(null);

    frame.setClosable(true);
    frame.pack();

    // Set the window's location.
    if (Mux.defaultSize) {
      // With default sizing the frame sits against the desktop's right edge at y 1; a 1200-wide
      // desktop and a 300-wide frame give x 900.
      stationFrameX = Mux.desktopFrameSize.width - frame.getSize().width;
      stationFrameY = 1;
    }
    frame.setLocation(stationFrameX, stationFrameY);

    //Display the window.
    Mux.desktopPane.add(frame);
    frame.setVisible(true);
  }
}
