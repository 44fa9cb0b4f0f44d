/*
 * A JTable cell editor built on a JFormattedTextField whose NumberFormatter sets both the value
 * type and the [min, max] bounds. The table reads the committed value back through
 * getCellEditorValue, and stopCellEditing lets the table leave the cell only once commitEdit
 * accepts the text.
 */
package common;

import java.awt.Component;
import java.awt.Toolkit;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * Edits a level in dB; a value outside [min, max] is refused and editing goes on.
 */
public class DecimalEditor extends DefaultCellEditor {
    public JFormattedTextField ftf;

    public DecimalEditor(float min, float max) {
        // The US-locale symbols force a dot as the decimal separator on any machine, so 3.5 parses
        // the same everywhere; one decimal digit is shown, so 3 displays as 3.0.
        this(new DecimalFormat("#0.0", new DecimalFormatSymbols(Locale.US)), Float.class, min, max);
    }

    DecimalEditor(NumberFormat format, Class valueClass, Comparable min, Comparable max) {
        super(new JFormattedTextField());
        ftf = (JFormattedTextField) getComponent();
        NumberFormatter formatter = new NumberFormatter(format);
        formatter.setValueClass(valueClass);
        formatter.setMinimum(min);
        formatter.setMaximum(max);
        ftf.setFormatterFactory(new DefaultFormatterFactory(formatter));
        ftf.setHorizontalAlignment(JTextField.TRAILING);
        // PERSIST keeps invalid text in the field when focus is lost instead of reverting it, so
        // stopCellEditing still sees that text and can refuse it.
        ftf.setFocusLostBehavior(JFormattedTextField.PERSIST);
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        super.getTableCellEditorComponent(table, value, isSelected, row, column);
        ftf.setValue(value);
        return ftf;
    }

    public Object getCellEditorValue() {
        return ftf.getValue();
    }

    public boolean stopCellEditing() {
        try {
            // commitEdit throws ParseException when the text does not parse or lies outside [min,
            // max], for example 25.0 with a max of 20; returning false keeps the editor open on
            // the cell.
            ftf.commitEdit();
        }
        catch (ParseException ex) {
            Toolkit.getDefaultToolkit().beep();
            return false;
        }
        return super.stopCellEditing();
    }
}
