package com.cynedor.lookup;

import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;
import com.cynedor.help.HelpManager;
import com.cynedor.ui.ButtonDialog;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.MainWindow;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The Connection Dialog. Edits a host name and port number, which are stored in the settings when
 * the dialog is accepted.
 */
public class ConnectionDialog extends ButtonDialog implements ActionListener, DocumentListener {
    /**
     * The connection panel.
     */
    private JPanel panel9;

    /**
     * The host name field.
     */
    private ContextTextField hostField;

    /**
     * The port number field.
     */
    private ContextTextField portField;

    private static final String[] labels7;

    /**
     * Construct a connection dialog.
     * 
     * @param owner the owning frame.
     * @param host the current host name.
     * @param port the current port number.
     */
    public ConnectionDialog(MainWindow owner, String host, String port) {
        super(owner, Settings.getInstance().getString(labels7[2]), true);
        setSizeCentered(400, 250);
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        this.panel9 = new JPanel(layout);
        int r = 0;
        int c = 0;
        LocalizedLabel label = new LocalizedLabel(labels7[8]);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridx = c;
        gbc.gridy = r;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 0.0D;
        gbc.weighty = 0.0D;
        gbc.insets = new Insets(10, 10, 2, 10);
        layout.setConstraints(label, gbc);
        this.panel9.add(label);
        c++;
        this.hostField = new ContextTextField(host, 20);
        this.hostField.getDocument().addDocumentListener(this);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridx = c;
        gbc.gridy = r;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0.1D;
        gbc.weighty = 0.0D;
        gbc.insets = new Insets(10, 10, 2, 10);
        layout.setConstraints(this.hostField, gbc);
        this.panel9.add(this.hostField);
        r++;
        c = 0;
        label = new LocalizedLabel(labels7[7]);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridx = c;
        gbc.gridy = r;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 0.0D;
        gbc.weighty = 0.0D;
        gbc.insets = new Insets(2, 10, 2, 10);
        layout.setConstraints(label, gbc);
        this.panel9.add(label);
        c++;
        this.portField = new ContextTextField(port, 5, 5);
        this.portField.setInputMode(1);
        this.portField.getDocument().addDocumentListener(this);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridx = c;
        gbc.gridy = r;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0.1D;
        gbc.weighty = 0.0D;
        gbc.insets = new Insets(2, 10, 2, 10);
        layout.setConstraints(this.portField, gbc);
        this.panel9.add(this.portField);
        r++;
        c = 0;
        label = new LocalizedLabel();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridx = c;
        gbc.gridy = r;
        gbc.gridwidth = 1;
        gbc.gridheight = 0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 0.0D;
        gbc.weighty = 0.1D;
        gbc.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(label, gbc);
        this.panel9.add(label);
        getContentPane().add(this.panel9, labels7[12]);

        // Load host name
        String savedHost = resources.getString(labels7[13]);
        if (StringUtil.isBlank(savedHost))
            savedHost = resources.getString(labels7[1]);
        this.hostField.setText(savedHost);

        // Load port number
        String savedPort = resources.getString(labels7[14]);
        if (StringUtil.isBlank(savedPort))
            savedPort = resources.getString(labels7[6]);
        if (!StringUtil.isBlank(savedPort)) {
            this.portField.setText(savedPort);
        } else {
            this.portField.setText(labels7[10]);
        }
        updateOkState();
        this.okButton.addActionListener(this);
        this.helpButton.addActionListener(this);
        this.cancelButton.addActionListener(this);
    }

    /**
     * Display or hide the dialog. Focus is delayed so that focus is always set correctly.
     * 
     * @param show if <code>true</code> show the dialog.
     */
    @Override
    public void setVisible(boolean show) {

        // Delay focus so that correct focus gain is always issued
        if (show)
            new DelayedFocusTask(this).start();
        super.setVisible(show);
    }

    /**
     * Get the current host.
     * 
     * @return the host name.
     */
    public String getHost() {
        return this.hostField.getText();
    }

    /**
     * Get the current port.
     * 
     * @return the port number.
     */
    public String getPort() {
        return this.portField.getText();
    }

    /**
     * Validate the entries in this dialog, reporting the first problem found.
     * 
     * @return true if the dialog is valid.
     */
    public boolean validateInput() {
        if (StringUtil.isBlank(this.hostField.getText())) {
            Dialogs.reportError(owner, null, resources.getString(labels7[15]), resources.getString(labels7[9]));
            return false;
        }
        boolean isValid = true;
        String port = this.portField.getText();
        if (StringUtil.isBlank(port)) {
            isValid = false;
        } else {
            try {
                int value = Integer.parseInt(port);
                if (value < 0 || value > 65535)
                    isValid = false;
            } catch (NumberFormatException e) {
                isValid = false;
            }
        }
        if (!isValid) {
            Dialogs.reportError(this, null, resources.getString(labels7[5]), resources.getString(labels7[11]));
            return false;
        }
        return true;
    }

    /**
     * Handle button input
     */
    public void actionPerformed(ActionEvent e) {
        Component source = (Component) e.getSource();
        if (source == this.okButton) {
            if (!validateInput())
                return;
            this.hidden = true;
            resources.setString(labels7[3], this.hostField.getText());
            resources.setString(labels7[0], this.portField.getText());
            dispose();
        } else if (source == this.helpButton) {
            dispose();
        } else if (source == this.cancelButton) {

            // Display help on this dialog
            HelpManager.launchViewTopic(this, labels7[4]);
        }
    }

    /**
     * Handle a change update in the document.
     * 
     * @param e handle a change update.
     */
    public void changedUpdate(DocumentEvent e) {
        updateOkState();
    }

    /**
     * Handle an insertion.
     * 
     * @param e the insertion event.
     */
    public void insertUpdate(DocumentEvent e) {
        updateOkState();
    }

    /**
     * Handle a removal.
     * 
     * @param e the removal event.
     */
    public void removeUpdate(DocumentEvent e) {
        updateOkState();
    }

    /**
     * Update the okay state.
     */
    private void updateOkState() {
        boolean isEnabled = true;
        if (StringUtil.isBlank(this.hostField.getText())) {
            isEnabled = false;
        }
        if (StringUtil.isBlank(this.portField.getText())) {
            isEnabled = false;
        }
        this.okButton.setEnabled(isEnabled);
    }

    /**
     * Get the host name field of a dialog.
     * 
     * @param dialog the dialog.
     * @return the host name field.
     */
    static ContextTextField getHostField(ConnectionDialog dialog) {
        return dialog.hostField;
    }

    static {
        // Decode the packed label strings
        String[] decoded = new String[16];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char c = '\021';
        int key = 58;
        boolean lastPart = false;
        int j = -1;
        while (true) {
            String s = packed.substring(++j, c + j);
            char ac[] = s.toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 59;
                        break;
                    case 1:
                        mask = 68;
                        break;
                    case 2:
                        mask = 73;
                        break;
                    case 3:
                        mask = 102;
                        break;
                    case 4:
                        mask = 28;
                        break;
                    case 5:
                        mask = 91;
                        break;
                    default:
                        mask = 84;
                        break;
                }
                ac[k] = (char) (ac[k] ^ (key ^ mask));
                k++;
            } while (k < ac.length);

            decoded[count++] = (new String(ac)).intern();
            j += c;
            if (j < packedLength) {
                c = packed.charAt(j);
            } else if (!lastPart) {
                packed = "";
                packedLength = packed.length();
                c = '\021';
                key = 114;
                j = -1;
                lastPart = true;
            } else {
                break;
            }
        }
        labels7 = decoded;
    }
}
