/*
 * File-chooser filter showing directories and files whose names end in .csv, in any letter case.
 */
package common;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class CsvFilter extends FileFilter {

    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".csv");
    }

    public String getDescription() {
        return "Connections (*.csv)";
    }
}
