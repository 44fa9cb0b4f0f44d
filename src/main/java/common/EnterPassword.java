/*
 * A small internal frame with a password field and OK and Cancel buttons. createAndShowGUI builds
 * the frame centred on the desktop pane. actionPerformed handles Enter in the field, OK and
 * Cancel: it stores the converted password in Mux.password only for the OK command, then tears the
 * frame down in every case.
 */
package common;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Asks for the password that the next login sends to the device.
 */
public class EnterPassword extends JPanel
    implements ActionListener {

    private static String OK = "ok";
    private static String CANCEL = "cancel";

    private JInternalFrame controllingFrame;
    private JPasswordField passwordField;

    public EnterPassword(JInternalFrame frame) {
        controllingFrame = frame;

        passwordField = new JPasswordField(10);
        // Pressing Enter in the field fires the same OK command as the button, so both paths store
        // the password.
        passwordField.setActionCommand(OK);
        passwordField.addActionListener(this);
        JLabel label = new JLabel("Enter password: ");
        label.setLabelFor(passwordField);
        JPanel textPane = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        textPane.add(label);
        textPane.add(passwordField);

        JPanel buttonPanel = new JPanel(new GridLayout(0, 1));
        JButton okButton = new JButton("OK");
        JButton cancelButton = new JButton("Cancel");
        okButton.setActionCommand(OK);
        cancelButton.setActionCommand(CANCEL);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        add(textPane);
        add(buttonPanel);
    }

    public void actionPerformed(ActionEvent e) {
        if (OK.equals(e.getActionCommand())) {
            // The typed characters are reduced to a 16-bit value by Mux.passConvert, and only that
            // value is kept.
            Mux.password = Mux.passConvert(passwordField.getPassword());
        }
        // Both OK and Cancel reach this teardown. The children of the panel and of the frame are
        // passed to ClearCfg.removeComp and removed before the frame is disposed, and the frame
        // reference is then dropped.
        ClearCfg.removeComp(getComponents());
        removeAll();
        ClearCfg.removeComp(controllingFrame.getComponents());
        controllingFrame.removeAll();
        controllingFrame.dispose();
        controllingFrame = null;
    }

    public static void createAndShowGUI() {
        JInternalFrame frame = new JInternalFrame("Enter Password");
        EnterPassword newContentPane = new EnterPassword(frame);
        newContentPane.setOpaque(true); //content panes must be opaque
        frame.setContentPane(newContentPane);
        frame.setFrameIcon(null);
        frame.pack();
        // Centres the frame on desktopFrameSize, which the desktop pane's resize listener in Mux
        // keeps current.
        frame.setLocation(Mux.desktopFrameSize.width/2-frame.getSize().width/2,
                          Mux.desktopFrameSize.height/2-frame.getSize().height/2);
        Mux.desktopPane.add(frame);
        frame.setVisible(true);
    }
}
