/*
 * Builds a panel of four caption/value rows plus a bottom spacer with GridBagLayout, and on
 * refresh copies values from the panel's property store into the shared Settings before filling
 * the value labels from them. The constructor lays the grid out row by row and only then sets
 * ready. refresh depends on the store already holding values of the types it casts to. Every key
 * and caption comes from the static labels array, which the static initializer fills from
 * character segments when the class is initialized, before any instance exists.
 */
package com.cynedor.ui2;

import com.cynedor.ui.FontUtil;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.state.BasePanel;
import com.cynedor.ui.state.PropertyStore;
import com.cynedor.util.Settings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

class DetailsPanel2 extends BasePanel
{
	protected JPanel panel;
	protected GridBagLayout layout = new GridBagLayout();
	protected GridBagConstraints constraints = new GridBagConstraints();
	private LocalizedLabel sourceLabel;
	private LocalizedLabel pathLabel;
	private LocalizedLabel pageCountLabel;
	private LocalizedLabel statusLabel;
	/**
	 * Frame passed to the constructor; refresh reads its selector, controls and pending state.
	 */
	final SettingsFrame owner;

	public DetailsPanel2(SettingsFrame o)
	{
		// The labels array is already filled here, because static initialization finishes before
		// the first constructor runs.
		super( Settings.getInstance().getString( labels[4]), Settings.getInstance().getString( labels[16]));

		owner = o;
		panel = new JPanel( layout);
		panel.setBorder( BorderFactory.createEmptyBorder(25, 10,10,5));
		// i is the grid row and j the column; each row ends with i++ and j=0, so the four rows
		// land at gridy 0 to 3.
		int i = 0, j = 0;

		// With j still 0, the caption key is labels[11]; later rows use labels[17], labels[13] and
		// labels[23] in the same way.
		LocalizedLabel l = new LocalizedLabel( labels[ j+11]);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = j; constraints.gridy = i;
		constraints.gridwidth = 1; constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.NONE;
		// The right inset of 20 keeps a gap between the fixed-width caption column and the value
		// column.
		constraints.insets = new Insets(  0,0,3,20 );
		constraints.weightx = 0.0; constraints.weighty = 0.0;
		layout.setConstraints( l, constraints);
		panel.add(l );
		j++;
		
		sourceLabel = new LocalizedLabel();
		sourceLabel.setFont( FontUtil.adjustFont( sourceLabel.getFont()));
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = j; constraints.gridy = i;
		// REMAINDER ends the row at this label, and weightx .1 hands all extra width to the value
		// column because captions have weight 0.
		constraints.gridwidth = GridBagConstraints.REMAINDER; constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets( 0,0,3,0);
		constraints.weightx = .1; constraints.weighty = 0.0;
		layout.setConstraints( sourceLabel, constraints);
		panel.add( sourceLabel); i++; j=0;

		l = new LocalizedLabel( labels[ j+17]);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = j; constraints.gridy = i;
		constraints.gridwidth = 1; constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.insets = new Insets(  0,0,3,20);
		constraints.weightx = 0.0; constraints.weighty = 0.0;
		layout.setConstraints( l, constraints);
		panel.add(l );
		j++;

		pathLabel = new LocalizedLabel();
		pathLabel.setFont( FontUtil.adjustFont( pathLabel.getFont()));
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = j; constraints.gridy = i;
		constraints.gridwidth = GridBagConstraints.REMAINDER; constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets( 0,0,3,0);
		constraints.weightx = .1; constraints.weighty = 0.0;
		layout.setConstraints( pathLabel, constraints);
		panel.add( pathLabel); i++; j=0;

		l = new LocalizedLabel( labels[ j+13]);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = j; constraints.gridy = i;
		constraints.gridwidth = 1; constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.insets = new Insets(  0,0,3,20);
		constraints.weightx = 0.0; constraints.weighty = 0.0;
		layout.setConstraints( l, constraints);
		panel.add(l );
		j++;

		this.pageCountLabel = new LocalizedLabel();
		// The font is derived from pathLabel's font rather than this label's own font; the same
		// holds for the status label below.
		this.pageCountLabel.setFont( FontUtil.adjustFont( pathLabel.getFont()));
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = j; constraints.gridy = i;
		constraints.gridwidth = GridBagConstraints.REMAINDER; constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets( 0,0,3,0);
		constraints.weightx = .1; constraints.weighty = 0.0;
		layout.setConstraints( this.pageCountLabel, constraints);
		panel.add( this.pageCountLabel); i++; j=0;

		l = new LocalizedLabel( labels[ j+23]);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = j; constraints.gridy = i;
		constraints.gridwidth = 1; constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.insets = new Insets(  0,0,3,20 );
		constraints.weightx = 0.0; constraints.weighty = 0.0;
		layout.setConstraints( l, constraints);
		panel.add(l );
		j++;

		statusLabel = new LocalizedLabel();
		statusLabel.setFont( FontUtil.adjustFont( pathLabel.getFont()));
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx = j; constraints.gridy = i;
		constraints.gridwidth = GridBagConstraints.REMAINDER; constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets( 0,0,3,0);
		constraints.weightx = .1; constraints.weighty = 0.0;
		layout.setConstraints( statusLabel, constraints);
		panel.add( statusLabel); i++; j=0;

		//------------------------------------------------------------------------------//
		//-- Glue                                                                    --//
		//------------------------------------------------------------------------------//

		LocalizedLabel spacer = new LocalizedLabel();
		// The spacer sits in row 4 with weighty 0.1 as the only vertical weight, so it takes all
		// spare height and keeps the rows pinned to the top.
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.VERTICAL;
		constraints.gridwidth = 1; constraints.gridheight = 1;
		constraints.gridx = j; constraints.gridy = i;
		constraints.insets = new Insets(  0,0,0,0);
		constraints.weightx = 0.0; constraints.weighty = 0.1;
		layout.setConstraints( spacer, constraints);
		panel.add( spacer );

		//------------------------------------------------------------------------------//
		//-- Add Panel                                                               --//
		//------------------------------------------------------------------------------//
		this.add(panel,labels[9]);
		
		// The listener is notified when an ancestor of pathLabel moves or is resized, and receives
		// both this panel and the owning frame.
		pathLabel.addHierarchyBoundsListener(new ResizeListener(this,o));

		// ready is set only after every component exists, and then one entry is written into the
		// property store.
		ready = true; getSettings().put(labels[19],labels[8]);
	}

	/**
	 * Refresh the panel with current information.
	 */
	@Override
	public void refresh( )
	{
	    Settings[] flags = AppContext.getSettingsArray();
		// The owner's controls are updated before any value is read from the store below.
		SettingsFrame spaf = owner; SettingsFrame.getControls(spaf).update();

		PropertyStore updatePane = getSettings();
		Settings.getInstance().setInt(labels[ 1], (Integer)updatePane.get(labels[24]));
		
		
		// new File(null) throws NullPointerException, so the store must hold a String under this
		// key; for "docs/a.pdf" the parent is "docs" and the name is "a.pdf", and getParent gives
		// null for a bare name.
		File sourcePath = new File((String)updatePane.get(labels[  12]));
		Settings accountSettings = Settings.getInstance();
		accountSettings.setString(labels[  21], sourcePath.getParent());
		Settings librarySettings = Settings.getInstance();
		librarySettings.setString(labels[ 5], sourcePath.getName());
		
		Settings databaseSettings = Settings.getInstance(); 
		Integer year = (Integer)this.getSettings().get(labels[7]);
		databaseSettings.setInt(labels[ 6], year);
		
		Boolean useCache =(Boolean)updatePane.get(labels[20]);
		Settings.getInstance().setBoolean(labels[10], useCache);
		
		sourceLabel.setText( (String) (spaf.generalTab.selector.getSelectedItem()));
		// fitText is given pathLabel itself, so the text is fitted to that label.
		pathLabel.setText( FontUtil.fitText(pathLabel, (String) updatePane.get(labels[  18])));

		int pageCount = (Integer) getSettings().get(labels[7]);
		// The lookup key is labels[25] with the count appended; a count of 12 looks up labels[25]
		// followed by "12".
		pageCountLabel.setText((Settings.getInstance().getString(labels[25] + pageCount )));

		if( SettingsFrame.isPending(spaf) )
		{
			statusLabel.setText(Settings.getInstance().getString(labels[ 15]));
			if( flags == null) return;
		}
		// Here the label shows the raw labels[2] or labels[22] string, not a Settings lookup of
		// it.
		statusLabel.setText( Settings.getInstance().getBoolean(labels[ 20]) ? labels[ 2] :  labels[ 22]);
	}

	@Override
	public String getTitle(){
		// default falls through to case 0, so any mode other than 1, 2 or 3 yields labels[0].
		switch( AppContext.getMode( )) {
			default:
			case 0: return labels[0] ;
			case 1: return labels[26] ;
			case 2: return labels[14] ;
			case 3: return labels[3] ;
		}
	}

    private static final String labels[];

    static LocalizedLabel getPathLabel(DetailsPanel2 dp2) {
        return dp2.pathLabel;
    }

    /** @return the source path chosen on the file page, or null */
    static String getSourcePath(DetailsPanel2 dp2) {
        // Reads the same key that refresh shows in pathLabel; the result is null when the store
        // has no entry.
        return (String) dp2.getSettings().get(labels[18]);
    }

    static  {
        String[] decoded = new String[27];
        int next = 0;
        String source = "";
        int sourceLength = source.length();
        // The first segment's length is 9; each later length is read from the character that
        // precedes its segment.
        int segmentLength = '\t';
        // Starting at -1 lets the position++ below land on index 0 for the first segment and step
        // past each length character for later ones.
        int position = -1;
        boolean secondPart = false;
        while( true)
        {
            // The first source uses key 83 and the second uses key 32; each character is XORed
            // with key ^ mask.
            int key = secondPart ? 32 : 83;
            position++;
            char[] chars = source.substring( position, position + segmentLength).toCharArray();
            int index = 0;
            // every segment is decoded at least once
            do
            {
                int mask;
                // The mask repeats every 7 characters, so index 7 uses the same mask as index 0.
                switch( index % 7)
                {
                    case 0:
                        mask = 127;
                        break;
                    case 1:
                        mask = 110;
                        break;
                    case 2:
                        mask = 101;
                        break;
                    case 3:
                        mask = 18;
                        break;
                    case 4:
                        mask = 119;
                        break;
                    case 5:
                        mask = 37;
                        break;
                    default:
                        mask = 74;
                        break;
                }
                chars[ index] = (char) (chars[ index] ^ (key ^ mask));
                index++;
            } while( index < chars.length);
            // intern makes equal strings share one instance.
            decoded[ next++] = new String( chars).intern();
            // After this step the position rests on the next length character, or at the end of
            // the source.
            position += segmentLength;
            if( position < sourceLength)
            {
                segmentLength = source.charAt( position);
                continue;
            }
            // The loop ends only after the second source is used up; the first time a source runs
            // out, it switches to the second one with length 16.
            if( secondPart) break;
            source = "";
            sourceLength = source.length();
            segmentLength = '\u0010';
            position = -1;
            secondPart = true;
        }
        // The array is assigned to the final field once, after every segment has been processed.
        labels = decoded;
    }
}
