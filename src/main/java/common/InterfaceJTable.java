/*
 * A JTable whose tooltip shows the hovered cell's value in columns that the InterfaceTableModel
 * flags. For EM_interface models it also narrows the numeric range of the editors in columns 5 and
 * 6 before editing, based on the row's column 4 value.
 */
package common;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.text.NumberFormatter;

public class InterfaceJTable extends JTable{

	@Override
  public String getToolTipText(MouseEvent e){
	  String tip = null;
	  Point p = e.getPoint();
	  int rowIndex = rowAtPoint(p);
	  int colIndex = columnAtPoint(p);
	  // The flag is looked up by model index, so it still works when columns are reordered; the
	  // model must be an InterfaceTableModel or the cast fails.
	  int realColumnIndex = convertColumnIndexToModel(colIndex);
	  if (((InterfaceTableModel) getModel()).isReturnToolTip(realColumnIndex)){
		  tip = getValueAt(rowIndex, colIndex).toString();
	  }
	  return tip;
  }
  public Component prepareEditor(TableCellEditor editor, int row, int col){
	  
	  
	if (getModel() instanceof EM_interface){
		// The limits are set on the editor's formatter before super.prepareEditor runs, so they
		// apply to this edit; the editor in columns 5 and 6 must be a DecimalEditor. For example,
		// when column 4 is true, column 5 accepts -16.3 to 9.2.
		if (col==5){
			DecimalEditor de= (DecimalEditor)editor;
			NumberFormatter decFormatter = (NumberFormatter) de.ftf.getFormatter();
		      // The value is compared through its string form, so only a value whose text is
		      // "true" selects the first range.
		      if (getValueAt(row,4).toString().equals("true")){
		    	  decFormatter.setMinimum(-16.3f);
		    	  decFormatter.setMaximum(9.2f);
		      }else{
		    	  decFormatter.setMinimum(-18.4f);
		    	  decFormatter.setMaximum(7.1f);
		      }
		}
		if (col==6){
			DecimalEditor de= (DecimalEditor)editor;
			NumberFormatter decFormatter = (NumberFormatter) de.ftf.getFormatter();
		      if (getValueAt(row,4).toString().equals("true")){
		    	  decFormatter.setMinimum(-16.4f);
		    	  decFormatter.setMaximum(9.1f);
		      }else{
		    	  decFormatter.setMinimum(-23.6f);
		    	  decFormatter.setMaximum(1.9f);
		      }
		}
	}
	Component c = super.prepareEditor(editor, row, col);
	
	  return c;
  }	
}
