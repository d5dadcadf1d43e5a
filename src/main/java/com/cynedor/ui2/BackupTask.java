/*
 * Runs a backup as a cancellable background task. computeResult reads its options from the owning
 * progress dialog's property store and copies the chosen data, log folder and settings into a
 * destination directory. It reports progress to the ProgressListener payload at codes 5, 33, 66
 * and 100. It returns a Boolean, which onFinished reads back to record the outcome in the dialog's
 * store and in the preferences before it marks the dialog done. Every key and file name comes from
 * a static string table that is filled once, when the class loads.
 */
package com.cynedor.ui2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import com.cynedor.ui.ProgressListener;
import com.cynedor.ui.ResultEvent;
import com.cynedor.ui.state.PropertyStore;
import com.cynedor.util.AppLog;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.FileUtils;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

class BackupTask extends CancellableTask
{
   /**
    * The dialog supplies every option and the owner UI that is read during the backup, and
    * onFinished writes the outcome back into the same property store.
    */
   final TaskProgressDialog dialog;

   /**
    * Every key, file name and message in this class is looked up here by index, so each index must
    * stay matched to its slot in the table.
    */
   private static final String[] strings;

   // Decodes the string table.
   static
   {
      String[] decoded = new String[61];
      int count = 0;
      String encoded = "";
      int encodedLength = "".length();
      char partLength = '\u0010';
      int position = -1;
      int mask = 62;
      boolean lastBlock = false;
      while (true)
      {
         position++;
         char[] chars = encoded.substring(position, position + partLength).toCharArray();
         int index = 0;
         do
         {
            int key;
            switch (index % 7)
            {
               case 0:
                  key = 105;
                  break;
               case 1:
                  key = 61;
                  break;
               case 2:
                  key = 123;
                  break;
               case 3:
                  key = 54;
                  break;
               case 4:
                  key = 42;
                  break;
               case 5:
                  key = 7;
                  break;
               default:
                  key = 15;
                  break;
            }
            // Each character is XOR-ed with the current block mask combined with one of seven
            // keys, picked by the character's position modulo 7.
            chars[index] = (char) (chars[index] ^ (mask ^ key));
            index++;
         }
         while (index < chars.length);
         decoded[count++] = new String(chars).intern();
         position += partLength;
         if (position < encodedLength)
         {
            partLength = encoded.charAt(position);
            continue;
         }
         if (lastBlock)
            break;
         encoded = "";
         encodedLength = "".length();
         partLength = '\r';
         position = -1;
         mask = 114;
         lastBlock = true;
      }
      strings = decoded;
   }

   /**
    * The caller owns the dialog; it is kept for both computeResult and onFinished.
    */
   BackupTask(TaskProgressDialog dialog)
   {
      this.dialog = dialog;
   }


   /**
    * Perform the backup.
    */
   @Override
   public Object computeResult()
   {
      // Lines up to the try run unguarded, so a missing option in the store fails the unboxing
      // casts and the exception leaves computeResult instead of producing false.
      boolean success = false;
      PropertyStore settings = dialog.getSettings();
      String destination = (String) settings.get(strings[10]);
      boolean includeDatabase = (Boolean) dialog.getSettings().get(strings[15]);
      boolean includeSettings = (Boolean) dialog.getSettings().get(strings[47]);
      Settings[] settingsArray = AppContext.getSettingsArray();
      boolean includeLog = (Boolean) dialog.getSettings().get(strings[32]);
      int logStrategy = (Integer) dialog.getSettings().get(strings[21]);
      String logLocation = null;
      ProgressListener callback = (ProgressListener) getPayload();
      // One event object is reused for every progress report; each report overwrites its code,
      // index and message before notifying.
      ResultEvent event = new ResultEvent(this);
      event.setCode(5);
      event.setIndex(100);
      event.setMessage(Settings.getInstance().getString(strings[14]));
      callback.onProgress(event);
      try
      {
         if (includeDatabase)
         {
            int dbMode = AppContext.getMode();
            // The labelled block lets a branch stop the database copy early; when settingsArray is
            // non-null, control goes on to test the later type choices as well.
            copyData:
            {
               // The selected type, 1, 3 or 2, decides which folders and files are taken as the
               // data source.
               if (dialog.owner.listPage.typeChoice.getSelectedIndex() == 1)
               {
                  String readerDirectory = Settings.getInstance().getUserDirectory();
                  String sourceDirectory = FileUtils.joinPath(destination, strings[16]);
                  FileUtils.copyDirectory(readerDirectory, sourceDirectory);
                  String libraryDirectory = FileUtils.joinPath(Settings.getDataDirectory(),strings[22]);
                  String databaseDirectory = FileUtils.joinPath(libraryDirectory, strings[53]);

                  // The cases fall through when settingsArray is non-null: mode 1 then copies all
                  // three files, mode 2 the last two, and mode 3 one. When settingsArray is null,
                  // only the file for the current mode is copied, and any other mode copies
                  // nothing here.
                  switch(dbMode)
                  {
                     case 1:
                        FileUtils.copyFile(FileUtils.joinPath(databaseDirectory, strings[57]),FileUtils.joinPath(destination, strings[36]));
                        if (settingsArray == null) break;
                     case 2:
                        FileUtils.copyFile(FileUtils.joinPath(databaseDirectory, strings[3]),FileUtils.joinPath(destination, strings[48]));
                        if (settingsArray == null) break;
                     case 3:
                        FileUtils.copyFile(FileUtils.joinPath(databaseDirectory, strings[33]),FileUtils.joinPath(destination, strings[34]));
                        break;
                  }
                  if (settingsArray == null) break copyData;
               }
               if (dialog.owner.listPage.typeChoice.getSelectedIndex() == 3)
               {
                  File sourceFolderFile = new File(AppContext.getDatabase().getPath());
                  File libraryFolder = sourceFolderFile;
                  String libraryName = null;
                  // Walks up from the database path until a folder name ends with the marker
                  // string. If none matches, libraryFolder ends as null, getAbsolutePath throws,
                  // and the catch turns the run into a false result.
                  while ((libraryFolder = libraryFolder.getParentFile()) != null)
                  {
                     libraryName = libraryFolder.getName();
                     if (libraryName.endsWith(strings[31])) break;
                  }
                  FileUtils.copyDirectory(libraryFolder.getAbsolutePath(),FileUtils.joinPath(destination, libraryName));
                  if (settingsArray == null) break copyData;
               }
               if (dialog.owner.listPage.typeChoice.getSelectedIndex() == 2)
               {
                  String exportSource = Settings.getInstance().getWorkDirectory();
                  String exportDestination = FileUtils.joinPath(FileUtils.joinPath(destination, strings[26]),strings[55]);
                  FileUtils.copyDirectory(exportSource, exportDestination);

                  String outputDirectory = Settings.getDefaultDirectory();

                  // The same fall-through rule as above picks which of the three files from the
                  // default directory are copied.
                  switch(dbMode)
                  {
                     case 1:
                        FileUtils.copyFile(FileUtils.joinPath(outputDirectory, strings[59]),FileUtils.joinPath(destination, strings[4]));
                        if (settingsArray == null) break;
                     case 2:
                        FileUtils.copyFile(FileUtils.joinPath(outputDirectory, strings[27]),FileUtils.joinPath(destination, strings[7]));
                        if (settingsArray == null) break;
                     case 3:
                        FileUtils.copyFile(FileUtils.joinPath(outputDirectory, strings[51]),FileUtils.joinPath(destination, strings[17]));
                        break;
                  }
               }
            }
         }
         // Reached after the data step, or right away when the database is excluded.
         event.setCode(33);
         event.setIndex(100);
         event.setMessage(Settings.getInstance().getString(strings[50]));
         callback.onProgress(event);
         if (includeLog)
         {
            String fileSeparator = System.getProperty(strings[39]);
            ReaderDatabase database = AppContext.getDatabase();
            String sourceDirectory = database.getDirectory();
            String sourceFolder = sourceDirectory;
            // Keeps only the last path segment together with its leading separator: with a
            // separator of '/', the directory '/data/lib/' becomes '/data/lib' and then '/lib'.
            if (sourceFolder.endsWith(fileSeparator))
               sourceFolder = sourceFolder.substring(0,sourceFolder.length() - 1);
            int index = sourceFolder.lastIndexOf(fileSeparator);
            if (index != -1)
               sourceFolder = sourceFolder.substring(index);
            // The database is disconnected for the copy and reopened in the finally block, so it
            // is open again whether copyDirectory succeeds or throws.
            database.disconnect(false);
            try
            {
               FileUtils.copyDirectory(sourceDirectory, FileUtils.joinPath(FileUtils.joinPath(destination, strings[41]),sourceFolder));
               logLocation = FileUtils.joinPath(FileUtils.joinPath(FileUtils.joinPath(destination, strings[43]),sourceFolder),database.getName());
               // Cuts the location at the last occurrence of the marker string, so the suffixes
               // appended below attach to the shortened base path.
               index = logLocation.lastIndexOf(strings[42]);
               if (index != -1)
                  logLocation = logLocation.substring(0, index);
            }
            finally
            {
               // open the database again once its folder is copied, or the copy failed, and read its lists
               database.openFile(database.getPath(), false, false);
               database.onOpened();
            }
            // Any existing log files at the copied location are removed before the properties are
            // changed.
            File customLogFile = new File(logLocation + strings[44]);
            if (customLogFile.exists()) customLogFile.delete();
            File builtinLogFile = new File(logLocation + strings[0]);
            if (builtinLogFile.exists()) builtinLogFile.delete();
            // With log strategy 1, the copied properties file is loaded, given one extra setting,
            // deleted and written back with a header comment.
            if (logStrategy == 1)
            {
               Properties logProperties = new Properties();
               File propertiesFile = new File(logLocation + strings[45]);
               FileInputStream inputStream = new FileInputStream(propertiesFile);
               logProperties.load(inputStream);
               inputStream.close();
               logProperties.setProperty(strings[60],strings[40]);
               propertiesFile.delete();
               FileOutputStream outputStream = new FileOutputStream(propertiesFile);
               logProperties.store(outputStream,strings[54]);
               outputStream.close();
            }
         }
         event.setCode(66);
         event.setIndex(100);
         event.setMessage(Settings.getInstance().getString(strings[8]));
         callback.onProgress(event);
         if (includeSettings)
         {
            int dbMode = AppContext.getMode();
            String databasePath = AppContext.getDatabase().getDirectory();
            String settingsFolder = FileUtils.joinPath(FileUtils.joinPath(destination, strings[43]),strings[37]);
            File settingsFile = new File(settingsFolder);
            // The log directory is copied only when the settings folder is new; a folder that
            // already exists is reused as it stands.
            if (!settingsFile.exists())
            {
               settingsFile.mkdirs();
               FileUtils.copyDirectory(Settings.getInstance().getLogDirectory(),settingsFile.getAbsolutePath());
            }
            String propertiesLocation = null;
            // The database mode picks which properties file to rewrite. Any other mode leaves the
            // name null, so building the File throws and the run ends as false.
            switch (dbMode)
            {
               case 1:
                  propertiesLocation = strings[28];
                  break;
               case 2:
                  propertiesLocation = strings[29];
                  break;
               case 3:
                  propertiesLocation = strings[35];
                  break;
            }
            Properties connectionProperties = new Properties();
            File propertiesFile = new File(settingsFile, propertiesLocation);
            FileInputStream inputStream = new FileInputStream(propertiesFile);
            connectionProperties.load(inputStream);
            inputStream.close();

            // Also falls through when settingsArray is non-null. Strategy 0 then applies the
            // settings for 0, 1 and 2 in turn, unless a blank logLocation breaks out right after
            // its first property.
            switch(logStrategy)
            {
               case 0:
                  connectionProperties.setProperty(strings[11], strings[56]);
                  if (StringUtil.isBlank(logLocation)) break;
                  connectionProperties.setProperty(strings[18], logLocation);
                  connectionProperties.setProperty(strings[1], databasePath);
                  if (settingsArray == null) break;
               case 1:
                  connectionProperties.setProperty(strings[52], strings[56]);
                  if (!StringUtil.isBlank(logLocation))
                  {
                     connectionProperties.setProperty(strings[30], logLocation);
                     connectionProperties.setProperty(strings[46], databasePath);
                     // This key is always stored with an empty value whenever a log location
                     // exists.
                     connectionProperties.setProperty(strings[20], "");
                  }
                  connectionProperties.setProperty(strings[5], strings[13]);
                  connectionProperties.setProperty(strings[9], strings[38]);
                  connectionProperties.setProperty(strings[24], strings[38]);
                  if (settingsArray == null) break;
               case 2:
                  connectionProperties.setProperty(strings[25], strings[56]);
                  if (!StringUtil.isBlank(logLocation))
                  {
                     connectionProperties.setProperty(strings[30], logLocation);
                     connectionProperties.setProperty(strings[46], databasePath);
                  }
                  break;
            }
            // The old file is deleted and then written again from the updated properties.
            propertiesFile.delete();
            FileOutputStream outputStream = new FileOutputStream(propertiesFile);
            connectionProperties.store(outputStream, strings[12]);
            outputStream.close();
         }
         // The final report goes out only when every step has succeeded, because an exception
         // skips straight to the catch.
         event.setCode(100);
         event.setIndex(100);
         callback.onProgress(event);
         success = true;
      }
      catch (Exception e)
      {
         // A failure in any step is logged at debug level only; the user learns of it through the
         // false result.
         AppLog.rootLog.debug(e, e);
      }
      return new Boolean(success);
   }

   /**
    * Notify the user of the outcome, and stash away the fact that we have backed up.
    */
   @Override
   public void onFinished()
   {
      // The result is the Boolean returned by computeResult.
      boolean success = ((Boolean) getResult()).booleanValue();
      Settings[] settingsArray = AppContext.getSettingsArray();
      // Stores the outcome in the dialog's property store, where the dialog can read it.
      dialog.getSettings().put(strings[58], new Boolean(success));
      try
      {
         // remember when the last backup was made, or failed
         Settings preferences = Settings.getInstance();
         String now = String.valueOf(System.currentTimeMillis());
         if (success)
         {
            // Only a successful run updates this timestamp.
            preferences.setString(strings[23], now);
         }
         if (!success || settingsArray != null)
         {
            // A failed run always updates this second timestamp, and a successful one does too
            // when settingsArray is non-null.
            preferences.setString(strings[6], now);
         }
         preferences.save();
      }
      catch (Exception err)
      {
         AppLog.rootLog.debug(err, err);
      }
      // The dialog is marked done even if saving the preferences failed, because that error is
      // caught above.
      TaskProgressDialog.setDone(dialog, true);
      dialog.getSettings().put(strings[2],strings[19]);
   }

   @Override
   public void cancel()
   {
      // Cancelling adds nothing to the base behaviour; computeResult itself never checks for
      // cancellation.
      super.cancel();
   }
}
