/*
 * Renders alarm table cells as centered, opaque labels whose background color comes from the end
 * of the cell text.
 */
package common;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings("serial")
public class AlarmRender extends JLabel implements TableCellRenderer{
       Border border = null;
       JTable table;
       public AlarmRender(JTable _table) {
           table = _table;
           setOpaque(true);
           setHorizontalAlignment(CENTER);
       }

       public Component getTableCellRendererComponent(JTable table, Object value,
                                                                                   boolean isSelected, boolean hasFocus, int row, int column){

       	// The color is taken from the table's value at this cell. A trailing "!" gives red, as in
       	// "Loss!", a trailing "?" gives yellow, the exact text "ok" gives green, and anything
       	// else, including empty text, gives white.
       	String st = table.getValueAt(row, column).toString();
       	int l = st.length();
       	if(l>0) {
       		if (st.substring(l-1).equals("!")) setBackground(Color.RED);
       		else if (st.substring(l-1).equals("?")) setBackground(Color.YELLOW);       		 
       		else if (st.equals("ok")) setBackground(Color.GREEN);       		 
       		else  setBackground(Color.white);
       	}
       	else  setBackground(Color.white);
           setText(value.toString());
           // The border is created once, at the first render, with the table's background at that
           // time, leaving 2-pixel gaps above and below and 8-pixel gaps on each side.
           if (border == null) {
               border = BorderFactory.createMatteBorder(2, 8, 2, 8,
                                                        table.getBackground());
           }
           setBorder(border);
           return this;
       }
   }
