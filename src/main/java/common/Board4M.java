/*
 * Base class for boards with a stream selector combo and a connect popup menu. When
 * Mux.oldBoardsAction, ver1 or ver2 is set, the cross stream is forced to 0, the stream selector
 * is disabled, and only stream 5 or streams 5-6 are offered. Otherwise the selector lists each
 * double stream from minDoubleStream to maxDoubleStream. Subclasses supply setFromCross,
 * getSelectedRange and clearSelected.
 */
package common;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public abstract class Board4M extends MuxBoard {
    public Board4M()
    {
        selectStreams = new JComboBox<>();
        createConnectPopupMenu();
    }

    /**
     * Returns the stored cross stream as an unsigned int. For old boards it returns 0 instead and,
     * if the stream was nonzero, zeroes bytes 64 to 127 of the board's cfg area.
     */
    public int oldBoardActions(byte strm)
    {
        int crossstrm = Mux.B2I(strm);
        if (Mux.oldBoardsAction || ver2 || ver1)
        {
            if (crossstrm > 0)
                for (var i = 64; i < 128; i++)
                    Mux.cfgMem[cfgBase + i] = 0;
            crossstrm = 0;
        }
        selectStreams.setEnabled(!Mux.oldBoardsAction && !ver2 && !ver1);
        return crossstrm;
    }

    public void finalSettings(){}

    /**
     * If ver1 is set and the first cfg byte is 128 or more, a single "Stream 5" is offered.
     * Otherwise old boards get "Stream 5-6", and other boards get one item per double stream; for
     * example, i = 2 gives "Streams 5-6".
     */
    public void streamsToAttachBoard()
    {
        if (ver1 && Mux.B2I(Mux.cfgMem[cfgBase]) >= 128)
            selectStreams.addItem("Stream 5");
        else
        {
            if (ver2||ver1)
            {
                selectStreams.addItem("Stream 5-6");
                return;
            }
            for (var i = minDoubleStream; i <= maxDoubleStream; i++)
                selectStreams.addItem("Streams " + (i * 2 + 1) + "-" + (i * 2 + 2));
        }
    }

    @Override
    public void displayStrmsInCrossTable()
    {
        // In the single-stream case both cross-table rows show stream 4. Otherwise, selectedStrm =
        // 1 shows streams 6 and 7.
        if (ver1 && Mux.B2I(Mux.cfgMem[cfgBase]) >= 128)
        {
            Mux.crossTable.displayStream(0, 4);
            Mux.crossTable.displayStream(1, 4);
        }
        else
        {
            Mux.crossTable.displayStream(0, selectedStrm * 2 + 4);
            Mux.crossTable.displayStream(1, selectedStrm * 2 + 5);
        }
    }

    public abstract void setFromCross(int inStrm, int outPort, int value);
    public abstract int getSelectedRange();
    public abstract void clearSelected();

    public void getSelected(){
        validSel = true;
    }

    public ImageIcon getIcon(){
        return null;
    }

    /**
     * Items are told apart by their mnemonic. "Cancel" has no listener, so choosing it only closes
     * the menu.
     */
    public void createConnectPopupMenu()
    {
        popupConnect = new JPopupMenu();
        JMenuItem menuItem = new JMenuItem("Get selected", KeyEvent.VK_1);
        menuItem.addActionListener(new ConnectItemListener());
        popupConnect.add(menuItem);

        menuItem = new JMenuItem("Clear selected", KeyEvent.VK_2);
        menuItem.addActionListener(new ConnectItemListener());
        popupConnect.add(menuItem);

        popupConnect.addSeparator();
        popupConnect.addSeparator();
        menuItem = new JMenuItem("Cancel", KeyEvent.VK_3);
        popupConnect.add(menuItem);
    }

    class ConnectItemListener implements ActionListener{
        public void actionPerformed(ActionEvent e)
        {
            int mn = ((JMenuItem) e.getSource()).getMnemonic();
            if (mn == KeyEvent.VK_1) getSelected();
            if (mn == KeyEvent.VK_2)
            {
                // Clearing the selection turns off the check flag and paints the send buttons
                // green before the subclass clears its selection.
                Board4M.needCheck = false;
                Mux.rack.changeSendButtonsColor(Color.GREEN);
                clearSelected();
            }
        }
    }
}
