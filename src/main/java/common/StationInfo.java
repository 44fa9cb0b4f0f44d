/*
 * Holds a serializable copy of one station's settings and moves them between the StationList form
 * controls. getFromBlank reads the controls into the fields, and fillBlank writes the fields back.
 */
package common;

import java.io.Serializable;

class StationInfo implements Serializable {
	public String getUserName() {
		return userName;
	}
	public void setUserName(String string) {
		userName=string;
	}
	private String userName = "";
	private int localIFComboBox1 = 0; 
	private String param1TextField = "";
	private int param2Field = 0; 
	private int fStationNum = 0; 
	private int ftxrxHDLC = 0; 
	private String rouFileTextField = "";
	public void getFromBlank(StationList stationList) {
		userName = stationList.nameTextField.getText();
		localIFComboBox1 = stationList.localIFComboBox1.getSelectedIndex();
		param1TextField = stationList.param1TextField.getText();
		// Only when interface index 0 is selected is param1 stored in upper case, so "ab" becomes
		// "AB".
		if (localIFComboBox1==0)
			param1TextField=param1TextField.toUpperCase();
		// Each numeric control value is cast to Number and cut to an int with intValue, so 3.7
		// becomes 3.
		param2Field = ((java.lang.Number) stationList.param2Field.getValue()).intValue(); 
		fStationNum = ((java.lang.Number) stationList.fStationNum.getValue()).intValue(); 
		ftxrxHDLC = ((java.lang.Number) stationList.ftxrxHDLC.getValue()).intValue(); 
		rouFileTextField = stationList.rouFileTextField.getText();
	}
	public void fillBlank(StationList stationList) {
		stationList.nameTextField.setText(userName);
		stationList.localIFComboBox1.setSelectedIndex(localIFComboBox1);
		stationList.param1TextField.setText(param1TextField);
		stationList.param2Field.setValue(param2Field); 
		stationList.fStationNum.setValue(fStationNum); 
		stationList.ftxrxHDLC.setValue(ftxrxHDLC);
		stationList.rouFileTextField.setText(rouFileTextField);
	}
}
