package com.cynedor.ui;

import com.cynedor.util.AppLog;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.ErrorDialog;
import com.cynedor.util.FileUtils;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;
import com.sun.media.jai.codec.FileSeekableStream;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.color.CMMException;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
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
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** @noinspection RedundantIfStatement*/

public class ClipboardImageLabel extends LocalizedLabel implements ActionListener, ClipboardOwner,
		DropTargetListener, MouseListener {
	private static Settings bundle;


	private Vector listeners;
	private JPopupMenu popupMenu;
	private JMenuItem resetItem;
	private JMenuItem copyItem, pasteItem;
	private JMenuItem restoreItem;
	private JMenuItem saveItem;
	private JMenuItem exportItem;
	private Image originalImage;
	private Clipboard clipboard;
	private static Dimension screenSize;
	private boolean acceptingDrops;
	private boolean popupDisabled;
	private int maxSize;
	private boolean smoothScaling;
	private Dimension targetSize;

	private static final String[] texts;

	// decode the packed string table, first block with key 2, second block with key 65
	static {
		String[] decoded = new String[59];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\f';
		int pos = -1;
		int key = 2;
		boolean lastBlock = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
					case 0:
						mask = 86;
						break;
					case 1:
						mask = 62;
						break;
					case 2:
						mask = 76;
						break;
					case 3:
						mask = 43;
						break;
					case 4:
						mask = 99;
						break;
					case 5:
						mask = 122;
						break;
					default:
						mask = 65;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			partLength = '\u0006';
			pos = -1;
			key = 65;
			lastBlock = true;
		}
		texts = decoded;
		bundle = Settings.getInstance();
	}

	public ClipboardImageLabel() {
		setup();
	}


	private void setup() {
		listeners = new Vector();

		/** @noinspection MagicConstant*/
		setHorizontalAlignment(JLabel.CENTER);
		/** @noinspection MagicConstant*/
		setVerticalAlignment(JLabel.CENTER);

		addMouseListener(this);
		new DropTarget(this, this);

		clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		popupMenu = new JPopupMenu();

		resetItem = MainFrame.createMenuItemWithIcon(
			texts[38],
			texts[43],
			texts[10],
			this
		);
		popupMenu.add(resetItem);

		copyItem = MainFrame.createMenuItemWithIcon(
			texts[6],
			texts[44],
			texts[24],
			this
		);
		popupMenu.add(copyItem);

		pasteItem = MainFrame.createMenuItemWithIcon(
			texts[7],
			texts[55],
			texts[32],
			this
		);
		popupMenu.add(pasteItem);

		restoreItem = MainFrame.createMenuItemWithIcon(
			texts[28],
			texts[0],
			texts[15],
			this
		);
		popupMenu.add(restoreItem);

		popupMenu.addSeparator();

		saveItem = MainFrame.createMenuItemWithIcon(
			texts[1],
			texts[25],
			texts[30],
			this
		);
		popupMenu.add(saveItem);


		exportItem = MainFrame.createMenuItemWithIcon(
			texts[40],
			texts[51],
			null,
			this
		);
		popupMenu.add(exportItem);

		acceptingDrops = true;
		popupDisabled = false;
		maxSize = -1;
	}


	public void setOriginalImage(Image originalImage) {
		this.originalImage = originalImage;
	}


	public void resetImage() {
		Settings[] sharedSettings = MainWindow.getSharedSettings();

		AppLog.rootLog.debug(texts[20]);

		Image image = null;
		Icon icon = getIcon();
		if (icon != null) {
			image = ((ImageIcon) icon).getImage();
		}

		if (image != null) {
			ImageTransferable clipboardImage = new ImageTransferable(this,
					image);
			clipboard.setContents(clipboardImage, this);
		}

		if (originalImage != null) {
			setIcon(new ImageIcon(originalImage));
		} else {
			setIcon(new ImageIcon());
		}

		notifyChanged();
		repaint();
		revalidate();
	}


	public void copyImage() {
		AppLog.rootLog.debug(texts[57]);

		Image image = null;
		Icon icon = getIcon();
		if (icon != null) {
			image = ((ImageIcon) icon).getImage();
		}

		if (image == null) {
			return;
		}

		ImageTransferable clipboardImage = new ImageTransferable(this, image);
		clipboard.setContents(clipboardImage, this);
	}


	protected void pasteImage() {
		Settings[] sharedSettings = MainWindow.getSharedSettings();

		AppLog.rootLog.debug(texts[31]);

		MainWindow.setBusyFor(this, true);

		Transferable contents = clipboard.getContents(this);
		if (contents == null) {
			AppLog.rootLog.debug(texts[17]);
			MainWindow.setBusyFor(this, false);
			return;
		}

		// DEBUG dump all the flavors found
		DataFlavor[] dataFlavors = contents.getTransferDataFlavors();
		AppLog.rootLog.debug(texts[26] + dataFlavors.length);
		for (int ii = 0; ii < dataFlavors.length; ii++) {
			AppLog.rootLog.debug(texts[9]
					+ dataFlavors[ii].getHumanPresentableName());
		}

		if (contents.isDataFlavorSupported(DataFlavor.imageFlavor)) {
			AppLog.rootLog.debug(texts[54]);

			Image pastedImage = null;
			try {
				Image originalImage = (Image) contents
						.getTransferData(DataFlavor.imageFlavor);
				pastedImage = toBufferedImage(originalImage);
			} catch (Exception e2) {
				AppLog.rootLog.debug(e2, e2);

				MainWindow.setBusyFor(this, false);
				return;
			}

			pastedImage = ImageUtil.fitWithinByteLimit(
				(BufferedImage) pastedImage,
				targetSize,
				maxSize,
				smoothScaling
			);

			if (pastedImage == null) {
				MainWindow.setBusyFor(this, false);

				Object[] params = {
					new Integer(maxSize)
				};
				Dialogs.reportError(
					null,
					null,
					bundle.formatMessage(
						texts[42],
						params
					),
					bundle.getString(texts[19])
				);
				return;
			}

			// set the icon
			Icon icon = getIcon();
			if (icon == null) {
				setIcon(new ImageIcon(pastedImage));
			}
			if (icon instanceof ImageIcon) {
				((ImageIcon) icon).setImage(pastedImage);
			}
			notifyChanged();
			repaint();
			revalidate();
		}

		MainWindow.setBusyFor(this, false);
	}


	public void restoreOriginal() {
		Settings[] sharedSettings = MainWindow.getSharedSettings();

		AppLog.rootLog.debug(texts[18]);

		if (originalImage != null) {
			setIcon(new ImageIcon(originalImage));
		} else {
			setIcon(new ImageIcon());
		}

		notifyChanged();
		repaint();
		revalidate();
	}


	public void saveImage() {
		AppLog.rootLog.debug(texts[50]);

		FileChooser fc =
			new FileChooser(
				null,
				bundle.getString(texts[41]),
				bundle.getString(texts[21])
			);
		fc.setDialogKind(7);
		fc.setDialogType(1);
		fc.setAllowMultiple(false);

		fc.showDialog();

		String path = fc.getSelectedPath();
		if (StringUtil.isBlank(path)) {
			return;
		}

		loadImage(path);
		bundle.setString(texts[46], fc.getDirectory().getPath());
	}


	public void loadImage(String path) {
		AppLog.rootLog.debug(texts[53] + path);

		if (StringUtil.isBlank(path)) {
			return;
		}

		MainWindow.setBusyFor(this, true);

		BufferedImage pastedImage = null;
		File imageFile = null;
		try {
			imageFile = new File(path);

			// try ImageIO
			try {
				pastedImage = ImageIO.read(imageFile);
			} catch (CMMException e) {
				// try Java Advance Imaging
				try {
					FileSeekableStream stream = new FileSeekableStream(
						imageFile
					);
					ParameterBlock pb = new ParameterBlock();
					pb.add(stream);
					RenderedOp image = JAI.create(texts[5], pb);
					pastedImage = image.getAsBufferedImage();
				} catch (Exception e2) {
					ErrorDialog.showError(
						texts[22] + path,
						e2
					);

					MainWindow.setBusyFor(this, false);
					return;
				}
			}
			if (pastedImage == null) {
				Dialogs.reportError(
					null,
					null,
					bundle.getString(texts[33]),
					bundle.getString(texts[36])
				);

				MainWindow.setBusyFor(this, false);
				return;
			}

			pastedImage = ImageUtil.fitWithinByteLimit(
				pastedImage,
				targetSize,
				maxSize,
				smoothScaling
			);

			if (pastedImage == null) {
				MainWindow.setBusyFor(this, false);

				Object[] params = {
					new Integer(maxSize)
				};
				Dialogs.reportError(
					null,
					null,
					bundle.formatMessage(
						texts[11],
						params
					),
					bundle.getString(texts[36])
				);
				return;
			}
			setIcon(new ImageIcon(pastedImage));
		} catch (IOException e3) {
			Object[] params = {
				imageFile.getPath()
			};
			Dialogs.reportError(
				null,
				null,
				bundle.formatMessage(
					texts[12],
					params
				),
				bundle.getString(texts[36])
			);
			MainWindow.setBusyFor(this, false);
			return;
		} catch (Exception e2) {
			ErrorDialog.showError(texts[48] + path, e2);
			MainWindow.setBusyFor(this, false);
			return;
		}

		notifyChanged();
		repaint();
		revalidate();
		MainWindow.setBusyFor(this, false);
	}


	public void openFile(String path) {
		AppLog.rootLog.debug(texts[34] + path);

		if (StringUtil.isBlank(path)) {
			return;
		}

		CancellableTask worker = new ImageOpenTask(this);
		worker.setPayload(path);
		worker.start();
	}


	public void exportImage() {
		AppLog.rootLog.debug(texts[3]);

		Icon icon = getIcon();
		Image image = null;
		if (icon != null) {
			image = ((ImageIcon) icon).getImage();
		}

		if (image == null) return;

		if (!(image instanceof BufferedImage)) return;


		FileChooser fc = new FileChooser(
			null,
			bundle.getString(texts[58]),
			bundle.getString(texts[23])
		);
		fc.setDialogKind(8);
		fc.setDialogType(2);
		fc.showDialog();

		String filename = fc.getSelectedPath();
		if (StringUtil.isBlank(filename)) {
			return;
		}

		filename = FileUtils.appendSuffix(filename, fc.getExtension());

		AppLog.rootLog.debug(texts[2] + filename);

		BufferedImage bufferedImage = (BufferedImage) image;
		ImageIO.setUseCache(false);
		File file = new File(filename);

		// delete the file if it exists
		if (file.exists()) {
			file.delete();
		}

		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);

			// write the image to the output stream
			ImageIO.write(
				bufferedImage,
				texts[29],
				fos
			);

			// close the file
			fos.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			Object[] params = {
				file.getPath(),
				e1.getMessage()
			};
			Dialogs.reportError(
				null,
				null,
				bundle.formatMessage(
					texts[4],
					params
				),
				bundle.getString(texts[36])
			);
		} catch (IOException e1) {
			e1.printStackTrace();
			Object[] params = {
				file.getPath(),
				e1.getMessage()
			};
			Dialogs.reportError(
				null,
				null,
				bundle.formatMessage(
					texts[16],
					params
				),
				bundle.getString(texts[36])
			);
		}

		bundle.setString(texts[49], fc.getDirectory().getPath());
	}


	public static BufferedImage toBufferedImage(Image image) {
		if (image instanceof BufferedImage) {
			return (BufferedImage) image;
		}

		// Create an ARGB buffered image of the same size
		BufferedImage bufImage;
		bufImage = new BufferedImage(
			image.getWidth(null),
			image.getHeight(null),
			BufferedImage.TYPE_INT_ARGB
		);

		// Draw the image on to the buffered image
		Graphics2D bufImageGraphics = bufImage.createGraphics();
		bufImageGraphics.drawImage(image, 0, 0, null);
		bufImageGraphics.dispose();
		// Return the buffered image
		return bufImage;
	}


	public boolean hasClipboardImage() {
		Transferable contents = clipboard.getContents(this);
		if (contents != null) {
			if (contents.isDataFlavorSupported(DataFlavor.imageFlavor)) {
				return true;
			}
		}

		return false;
	}


	public void setAcceptingDrops(boolean acceptingDrops) {
		this.acceptingDrops = acceptingDrops;
	}


	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}


	public void setSmoothScaling(boolean smoothScaling) {
		this.smoothScaling = smoothScaling;
	}


	public void setTargetSize(Dimension targetSize) {
		this.targetSize = targetSize;
	}


	public void setPopupDisabled(boolean popupDisabled) {
		this.popupDisabled = popupDisabled;
	}


	@Override
	public void setConditionalTooltip(
			String tooltipMsg,
			String disabledSetting) {
		if (StringUtil.isBlank(tooltipMsg)) {
			setToolTipText(null);
		} else {
			// build a filtered tip
			if (bundle.getBoolean(disabledSetting, true)) {
				setToolTipText(bundle.getString(tooltipMsg, tooltipMsg));
			} else {
				setToolTipText(null);
			}
		}
	}


	public void addChangeListener(ChangeListener l) {
		WeakReference ref = new WeakReference(l);
		listeners.addElement(ref);
	}


	public void notifyChanged() {
		Settings[] sharedSettings = MainWindow.getSharedSettings();

		int count = listeners.size();
		if (count == 0) {
			return;
		}

		ChangeEvent event = new ChangeEvent(this);
		for (int ii = 0; ii < count; ++ii) {
			ChangeListener l = (ChangeListener) ((WeakReference) listeners
					.elementAt(ii)).get();
			if (l != null) {
				l.stateChanged(event);
			}
		}
	}


// ===========================================================================
// ===                 A c t i o n L i s t e n e r                         ===
// ===========================================================================


	@Override
	public void actionPerformed(ActionEvent e) {
		Settings[] sharedSettings = MainWindow.getSharedSettings();

		if (e.getSource() == resetItem) {
			resetImage();
		} else if (e.getSource() == copyItem) {
			copyImage();
		} else if (e.getSource() == pasteItem) {
			pasteImage();
		} else if (e.getSource() == restoreItem) {
			restoreOriginal();
		} else if (e.getSource() == saveItem) {
			saveImage();
		} else if (e.getSource() == exportItem) {
			exportImage();
		}
	}

// ===========================================================================
// ===               M o u s e L i s t e n e r                             ===
// ===========================================================================


	@Override
	public void mouseClicked(MouseEvent e) {
	}


	@Override
	public void mousePressed(MouseEvent e) {
		if (popupDisabled) {
			return;
		}

		if (e.isPopupTrigger()) {
			showPopup(e.getPoint());
		}
	}


	@Override
	public void mouseReleased(MouseEvent e) {
		if (popupDisabled) {
			// check the click position to see if it's inside the bounds of the component
			int x = e.getX();
			int y = e.getY();
			if (x <= 0 || y <= 0) {
				return;
			}

			Dimension d = getSize();
			if (x > d.getWidth()) {
				return;
			}
			if (y > d.getHeight()) {
				return;
			}

			showPopup(e.getPoint());
			return;
		}

		if (e.isPopupTrigger()) {
			showPopup(e.getPoint());
		}
	}


	@Override
	public void mouseEntered(MouseEvent e) {
	}


	@Override
	public void mouseExited(MouseEvent e) {
	}


// ===========================================================================
// ===           P o p u p   s u p p o r t   r o u t i n e s               ===
// ===========================================================================


	private void showPopup(final Point point) {
		// check the current state to see which menu items
		// to disable

		restoreItem.setEnabled(false);
		exportItem.setEnabled(false);
		Settings[] sharedSettings = MainWindow.getSharedSettings();
		// reset and copy only apply when an image has been set
		resetItem.setEnabled(false);
		copyItem.setEnabled(false);

		saveItem.setEnabled(true);

		Icon icon = getIcon();
		if (icon != null) {
			Image image = ((ImageIcon) icon).getImage();
			if (image instanceof BufferedImage) {
				resetItem.setEnabled(true);
				copyItem.setEnabled(true);

				restoreItem.setEnabled(true);
				exportItem.setEnabled(true);
			}
		}

		// paste only applies when there is an image
		// in the clipboard
		if (hasClipboardImage()) {
			pasteItem.setEnabled(true);
		} else {
			pasteItem.setEnabled(false);
		}

		if (!acceptingDrops) {
			resetItem.setEnabled(false);
			restoreItem.setEnabled(false);
			pasteItem.setEnabled(false);
			saveItem.setEnabled(false);
		}

		Point pp = new Point(point);
		SwingUtilities.convertPointToScreen(pp, this);
		Dimension d = popupMenu.getPreferredSize();

		// if the menu is getting too close to the edge
		//  of the screen, bump it up so that it fits
		if ((pp.y + d.height) > screenSize.height) {
			point.y -= (pp.y + d.height) - screenSize.height + 10;
		}
		if ((pp.x + d.width) > screenSize.width) {
			point.x -= (pp.x + d.width) - screenSize.width + 10;
		}

		SwingUtilities.updateComponentTreeUI(popupMenu);
		popupMenu.show(this, point.x, point.y);
	}

// ===========================================================================
// ===          C l i p b o a r d   O w n e r   S u p p o r t              ===
// ===========================================================================


	@Override
	public void lostOwnership(Clipboard c, Transferable t) {
		AppLog.rootLog.debug(texts[56]);
	}

// ===========================================================================
// ===               D r a g   &   D r o p   S u p p o r t                 ===
// ===========================================================================


	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
		Settings[] sharedSettings = MainWindow.getSharedSettings();

		AppLog.rootLog.debug(texts[52] + dtde.getDropAction());
		if (!acceptingDrops) {
			dtde.rejectDrag();
			return;
		}

		DataFlavor[] dataFlavors = dtde.getCurrentDataFlavors();
		// scan the flavors to see which we recognize
		for (int i = 0; i < dataFlavors.length; i++) {
			String name = dataFlavors[i].getHumanPresentableName();
			AppLog.rootLog.debug(texts[47]
					+ name);
		}
		dtde.acceptDrag(DnDConstants.ACTION_COPY);
	}


	@Override
	public void dragExit(DropTargetEvent dte) {
	}


	@Override
	public void dragOver(DropTargetDragEvent dtde) {
		if (!acceptingDrops) {
			dtde.rejectDrag();
			return;
		}

		dtde.acceptDrag(DnDConstants.ACTION_COPY);
	}


	@Override
	public void drop(DropTargetDropEvent dtde) {
		Settings[] sharedSettings = MainWindow.getSharedSettings();

		AppLog.rootLog.debug(texts[37] + dtde.getDropAction());

		DataFlavor[] dataFlavors = dtde.getCurrentDataFlavors();
		AppLog.rootLog.debug(texts[8] + dataFlavors.length);

		for (int ii = 0; ii < dataFlavors.length; ii++) {
			String name = dataFlavors[ii]
					.getHumanPresentableName();

			try {
				AppLog.rootLog.debug(texts[27]
						+ name);

				if (name.equals(texts[35])) {
					dtde.acceptDrop(DnDConstants.ACTION_COPY);
					Reader r =
						dataFlavors[ii].getReaderForText(dtde.getTransferable());

					char[] cc = new char[1024];

					r.read(cc, 0, 1024);
					String s = new String(cc);
					s = s.trim();

					dtde.dropComplete(true);

					// keep only the first line
					int nn = s.indexOf("\n");
					if (nn != -1) {
						s = s.substring(0, nn);
					}

					AppLog.rootLog.debug(texts[45] + s + "");
					openFile(s);
					return;
				} else if (!name.equals(texts[39])
						&& !name.equals(texts[13])) {
					continue;
				} else {
					dtde.acceptDrop(DnDConstants.ACTION_COPY);
					Reader r = dataFlavors[ii]
							.getReaderForText(dtde.getTransferable());

					char[] cc = new char[1024];
					r.read(cc, 0, 1024);
					String s = new String(cc);
					s = s.trim();

					dtde.dropComplete(true);

					// keep only the first line
					int nn = s.indexOf("\n");
					if (nn != -1) {
						s = s.substring(0, nn);
					}

					AppLog.rootLog.debug(texts[45] + s);
					openFile(s);
					return;
				}
			} catch (Exception e) {
				AppLog.rootLog.debug(e, e);
				dtde.dropComplete(false);
			}
		}

		for (int ii = 0; ii < dataFlavors.length; ii++) {
			String name = dataFlavors[ii]
					.getHumanPresentableName();

			try {
				AppLog.rootLog.debug(texts[47]
						+ name);

				if (dataFlavors[ii].isFlavorJavaFileListType()) {
					dtde.acceptDrop(DnDConstants.ACTION_COPY);
					List files = (List) dtde.getTransferable()
							.getTransferData(dataFlavors[ii]);

					String filename = ((File) files.get(0)).getPath();
					dtde.dropComplete(true);

					AppLog.rootLog.debug(texts[14] + filename + "");
					loadImage(filename);
					return;
				}
			} catch (Exception e2) {
				AppLog.rootLog.debug(e2, e2);
				dtde.dropComplete(false);
			}
		}

		dtde.rejectDrop();
	}


	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
	}


	// shared settings instance used by this label
	static Settings getBundle() {
		return bundle;
	}
}
