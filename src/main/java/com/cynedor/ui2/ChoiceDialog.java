package com.cynedor.ui2;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.cynedor.ui.ActionButton;
import com.cynedor.ui.BaseDialog;
import com.cynedor.ui.LocalizedCheckBox;

/**
 * Asks what to do with an entry that could not be checked (a file that
 * doesn't exist, an address that can't be read): take it anyway, skip it
 * (when several entries are asked about), or cancel. A check box lets the
 * user give the same answer to the entries that follow.
 */
public class ChoiceDialog extends BaseDialog implements ActionListener {
    /** Take the entry anyway. */
    public static final int ACCEPT = 0;
    /** Leave this entry out and go on. */
    public static final int SKIP = 1;
    /** Leave the entry out (for one entry) or stop (for a list). */
    public static final int CANCEL = 2;

    /** Buttons for one entry: take it or not. */
    public static final int CONFIRM_STYLE = 1;
    /** Buttons for an entry of a list: take it, skip it, or stop. */
    public static final int LIST_STYLE = 2;

    private final ActionButton acceptButton = new ActionButton("Yes");
    private final ActionButton skipButton = new ActionButton("No");
    private final ActionButton cancelButton = new ActionButton("Cancel");
    private final LocalizedCheckBox rememberBox;
    private int choice = CANCEL;

    /** A dialog for an entry of a list. */
    public ChoiceDialog(BaseDialog owner, String title, String message) {
        this(owner, title, message, LIST_STYLE);
    }

    /**
     * @param style CONFIRM_STYLE (yes, cancel) or LIST_STYLE (yes, no, cancel)
     */
    public ChoiceDialog(BaseDialog owner, String title, String message, int style) {
        super(owner, title, true);
        rememberBox = new LocalizedCheckBox(style == LIST_STYLE ? "Do the same for the others" : "Don't ask again");
        JPanel center = new JPanel(new BorderLayout(0, 10));
        center.setBorder(BorderFactory.createEmptyBorder(15, 15, 5, 15));
        center.add(new JLabel(message), BorderLayout.CENTER);
        center.add(rememberBox, BorderLayout.SOUTH);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(acceptButton);
        if (style == LIST_STYLE) {
            buttons.add(skipButton);
        }
        buttons.add(cancelButton);
        acceptButton.addActionListener(this);
        skipButton.addActionListener(this);
        cancelButton.addActionListener(this);
        getContentPane().add(center, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(acceptButton);
        pack();
        centerOnWindow(owner);
    }

    /** @return ACCEPT, SKIP or CANCEL; CANCEL when the dialog was closed */
    public int getChoice() {
        return choice;
    }

    /** @return true if the same answer goes for the entries that follow */
    public boolean isRememberSelected() {
        return rememberBox.isSelected();
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == acceptButton) {
            choice = ACCEPT;
        } else if (source == skipButton) {
            choice = SKIP;
        } else {
            choice = CANCEL;
        }
        setVisible(false);
    }
}
