/*
 * Runs command exchanges with a local device and, through it, a remote station over a
 * LocalSession. Each command is a three-value frame passed to SendAndReceive and retried until it
 * answers or the try count runs out. startNewCommandSequence does the password handshake that sets
 * the shared localProtocol used by later frames. The local, remote and whoIsRemote sequences then
 * chain station select, firmware, net and station queries, storing the answers in Mux.stationData.
 */
package common;

import java.awt.event.ActionEvent;

public class CommonDeviceCommands {
	LocalSession lcl;
	/**
	 * Static, so shared by every instance; it starts at 0xFF, is replaced by byte 3 of the
	 * handshake answer and goes with every later command.
	 */
	static short localProtocol = 0x0FF;
	int netNumber;
	/**
	 * Device IDs above 0xA0 count as not matching this software when the ID check is on.
	 */
	short maxDeviceID = 0x0A0;
	
	public CommonDeviceCommands(LocalSession _lcl) {
		lcl=_lcl;
	}

	/**
	 * Sends command 0x01 with the password low byte then high byte (0x1234 gives 0x34, 0x12),
	 * always with protocol 0xFF. Expects tries of at least 1: each failure costs one try, the last
	 * one throws, and ExceptionMessage.canceled stops it early.
	 */
	public short[] startNewCommandSequence(int password, int tries, boolean deviceIDCheck) throws CommunicationError {
		short[] ans;
		short deviceId = maxDeviceID;
		LocalSession.timeoutDelay = Mux.globalTimeoutDelay;
		lcl.checkLocalIF();
		do {
			try {
				ans = lcl.SendAndReceive(new short[] { 0x01, (short) (password & 0xFF),
						(short) ((password >> 8) & 0xFF) }, (short) 0xFF);
				ExceptionMessage.clearmsg();
				localProtocol = ans[3];
				deviceId = ans[2];
				tries = 0;
			} catch (CommunicationError ex) {
				ans = new short[7];
				if (--tries == 0|| ExceptionMessage.canceled)
					throw new CommunicationError("Local communication error");
				ExceptionMessage.msg(ex + " (Remain "+tries+" tries)");
			}
		} while (tries != 0);
		Mux.writeAccess = true;
		// Answer byte 1 equal to 0xF5 with ignorePass off means the password was refused. Write
		// access is dropped, and the call fails with code 0xFF only when the device ID is in range
		// and protocol bit 0 is clear; otherwise it goes on without write access.
		if (((ans[1] == 0x0F5) ? true : false) & ((Mux.ignorePass == false) ? true : false)) {
			Mux.writeAccess = false;
			if ((deviceId <= maxDeviceID) && ((localProtocol & 0x01) == 0)) throw new CommunicationError("Access denied. Enter correct password. ", 0xFF);
		}
		if ((deviceId > maxDeviceID) && (deviceIDCheck == true))
			throw new CommunicationError("This software doesn't match with local device ", deviceId);
		// Reached only after every check passes; a new AccessAdapter gets an action event with
		// command "Monitoring Access".
		new AccessAdapter().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Monitoring Access"));
		return ans;

	}

	public short[] getFirmwareId(int tries) throws CommunicationError {
		short[] ans;
		do {
			try {
				ans = lcl.SendAndReceive(new short[3], localProtocol);
				ExceptionMessage.clearmsg();
				tries = 0;
			} catch (CommunicationError ex) {
				ans = new short[7];
				if (--tries == 0 || ExceptionMessage.canceled)
					throw new CommunicationError("Local communication error");
				ExceptionMessage.msg(ex + " (Remain "+tries+" tries)");
			}
		} while (tries != 0);
		return ans;
	}

	/**
	 * Command 0x34: with netNumber 1, ans[2]=1 and ans[3]=5 the result is (1|2)*256+5 = 773
	 * (0x305). It reads the netNumber field, so that field must hold the current net number first.
	 */
	public int getStationNum(int tries) throws CommunicationError {
		short[] ans;
		int stationNumber=0;
		do {
			try {
				ans = lcl.SendAndReceive(new short[] { 0x34, 0x00, 0x00 }, localProtocol);
				// net number is placed above the 9-bit station number
				stationNumber = (ans[2] | (netNumber << 1)) * 256 + ans[3];
				ExceptionMessage.clearmsg();
				tries = 0;
			} catch (CommunicationError ex) {
				if (--tries == 0 || ExceptionMessage.canceled)
					throw new CommunicationError("Local communication error");
				ExceptionMessage.msg(ex + " (Remain "+tries+" tries)");	
			}
		} while (tries != 0);
		return stationNumber;
	}

	/**
	 * Command 0x30 returns answer byte 2 without storing it; callers copy it into the field
	 * themselves.
	 */
	public int getNetNumber(int tries) throws CommunicationError {
		short[] ans;
		int netNumber=0;
		do {
			try {
				ans = lcl.SendAndReceive(new short[] { 0x30, 0x00, 0x00 }, localProtocol);
				netNumber = ans[2];
				ExceptionMessage.clearmsg();
				tries = 0;
			} catch (CommunicationError ex) {
				if (--tries == 0 || ExceptionMessage.canceled)
					throw new CommunicationError("Local communication error");
				ExceptionMessage.msg(ex + " (Remain "+tries+" tries)");
			}
		} while (tries != 0);
		return netNumber;
	}
	
	public void setStation(int netNumber, int stationNum, int tries) throws CommunicationError{
		short par1, par2;
		// Net 1 with station 0x105 gives (0x105+0x200)>>8 = 3 as par1 and 0x05 as par2.
		par1 = (short) ((stationNum + (netNumber << 9)) >> 8);
		par2 = (short) (stationNum & 0xFF);
		do {
			try {
				lcl.SendAndReceive(new short[] { 0x24, par1, par2 }, localProtocol);
				ExceptionMessage.clearmsg();
				tries = 0;
			} catch (CommunicationError ex) {
				if (--tries == 0 || ExceptionMessage.canceled)
					throw new CommunicationError("Local communication error");
				ExceptionMessage.msg(ex + " (Remain "+tries+" tries)");
			}
		} while (tries != 0);
	}

	/**
	 * Command 0x25 passes through the local device; running out of tries gives a remote error, and
	 * answer byte 2 gets the same ID range check as the handshake.
	 */
	public short[] checkRemoteStation(int tries, boolean deviceIDCheck) throws CommunicationError {
		short[] ans;
		short deviceId = maxDeviceID;
		do {
			try {
				ans = lcl.SendAndReceive(new short[] { 0x25, 0x00, 0x00 }, localProtocol);
				tries = 0;
				ExceptionMessage.clearmsg();
				deviceId = ans[2];
			} catch (CommunicationError ex) {
				ans = new short[7];
				if (--tries == 0 || ExceptionMessage.canceled)
					throw new CommunicationError("Remote communication error");
				ExceptionMessage.msg(ex + " (Remain "+tries+" tries)");
			}
		} while (tries != 0);
		if ((deviceId > maxDeviceID) && (deviceIDCheck == true))
			throw new CommunicationError("This software doesn't match with remote device", deviceId);
		return ans;
	}

	public void setHDLCPort(int tx, int rx, int tries) throws CommunicationError {
		do {
			try {
				lcl.SendAndReceive(new short[] { 0x27, (short) tx, (short) rx }, localProtocol);
				ExceptionMessage.clearmsg();
				tries = 0;
			} catch (CommunicationError ex) {
				if (--tries == 0 || ExceptionMessage.canceled)
					throw new CommunicationError("Local communication error");
				ExceptionMessage.msg(ex + " (Remain "+tries+" tries)");
			}
		} while (tries != 0);
	}

	public void setTS0Cross(int src, int dst, int tries) throws CommunicationError {
		do {
			try {
				lcl.SendAndReceive(new short[] { 0x20, (short) src, (short) dst }, localProtocol);
				ExceptionMessage.clearmsg();
				tries = 0;
			} catch (CommunicationError ex) {
				if (--tries == 0 || ExceptionMessage.canceled)
					throw new CommunicationError("Local communication error");
				ExceptionMessage.msg(ex + " (Remain "+tries+" tries)");
			}	
		} while (tries!= 0);
	}

	/**
	 * Command 0x28 returns answer byte 3, retrying by calling itself with the reduced count, one
	 * stack frame per failed attempt.
	 */
	public int returnConnectionPort(int tries) throws CommunicationError {
		short[] ans;
		try {
			ans = lcl.SendAndReceive(new short[] { 0x28, 0x00, 0x00 }, localProtocol);
			ExceptionMessage.clearmsg();
			tries = 0;
			return ans[3];
		} catch (CommunicationError ex) {
			if (--tries == 0 || ExceptionMessage.canceled)
				throw new CommunicationError("Local communication error");
			ExceptionMessage.msg(ex + " (Remain "+tries+" tries)");
			return returnConnectionPort(tries);
		}
	}
	
    public int startLocalCommandSequence(boolean deviceIDCheck) throws CommunicationError{
    	// Only entries 0 and 7 are cleared; when deviceIDCheck is false entry 4 is not refreshed,
    	// and its old value is returned.
    	Mux.stationData[0]=0;
    	Mux.stationData[7]=0;
    	short[] answ = startNewCommandSequence(Mux.password, 10, deviceIDCheck);
    	localProtocol= answ[3];
    	Mux.stationData[0] = answ[2];
    	Mux.stationData[1] = answ[3];
    	setStation(0,0,10);
    	// Device ID 0xF0 skips the firmware query, so entries 2 and 3 take bytes 2 and 3 of the
    	// handshake answer instead.
    	if (Mux.stationData[0]!= 0xF0) answ = getFirmwareId(5);
    	Mux.stationData[2] = answ[2];
    	Mux.stationData[3] = answ[3];
    	// Entry 3 is overwritten with the net number, and the field must be set here because
    	// getStationNum reads it.
    	netNumber=Mux.stationData[3] = getNetNumber(10);
    	if (deviceIDCheck==true) Mux.stationData[4] = getStationNum(10);
    	return Mux.stationData[4];
    }
		
    
	public int startRemoteCommandSequence(int stationNum, int txrxHDLC, boolean deviceIDCheck) throws CommunicationError{
    	int stan;
		Mux.stationData[0] = 0;
		Mux.stationData[7] = 0;

		short[] answ = startNewCommandSequence(Mux.password, 10, false);
		localProtocol= answ[3];
		Mux.stationData[0] = answ[2];
		Mux.stationData[1] = answ[3];
    	setStation(0,0,10);
    	if (Mux.stationData[0]!= 0xF0) answ = getFirmwareId(5);
    	Mux.stationData[2] = answ[2];
    	Mux.stationData[3] = answ[3];
    	netNumber=Mux.stationData[3] = getNetNumber(10);
    	Mux.stationData[4] = getStationNum(10);
		stan = Mux.stationData[4];
		// Only the 9-bit station part is compared, so a stored 0x305 matches a requested 0x105; on
		// a match no remote traffic is sent and the local station number is returned.
		if (stationNum != ((Mux.stationData[4]) & 0x01FF)) {
			setHDLCPort(txrxHDLC, txrxHDLC, 10);
        	setStation(netNumber,stationNum,10);

			// Remote results fill entries 5, 6, 8, 9 and 7, mirroring the local ones, with 60
			// tries against 10 elsewhere.
			answ = checkRemoteStation(60, deviceIDCheck);
	    	Mux.stationData[5] = answ[2];
	    	Mux.stationData[6] = answ[3];
	    	if (Mux.stationData[5]!= 0xF0) answ = getFirmwareId(5);
	    	Mux.stationData[8] = answ[2];
	    	Mux.stationData[9] = answ[3];
			Mux.stationData[7] = getStationNum(10);
			stan = Mux.stationData[7];
		}
		return stan;
    }


	public int whoIsRemote(int txrxHDLC) throws CommunicationError{
    	Mux.stationData[0] = 0;
		Mux.stationData[7] = 0;
		short[] answ = startNewCommandSequence(Mux.password, 10, false);
		localProtocol= answ[3];
		
		
		Mux.stationData[0] = answ[2];
		Mux.stationData[1] = answ[3];
    	setStation(0,0,10);
    	if (Mux.stationData[0]!= 0xF0) answ = getFirmwareId(5);
    	Mux.stationData[2] = answ[2];
    	Mux.stationData[3] = answ[3];
    	netNumber=Mux.stationData[3] = getNetNumber(10);
    	setHDLCPort(txrxHDLC, txrxHDLC, 10);
    	setStation(0,0x100,10);
		answ = checkRemoteStation(60, false);
    	Mux.stationData[5] = answ[2];
    	Mux.stationData[6] = answ[3];
    	if (Mux.stationData[5]!= 0xF0) answ = getFirmwareId(5);
    	Mux.stationData[8] = answ[2];
    	Mux.stationData[9] = answ[3];
		Mux.stationData[7] = getStationNum(10);
		// Entry 10 holds the reported connection port plus one.
		Mux.stationData[10] = returnConnectionPort(10) + 1;
		return Mux.stationData[7];
    }
	
}
