/*
 * Adds to AnyBoard the configuration, version and alarm-view handling of multiplexer boards.
 */
package common;

import java.awt.BorderLayout;

import javax.swing.JComboBox;

abstract public class MuxBoard extends AnyBoard {

  /**
   * Returns {8, (slotNum-1)*8, 0}; slot 3, for example, gives 16 as the second value.
   */
  public short[] getParam() {
    short t[] = new short[3];
    t[0] = 8;
    t[1] = (short)((slotNum-1)*8);
    return t;
  }

  public JComboBox selectStreams;

  /**
   * Zeroes bytes 34 to 127 of this board's configuration block; byte 5 is incremented only when
   * the clear was requested from this board's own slot.
   */
  public void clearMuxCfg( int fromSlot ) {
    int j;
    for( j = 34; j < 128; j++ ) {
      Mux.cfgMem[cfgBase+j] = 0;
    }
    if ( fromSlot == slotNum ) Mux.cfgMem[cfgBase+5]++;
  }

  public int getRequiredVersion() {
      // Any selection after the first stream needs version 3; index 0, or -1 when nothing is
      // selected, needs none.
      if ( (byte)selectStreams.getSelectedIndex() > 0 ) return 3;
      return 0;
  }

  public void processAlarms() {
    if ( !alarmNorthButtonPane.isVisible() )
    alarmNorthButtonPane.setVisible(true);
    // Each slot owns 64 alarm bytes, and byte 61 of that block picks the view: 1 shows the
    // mismatched-board label, 2 the version message, anything else the alarm table.
    if ( Mux.B2I(Mux.alarmMem[((slotNum-1)*64)+61]) == 1 ) {
      mismatchedBoard.setVisible(true);
      mismatchedVersion.setVisible(false);
      alarmTable.setVisible(false);
      return;
    }
    if ( Mux.B2I(Mux.alarmMem[((slotNum-1)*64)+61]) == 2 ) {
      mismatchedVersion.setText("Board version must be ver."+Integer.toString(getRequiredVersion())+" or greater");
      mismatchedVersion.setVisible(true);
      mismatchedBoard.setVisible(false);
      alarmTable.setVisible(false);
      return;
    }
    mismatchedBoard.setVisible(false);
    mismatchedVersion.setVisible(false);
    alarmTable.setVisible(true);
  }

  public void alarmInit() {
    alarmNorthButtonPane.add(alarmTable.getTableHeader(),BorderLayout.PAGE_START);
    alarmNorthButtonPane.add(mismatchedBoard,BorderLayout.WEST);
    alarmNorthButtonPane.add(mismatchedVersion,BorderLayout.EAST);
    alarmNorthButtonPane.add(alarmTable,BorderLayout.CENTER);
  }
}
