package com.cynedor.ui2;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import com.cynedor.help.HelpManager;
import com.cynedor.ui.ActionButton;
import com.cynedor.ui.ButtonDialog;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.MainWindow;
import com.cynedor.ui.ProgressPanel;
import com.cynedor.ui.TextArea;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.Settings;

/**
 * Modal Dialog that runs a background process.
 */

public class ProcessDialog extends ButtonDialog implements ActionListener
{
	private JPanel panel6;
	protected ProgressPanel toolbar;
	protected TextArea outputArea;
	protected LocalizedLabel messageLabel;
	protected int mode;
	private CancellableTask worker;
	private Process process;
	private boolean running;
	protected String[] arguments;
	protected String commandLine;
	protected int count;
	protected ActionButton actionButton;

	public ProcessDialog(MainWindow owner, String title, String arg[])
	{
		super(owner, title, true);
		this.arguments = arg;
		this.mode = 0;
		initComponents();
	}

	public ProcessDialog(MainWindow owner, String title, String arg[], int mode)
	{
		super(owner, title, true);
		this.arguments = arg;
		this.mode = mode;
		initComponents();
	}

	private void initComponents()
	{

		setSizeCentered(400, 400);

		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();

		panel6 = new JPanel(layout);

		// first row ================================

		constraints.gridx = 0;
		constraints.gridy = 0;

		toolbar = new ProgressPanel(0, 1);

		toolbar.setMessage(labels5[8]);
		toolbar.setProgressIndeterminate(true);

		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0.1;
		constraints.weighty = 0.0;
		constraints.insets = new Insets(0, 10, 5, 10);
		layout.setConstraints(toolbar, constraints);
		panel6.add(toolbar, constraints);

		// Second Row ============================

		constraints.gridx = 0;
		constraints.gridy = 1;

		outputArea = new TextArea(4, 20);
		outputArea.setBorder(BorderFactory.createLineBorder(Color.darkGray));
		outputArea.setEditable(false);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.insets = new Insets(20, 10, 5, 10);
		layout.setConstraints(outputArea, constraints);
		panel6.add(outputArea, constraints);

		// Third Row ============================

		constraints.gridx = 0;
		constraints.gridy = 2;

		LocalizedLabel l = new LocalizedLabel(labels5[6]);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.VERTICAL;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.insets = new Insets(5, 10, 5, 10);
		layout.setConstraints(l, constraints);
		panel6.add(l);
		constraints.gridx++;

		this.messageLabel = new LocalizedLabel(labels5[13]);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridheight = 1;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.insets = new Insets(5, 10, 5, 10);
		layout.setConstraints(this.messageLabel, constraints);
		panel6.add(this.messageLabel);

		// Last Row ==============================

		constraints.gridx = 0;
		constraints.gridy++;

		LocalizedLabel spacer = new LocalizedLabel();
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.VERTICAL;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 0.0;
		constraints.weighty = 0.1;
		constraints.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(spacer, constraints);
		panel6.add(spacer);

		getContentPane().add(panel6, labels5[2]);

		okButton.setActionCommand(labels5[10]);
		okButton.addActionListener(this);

		helpButton.setActionCommand(labels5[7]);
		helpButton.addActionListener(this);

		cancelButton.setActionCommand(labels5[15]);
		cancelButton.addActionListener(this);

		actionButton = toolbar.getActionButton();
		actionButton.setTextKey(labels5[4]);
		actionButton.setActionCommand(labels5[11]);
		actionButton.addActionListener(this);

		startWorker();

	}

	private void startWorker()
	{

		worker = new DetailLoader(this);
		worker.start();
	}

	@Override
	public void actionPerformed(ActionEvent ae)
	{
		Settings[] flags = AppContext.getSettingsArray();
		String command = ae.getActionCommand();

		if( command.equals( labels5[5]))
		{
			if( running)
			{
				Dialogs.reportError( this, null, resources.getString( labels5[14]), resources.getString( labels5[3]));
				return;
			}
			else
			{
				this.dispose();
                if( flags == null) return;
			}
		}

		if( command.equals( labels5[0]))
		{
			if( running)
			{
				if( process != null) process.destroy();
			}
			this.dispose();
            if( flags == null) return;
		}

		if( command.equals( labels5[9]))
		{
			if( running == false) return;
			this.process.destroy();
            if( flags == null) return;
		}

		if( command.equals( labels5[1]) == true)
		{
			HelpManager.launchViewTopic( this, labels5[12]);
		}

	}

    static boolean setRunning(ProcessDialog dialog, boolean running) {
        return dialog.running = running;
    }

    static Settings sessionState()
    {
        return resources;
    }

    static Process setProcess(ProcessDialog dialog, Process process) {
        return dialog.process = process;
    }

    static Process getProcess(ProcessDialog dialog) {
        return dialog.process;
    }

    static Settings sessionOwner() {
        return resources;
    }

    static Settings sessionRoot() {
        return resources;
    }

    private static final String labels5[];
    static  {
        String[] decoded = new String[16];
        int next = 0;
        String source = "";
        int sourceLength = source.length();
        int segmentLength = '\u0006';
        int position = -1;
        boolean secondPart = false;
        while( true)
        {
            int key = secondPart ? 82 : 47;
            position++;
            char[] chars = source.substring( position, position + segmentLength).toCharArray();
            int index = 0;
            // every segment is decoded at least once
            do
            {
                int mask;
                switch( index % 7)
                {
                    case 0:
                        mask = 60;
                        break;
                    case 1:
                        mask = 62;
                        break;
                    case 2:
                        mask = 59;
                        break;
                    case 3:
                        mask = 16;
                        break;
                    case 4:
                        mask = 1;
                        break;
                    case 5:
                        mask = 76;
                        break;
                    default:
                        mask = 76;
                        break;
                }
                chars[ index] = (char) (chars[ index] ^ (key ^ mask));
                index++;
            } while( index < chars.length);
            decoded[ next++] = new String( chars).intern();
            position += segmentLength;
            if( position < sourceLength)
            {
                segmentLength = source.charAt( position);
                continue;
            }
            if( secondPart) break;
            source = "";
            sourceLength = source.length();
            segmentLength = '\f';
            position = -1;
            secondPart = true;
        }
        labels5 = decoded;
    }
}
