package common;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/******************************
 * Renders interface cells of the cross-connect tables, in red where the
 * current stream's test flag for the row is set.
 */
public class InterfaceRender extends JLabel implements TableCellRenderer{
	CrossTable cr;
	
	public InterfaceRender(CrossTable _cr){
		cr= _cr;
		setOpaque(true);
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
		Color color=Color.BLACK;

		// Each of the two tables is checked against the test flags of its own current stream.
		// Other tables always render black.
		if ((table == cr.tables[0] && cr.tests[cr.curStrm[0]][row]!=0) || (table == cr.tables[1] && cr.tests[cr.curStrm[1]][row]!=0)) color= Color.RED;
		
		setText(value.toString());
      if (isSelected) {
      	// Black text turns white on the selection background; red stays red.
      	if (color==Color.BLACK)color= Color.WHITE;
      	setBackground(table.getSelectionBackground());
      }else{
      	setBackground(table.getBackground());
      }
      setForeground(color);
		return this;
	}
}
