/*
 * Runs as a one-step progress task that asks who is on the far end of HDLC channel txrxHDLC-1. It
 * stores that station's 9-bit number in Mux.calledStationNum and prints device details taken from
 * Mux.stationData.
 */
package common;

public class GetOpposite implements NeedProgress{
	int selfStationNumber;
	public int progressLenght() {
		return 1;
	}
	public String titleName() {
		return "Getting opposite station";
	}

	public void start() {
		LocalSession lcl= new LocalSession();
		CommonDeviceCommands cmd= new CommonDeviceCommands(lcl);
				
		ExceptionMessage.endlessDone= true;
		try{
			selfStationNumber= cmd.whoIsRemote(Mux.txrxHDLC-1);
			ExceptionMessage.clearmsg();		
			// Only the low 9 bits are kept; for example 0x2A5 & 0x1FF gives 0xA5.
			Mux.calledStationNum=selfStationNumber & 0x1FF;
			ExceptionMessage.msg("Device Type: "+ Mux.getDeviceType(Mux.stationData[5]));
			// toHexString drops leading zeros, so bytes 0x01 and 0x05 print as "15".
			ExceptionMessage.msg("Firmware "+ Integer.toHexString(Mux.stationData[8]) +
					Integer.toHexString(Mux.stationData[9]));
			ExceptionMessage.msg("Net Num "+ Integer.toString(Mux.stationData[3]) +
					"  Station Num " + Integer.toString(Mux.calledStationNum));
			ExceptionMessage.msg("Connected Port "+ Integer.toString(Mux.stationData[10]));
			ProgressBar.incCurrent(1);
		}catch (CommunicationError ex){
			ExceptionMessage.msg(ex.toString());
		}

	}

}
