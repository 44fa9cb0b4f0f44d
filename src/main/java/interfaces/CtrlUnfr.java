/*
 * Provides a control board for unframed boards that has no channels, table or alarms, so most
 * interface methods are empty or return null or 0. The constructor seeds three Mux.cfgMem bytes at
 * fixed offsets. applyFunction writes only the board id at the slot's cfgBase. getParam returns a
 * fixed three-entry array.
 */
package interfaces;

import common.AnyBoard;
import common.ControlBoards;
import common.IntStringClass;
import common.Mux;

import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;

public class CtrlUnfr extends AnyBoard implements ControlBoards {
  public static final String  boardName = "CtrlUnfr";
  public static final int     boardId = 0x9d;         // 157
  public static final int     version = 0;
  static final String         frameName = "Control Unframed boards";

  public CtrlUnfr() {
    // initial controller register values
    Mux.cfgMem[3910] = (byte)0x0F;
    Mux.cfgMem[3911] = (byte)0x01;
    Mux.cfgMem[3912] = (byte)0x00;
  }

  @Override
  public void addDescriptions() {
  }

  @Override
  public void alarmInit() {
  }

  @Override
  public void applyFunction(int fromSlot) {
    // 0x9d becomes -99 as a byte, with the same bit pattern as the id; no other byte of the slot
    // block is touched here.
    Mux.cfgMem[cfgBase] = (byte)boardId;
  }

  @Override
  public void changeDescription(int ch, String des) {
  }

  @Override
  public void changeSelection(int row) {
  }

  @Override
  public void clearConnections() {
  }

  @Override
  public void connectIF(int strmNum) {
  }

  @Override
  public void displayStrmsInCrossTable() {
  }

  @Override
  public void fillSelected() {
  }

  @Override
  public IntStringClass[] getAlarmTypes() {
    return null;
  }

  @Override
  public int getBoardId() {
    return boardId;
  }

  @Override
  public String getBoardName() {
    return boardName;
  }

  @Override
  public String getFrameName() {
    return frameName;
  }

  @Override
  public String getIFDescription(int ch) {
    return null;
  }

  @Override
  public String[] getIFParams(int i) {
    return null;
  }

  @Override
  public ImageIcon getIcon() {
    return new ImageIcon("resources/CtrlOPt.jpg");
  }

  @Override
  public String toString() {
    return boardName;
  }

  @Override
  public int getIfBoardChannel(int rangeIndex) {
    return 0;
  }

  @Override
  public IntStringClass[] getSync() {
    return null;
  }

  @Override
  public void maybeShowPopup(MouseEvent e) {
  }

  @Override
  public void reloadFunction() {
  }

  @Override
  public void setCasInCross() {
  }

  @Override
  public void showConnection() {
  }

  @Override
  public void trackDescriptions() {
  }

  @Override
  public short[] getParam() {
    // Only two entries are set, so the third stays 0 from array initialization.
    short[] ss = new short[3];
    ss[0] = 8;
    ss[1] = 128;
    return ss;
  }

  @Override
  public void processAlarms() {
  }

}
