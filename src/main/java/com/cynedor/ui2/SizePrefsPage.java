package com.cynedor.ui2;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;

import com.cynedor.ui.ActionButton;
import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.NumberSpinner;
import com.cynedor.ui.SettingsPage;
import com.cynedor.ui.TitledPanel;

/**
* The size settings preference page. 
*/
public class SizePrefsPage extends SettingsPage implements ActionListener, ItemListener 
{
    /**
     * Builds the page's controls.
     */
    public SizePrefsPage()
    {
    	 super(STRINGS[10], STRINGS[14]);
    	 
        JPanel background = new JPanel();
        
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints gridC = new GridBagConstraints();
        
        background.setLayout(layout);
        
		  int row;
		  int col;
        // setup maximum size settings
        this.maxSize = this.settings.getDimension(STRINGS[17]);
        TitledPanel maxSizePanel = new TitledPanel ( layout , STRINGS[4] );
        this.maxSizeCheck = new LocalizedCheckBox( STRINGS[23]
                                                 , STRINGS[0] );
        row = 0;
        col = 0;
        this.maxSizeCheck.addItemListener(this);
        gridC.anchor     = GridBagConstraints.NORTHWEST;
        gridC.gridx      = col;
        gridC.gridy      = row;
        gridC.gridwidth  = GridBagConstraints.REMAINDER;
        gridC.gridheight = 1;
        gridC.fill       = GridBagConstraints.NONE;
        gridC.weightx    = 0;
        gridC.weighty    = 0;
        gridC.insets     = new Insets (10, 10, 0, 10);
        layout.setConstraints(this.maxSizeCheck, gridC);
        maxSizePanel.add(this.maxSizeCheck);
        
        // max width
        row++;
        col = 0;
        LocalizedLabel widthMaxLabel = new LocalizedLabel( STRINGS[20]);
        gridC.anchor     = GridBagConstraints.NORTHWEST;
        gridC.gridx      = col;
        gridC.gridy      = row;
        gridC.gridwidth  = 1;
        gridC.gridheight = 1;
        gridC.fill       = GridBagConstraints.VERTICAL;
        gridC.weightx    = 0;
        gridC.weighty    = 0;
        gridC.insets     = new Insets (0, 30, 10, 0);
        layout.setConstraints(widthMaxLabel, gridC);
        maxSizePanel.add(widthMaxLabel);
        
        // max width value
        col++;
        this.maxWidthSpinner = new NumberSpinner( new SpinnerNumberModel( 0, 0, 750, 1) );
        this.maxWidthSpinner.setGap(ThemeMetrics.getGap());
        this.maxWidthSpinner.setValue(this.maxSize.width);
        
        
        gridC.anchor     = GridBagConstraints.NORTHWEST;
        gridC.gridx      = col;
        gridC.gridy      = row;
        gridC.gridwidth  = 1;
        gridC.gridheight = 1;
        gridC.fill       = GridBagConstraints.NONE;
        gridC.weightx    = 0;
        gridC.weighty    = 0;
        gridC.insets     = new Insets (0, 2, 10, 2);
        layout.setConstraints(this.maxWidthSpinner, gridC);
        maxSizePanel.add(this.maxWidthSpinner);
        
        // max height
        col++;
        LocalizedLabel heightMaxLabel = new LocalizedLabel(STRINGS[13]);

        gridC.anchor     = GridBagConstraints.NORTHWEST;
        gridC.gridx      = col;
        gridC.gridy      = row;
        gridC.gridwidth  = 1;
        gridC.gridheight = 1;
        gridC.fill       = GridBagConstraints.VERTICAL;
        gridC.weightx    = 0;
        gridC.weighty    = 0;
        gridC.insets     = new Insets (0, 30, 10, 0);
        layout.setConstraints(heightMaxLabel, gridC);
        maxSizePanel.add(heightMaxLabel);

        // max height value
        col++;
        this.maxHeightSpinner = new NumberSpinner( new SpinnerNumberModel( 0, 0, 750, 1) );
        this.maxHeightSpinner.setGap(ThemeMetrics.getGap());
        this.maxHeightSpinner.setValue(this.maxSize.height);
        
        
        gridC.anchor     = GridBagConstraints.NORTHWEST;
        gridC.gridx      = col;
        gridC.gridy      = row;
        gridC.gridwidth  = 1;
        gridC.gridheight = 1;
        gridC.fill       = GridBagConstraints.NONE;
        gridC.weightx    = 0;
        gridC.weighty    = 0;
        gridC.insets     = new Insets (0, 2, 10, 2);
        layout.setConstraints(this.maxHeightSpinner, gridC);
        maxSizePanel.add(this.maxHeightSpinner);

        // reset button
        col++;
        this.resetMaxButton = new ActionButton(STRINGS[18]);
        this.resetMaxButton.setDefaultCapable(false);
        this.resetMaxButton.addActionListener(this);

        gridC.anchor     = GridBagConstraints.EAST;
        gridC.gridy      = row;
        gridC.gridx      = col;
        gridC.gridwidth  = GridBagConstraints.REMAINDER;
        gridC.gridheight = 1;
        gridC.fill       = GridBagConstraints.NONE;
        gridC.weightx    = 0;
        gridC.weighty    = 0;
        gridC.insets     = new Insets (0, 0, 0, 15);
        layout.setConstraints (this.resetMaxButton, gridC);
        maxSizePanel.add(this.resetMaxButton);

        // filler
        LocalizedLabel fillerMax = new LocalizedLabel();

        col++;
        gridC.anchor     = GridBagConstraints.NORTHWEST;
        gridC.gridx      = col;
        gridC.gridy      = row;
        gridC.gridwidth  = GridBagConstraints.REMAINDER;
        gridC.gridheight = 1;
        gridC.fill       = GridBagConstraints.HORIZONTAL;
        gridC.weightx    = 0.1;
        gridC.weighty    = 0;
        gridC.insets     = new Insets( 0, 0, 0, 0);
        layout.setConstraints (fillerMax, gridC);
        maxSizePanel.add(fillerMax);
                
        // setup thumbnail settings
        this.thumbSize = this.settings.getDimension(STRINGS[6]);
        row = 0;
        col = 0;
        TitledPanel thumbSizePanel = new TitledPanel( layout, STRINGS[3] );
        
        this.thumbSizeCheck = new LocalizedCheckBox(STRINGS[1],
                                                    STRINGS[11]);
        this.thumbSizeCheck.addItemListener(this);
        gridC.anchor     = GridBagConstraints.NORTHWEST;
        gridC.gridx      = col;
        gridC.gridy      = row;
        gridC.gridwidth  = GridBagConstraints.REMAINDER;
        gridC.gridheight = 1;
        gridC.fill       = GridBagConstraints.NONE;
        gridC.weightx    = 0;
        gridC.weighty    = 0;
        gridC.insets     = new Insets (10, 10, 0, 10);
        layout.setConstraints(this.thumbSizeCheck, gridC);
        thumbSizePanel.add(this.thumbSizeCheck);
        
        // thumbnail width
        row++; 
        col = 0;
        LocalizedLabel widthThumbLabel = new LocalizedLabel(STRINGS[21]);

        gridC.anchor     = GridBagConstraints.NORTHWEST;
        gridC.gridx      = col;
        gridC.gridy      = row;
        gridC.gridwidth  = 1;
        gridC.gridheight = 1;
        gridC.fill       = GridBagConstraints.VERTICAL;
        gridC.weightx    = 0;
        gridC.weighty    = 0;
        gridC.insets     = new Insets (0, 30, 10, 0);
        layout.setConstraints(widthThumbLabel, gridC);
        thumbSizePanel.add(widthThumbLabel);
        
        // thumbnail width value
        col++;
        this.thumbWidthSpinner = new NumberSpinner( new SpinnerNumberModel( 0, 0, 2000, 1) );
        this.thumbWidthSpinner.setGap(ThemeMetrics.getGap());
        this.thumbWidthSpinner.setValue(this.thumbSize.width);
        
        gridC.anchor     = GridBagConstraints.NORTHWEST;
        gridC.gridx      = col;
        gridC.gridy      = row;
        gridC.gridwidth  = 1;
        gridC.gridheight = 1;
        gridC.fill       = GridBagConstraints.NONE;
        gridC.weightx    = 0;
        gridC.weighty    = 0;
        gridC.insets     = new Insets (0, 2, 10, 2);
        layout.setConstraints(this.thumbWidthSpinner, gridC);
        thumbSizePanel.add (this.thumbWidthSpinner);

        // thumbnail height
        col++;
        LocalizedLabel heightThumbLabel = new LocalizedLabel(STRINGS[8]);

        gridC.anchor     = GridBagConstraints.NORTHWEST;
        gridC.gridx      = col;
        gridC.gridy      = row;
        gridC.gridwidth  = 1;
        gridC.gridheight = 1;
        gridC.fill       = GridBagConstraints.VERTICAL;
        gridC.weightx    = 0;
        gridC.weighty    = 0;
        gridC.insets     = new Insets (0, 30, 10, 0);
        layout.setConstraints(heightThumbLabel, gridC);
        thumbSizePanel.add(heightThumbLabel);

        // thumbnail height value
        col++;
        this.thumbHeightSpinner = new NumberSpinner( new SpinnerNumberModel( 0, 0, 2000, 1) );
        this.thumbHeightSpinner.setGap(ThemeMetrics.getGap());
        this.thumbHeightSpinner.setValue (this.thumbSize.height);
        
        gridC.anchor     = GridBagConstraints.NORTHWEST;
        gridC.gridx      = col;
        gridC.gridy      = row;
        gridC.gridwidth  = 1;
        gridC.gridheight = 1;
        gridC.fill       = GridBagConstraints.NONE;
        gridC.weightx    = 0;
        gridC.weighty    = 0;
        gridC.insets     = new Insets (0, 2, 10, 2);
        layout.setConstraints(this.thumbHeightSpinner, gridC);
        thumbSizePanel.add(this.thumbHeightSpinner);

        // reset button thumbnail
        col++;
        this.resetThumbButton = new ActionButton(STRINGS[16]);
        this.resetThumbButton.setDefaultCapable(false);
        this.resetThumbButton.addActionListener(this);

        gridC.anchor     = GridBagConstraints.EAST;
        gridC.gridy      = row;
        gridC.gridx      = col;
        gridC.gridwidth  = GridBagConstraints.REMAINDER;
        gridC.gridheight = 1;
        gridC.fill       = GridBagConstraints.NONE;
        gridC.weightx    = 0;
        gridC.weighty    = 0;
        gridC.insets     = new Insets(0, 0, 0, 15);
        layout.setConstraints (this.resetThumbButton, gridC);
        thumbSizePanel.add(this.resetThumbButton);

        // filler
        LocalizedLabel fillerThumb = new LocalizedLabel();

        col++;
        gridC.anchor     = GridBagConstraints.NORTHWEST;
        gridC.gridx      = col;
        gridC.gridy      = row;
        gridC.gridwidth  = GridBagConstraints.REMAINDER;
        gridC.gridheight = 1;
        gridC.fill       = GridBagConstraints.HORIZONTAL;
        gridC.weightx    = 0.1;
        gridC.weighty    = 0;
        gridC.insets     = new Insets (0, 0, 0, 0);
        layout.setConstraints (fillerThumb, gridC);
        thumbSizePanel.add(fillerThumb);

        row = 0;
        col = 0;
        gridC.anchor     = GridBagConstraints.NORTHWEST;
        gridC.gridx      = col;
        gridC.gridy      = row;
        gridC.gridwidth  = GridBagConstraints.REMAINDER;
        gridC.gridheight = 1;
        gridC.fill       = GridBagConstraints.HORIZONTAL;
        gridC.weightx    = 0.1;
        gridC.weighty    = 0;
        gridC.insets     = new Insets (10, 10, 10, 10);
        layout.setConstraints (maxSizePanel, gridC);
        background.add(maxSizePanel);
        
        row++;
        gridC.anchor     = GridBagConstraints.NORTHWEST;
        gridC.gridx      = col;
        gridC.gridy      = row;
        gridC.gridwidth  = GridBagConstraints.REMAINDER;
        gridC.gridheight = 1;
        gridC.fill       = GridBagConstraints.HORIZONTAL;
        gridC.weightx    = 0.1;
        gridC.weighty    = 0;
        gridC.insets     = new Insets (10, 10, 10, 10);
        layout.setConstraints (thumbSizePanel, gridC);
        background.add(thumbSizePanel);

        // filler vertical
        LocalizedLabel fillerVertical = new LocalizedLabel();
        row++;
        col = 0;
        gridC.anchor     = GridBagConstraints.NORTHWEST;
        gridC.gridx      = col;
        gridC.gridy      = row;
        gridC.gridwidth  = 1;
        gridC.gridheight = GridBagConstraints.REMAINDER;
        gridC.fill       = GridBagConstraints.VERTICAL;
        gridC.weightx    = 0;
        gridC.weighty    = 0.1;
        gridC.insets     = new Insets( 0, 0, 0, 0);
        layout.setConstraints (fillerVertical, gridC);
        background.add(fillerVertical);

        this.add(background, STRINGS[2]);

        if (!this.maxSizeCheck.isSelected()) {
            this.maxWidthSpinner.setEnabled(false);
            this.maxHeightSpinner.setEnabled(false);
        }

        if (!this.thumbSizeCheck.isSelected()) {
            this.thumbWidthSpinner.setEnabled(false);
            this.thumbHeightSpinner.setEnabled(false);
        }
    }

    /** Returns this page's key. */
    @Override
    public String getHelpTopic() { return STRINGS[19]; }

    /**
     * Stores the entered sizes and check box states in the settings.
     */
    @Override
    public boolean save() 
    {
        if (validateInput() == false)				return false;

        this.settings.setBoolean(STRINGS[7] , this.maxSizeCheck.isSelected());
        this.maxSize.width  = ((Integer) this.maxWidthSpinner.getValue()).intValue();
        this.maxSize.height = ((Integer) this.maxHeightSpinner.getValue()).intValue(); 
        this.settings.setDimension(STRINGS[5],this.maxSize);
 
        this.settings.setBoolean(STRINGS[15],this.thumbSizeCheck.isSelected());
        this.thumbSize.width  = ((Integer) this.thumbWidthSpinner.getValue()).intValue();
        this.thumbSize.height = ((Integer) this.thumbHeightSpinner.getValue()).intValue();
        this.settings.setDimension(STRINGS[12],this.thumbSize);
    
        return true;
    }

    @Override
    public void itemStateChanged(ItemEvent ie) 
    {
        Component component = (Component) ie.getSource();
        boolean selected;

        if(component == this.maxSizeCheck) 
        {
            if (this.maxSizeCheck.isSelected() == true) 
            {
                this.maxWidthSpinner.setEnabled(true);
                this.maxHeightSpinner.setEnabled(true);
            	
            }
            else 
            {
                this.maxWidthSpinner.setEnabled(false);
                this.maxHeightSpinner.setEnabled(false);
            }
        }


	    if ( component == this.thumbSizeCheck ) 
	    {
	        selected = this.thumbSizeCheck.isSelected();
	    
	        if ( selected == true ) {
	            this.thumbWidthSpinner.setEnabled( selected );
	            this.thumbHeightSpinner.setEnabled( selected );
	        } else {
	            this.thumbWidthSpinner.setEnabled( selected );
	            this.thumbHeightSpinner.setEnabled( selected );
	        }
	    }
	}

	@Override
	public void actionPerformed (ActionEvent ae) 
	{
	    Component component = (Component) ae.getSource();

	
	    if ( component == this.resetMaxButton ) 
	    {
	        this.maxSize = this.settings.getDimension(STRINGS[22]);
	        this.maxWidthSpinner.setValue( this.maxSize.width );
	        this.maxHeightSpinner.setValue( this.maxSize.height );
	    
	        this.maxWidthSpinner.requestFocus();
	    }

	    if ( component == this.resetThumbButton ) 
	    {
	        this.thumbSize = this.settings.getDimension(STRINGS[9]);
	        this.thumbWidthSpinner.setValue( this.thumbSize.width );
	        this.thumbHeightSpinner.setValue( this.thumbSize.height );
	    
	        this.thumbWidthSpinner.requestFocus();
	    }
	}
    
    //--- Private Data------------------------------------------------------------

    

    private LocalizedCheckBox maxSizeCheck;		// enable/disable checkbox
    private NumberSpinner maxWidthSpinner;
    private NumberSpinner maxHeightSpinner;
    private Dimension maxSize;
    protected ActionButton resetMaxButton;

    private LocalizedCheckBox thumbSizeCheck;   // enable/disable checkbox for thumbnail size
    private NumberSpinner thumbWidthSpinner;
    private NumberSpinner thumbHeightSpinner;
    private Dimension thumbSize;
    protected ActionButton resetThumbButton;
    

    //----------------------------------------------------------------------------------------------
    //--- Strings------------------------------------------------------------
	 //----------------------------------------------------------------------------------------------
	static final private String[] STRINGS;

	// Decodes the page's strings from two encoded blocks of length-prefixed chunks.
	static {
	    String[] strings = new String[24];
	    int count = 0;
	    String data = "";
	    int dataLength = ""
	            .length();
	    int chunkLength = '\u000e';
	    int key = 82;
	    boolean lastBlock = false;
	    int pos = -1;
	    while (true) {
	        pos++;
	        char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
	        for (int index = 0; index < chars.length; index++) {
	            int mask;
	            switch (index % 7) {
	                case 0:
	                    mask = 16;
	                    break;
	                case 1:
	                    mask = 12;
	                    break;
	                case 2:
	                    mask = 17;
	                    break;
	                case 3:
	                    mask = 60;
	                    break;
	                case 4:
	                    mask = 59;
	                    break;
	                case 5:
	                    mask = 117;
	                    break;
	                default:
	                    mask = 112;
	                    break;
	            }
	            chars[index] = (char) (chars[index] ^ (key ^ mask));
	        }
	        strings[count++] = new String(chars).intern();
	        pos += chunkLength;
	        if (pos < dataLength) {
	            chunkLength = data.charAt(pos);
	            continue;
	        }
	        if (lastBlock) {
	            break;
	        }
	        data = "";
	        dataLength = ""
	                .length();
	        chunkLength = '\u0012';
	        pos = -1;
	        key = 67;
	        lastBlock = true;
	    }
	    STRINGS = strings;
	}
	 
}

/*****************************************    END OF FILE    **************************************/
