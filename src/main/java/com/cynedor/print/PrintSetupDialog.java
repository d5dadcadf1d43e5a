package com.cynedor.print;

import com.cynedor.ui.MainWindow;

import java.awt.print.PrinterJob;

/**
 * The print dialog of the barcode labels: the printer, the paper, the
 * orientation and the number of copies; the number of copies of the labels
 * is remembered apart from that of the reports.
 */
public class PrintSetupDialog extends PrintDialog {

    /** The report kind under which the label choices are kept. */
    public static final int LABELS = 2;

    public PrintSetupDialog(MainWindow owner, PrinterJob job, String title) {
        super(owner, LABELS, job, title);
    }
}
