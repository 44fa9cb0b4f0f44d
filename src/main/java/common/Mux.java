/*
 * Entry point and global static state of the tool. main loads the saved settings, applies
 * command-line options over them, builds the shared helpers, waits for the serial initialisation
 * thread, and creates the socket and HTTP interfaces. It then builds the main window on the Swing
 * thread and optionally starts an automatic configuration receive. cfgMem and alarmMem are
 * in-memory images of the device memories, which other classes read and write through the byte,
 * string and checksum helpers here. Settings come from a properties file under appData and are
 * written back by saveSettings when the window closes.
 */
package common;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * EcoMux configuration tool: starts the main window and holds the state shared by all parts.
 *
 * Start options:
 *   --proxy http://HOST[:PORT]  reach the device through the web proxy at that address
 *   --dir DIR                   path of the proxy's services (DIR/Proxy, DIR/SendText, ...)
 *   --mux-address IP, --mux-port PORT  the unit the proxy talks to
 *   --mac MAC, --session N      this client's address and session, as told to the proxy
 *   --ssl                       speak SSL on the LAN socket
 */
public class Mux {
  /**
   * Packs the major number in the high byte and the minor number in the low byte; versionToString
   * turns 0x0302 into 3.2.
   */
  public static final int version = 0x0302;

  // memories
  public static byte[] cfgMem = new byte[4096];
  public static byte[] alarmMem = new byte[2048];
  public static int[] stationData = new int[11];
  public static boolean[] allowSendingBrdVar = new boolean[15];

  // device state
  public static int maxStreams = 32;
  public static int calledStationNum = 0;
  public static int txrxHDLC = 1;
  public static short xorId = 0;
  public static boolean uploaded = false;
  public static boolean backupMode = false;
  public static boolean backupCfg = false;
  public static boolean oldBoardsMode = false;
  public static boolean oldBoardsDetect = false;
  public static boolean oldBoardsAction = false;
  public static boolean snmpMode = false;
  public static boolean writeAccess = false;
  /**
   * Holds the passConvert value rather than the typed text; EnterPassword sets it.
   */
  public static int password = 0;
  public static boolean ignorePass = false;
  public static boolean hideIF = false;
  public static boolean getAlarms = false;

  // views
  public static CrossTable crossTable;
  public static JInternalFrame crossFrame;
  public static Rack rack;
  public static JInternalFrame rackFrame;
  public static ReceiveCfg recCfg;
  public static JPanel synchronization;
  public static ReceiveAlarms receiveAlarms;
  public static Descriptions descriptions;
  public static Conversions cnv;
  public static MuxImage muxImage;
  public static Robot rb;
  public static Desktop desktop;
  public static JDesktopPane desktopPane;
  /**
   * Stays at this default until the desktop pane's resize listener or the saved settings replace
   * it; EnterPassword centres its frame on this size.
   */
  public static Dimension desktopFrameSize = new Dimension(800, 600);
  public static JSplitPane splitPane;
  public static JFrame mainFrame;
  /**
   * Filled by setDisabledAll and emptied by setEnabledAll; Vector makes each add and clear
   * synchronized.
   */
  public static List<Component> components = new Vector<Component>();
  public static Dimension screenSize;
  public static int fontHeight = 11;
  public static boolean defaultSize = true;

  // settings, paths and connection
  public static String appData = System.getProperty("user.home") + File.separatorChar + ".ecomux";
  public static String dirForCfgFiles = appData;
  public static String dirForRouFiles = appData;
  public static String dirInterfaces = appData + File.separatorChar + "interfaces";
  public static String lastAbsolutePath = dirForCfgFiles + File.separatorChar + ".";
  public static String CommPort = null;
  /**
   * loadSettings leaves only 0 or 1 here, and --proxy sets 2.
   */
  public static int localComm = 0;
  public static boolean autoLoad = false;
  public static boolean autoAlarms = false;
  public static boolean allowBidir = false;
  public static boolean lastWindow = true;
  public static boolean noProxy = true;
  public static boolean http = false;
  public static String httpDir = "";
  public static String iprmt = "";
  public static String portrmt = "";
  public static String localAddr = "";
  public static int session = 0;
  public static boolean ssl = false;
  public static int globalTimeoutDelay = 2000;

  /** when the alarm counters were last reset, or the alarm window opened */
  public static long alarmTime = System.currentTimeMillis();

  /**
   * Loaded once by loadSettings and rewritten in full by saveSettings; keys that saveSettings does
   * not set keep their loaded values.
   */
  static Properties settings = new Properties();

  public static void main(String[] args) {
    // Settings are loaded first so that command-line options override the stored values; for
    // example, --proxy replaces the saved localComm with 2.
    loadSettings();
    for (int i = 0; i < args.length; i++) {
      if (args[i].equals("--proxy")) {
        // Each option that takes a value consumes the next argument with ++i, so the loop resumes
        // after that value; unknown arguments are skipped.
        URI uri = URI.create(args[++i]);
        // Only the scheme and host are kept; any path in the URI is dropped.
        HttpIF.hostName = uri.getScheme() + "://" + uri.getHost();
        HttpIF.socketDstPort = Math.max(uri.getPort(), 0);
        http = true;
        noProxy = false;
        localComm = 2;
      } else if (args[i].equals("--dir")) {
        httpDir = args[++i];
      } else if (args[i].equals("--mux-address")) {
        iprmt = args[++i];
      } else if (args[i].equals("--mux-port")) {
        portrmt = args[++i];
      } else if (args[i].equals("--mac")) {
        localAddr = args[++i];
      } else if (args[i].equals("--session")) {
        session = Integer.parseInt(args[++i]);
      } else if (args[i].equals("--ssl")) {
        ssl = true;
      }
    }

    screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
    try {
      // Robot creation throws AWTException when the platform does not allow low-level input
      // control; rb then stays null and startup continues.
      rb = new Robot();
    }
    catch (AWTException ex) {
      System.out.println(ex);
    }
    muxImage = new MuxImage();
    descriptions = new Descriptions();
    cnv = new Conversions();
    new ExceptionMessage();
    makeBoardChoice();

    RS232Init rs232Init = new RS232Init();
    // The serial setup thread is joined before SocketIF and HttpIF are created, so they start only
    // after it has finished; an interrupt just ends the wait.
    rs232Init.start();
    try {
      rs232Init.join();
    }
    catch (InterruptedException ex) {
    }
    SocketIF.socketIF = new SocketIF();
    HttpIF.httpIF = new HttpIF();

    try {
      // invokeAndWait builds the window on the event thread and blocks main until it is done, so
      // autoStart runs only after the window exists.
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          createMainFrame();
        }
      });
    }
    catch (InterruptedException | InvocationTargetException ex) {
      ex.printStackTrace();
    }

    autoStart();
  }

  /** Receives the configuration, and then shows the alarms, when the preferences ask for it at start. */
  static void autoStart() {
    if (autoLoad) {
      getAlarms = autoAlarms;
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // Simulates a press of the receive button by calling its action adapter directly with a
          // synthetic event, queued on the event thread.
          new ReceiveCfg_receiveButton_actionAdapter(recCfg).actionPerformed(
              new ActionEvent(recCfg, ActionEvent.ACTION_PERFORMED, "OK"));
        }
      });
    }
  }

  /** Builds the board lists of the rack's "New" popups from Rack.userBoards. */
  static void makeBoardChoice() {
    Vector<BoardClass> m = new Vector<BoardClass>();
    Vector<BoardClass> o = new Vector<BoardClass>();
    Vector<BoardClass> u = new Vector<BoardClass>();
    Vector<BoardClass> c = new Vector<BoardClass>();
    Vector<BoardClass> ctrl = new Vector<BoardClass>();
    for (String name : Rack.userBoards) {
      BoardClass board = new BoardClass(name);
      // Names whose class did not load, or that do not extend AnyBoard, are left out of every
      // list.
      if (board.boardClass == null || !AnyBoard.class.isAssignableFrom(board.boardClass)) {
        continue;
      }
      // The name test comes first, so El4xe1 goes to list c even if it also matches a marker
      // interface. Otherwise the first matching marker wins, in the order obsolete, control,
      // unframed, and everything else goes to m.
      if (name.equals("El4xe1")) {
        c.add(board);
      } else if (ObsoleteBoards.class.isAssignableFrom(board.boardClass)) {
        o.add(board);
      } else if (ControlBoards.class.isAssignableFrom(board.boardClass)) {
        ctrl.add(board);
      } else if (UnframedBoards.class.isAssignableFrom(board.boardClass)) {
        u.add(board);
      } else {
        m.add(board);
      }
    }
    // Every list except the obsolete one gets an extra BoardClass(null) entry before sorting.
    Rack.boardChoiceM = sortedChoice(m, true);
    Rack.boardChoiceO = sortedChoice(o, false);
    Rack.boardChoiceU = sortedChoice(u, true);
    Rack.boardChoiceC = sortedChoice(c, true);
    Rack.boardChoiceCtrl = sortedChoice(ctrl, true);
  }

  static BoardClass[] sortedChoice(Vector<BoardClass> boards, boolean withEmpty) {
    if (withEmpty) {
      // The extra entry is added to the caller's vector itself before the copy, and
      // AlphabeticComparator1 sorts it with the rest.
      boards.add(new BoardClass(null));
    }
    BoardClass[] choice = boards.toArray(new BoardClass[0]);
    Arrays.sort(choice, new AlphabeticComparator1());
    return choice;
  }

  static void createMainFrame() {
    mainFrame = new JFrame("Control Panel");
    desktopPane = new JDesktopPane();
    desktopPane.addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
        // Keeps desktopFrameSize in step with the pane, so centring and the saved sizes use its
        // current size.
        desktopFrameSize = desktopPane.getSize();
      }
    });

    // names and panels are parallel arrays. Index i of the list selects panels[i], and names[i]
    // doubles as its CardLayout key, so both arrays must keep the same order and length.
    final String[] names = {"Receive Configuration", "Send Configuration", "Read Configuration",
        "Write Configuration", "Directories", "Synchronization", "Receive Alarms", "Password",
        "Preferences", "Backup Configuration", "Compatibility", "New Device", "Local Station", "About"};
    // These two panels are also kept in static fields so other classes can reach them.
    synchronization = new Synchronization();
    receiveAlarms = new ReceiveAlarms();
    final JPanel[] panels = {new ReceiveCfg(), new SendCfg(), new ReadCfg(), new WriteCfg(),
        new Directories(), synchronization, receiveAlarms, new Password(), new Preferences(),
        new BackupCfg(), new CompatibilityCfg(), new NewDevice(), new SetLocalStation(), new About()};
    final JPanel cards = new JPanel(new CardLayout());
    for (int i = 0; i < panels.length; i++) {
      cards.add(panels[i], names[i]);
    }
    final JList<String> list = new JList<String>(names);
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.setVisibleRowCount(names.length);
    list.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        int i = list.getSelectedIndex();
        // Skips the intermediate events of a drag and the -1 index reported when the selection is
        // cleared.
        if (e.getValueIsAdjusting() || i < 0) {
          return;
        }
        if (panels[i] instanceof ConfigurationStart) {
          ((ConfigurationStart) panels[i]).start();
        }
        ((CardLayout) cards.getLayout()).show(cards, names[i]);
      }
    });
    // Selecting index 0 fires the listener, so the first panel is started and shown at launch.
    list.setSelectedIndex(0);

    splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(list), cards);
    JSplitPane main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, splitPane, desktopPane);
    mainFrame.getContentPane().add(main, BorderLayout.CENTER);
    // DO_NOTHING_ON_CLOSE hands closing to the listener below, which saves the settings, stops the
    // serial and socket links and exits.
    mainFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    mainFrame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        saveSettings();
        RS232IF.stopRS232();
        SocketIF.stopSocket();
        System.exit(0);
      }
    });
    // defaultSize comes from loadSettings: it is true when lastWindow is set or no size was ever
    // saved, and otherwise the saved bounds are restored.
    if (defaultSize) {
      mainFrame.setSize(screenSize);
    } else {
      mainFrame.setBounds(getInt("mainX"), getInt("mainY"), getInt("mainWidth"), getInt("mainHeight"));
    }
    mainFrame.setVisible(true);
  }

  static int getInt(String key) {
    // A missing key reads as 0; a non-numeric value throws NumberFormatException.
    return Integer.parseInt(settings.getProperty(key, "0"));
  }

  static boolean getBoolean(String key, boolean def) {
    // parseBoolean returns true only for "true" in any letter case, so any other stored text reads
    // as false.
    return Boolean.parseBoolean(settings.getProperty(key, Boolean.toString(def)));
  }

  static File settingsFile() {
    return new File(appData, "settings.properties");
  }

  /** Reads the settings kept in appData by the last run. */
  static void loadSettings() {
    // Creates appData on the first run; a missing settings file only prints the exception and
    // leaves the defaults in place.
    new File(appData).mkdirs();
    try (FileInputStream in = new FileInputStream(settingsFile())) {
      settings.load(in);
    }
    catch (IOException ex) {
      System.out.println(ex);
    }
    dirForCfgFiles = settings.getProperty("dirForCfgFiles", dirForCfgFiles);
    dirForRouFiles = settings.getProperty("dirForRouFiles", dirForRouFiles);
    lastAbsolutePath = settings.getProperty("lastAbsolutePath", lastAbsolutePath);
    CommPort = settings.getProperty("CommPort", CommPort);
    // Only 1 survives here; any other stored value, including 2 from a --proxy run, loads as 0.
    localComm = getInt("localComm") == 1 ? 1 : 0;
    autoLoad = getBoolean("autoLoad", autoLoad);
    autoAlarms = getBoolean("autoAlarms", autoAlarms);
    allowBidir = getBoolean("allowBidir", allowBidir);
    lastWindow = getBoolean("lastWindow", lastWindow);
    SocketIF.hostName = settings.getProperty("hostName", SocketIF.hostName);
    // Both port keys default to 9001 when they are missing.
    SocketIF.socketDstPort = Integer.parseInt(settings.getProperty("socketDstPort", "9001"));
    SocketIF.socketSrcPort = Integer.parseInt(settings.getProperty("socketSrcPort", "9001"));
    ReceiveCfg.withSourcePort = getBoolean("withSourcePort", false);

    // With lastWindow set, the saved window geometry is ignored and the frame fills the screen.
    defaultSize = lastWindow || !settings.containsKey("mainWidth");
    if (!defaultSize) {
      desktopFrameSize = new Dimension(getInt("desktopWidth"), getInt("desktopHeight"));
      InitRack.rackFrameX = getInt("rackFrameX");
      InitRack.rackFrameY = getInt("rackFrameY");
      InitCross.crossFrameX = getInt("crossFrameX");
      InitCross.crossFrameY = getInt("crossFrameY");
      AnyBoard.alarmFrameX = getInt("boardAlarmFrameX");
      AnyBoard.alarmFrameY = getInt("boardAlarmFrameY");
      CommonAlarms.alarmFrameX = getInt("alarmFrameX");
      CommonAlarms.alarmFrameY = getInt("alarmFrameY");
      ProgressBar.progressFrameX = getInt("progressFrameX");
      ProgressBar.progressFrameY = getInt("progressFrameY");
      ModemControl.modemControlFrameX = getInt("modemControlFrameX");
      ModemControl.modemControlFrameY = getInt("modemControlFrameY");
      StationList.stationFrameX = getInt("stationFrameX");
      StationList.stationFrameY = getInt("stationFrameY");
    }
  }

  /** Keeps the settings and window positions in appData for the next run. */
  static void saveSettings() {
    // The live positions of open frames replace the stored ones; a frame that is not open keeps
    // its last stored position.
    if (rackFrame != null) {
      InitRack.rackFrameX = rackFrame.getX();
      InitRack.rackFrameY = rackFrame.getY();
    }
    if (crossFrame != null) {
      InitCross.crossFrameX = crossFrame.getX();
      InitCross.crossFrameY = crossFrame.getY();
    }
    // A flat list of key and value pairs, so its length must stay even. Each value is stored
    // through String.valueOf, so true becomes "true" and 9001 becomes "9001".
    Object[] values = {
        "dirForCfgFiles", dirForCfgFiles, "dirForRouFiles", dirForRouFiles,
        "lastAbsolutePath", lastAbsolutePath, "localComm", localComm,
        "autoLoad", autoLoad, "autoAlarms", autoAlarms, "allowBidir", allowBidir, "lastWindow", lastWindow,
        "hostName", SocketIF.hostName, "socketDstPort", SocketIF.socketDstPort,
        "socketSrcPort", SocketIF.socketSrcPort, "withSourcePort", ReceiveCfg.withSourcePort,
        "mainX", mainFrame.getX(), "mainY", mainFrame.getY(),
        "mainWidth", mainFrame.getWidth(), "mainHeight", mainFrame.getHeight(),
        "desktopWidth", desktopFrameSize.width, "desktopHeight", desktopFrameSize.height,
        "rackFrameX", InitRack.rackFrameX, "rackFrameY", InitRack.rackFrameY,
        "crossFrameX", InitCross.crossFrameX, "crossFrameY", InitCross.crossFrameY,
        "boardAlarmFrameX", AnyBoard.alarmFrameX, "boardAlarmFrameY", AnyBoard.alarmFrameY,
        "alarmFrameX", CommonAlarms.alarmFrameX, "alarmFrameY", CommonAlarms.alarmFrameY,
        "progressFrameX", ProgressBar.progressFrameX, "progressFrameY", ProgressBar.progressFrameY,
        "modemControlFrameX", ModemControl.modemControlFrameX,
        "modemControlFrameY", ModemControl.modemControlFrameY,
        "stationFrameX", StationList.stationFrameX, "stationFrameY", StationList.stationFrameY};
    for (int i = 0; i < values.length; i += 2) {
      settings.setProperty((String) values[i], String.valueOf(values[i + 1]));
    }
    // CommPort is written only when it is set, because Properties cannot hold a null value.
    if (CommPort != null) {
      settings.setProperty("CommPort", CommPort);
    }
    try (FileOutputStream out = new FileOutputStream(settingsFile())) {
      settings.store(out, "EcoMux settings");
    }
    catch (IOException ex) {
      System.out.println(ex);
    }
  }

  /** Unsigned value of a byte. */
  public static int B2I(byte b) {
    return b & 0xFF;
  }

  public static short B2S(byte b) {
    return LocalSession.B2S(b);
  }

  public static void putBytesInCfg(byte[] b, int addr) {
    // Overwrites cfgMem from addr for the whole length of b, and throws when addr + b.length
    // exceeds 4096.
    System.arraycopy(b, 0, cfgMem, addr, b.length);
  }

  public static byte[] getBytesFromCfg(int addr, int len) {
    return Arrays.copyOfRange(cfgMem, addr, addr + len);
  }

  /** The NUL-terminated string at addr. */
  public static String getStringFromCfg(int addr) {
    StringBuilder st = new StringBuilder();
    // Stops at the first zero byte or at the end of cfgMem. Each byte maps to the char with the
    // same unsigned value, so 0xE9 becomes U+00E9.
    for (int i = addr; i < cfgMem.length && cfgMem[i] != 0; i++) {
      st.append((char) B2I(cfgMem[i]));
    }
    return st.toString();
  }

  public static void putStringInCfg(String s, int addr) {
    for (int i = 0; i < s.length(); i++) {
      // Each char keeps only its low 8 bits, and a terminating zero follows, so the area needs
      // s.length() + 1 bytes.
      cfgMem[addr + i] = (byte) s.charAt(i);
    }
    cfgMem[addr + s.length()] = 0;
  }

  /** CRC-16 of mem[0..pos) as the device link computes it. */
  static int checksum(byte[] mem, int pos) {
    // Bytes are widened to shorts one by one because makeNewCheckSum takes a short array and a
    // short length.
    short[] data = new short[pos];
    for (int i = 0; i < pos; i++) {
      data[i] = B2S(mem[i]);
    }
    return new LocalSession().makeNewCheckSum(data, (short) pos);
  }

  /** Stores the configuration checksum at 3964 (low byte first). */
  public static void putChecksum() {
    // The sum covers cfgMem[0..3964) and ends just before the two bytes that hold it, so storing
    // the sum does not change it.
    int crc = checksum(cfgMem, 3964);
    cfgMem[3964] = (byte) crc;
    cfgMem[3965] = (byte) (crc >> 8);
  }

  public static boolean compareChecksum(byte[] mem, int pos, byte[] ref) {
    // Compares against the little-endian pair at ref[pos] and ref[pos + 1]; for example, bytes
    // 0x34 and 0x12 give 0x1234.
    return checksum(mem, pos) == B2I(ref[pos]) + 256 * B2I(ref[pos + 1]);
  }

  /** The unit id: the MAC at 4007..4012 (stored last octet first) as 12 hex digits. */
  public static String getMuxId(short xor) {
    String st = "";
    // Walking from 4012 down to 4007 prints the stored bytes in reverse order, and only the byte
    // at 4007 is XORed with the low byte of xor.
    for (int i = 4012; i >= 4007; i--) {
      int b = B2I(cfgMem[i]);
      if (i == 4007) {
        b ^= xor & 0xFF;
      }
      st += String.format("%02x", b);
    }
    return st;
  }

  /** The 16-bit value of a password; 0 for none. */
  public static int passConvert(char[] pw) {
    // The password chars go through the same checksum routine as the configuration, and only its
    // 16-bit result is returned.
    short[] data = new short[pw.length];
    for (int i = 0; i < pw.length; i++) {
      data[i] = (short) pw[i];
    }
    return new LocalSession().makeNewCheckSum(data, (short) pw.length);
  }

  public static String versionToString(int v) {
    // The minor number is printed as a plain decimal, so 0x030A gives 3.10.
    return ((v >> 8) & 0xFF) + "." + (v & 0xFF);
  }

  /** Seconds since the alarm counters were reset or the alarm window opened. */
  public static long getTime() {
    return (System.currentTimeMillis() - alarmTime) / 1000;
  }

  public static String getTimeString() {
    long t = getTime();
    // Hours are not wrapped, so 90061 seconds shows as 25:01:01.
    return String.format("%02d:%02d:%02d", t / 3600, t / 60 % 60, t % 60);
  }

  public static String getDeviceType(int id) {
    // For example, 0x1a2 gives "0x1A2".
    return "0x" + Integer.toHexString(id).toUpperCase();
  }

  /**
   * Recurses through every nested container, so all descendants get the same state.
   */
  public static void setEnDisabledAll(Component[] comps, boolean enabled) {
    for (Component comp : comps) {
      comp.setEnabled(enabled);
      if (comp instanceof Container) {
        setEnDisabledAll(((Container) comp).getComponents(), enabled);
      }
    }
  }

  /** Disables the enabled components and keeps them in components for setEnabledAll. */
  public static void setDisabledAll(Component[] comps) {
    for (Component comp : comps) {
      // Only components that were enabled are recorded, so setEnabledAll later re-enables just
      // those and leaves already disabled ones disabled; the recursion still descends into every
      // container.
      if (comp.isEnabled()) {
        components.add(comp);
        comp.setEnabled(false);
      }
      if (comp instanceof Container) {
        setDisabledAll(((Container) comp).getComponents());
      }
    }
  }

  public static void setEnabledAll() {
    // Re-enables every recorded component and clears the list; a second setDisabledAll without
    // this call in between records nothing for components that are already disabled.
    for (Component comp : components) {
      comp.setEnabled(true);
    }
    components.clear();
  }

  public static void allowSendingCross(boolean allow) {
    // Applies the same flag to the send, write and synchronization panels.
    SendCfg.allowSending(allow);
    WriteCfg.allowSending(allow);
    Synchronization.allowSending(allow);
  }
}
