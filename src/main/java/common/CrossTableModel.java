package common;

/**
 * One stream of the cross-connect: per timeslot the interface, the TS,
 * and the source stream (0 = none) and timeslot.
 */
public class CrossTableModel extends InterfaceTableModel {

    public CrossTableModel(CrossTable cr) {
        columnNames = new String[] {"Interface", "TS", "Strm", "TS"};
        data = new Object[32][4];
        for (int i = 0; i < 32; i++) {
            data[i][0] = "";
            data[i][1] = i;
            data[i][2] = 0;
            data[i][3] = 0;
        }
    }

    public boolean isCellEditable(int row, int col) {
        return col == 2 || col == 3;
    }
}
