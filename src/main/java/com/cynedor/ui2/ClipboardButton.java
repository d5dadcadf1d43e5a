/*
 * A toolbar button with a right-click popup offering paste, copy, cut and delete; it also accepts
 * text or file drops and reports them to its listeners as an action whose command isPaste accepts.
 * Menu items send their commands to actionPerformed, which passes only four recognised commands on
 * to the button's own listeners. A drop stores its text in pastedText and sets dropPending, so a
 * later readClipboardText call returns the dropped text instead of reading the system clipboard.
 * Opening the popup with the mouse clears that flag again. Item labels, commands and log prefixes
 * come from the static messages table.
 */
package com.cynedor.ui2;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.Reader;
import java.net.URL;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import com.cynedor.ui.ActionButton;
import com.cynedor.util.AppLog;
import com.cynedor.util.BrowserLauncher;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

@SuppressWarnings("serial")
public class ClipboardButton extends ActionButton implements ActionListener,DropTargetListener,MouseListener{

	/**
	 * Gives access to the selected entry, whose selected row decides whether copy, cut and delete
	 * are enabled.
	 */
	protected AppContext owner;

	private JPopupMenu popupMenu;
	private JMenuItem pasteItem;
	private JMenuItem copyItem;
	private JMenuItem cutItem;
	private JMenuItem deleteItem;
	//clipboard
	private  Clipboard clipboard=null;
	/**
	 * Taken once when the menu is built; showPopup uses it to pull the popup back inside the
	 * screen.
	 */
	private Dimension screenSize;

	/**
	 * Set after a drop so readClipboardText returns pastedText unchanged; cleared whenever the
	 * popup is opened with the mouse.
	 */
	private boolean dropPending;
	private String pastedText;

	/**
	 * Setting keys for the item labels, action commands and log prefixes, filled once by the
	 * static block below.
	 */
	private static final String[] messages;

	// decodes the packed message table
	static {
		// Each part's chars are XORed with key combined with the mask entry at j mod 7, and the
		// char that follows a part gives the length of the next part. When the first string runs
		// out, a second pass starts with part length 4 and key 23, and the loop ends after that
		// pass.
		int[] mask = {92, 11, 45, 101, 39, 96, 36};
		String[] decoded = new String[22];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int partLength = 7;
		int pos = -1;
		int key = 42;
		boolean secondPart = false;
		while(true){
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int j = 0;
			do{
				chars[j] = (char)(chars[j] ^ (key ^ mask[j % 7]));
				j++;
			}while(j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += partLength;
			if(pos < packedLength){
				partLength = packed.charAt(pos);
				continue;
			}
			if(secondPart) break;
			packed = "";
			packedLength = packed.length();
			partLength = 4;
			pos = -1;
			key = 23;
			secondPart = true;
		}
		messages = decoded;
	}

	public ClipboardButton(AppContext owner,Icon icon,Icon rolloverIcon) {
		super(icon);
		this.owner = owner;
		this.setRolloverIcon(rolloverIcon);
		buildMenu();
	}

	/**
	 * Each item gets a label looked up in settings and a command that actionPerformed filters on.
	 * The system clipboard is fetched here, so clipboardHasText and readClipboardText depend on
	 * this method having run, which the constructor ensures. The DropTarget makes this button its
	 * own drop listener.
	 */
	private void buildMenu() {
		setFocusPainted(false);
		screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		popupMenu = new JPopupMenu();
		pasteItem = new JMenuItem(settings.getString(messages[6]));
		pasteItem.setActionCommand(messages[16]);
		pasteItem.addActionListener(this);
		popupMenu.add(pasteItem);
		copyItem = new JMenuItem(settings.getString(messages[21]));
		copyItem.setActionCommand(messages[18]);
		copyItem.addActionListener(this);
		popupMenu.add(copyItem);
		cutItem = new JMenuItem(settings.getString(messages[17]));
		cutItem.setActionCommand(messages[3]);
		cutItem.addActionListener(this);
		popupMenu.add(cutItem);
		deleteItem = new JMenuItem(settings.getString(messages[9]));
		deleteItem.setActionCommand(messages[20]);
		deleteItem.addActionListener(this);
		popupMenu.add(deleteItem);
		clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		addMouseListener(this);
		//set up drop target
		new DropTarget(this,this);
	};

	/** @return true for the command of a paste or a drop */
	static boolean isPaste(String command){
		return command.equals(messages[1]);
	}
	/**
	 * True only when the clipboard has content that offers the plain string flavor; an empty
	 * clipboard gives false.
	 */
	public boolean clipboardHasText(){
		Transferable content = clipboard.getContents(this);
		if((content != null) &&
				content.isDataFlavorSupported(DataFlavor.stringFlavor)){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Returns null when the clipboard offers no string flavor or when reading it throws, in which
	 * case the exception is logged at debug level. pastedText is cleared first so that a failed
	 * read cannot return older text.
	 */
	public String readClipboardText(){
		// after a drop the dropped text is returned as is
		if(!dropPending){
			pastedText = null;
			if(!clipboardHasText()){
				return pastedText;
			}
			Transferable content = clipboard.getContents(this);
			try{
				pastedText = (String)content.getTransferData(DataFlavor.stringFlavor);
			}catch(Exception e){
				AppLog.rootLog.debug(e,e);
			}
		}
		return pastedText;
	}

	/**
	 * Blank commands are ignored. Any other command reaches the listeners only if it equals one of
	 * four table entries, and it is passed on as the original event.
	 */
	public void actionPerformed(ActionEvent e){
		String action = e.getActionCommand();
		if (StringUtil.isBlank(action)) return;
		if( action.equals(messages[1]) ||
				action.equals(messages[4]) ||
				action.equals(messages[13]) ||
				action.equals(messages[2])){
			fireActionPerformed( e );
		}
	}

	public void mouseClicked(MouseEvent e){}

	/**
	 * The popup trigger is checked on both press and release because platforms differ in which
	 * event carries it. A popup opened by hand clears dropPending, so the paste item then reflects
	 * the clipboard.
	 */
	public void mousePressed(MouseEvent e){
		if(e.isPopupTrigger()){
			dropPending = false;
			showPopup(e.getPoint() );
		}
	}
	public void mouseReleased(MouseEvent e){
		if(e.isPopupTrigger()){
			dropPending = false;
			showPopup(e.getPoint() );
		}
	}
	/**
	 * All items start disabled. Paste is enabled after a drop or when the clipboard has text.
	 * Copy, cut and delete need a selected entry whose selected row is not -1.
	 */
	protected void showPopup(Point p){
		Settings[] mySettings = AppContext.getSettingsArray();
		pasteItem.setEnabled(false);
		copyItem.setEnabled(false);
		cutItem.setEnabled(false);
		deleteItem.setEnabled(false);
		if(dropPending){
			pasteItem.setEnabled(true);
		}
		// While a drop is pending, this test passes only when the settings array is not null;
		// otherwise clipboard text alone decides.
		if((!dropPending || mySettings != null) && clipboardHasText()){
			pasteItem.setEnabled(true);
		}
		SearchHost owner = this.owner.getSelectedEntry();
		if(owner != null && owner.getSelectedRow()!= -1){
			copyItem.setEnabled(true);
			cutItem.setEnabled(true);
			deleteItem.setEnabled(true);
		}
		// ensure the entire popup is visible
		Point p2 = new Point(p);
		// p2 holds the click in screen coordinates, while p stays relative to the button for show.
		// Example: with a screen height of 1080, p2.y at 1000 and a popup height of 120, dy is 40,
		// so p.y moves up by 50, leaving a 10 pixel margin.
		SwingUtilities.convertPointToScreen(p2,this);
		Dimension d = popupMenu.getPreferredSize();
		if((p2.y + d.height) > screenSize.height ){
			int dy = p2.y + d.height - screenSize.height;
			p.y -= (dy + 10);
		}
		if((p2.x + d.width) > screenSize.width){
			int dx = p2.x + d.width - screenSize.width;
			p.x -= (dx + 10);
		}

		SwingUtilities.updateComponentTreeUI(popupMenu);
		popupMenu.show(this, p.x, p.y);
	}

	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){}

	//STUFF TO NEGOTIATE DRAG AND DROP
	public void dragEnter(DropTargetDragEvent e){
		// A drag is rejected unless the database page number is 0. Otherwise the offered flavor
		// names are only logged, and logging stops after the first name when the settings array is
		// not null.
		Settings[] mySettings = AppContext.getSettingsArray();
		AppLog.rootLog.debug(messages[10] + e.getDropAction());
		ReaderDatabase db = AppContext.getDatabase();
		if(db.getPageNumber()!=0){
			e.rejectDrag();
		}else{
			DataFlavor[] flavors = e.getCurrentDataFlavors();
			for(int i=0; i < flavors.length;i++){
				String name = flavors[i].getHumanPresentableName();
				AppLog.rootLog.debug(messages[8] + name);
				if(mySettings != null)break;
			}
		}
	}

	public void dragExit(DropTargetEvent e){
	}

	public void dragOver(DropTargetDragEvent e){
	}

	public void drop(DropTargetDropEvent e){
		// Text flavors are tried first, then file lists. The first flavor that succeeds stores
		// pastedText, marks the drop pending and fires the paste command. If no flavor succeeds,
		// the drop is rejected. A non-null settings array makes each loop try only its first
		// flavor, whatever its name.
		Settings[] mySettings = AppContext.getSettingsArray();
		AppLog.rootLog.debug(messages[7] + e.getDropAction());
		DataFlavor[] flavors = e.getCurrentDataFlavors();
		AppLog.rootLog.debug(messages[5] + flavors.length);
		for(int i=0; i < flavors.length;i++){
			String name = flavors[i].getHumanPresentableName();
			AppLog.rootLog.debug(messages[0] + name);
			// Text is read only from flavors whose presentable name matches one of three table
			// entries.
			if(name.equals(messages[11]) || name.equals(messages[14]) ||
				name.equals(messages[12]) || (mySettings != null)){
				try{
					e.acceptDrop(DnDConstants.ACTION_COPY);
					Reader reader = flavors[i].getReaderForText(e.getTransferable());
					// read up to 1k
					char[] chars = new char[1024];
					// This is a single read of at most 1024 chars, so longer text is cut off.
					// Unfilled slots stay as zero chars, which trim removes because they are below
					// space.
					reader.read(chars,0,1024);
					pastedText = new String(chars).trim();
					e.dropComplete(true);
					AppLog.rootLog.debug(messages[15] + pastedText + "");
					// For a link drop, a PointTask holding the drop point is posted to the event
					// thread. With a null settings array the method returns there; otherwise it
					// falls through to the paste.
					if(e.getDropAction() == DnDConstants.ACTION_LINK){
						dropPending = true;
						Point p = e.getLocation();
						SwingUtilities.invokeLater(new PointTask(this,p));
						if(mySettings == null){
							return;
						}
					}
					dropPending = true;
					fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, messages[1] ) );
					return;
				}catch(Exception ex){
					// A failed read reports the drop as unsuccessful, and the loop goes on to the
					// next flavor.
					AppLog.rootLog.debug(ex,ex );
					e.dropComplete(false);
				}
			}
			if(mySettings != null)break;
		}
		//now do file lists
		for(int i=0; i < flavors.length;i++){
			String name = flavors[i].getHumanPresentableName();
			AppLog.rootLog.debug(messages[0] + name);
			// Only the first file of the list is used, turned into a URL string by
			// BrowserLauncher.toUrl.
			if(flavors[i].isFlavorJavaFileListType() || (mySettings != null)){
				try{
					e.acceptDrop(DnDConstants.ACTION_COPY);
					Transferable tr = e.getTransferable();
					List list = (List)tr.getTransferData(flavors[i]);
					File file = (File)list.get(0);
					URL url = BrowserLauncher.toUrl(file);
					pastedText = url.toExternalForm();
					e.dropComplete(true);
					AppLog.rootLog.debug(messages[19] + pastedText + "");
					if(e.getDropAction() == DnDConstants.ACTION_LINK){
						// show popup at the drop location
						dropPending = true;
						Point p = e.getLocation();
						// invokeLater runs showPopup after this drop handler has finished, with
						// dropPending already set so that paste is enabled.
						SwingUtilities.invokeLater(new PopupShowTask(this,p));
						if(mySettings == null){
							return;
						}
					}
					dropPending = true;
					fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, messages[1] ) );
					return;
				}catch(Exception ex){
					AppLog.rootLog.debug(ex,ex );
					e.dropComplete(false);
				}
			}
			if(mySettings != null)break;
		}
		// Reached only when no flavor produced a paste.
		e.rejectDrop();
	}

	public void dropActionChanged( DropTargetDragEvent e ){
	}
}
