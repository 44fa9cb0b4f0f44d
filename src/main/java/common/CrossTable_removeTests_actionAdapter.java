/*
 * Forwards each action event, with the event, to the CrossTable's removeTests handler.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CrossTable_removeTests_actionAdapter implements ActionListener{
    private CrossTable adaptee;
    CrossTable_removeTests_actionAdapter(CrossTable adaptee) {
      this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
      adaptee.removeTests_actionPerformed(e);
    }
  }
