/*
 * Forwards stream-selector action events to selectStreams_actionPerformed on the AnalogBoard it
 * was constructed with.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnalogBoard_selectStreams_actionAdapter implements ActionListener {
    private AnalogBoard adaptee;

    AnalogBoard_selectStreams_actionAdapter(AnalogBoard adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.selectStreams_actionPerformed(e);
    }

}
