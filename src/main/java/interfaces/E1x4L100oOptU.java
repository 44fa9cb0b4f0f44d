/*
 * Specializes E1x4LANoOptU by supplying its own id, names and icon, and by hiding the four hdb3AMI
 * controls after the superclass constructor has created them.
 */
package interfaces;

import common.E1x4LANoOptU;

import javax.swing.ImageIcon;

public class E1x4L100oOptU extends E1x4LANoOptU {
  public static String  boardName = "4xE1L100OptU";
  public static int     boardId = 0x90;         // 144
  public static String  frameName = "4xE1 + 100 Mbit LAN over Optic Unfarmed";
  
  public E1x4L100oOptU() {
    for (int i = 0; i < 4; i++)
      hdb3AMI[i].setVisible(false);
  }
  
  public int getBoardId() {return boardId;}
  
  public String toString() {return boardName;}

  public String getFrameName() {return frameName;}

  public String getBoardName() {return boardName;}

  public ImageIcon getIcon() {
    return new ImageIcon("resources/E1x4L100oOptU.jpg");
  }
}
