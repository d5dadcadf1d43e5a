/*
 * Handles toolbar button clicks. The button's action command, joined to a fixed prefix, is looked
 * up in MainWindow settings to get an action name, and that name is run against the AppContext
 * owner. Six names are handled here: one opens a help topic chosen by which view is in the content
 * pane, and the others call showPreferences, reloadPage, showSummary, showOptionsDialog or
 * openDocument. Any other name goes to dispatchCommand. The action stays disabled while it runs.
 * It is enabled again on a blank mapping, on an unfocused window, after normal completion and
 * after a caught Exception.
 */
package com.cynedor.ui2;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.cynedor.ui.MainWindow;
import com.cynedor.help.HelpManager;
import com.cynedor.util.StringUtil;

/**
 * action that responds to the user selecting a toolbar button
 */
class ToolbarAction extends AbstractAction {

	final AppContext owner;

	ToolbarAction(AppContext owner) {
		this.owner = owner;
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		// Disabling first ignores further clicks until this one finishes. Every early return below
		// has to re-enable the action, or the button stays dead.
		this.setEnabled(false);

		try {
			String command = event.getActionCommand();
			// Each button has its own settings entry, made of the prefix plus its command. A blank
			// value means the button has no action, so nothing runs.
			String action = MainWindow.settings.getString(strings[6] + command);
			if (StringUtil.isBlank(action)) {
				this.setEnabled(true);
				return;
			}

			// if the application is not the front most application, warn and
			// ignore the action
			if (!owner.isFocused()) {
				// The beep is the only feedback. The action is re-enabled so the button works
				// again once the window has focus.
				Toolkit.getDefaultToolkit().beep();
				this.setEnabled(true);
				return;
			}

			// handle some common actions
			if (action.equals(strings[7])) {
				// The results view is checked first, then the browse panel. If neither is in the
				// content pane, a general topic opens.
				if (owner.getContentPane().isAncestorOf((Component) owner.getResultsView()))
					HelpManager.launchTopic(owner, strings[9]);
				else if (owner.getContentPane().isAncestorOf(owner.getBrowsePanel()))
					HelpManager.launchTopic(owner, strings[0]);
				else
					HelpManager.launchTopic(owner, strings[4]);
			} else if (action.equals(strings[5]))
				owner.showPreferences(0);
			else if (action.equals(strings[1])) {
				// Reload runs only while the results view is in the content pane. Otherwise this
				// action does nothing.
				if (owner.getContentPane().isAncestorOf((Component) owner.getResultsView()))
					owner.reloadPage();
			} else if (action.equals(strings[3]))
				owner.showSummary();
			else if (action.equals(strings[8]))
				owner.showOptionsDialog(false);
			else if (action.equals(strings[2]))
				owner.openDocument(true, null);
			else
				owner.dispatchCommand(action);
		} catch (Exception e) {
			// The stack trace is printed and nothing is rethrown, so the action is still
			// re-enabled after the catch.
			e.printStackTrace();
		}
		this.setEnabled(true);
	}

	// string holders
	private static final String[] strings;
	static {
		// Ten fixed strings: the settings prefix and the action names compared above. They are
		// built once, at class load.
		String[] decoded = new String[10];
		int count = 0;
		String packed = "";
		int key = 32;
		int chunkLength = 10;
		int pos = -1;
		boolean lastPart = false;
		// each chunk is preceded by its length; a second packed string follows the first
		while (true) {
			String chunk = packed.substring(++pos, pos + chunkLength);
			decoded[count++] = decode(chunk, key);
			if ((pos += chunkLength) < packed.length()) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastPart)
				break;
			packed = "";
			key = 69;
			chunkLength = 17;
			pos = -1;
			lastPart = true;
		}
		strings = decoded;
	}

	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int i = 0;
		// the first character is unmasked before the length is checked
		do {
			chars[i] = (char) (chars[i] ^ key ^ (
					i % 7 == 0 ? 25 :
							i % 7 == 1 ? 5 :
									i % 7 == 2 ? 'W' :
											i % 7 == 3 ? '0' :
													i % 7 == 4 ? '0' :
															i % 7 == 5 ? '*' : 6));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

}
