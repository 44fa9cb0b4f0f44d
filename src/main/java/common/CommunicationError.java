/*
 * Checked exception for device-link failures with an optional code. toString swaps the class name
 * for readable text, or drops it when the code is 255.
 */
package common;

class CommunicationError extends Exception {
	private int code;

	public CommunicationError() {
		super();
	}

	public CommunicationError(String msg) {
		super(msg);
	}

	public CommunicationError(String msg, int code) {
		super(msg);
		this.code = code;
	}

	public String toString() {
		if (code!=255)return super.toString().replaceFirst("common.CommunicationError", "Communication Error");
		else return super.toString().replaceFirst("common.CommunicationError", "");
	}
	public int val() {
		return code;
	}
}
