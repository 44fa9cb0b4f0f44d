package common;

/**
 * Renders the Strm and TS columns of the cross-connect tables,
 * grey where the timeslot is connected.
 */
public class ColorRenderer extends BoardRender {

    public ColorRenderer(CrossTable cr, boolean right) {
        super(null, 2, right, false);
    }
}
