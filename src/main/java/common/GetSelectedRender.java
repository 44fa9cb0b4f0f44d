/*
 * A single JLabel is reused for every cell of the column. Each call resets its text and
 * background, so no state carries over from one cell to the next.
 */
package common;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Renders the channel column, where a range of channels is selected.
 */
public class GetSelectedRender extends JLabel implements TableCellRenderer {

    public GetSelectedRender() {
        setOpaque(true);
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column) {
        // A null cell shows as empty text.
        setText(value == null ? "" : value.toString());
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        return this;
    }
}
