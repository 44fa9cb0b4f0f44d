/*
 * Opens a command session with the local unit or a remote station, checks that the unit's
 * configuration id matches the uploaded one, then loops reading an alarm block into Mux.alarmMem
 * and calling alarmInterface.processAlarms after each good read. All of this runs inside the
 * constructor, so creating the object blocks the caller until the user cancels or communication
 * fails. Errors and retry counts are reported through ExceptionMessage. Setting the static
 * resetAlarm flag makes the next read cycle send a reset command before reading.
 */
package common;

/*****************
 * Repeatedly reads the alarm field from the unit into Mux.alarmMem and
 * passes it to alarmInterface for processing.
 */
public class GetAlarms {
	
	AlarmInterface alarmInterface;
	/**
	 * Consumed once per read cycle: it is cleared before the write-access check, so a request made
	 * without write access is dropped and nothing is sent.
	 */
	static boolean resetAlarm= false;
	int selfStationNumber;	
	public GetAlarms (AlarmInterface _alarmInterface){
		alarmInterface= _alarmInterface;
		Mux.alarmTime= System.currentTimeMillis();
		int tries;
		short [] ans;
		
		LocalSession lcl= new LocalSession();
		CommonDeviceCommands cmd= new CommonDeviceCommands(lcl);
				
		/********** start session with selected device *********/
		if (Mux.calledStationNum==0){
			// A calledStationNum of 0 selects the local unit; any other value is a remote station
			// reached through HDLC channel txrxHDLC-1.
			try{
				selfStationNumber= cmd.startLocalCommandSequence(true); //start session with local unit
				ExceptionMessage.clearmsg();

			}catch (CommunicationError ex){
				if (ExceptionMessage.canceled) return;
				ExceptionMessage.msg(ex.toString());
				return;
			}
		}else {
			try{
				selfStationNumber= cmd.startRemoteCommandSequence(Mux.calledStationNum, Mux.txrxHDLC-1, true);
				ExceptionMessage.clearmsg();
			}catch (CommunicationError ex){
				if (ExceptionMessage.canceled) return;
				ExceptionMessage.msg(ex.toString());
				return;
			}
		}

		/************  check that the unit's configuration matches the uploaded one **********/
		tries= 20;
		short[] answer;
		// Up to 20 attempts: a good reply sets tries to 0 to leave the loop, and each
		// CommunicationError decrements it.
		do{
			try {
				answer= lcl.downloadCheck();
				// The id is built from reply bytes 4 and 5, with the low byte xored with
				// Mux.xorId; for example answer[4]=0x12, xorId=0x10 and answer[5]=1 give
				// 0x02+256=258.
				Download.muxId= (answer[4]^Mux.xorId)+ answer[5]*256;
				ExceptionMessage.clearmsg();
				tries= 0;
				
				// The non-short-circuit & evaluates both sides, and a mismatch is ignored while
				// ignorePass is set.
				if ((Download.muxId!=Upload.muxId) & (!Mux.ignorePass)){
					ExceptionMessage.endlessDone= true;
					
					// An id whose low 8 bits are all inverted is read as a switch between main and
					// backup configuration, and backupCfg picks the message.
					if ((Download.muxId ^ 0xFF)== Upload.muxId){
						if (Mux.backupCfg){
							ExceptionMessage.msg("Configuration was changed to MAIN. Upload MAIN configuration at first!");
						}else{
							ExceptionMessage.msg("Configuration was changed to BACKUP. Upload BACKUP configuration at first!");
						}
					}else{
						ExceptionMessage.msg("Receive configuration before view alarms!");
					}
					return;  //   show Alert
				}
			} catch (CommunicationError ex) {
				tries--;
				if (tries==0){
					ExceptionMessage.endlessDone= true;
					ExceptionMessage.msg("Communication error");
					return;
				}
				ExceptionMessage.msg(ex.toString()+ " (Remain "+ tries+ " tries)");
			}
		} while (tries!=0);


		/************  send and receive  **********/
		short[] alarmParams= alarmInterface.getParam();		
		// alarmParams is read once before this loop, so the requested block stays fixed for the
		// session; the loop ends only by returning, on cancel or after 20 failed reads.
		do{		
			/************  check before cancel  **********/
			tries= 20;
			do{
				// Cancellation is checked before every attempt, and this is the normal way out of
				// the endless loop.
				if (ExceptionMessage.canceled) return;
				try {
					if (resetAlarm){
						resetAlarm=false;
						if (Mux.writeAccess){
							// The reset is sent as command 4, and the alarm timer restarts from
							// then.
							lcl.higherLayer((short)4, new short[] {0x0e}); //reset remote alarm
							Mux.alarmTime= System.currentTimeMillis();
						}
					}
					ans= lcl.higherLayer((short)3, alarmParams);  //send read to unit
					
					// alarmParams[0] is a count and alarmParams[1] an offset, both in units of 8
					// bytes, and reply data starts at index 4; for example {2,3} copies ans[4..19]
					// into alarmMem[24..39].
					for (int j=0; j < alarmParams[0]*8; j++){
						Mux.alarmMem[j+alarmParams[1]*8]= (byte) ans[j+4];
					}
					
					ExceptionMessage.clearmsg();
					tries=0;
					alarmInterface.processAlarms();
				} catch (CommunicationError ex) {
					tries--;
					if (tries==0){
						ExceptionMessage.msg("Communication error");
						return;
					}
					// After a failed read the alarm display stays hidden until a read succeeds.
					alarmInterface.hideAlarms();
					ExceptionMessage.msg(ex.toString()+ " (Remain "+ tries+ " tries)");
				}
			} while (tries!=0);

		}while (true);
	}
}
