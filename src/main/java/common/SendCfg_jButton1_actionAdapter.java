/*
 * Forwards the send button's action events to SendCfg.jButton1_actionPerformed; SendMainBackup
 * also sets it as a post action.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SendCfg_jButton1_actionAdapter implements ActionListener {
    private SendCfg adaptee;
    SendCfg_jButton1_actionAdapter(SendCfg adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jButton1_actionPerformed(e);
    }
}
