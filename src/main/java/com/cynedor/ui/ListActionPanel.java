/*
 * Declares ListPanelBase as an ActionListener and MouseListener, adding no members.
 */
package com.cynedor.ui;

import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

public class ListActionPanel extends ListPanelBase implements ActionListener, MouseListener {
}
