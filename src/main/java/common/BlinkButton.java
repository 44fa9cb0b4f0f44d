/*
 * Shows a new background colour on a button and restores the original after one second.
 */
package common;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.Timer;

public class BlinkButton implements ActionListener {
	JButton button;
    Color buttonBackground;
    /**
     * The Swing Timer repeats by default and fires on the event thread. actionPerformed stops it
     * on the first tick, so each BlinkButton restores the colour once.
     */
    Timer timer = new Timer(1000, this);

    public BlinkButton(JButton button, Color newButtonBackground) {
        this.button = button;
        buttonBackground = button.getBackground();
        button.setBackground(newButtonBackground);
        timer.start();
    }

    public void actionPerformed(ActionEvent e) {
        timer.stop();
        button.setBackground(buttonBackground);
    }
}
