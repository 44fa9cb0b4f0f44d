/*
 * Manages the single shared serial link to the mux, used only when Mux.localComm is 0. newSerial
 * creates the Serial object and fills the free-port list when it is empty. connectSerial opens
 * ports[currentItem] at 9600 baud and reports the result to a registered DisplayRS232Status.
 * itemStateChanged kills any current link and, if serial is still selected, runs newSerial and
 * then connectSerial.
 */
package common;

import java.util.ArrayList;

public class RS232IF {
    static Serial muxSerial = null;
    static ArrayList ports = new ArrayList();
    static String serialStatus = "";
    static DisplayRS232Status stat = null;
    static int currentItem = 0;

    public RS232IF() {
        // This only creates the Serial object and the port list; no port is opened until
        // connectSerial is called.
        if (Mux.localComm == 0) { //start serial if selected
            newSerial();
        }
    }

    public static void itemStateChanged() {
        if (muxSerial != null) {
            muxSerial.kill();
        }
        muxSerial = null;

        if (Mux.localComm == 0) { //start serial only if selected
            newSerial();
            connectSerial();
        }
    }


    public static void stopRS232() {
        if (muxSerial != null) {
            muxSerial.kill();
        }
    }

    public static void newSerial() {
        serialStatus = "Status !";
        muxSerial = new Serial(null);
        if (ports.size() == 0) { //if port is already connected it is not in port list
            populatePorts();
        }
    }

    public static void connectSerial() {
        if (ports.size() == 0) {
            // With no free ports listed, the call reports failure without calling connect.
            serialStatus = "Status <Bad>";
        }
        else {
            String status = muxSerial.connect(ports.get(currentItem).toString(), 9600);
            // Any reply from connect that begins with "Got" counts as success; any other reply is
            // reported as bad.
            if (status.startsWith("Got")) serialStatus = "Status <OK>";
            else                         serialStatus = "Status <Bad>";
        }
        if (stat != null && serialStatus != null) stat.setRS232Status(serialStatus);
    }

    static void setDisplayPanel(DisplayRS232Status _stat) {
        stat = _stat;
    }

    public static void populatePorts() {
        ports.clear();
        ArrayList portList = muxSerial.getPortsList();
        for (int i = 0; i < portList.size(); i++) {
            String[] portAndOwner = (String[])portList.get(i);
            String port = portAndOwner[0];
            String owner = portAndOwner[1];

            // A port qualifies when its owner is null or the exact text "Port currently not
            // owned"; ports with any other owner are skipped.
            if (owner == null || owner.equals("Port currently not owned")) {
                //add non owned and free

                //skip ports that are already in the list
                boolean alreadyThere = false;
                for (int j = 0; j < ports.size(); j++) {
                    String alrdy = ports.get(j).toString();
                    if (alrdy.equals(port)) {
                        alreadyThere = true;
                        break;
                    }
                }
                if (! alreadyThere) {
                    ports.add(port);
                }
            }
        }
    }
}
