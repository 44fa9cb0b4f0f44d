/*
 * Panel with one shared button that sends the whole configuration. The button starts disabled
 * until allowSending enables it. On click, it applies cross-table and rack settings and starts a
 * download with a post-send action, and start relabels it for main or backup mode.
 */
package common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * <p>Основной класс окна отправки конфигурации</p>
 */
public class SendCfg extends JPanel
                        implements ConfigurationStart {

    /**
     * Static so allowSending can toggle it without an instance; every SendCfg panel shares this
     * one button.
     */
    static JButton jButton1 = new JButton("Send All");
    private JPanel buttonPane = new JPanel();

    static SendCfg sendCfg = null;

    public SendCfg() {

        try {
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

    }

    private void jbInit() throws Exception {
        this.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.Y_AXIS));
        buttonPane.add(jButton1);
        jButton1.setEnabled(false);
        jButton1.addActionListener(new SendCfg_jButton1_actionAdapter(this));
        // SendMainBackup uses this reference to queue this panel's send handler as a post action.
        sendCfg = this;
        add(buttonPane);
    }

    public void jButton1_actionPerformed(ActionEvent e) {
        // The cross table is applied only when the byte at 0xf48 is non-zero.
        if (Mux.cfgMem[0xf48]!=0) Mux.crossTable.applyButton_actionPerformed();
        Mux.rack.applyFunction(0);
        // Covers 0x1f blocks of 0x80 bytes from address 0, i.e. 31 × 128 = 3968 bytes.
        ProgressBar.go(new Download(0,0x1f,0x80), new PostSend_Adapter());
    }


    public static void allowSending(boolean arg) {
        jButton1.setEnabled(arg);
    }


    public void start() {
        if (Mux.backupMode) {
            String st = "Send current configuration";
            if (Mux.backupCfg) {
                st += " (Backup)";
            }
            else {
                st += " (Main)";
            }
            jButton1.setText(st);
        }
        else {
            jButton1.setText("Send All");
        }
    }
}
