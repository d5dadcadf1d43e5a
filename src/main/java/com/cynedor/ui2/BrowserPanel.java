package com.cynedor.ui2;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import com.cynedor.ui.ActionButton;
import com.cynedor.ui.ProgressListener;
import com.cynedor.ui.ResultEvent;

/**
 * The list of the field change wizard that follows its run (ListLoadTask):
 * each step selects the entry worked on and moves the wizard's progress bar
 * (see ListUpdateTask); the stop button asks the run to stop.
 */
class BrowserPanel extends JPanel implements ProgressListener, ActionListener {
    final MainWindow frame;
    private final JList list;
    private final ActionButton stopButton = new ActionButton("Stop");
    private boolean stopRequested;

    BrowserPanel(MainWindow frame) {
        super(new BorderLayout(0, 5));
        this.frame = frame;
        list = frame.itemList;
        add(new JScrollPane(list), BorderLayout.CENTER);
        JPanel buttons = new JPanel();
        stopButton.addActionListener(this);
        buttons.add(stopButton);
        add(buttons, BorderLayout.SOUTH);
    }

    /** @return true once the user asked the task to stop */
    static boolean isStopRequested(BrowserPanel panel) {
        return panel.stopRequested;
    }

    /** @return the list the task works through */
    static JList getList(BrowserPanel panel) {
        return panel.list;
    }

    /** Shows the step on the event thread and waits, so that a Stop marks the step cancelled. */
    public void onProgress(ResultEvent event) {
        try {
            SwingUtilities.invokeAndWait(new ListUpdateTask(this, event));
        } catch (Exception e) {
            // interrupted: the run stops
            event.setCancelled(true);
        }
    }

    public void fail(ResultEvent event) {
        frame.statusLabel.setText(event.getMessage());
    }

    public Component getComponent() {
        return frame;
    }

    public void actionPerformed(ActionEvent e) {
        stopRequested = true;
        stopButton.setEnabled(false);
    }
}
