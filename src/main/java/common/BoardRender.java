/*
 * Renders a table cell with a grey background when the row's value in column colStrm has a nonzero
 * hashCode, and white otherwise. When dec is set, numbers are shown with one decimal using US
 * symbols. Selected cells get a matte border in the table's selection colour, and other cells get
 * one in the table's background colour.
 */
package common;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public class BoardRender extends JLabel implements TableCellRenderer {
	Border unselectedBorder = null;
	Border selectedBorder = null;
	DecimalFormat decimalFormat;
	boolean dec;
	JTable table ;
	int colStrm;

	public BoardRender(JTable _table, int _colStrm, boolean right, boolean _dec) {
		table=_table;
		colStrm=_colStrm;
		dec = _dec;
		if (right) setHorizontalAlignment(SwingConstants.RIGHT); 
		setOpaque(true); 
		if(dec) {
			DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
			decimalFormat = new DecimalFormat("#0.0",dfs);
		}
	}
	public Component getTableCellRendererComponent(JTable table, Object value,
		boolean isSelected, boolean hasFocus, int row, int column) {
		
		// For an Integer value the hashCode equals the value, so 0 gives white and 3 gives grey.
		if(table.getValueAt(row,colStrm).hashCode()!=0)
			this.setBackground(Color.lightGray);
		else this.setBackground(Color.white);
		// The format "#0.0" shows 12 as "12.0" and 3.14 as "3.1". A null value gives empty text
		// when dec is set.
		if (dec) setText((value == null) ? "" : decimalFormat.format(value));
		else setText(value.toString());
		if(isSelected) {
					// Both borders are created on first use and then reused. The unselected border
					// is 4 pixels wide at the sides instead of 2.
					if (selectedBorder == null) {
						selectedBorder = BorderFactory.createMatteBorder(2,2,2,2,table.getSelectionBackground());
					}
					setBorder(selectedBorder);
				}
				else {
					if (unselectedBorder == null) {
						unselectedBorder = BorderFactory.createMatteBorder(2,4,2,4,table.getBackground());
					}
					setBorder(unselectedBorder);
				};
		
		return this;
	}
}
