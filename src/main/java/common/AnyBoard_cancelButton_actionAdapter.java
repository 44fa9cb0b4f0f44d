/*
 * Stops the running ProgressTask when its button fires; the panel passed to the constructor is not
 * kept.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

class AnyBoard_cancelButton_actionAdapter
    implements ActionListener {
  AnyBoard_cancelButton_actionAdapter(JPanel adaptee) {
  }

  public void actionPerformed(ActionEvent e) {
    ProgressTask.stop();
  }
}
