/*
 * Builds the rack internal frame and adds a new Rack to the desktop. The title carries the station
 * type, net, station number and name, and is marked local when calledStationNum is 0 or matches
 * the local station number. The static name and type fields are only read here.
 */
package common;

import javax.swing.JInternalFrame;

public class InitRack implements Runnable{
	static String sationName= "";
	static String sationType= "";
	static int rackFrameX = 0;
	static int rackFrameY = 0;

	public void run() {
		Rack.totalSlots= Mux.B2I(Mux.cfgMem[3910]);		

		String net= Integer.toString(Mux.stationData[3]);
		// Only the low 9 bits of the uploaded station number are shown.
		String stan= Integer.toString(Upload.selfStationNumber & 0x1FF);
		String st= sationType+" Interfaces     "+
			"Net: "+net+" Station: "+stan+" ("+sationName+")";
			
			// The non-short-circuit | evaluates both comparisons.
			if((Mux.calledStationNum==0) | (Mux.calledStationNum==(Upload.localStationNumber & 0x1FF))){
				st= st+" - Local station";
			}
    	Mux.rackFrame= new JInternalFrame(st);
    	Mux.rackFrame.setFrameIcon(null);

    	Mux.rack= new Rack();
		System.gc();
    	Mux.rackFrame.add(Mux.rack);
		Mux.rackFrame.pack();

		// With default size the frame goes to (1,1); otherwise the stored position is reused.
		if (Mux.defaultSize){
			rackFrameX= 1;
			rackFrameY= 1;
		}
		Mux.rackFrame.setLocation(rackFrameX, rackFrameY);
		Mux.desktopPane.add(Mux.rackFrame);		

		Mux.rackFrame.setVisible(true);
	}
}
