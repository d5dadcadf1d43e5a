package com.cynedor.ui2;

import com.cynedor.ui.ActionButton;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.FileChooser;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.state.BasePanel;
import com.cynedor.util.Settings;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

class FileChooserDialog extends BasePanel implements ActionListener, DocumentListener {
   protected ContextTextField pathField;
   protected com.cynedor.ui.ActionButton browseButton;
   final DatabaseWizard owner;
   private static final String[] strings;

   public FileChooserDialog(DatabaseWizard owner) {
      super(Settings.getInstance().getString(strings[10]), Settings.getInstance().getString(strings[6]));
      this.owner = owner;
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints constraints = new GridBagConstraints();
      JPanel panel = new JPanel(layout);
      LocalizedLabel pathLabel = new LocalizedLabel(strings[12]);
      constraints.anchor = 17;
      constraints.gridx = 0;
      constraints.gridy = 0;
      constraints.fill = 0;
      constraints.gridwidth = 1;
      constraints.gridheight = 1;
      constraints.insets = new Insets(0, 10, 0, 10);
      constraints.weightx = 0.0D;
      constraints.weighty = 0.0D;
      layout.setConstraints(pathLabel, constraints);
      panel.add(pathLabel);
      this.pathField = new ContextTextField(20);
      this.pathField.getDocument().addDocumentListener(this);
      constraints.anchor = 17;
      constraints.gridx = 1;
      constraints.gridy = 0;
      constraints.fill = 2;
      constraints.gridwidth = 1;
      constraints.gridheight = 1;
      constraints.insets = new Insets(0, 10, 0, 0);
      constraints.weightx = 0.1D;
      constraints.weighty = 0.0D;
      layout.setConstraints(this.pathField, constraints);
      panel.add(this.pathField);
      this.browseButton = new ActionButton(Settings.getInstance().getString(strings[16]));
      this.browseButton.addActionListener(this);
      constraints.anchor = 17;
      constraints.gridx = 2;
      constraints.gridy = 0;
      constraints.fill = 0;
      constraints.gridwidth = 1;
      constraints.gridheight = 1;
      constraints.insets = new Insets(0, 5, 0, 10);
      constraints.weightx = 0.0D;
      constraints.weighty = 0.0D;
      layout.setConstraints(this.browseButton, constraints);
      panel.add(this.browseButton);
      JPanel wrapper = new JPanel(new BorderLayout());
      wrapper.add(panel, strings[11]);
      this.add(wrapper, strings[7]);
      this.resetPath();
      getSettings().put(strings[13], strings[0]);
   }

   @Override
   public void refresh() {
      this.ready = false;
	   DatabaseWizard.getControls(this.owner).update();
   }

   @Override
   public String getTitle() {
      return strings[8];
   }

   public void resetPath() {
      this.pathField.setText(Settings.getInstance().formatMessage(strings[3], Settings.getDefaultDirectory()));
   }

	@Override
	public boolean apply(boolean validate) {
		if (validate) {
			String path = this.pathField.getText();
			File file = new File(path);
			if (file.isDirectory()) {
				Dialogs.reportError(this.owner, null, Settings.getInstance()
						.getString(strings[1]), Settings.getInstance()
						.getString(strings[17]));

				return false;
			}if (path.lastIndexOf("") == -1) {

				path = path + "" + FileChooser.typeName(18);
				this.pathField.setText(path);
			}
			file = new File(this.pathField.getText());
			if (!file.exists()) {
				Dialogs.reportError(this.owner,
						null, Settings.getInstance()
								.getString(strings[4]), Settings.getInstance()
								.getString(strings[2]));
				return false;
			}
			try {
				ZipFile zipFile = new ZipFile(path);
				if (zipFile.getEntry(Settings.getInstance().getString(strings[15])) == null) {
					Dialogs.reportError(this.owner,
							null, Settings.getInstance()
									.getString(strings[18]), Settings.getInstance()
									.getString(strings[2]));
					return false;
				}
			} catch (IOException e) {
				e
						.printStackTrace();
				Dialogs.reportError(this.owner, null,
						Settings.getInstance()
								.getString(strings[5]), Settings.getInstance().getString(strings[2]));
				return false;
			}
			this.owner.selectedPath = this.pathField.getText();
		}

		return true;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		Settings[] current = AppContext.getSettingsArray();

		Object source = event.getSource();
		if (source == this.browseButton) {
			FileChooser chooser = new FileChooser(this.owner,
					Settings.getInstance().getString(strings[9]),
					null);

			chooser.setAllowMultiple(false);
			chooser.setTitle(Settings.getInstance().getString(strings[14]));

			chooser.resetFilters();
			chooser.setDialogKind(18);

			chooser.setDialogType(1);
			String path = this.pathField.getText();
			startLocation: {
				if (com.cynedor.util.StringUtil.isBlank(path)) {
					path = Settings.getDefaultDirectory();
					chooser.setDirectory(path);
					if (current == null) {
						break startLocation;
					}
				}
				File file = new File(path);
				if (file.isDirectory()) {
					chooser.setDirectoryFile(file);
					if (current != null) {
						chooser.selectFile(file);
					}
				} else {
					chooser.selectFile(file);
				}
			}

			chooser.showDialog();
			String selected = chooser.getSelectedPath();
			if (selected == null) {
				return;
			}

			this.pathField.setText(selected);
		}

	}

	@Override
	public void changedUpdate(DocumentEvent event) {
		Settings[] current = AppContext.getSettingsArray();

		Document document = event.getDocument();
		if (document == this.pathField.getDocument()) {
			if (com.cynedor.util.StringUtil.isBlank(this.pathField.getText())) {
				this.ready = false;
				if (current == null) {
					return;
				}
			}
			this.ready = true;
		}
	}

	@Override
	public void insertUpdate(DocumentEvent event) {
		this.changedUpdate(event);
	}

	@Override
	public void removeUpdate(DocumentEvent event) {
		this.changedUpdate(event);
	}

	// builds the string table from its encoded form
	static {
      String[] decoded = new String[19];
      int count = 0;
      String encoded = "";
      int encodedLength = "".length();
      char chunkLength = '\u0007';
      int position = -1;

      decode: while(true) {
         int seed = 90;
         ++position;
         String chunk = encoded.substring(position, position + chunkLength);
         int pass = -1;

         while(true) {
            char[] chars = chunk.toCharArray();
            int index = 0;
            // a chunk of at most one character is decoded before its length is checked
            boolean checkLength = chars.length > 1;

            while(true) {
               if(checkLength && chars.length <= index){
                  break;
               }

               int mask;
               switch(index % 7) {
               case 0:
                  mask = 124;
                  break;
               case 1:
                  mask = 107;
                  break;
               case 2:
                  mask = 107;
                  break;
               case 3:
                  mask = 82;
                  break;
               case 4:
                  mask = 119;
                  break;
               case 5:
                  mask = 27;
                  break;
               default:
                  mask = 103;
                  break;
               }

               chars[index] = (char)(chars[index] ^ (seed ^ mask));
               ++index;
               checkLength = true;
            }

            String value = (new String(chars)).intern();

            switch(pass) {
            case 0:
               decoded[count++] = value;
               if((position += chunkLength) < encodedLength) {
                  chunkLength = encoded.charAt(position);
                  break;
               }

               strings = decoded;
               break decode;
            default:
               decoded[count++] = value;
               if((position += chunkLength) < encodedLength) {
                  chunkLength = encoded.charAt(position);
                  continue decode;
               }

               encoded = "";
               encodedLength = "".length();
               chunkLength = '\u0011';
               position = -1;
               break;
            }

            seed = 37;
            ++position;
            chunk = encoded.substring(position, position + chunkLength);
            pass = 0;
         }
      }
   }
}
