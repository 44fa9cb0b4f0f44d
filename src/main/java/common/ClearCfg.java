/*
 * Tears down the application's open windows so their Swing component trees can be released.
 * `removeComp` walks a component tree depth first and empties every container. `run` applies it to
 * each rack slot's board frame, the rack frame, the cross-table frame and the alarm frame, and
 * clears the static references that hold them.
 */
package common;

import java.awt.Component;
import java.awt.Container;

public class ClearCfg {
	/**
	 * Children are emptied before their parent's `removeAll`; an empty array does nothing and a
	 * null array throws.
	 */
	public static void removeComp(Component[] comp) {
		int y = comp.length;
		for(int x = 0; x < y; x++) {
			if (comp[x] instanceof Container){
				removeComp(((Container)comp[x]).getComponents());
				((Container)comp[x]).removeAll();
				// Only container slots are set to null; other components stay in the array.
				comp[x] = null;
			}
		}
	}

	public static void run()
	{
		if (Mux.rackFrame != null) {
			for(int i = 0; i < common.Rack.totalSlots; i++) {
				if (common.Rack.sButton[i].boardFrame != null) {
					removeComp(common.Rack.sButton[i].boardFrame.getComponents());
					common.Rack.sButton[i].boardFrame.removeAll();
					common.Rack.sButton[i].boardFrame.dispose();
				}
			}
			// This second pass relies on `boardFrame` still being non-null after the dispose in
			// the first pass, so it must run before the field is cleared.
			for(int i = 0; i < common.Rack.totalSlots; i++) {
				if (common.Rack.sButton[i].boardFrame != null) {
					removeComp(common.Rack.sButton[i].anyBoard.getComponents());
					common.Rack.sButton[i].anyBoard.removeAll();
				    common.Rack.sButton[i].anyBoard = null;
					common.Rack.sButton[i].boardFrame = null;
				}
			}
			removeComp(Mux.rackFrame.getComponents());
			Mux.rackFrame.removeAll();
			removeComp(Mux.rack.getComponents());
    		Mux.rack.removeAll();
    		Mux.rack = null;
			Mux.rackFrame.dispose();
			Mux.rackFrame = null;
		}

		if (Mux.crossFrame != null) {
			removeComp(Mux.crossTable.getComponents());
			Mux.crossTable.removeAll();
    		Mux.crossTable = null;
			removeComp(Mux.crossFrame.getComponents());
			Mux.crossFrame.removeAll();
			Mux.crossFrame.dispose();
			Mux.crossFrame = null;
		}

		if (CommonAlarms.mainPanel != null)
    		CommonAlarms.mainPanel.removeAll();
    	// These references are cleared even when they were already null.
    	CommonAlarms.mainPanel = null;

		if (CommonAlarms.alarmFrame != null) {
			CommonAlarms.alarmFrame.removeAll();
    		CommonAlarms.alarmFrame.dispose();
		}
    	CommonAlarms.alarmFrame = null;

		System.gc();
	}
}
