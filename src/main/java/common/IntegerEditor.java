package common;

import java.text.NumberFormat;

/**
 * Edits a stream or timeslot number; a value outside [min, max] is refused.
 */
public class IntegerEditor extends DecimalEditor {

    public IntegerEditor(int min, int max) {
        super(NumberFormat.getIntegerInstance(), Integer.class, min, max);
    }
}
