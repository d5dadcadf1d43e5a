package com.cynedor.ui2;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.cynedor.ui.ActionButton;
import com.cynedor.ui.ClipboardImageLabel;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.StatusBar;
import com.cynedor.util.Settings;

public class MediaImagePanel extends JPanel implements ActionListener, ChangeListener {

    protected AppContext host;
    protected StatusBar statusBar;
    protected GridBagLayout layout;
    protected GridBagConstraints constraints;
    protected boolean editable;
    protected boolean[] changed;
    protected ClipboardImageLabel[] images;
    protected ActionButton[] browseButtons;
    protected ActionButton[] removeButtons;
    protected ActionButton[] viewButtons;
    protected boolean showButtons;
    public final static Insets topRightInsets = new Insets(5, 0, 0, 5);
    public final static Insets topLeftInsets = new Insets(5, 5, 0, 0);
    public final static Insets bottomRightInsets = new Insets(5, 0, 10, 5);
    public final static Insets bottomLeftInsets = new Insets(5, 5, 10, 0);
    public final static Insets topInsets = new Insets(5, 0, 0, 0);
    public final static Insets topBottomInsets = new Insets(5, 0, 10, 0);
    protected static Settings settings;
    private final static String[] strings;

    // decode the packed string table
    static {
        String[] decoded = new String[33];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0003';
        int offset = -1;
        decode: while (true) {
            int key = 15;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int position = 0;
                int limit = charCount;
                char[] buffer = chars;
                int keyCopy = key;
                int pending;
                if (charCount <= 1) {
                    pending = 0;
                } else {
                    pending = 1;
                }
                while (true) {
                    if (pending != 0) {
                        if (limit <= position) {
                            String text = new String(buffer).intern();
                            switch (mode) {
                                case 0:
                                    decoded[count++] = text;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        break;
                                    }
                                    strings = decoded;
                                    break decode;
                                default:
                                    decoded[count++] = text;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        continue decode;
                                    }
                                    packed = "";
                                    packedLength = "".length();
                                    chunkLength = '\u0002';
                                    offset = -1;
                                    break;
                            }
                            key = 5;
                            offset++;
                            chunk = packed.substring(offset, offset + chunkLength);
                            mode = 0;
                            break;
                        }
                        pending = 0;
                        continue;
                    }
                    int mixKey = keyCopy;
                    char[] target = buffer;
                    int index = position;
                    while (true) {
                        char ch = target[index];
                        int salt;
                        switch (position % 7) {
                            case 0:
                                salt = 99;
                                break;
                            case 1:
                                salt = 127;
                                break;
                            case 2:
                                salt = 119;
                                break;
                            case 3:
                                salt = 71;
                                break;
                            case 4:
                                salt = 72;
                                break;
                            case 5:
                                salt = 14;
                                break;
                            default:
                                salt = 32;
                                break;
                        }
                        target[index] = (char) (ch ^ (mixKey ^ salt));
                        position++;
                        if (keyCopy != 0) {
                            pending = 1;
                            break;
                        }
                        mixKey = keyCopy;
                        target = buffer;
                        index = keyCopy;
                    }
                }
            }
        }
    }

    public MediaImagePanel(AppContext host, boolean showButtons) {
        this.host = host;
        this.showButtons = showButtons;
        buildLayout();
    }

    private void buildLayout() {
        JPanel panel;
        GridBagLayout imageLayout;
        GridBagConstraints imageConstraints;
        JPanel buttonPanel;
        settings = Settings.getInstance();
        editable = AppContext.getDatabase().getAccessMode() == 0;

        // get the status bar
        statusBar = host.getStatusBar();

        // create layout, constraints
        layout = new GridBagLayout();
        constraints = new GridBagConstraints();
        setLayout(layout);
        setBackground(Color.white);

        int x = 0;
        int y = 0;

        // create array of "changed" flags
        changed = new boolean[4];
        changed[0] = false;
        changed[1] = false;
        changed[2] = false;
        changed[3] = false;

        images = new ClipboardImageLabel[4];
        browseButtons = new ActionButton[4];
        removeButtons = new ActionButton[4];
        viewButtons = new ActionButton[4];

        // create a panel for the 2 small images
        imageLayout = new GridBagLayout();
        imageConstraints = new GridBagConstraints();
        panel = new JPanel(imageLayout);
        panel.setBackground(Color.white);

        // positions inside the small images panel
        int panelX = 0;
        int panelY = 0;

        // small image 1
        images[0] = new ClipboardImageLabel();
        images[0].setOriginalImage(MediaObject.getSmallDefaultImage().getImage());
        images[0].setHorizontalAlignment(SwingConstants.RIGHT);
        images[0].setAcceptingDrops(editable);
        images[0].setPopupDisabled(true);
        images[0].setMaxSize(65536);
        images[0].setTargetSize(settings.getDimension(strings[2]));
        images[0].openFile(settings.getFile(strings[32]));
        images[0].setConditionalTooltip(strings[22], strings[11]);
        images[0].addChangeListener(this);
        imageConstraints.anchor = GridBagConstraints.NORTH;
        imageConstraints.gridx = panelX;
        imageConstraints.gridy = panelY;
        imageConstraints.gridwidth = 1;
        imageConstraints.gridheight = 1;
        imageConstraints.fill = GridBagConstraints.NONE;
        imageConstraints.weightx = 0.0;
        imageConstraints.weighty = 0.0;
        imageConstraints.insets = topRightInsets;
        imageLayout.setConstraints(images[0], imageConstraints);
        panel.add(images[0]);
        panelX++;

        // small image 2
        images[2] = new ClipboardImageLabel();
        images[2].setOriginalImage(MediaObject.getSmallDefaultImage().getImage());
        images[2].setHorizontalAlignment(SwingConstants.LEFT);
        images[2].setAcceptingDrops(editable);
        images[2].setPopupDisabled(true);
        images[2].setMaxSize(65536);
        images[2].setTargetSize(settings.getDimension(strings[3]));
        images[2].openFile(settings.getFile(strings[4]));
        images[2].setConditionalTooltip(strings[7], strings[27]);
        images[2].addChangeListener(this);
        imageConstraints.anchor = GridBagConstraints.NORTH;
        imageConstraints.gridx = panelX;
        imageConstraints.gridy = panelY;
        imageConstraints.gridwidth = 1;
        imageConstraints.gridheight = 1;
        imageConstraints.fill = GridBagConstraints.NONE;
        imageConstraints.weightx = 0.0;
        imageConstraints.weighty = 0.0;
        imageConstraints.insets = topLeftInsets;
        imageLayout.setConstraints(images[2], imageConstraints);
        panel.add(images[2]);
        panelY++;
        panelX = 0;

        // lower left button panel
        buttonPanel = new JPanel(new GridLayout(1, 3));

        browseButtons[0] = new ActionButton(strings[5]);
        browseButtons[0].setActionCommand(strings[8]);
        browseButtons[0].addActionListener(this);
        browseButtons[0].setEnabled(editable);
        buttonPanel.add(browseButtons[0]);

        removeButtons[0] = new ActionButton(strings[21]);
        removeButtons[0].setActionCommand(strings[17]);
        removeButtons[0].addActionListener(this);
        removeButtons[0].setEnabled(false);
        buttonPanel.add(removeButtons[0]);

        viewButtons[0] = new ActionButton(strings[29]);
        viewButtons[0].setActionCommand(strings[6]);
        viewButtons[0].addActionListener(this);
        viewButtons[0].setEnabled(false);
        buttonPanel.add(viewButtons[0]);

        imageConstraints.anchor = GridBagConstraints.NORTH;
        imageConstraints.gridx = panelX;
        imageConstraints.gridy = panelY;
        imageConstraints.gridwidth = 1;
        imageConstraints.gridheight = 1;
        imageConstraints.fill = GridBagConstraints.NONE;
        imageConstraints.weightx = 0.0;
        imageConstraints.weighty = 0.0;
        imageConstraints.insets = bottomRightInsets;
        imageLayout.setConstraints(buttonPanel, imageConstraints);
        if (showButtons) {
            panel.add(buttonPanel);
        }
        panelX++;

        // create lower right button panel
        buttonPanel = new JPanel(new GridLayout(1, 3));

        browseButtons[2] = new ActionButton(strings[12]);
        browseButtons[2].setActionCommand(strings[30]);
        browseButtons[2].addActionListener(this);
        browseButtons[2].setEnabled(editable);
        buttonPanel.add(browseButtons[2]);

        removeButtons[2] = new ActionButton(strings[1]);
        removeButtons[2].setActionCommand(strings[13]);
        removeButtons[2].addActionListener(this);
        removeButtons[2].setEnabled(false);
        buttonPanel.add(removeButtons[2]);

        viewButtons[2] = new ActionButton(strings[20]);
        viewButtons[2].setActionCommand(strings[15]);
        viewButtons[2].addActionListener(this);
        viewButtons[2].setEnabled(false);
        buttonPanel.add(viewButtons[2]);

        imageConstraints.anchor = GridBagConstraints.NORTH;
        imageConstraints.gridx = panelX;
        imageConstraints.gridy = panelY;
        imageConstraints.gridwidth = 1;
        imageConstraints.gridheight = 1;
        imageConstraints.fill = GridBagConstraints.NONE;
        imageConstraints.weightx = 0.0;
        imageConstraints.weighty = 0.0;
        imageConstraints.insets = bottomLeftInsets;
        imageLayout.setConstraints(buttonPanel, imageConstraints);
        if (showButtons) {
            panel.add(buttonPanel);
        }

        // add the small images panel to the main panel
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = 0;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.insets = topInsets;
        layout.setConstraints(panel, constraints);
        add(panel);
        y++;
        x = 0;

        // large image 1
        images[1] = new ClipboardImageLabel();
        images[1].setOriginalImage(MediaObject.getLargeDefaultImage().getImage());
        images[1].setAcceptingDrops(editable);
        images[1].setPopupDisabled(true);
        images[1].setMaxSize(262144);
        images[1].setTargetSize(settings.getDimension(strings[28]));
        images[1].openFile(settings.getFile(strings[25]));
        images[1].setConditionalTooltip(strings[7], strings[27]);
        images[1].addChangeListener(this);
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = 0;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.insets = topInsets;
        layout.setConstraints(images[1], constraints);
        add(images[1]);
        y++;
        x = 0;

        // button panel for large image 1
        buttonPanel = new JPanel(new GridLayout(1, 3));

        browseButtons[1] = new ActionButton(strings[12]);
        browseButtons[1].setActionCommand(strings[9]);
        browseButtons[1].addActionListener(this);
        browseButtons[1].setEnabled(editable);
        buttonPanel.add(browseButtons[1]);

        removeButtons[1] = new ActionButton(strings[1]);
        removeButtons[1].setActionCommand(strings[10]);
        removeButtons[1].addActionListener(this);
        removeButtons[1].setEnabled(false);
        buttonPanel.add(removeButtons[1]);

        viewButtons[1] = new ActionButton(strings[20]);
        viewButtons[1].setActionCommand(strings[14]);
        viewButtons[1].addActionListener(this);
        viewButtons[1].setEnabled(false);
        buttonPanel.add(viewButtons[1]);

        constraints.anchor = GridBagConstraints.CENTER;
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = 0;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.insets = topBottomInsets;
        layout.setConstraints(buttonPanel, constraints);
        if (showButtons) {
            add(buttonPanel);
        }
        y++;
        x = 0;

        // large image 2
        images[3] = new ClipboardImageLabel();
        images[3].setOriginalImage(MediaObject.getLargeDefaultImage().getImage());
        images[3].setAcceptingDrops(editable);
        images[3].setPopupDisabled(true);
        images[3].setMaxSize(262144);
        images[3].setTargetSize(settings.getDimension(strings[24]));
        images[3].openFile(settings.getFile(strings[16]));
        images[3].setConditionalTooltip(strings[7], strings[27]);
        images[3].addChangeListener(this);
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = 0;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.insets = topInsets;
        layout.setConstraints(images[3], constraints);
        add(images[3]);
        y++;
        x = 0;

        // button panel for large image 2
        buttonPanel = new JPanel(new GridLayout(1, 3));

        browseButtons[3] = new ActionButton(strings[12]);
        browseButtons[3].setActionCommand(strings[0]);
        browseButtons[3].addActionListener(this);
        browseButtons[3].setEnabled(editable);
        buttonPanel.add(browseButtons[3]);

        removeButtons[3] = new ActionButton(strings[1]);
        removeButtons[3].setActionCommand(strings[26]);
        removeButtons[3].addActionListener(this);
        removeButtons[3].setEnabled(false);
        buttonPanel.add(removeButtons[3]);

        viewButtons[3] = new ActionButton(strings[20]);
        viewButtons[3].setActionCommand(strings[19]);
        viewButtons[3].addActionListener(this);
        viewButtons[3].setEnabled(false);
        buttonPanel.add(viewButtons[3]);

        constraints.anchor = GridBagConstraints.CENTER;
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = 0;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.insets = topBottomInsets;
        layout.setConstraints(buttonPanel, constraints);
        if (showButtons) {
            add(buttonPanel);
        }
        y++;
        x = 0;

        // add placeholder
        LocalizedLabel dummyLabel = new LocalizedLabel();
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.weightx = 0.0;
        constraints.weighty = 0.5;
        constraints.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(dummyLabel, constraints);
        add(dummyLabel);


    }

    // set an image, enable its remove and view buttons if it is a real image
    public void setImage(int select, ImageIcon image) {

        images[select].setIcon(image);
        changed[select] = false;
        if (MediaObject.isMediaImage(image)) {
            removeButtons[select].setEnabled(true);
            viewButtons[select].setEnabled(true);
        } else {
            removeButtons[select].setEnabled(false);
            viewButtons[select].setEnabled(false);
        }
    }

    // load image panel from media object
    public void loadFrom(MediaObject media) {
        // small image 1
        ImageIcon image = media.getImage1();
        images[0].setIcon(image);
        changed[0] = false;
        removeButtons[0].setEnabled(false);
        viewButtons[0].setEnabled(false);
        if (MediaObject.isMediaImage(image)) {
            if (editable) {
                removeButtons[0].setEnabled(true);
            }
            viewButtons[0].setEnabled(true);
        }

        // large image 1
        image = media.getLargeImage1();
        images[1].setIcon(image);
        changed[1] = false;
        removeButtons[1].setEnabled(false);
        viewButtons[1].setEnabled(false);
        if (MediaObject.isMediaImage(image)) {
            if (editable) {
                removeButtons[1].setEnabled(true);
            }
            viewButtons[1].setEnabled(true);
        }

        // small image 2
        image = media.getImage2();
        images[2].setIcon(image);
        changed[2] = false;
        removeButtons[2].setEnabled(false);
        viewButtons[2].setEnabled(false);
        if (MediaObject.isMediaImage(image)) {
            if (editable) {
                removeButtons[2].setEnabled(true);
            }
            viewButtons[2].setEnabled(true);
        }

        // large image 2
        image = media.getLargeImage2();
        images[3].setIcon(image);
        changed[3] = false;
        removeButtons[3].setEnabled(false);
        viewButtons[3].setEnabled(false);
        if (MediaObject.isMediaImage(image)) {
            if (editable) {
                removeButtons[3].setEnabled(true);
            }
            viewButtons[3].setEnabled(true);
        }
    }

    // apply edits to media
    public void applyChanges(MediaObject media) {

        // any changes to small image 1?
        if (changed[0]) {
            media.setImage1(((ImageIcon) images[0].getIcon()).getImage());
        }

        // any changes to large image 1?
        if (changed[1]) {
            media.setLargeImage1(((ImageIcon) images[1].getIcon()).getImage());
        }

        // any changes to small image 2?
        if (changed[2]) {
            media.setImage2(((ImageIcon) images[2].getIcon()).getImage());
        }

        // any changes to large image 2?
        if (changed[3]) {
            media.setLargeImage2(((ImageIcon) images[3].getIcon()).getImage());
        }
    }

    // apply all changes, regardless of changed flag
    public void applyAll(MediaObject media) {
        media.setImage1(((ImageIcon) images[0].getIcon()).getImage());
        media.setLargeImage1(((ImageIcon) images[1].getIcon()).getImage());
        media.setImage2(((ImageIcon) images[2].getIcon()).getImage());
        media.setLargeImage2(((ImageIcon) images[3].getIcon()).getImage());
    }

    public void browseImage(int which) {
        images[which].saveImage();
    }

    public void removeImage(int which) {
        images[which].restoreOriginal();
    }

    public void viewImage(int which) {
        images[which].exportImage();
    }

    // return true if any images have changed
    public boolean hasChanges() {
        return changed[0] || changed[1] || changed[2] || changed[3];
    }

    // set all changed flags for all images
    public void setAllChanged(boolean state) {
        changed[0] = state;
        changed[1] = state;
        changed[2] = state;
        changed[3] = state;
    }

    // set a changed flag for an image
    public void setChanged(int which, boolean state) {
        changed[which] = state;
    }

    // return the index of the given image label, or -1
    public int indexOf(ClipboardImageLabel source) {
        if (source == images[0]) {
            return 0;
        } else if (source == images[1]) {
            return 1;
        } else if (source == images[2]) {
            return 2;
        } else if (source == images[3]) {
            return 3;
        } else {
            return -1;
        }
    }

    // add change listeners to get the stateChanged() callback
    public void addChangeListener(ChangeListener listener) {
        images[0].addChangeListener(listener);
        images[1].addChangeListener(listener);
        images[2].addChangeListener(listener);
        images[3].addChangeListener(listener);
    }

    // dispatch button actions by command prefix; the image index follows the prefix
    @Override
    public void actionPerformed(ActionEvent event) {
        String actionCommand = event.getActionCommand();
        if (actionCommand.startsWith(strings[18])) {
            viewImage(Integer.parseInt(actionCommand.substring(2)));
        }
        if (actionCommand.startsWith(strings[31])) {
            browseImage(Integer.parseInt(actionCommand.substring(2)));
        }
        if (actionCommand.startsWith(strings[23])) {
            removeImage(Integer.parseInt(actionCommand.substring(2)));
        }
    }

    // listen for the image changed events
    @Override
    public void stateChanged(ChangeEvent event) {
        ClipboardImageLabel source = (ClipboardImageLabel) event.getSource();
        boolean enable = false;
        if (MediaObject.isMediaImage((ImageIcon) source.getIcon())) {
            enable = true;
        }
        if (source == images[0]) {
            changed[0] = true;
            removeButtons[0].setEnabled(enable);
            viewButtons[0].setEnabled(enable);
        } else if (source == images[1]) {
            changed[1] = true;
            removeButtons[1].setEnabled(enable);
            viewButtons[1].setEnabled(enable);
        } else if (source == images[2]) {
            changed[2] = true;
            removeButtons[2].setEnabled(enable);
            viewButtons[2].setEnabled(enable);
        } else if (source == images[3]) {
            changed[3] = true;
            removeButtons[3].setEnabled(enable);
            viewButtons[3].setEnabled(enable);
        }
    }
}
