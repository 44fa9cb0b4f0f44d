/*
 * Resolves a board class from a name, looking first for interfaces.<name> on the classpath with
 * its icon under resources. Failing that, it loads from <name>.jar in Mux.dirInterfaces, taking
 * the class name from the jar's manifest. Only subclasses of AnyBoard proceed, and then the public
 * static fields boardName, boardId and version are read by reflection. Missing values keep the
 * defaults "Empty   ", 0 and 0. toString returns the name for display in lists.
 */
package common;

import java.io.File;
import java.lang.reflect.Field;

import javax.swing.ImageIcon;

public class BoardClass
{
    String buttonName;
    Class boardClass = null;
    ImageIcon buttonIcon = null;
    int boardId;
    int swVer;

    public BoardClass(String className)
    {
        buttonName = "Empty   ";
        boardId = 0;
        swVer = 0;
        // A null name leaves an empty placeholder with no class.
        if (className == null) return;
        try
        {
            boardClass = Class.forName("interfaces." + className);
            buttonIcon = Mux.muxImage.loadResources("resources/" + className + ".jpg");
        }
        catch (ClassNotFoundException ex)
        {
            String classNameJar = className;
            try
            {
                var jr = new JarResources(Mux.dirInterfaces + File.separatorChar + className + ".jar");
                byte[] buff = jr.getResource("META-INF/MANIFEST.MF");
                if (buff != null)
                {
                    String st = new String(buff);
                    // The last "Main-Class: interfaces." line is used, and 23 is that prefix's
                    // length. For example, "Main-Class: interfaces.E1Board.class" followed by a
                    // line break yields "E1Board".
                    int beginIndex = st.lastIndexOf("Main-Class: interfaces.");
                    if (beginIndex != -1)
                        classNameJar = st.substring(beginIndex + 23).split("\\s")[0].replaceFirst("\\.class$", "");
                    else
                        classNameJar = className;
                }
            }
            catch (Throwable e)
            {
                // Any failure to read the manifest keeps classNameJar equal to className.
                System.out.println("No manifest");
            }
            try
            {
                var jarLoader = new JarClassLoader(Mux.dirInterfaces + File.separatorChar + className + ".jar");
                boardClass = jarLoader.loadClass("interfaces." + classNameJar, true);
                System.out.println(className + " - External");
            }
            catch (Throwable e)
            {
                System.out.println("Invalid class");
                // If the class cannot be loaded, boardClass stays null and the defaults remain.
                return;
            }
            try
            {
                var jr = new JarResources(Mux.dirInterfaces + File.separatorChar + className + ".jar");
                // The icon is looked up in the jar root under the resolved class name. If it is
                // absent, buttonIcon stays null.
                byte[] buff = jr.getResource(classNameJar + ".jpg");
                if (buff != null)
                    buttonIcon = new ImageIcon(buff);
            }
            catch (Throwable e)
            {
                System.out.println("No Icon");
            }
        }
        // A loaded class that is not an AnyBoard keeps the default name, id and version, although
        // boardClass stays set.
        if (!AnyBoard.class.isAssignableFrom(boardClass))
        {
            System.out.println("Invalid board");
            return;
        }
        Field nameField = null;
        Field idField = null;
        Field verField = null;
        // All three fields are looked up in one try block. If boardName is missing, boardId and
        // version are not looked up, so they also keep their defaults.
        try
        {
            nameField = boardClass.getField("boardName");
            idField = boardClass.getField("boardId");
            verField = boardClass.getField("version");
        }
        catch (final SecurityException | NoSuchFieldException e)
        {
        }
        if (nameField != null)
        {
            try
            {
                // Reads the value with a null target, which works for a static field.
                buttonName = (String) nameField.get(null);
            }
            catch (final IllegalArgumentException | IllegalAccessException e)
            {
            }
        }
        if (idField != null)
        {
            try
            {
                boardId = idField.getInt(null);
            }
            catch (final IllegalArgumentException | IllegalAccessException e)
            {
            }
        }
        if (verField != null)
        {
            try
            {
                swVer = verField.getInt(null);
            }
            catch (final IllegalArgumentException | IllegalAccessException e)
            {
            }
        }
    }

    @Override
    public String toString()
    {
        return buttonName;
    }
}
