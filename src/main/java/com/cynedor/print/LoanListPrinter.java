/*
 * Prints one item per page, with its details and the loans of its linked media. `run` turns the
 * margin and orientation settings into a validated page format and an imageable area, then passes
 * this object to the PrinterJob. The PrinterJob calls `print` once or more per page index.
 * `currentIndex`, `savedIndex` and `lastPage` track which row the page shows, and `currentIndex`
 * set to -1 ends the job. Progress and the final result go to the registered listeners as
 * `ResultEvent`s.
 */
package com.cynedor.print;

import com.cynedor.ui.FontUtil;
import com.cynedor.ui.ProgressListener;
import com.cynedor.ui.ResultEvent;
import com.cynedor.ui2.AppContext;
import com.cynedor.ui2.Item2;
import com.cynedor.ui2.ItemListPanel;
import com.cynedor.ui2.MediaObject;
import com.cynedor.util.AppLog;
import com.cynedor.util.ErrorDialog;
import com.cynedor.util.StringUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class LoanListPrinter extends BasePrintJob implements Printable {

	private ItemListPanel items;

	/**
	 * Drawing cursor in page coordinates; `print` resets it to the imageable origin and moves
	 * `yPos` down as each line is drawn.
	 */
	private int yPos;
	private int xPos;

	private Font bodyFont; // font used to draw body text
	private FontMetrics bodyMetrics; // bodyFont metrics
	private int bodyLineHeight; // max ascent plus max descent
	private int bodyAscent; // bodyFont ascent

	private Font labelFont; // bold font used for the item title
	private FontMetrics labelMetrics; // labelFont metrics
	private int labelLineHeight; // max ascent plus max descent
	private int labelAscent; // labelFont ascent

	private Font headerFont; // larger bold font used for the page header
	private FontMetrics headerMetrics; // headerFont metrics
	private int headerLineHeight; // max ascent plus max descent
	private int headerAscent; // headerFont ascent

	/**
	 * Row selection mode read from settings: 1 prints every row in order, 2 only the selected
	 * rows, and 3 only the rows that `countNonEmpty` and `findNonEmptyRows` report.
	 */
	private int layout;

	private static final String[] strings;

	static {
		String[] table = new String[24];
		// `unpack` returns the next free slot, so the second call appends to the same table after
		// the first call's entries.
		int count = unpack(table, 0, "", '\u0010', 55);
		unpack(table, count, "", '\b', 47);
		strings = table;
	}

	// splits an encoded block into length-prefixed chunks and decodes each one
	private static int unpack(String[] table, int count, String block,
			int length, int key) {
		// The first chunk's length comes from the argument; each later chunk's length is the char
		// just before that chunk. The loop ends once `pos` reaches the end of the block.
		int pos = 0;
		while (true) {
			table[count++] = decode(block.substring(pos, pos + length), key);
			pos += length;
			if (pos >= block.length())
				return count;
			length = block.charAt(pos);
			pos++;
		}
	}

	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int i = 0;
		do {
			int mask;
			// The mask cycles with the char position modulo 7; for example, position 8 gives 8 % 7
			// = 1 and so mask 22.
			switch (i % 7) {
			case 0:
				mask = 6;
				break;
			case 1:
				mask = 22;
				break;
			case 2:
				mask = 118;
				break;
			case 3:
				mask = 89;
				break;
			case 4:
				mask = 2;
				break;
			case 5:
				mask = 26;
				break;
			default:
				mask = 103;
				break;
			}
			// Each char is XORed with the key combined with the positional mask, so the same key
			// gives different results at different positions.
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	public LoanListPrinter(PrinterJob job, ItemListPanel items) {
		super(job);
		// Job names come from the shared string table, like every other label and settings key in
		// this class.
		this.job.setJobName(strings[17]);
		this.items = items;
	}

	@Override
	public void run() {
		PageFormat pageFormat = this.job.defaultPage();
		// With no stored value the layout defaults to 1, which prints every row.
		layout = this.settings.getInt(strings[21], 1);

		boolean b = BasePrintJob.isFlagSet();
		paper = pageFormat.getPaper();

		// Margins are stored in inches and converted to points at 72 per inch; for example, 0.5
		// becomes 36.
		double topMargin = this.settings.getDouble(strings[10], 0) * 72;
		double bottomMargin = this.settings.getDouble(strings[0], 0) * 72;
		double leftMargin = this.settings.getDouble(strings[23], 0) * 72;
		double rightMargin = this.settings.getDouble(strings[5], 0) * 72;

		// The usable area is the paper size minus both margins; for example, a 612-point width
		// with 36-point side margins leaves 540.
		this.imageableWidth = paper.getWidth() - (leftMargin + rightMargin);
		this.imageableHeight = paper.getHeight() - (topMargin + bottomMargin);

		paper.setImageableArea(leftMargin, topMargin, imageableWidth, imageableHeight);
		pageFormat.setPaper(paper);

		if (this.settings.getBoolean(strings[6])) {
			pageFormat.setOrientation(PageFormat.PORTRAIT);
			if (!b)
				pageFormat.setOrientation(PageFormat.LANDSCAPE);
		} else
			pageFormat.setOrientation(PageFormat.LANDSCAPE);

		// The printer may adjust the requested format, so the paper is read again from the
		// validated result.
		pageFormat = job.validatePage(pageFormat);

		// ---- extract coordinate system from page format object ---
		paper = pageFormat.getPaper();

		boolean swapAxes = !this.settings.getBoolean(strings[7]);
		if (!swapAxes) {
			imageableX = paper.getImageableX();
			imageableY = paper.getImageableY();
			imageableWidth = paper.getImageableWidth();
			imageableHeight = paper.getImageableHeight();
			// keep at least the configured minimum margins
			if (paper.getImageableX() < this.settings.getDouble(strings[14], 0) * 72)
				imageableX = this.settings.getDouble(strings[14], 0) * 72;
			// Raises the top offset to the configured minimum. Depending on `b`, it can also
			// switch to the swapped branch below.
			if (paper.getImageableY() < this.settings.getDouble(strings[3], 0) * 72) {
				imageableY = this.settings.getDouble(strings[3], 0) * 72;
				swapAxes = !b;
			}
		}
		// Paper values are in portrait terms. Swapping maps the paper's Y and height onto the
		// rotated page's X and width, and applies the minimums to the swapped sides.
		if (swapAxes) {
			imageableX = paper.getImageableY();
			imageableY = paper.getImageableX();
			imageableWidth = paper.getImageableHeight();
			imageableHeight = paper.getImageableWidth();
			if (paper.getImageableY() < this.settings.getDouble(strings[3], 0) * 72)
				imageableX = this.settings.getDouble(strings[3], 0) * 72;
			if (paper.getImageableX() < this.settings.getDouble(strings[14], 0) * 72)
				imageableY = this.settings.getDouble(strings[14], 0) * 72;
		}

		AppLog.rootLog.debug(strings[2]
				+ imageableX);
		AppLog.rootLog.debug(strings[18]
				+ imageableY);
		AppLog.rootLog.debug(strings[1]
				+ imageableWidth);
		AppLog.rootLog.debug(strings[12]
				+ imageableHeight);

		if (isCancelled())
			return;

		// ---- initialise index values ----
		savedIndex = 0;
		// Both indices start at row 0 so the first page prints the first row.
		currentIndex = 0;

		if (isCancelled())
			return;
		// ---- print pages ----
		try {
			// `print()` blocks while the job calls back into `print(Graphics, …)` until that
			// method returns NO_SUCH_PAGE.
			job.setPrintable(this, pageFormat);
			job.print();
		} catch (PrinterAbortException e) {
			// the print job was aborted
		} catch (PrinterException e) {
			// A printer failure is reported as a cancelled result carrying the exception message,
			// and then the job is cancelled.
			AppLog.rootLog.debug(e, e);
			ResultEvent result = new ResultEvent(this);
			result.setCancelled(true);
			result.setCode(0);
			result.setIndex(100);
			result.setMessage(e.getMessage());
			notifyListeners(result);
			job.cancel();
		}

		// The final result uses code 100 and reports whether the job was cancelled. When `b` is
		// false, only the first listener is notified.
		if (listeners.size() > 0) {
			ResultEvent result = new ResultEvent(this);
			result.setCancelled(this.job.isCancelled());
			result.setCode(100);
			result.setIndex(100);
			for (int i = 0; i < listeners.size(); i++) {
				((ProgressListener) listeners.elementAt(i)).onProgress(result);
				if (!b)
					break;
			}
		}

	}

	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndexm) {

		boolean b = BasePrintJob.isFlagSet();
		if (isCancelled())
			return NO_SUCH_PAGE;
		AppLog.rootLog.debug(strings[11]
				+ pageIndexm);

		// The progress code is the one-based page number.
		if (listeners.size() > 0) {
			ResultEvent result = new ResultEvent(this);
			result.setCode(pageIndexm + 1);
			result.setIndex(100);
			notifyProgress(result);
		}

		// restore the starting row when the same page is requested again
		if (this.lastPage == pageIndexm)
			currentIndex = savedIndex;
		// A new page index records where this page starts, so a repeated call for the same index
		// can redraw the same row. A `currentIndex` of -1 means every row has been printed.
		if (this.lastPage != pageIndexm || b) {
			if (currentIndex == -1)
				return NO_SUCH_PAGE;
			this.lastPage = pageIndexm;
			savedIndex = currentIndex;
		}

		// Each page redraws from the imageable origin, so the cursor must be reset here.
		yPos = (int) imageableY;
		xPos = (int) imageableX;
		String listDate;
		String s;
		double w;
		Graphics2D g2 = (Graphics2D) graphics;

		// body font
		this.bodyFont = this.settings.getFont(strings[19], FontUtil.getDefaultFont());
		g2.setFont(bodyFont);
		this.bodyMetrics = g2.getFontMetrics();
		// Line height uses max ascent plus max descent, so lines never overlap whatever glyphs
		// they hold.
		this.bodyLineHeight = bodyMetrics.getMaxAscent()
				+ bodyMetrics.getMaxDescent();
		this.bodyAscent = bodyMetrics.getMaxAscent();

		// label font
		this.labelFont = new Font(bodyFont.getFamily(), Font.BOLD, bodyFont
				.getSize());
		g2.setFont(labelFont);
		this.labelMetrics = g2.getFontMetrics();
		this.labelLineHeight = labelMetrics.getMaxAscent()
				+ labelMetrics.getMaxDescent();
		this.labelAscent = labelMetrics.getMaxAscent();

		// headerFont
		this.headerFont = new Font(bodyFont.getFamily(), Font.BOLD,
				bodyFont.getSize() + 4);
		g2.setFont(headerFont);
		this.headerMetrics = g2.getFontMetrics();
		this.headerLineHeight = headerMetrics.getMaxAscent()
				+ headerMetrics.getMaxDescent();
		this.headerAscent = headerMetrics.getMaxAscent();
		if (isCancelled())
			return NO_SUCH_PAGE;

		int rowCount = items.getRowCount();
		int idx = this.currentIndex;
		Item2 item;
		int[] selectedRows = null;
		// layouts 2 and 3 print only the listed rows
		if (this.layout == 2) {
			rowCount = items.getSelectedCount();
			selectedRows = items.getSelectedRows();
		}
		if (this.layout == 3) {
			rowCount = items.countNonEmpty();
			selectedRows = items.findNonEmptyRows();
		}

		AffineTransform trans = g2.getTransform();
		g2.getFontMetrics();
		try {
			// In layout 1, `idx` is the row itself; in the other layouts it indexes the
			// `selectedRows` array.
			if (layout == 1) {
				item = items.getItem(idx);
			} else
				item = items.getItem(selectedRows[idx]);
			AppLog.rootLog.debug(strings[16]
					+ item.getKey()
					+ strings[22] + idx);
			// The media list may be null, in which case the loop below runs zero times.
			Vector media = AppContext.getDatabase().loadKeysFor(item.getId());

			// restore the original transform
			g2.setTransform(new AffineTransform(trans));
			// ---- page header ----
			s = settings.formatMessage(strings[4], new Object[] {
					(new SimpleDateFormat(strings[8])).format(new Date()) });
			g2.setFont(headerFont);
			// Centres the header: for example, a 540-point area and a 200-point string give an
			// offset of 170 from `xPos`.
			w = (imageableWidth - headerMetrics.stringWidth(s)) / 2;
			g2.drawString(s, (int) w + xPos, yPos + headerAscent);
			// Advancing two header heights leaves a blank line under the header.
			yPos += headerLineHeight * 2;

			g2.setFont(labelFont);
			s = item.getDisplayName();
			// `drawTextLine` returns 0 for blank text, so empty fields take no vertical space.
			yPos += this.drawTextLine(g2, s);
			g2.setFont(bodyFont);
			s = item.getGenre();
			yPos += this.drawTextLine(g2, s);

			s = item.getIsbn();
			yPos += this.drawTextLine(g2, s);

			s = item.getLanguage();
			yPos += this.drawTextLine(g2, s);

			s = item.getSummary();
			yPos += this.drawTextLine(g2, s);

			s = item.getAuthor();
			yPos += this.drawTextLine(g2, s);

			s = item.getPublisher();
			yPos += this.drawTextLine(g2, s);

			s = item.getEdition();
			yPos += this.drawTextLine(g2, s);

			int rowMedia = 0;
			if (media != null)
				rowMedia = media.size();

			Date now = new Date();
			// Each media entry takes a blank line, its short title, and then a line with the
			// loan-out and due dates. When `b` is set, only the first entry is drawn.
			for (int im = 0; im < rowMedia; im++) {
				yPos += bodyLineHeight;
				MediaObject mediaObject = (MediaObject) media.elementAt(im);
				listDate = mediaObject.getShortItemTitle();
				g2.drawString(listDate, xPos, yPos + bodyAscent);
				if (mediaObject.getLoanDueDate() != null) {
					// The loan is overdue when now is after the due date. The red marker is placed
					// after the title plus one space, and the previous colour is restored so later
					// text keeps its colour.
					if (now.compareTo(mediaObject.getLoanDueDate()) > 0) {
						int zz = bodyMetrics.stringWidth(listDate + " ");
						Color color = g2.getColor();
						g2.setColor(Color.red);
						g2.drawString(settings.getString(strings[20]), xPos + zz,
								yPos + bodyAscent);
						g2.setColor(color);
					}
				}
				yPos += bodyLineHeight;

				listDate = settings
						.formatMessage(
								strings[9],
								new Object[] { mediaObject.getLoanOutDateStr(),
										mediaObject.getLoanDueDateStr() });
				yPos += this.drawTextLine(g2, listDate);
				if (b)
					break;
			}
			yPos += bodyLineHeight;
			// The count is passed as a string to the message format.
			listDate = settings.formatMessage(strings[13], new Object[] { "" + rowMedia });
			yPos += this.drawTextLine(g2, listDate);

			// Only one item is printed per page, so the index advances by one.
			idx++;
		} catch (Exception e) {
			// Any failure while drawing shows an error, cancels the job, and marks the end, so no
			// further page is attempted.
			ErrorDialog.showError(strings[15], e);
			job.cancel();
			this.currentIndex = -1;
			return NO_SUCH_PAGE;
		}

		// After the last row, `currentIndex` becomes -1 so the next new page index returns
		// NO_SUCH_PAGE, while this page is still reported as printed.
		if (idx >= rowCount) {
			// End printing
			this.currentIndex = -1;
			if (!b)
				return PAGE_EXISTS;
		}
		this.currentIndex = idx;
		return PAGE_EXISTS;
	}

	/**
	 * Draws at the current cursor with whatever font is set on `g2`. The caller must add the
	 * returned height to `yPos`, because this method never moves the cursor.
	 */
	public int drawTextLine(Graphics2D g2, String s) {
		if (StringUtil.isBlank(s))
			return 0;

		FontMetrics metrics = g2.getFontMetrics();
		int lineHeight = metrics.getMaxAscent() + metrics.getMaxDescent();
		int ascent = metrics.getMaxAscent();
		g2.drawString(s, xPos, yPos + ascent);
		return lineHeight;
	}
}
