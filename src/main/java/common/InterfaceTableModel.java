package common;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of the board, alarm and cross-connect tables:
 * subclasses fill columnNames and data.
 */
public abstract class InterfaceTableModel extends AbstractTableModel {
    public String[] columnNames;
    public Object[][] data;

    public InterfaceTableModel() {
    }

    public int getRowCount() {
        return data.length;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int col) {
        return columnNames[col];
    }

    public Object getValueAt(int row, int col) {
        return data[row][col];
    }

    public void setValueAt(Object value, int row, int col) {
        data[row][col] = value;
        fireTableCellUpdated(row, col);
    }

    public Class getColumnClass(int c) {
        if (data.length == 0 || data[0][c] == null) {
            return Object.class;
        }
        return data[0][c].getClass();
    }

    /** true when the cell text is shown as the tooltip */
    public boolean isReturnToolTip(int col) {
        return false;
    }
}
