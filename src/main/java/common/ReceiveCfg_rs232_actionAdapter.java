/*
 * Forwards selection of the RS232 radio button to ReceiveCfg.rs232_actionPerformed on the panel it
 * was built with.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReceiveCfg_rs232_actionAdapter    implements ActionListener {
    private ReceiveCfg adaptee;

    ReceiveCfg_rs232_actionAdapter(ReceiveCfg adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.rs232_actionPerformed(e);
    }
}
