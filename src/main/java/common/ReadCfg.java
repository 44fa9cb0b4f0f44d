/*
 * Swing panel with two stacked buttons: the first loads a binary configuration file into the
 * shared Mux.cfgMem buffer, and the second opens a chosen CSV file with the platform's default
 * application. Both handlers share one lazily created JFileChooser, start from
 * Mux.lastAbsolutePath and reset its filters so each dialog offers only its own file type. A load
 * reads at most 4096 bytes and checks them with Mux.compareChecksum. It then calls ClearCfg.run,
 * copies the bytes into Mux.cfgMem, marks the configuration as not uploaded and allows sending.
 * Last, it reads descriptions from a .dsc file beside the chosen one.
 */
package common;

import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ReadCfg
    extends JPanel {

  JButton jButton1 = new JButton();
  JButton jButton2 = new JButton();
  private JPanel buttonPane = new JPanel();
  /**
   * Created on the first click of either button and reused by both handlers afterwards.
   */
  JFileChooser fc;

  public ReadCfg() {
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    this.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
    buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.Y_AXIS));
    jButton1.setText("Read Configuration");
    jButton1.addActionListener(new ReadCfg_jButton1_actionAdapter(this));
    jButton2.setText(" Read & view Connections ");
    jButton2.addActionListener(new ReadCfg_jButton2_actionAdapter(this));

    // Enabled only when Mux.desktop exists and supports OPEN, since the second handler calls
    // Mux.desktop.open.
    jButton2.setEnabled(false);

    if (Mux.desktop != null && Mux.desktop.isSupported(Desktop.Action.OPEN)) {
      jButton2.setEnabled(true);
    }

    buttonPane.add(jButton1);
    buttonPane.add(Box.createVerticalStrut(30));
    buttonPane.add(jButton2);

    this.add(buttonPane);
  }

  public void jButton1_actionPerformed(ActionEvent e) {
    if (fc == null) {
      fc = new JFileChooser();
    }

    //Set the directory if it exists
    File selectedFile = new File(Mux.lastAbsolutePath);
    fc.setCurrentDirectory(selectedFile);

    fc.resetChoosableFileFilters();
    fc.addChoosableFileFilter(new MuxFilter());
    fc.setAcceptAllFileFilterUsed(false);
    fc.setSelectedFile(selectedFile);

    //Handle open button action.
    int returnVal = fc.showOpenDialog(this);

    if (returnVal == JFileChooser.APPROVE_OPTION) {
      selectedFile = fc.getSelectedFile();
      Mux.lastAbsolutePath = selectedFile.getAbsolutePath();
      int countReadMem = 0;
      int dotIndex;
      // Bytes past 4096 are read but dropped; a shorter file leaves the remaining entries zero.
      byte[] lRealCfgMem = new byte[4096];
      boolean isSuitable = true;
      String filePathDescr = "error";
      // For example, a chosen file "/cfg/a.mux" yields "/cfg/a.dsc"; a path with no dot yields
      // "error.dsc".
      dotIndex = Mux.lastAbsolutePath.lastIndexOf(".");
      if (dotIndex != -1) {
        filePathDescr = Mux.lastAbsolutePath.substring(0, dotIndex);
      }
      filePathDescr = filePathDescr.concat(".dsc");

      try (FileInputStream fileStream = new FileInputStream(selectedFile)) {
        DataInputStream input = new DataInputStream(fileStream);
        while (input.available() != 0) {
          byte b = input.readByte();
          if (countReadMem < 4096) {
            lRealCfgMem[countReadMem++] = b;
          }
        }
        input.close();
        // On failure the method returns before ClearCfg.run, so the configuration already loaded
        // stays untouched.
        isSuitable = Mux.compareChecksum(lRealCfgMem, 3964, lRealCfgMem);
        if (isSuitable == false) {
          JOptionPane.showMessageDialog(Mux.mainFrame, "Invalid format");
          return;
        }
        else {

          ClearCfg.run();
          // With Mux.ignorePass set, all 4096 bytes are copied; otherwise only the first 3968 are,
          // and the rest keep the values ClearCfg.run left.
          if (Mux.ignorePass) {
            for (int i = 0; i < 4096; i++) {
              Mux.cfgMem[i] = lRealCfgMem[i];
            }
          }
          else {
            for (int i = 0; i < 3968; i++) {
              Mux.cfgMem[i] = lRealCfgMem[i];
            }
          }
          // When bytes 3913 to 3918 hold the letters FMX30 and a zero byte, the three bytes at
          // 3919 to 3921 are copied to 3969, 3970 and 4006.
          if ( (Mux.cfgMem[3913] == 'F') && (Mux.cfgMem[3914] == 'M') &&
              (Mux.cfgMem[3915] == 'X') && (Mux.cfgMem[3916] == '3') &&
              (Mux.cfgMem[3917] == '0') && (Mux.cfgMem[3918] == 0)) {
            Mux.cfgMem[3969] = Mux.cfgMem[3919];
            Mux.cfgMem[3970] = Mux.cfgMem[3920];
            Mux.cfgMem[4006] = Mux.cfgMem[3921];
          }

          // A freshly read configuration counts as not yet uploaded, and every board variable plus
          // the cross data are flagged for sending.
          Mux.uploaded = false;
          for (int i = 0; i < Mux.allowSendingBrdVar.length; i++) {
            Mux.allowSendingBrdVar[i] = true;
          }
          Mux.allowSendingCross(true);
        }
      }
      catch (IOException ex) {
        // Returning here also skips reading the .dsc descriptions.
        JOptionPane.showMessageDialog(Mux.mainFrame, ex.toString());
        return;
      }

      /* Descriptions */
      Mux.descriptions.readFromFile(filePathDescr, filePathDescr, true);
      fc.setSelectedFile(null);
    }
  }

  /**
   * Unlike the first handler, this one leaves Mux.lastAbsolutePath unchanged.
   */
  public void jButton2_actionPerformed(ActionEvent e) {

    if (fc == null) {
      fc = new JFileChooser();
    }

    //Set the directory if it exists
    File selectedFile = new File(Mux.lastAbsolutePath);
    fc.setCurrentDirectory(selectedFile);

    fc.resetChoosableFileFilters();
    fc.addChoosableFileFilter(new CsvFilter());
    fc.setAcceptAllFileFilterUsed(false);
    fc.setSelectedFile(selectedFile);

    //Handle open button action.
    int returnVal = fc.showOpenDialog(this);

    if (returnVal == JFileChooser.APPROVE_OPTION) {
      selectedFile = fc.getSelectedFile();
      try {
        // Opens the file in the platform's default application; I/O or argument errors are shown
        // in a message dialog.
        Mux.desktop.open(selectedFile);
      }
      catch (IOException | IllegalArgumentException ex) {
        JOptionPane.showMessageDialog(Mux.mainFrame, ex.toString());
      }
    }
  }

}
