/*
 * Handles the end of a send: on command "OK" it resets the send-button colour and snapshots
 * configuration memory for later checking.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PostSendBoard_Adapter implements ActionListener {
    PostSendBoard_Adapter() {
    }

    public void actionPerformed(ActionEvent e) {
        String st = e.getActionCommand();
        if (st == "OK") {
            AnyBoard.needCheck = true;
            Mux.rack.changeSendButtonsColor(Rack.idleCol);
            // Copies indexes 0x800 to 0xFFF (2048 entries); checkMem entries below 0x800 keep
            // their old values.
            for (int i = 0x800; i < 0x1000; i++)
                AnyBoard.checkMem[i] = Mux.cfgMem[i];
            Mux.recCfg.setNFASstreams();
        }
    }
}
