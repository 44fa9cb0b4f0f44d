/*
 * On "OK", restores the measure button colour and checks whether a measurement can run. If it can,
 * it marks the table as sent, requests an alarm reset, and after 50 ms fires the receive-alarms
 * action. Otherwise it clears the sent flag.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MeasPRBS_Adapter implements ActionListener
{
   public void actionPerformed(ActionEvent e)
   {
      ActionListener onReceiveAlarms =
         new ReceiveAlarms_jButton1_actionAdapter(Mux.receiveAlarms);
      String st = e.getActionCommand();
      if (st == "OK")
         Mux.crossTable.meas.setBackground(Mux.crossTable.measColor);
      if (st == "OK" && Mux.crossTable.checkForMeasure())
      {
         Mux.crossTable.sended = true;
         GetAlarms.resetAlarm = true;
         Mux.rb.delay(50);
         // The alarm action is driven with a synthetic "OK" event.
         onReceiveAlarms.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "OK"));
      }
      else
         Mux.crossTable.sended = false;
   }
}
