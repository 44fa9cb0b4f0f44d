/*
 * Loads an icon from a file path, falling back to a class-path resource when the file yields no
 * image, which shows as height -1.
 */
package common;

import javax.swing.ImageIcon;

public class MuxImage {
  ClassLoader cl = this.getClass().getClassLoader();

  public ImageIcon loadResources(String name) {
    ImageIcon im= new ImageIcon(name);
    if ( im.getIconHeight() == -1 ) {
      cl = this.getClass().getClassLoader();
      im= new ImageIcon(cl.getResource(name));
    }
    return im;
  }
}
