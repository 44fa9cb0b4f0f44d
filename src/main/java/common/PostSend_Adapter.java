/*
 * Does the same post-send handling as the board variant. It also sets the cross table's meas
 * background to measColor when configuration byte 0xF48 is nonzero.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PostSend_Adapter implements ActionListener {
    PostSend_Adapter() {
    }

    public void actionPerformed(ActionEvent e) {
        String st = e.getActionCommand();
        if (st == "OK") {
            // Any nonzero value at 0xF48 triggers the colour change; zero leaves the background as
            // it is.
            if (Mux.cfgMem[0xf48] != 0)
                Mux.crossTable.meas.setBackground(Mux.crossTable.measColor);
            AnyBoard.needCheck = true;
            Mux.rack.changeSendButtonsColor(Rack.idleCol);

            for (int i = 0x800; i < 0x1000; i++)
                AnyBoard.checkMem[i] = Mux.cfgMem[i];

            Mux.recCfg.setNFASstreams();
        }
    }
}
