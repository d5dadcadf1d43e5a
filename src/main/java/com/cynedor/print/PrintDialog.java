package com.cynedor.print;

import com.cynedor.help.HelpManager;
import com.cynedor.ui.ButtonDialog;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.MainWindow;
import com.cynedor.ui.NumberSpinner;
import com.cynedor.ui.RadioButton;
import com.cynedor.ui.TitledPanel;
import com.cynedor.ui.ValidatedComboBox;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Vector;

import javax.print.PrintService;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;

/**
 * Asks for the printer, the paper, the orientation and the number of copies
 * before a report is printed. OK hands the printer and the copies to the
 * PrinterJob and stores the paper and the orientation in the settings, where
 * BasePrintJob takes the default page from; the number of copies is
 * remembered for each kind of report.
 */
public class PrintDialog extends ButtonDialog implements ActionListener {

    /** Papers offered when the printer names none. */
    private static final MediaSizeName[] COMMON_PAPERS = { MediaSizeName.ISO_A4, MediaSizeName.NA_LETTER,
            MediaSizeName.NA_LEGAL, MediaSizeName.ISO_A5, MediaSizeName.ISO_A3, MediaSizeName.EXECUTIVE };

    private static final String COPIES_KEY = "print.copies.";

    protected final PrinterJob job;
    /** The kind of report (1 loan list, 2 labels, 3 loan slips): the copies are kept per kind. */
    protected final int reportType;

    private ValidatedComboBox printerCombo;
    private ValidatedComboBox paperCombo;
    private RadioButton portraitRadio;
    private RadioButton landscapeRadio;
    private NumberSpinner copiesSpinner;
    private boolean cancelled = true;

    /**
     * @param owner      the window the dialog is shown over
     * @param reportType the kind of report to print
     * @param job        the job the report is printed with
     * @param title      the dialog's title (a settings key or the text)
     */
    public PrintDialog(MainWindow owner, int reportType, PrinterJob job, String title) {
        super(owner, title, true);
        this.job = job;
        this.reportType = reportType;
        buildPanel();
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        helpButton.addActionListener(this);
        pack();
        centerOnScreen(getSize());
    }

    private void buildPanel() {
        JPanel main = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.insets = new Insets(5, 10, 0, 10);

        // printer
        TitledPanel printerPanel = new TitledPanel(new FlowLayout(FlowLayout.LEFT, 5, 0), "Printer");
        printerCombo = new ValidatedComboBox(PrinterJob.lookupPrintServices());
        printerCombo.setRenderer(new PrintServiceRenderer(null));
        if (job.getPrintService() != null) {
            printerCombo.setSelectedItem(job.getPrintService());
        }
        printerCombo.addActionListener(this);
        printerPanel.add(printerCombo);
        c.gridy = 0;
        main.add(printerPanel, c);

        // paper and orientation
        TitledPanel pagePanel = new TitledPanel(new FlowLayout(FlowLayout.LEFT, 5, 0), "Page");
        pagePanel.add(new LocalizedLabel("Paper"));
        paperCombo = new ValidatedComboBox();
        fillPapers();
        pagePanel.add(paperCombo);
        boolean landscape = resources.getBoolean(BasePrintJob.LANDSCAPE_KEY, false);
        portraitRadio = new RadioButton("Portrait", !landscape);
        landscapeRadio = new RadioButton("Landscape", landscape);
        ButtonGroup group = new ButtonGroup();
        group.add(portraitRadio);
        group.add(landscapeRadio);
        pagePanel.add(portraitRadio);
        pagePanel.add(landscapeRadio);
        c.gridy = 1;
        main.add(pagePanel, c);

        // copies
        TitledPanel copiesPanel = new TitledPanel(new FlowLayout(FlowLayout.LEFT, 5, 0), "Copies");
        copiesPanel.add(new LocalizedLabel("Number of copies"));
        int copies = Math.max(1, resources.getInt(COPIES_KEY + reportType, Math.max(1, job.getCopies())));
        copiesSpinner = new NumberSpinner(new SpinnerNumberModel(Math.min(copies, 99), 1, 99, 1));
        copiesPanel.add(copiesSpinner);
        c.gridy = 2;
        c.insets = new Insets(5, 10, 5, 10);
        main.add(copiesPanel, c);

        getContentPane().add(main, "Center");
    }

    /** Lists the papers of the chosen printer and selects the one stored in the settings. */
    private void fillPapers() {
        Vector papers = new Vector();
        PrintService service = (PrintService) printerCombo.getSelectedItem();
        if (service != null) {
            Object values = service.getSupportedAttributeValues(Media.class, null, null);
            if (values instanceof Media[]) {
                Media[] media = (Media[]) values;
                for (int i = 0; i < media.length; i++) {
                    if (media[i] instanceof MediaSizeName
                            && MediaSize.getMediaSizeForName((MediaSizeName) media[i]) != null) {
                        papers.addElement(media[i]);
                    }
                }
            }
        }
        if (papers.isEmpty()) {
            for (int i = 0; i < COMMON_PAPERS.length; i++) {
                papers.addElement(COMMON_PAPERS[i]);
            }
        }
        paperCombo.removeAllItems();
        String stored = resources.getString(BasePrintJob.PAPER_KEY, null);
        Object selected = papers.elementAt(0);
        for (int i = 0; i < papers.size(); i++) {
            paperCombo.addItem(papers.elementAt(i));
            if (papers.elementAt(i).toString().equals(stored)) {
                selected = papers.elementAt(i);
            }
        }
        paperCombo.setSelectedItem(selected);
    }

    /** @return true unless the user confirmed the dialog with OK */
    public boolean isCancelled() {
        return cancelled;
    }

    public void actionPerformed(ActionEvent e) {
        Component source = (Component) e.getSource();
        if (source == printerCombo) {
            fillPapers();
        } else if (source == okButton) {
            if (apply()) {
                cancelled = false;
                dispose();
            }
        } else if (source == cancelButton) {
            cancelled = true;
            dispose();
        } else if (source == helpButton) {
            HelpManager.launchViewTopic(this, "print");
        }
    }

    /** Hands the choices to the job and the settings. @return false if the printer can't be used */
    private boolean apply() {
        PrintService service = (PrintService) printerCombo.getSelectedItem();
        try {
            if (service != null && !service.equals(job.getPrintService())) {
                job.setPrintService(service);
            }
        } catch (PrinterException ex) {
            Dialogs.reportError(this, null, ex.getMessage(), getTitle());
            return false;
        }
        int copies = ((Number) copiesSpinner.getValue()).intValue();
        job.setCopies(copies);
        resources.setInt(COPIES_KEY + reportType, copies);
        Object paper = paperCombo.getSelectedItem();
        if (paper != null) {
            resources.setString(BasePrintJob.PAPER_KEY, paper.toString());
        }
        resources.setBoolean(BasePrintJob.LANDSCAPE_KEY, landscapeRadio.isSelected());
        resources.save();
        return true;
    }
}
