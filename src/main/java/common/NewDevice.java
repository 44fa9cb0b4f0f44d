/*
 * Builds the panel that resets the in-memory configuration to a fresh device, clears the
 * cross-connect matrix, sends a restart command and, when Mux.ignorePass is set, fills the matrix
 * with a random test chain. Each action that changes the configuration clears Mux.uploaded and
 * then calls Mux.descriptions.readFromFile. The two radio buttons choose which device layout the
 * Create button writes, and that choice also sets the upper bound of the ports field.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.Random;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class NewDevice extends JPanel
               implements ConfigurationStart {
  JButton newButton = new JButton();
  JButton clear = new JButton("Clear crossconnection matrix");
  JButton resetButton = new JButton();
  JRadioButton mux = new JRadioButton("FMXM-16");
  JRadioButton cross = new JRadioButton("ECoDXX-32E1");
  ButtonGroup group = new ButtonGroup();
  JButton scramble = new JButton("Scramble");
  JFormattedTextField minPort,ports;
  NumberFormatter portsFormatter;

  public NewDevice() {
    setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
    newButton.setText("Create new device");
    newButton.addActionListener(new NewDevice_newButton_actionAdapter());
    clear.addActionListener(new NewDevice_clear_actionAdapter());
    resetButton.setText("Restart device");
    resetButton.addActionListener(new NewDevice_resetButton_actionAdapter());
    scramble.addActionListener(new NewDevice_scramble_actionAdapter());

    cross.setSelected(true);
    group.add(mux);
    group.add(cross);

    // Each field gets its own formatter, and both limit input to 1..32.
    NumberFormat portsFormat = NumberFormat.getNumberInstance();
    ports = new JFormattedTextField(portsFormat);
    portsFormatter = new NumberFormatter(portsFormat);
    portsFormatter.setFormat(portsFormat);
    portsFormatter.setMinimum(1);
    portsFormatter.setMaximum(32);
    portsFormatter.setOverwriteMode(true);
    ports.setFormatterFactory(new DefaultFormatterFactory(portsFormatter));
    ports.setColumns(2);
    ports.setValue(32);
    minPort = new JFormattedTextField(portsFormat);
    portsFormatter = new NumberFormatter(portsFormat);
    portsFormatter.setFormat(portsFormat);
    portsFormatter.setMinimum(1);
    portsFormatter.setMaximum(32);
    portsFormatter.setOverwriteMode(true);
    minPort.setFormatterFactory(new DefaultFormatterFactory(portsFormatter));
    minPort.setColumns(2);
    minPort.setValue(1);

    add(Box.createVerticalStrut(6));
    add(cross);
    add(mux);
    add(Box.createVerticalStrut(26));
    add(newButton);
    add(Box.createVerticalStrut(30));
    add(clear);
    add(Box.createVerticalStrut(100));
    add(resetButton);
    add(Box.createVerticalStrut(6));
    add(minPort);
    add(Box.createVerticalStrut(6));
    add(ports);
    add(Box.createVerticalStrut(6));
    add(scramble);
  }

  /**
   * The scramble button and its port-range fields are shown only when Mux.ignorePass is true.
   */
  public void start() {
    scramble.setVisible(Mux.ignorePass);
    minPort.setVisible(Mux.ignorePass);
    ports.setVisible(Mux.ignorePass);
  }

  class NewDevice_scramble_actionAdapter implements java.awt.event.ActionListener {

    public void actionPerformed(ActionEvent e) {
      // Both arrays are indexed [port][timeslot]; each used cell stores the port and timeslot of
      // the cell linked before it, so the cells form one chain.
      int tsx[][] = new int[33][32];
      int prt[][] = new int[33][32];
      Mux.uploaded = false;
      Conversions cnv = new Conversions();
      // The lower bound is clamped so it never exceeds the upper bound.
      int minport= Math.min(((Number)minPort.getValue()).intValue(), ((Number)ports.getValue()).intValue());
      int maxport= ((Number)ports.getValue()).intValue();
      int testts=1, testport=minport, prevts, prevport, ts, port, tb, pb, export=0;
      boolean flag, tsup;
      Random rand = new Random();
      for ( port = 0; port < 32; port++ ) {
        for ( ts = 0; ts < 32; ts++ ) {
          tsx[port][ts] = 0;
          prt[port][ts] = 0;
        }
      }
      prevport = testport;
      prevts = testts;
      // The first cell (minport, timeslot 1) is marked taken with a non-zero placeholder and gets
      // its real predecessor after the loop, which closes the chain into a cycle.
      tsx[testport][testts] = 32;
      prt[testport][testts] = prevport;

      do {
        // Picks a port in minport+1..maxport+1, and the last value wraps to minport below; with
        // ports 1..4 the pick is 2..5 and 5 becomes 1.
        port = (rand.nextInt(maxport-minport+1))+1+minport;
        if ( port == export ) port = port+1;
        if ( port > maxport ) port = minport;
        // Timeslots 1..30 are shifted past 16, giving 1..15 and 17..31, so timeslots 0 and 16 are
        // never used.
        ts = rand.nextInt(30)+1;
        if ( ts > 15 ) ts = ts + 1;
        tb = ts;
        pb = port;
        flag = true;
        // Chooses at random whether a busy cell is probed upwards or downwards.
        tsup = ( rand.nextInt(200) > 99 );
        // Probes from the picked cell until a free one is found or the probe comes back to the
        // picked cell; in that second case every usable cell in range is taken, flag stays true
        // and the outer loop ends.
        do {
          // A free cell is linked after the previous one and becomes the new chain end.
          if ( tsx[port][ts] == 0 ) {
            tsx[port][ts] = prevts;
            prt[port][ts] = prevport;
            prevts = ts;
            prevport = port;
            flag = false;
          } else {
            if ( tsup ) {
              // Steps to the next usable timeslot, moving to the next or previous port past either
              // end and wrapping within minport..maxport.
              if ( ++ts == 16 ) ++ts;
              if ( ts > 31 ) {
                ts = 1;
                ++port;
                if ( port == export ) port = port + 1;
              }
            } else {
              if ( --ts == 16 ) --ts;
              if ( ts == 0 ) {
                ts = 31;
                --port;
                if ( port == export ) port = port - 1;
              }
            }
            if ( port > maxport ) port = minport;
            if ( port < minport ) port = maxport;
          }
        } while ( flag & !((pb == port ) & (tb == ts)) );
      } while ( !flag );
      // Links the first cell to the last one added, closing the cycle.
      tsx[testport][testts] = prevts;
      prt[testport][testts] = prevport;

      // Writes all 32 ports by 32 timeslots; cells with no predecessor are written as
      // disconnected.
      for ( port=1; port < 33; port++ ) {
        for ( ts = 0; ts < 32; ts++ ) {
          if ( prt[port][ts] != 0 )
            cnv.makeCrossconnect((short)port,(short)ts,(short)prt[port][ts],(short)tsx[port][ts],(byte)0);
          else
            cnv.makeCrossconnect((short)port,(short)ts,(short)0,(short)0,(byte)0);
        }
      }
      Mux.descriptions.readFromFile("","",true);
    }
  }

  class NewDevice_newButton_actionAdapter implements java.awt.event.ActionListener {

    public void actionPerformed(ActionEvent e) {
      ClearCfg.run();
      Mux.uploaded = false;
      int i = 0;
      // Wipes the whole 4096-byte configuration before the type-specific values are written.
      for( i = 0; i < 4096; i++ ) Mux.cfgMem[i] = 0;
      Rack.makeNewDevice = true;
      if ( mux.isSelected() ) {
        Rack.totalSlots = 15;
        Mux.cfgMem[3904] = 0;
        Mux.cfgMem[3905] = 0;
        Mux.cfgMem[3906] = 2;
        Mux.cfgMem[3907] = 0;
        Mux.cfgMem[3910] = 15;
        Mux.cfgMem[3911] = 1;
        Mux.cfgMem[3912] = 16;
        Rack.commonBoard = true;
        Mux.maxStreams = 16;
        // The common board's block starts at 0xf00, with four 8-byte stream entries from offset 32
        // numbered 0x80 to 0x83.
        int cfgBase = 0xf00;
        Mux.cfgMem[cfgBase] = (byte)0x95;
        Mux.cfgMem[cfgBase+4] = 0;
        for( int ii = 0; ii < 4; ii++ ) {
          Mux.cfgMem[cfgBase+32+(ii*8)] = (byte)(0x80+ii);
          Mux.cfgMem[cfgBase+33+(ii*8)] = 1;
          Mux.cfgMem[cfgBase+34+(ii*8)] = 1;
          Mux.cfgMem[cfgBase+36+(ii*8)] = 0;
          Mux.cfgMem[cfgBase+35+(ii*8)] = 1;
        }
      } else if ( cross.isSelected() ) {
        Rack.totalSlots = 8;
        Rack.commonBoard = false;
        Mux.maxStreams = 32;
        Mux.cfgMem[3904] = 1;
        Mux.cfgMem[3905] = 1;
        Mux.cfgMem[3906] = 1;
        Mux.cfgMem[3907] = 0;
        Mux.cfgMem[3910] = 8;
        Mux.cfgMem[3911] = 0;
        Mux.cfgMem[3912] = 32;
        for( i = 0; i < Rack.totalSlots; i++ ) {
          // Each of the 8 boards has a 0x80-byte block from 0x800 holding a stream-range label at
          // offset 19 and four 8-byte entries from offset 40. For board 2, for example, the block
          // is at 0x900, the label is 9-12 and the entries are numbered 0x88 to 0x8B.
          int cfgBase = (i*0x80)+0x800;
          Mux.cfgMem[cfgBase] = (byte)0x94;
          Mux.cfgMem[cfgBase+4] = 1;
          Mux.putStringInCfg(Integer.toString((i*4)+1)+"-"+Integer.toString((i*4)+4),cfgBase+19);
          for( int ii = 0; ii < 4; ii++ ) {
            Mux.cfgMem[cfgBase+40+(ii*8)] = (byte)(0x80+ii+(i*4));
            Mux.cfgMem[cfgBase+41+(ii*8)] = 1;
            Mux.cfgMem[cfgBase+42+(ii*8)] = 1;
            Mux.cfgMem[cfgBase+44+(ii*8)] = 0;
            Mux.cfgMem[cfgBase+43+(ii*8)] = 1;
          }
        }
      }
      // Resets the ports field to the new stream count, 16 or 32, and caps it there.
      ports.setValue(Mux.maxStreams);
      ((NumberFormatter) ports.getFormatter()).setMaximum(Mux.maxStreams);
      for( i = 0; i < Mux.allowSendingBrdVar.length; i++ ) Mux.allowSendingBrdVar[i] = true;
      Mux.allowSendingCross(true);
      Mux.descriptions.readFromFile("","",true);
    }
  }

  class NewDevice_clear_actionAdapter implements java.awt.event.ActionListener {

    public void actionPerformed(ActionEvent e) {
      Mux.uploaded = false;
      Conversions cnv = new Conversions();
      int port, ts;
      // Disconnects timeslots 0..31 of ports 1..32.
      for ( port=1; port < 33; port++ ) {
        for ( ts = 0; ts < 32; ts++ ) {
          cnv.makeCrossconnect((short)port,(short)ts,(short)0,(short)0,(byte)0);
        }
      }
      Mux.descriptions.readFromFile("","",true);
    }
  }

  class NewDevice_resetButton_actionAdapter implements java.awt.event.ActionListener {

    public void actionPerformed(ActionEvent e) {
      // Sends one fixed command string to the device through the progress dialog.
      ProgressBar.go(new SendCommand(new String [] {"590174070559042500000000",},false,true,true),null);
    }
  }
}
