/*
 * Forwards clicks on the route button to ReceiveCfg.fConnect_actionPerformed, keeping the panel
 * that it was constructed with.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReceiveCfg_fConnect_actionAdapter implements ActionListener {
    private ReceiveCfg adaptee;

    ReceiveCfg_fConnect_actionAdapter(ReceiveCfg adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.fConnect_actionPerformed(e);
    }
}
