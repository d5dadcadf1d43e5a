package com.cynedor.ui2;

import com.cynedor.ui.ActionButton;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.FileChooser;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.state.BasePanel;
import com.cynedor.util.FileUtils;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;
import com.cynedor.util.StringUtil2;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

class OutputPathPanel extends BasePanel implements ActionListener, DocumentListener
{
protected ContextTextField  pathField;
protected ActionButton        browseButton;
final SearchDialog         owner;
private static final String[]  strings;

static 
  {
  // Decodes the string table.
  String[] decoded=new String[20];
  int count=0;
  String blob="";
  int length=blob.length();
  char partLength='\u000e';
  int pos=-1;
  int salt=13;
  boolean lastBlob=false;
  while (true)
    {
    pos++;
    char[] chars=blob.substring(pos,pos+partLength).toCharArray();
    int index=0;
    do
      {
      int key;
      switch (index%7)
        {
        case 0:
          key=55;
          break;
        case 1:
          key=73;
          break;
        case 2:
          key=112;
          break;
        case 3:
          key=81;
          break;
        case 4:
          key=52;
          break;
        case 5:
          key=66;
          break;
        default:
          key=119;
          break;
        }
      chars[index]=(char)(chars[index]^(salt^key));
      index++;
      }
    while (index<chars.length);
    
    decoded[count++]=new String(chars).intern();
    if ((pos+=partLength)<length)
      {
      partLength=blob.charAt(pos);
      continue;
      }
    
    if (lastBlob)
      break;
    
    blob="";
    length=blob.length();
    partLength='\r';
    pos=-1;
    salt=60;
    lastBlob=true;
    }
  
  strings=decoded;
  }

public OutputPathPanel(final SearchDialog owner0)
  {
  super(Settings.getInstance().getString(strings[18]),Settings.getInstance().getString(strings[0]));
  owner=owner0;
  final GridBagLayout layout1=new GridBagLayout();
  final GridBagConstraints constraints=new GridBagConstraints();
  final JPanel panel2=new JPanel(layout1);
  final LocalizedLabel label3=new LocalizedLabel(strings[14]);
  constraints.anchor=GridBagConstraints.WEST;
  constraints.gridx=0;
  constraints.gridy=0;
  constraints.fill=GridBagConstraints.NONE;
  constraints.gridwidth=1;
  constraints.gridheight=1;
  constraints.insets=new Insets(20,10,0,10);
  constraints.weightx=0.0;
  constraints.weighty=0.0;
  layout1.setConstraints(label3,constraints);
  panel2.add(label3);
  pathField=new ContextTextField(20);
  pathField.getDocument().addDocumentListener(this);
  constraints.anchor=GridBagConstraints.WEST;
  constraints.gridx=1;
  constraints.gridy=0;
  constraints.fill=GridBagConstraints.HORIZONTAL;
  constraints.gridwidth=1;
  constraints.gridheight=1;
  constraints.insets=new Insets(20,10,0,0);
  constraints.weightx=0.1;
  constraints.weighty=0.0;
  layout1.setConstraints(pathField,constraints);
  panel2.add(pathField);
  browseButton=new ActionButton(Settings.getInstance().getString(strings[13]));
  browseButton.addActionListener(this);
  constraints.anchor=GridBagConstraints.WEST;
  constraints.gridx=2;
  constraints.gridy=0;
  constraints.fill=GridBagConstraints.NONE;
  constraints.gridwidth=1;
  constraints.gridheight=1;
  constraints.insets=new Insets(20,5,0,10);
  constraints.weightx=0.0;
  constraints.weighty=0.0;
  layout1.setConstraints(browseButton,constraints);
  panel2.add(browseButton);
  final LocalizedLabel fillerLabel=new LocalizedLabel();    
  constraints.anchor=GridBagConstraints.WEST;
  constraints.gridx=0;
  constraints.gridy=1;
  constraints.fill=GridBagConstraints.VERTICAL;
  constraints.gridwidth=1;
  constraints.gridheight=0;
  constraints.insets=new Insets(0,0,0,0);
  constraints.weightx=0.0;
  constraints.weighty=0.1;
  layout1.setConstraints(fillerLabel,constraints);
  panel2.add(fillerLabel);
  final JPanel panel3=new JPanel(new BorderLayout());
  panel3.add(panel2,strings[9]);
  this.add(panel3,strings[15]);
  }
  
@Override
public void refresh()
  {
  SearchDialog.getControls(owner).update();
  if (StringUtil.isBlank(pathField.getText()))
    loadSavedPath();
  
  getSettings().put(strings[5],strings[4]);
  }
  
@Override
public String getTitle()
  {
  return strings[11];
  }
  
public void loadSavedPath()
  {
  final String path=(String)getSettings().get(strings[7]);
  if (!StringUtil.isBlank(path))
    pathField.setText(path);
  
  }
  
@Override
public boolean apply(final boolean change)
  {
  if (!change)
    return true;
  
  getSettings().remove(strings[12]);
  final String path=pathField.getText();
  if (StringUtil.isBlank(path))
    return false;
  
  if (ReaderDatabase.resolveVersionedFile(path,AppContext.getDatabase().getColumnCount()))
    {
    getSettings().put(strings[1],strings[3]);
    if (!Dialogs.confirmYesNo(owner,Settings.getInstance().getString(strings[6]),Settings.getInstance().getString(strings[8])))
      return false;
    
    }
  
  getSettings().put(strings[19],path);
  return true;
  }
  
@Override
public void actionPerformed(final ActionEvent actionEvent)
  {
  if (actionEvent.getSource()==browseButton)
    chooseOutputPath();
  
  }
  
@Override
public void changedUpdate(final DocumentEvent documentEvent)
  {
  final Document document=documentEvent.getDocument();
  Settings[] settingss=AppContext.getSettingsArray();
  if (document==pathField.getDocument())
    {
    if (StringUtil.isBlank(pathField.getText()))
      {
      ready=false;
      if (settingss!=null)
        ready=true;
      
      }
    else
      ready=true;
    
    }
  
  SearchDialog.getControls(owner).update();
  }
  
@Override
public void insertUpdate(final DocumentEvent documentEvent)
  {
  changedUpdate(documentEvent);
  }
  
@Override
public void removeUpdate(final DocumentEvent documentEvent)
  {
  changedUpdate(documentEvent);
  }
  
public String chooseOutputPath()
  {
  Settings[] settingss=AppContext.getSettingsArray();
  final FileChooser chooser=new FileChooser(owner,Settings.getInstance().getString(strings[2]),null);
  chooser.setAllowMultiple(false);
  chooser.setTitle(Settings.getInstance().getString(strings[16]));
  chooser.resetFilters();
  chooser.setDialogKind(AppContext.getDatabase().getColumnCount());
  chooser.setDialogType(2);
  String path=pathField.getText();
  if (StringUtil.isBlank(path)||StringUtil2.startsWithIgnoreCase(path,strings[10]))
    {
    path=Settings.getDefaultDirectory();
    chooser.setDirectory(path);
    if (settingss!=null)
      chooser.setDirectoryFile(FileUtils.getParentDirectory(new File(path)));
    
    }
  else
    chooser.setDirectoryFile(FileUtils.getParentDirectory(new File(path)));
  
  chooser.showDialog();
  path=chooser.getSelectedPath();
  if (StringUtil.isBlank(path))
    return null;
  
  final File file=new File(path);
  final String parent=file.getParent();
  String name=file.getName();
  int n=name.indexOf("");
  if (n!=-1)
    name=name.substring(0,n);
  
  name+=""+FileChooser.typeName(AppContext.getDatabase().getColumnCount());
  n=name.lastIndexOf("");
  if (n!=-1)
    name=name.substring(0,n);
  
  final String result=new File(parent,name).getAbsolutePath();
  pathField.setText(result);
  return result;
  }
}
