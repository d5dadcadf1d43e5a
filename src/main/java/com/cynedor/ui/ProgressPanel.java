package com.cynedor.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.JProgressBar;

import com.cynedor.util.Settings;

/**
 * progress panel with a message, a progress bar and an action button.
 *
 */
public class ProgressPanel extends JPanel
{
	private static Settings settings;
	private LocalizedLabel messagePanel;
	private JProgressBar progressBar;
	private ActionButton actionButton;

	public ProgressPanel()
	{
		this(0, 0);
	}
	
	public ProgressPanel(int minimum, int maximum)
	{	
		settings = Settings.getInstance(); 
		setLayout(new BorderLayout());
		JPanel north = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 15));
		messagePanel = new LocalizedLabel();
		north.add(messagePanel);
		add(north, encodedStrings[3]);
		JPanel center = new JPanel(new FlowLayout(FlowLayout.CENTER));
		progressBar = new JProgressBar(minimum, maximum);
		center.add(progressBar);
		add(center, encodedStrings[1]);
		// action button
		JPanel south = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 15));
		actionButton = new ActionButton(settings.getString(encodedStrings[2]));
		south.add(actionButton);
		add(south, encodedStrings[0]);
	}
	
	public ActionButton getActionButton()
	{
		return actionButton;
	}
	
	public void setMessage(String s)
	{
		messagePanel.setLocalizedText(s);
	}
	
	public void setFormattedMessage(String s, Object[] parameters)
	{
		messagePanel.setFormattedText(s, parameters);
	}
	
	public int getProgressMaximum()
	{
		return progressBar.getMaximum();
	}
	
	public void setProgressMaximum(int n)
	{
		progressBar.setMaximum(n);
	}
	
	public void setProgressValue(int n)
	{
		progressBar.setValue(n);
		// the action button is enabled only while progress is below the maximum
		actionButton.setEnabled(n<progressBar.getMaximum());
	}
	
	public void setProgressIndeterminate(boolean b)
	{
		progressBar.setIndeterminate(b);
	}

	/* scrambled string constants, unscrambled when the class is loaded */
	private final static String[] encodedStrings;

	static
	{
		String[] strings = new String[4];
		int count = unscramble("", 5, 46, strings, 0);
		unscramble("", 13, 1, strings, count);
		encodedStrings = strings;
	}
	
	/**
	 * unscramble a run of chunks into strings; each chunk after the first is preceded by its length.
	 * returns the number of strings stored so far.
	 */
	private static int unscramble(String data, int firstLength, int key, String[] strings, int count)
	{
		int length = firstLength;
		int pos = 0;
		while (true)
		{
			char[] chars = data.substring(pos, pos + length).toCharArray();
			int j = 0;
			do
			{
				chars[j] ^= (key ^ scrambleKey(j));
				j++;
			}
			while (j < chars.length);
			strings[count++] = new String(chars).intern();
			pos += length;
			if (pos >= data.length())
			{
				return count;
			}
			length = data.charAt(pos);
			pos++;
		}
	}
	
	private static int scrambleKey(int position)
	{
		switch (position % 7)
		{
			case 0: return 105;
			case 1: return 83;
			case 2: return 54;
			case 3: return 33;
			case 4: return 107;
			case 5: return 67;
			default: return 26;
		}
	}

}
