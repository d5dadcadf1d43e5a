package com.cynedor.print;

import java.awt.Component;

import javax.print.PrintService;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class PrintServiceRenderer extends DefaultListCellRenderer
{


  PrintServiceRenderer(PrintOptionsDialog idialog)
  {
    dialog = idialog;
  }

  
  @Override
  public Component getListCellRendererComponent(
      JList list,
      Object value,            // value to display
      int index,               // cell index
      boolean isSelected,      // is the cell selected
      boolean cellHasFocus)    // the list and the cell have the focus
  {

    if (value != null){
      value = ((PrintService)value).getName();
    }

   return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus); 
  }

  final PrintOptionsDialog dialog;
  

}
