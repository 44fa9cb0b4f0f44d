/*
 * A panel with two buttons; both start disabled and are enabled only through allowSending. The
 * first saves cfgMem to a .mcf file chosen by the user, together with a .dsc description file. The
 * second exports the cross-connect table to a .csv file and opens it with the desktop. Each
 * handler first applies the pending cross-table and rack state and strips the extension from the
 * chosen name. Both dialogs start at Mux.lastAbsolutePath, and each file chooser is created on
 * first use and reused afterwards.
 */
package common;

import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class WriteCfg extends JPanel {

  /**
   * Static like allowSending, so one pair of buttons is shared by every instance of the panel.
   */
  static JButton jButton1 = new JButton();
  static JButton jButton2 = new JButton();
  private JPanel buttonPane = new JPanel();
  JFileChooser fc, fc2;

  /**
   * An exception from jbInit is only printed, which can leave the panel partly built.
   */
  public WriteCfg() {
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void jbInit() throws Exception {

	setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));

	buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.Y_AXIS));

	jButton1.setText("Write Configuration");
    jButton1.addActionListener(new WriteCfg_jButton1_actionAdapter(this));

    jButton2.setText(" Write & view Connections ");
    jButton2.addActionListener(new WriteCfg_jButton2_actionAdapter(this));

    buttonPane.add(jButton1);
    buttonPane.add(Box.createVerticalStrut(30));
	buttonPane.add(jButton2);
	
	jButton1.setEnabled(false);
	jButton2.setEnabled(false);
	
	add(buttonPane);
  }
  
  public static void allowSending(final boolean enabled) {
	  jButton1.setEnabled(enabled);
	  jButton2.setEnabled(enabled);
  }

  public void jButton1_actionPerformed(ActionEvent e) {
    int returnVal;

    // The cross table is applied only when byte 3912 is nonzero, the same condition the export
    // button requires.
    if (Mux.cfgMem[3912] != 0) Mux.crossTable.applyButton_actionPerformed();
    Mux.rack.applyFunction(0);

    if (fc == null) {
      fc = new JFileChooser();
      fc.addChoosableFileFilter(new MuxFilter());
    }

    // The last saved path serves as both the start directory and the preselected file.
    File selected = new File(Mux.lastAbsolutePath);
    fc.setCurrentDirectory(selected);
    fc.setAcceptAllFileFilterUsed(false);
    fc.setSelectedFile(selected);
    returnVal = fc.showSaveDialog(this);

    if (returnVal == JFileChooser.APPROVE_OPTION) {
      selected = fc.getSelectedFile();
      String filePathCfg = selected.getName();
      // The name is cut at its last dot: "site.v2.mcf" becomes "site.v2", which then yields
      // "site.v2.mcf" and "site.v2.dsc" in the same folder.
      int i = filePathCfg.lastIndexOf(".");
      if (i != -1) {
        filePathCfg = filePathCfg.substring(0, i);
      }
      String path = selected.getParent();
      // Adds a separator after the parent folder only when it lacks one, so the name is not joined
      // straight onto the folder name.
      if (! path.endsWith(String.valueOf(File.separatorChar))) {
        path = path.concat(String.valueOf(File.separatorChar));
      }
      filePathCfg = path.concat(filePathCfg);
      String filePathDescr = filePathCfg.concat(".dsc");
      filePathCfg = filePathCfg.concat(".mcf");
	  // The version is stamped little-endian into bytes 3908/3909 before putChecksum, so the
	  // checksum covers it.
	  Mux.cfgMem[3908] = (byte)(Mux.version&0xff);
	  Mux.cfgMem[3909] = (byte)((Mux.version>>8)&0xff);
	  Mux.putChecksum();

      try (FileOutputStream cfgStream = new FileOutputStream(filePathCfg)) {
        DataOutputStream out = new DataOutputStream(cfgStream);

        // With ignorePass set, all 4096 bytes are written; otherwise only the first 3968 are
        // written and the last 128 bytes are left out.
        if (Mux.ignorePass) {
          out.write(Mux.cfgMem, 0, 4096);
        } else {
          out.write(Mux.cfgMem, 0, 3968);
        }
        out.flush();
        out.close();
      }
      catch (IOException ioe) {
        System.out.println(ioe);
        JOptionPane.showMessageDialog(Mux.mainFrame, ioe.toString());
        return;
      }
      // The path is remembered and the description file is written only after the configuration
      // image was saved without error.
      Mux.lastAbsolutePath = filePathCfg;
      Mux.descriptions.writeToFile(filePathDescr, true);

      // Clearing the selection makes the next dialog preselect lastAbsolutePath again.
      fc.setSelectedFile(null);
    }
    else {
      System.out.println("Save command cancelled by user.");
    }
  }

  public void jButton2_actionPerformed(ActionEvent e) {
    int returnVal;
	  
    // Returns without any message when byte 3912 is zero.
    if (Mux.cfgMem[3912] == 0) return;
    Mux.crossTable.applyButton_actionPerformed();
    Mux.rack.applyFunction(0);
    if (fc2 == null) {
      fc2 = new JFileChooser();
      fc2.addChoosableFileFilter(new CsvFilter());
    }

    File selected = new File(Mux.lastAbsolutePath);
    fc2.setCurrentDirectory(selected);
    fc2.setAcceptAllFileFilterUsed(false);
    returnVal = fc2.showSaveDialog(this);

    if (returnVal == JFileChooser.APPROVE_OPTION) {
      selected = fc2.getSelectedFile();
      String filePathCsv = selected.getName();
      int i = filePathCsv.lastIndexOf(".");
      if (i != -1) {
        filePathCsv = filePathCsv.substring(0, i);
      }
      String path = selected.getParent();
      if (! path.endsWith(String.valueOf(File.separatorChar))) {
        path = path.concat(String.valueOf(File.separatorChar));
      }
      filePathCsv = path.concat(filePathCsv);
      filePathCsv = filePathCsv.concat(".csv");

      try (BufferedWriter out = new BufferedWriter(new FileWriter(filePathCsv))) {
        // This copy of the slot table is used to mark far ends already exported. Index 0 is never
        // copied or read, because timeslots run from 1 to 31.
        int[][] slots = new int[Mux.maxStreams][32];

        for (i = 0; i < Mux.maxStreams; i++) {
          for (int j = 1; j < 32; j++) {
            slots[i][j] = Mux.crossTable.slots[i][j];
          }
        }
        out.write(
          "slot-A,type-A,port-A,chan-A,port_name-A,chan_name-A,strm-A,ts-A,direction,strm-B,ts-B,slot-B,type-B,port-B,chan-B,port_name-B,chan_name-B");
        out.write("\r\n");

        for (i = 0; i < Mux.maxStreams; i++) {
          for (int j = 1; j < 32; j++) {
            // A row is written only if the source stream (1-based) and source timeslot are set,
            // the local slot is still unmarked in the copy, and the far end has a slot.
            if (Mux.crossTable.strm[i][j] != 0 && Mux.crossTable.tsSrc[i][j] != 0 && slots[i][j] != 0
              && Mux.crossTable.slots[Mux.crossTable.strm[i][j] - 1][Mux.crossTable.tsSrc[i][j]] != 0) {
              // One-way marker, used unless the far end points back to this entry.
              String dir = "<";
              int dstStrm = Mux.crossTable.strm[i][j];
              int dstTs = Mux.crossTable.tsSrc[i][j];
            // a connection back from the far end is written once as bidirectional
            if (Mux.crossTable.strm[dstStrm-1][dstTs] == i+1 && Mux.crossTable.tsSrc[dstStrm-1][dstTs] == j) {
              // If stream 1 timeslot 5 points to stream 2 timeslot 7 and that entry points back,
              // this row becomes "<>". Zeroing 2/7 in the copy then keeps the reverse row from
              // being written later.
              slots[Mux.crossTable.strm[i][j] - 1][Mux.crossTable.tsSrc[i][j]] = 0;
              dir = "<>";
            }
            out.write(Integer.toString(Mux.crossTable.slots[i][j]));
            out.write(",");
            // Slot numbers are 1-based, while sButton is indexed from 0.
            AnyBoard curIfBoard = Rack.sButton[Mux.crossTable.slots[i][j] - 1].anyBoard;
            String boardName = curIfBoard.getBoardName();
            out.write(boardName);
            out.write(",");
            // Only the first four entries are used (port, channel, port name and channel name in
            // the header); each null is written as an empty string.
            String ifParams[] = curIfBoard.getIFParams(Mux.crossTable.chans[i][j]);
            for (int ii = 0; ii < 4; ii++) {
              if(ifParams[ii] == null) ifParams[ii] = "";
            }
            out.write(ifParams[0]);
            out.write(",");
            out.write(ifParams[1]);
            out.write(",");
            out.write(ifParams[2]);
            out.write(",");
            out.write(ifParams[3]);
            out.write(",");
            out.write(Integer.toString(i+1));
            out.write(",");
            out.write(Integer.toString(j));
            out.write(",");
            out.write(dir);
            out.write(",");
            out.write(Integer.toString(Mux.crossTable.strm[i][j]));
            out.write(",");
            out.write(Integer.toString(Mux.crossTable.tsSrc[i][j]));
            out.write(",");
            // The B columns repeat the slot, board and interface fields for the far-end stream and
            // timeslot.
            out.write(Integer.toString(Mux.crossTable.slots[Mux.crossTable.strm[i][j] - 1][Mux.crossTable.tsSrc[i][j]]));
            out.write(",");
            curIfBoard = Rack.sButton[Mux.crossTable.slots[Mux.crossTable.strm[i][j] - 1][Mux.crossTable.tsSrc[i][j]] - 1].anyBoard;
            boardName = curIfBoard.getBoardName();
            out.write(boardName);
            out.write(",");
            ifParams = curIfBoard.getIFParams(Mux.crossTable.chans[Mux.crossTable.strm[i][j] - 1][Mux.crossTable.tsSrc[i][j]]);
            for (int ii = 0; ii < 4; ii++) {
              if(ifParams[ii] == null) ifParams[ii] = "";
            }
            out.write(ifParams[0]);
            out.write(",");
            out.write(ifParams[1]);
            out.write(",");
            out.write(ifParams[2]);
            out.write(",");
            out.write(ifParams[3]);
            out.write(",");
            // Each row ends with a trailing comma before CRLF.
            out.write("\r\n");
          }
        }
        }
        out.close();
      }
      catch (IOException e1) {
        System.out.println(e1);
        JOptionPane.showMessageDialog(Mux.mainFrame, e1.toString());
        return;
      }
      // The file is opened only when the desktop supports OPEN; if opening fails, an error is
      // shown but the written file is kept.
      if (Mux.desktop != null && Mux.desktop.isSupported(Desktop.Action.OPEN)) {
        File file = new File(filePathCsv);
        try {
          Mux.desktop.open(file);
        }
        catch (IOException e1) {
          JOptionPane.showMessageDialog(Mux.mainFrame, e1.toString());
        }
      }
      fc2.setSelectedFile(null);
    }
    else {
      System.out.println("Save command cancelled by user.");
    }
  }

}
