/*
 * Builds a settings page with two titled groups, one holding three mutually exclusive radio
 * buttons and one holding a check box, stacked in a GridBag grid above a spacer. Every label,
 * title and settings key comes from the STRINGS table, which the static initializer fills once
 * before any instance exists. The constructor lays out the components and then preselects a radio
 * button from two stored booleans. save() validates the input, writes booleans for the selected
 * radio button and for the check box, and then calls the inherited save.
 */
package com.cynedor.ui2;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;

import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.RadioButton;
import com.cynedor.ui.TitledPanel;
import com.cynedor.util.Settings;

public class StartupOptionsPanel2 extends RecordStore
{
    private RadioButton firstRadio;
    private RadioButton secondRadio;
    private LocalizedCheckBox optionCheck;
	private RadioButton thirdRadio;
    /**
     * Filled only by the static initializer; the constructor and both methods read fixed indexes
     * from it.
     */
    private static final String[] STRINGS;

    static
    {
        // There are 19 slots, and count advances once per segment, so the segments of both blocks
        // together must not exceed 19.
        String[] decoded=new String[19];
        int count=0;
        String data="";
        int dataLength=data.length();
        // The first segment of a block has a fixed length; each later length is read from the
        // character just after the previous segment.
        int segmentLength=17;
        // Starts at -1 because the loop increments before reading, which also steps past each
        // length character.
        int position=-1;
        int mask=126;
        boolean lastBlock=false;
        while(true)
        {
            position++;
            char[] chars=data.substring(position,position+segmentLength).toCharArray();
            int index=0;
            // Each character is XORed with the block mask and a position-dependent key.
            do
            {
                int key;
                // The key cycles with period seven, so index 7 uses the same key as index 0.
                switch(index%7)
                {
                    case 0:
                        key=5;
                        break;
                    case 1:
                        key=29;
                        break;
                    case 2:
                        key=122;
                        break;
                    case 3:
                        key=89;
                        break;
                    case 4:
                        key=29;
                        break;
                    case 5:
                        key=112;
                        break;
                    default:
                        key=34;
                        break;
                }
                // For example, at index 0 of the first block the combined key is 126^5, which is
                // 123.
                chars[index]=(char)(chars[index]^(mask^key));
                index++;
            }
            while(index<chars.length);
            // Interning lets equal entries share one String instance.
            decoded[count++]=new String(chars).intern();
            position+=segmentLength;
            // When data remains, the character at position holds the next segment's length;
            // otherwise the current block is finished.
            if(position<dataLength)
            {
                segmentLength=data.charAt(position);
                continue;
            }
            // lastBlock is set on switching to the second block, so the loop ends once that block
            // is used up.
            if(lastBlock)
            {
                break;
            }
            // Continue with the second encoded block.
            data="";
            dataLength=data.length();
            segmentLength=6;
            position=-1;
            mask=105;
            lastBlock=true;
        }
        STRINGS=decoded;
    }

    /**
     * Constructs a new panel.
     */
    public StartupOptionsPanel2()
    {
		// STRINGS is already filled here because a class's static initializer runs before its
		// first constructor call.
		super(STRINGS[11],STRINGS[1]);

        // This local array is only tested for null below; reads and writes go through the
        // inherited this.settings field.
        Settings[] settings=AppContext.getSettingsArray();

        // Create a container to hold the components.
		JPanel panel=new JPanel();
        GridBagLayout panelLayout=new GridBagLayout();
		GridBagConstraints panelConstraints=new GridBagConstraints();
		panel.setLayout(panelLayout);     

		GridBagLayout themeLayout=new GridBagLayout();
		GridBagConstraints themeConstraints=new GridBagConstraints();
		TitledPanel themePanel=new TitledPanel(themeLayout,STRINGS[14]);
		// Theme panel rows: the label takes row 0 and the three radio buttons take rows 1 to 3.
		int themeRow=0;

		int col=0;
		LocalizedLabel themeLabel=new LocalizedLabel(STRINGS[9]);		
		themeConstraints.anchor=GridBagConstraints.NORTHWEST;
		themeConstraints.gridx=col;
		themeConstraints.gridy=themeRow;
		// REMAINDER ends the row at each component, so every component sits on its own row and
		// they stack vertically.
		themeConstraints.gridwidth=GridBagConstraints.REMAINDER;
		themeConstraints.gridheight=1;
		themeConstraints.fill=GridBagConstraints.HORIZONTAL;
		themeConstraints.weightx=0.1;
		themeConstraints.weighty=0.0D;
		themeConstraints.insets=new Insets(0,10,0,10);
		themeLayout.setConstraints(themeLabel,themeConstraints);
		themePanel.add(themeLabel);

		// The group keeps at most one of the three radio buttons selected.
		ButtonGroup group=new ButtonGroup();
		this.settings.getString(STRINGS[15]);

		firstRadio=new RadioButton(STRINGS[4]);
		group.add(firstRadio);
		++themeRow;
		col=0;
		themeConstraints.anchor=GridBagConstraints.NORTHWEST;
		themeConstraints.gridx=col;
		themeConstraints.gridy=themeRow;
		themeConstraints.gridwidth=GridBagConstraints.REMAINDER;
		themeConstraints.gridheight=1;
		themeConstraints.fill=GridBagConstraints.HORIZONTAL;
		themeConstraints.weightx=0.1;
		themeConstraints.weighty=0.0D;
		// Only the first radio button gets a top inset of 10, which sets the buttons apart from
		// the label above them.
		themeConstraints.insets=new Insets(10,15,0,15);
		themeLayout.setConstraints(firstRadio,themeConstraints);
		themePanel.add(firstRadio);

		secondRadio=new RadioButton(STRINGS[3]);
		group.add(secondRadio);
		++themeRow;
		col=0;
		themeConstraints.anchor=GridBagConstraints.NORTHWEST;
		themeConstraints.gridx=col;
		themeConstraints.gridy=themeRow;
		themeConstraints.gridwidth=GridBagConstraints.REMAINDER;
		themeConstraints.gridheight=1;
		themeConstraints.fill=GridBagConstraints.HORIZONTAL;
		themeConstraints.weightx=0.1;
		themeConstraints.weighty=0.0D;
		themeConstraints.insets=new Insets(0,15,0,15);
		themeLayout.setConstraints(secondRadio,themeConstraints);
		themePanel.add(secondRadio);

        thirdRadio=new RadioButton(STRINGS[12]);
        group.add(thirdRadio);
		++themeRow;
		col=0;
		themeConstraints.anchor=GridBagConstraints.NORTHWEST;
		themeConstraints.gridx=col;
		themeConstraints.gridy=themeRow;
		themeConstraints.gridwidth=GridBagConstraints.REMAINDER;
		themeConstraints.gridheight=1;
		themeConstraints.fill=GridBagConstraints.HORIZONTAL;
		themeConstraints.weightx=0.1;
		themeConstraints.weighty=0.0D;
		themeConstraints.insets=new Insets(0,15,0,15);
		themeLayout.setConstraints(thirdRadio,themeConstraints);
		themePanel.add(thirdRadio);
	
		GridBagLayout optionsLayout=new GridBagLayout();
		GridBagConstraints optionsConstraints=new GridBagConstraints();
		TitledPanel optionsPanel=new TitledPanel(optionsLayout,STRINGS[6]);
		int optionsRow=0;
	
		int col2=0;
		LocalizedLabel optionsLabel=new LocalizedLabel(STRINGS[10]);
		optionsConstraints.anchor=GridBagConstraints.NORTHWEST;
		optionsConstraints.gridx=col2;
		optionsConstraints.gridy=optionsRow;
		optionsConstraints.gridwidth=GridBagConstraints.REMAINDER;
		optionsConstraints.gridheight=1;
		optionsConstraints.fill=GridBagConstraints.HORIZONTAL;
		optionsConstraints.weightx=0.1;
		optionsConstraints.weighty=0.0D;
		optionsConstraints.insets=new Insets(0,10,0,10);
		optionsLayout.setConstraints(optionsLabel,optionsConstraints);
		optionsPanel.add(optionsLabel);

		++optionsRow;
		int col4=0;
		optionCheck=new LocalizedCheckBox(STRINGS[13],STRINGS[0]);
		optionsConstraints.anchor=GridBagConstraints.NORTHWEST;
		optionsConstraints.gridx=col4;
		optionsConstraints.gridy=optionsRow;
		optionsConstraints.gridwidth=GridBagConstraints.REMAINDER;
		optionsConstraints.gridheight=1;
		optionsConstraints.fill=GridBagConstraints.HORIZONTAL;
		optionsConstraints.weightx=0.1;
		optionsConstraints.weighty=0.0D;
		optionsConstraints.insets=new Insets(10,15,0,15);
		optionsLayout.setConstraints(optionCheck,optionsConstraints);
		optionsPanel.add(optionCheck);

		// Outer panel rows: the theme group takes row 0, the options group row 1 and the spacer
		// row 2.
		int row5=0;
		int col5=0;

		panelConstraints.anchor=GridBagConstraints.NORTHWEST;
		panelConstraints.gridx=col5;
		panelConstraints.gridy=row5;
		panelConstraints.gridwidth=GridBagConstraints.REMAINDER;
		panelConstraints.gridheight=1;
		panelConstraints.fill=GridBagConstraints.BOTH;
		panelConstraints.weightx=0.1;
		panelConstraints.weighty=0.0D;
		panelConstraints.insets=new Insets(0,10,0,10);
		panelLayout.setConstraints(themePanel,panelConstraints);
		panel.add(themePanel);

		++row5;
		col5=0;
		panelConstraints.anchor=GridBagConstraints.NORTHWEST;
		panelConstraints.gridx=col5;
		panelConstraints.gridy=row5;
		panelConstraints.gridwidth=GridBagConstraints.REMAINDER;
		panelConstraints.gridheight=1;
		panelConstraints.fill=GridBagConstraints.BOTH;
		panelConstraints.weightx=0.1;
		panelConstraints.weighty=0.0D;
		panelConstraints.insets=new Insets(0,10,0,10);
		panelLayout.setConstraints(optionsPanel,panelConstraints);
		panel.add(optionsPanel);

		//		Create a spacer.
		++row5;
		int col6=0;
        LocalizedLabel spacer=new LocalizedLabel();
		panelConstraints.anchor=GridBagConstraints.NORTHWEST;
		panelConstraints.gridx=col6;
		panelConstraints.gridy=row5;
		panelConstraints.gridwidth=GridBagConstraints.REMAINDER;
		panelConstraints.gridheight=1;
		panelConstraints.fill=GridBagConstraints.VERTICAL;
		panelConstraints.weightx=0.0D;
		// The spacer is the only component with a nonzero weighty, so it takes all extra height
		// and keeps both groups at the top.
		panelConstraints.weighty=0.1;
		panelConstraints.insets=new Insets(0,0,0,0);
		panelLayout.setConstraints(spacer,panelConstraints);
		panel.add(spacer);

        add(panel,STRINGS[17]);
       
        // Select the radio button matching the stored settings.
        if(this.settings.getBoolean(STRINGS[18],true))
        {
            if(this.settings.getBoolean(STRINGS[7],true))
            {  
                thirdRadio.setSelected(true);
                if(settings==null)
                {
                    return;
                }
            }
            firstRadio.setSelected(true);
            if(settings==null)
            {
                return;
            }
        }
        // Reached when the STRINGS[18] flag is false, and also after the branches above whenever
        // the array is not null.
        secondRadio.setSelected(true);
    }

    /**
     * Returns the panel title.
     */
    @Override
	public String getHelpTopic()
    {
        // Returns a fixed table entry that does not depend on the panel's state.
        return STRINGS[16];
    }

    /**
     * Saves any changes made in the panel.
     */
    @Override
	public boolean save()
    {
        // Validate data.
        if(!validateInput())
        {
            // Returning here writes no setting, so input that fails validation leaves the stored
            // values unchanged.
            return(false);
        }

        // Store the selected radio option.
        if(firstRadio.isSelected())
        {
            settings.setBoolean(STRINGS[8],true);
            settings.setBoolean(STRINGS[2],false);
		}
        if(secondRadio.isSelected())
        {
            settings.setBoolean(STRINGS[18],false);
            settings.setBoolean(STRINGS[7],true);
        }
        if(thirdRadio.isSelected())
        {
            settings.setBoolean(STRINGS[18],true);
            settings.setBoolean(STRINGS[7],true);
        }

        // Save the other settings.
        settings.setBoolean(STRINGS[5],optionCheck.isSelected());

        // The inherited save runs only after all values are set and only for valid input; its
        // result is not checked, and this method returns true.
        super.save();

        return(true);
    }
}
