/*
 * Mouse motion adapter bound to a main window; it overrides no event callbacks.
 */
package com.cynedor.ui;

import java.awt.event.MouseMotionAdapter;

class MouseMotionHandler extends MouseMotionAdapter {
  final MainWindow target;
  
  MouseMotionHandler(MainWindow mainWindow){
   this.target = mainWindow;
  }
 }
