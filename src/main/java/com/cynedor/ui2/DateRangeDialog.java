/*
 * Shows a dialog that asks for a start date and an end date, with an instruction message above
 * them, and records which button closed it. The constructor builds the whole layout and registers
 * the dialog as listener on the inherited buttons. Callers then set the message, title and any
 * initial dates before calling setVisible(true), because the instruction labels are filled only at
 * that moment. Pressing OK runs validateInput, which rejects an empty date; on success it sets
 * hidden to true and hides the dialog, while the help button hides it with hidden false. All fixed
 * text comes from a table decoded once when the class loads.
 */
package com.cynedor.ui2;

import com.cynedor.ui.ButtonDialog;
import com.cynedor.ui.DateField;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.LocalizedLabel;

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

public class DateRangeDialog extends ButtonDialog implements ActionListener {

    /**
     * Holds three grid rows: the instruction panel, the start date row and the end date row. It is
     * added to the content pane at the end of the constructor.
     */
    private JPanel mainPanel;

    /**
     * Filled in setVisible: topLabel gets the raw message and bottomLabel a resource message
     * formatted with title as its only argument.
     */
    protected LocalizedLabel topLabel;
    protected LocalizedLabel bottomLabel;

    protected DateField startDateField;
    protected DateField endDateField;

    /**
     * Stored only here; setVisible(true) reads both, so a change made while the dialog is showing
     * reaches the labels only when it is shown again.
     */
    protected String title;
    protected String message;

    /**
     * Decoded text table, read at fixed indexes throughout the class and built once by the static
     * block below.
     */
    private static final String strings[];
    static {
        String as[] = new String[9];
        int n = 0;
        // The two blocks are decoded in order, and the index returned by the first call is where
        // the second starts writing, so their order must be kept.
        n = decode("", '\023', 73, as, n);
        decode("", '\r', 19, as, n);
        strings = as;
    }

    // Decodes one block of the string table into out, starting at index n;
    // returns the next free index.
    private static int decode(String blob, int firstLength, int key, String[] out, int n) {
        // Each pass reads one chunk of the current length and XORs every char with key combined
        // with a mask that cycles through seven values by position. It then interns the result and
        // stores it at out[n]. The char just after a chunk gives the next chunk's length; pos
        // starts at -1 so the first increment lands on 0, and each later increment steps over that
        // length char.
        int length = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            char chars[] = blob.substring(pos, pos + length).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 39;
                        break;
                    case 1:
                        mask = 43;
                        break;
                    case 2:
                        mask = 20;
                        break;
                    case 3:
                        mask = 121;
                        break;
                    case 4:
                        mask = 105;
                        break;
                    case 5:
                        mask = 113;
                        break;
                    default:
                        mask = 87;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);
            out[n++] = new String(chars).intern();
            pos += length;
            // Stops once the chunk reached the end of the blob, when there is no length char left
            // to read.
            if (pos >= blob.length())
                return n;
            length = blob.charAt(pos);
        }
    }

    public DateRangeDialog(MainFrame mainframe) {
        // The window title is table entry 7.
        super(mainframe, strings[7], true);
        // Outer grid: in row 0 the instruction panel spans every column; in rows 1 and 2 a label
        // sits in column 0 and a date field fills the rest of the row.
        GridBagLayout gridbaglayout = new GridBagLayout();
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        mainPanel = new JPanel(gridbaglayout);
        // Instructions panel
        JPanel instructionPanel = new JPanel();
        GridBagLayout gridbaglayout1 = new GridBagLayout();
        GridBagConstraints gridbagconstraints1 = new GridBagConstraints();
        instructionPanel.setLayout(gridbaglayout1);
        instructionPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        topLabel = new LocalizedLabel();
        topLabel.setHorizontalAlignment(SwingConstants.CENTER);
        topLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        bottomLabel = new LocalizedLabel();
        bottomLabel.setHorizontalAlignment(SwingConstants.CENTER);
        bottomLabel.setVerticalAlignment(SwingConstants.TOP);
        // One constraints object serves both labels because GridBagLayout.setConstraints stores a
        // copy. That is why every field is set again before each call.
        gridbagconstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridbagconstraints1.gridx = 0;
        gridbagconstraints1.gridy = 0;
        gridbagconstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridbagconstraints1.gridheight = 1;
        gridbagconstraints1.fill = GridBagConstraints.BOTH;
        gridbagconstraints1.weightx = 0.1D;
        gridbagconstraints1.weighty = 0.1D;
        gridbagconstraints1.insets = new Insets(0, 0, 0, 0);
        gridbaglayout1.setConstraints(topLabel, gridbagconstraints1);
        instructionPanel.add(topLabel);
        gridbagconstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridbagconstraints1.gridx = 0;
        gridbagconstraints1.gridy = 1;
        gridbagconstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridbagconstraints1.gridheight = 1;
        gridbagconstraints1.fill = GridBagConstraints.BOTH;
        gridbagconstraints1.weightx = 0.1D;
        gridbagconstraints1.weighty = 0.1D;
        gridbagconstraints1.insets = new Insets(0, 0, 0, 0);
        gridbaglayout1.setConstraints(bottomLabel, gridbagconstraints1);
        instructionPanel.add(bottomLabel);
        gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridbagconstraints.gridheight = 1;
        gridbagconstraints.fill = GridBagConstraints.BOTH;
        gridbagconstraints.weightx = 0.1D;
        gridbagconstraints.weighty = 0.1D;
        // The instruction panel gets non-zero weights while the date rows below keep weighty 0, so
        // extra height in a larger dialog goes to the instructions.
        gridbagconstraints.insets = new Insets(10, 10, 10, 10);
        gridbaglayout.setConstraints(instructionPanel, gridbagconstraints);
        mainPanel.add(instructionPanel);
        LocalizedLabel startLabel = new LocalizedLabel(strings[6]);
        gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 1;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        gridbagconstraints.fill = GridBagConstraints.VERTICAL;
        // Zero weightx keeps the label column at its preferred width, so the date field in column
        // 1 takes any extra width.
        gridbagconstraints.weightx = 0.0D;
        gridbagconstraints.weighty = 0.0D;
        gridbagconstraints.insets = new Insets(10, 10, 5, 10);
        gridbaglayout.setConstraints(startLabel, gridbagconstraints);
        mainPanel.add(startLabel);
        startDateField = new DateField(true);
        gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;
        gridbagconstraints.gridx = 1;
        gridbagconstraints.gridy = 1;
        gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridbagconstraints.gridheight = 1;
        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
        gridbagconstraints.weightx = 0.1D;
        gridbagconstraints.weighty = 0.0D;
        gridbagconstraints.insets = new Insets(10, 10, 5, 10);
        gridbaglayout.setConstraints(startDateField, gridbagconstraints);
        mainPanel.add(startDateField);
        LocalizedLabel endLabel = new LocalizedLabel(strings[8]);
        gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 2;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        gridbagconstraints.fill = GridBagConstraints.VERTICAL;
        gridbagconstraints.weightx = 0.0D;
        gridbagconstraints.weighty = 0.0D;
        gridbagconstraints.insets = new Insets(10, 10, 5, 10);
        gridbaglayout.setConstraints(endLabel, gridbagconstraints);
        mainPanel.add(endLabel);
        endDateField = new DateField(true);
        gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;
        gridbagconstraints.gridx = 1;
        gridbagconstraints.gridy = 2;
        gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridbagconstraints.gridheight = 1;
        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
        gridbagconstraints.weightx = 0.1D;
        gridbagconstraints.weighty = 0.0D;
        gridbagconstraints.insets = new Insets(10, 10, 5, 10);
        gridbaglayout.setConstraints(endDateField, gridbagconstraints);
        mainPanel.add(endDateField);
        getContentPane().add(mainPanel, strings[2]);
        // The dialog listens to all three inherited buttons, and actionPerformed decides what a
        // click does.
        okButton.addActionListener(this);
        helpButton.addActionListener(this);
        cancelButton.addActionListener(this);
        setSizeCentered(400, 300);
    }

    public void setTitle2(String str) {
        title = str;
    }

    public void setMessage(String str) {
        message = str;
    }

    public Date getStartDate() {
        return startDateField.getDate();
    }

    public void setStartDate(Date date) {
        startDateField.setDate(date);
    }

    public Date getEndDate() {
        return endDateField.getDate();
    }

    public void setEndDate(Date date) {
        endDateField.setDate(date);
    }

    public void focusOkButton() {
        okButton.requestFocus();
    }

    // Showing the dialog fills the instruction labels from the message and title.
    @Override
    public void setVisible(boolean b) {
        // The labels are filled before the inherited setVisible runs, so they show the current
        // message and title when the window appears.
        if (b) {
            Object args[] = new Object[1];
            args[0] = title;
            topLabel.setText(message);
            bottomLabel.setText(resources.formatMessage(strings[3], args));
            new DialogShower(this).start();
        }
        super.setVisible(b);
    }

    public boolean validateInput() {
        // The start date is checked first. If both dates are empty, only the start error is
        // reported and focus goes to the start field; any failure returns false.
        if (startDateField.getDate() == null) {
            Dialogs.reportError(this, null, resources.getString(strings[1]), resources.getString(strings[5]));
            startDateField.requestFocus();
            return false;
        }
        if (endDateField.getDate() == null) {
            Dialogs.reportError(this, null, resources.getString(strings[0]), resources.getString(strings[4]));
            endDateField.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    // implements ActionListener
    @Override
    public void actionPerformed(ActionEvent e) {
        Component c = (Component) e.getSource();
        // A failed validation returns before hidden is set, leaving the dialog open with focus on
        // the empty field.
        if (c == okButton) {
            if (!validateInput())
                return;
            // hidden true marks an accepted OK, and the help branch below sets it false, so the
            // two ways of closing leave different values behind.
            hidden = true;
            setVisible(false);
        }
        if (c == helpButton) {
            hidden = false;
            setVisible(false);
        }
    }

}
