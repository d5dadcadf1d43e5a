package com.cynedor.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ListComboBox extends JComponent
	implements ActionListener, FocusListener, ListSelectionListener {
	static protected com.cynedor.util.Settings resources;
	private JPanel panel;
	private JWindow popup;
	private JScrollPane scrollPane;
	private JList list;
	private JTextField textField;
	private ActionButton arrowButton;
	private JComboBox comboBox;
	private int highlightIndex = -1;
	private boolean useList, popupVisible;
	private long lastHideTime;
	private boolean hideOnFocusLost;
	private Vector listeners;
	private boolean updating;
	public ListComboBox() {
		super();
		initialize();
	}
	private void initialize() {
		resources = com.cynedor.util.Settings.getInstance();
		useList = true;
		this.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		// create the subcomponents
		panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		textField = new JTextField();
		textField.setEditable(false);
		panel.add(textField);
		arrowButton = new ActionButton(resources.getIcon(stringTable[5]));
		arrowButton.putClientProperty(stringTable[8], stringTable[9]);
		arrowButton.setIconTextGap(0);
		arrowButton.setMargin(new Insets(0, 0, 0, 0));
		arrowButton.setFocusPainted(false);
		arrowButton.setDefaultCapable(false);
		arrowButton.addActionListener(this);
		panel.add(arrowButton);
		add(panel);
		list = new JList();
		list.setBackground(textField.getBackground());
		list.addListSelectionListener(this);
		scrollPane = new JScrollPane(list);
		popupVisible = false;
		hideOnFocusLost = false;
		comboBox = new JComboBox();//create it, but don't put it on the GUI
		comboBox.addActionListener(this);
		list.setFont(comboBox.getFont());
		listeners = new Vector();
		updating = false;
		addHierarchyBoundsListener(new ListComboBoxBoundsListener(this));
	}
	public String getText() {
		return textField.getText();
	}
	public int getItemCount() {
		if(useList) return list.getModel().getSize();
		else return comboBox.getItemCount();
	}
	public void setBounds(Rectangle bounds) {
		super.setBounds(bounds);
	}
	public void setBounds(int x, int y, int width, int height) {
		panel.setBounds(x, y, width, height);
		Dimension size1 = arrowButton.getPreferredSize();
		Dimension size2 = new Dimension();
		size2.width = width - size1.width;
		size2.height = size1.height - 1;
		textField.setPreferredSize(size2);
		comboBox.setBounds(x, y, width, height);
		comboBox.setPreferredSize(new Dimension(width, height));
		super.setBounds(x, y, width, height);
	}
	public Dimension getPreferredSize() {
		//since we don't use the JComboBox directly on the GUI, we have to override this
		Dimension d1 = arrowButton.getPreferredSize();
		Dimension d2 = comboBox.getPreferredSize();
		if(d1.height > d2.height) d2.height = d1.height;
		return d2;
	}
	public void setEditable(boolean editable) {
		textField.setEditable(editable);
		comboBox.setEditable(editable);
	}
	public void setPopupVisible(boolean v) {
		popupVisible = v;
		togglePopup(v);
	}
	public boolean isPopupVisible() {
		return popupVisible;
	}
	public void setToolTipText(String text) {
		textField.setToolTipText(text);
		super.setToolTipText(text);
	}
	public void setItems(Vector items) {
		updating = true;
		list.setListData(items);
		comboBox.setModel(new DefaultComboBoxModel(items));
		updating = false;
	}
	public void clear() {
		updating = true;
		comboBox.removeAllItems();
		list.setModel(new DefaultListModel());
		updating = false;
	}
	public int getSelectedCount() {
		if(useList) return list.getSelectedIndices().length;
		else {
			if(comboBox.getSelectedIndex() != -1) return 1;
			else return 0;
		}
	}
	public int getSelectedIndex() {
		if(useList) return highlightIndex;
		else return comboBox.getSelectedIndex();
	}
	public void setSelectedIndex(int index) {
		highlightIndex = index;
		if(!useList) {
			updating = true;
			comboBox.setSelectedIndex(index);
			updating = false;
		}
	}
	public void setSelectedItem(Object item) {
		list.setSelectedValue(item, false);
		setSelectedIndex(list.getSelectedIndex());
	}
	public void resetHighlight() {
		highlightIndex = -1;
	}
	public boolean selectNext() {
		com.cynedor.util.Settings[] r = MainWindow.getSharedSettings();
		if(useList) {// step through the selected indices of the list
			highlightIndex++;
			while(highlightIndex <= list.getMaxSelectionIndex()) {
				if(list.isSelectedIndex(highlightIndex))
					return true;
				highlightIndex++;
				if(r == null) break;
			}
			highlightIndex = -1;
			return false;
		}else {
			if(highlightIndex == -1) {
				highlightIndex = comboBox.getSelectedIndex();
				return true;
			}
			highlightIndex = -1;
			return false;
		}
	}
	public void togglePopup(boolean v) {
		com.cynedor.util.Settings[] r = MainWindow.getSharedSettings();
		if(useList) {
			if(v) {
				if(popup == null) {
					popup = new JWindow(MainWindow.windowOf(this));
					popup.getContentPane().setLayout(new BorderLayout());
					popup.getContentPane().add(scrollPane, stringTable[0]);
					list.addFocusListener(this);
				}
				Point p = textField.getLocation();
				SwingUtilities.convertPointToScreen(p, this);
				Rectangle bounds = getBounds();
				bounds = new Rectangle(p.x, p.y+bounds.height, bounds.width, list.getPreferredSize().height);
				Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
				if((bounds.y + bounds.height) > screen.height) {
					bounds.height -= (bounds.y + bounds.height) - screen.height;
				}
				if(list.getModel().getSize() > 0) {
					bounds.height = bounds.height / (list.getCellBounds(0,0).height) * (list.getCellBounds(0,0).height);
				}
				popup.setBounds(bounds);
				arrowButton.setIcon(resources.getIcon(stringTable[2]));
				popup.setVisible(true);
				popupVisible = true;
				popup.requestFocus();
				SwingUtilities.invokeLater(new PopupFocusTask(this));
				if(r != null) return;
			}
			hideOnFocusLost = false;
			popupVisible = false;
			arrowButton.setIcon(resources.getIcon(stringTable[6]));
			if(popup == null) return;
			popup.setVisible(false);
			if(r != null) return;
		}
		if(v) {
			comboBox.showPopup();
			if(r != null)  return;
		}
		comboBox.hidePopup();
	}
	public void restoreSelection() {
		com.cynedor.util.Settings[] r = MainWindow.getSharedSettings();
		if(getName() == null) return;
		int savedIndex = resources.getInt(new StringBuilder().append(stringTable[1]).append(getName()).append(stringTable[4]).toString(), 0);
		if(savedIndex >= comboBox.getItemCount()) savedIndex = 0;
		if(comboBox.getItemCount() > 0) {
			updating = true;
			comboBox.setSelectedIndex(savedIndex);
			updating = false;
		}
		String path = resources.getString(stringTable[7]+getName());
		if(path == null || path.equals("")) {
			if(list.getModel().getSize() > 0) {
				path = (String)list.getModel().getElementAt(0);
				if(r == null) path = "";
			}else path = "";
		}
		textField.setText("");
		int n = 0;
		if(!path.equals("")) {
			n = 1;
			int i = 0;
			do {//count the deliminating characters - to find the number of entries
				i = path.indexOf("",i);
				if(i == -1) break;
				n++;
				i++;
			}while(r != null);
		}
		list.clearSelection();
		int i[] = new int[n];
		for(int p=0; p <n; p++) {
			int i2 = path.indexOf("");
			String s;
			if(i2 == -1) {
				s = path;
			}else {
				s = path.substring(0, i2);
				path = path.substring(i2+1);
			}
			int pos = 0;
			while(pos < getItemCount()) {
				if(list.getModel().getElementAt(pos).equals(s)) {
					i[p] = pos;
					if(r != null) break;
				}
				pos++;
				if(r == null) break;
			}
			if(r == null) break;
		}
		list.setSelectedIndices(i);
	}
	public void saveSelection() {
		if(getName() != null) {// save the text and the combo box index under this component's name
			resources.setString(new StringBuilder().append(stringTable[7]).append(getName()).toString(), textField.getText());
			resources.setInt(new StringBuilder().append(stringTable[7]).append(getName()).append(stringTable[3]).toString(), comboBox.getSelectedIndex());
		}
	}
	public void selectAll() {
		list.setSelectionInterval(0, getItemCount()-1);
	}
	public void addActionListener(ActionListener l) {
		listeners.addElement(new WeakReference(l));
	}
	public void actionPerformed(ActionEvent e) {
		e.getActionCommand();
		com.cynedor.util.Settings[] r = MainWindow.getSharedSettings();
		Component source = (Component)e.getSource();
		if(source == arrowButton) {
			if(isPopupVisible()) {
				togglePopup(false);
				if(r != null) return;
			}
			Date d = new Date();
			if((d.getTime() - lastHideTime) > 300)
				togglePopup(true);
		}else if(source == comboBox) {
			if(!updating && listeners.size() > 0) {
				ActionEvent ae = new ActionEvent(this, e.getID(), "");
				for(int i=0; i < listeners.size(); i++) {
					ActionListener l = (ActionListener)((WeakReference)listeners.elementAt(i)).get();
					if(l != null) {// may have been set to garbage-collect already
						l.actionPerformed(ae);
					}
					if(r == null) return;
				}
			}
		}
	}
	protected void updateText() {
		com.cynedor.util.Settings[] r = MainWindow.getSharedSettings();
		String text = "";
		if(list.getModel().getSize() > 0) {
			Object[] selection = list.getSelectedValues();
			for(int i=0; i < selection.length; i++) {
				if(i > 0) text += "";
				text += selection[i];
				if(r == null) break;
			}
		}
		textField.setText(text);
		textField.setCaretPosition(0);
		textField.setScrollOffset(0);
	}
	public void focusGained(FocusEvent e) {
		return;
	}
	public void focusLost(FocusEvent e) {
		if(!hideOnFocusLost) return;
		if(e.isTemporary() && isPopupVisible()) {
			togglePopup(false);
			Date d = new Date();
			lastHideTime = d.getTime();
		}
	}
	public void valueChanged(ListSelectionEvent e) {
		updateText();
		com.cynedor.util.Settings[] r = MainWindow.getSharedSettings();
		if(!updating && listeners.size() > 0) {
			ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "");
			for(int i=0; i < listeners.size(); i++) {
				ActionListener l = (ActionListener)((WeakReference)listeners.elementAt(i)).get();
				if(l != null) {// may have been set to garbage-collect already
					l.actionPerformed(ae);
				}
				if(r == null) return;
			}
		}
	}
	static JList getList(ListComboBox olcb) {
		return olcb.list;
	}
	static boolean setHideOnFocusLost(ListComboBox olcb, boolean b) {
		olcb.hideOnFocusLost = b;
		return b;
	}
	private static final String[] stringTable;
	static {
		String[] x = new String[10];
		int n = 0;
		String encoded = "";
		int length = encoded.length();
		char chunk = '\u0006';
		int pos = -1;
		int key = 83;
		boolean lastPart = false;
		while(true) {
			pos++;
			char[] c = encoded.substring(pos, pos + chunk).toCharArray();
			int k = 0;
			do {
				int mask;
				switch(k % 7) {
				case 0: mask = 29; break;
				case 1: mask = 92; break;
				case 2: mask = 10; break;
				case 3: mask = 98; break;
				case 4: mask = 12; break;
				case 5: mask = 2; break;
				default: mask = 99; break;
				}
				c[k] = (char)(c[k] ^ (key ^ mask));
				k++;
			}while(k < c.length);
			x[n++] = new String(c).intern();
			pos += chunk;
			if(pos < length) {
				chunk = encoded.charAt(pos);
				continue;
			}
			if(lastPart) break;
			// the second part of the table is decoded with its own key
			lastPart = true;
			encoded = "";
			length = encoded.length();
			chunk = '\u0013';
			pos = -1;
			key = 5;
		}
		stringTable = x;
	}
}
