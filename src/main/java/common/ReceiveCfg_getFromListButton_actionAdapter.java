/*
 * Forwards clicks on the From list button to ReceiveCfg.getFromListButton_actionPerformed on the
 * panel given at construction.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReceiveCfg_getFromListButton_actionAdapter
    implements ActionListener {
  private ReceiveCfg adaptee;

  ReceiveCfg_getFromListButton_actionAdapter(ReceiveCfg adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.getFromListButton_actionPerformed(e);
  }
}
