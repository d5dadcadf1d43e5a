package com.cynedor.ui;

import com.cynedor.history.NavigationHistory;
import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class MainWindow extends JFrame {
   public static Settings settings;
   private WindowCloseHandler windowListener;
   protected StatusBar mainPanel;
   protected NavigationHistory model;
   private JPanel glassPane;
   protected static boolean iconMenus;

   private static Settings[] sharedSettings;
   private static final String[] strings;

   // Decodes the string table and initialises the shared settings.
   static {
      String[] decoded = new String[12];
      int count = 0;
      Settings[] initialSettings = new Settings[3];
      String data = "";
      int dataLength = ""
              .length();
      char chunkLength = '\u000e';
      setSharedSettings(initialSettings);
      int pos = -1;
      outer: while (true) {
         int key = 3;
         pos++;
         String chunk = data.substring(pos, pos + chunkLength);
         int pass = -1;
         while (true) {
            int mode = pass;
            int modeCopy = pass;
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int index = 0;
            int limit = charCount;
            char[] buffer = chars;
            int keyCopy = key;
            int checkEnd;
            if (charCount <= 1) {
               checkEnd = 0;
            } else {
               checkEnd = 1;
            }
            while (true) {
               if (checkEnd != 0) {
                  int limitCopy = limit;
                  char[] bufferCopy = buffer;
                  int keyCopy2 = keyCopy;
                  limit = limitCopy;
                  if (limitCopy <= index) {
                     String text = new String(buffer).intern();
                     int limitCopy2 = limit;
                     switch (mode) {
                        case 0:
                           decoded[count++] = text;
                           if ((pos += chunkLength) < dataLength) {
                              chunkLength = data.charAt(pos);
                              break;
                           }
                           strings = decoded;
                           break outer;
                        default:
                           decoded[count++] = text;
                           if ((pos += chunkLength) < dataLength) {
                              chunkLength = data.charAt(pos);
                              continue outer;
                           }
                           data = "";
                           dataLength = ""
                                   .length();
                           chunkLength = '\u000b';
                           pos = -1;
                           break;
                     }
                     key = 120;
                     pos++;
                     chunk = data.substring(pos, pos + chunkLength);
                     pass = 0;
                     break;
                  }
                  checkEnd = 0;
                  continue;
               }
               int mask = keyCopy;
               char[] target = buffer;
               int targetIndex = index;
               while (true) {
                  char[] dest = target;
                  int destIndex = targetIndex;
                  int destMask = mask;
                  char ch = target[targetIndex];
                  int salt;
                  switch (index % 7) {
                     case 0:
                        salt = 98;
                        break;
                     case 1:
                        salt = 57;
                        break;
                     case 2:
                        salt = 49;
                        break;
                     case 3:
                        salt = 5;
                        break;
                     case 4:
                        salt = 102;
                        break;
                     case 5:
                        salt = 5;
                        break;
                     default:
                        salt = 74;
                        break;
                  }
                  dest[destIndex] = (char) (ch ^ (destMask ^ salt));
                  index++;
                  if (keyCopy != 0) {
                     checkEnd = 1;
                     break;
                  }
                  mask = keyCopy;
                  target = buffer;
                  targetIndex = keyCopy;
               }
            }
         }
      }
   }


   public MainWindow() {
      buildUi();
   }

   public MainWindow(String title) {
      super(title);
      buildUi();

   }

   private void buildUi() {
      settings = Settings.getInstance();
      getContentPane().setLayout(new BorderLayout());
      model = new NavigationHistory();
      mainPanel = new StatusBar();
      getContentPane().add(mainPanel, strings[9]);

      // Handle mouse events when glass pane is active
      glassPane = (JPanel) getGlassPane();
      glassPane.addMouseListener(new GlassMouseListener(this));
      glassPane.addMouseMotionListener(new MouseMotionHandler(this));

      // Set up a window listener to process window closing.
      windowListener = new WindowCloseHandler(this);
      addWindowListener(windowListener);

      // Add the window icon to the frame
      setIconImage(settings.getIcon(strings[3]).getImage());

      setIconMenus(settings.getBoolean(strings[1]));

      // Listen for the escape key.
      EscapeKeyAction act = new EscapeKeyAction(this);
      getRootPane().registerKeyboardAction(act,
              KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false),
              JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

   }

   public NavigationHistory getModel() {
      return model;
   }

   public void setBusy(boolean bool) {
      if (bool) {
         glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         glassPane.setVisible(true);
      } else {
         glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         glassPane.setVisible(false);
      }
   }

   public static void setBusyFor(Component comp, boolean bool) {
      while ((comp = comp.getParent()) != null) {
         if (comp instanceof MainWindow) {
            MainWindow win = (MainWindow) comp;
            if (bool) {
               win.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
               win.getGlassPane().setVisible(true);
            } else {
               win.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
               win.getGlassPane().setVisible(false);
            }
            break;
         }
      }
   }

   public static void setIconMenus(boolean bool) {
      iconMenus = bool;
   }

   /**
    * method to return the window a component is in
    *
    * @param component The component whose window we want.
    * @return The Window the component is in or null.
    */
   public static Window windowOf(Component component) {
      Component parent = component;
      while ((parent = parent.getParent()) != null) {
         if (parent instanceof MainWindow) {
            return ((MainWindow) parent);
         }
         if (parent instanceof BaseDialog) {
            return ((BaseDialog) parent);
         }
      }
      return null;
   }

   /**
    * This method implements an accessor for the main panel.
    */
   public StatusBar getMainPanel() {
      return mainPanel;
   }


   public void restoreBounds(String key) {

      // Get the rectangle setting from the Settings object.
      // We use the key passed in since different dialogs
      // will have different bounds.

      /*
      * Only the default display reports its size directly, so the area in
      * which a window may be restored is built up as follows:
      * 
      *    1.   We start with the size of the default display.
      * 
      *    2.   Then, we run across the configurations of all local display
      *            devices, considering a configuration if its top left corner
      *            is to the left of the capture area's top left corner.
      * 
      *    3.   For each such configuration, we shift the capture area's left
      *            edge to that configuration's left edge, and we add its width
      *            to the capture width.
      */

      //  The code implicitly assumes that the primary display is the default
      //  display.

      Rectangle bounds = null;
      Rectangle captureBounds = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
      AppLog.rootLog.debug(strings[10] + captureBounds);
      bounds = settings.getBounds(key);
      AppLog.rootLog.debug(strings[6] + bounds);
      if (!bounds.isEmpty()) {

         GraphicsEnvironment genv = GraphicsEnvironment.getLocalGraphicsEnvironment();
         GraphicsDevice[] gdevices = genv.getScreenDevices();
         AppLog.rootLog.debug(strings[4] + gdevices.length);
         for (int i = 0; i < gdevices.length; i++) {
            GraphicsDevice gdevice = gdevices[i];
            GraphicsConfiguration[] configs = gdevice.getConfigurations();
            for (int j = 0; j < configs.length; j++) {
               GraphicsConfiguration gconfig = configs[j];
               Rectangle gbounds = gconfig.getBounds();
               AppLog.rootLog.debug(strings[7] + i + "" + j + "" + gbounds);
               if (gbounds.x < captureBounds.x) {
                  captureBounds.x = gbounds.x;
                  captureBounds.width += gbounds.width;
               }
            }

         }

         AppLog.rootLog.debug(strings[11] + captureBounds);
         // If the current bounds are within reach of the window, set the window
         // bounds to the captured value, otherwise get new bounds centered in
         // the primary display (truncated if necessary).

         if (captureBounds.contains(bounds)) {
            setBounds(bounds);
         } else {
            int width = (bounds.width > captureBounds.width) ? captureBounds.width : bounds.width;
            int height = (bounds.height > captureBounds.height) ? captureBounds.height : bounds.height;
            setCenteredBounds(width, height);
         }
         try {
            boolean isMaximized = settings.getBoolean(key + strings[8], false);
            if (isMaximized) {
               setExtendedState(MAXIMIZED_BOTH);
            }
         } catch (Exception nfe) {
            // Ignored; the window keeps the bounds set above.
         }
      } else if (getWidth() == 0) {
         // nothing stored and nothing sized the window: the centred default size
         setCenteredBounds(800, 600);
      }


   }

   public void saveBounds(String key, boolean contWindow) {

      // Record whether the window is maximized, and store the bounds only
      // when the window is in its normal state.

      settings.setBoolean(key + strings[2], false);

      boolean isNormal = true;
      try {
         int state = getExtendedState();
         isNormal = (state == JFrame.NORMAL);
         try {
            if (state == MAXIMIZED_BOTH) {
               settings.setBoolean(key + strings[8], true);

            }
         } catch (Exception nfe) {
            throw nfe;
         }
      } catch (Exception nfe) {
         // Ignored; the bounds are still saved if the window is normal.
      }
      if (isNormal && (contWindow || settings.getBoolean(strings[0]))) {
         Rectangle bounds = getBounds();
         settings.setBounds(key, bounds);
      }
   }

   /**
    * This sets the bounds so that the window will appear as a width width
    * and height height window centered on the display.
    *
    * @param width  The desired width.
    * @param height The desired height.
    */
   public void setCenteredBounds(int width, int height) {
      Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

      // This might not put the window in the extact center as the frame may
      // cover some of the desktop taskbar.
      int x = 0;
      int y = 0;
      if (dim.width > width) {
         x = (dim.width - width) / 2;
      }
      if (dim.height > height) {
         y = (dim.height - height) / 2;
      }
      setBounds(x, y, width, height);
   }

   // These static methods make it easier to create menu items of various types.

   public static JMenuItem createMenuItem(String labelID, ActionListener listener) {
      String labelValue = settings.getString(labelID, labelID);
      JMenuItem item = new JMenuItem(labelValue);
      item.addActionListener(listener);
      return item;
   }

   public static JMenuItem createMenuItemWithCommand(String labelID, String command, ActionListener listener) {
      String labelValue = settings.getString(labelID, labelID);
      JMenuItem item = new JMenuItem(labelValue);
      item.setActionCommand(command);
      item.addActionListener(listener);
      return item;
   }

   public static JMenuItem createMenuItemWithIcon(String labelID, String iconID, String command, ActionListener listener) {
      if (!iconMenus) {
         return createMenuItemWithCommand(labelID, command, listener);
      }
      String labelValue = settings.getString(labelID, labelID);
      JMenuItem item = new JMenuItem(labelValue);
      item.setIcon(settings.getIcon(iconID));
      item.setDisabledIcon(settings.getIcon(iconID + strings[5]));
      item.setActionCommand(command);
      item.addActionListener(listener);
      return item;
   }

   protected static JCheckBoxMenuItem createCheckBoxItem(String labelID, ActionListener listener) {
      String labelValue = settings.getString(labelID, labelID);
      JCheckBoxMenuItem item = new JCheckBoxMenuItem(labelValue);
      item.addActionListener(listener);
      return item;

   }

   protected static JCheckBoxMenuItem createCheckBoxItemWithCommand(String labelID, String command, ActionListener listener) {
      String labelValue = settings.getString(labelID, labelID);
      JCheckBoxMenuItem item = new JCheckBoxMenuItem(labelValue);
      item.setActionCommand(command);
      item.addActionListener(listener);
      return item;
   }


   /**
    * This method closes the window. It executes the following tasks.
    * <p/>
    * 1. Saves all preferences using the setting object.
    */
   public void closeWindow() {

      // Save the settings first.
      settings.save();

      // Remove the window listener and dispose of the window.
      removeWindowListener(windowListener);
      dispose();

   }

   public static void setSharedSettings(Settings[] sets) {
      MainWindow.sharedSettings = sets;
   }

   public static Settings[] getSharedSettings() {
      return sharedSettings;
   }
}
