/*
 * Combo box tagged with an id. Each getId call also stores id+1 in the static slot shared by all
 * boxes, so slot reflects the box queried most recently.
 */
package common;

import javax.swing.JComboBox;

public class BoardBox extends JComboBox  {
	int id=0;
	static int slot=0;
	public BoardBox(int _id) {
		id=_id;
		// Up to 15 rows are shown before the drop-down list scrolls.
		setMaximumRowCount(15);
	}
	public void setId(int i){
		id=i;
	}
	public int getId(){
		slot=id+1;
		return id;
	}
}
