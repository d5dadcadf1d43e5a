package com.cynedor.print;

import com.idautomation.linear.BarCode;
import com.idautomation.linear.encoder.barCodeEncoder;
import com.cynedor.ui.ResultEvent;
import com.cynedor.util.AppLog;
import com.cynedor.util.ErrorDialog;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;
import com.cynedor.ui2.ItemListPanel;
import com.cynedor.ui2.Item2;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;

import javax.swing.ImageIcon;

/**
 * Prints barcode labels
 */
public class BarcodeLabelPrinter2 extends BasePrintJob implements Printable {
	private ItemListPanel barcodes;
	private int paperType;
	private boolean indexed;
	private boolean showText;
	private String title;
	private static final String[] STRINGS;

	static {
		String[] strings = new String[22];
		int count = decode("", '\b', 59, strings, 0);
		decode("", '\u0003', 126, strings, count);
		STRINGS = strings;
	}

	/**
	 * Splits a packed string into length-prefixed parts, unmasks each part
	 * and stores it in out starting at count. Returns the next free index.
	 */
	private static int decode(String packed, int length, int key, String[] out, int count) {
		int pos = 0;
		while (true) {
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				chars[i] ^= key ^ maskAt(i);
			}
			out[count++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length())
				return count;
			// the next part's length is stored in front of it
			length = packed.charAt(pos);
			pos++;
		}
	}

	private static int maskAt(int index) {
		switch (index % 7) {
			case 0:
				return 111;
			case 1:
				return 19;
			case 2:
				return 50;
			case 3:
				return 96;
			case 4:
				return 13;
			case 5:
				return 71;
			default:
				return 64;
		}
	}

	public BarcodeLabelPrinter2(PrinterJob job, ItemListPanel barcodes) {
		super(job);
		this.barcodes = barcodes;
		this.title = settings.getString(STRINGS[21], null);
		this.paperType = settings.getInt(STRINGS[8], 0);
		this.indexed = settings.getBoolean(STRINGS[19], true);
		this.showText = settings.getBoolean(STRINGS[6], true);
	}

	@Override
	public void run() {
		// use default page for starters
		PageFormat pf = job.defaultPage();
		boolean verbose = isFlagSet();
		switch (paperType) {
			case 0:
				// full page, 36pt top and bottom, 13.5pt left and right
				paper = pf.getPaper();
				imageableWidth = paper.getWidth() - (13.5 + 13.5);
				imageableHeight = paper.getHeight() - (36.0 + 36.0);
				paper.setImageableArea(13.5, 36.0, imageableWidth, imageableHeight);
				pf.setPaper(paper);
				pf.setOrientation(PageFormat.PORTRAIT);
				if(!verbose)
					break;
			case 1:
				// full page, 45pt top and bottom, 18pt left and right
				paper = pf.getPaper();
				imageableWidth = paper.getWidth() - (18.0 + 18.0);
				imageableHeight = paper.getHeight() - (45.0 + 45.0);
				paper.setImageableArea(18.0, 45.0, imageableWidth, imageableHeight);
				pf.setPaper(paper);
				pf.setOrientation(PageFormat.PORTRAIT);
				if(!verbose)
					break;
			case 2:
				// single 81 x 252 pt label
				paper = new Paper();
				paper.setSize(81, 252);
				paper.setImageableArea(0, 0, 81, 252);
				pf.setPaper(paper);
				pf.setOrientation(PageFormat.LANDSCAPE);
				if(!verbose)
					break;
			case 3:
				// single label, size depends on the configured mode
				paper = new Paper();
				boolean narrow = settings.getMode() == 3;
				if(narrow) {
					paper.setSize(102, 180);
					paper.setImageableArea(22, 0, 81, 180);
				}
				if(!narrow || verbose) {
					paper.setSize(85.5, 230);
					paper.setImageableArea(0, 0, 85.5, 230);
				}
				pf.setPaper(paper);
				pf.setOrientation(PageFormat.LANDSCAPE);
				break;
		}
		pf = job.validatePage(pf);
		try {
			imageableX = pf.getImageableX();
			imageableY = pf.getImageableY();
			imageableWidth = pf.getImageableWidth();
			imageableHeight = pf.getImageableHeight();
			AppLog.rootLog.debug(STRINGS[2] + imageableX);
			AppLog.rootLog.debug(STRINGS[3] + imageableY);
			AppLog.rootLog.debug(STRINGS[10] + imageableWidth);
			AppLog.rootLog.debug(STRINGS[18] + imageableHeight);
			if(isCancelled())
				return;
			savedIndex = currentIndex = 0;
			lastPage = -1;
			if(isCancelled())
				return;
			job.setPrintable(this, pf);
			job.print();
		} catch(PrinterAbortException ignore) {
			// printing was aborted
		} catch(PrinterException e) {
			AppLog.rootLog.debug(e, e);
			ResultEvent event = new ResultEvent(this);
			event.setCancelled(true);
			event.setCode(0);
			event.setIndex(100);
			event.setMessage(e.getMessage());
			notifyListeners(event);
			job.cancel();
		}
		if(listeners.size() > 0) {
			ResultEvent event = new ResultEvent(this);
			event.setCancelled(job.isCancelled());
			event.setCode(100);
			event.setIndex(100);
			notifyProgress(event);
		}
	}

	@Override
	public int print(Graphics g, PageFormat pf, int p) {
		boolean verbose = isFlagSet();
		if(isCancelled())
			return Printable.NO_SUCH_PAGE;
		AppLog.rootLog.debug(STRINGS[14] + p);
		if(listeners.size() > 0) {
			ResultEvent event = new ResultEvent(this);
			event.setCode(p + 1);
			event.setIndex(100);
			notifyProgress(event);
		}
		// a page requested again starts from the same row as before
		if(lastPage == p)
			currentIndex = savedIndex;
		if(lastPage != p || verbose) {
			if(currentIndex == -1)
				return Printable.NO_SUCH_PAGE;
			lastPage = p;
			savedIndex = currentIndex;
		}
		int numColumns = 0;
		int numRows = 0;
		int startY = 0;
		int startX = 0;
		int barWidth = 0;
		int barHeight = 0;
		int marginX = 0;
		int marginY = 0;
		float x0 = 0.0F;
		float y0 = 0.0F;
		switch (paperType) {
			case 0:
				numColumns = 3;
				numRows = 10;
				startY = 36;
				startX = 15;
				barWidth = 189;
				barHeight = 72;
				marginX = 14;
				marginY = 0;
				x0 = (float)imageableX;
				y0 = (float)startY + barHeight - 5.0F;
				if(!verbose)
					break;
			case 1:
				numColumns = 3;
				numRows = 10;
				startY = 36;
				startX = 15;
				barWidth = 182;
				barHeight = 76;
				marginX = 7;
				marginY = 0;
				x0 = (float)imageableX;
				y0 = (float)startY + barHeight - 5.0F;
				if(!verbose)
					break;
			case 2:
				startY = 0;
				startX = 0;
				numColumns = 1;
				numRows = 1;
				barWidth = 252;
				barHeight = 81;
				x0 = 0.0F;
				y0 = (float)imageableHeight;
				if(!verbose)
					break;
			case 3:
				startX = 0;
				startY = 18;
				numColumns = 1;
				numRows = 1;
				barWidth = 180;
				barHeight = 54;
				x0 = 0.0F;
				y0 = 0.0F;
				showText = false;
				break;
		}
		// print all rows, or only the selected ones
		int maxRow = barcodes.getRowCount();
		int row = currentIndex;
		int[] selected = null;
		if(!indexed) {
			maxRow = barcodes.getSelectedCount();
			selected = barcodes.getSelectedRows();
		}
		Graphics2D g2 = (Graphics2D)g;
		AffineTransform composite = g2.getTransform();
		FontMetrics fm = g2.getFontMetrics();
		try {
			done:
			for(int currentRow = 0; currentRow < numRows; currentRow++) {
				int currentColumn = 0;
				while(currentColumn < numColumns) {
					if(row >= maxRow && !verbose)
						break done;
					Item2 book;
					if(indexed)
						book = barcodes.getItem(row);
					else
						book = barcodes.getItem(selected[row]);
					BarCode barCode = book.getBarCode();
					if(barCode == null) {
						// items without a barcode are skipped and their label slot is reused
						AppLog.rootLog.debug(STRINGS[4] + book.getKey());
						row++;
						if(!verbose)
							continue;
					}
					barCode.setTopMarginCM(.2);
					barCode.setLeftMarginCM(0);
					if(barCode.getSymbologyID() == 0 || barCode.getSymbologyID() == 13) {
						barCode.setTextMarginCM(.1);
					}
					AppLog.rootLog.debug(STRINGS[13] + barCode.getDataToEncode() + "" + barCode.getSymbologyID()
							+ STRINGS[9] + book.getKey() + STRINGS[0] + currentRow + STRINGS[15] + currentColumn);
					g2.setTransform(new AffineTransform(composite));
					File imageFile = File.createTempFile(STRINGS[11], STRINGS[5]);
					new barCodeEncoder(barCode, STRINGS[17], imageFile.getAbsolutePath());
					ImageIcon barCodeIcon = new ImageIcon(imageFile.getAbsolutePath());
					int barCodeWidth = barCodeIcon.getIconWidth();
					int centerX = 0;
					if(barWidth > barCodeWidth)
						centerX = (barWidth - barCodeWidth) / 2;
					int barCodeX = startX + centerX + (currentColumn * (barWidth + marginX));
					int barCodeY = startY + (currentRow * (barHeight + marginY));
					AppLog.rootLog.debug(STRINGS[1] + barWidth + STRINGS[7] + barCodeWidth + STRINGS[16] + barCodeX
							+ STRINGS[20] + barCodeY);
					barCodeIcon.paintIcon(null, g2, barCodeX, barCodeY);
					if(showText) {
						g2.setTransform(new AffineTransform(composite));
						String text = book.getFullTitle();
						centerX = 0;
						int textWidth = fm.stringWidth(text);
						if(textWidth < barWidth)
							centerX = (barWidth - textWidth) / 2;
						if(!StringUtil.isBlank(text))
							g2.drawString(text, x0 + centerX + (currentColumn * (barWidth + marginX)), y0 + (currentRow * (barHeight + marginY)));
					}
					row++;
					currentColumn++;
					if(verbose)
						break;
				}
				if(verbose)
					break;
			}
		} catch (Exception e) {
			ErrorDialog.showError(STRINGS[12], e);
			job.cancel();
			currentIndex = -1;
			return Printable.NO_SUCH_PAGE;
		}
		if(row >= maxRow) {
			currentIndex = -1;
			if(!verbose)
				return Printable.PAGE_EXISTS;
		}
		currentIndex = row;
		return Printable.PAGE_EXISTS;
	}
}
