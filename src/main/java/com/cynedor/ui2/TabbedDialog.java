package com.cynedor.ui2;

import java.awt.BorderLayout;
import java.awt.Dimension;

import com.cynedor.state.TabbedPane;
import com.cynedor.ui.ControlledDialog;
import com.cynedor.ui.FileChooser;
import com.cynedor.ui.MainWindow;
import com.cynedor.ui.RangeProgressBar;
import com.cynedor.util.Settings;

public class TabbedDialog extends ControlledDialog {
    protected SaveLocationPanel generalPanel;

    protected ViewPanel viewPanel;

    protected PagesPanel2 pagesPanel;

    protected FileInfoPanel actionPanel;

    protected RangeProgressBar toolbar;

    protected FileChooser buttonBar;

    private TabbedDialog self() {
        return this;
    }

    public TabbedDialog(MainWindow window) {
        super(window, Settings.getInstance().getString(strings[1]), true);
        restoreSize(resources.getDimension(strings[0], new Dimension(550, 450)));
        controller = new TabbedPane(this, strings[2]);
        generalPanel = new SaveLocationPanel(this);
        controller.addTab(strings[5], generalPanel);
        viewPanel = new ViewPanel(this);
        controller.addTab(strings[7], viewPanel);
        pagesPanel = new PagesPanel2(this);
        controller.addTab(strings[3], pagesPanel);
        actionPanel = new FileInfoPanel(this);
        controller.addTab(strings[4], actionPanel);
        controller.layoutTabs();
        generalPanel.refreshDefaultPath();
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(strings[6], controller);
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
                as[i++] = new String(chars).intern();
                k += c;
                if (k < j)
                    c = s.charAt(k);
            } while (k < j);
        }
        strings = as;
    }
}
