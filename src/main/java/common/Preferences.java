/*
 * Shows four checkboxes that mirror global Mux preference flags in both directions. Each listener
 * writes its flag as soon as the box is clicked, and start() reloads every box from the flags. The
 * lastWindow box is stored inverted, so a ticked box means Mux.lastWindow is false. Turning auto
 * alarms on also forces auto load on, a rule applied both in its listener and in start().
 */
package common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class Preferences extends JPanel implements ConfigurationStart {
    JCheckBox lastWindow = new JCheckBox("Start with last last window position");
    JCheckBox autoLoad   = new JCheckBox("Auto upload cfg. from Mux on start");
    JCheckBox autoAlarms = new JCheckBox("Auto show alarms on start");
    JCheckBox allowBidir = new JCheckBox("Allow one direction");
    private JPanel prefPane;

    public Preferences() {
        prefPane = new JPanel();
        lastWindow.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Negated to match start(), which shows !Mux.lastWindow; both places must change
                // together or the box will flip its meaning on reload.
                Mux.lastWindow = ! lastWindow.isSelected();
            }
        });

        autoLoad.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Mux.autoLoad = autoLoad.isSelected();
            }
        });

        autoAlarms.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Mux.autoAlarms = autoAlarms.isSelected();
                if (Mux.autoAlarms) {
                    // This only switches auto load on; unticking auto alarms later leaves auto
                    // load as it is.
                    Mux.autoLoad = true;
                    autoLoad.setSelected(true);
                }
            }
        });

        allowBidir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Mux.allowBidir = allowBidir.isSelected();
            }
        });

        setLayout(new FlowLayout(FlowLayout.CENTER,10,10));
        prefPane.setLayout(new BoxLayout(prefPane, BoxLayout.Y_AXIS));
        prefPane.add(lastWindow);
        prefPane.add(Box.createVerticalStrut(10));
        prefPane.add(autoLoad);
        prefPane.add(autoAlarms);
        prefPane.add(Box.createVerticalStrut(10));
        prefPane.add(allowBidir);
        add(prefPane);
    }

    public void start() {
        lastWindow.setSelected(!Mux.lastWindow);
        autoLoad.setSelected(Mux.autoLoad);
        autoAlarms.setSelected(Mux.autoAlarms);
        if (Mux.autoAlarms) {
            // Also corrects a stored state where auto alarms is on but auto load is off, writing
            // the forced value back to Mux.
            Mux.autoLoad = true;
            autoLoad.setSelected(true);
        }
        allowBidir.setSelected(Mux.allowBidir);
    }
}
