/*
 * Forwards any action event to the CrossTable's meas handler without passing the event itself.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CrossTable_meas_actionAdapter implements ActionListener{
    private CrossTable adaptee;
    CrossTable_meas_actionAdapter(CrossTable adaptee) {
      this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
      adaptee.meas_actionPerformed();
    }
  }
