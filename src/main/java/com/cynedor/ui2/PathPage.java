/*
 * Builds an options page with a path text field and a browse button, and keeps the page's ready
 * flag in step with whether the field is empty. refresh fills a blank field from the current
 * database path. apply turns the entered text into a backup path through
 * OptionsDialog2.buildBackupPath, checks it with Database.resolveVersionedFile and stores it in
 * the page settings. The browse button opens a file chooser that is kept on the owning dialog.
 * Labels and settings keys come from the strings table, which the static initializer builds when
 * the class loads, so it is filled before the constructor's super call reads it.
 */
package com.cynedor.ui2;

import com.cynedor.lookup.Database;
import com.cynedor.ui.ActionButton;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.FileChooser;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.state.BasePanel;
import com.cynedor.util.FileUtils;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;
import com.cynedor.util.StringUtil2;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * A page with a text field and a browse button for choosing a file path.
 */

public class PathPage extends BasePanel 
 implements ActionListener, DocumentListener {

	/**
	 * Holds the chosen path; this page listens to its document, so every edit recomputes ready.
	 */
	protected ContextTextField pathField;

	protected ActionButton browseButton;

	// containing dialog
	final OptionsDialog2 owner;


	/**
	 * Constructs the path panel with a textField and a browseButton.
	 * 
	 * @param owner the dialog in which this is contained
	 */
	public PathPage( final OptionsDialog2 owner) {
		super( Settings.getInstance().getString( strings[12]),
				Settings.getInstance().getString( strings[8]));

		this.owner = owner;
		final String[] s = strings;
		final GridBagLayout layout = new GridBagLayout();
		final GridBagConstraints constraints = new GridBagConstraints();

		// The three controls share one grid row: the label in column 0, the field in column 1 and
		// the button in column 2.
		final JPanel panel = new JPanel( layout);

		final LocalizedLabel label = new LocalizedLabel( s[2]);
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.insets = new Insets( 0, 10, 0, 10);
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		layout.setConstraints( label, constraints);
		panel.add( label);

		pathField = new ContextTextField( 20);
		pathField.getDocument().addDocumentListener( this);
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.insets = new Insets( 0, 10, 0, 0);
		// Only the field has a nonzero weightx and horizontal fill, so it takes all extra width as
		// the dialog widens while the label and button keep their preferred sizes.
		constraints.weightx = 0.1;
		constraints.weighty = 0.0;
		layout.setConstraints( pathField, constraints);
		panel.add( pathField);

		browseButton = new ActionButton( Settings.getInstance().getString( s[6]));
		browseButton.addActionListener( this);
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 2;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.insets = new Insets( 0, 5, 0, 10);
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		layout.setConstraints( browseButton, constraints);
		panel.add( browseButton);

		final JPanel outerPanel = new JPanel( new BorderLayout());
		outerPanel.add( panel, s[3]);
		add( outerPanel, s[15]);

		// The page starts ready even though the field is still empty; from here on the document
		// listener sets ready from the field's text.
		ready = true;

		// Seeds a default entry in the page settings.
		getSettings().put( s[10], s[9]);

	}


	/**
	 * Sets the path field, if it is blank, to a path derived from the current file.
	 */
	@Override
	public void refresh() {
		// The owner's controls are updated on every refresh, even when the field already has text.
		OptionsDialog2.getControls(owner).update();

		// Only a blank field is filled, so a path the user typed survives later refreshes.
		if( StringUtil.isBlank( pathField.getText())) {
			final String oldPath = AppContext.getDatabase().getPath();
			final File file = new File( oldPath);
			String fileDirectory = file.getParent();
			final String fileName = file.getName();

			// In mode 1 (and in mode 3 below), a directory containing the matching strings entry,
			// compared ignoring case, is replaced by the default directory while the file name is
			// kept.
			if( Settings.getInstance().getMode() == 1
					&& StringUtil2.indexOfIgnoreCase( fileDirectory, strings[13]) != -1)
				fileDirectory = Settings.getDefaultDirectory();

			if( Settings.getInstance().getMode() == 3
					&& StringUtil2.indexOfIgnoreCase( fileDirectory, strings[5]) != -1)
				fileDirectory = Settings.getDefaultDirectory();

			// The directory and name are joined again and turned into a backup path before they
			// are shown.
			final String candidate = new File( fileDirectory, fileName).getAbsolutePath();
			final String backupName = OptionsDialog2.buildBackupPath( owner, candidate);
			pathField.setText( backupName);
		}
	}


	@Override
	public String getTitle() {
		return strings[7];

	}


	/**
	 * Validates and stores the entered path.
	 * 
	 * @param save if true, the entered path is checked and saved
	 * @return false if the path is blank or rejected, true otherwise
	 */
	@Override
	public boolean apply( final boolean save) {
		// With save false nothing is checked and the page counts as applied.
		if( !save)
			return true;

		final String rawPath = pathField.getText();

		// check a degenerate case
		if( StringUtil.isBlank( rawPath))
			return false;

		// The field is rewritten with the built path before validation, so the user sees the
		// adjusted name even if it is then rejected.
		final String path = OptionsDialog2.buildBackupPath( owner, rawPath);
		// put the annotated name in the field
		pathField.setText( path);

		// validate the path
		if( Database.resolveVersionedFile( path, AppContext.getDatabase().getColumnCount())) {
			// A true result from resolveVersionedFile for this path and the database's column
			// count means rejection: an error dialog is shown and the setting stays unchanged.
			Dialogs.reportError( owner, null, Settings.getInstance().getString( strings[0])
					, Settings.getInstance().getString( strings[14]));
			return false;
		}
		// Stores the field text, which is now the built path, under the path key only after
		// validation has passed.
		e_update:
		getSettings().put( strings[4], pathField.getText());

		return true;
	}


	/**
	 * Lets the user pick a path with a file chooser when the browse button is pressed.
	 * 
	 * @param ae
	 */
	@Override
	public void actionPerformed( final ActionEvent ae) {
		final Object source = ae.getSource();
		if( source == browseButton) {
			// The chooser is created on the first press and kept on the owner in statusTab, so
			// later presses reuse it with its settings.
			if( owner.statusTab == null) {
				owner.statusTab = new FileChooser( owner,
						Settings.getInstance().getString( strings[1]), null);
				owner.statusTab.setAllowMultiple( false);
				owner.statusTab.setTitle( Settings.getInstance().getString( strings[11]));
				// start with clean filter
				owner.statusTab.resetFilters();
				owner.statusTab.setDialogKind( AppContext.getDatabase().getColumnCount());
				owner.statusTab.setDialogType( 2);
			}

			final String oldPath = pathField.getText();

			// A blank field starts the chooser in the default directory; otherwise the chooser is
			// pointed at the parent directory of the current path.
			if( StringUtil.isBlank( oldPath)) {
				final String defaultName = Settings.getDefaultDirectory();
				owner.statusTab.setDirectory( defaultName);
			} else {
				final File f = FileUtils.getParentDirectory( new File( oldPath));
				owner.statusTab.selectFile( f);
			}

			owner.statusTab.showDialog();

			// if nothing selected it is canceled
			final String rawPath = owner.statusTab.getSelectedPath();
			// A blank selection means the chooser was cancelled, and the field keeps its old text.
			if( StringUtil.isBlank( rawPath))
				return;
			// Chosen paths go through the same buildBackupPath step as refresh and apply.
			final String path = OptionsDialog2.buildBackupPath( owner, rawPath);
			pathField.setText( path);
		}
	}


	@Override
	public void changedUpdate( final DocumentEvent de) {
		final Document source = de.getDocument();
		// Only an empty string clears ready; a field of spaces still counts as ready, but apply
		// then rejects it as blank.
		if( source == pathField.getDocument()) {
			if( pathField.getText().equals( ""))
				ready = false;
			else
				ready = true;
		}
	}


	@Override
	public void insertUpdate( final DocumentEvent de) {
		// Inserts and removals both go through changedUpdate, so ready is recomputed after any
		// edit.
		changedUpdate( de);
	}


	@Override
	public void removeUpdate( final DocumentEvent de) {
		changedUpdate( de);
	}

	/**
	 * Positional table of labels, settings keys and resource keys, filled by the static
	 * initializer below.
	 */
	private static final String[] strings;

	static {
		final String[] decoded = new String[16];
		int count = 0;
		// two encoded blocks; every chunk is followed by the length of the next one
		final String[] blocks = { "", "" };
		// Length of the first chunk in each block; later lengths are read from the data itself.
		final char[] firstLengths = { '\024', '\021' };
		final int[] keys = { 60, 21 };
		for( int block = 0; block < blocks.length; block++) {
			final String data = blocks[ block];
			char length = firstLengths[ block];
			int pos = 0;
			while( true) {
				final char[] chars = data.substring( pos, pos + length).toCharArray();
				int index = 0;
				do {
					int mask;
					// The mask cycles through seven values by position, so index 7 reuses the mask
					// of index 0. Each char is XORed with the block key XOR that mask; for
					// example, block 0 at index 0 uses 60 ^ 1 = 61.
					switch( index % 7) {
					case 0:
						mask = 1;
						break;

					case 1:
						mask = 123;
						break;

					case 2:
						mask = 40;
						break;

					case 3:
						mask = 127;
						break;

					case 4:
						mask = 11;
						break;

					case 5:
						mask = 23;
						break;

					default:
						mask = 87;
						break;
					}
					chars[ index] = (char)(chars[ index] ^ (keys[ block] ^ mask));
					index++;
				} while( index < chars.length);
				// Results are stored in order across both blocks, so the indices of block 1
				// continue after those of block 0.
				decoded[ count++] = new String( chars).intern();
				pos += length;
				if( pos >= data.length())
					break;
				// The char after each chunk gives the length of the next chunk and is then
				// skipped.
				length = data.charAt( pos);
				pos++;
			}
		}
		strings = decoded;
	}
}
