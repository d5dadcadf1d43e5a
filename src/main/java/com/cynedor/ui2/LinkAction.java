package com.cynedor.ui2;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;

import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.SettingsPage;
import com.cynedor.util.BrowserLauncher;
import com.cynedor.util.StringUtil;

/**
 * Preference page for the program's web links and help: the address of the
 * program's web page (the lookup's sites are read there, FileListComboBox),
 * and whether links open with the system's browser or with a browser command
 * (the settings that BrowserLauncher reads). The window gives the page its
 * help topic.
 */
public class LinkAction extends SettingsPage implements ItemListener {

    /** Setting: the address of the program's web page. */
    public static final String KEY_HOME_PAGE = "links.homePage";

    private final String helpTopic;
    private LocalizedCheckBox browserBox;
    private ContextTextField homePageField;
    private ContextTextField browserField;

    /**
     * @param helpTopic the help topic of the program the page belongs to
     */
    public LinkAction(String helpTopic) {
        super("links.group", null);
        this.helpTopic = helpTopic;
        JPanel options = new JPanel(new GridBagLayout());

        place(options, new LocalizedLabel("links.homePage.label"), 0, 0, 1);
        homePageField = new ContextTextField(settings.getString(KEY_HOME_PAGE, ""), 30);
        place(options, homePageField, 1, 0, 1);

        browserBox = new LocalizedCheckBox("links.useBrowser.label", BrowserLauncher.getSystemBrowserKey());
        browserBox.addItemListener(this);
        place(options, browserBox, 0, 1, 2);

        place(options, new LocalizedLabel("links.browser.label"), 0, 2, 1);
        browserField = new ContextTextField(settings.getString(BrowserLauncher.getBrowserCommandKey(), ""), 30);
        place(options, browserField, 1, 2, 1);

        // the rest of the page stays empty
        GridBagConstraints filler = new GridBagConstraints();
        filler.gridx = 0;
        filler.gridy = 3;
        filler.weightx = 1.0;
        filler.weighty = 1.0;
        options.add(new JPanel(), filler);
        add(options, "Center");
        browserField.setEnabled(!browserBox.isSelected());
    }

    // adds a component at a cell of the page's grid
    private static void place(JPanel panel, Component component, int x, int y, int width) {
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = x;
        c.gridy = y;
        c.gridwidth = width;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(10, 10, 0, 10);
        panel.add(component, c);
    }

    /** The browser command only counts when links don't open with the system's browser. */
    @Override
    public void itemStateChanged(ItemEvent e) {
        browserField.setEnabled(!browserBox.isSelected());
    }

    /** The web page must be an http, https or file address. */
    @Override
    public boolean validateInput() {
        if (!super.validateInput()) {
            return false;
        }
        String address = homePageField.getText().trim();
        if (!StringUtil.isBlank(address) && !isAddress(address)) {
            Dialogs.reportError(this, null, settings.getString("links.homePage.invalid"),
                    settings.getString("links.group"));
            homePageField.requestFocus();
            return false;
        }
        return true;
    }

    /** @return true for an http, https or file address */
    static boolean isAddress(String text) {
        String lower = text.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("file:");
    }

    @Override
    public boolean save() {
        if (!validateInput()) {
            return false;
        }
        settings.setString(KEY_HOME_PAGE, homePageField.getText().trim());
        settings.setBoolean(BrowserLauncher.getSystemBrowserKey(), browserBox.isSelected());
        settings.setString(BrowserLauncher.getBrowserCommandKey(), browserField.getText().trim());
        return true;
    }

    @Override
    public String getHelpTopic() {
        return helpTopic;
    }
}
