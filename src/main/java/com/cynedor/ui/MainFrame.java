/*
 * Builds the main window: a menu bar with file, edit and tool menus, and a vertical box that
 * stacks toolbars in the content pane. Both constructors call buildMenus, which reads the mode
 * from Settings to choose mnemonics, accelerators and which tool items exist, and creates each
 * item with this frame passed as its listener. Each time the edit menu opens, menuSelected looks
 * at the focused component and enables or disables the edit items to match its text, selection,
 * undo and clipboard state. Menu labels and other text come from the strings table filled once by
 * the static initializer through decode. Closing the window ends the whole JVM.
 */
package com.cynedor.ui;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;

/**
 * MainFrame is a window with a menu bar and a toolbar box.
 *
 * When the edit menu is opened, its items are enabled according
 * to the state of the focused text component.
 */
public class MainFrame extends MainWindow implements ActionListener, MenuListener {
    /**
	 * the menubar
	 */
    protected JMenuBar menuBar;

    /**
	 * menus
	 */
    protected JMenu fileMenu;

    /**
	 * items
	 */
    protected JMenuItem openItem, saveItem;

    public JMenuItem exitItem;

    /**
     * Print and close items are declared here but are not created by buildMenus.
     */
    protected JMenuItem printItem, closeItem;

    /**
	 * menus
	 */
    protected JMenu editMenu;

    /**
	 * items
	 */
    protected JMenuItem undoItem, cutItem, copyItem, pasteItem, deleteItem, selectAllItem;

    /**
	 * menus
	 */
    protected JMenu toolMenu;

    /**
	 * items
	 */
    protected JMenuItem searchItem, copyTextItem, replaceItem, infoItem, settingsItem, aboutItem, helpItem, zoomItem, resetItem, sortItem, listItem, extraItem;

    /**
     * Vertical box placed in the content pane; the first toolbar goes in at construction and
     * addPanel stacks more beneath it.
     */
    protected Box mainBox;

    /**
	 * the toolBar
	 */
    protected AppToolBar toolBar;

    /**
     * Component that had focus when the edit menu last opened; buildMenus clears it and
     * menuSelected refreshes it on every opening.
     */
    protected Component focusOwner;

    public MainFrame() {
        super();
        buildMenus();
    }

    /**
     * The title is looked up in Settings with the label passed both as the key and as the second
     * argument.
     */
    public MainFrame(String label) {
        super();
        setTitle(Settings.getInstance().getString(label, label));
        buildMenus();
    }

    /**
     * Order matters here: every menu is filled and added to the bar before the bar is installed on
     * the root pane, and the toolbar box is added to the content pane under the constraint held in
     * strings[51]. In mode 3 the three menus get no mnemonics, the search item gets the Help key
     * as accelerator, and extraItem is never created; in mode 2 listItem is never created, so
     * those fields stay null.
     */
    public void buildMenus() {
        Settings[] theme = getSharedSettings();
        menuBar = new JMenuBar();
        fileMenu = new JMenu(Settings.getInstance().getString(strings[32]));
        fileMenu.addMenuListener(this);
        if (Settings.getInstance().getMode() != 3) fileMenu.setMnemonic('F');
        menuBar.add(fileMenu);
        editMenu = new JMenu(Settings.getInstance().getString(strings[43]));
        if (Settings.getInstance().getMode() != 3) editMenu.setMnemonic('E');
        editMenu.addMenuListener(this);
        // Every item is created with this frame as listener, so its clicks reach actionPerformed,
        // which subclasses override to act on them.
        undoItem = createMenuItemWithIcon(strings[54], strings[25], strings[7], this);
        // The accelerator uses the platform's menu shortcut modifier, so Z means Ctrl+Z on most
        // systems and Command+Z on macOS.
        undoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        undoItem.setMnemonic('U');
        editMenu.add(undoItem);
        cutItem = createMenuItemWithIcon(strings[31], strings[45], strings[8], this);
        cutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        cutItem.setMnemonic('t');
        editMenu.add(cutItem);
        copyItem = createMenuItemWithIcon(strings[37], strings[6], strings[52], this);
        copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        copyItem.setMnemonic('C');
        editMenu.add(copyItem);
        pasteItem = createMenuItemWithIcon(strings[22], strings[44], strings[13], this);
        pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        pasteItem.setMnemonic('P');
        editMenu.add(pasteItem);
        deleteItem = createMenuItemWithIcon(strings[30], strings[29], strings[28], this);
        deleteItem.setMnemonic('D');
        editMenu.add(deleteItem);
        editMenu.addSeparator();
        selectAllItem = createMenuItemWithIcon(strings[20], strings[41], strings[26], this);
        selectAllItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        selectAllItem.setMnemonic('A');
        editMenu.add(selectAllItem);
        menuBar.add(editMenu);
        toolMenu = new JMenu(Settings.getInstance().getString(strings[53]));
        if (Settings.getInstance().getMode() != 3) toolMenu.setMnemonic('H');
        searchItem = createMenuItemWithIcon(strings[49], strings[10], strings[48], this);
        if (Settings.getInstance().getMode() == 3) searchItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_HELP, 0));
        searchItem.setMnemonic('S');
        toolMenu.add(searchItem);
        copyTextItem = createMenuItemWithIcon(strings[36], strings[38], strings[16], this);
        copyTextItem.setMnemonic('C');
        toolMenu.add(copyTextItem);
        replaceItem = createMenuItemWithIcon(strings[12], strings[21], strings[18], this);
        replaceItem.setMnemonic('R');
        toolMenu.add(replaceItem);
        infoItem = createMenuItemWithIcon(strings[27], strings[34], strings[11], this);
        infoItem.setMnemonic('I');
        toolMenu.addSeparator();
        settingsItem = createMenuItemWithIcon(strings[42], strings[24], strings[46], this);
        settingsItem.setMnemonic('T');
        toolMenu.add(settingsItem);
        aboutItem = createMenuItemWithCommand(strings[33], strings[14], this);
        aboutItem.setMnemonic('N');
        toolMenu.add(aboutItem);
        helpItem = createMenuItemWithCommand(strings[40], strings[35], this);
        helpItem.setMnemonic('K');
        toolMenu.add(helpItem);
        toolMenu.addSeparator();
        zoomItem = createMenuItemWithIcon(strings[39], strings[4], strings[9], this);
        zoomItem.setMnemonic('o');
        toolMenu.add(zoomItem);
        resetItem = createMenuItemWithCommand(strings[47], strings[17], this);
        resetItem.setMnemonic('o');
        toolMenu.add(resetItem);
        toolMenu.addSeparator();
        sortItem = createMenuItemWithIcon(strings[19], strings[50], strings[3], this);
        sortItem.setMnemonic('S');
        toolMenu.add(sortItem);
        if (Settings.getInstance().getMode() != 2) {
            listItem = createMenuItemWithIcon(strings[23], strings[5], strings[15], this);
            listItem.setMnemonic('L');
            toolMenu.add(listItem);
        }
        if (Settings.getInstance().getMode() != 3) {
            extraItem = createMenuItemWithCommand(strings[2], strings[1], this);
            extraItem.setMnemonic('A');
            toolMenu.add(extraItem);
        }
        menuBar.add(toolMenu);
        this.getRootPane().setJMenuBar(menuBar);
        mainBox = Box.createVerticalBox();
        toolBar = new AppToolBar();
        mainBox.add(toolBar);
        this.getContentPane().add(mainBox, strings[51]);
        this.focusOwner = null;
        // When no shared settings exist yet, an array of five empty slots is installed, so later
        // calls to getSharedSettings see a non-null array.
        if (theme == null) Settings.setInstances(new Settings[5]);
        return;
    }

    /**
	 * Add a toolbar to the main box.
	 */
    public void addPanel(AppToolBar toolBar) {
        // Each added toolbar is appended at the bottom of the vertical box, below the default
        // toolbar and any added earlier.
        this.mainBox.add(toolBar);
    }

    /**
	 * Does nothing by default.
	 */
    @Override
    public void actionPerformed(ActionEvent event) {
        // Every menu item reports here, so nothing happens on a click unless a subclass overrides
        // this method.
        return;
    }

    @Override
    public void menuSelected(MenuEvent event) {
        // Read before anything else; when it is null, the enabled state picked in each branch
        // below is inverted.
        Settings[] theme = getSharedSettings();
        Object object = event.getSource();
        // Only the edit menu is handled; opening the file menu, which also has this listener,
        // changes nothing.
        if (object == editMenu) {
            // These five start disabled, so a focused component of any other type leaves them off;
            // undoItem is not reset and keeps its last state in that case.
            pasteItem.setEnabled(false);
            copyItem.setEnabled(false);
            cutItem.setEnabled(false);
            deleteItem.setEnabled(false);
            selectAllItem.setEnabled(false);
            focusOwner = getFocusOwner();
            // The two type checks are independent; each one sets the edit items from the same
            // kinds of queries on its own component type.
            if (focusOwner instanceof ContextTextField) {
                String toCheck = ((ContextTextField) focusOwner).getText();
                // Select All is enabled only when there is text; both null and "" count as empty.
                if ((toCheck == null) || (toCheck.equals("")) == true) {
                    selectAllItem.setEnabled(false);
                    if (theme == null) selectAllItem.setEnabled(true);
                } else {
                    selectAllItem.setEnabled(true);
                }
                if (((ContextTextField) focusOwner).isChanged() == true) {
                    undoItem.setEnabled(true);
                    if (theme == null) undoItem.setEnabled(false);
                } else {
                    undoItem.setEnabled(false);
                }
                if (((ContextTextField) focusOwner).clipboardHasText() == true) {
                    pasteItem.setEnabled(true);
                    if (theme == null) pasteItem.setEnabled(false);
                } else {
                    pasteItem.setEnabled(false);
                }
                if (((ContextTextField) focusOwner).hasSelection() == true) {
                    copyItem.setEnabled(true);
                    cutItem.setEnabled(true);
                    deleteItem.setEnabled(true);
                    if (theme == null) {
                        copyItem.setEnabled(false);
                        cutItem.setEnabled(false);
                        deleteItem.setEnabled(false);
                    }
                } else {
                    copyItem.setEnabled(false);
                    cutItem.setEnabled(false);
                    deleteItem.setEnabled(false);
                }
            }
            if (focusOwner instanceof TextArea) {
                String toCheck = ((TextArea) focusOwner).getText();
                if ((toCheck == null) || (toCheck.equals("")) == true) {
                    selectAllItem.setEnabled(false);
                    if (theme == null) selectAllItem.setEnabled(true);
                } else {
                    selectAllItem.setEnabled(true);
                }
                if (((TextArea) focusOwner).canUndo() == true) {
                    undoItem.setEnabled(true);
                    if (theme == null) undoItem.setEnabled(false);
                } else {
                    undoItem.setEnabled(false);
                }
                if (((TextArea) focusOwner).canPaste() == true) {
                    pasteItem.setEnabled(true);
                    if (theme == null) pasteItem.setEnabled(false);
                } else {
                    pasteItem.setEnabled(false);
                }
                if (((TextArea) focusOwner).hasSelection() == true) {
                    copyItem.setEnabled(true);
                    cutItem.setEnabled(true);
                    deleteItem.setEnabled(true);
                    // With shared settings present, a selection leaves copy, cut and delete
                    // enabled by returning here; otherwise execution falls through and all three
                    // are disabled again.
                    if (theme != null) return;
                }
                copyItem.setEnabled(false);
                cutItem.setEnabled(false);
                deleteItem.setEnabled(false);
            }
        }
    }

    @Override
    public void menuDeselected(MenuEvent event) {
        // Nothing has to be restored on close, because menuSelected recomputes every state the
        // next time the edit menu opens.
        return;
    }

    @Override
    public void menuCanceled(MenuEvent event) {
        return;
    }

    @Override
    public void closeWindow() {
        // The parent closes the window first, then the count of live threads is logged, then
        // System.exit(0) stops the JVM even while other windows or threads are still running.
        super.closeWindow();
        AppLog.rootLog.debug(strings[0] + Thread.activeCount());
        System.exit(0);
    }

    /**
     * Holds 55 entries; buildMenus and closeWindow index it from 0 to 54.
     */
    private static final String[] strings;

    static {
        // Fills two blocks in turn: the first decoded with key 35 and a first length of 20, the
        // second with key 1 and a first length of 9.
        String ss[] = new String[55];
        int i = 0;
        String s = "";
        int j = "".length();
        char c = '\024';
        int k = -1;
        int key = 35;
        boolean lastBlock = false;
        // each entry is preceded by its length; a second block follows the first
        while (true) {
            // k is advanced past the length character before each read. For example, with a first
            // length of 3 and a block "abc" + (char)2 + "de": the first pass reads "abc", k
            // becomes 3, the length 2 is read at k, k becomes 4, and the second pass reads "de",
            // after which k is 6 and the block ends.
            k++;
            ss[i++] = decode(s.substring(k, k + c), key);
            k += c;
            if (k < j) {
                c = s.charAt(k);
                continue;
            }
            // After the first block ends, the variables are reset for the second block; after the
            // second block ends, the loop stops.
            if (lastBlock) break;
            s = "";
            j = "".length();
            c = '\t';
            k = -1;
            key = 1;
            lastBlock = true;
        }
        strings = ss;
    }

    /**
     * Each character is XORed with the key XORed with one of seven masks, chosen by the
     * character's position modulo 7; position 8, for example, uses the mask from case 1, the same
     * as position 1.
     */
    private static String decode(String text, int key) {
        char[] chars = text.toCharArray();
        int n = 0;
        do {
            int mask;
            switch (n % 7) {
                case 0:
                    mask = 92;
                    break;
                case 1:
                    mask = 78;
                    break;
                case 2:
                    mask = 55;
                    break;
                case 3:
                    mask = 95;
                    break;
                case 4:
                    mask = 50;
                    break;
                case 5:
                    mask = 93;
                    break;
                default:
                    mask = 43;
                    break;
            }
            chars[n] = (char) (chars[n] ^ (key ^ mask));
            n++;
        } while (n < chars.length);
        // Interning makes equal decoded strings share a single instance.
        return new String(chars).intern();
    }
}
