/*
 * Builds a modal dialog that totals figures over a vector of BookObject entries and shows them as
 * one centered, formatted message. The constructor counts titles, copies, holdings and books with
 * no loans, and looks up the subscriptions for each book's row key to count orders and expired
 * orders. It then formats the six counts and wires the ok, help and cancel buttons to this
 * listener. actionPerformed closes the dialog on two commands and opens a help topic on a third,
 * all taken from the string table that the static block fills when the class loads.
 */
package com.cynedor.chapter;

import com.cynedor.help.HelpManager;
import com.cynedor.ui.ButtonDialog;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui2.AppContext;
import com.cynedor.ui2.Subscription;
import com.cynedor.util.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * Dialog that shows totals for a list of books.
 */
public class BookStatsDialog extends ButtonDialog implements ActionListener {

	/**
	 * Constructor
	 *
	 * @param frame the frame that owns us
	 * @param bookGuids the books to count
 */
    public BookStatsDialog(AppContext frame, Vector bookGuids) {
        // call parent constructor
        super(frame, Settings.getInstance().getString(strings[4]), true);

		// Get the totals
		int numTitles = 0;
		int numCopies = 0;
		int totalHoldings = 0;
		int totalOrders = 0;
		int expiredOrders = 0;
		int losses = 0;
		// A null vector leaves every total at zero, so the dialog still shows a message.
		if (bookGuids != null) {
			numTitles = bookGuids.size();
			for (int i=0; i<numTitles; i++) {
				BookObject book = (BookObject)bookGuids.elementAt(i);
				int copies = book.getCopies();
				numCopies += copies;
				// Holdings weight each copy by its volume count; for example, 3 copies of a
				// 2-volume book add 6.
				totalHoldings += copies * book.getVolumeCount();
				// A book whose loan count is zero adds one to losses.
				if (book.getLoanCount() == 0)
					++losses;
                // One database lookup is made per book, and every returned row is cast to
                // Subscription and counted as an order.
                Vector sTemp = AppContext.getDatabase().findRowsByKey(book.getRowKey());
                int iNum = sTemp.size();
				totalOrders += iNum;
				for (int j=0; j<iNum; j++)
					if (((Subscription)sTemp.elementAt(j)).isExpired())
						expiredOrders++;
			}
		}

		// build the message
		Object[] args = {
			new Integer(numTitles),
			new Integer(numCopies),
			new Integer(totalHoldings),
			new Integer(totalOrders),
			new Integer(expiredOrders),
			new Integer(losses)
		};
		// The six counts are handed to the formatter in this fixed order.
		String msg = resources.formatMessage(strings[1], args);

		// add it to the content pane
		LocalizedLabel message = new LocalizedLabel(msg);
		message.setHorizontalAlignment(JLabel.CENTER);
		message.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		getContentPane().add(message, strings[3]);

		// set the ok
		okButton.setActionCommand(strings[6]);
		okButton.addActionListener(this);

		// set the help
		helpButton.setActionCommand(strings[9]);
		helpButton.addActionListener(this);
		// The help button keeps its command and listener but is taken out of the panel, so it is
		// not shown.
		panel.remove(helpButton);

		// set the cancel
		cancelButton.setActionCommand(strings[5]);
		cancelButton.addActionListener(this);

		// pack it and center it on parent
		pack();
		recenter();
 	}

	/**
	 * Do actions
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// See What Was Clicked
		if (e.getActionCommand().equals(strings[7])) {
			dispose();
			return;
		}
		if (e.getActionCommand().equals(strings[0])) {
			dispose();
			return;
		}
		else if (e.getActionCommand().equals(strings[8])) {
			HelpManager.launchViewTopic(this, strings[2]);
		}
	}

    /**
     * The static block fills this array once, and the class reads its entries by index.
     */
    private static final String[] strings;
    static {
        String[] s = new String[10];
        int si = 0;
        // two encoded blocks, each a run of length-prefixed chunks
        String[] blocks = { "", "" };
        int[] firstLengths = { 6, 4 };
        int[] keys = { 38, 44 };
        for (int bi = 0; bi < blocks.length; bi++) {
            String block = blocks[bi];
            int len = firstLengths[bi];
            int pos = -1;
            // Each pass decodes the chunk of len characters that starts just after pos. The
            // character after a chunk gives the length of the next chunk, and the loop stops when
            // pos reaches the end of the block.
            while (true) {
                pos++;
                char[] t = block.substring(pos, pos + len).toCharArray();
                int j = 0;
                do {
                    int x;
                    switch (j % 7) {
                        case 0:
                            x = 93;
                            break;
                        case 1:
                            x = 85;
                            break;
                        case 2:
                            x = 84;
                            break;
                        case 3:
                            x = 54;
                            break;
                        case 4:
                            x = 63;
                            break;
                        case 5:
                            x = 97;
                            break;
                        default:
                            x = 3;
                            break;
                    }
                    // Each character is XORed with the block's key combined with a value that
                    // repeats every 7 positions.
                    t[j] = (char) (t[j] ^ (keys[bi] ^ x));
                    j++;
                } while (j < t.length);
                s[si++] = new String(t).intern();
                pos += len;
                if (pos >= block.length())
                    break;
                len = block.charAt(pos);
            }
        }
        strings = s;
    }
}
