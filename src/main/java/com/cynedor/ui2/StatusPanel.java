package com.cynedor.ui2;

import com.cynedor.ui.FontUtil;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.state.BasePanel;
import com.cynedor.util.Settings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

class StatusPanel extends BasePanel
{
protected JPanel          panel;
protected GridBagLayout   layout;
protected GridBagConstraints  constraints;
private LocalizedLabel      titleField;
private LocalizedLabel      pageField;
private LocalizedLabel      statusField;
private LocalizedLabel      detailField;
final OptionsDialog       owner;
private static final String[]  strings;

static 
  {
  // Decodes the string table.
  String[] decoded=new String[26];
  int count=0;
  String blob="";
  int length=blob.length();
  char partLength='\u0003';
  int pos=-1;
  int salt=116;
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
          key=67;
          break;
        case 1:
          key=5;
          break;
        case 2:
          key=114;
          break;
        case 3:
          key=16;
          break;
        case 4:
          key=100;
          break;
        case 5:
          key=115;
          break;
        default:
          key=61;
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
    partLength='\u000b';
    pos=-1;
    salt=16;
    lastBlob=true;
    }
  
  strings=decoded;
  }

  public StatusPanel(OptionsDialog owner0)
    {
    super(Settings.getInstance().getString(strings[5]),Settings.getInstance().getString(strings[14]));
    owner=owner0;
    layout=new GridBagLayout();
    constraints=new GridBagConstraints();
    panel=new JPanel(layout);
    panel.setBorder(BorderFactory.createEmptyBorder(25,10,10,5));
    
    int y=0;
    int x=0;
    LocalizedLabel l=new LocalizedLabel(strings[25]);
    constraints.anchor=GridBagConstraints.NORTHWEST;
    constraints.gridx=x;
    constraints.gridy=y;
    constraints.gridwidth=1;
    constraints.gridheight=1;
    constraints.fill=GridBagConstraints.NONE;
    constraints.insets=new Insets(0,0,3,20);
    constraints.weightx=0.0;
    constraints.weighty=0.0;
    layout.setConstraints(l,constraints);
    panel.add(l);
    x++;
    titleField=new LocalizedLabel();
    titleField.setFont(FontUtil.adjustFont(titleField.getFont()));
    constraints.anchor=GridBagConstraints.NORTHWEST;
    constraints.gridx=x;
    constraints.gridy=y;
    constraints.gridwidth=GridBagConstraints.REMAINDER;
    constraints.gridheight=1;
    constraints.fill=GridBagConstraints.HORIZONTAL;
    constraints.insets=new Insets(0,0,3,0);
    constraints.weightx=0.1;
    constraints.weighty=0.0;
    layout.setConstraints(titleField,constraints);
    panel.add(titleField);
    y++;
    
    x=0;
    l=new LocalizedLabel(strings[15]);
    constraints.anchor=GridBagConstraints.NORTHWEST;
    constraints.gridx=x;
    constraints.gridy=y;
    constraints.gridwidth=1;
    constraints.gridheight=1;
    constraints.fill=GridBagConstraints.NONE;
    constraints.insets=new Insets(0,0,3,20);
    constraints.weightx=0.0;
    constraints.weighty=0.0;
    layout.setConstraints(l,constraints);
    panel.add(l);
    x++;
    pageField=new LocalizedLabel();
    pageField.setFont(FontUtil.adjustFont(pageField.getFont()));
    constraints.anchor=GridBagConstraints.NORTHWEST;
    constraints.gridx=x;
    constraints.gridy=y;
    constraints.gridwidth=GridBagConstraints.REMAINDER;
    constraints.gridheight=1;
    constraints.fill=GridBagConstraints.HORIZONTAL;
    constraints.insets=new Insets(0,0,3,0);
    constraints.weightx=0.1;
    constraints.weighty=0.0;
    layout.setConstraints(pageField,constraints);
    panel.add(pageField);
    y++;
    
    x=0;
    l=new LocalizedLabel(strings[9]);
    constraints.anchor=GridBagConstraints.NORTHWEST;
    constraints.gridx=x;
    constraints.gridy=y;
    constraints.gridwidth=1;
    constraints.gridheight=1;
    constraints.fill=GridBagConstraints.NONE;
    constraints.insets=new Insets(0,0,3,20);
    constraints.weightx=0.0;
    constraints.weighty=0.0;
    layout.setConstraints(l,constraints);
    panel.add(l);
    x++;
    statusField=new LocalizedLabel();
    statusField.setFont(FontUtil.adjustFont(statusField.getFont()));
    constraints.anchor=GridBagConstraints.NORTHWEST;
    constraints.gridx=x;
    constraints.gridy=y;
    constraints.gridwidth=GridBagConstraints.REMAINDER;
    constraints.gridheight=1;
    constraints.fill=GridBagConstraints.HORIZONTAL;
    constraints.insets=new Insets(0,0,3,0);
    constraints.weightx=0.1;
    constraints.weighty=0.0;
    layout.setConstraints(statusField,constraints);
    panel.add(statusField);
    y++;
    
    x=0;
    l=new LocalizedLabel(strings[2]);
    constraints.anchor=GridBagConstraints.NORTHWEST;
    constraints.gridx=x;
    constraints.gridy=y;
    constraints.gridwidth=1;
    constraints.gridheight=1;
    constraints.fill=GridBagConstraints.NONE;
    constraints.insets=new Insets(0,0,3,20);
    constraints.weightx=0.0;
    constraints.weighty=0.0;
    layout.setConstraints(l,constraints);
    panel.add(l);
    x++;
    detailField=new LocalizedLabel();
    detailField.setFont(FontUtil.adjustFont(detailField.getFont()));
    constraints.anchor=GridBagConstraints.NORTHWEST;
    constraints.gridx=x;
    constraints.gridy=y;
    constraints.gridwidth=GridBagConstraints.REMAINDER;
    constraints.gridheight=1;
    constraints.fill=GridBagConstraints.HORIZONTAL;
    constraints.insets=new Insets(0,0,3,0);
    constraints.weightx=0.1;
    constraints.weighty=0.0;
    layout.setConstraints(detailField,constraints);
    panel.add(detailField);
    y++;
    
    x=0;
    l=new LocalizedLabel();
    constraints.anchor=GridBagConstraints.NORTHWEST;
    constraints.gridx=x;
    constraints.gridy=y;
    constraints.gridwidth=1;
    constraints.gridheight=1;
    constraints.fill=GridBagConstraints.VERTICAL;
    constraints.insets=new Insets(0,0,0,0);
    constraints.weightx=0.0;
    constraints.weighty=0.1;
    layout.setConstraints(l,constraints);
    panel.add(l);
    add(panel,strings[23]);
    pageField.addHierarchyBoundsListener(new BoundsListener(this,owner));
    ready=true;
    }
  
  @Override
  public void refresh()
    {
    OptionsDialog.getControls(owner).update();
    Settings[] settingss=AppContext.getSettingsArray();
    com.cynedor.ui.state.PropertyStore s=getSettings();
    int selectedViewMode=((Integer)s.get(strings[4])).intValue();
    titleField.setText((String)owner.generalPage.modeChooser.getSelectedItem());
    pageField.setText(FontUtil.fitText(pageField,(String)s.get(strings[6])));
    if (((Boolean)s.get(strings[18])).booleanValue())
      {
      statusField.setLocalizedText(strings[12]);
      if (settingss!=null)
        statusField.setLocalizedText(strings[13]);
      
      }
    else
      statusField.setLocalizedText(strings[13]);
    
    if (selectedViewMode==3||selectedViewMode==5||selectedViewMode==9||selectedViewMode==8||selectedViewMode==10||selectedViewMode==11)
      {
      detailField.setLocalizedText(strings[7]);
      if (settingss==null)
        {
        getSettings().put(strings[3],strings[16]);
        return;
        }
      
      }
    
    if (selectedViewMode==6)
      {
      Object[] args=new Object[3];
      args[0]=s.get(strings[0]);
      args[1]=s.get(strings[17]);
      args[2]=s.get(strings[10]);
      detailField.setText(Settings.getInstance().formatMessage(strings[22],args));
      if (settingss==null)
        {
        getSettings().put(strings[3],strings[16]);
        return;
        }
      
      }
    
    if (((Boolean)s.get(strings[19])).booleanValue())
      {
      detailField.setLocalizedText(strings[1]);
      if (settingss!=null) 
        detailField.setLocalizedText(strings[11]);
      
      }
    else
      detailField.setLocalizedText(strings[11]);
    
    getSettings().put(strings[3],strings[16]);
    }

  
  /** Fits the page path to the label's width again (the dialog was resized). */
  void refitPage()
    {
    String path=(String)getSettings().get(strings[6]);
    if (pageField.isShowing())
      pageField.setText(FontUtil.fitText(pageField,path));
    }

  @Override
  public String getTitle()
    {
    int viewMode=AppContext.getMode();
    return viewMode==1?strings[8]:(viewMode==2?strings[20]:(viewMode==3?strings[24]:strings[21]));
    }

  
  static LocalizedLabel getPageField(StatusPanel x0)
    {
    return x0.pageField;
    }
  }
