package com.cynedor.ui2;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.cynedor.state.TabbedPane;
import com.cynedor.ui.ActionButton;
import com.cynedor.ui.state.BasePanel;

/**
 * The Back, Next, Finish and Cancel buttons under the pages of a wizard
 * dialog. The buttons follow the page controller: Back while the current
 * page lets the user go back, Next while an applicable page follows, Finish
 * on the last page; Next and Finish only while the current page is ready.
 * Pages call update() when their input changes.
 */
public class WizardButtons extends JPanel implements ActionListener, ChangeListener {
    private final Window dialog;
    private final TabbedPane controller;
    private final ActionButton backButton = new ActionButton("< Back");
    private final ActionButton nextButton = new ActionButton("Next >");
    private final ActionButton finishButton = new ActionButton("Finish");
    private final ActionButton cancelButton = new ActionButton("Cancel");
    private boolean following;

    public WizardButtons(Window dialog, TabbedPane controller) {
        super(new FlowLayout(FlowLayout.RIGHT, 5, 8));
        this.dialog = dialog;
        this.controller = controller;
        setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 5));
        ActionButton[] buttons = { backButton, nextButton, finishButton, cancelButton };
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].addActionListener(this);
            add(buttons[i]);
        }
        update();
    }

    /** Enables the buttons from the controller's and the current page's state. */
    public void update() {
        if (!following) {
            // follow the tabs the user picks, once the controller shows them
            for (int i = 0; i < controller.getComponentCount(); i++) {
                Component c = controller.getComponent(i);
                if (c instanceof JTabbedPane) {
                    ((JTabbedPane) c).addChangeListener(this);
                    following = true;
                }
            }
        }
        BasePanel page = controller.getCurrentPage();
        boolean ready = page != null && page.isReady();
        backButton.setEnabled(page != null && page.isBackEnabled() && controller.hasPrevious());
        nextButton.setEnabled(ready && controller.hasNext());
        finishButton.setEnabled(ready && !controller.hasNext());
        cancelButton.setEnabled(page == null || page.canClose());
    }

    /** Hides the dialog once the pages are finished or cancelled. */
    private void close() {
        if (dialog != null) {
            dialog.setVisible(false);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == backButton) {
            controller.back();
        } else if (source == nextButton) {
            controller.next();
        } else if (source == finishButton) {
            if (controller.finish()) {
                close();
                return;
            }
        } else if (source == cancelButton) {
            if (controller.cancel()) {
                close();
                return;
            }
        }
        update();
    }

    /** A tab was picked: the page shown changed. */
    @Override
    public void stateChanged(ChangeEvent e) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                update();
            }
        });
    }
}
