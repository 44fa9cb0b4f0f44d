/*
 * Runs an interactive command console for one HDSL modem port inside the desktop pane.
 * createAndShowGUI tears down any earlier console and builds a new one. Its constructor prepares a
 * hidden help frame, fills the shared static text area with blank lines and a prompt, installs
 * GetCommandAction as the keymap's default action, passes the other Mux windows to
 * Mux.setDisabledAll and starts a ModemTask. Typed keys are upper-cased, echoed through the
 * original default action and collected into the static command string until a newline sets
 * commandReceived. The Exit button stops the task, restores the original keymap action, calls
 * Mux.setEnabledAll and disposes both frames.
 */
package common;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;

public class ModemControl extends JPanel {
  /**
   * Number of lines the console starts with; the prompt lands on the last one.
   */
  static final int textAreaRows = 20;
  /**
   * Static, so the same text area and its keymap are reused by every console instance.
   */
  static JTextArea textArea = new JTextArea(textAreaRows,40);
  static ModemControl modemControl;
  JButton exitButton = new JButton();
  JButton helpButton = new JButton();
  static JInternalFrame modemControlFrame = null;
  static int modemControlFrameX, modemControlFrameY;
  static int slot, port;
  static boolean twoHDSL;
  /**
   * Set when a newline has been typed; volatile so a change made on one thread is seen by others.
   * While it is true, further keys are still echoed but not added to command.
   */
  static volatile boolean commandReceived = false;
  static String command = "";
  ModemTask task;

  Action defAction;

  JInternalFrame frame = new JInternalFrame("Modem control commands"); // Help info frame
  JButton closeButton = new JButton("Close");
  JTextArea helpArea = new JTextArea(10,30); // Commands help
  JPanel closePanel = new JPanel();

  public ModemControl() {
    helpArea.setFont(new Font(null,Font.PLAIN,12));
    helpArea.setMargin(new Insets(5,5,5,5));
    helpArea.setEditable(false);
    helpArea.setCursor(null);
    helpArea.append("<Enter>\tRemote Configuration\n"+
                    "<S><Enter>\tRemote Alarm Status\n"+
                    "<G><Enter>\tCurrent 15 minute Performance\n"+
                    "<G><-><Enter>\tPrevious 15 minute Performance\n"+
                    "<G>n<Enter>\t(n=0..95) Index to 15-minute table\n"+
                    "<Z><Enter>\tClear Performance\n"+
                    "<T><Enter>\tGet Time\n"+
                    "<P0><Enter>\tFirst halh of Performance table\n"+
                    "<P1><Enter>\tSecond halh of Performance table");

    closeButton.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          frame.setVisible(false);
          textArea.requestFocus();
        }
      }
    );
    closePanel.add(closeButton);
    closePanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
    JPanel contentPane = new JPanel(new BorderLayout());
    contentPane.add(helpArea,BorderLayout.CENTER);
    contentPane.add(closePanel,BorderLayout.PAGE_END);
    contentPane.setOpaque(true);
    frame.setFrameIcon(null);
    frame.setOpaque(true);
    frame.setContentPane(contentPane);
    frame.pack();
    frame.setLocation(0,0);
    Mux.desktopPane.add(frame);
    frame.setVisible(false);

    command = "";
    commandReceived = false;
    setLayout(new BorderLayout());
    textArea.setFont(new Font(null,Font.PLAIN,12));
    textArea.setMargin(new Insets(5,5,5,5));
    textArea.setEditable(true);
    textArea.setCursor(null);
    // Clears text left from an earlier console. An empty document counts as one line, so the check
    // below gives r = 20 - 1 = 19 newlines, making 20 lines with the prompt on the last.
    textArea.replaceRange("",0,textArea.getDocument().getLength());
    int r = textAreaRows;
    if ( r > textArea.getLineCount() ) r -= textArea.getLineCount();
    for( int i = 0; i < r; i++ ) textArea.append("\n");
    textArea.append("Command >");
    // The caret goes to the end so typed characters follow the prompt.
    textArea.setCaretPosition(textArea.getDocument().getLength());
    // Saved before the wrapper is installed; GetCommandAction forwards to it and the Exit button
    // puts it back.
    defAction = findDefaultAction(textArea);
    textArea.getKeymap().setDefaultAction( new GetCommandAction (defAction));
    JPanel textPanel = new JPanel();
    textPanel.setLayout(new BorderLayout());
    textPanel.add(textArea);
    textPanel.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
    helpButton.setText("Help");
    helpButton.addActionListener(new HelpButton_actionAdapter());
    exitButton.setText("Exit");
    exitButton.addActionListener(new ExitButton_actionAdapter());
    JPanel buttonArea = new JPanel();
    buttonArea.add(helpButton);
    buttonArea.add(exitButton);

/* Task output */
    JScrollPane errorsPanel = new JScrollPane( ExceptionMessage.taskOutput );
    // Empties the shared task-output area shown in the centre of this panel.
    ExceptionMessage.taskOutput.replaceRange("",0,ExceptionMessage.taskOutput.getDocument().getLength());
/* Add elements to frame */
    add(textPanel,BorderLayout.NORTH);
    add(errorsPanel,BorderLayout.CENTER);
    add(buttonArea,BorderLayout.SOUTH);
    Mux.components.clear();
    // Deferred to the event thread, this passes the components of the cross-connect table, rack,
    // split pane and any open board window to Mux.setDisabledAll; Exit undoes it with
    // Mux.setEnabledAll. visibleSlot is 1-based, hence the -1 index into sButton.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if ( Mux.crossFrame != null ) Mux.setDisabledAll(Mux.crossTable.getComponents());
        if ( Mux.rackFrame != null ) Mux.setDisabledAll(Mux.rack.getComponents());
        Mux.setDisabledAll(Mux.splitPane.getComponents());
        if ( Rack.visibleSlot != 0 ) if ( Rack.sButton[Rack.visibleSlot-1].boardFrame != null ) Mux.setDisabledAll(Rack.sButton[Rack.visibleSlot-1].anyBoard.getComponents());
      }
    });
    // Starts the background loop, which runs until the Exit button calls stop.
    task = new ModemTask();
  }

  public static void createAndShowGUI( int _slot, int _port ) {
    slot = _slot;
    // The port argument carries two values: its last decimal digit is the port, and values below
    // 10 set twoHDSL. For example 13 gives port 3, twoHDSL false and a title showing Port 4.
    port = _port%10;
    twoHDSL = _port<10;
    // Only one console exists at a time, so any earlier panel and frame are emptied and disposed
    // first.
    if ( modemControl != null ) modemControl.removeAll();
    if ( modemControlFrame != null ) {
      modemControlFrame.removeAll();
      modemControlFrame.dispose();
    }
    modemControl = null;
    modemControlFrame = null;
    modemControlFrame = new JInternalFrame("HDSL Slot "+Integer.toString(slot)+" Port "+Integer.toString(port+1));
    modemControl = new ModemControl();
    modemControlFrame.setFrameIcon(null);
    modemControl.setOpaque(true); //content panes must be opaque
    modemControlFrame.setContentPane(modemControl);
    modemControlFrame.pack();
    // With the default size the frame is centred in the desktop; otherwise the static coordinates
    // from an earlier call are kept.
    if ( Mux.defaultSize ) {
      modemControlFrameX = (Mux.desktopFrameSize.width-modemControlFrame.getSize().width)/2;
      modemControlFrameY = (Mux.desktopFrameSize.height-modemControlFrame.getSize().height)/2;
    }
    modemControlFrame.setLocation(modemControlFrameX, modemControlFrameY);
    Mux.desktopPane.add(modemControlFrame);
    modemControlFrame.setVisible(true);
  }

  /**
   * Walks the keymap and then its resolve parents, returning the first default action found, or
   * null if none has one.
   */
  public Action findDefaultAction(JTextComponent c)
  {
    Keymap kmap = c.getKeymap();
    if (kmap.getDefaultAction() != null)
      return kmap.getDefaultAction();
    kmap = kmap.getResolveParent();
    while (kmap != null) {
      if (kmap.getDefaultAction() != null)
        return kmap.getDefaultAction();
      kmap = kmap.getResolveParent();
    }
    return null;
  }

  public class GetCommandAction extends AbstractAction {
    Action defAction;

    public GetCommandAction(Action action) {
      super("Get Command Action");
      defAction = action;
    }

    public void actionPerformed(ActionEvent e) {
      if ( e.getActionCommand() != null ) {
        String commandKey = e.getActionCommand();
        if ( commandKey != null ) commandKey = commandKey.toUpperCase();
        // Rebuilds the event with the upper-cased text so the forwarded default action inserts
        // capitals into the text area.
        e = new ActionEvent(e.getSource(),e.getID(),commandKey,e.getModifiers());
        if ( (commandReceived == false) ) {
          command += commandKey;
          // A newline ends the command and is kept as its last character.
          if ( commandKey.equalsIgnoreCase("\n") ) commandReceived = true;
        }
      }
      if (defAction != null) {
        defAction.actionPerformed(e);
      }
    }
  }

  class ExitButton_actionAdapter implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // Passes no post action, so nothing runs when the task loop ends.
      task.stop(null);
      // Without this the static text area would keep collecting commands after the console is
      // closed.
      textArea.getKeymap().setDefaultAction(defAction);
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          Mux.setEnabledAll();
        }
      });
      if ( modemControl != null ) {
        ClearCfg.removeComp(modemControl.getComponents());
        modemControl.removeAll();
        modemControl = null;
      }
      if ( modemControlFrame != null ) {
        ClearCfg.removeComp(modemControlFrame.getComponents());
        modemControlFrame.removeAll();
        modemControlFrame.dispose();
        modemControlFrame = null;
      }
      frame.dispose();
      System.gc();
    }
  }

  class HelpButton_actionAdapter implements ActionListener {

    public void actionPerformed(ActionEvent e) {
      frame.setVisible(true);
    }
  }
}
