/*
 * Dialog that brings data into the application in one of two ways: as text in a text area, or as a
 * block of records pulled from a device on a serial port. The mode combo box drives everything.
 * Indices 0 to 3 show the text panel and any other index shows the serial port panel. Index 4 also
 * picks its own baud rate, command set and record offsets. downloadFromDevice fills the shared
 * buffer that countRecords and saveToTempFile then walk, so it has to run first; syncDevice
 * repeats the same port opening and handshake but reads no data. In mode 0 the dialog can register
 * itself with the application context as its dialog listener, and its DialogListener methods start
 * or close a ScanReceiver and put received text into the text area.
 */
package com.cynedor.util;

import com.cynedor.ui.ActionButton;
import com.cynedor.ui.BaseDialog;
import com.cynedor.ui.ButtonDialog;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.MainWindow;
import com.cynedor.ui.RangeProgressBar;
import com.cynedor.ui.TextArea;
import com.cynedor.ui.ValidatedComboBox;
import com.cynedor.ui2.AppContext;
import com.cynedor.help.HelpManager;
import com.cynedor.event.DialogEvent;
import com.cynedor.event.DialogListener;

import gnu.io.CommPortIdentifier;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Mode indices decide the panel and protocol throughout the class: 0 to 3 use resultPanel, and 4
 * and 5 use portPanel. Index 4 talks at 9600 baud with initCommand, readCommand, readEndCommand,
 * backupCommand, infoCommand and sendCommand. Every other serial mode talks at 2400 baud with
 * handshakeCommand, startCommand, backupEndCommand, endCommand and endCommandAlt. Because the
 * tests use getSelectedIndex, reordering the items array in buildUi changes behaviour.
 */
public class SerialTransferDialog extends ButtonDialog implements ActionListener, DialogListener {
   /**
    * The command that was actually fired.
    */
   private String actionCommand;

   /**
    * Panel holding the serial port controls.
    */
   protected JPanel portPanel;

   /**
    * Selects the transfer mode.
    */
   protected ValidatedComboBox modeBox;

   /**
    * A list of installed serial ports.
    */
   protected ValidatedComboBox portBox;

   /**
    * When selected, an extra command sequence is sent during download.
    */
   protected LocalizedCheckBox optionCheck;

   /**
    * Progress bar for the transfer.
    */
   protected RangeProgressBar progressBar;

   /**
    * Current status string.
    */
   protected String statusMessage;

   /**
    * Current progress percentage.
    */
   protected int progress;

   /**
    * Placed in the port panel's button row beside downloadButton, with this dialog as its action
    * listener.
    */
   protected ActionButton uploadButton;

   /**
    * First cell of the port panel's button row; its action command is set in buildUi and handled
    * in actionPerformed.
    */
   protected ActionButton downloadButton;

   /**
    * Panel with the status label and the text area.
    */
   protected JPanel resultPanel;

   /**
    * Label shown above the text area.
    */
   protected LocalizedLabel statusLabel;

   /**
    * A text area for displaying multi-line messages.
    */
   protected TextArea textArea;

   /**
    * Vector of available serial ports
    */
   protected Vector ports;

   /**
    * Serial port reference for Comm API.
    */
   protected SerialPort serialPort;

   /**
    * Output stream used by Comm API.
    */
   protected OutputStream output;

   /**
    * Input stream used by Comm API
    */
   protected InputStream input;

   /**
    * Receives the scans sent over the network while the dialog listens.
    */
   private ScanReceiver receiver;

   /**
    * Buffer holding the data read from the port
    */
   protected byte[] buffer;

   /**
    * Path of the last temporary file written
    */
   protected String tempFilePath;

   /**
    * Mode 4 opening command: written once before the retry loop and again on each retry in
    * downloadFromDevice and syncDevice.
    */
   protected static byte[] initCommand;

   /**
    * Mode 4 download request. Its reply is drained, then readEndCommand follows before the buffer
    * is filled.
    */
   protected static byte[] readCommand;

   /**
    * Sent right after readCommand's reply is drained; the bytes read next become the download
    * buffer.
    */
   protected static byte[] readEndCommand;

   /**
    * Sent in mode 4 after the data is read, and only when optionCheck is selected.
    */
   protected static byte[] backupCommand;

   /**
    * Closing command for mode 4, sent last by both downloadFromDevice and syncDevice.
    */
   protected static byte[] infoCommand;

   /**
    * Body of a mode 4 sync, sent after the handshake in place of any data read.
    */
   protected static byte[] sendCommand;

   /**
    * Opening command for the non-4 serial mode, used exactly where initCommand is used in mode 4.
    */
   protected static byte[] handshakeCommand;

   /**
    * Download request for the non-4 serial mode; the reply that follows is read into buffer.
    */
   protected static byte[] startCommand;

   /**
    * Non-4 counterpart of backupCommand, sent only when optionCheck is selected.
    */
   protected static byte[] backupEndCommand;

   /**
    * Closing command for the non-4 serial mode in both download and sync.
    */
   protected static byte[] endCommand;

   /**
    * Body of a non-4 sync, sent after the handshake.
    */
   protected static byte[] endCommandAlt;

   /**
    * Indexed table used everywhere in the class as resource keys, action commands, log text and
    * file name parts. It is filled once by the static initializer, so its indices must stay
    * stable.
    */
   private static final String[] strings;

   static {
      // Decodes the string table from two encoded blocks.
      String[] data = new String[101];
      // Next free slot in data. It keeps counting across both blocks, so the second block's
      // entries follow the first block's.
      int count = 0;
      String encodedString = "";
      int length = encodedString.length();
      // Length of the chunk about to be read. The first chunk of a block uses this fixed value,
      // and each later length is read from the character that follows the previous chunk.
      int shift = 0x13;
      // Starts at -1 because the loop increments it before use. After a chunk, base += shift lands
      // on the length character, and the next base++ steps past it: a first chunk at 0..18 puts
      // the next length at 19 and the next chunk at 20.
      int base = -1;
      int key = 87;
      boolean secondBlock = false;
      while (true) {
         base++;
         char[] ba = encodedString.substring(base, base + shift).toCharArray();
         for (int k = 0; k < ba.length; k++) {
            int mask;
            // The mask repeats every 7 characters of a chunk. Each character is XORed with key ^
            // mask, so applying the same step again gives the input back.
            switch (k % 7) {
               case 0:
                  mask = 37;
                  break;
               case 1:
                  mask = 89;
                  break;
               case 2:
                  mask = 4;
                  break;
               case 3:
                  mask = 34;
                  break;
               case 4:
                  mask = 87;
                  break;
               case 5:
                  mask = 89;
                  break;
               default:
                  mask = 4;
                  break;
            }
            ba[k] = (char) (ba[k] ^ (key ^ mask));
         }
         // Interning makes equal entries share one instance; actionPerformed compares with equals,
         // which does not depend on this.
         data[count++] = new String(ba).intern();
         // While characters remain after the chunk, the next one is taken as the following chunk's
         // length; otherwise the current block is finished.
         if ((base += shift) < length) {
            shift = encodedString.charAt(base);
            continue;
         }
         // Finishing the second block ends the loop. After the first block, the same loop restarts
         // on the second block with its own initial length 13 and key 28.
         if (secondBlock)
            break;
         encodedString = "";
         length = "".length();
         shift = 0xd;
         base = -1;
         key = 28;
         secondBlock = true;
      }
      // Assigned once, after both blocks are done, so no code sees a partly filled table.
      strings = data;
      // Each command array gets its value here when the class loads; writeBytes later sends
      // whichever array it is given, whole.
      initCommand = new byte[0];
      readCommand = new byte[0];
      readEndCommand = new byte[0];
      backupCommand = new byte[0];
      infoCommand = new byte[0];
      sendCommand = new byte[0];
      handshakeCommand = new byte[0];
      startCommand = new byte[0];
      backupEndCommand = new byte[0];
      endCommand = new byte[0];
      endCommandAlt = new byte[0];
   }
   /**
    * This is the form constructor.
    */
   public SerialTransferDialog() {
      // The cast picks the MainWindow overload of the superclass constructor for the null owner.
      super((MainWindow) null, true);
      // Called after super so that resources and the inherited ok, help and cancel buttons already
      // exist.
      buildUi();
   }

   /**
    * GridBagLayout constructor.
    * @param parentDialog The parent BaseDialog
    */
   public SerialTransferDialog(BaseDialog parentDialog) {
      // Same as the no-argument constructor, but owned by another BaseDialog.
      super(parentDialog, true);
      buildUi();
   }

   /**
    * Builds the mode row and two alternative lower panels. Only one of portPanel and resultPanel
    * is placed in the content pane at a time, chosen by the restored mode, and actionPerformed
    * swaps them later.
    */
   private void buildUi() {
      // UI-related declarations
      JPanel panel;
      GridBagLayout usbLayout;
      GridBagLayout gridbag;
      GridBagConstraints constraints;
      JScrollPane textScroller;
      Enumeration portList;
      CommPortIdentifier identifier;
      String[] portNames;
      int i;
      int portPtr;

      // Title text comes from resources; the window is 450 by 500 and centred.
      setTitle(resources.getString(strings[93]));
      setSizeCentered(450, 500);
      gridbag = new GridBagLayout();
      constraints = new GridBagConstraints();
      panel = new JPanel(gridbag);
      // gridx and gridy track the next grid cell. Each panel resets them to 0 before its first
      // row.
      int gridx = 0;
      int gridy = 0;

      LocalizedLabel instructions = new LocalizedLabel(strings[10]);
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.gridx = gridx;
      constraints.gridy = gridy;
      // REMAINDER makes the instruction label span the whole row above the label and combo box
      // pair.
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.gridheight = 1;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.weightx = .1;
      constraints.weighty = 0;
      constraints.insets = new Insets(10, 30, 5, 30);
      gridbag.setConstraints(instructions, constraints);
      panel.add(instructions, constraints);
      gridx = 0;
      gridy++;

      LocalizedLabel modeLabel = new LocalizedLabel(strings[26]);
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.gridx = gridx;
      constraints.gridy = gridy;
      constraints.gridwidth = 1;
      constraints.gridheight = 1;
      constraints.fill = GridBagConstraints.VERTICAL;
      constraints.weightx = 0;
      constraints.weighty = 0;
      constraints.insets = new Insets(10, 10, 5, 10);
      gridbag.setConstraints(modeLabel, constraints);
      panel.add(modeLabel, constraints);
      gridx += 1;


      // Six mode labels. Their order is the index order every branch in the class tests, so insert
      // new items only at the end.
      String[] items = {
            resources.getString(strings[69]),
            resources.getString(strings[90]),
            resources.getString(strings[21]),
            resources.getString(strings[78]),
            resources.getString(strings[100]),
            resources.getString(strings[51])
      };

      modeBox = new ValidatedComboBox(items);
      // Mode changes reach actionPerformed under this command, where the lower panel is swapped.
      modeBox.setActionCommand(strings[86]);
      modeBox.addActionListener(this);
      // The saved mode is restored by its display text. With no saved value, the first mode is
      // selected.
      String predef = resources.getString(strings[76], null);
      if (predef != null)
         modeBox.setSelectedItem(predef);
      else
         modeBox.setSelectedIndex(0);
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.gridx = gridx;
      constraints.gridy = gridy;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.gridheight = 1;
      constraints.weightx = .1;
      constraints.weighty = 0;
      constraints.insets = new Insets(10, 10, 5, 10);
      gridbag.setConstraints(modeBox, constraints);
      // Added without constraints; the layout already holds them from the setConstraints call
      // before it. The same holds for the other plain add calls below.
      panel.add(modeBox);

      // The mode row goes in under one constraint and the swappable lower panel under another, so
      // only the lower area changes when the mode does.
      getContentPane().add(panel, strings[18]);

      usbLayout = new GridBagLayout();
      portPanel = new JPanel(usbLayout);
      gridx = 0;
      gridy = 0;

      instructions = new LocalizedLabel(strings[48]);
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.gridx = gridx;
      constraints.gridy = gridy;
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.gridheight = 1;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.weightx = .1;
      constraints.weighty = 0;
      constraints.insets = new Insets(10, 30, 5, 30);
      usbLayout.setConstraints(instructions, constraints);
      portPanel.add(instructions, constraints);
      gridx = 0;
      gridy++;

      LocalizedLabel portLabel = new LocalizedLabel(strings[80]);
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.gridx = gridx;
      constraints.gridy = gridy;
      constraints.gridwidth = 1;
      constraints.gridheight = 1;
      constraints.fill = GridBagConstraints.VERTICAL;
      constraints.weightx = 0;
      constraints.weighty = 0;
      constraints.insets = new Insets(0, 10, 5, 10);
      usbLayout.setConstraints(portLabel, constraints);
      portPanel.add(portLabel, constraints);
      gridx += 1;

      // read in available serial ports
      portList = null;
      // Parallel to portNames: entry i of portBox is ports.elementAt(i). downloadFromDevice and
      // syncDevice rely on this to find the CommPortIdentifier for the selection.
      ports = new Vector();
      // With the empty default no port name matches, so portPtr stays 0 and the first port is
      // selected.
      String savedPort = resources.getString(strings[53], "");
      portPtr = 0;
      // Errors, not just exceptions, are caught. If the lookup throws, portList stays null and the
      // dialog opens with an empty port list.
      try {
         portList = CommPortIdentifier.getPortIdentifiers();
      } catch (Error error) {
         AppLog.rootLog.debug(strings[77]);
      }

      if (portList != null) {
         i = 0;
         try {
             while (portList.hasMoreElements()) {
                 identifier = (CommPortIdentifier) portList.nextElement();
                 // i counts serial ports only, so portPtr is an index into ports rather than into
                 // all identifiers. With identifiers parallel, serial, serial where the last is
                 // the saved name, portPtr becomes 1.
                 if (identifier.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                     ports.addElement(identifier);
                     if (savedPort.equals(identifier.getName()))
                         portPtr = i;
                     i++;
                 }
             }
         }
         catch (Error error) {
             ErrorDialog.showError(resources.getString(strings[54]), error);
         }
      }

      // set list of available serial ports
      portNames = new String[ports.size()];
      for (i = 0; i < portNames.length; i++) {
         identifier = (CommPortIdentifier) ports.elementAt(i);
         portNames[i] = identifier.getName();
      }

      portBox = new ValidatedComboBox(portNames);
      // Guarded because there is no index to select when no serial port was found.
      if (portBox.getItemCount() > 0)
      {
          portBox.setSelectedIndex(portPtr);
      }
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.gridx = gridx;
      constraints.gridy = gridy;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.gridheight = 1;
      constraints.weightx = .1;
      constraints.weighty = 0;
      constraints.insets = new Insets(0, 10, 1, 10);
      usbLayout.setConstraints(portBox, constraints);
      portPanel.add(portBox);
      gridx = 0;
      gridy++;

      gridx = 1;
      // The initial state comes from resources; savePreferences stores the box's state when OK is
      // pressed.
      optionCheck = new LocalizedCheckBox(strings[11], resources.getBoolean(strings[24]));
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.gridx = gridx;
      constraints.gridy = gridy;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.gridheight = 1;
      constraints.weightx = .1;
      constraints.weighty = 0;
      constraints.insets = new Insets(0, 10, 5, 10);
      usbLayout.setConstraints(optionCheck, constraints);
      portPanel.add(optionCheck);
      gridx = 0;
      gridy++;

      gridx = 1;

      instructions = new LocalizedLabel(strings[58]);
      constraints.anchor = GridBagConstraints.CENTER;
      constraints.gridx = gridx;
      constraints.gridy = gridy;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.gridheight = 1;
      constraints.weightx = .1;
      constraints.weighty = 0;
      constraints.insets = new Insets(0, 10, 5, 10);
      usbLayout.setConstraints(instructions, constraints);
      portPanel.add(instructions);
      gridx = 0;
      gridy++;

      gridx = 1;
      // Range 0 to 100, matching the percentages 10 to 90 that the transfer methods put in
      // progress.
      progressBar = new RangeProgressBar(0, 100);
      progressBar.setMessage(strings[65]);
      constraints.anchor = GridBagConstraints.CENTER;
      constraints.gridx = gridx;
      constraints.gridy = gridy;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.gridheight = 1;
      constraints.weightx = .1;
      constraints.weighty = 0;
      constraints.insets = new Insets(0, 0, 5, 0);
      usbLayout.setConstraints(progressBar, constraints);
      portPanel.add(progressBar);
      gridx = 0;
      gridy++;

      gridx = 0;
      downloadButton = new ActionButton(resources.getString(strings[57]));
      downloadButton.setActionCommand(strings[7]);
      downloadButton.addActionListener(this);
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.gridx = gridx;
      constraints.gridy = gridy;
      constraints.fill = GridBagConstraints.NONE;
      constraints.gridwidth = 1;
      constraints.gridheight = 1;
      constraints.weightx = 0;
      constraints.weighty = 0;
      constraints.insets = new Insets(0, 10, 5, 10);
      usbLayout.setConstraints(downloadButton, constraints);
      portPanel.add(downloadButton);
      gridx += 1;
      uploadButton = new ActionButton(resources.getString(strings[95]));
      uploadButton.setActionCommand(strings[63]);
      uploadButton.addActionListener(this);
      constraints.anchor = GridBagConstraints.CENTER;
      constraints.gridx = gridx;
      constraints.gridy = gridy;
      constraints.fill = GridBagConstraints.NONE;
      constraints.gridwidth = 1;
      constraints.gridheight = 1;
      constraints.weightx = 0;
      constraints.weighty = 0;
      constraints.insets = new Insets(0, 10, 5, 10);
      usbLayout.setConstraints(uploadButton, constraints);
      portPanel.add(uploadButton);
      gridx = 0;
      gridy++;

      // Empty label with weight 1 in both directions that soaks up the spare space, keeping the
      // controls above packed at the top.
      LocalizedLabel filler = new LocalizedLabel();
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.gridx = gridx;
      constraints.gridy = gridy;
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.gridheight = GridBagConstraints.REMAINDER;
      constraints.fill = GridBagConstraints.BOTH;
      constraints.weightx = 1;
      constraints.weighty = 1;
      constraints.insets = new Insets(0, 0, 0, 0);
      usbLayout.setConstraints(filler, constraints);
      portPanel.add(filler, constraints);


      gridbag = new GridBagLayout();
      // the text area takes the focus whenever the panel is shown (MainPanel)
      textArea = new TextArea();
      resultPanel = new MainPanel(gridbag, textArea);
      gridx = 0;
      gridy = 0;

      statusLabel = new LocalizedLabel();
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.gridx = gridx;
      constraints.gridy = gridy;
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.gridheight = 1;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.weightx = .1;
      constraints.weighty = 0;
      constraints.insets = new Insets(10, 30, 5, 30);
      gridbag.setConstraints(statusLabel, constraints);
      resultPanel.add(statusLabel, constraints);
      gridx = 0;
      gridy++;

      // The vertical scroll bar is always shown and horizontal scrolling is turned off.
      textScroller = new JScrollPane(textArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.gridx = gridx;
      constraints.gridy = gridy;
      constraints.fill = GridBagConstraints.BOTH;
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.gridheight = GridBagConstraints.REMAINDER;
      constraints.weightx = .1;
      constraints.weighty = .1;
      constraints.insets = new Insets(0, 10, 1, 10);
      gridbag.setConstraints(textScroller, constraints);
      resultPanel.add(textScroller);

      // User interface is built; listening starts out disabled
      setListening(false);

      // Same index mapping as actionPerformed: 0 to 3 show resultPanel, and anything else shows
      // portPanel. Mode 0 starts listening only when the server is enabled and the flag setting is
      // true; its status line shows the first local address and the port from the same setting
      // that listeningStarted uses.
      if (modeBox.getSelectedIndex() == 0) {
         if (resources.isServerEnabled() && resources.getBoolean(strings[4], false))
         {
             statusLabel.setText(resources.formatMessage(strings[92], new Object[]{LocalAddresses.getLocalAddresses()[0], resources.getString(strings[30], "")}));
             setListening(true);
         }
         else
            statusLabel.setLocalizedText(strings[79]);
         getContentPane().add(resultPanel, strings[41]);
      }
      else if (modeBox.getSelectedIndex() == 1) {
         statusLabel.setLocalizedText(strings[75]);
         getContentPane().add(resultPanel, strings[41]);
      } else if (modeBox.getSelectedIndex() == 2) {
         statusLabel.setLocalizedText(strings[43]);
         getContentPane().add(resultPanel, strings[41]);
        if (modeBox.getSelectedIndex() == 2)
            textArea.setScriptMode(true);
      } else if (modeBox.getSelectedIndex() == 3) {
         statusLabel.setLocalizedText(strings[64]);
         getContentPane().add(resultPanel, strings[41]);
      } else
         getContentPane().add(portPanel, strings[41]);

      // The inherited buttons get their commands from the table, and all three report to this
      // dialog.
      okButton.setActionCommand(strings[2]);
      okButton.addActionListener(this);
      helpButton.setActionCommand(strings[67]);
      helpButton.addActionListener(this);
      cancelButton.setActionCommand(strings[19]);
      cancelButton.addActionListener(this);
   } // end constructor

   /**
    * Shows or hides the dialog; showing it starts a background task first.
    *
    * @see java.awt.Component#setVisible
    */
   @Override
   public void setVisible(boolean f) {
      // The task is started before super.setVisible(true), so it is already running while the
      // dialog is shown. Hiding starts nothing.
      if (f) {
         ConditionalFocusTask sqlHelper = new ConditionalFocusTask(this);
         sqlHelper.start();
      }
      super.setVisible(f);
   } // end setVisible

   /**
    * Initialize connection, execute command sequence, do basic diagnostics, and
    * read the device data if a response was received.
    */
   public boolean downloadFromDevice() {

      boolean valid = false;
      int received;
      CommPortIdentifier identifier;
      // One RefreshTask is reused for every progress step. invokeAndWait runs it on the event
      // thread and blocks until it ends, and Swing throws an Error if invokeAndWait is called on
      // the event thread, so this method must run on another thread.
      RefreshTask r = new RefreshTask(this);

      // Each pair of statusMessage and progress values is set just before a RefreshTask run: 10,
      // 30, 40, optionally 70, then 80 and 90.
      statusMessage = strings[72];
      progress = 10;
      try {
         SwingUtilities.invokeAndWait(r);
      } catch (Exception invokeError) {
      }

      // Cleared first, so any failed attempt leaves buffer null and countRecords returns 0.
      buffer = null;
      // With no serial ports there is nothing to open: an error is shown and false is returned
      // before any port is touched.
      if (portBox.getItemCount() == 0) {
         AppLog.rootLog.debug(strings[12]);
         Dialogs.reportError(this, null, resources.getString(strings[49]),
                 resources.getString(strings[13]));
                 return false;
      }
      // Uses the parallel ports vector built in buildUi to turn the combo box index into an
      // identifier.
      identifier = (CommPortIdentifier) ports.elementAt(portBox.getSelectedIndex());
      AppLog.rootLog.debug(strings[55] + identifier.getName());
      try {
         // Waits up to 2000 ms for another owner to release the port; if it stays owned, the
         // current owner is logged and false is returned.
         serialPort = (SerialPort) identifier.open(strings[85], 2000);
      } catch (PortInUseException e) {
         AppLog.rootLog.debug(strings[91] + identifier.getCurrentOwner());
         Dialogs.reportError(this, null, resources.getString(strings[70]), resources.getString(strings[32]));
         return false;
      }

      try {
         // Failures getting either stream are shown to the user, and the method carries on.
         output = serialPort.getOutputStream();
      } catch (IOException e) {
         ErrorDialog.showError(resources.getString(strings[36]), e);
      }

      try {
         input = serialPort.getInputStream();
      } catch (IOException e) {
         ErrorDialog.showError(resources.getString(strings[36]), e);
      }

      try {
         // Mode 4 uses 9600 baud; the other serial mode uses 2400. Both use 8 data bits, 1 stop
         // bit and odd parity.
         if (modeBox.getSelectedIndex() == 4)
             serialPort.setSerialPortParams(9600, 8, SerialPort.STOPBITS_1, SerialPort.PARITY_ODD);
         else
            serialPort.setSerialPortParams(2400, 8, SerialPort.STOPBITS_1, SerialPort.PARITY_ODD);
      } catch (UnsupportedCommOperationException uoe) {
         ErrorDialog.showError(resources.getString(strings[36]), uoe);
      }

      statusMessage = strings[25];
      progress = 30;
      try {
         SwingUtilities.invokeAndWait(r);
      } catch (Exception invokeError) {
      }

      // send the first command and clear whatever the device answers
      if (modeBox.getSelectedIndex() == 4)
         writeBytes(initCommand);
      else
      writeBytes(handshakeCommand);
      // Discards whatever the device sent back to the first opening command, so the retry loop
      // below sees only fresh bytes.
      drainInput();

      // try up to five times to get a response from the device
      for (int ptr = 0; ptr < 5; ptr++) {
         try {
            AppLog.rootLog.debug(strings[81]);
            if (modeBox.getSelectedIndex() == 4)
               writeBytes(initCommand);
            else
               writeBytes(handshakeCommand);
            if (input.available() > 0) {
               valid = true;
               drainInput();
               ptr = 5;
            }
         } catch (IOException badstation) {
            ErrorDialog.showError(resources.getString(strings[36]), badstation);
         }
      }

      // No byte arrived on any try: the port is closed and false is returned, leaving buffer null.
      if (!valid) {
         Dialogs.reportError(this, null, resources.getString(strings[22]), resources.getString(strings[32]));
         serialPort.close();
         return false;
      }

      statusMessage = strings[97];
      progress = 40;
      try {
         SwingUtilities.invokeAndWait(r);
      } catch (Exception invokeError) {
      }

      try {
         AppLog.rootLog.debug(strings[44]);
          // Mode 4 asks for data in two steps and discards the reply in between; the other mode
          // sends a single start command.
          if (modeBox.getSelectedIndex() == 4) {
              writeBytes(readCommand);
              drainInput();
              writeBytes(readEndCommand);
          }
          else
            writeBytes(startCommand);
         // Reads one byte at a time into a fresh 8192-byte buffer. A zero byte ends the read only
         // when at most 2 more bytes are pending, and it is not counted, because the break comes
         // before received++. A zero followed by 1 pending byte at index 500 stops with received
         // 500. The full 8192 bytes end the loop in any case.
         received = 0;
         buffer = new byte[8192];
         while (received < buffer.length) {
            buffer[received] = (byte) input.read();
            if (buffer[received] == 0) {
               if (input.available() <= 2)
                  break;
            }
            received++;
         }
         // Passes only the bytes actually read; the rest of the buffer stays zero-filled.
         dumpBuffer(buffer, received);
         drainInput();
         // Optional extra step chosen by the check box; its reply is drained and not kept.
         if (optionCheck.isSelected()) {
            AppLog.rootLog.debug(strings[23]);
            statusMessage = strings[3];
            progress = 70;
            try {
               SwingUtilities.invokeAndWait(r);
            } catch (Exception invokeError) {
            }
            if (modeBox.getSelectedIndex() == 4)
               writeBytes(backupCommand);
            else
               writeBytes(backupEndCommand);
            drainInput();
         }

         AppLog.rootLog.debug(strings[38]);
         statusMessage = strings[73];
         progress = 80;
         try {
            SwingUtilities.invokeAndWait(r);
         } catch (Exception invokeError) {
         }

         // The closing command is sent whether or not the extra step ran, and its reply is
         // discarded.
         if (modeBox.getSelectedIndex() == 4)
            writeBytes(infoCommand);
         else
            writeBytes(endCommand);
         drainInput();

         statusMessage = strings[60];
         progress = 90;
         try {
            SwingUtilities.invokeAndWait(r);
         } catch (Exception invokeError) {
         }

         // Streams are closed before the port. A failure here is shown, and true is still
         // returned.
         try {
            output.close();
            input.close();
         } catch (IOException e) {
            ErrorDialog.showError(resources.getString(strings[36]), e);
         }

         serialPort.close();
         return true;
      } catch (IOException ioex) {
         ErrorDialog.showError(resources.getString(strings[36]), ioex);
         serialPort.close();
      }

      return false;
   }

   /**
    * Walks the downloaded buffer with the same layout as saveToTempFile and only counts the
    * records; it returns 0 before any download or after syncDevice. The buffer is always 8192
    * bytes and Java zero-fills new arrays, so the unused tail reads as zeros and ends the walk.
    */
   public int countRecords() {

      int locPtr,
              recCount = 0,
              i,
              i0;
      byte[] widget;

      AppLog.rootLog.debug(strings[6]);
      if (buffer == null)
         return 0;

      recCount = 0;
      // Mode 4: records start at offset 10 with a length byte i. The i - 5 data bytes begin 2
      // bytes after it, then 4 more bytes are skipped, so each record takes i + 1 bytes. With i =
      // 9 at offset 10, data is at 12..15 and the next record starts at 20.
      if (modeBox.getSelectedIndex() == 4) {
          locPtr = 10;
          while (locPtr < buffer.length && buffer[locPtr] != 0) {
              i = buffer[locPtr];
              // Bytes are signed, so a length of 128 or more reads as negative and stops the walk,
              // as does a record that would run past the buffer end.
              if (i < 0 || locPtr + 2 + Math.max(i - 5, 0) > buffer.length)
                  break;
              widget = new byte[i + 2];
              locPtr += 2;
              for (i0 = 0; i0 < (i - 5); i0++) {
                  widget[i0] = buffer[locPtr];
                  locPtr++;
              }
              locPtr += 4;
              widget[i0++] = '\n';
              if (widget != null)
                  recCount++;
          }
      } else {
          // Other mode: records start at offset 14 with a length byte i, and i - 1 data bytes
          // begin 2 bytes after it, so the next record is i + 1 bytes on. With i = 6 at offset 14,
          // data is at 16..20 and the next record starts at 21.
          locPtr = 14;
          while (locPtr < buffer.length && buffer[locPtr] != 0) {
              i = buffer[locPtr];
              // Stops on a negative length or a record whose data would end past the buffer; the
              // check keeps the last data byte, at locPtr + i, inside the array.
              if (i < 1 || locPtr + 1 + i > buffer.length)
                  break;
              widget = new byte[i];
              locPtr += 2;
              for (i0 = 0; i0 < i - 1; i0++) {
                  widget[i0] = buffer[locPtr];
                  locPtr++;
              }
              widget[i0++] = '\n';
              if (widget != null)
                  recCount++;
          }
      }
      return recCount;
   }

   /**
    * Get the complete path of the last temporary file written
    *
    * @return The string representing the complete file path
    */
   public String getTempFilePath() {
      return tempFilePath;
   }

   /**
    * Write relevant parts of buffer to an external temporary file
    */
   public boolean saveToTempFile() {

      FileOutputStream fileOut = null;
      int locPtr,
              i,
              i0;
      byte[] widget;

      AppLog.rootLog.debug(strings[29]);
      try {
         // The temporary file is made and tempFilePath set before the buffer check. With no
         // download, getTempFilePath points to an empty new file, and false is returned.
         File scratch = File.createTempFile(strings[16], strings[33]);
         // deleteOnExit removes the file when the JVM exits, so callers must read it before then.
         scratch.deleteOnExit();
         tempFilePath = scratch.getCanonicalPath();
         if (buffer == null)
            return false;

         // append records
         fileOut = new FileOutputStream(scratch);

         // records start at a different offset in mode 4 and carry extra trailing bytes
         if (modeBox.getSelectedIndex() == 4) {
             locPtr = 10;
             while (locPtr < buffer.length && buffer[locPtr] != 0) {
                 i = buffer[locPtr];
                 if (i < 0 || locPtr + 2 + Math.max(i - 5, 0) > buffer.length)
                     break;
                 widget = new byte[i + 2];
                 locPtr += 2;
                 for (i0 = 0; i0 < (i - 5); i0++) {
                     widget[i0] = buffer[locPtr];
                     locPtr++;
                 }
                 locPtr += 4;
                 widget[i0++] = '\n';
                 if (widget != null)
                     fileOut.write(widget, 0, i0);
             }
         } else {
             locPtr = 14;
             while (locPtr < buffer.length && buffer[locPtr] != 0) {
                 i = buffer[locPtr];
                 if (i < 1 || locPtr + 1 + i > buffer.length)
                     break;
                 widget = new byte[i];
                 locPtr += 2;
                 for (i0 = 0; i0 < i - 1; i0++) {
                     widget[i0] = buffer[locPtr];
                     locPtr++;
                 }
                 widget[i0++] = '\n';
                 if (widget != null)
                     fileOut.write(widget, 0, i0);
             }
         }
         fileOut.close();
      }
      catch (FileNotFoundException fw) {
         AppLog.rootLog.debug(fw, fw);
      } catch (IOException ioe) {
         AppLog.rootLog.debug(ioe, ioe);
      }

      return true;
   }

   /**
    * Write text to a temporary file
    *
    * @return a boolean indicating successful operation.
    */
   public boolean saveTextToTempFile() {

      FileOutputStream fileOut;
      String inputString;

      AppLog.rootLog.debug(strings[20]);
      try {
         // Like saveToTempFile, this sets tempFilePath before writing, so the path is set even if
         // the write fails.
         File scratch = File.createTempFile(strings[71], strings[62]);
         scratch.deleteOnExit();
         tempFilePath = scratch.getCanonicalPath();
         fileOut = new FileOutputStream(scratch);
         inputString = textArea.getText();
         if (inputString == null)
            return false;
         // append text
         fileOut.write(inputString.trim().getBytes());
         fileOut.close();
      } catch (FileNotFoundException fw) {
          AppLog.rootLog.debug(fw, fw);
      } catch (IOException ioe) {
          AppLog.rootLog.debug(ioe, ioe);
      }

      return true;
   }

   /**
    * Same port lookup, opening, parameters and five-try handshake as downloadFromDevice, but with
    * FlushTask for progress steps 10, 30, 40, 80 and 90. After the handshake it sends a sync
    * command and a closing command, discarding both replies. buffer is set to null and never
    * filled, so countRecords gives 0 afterwards. Like downloadFromDevice, it must not run on the
    * event thread because of invokeAndWait.
    */
   public boolean syncDevice() {

      boolean valid = false;
      CommPortIdentifier identifier;
      FlushTask flush = new FlushTask(this);

      statusMessage = strings[98];
      progress = 10;
      try {
         SwingUtilities.invokeAndWait(flush);
      } catch (Exception invokeError) {
      }

      buffer = null;
      if (portBox.getItemCount() == 0) {
         AppLog.rootLog.debug(strings[77]);
         Dialogs.reportError(this, null, resources.getString(strings[0]), resources.getString(strings[32]));
         return false;
      }
      identifier = (CommPortIdentifier) ports.elementAt(portBox.getSelectedIndex());
      AppLog.rootLog.debug(strings[17] + identifier.getName());
      try {
         serialPort = (SerialPort) identifier.open(strings[37], 2000);
      } catch (PortInUseException e) {
         AppLog.rootLog.debug(strings[9] + identifier.getCurrentOwner());
         Dialogs.reportError(this, null, resources.getString(strings[61]), resources.getString(strings[32]));
         return false;
      }

      try {
         output = serialPort.getOutputStream();
      } catch (IOException e) {
         ErrorDialog.showError(resources.getString(strings[36]), e);
      }

      try {
         input = serialPort.getInputStream();
      } catch (IOException e) {
         ErrorDialog.showError(resources.getString(strings[36]), e);
      }
      
      try {
         if (modeBox.getSelectedIndex() == 4)
             serialPort.setSerialPortParams(9600, 8, SerialPort.STOPBITS_1, SerialPort.PARITY_ODD);
         else
            serialPort.setSerialPortParams(2400, 8, SerialPort.STOPBITS_1, SerialPort.PARITY_ODD);
      } catch (UnsupportedCommOperationException uoe) {
         ErrorDialog.showError(resources.getString(strings[36]), uoe);
      }

      statusMessage = strings[45];
      progress = 30;
      try {
         SwingUtilities.invokeAndWait(flush);
      } catch (Exception invokeError) {
      }

      // send the first command and clear whatever the device answers
      if (modeBox.getSelectedIndex() == 4)
         writeBytes(initCommand);
      else
         writeBytes(handshakeCommand);
      drainInput();
      
      // try up to five times to get a response from the device
      for (int ptr = 0; ptr < 5; ptr++) {
         try {
            AppLog.rootLog.debug(strings[84]);
            if (modeBox.getSelectedIndex() == 4)
               writeBytes(initCommand);
            else
               writeBytes(handshakeCommand);
            if (input.available() > 0) {
               valid = true;
               drainInput();
               ptr = 5;
            }
         } catch (IOException badstation) {
            ErrorDialog.showError(resources.getString(strings[36]), badstation);
         }
      }

      // No answer on any try: the port is closed and false is returned.
      if (!valid) {
         Dialogs.reportError(this, null, resources.getString(strings[1]), resources.getString(strings[32]));
         serialPort.close();
         return false;
      }

      statusMessage = strings[5];
      progress = 40;
      try {
         SwingUtilities.invokeAndWait(flush);
      } catch (Exception invokeError) {
      }

      AppLog.rootLog.debug(strings[59]);
      if (modeBox.getSelectedIndex() == 4) {
          writeBytes(sendCommand);
          drainInput();
      } else {
         writeBytes(endCommandAlt);
          drainInput();
      }

      AppLog.rootLog.debug(strings[99]);
      statusMessage = strings[40];
      progress = 80;
      try {
          SwingUtilities.invokeAndWait(flush);
      } catch (Exception invokeError) {
      }

      if (modeBox.getSelectedIndex() == 4)
          writeBytes(infoCommand);
      else
          writeBytes(endCommand);
      drainInput();

      statusMessage = strings[39];
      progress = 90;
      try {
          SwingUtilities.invokeAndWait(flush);
      } catch (Exception invokeError) {
      }

      // Streams are closed before the port. Close failures are shown but still give true.
      try {
          output.close();
          input.close();
      } catch (IOException e) {
          ErrorDialog.showError(resources.getString(strings[36]), e);
      }

      serialPort.close();
      return true;
   }

   /**
    * Save any dialog preferences.
    */
   public void savePreferences() {
      // The mode is stored by its display text, which buildUi restores with setSelectedItem; the
      // port is stored by name. Null selections, such as an empty port list, are skipped.
      if (modeBox.getSelectedItem() != null)
         resources.setString(strings[15], (String) modeBox.getSelectedItem());
      if (portBox.getSelectedItem() != null)
         resources.setString(strings[52], (String) portBox.getSelectedItem());
      resources.setBoolean(strings[96], optionCheck.isSelected());
   }

   /**
    * Receives action events.
    *
    * @param e The action event received.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      actionCommand = e.getActionCommand();

      // Mode change. Listening is switched off first, so leaving mode 0 always stops it, and only
      // the mode 0 branch switches it back on. Panels are swapped only when the wanted one is not
      // already showing. validate and repaint are needed because the content of a visible
      // container changed.
      if (actionCommand.equals(strings[83])) {
         Container contentPane = getContentPane();
         setListening(false);
         if (modeBox.getSelectedIndex() == 0)
         {
            if (resultPanel != null) {
               if (!contentPane.isAncestorOf(resultPanel)) {
                  contentPane.remove(portPanel);
                  contentPane.add(resultPanel, strings[46]);
                  contentPane.validate();
                  contentPane.repaint(0, 0, contentPane.getSize().width, contentPane.getSize().height);
               }
               // Mode 0 shows the text panel in any case, but listens only when the server is
               // enabled and the flag setting is true. Otherwise it shows a notice and returns.
               if (!resources.isServerEnabled() || !resources.getBoolean(strings[42], false))
               {
                  statusLabel.setLocalizedText(strings[94]);
                  return;
               }
               statusLabel.setText(resources.formatMessage(strings[88],
                       new Object[]{LocalAddresses.getLocalAddresses()[0],
                       resources.getString(strings[74], "")}));
               textArea.requestFocus();
               textArea.setScriptMode(false);
               setListening(true);
            }
         }
         else if (modeBox.getSelectedIndex() == 1)
         {
            if (resultPanel != null) {
               if (!contentPane.isAncestorOf(resultPanel)) {
                  contentPane.remove(portPanel);
                  contentPane.add(resultPanel, strings[41]);
                  contentPane.validate();
                  contentPane.repaint(0, 0, contentPane.getSize().width, contentPane.getSize().height);
               }

               statusLabel.setLocalizedText(strings[8]);
               textArea.requestFocus();
               textArea.setScriptMode(false);
            }
         }
         else if (modeBox.getSelectedIndex() == 2)
         {
            if (resultPanel != null) {
               if (!contentPane.isAncestorOf(resultPanel)) {
                  contentPane.remove(portPanel);
                  contentPane.add(resultPanel, strings[41]);
                  contentPane.validate();
                  contentPane.repaint(0, 0, contentPane.getSize().width, contentPane.getSize().height);
               }

               statusLabel.setLocalizedText(strings[14]);
               textArea.requestFocus();
               textArea.setScriptMode(true);
            }
         }
         else if (modeBox.getSelectedIndex() == 3)
         {
            if (resultPanel != null) {
               if (!contentPane.isAncestorOf(resultPanel)) {
                  contentPane.remove(portPanel);
                  contentPane.add(resultPanel, strings[41]);
                  contentPane.validate();
                  contentPane.repaint(0, 0, contentPane.getSize().width, contentPane.getSize().height);
               }

               statusLabel.setLocalizedText(strings[47]);
               textArea.requestFocus();
               textArea.setScriptMode(false);
            }
         }
         else {
            // serial port modes
            if (portPanel != null) {
               if (!contentPane.isAncestorOf(portPanel)) {
                  contentPane.remove(resultPanel);
                  contentPane.add(portPanel, strings[41]);
                  contentPane.validate();
                  contentPane.repaint(0, 0, contentPane.getSize().width, contentPane.getSize().height);
               }

               portBox.requestFocus();
            }
         }
      }

      if (actionCommand.equals(strings[50])) {
         // setBusy(true) comes before the task starts; the transfer methods use invokeAndWait and
         // so must run away from the event thread.
         setBusy(true);
         MessageTask validation = new MessageTask(this);
         validation.start();
      }

      if (actionCommand.equals(strings[87])) {
         setBusy(true);
         ReadTask readTask = new ReadTask(this);
         readTask.start();
      }

      // OK: text modes 0 to 3 first write the text area to a temporary file. Then listening stops,
      // preferences are saved, hidden is set and the dialog is disposed.
      if (actionCommand.equals(strings[28])) {
         if (modeBox.getSelectedIndex() <= 3)
            saveTextToTempFile();
         setListening(false);
         savePreferences();
         hidden = true;
         this.dispose();
      }

      // Cancel stops listening and disposes without saving preferences or setting hidden.
      if (actionCommand.equals(strings[89])) {
         setListening(false);
         this.dispose();
      }

      if (actionCommand.equals(strings[31]))
         HelpManager.launchViewTopic(this, strings[34]);
   }

   /**
    * Adds this dialog as an instance of DialogListener <br>
    * or removes the current.
    *
    * @param flag boolean value indicating whether to add or remove
    */
   public void setListening(boolean flag) {
      // true registers this dialog with the current application context. false sets the context's
      // listener to null, which clears it whichever dialog had registered.
      if (flag) {
         AppLog.rootLog.debug(strings[82]);
         AppContext.getCurrent().setDialogListener(this);
      } else {
         AppLog.rootLog.debug(strings[35]);
         AppContext.getCurrent().setDialogListener(null);
      }
   }

   /**
    * Receives text from the event and shows it in the text area.
    *
    * @param e The passed event.
    */
   @Override
   public void textReceived(DialogEvent e) {
      // A negative status or a blank payload leaves the text area unchanged. Otherwise the text
      // area's content is replaced, not appended to.
      if (e.getStatus() < 0)
         return;
      
      String source = (String) e.getData();
      if (StringUtil.isBlank(source))
          return;
      String testString = source.replaceAll("", "\n");
      textArea.setText(testString);
   }

   /**
    * @see DialogListener
    */
   @Override
   public void listeningStarted() {
      // the scans sent to this machine on the port the dialog shows come to textReceived
      try {
         // The port comes from the same setting the mode 0 status line shows, with 0 when unset. A
         // failure to start is only logged, and receiver then keeps any earlier value.
         receiver = new ScanReceiver(this, null, resources.getInt(strings[30], 0));
         receiver.start();
      } catch (IOException e) {
         AppLog.rootLog.debug(e, e);
      }
   }
   
   /**
    * @see DialogListener
    */
   @Override
   public void listeningStopped() {
      // Set to null after closing, so the next start creates a fresh receiver and a repeated stop
      // does nothing.
      if (receiver != null)
         receiver.close();
      receiver = null;
   }

   /**
    * Write an array of bytes to the connection, but shield the method from IOExceptions
    * @param buffer  array of bytes to write
    */
   private void writeBytes(byte[] buffer) {
      try {
         output.write(buffer);
      } catch (IOException badstation) {
         ErrorDialog.showError(resources.getString(strings[36]), badstation);
      }
      try {
          // Every command is followed by a 2-second pause, giving the device time to answer before
          // the caller checks available or drains the input. Each command therefore costs at least
          // 2 s.
          Thread.sleep(2000);
      } catch (InterruptedException ignored) {
      }
   }

   /**
    * Utility method to empty input stream after sending a command sequence
    */
   private void drainInput() {
      try {
         // Discards only what is already pending and does not wait for more, which is why every
         // command is paced by the pause in writeBytes.
         while (input.available() > 0)
            input.read();
      } catch (IOException e) {
         ErrorDialog.showError(resources.getString(strings[27]), e);
      }
   }

   /**
    * When verbose logging is on, writes the raw buffer to a file for inspection.
    *
    * @param b the bytes to write
    * @param n the number of bytes to write
    */
   public void dumpBuffer(byte[] b, int n) {
      File scratch;
      FileOutputStream fileOut;

      // Does nothing unless verbose logging is on. Otherwise it overwrites the same fixed file on
      // each call.
      if (!AppLog.isVerbose())
         return;
      AppLog.rootLog.debug(strings[66] + n + strings[56]);

      try {
         scratch = new File(strings[68]);
         fileOut = new FileOutputStream(scratch);
         // A null array still creates or truncates the file but writes nothing to it.
         if (b != null)
            fileOut.write(b, 0, n);
         fileOut.close();
      } catch (FileNotFoundException fw) {
          AppLog.rootLog.debug(fw, fw);
      } catch (IOException ioe) {
          AppLog.rootLog.debug(ioe, ioe);
      }
   }

   /**
    * Returns the shared application object.
    */
   static Settings getApp() {
      // Static and package-private, so other classes in this package can reach the dialogs' shared
      // settings object without an instance.
      return resources;
   }
}
// End of file.
