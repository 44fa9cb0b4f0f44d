/*
 * Builds a settings panel with a vertical column of three buttons, each opening its own dialog
 * through createAndShowGUI on the Swing event thread. start() sets which buttons show from global
 * Mux flags. The SNMP community button appears only in SNMP mode. The change-passwords button
 * appears only when Mux.backupCfg is false.
 */
package common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class Password extends JPanel implements ConfigurationStart {
    private JButton enterPassword;
    private JButton changePassword;
    private JButton snmpCommunity;

    private JPanel buttonPane;

    public Password() {
        buttonPane = new JPanel();
        // The outer FlowLayout centers the button column at its preferred size instead of
        // stretching it across the panel.
        setLayout(new FlowLayout(FlowLayout.CENTER,10,10));
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.Y_AXIS));
        enterPassword = new JButton("Enter Password");
        enterPassword.addActionListener(new EnterPassword_actionAdapter());
        buttonPane.add(enterPassword);
        changePassword = new JButton("Change Passwords");
        changePassword.addActionListener(new ChangePassword_actionAdapter());
        // Vertical struts put a fixed 20-pixel gap between buttons in the BoxLayout column.
        buttonPane.add(Box.createVerticalStrut(20));
        buttonPane.add(changePassword);
        add(buttonPane);

        snmpCommunity = new JButton("Set SNMP write community");
        snmpCommunity.addActionListener(new SNMPcommunity_actionAdapter());
        buttonPane.add(Box.createVerticalStrut(20));
        buttonPane.add(snmpCommunity);
        add(buttonPane);
    }

    public void start() {
        // Visibility is recomputed on each start call, so a change to Mux.snmpMode or
        // Mux.backupCfg shows up the next time the panel is started.
        snmpCommunity.setVisible(Mux.snmpMode);
        changePassword.setVisible(! Mux.backupCfg);
    }

    class EnterPassword_actionAdapter implements java.awt.event.ActionListener {
        public void actionPerformed(ActionEvent e) {
            // invokeLater lets the click handler return before the dialog is built and shown.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    EnterPassword.createAndShowGUI();
                }
            });
        }
    }

    class ChangePassword_actionAdapter implements java.awt.event.ActionListener {
        public void actionPerformed(ActionEvent e) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ChangePasswords.createAndShowGUI();
                }
            });
        }
    }

    class SNMPcommunity_actionAdapter implements java.awt.event.ActionListener {
        public void actionPerformed(ActionEvent e) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    SNMPcommunity.createAndShowGUI();
                }
            });
        }
    }
}
