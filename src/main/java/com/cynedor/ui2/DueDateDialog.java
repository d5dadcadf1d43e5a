/*
 * Builds a dialog for picking a start and an end date: a message row sits above two date fields,
 * all placed on a GridBagLayout panel. The end date starts at today plus a day count read from the
 * resources, and an extra button resets it to today plus a second configured day count. Every
 * button press goes through actionPerformed, which checks both dates before OK hides the dialog;
 * callers then read the result through getStartDate and getEndDate. Showing the dialog also starts
 * a DelayedRefreshTask on it.
 */
package com.cynedor.ui2;

import com.cynedor.help.HelpManager;
import com.cynedor.ui.ActionButton;
import com.cynedor.ui.ButtonDialog;
import com.cynedor.ui.DateField;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.MainWindow;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

/**
 * A dialog for displaying and editing a start and end date.
 *
 */
public class DueDateDialog extends ButtonDialog implements ActionListener {
    private JPanel panel4;
    protected LocalizedLabel messageLabel;
    protected DateField startDate;
    protected DateField endDate;
    private ActionButton extendButton;
    /**
     * Filled once by the static block below; the entries serve as labels, resource keys, a format
     * pattern, a help topic and a layout constraint, each picked by index.
     */
    private static final String[] STRINGS;

    static {
        // decode the string table
        int[] mask = {83, 58, 5, 50, 105, 21, 6};
        String[] decoded = new String[13];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int partLength = 15;
        int position = -1;
        int key = 125;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                chars[index] ^= key ^ mask[index % 7];
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // position already points just past the part, so the length char is read here and the
            // position++ at the top of the next pass skips over it.
            if ((position += partLength) < encodedLength) {
                partLength = encoded.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            partLength = 13;
            position = -1;
            key = 5;
            lastPart = true;
        }
        STRINGS = decoded;
    }

    /**
     * Construct
     * @param owner the owner window
     */
    public DueDateDialog(MainWindow owner) {
        super(owner, STRINGS[11], true);
        // construct the date fields
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constaints = new GridBagConstraints();
        panel4 = new JPanel(layout);
        panel4.setBorder(BorderFactory.createEmptyBorder(10, 0, 15, 0));
        // construct the message label
        messageLabel = new LocalizedLabel();
        messageLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        constaints.anchor = GridBagConstraints.NORTHWEST;
        constaints.gridx = 0;
        constaints.gridy = 0;
        // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the message label spans the whole
        // first row.
        constaints.gridwidth = 0;
        constaints.gridheight = 1;
        constaints.fill = GridBagConstraints.HORIZONTAL;
        constaints.weightx = 0.1;
        constaints.weighty = 0;
        constaints.insets = new Insets(10, 10, 5, 10);
        layout.setConstraints(messageLabel, constaints);
        panel4.add(messageLabel);
        // construct the start date label
        LocalizedLabel label = new LocalizedLabel(STRINGS[0]);
        constaints.anchor = GridBagConstraints.NORTHWEST;
        constaints.gridx = 0;
        constaints.gridy = 1;
        constaints.gridwidth = 1;
        constaints.gridheight = 1;
        // The label column keeps weightx 0, so all spare width goes to the field column, which has
        // weightx 0.1.
        constaints.fill = GridBagConstraints.VERTICAL;
        constaints.weightx = 0;
        constaints.weighty = 0;
        constaints.insets = new Insets(10, 10, 5, 10);
        layout.setConstraints(label, constaints);
        panel4.add(label);
        // construct the start date field
        startDate = new DateField(true);

        constaints.anchor = GridBagConstraints.NORTHWEST;
        constaints.gridx = 1;
        constaints.gridy = 1;
        constaints.gridwidth = 0;
        constaints.gridheight = 1;
        constaints.fill = GridBagConstraints.HORIZONTAL;
        constaints.weightx = 0.1;
        constaints.weighty = 0;
        constaints.insets = new Insets(10, 10, 5, 10);
        layout.setConstraints(startDate, constaints);
        panel4.add(startDate);
        // construct the end date label
        label = new LocalizedLabel(STRINGS[6]);
        constaints.anchor = GridBagConstraints.NORTHWEST;
        constaints.gridx = 0;
        constaints.gridy = 2;
        constaints.gridwidth = 1;
        constaints.gridheight = 1;
        constaints.fill = GridBagConstraints.VERTICAL;
        constaints.weightx = 0;
        constaints.weighty = 0;
        constaints.insets = new Insets(10, 10, 5, 10);
        layout.setConstraints(label, constaints);
        panel4.add(label);
        endDate = new DateField(true);
        // default end date
        java.util.Date end = new java.util.Date();
        // The 24L makes the product a long, so large day counts cannot overflow int; for example,
        // 7 days adds 7 * 86,400,000 = 604,800,000 ms to the current time.
        end = new java.util.Date(end.getTime() + (resources.getInt(STRINGS[2]) * 24L * 60 * 60 * 1000));
        endDate.setDate(end);
        constaints.anchor = GridBagConstraints.NORTHWEST;
        constaints.gridx = 1;
        constaints.gridy = 2;
        constaints.gridwidth = 0;
        constaints.gridheight = 1;
        constaints.fill = GridBagConstraints.HORIZONTAL;
        constaints.weightx = 0.1;
        constaints.weighty = 0;
        constaints.insets = new Insets(10, 10, 5, 10);
        layout.setConstraints(endDate, constaints);
        panel4.add(endDate);
        // add a filler label at the bottom
        LocalizedLabel filler = new LocalizedLabel();
        constaints.anchor = GridBagConstraints.NORTHWEST;
        constaints.gridx = 0;
        constaints.gridy = 3;
        constaints.gridwidth = 1;
        constaints.gridheight = 1;
        constaints.fill = GridBagConstraints.VERTICAL;
        constaints.weightx = 0;
        // The filler's weighty of 0.1 takes up any extra height, so the rows above stay pinned to
        // the top when the dialog grows.
        constaints.weighty = 0.1;
        constaints.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(filler, constaints);
        panel4.add(filler);
        // add the panel to the dialog
        getContentPane().add(panel4, STRINGS[7]);
        // listen to the buttons
        okButton.addActionListener(this);
        extendButton = addButton(STRINGS[1]);
        extendButton.addActionListener(this);
        helpButton.addActionListener(this);
        cancelButton.addActionListener(this);
        // Sized to 400 by 300 pixels.
        setSizeCentered(400, 300);
    }
    /**
     * Show a message at the top of the panel
     * @param message the message
     */
    public void showMessage(String message) {
        // The given text becomes the single argument of a format pattern from the resources, so
        // the label shows it inside that pattern rather than on its own.
        messageLabel.setText(resources.formatMessage(STRINGS[10], new Object[]{message}));
    }
    /**
     * Focus the end date text box so the user can edit it
     */
    public void focusEndDate() {
        // Selecting first means typing replaces the current date text once the field has focus.
        endDate.selectAll();
        endDate.requestFocus();
    }
    /* (non-Javadoc)
     * @see java.awt.Component#setVisible(boolean)
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // A refresh task starts only when the dialog is shown; hiding it starts nothing, and
            // the task starts before the superclass call.
            new DelayedRefreshTask(this).start();
        }
        super.setVisible(visible);
    }
    /**
     * Get the start date
     * @return the start date
     */
    public Date getStartDate() {
        return startDate.getDate();
    }
    /**
     * Get the end date
     * @return the end date
     */
    public Date getEndDate() {
        return endDate.getDate();
    }
    /**
     * Validate date
     * @return true if valid
     */
    public boolean validateDates() {
        // The start date is checked first, so at most one error is reported per call, and focus
        // goes to the first field whose date is null.
        if (startDate.getDate() == null) {
            Dialogs.reportError(this, null, resources.getString(STRINGS[12]),
                resources.getString(STRINGS[5]));
            startDate.requestFocus();
            return false;
        }
        if (endDate.getDate() == null) {
            Dialogs.reportError(this, null, resources.getString(STRINGS[8]),
                resources.getString(STRINGS[3]));
            endDate.requestFocus();
            return false;
        }
        return true;
    }
    /**
     * Handle button presses.
     * @param e the event
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The cast relies on every registered source being a button component.
        Component button = (Component) e.getSource();
        if (button == okButton) {
            // If either date is missing, the dialog stays open and the error from validateDates is
            // left on screen.
            if (!validateDates()) {
                return;
            }
            setVisible(false);
        }
        if (button == extendButton) {
            java.util.Date end = new java.util.Date();
            // This uses the second day-count key with the same millisecond arithmetic as the
            // constructor's default end date.
            end = new java.util.Date(end.getTime() + (resources.getInt(STRINGS[9]) * 24L * 60 * 60 * 1000));
            endDate.setDate(end);
        }
        if (button == helpButton) {
            // This branch sets the start to now and the end to now plus the default day count,
            // then hides the dialog.
            java.util.Date start = new java.util.Date();
            startDate.setDate(start);
            java.util.Date end = new java.util.Date(start.getTime() + (resources.getInt(STRINGS[2]) * 24L * 60 * 60 * 1000));
            endDate.setDate(end);
            setVisible(false);
        }
        if (button == cancelButton) {
            // The cancel button's branch opens a help topic named in the table and leaves the
            // dialog visible.
            HelpManager.launchViewTopic(this, STRINGS[4]);
        }
    }
}
