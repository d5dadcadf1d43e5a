/*
 * Swing check box whose label comes from the Settings translator, falling back to the key itself,
 * and which keeps a baseline selection so callers can ask whether the user changed it;
 * constructors and setSelected reset that baseline.
 */
package com.cynedor.ui;

import javax.swing.JCheckBox;

import com.cynedor.util.Settings;

/**
 * Check box with a translated label that remembers its last selection state
 *
 *
 */

public class LocalizedCheckBox extends JCheckBox
{

    public LocalizedCheckBox(String text)
	{
	 super(translator.getString(text, text));
	 snapshotSelected();
	}

    public LocalizedCheckBox(String text, boolean checked)
	{
	 super(translator.getString(text, text), checked);
	 snapshotSelected();
	}

    public LocalizedCheckBox(String text, String stateSetting)
	{
	 // Initial state is read from the boolean setting named by stateSetting, false when absent.
	 super(translator.getString(text, text), translator.getBoolean(stateSetting, false));
	 snapshotSelected();
	}

    /**
     * remember current selection state
     */
    private void snapshotSelected()
	{
	 this.lastSelected = isSelected();
	}

    @Override
    public void setSelected(boolean selected)
	{
	 super.setSelected(selected);
	 // Programmatic selection moves the baseline, so isSelectionChanged stays false afterwards.
	 this.lastSelected = selected;
	}

    public boolean isSelectionChanged()
	{
	 return this.lastSelected != isSelected();
	}

    public void markSelection(boolean selected)
	{
	 boolean shared = MainWindow.getSharedSettings() != null;
	 // Only selected true with shared settings leaves the box reading as changed; every other case
	 // falls through and marks it unchanged.
	 if (selected)
		{
		 this.lastSelected = !isSelected();
		 if (shared)
			{
			 return;
			}
		}
	 this.lastSelected = isSelected();
	}

    private boolean lastSelected;
    /**
     * application settings instance used for translations
     */
    private static Settings translator = Settings.getInstance();
}
