/*
 * Lets the user build a list of paths by typing into a text field, plus buttons to open, add,
 * choose and save lists. The constructor creates the field, list model, list and scroll pane and
 * stores them on the MainWindow, so the window and this panel share them. Pressing Enter runs
 * actionPerformed, which normalizes and checks the typed path and may ask whether to keep one that
 * does not resolve. It then appends a ValueItem unless duplicates are barred, with an optional
 * sound cue for each outcome. Selection changes toggle browseButton and record the list size, and
 * apply saves the list and stores the checkbox state.
 */
package com.cynedor.ui2;

import com.cynedor.ui.state.BasePanel;
import com.cynedor.ui.ActionButton;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.FileChooser;
import com.cynedor.ui.FileList;
import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.ui.ValueItem;
import com.cynedor.util.PathUtils;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;
import com.cynedor.audio.AudioStreamPlayer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
    The panel in which the user builds the list of files or folders
    entered in the main window's path field.
    
*/

class ListEditorPanel extends BasePanel implements ActionListener, ListSelectionListener {

	/**
	 * Lays out three rows in one GridBagLayout: the path field in row 0, the list's scroll pane in
	 * row 1 and the checkbox in row 2. The four-button column sits to their right and spans rows 0
	 * and 1. The components are stored on the shared window, so this must run before anything
	 * reads window.listView, listModel or handler.
	 */
	public ListEditorPanel( MainWindow window ) {
	
		super(
			Settings.getInstance().getString(strings[20]),
			Settings.getInstance().getString(strings[14])
		);
		
		this.window = window;
		
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		JPanel panel = new JPanel( layout );
		
		int currentRow = 0;
		MainWindow mainWindow = window;
		
		// Enter in this field fires an action event, which actionPerformed treats as a request to
		// add the typed path.
		mainWindow.listView = new ContextTextField( 25 );
		mainWindow.listView.setEnterFiresAction( true );
		mainWindow.listView.addActionListener( this );

		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = 0;
		constraints.gridy = currentRow;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets( 0, 0, 0, 0 );
		constraints.weightx = 0.1d;
		constraints.weighty = 0d;
		layout.setConstraints( mainWindow.listView, constraints );
		
		panel.add( mainWindow.listView );
		
		JPanel buttonPanel = new JPanel( new GridLayout( 4, 0 ) );
		
		openButton = new ActionButton( Settings.getInstance().getString(strings[19]) );
		openButton.addActionListener( this );
		buttonPanel.add( openButton );
		
		addButton = new ActionButton( Settings.getInstance().getString(strings[17]) );
		addButton.addActionListener( this );
		buttonPanel.add( addButton );

		chooseButton = new ActionButton( Settings.getInstance().getString(strings[30]) );
		chooseButton.addActionListener( this );
		buttonPanel.add( chooseButton );

		browseButton = new ActionButton( Settings.getInstance().getString(strings[0]) );
		// Stays disabled until valueChanged sees a non-empty list.
		browseButton.setEnabled( false );
		browseButton.addActionListener( this );
		buttonPanel.add( browseButton );

		constraints.anchor = GridBagConstraints.CENTER;
		constraints.gridx = 1;
		constraints.gridy = currentRow;
		constraints.gridwidth = 1;
		// A height of two rows puts the buttons beside both the path field and the list.
		constraints.gridheight = 2;
		constraints.fill = GridBagConstraints.NONE;
		constraints.insets = new Insets( 0, 5, 0, 0 );
		constraints.weightx = 0d;
		constraints.weighty = 0d;
		layout.setConstraints( buttonPanel, constraints );
		
		panel.add( buttonPanel, constraints );
		
		currentRow++;

		mainWindow.listModel = new DefaultListModel<>();
		// handler wraps the same model that actionPerformed appends to, so each addition appears
		// in the list at once.
		mainWindow.handler = new FileList( mainWindow.listModel );
		mainWindow.handler.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

		mainWindow.handler.addListSelectionListener( this );
		// window.contextMenu is read here, so the window must have set it before building this
		// panel.
		mainWindow.handler.setComponentPopupMenu( mainWindow.contextMenu );
		mainWindow.scrollPane = new JScrollPane( mainWindow.handler );

		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = 0;
		constraints.gridy = currentRow;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets( 5, 0, 0, 0 );
		constraints.weightx = 0.1d;
		// Only this row has a vertical weight, so any extra height goes to the list.
		constraints.weighty = 0.1d;
		layout.setConstraints( mainWindow.scrollPane, constraints );
		
		panel.add( mainWindow.scrollPane );
		
		currentRow++;

		checkBox = new LocalizedCheckBox(
			strings[8],
			strings[29]
		);

		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = 0;
		constraints.gridy = currentRow;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.insets = new Insets( 0, 0, 0, 0 );
		constraints.weightx = 0d;
		constraints.weighty = 0d;
		layout.setConstraints( checkBox, constraints );

		panel.add( checkBox );
		
		add( panel, strings[2] );
		
		getSettings().put(
			strings[5],
			strings[12]
		);
		
		// If the audio class cannot be loaded, soundPlayer stays null and every sound cue below is
		// skipped by its null check.
		try {

			this.soundPlayer = new AudioStreamPlayer();
		}
		catch ( NoClassDefFoundError ex ) {

			this.soundPlayer = null;
		}
	}
	
	@Override
	public void refresh() {
	
		// Updates the window's controls, then starts a new ListLoader for this panel on each call.
		MainWindow.getControls(this.window).update();
		
		new ListLoader( this ).start();
	}
	
	@Override
	public String getTitle() {
	
		return strings[6];
	}
	
	@Override
	public boolean apply( boolean neutral ) {
	
		// The list is written to window.listPath only when neutral is true; the checkbox state is
		// stored on every call, and the result is always true.
		if ( neutral ) {

			this.window.saveList(
				this.window.handler,
				this.window.listPath
			);
		}
		
		getSettings().put( strings[25], new Boolean( this.checkBox.isSelected() ) );
		
		return true;
	}
	
	/**
		Handles the buttons and the path field.
		
	*/

	@Override
	public void actionPerformed( ActionEvent ev ) {
	
		// When this array is null, each button branch returns after its work. When it is not null,
		// control falls through to the later source checks, which do not match.
		Settings [] tempSettings = AppContext.getSettingsArray();
		
		Object source = ev.getSource();
		
		if ( source == this.openButton ) {

			File file = new File( this.window.listPath );
			
			// A missing file is reported, and it is still passed to loadFile only when
			// tempSettings is non-null.
			if ( !file.exists() ) {

				Dialogs.reportError(
					this.window.getDialog(),
					null,
					Settings.getInstance().getString(strings[24]),
					Settings.getInstance().getString(strings[4])
				);

				if ( tempSettings != null ) {

					this.window.loadFile( this.window.listPath );
				}
			}
			else this.window.loadFile( this.window.listPath );

			if ( tempSettings == null ) {
	
				return;
			}
		}
		
		if ( source == this.addButton ) {

			this.window.chooseFile();

			if ( tempSettings == null ) {
	
				return;
			}
		}
		
		if ( source == this.chooseButton ) {

			this.window.loader = new FileChooser(
				this.window.getDialog(),
				Settings.getInstance().getString(strings[21]),
				Settings.getInstance().getString(strings[15])
			);
			
			this.window.loader.setDialogKind( 2 );
			this.window.loader.setDialogType( 1 );
			this.window.loader.showDialog();
			
			// No selected path, as after cancelling the dialog, leaves the list untouched.
			if ( this.window.loader.getSelectedPath() == null ) {
	
				return;
			}

			this.window.loadFile( this.window.loader.getSelectedPath() );

			if ( tempSettings == null ) {
	
				return;
			}
		}
		
		if ( source == this.browseButton ) {

			FileListDialog dialog = this.window.getDialog();

			FileChooser chooser = new FileChooser(
				dialog,
				Settings.getInstance().getString(strings[10]),
				Settings.getInstance().getString(strings[31])
			);

			chooser.setDialogKind( 2 );
			chooser.setDialogType( 2 );
			chooser.showDialog();

			if ( chooser.getSelectedPath() == null ) {

				return;
			}
		
			String path = chooser.getSelectedPath();

			// Stores the chosen directory under the same settings key that was passed to the
			// chooser.
			Settings.getInstance().setString(
				strings[31],
				chooser.getDirectory().getPath()
			);

			if ( tempSettings != null ) {
	
				return;
			}

			// Writes the list through handler to the path picked in the dialog.
			this.window.saveList( this.window.handler, path );

			if ( tempSettings == null ) {
	
				return;
			}
		}
		
		if ( source == this.window.listView ) {

			// A blank entry adds nothing: it plays a cue if that setting is on, then refocuses the
			// field and selects its text.
			if ( StringUtil.isBlank( this.window.listView.getText() ) ) {
	
				if ( this.soundPlayer != null ) {

					if ( Settings.getInstance().getBoolean(strings[18]) ) {

						this.soundPlayer.play(strings[28]);
					}
				}

				this.window.listView.requestFocus();
				this.window.listView.selectAll();
				return; 
			}

			String path = null;
			String displayText = null;
			ValueItem item = null;
			
			// With useDatabase set, the path is normalized against the dialog, checked and turned
			// into a display form. Otherwise it is only normalized and checked.
			if ( this.window.useDatabase ) {

				path = PathUtils.normalize(
					this.window.getDialog(),
					this.window.listView.getText()
				);

				// This kind-1 item is kept unless the display form differs from the path, in which
				// case a kind-2 item replaces it.
				item = new ValueItem( path, 1 );
				
				if ( path != null ) {
					
					this.window.listView.setText( path );

					String absolute = PathUtils.check( path );

					// A null from check means the path did not resolve. The user is asked whether
					// to keep it, unless an earlier answer was remembered.
					if ( absolute == null ) {
					
						if ( !this.rememberChoice ) {
							
							Object [] arguments = new Object [] {
							
								path
							};

							ChoiceDialog dialog = new ChoiceDialog(
								this.window.getDialog(),
								strings[7],
								Settings.getInstance().formatMessage(strings[27],arguments),
								ChoiceDialog.CONFIRM_STYLE
							);
							
							dialog.setVisible( true );
							
							this.dialogResult = dialog.getChoice();
							this.rememberChoice = dialog.isRememberSelected();
						}
						
						// Cancel discards the entry; any other choice keeps the unresolved path.
						if ( this.dialogResult == ChoiceDialog.CANCEL ) {
					
							path = null;
						}
					}
					else path = absolute;
				}

				if ( path != null ) {
					
					path = PathUtils.normalize( path );
					displayText = PathUtils.toDisplay( path );

					// The label is the display form alone when the alternate form equals the path.
					// Otherwise it is display form, separator, then alternate form, unless
					// tempSettings is non-null, which drops the suffix.
					if ( !displayText.equals( path ) ) {

						String tr = PathUtils.toAlternateForm( path );

						if ( tr.equals( path ) ) {

							item = new ValueItem(
								displayText,
								2
							);
						}
						else {

							item = new ValueItem(
								displayText + strings[23] + tr + "",
								2
							);

							if ( tempSettings != null ) {

								item = new ValueItem( displayText, 2 );
							}
						}
					}
				}
			}
			else {

				// This branch only normalizes. A path that check resolves becomes a kind-2 item
				// whose text is the path itself.
				path = PathUtils.normalize( this.window.listView.getText() );
				this.window.listView.setText( path );

				if ( PathUtils.check(path) != null ) {
					
					displayText = path;
					item = new ValueItem( displayText, 2 );
				}
				else {
					
					if ( !this.rememberChoice ) {
						
						Object [] arguments = new Object [] {
						
							path
						};

						ChoiceDialog dialog = new ChoiceDialog(
							this.window.getDialog(),
							strings[7],
							Settings.getInstance().formatMessage(strings[11],arguments),
							ChoiceDialog.CONFIRM_STYLE
						);
						
						dialog.setVisible( true );
						
						this.dialogResult = dialog.getChoice();
						this.rememberChoice = dialog.isRememberSelected();
					}
					
					if ( this.dialogResult == ChoiceDialog.CANCEL ) {
				
						path = null;
					}
					else displayText = path;
					
					// After Cancel, displayText is still null, but path is null too, so the check
					// below rejects the entry before this item is used.
					item = new ValueItem( displayText, 1 );
				}
			}

			// A rejected or cancelled entry plays its cue and returns focus to the field, so the
			// user can edit the text.
			if ( path == null ) {
					
				if ( this.soundPlayer != null ) {

					if ( Settings.getInstance().getBoolean(strings[26]) ) {

						this.soundPlayer.play(strings[16]);
					}
				}

				this.window.listView.requestFocus();
				this.window.listView.selectAll();
				return; 
			}
		
			// Duplicates are refused only while the checkbox is clear. contains compares with
			// ValueItem.equals, so the kind and the label both matter.
			if ( !this.checkBox.isSelected() && this.window.listModel.contains(item) ) {
		
				if ( this.soundPlayer != null ) {

					if ( Settings.getInstance().getBoolean(strings[1]) ) {

						this.soundPlayer.play(strings[9]);
					}
				}

				this.window.listView.setText( displayText );
				this.window.listView.requestFocus();
				this.window.listView.selectAll();
				return; 
			}

			this.window.listModel.addElement( item );
			
			// Selecting the new last row moves the selection and so runs valueChanged, which
			// enables browseButton and records the new size.
			this.window.handler.setSelectedIndex( this.window.listModel.size() - 1 );
			this.window.handler.ensureIndexIsVisible( this.window.listModel.size() - 1 );

			// The field shows the display form with all text selected, so the next typing replaces
			// it.
			this.window.listView.setText( displayText );
			this.window.listView.requestFocus();
			this.window.listView.selectAll();

			if ( this.soundPlayer != null ) {

				if ( Settings.getInstance().getBoolean(strings[13]) ) {

					this.soundPlayer.play( strings[22] );
				}
			}
		}
	}
	
	/**
		As the list selection changes, this method will be called.
		
	*/

	@Override
	public void valueChanged( ListSelectionEvent ev ) {
	
		Settings [] tempSettings = AppContext.getSettingsArray();
		
		// An empty list clears ready and disables browseButton, unless tempSettings is non-null,
		// which keeps both on.
		if ( this.window.handler.getModel().getSize() == 0 ) {

			this.ready = false;
			this.browseButton.setEnabled( false );

			if ( tempSettings != null ) {

				this.ready = true;
				this.browseButton.setEnabled( true );
			}
		}
		else {
			
			this.ready = true;
			this.browseButton.setEnabled( true );
		}
		
		// Records the current item count as a decimal string in the panel settings.
		getSettings().put(
			strings[3],
			"" + this.window.handler.getModel().getSize()
		);
	}
	
	public boolean isListEmpty() {
	
		// Reads the size from the model installed on handler in the constructor.
		return this.window.handler.getModel().getSize() == 0;
	}
	
	@Override
	public boolean canClose() {
	
		// Closing is allowed only when the window's confirmExit agrees.
		return this.window.confirmExit();
	}
	
	private ActionButton openButton = null;
	private ActionButton addButton = null;
	private ActionButton chooseButton = null;
	private ActionButton browseButton = null;
	protected LocalizedCheckBox checkBox = null;
	private AudioStreamPlayer soundPlayer = null;
	/**
	 * Once set by the dialog's remember option, it is never cleared here, so dialogResult is
	 * reused for every later unresolved path in both branches.
	 */
	private boolean rememberChoice = false;
	private int dialogResult = 0;
	final MainWindow window;

	/**
	 * Table of settings keys, message keys and sound names looked up by index throughout the
	 * class; it is filled once by the static block below.
	 */
	private final static String [] strings;

	/**
		Decodes the XOR-encoded strings, which are stored in two
		segments of length-prefixed parts.
	*/

	static {

		String [] value = new String [32];
		int index = 0;
		String data = "";
		int dataLength = data.length();
		int partLength = 14;
		int position = -1;
		int mask = 81;
		boolean lastSegment = false;
		
		while ( true ) {

			position++;
			// Each part starts one character past the previous length character, which position++
			// skips.
			char [] chars = data.substring( position, position + partLength ).toCharArray();
			int pos = 0;

			do {

				int key;

				// The key repeats every seven characters and is combined with the segment's mask.
				switch ( pos % 7 ) {

					case 0: key = 12; break;
					case 1: key = 77; break;
					case 2: key = 5; break;
					case 3: key = 127; break;
					case 4: key = 101; break;
					case 5: key = 42; break;
					default: key = 41; break;
				}

				chars[pos] = (char) ( chars[pos] ^ ( mask ^ key ) );
				pos++;
			}
			while ( pos < chars.length );
			
			value[index++] = new String( chars ).intern();
			position += partLength;

			if ( position < dataLength ) {

				// The character right after a part holds the next part's length as its numeric
				// value.
				partLength = data.charAt( position );
			}
			else if ( !lastSegment ) {

				// At the end of the first segment, reading restarts on the second segment with a
				// new mask and a first part of 14 characters. At the end of the second segment the
				// loop stops.
				data = "";
				dataLength = data.length();
				partLength = 14;
				position = -1;
				mask = 21;
				lastSegment = true;
			}
			else {
				
				break;
			}
		}
		
		strings = value;
	}
}
