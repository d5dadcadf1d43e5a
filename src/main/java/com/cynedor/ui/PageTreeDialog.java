/*
 * Shows settings pages in a modal dialog, with a single-selection tree on one side and the chosen
 * page in a content panel. addPage and addSubPage add tree nodes, map each node's shown text to
 * its page in pagesByName, and keep every page in pageList in the order added. Picking a node runs
 * valueChanged, which first asks the page being left to validate and only then swaps the new page
 * into contentPanel. showFitted sizes the dialog by selecting reference rows and packing, and
 * actionPerformed saves the pages in order and stops at the first one that fails.
 */
package com.cynedor.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import com.cynedor.util.AppLog;
import com.cynedor.util.StringUtil;
import com.cynedor.help.HelpManager;

/**
 * Dialog with tree navigator on left of details.
 */
public class PageTreeDialog extends ButtonDialog implements ActionListener, TreeSelectionListener {

    private JTree pageTree;
    /**
     * Maps the localized node text (the sub-page text, or the top text when there is no sub-page)
     * to its page; a later page added under the same text replaces the earlier one here.
     */
    private Hashtable pagesByName;
    /**
     * Every added page in the order added, including any replaced in pagesByName; saves run in
     * this order.
     */
    private Vector pageList;
    private JPanel contentPanel;
    /**
     * Starts at -1; showFitted takes its own selectedRow parameter, which hides this field there.
     */
    private int selectedRow;

    public PageTreeDialog(MainWindow mainWindow, String title) {
        super(mainWindow, title, true);
        buildLayout();
    }

    /**
     * Must run before addPage or addSubPage, since those read the tree model and fill the map and
     * list created here.
     */
    private void buildLayout() {
        centerOnScreen(550, 450);
        selectedRow = -1;

        // OK
        okButton.setActionCommand(labels3[15]);
        okButton.addActionListener(this);

        // Help
        helpButton.setActionCommand(labels3[4]);
        helpButton.addActionListener(this);

        // Cancel
        cancelButton.setActionCommand(labels3[6]);
        cancelButton.addActionListener(this);

        // Build lists
        pagesByName = new Hashtable();
        pageList = new Vector();

        // Create a tree that allows one selection at a time.
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(labels3[2], true);
        DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
        pageTree = new JTree(treeModel);
        DefaultTreeCellRenderer cellRenderer = new DefaultTreeCellRenderer();
        {
            cellRenderer.setLeafIcon(resources.getIcon(labels3[11]));
        // Leaves get one icon; branch nodes share one icon when getMode() returns 3 and use
        // separate closed and open icons otherwise.
        if (resources.getMode() == 3) {
            cellRenderer.setClosedIcon(resources.getIcon(labels3[12]));
            cellRenderer.setOpenIcon(resources.getIcon(labels3[12]));
        } else {
            cellRenderer.setClosedIcon(resources.getIcon(labels3[3]));
            cellRenderer.setOpenIcon(resources.getIcon(labels3[0]));
        }}
        pageTree.setCellRenderer(cellRenderer);
        pageTree.setShowsRootHandles(true);
        // Single selection means the lead path and getLastSelectedPathComponent always name at
        // most one node, which valueChanged and the help branch rely on.
        pageTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        pageTree.addTreeSelectionListener(this);

        // Add the tree to the navigator panel
        JPanel navPanel = new JPanel(new BorderLayout());
        navPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        pageTree.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.gray),
                BorderFactory.createEmptyBorder(5, 10, 5, 10)));
        navPanel.add(pageTree, labels3[10]);
        getContentPane().add(navPanel, labels3[7]);

        // Panel that holds the selected page
        contentPanel = new JPanel(new BorderLayout());
        getContentPane().add(contentPanel, labels3[10]);

        // Handle escape to close
        pageTree.registerKeyboardAction(escapeAction, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    /**
     * Add page to dialog
     *
     * @param page
     */
    public void addPage(String text, SettingsPage page) {
        // A blank sub-text makes addSubPage key the page by the top-level text.
        addSubPage(text, "", page);
    }

    /**
     * Add a named sub-page to dialog
     *
     * @param text
     * @param subText
     * @param page
     */
    public void addSubPage(String text, String subText, SettingsPage page) {
        // Both texts are looked up as resource keys with the raw text as fallback, so tree labels
        // and map keys are the localized strings.
        text = resources.getString(text, text);
        subText = resources.getString(subText, subText);

        // Find or create the top-level node
        DefaultMutableTreeNode top = (DefaultMutableTreeNode) ((DefaultTreeModel) pageTree.getModel()).getRoot();
        DefaultMutableTreeNode root = null;
        // Linear search over first-level nodes, so repeated top text reuses one node:
        // addSubPage("A", "x", p1) then addSubPage("A", "y", p2) gives one A node with children x
        // and y.
        Enumeration rootMenus = top.children();
        while (rootMenus.hasMoreElements()) {
            DefaultMutableTreeNode n = ((DefaultMutableTreeNode) rootMenus.nextElement());
            if (n.getUserObject().equals(text)) {
                root = n;
                break;
            }
        }

        if (root == null) {
            root = new DefaultMutableTreeNode(text, true);
            top.add(root);
        }

        // Add sub-page if present
        if (!StringUtil.isBlank(subText)) {
            // The page is keyed by the sub-text alone, so the top node maps to no page unless it
            // was also added without a sub-text, and equal sub-texts under different tops share
            // one key.
            root.add(new DefaultMutableTreeNode(subText, false));
            pagesByName.put(subText, page); // retrieve with sub text as key
        } else {
            // No sub-page, add text with root
            pagesByName.put(text, page); // retrieve with top text as key
        }
        // Each call appends, even for a duplicate key, so a replaced page is still saved.
        pageList.addElement(page); // remember selectable pages
    }

    /**
     * Process button actions
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        // Commit command: pages are saved in pageList order, and the first whose save returns
        // false is shown in contentPanel while the dialog stays open, so the pages after it are
        // not saved.
        if (e.getActionCommand().equals(labels3[14])) {
            hidden = true;

            // First page that fails to save stays shown
            Enumeration pages = pageList.elements();
            while (pages.hasMoreElements()) {
                SettingsPage page = (SettingsPage) pages.nextElement();
                if (!page.save()) {
                    hidden = false;
                    contentPanel.removeAll();
                    contentPanel.add(page, labels3[9]);
                    validate();
                    repaint(0, 0, getSize().width, getSize().height);
                    return;
                }
            }
            // Reached only when every save returned true.
            dispose();
            return;
        }
        // Closes without saving any page.
        if (e.getActionCommand().equals(labels3[8])) {
            dispose();
            return;
        }

        // Show help topic for selected page
        if (e.getActionCommand().equals(labels3[13])) {
            // The selected node's text is the key; a top node that only holds sub-pages maps to no
            // page, so no help opens.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) pageTree.getLastSelectedPathComponent();
            if (node != null) {
                String pageKey = (String) node.getUserObject();
                SettingsPage page = (SettingsPage) pagesByName.get(pageKey);
                if (page != null) HelpManager.launchViewTopic(this, page.getHelpTopic());
            }
        }
    }

    /**
     * Show the dialog
     *
     * @param widestRows reference rows for width calculations
     */
    public void showFitted(boolean visible, int selectedRow, int[] widestRows, int[] tallestRows) {
        // Hide before resizing when closing
        if (!visible) {
            // When closing, hide first so the repacking below is not seen.
            super.setVisible(visible);
        }

        // Pack the dialog
        DefaultMutableTreeNode top = (DefaultMutableTreeNode) ((DefaultTreeModel) pageTree.getModel()).getRoot();
        // Expanding the root and then hiding it makes row 0 the first top-level page node.
        pageTree.expandRow(0);
        pageTree.setRootVisible(false);

        // Add horizontal padding
        Dimension d = pageTree.getPreferredSize();
        // Widens the preferred width by a quarter, truncated to int: 160 becomes 200, 161 becomes
        // 201; fixing it here keeps the tree width steady while pages change.
        d.width *= 1.25;
        pageTree.setPreferredSize(d);

        // Fit to widest rows
        int maxWidth = 0;
        // Each selection fires valueChanged, which swaps in that row's page, and pack sizes the
        // dialog to it; the largest width and, separately, the largest height are kept, and an
        // empty array leaves its maximum at 0.
        for (int i = 0; i < widestRows.length; i++) {
            pageTree.setSelectionRow(widestRows[i]);
            pack();
            maxWidth = Math.max(maxWidth, getWidth());
        }
        int maxHeight = 0;
        for (int i = 0; i < tallestRows.length; i++) {
            pageTree.setSelectionRow(tallestRows[i]);
            pageTree.getSelectionPath();
            pack();
            maxHeight = Math.max(maxHeight, getHeight());
        }

        // Revert to desired row
        pageTree.setSelectionRow(selectedRow);

        // Set the size of the dialog to fit all sizes
        setSize(maxWidth + 30, maxHeight + 50);
        super.setVisible(visible);
    }

    /**
     * Process tree selection changes
     *
     * @see javax.swing.event.TreeSelectionListener#valueChanged(javax.swing.event.TreeSelectionEvent)
     */
    @Override
    public void valueChanged(TreeSelectionEvent selEvent) {
        // Lead paths give the node being left and the node being entered; either may be null.
        TreePath oldPath = selEvent.getOldLeadSelectionPath();
        TreePath newPath = selEvent.getNewLeadSelectionPath();

        DefaultMutableTreeNode oldNode = null;
        DefaultMutableTreeNode newNode = null;
        String oldValue = null, newValue = null;

        if (oldPath != null) {
            oldNode = (DefaultMutableTreeNode) oldPath.getLastPathComponent();
        }
        if (newPath != null) {
            newNode = (DefaultMutableTreeNode) newPath.getLastPathComponent();
        }
        if (oldNode != null) {
            oldValue = (String) oldNode.getUserObject();
        }
        if (newNode != null) {
            newValue = (String) newNode.getUserObject();
        }
        AppLog.rootLog.debug(labels3[5] + oldValue + labels3[1] + newValue);

        // Cannot select another tree item until applying any modified changes
        if (!StringUtil.isBlank(oldValue)) {
            // If the page being left rejects its input, the old path is reselected and the new
            // page is not shown; that reselection runs this listener again with the rejected node
            // as the old path.
            SettingsPage oldPage = (SettingsPage) pagesByName.get(oldValue);
            if (oldPage != null) {
                if (!oldPage.validateInput()) {
                    pageTree.setSelectionPath(oldPath); // reselect with valid changes
                    return;
                }
            }
        }

        // Show page selected
        contentPanel.removeAll();
        {
        {
        		// Blank text, or a node with no page of its own, leaves contentPanel empty;
        		// otherwise the page is added and told it is now shown.
        		if (!StringUtil.isBlank( newValue)) {
        			{
        	            SettingsPage newPage = (SettingsPage) pagesByName.get(newValue);
        	            if (newPage != null) {
        	                contentPanel.add(newPage, labels3[10]);
        	                newPage.pageShown(); // call when page shows
        	            }
        			}        	
        		}	        	
        }      	
        }
        // Needed after removeAll and add so the swapped component is laid out and drawn.
        validate();
        repaint(0, 0, getSize().width, getSize().height);
    }

    /**
     * Strings used above as action commands, resource keys, layout constraints, log text and the
     * root label, filled once by the static block.
     */
    private static final String[] labels3;


    static {
        // Each chunk of the source string becomes the next entry: every char is XORed with key ^
        // mask, the mask chosen by index mod 7, and the result interned.
        String[] labels3Values = new String[16];
        int labels3Index = 0;
        String varString = "";
        int varLength = varString.length();
        // Only the first chunk's length is given here; the char after each chunk gives the length
        // of the next one.
        int partLength = 13;
        int position = -1;
        int key = 58;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = varString.substring(position, position + partLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 125;
                        break;
                    case 1:
                        mask = 108;
                        break;
                    case 2:
                        mask = 39;
                        break;
                    case 3:
                        mask = 110;
                        break;
                    case 4:
                        mask = 7;
                        break;
                    case 5:
                        mask = 99;
                        break;
                    default:
                        mask = 67;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            labels3Values[labels3Index++] = new String(chars).intern();
            position += partLength;
            // When a block runs out, the second block starts with its own key and first length;
            // lastPart ends the loop after it.
            if (position < varLength) {
                partLength = varString.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            // Continue with the second encoded block
            varString = "";
            varLength = varString.length();
            partLength = 2;
            position = -1;
            key = 5;
            lastPart = true;
        }
        labels3 = labels3Values;
    }

}
