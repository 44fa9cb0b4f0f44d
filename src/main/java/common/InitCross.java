/*
 * Reads rack parameters from fixed offsets of Mux.cfgMem, then builds the cross-connect internal
 * frame around a new CrossTable loaded from the configuration and adds it to the desktop. With
 * defaultSize set, the frame goes to the bottom-right corner; otherwise the stored static position
 * is reused.
 */
package common;

import javax.swing.JInternalFrame;

public class InitCross implements Runnable{
	static int crossFrameX = 0;
	static int crossFrameY = 0;

	public void run() {
		Rack.totalSlots= Mux.B2I(Mux.cfgMem[3910]);
		Rack.commonBoard= Mux.cfgMem[3911]!=0;
		Rack.muxU1= Mux.cfgMem[3905]==2;
		Mux.maxStreams= Mux.B2I(Mux.cfgMem[3912]);
		
		if (Mux.oldBoardsDetect){
			Mux.crossFrame= new JInternalFrame("CrossConnect table - ver.1 boards detected");
		}else{
			Mux.crossFrame= new JInternalFrame("CrossConnect table");
		}
		Mux.crossFrame.setFrameIcon(null);	
		
		Mux.crossTable= new CrossTable(Mux.cnv);
		Mux.crossFrame.add(Mux.crossTable);
		// The table is loaded before pack so that the frame size fits its contents.
		Mux.crossTable.loadCfg();

		Mux.crossFrame.pack();

		if (Mux.defaultSize){
			// The position is the desktop size minus the frame size; for example a 1024x768
			// desktop and a 400x300 frame give (624,468).
			crossFrameX= Mux.desktopFrameSize.width- Mux.crossFrame.getSize().width;
			crossFrameY= Mux.desktopFrameSize.height- Mux.crossFrame.getSize().height;
		}		
		Mux.crossFrame.setLocation(crossFrameX, crossFrameY);
		Mux.desktopPane.add(Mux.crossFrame);		

		Mux.crossFrame.setVisible(true);
	}

}
