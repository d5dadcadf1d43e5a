/*
 * Shows one record as a scrollable form of text, date, choice and check-box fields beside a cover
 * image column, and writes edits back through SQL statements. A load clears the form, copies
 * record values into the controls, then takes a change baseline. save returns early when
 * isModified finds no change, checks the two required fields, copies every control into the
 * record, and runs an insert or update plus a separate cover write. Cover bytes in imageBytes come
 * from a chosen file, a cover-label change or the record. Labels, settings keys and SQL text come
 * from the STRINGS table, and dirty records edits the controls do not track.
 */
package com.cynedor.ui2;

import com.cynedor.ui.ValidatedComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import com.cynedor.util.AppLog;
import com.cynedor.util.FileUtils;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;
import com.cynedor.lookup.Database;
import com.cynedor.ui.ActionButton;
import com.cynedor.ui.BaseDialog;
import com.cynedor.ui.ClipboardImageLabel;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.DateField;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.FileChooser;
import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.ui.TextArea;
import com.cynedor.ui.UrlField;

/**
 * Panel for viewing and editing a single record, with a cover image column on the right.
 */
public class ItemEditPanel extends JPanel implements ActionListener, ChangeListener, PopupMenuListener {

    /**
     * Shared by all instances, yet reassigned from Settings.getInstance() each time buildUi runs;
     * all label text, fonts, preferences and the remembered image directory are read or written
     * through it.
     */
    protected static Settings settings;

    /**
     * Gets reloadPage after a successful save or delete; may be null, in which case no reload is
     * requested.
     */
    protected AppContext owner;
    /**
     * Parent window for the error dialogs raised by save and chooseImage.
     */
    protected BaseDialog dialogParent;
    /**
     * Record on display; null until a load finds one or save creates one, set back to null by
     * deleteRecord and by a first insert that fails before an id is assigned.
     */
    protected BookRecord record;

    /**
     * Encoded cover exactly as it is written to the database; null means no cover, and save still
     * writes it for an existing record, so a cleared cover is removed from the database.
     */
    protected byte[] imageBytes;

    /**
     * Displays the cover and reports image changes to this panel through stateChanged.
     */
    protected ClipboardImageLabel coverLabel;
    protected ActionButton loadButton;
    protected ActionButton clearImageButton;

    // Record fields
    private ContextTextField titleField;
    /**
     * Always created, tracked and saved, but added to the layout only when showExtra is set;
     * selecting it still switches the date labels through actionPerformed.
     */
    private LocalizedCheckBox ownedCheckBox;
    private ContextTextField authorField;
    /**
     * Popup items on the author field; actionPerformed tells them apart by object identity, and
     * popupMenuWillBecomeVisible enables or disables both together.
     */
    private JMenuItem formatNameItem;
    private JMenuItem copyTitleItem;
    /**
     * Kept as fields because updateDateLabels rewrites their text after loads and owned-box
     * changes.
     */
    private JLabel primaryLabel;
    private DateField dateField;
    private ContextTextField subjectField;
    private JLabel secondaryLabel;
    private DateField secondDateField;
    private ContextTextField locationField;
    /**
     * Three combo boxes built on one shared choices vector; a selected index becomes a stored code
     * through indexToCode and returns through codeToIndex.
     */
    private ValidatedComboBox primaryChoice;
    private ValidatedComboBox secondaryChoice;
    private ValidatedComboBox tertiaryChoice;
    private UrlField urlField;
    private ContextTextField codeField;
    private LocalizedCheckBox markCheckBox;
    private TextArea summaryArea;
    private TextArea descriptionArea;

    /**
     * Marks changes the controls cannot report themselves, such as cover changes and the two
     * author helpers; isModified tests it first and lockFields clears it.
     */
    private boolean dirty;
    /**
     * False when the database access mode is non-zero; every input control and both image buttons
     * take their enabled or editable state from it during buildUi.
     */
    protected boolean editable;
    /**
     * Read once during buildUi (default false); decides whether the owned box is laid out and
     * which top inset the author field gets.
     */
    protected boolean showExtra;
    /**
     * True once save or deleteRecord has run its statements without an SQLException; each
     * successful load resets it to false.
     */
    protected boolean saved;

    /**
     * Filled by the static initializer at the end of the class, which runs at class
     * initialisation, so the table is complete before any constructor reaches buildUi.
     */
    private static final String[] STRINGS;

    /**
     * The form is built inside the constructor, so every control exists before a caller can load,
     * save or query it.
     */
    public ItemEditPanel(AppContext owner, BaseDialog dialogParent) {
        this.owner = owner;
        this.dialogParent = dialogParent;
        buildUi();
    }

    /**
     * Build the viewer user interface with a column-based layout.
     */
    private void buildUi() {
        // May be null; a null array makes the choice list, actionPerformed, updateDateLabels and
        // the popup handler stop early, while a non-null one lets them continue into later steps.
        Settings[] settingsArray = AppContext.getSettingsArray();
        settings = Settings.getInstance();

        editable = true;
        showExtra = settings.getBoolean(STRINGS[62], false);
        // Any access mode other than zero makes the whole form read-only, overriding the true set
        // just above.
        if (AppContext.getDatabase().getAccessMode() != 0) editable = false;

        setLayout(new BorderLayout());
        JPanel center = new JPanel();
        center.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        center.setLayout(gbl);

        // gy counts rows and gx columns of the centre grid, except while the cover column is
        // built, when gy indexes rows of the image panel instead.
        int gy = 0;
        int gx = 0;

        // ═══════════════════════════════════════════════════════════════
        // Cover image column on the right side
        // ═══════════════════════════════════════════════════════════════
        GridBagLayout il = new GridBagLayout();
        GridBagConstraints ic = new GridBagConstraints();
        JPanel imagePanel = new JPanel(il);

        coverLabel = new ClipboardImageLabel();
        coverLabel.setConditionalTooltip(STRINGS[19], STRINGS[51]);
        coverLabel.setBorder(BorderFactory.createLineBorder(Color.black));
        coverLabel.setHorizontalAlignment(SwingConstants.CENTER);
        coverLabel.setVerticalAlignment(SwingConstants.CENTER);
        coverLabel.setIcon(BookRecord.getCoverIcon());
        coverLabel.setPopupDisabled(true);
        coverLabel.setMaxSize(32768);
        coverLabel.setTargetSize(settings.getDimension(STRINGS[48]));
        coverLabel.setSmoothScaling(true);
        coverLabel.addChangeListener(this);
        // Starts with no cover bytes while the default icon set above is shown; a load, file
        // choice or pasted image replaces both.
        imageBytes = null;
        // The cover cell takes all spare space in the image panel through its 0.1 weights, while
        // the button row below has zero weights and keeps its preferred size.
        ic.anchor = GridBagConstraints.NORTHEAST;
        ic.gridx = gx + 0; ic.gridy = gy;
        ic.gridwidth = 1; ic.gridheight = 1;
        ic.fill = GridBagConstraints.BOTH;
        ic.weightx = 0.1;
        ic.weighty = 0.1;
        ic.insets = new Insets(4, 0, 4, 0);  // Add vertical margins
        il.setConstraints(coverLabel, ic);
        imagePanel.add(coverLabel);
        gy++;

        // Load and clear share one row in equal halves; both start disabled when the form is
        // read-only.
        JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 0, 0));
        loadButton = new ActionButton(STRINGS[22]);
        loadButton.addActionListener(this);
        loadButton.setEnabled(editable);
        buttonPanel.add(loadButton);
        clearImageButton = new ActionButton(STRINGS[1]);
        clearImageButton.addActionListener(this);
        clearImageButton.setEnabled(editable);
        buttonPanel.add(clearImageButton);
        ic.anchor = GridBagConstraints.CENTER;
        ic.gridx = gx + 0; ic.gridy = gy;
        ic.gridwidth = 1; ic.gridheight = 1;
        ic.fill = GridBagConstraints.NONE;
        ic.weightx = 0.0; ic.weighty = 0.0;
        ic.insets = new Insets(0, 0, 0, 0);
        il.setConstraints(buttonPanel, ic);
        imagePanel.add(buttonPanel);

        // Add image panel spanning rows 0-6 on the far right with padding
        gx = 5;
        // gy returns to 0 so the image panel starts at the top row; gridheight 7 covers the seven
        // single-line rows and REMAINDER makes it the last column, leaving columns 0 to 4 for
        // labels and fields.
        gy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = gx; c.gridy = gy;
        c.gridwidth = GridBagConstraints.REMAINDER; c.gridheight = 7;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 0.0; c.weighty = 0.0;
        c.insets = new Insets(0, 10, 0, 5);
        gbl.setConstraints(imagePanel, c);
        center.add(imagePanel);

        // ═══════════════════════════════════════════════════════════════
        // Row 1: title field and owned check box
        // ═══════════════════════════════════════════════════════════════
        gx = 0;
        // Labels sit in column 0 and fill only vertically, so they keep their natural width while
        // matching the height of the row.
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = gx; c.gridy = gy;
        c.gridwidth = 1; c.gridheight = 1;
        c.fill = GridBagConstraints.VERTICAL;
        c.weightx = 0.0; c.weighty = 0.0;
        c.insets = new Insets(0, 10, 0, 5);
        JLabel l = new JLabel(settings.getString(STRINGS[41]) + "");
        applyFont(l);
        gbl.setConstraints(l, c);
        center.add(l);

        // Title and owned box share a nested panel so the pair occupies columns 1 to 3 as a single
        // cell, with the title taking all extra width of that cell.
        GridBagLayout tl = new GridBagLayout();
        GridBagConstraints tc = new GridBagConstraints();
        JPanel titlePanel = new JPanel(tl);
        titleField = new ContextTextField(ThemeMetrics.getRowHeight(), 128);
        titleField.setEditable(editable);
        applyFont(titleField);
        tc.anchor = GridBagConstraints.WEST;
        tc.gridx = 0; tc.gridy = 0;
        tc.gridwidth = 1; tc.gridheight = 1;
        tc.fill = GridBagConstraints.HORIZONTAL;
        tc.weightx = 0.1; tc.weighty = 0.0;
        tc.insets = new Insets(0, 0, 0, 0);
        tl.setConstraints(titleField, tc);
        titlePanel.add(titleField);

        ownedCheckBox = new LocalizedCheckBox(STRINGS[36]);
        ownedCheckBox.setEnabled(editable);
        ownedCheckBox.addActionListener(this);
        applyFont(ownedCheckBox);
        // Without showExtra the owned box is never added, so the title field alone fills the
        // nested panel.
        if (showExtra) {
            tc.anchor = GridBagConstraints.WEST;
            tc.gridx = 1; tc.gridy = 0;
            tc.gridwidth = 1; tc.gridheight = 1;
            tc.fill = GridBagConstraints.NONE;
            tc.weightx = 0.0; tc.weighty = 0.0;
            tc.insets = new Insets(0, 5, 0, 0);
            tl.setConstraints(ownedCheckBox, tc);
            titlePanel.add(ownedCheckBox);
        }

        gx++;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = gx; c.gridy = gy;
        // Width 3 spans columns 1 to 3, the same span as the full-width rows below.
        c.gridwidth = 3; c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.1; c.weighty = 0.0;
        c.insets = new Insets(3, 5, 1, 10);
        gbl.setConstraints(titlePanel, c);
        center.add(titlePanel);
        gy++;

        // ═══════════════════════════════════════════════════════════════
        // Row 2: author field with its popup menu
        // ═══════════════════════════════════════════════════════════════
        gx = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = gx; c.gridy = gy;
        c.gridwidth = 1; c.gridheight = 1;
        c.fill = GridBagConstraints.VERTICAL;
        c.weightx = 0.0; c.weighty = 0.0;
        c.insets = new Insets(0, 10, 0, 5);
        l = new JLabel(settings.getString(STRINGS[16]) + "");
        applyFont(l);
        gbl.setConstraints(l, c);
        center.add(l);

        authorField = new ContextTextField(ThemeMetrics.getRowHeight(), 128);
        authorField.setEditable(editable);
        applyFont(authorField);
        // A separator and two items are appended to the field's popup; this panel handles both the
        // item actions and the menu-opening event that refreshes their enabled state.
        authorField.addPopupSeparator();
        formatNameItem = authorField.addPopupItem(STRINGS[13], this);
        copyTitleItem = authorField.addPopupItem(STRINGS[64], this);
        authorField.getPopupMenu().addPopupMenuListener(this);

        gx++;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = gx; c.gridy = gy;
        c.gridwidth = 3; c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.1;
        // A one-pixel top inset is used only when showExtra is set and the settings array is null;
        // every other case uses the standard three-pixel top inset.
        c.insets = showExtra && settingsArray == null ? new Insets(1, 5, 1, 10) : new Insets(3, 5, 1, 10);
        gbl.setConstraints(authorField, c);
        center.add(authorField);
        gy++;

        // ═══════════════════════════════════════════════════════════════
        // Row 3: first date and subject
        // ═══════════════════════════════════════════════════════════════
        gx = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = gx; c.gridy = gy;
        c.gridwidth = 1; c.gridheight = 1;
        c.fill = GridBagConstraints.VERTICAL;
        c.weightx = 0.0; c.weighty = 0.0;
        c.insets = new Insets(0, 10, 0, 5);
        primaryLabel = new JLabel(settings.getString(STRINGS[3]) + "");
        applyFont(primaryLabel);
        gbl.setConstraints(primaryLabel, c);
        center.add(primaryLabel);

        dateField = new DateField(true);
        dateField.setEditable(editable);
        applyFont(dateField);
        gx++;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = gx; c.gridy = gy;
        c.gridwidth = 1; c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.1;
        c.insets = new Insets(3, 5, 1, 10);
        gbl.setConstraints(dateField, c);
        center.add(dateField);

        // Rows 2 and 3 hold two pairs each: a date in column 1, then a second label in column 2
        // and a text field in column 3.
        gx++;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = gx; c.gridy = gy;
        c.gridwidth = 1; c.gridheight = 1;
        c.fill = GridBagConstraints.VERTICAL;
        c.weightx = 0.0; c.weighty = 0.0;
        c.insets = new Insets(0, 10, 0, 5);
        l = new JLabel(settings.getString(STRINGS[37]) + "");
        applyFont(l);
        gbl.setConstraints(l, c);
        center.add(l);

        subjectField = new ContextTextField(ThemeMetrics.getRowHeight(), 128);
        subjectField.setEditable(editable);
        applyFont(subjectField);
        gx++;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = gx; c.gridy = gy;
        c.gridwidth = 1; c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The subject field gets no horizontal weight, unlike the location field in the same
        // column below, so the extra width of column 3 is driven by the other rows.
        c.weightx = 0.0;
        c.insets = new Insets(3, 5, 1, 10);
        gbl.setConstraints(subjectField, c);
        center.add(subjectField);
        gy++;

        // ═══════════════════════════════════════════════════════════════
        // Row 4: second date and location
        // ═══════════════════════════════════════════════════════════════
        gx = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = gx; c.gridy = gy;
        c.gridwidth = 1; c.gridheight = 1;
        c.fill = GridBagConstraints.VERTICAL;
        c.weightx = 0.0; c.weighty = 0.0;
        c.insets = new Insets(0, 10, 0, 5);
        secondaryLabel = new JLabel(settings.getString(STRINGS[42]) + "");
        applyFont(secondaryLabel);
        gbl.setConstraints(secondaryLabel, c);
        center.add(secondaryLabel);

        secondDateField = new DateField(true);
        secondDateField.setEditable(editable);
        applyFont(secondDateField);
        gx++;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = gx; c.gridy = gy;
        c.gridwidth = 1; c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.1;
        c.insets = new Insets(3, 5, 1, 10);
        gbl.setConstraints(secondDateField, c);
        center.add(secondDateField);

        gx++;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = gx; c.gridy = gy;
        c.gridwidth = 1; c.gridheight = 1;
        c.fill = GridBagConstraints.VERTICAL;
        c.weightx = 0.0; c.weighty = 0.0;
        c.insets = new Insets(0, 10, 0, 5);
        l = new JLabel(settings.getString(STRINGS[4]) + "");
        applyFont(l);
        gbl.setConstraints(l, c);
        center.add(l);

        locationField = new ContextTextField(ThemeMetrics.getRowHeight(), 128);
        locationField.setEditable(editable);
        applyFont(locationField);
        gx++;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = gx; c.gridy = gy;
        c.gridwidth = 1; c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.1;
        c.insets = new Insets(3, 5, 1, 10);
        gbl.setConstraints(locationField, c);
        center.add(locationField);
        gy++;

        // ═══════════════════════════════════════════════════════════════
        // Row 5: three format choices
        // ═══════════════════════════════════════════════════════════════
        gx = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = gx; c.gridy = gy;
        c.gridwidth = 1; c.gridheight = 1;
        c.fill = GridBagConstraints.VERTICAL;
        c.weightx = 0.0; c.weighty = 0.0;
        c.insets = new Insets(0, 10, 0, 5);
        l = new JLabel(settings.getString(STRINGS[15]) + "");
        applyFont(l);
        gbl.setConstraints(l, c);
        center.add(l);

        // The available choices depend on the item type
        Vector choices = new Vector();
        choices.addElement("");
        // Cases fall through only when settingsArray is non-null: mode 1 then yields 1+4+5+9 = 19
        // entries instead of 5, mode 2 yields 15 instead of 6, and mode 3 always yields 10; any
        // other mode leaves only the empty entry.
        switch (AppContext.getMode()) {
            case 1:
                choices.addElement(settings.getString(STRINGS[70]));
                choices.addElement(settings.getString(STRINGS[67]));
                choices.addElement(settings.getString(STRINGS[8]));
                choices.addElement(settings.getString(STRINGS[25]));
                if (settingsArray == null) break;
            case 2:
                choices.addElement(settings.getString(STRINGS[63]));
                choices.addElement(settings.getString(STRINGS[23]));
                choices.addElement(settings.getString(STRINGS[5]));
                choices.addElement(settings.getString(STRINGS[0]));
                choices.addElement(settings.getString(STRINGS[69]));
                if (settingsArray == null) break;
            case 3:
                choices.addElement(settings.getString(STRINGS[2]));
                choices.addElement(settings.getString(STRINGS[35]));
                choices.addElement(settings.getString(STRINGS[33]));
                choices.addElement(settings.getString(STRINGS[39]));
                choices.addElement(settings.getString(STRINGS[66]));
                choices.addElement(settings.getString(STRINGS[7]));
                choices.addElement(settings.getString(STRINGS[56]));
                choices.addElement(settings.getString(STRINGS[50]));
                choices.addElement(settings.getString(STRINGS[11]));
                break;
        }
        // All three boxes receive the same vector, so they offer identical entries in the same
        // order.
        primaryChoice = new ValidatedComboBox(choices);
        primaryChoice.setEditable(false);
        primaryChoice.setEnabledAndStyle(editable);
        secondaryChoice = new ValidatedComboBox(choices);
        secondaryChoice.setEditable(false);
        secondaryChoice.setEnabledAndStyle(editable);
        tertiaryChoice = new ValidatedComboBox(choices);
        tertiaryChoice.setEditable(false);
        tertiaryChoice.setEnabledAndStyle(editable);

        // The three boxes share one grid row with 5-pixel gaps and together span columns 1 to 3.
        JPanel codePanel = new JPanel(new GridLayout(1, 3, 5, 0));
        codePanel.add(primaryChoice);
        codePanel.add(secondaryChoice);
        codePanel.add(tertiaryChoice);
        gx++;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = gx; c.gridy = gy;
        c.gridwidth = 3; c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.1;
        c.insets = new Insets(3, 5, 1, 8);
        gbl.setConstraints(codePanel, c);
        center.add(codePanel);
        gy++;

        // ═══════════════════════════════════════════════════════════════
        // Row 6: URL (full width)
        // ═══════════════════════════════════════════════════════════════
        gx = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = gx; c.gridy = gy;
        c.gridwidth = 1; c.gridheight = 1;
        c.fill = GridBagConstraints.VERTICAL;
        c.weightx = 0.0; c.weighty = 0.0;
        c.insets = new Insets(0, 10, 0, 5);
        l = new JLabel(settings.getString(STRINGS[54]) + "");
        applyFont(l);
        gbl.setConstraints(l, c);
        center.add(l);

        urlField = new UrlField(ThemeMetrics.getRowHeight(), 255);
        urlField.setEditable(editable);
        applyFont(urlField);
        gx++;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = gx; c.gridy = gy;
        c.gridwidth = 3; c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.1;
        c.insets = new Insets(3, 5, 1, 10);
        gbl.setConstraints(urlField, c);
        center.add(urlField);
        gy++;

        // ═══════════════════════════════════════════════════════════════
        // Row 7: code field and mark check box
        // ═══════════════════════════════════════════════════════════════
        gx = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = gx; c.gridy = gy;
        c.gridwidth = 1; c.gridheight = 1;
        c.fill = GridBagConstraints.VERTICAL;
        c.weightx = 0.0; c.weighty = 0.0;
        c.insets = new Insets(0, 10, 0, 5);
        l = new JLabel(settings.getString(STRINGS[34]) + "");
        applyFont(l);
        gbl.setConstraints(l, c);
        center.add(l);

        codeField = new ContextTextField(ThemeMetrics.getRowHeight(), 25);
        codeField.setEditable(editable);
        applyFont(codeField);
        gx++;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = gx; c.gridy = gy;
        c.gridwidth = 1; c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.1;
        c.insets = new Insets(3, 5, 1, 10);
        gbl.setConstraints(codeField, c);
        center.add(codeField);

        markCheckBox = new LocalizedCheckBox(STRINGS[47]);
        markCheckBox.setEnabled(editable);
        applyFont(markCheckBox);
        // Adding 2 skips column 2, placing the mark box in column 3, under the subject and
        // location fields.
        gx += 2;
        c.anchor = GridBagConstraints.WEST;
        c.gridx = gx; c.gridy = gy;
        c.gridwidth = 1; c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.1;
        c.insets = new Insets(3, 5, 1, 10);
        gbl.setConstraints(markCheckBox, c);
        center.add(markCheckBox);
        gy++;

        // ═══════════════════════════════════════════════════════════════
        // Row 8: notes (small)
        // ═══════════════════════════════════════════════════════════════
        gx = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = gx; c.gridy = gy;
        c.gridwidth = 1; c.gridheight = 1;
        c.fill = GridBagConstraints.VERTICAL;
        c.weightx = 0.0; c.weighty = 0.0;
        c.insets = new Insets(0, 10, 0, 5);
        l = new JLabel(settings.getString(STRINGS[68]) + "");
        applyFont(l);
        gbl.setConstraints(l, c);
        center.add(l);

        summaryArea = new TextArea(2, 40);
        summaryArea.setEditable(editable);
        applyFont(summaryArea);
        JScrollPane noteScroll = new JScrollPane(summaryArea);
        gx++;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = gx; c.gridy = gy;
        // REMAINDER carries both text areas under the cover column, which ends after row 6; their
        // vertical weights 0.1 and 0.2 split extra height between them in a 1:2 ratio.
        c.gridwidth = GridBagConstraints.REMAINDER; c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 0.1; c.weighty = 0.1;
        c.insets = new Insets(3, 5, 1, 10);
        gbl.setConstraints(noteScroll, c);
        center.add(noteScroll);
        gy++;

        // ═══════════════════════════════════════════════════════════════
        // Row 9: description (larger)
        // ═══════════════════════════════════════════════════════════════
        gx = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = gx; c.gridy = gy;
        c.gridwidth = 1; c.gridheight = 1;
        c.fill = GridBagConstraints.VERTICAL;
        c.weightx = 0.0; c.weighty = 0.0;
        c.insets = new Insets(0, 10, 0, 5);
        l = new JLabel(settings.getString(STRINGS[9]) + "");
        applyFont(l);
        gbl.setConstraints(l, c);
        center.add(l);

        descriptionArea = new TextArea(4, 40);
        // Word wrapping keeps the description scrolling vertically rather than sideways.
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);
        descriptionArea.setMaxSize(32768);
        descriptionArea.setEditable(editable);
        applyFont(descriptionArea);
        JScrollPane descScroll = new JScrollPane(descriptionArea);
        gx++;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = gx; c.gridy = gy;
        c.gridwidth = GridBagConstraints.REMAINDER; c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 0.1; c.weighty = 0.2;
        c.insets = new Insets(3, 5, 1, 10);
        gbl.setConstraints(descScroll, c);
        center.add(descScroll);

        // The whole grid sits in a scroll pane with 10-pixel unit steps, so every field stays
        // reachable when the dialog is small.
        JScrollPane scroller = new JScrollPane(center);
        scroller.getHorizontalScrollBar().setUnitIncrement(10);
        scroller.getVerticalScrollBar().setUnitIncrement(10);
        add(scroller, STRINGS[12]);
        // A freshly built panel reports no modification and no save.
        dirty = false;
        saved = false;
    }

    /**
     * Loads the record with the given title.
     */
    public void loadByName(String name, int bookCode) {
        AppLog.rootLog.debug(STRINGS[29] + name);
        // Every control is emptied first so nothing from the previously shown record survives; the
        // record field itself is not touched here.
        clearFields();

        // Check for empty title
        if (StringUtil.isBlank(name)) {
            // With a blank name the form stays empty apart from the format choice derived from
            // bookCode, and lockFields makes that state the unmodified baseline.
            primaryChoice.setSelectedIndex(codeToIndex(bookCode));
            lockFields();
            return;
        }

        // Try to load the record from the database
        record = BookRecord.findOrCreateByName(AppContext.getDatabase(), name, false);
        // When no record matches, the name stays in the title field so a later save inserts a new
        // record carrying it, with bookCode preselecting the format.
        if (record == null) {
            titleField.setText(name);
            primaryChoice.setSelectedIndex(codeToIndex(bookCode));
            lockFields();
            return;
        }

        // populateFields must come before lockFields, otherwise the loaded values would count as
        // user edits; updateDateLabels runs last and restores the change flags it finds, which
        // lockFields has just cleared.
        populateFields();
        lockFields();
        saved = false;
        updateDateLabels();
    }

    /**
     * Loads the record with the given identifier.
     */
    public void loadById(long bookId, int bookCode) {
        AppLog.rootLog.debug(STRINGS[60] + bookId);
        // Blank fields are the starting point for every outcome below.
        clearFields();

        // Check for unassigned record
        if (bookId == -1) {
            // -1 is the same value getRecordId returns when no record is loaded.
            primaryChoice.setSelectedIndex(codeToIndex(bookCode));
            lockFields();
            return;
        }

        // Try to load the record from the database
        record = BookRecord.loadById(AppContext.getDatabase(), bookId);
        if (record == null) {
            // An id with no matching row leaves a blank form with only the format choice set.
            primaryChoice.setSelectedIndex(codeToIndex(bookCode));
            lockFields();
            return;
        }

        populateFields();
        lockFields();
        saved = false;
        updateDateLabels();
    }

    /**
     * Validates both date fields.
     */
    public boolean validateDates() {
        // Returns at the first invalid field, so the second date is checked only when the first
        // passes.
        if (!dateField.isValid(false)) return false;
        if (!secondDateField.isValid(false)) return false;
        return true;
    }

    /**
     * Save the current data to the database.
     */
    public boolean save() {
        // Saved only if there are modifications
        if (!isModified()) return true;

        // The title is mandatory
        if (StringUtil.isBlank(titleField.getText())) {
            // Each required-field failure shows an error, moves focus to the empty field and
            // returns false before the record or database is touched.
            Dialogs.reportError(dialogParent, null,
                    settings.getString(STRINGS[38]),
                    settings.getString(STRINGS[24]));
            titleField.requestFocus();
            return false;
        }

        // The name is mandatory
        if (StringUtil.isBlank(authorField.getText())) {
            Dialogs.reportError(dialogParent, null,
                    settings.getString(STRINGS[46]),
                    settings.getString(STRINGS[53]));
            authorField.requestFocus();
            return false;
        }

        // Create a record if necessary
        boolean isNew = false;
        // Saving a form with no loaded record creates one; isNew later selects the insert path and
        // the generated-key lookup.
        if (record == null) {
            record = new BookRecord();
            isNew = true;
        }

        // Populate updated fields
        record.setTitle(titleField.getText());
        // Controls map to record setters by this list rather than by matching names: owned box to
        // setLent, author field to setSubtitle, subject field to setAuthor, location field to
        // setPublisher, and the three choices to setYear, setPages and setCopies. populateFields
        // reads the matching getters, so both lists must change together.
        record.setLent(ownedCheckBox.isSelected());
        record.setSubtitle(authorField.getText());
        record.setAdded(dateField.getDate());
        record.setAuthor(subjectField.getText());
        record.setUpdated(secondDateField.getDate());
        record.setPublisher(locationField.getText());
        // A blank selection (index 0) is stored as code -1.
        record.setYear(indexToCode(primaryChoice.getSelectedIndex()));
        record.setPages(indexToCode(secondaryChoice.getSelectedIndex()));
        record.setCopies(indexToCode(tertiaryChoice.getSelectedIndex()));
        record.setURL(urlField.getUrl());
        record.setIsbn(codeField.getText());
        record.setFavorite(markCheckBox.isSelected());
        record.setNotes(summaryArea.getText());
        record.setDescription(descriptionArea.getText());
        // The caret goes back to the start so the description shows from its first line after
        // saving.
        descriptionArea.setCaretPosition(0);

        // Save the populated but unsaved record
        try {
            PreparedStatement stmt;
            // The update path relies on the id already held by a loaded record.
            if (isNew) stmt = record.buildInsertStatement();
            else stmt = record.buildUpdateStatement();

            // Execute the insert/update statement and get the inserted id
            stmt.executeUpdate();
            Database db = AppContext.getDatabase();
            // Only a new record needs its generated key, and it must be set before the cover
            // statement below, which binds the id as its second parameter.
            if (isNew) record.setId(db.getGeneratedKey(stmt));

            // Store the cover; an existing record whose cover was cleared gets none
            if (imageBytes != null || !isNew) {
                String sql = STRINGS[17];
                AppLog.rootLog.debug(STRINGS[59] + sql);
                // The cover statement binds the bytes first and the record id second.
                stmt = db.prepareStatement(sql);
                stmt.setBytes(1, imageBytes);
                stmt.setLong(2, record.getId());
                stmt.executeUpdate();
            }

            // The record has been saved
            saved = true;
            // These notifications run only after both writes have succeeded.
            ReaderDatabase.getEntryStore().rotateHistory();
            ReaderDatabase.setSuppressed(true);
            if (owner != null) owner.reloadPage();
        } catch (SQLException e) {
            // On failure saved keeps its previous value and false is returned.
            e.printStackTrace();
            // a record whose insert failed stays new, so the next save inserts it
            if (isNew && record.getId() == -1) record = null;
            return false;
        }
        return true;
    }

    /**
     * Deletes the current record from the database.
     */
    public void deleteRecord() {
        // Without a loaded or saved record there is nothing to delete, and saved stays unchanged.
        if (record == null) return;
        Statement stmt = null;
        try {
            Database db = AppContext.getDatabase();
            stmt = db.createStatement();
            // The statement text is a string-table prefix followed directly by the numeric id.
            String sql = STRINGS[49] + record.getId() + "";
            db.executeUpdate2(stmt, sql);
            // saved and the cleared record are set before the notifications, so code reacting to
            // the reload already sees the deletion.
            saved = true;
            record = null;
            ReaderDatabase.getEntryStore().rotateHistory();
            ReaderDatabase.setSuppressed(true);
            if (owner != null) owner.reloadPage();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The statement is closed whether or not the delete succeeded; a failure while closing is
        // only logged.
        try {
            if (stmt != null) stmt.close();
        } catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
        }
    }

    /**
     * @return The identifier of the loaded record, or -1 if no record is loaded.
     */
    public long getRecordId() {
        if (record == null) return -1;
        return record.getId();
    }

    /**
     * @return The record's title.
     */
    public String getTitle() {
        // titleField is null only while buildUi has not yet assigned it.
        if (titleField == null) return null;
        return titleField.getText();
    }

    /**
     * @return The format code selected in the first choice box.
     */
    public int getPrimaryCode() {
        return indexToCode(primaryChoice.getSelectedIndex());
    }

    /**
     * Converts a choice index to a format code for the current item type.
     */
    protected int indexToCode(int index) {
        // Each mode has its own index-to-code table; for example mode 3 maps index 2 to code 1 and
        // mode 2 maps index 2 to code 6. Index 0, any index outside the table and any unknown mode
        // all give -1.
        int id = AppContext.getMode();
        switch (id) {
            case 1:
                switch (index) {
                    case 1:
                        return 1;
                    case 2:
                        return 2;
                    case 3:
                        return 3;
                    case 4:
                        return 4;
                }
                return -1;
            case 3:
                switch (index) {
                    case 1:
                        return 10;
                    case 2:
                        return 1;
                    case 3:
                        return 6;
                    case 4:
                        return 11;
                    case 5:
                        return 2;
                    case 6:
                        return 12;
                    case 7:
                        return 13;
                    case 8:
                        return 14;
                    case 9:
                        return 15;
                }
                return -1;
            case 2:
                switch (index) {
                    case 1:
                        return 5;
                    case 2:
                        return 6;
                    case 3:
                        return 7;
                    case 4:
                        return 8;
                    case 5:
                        return 9;
                }
                return -1;
        }
        return -1;
    }

    /**
     * Converts a format code to a choice index for the current item type.
     */
    protected int codeToIndex(int code) {
        // Inverse of indexToCode for the same mode; for example mode 3 maps code 10 back to index
        // 1, and code 6 maps to index 3 in mode 3 but index 2 in mode 2. An unknown code in a
        // known mode gives -1.
        int id = AppContext.getMode();
        switch (id) {
            case 1:
                switch (code) {
                    case 1:
                        return 1;
                    case 2:
                        return 2;
                    case 3:
                        return 3;
                    case 4:
                        return 4;
                }
                return -1;
            case 3:
                switch (code) {
                    case 10:
                        return 1;
                    case 1:
                        return 2;
                    case 6:
                        return 3;
                    case 11:
                        return 4;
                    case 2:
                        return 5;
                    case 12:
                        return 6;
                    case 13:
                        return 7;
                    case 14:
                        return 8;
                    case 15:
                        return 9;
                }
                return -1;
            case 2:
                switch (code) {
                    case 5:
                        return 1;
                    case 6:
                        return 2;
                    case 7:
                        return 3;
                    case 8:
                        return 4;
                    case 9:
                        return 5;
                }
                return -1;
        }
        // An unknown mode gives 0, the empty entry, where indexToCode gives -1.
        return 0;
    }

    /**
     * Choose an image from the file system for the record.
     */
    public boolean chooseImage() {
        AppLog.rootLog.debug(STRINGS[32]);

        // Build the dialog
        FileChooser dlg = new FileChooser(null,
                settings.getString(STRINGS[52]),
                settings.getString(STRINGS[6]));
        dlg.setDialogKind(7);
        dlg.setDialogType(1);
        dlg.showDialog();

        // Determine whether to select the image
        String filePath = dlg.getSelectedPath();
        // A cancelled or empty selection leaves the current cover and bytes as they were.
        if (StringUtil.isBlank(filePath)) return false;
        AppLog.rootLog.debug(STRINGS[30] + filePath);
        // The clear button is re-enabled only after the read succeeds, so after a failed read it
        // stays disabled.
        clearImageButton.setEnabled(false);
        // The chosen directory is stored under a settings key for later dialogs.
        settings.setString(STRINGS[27],
                dlg.getDirectory().getPath());

        // Try to read the file into a byte array
        try {
            // The raw file bytes are what save stores; only the displayed icon is scaled.
            imageBytes = FileUtils.readBytes(filePath);
            ImageIcon icon = new ImageIcon(imageBytes);
            icon = scaleIcon(icon);
            coverLabel.setIcon(icon);
            dirty = true;
            clearImageButton.setEnabled(true);
            return true;
        } catch (Exception e) {
            // Any exception from reading the file or building the icon ends here with an error
            // dialog and a false result.
            Dialogs.reportError(dialogParent, null,
                    settings.getString(STRINGS[61]),
                    settings.getString(STRINGS[31]));
            return false;
        }
    }

    /**
     * Scale the image to fit within the cover area.
     */
    public ImageIcon scaleIcon(ImageIcon icon) {
        Dimension size;

        // Use a default size if the panel is not showing
        if (!isShowing()) size = new Dimension(110, 140);
        else size = coverLabel.getSize();
        // A hidden panel has no real cover size, so the fixed 110 by 140 box stands in for it.
        AppLog.rootLog.debug(STRINGS[40] + size);

        // Determine the proper scaling and modify the image size if necessary
        int newWidth = icon.getIconWidth();
        int newHeight = icon.getIconHeight();
        boolean changed = false;
        // Example: 220 by 420 into 110 by 140 gives factor 140/420 = 0.333, width (int)(220 x
        // 0.333) = 73, height 140; 73 already fits, so the width step is skipped.
        if (newHeight > size.height) {
            float factor = newHeight;
            factor = size.height / factor;
            newWidth = (int) (newWidth * factor);
            newHeight = size.height;
            changed = true;
        }
        // Example: 400 by 100 into 110 by 140 passes the height check, then factor 110/400 = 0.275
        // gives height 27 and width 110.
        if (newWidth > size.width) {
            float factor = newWidth;
            factor = size.width / factor;
            newHeight = (int) (newHeight * factor);
            newWidth = size.width;
            changed = true;
        }

        // Scale the image smoothly
        if (changed) {
            AppLog.rootLog.debug(STRINGS[28] +
                    icon.getIconWidth() + "" +
                    icon.getIconHeight() + STRINGS[44] +
                    newWidth + "" + newHeight);
            // setImage changes the icon that was passed in, so the caller's object is scaled too;
            // images already inside the box are never enlarged and return unchanged.
            icon.setImage(icon.getImage().getScaledInstance(newWidth, newHeight, Image.SCALE_SMOOTH));
        }
        return icon;
    }

    /**
     * Clear the loaded cover image.
     */
    public void clearImage() {
        // Dropping the bytes and setting dirty makes the next save of an existing record write a
        // null cover; the clear button itself stays enabled.
        coverLabel.setIcon(BookRecord.getCoverIcon());
        imageBytes = null;
        dirty = true;
    }

    /**
     * Clears the fields of the form.
     */
    public void clearFields() {

        // Clear cover art, labels and name fields
        coverLabel.setIcon(BookRecord.getCoverIcon());
        // clearFields does not reset dirty, the record or the change baselines; the load methods
        // call lockFields afterwards for that.
        imageBytes = null;
        titleField.setText(null);
        ownedCheckBox.setSelected(false);
        authorField.setText(null);
        dateField.setDate(null);
        subjectField.setText(null);
        secondDateField.setDate(null);
        locationField.setText(null);
        // Index 0 is the empty entry present in every choices list.
        primaryChoice.setSelectedIndex(0);
        secondaryChoice.setSelectedIndex(0);
        tertiaryChoice.setSelectedIndex(0);
        urlField.setUrl(null);
        codeField.setText(null);
        markCheckBox.setSelected(false);
        summaryArea.setText(null);
        descriptionArea.setText(null);
    }

    /**
     * Populates the fields of the viewer with data from the record.
     */
    public void populateFields() {

        // Load the cover art from the database
        imageBytes = record.getCover();

        // Display the cover art
        if (imageBytes != null) {
            // Requires a non-null record; when the record has no cover, the default icon set by
            // clearFields stays visible.
            ImageIcon icon = new ImageIcon(imageBytes);
            icon = scaleIcon(icon);
            coverLabel.setIcon(icon);
        }

        // Fill in the rest of the fields
        titleField.setText(record.getTitle());
        ownedCheckBox.setSelected(record.isLent());
        authorField.setText(record.getSubtitle());
        dateField.setDate(record.getAdded());
        subjectField.setText(record.getAuthor());
        secondDateField.setDate(record.getUpdated());
        locationField.setText(record.getPublisher());
        // A stored code outside the current mode's table gives index -1.
        primaryChoice.setSelectedIndex(codeToIndex(record.getYear()));
        secondaryChoice.setSelectedIndex(codeToIndex(record.getPages()));
        tertiaryChoice.setSelectedIndex(codeToIndex(record.getCopies()));
        urlField.setUrl(record.getURL());
        codeField.setText(record.getIsbn());
        markCheckBox.setSelected(record.isFavorite());
        summaryArea.setText(record.getNotes());
        descriptionArea.setText(record.getDescription());
        // The caret returns to the start so long descriptions open at their first line.
        descriptionArea.setCaretPosition(0);
    }

    /**
     * Lock all the fields so that modifications by the user will not be flagged until
     * the record is modified.
     */
    public void lockFields() {
        // Clears dirty and calls each control's own reset, so isModified reports false until the
        // user or a helper changes something again.
        dirty = false;
        titleField.syncStoredText(false);
        authorField.syncStoredText(false);
        dateField.setChanged(false);
        subjectField.syncStoredText(false);
        secondDateField.setChanged(false);
        locationField.syncStoredText(false);
        primaryChoice.saveSelection(false);
        secondaryChoice.saveSelection(false);
        tertiaryChoice.saveSelection(false);
        urlField.setChanged(false);
        codeField.syncStoredText(false);
        markCheckBox.markSelection(false);
        ownedCheckBox.markSelection(false);
        summaryArea.setChanged(false);
        descriptionArea.setChanged(false);
    }

    /**
     * @return true if the fields of the form have been modified.
     */
    public boolean isModified() {
        // Returns at the first changed source; the owned box counts even when it is not laid out.
        if (dirty) return true;
        if (titleField.isChanged()) return true;
        if (authorField.isChanged()) return true;
        if (dateField.isChanged()) return true;
        if (subjectField.isChanged()) return true;
        if (secondDateField.isChanged()) return true;
        if (locationField.isChanged()) return true;
        if (primaryChoice.isChanged()) return true;
        if (secondaryChoice.isChanged()) return true;
        if (tertiaryChoice.isChanged()) return true;
        if (urlField.isChanged()) return true;
        if (codeField.isChanged()) return true;
        if (markCheckBox.isSelectionChanged()) return true;
        if (ownedCheckBox.isSelectionChanged()) return true;
        if (summaryArea.isChanged()) return true;
        if (descriptionArea.isChanged()) return true;
        return false;
    }

    /**
     * @return true if the last save() operation was successful.
     */
    public boolean isSaved() {
        return saved;
    }

    /**
     * Rewrites the author field into an inverted name order, taking the author text or, when that
     * is blank, the title; dirty is set even if the resulting text is unchanged.
     */
    public void formatAuthorName() {
        String name = authorField.getText();
        if (StringUtil.isBlank(name)) name = titleField.getText();
        if (StringUtil.isBlank(name)) return;
        // Whitespace is trimmed before any of the tests below.
        name = name.trim();
        dirty = true;

        int n = name.indexOf("");
        if (n != -1) {
            authorField.setText(name);
            return;
        }

        String lname = name.toLowerCase();
        // The prefix test uses a lowercase copy, but the cut applies to the original text and
        // drops a fixed number of characters, four here and two in the next test.
        if (lname.startsWith(STRINGS[20])) {
            authorField.setText(name.substring(4) + STRINGS[58]);
            return;
        }

        if (lname.startsWith(STRINGS[43])) {
            authorField.setText(name.substring(2) + STRINGS[21]);
            return;
        }

        // Otherwise move the last word to the front
        int index = name.lastIndexOf(" ");
        // A single word has nothing to move and is kept as it stands.
        if (index == -1) {
            authorField.setText(name);
            return;
        }
        // Example: "alpha beta gamma" has its last space at index 10, giving "gamma", then a
        // string-table separator, then "alpha beta".
        authorField.setText(
                name.substring(index + 1).trim() +
                        STRINGS[45] +
                        name.substring(0, index).trim());
    }

    /**
     * Copies the trimmed title into the author field and sets dirty; a blank title leaves the
     * author unchanged.
     */
    public void copyTitleToName() {
        String name = titleField.getText();
        if (StringUtil.isBlank(name)) return;
        name = name.trim();
        dirty = true;
        authorField.setText(name);
    }

    /**
     * Chooses label texts and date formats from the owned box and a settings key, keeping each
     * date field's change state across the reformatting.
     */
    public void updateDateLabels() {

        // Remember whether the dates were modified
        boolean primaryActive = dateField.isChanged();
        Settings[] settingsArray = AppContext.getSettingsArray();
        boolean secondaryActive = secondDateField.isChanged();

        // Labels and format for owned items
        if (ownedCheckBox.isSelected()) {
            primaryLabel.setText(settings.getString(STRINGS[65]) + "");
            secondaryLabel.setText(settings.getString(STRINGS[18]) + "");
            dateField.setExtendedFormat();
            secondDateField.setExtendedFormat();
            // With a null settings array an owned item keeps these labels and the extended format;
            // otherwise the preference labels below overwrite them.
            if (settingsArray == null) {
                dateField.setChanged(primaryActive);
                secondDateField.setChanged(secondaryActive);
                return;
            }
        }

        // Labels and format from the preferences
        primaryLabel.setText(settings.getString(STRINGS[26]) + "");
        secondaryLabel.setText(settings.getString(STRINGS[10]) + "");
        dateField.setDefaultFormat();
        secondDateField.setDefaultFormat();
        // Default 1 keeps the default format, 2 switches to compact, 3 to extended, and any other
        // value also keeps the default.
        int mode = settings.getInt(STRINGS[57], 1);
        if (mode == 2) {
            dateField.setCompactFormat();
            secondDateField.setCompactFormat();
        }
        if (mode == 3) {
            dateField.setExtendedFormat();
            secondDateField.setExtendedFormat();
        }

        // Restore the modification flags
        dateField.setChanged(primaryActive);
        secondDateField.setChanged(secondaryActive);
    }

    /**
     * Applies the font stored under one settings key; a null font leaves the component's own font.
     */
    protected void applyFont(Component c) {
        Font font = settings.getFont(STRINGS[14]);
        if (font != null) c.setFont(font);
    }

    /**
     * Matches the event source by identity; with a null settings array it returns after the first
     * match, otherwise it keeps testing later branches, which cannot match the same source.
     */
    public void actionPerformed(ActionEvent event) {
        Component source = (Component) event.getSource();
        Settings[] settingsArray = AppContext.getSettingsArray();
        if (source == loadButton) {
            chooseImage();
            if (settingsArray == null) return;
        }
        if (source == clearImageButton) {
            clearImage();
            if (settingsArray == null) return;
        }
        if (source == formatNameItem) {
            formatAuthorName();
            if (settingsArray == null) return;
        }
        if (source == copyTitleItem) {
            copyTitleToName();
            if (settingsArray == null) return;
        }
        // Toggling the owned box changes only labels and formats here; its selection change is
        // picked up by isModified on its own.
        if (source == ownedCheckBox) updateDateLabels();
    }

    /**
     * Runs when the cover label reports a new image; it re-encodes that image for storage and
     * shows a scaled copy.
     */
    public void stateChanged(ChangeEvent event) {

        // Get the modified image
        ClipboardImageLabel label = (ClipboardImageLabel) event.getSource();
        ImageIcon icon = (ImageIcon) label.getIcon();

        // Make sure the image is really an image
        if (!MediaObject.isMediaImage(icon)) {
            // A non-image drops the bytes and disables clearing, while the label keeps whatever
            // icon it now holds.
            clearImageButton.setEnabled(false);
            imageBytes = null;
            return;
        }

        // Load the image into a byte array for database storage
        clearImageButton.setEnabled(true);
        // The cast requires the label's image to be a BufferedImage.
        BufferedImage image = (BufferedImage) icon.getImage();
        // Turning off the ImageIO cache keeps stream data in memory instead of temporary files.
        ImageIO.setUseCache(false);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // The encoding format name comes from the string table.
            ImageIO.write(image, STRINGS[55], baos);
            baos.close();
        } catch (IOException e) {
            // After an IOException the bytes stored below are whatever had been written to the
            // stream so far.
            e.printStackTrace();
        }
        // The bytes come from the full-size image, before the display scaling below.
        imageBytes = baos.toByteArray();

        // Display the image, scaled to fit if necessary
        icon = scaleIcon(icon);
        coverLabel.setIcon(icon);
        dirty = true;
    }

    /**
     * Nothing needs undoing when the author popup is cancelled.
     */
    public void popupMenuCanceled(PopupMenuEvent e) {
    }

    /**
     * Item states are refreshed only when the menu opens, so closing needs no work.
     */
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    /**
     * Runs each time the author popup opens; a blank title disables both helpers, and with a
     * non-null settings array the code falls through and enables them again.
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
        Settings[] settingsArray = AppContext.getSettingsArray();
        if (StringUtil.isBlank(titleField.getText())) {
            formatNameItem.setEnabled(false);
            copyTitleItem.setEnabled(false);
            if (settingsArray == null) return;
        }
        formatNameItem.setEnabled(true);
        copyTitleItem.setEnabled(true);
    }

    // Decodes the string table: two encoded blocks of length-prefixed segments
    static {
        // Seventy-one slots, filled in order by the loop below from two encoded blocks.
        String[] items = new String[71];
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        // The first segment length is fixed at 13; every later length is read from the character
        // that precedes its segment.
        char segmentLength = '\r';
        int position = -1;
        int salt = 3;
        while (true) {
            position++;
            // position starts at -1 and is incremented first, so each read begins just past the
            // length character, or at 0 for the first segment.
            char[] working = source.substring(position, position + segmentLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 5;
                        break;
                    case 1:
                        mask = 107;
                        break;
                    case 2:
                        mask = 40;
                        break;
                    case 3:
                        mask = 64;
                        break;
                    case 4:
                        mask = 8;
                        break;
                    case 5:
                        mask = 98;
                        break;
                    default:
                        mask = 2;
                        break;
                }
                // Each character is XORed with the block's salt combined with a mask that cycles
                // through seven values by index within the segment.
                working[i] = (char) (working[i] ^ (salt ^ mask));
                i++;
            } while (i < working.length);
            // Decoded entries are interned so equal strings share one instance.
            items[count++] = new String(working).intern();
            position += segmentLength;
            // A character left after the segment is taken as the next length, and decoding
            // continues in the same block.
            if (position < sourceLength) {
                segmentLength = source.charAt(position);
                continue;
            }
            // Salt 11 marks the second block, so running out of it ends the loop.
            if (salt == 11) break;

            // The second block uses another salt
            source = "";
            sourceLength = source.length();
            segmentLength = '\r';
            position = -1;
            // The second block restarts with the same fixed first length and position, differing
            // only in its salt.
            salt = 11;
        }
        // The table is published only after both blocks are decoded.
        STRINGS = items;
    }
}
