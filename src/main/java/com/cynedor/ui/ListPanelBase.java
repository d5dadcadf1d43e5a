package com.cynedor.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

/**
 * Base of the list panels that act on buttons and mouse clicks: the
 * listener methods do nothing here, subclasses override those they handle.
 * It also holds the web page that the import scripts work on.
 */
public class ListPanelBase extends JPanel implements ActionListener, MouseListener {

    // the page last downloaded, and the address that led to it
    private static String pageSource;
    private static String pageReferer;

    /**
     * Hands a downloaded page to the scripts that run next.
     * @param source the text of the page
     * @param referer the address of the page that led to it
     */
    public static void attachSource(String source, String referer) {
        pageSource = source;
        pageReferer = referer;
    }

    public void actionPerformed(ActionEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }
}
