/*
 * Panel with a single Common Alarms button that starts disabled and, when clicked, opens the
 * CommonAlarms window. The button is static, so every instance shares it and other code can enable
 * it.
 */
package common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ReceiveAlarms
    extends JPanel {
  //Per accedere da altre classi
  static JButton jButton1 = new JButton();

  public ReceiveAlarms() {
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    this.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
    jButton1.setText("Common Alarms");
    // Because the button is static, each constructed panel adds another listener to the same
    // button.
    jButton1.addActionListener(new ReceiveAlarms_jButton1_actionAdapter(this));

    this.add(jButton1);
    // Stays disabled until other code enables it.
    jButton1.setEnabled(false);
    this.add(jButton1);
  }

  public void jButton1_actionPerformed(ActionEvent e) {
    // Window creation is queued on the event dispatch thread and runs after the current click
    // event finishes.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        CommonAlarms.createAndShowGUI();
      }
    });

  }

}
