/*
 * Shows one tip at a time from resources in a fixed-size modal dialog with a remember checkbox and
 * Next and Close buttons. buildLayout places an icon column, a title, two divider lines and the
 * tip label in one GridBagLayout panel and the checkbox and buttons in a second, then shows the
 * first tip. showNextTip reads the tip count and the last shown index from resources, steps the
 * index round and stores the new one. actionPerformed sends Next to showNextTip and makes Close
 * store the checkbox state and dispose.
 */
package com.cynedor.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Dialog that shows a tip of the day.
 */
public class TipOfTheDayDialog extends BaseDialog implements ActionListener {

    /**
     * Both buttons are matched by identity in actionPerformed.
     */
    protected ActionButton nextButton;
    protected ActionButton closeButton;
    /**
     * Read only when Close is pressed.
     */
    protected LocalizedCheckBox rememberBox;
    /**
     * Its text is replaced on each showNextTip call that finds at least one tip.
     */
    protected LocalizedLabel tipLabel;

    /**
     * The title comes from the labels table; buildLayout also shows the first tip and fixes the
     * size.
     */
    public TipOfTheDayDialog(MainWindow frame) {
        super(frame, labels[9], true);
        buildLayout(); // via GridBagLayout
    }

    /**
     * One constraints object is reused for every cell, so each section resets every field it
     * needs; GridBagLayout.setConstraints copies it, so later changes don't move placed
     * components.
     */
    private void buildLayout() {

        // Main panel laid out with GridBagLayout
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        JPanel panel = new JPanel(layout);
        // Grid cursor: x is the column, y the row of the next cell.
        int x = 0, y = 0;

        // Icon
        LocalizedLabel icon = new LocalizedLabel(resources.getIcon(labels[7]));
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        // A REMAINDER height lets the icon fill column 0 down all rows, which is why the other
        // cells set x back to 1.
        constraints.gridheight = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.insets = new Insets(5, 5, 0, 0); // top, left, bottom, right
        layout.setConstraints(icon, constraints);
        panel.add(icon);
        x++;

        // Title
        LocalizedLabel title = new LocalizedLabel(labels[14]);
        title.setIcon(resources.getIcon(labels[11]));
        title.setFont(title.getFont().deriveFont(Font.BOLD, 24.0f));
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.insets = new Insets(5, 10, 0, 10); // top, left, bottom, right
        layout.setConstraints(title, constraints);
        panel.add(title);
        y++;

        // Title divider
        x = 1;
        // An empty label with a line border, stretched across, draws a thin rule under the title.
        LocalizedLabel divider = new LocalizedLabel();
        divider.setBorder(BorderFactory.createLineBorder(new Color(169, 195, 221)));
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.1;
        constraints.weighty = 0;
        constraints.insets = new Insets(3, 10, 0, 10); // top, left, bottom, right
        layout.setConstraints(divider, constraints);
        panel.add(divider);
        y++;

        // Tip label
        x = 1;
        tipLabel = new LocalizedLabel();
        tipLabel.setForeground(Color.darkGray);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 0.1;
        // The tip label and the expander below both have weighty 0.1, so spare height is split
        // evenly between their rows.
        constraints.weighty = 0.1;
        constraints.insets = new Insets(10, 15, 3, 15); // top, left, bottom, right
        layout.setConstraints(tipLabel, constraints);
        panel.add(tipLabel);
        y++;

        // Expander
        x = 1;
        // An empty, vertically filled cell that takes its share of spare height, keeping the
        // bottom rule away from the tip text.
        LocalizedLabel expander = new LocalizedLabel();
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.weightx = 0;
        constraints.weighty = 0.1;
        constraints.insets = new Insets(0, 0, 0, 0); // top, left, bottom, right
        layout.setConstraints(expander, constraints);
        panel.add(expander);
        y++;

        // Bottom divider
        x = 1;
        divider = new LocalizedLabel();
        divider.setBorder(BorderFactory.createLineBorder(new Color(169, 195, 221)));
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.1;
        constraints.weighty = 0;
        constraints.insets = new Insets(3, 10, 0, 10); // top, left, bottom, right
        layout.setConstraints(divider, constraints);
        panel.add(divider);
        getContentPane().add(panel, labels[5]);

        // Options panel
        x = 0;
        y = 0;
        GridBagLayout optionsLayout = new GridBagLayout();
        GridBagConstraints options = new GridBagConstraints();
        JPanel optionsPanel = new JPanel(optionsLayout);

        // Remember checkbox
        rememberBox = new LocalizedCheckBox(labels[12], resources.getBoolean(labels[4], true));
        options.anchor = GridBagConstraints.WEST;
        options.gridx = x;
        options.gridy = y;
        options.gridwidth = 1;
        options.gridheight = 1;
        options.fill = GridBagConstraints.NONE;
        options.weightx = 0;
        options.weighty = 0;
        options.insets = new Insets(5, 0, 0, 0); // top, left, bottom, right
        optionsLayout.setConstraints(rememberBox, options);
        optionsPanel.add(rememberBox);
        x++;

        // Options expander
        LocalizedLabel optionExpander = new LocalizedLabel();
        options.anchor = GridBagConstraints.EAST;
        options.gridx = x;
        options.gridy = y;
        options.gridwidth = 1;
        options.gridheight = 1;
        options.fill = GridBagConstraints.HORIZONTAL;
        // The only cell with horizontal weight, so it takes all spare width and pushes both
        // buttons to the right edge.
        options.weightx = 0.1;
        options.weighty = 0;
        options.insets = new Insets(0, 0, 0, 0); // top, left, bottom, right
        optionsLayout.setConstraints(optionExpander, options);
        optionsPanel.add(optionExpander);
        x++;

        // Next button
        nextButton = new ActionButton(labels[8]);
        // Alt+N and Alt+C select the buttons from the keyboard.
        nextButton.setMnemonic('N');
        nextButton.addActionListener(this);
        options.anchor = GridBagConstraints.EAST;
        options.gridx = x;
        options.gridy = y;
        options.gridwidth = 1;
        options.gridheight = 1;
        options.fill = GridBagConstraints.NONE;
        options.weightx = 0;
        options.weighty = 0;
        options.insets = new Insets(5, 0, 5, 5); // top, left, bottom, right
        optionsLayout.setConstraints(nextButton, options);
        optionsPanel.add(nextButton);
        x++;

        // Close button
        closeButton = new ActionButton(labels[6]);
        closeButton.setMnemonic('C');
        // Together with setDefaultButton below, this lets Enter press Close.
        closeButton.setDefaultCapable(true);
        closeButton.addActionListener(this);
        options.anchor = GridBagConstraints.EAST;
        options.gridx = x;
        options.gridy = y;
        options.gridwidth = 1;
        options.gridheight = 1;
        options.fill = GridBagConstraints.NONE;
        options.weightx = 0;
        options.weighty = 0;
        options.insets = new Insets(5, 0, 5, 10); // top, left, bottom, right
        optionsLayout.setConstraints(closeButton, options);
        optionsPanel.add(closeButton);
        getContentPane().add(optionsPanel, labels[0]);

        // Handle Escape
        ButtonClickForwarder fw = new ButtonClickForwarder(this);
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Escape work wherever focus is inside the
        // dialog.
        getRootPane().registerKeyboardAction(fw,
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        // Show first tip
        showNextTip();

        // Fixed dialog size
        setSizeCentered(525, 400);
        // Focus and the default button are set once the layout and size are in place.
        closeButton.requestFocus();
        getRootPane().setDefaultButton(closeButton);
    }

    /**
     * Worked example: with 5 tips and a stored last index of 2 it shows tip 3; with a stored 5 it
     * wraps to 1. The message key is a prefix plus the index, with null as the fallback text.
     */
    protected void showNextTip() {
        int numberOfTips = resources.getInt(labels[10], 0);
        // A missing or zero count returns early and leaves the label and stored index as they are.
        if (numberOfTips < 1) return;
        int lastTip = resources.getInt(labels[1], 0);
        lastTip++;
        if (lastTip > numberOfTips) {
            lastTip = 1;
        }
        String message = resources.getString(labels[13] + lastTip, null);
        tipLabel.setText(message);
        // The new index is stored so the next call, or the next dialog, continues from it.
        resources.setInt(labels[3], lastTip);
    }

    /**
     * Events are routed by source component, not by action command.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Component source = (Component) e.getSource();
        if (source == closeButton) {
            // Only this branch stores the checkbox state before the dialog is disposed.
            resources.setBoolean(labels[2], rememberBox.isSelected());
            dispose();
        } else if (source == nextButton) {
            showNextTip();
        }
    }

    /**
     * Strings used above as resource keys, button and checkbox labels, layout constraints and the
     * title, filled once by the static block.
     */
    private static final String[] labels;


    static {
        // Same scheme as the other dialogs: each chunk's chars are XORed with key ^ mask, the mask
        // chosen by index mod 7, and the char after a chunk gives the next length.
        String[] labelsValues = new String[15];
        int labelsIndex = 0;
        String varString = "";
        int varLength = varString.length();
        int partLength = 5;
        int position = -1;
        int key = 104;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = varString.substring(position, position + partLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 88;
                        break;
                    case 1:
                        mask = 25;
                        break;
                    case 2:
                        mask = 84;
                        break;
                    case 3:
                        mask = 122;
                        break;
                    case 4:
                        mask = 93;
                        break;
                    case 5:
                        mask = 52;
                        break;
                    default:
                        mask = 19;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            labelsValues[labelsIndex++] = new String(chars).intern();
            position += partLength;
            if (position < varLength) {
                partLength = varString.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            // Continue with the second encoded block
            varString = "";
            varLength = varString.length();
            // The second block has its own first length and key; lastPart stops the loop once it
            // is used up.
            partLength = 12;
            position = -1;
            key = 79;
            lastPart = true;
        }
        labels = labelsValues;
    }

}
