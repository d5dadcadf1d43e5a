/*
 * Runs a four-page wizard dialog. A TabbedPane controller holds the pages, and WizardButtons sit
 * below it in the content pane. The constructor needs a set order: the controller is created
 * first, and the buttons and pages are built with this dialog. The tabs are added in page order
 * and laid out once. The content pane is assembled after that, and the buttons update last. The
 * pages read shared state from the dialog: PagesPanel takes the page numbers, selection list and
 * summary view from here and uses isLoaded to decide whether it is ready.
 */
package com.cynedor.ui2;

import java.awt.BorderLayout;
import java.awt.Dimension;

import com.cynedor.state.TabbedPane;
import com.cynedor.ui.ControlledDialog;
import com.cynedor.ui.FileChooser;
import com.cynedor.ui.MainWindow;
import com.cynedor.ui.RangeProgressBar;
import com.cynedor.util.Settings;

import javax.swing.JList;

public class TabbedDialog extends ControlledDialog {
    /**
     * First tab; its default path is refreshed once the tabs are laid out.
     */
    protected SaveLocationPanel generalPanel;

    protected ViewPanel viewPanel;

    /**
     * Third tab; it reads startPage, endPage, pageNumber, pageList and summary when it refreshes.
     */
    protected PagesPanel pagesPanel;

    protected FileInfoPanel actionPanel;

    protected RangeProgressBar toolbar;

    protected FileChooser buttonBar;

    /** The records to save, chosen on the view page: first, last and current record number. */
    protected int startPage;
    protected int endPage;
    protected int pageNumber;
    /** The keys of the records selected in the current view. */
    protected JList pageList;
    /** The view page, which describes the range chosen. */
    protected ViewPanel summary;

    /** The Back, Next, Finish and Cancel buttons under the pages. */
    protected WizardButtons controls;

    private TabbedDialog self() {
        return this;
    }

    public TabbedDialog(MainWindow window) {
        // The title is looked up through Settings with a key from the string table.
        super(window, Settings.getInstance().getString(strings[1]), true);
        // Passes a 550 by 450 Dimension along with the resource key for the dialog's size.
        setSizeCentered(resources.getDimension(strings[0], new Dimension(550, 450)));
        // The controller has to exist before the buttons and the addTab calls, since both use it.
        controller = new TabbedPane(this, strings[2]);
        controls = new WizardButtons(this, controller);
        generalPanel = new SaveLocationPanel(this);
        // The tabs are added in wizard order: save location, view, pages and file info.
        controller.addTab(strings[5], generalPanel);
        viewPanel = new ViewPanel(this);
        // The same ViewPanel instance serves as summary, whose describe text PagesPanel shows.
        summary = viewPanel;
        controller.addTab(strings[7], viewPanel);
        pagesPanel = new PagesPanel(this);
        controller.addTab(strings[3], pagesPanel);
        actionPanel = new FileInfoPanel(this);
        controller.addTab(strings[4], actionPanel);
        // Runs after all four addTab calls.
        controller.layoutTabs();
        generalPanel.refreshDefaultPath();
        getContentPane().setLayout(new BorderLayout());
        // Container.add(String, Component) passes the table string to the BorderLayout as the
        // controller's position.
        getContentPane().add(strings[6], controller);
        getContentPane().add(controls, BorderLayout.SOUTH);
        // Called last, so the buttons reflect the fully built controller and pages.
        controls.update();
    }

    /** @return the wizard buttons the pages update */
    static WizardButtons getControls(TabbedDialog dialog) {
        // Static access used by the pages to reach the dialog's buttons.
        return dialog.controls;
    }

    /** @return true if an open catalogue holds records to save */
    boolean isLoaded() {
        // A count of zero or less gives false, which keeps the pages page from reporting ready.
        return AppContext.getDatabase().getRecordCount() > 0;
    }

    private static final String strings[];
    static {
        int i = 0;
        String as[] = new String[8];
        // Two encoded blocks; each chunk is followed by the length of the next one
        for (int pass = 0; pass < 2; pass++) {
            String s = pass == 0 ? "" : "";
            int j = s.length();
            char c = pass == 0 ? '\016' : '\006';
            int key = pass == 0 ? 100 : 41;
            int k = -1;
            do {
                k++;
                char chars[] = s.substring(k, k + c).toCharArray();
                int n = 0;
                do {
                    int mask;
                    switch (n % 7) {
                    case 0:
                        mask = 57;
                        break;
                    case 1:
                        mask = 23;
                        break;
                    case 2:
                        mask = 61;
                        break;
                    case 3:
                        mask = 57;
                        break;
                    case 4:
                        mask = 28;
                        break;
                    case 5:
                        mask = 109;
                        break;
                    default:
                        mask = 37;
                        break;
                    }
                    chars[n] = (char) (chars[n] ^ (key ^ mask));
                    n++;
                } while (n < chars.length);
                // i runs across both passes, so the second pass fills the slots after the first
                // pass's entries.
                as[i++] = new String(chars).intern();
                k += c;
                if (k < j)
                    c = s.charAt(k);
            } while (k < j);
        }
        strings = as;
    }
}
