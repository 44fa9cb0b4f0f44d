/*
 * Specializes E1x4LANoOptU only by identity, supplying the board id, names and icon path; unlike
 * the 100 Mbit variant, it leaves the hdb3AMI controls visible.
 */
package interfaces;

import common.E1x4LANoOptU;

import javax.swing.ImageIcon;

public class E1x4L10oOptU extends E1x4LANoOptU {
  public static String  boardName = "4xE1L10OptU";
  public static int     boardId = 0x8C;         // 140
  public static String  frameName = "4xE1 + 10 Mbit LAN over Optic Unfarmed";
  
  public int getBoardId() {return boardId;}
  
  public String toString() {return boardName;}

  public String getFrameName() {return frameName;}

  public String getBoardName() {return boardName;}

  public ImageIcon getIcon() {
    return new ImageIcon("resources/E1x4L10oOptU.jpg");
  }
}
