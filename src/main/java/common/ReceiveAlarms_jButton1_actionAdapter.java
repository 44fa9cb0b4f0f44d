/*
 * Forwards action events from the static Common Alarms button to
 * ReceiveAlarms.jButton1_actionPerformed; it is registered in ReceiveAlarms.jbInit.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReceiveAlarms_jButton1_actionAdapter
    implements ActionListener {
  private ReceiveAlarms adaptee;

  ReceiveAlarms_jButton1_actionAdapter(ReceiveAlarms adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jButton1_actionPerformed(e);
  }
}
