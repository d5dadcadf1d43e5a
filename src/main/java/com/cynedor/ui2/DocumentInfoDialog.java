package com.cynedor.ui2;

import com.cynedor.print.LoanListPrinter2;
import com.cynedor.print.PrintDialog;
import com.cynedor.state.TabbedPane;
import com.cynedor.ui.ActionButton;
import com.cynedor.ui.TitledPanel;
import com.cynedor.util.Settings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterJob;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Information about the open loan database: which records to count
 * (ViewModePanel, the page that shares the owner type with
 * StatisticsDialog), then their number and the facts of the database file
 * (DocumentInfoPanel), and the borrowers who have overdue items, listed
 * under the pages and printed with LoanListPrinter2.
 */
public class DocumentInfoDialog extends StatisticsDialog implements Runnable, ActionListener {

    /** Records of the database. */
    int totalCount;
    /** Borrowers selected in the window's list. */
    int selectedCount;
    /** Borrowers shown in the window's list. */
    int visibleCount;
    /** The borrowers with overdue items (ReaderDatabase.getOverdueMedia), and their list. */
    final Vector overdue;
    final JList list;
    /** The facts of the database, one line each. */
    final com.cynedor.ui.ItemListPanel entries;

    private final MainFrame frame;
    private final ActionButton printButton;

    public DocumentInfoDialog(MainFrame frame) {
        super(frame, "Database information");
        this.frame = frame;
        Settings settings = Settings.getInstance();
        ReaderDatabase db = AppContext.getDatabase();
        ItemListPanel shown = frame.currentDocument == null ? null : frame.currentDocument.getModel().getItemList();
        totalCount = db == null ? 0 : db.countRecords(db.getTableName());
        visibleCount = shown == null ? 0 : shown.getRowCount();
        selectedCount = shown == null ? 0 : shown.getSelectedCount();
        Vector found = db == null ? null : db.getOverdueMedia();
        overdue = found == null ? new Vector() : found;
        list = new JList(overdue);
        Vector facts = new Vector();
        if (db != null) {
            facts.addElement(settings.getString("info.name", "Name") + ": " + db.getDatabaseName());
            facts.addElement(settings.getString("info.path", "Location") + ": " + db.getPath());
            facts.addElement(settings.getString("info.records", "Records") + ": " + totalCount);
            facts.addElement(settings.getString("info.overdue", "Borrowers with overdue items") + ": "
                    + list.getModel().getSize());
            Date updated = db.getLastUpdateDate();
            if (updated != null) {
                facts.addElement(settings.getString("info.updated", "Last change") + ": "
                        + DateFormat.getDateTimeInstance().format(updated));
            }
        }
        entries = new com.cynedor.ui.ItemListPanel(settings.getString("info.title", "Database"), facts, false);

        controller = new TabbedPane(this, "documentInfo");
        // the choice page stores the mode that the information page shows
        ViewModePanel choice = new ViewModePanel(this);
        controller.addTab(choice.getTitle(), choice);
        DocumentInfoPanel page = new DocumentInfoPanel(this);
        controller.addTab(page.getTitle(), page);
        controls = new WizardButtons(this, controller);
        controller.layoutTabs();

        TitledPanel overduePanel = new TitledPanel(new BorderLayout(), "Borrowers with overdue items");
        JScrollPane scroll = new JScrollPane(list);
        scroll.setPreferredSize(new Dimension(300, 100));
        overduePanel.add(scroll, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        printButton = new ActionButton(settings.getString("info.print", "Print"));
        printButton.addActionListener(this);
        buttons.add(printButton);
        buttons.add(controls);
        JPanel south = new JPanel(new BorderLayout());
        south.add(overduePanel, BorderLayout.CENTER);
        south.add(buttons, BorderLayout.SOUTH);
        getContentPane().add(controller, BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        pack();
        centerOnScreen(getSize());
    }

    /** @return the page controller of the dialog (its value map is the pages' store) */
    static TabbedPane settingsOf(DocumentInfoDialog dialog) {
        return dialog.controller;
    }

    /** The information is read when the dialog opens: it can always be closed. */
    boolean isClosable() {
        return true;
    }

    /** Shows the dialog until its buttons close it. */
    public void run() {
        setVisible(true);
        dispose();
    }

    /** Print: the borrowers with overdue items and their loans, on the printer chosen. */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() != printButton) {
            return;
        }
        PrinterJob job = PrinterJob.getPrinterJob();
        PrintDialog printDialog = new PrintDialog(frame, 1, job, resources.getString("info.printTitle", "Print the overdue list"));
        printDialog.setVisible(true);
        if (!printDialog.isCancelled()) {
            new LoanListPrinter2(job, overdue).start();
        }
    }
}
