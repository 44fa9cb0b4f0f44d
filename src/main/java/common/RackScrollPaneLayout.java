/*
 * Adds nothing to the Swing ScrollPaneLayout it extends.
 */
package common;

import javax.swing.ScrollPaneLayout;

public class RackScrollPaneLayout extends ScrollPaneLayout {
}
