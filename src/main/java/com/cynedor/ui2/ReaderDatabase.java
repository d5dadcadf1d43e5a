/*
 * Base of a catalogue database whose items, loans, subscriptions and links live in SQL tables
 * reached through the inherited connection, settings and mode. Each constructor stores the item
 * table and reads the page count. init then builds a missing schema from scripts and calls the
 * subclass hooks; after that the query and update helpers work on the item table, some through
 * prepared statements with names checked first and some through SQL text built from the text
 * table. The same object removes a database's files with per-file status messages, writes and
 * reads zip archives with one CSV entry per table pair, and streams a CSV export: loadExportKeys
 * or applyRange fix the keys and columns, then each writeNextExportRow call writes the header, one
 * item, and finally a closing line. recordCount, currentRowIndex and the export fields are
 * per-object state these runs share, while the lookup lists are static and shared by every object.
 */
package com.cynedor.ui2;

import com.csvreader.CsvReader;
import com.csvreader.CsvWriter;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.ImageUtil;
import com.cynedor.ui.ProgressListener;
import com.cynedor.ui.ResultEvent;
import com.cynedor.ui.StatusBar;
import com.cynedor.util.AppLog;
import com.cynedor.util.ErrorDialog;
import com.cynedor.util.FileUtils;
import com.cynedor.util.StringUtil;
import com.cynedor.util.StringUtil2;
import com.cynedor.util.filter.NameFilter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

/**
 * Subclasses supply how rows become items (readRows), the lookup list behind each index, the table
 * pairs of an archive and the ways to open or create a database. The methods here build the shared
 * queries, file removal, and archive and CSV transfer on those hooks and on the inherited
 * connection, settings and mode.
 */
public abstract class ReaderDatabase extends com.cynedor.lookup.Database {
   
   //
   // session cache
   //
   protected static DataStore mainStore;                   
   /**
    * The lookup lists are static, so every database object of the session shares them; storeByCode
    * returns them by code and createPanel builds value panels on them.
    */
   protected static DataStore bookStore;                   
   protected static DataStore imageStore;                  
   protected static DataStore noteStore;                   
   protected static DataStore historyStore;                
   protected static DataStore loanStore;                  
   protected static DataStore pageStore;                  
   protected static DataStore indexStore;
   protected static DataStore tableStore;               
   protected static DataStore chapterStore;             
   protected static DataStore archiveStore;             
   protected static DataStore mediaStore;                
   protected static DataStore linkStore;                
   protected static DataStore hintStore;                
   /**
    * Returned by getEntryStore and by code 10 of storeByCode.
    */
   protected static EntryStore entryStore;
   
   /**
    * Name of the item table, set by each constructor and put into SQL text as it stands by many of
    * the queries below.
    */
   protected String tableName;
   
   /**
    * Set to 3.0 by initialize2 and lowered to 2.0 by initSchema when the old-style table is found;
    * markStatus acts only on 3.0, and disconnect takes its own shutdown path on 2.0.
    */
   protected double schemaVersion;
   
   /**
    * Filled by initialize2: from the server reply in mode 3, otherwise from the settings with a
    * default of 0.
    */
   protected int pageNumber;
   
   /**
    * Total step count of the running archive transfer, sent to the listener as the event index:
    * the table pairs plus one when exporting, every zip entry when importing. Failures put it back
    * to 0 when a listener is present.
    */
   protected int recordCount;
   
   /**
    * Rows of the item table written or read by the last archive transfer; 0 until that table's
    * entry has been handled.
    */
   protected int currentRowIndex;
   
   //
   // export state
   //
   protected boolean allRecords;
   
   /**
    * Bound as the only parameter of the filtered key query in loadExportKeys when not all records
    * are exported.
    */
   protected String filterValue;
   
   /**
    * Pixel edge that writeNextExportRow fits pictures into, used for both width and height; set by
    * resolveImageSize.
    */
   protected int imageSize;            
   
   /**
    * After a filtered loadExportKeys, holds the full key list that exportKeys held before it was
    * narrowed to the filter.
    */
   protected Vector relatedKeys;
   
   /**
    * Keys, as Long, of the items the next export writes, in the order writeNextExportRow takes
    * them; filled by loadExportKeys or applyRange.
    */
   protected Vector exportKeys;
   
   /**
    * Export columns fixed when the keys are loaded, so the header and every row use the same
    * columns even if the settings change in between.
    */
   protected String[] columnNames;        
   
   /**
    * Export cursor: -1 means the header line is still due; otherwise it is the index in exportKeys
    * of the next item to write.
    */
   protected int exportRow;               
   
   // prefix of the export settings keys
   protected String status;
   
   // progress text shown by the deletion runners
   private String dbPath;

   /**
    * Table of texts the class reads by index, filled once by the static block; the SQL pieces,
    * setting keys, log lines and message keys below come from it.
    */
   private static final String[] strings;
   
   static {
      // The packed text is cut into segments, and each segment's length comes from the character
      // that follows the previous one. Each character is combined by exclusive or with the block
      // key and a mask that repeats every seven positions, and the result is interned and stored
      // in order. A second packed block, with its own key and first length, follows the first, and
      // the loop ends after it.
      String[] decoded = new String[295];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      // Length of the first segment; the following lengths are read from the packed text itself.
      int segmentLength = '\u0011';
      // Starts one before the text, because each pass first steps forward past the length
      // character.
      int position = -1;
      int key = 48;
      boolean lastBlock = false;
      while (true) {
         position++;
         char[] chars = packed.substring(position, position + segmentLength).toCharArray();
         int i = 0;
         do {
            int mask;
            // The mask is picked by the position inside the segment modulo seven, so character 7
            // uses the same mask as character 0.
            switch (i % 7) {
            case 0:
               mask = 122;
               break;
            case 1:
               mask = 50;
               break;
            case 2:
               mask = 124;
               break;
            case 3:
               mask = 14;
               break;
            case 4:
               mask = 21;
               break;
            case 5:
               mask = 125;
               break;
            default:
               mask = 39;
               break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
         } while (i < chars.length);
         decoded[count++] = new String(chars).intern();
         position += segmentLength;
         // More packed text remains: the character at this position is the next segment's length,
         // and the increment at the top of the loop then moves onto that segment's first
         // character.
         if (position < packedLength) {
            segmentLength = packed.charAt(position);
            continue;
         }
         // The second block is done, so the table is complete.
         if (lastBlock) {
            break;
         }
         // the second packed block is decoded with its own key
         packed = "";
         packedLength = "".length();
         segmentLength = '\b';
         position = -1;
         key = 107;
         lastBlock = true;
      }
      strings = decoded;
   }
   
   /**
    * Every constructor stores the item table before calling initialize2, because that method reads
    * the mode, connection state and settings that the superclass constructor prepares.
    */
   public ReaderDatabase(String jarPath, String className, 
         String server, String account, String location, String name, String tableName) {
      super(jarPath, className, server, account, location, name);
      
      this.tableName = tableName;
      
      initialize2();
   }
   
   public ReaderDatabase(String location, String tableName, boolean noCreate) {
      super(location, noCreate);
      
      this.tableName = tableName;
      
      initialize2();
   }
   
   public ReaderDatabase(String location, String tableName, boolean destroy, boolean importAction) {
      super(location, destroy, importAction);
      
      this.tableName = tableName;
      
      initialize2();
   }
   
   public ReaderDatabase(String jarPath, String server, String location, String tableName) {
      super(jarPath, server, location);
      
      this.tableName = tableName;
      
      initialize2();
   }

   /**
    * Uses the superclass's no-argument constructor; initialize2 still runs and reads mode and
    * settings from it.
    */
   public ReaderDatabase(String tableName) {
      this.tableName = tableName;
      
      initialize2();
   }

   /**
    * Called last by every constructor. In mode 3 the page number is the server's reply to
    * strings[26] followed by the database name, and a reply that is not a whole number makes the
    * constructor throw NumberFormatException. When mode 3 is not connected, the method returns
    * early and pageNumber keeps its default of 0.
    */
   private void initialize2() {
      schemaVersion = 3.0;                   // current schema version
      
      // status prefixes the export settings keys; activate replaces this default with its id.
      status = strings[39];                  
      if (this.getMode() == 3) {
         if (!this.getConnected()) {
            return;
         }
         String response = com.cynedor.lookup.ServerLookup.query(server, account, strings[26] + database);         
         this.setPageNumber(Integer.parseInt(response));
      }
      else {
         // Outside mode 3 the count comes from the settings, and is 0 when the key is absent.
         this.setPageNumber(settings.getInt(strings[50], 0));
      }
      
   }
   
   public abstract ReaderDatabase forPath(String location);
   
   /**
    * The driver form of opening: importFiles passes noCreate false, importSource passes true.
    */
   public abstract ReaderDatabase open(String jarPath, String className, 
         String server, String account, String password, String path, 
         boolean noCreate);
   
   public abstract ReaderDatabase open(String location, boolean isEmbedded, boolean noCreate);

   public abstract ReaderDatabase forName(String database);

   /**
    * importZip builds the database it fills through this form.
    */
   public abstract ReaderDatabase create(String location, String tableName);
   
   public abstract ReaderDatabase create(String jarPath, String className, String server, String account, 
         String password, String database);

   /** Makes the tables when the database has none, reads its settings, then reads the lists. */
   public void init() {
      if (!getConnected()) {
         return;
      }
      // tableExists searches for the upper-cased name.
      boolean creating = !tableExists(tableName);
      if (creating) {
         onCreated();
      }
      initSchema(creating);
      onOpened();
   }

   /**
    * Makes this the database served under an id: the id becomes the prefix
    * of its export settings, and a lost connection is opened again.
    */
   public void activate(String id) {
      // The id becomes the prefix of the export settings keys even when no reconnect happens.
      setStatus(id);
      // A lost connection is opened again only in mode 2, with the driver settings kept from the
      // first connect. init then runs again, so missing tables are made and the lists are read
      // anew.
      if (!getConnected() && mode == 2) {
         openWithDriver(user, password, url, driverClass, driverJar, prefix);
         init();
      }
   }

   /**
    * Reads the local properties, then, outside mode 3, decides the schema version, creates a
    * missing schema from scripts and writes the creation or last-update date; ready tells callers
    * whether this succeeded.
    */
   protected void initSchema(boolean creating) {
      
      //
      // load any local db properties
      //
      try {
         // config is replaced on each call, so properties of an earlier database do not carry
         // over. With no properties file it stays empty, and every getProperty below falls back to
         // its default.
         config = new Properties();
         String propertiesPath = FileUtils.joinPath(prefix, strings[165]);
         FileInputStream in = new FileInputStream(propertiesPath);
         config.load(in);
         in.close();
         
         AppLog.rootLog.debug(strings[70] + propertiesPath);
      }
      catch (FileNotFoundException e) {
      }
      catch (IOException e) {
         AppLog.rootLog.debug(e, e);
      }

      // Mode 3 skips the schema checks and counts as ready at once.
      if (this.getMode() != 3) {
         try {
            DatabaseMetaData meta = connection.getMetaData();
            
            //
            // an old style table means an older schema version
            //
            if (meta.getTables(null, null, strings[149], null).next()) {
               AppLog.rootLog.debug(strings[192]);
               this.schemaVersion = 2.0;
               return;
            }
            
            //
            // query for main table, if valid assume schema is complete
            //
            ready = false;
            // the catalogue names its table in lower case; the database stores it in upper case
            String tableName = this.tableName.toUpperCase();
            // The config can ask for the lower-case name instead; the default strings[260] keeps
            // the upper-case one.
            if (config.getProperty(strings[143], strings[260]).equals(strings[202])) {
               tableName = tableName.toLowerCase();
            }
            // ready was cleared just above, so any exception between here and the end of the try
            // leaves the database marked not ready.
            boolean table2 = meta.getTables(null, null, tableName, null).next();
            if (!table2) {
               
               // No item table: the schema script from the database's own folder runs first, then,
               // for a new database, the data script.
               runScript(FileUtils.joinPath(prefix, strings[256]));

               // Only a database created in this session also gets the data script. It is taken
               // from its own folder when the marker file strings[237] exists there, and otherwise
               // from the folder named by the strings[290] setting.
               if (creating) {
                  File file = new File(FileUtils.joinPath(prefix, strings[237]));
                  if (file.exists()) {
                     runScript(FileUtils.joinPath(prefix, strings[46]));     
                  }
                  else {
                     runScript(FileUtils.joinPath(settings.getString(strings[290]), 
                           strings[46]));     
                  }
               }
                  
               // A freshly made schema gets the current date, formatted by formatDate, appended to
               // strings[182].
               String sql = strings[182] 
                  + formatDate(new Date()) + "";
                  
               executeUpdate2(createStatement(), sql);
            }
            else if (this.getLastUpdateDate() == null) {
               String sql = strings[249] 
                  + formatDate(new Date()) + "";
                  
               executeUpdate2(createStatement(), sql);
            }
            
            ready = true;            
         }
         catch (FileNotFoundException fnfe) {
            AppLog.rootLog.debug(fnfe, fnfe);
            Object[] messageArgs = { path, fnfe.getMessage() };
            Dialogs.reportError(null, null, settings.formatMessage(strings[74], messageArgs), 
                  settings.getString(strings[242]));
         }
         catch (IOException ioe) {
            AppLog.rootLog.debug(ioe, ioe);
         }
         catch (SQLException sqle) {
            AppLog.rootLog.debug(sqle, sqle);
            Object[] messageArgs = { path, sqle.getMessage() };
            Dialogs.reportError(null, null, settings.formatMessage(strings[157], messageArgs), 
                  settings.getString(strings[48]));
         }
      }
      else {
         ready = true;
      }
      
   }

   /**
    * Called by init, by importSource and at the end of an archive import, after the schema checks.
    */
   public abstract void onOpened();

   /** @return the list kept in the given table, used by this database's column, read in */
   protected DataStore openList(String table, String column, int maxLength, String name) {
      DataStore store = new DataStore(table, maxLength, name);
      store.addUsage(tableName, column);
      store.load(this);
      return store;
   }

   /**
    * update asks for indexes 1 to 24; null means no list for that index.
    */
   public abstract DataStore getLookup(int index);
   
   public static EntryStore getEntryStore() {
      return entryStore;
   }

   /**
    * Codes 10 to 24 map to the lists, 10 to the entry list; any other code gives null, which
    * callers must handle.
    */
   public DataStore storeByCode(int type) {
      switch (type) {
      case 10:
         return entryStore;
      case 11:        
         return mainStore;     
      case 12:       
         return bookStore;     
      case 13:       
         return imageStore;    
      case 14:      
         return noteStore;     
      case 15:   
         return historyStore;  
      case 16:    
         return loanStore;     
      case 17:      
         return pageStore;     
      case 18:      
         return indexStore;     
      case 19:   
         return tableStore;  
      case 20:
         return chapterStore;
      case 21:
         return archiveStore;
      case 22:
         return mediaStore;
      case 23:
         return linkStore;
      case 24:
         return hintStore;
      default:
         return null;
      }
   }
   
   /**
    * Reads the lookup lists of the database again (after an import added
    * entries to them); the controls that show a list are told by the list.
    */
   public void update() {
      Vector done = new Vector();
      for (int index = 1; index <= 24; index++) {
         DataStore store = getLookup(index);
         if (store != null && !done.contains(store)) {
            done.addElement(store);
            store.rotateHistory();
         }
      }
   }

   public abstract void onCreated();

   public abstract void onClosed();

   public void setStatus(String status) {
      this.status = status;
   }

   /**
    * Chooses the removal by the name's ending, with case ignored. A name ending in strings[124]
    * first loses its last five characters. Then a strings[94] ending removes a directory-style
    * database and a strings[222] ending a file-style one; any other ending removes nothing and
    * returns false.
    */
   public boolean removeDatabase(String name, StatusBar statusBar) {
      
      if (StringUtil2.endsWithIgnoreCase(name, strings[124])) {
         name = name.substring(0, name.length() - 5);
      }
      
      if (StringUtil2.endsWithIgnoreCase(name, strings[94])) {
         return deleteDatabaseDirectory(name, statusBar);
      }
      else if (StringUtil2.endsWithIgnoreCase(name, strings[222])) {
         return deleteDatabaseFiles(name, statusBar);
      }
      
      return false;
   }

   /**
    * Removes the files inside the subfolder strings[29] first, then the fixed companion files and
    * the path itself. The result is false when a fixed file could not be deleted; deletions inside
    * the subfolder do not affect it. Any exception, including one from the hand-off to the event
    * thread, shows an error dialog and returns false.
    */
   private boolean deleteDatabaseDirectory(String path, StatusBar statusBar) {
      boolean ret = true;
      // The runner reads dbPath through getStatusMessage. invokeAndWait makes each run finish with
      // one message before dbPath is changed for the next file.
      CallbackRunner runner = new CallbackRunner(this, statusBar);
      String curFile = null;
      
      try {
         AppLog.rootLog.debug(strings[245] + path);

         File dir = new File(path + strings[29]);
         // A missing subfolder is skipped. Its files are listed through NameFilter, so only names
         // the filter accepts are deleted.
         if (dir.exists()) {
            String[] files = dir.list(new NameFilter());
            for (int i=0; i < files.length; i++) {
               curFile = files[i];
               if (statusBar != null) {
                  dbPath = settings.formatMessage(strings[253], new Object[] { curFile });
                  SwingUtilities.invokeAndWait(runner);
               }
               FileUtils.deleteFile(new File(dir, curFile));
            }
         }
   
         // The bare path comes after the companion files derived from it, and strings[176] is
         // tried last.
         String[] cleanFiles = { path + strings[124], path + strings[226], 
               path + strings[51], path + strings[216], path + strings[3],
               path + strings[108], path + strings[139], path + strings[86],
               path + strings[63], path + strings[224],  path,
               path + strings[176] 
         };
         
         for (int i=0; i < cleanFiles.length; i++) {
            curFile = cleanFiles[i];
            if (statusBar != null) {
               dbPath = settings.formatMessage(strings[253], 
                     new Object[] { curFile } );
               SwingUtilities.invokeAndWait(runner);
            }                                                                                                        
            if (!FileUtils.deleteFile(cleanFiles[i])) {
               ret = false;
            }           
         }
         
         // The closing message is queued with invokeLater, since dbPath is not changed after it.
         if (statusBar != null) {
            dbPath = strings[37];
            SwingUtilities.invokeLater(runner);
         }

         AppLog.rootLog.debug(strings[201] + path + strings[267]);
      }
      catch (Exception e) {
         ErrorDialog.showError(strings[31] + path, e);
         return false;
      }

      return ret;
   }

   /**
    * Removes the companion files and the path itself, then the folder that held them, with status
    * bar messages as in deleteDatabaseDirectory. Any exception shows an error dialog and returns
    * false.
    */
   private boolean deleteDatabaseFiles(String path, StatusBar statusBar) {
      boolean ret = true;
      CallbackRunner runner = new CallbackRunner(this, statusBar);
      String curFile = null;
      
      try {
         AppLog.rootLog.debug(strings[84] + path);

         String[] cleanFiles = new String[] {
               path + strings[99], path + strings[73], 
               path + strings[216], path + strings[234], 
               path + strings[53], path + strings[279],
               path
         };
         
         for (int i=0; i < cleanFiles.length; i++) {
            curFile = cleanFiles[i];
            if (statusBar != null) {
               dbPath = settings.formatMessage(strings[36], 
                     new Object[] { curFile });
               SwingUtilities.invokeAndWait(runner);
            }
            // only the result of the last deletion is kept
            ret = FileUtils.deleteFile(cleanFiles[i]);
         }
         
         if (statusBar != null) {
            dbPath = strings[92];
            SwingUtilities.invokeLater(runner);
         }
         // Stops before touching the folder when deleting the bare path failed.
         if (!ret) {
            return ret;
         }  
         
         // The folder holding the file is then deleted, guarded by the blank checks on it and on
         // its parent. The folder's result becomes the return value.
         String folder = new File(path).getParent();
         String parent = new File(folder).getParent();
         
         if (!StringUtil.isBlank(folder) && !StringUtil.isBlank(parent)) {
            ret = FileUtils.deleteFile(folder);
         }

         AppLog.rootLog.debug(strings[238] + path + strings[179]);
      }
      catch (Exception e) {
         ErrorDialog.showError(strings[30] + path, e);
         return false;
      }

      return ret;
   }

   /**
    * Acts only in mode 1 on schema 3.0: it runs strings[28] when start is true and strings[131]
    * otherwise. A failure is logged and not passed on.
    */
   public void markStatus(boolean start) {
      if (this.getMode() != 1) {
         return;
      }
      if (this.getSchemaVersion() != 3.0) {
         return;
      }
      AppLog.rootLog.debug(strings[292] + start + "");    

      String sql = strings[131];
   
      if (start) {
         sql = strings[28];
      }
      
      try {
         executeUpdate2(createStatement(), sql);
         AppLog.rootLog.debug(strings[228]);
      }
      catch (SQLException e) {
         AppLog.rootLog.debug(e, e);
      }
      
   }

   public int getPageNumber() {
      return pageNumber;
   }

   public void setPageNumber(int pages) {
      pageNumber = pages;
   }

   /**
    * In mode 3 the server's answer replaces the value from the settings, even when the settings
    * held one.
    */
   public String getDatabaseName() {
      String ret = settings.getString(strings[254], "");
      if (this.getMode() == 3) {
         ret = com.cynedor.lookup.ServerLookup.query(server, account, strings[184] + database);
      }
      return ret;
   }

   /**
    * The name shown for the source. Mode 1 gives the stored name, mode 3 the tail of the resource
    * after the position found by lastIndexOf, and mode 2 the tail of the URL cut at up to three
    * markers plus a suffix chosen by AppContext's mode. Other modes give an empty text; the result
    * is trimmed.
    */
   public String getSourceFileName() {

      String ret = "";

      switch (this.mode) {

      case 1:
         if (!StringUtil.isBlank(name)) {
            ret = name;
         }
         break;

      case 3: {
         int slash = resource.lastIndexOf("");
         if (slash == -1) {
            slash = resource.lastIndexOf("");
         }
         // No match in the resource leaves the result empty.
         if (slash == -1 ) {
            break;
         }
         ret = resource.substring(slash + 1);
         break;
      }

      case 2: {
         // A blank URL ends mode 2 at once, so no suffix is added either.
         if (StringUtil.isBlank(this.url)) {
            break;
         }
         int slash = url.lastIndexOf("");
         if (slash == -1) {
            slash = url.lastIndexOf("");
         }
         // Without a match in the URL the result stays empty, but the suffix below is still
         // appended.
         if (slash != -1) {
            ret = url.substring(slash + 1);
            
            int index = ret.indexOf("");
            if (index != -1) {
               ret = ret.substring(0, index);
            }
            
            index = ret.indexOf(""); 
            if (index != -1) {
               ret = ret.substring(0, index);
            }
            
            index = ret.indexOf("");
            if (index != -1) {
               ret = ret.substring(0, index);
            }
            
         }
         // The suffix depends on AppContext's mode, not on this database's; a mode other than 1 to
         // 3 adds none.
         switch (AppContext.getMode()) {
         case 1:
            ret += strings[20];
            break;
         case 2:
            ret += strings[263];
            break;
         case 3:
            ret += strings[41];
            break;
         }
         break;
      }

      default:
         break;
      }         
      
      AppLog.rootLog.debug(strings[59] 
            + this.mode + strings[293] 
            + url + strings[0] 
            + name);  
      
      return ret.trim();
   }
   
   public String getCurrentTimestamp() {
      SimpleDateFormat dateFormat = new SimpleDateFormat(strings[247]);
      return dateFormat.format(new Date());
   }

   /**
    * Reads the first column of the first row of strings[97] as a date. Returns null when not
    * connected, when the query gives no row, or on an SQL error, which is only logged.
    */
   public Date getLastUpdateDate() {
      if (getConnected()) {
         String sql = strings[97];
         try {
            Statement stmt = createStatement();
            executeQuery(stmt, sql);
            ResultSet rset = stmt.getResultSet();
            if (!rset.next()) {
               return null;
            }
            return rset.getDate(1);
         }
         catch (SQLException e) {
            AppLog.rootLog.debug(e, e);
            return null;
         }      
      }
      return null;
   }

   public String getTableName() {
      return tableName;
   }

   public double getSchemaVersion() {
      return schemaVersion;
   }

   /**
    * Builds the query as text from the item table and the given text. Single quotes are doubled so
    * a quote stays part of the SQL literal, e.g. it's becomes it''s. Blank text and SQL errors
    * both give false.
    */
   public boolean existsByText(String text) {
      
      if (StringUtil.isBlank(text)) {
         return false;
      }

      String sql = strings[255] 
            + tableName + strings[211] 
            + strings[148] + strings[72] 
            + text.replace("'", "''") + strings[127];

      try {
         Statement stmt = createStatement();

         executeQuery(stmt, sql);
         ResultSet rset = stmt.getResultSet();
         if (rset.next()) {
            rset.close();
            return true;
         }
         
         rset.close();

         stmt.close();
      }
      catch (SQLException e) {
         AppLog.rootLog.debug(e, e);
      }      
      return false;
   }
   
   /**
    * @return the keys of a table's rows that match a where clause (all rows for a blank one),
    *         in key order; none for a table name that isn't a plain name
    */
   public Vector queryKeys(String tableName, String whereClause) {
      Vector keys = new Vector();
      if (!isName(tableName)) {
         return keys;
      }
      String sql = "SELECT id FROM " + tableName;
      if (whereClause != null && whereClause.trim().length() > 0) {
         sql += " WHERE " + whereClause;
      }
      try {
         Statement statement = createStatement();
         ResultSet rs = executeQuery(statement, sql + " ORDER BY id");
         while (rs.next()) {
            keys.addElement(Long.valueOf(rs.getLong(1)));
         }
         rs.close();
         statement.close();
      }
      catch (SQLException e) {
         AppLog.rootLog.debug(e, e);
      }
      return keys;
   }

   /** @return true for a plain SQL name, the only kind put into statements unbound */
   protected static boolean isName(String name) {
      if (name == null || name.length() == 0) {
         return false;
      }
      for (int i = 0; i < name.length(); i++) {
         char c = name.charAt(i);
         if (!Character.isLetterOrDigit(c) && c != '_') {
            return false;
         }
      }
      return true;
   }
   
   /**
    * @param sqlList search conditions (SQL where clauses, their values marked
    *        by QueryParameters); a blank one matches all items
    * @return the items that match any condition, each once, by title
    */
   public Vector loadMedia(Vector sqlList) {
      Vector result = new Vector();
      Hashtable seen = new Hashtable();
      try {
         for (int i = 0; i < sqlList.size(); i++) {
            String clause = (String) sqlList.elementAt(i);
            String sql = getSelectSql();
            if (clause != null && clause.trim().length() > 0) {
               sql += " WHERE " + clause;
            }
            Vector values = new Vector();
            PreparedStatement statement = prepareStatement(QueryParameters.unmark(sql + " ORDER BY " + tableName + ".title", values));
            QueryParameters.bind(statement, values);
            Vector rows = readRows(statement.executeQuery(), true);
            statement.close();
            for (int j = 0; j < rows.size(); j++) {
               MediaObject item = (MediaObject) rows.elementAt(j);
               // Hashtable.put returns the previous value, so null means this row key is new.
               if (seen.put(Long.valueOf(item.getRowKey()), item) == null) {
                  result.addElement(item);
               }
            }
         }
      }
      catch (SQLException e) {
         AppLog.rootLog.debug(e, e);
      }
      return result;
   }

   /** @return the query of the items with their latest loan, without a where clause */
   protected String getSelectSql() {
      return "SELECT " + tableName + ".*, loan.id AS loan_id, loan.borrower_id, loan.out_date, loan.due_date"
            + " FROM " + tableName + " LEFT JOIN loan ON loan.id ="
            + " (SELECT MAX(l.id) FROM loan l WHERE l.item_id = " + tableName + ".id)";
   }
      
   /** @return the largest value of a column, given as table.column; null if none */
   public String lookupValue(String tableField) {
      int dot = tableField == null ? -1 : tableField.indexOf('.');
      if (dot == -1 || !isName(tableField.substring(0, dot)) || !isName(tableField.substring(dot + 1))) {
         return null;
      }
      try {
         Statement statement = createStatement();
         ResultSet rs = executeQuery(statement, "SELECT MAX(" + tableField.substring(dot + 1)
               + ") FROM " + tableField.substring(0, dot));
         String value = rs.next() ? rs.getString(1) : null;
         rs.close();
         statement.close();
         return value;
      }
      catch (SQLException e) {
         AppLog.rootLog.debug(e, e);
         return null;
      }
   }
   
   /** @return a line that names an item: title, contributor (author, director, artist) and year */
   public String describe(long id) {
      Vector keys = new Vector(1);
      keys.addElement(tableName + ".id = " + QueryParameters.mark(id));
      Vector items = loadMedia(keys);
      if (items.size() == 0) {
         return "";
      }
      MediaObject item = (MediaObject) items.elementAt(0);
      String contributor = item.getText(item.contributorColumn);
      StringBuilder sb = new StringBuilder(item.getTitle() == null ? "" : item.getTitle());
      if (contributor != null) {
         sb.append(" / ").append(contributor);
      }
      if (item.getReleaseYearStr().length() > 0) {
         sb.append(" (").append(item.getReleaseYearStr()).append(")");
      }
      return sb.toString();
   }
   
   /** @return the column names of a table, in lower case */
   public String[] getFields(String tableName) {
      Vector names = new Vector();
      try {
         ResultSet rs = connection.getMetaData().getColumns(null, null, tableName.toUpperCase(), null);
         while (rs.next()) {
            names.addElement(rs.getString("COLUMN_NAME").toLowerCase());
         }
         rs.close();
      }
      catch (SQLException e) {
         AppLog.rootLog.debug(e, e);
      }
      return (String[]) names.toArray(new String[names.size()]);
   }
   
   /**
    * The key column that the key queries, findIds, addTitledItem and applyRange put into their
    * SQL.
    */
   public String getKeyName() {
      return "id";
   }
   
   /**
    * With getImages false the pictures are not read; loadMedia passes true, and the key lookups
    * and exports pass false.
    */
   public abstract Vector readRows(ResultSet rset, boolean getImages);
   
   /**
    * @return the items of the item table whose column has the value, read
    *         without pictures (empty for a column name that isn't a plain name)
    */
   public Vector findByField(String fieldName, String value) {
      Vector found = new Vector();
      if (fieldName == null || !fieldName.matches("[A-Za-z_][A-Za-z0-9_]*")) {
         return found;
      }
      try {
         PreparedStatement statement = prepareStatement("SELECT * FROM " + getTableName()
               + " WHERE " + fieldName + " = ?");
         statement.setString(1, value);
         found = readRows(statement.executeQuery(), false);
         statement.close();
      }
      catch (SQLException e) {
         AppLog.rootLog.debug(e, e);
      }
      return found;
   }

   /**
    * @return the keys (as text) of the items whose barcode is the code, in key
    *         order; null when no item has it
    */
   public String[] findIds(String code) {
      if (StringUtil.isBlank(code)) {
         return null;
      }
      Vector ids = new Vector();
      try {
         PreparedStatement statement = prepareStatement("SELECT " + getKeyName() + " FROM " + getTableName()
               + " WHERE " + MediaObject.BARCODE + " = ? ORDER BY " + getKeyName());
         statement.setString(1, code.trim());
         ResultSet rs = statement.executeQuery();
         while (rs.next()) {
            ids.addElement(rs.getString(1));
         }
         rs.close();
         statement.close();
      }
      catch (SQLException e) {
         AppLog.rootLog.debug(e, e);
      }
      return ids.isEmpty() ? null : (String[]) ids.toArray(new String[ids.size()]);
   }

   /**
    * Sets a column of an item to a value, as the field change does; null
    * empties it, and the database turns the text into the column's kind.
    *
    * @return 1 if the item changed, 0 if it held the value already, -1 if
    *         there is no such item or column or the value doesn't fit
    */
   public int addTitledItem(long id, String column, String value) {
      if (column == null || !column.matches("[A-Za-z_][A-Za-z0-9_]*")) {
         return -1;
      }
      String differs = value == null ? column + " IS NOT NULL"
            : "(" + column + " IS NULL OR " + column + " <> ?)";
      try {
         PreparedStatement statement = prepareStatement("UPDATE " + getTableName() + " SET " + column
               + " = ? WHERE " + getKeyName() + " = ? AND " + differs);
         statement.setString(1, value);
         statement.setLong(2, id);
         // The third parameter exists only in the non-null form of the condition.
         if (value != null) {
            statement.setString(3, value);
         }
         int count = statement.executeUpdate();
         statement.close();
         if (count > 0) {
            setSuppressed(true);
            return 1;
         }
         PreparedStatement find = prepareStatement("SELECT COUNT(*) FROM " + getTableName()
               + " WHERE " + getKeyName() + " = ?");
         find.setLong(1, id);
         ResultSet rs = find.executeQuery();
         boolean exists = rs.next() && rs.getInt(1) > 0;
         rs.close();
         find.close();
         return exists ? 0 : -1;
      }
      catch (SQLException e) {
         AppLog.rootLog.debug(e, e);
         return -1;
      }
   }

   /**
    * Checks an item's column without changing it (the field change's third
    * kind of order).
    *
    * @return 0 if the column holds a value, -1 if it is empty or there is no
    *         such item or column
    */
   public int checkItem(long id, String column) {
      if (column == null || !column.matches("[A-Za-z_][A-Za-z0-9_]*")) {
         return -1;
      }
      try {
         PreparedStatement statement = prepareStatement("SELECT " + column + " FROM " + getTableName()
               + " WHERE " + getKeyName() + " = ?");
         statement.setLong(1, id);
         ResultSet rs = statement.executeQuery();
         String value = rs.next() ? rs.getString(1) : null;
         rs.close();
         statement.close();
         return StringUtil.isBlank(value) ? -1 : 0;
      }
      catch (SQLException e) {
         AppLog.rootLog.debug(e, e);
         return -1;
      }
   }

   /**
    * Called by the field change for each item it changed. What else the
    * program did here is not known; the change is stored already, so the
    * database is only marked changed (a backup is due).
    */
   public void removeItem(long id) {
      setSuppressed(true);
   }
   
   /**
    * Fills the item's loan part from a row of the getSelectSql join, by column name. getLong gives
    * 0 for SQL NULL, so an item without a loan gets loan key and borrower 0. The borrower's
    * author, publisher and barcode supply the e-mail, phone and borrower id. An SQLException is
    * swallowed and leaves the item filled only up to the failing column.
    */
   public void loadLoanFields(ResultSet rset, MediaObject item) {
      
      try {
         long loanKey = rset.getLong(strings[15]);
         long loanBorrow = rset.getLong(strings[44]);
         item.setLoanKey(loanKey);
         item.setLoanBorrower(loanBorrow);
         
         AppLog.rootLog.debug(strings[33] 
                + item.getRowKey() + strings[89] + loanBorrow);
                     
         item.setLoanOutDate(rset.getDate(strings[221]));
         item.setLoanDueDate(rset.getDate(strings[106]));
         
         Item2 borrower = Item2.findById(this, loanBorrow);                
         if (borrower != null) {
            item.setLoanBorrowerEMail(borrower.getAuthor());
            item.setLoanBorrowerPhone(borrower.getPublisher());
            item.setLoanBorrowerID(borrower.getBarcode());
         }
         else {
            AppLog.rootLog.debug(strings[138] 
                  + item.getRowKey() + strings[163] + loanBorrow);            
         }
         
      }
      catch (SQLException e) {
      }
      
   } 
   
   /**
    * Selects the keys of the item rows whose flag column strings[38] is true, then sets each back
    * to false one key at a time. The updates run on a second Statement because executing another
    * statement on stmt would close the result set that is still being read.
    */
   public void resetExportState() {
         
      String sql = strings[291] 
              + tableName  + strings[211] 
              + strings[38] + strings[199] 
              + sqlBoolean(true) + "";
      
      try {
         Statement stmt = createStatement();
         
         ResultSet rset = executeQuery(stmt, sql);
         
         Statement update = createStatement();
         
         while (rset.next()) {
            long key = rset.getLong(1);
            
            sql = strings[71] 
                 + tableName + strings[67] 
                 + strings[38] + strings[199] 
                 + sqlBoolean(false) + strings[211] 
                 + strings[230] + strings[199] + key + "";
            
            executeUpdate2(update, sql);
      
         }
         stmt.close();
         update.close();
      }
      catch (SQLException e) {
         AppLog.rootLog.debug(e, e);
      }
   }

   /**
    * One statement built from table texts, with the item table, a true flag test and the loan key;
    * errors are only logged.
    */
   public void deleteLoanRecordsById(long loanKey) {
   
      try {
         Statement stmt = createStatement();
         String sql = strings[162] 
         + tableName + strings[80] 
         + strings[240] + strings[199] 
         + sqlBoolean(true) + strings[211] 
         + strings[230] + strings[199] + loanKey + "";
         executeUpdate2(stmt, sql);      
         stmt.close();
      }
      catch (SQLException e) {
         AppLog.rootLog.debug(e, e);
      }
   }

   /**
    * The panel of the value a field takes in the field change (ChoicePanel):
    * the field's own panel, else a list format after the column's kind.
    */
   public OptionPanel findPanel(String mobileClassName) {
      OptionPanel panel = createPanel(mobileClassName);
      if (panel != null) {
         return panel;
      }
      switch (getColumnType(tableName, mobileClassName)) {
         case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: case Types.BIGINT:
            return new OrderedFormatPanel(); // a number: the order types 1 to 3
         case Types.LONGVARCHAR: case Types.CLOB:
            return new TemplateFormatPanel(); // a long text: filled from a template
         case Types.VARCHAR: case Types.CHAR:
            return new CustomFormatPanel(); // a text: filled from a typed pattern
         default:
            return new DefaultFormatPanel(); // the item's own title, or another field
      }
   }
   
   /**
    * Compares the name, with case ignored, against the table texts in a fixed order, and the first
    * match decides; no match gives null, so findPanel falls back to the column type. Branches that
    * set panel and branches that return at once give the same result.
    */
   public OptionPanel createPanel(String mobileClassName) {
   
      OptionPanel panel = null;

      if (mobileClassName.equalsIgnoreCase(strings[1])) {
         panel = new StorePanel(mainStore); 
      }
      else if (mobileClassName.equalsIgnoreCase(strings[168])) {
         panel = new ComboPanel(); 
      }
      else if (mobileClassName.equalsIgnoreCase(strings[152])) {
         panel = new ComboPanel(); 
      }
      else if (mobileClassName.equalsIgnoreCase(strings[174])) {
         panel = new StorePanel(bookStore); 
      }
      else if (mobileClassName.equalsIgnoreCase(strings[282])) {
         panel = new CheckPanel(); 
      }
      else if (mobileClassName.equalsIgnoreCase(strings[140]) 
                 || mobileClassName.equalsIgnoreCase(strings[105])) { 
         panel = new BufferedPanel(4, 1024 * 64);
      }
      else if (mobileClassName.equalsIgnoreCase(strings[4])) {
         return new StorePanel(pageStore);
      }
      else if (mobileClassName.equalsIgnoreCase(strings[16])) {
         return new StorePanel(pageStore);
      }
      else if (mobileClassName.equalsIgnoreCase(strings[144]) 
                || mobileClassName.equalsIgnoreCase(strings[24]) 
                || mobileClassName.equalsIgnoreCase(strings[5])) {
         return new StorePanel(indexStore);
      }
      else if (mobileClassName.equalsIgnoreCase(strings[269])) {
         return new StorePanel(loanStore);
      }
      else if (mobileClassName.equalsIgnoreCase(strings[122])) {
         return new StorePanel(noteStore);
      }
      else if (mobileClassName.equalsIgnoreCase(strings[79])) { 
         return new StorePanel(historyStore); 
      }
      else if (mobileClassName.equalsIgnoreCase(strings[218])) { 
         return new StorePanel(tableStore);
      }
      else if (mobileClassName.equalsIgnoreCase(strings[54])) {
         return new ValuePanel(imageStore); 
      }
      else if (mobileClassName.equalsIgnoreCase(strings[52])) {
         return new SimplePanel(); 
      }
      else if (mobileClassName.equalsIgnoreCase(strings[198])) {
         return new ListPanel(); 
      }
      else if (mobileClassName.equalsIgnoreCase(strings[177])) {
         return new ComboPanel(); 
      }
      else if (mobileClassName.equalsIgnoreCase(strings[34])) {
         return new StorePanel(archiveStore); 
      }
      else if (mobileClassName.equalsIgnoreCase(strings[284])) {
         return new ListPanel(); 
      }
      else if (mobileClassName.equalsIgnoreCase(strings[68])) {
         return new FieldPanel();
      }
      else if (mobileClassName.equalsIgnoreCase(strings[220])) {
         return new ComboPanel();
      }
      else if (mobileClassName.equalsIgnoreCase(strings[113])) {
         return new TextOrListPanel(strings[207]); 
      }
      else if (mobileClassName.equalsIgnoreCase(strings[134])) {
         return new TextOrListPanel(strings[110]);
      }
      else if (mobileClassName.equalsIgnoreCase(strings[19])) {
         return new SearchPanel(); 
      }
      else if (mobileClassName.equalsIgnoreCase(strings[167])) {
         return new StorePanel(mediaStore); 
      }
      else if (mobileClassName.equalsIgnoreCase(strings[147])) {
         return new ValuePanel(linkStore);
      }
      else if (mobileClassName.equalsIgnoreCase(strings[18])) { 
         return new NumberPanel(1);
      }
      else if (mobileClassName.equalsIgnoreCase(strings[265])) {
         return new NumberPanel(1);
      }
      else if (mobileClassName.equalsIgnoreCase(strings[12])) {
         return new NumberPanel(2);
      }
      else if (mobileClassName.equalsIgnoreCase(strings[250])) {
         return new NumberPanel(2);
      }
      else if (mobileClassName.equalsIgnoreCase(strings[251])) {
         return new CheckPanel(); 
      }
      else if (mobileClassName.equalsIgnoreCase(strings[225])) {
         return new FieldPanel(); 
      }
      else if (mobileClassName.equalsIgnoreCase(strings[23])) {
         return new ComboPanel(); 
      }
      else if (mobileClassName.equalsIgnoreCase(strings[76])) {
         return new FieldPanel();
      }
      else if (mobileClassName.equalsIgnoreCase(strings[257])) {
         return new CheckPanel(); 
      }
      else if (mobileClassName.equalsIgnoreCase(strings[141])) {
         return new FieldPanel(); 
      }
      else if (mobileClassName.equalsIgnoreCase(strings[223])) {
         return new CheckPanel(); 
      }
      else if (mobileClassName.equalsIgnoreCase(strings[25])) {
         return new FieldPanel();
      }
      else if (mobileClassName.equalsIgnoreCase(strings[60])) {
         return new CheckPanel(); 
      }
      else if (mobileClassName.equalsIgnoreCase(strings[217])) {
         return new TextOrListPanel(strings[107]);
      }
      else if (mobileClassName.equalsIgnoreCase(strings[232])) {
         return new CheckPanel(); 
      }
      else if (mobileClassName.equalsIgnoreCase(strings[271])) {
         return new CheckPanel();
      }
      else if (mobileClassName.equalsIgnoreCase(strings[243])) {
         panel = new ComboPanel(); 
      }
      
      return panel;
   }
   
   /** @return the name that a list table gives an id; null if none */
   public String getName(long foreignKey, String childLink) {
      if (!isName(childLink)) {
         return null;
      }
      try {
         PreparedStatement statement = prepareStatement("SELECT name FROM " + childLink + " WHERE id = ?");
         statement.setLong(1, foreignKey);
         ResultSet rs = statement.executeQuery();
         String name = rs.next() ? rs.getString(1) : null;
         rs.close();
         statement.close();
         return name;
      }
      catch (SQLException e) {
         AppLog.rootLog.debug(e, e);
         return null;
      }
   }
   
   /** @return the version that names this database's files */
   public int getColumnCount() {
      return getVersion();
   }
   
   /**
    * Moves the keys of a table's key columns by a difference, as when the
    * rows of another database are added after this one's.
    *
    * @param detailColumns the columns, separated by commas
    * @return the number of values changed
    */
   public int updateRecords(long keyDifference, 
         String masterTable, String detailColumns) {
      if (!isName(masterTable) || detailColumns == null) {
         return 0;
      }
      int total = 0;
      String[] columns = detailColumns.split(",");
      try {
         for (int i = 0; i < columns.length; i++) {
            String column = columns[i].trim();
            if (!isName(column)) {
               continue;
            }
            PreparedStatement statement = prepareStatement("UPDATE " + masterTable + " SET "
                  + column + " = " + column + " + ? WHERE " + column + " IS NOT NULL");
            statement.setLong(1, keyDifference);
            total += statement.executeUpdate();
            statement.close();
         }
      }
      catch (SQLException e) {
         AppLog.rootLog.debug(e, e);
      }
      return total;
   }
   
   /** Runs a count query; its one parameter, if any, takes the record id. */
   public int countByText(long recordId, String countQuery) {
      try {
         PreparedStatement statement = prepareStatement(countQuery);
         if (countQuery.indexOf('?') != -1) {
            statement.setLong(1, recordId);
         }
         ResultSet rs = statement.executeQuery();
         int count = rs.next() ? rs.getInt(1) : 0;
         rs.close();
         statement.close();
         return count;
      }
      catch (SQLException e) {
         AppLog.rootLog.debug(e, e);
         return 0;
      }
   }
   
   /** Runs statements whose one parameter takes the record id: removes the rows that hang on a record. */
   public void deleteByKey(long recordId, String[] statements) throws SQLException {
      for (int i = 0; i < statements.length; i++) {
         PreparedStatement statement = prepareStatement(statements[i]);
         statement.setLong(1, recordId);
         statement.executeUpdate();
         statement.close();
      }
   }
   
   /** Sets a number column of an item. @return the number of items changed */
   public int updateByIndex(long recordId, String childLink, int countQuery) {
      if (!isName(childLink)) {
         return 0;
      }
      try {
         PreparedStatement statement = prepareStatement(
               "UPDATE " + tableName + " SET " + childLink + " = ? WHERE id = ?");
         statement.setInt(1, countQuery);
         statement.setLong(2, recordId);
         int count = statement.executeUpdate();
         statement.close();
         setSuppressed(true);
         return count;
      }
      catch (SQLException e) {
         AppLog.rootLog.debug(e, e);
         return 0;
      }
   }
   
   /**
    * imageName picks one of four pictures; any other name leaves whichImage at -1 and no data, so
    * the result is 0. The chosen picture is fitted to its size setting and byte limit (64 KiB for
    * the two small pictures, 256 KiB for the large ones), with action 1 passed as the flag.
    * Otherwise the other three pictures are fitted too, with the flag false, and the result is 1.
    */
   public int resizeImages(MediaObject item, String imageName, int action) {

      int whichImage = -1;
      
      if (imageName.equals(strings[21])) { 
         whichImage = 1;
      }
      else if (imageName.equals(strings[40])) { 
         whichImage = 2;
      }
      else if (imageName.equals(strings[283])) { 
         whichImage = 3;
      }
      else if (imageName.equals(strings[42])) { 
         whichImage = 4;
      }

      Dimension imageSize = null;
      byte[] imageData = null;
      int sizeLimit = -1;

      switch (whichImage) {
      case 1:
         imageData = item.getImage1Data(false);
         imageSize = settings.getDimension(strings[32]);
         sizeLimit = 65536;
         break;
      case 2:
         imageData = item.getImage2Data(false);
         imageSize = settings.getDimension(strings[69]);
         sizeLimit = 65536;
         break;
      case 3:
         imageData = item.getLargeImage1Data(false);
         imageSize = settings.getDimension(strings[273]);
         sizeLimit = 262144;
         break;
      case 4:
         imageData = item.getLargeImage2Data(false);         
         imageSize = settings.getDimension(strings[87]);
         sizeLimit = 262144;
         break;
      default:
         break;
      }

      if (imageData == null) {
         return 0;
      }
      byte[] scaledImage = 
         ImageUtil.fitBytesWithinLimit(imageData, imageSize, sizeLimit, action == 1);
      // Identity comparison: only the very same array object, not equal contents, counts as
      // unchanged, and then the item is left alone.
      if (scaledImage != null 
            && scaledImage.length == imageData.length
            && scaledImage == imageData) {
         // unchanged
         return 0;
      }

      // The partner picture of the same class is fitted with the chosen picture's dimension and
      // limit. The two pictures of the other class share one dimension setting and that class's
      // limit.
      switch (whichImage) {
      case 1:
         item.setImage1Data(scaledImage);
         // the other images are fitted to their limits as well
         scaledImage = ImageUtil.fitBytesWithinLimit(
               item.getImage2Data(false), imageSize, sizeLimit,
               false);
         item.setImage2Data(scaledImage);
         imageData = item.getLargeImage1Data(false);         
         imageSize = settings.getDimension(strings[87]);
         sizeLimit = 262144;
         scaledImage = ImageUtil.fitBytesWithinLimit(imageData, 
               imageSize, sizeLimit, false);
         item.setLargeImage1Data(scaledImage);        
         scaledImage = ImageUtil.fitBytesWithinLimit(item
               .getLargeImage2Data(false), imageSize, sizeLimit, false);
         item.setLargeImage2Data(scaledImage);        
         break;
      case 2:
         item.setImage2Data(scaledImage);
         // the other images are fitted to their limits as well
         scaledImage = ImageUtil.fitBytesWithinLimit(
               item.getImage1Data(false), imageSize, sizeLimit,
               false);
         item.setImage1Data(scaledImage);
         imageData = item.getLargeImage1Data(false);         
         imageSize = settings.getDimension(strings[87]);
         sizeLimit = 262144;
         scaledImage = ImageUtil.fitBytesWithinLimit(imageData, 
               imageSize, sizeLimit, false);
         item.setLargeImage1Data(scaledImage);        
         scaledImage = ImageUtil.fitBytesWithinLimit(item
               .getLargeImage2Data(false), imageSize, sizeLimit, false);
         item.setLargeImage2Data(scaledImage);        
         break;
      case 3:
         item.setLargeImage1Data(scaledImage);
         // the other images are fitted to their limits as well
         scaledImage = ImageUtil.fitBytesWithinLimit(
               item.getLargeImage2Data(false), imageSize, sizeLimit,
               false);
         item.setLargeImage2Data(scaledImage);
         imageData = item.getImage1Data(false);         
         imageSize = settings.getDimension(strings[69]);
         sizeLimit = 65536;
         scaledImage = ImageUtil.fitBytesWithinLimit(imageData, 
               imageSize, sizeLimit, false);
         item.setImage1Data(scaledImage);        
         scaledImage = ImageUtil.fitBytesWithinLimit(item
               .getImage2Data(false), imageSize, sizeLimit, false);
         item.setImage2Data(scaledImage);        
         break;
         
      case 4:
         item.setLargeImage2Data(scaledImage);
         // the other images are fitted to their limits as well
         scaledImage = ImageUtil.fitBytesWithinLimit(
               item.getLargeImage1Data(false), imageSize, sizeLimit,
               false);
         item.setLargeImage1Data(scaledImage);
         imageData = item.getImage1Data(false);         
         imageSize = settings.getDimension(strings[69]);
         sizeLimit = 65536;
         scaledImage = ImageUtil.fitBytesWithinLimit(imageData, 
               imageSize, sizeLimit, false);
         item.setImage1Data(scaledImage);        
         scaledImage = ImageUtil.fitBytesWithinLimit(item
               .getImage2Data(false), imageSize, sizeLimit, false);
         item.setImage2Data(scaledImage);        
         break;
      }

      return 1;
      
   }
   
   /**
    * Looks for the upper-cased name in the metadata; an SQL error counts as absent.
    */
   public boolean tableExists(String linkTable) {
      try {
         ResultSet rs = connection.getMetaData().getTables(null, null, linkTable.toUpperCase(), null);
         boolean exists = rs.next();
         rs.close();
         return exists;
      }
      catch (SQLException e) {
         AppLog.rootLog.debug(e, e);
         return false;
      }
   }
   
   /**
    * True when at least one loan row refers to the item; countByText binds the id.
    */
   public boolean isLoaned(long recordId) {
      return countByText(recordId, "SELECT COUNT(*) FROM loan WHERE item_id = ?") > 0;
   }
   
   /** @return true if a loan of the item is past its due day */
   public boolean isOverdue(long recordId) {
      try {
         PreparedStatement statement = prepareStatement("SELECT due_date FROM loan WHERE item_id = ?");
         statement.setLong(1, recordId);
         // each row read as an item holds one loan's due day
         Vector loans = readRows(statement.executeQuery(), false);
         // today is taken once, so every loan is compared with the same instant; an SQL error
         // gives false.
         statement.close();
         Date today = new Date();
         for (int i = 0; i < loans.size(); i++) {
            if (((MediaObject) loans.elementAt(i)).isOverdue(today)) {
               return true;
            }
         }
         return false;
      }
      catch (SQLException e) {
         AppLog.rootLog.debug(e, e);
         return false;
      }
   }
   
   /**
    * The name must be plain because it goes into the SQL text. The query has no ?, so the -1 is
    * never bound.
    */
   public int countRecords(String linkTable) {
      if (!isName(linkTable)) {
         return 0;
      }
      return countByText(-1, "SELECT COUNT(*) FROM " + linkTable);
   }

   /**
    * Passes the key on as text.
    */
   public boolean deleteRecordByKey(long id) {
      return deleteRecordByKey("" + id);
   }

   /**
    * The key text goes unchanged into both statements: the first removes the item row, the second
    * removes rows of another table keyed by it. They share one Statement, so if the second fails
    * the first stays done and the result is false. setSuppressed(true) runs only after both
    * succeed.
    */
   public boolean deleteRecordByKey(String sqlKey) {
      
      String sql = strings[270] 
            + tableName + strings[211] 
            + strings[230] + strings[199] 
            + sqlKey + "";

      try {
         Statement update = createStatement();
         executeUpdate2(update, sql);
         sql = strings[95] + sqlKey
             + strings[132];
         executeUpdate2(update, sql);
      }
      catch (SQLException e) {
         AppLog.rootLog.debug(e, e);
         return false;
      }      
      setSuppressed(true);
      return true;
   }
   
   /** @return key to title of the items */
   public Hashtable loadNames() {
      // Rows with a NULL title are left out by readNames.
      return readNames("SELECT id, title FROM " + tableName);
   }
   
   /** @return id to name of a list table */
   public Hashtable loadNames(String tableName) {
      if (!isName(tableName)) {
         return new Hashtable();
      }
      return readNames("SELECT id, name FROM " + tableName);
   }

   // key to text of a query's two columns; rows without text are left out
   private Hashtable readNames(String sql) {
      Hashtable names = new Hashtable();
      try {
         Statement statement = createStatement();
         ResultSet rs = executeQuery(statement, sql);
         while (rs.next()) {
            if (rs.getString(2) != null) {
               names.put(Long.valueOf(rs.getLong(1)), rs.getString(2));
            }
         }
         rs.close();
         statement.close();
      }
      catch (SQLException e) {
         AppLog.rootLog.debug(e, e);
      }
      return names;
   }
   
   /**
    * Adds one to the count of each key returned in the first column, on top of the counts passed
    * in: rows 4, 4, 9 with an empty table give {4=2, 9=1}. The long key is boxed to Long, so
    * lookups must use Long keys. When the table is still empty at the end, null is returned
    * instead of it.
    */
   public Hashtable countByGroup(Hashtable counts, 
         String fKey, String linkTable) {

      if (counts == null) {
         counts = new Hashtable();
      }

      String sql = strings[213] 
            + linkTable + strings[98] 
            + fKey + strings[211] 
            + linkTable + strings[280];
      try {
         Statement statement = createStatement();
         
         ResultSet rset = executeQuery(statement, sql);
         while (rset.next()) {
            long key = rset.getLong(1);

            Integer existingCount = 
               (Integer)counts.get(key);
         
            if (existingCount == null) {
               counts.put(key, 1);
            }
            else {
               counts.put(key, existingCount.intValue() + 1);
            }                 
         }
         rset.close();
         statement.close();
      }
      catch (SQLException e2) {
         AppLog.rootLog.debug(e2, e2);
      }

      if (counts.size() == 0) {
         return null;
      }
      
      return counts;
   }
   
   /**
    * Does nothing when a link from leftId to rightId exists already; the reverse direction is a
    * separate link. A null kind is stored as SQL NULL, and errors are only logged.
    */
   public void linkRecords(String recordType, long leftId, long rightId) {
      try {
         PreparedStatement find = prepareStatement(
               "SELECT COUNT(*) FROM item_link WHERE left_id = ? AND right_id = ?");
         find.setLong(1, leftId);
         find.setLong(2, rightId);
         ResultSet rs = find.executeQuery();
         boolean linked = rs.next() && rs.getInt(1) > 0;
         rs.close();
         find.close();
         if (linked) {
            return;
         }
         PreparedStatement insert = prepareStatement(
               "INSERT INTO item_link (left_id, right_id, kind) VALUES (?, ?, ?)");
         insert.setLong(1, leftId);
         insert.setLong(2, rightId);
         if (recordType == null) {
            insert.setNull(3, Types.VARCHAR);
         }
         else {
            insert.setString(3, recordType);
         }
         insert.executeUpdate();
         insert.close();
         setSuppressed(true);
      }
      catch (SQLException e) {
         AppLog.rootLog.debug(e, e);
      }
   }

   /**
    * A link without a kind.
    */
   public void linkRecords(long leftId, long rightId) {
      linkRecords(null, leftId, rightId);
   }
   
   /**
    * One update built from table texts, with the detail key, the link table and both numbers
    * placed into the SQL text; errors are only logged.
    */
   public void updateLoanFields(String detailKey, String linkTable, long detailId, long loanPaid) {
   
      try {
         Statement stmt = createStatement();

         String sql = strings[189] 
               + detailKey + strings[67] + linkTable + strings[199] 
               + loanPaid + strings[211] + linkTable + strings[199] 
               + detailId + "";
         
         executeUpdate2(stmt, sql);
         stmt.close();
      }
      catch (SQLException e2) {
         AppLog.rootLog.debug(e2, e2);
      }
   }

   /**
    * The busy flag covers only building the dialog. When the dialog reports no change,
    * setSuppressed(false) is called and this database stays current. After a change, the database
    * that AppContext now holds is returned.
    */
   public ReaderDatabase showBackupDialog() {
      AppContext.getCurrent().setBusy(true);
      OptionsDialog2 options = new OptionsDialog2();
      AppContext.getCurrent().setBusy(false);
      options.setVisible(true);
      
      boolean ok = options.isModified();
      
      options.dispose();
      if (!ok) {   
         setSuppressed(false);
         return this;
      }
      return AppContext.getDatabase();
      
   }

   /**
    * Adds the items of a CSV file whose first row names the columns; columns
    * the item table lacks, the key and the pictures are skipped.
    *
    * @return the number of items added, -1 if the file can't be read
    */
   public int importFile(String path, ProgressListener progressListener) {
      Vector rows = new Vector();
      String[] header;
      try {
         CsvReader reader = new CsvReader(path, ',', Charset.forName("UTF-8"));
         if (!reader.readHeaders()) {
            reader.close();
            return 0;
         }
         header = reader.getHeaders();
         while (reader.readRecord()) {
            rows.addElement(reader.getValues());
         }
         reader.close();
      }
      catch (IOException e) {
         AppLog.rootLog.debug(e, e);
         reportImportFailure(progressListener, path, e);
         return -1;
      }
      String[] fields = getFields(tableName);
      Vector used = new Vector();
      StringBuilder names = new StringBuilder();
      StringBuilder marks = new StringBuilder();
      for (int i = 0; i < header.length; i++) {
         String column = header[i].trim().toLowerCase();
         boolean known = false;
         for (int j = 0; j < fields.length; j++) {
            known |= fields[j].equals(column);
         }
         if (!known || column.equals("id") || isBinaryColumn(tableName, column)) {
            continue;
         }
         used.addElement(Integer.valueOf(i));
         names.append(names.length() == 0 ? "" : ", ").append(column);
         marks.append(marks.length() == 0 ? "?" : ", ?");
      }
      if (used.size() == 0) {
         return 0;
      }
      int added = 0;
      ResultEvent event = new ResultEvent(this);
      try {
         PreparedStatement insert = prepareStatement(
               "INSERT INTO " + tableName + " (" + names + ") VALUES (" + marks + ")");
         for (int r = 0; r < rows.size(); r++) {
            String[] values = (String[]) rows.elementAt(r);
            for (int k = 0; k < used.size(); k++) {
               int column = ((Integer) used.elementAt(k)).intValue();
               String value = column < values.length ? values[column] : null;
               if (value == null || value.trim().length() == 0) {
                  insert.setNull(k + 1, Types.VARCHAR);
               }
               else {
                  insert.setString(k + 1, value.trim());
               }
            }
            // Progress reports row r+1 of all rows after each insert.
            added += insert.executeUpdate();
            if (progressListener != null) {
               event.setCode(r + 1);
               event.setIndex(rows.size());
               progressListener.onProgress(event);
            }
         }
         insert.close();
      }
      catch (SQLException e) {
         AppLog.rootLog.debug(e, e);
         reportImportFailure(progressListener, path, e);
      }
      if (added > 0) {
         setSuppressed(true);
      }
      return added;
   }

   /**
    * Does nothing without a listener. The event carries the path as message and the exception,
    * which is null when importSource could not open the library.
    */
   private void reportImportFailure(ProgressListener progressListener, String path, Exception e) {
      if (progressListener != null) {
         ResultEvent failure = new ResultEvent(this);
         failure.setMessage(path);
         failure.setError(e);
         progressListener.fail(failure);
      }
   }

   /**
    * Copies the rows of the other library's table, read through the caller's statement, into new
    * Item2 records that keep the other library's key as id. Rows whose name text equals
    * strings[57] are skipped. The loop walks with isAfterLast because the first row was already
    * taken to test for an empty result. An SQL error, including one from an insert, ends the copy
    * and is logged.
    */
   public void copyRecords(ReaderDatabase inputLibrary, 
         Statement inputStmt, String mainTable) {
      
      try {
         String sql = strings[235] 
                       + mainTable;
         ResultSet rset = 
            inputLibrary.executeQuery(inputStmt, sql);
         if (rset == null || !rset.next()) {
            if (rset != null) {
               rset.close();
            }
            return;
         }

         while (!rset.isAfterLast()) {
            long outKey = rset
                  .getLong(strings[230]);

            String fullname = rset.getString(strings[171]);

            if (strings[57].equals(fullname)) {
               rset.next();
               continue;
            }

            AppLog.appLog.debug(strings[78] 
                  + fullname + "" 
                  + outKey);

            Item2 a = new Item2();
            a.setId(outKey);

            if (!StringUtil.isBlank(fullname)) {
               // minimal parser for lastname-first values
               int index = fullname.indexOf("");
               if (index != -1) {
                  fullname = fullname.substring(index + 1).trim() 
                     + " " 
                     + fullname.substring(0, index).trim();
               }            

               // Everything before the last space becomes the title and the last word becomes the
               // subtitle, so "alpha beta gamma" gives title "alpha beta" and subtitle "gamma"; a
               // name without a space becomes the title alone.
               index = fullname.lastIndexOf(" ");
               if (index != -1) {
                  a.setTitle(fullname.substring(0, index).trim());
                  a.setSubtitle(fullname.substring(index + 1).trim());
               }                      
               else {
                  a.setTitle(fullname);
               }
            }

            a.prepareInsert().executeUpdate();

            rset.next();
         }
      }
      catch (SQLException f) {
         AppLog.appLog.debug(strings[259], f);
      }

   }

   /**
    * For each row of the other table, reads its key and the count column strings[294], then that
    * many numbered column triples of link, start and expiry; a count of 2 reads the columns ending
    * in 1 and 2. Each triple becomes a Subscription of the row, saved with update false. An SQL
    * error ends the copy and is logged.
    */
   public void copyRecordsWithImages(ReaderDatabase inputLibrary, 
         Statement inputStmt, String mainTable) {
      
      try {

         String sql = strings[235] 
                       + mainTable;
         ResultSet rset = 
            inputLibrary.executeQuery(inputStmt, sql);
         if (rset == null || !rset.next()) {
            if (rset != null) {
               rset.close();
            }
            return;
         }

         while (!rset.isAfterLast()) {
            long recordId = rset.getLong(strings[103]);

            long loantest = rset.getLong(strings[294]);

            for (int i=1; i <= loantest; i++) {

               String loanLink = 
                  rset.getString(strings[130] + i);
                        
               String dueDate = 
                  rset.getString(strings[119] + i);
                              
               String expireDate = 
                  rset.getString(strings[65] + i);
                                          
               Subscription subscription = new Subscription();
               subscription.setParentId(recordId);

               // A link that parses as a number is taken as the item key; any other text is
               // resolved by name.
               try {
                  subscription.setItemId(Long.parseLong(loanLink));
               }
               catch (NumberFormatException e2) {
                  // link by natural key
                  subscription.setItemByName(loanLink);
               }
               // A blank or unparsable start date is replaced by the current date, and the row key
               // is logged.
               if (StringUtil.isBlank(dueDate)) {
                  AppLog.appLog.debug(strings[2] 
                     + recordId);
                  subscription.setStartDate(new Date());
               }
               else {
                  subscription.setStartDateText(dueDate);                       
                  if (subscription.getStartDate() == null) {
                     AppLog.appLog.debug(strings[125] 
                        + recordId);
                     subscription.setStartDate(new Date());
                  }
               }
               subscription.setExpiryDateText(expireDate);
               
               saveSubscription(subscription, false);
            }
                        
            rset.next();               
         }
      }
      catch (SQLException f) {
         AppLog.appLog.debug(strings[66], f);
      }
   }
            
   /**
    * Swaps the two parts around the separator, trims each and joins them with one space. Text with
    * no separator, or with more than one, is returned as it is, and blank text gives "".
    */
   public String normalizeSpacesText(String text) {
      if (StringUtil.isBlank(text)) {
         return "";
      }
      
      int spacePos = text.indexOf("");
      if (spacePos == -1) {
         return text;
      }
      
      // ensure only one valid split in text
      if (spacePos != text.lastIndexOf("")) {
         return text;
      }
      
      return text.substring(spacePos + 1).trim() 
            + " " 
            + text.substring(0, spacePos).trim();
   }
   
   public int countByKey(long recordId) {
      return countMatches("" + recordId);
   }

   /**
    * The key text goes into the SQL unchanged. The count is read from the first row; a query
    * without rows makes getInt throw SQLException, which is logged, so the result is 0.
    */
   public int countMatches(String detailKey) {
      
      String sql = strings[153] 
         + detailKey + strings[135] 
         + strings[136] + strings[199] 
         + 0 + "";
      
      try {
         Statement stmt = createStatement();
         executeQuery(stmt, sql);
         ResultSet rset = stmt.getResultSet();
         rset.next();
         int count = rset.getInt(1);
         rset.close();
         return count;
      }
      catch (SQLException e) {
         AppLog.rootLog.debug(e, e);
      }      
      return 0;      
   }
   
   /**
    * Each result row becomes a Subscription filled by column name; an SQL error returns those
    * built so far.
    */
   public Vector findRowsByKey(long recordId) {
   
      AppLog.rootLog.debug(strings[241] 
           + recordId + "");    

      Vector ret = new Vector();

      String sql = strings[22] 
              + recordId + strings[289] 
              + strings[275] + strings[58] 
              + 0 + "";

      try {
         Statement stmt = createStatement();

         executeQuery(stmt, sql);

         ResultSet rset = stmt.getResultSet();
         Subscription subscription;
         
         while (rset.next()) {
            subscription = new Subscription();
            subscription.setRecordId(rset.getLong(strings[197]));
            subscription.setParentId(rset.getLong(strings[264]));
            subscription.setItemId(rset.getLong(strings[151]));
            subscription.setNote(rset
                  .getString(strings[156]));
            subscription.setQuantity(rset.getInt(strings[136]));
            subscription.setStartDate(rset
                       .getDate(strings[123]));
            subscription.setRenewalDate(rset
                   .getDate(strings[193]));
            subscription.setExpiryDate(rset
                       .getDate(strings[82]));
                     
            ret.addElement(subscription);
         }
         
         rset.close();
      }
      catch (SQLException e) {
         AppLog.rootLog.debug(e, e);
      }     
      return ret;
   }

   /**
    * A failed insert is shown in an error dialog and gives false without setSuppressed; success
    * calls setSuppressed(true).
    */
   public boolean saveSubscription(Subscription subscription, boolean update) {
         
      try {
         PreparedStatement stmt = subscription.insertStatement();
         stmt.executeUpdate();      
         stmt.close();
      
         if (update) {
            isLoaned(subscription.getParentId());
         }
      }
      catch (SQLException e2) {
         ErrorDialog.showError(strings[258], e2);
         return false;
      }   
      setSuppressed(true);
      return true;
      
   }
   
   /**
    * Errors are shown in a dialog and not passed on.
    */
   public void updateSubscription(Subscription subscription) {
      try {
         PreparedStatement stmt = subscription.updateStatement();
         stmt.executeUpdate();
         stmt.close();
      }
      catch (SQLException e2) {
         ErrorDialog.showError(strings[185], e2);
      }        
   }
   
   public void deleteRecord(Subscription subscription) {
      deleteRecord(subscription.getRecordId());
   }
   
   /**
    * The key is appended to the SQL text, and setSuppressed(true) runs even when the delete
    * failed.
    */
   public void deleteRecord(long recordId) {
      String sql = strings[100] 
             + recordId + "";
      try {
         AppLog.rootLog.debug(strings[236] 
                  + sql);    
         Statement stmt = createStatement();
         stmt.executeUpdate(sql);
         stmt.close();
      }
      catch (SQLException e) {
         AppLog.rootLog.debug(e, e);
      }
      setSuppressed(true);
   }
   
   /**
    * Today is formatted with the date pattern from the settings and quoted, so the SQL compares
    * against that text form. Each returned row adds the borrower named in its borrower column; -1
    * and unknown borrowers are skipped, and a borrower named by two rows appears twice.
    * Collections.sort needs Item2 to be Comparable. An SQL error returns null, not an empty list.
    */
   public Vector getOverdueMedia() {
      AppLog.rootLog.debug(strings[181]);

      Vector ret = new Vector();

      SimpleDateFormat datePicker = new SimpleDateFormat(settings.getString(strings[161]));
      String today = datePicker.format(new Date(System.currentTimeMillis()));

      String sql = strings[10] 
               + quoteForSql(today) + strings[132];
         
      try {
         Statement stmt = createStatement();

         executeQuery(stmt, sql);

         ResultSet rset = stmt.getResultSet();
         
         while (rset.next()) {
            long ownerId = rset.getLong(strings[44]);
            if (ownerId != -1) {
               Item2 loan = Item2.findById(this, ownerId);
               if (loan != null) {
                  AppLog.rootLog.debug(strings[117] 
                        + ownerId);
                  ret.addElement(loan);
               }
            }
         }
         rset.close();
         Collections.sort(ret);
         AppLog.rootLog.debug(strings[55] 
               + ret.size() + strings[109]);    
      }
      catch (SQLException e) {
         AppLog.rootLog.debug(e, e);
         return null;
      }        

      return ret;
   }
   
   /**
    * Returns the items that match strings[244] with the borrower key appended, each with its
    * latest loan joined.
    */
   public Vector loadKeysFor(long borrowerKey) {
   
      AppLog.rootLog.debug(strings[281] 
       + borrowerKey + "");

      String whereClause = strings[244] 
         + borrowerKey + "";
         
      Vector sqlList = new Vector(1);
      sqlList.addElement(whereClause);
      return loadMedia(sqlList);
   }
      
   /**
    * Of the borrower's items, keeps those whose due date lies before now, where
    * today.compareTo(due) > 0: due yesterday is kept, due tomorrow is not. Items without a due
    * date are skipped. The result is null, not an empty list, when nothing is loaded or nothing is
    * overdue.
    */
   public Vector loadLoanedMedia(long borrowerKey) {
      AppLog.rootLog.debug(strings[93] 
            + borrowerKey + "");    
      
      String whereClause = strings[8] 
            + borrowerKey + "";
         
      Vector sqlList = new Vector(1);
      sqlList.addElement(whereClause);
      
      Vector resultsList = loadMedia(sqlList);
      if (resultsList == null || resultsList.size() == 0) {
         return null;
      }
      MediaObject row;
      int count = resultsList.size();
      Vector loanedList = new Vector(count);
      
      Date today = new Date();
      
      for (int i=0; i < count; i++) {
         row = (MediaObject)resultsList.elementAt(i);
         if (row.getLoanDueDate() != null) {
            if (today.compareTo(row.getLoanDueDate()) > 0) {
               // item is overdue
               loanedList.addElement(row);
            }           
         }
      }
      
      if (loanedList.size() == 0) {
         return null;
      }
      
      return loanedList;      
   }
   
   public void deleteLoanRecords(long borrowerKey) {
      // delete all loan instances for a single borrower
   
      Vector dueList = loadKeysFor(borrowerKey);

      if (!StringUtil.isEmptyList(dueList)) {
         for (int i=0; i < dueList.size(); i++) {
            long loanKey = ((MediaObject)dueList.elementAt(i)).getLoanKey();
            if (loanKey != -1) {
               deleteRecord(loanKey);
            }
         }
      }
      
      String sql = strings[129] 
                + borrowerKey + "";
      try {
         AppLog.rootLog.debug(strings[233] 
                  + sql);    
         Statement stmt = createStatement();
         stmt.executeUpdate(sql);
         stmt.close();
      }
      catch (SQLException e) {
         AppLog.rootLog.debug(e, e);
      }

   }     

   /** @return the columns of the item table; for a file, without the pictures */
   public String[] listColumns(boolean isFile) {
      String[] fields = getFields(tableName);
      Vector columns = new Vector();
      for (int i = 0; i < fields.length; i++) {
         if (!isFile || !isBinaryColumn(tableName, fields[i])) {
            columns.addElement(fields[i]);
         }
      }
      return (String[]) columns.toArray(new String[columns.size()]);
   }
   
   /**
    * All columns, pictures included, in getFields order.
    */
   public Vector getHeaders() {
      String[] columns = listColumns(false);
      Vector headers = new Vector(columns.length);
      for (int i = 0; i < columns.length; i++) {
         headers.addElement(columns[i]);
      }
      return headers;
   }
   
   /**
    * The single blank clause selects every item, sorted by title.
    */
   public Vector getRecords() {
      Vector all = new Vector(1);
      all.addElement("");
      return loadMedia(all);
   }

   public void resetState() {
      disconnect(true);
   }

   @Override
   public void disconnect(boolean force) {
      if (this.mode == 1) {
         if (this.getSchemaVersion() == 2.0) {
            AppLog.rootLog.debug(strings[229]);    
            try {
               if (connection != null) {
                  createStatement().executeUpdate(strings[111]);
                  connection = null;
               }
            }
            catch (Exception e) {
               AppLog.rootLog.debug(e, e);    
            }
            Properties properties = new Properties();
            properties.setProperty(strings[272], strings[205]);
            properties.setProperty(strings[212], strings[172]);
            File cfgFile = new File(path + strings[216]);
            try {
               FileOutputStream out = new FileOutputStream(cfgFile);
               properties.store(out, strings[81]);
               out.close();
            }
            catch (Exception e) {
               AppLog.rootLog.debug(e, e);
            }          
            return;
         }
         if (!this.getConnected()) {
            AppLog.rootLog.debug(strings[77]);    
            try {
               if (connection != null) {
                  createStatement().executeUpdate(strings[45]);
                  connection = null;
               }
            }
            catch (Exception e) {
               AppLog.rootLog.debug(e, e);    
            }
            return;
         }
      }
      super.disconnect(force);
   }
   
   /**
    * Each pair is a table name and either the key column that writeTableEntry uses or an empty
    * text for an entry written whole; importZipArchive also reads the second part as a file name.
    */
   public abstract String[][] getColumnPairs();
   
   /**
    * Types come in the same order as getFields, and each costs one metadata query.
    */
   public int[] getColumnTypes() {
      String[] fields = getFields(tableName);
      int[] types = new int[fields.length];
      for (int i = 0; i < fields.length; i++) {
         types[i] = getColumnType(tableName, fields[i]);
      }
      return types;
   }

   /**
    * Both names are upper-cased for the metadata. An unknown column or an SQL error gives
    * Types.NULL, which matches none of the type tests.
    */
   private int getColumnType(String tableName, String columnName) {
      try {
         ResultSet rs = connection.getMetaData().getColumns(null, null, tableName.toUpperCase(),
               columnName.toUpperCase());
         int type = rs.next() ? rs.getInt("DATA_TYPE") : Types.NULL;
         rs.close();
         return type;
      }
      catch (SQLException e) {
         AppLog.rootLog.debug(e, e);
         return Types.NULL;
      }
   }
   
   /**
    * Writes the settings first, then one zip entry per table pair. A pair with an empty second
    * part is written whole by writeQueryEntry; the others are written row by row by
    * writeTableEntry, keyed on that second part. Progress counts pairs plus one steps: 4 pairs
    * report 0 of 5, then 1 after the settings, then 2 to 5. currentRowIndex takes the row count of
    * the item table's entry, and a pair written whole leaves that count at 0.
    */
   public boolean exportArchive(String tempName, ProgressListener progressListener) {

      ResultEvent event = null;
      recordCount = 0;
      currentRowIndex = 0;
      
      try {
         AppLog.rootLog.debug(strings[175]
               + url);    

         AppLog.rootLog.debug(strings[200] + tempName);    

         String[][] columnPairs = getColumnPairs();
         recordCount = columnPairs.length + 1;
         
         int currentIndex = 0;
         
         if (progressListener != null) {
            event = new ResultEvent(this);
            event.setCode(currentIndex);
            event.setIndex(recordCount);
            progressListener.onProgress(event);
         }

         ZipOutputStream zipStream;
         try {
            FileOutputStream child = new FileOutputStream(tempName);
            zipStream = new ZipOutputStream(child);
         }
         catch (FileNotFoundException e) {
            AppLog.rootLog.debug(e, e);     
            if (progressListener != null) {
               Object[] messageArgs = { tempName };
               ResultEvent failure = new ResultEvent(this);
               failure.setMessage(settings.formatMessage(strings[91], messageArgs));
               progressListener.fail(failure);
               recordCount = 0;
               currentRowIndex = 0;
            }       
            return false;
         }

         AppLog.rootLog.debug(strings[128]);

         settings.saveTo(zipStream);
         
         currentIndex++;
         
         if (progressListener != null) {
            event.setCode(currentIndex);
            event.setIndex(recordCount);
            progressListener.onProgress(event);
         }
         
         int rowCount;
         
         for (int i=0; i < columnPairs.length; i++) {
            AppLog.rootLog.debug(strings[9] 
                  + columnPairs[i][0] + strings[27]);  
            
            rowCount = 0;
            
            if (columnPairs[i][1].equals("")) {
               writeQueryEntry(columnPairs[i][0], zipStream);
            }
            else {
               rowCount = writeTableEntry(columnPairs[i], zipStream);
            }

            if (columnPairs[i][0].equals(tableName)) {
               currentRowIndex = rowCount;
            }

            currentIndex++;

            if (progressListener != null) {
               event.setCode(currentIndex);
               event.setIndex(recordCount);
               progressListener.onProgress(event);
            }

         }

         zipStream.close();
         
         if (progressListener != null) {
            event.setCode(recordCount);
            event.setIndex(recordCount);
            progressListener.onProgress(event);
         }
         
         AppLog.rootLog.debug(strings[158]);      
         
         return true;
      }
      catch (Exception e) {
         AppLog.rootLog.debug(e, e);
         
         if (progressListener != null) {
            ResultEvent failure = new ResultEvent(this);
            failure.setMessage(strings[75] + getName() + "" + mode + "");
            failure.setError(e);
            progressListener.fail(failure);
            recordCount = 0;
            currentRowIndex = 0;
         }     
         return false;
      }

   }
   
   /**
    * Works in two passes: first the keys (the pair's second part) of the table, then one query per
    * key, so each row is a separate CSV line in its own buffer, copied into the entry. The header
    * comes from the first row's metadata, so an empty table leaves the entry without any line.
    * Yes/no columns become table texts, binary columns hex text, and the rest their string form.
    * Returns the key count.
    */
   public int writeTableEntry(String[] columnPair, ZipOutputStream zipFile) 
       throws SQLException, IOException {

      AppLog.rootLog.debug(strings[178]
            + columnPair[0] + strings[7] 
            + columnPair[1]);
      
      String sql = strings[154] 
            + columnPair[1] + strings[195] 
            + columnPair[0];

      int columnCount = -1;
      
      Vector keys = new Vector();
      
      String[] colNames = null;
      
      Statement stmt = createStatement();

      ResultSet rset = executeQuery(stmt, sql);

      // A null result returns before the zip entry is opened.
      if (rset == null) {
         return 0;
      }
      
      while (rset.next()) {
         keys.addElement(new Long(rset.getLong(1)));
      }
      rset.close();

      int totalRecords = keys.size();

      zipFile.putNextEntry(new ZipEntry(columnPair[0]));

      for (int i=0; i < totalRecords; i++) {
         sql = strings[235] + columnPair[0] 
                + strings[166] + columnPair[1] 
                + strings[199] + valueToString(keys.elementAt(i));            

         rset = executeQuery(stmt, sql);

         // The header is written once, from the first row; colNames and columnCount are reused for
         // every later row.
         if (i == 0) {
            ResultSetMetaData meta = rset.getMetaData();
            columnCount = meta.getColumnCount();
            colNames = new String[columnCount];
            
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            CsvWriter writer = new CsvWriter(out, ',', 
                  Charset.forName(strings[210]));
            
            for (int j=0; j < columnCount; j++) {
               colNames[j] = meta.getColumnName(j + 1);
               writer.write(colNames[j]);
            }
            
            writer.endRecord();
            writer.close();
            
            out.writeTo(zipFile);
         }
            
         rset.next();
         
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         CsvWriter writer = new CsvWriter(out, ',', 
               Charset.forName(strings[210]));
      
         String columnValue;
               
         for (int k=0; k < columnCount; k++) {
            // isNullable is true for BOOLEAN columns, and their blank values are written as
            // strings[114].
            if (isNullable(columnPair[0], colNames[k])) {
               columnValue = rset.getString(k + 1);
               if (StringUtil.isBlank(columnValue)
                  || columnValue.equalsIgnoreCase("")
                  || columnValue.equals("")) {
                  columnValue = strings[114];
               }
               else if (columnValue.equalsIgnoreCase("")
                  || columnValue.equals("")) {
                  columnValue = strings[61];
               }
            }
            else if (isBinaryColumn(columnPair[0], colNames[k])) {
               // binary values are stored as hex text
               byte[] data = rset.getBytes(k + 1);
               if (data != null) {
                  AppLog.rootLog.debug(strings[203]
                        + colNames[k] 
                        + strings[11]
                        + keys.elementAt(i) 
                        + strings[62]
                        + data.length);
               }
               columnValue = StringUtil2.bytesToHex(data);
            }
            else {
               columnValue = rset.getString(k + 1);
            }
            writer.write(columnValue);
         }
         
         writer.endRecord();
         writer.close();
         
         out.writeTo(zipFile);                     
      }
      // With no keys no row query ran, and the key result was already closed.
      if (totalRecords > 0) {
         rset.close();
      }

      zipFile.closeEntry();
      
      return keys.size();
   }
   
   /**
    * Writes the whole table in one query: the header always, then each row as its own CSV line.
    * Blank yes/no values become strings[260], the text importZipArchive reads as false. Every
    * other value, binary ones included, is written as getString returns it. Returns the number of
    * rows written.
    */
   public int writeQueryEntry(String columnName, 
                     ZipOutputStream zipFile) throws SQLException, IOException {

      AppLog.rootLog.debug(strings[196]
            + columnName + strings[285]);     
      
      int recordIndex = 0;
      
      zipFile.putNextEntry(new ZipEntry(columnName));
      
      ResultSet rset = executeQuery(createStatement(), strings[235] + columnName);

      // A null result returns after the entry was opened but before any line is written.
      if (rset == null) {
         return 0;
      }

      ResultSetMetaData meta = rset.getMetaData();
      int columnCount = meta.getColumnCount();
      String[] colNames = new String[columnCount];
      
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      CsvWriter writer = new CsvWriter(out, ',', 
            Charset.forName(strings[210]));
   
      for (int i=0; i < columnCount; i++) {
         colNames[i] = meta.getColumnName(i + 1);
         writer.write(colNames[i]);
      }
      
      writer.endRecord();
      writer.close();
      
      out.writeTo(zipFile);                        
      
      String columnValue;
      while (rset.next()) {
         out = new ByteArrayOutputStream();
         writer = new CsvWriter(out, ',', 
            Charset.forName(strings[210]));
      
         for (int i=0; i < columnCount; i++) {
            columnValue = rset.getString(i + 1);
            if (isNullable(columnName, colNames[i])) {
               if (StringUtil.isBlank(columnValue) 
                     || columnValue.equalsIgnoreCase("")) {
                  columnValue = strings[260];
               }
               else if (columnValue.equals("")) {
                  columnValue = strings[202];
               }
            }
            
            writer.write(columnValue);
         }
      
         writer.endRecord();
         writer.close();
      
         out.writeTo(zipFile);                     

         recordIndex++;
      }
      
      rset.close();

      zipFile.closeEntry();
      
      return recordIndex;   
   }
   
   /**
    * Builds a fresh database at tempName and loads the archive into it; this database's own tables
    * are not the target. When resolveVersionedFile answers true for tempName and getColumnCount, a
    * failure event is sent and null returned. A new database that is not ready also gives null,
    * without an event.
    */
   public ReaderDatabase importZip(String zipName, String tempName, 
         boolean isReplace, ProgressListener progressListener) {

      recordCount = 0;
      currentRowIndex = 0;

      try {
         
         AppLog.rootLog.debug(strings[227]
               + zipName + strings[155] 
               + tempName);  
         
         AppLog.rootLog.debug(strings[246]);
                              
         if (resolveVersionedFile(tempName, getColumnCount())) {
            ResultEvent event = new ResultEvent(this);
            event.setMessage(strings[214] + tempName);
            progressListener.fail(event);
            
            return null;
         }
                  
         AppLog.rootLog.debug(strings[83]);

         ReaderDatabase restoredDb = create(tempName, tableName);
         if (!restoredDb.getReady()) {
            return null;
         }
                        
         return importZipArchive(new ZipFile(zipName), restoredDb, progressListener);
      }
      catch (Exception e) {
         AppLog.rootLog.debug(e, e);
         
         if (progressListener != null) {
            ResultEvent event = new ResultEvent(this);
            event.setMessage(strings[288] 
                        + getFullName());
            event.setError(e);
            progressListener.fail(event);
            recordCount = 0;
            currentRowIndex = 0;
         }  
         return null;
      
      }  
   }
   
   /**
    * Opens the target through the driver with noCreate false, then loads the zip at localPath into
    * it.
    */
   public ReaderDatabase importFiles(String localPath, String jarPath, String className, 
         String server, String account, String password, String path, 
         ProgressListener progressListener) {
   
      recordCount = 0;
      currentRowIndex = 0;

      try {
         
         AppLog.rootLog.debug(strings[145] 
               + localPath + strings[183] 
               + server); 
         
         AppLog.rootLog.debug(strings[206]);  
      
         ReaderDatabase restoredDb = this.open(jarPath, className, server, account, password, path, false);

         if (!restoredDb.getReady()) {
            return null;
         }
                        
         return importZipArchive(new ZipFile(localPath), restoredDb, progressListener);
      }
      catch (Exception e) {
         AppLog.rootLog.debug(e, e);
         
         if (progressListener != null) {
            ResultEvent event = new ResultEvent(this);
            event.setMessage(strings[126] 
                        + getFullName());
            event.setError(e);
            progressListener.fail(event);
            recordCount = 0;
            currentRowIndex = 0;
         }  
         return null;
      
      }  
   }

   /**
    * Merges another library into this one: the library reached through the
    * driver is opened, its records are copied in (with copyImages, their loans
    * too) and it is closed again; the shared lists are then this database's.
    *
    * @return this database, or null if the other library could not be read
    */
   public ReaderDatabase importSource(String path, String jarPath, boolean copyImages, String className,
         String server, String account, String password, ProgressListener progressListener) {
      // noCreate is true here. A failed open is reported without an exception and gives null.
      ReaderDatabase inputLibrary = open(jarPath, className, server, account, password, path, true);
      if (inputLibrary == null || !inputLibrary.getConnected()) {
         reportImportFailure(progressListener, path, null);
         return null;
      }
      ReaderDatabase merged = this;
      try {
         Statement inputStmt = inputLibrary.createStatement();
         copyRecords(inputLibrary, inputStmt, inputLibrary.getTableName());
         if (copyImages) {
            copyRecordsWithImages(inputLibrary, inputStmt, inputLibrary.getTableName());
         }
         inputStmt.close();
      }
      catch (SQLException e) {
         AppLog.rootLog.debug(e, e);
         reportImportFailure(progressListener, path, e);
         merged = null;
      }
      // The other library is disconnected after an SQL error as well, and onOpened reads this
      // database's lists again even when the merge failed.
      inputLibrary.disconnect(false);
      onOpened();
      return merged;
   }

   /**
    * The target must have an empty item table; otherwise the import fails, silently when there is
    * no listener. Each archive-table entry is read as CSV with the column names in its first
    * record. Rows become insert statements that treat yes/no, binary and text values differently,
    * and optional commands from config run before and after the item table. The item table's row
    * count ends up in currentRowIndex, and restoredDb.onOpened runs at the end.
    */
   private ReaderDatabase importZipArchive(ZipFile zipFile, ReaderDatabase restoredDb, 
         ProgressListener progressListener) {
   
      recordCount = 0;
      currentRowIndex = 0;
      Vector details = new Vector(5);

      try {
         
         if (restoredDb.countRecords(restoredDb.getTableName()) != 0) {
            if (progressListener == null) {
               return null;
            }
            ResultEvent event = new ResultEvent(this);
            event.setMessage(settings.getString(strings[160]));
            progressListener.fail(event);
            
            return null;
         }
         
         // strings[112] is set true for the import; at the end it receives the value read from
         // strings[190] here.
         boolean previousSetting = settings.getBoolean(strings[190]);
         settings.setBoolean(strings[112], true);
         
         // The total counts every entry, while the step below counts only archive tables, so
         // progress can jump to the total in the final event.
         this.recordCount = zipFile.size();
         int currentIndex = 0;

         for (Enumeration e = zipFile.entries(); 
               e.hasMoreElements();) {           
            
            ZipEntry zipEntry = (ZipEntry)e.nextElement(); 
            
            String tableCsv = zipEntry.getName();
            
            // Entries whose name contains strings[142], and names that no table pair lists, are
            // skipped before counting.
            if (tableCsv.indexOf(strings[142]) != -1) {
               continue;
            }
            
            if (!isArchiveTable(tableCsv)) {
               continue;
            }
            
            currentIndex++;
            
            AppLog.rootLog.debug(strings[90] + tableCsv + "" + currentIndex);     

            if (progressListener != null) {
               ResultEvent event = new ResultEvent(this);
               event.setCode(currentIndex);
               event.setIndex(recordCount);
               progressListener.onProgress(event);   
            }
            
            // An entry with no bytes, such as a table whose export wrote no line, is skipped after
            // its progress step.
            if (zipEntry.getSize() == 0) {
               AppLog.rootLog.debug(strings[287]);     
               continue;
            }

            InputStream inputStream = zipFile.getInputStream(zipEntry);
            
            CsvReader tableReader = new CsvReader(inputStream, ',', 
                  Charset.forName(strings[14]));
            // Turning off the reader's safety switch lifts its limit on field length, which long
            // hex pictures can exceed.
            tableReader.setSafetySwitch(false);
            
            // The first record is the header; an entry without any record is skipped.
            if (!tableReader.readRecord()) {
               continue;
            }
            
            // optional table-specific command before the rows are inserted
            String preFileCmd = config.getProperty(strings[209], null);
            
            // The pre command runs only for the item table, with strings[104] replaced by the
            // table name.
            if (!StringUtil.isBlank(preFileCmd) && isMediaColumn(tableCsv)) {
               preFileCmd = preFileCmd.replace(strings[104], tableCsv);
               Statement statement = restoredDb.createStatement();
               executeUpdate2(statement, preFileCmd);
               statement.close();
            }
            
            // Every header name must be an identifier because the names go into the SQL text; one
            // bad name throws IOException and ends the whole import.
            String[] columnNames = tableReader.getValues();
            for (int i=0; i < columnNames.length; i++) {
               if (!isColumnIdentifier(columnNames[i])) {
                  throw new IOException(tableCsv + ": " + columnNames[i]);
               }
            }

            // Builds the column list with each name followed by strings[47]; the last two
            // characters are cut afterwards and strings[115] opens the value part.
            String sql = strings[13] + tableCsv + strings[35];
            for (int i=0; i < columnNames.length; i++) {
               sql = sql + columnNames[i] + strings[47];
            }
            
            // remove the last separator
            sql = sql.substring(0, sql.length() - 2);
            String preparedSql = sql + strings[115];
            
            int recordIndex = 0;
            
            while (tableReader.readRecord()) {
               String[] columnValues = tableReader.getValues();
               
               String valueSql = preparedSql;
               // details collects the row's binary values in column order. Every other value is
               // written into the SQL text, so the nth binary value is parameter n.
               details.clear();
               
               for (int i=0; i < columnValues.length; i++) {
                  
                  // Yes/no columns: blank or strings[260] give false and strings[180] gives true,
                  // both through sqlBoolean.
                  if (restoredDb.isNullable(tableCsv, columnNames[i])) {
                     if (StringUtil.isBlank(columnValues[i])
                           || columnValues[i].equalsIgnoreCase(strings[260])) {
                        valueSql += sqlBoolean(false) + strings[43];   
                     }
                     else if (columnValues[i].equalsIgnoreCase(strings[180])) {
                        valueSql += sqlBoolean(true) + strings[43];  
                     }
                  }
                  else if (restoredDb.isBinaryColumn(tableCsv, columnNames[i])) {
                     // binary values are bound as parameters
                     details.addElement(columnValues[i]);
                     valueSql += strings[215];                     
                  }
                  else {
                     // Other values are quoted by quoteForSql and placed into the SQL text.
                     valueSql += quoteForSql(columnValues[i])
                           + strings[43];
                  }
               }
               // The last two characters are cut, and strings[88] is appended to close the
               // statement.
               valueSql = valueSql.substring(0, valueSql.length() - 2) + strings[88];

               PreparedStatement updateStmt = 
                  restoredDb.prepareStatement(valueSql);
               
               int count = details.size();
               for (int i=0; i < count; i++) {
   
                  // Hex text is turned back into bytes and refitted. The first two binary columns
                  // count as small pictures (strings[69] dimension, 64 KiB) and later ones as
                  // large (strings[87], 256 KiB); null bytes are passed on as they are.
                  byte[] bytes = StringUtil2.hexToBytes((String)details.elementAt(i));
                  if (bytes != null) {
                     // the first two are small images, the rest large ones
                     if (i < 2) {
                        bytes = ImageUtil.fitBytesWithinLimit(bytes, 
                           settings.getDimension(strings[69])
                           , 65536, false);
                     }
                     else {
                        bytes = ImageUtil.fitBytesWithinLimit(bytes, 
                              settings.getDimension(strings[87])
                              , 262144, false);
                     }
                  }
                  
                  MediaObject.setImageData(restoredDb, updateStmt, 
                     i + 1, bytes);
               }

               AppLog.rootLog.debug(strings[102] + valueSql);
               
               // A failure whose message contains strings[133] only skips the row; any other
               // failure is thrown again and ends the import.
               try {
                  updateStmt.executeUpdate();
               }
               catch (SQLException sqle) {
                  
                  AppLog.rootLog.debug(sqle, sqle);
                  
                  String message = sqle.getMessage();
                  
                  if (StringUtil.isBlank(message) || message.indexOf(strings[133]) == -1) {
                     throw sqle;
                  }
                  
                  // this failure only skips the row
                  AppLog.rootLog.debug(strings[85]);  
               }
               
               updateStmt.close();
               
               // recordIndex also counts a row that was skipped by the failure above.
               recordIndex++;
            }
            
            // The post command and the table command run only for the item table.
            String postFileCmd = config.getProperty(strings[194], null);
            if (!StringUtil.isBlank(postFileCmd) && isMediaColumn(tableCsv)) {
               postFileCmd = postFileCmd.replace(strings[146], tableCsv);
               Statement statement = restoredDb.createStatement();
               executeUpdate2(statement, postFileCmd);
               statement.close();
            }
            
            String tableCmd = config.getProperty(strings[121], null);
            if (!StringUtil.isBlank(tableCmd) && isMediaColumn(tableCsv)) {
               String targetTable = tableCsv;
               if (config.getProperty(strings[278], strings[260]).equals(strings[202])) {
                  targetTable = targetTable.toLowerCase();
               }
               
               String fileName = null;
               String[][] columnPairs = getColumnPairs();
               for (int i=0; i < columnPairs.length; i++) {
                  if (columnPairs[i][0].equals(tableCsv)) {
                     fileName = columnPairs[i][1];
                     break;
                  }
               }
               // The file name is lower-cased under the same config switch that initSchema uses
               // for the table name.
               if (config.getProperty(strings[143], strings[260]).equals(strings[202])) {
                  fileName = fileName.toLowerCase();
               }
               
               // strings[146] is replaced by the table and strings[64] by the second part of its
               // pair; execute runs the command whether or not it returns results.
               tableCmd = tableCmd.replace(strings[146], targetTable).replace(strings[64], fileName);
               Statement statement = restoredDb.createStatement();
               statement.execute(tableCmd);
               statement.close();
            }
            
            tableReader.close();
            inputStream.close();
            
            // Only the item table's row count is kept.
            if (tableCsv.equals(tableName)) {
               currentRowIndex = recordIndex;
            }                 
         }

         // On success the zip is closed, the setting is restored, and the restored database's
         // lists are read.
         zipFile.close();
         
         settings.setBoolean(strings[112], previousSetting);
         
         restoredDb.onOpened();
         
         if (progressListener != null) {
            ResultEvent event = new ResultEvent(this);
            event.setCode(recordCount);
            event.setIndex(recordCount);
            progressListener.onProgress(event);
         }
         
         return restoredDb;
      }
      catch (Exception e) {
         AppLog.rootLog.debug(e, e);
         
         if (progressListener != null) {
            ResultEvent event = new ResultEvent(this);
            event.setMessage(strings[288] + restoredDb.getFullName());
            event.setError(e);
            progressListener.fail(event);
            recordCount = 0;
            currentRowIndex = 0;
         }  
         return null;
      }  

   }
   
   /**
    * Case-sensitive match against the first part of each pair from getColumnPairs.
    */
   private boolean isArchiveTable(String name) {
      String[][] columnPairs = getColumnPairs();
      for (int i=0; i < columnPairs.length; i++) {
         if (columnPairs[i][0].equals(name)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Same character rule as isName, with the empty check done by StringUtil.isBlank.
    */
   private static boolean isColumnIdentifier(String name) {
      if (StringUtil.isBlank(name)) {
         return false;
      }
      for (int i=0; i < name.length(); i++) {
         char c = name.charAt(i);
         if (!Character.isLetterOrDigit(c) && c != '_') {
            return false;
         }
      }
      return true;
   }

   public Vector getRelatedKeys() {
      return relatedKeys;
   }

   /**
    * A settings value of 1 to 4 overrides the argument with sizes 2 to 5. The size is then turned
    * into pixels: 1, 2 or 120 give 36; 3 or 160 give 48; 4 or 240 give 72; 5 or 320 give 96; 6
    * gives 128; anything else gives 48. Example: setting 2 forces size 3, so 48 pixels. The result
    * is also stored in imageSize for writeNextExportRow.
    */
   public int resolveImageSize(int imageSize) {
      int dpiSetting = settings.getInt(strings[96], 0); 
      switch (dpiSetting) {
      case 1:
         imageSize = 2;
         break;
      case 2:
         imageSize = 3;
         break;
      case 3:
         imageSize = 4; 
         break;
      case 4:
         imageSize = 5; 
         break;
      default:
         break;
      }
      
      int pixels;
      switch (imageSize) {
      case 1:
      case 120:
      case 2:
         pixels = 36;
         break;
      case 3:
      case 160:
         pixels = 48;
         break;
      case 4:
      case 240:
         pixels = 72;
         break;
      case 5:
      case 320:
         pixels = 96;
         break;
      case 6:
         pixels = 128;
         break;
      default:
         pixels = 48;   
         break;
      }
      
      AppLog.rootLog.debug(strings[159] + pixels);    
      this.imageSize = pixels;
      return pixels;
   }

   public void setFilterValue(String filterValue) {
      this.filterValue = filterValue;
   }

   /**
    * Resets the export cursor so the next writeNextExportRow writes the header, fixes the columns
    * and loads every item key. When not all records are wanted, that full list moves to
    * relatedKeys, and exportKeys is refilled from the query with filterValue bound. Returns the
    * number of keys to export; SQL errors are thrown.
    */
   public int loadExportKeys(boolean allRecords) throws SQLException, IOException {
      this.allRecords = allRecords;
      columnNames = getExportColumns();
      exportKeys = new Vector();
      exportRow = -1;
      
      Statement statement = createStatement();
      ResultSet rset = executeQuery(statement, 
            strings[291] + tableName + strings[286] + strings[230] + "");
      while (rset.next()) {
         exportKeys.addElement(new Long(rset.getLong(1)));
      }
      rset.close();
      
      if (!this.allRecords) {
         relatedKeys = exportKeys;
         exportKeys = new Vector();
         PreparedStatement filter = prepareStatement(
               strings[291] + tableName + strings[211] + strings[169] + strings[268] 
               + "?" + strings[116] + strings[230] + "");
         filter.setString(1, filterValue);
         ResultSet filtered = filter.executeQuery();
         while (filtered.next()) {
            exportKeys.addElement(new Long(filtered.getLong(1)));
         }
         filtered.close();
         filter.close();
      }
      statement.close();
      AppLog.rootLog.debug(strings[261] + exportKeys.size());
      
      return exportKeys.size();
   }

   /**
    * Writes one piece per call and returns its byte count: the header first, then one item per
    * call in key order. Once the keys are used up, it writes a closing line and returns -1, and it
    * does so again on every later call. The keys must be loaded first, through loadExportKeys or
    * applyRange.
    */
   public int writeNextExportRow(OutputStream stream) throws SQLException, IOException {
      if (exportRow == -1) {
         // header row first
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         CsvWriter writer = new CsvWriter(out, ',', Charset.forName(strings[170]));
         for (int i=0; i < columnNames.length; i++) {
            writer.write(columnNames[i].replace("", ""));
         }
         writer.endRecord();
         writer.close();
         int size = out.size();
         out.writeTo(stream);
         exportRow = 0;
         return size;
      }
      
      if (exportRow >= exportKeys.size()) {
         // getBytes uses the platform's default charset.
         stream.write(strings[173].getBytes());
         return -1;
      }
      
      String sql = strings[186] + tableName + strings[56] + strings[188] + strings[199]
            + valueToString(exportKeys.elementAt(exportRow)) + "";
      Statement statement = createStatement();
      // A key whose row was deleted after the keys were loaded gives an empty list, and
      // elementAt(0) then throws.
      MediaObject item = (MediaObject) readRows(executeQuery(statement, sql), false).elementAt(0);
      statement.close();
      
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      CsvWriter writer = new CsvWriter(out, ',', Charset.forName(strings[204]));
      for (int i=0; i < columnNames.length; i++) {
         String value;
         // Pictures are scaled into an imageSize square and written as hex. The release year, the
         // strings[118] column (turned into plain text), the title column (written as the mobile
         // name) and length-limited text each have their own branch.
         if (isBinaryColumn(tableName, columnNames[i])) {
            byte[] columnValue = (byte[]) item.getColumnValue(columnNames[i]);
            value = StringUtil2.bytesToHex(resizeImage(imageSize, imageSize, columnValue));
         }
         else if (columnNames[i].equals(strings[266])) {
            value = item.getReleaseYearStr();
         }
         else if (columnNames[i].equals(strings[118])) {
            value = StringUtil.toPlainText((String) item.getColumnValue(columnNames[i]));
         }
         else if (isMobileColumn(columnNames[i])) {
            value = item.getMobileName();
         }
         else {
            value = (String) item.getColumnValue(columnNames[i]);
            if (!StringUtil.isBlank(value)) {
               // A limit stored under status + strings[231] + the column cuts the text: a limit of
               // 10 on a 25-character value keeps the first 10 characters and appends
               // strings[276]. -1, the value when no limit is set, keeps it whole.
               int limit = settings.getInt(status + strings[231] + columnNames[i], -1);
               if (limit != -1 && value.length() > limit) {
                  value = value.substring(0, limit) + strings[276];
               }
            }
         }
         writer.write(normalizeNewlines(value));
      }
      writer.endRecord();
      writer.close();
      int size = out.size();
      out.writeTo(stream);
      exportRow++;
      return size;
   }

   /**
    * Writes one CSV line of ten values from the settings status + strings[252] + 0 to 9; missing
    * ones are empty.
    */
   public void writeExportSettings(OutputStream stream) throws SQLException, IOException {
      String[] values = new String[10];
      for (int i=0; i < 10; i++) {
         values[i] = settings.getString(status + strings[252] + i, "");
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      CsvWriter writer = new CsvWriter(out, ',', Charset.forName(strings[204]));
      for (int i=0; i < values.length; i++) {
         writer.write(values[i]);
      }
      writer.endRecord();
      writer.close();
      out.writeTo(stream);
   }

   /**
    * Exports every item in one pass. It uses the same size mapping as resolveImageSize, but reads
    * the setting under the status prefix and does not store imageSize. Then it writes the header,
    * one quoted row per item (setForceQualifier) and a closing line with the pixel size. Progress
    * reports item i+1 of all before each row. Returns the item count; SQL and I/O errors are
    * thrown.
    */
   public int exportRecords(OutputStream stream, int imageSize, ProgressListener progressListener) 
         throws SQLException, IOException {
      int dpiSetting = settings.getInt(status + strings[187], 0); 
      switch (dpiSetting) {
      case 1:
         imageSize = 2;
         break;
      case 2:
         imageSize = 3;
         break;
      case 3:
         imageSize = 4; 
         break;
      case 4:
         imageSize = 5; 
         break;
      default:
         break;
      }
      
      int pixels;
      switch (imageSize) {
      case 1:
      case 120:
      case 2:
         pixels = 36;
         break;
      case 3:
      case 160:
         pixels = 48;
         break;
      case 4:
      case 240:
         pixels = 72;
         break;
      case 5:
      case 320:
         pixels = 96;
         break;
      case 6:
         pixels = 128;
         break;
      default:
         pixels = 48;   
         break;
      }
      
      AppLog.rootLog.debug(strings[274] + pixels);
      
      Vector keys = new Vector();
      // A null result returns 0 before anything is written.
      ResultSet rset = executeQuery(createStatement(), strings[164] + tableName);
      if (rset == null) {
         return 0;
      }
      while (rset.next()) {
         keys.addElement(new Long(rset.getLong(1)));
      }
      rset.close();
      
      int size = keys.size();
      String[] columns = getExportColumns();
      
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      CsvWriter writer = new CsvWriter(out, ',', Charset.forName(strings[204]));
      for (int i=0; i < columns.length; i++) {
         writer.write(columns[i].replace("", ""));
      }
      writer.endRecord();
      writer.close();
      out.writeTo(stream);
      
      ResultEvent event = new ResultEvent(this);
      for (int i=0; i < size; i++) {
         if (progressListener != null) {
            event.setCode(i + 1);
            event.setIndex(size);
            progressListener.onProgress(event);
         }
         
         String sql = strings[235] + tableName + strings[211] + strings[230] + strings[199]
               + valueToString(keys.elementAt(i)) + "";
         Statement statement = createStatement();
         MediaObject item = (MediaObject) readRows(executeQuery(statement, sql), false).elementAt(0);
         statement.close();
         
         ByteArrayOutputStream rowOut = new ByteArrayOutputStream();
         CsvWriter rowWriter = new CsvWriter(rowOut, ',', Charset.forName(strings[204]));
         rowWriter.setForceQualifier(true);
         for (int j=0; j < columns.length; j++) {
            String value;
            if (isBinaryColumn(tableName, columns[j])) {
               value = StringUtil2.bytesToHex(resizeImage(pixels, pixels, 
                     (byte[]) item.getColumnValue(columns[j])));
            }
            else if (columns[j].equals(strings[168])) {
               value = item.getReleaseYearStr();
            }
            else if (columns[j].equals(strings[150])) {
               value = StringUtil.toPlainText((String) item.getColumnValue(columns[j]));
            }
            else if (isMobileColumn(columns[j])) {
               value = item.getMobileName();
            }
            else {
               value = (String) item.getColumnValue(columns[j]);
               if (!StringUtil.isBlank(value)) {
                  // Same length limit as in writeNextExportRow, read under strings[277] and marked
                  // with strings[27].
                  int limit = settings.getInt(status + strings[277] + columns[j], -1);
                  if (limit != -1 && value.length() > limit) {
                     value = value.substring(0, limit) + strings[27];
                  }
               }
            }
            rowWriter.write(normalizeNewlines(value));
         }
         rowWriter.endRecord();
         rowWriter.close();
         rowOut.writeTo(stream);
      }
      // The closing line carries the pixel size and a newline, encoded with the platform charset.
      stream.write((strings[262] + pixels + "\n").getBytes());
      
      return keys.size();
   }

   /**
    * Binary columns are left out.
    */
   public String[] listExportColumns() {
      return listColumns(true);
   }

   /**
    * First writes two fixed settings under the status prefix. Then it keeps each column whose
    * setting status + strings[219] + column is not strings[260]; an absent setting counts as
    * strings[6]. Order follows getFields.
    */
   public String[] getExportColumns() {
      settings.setString(status + strings[49], strings[191]);
      settings.setString(status + strings[248], strings[101]);
      String[] allColumns = listExportColumns();
      Vector selected = new Vector();
      for (int i=0; i < allColumns.length; i++) {
         String column = allColumns[i];
         if (!settings.getString(status + strings[219] + column, strings[6]).equals(strings[260])) {
            selected.addElement(column);
         }
      }
      return (String[]) selected.toArray(new String[selected.size()]);
   }

   /** @return true for the table that holds the pictures */
   public boolean isMediaColumn(String tableName) {
      return this.tableName.equalsIgnoreCase(tableName);
   }
   
   /** @return true for a yes/no column */
   public boolean isNullable(String tableName, String columnName) {
      // Only Types.BOOLEAN counts; Types.BIT does not.
      return getColumnType(tableName, columnName) == Types.BOOLEAN;
   }
   
   /**
    * BINARY, VARBINARY, LONGVARBINARY and BLOB count as binary; an unknown column, reported as
    * Types.NULL, does not.
    */
   public boolean isBinaryColumn(String tableName, String columnName) {
      int type = getColumnType(tableName, columnName);
      return type == Types.BINARY || type == Types.VARBINARY || type == Types.LONGVARBINARY
            || type == Types.BLOB;
   }
   
   /** @return true for the column that a handheld device shows as the item's name */
   public boolean isMobileColumn(String columnName) {
      return "title".equalsIgnoreCase(columnName);
   }
   
   public int getRecordCount() {
      return recordCount;
   }

   public int getCurrentRowIndex() {
      return currentRowIndex;
   }
   
   /**
    * Scales the picture to fit the target box while keeping its aspect ratio, enlarging small ones
    * too, draws it on a white RGB background and encodes it as strings[239]. Example: 300x150 into
    * 72x72 has ratio 2 > 1, so the height becomes 72/2 = 36, giving 72x36; 100x200 gives 36x72.
    * Null data, or data ImageIO cannot read, gives null.
    */
   private byte[] resizeImage(int targetWidth, int targetHeight, byte[] data) {
      //
      // scale image bytes to fit within the target size
      //
      if (data == null) {
         return null;
      }

      try {
      
         ByteArrayInputStream in = new ByteArrayInputStream(data);
         
         BufferedImage src = null;
         
         try {
            src = ImageIO.read(in);
            in.close();
         }
         catch (IOException ex) {
            ex.printStackTrace();
         }
         
         if (src == null) {
            return null;
         }
         
         int width = src.getWidth();
         int height = src.getHeight();
         
         AppLog.rootLog.debug(strings[137] 
              + width + "" 
              + height);
      
         int newWidth = targetWidth;
         int newHeight = targetHeight;

         double targetRatio = (double)targetWidth / targetHeight;
         double sourceRatio = (double)width / height;

         if (targetRatio < sourceRatio) {
            // constrain width to fit
            newHeight = (int)(newWidth / sourceRatio);
         }
         else {
            // constrain height to fit
            newWidth = (int)(newHeight * sourceRatio);
         }
         
         AppLog.rootLog.debug(strings[17] 
              + newWidth + "" 
              + newHeight);
         
         // TYPE_INT_RGB has no alpha, so transparent areas of the source come out white from the
         // fill.
         BufferedImage dst = 
            new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_RGB);

         Graphics2D g2 = dst.createGraphics();

         g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, 
            RenderingHints.VALUE_INTERPOLATION_BILINEAR);           

         g2.setPaint(Color.WHITE);

         // fill the background with solid white
         g2.fill(new Rectangle2D.Double(0, 0, newWidth, newHeight));        
         g2.fillRect(0, 0, newWidth, newHeight);

         g2.drawImage(src, 0, 0, newWidth, newHeight, null);

         try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(dst, strings[239], out);
            return out.toByteArray();
         }
         catch (IOException ex) {
            ex.printStackTrace();
            return null;
         }
         
      }
      catch (Exception ex) {
         AppLog.rootLog.debug(strings[208]);     

         ex.printStackTrace();
         return null;
      }
      
   }   

   /**
    * @return 0 when the database can be changed, 1 when it is read only
    */
   public int getAccessMode() {
      try {
         return connection != null && !connection.isReadOnly() ? 0 : 1;
      }
      catch (SQLException e) {
         AppLog.rootLog.debug(e, e);
         return 1;
      }
   }

   /**
    * Limits the next export to the records whose keys run from firstRowId to lastRowId.
    */
   public void applyRange(long firstRowId, long lastRowId) {
      exportKeys = new Vector();
      allRecords = false;
      exportRow = -1;
      columnNames = getExportColumns();
      try {
         PreparedStatement statement = prepareStatement("SELECT " + getKeyName() + " FROM " + tableName
               + " WHERE " + getKeyName() + " BETWEEN ? AND ? ORDER BY " + getKeyName());
         statement.setLong(1, firstRowId);
         statement.setLong(2, lastRowId);
         ResultSet rset = statement.executeQuery();
         while (rset.next()) {
            exportKeys.addElement(Long.valueOf(rset.getLong(1)));
         }
         rset.close();
         statement.close();
      }
      catch (SQLException e) {
         AppLog.rootLog.debug(e, e);
      }
   }

   // guards of the obfuscated control flow in the catalogue classes: they keep the normal path
   public static int getState() {
      return 0;
   }

   public static int initialFlag() {
      return 1;
   }

   /**
    * Runs a schema script shipped with the program (one statement per line,
    * each ending with a semicolon) through runScript.
    *
    * @param resource the script's class path resource name
    */
   protected void runResourceScript(String resource) throws IOException, SQLException {
      InputStream in = ReaderDatabase.class.getResourceAsStream(resource);
      if (in == null) {
         throw new FileNotFoundException(resource);
      }
      File script = File.createTempFile("schema", ".sql");
      try {
         OutputStream out = new FileOutputStream(script);
         byte[] buffer = new byte[4096];
         int count;
         while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
         }
         out.close();
         runScript(script.getPath());
      }
      finally {
         in.close();
         script.delete();
      }
   }

   /**
    * Stores a catalogue item in its table: an insert when it has no key yet
    * (the new key is set on the item), an update otherwise. Only the columns
    * that the table has are written.
    */
   protected void saveItem(MediaObject item, String table) throws SQLException {
      Vector names = new Vector();
      ResultSet columns = connection.getMetaData().getColumns(null, null, table.toUpperCase(), null);
      Vector tableColumns = new Vector();
      while (columns.next()) {
         tableColumns.addElement(columns.getString("COLUMN_NAME").toLowerCase());
      }
      columns.close();
      for (int i = 0; i < item.columns.length; i++) {
         String name = item.columns[i][0];
         if (!name.equals(MediaObject.KEY) && tableColumns.contains(name)) {
            names.addElement(item.columns[i]);
         }
      }
      long key = item.getRowKey();
      StringBuilder sql = new StringBuilder();
      if (key == -1) {
         sql.append("INSERT INTO ").append(table).append(" (");
         for (int i = 0; i < names.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(((String[]) names.elementAt(i))[0]);
         }
         sql.append(") VALUES (");
         for (int i = 0; i < names.size(); i++) {
            sql.append(i == 0 ? "?" : ", ?");
         }
         sql.append(")");
      }
      else {
         sql.append("UPDATE ").append(table).append(" SET ");
         for (int i = 0; i < names.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(((String[]) names.elementAt(i))[0]).append(" = ?");
         }
         sql.append(" WHERE ").append(MediaObject.KEY).append(" = ?");
      }
      PreparedStatement statement = prepareStatement(sql.toString());
      for (int i = 0; i < names.size(); i++) {
         String[] column = (String[]) names.elementAt(i);
         Object value = item.values.get(column[0]);
         int index = i + 1;
         if (column[1].equals(MediaObject.IMAGE)) {
            MediaObject.setImageData(this, statement, index, (byte[]) value);
         }
         else if (value == null) {
            statement.setNull(index, column[1].equals(MediaObject.NUMBER) ? java.sql.Types.INTEGER
                  : column[1].equals(MediaObject.FLAG) ? java.sql.Types.BOOLEAN
                  : column[1].equals(MediaObject.DATE) ? java.sql.Types.DATE : java.sql.Types.VARCHAR);
         }
         else if (value instanceof Date) {
            statement.setDate(index, new java.sql.Date(((Date) value).getTime()));
         }
         else {
            statement.setObject(index, value);
         }
      }
      if (key != -1) {
         statement.setLong(names.size() + 1, key);
      }
      statement.executeUpdate();
      if (key == -1) {
         item.setValue(MediaObject.KEY, Long.valueOf(getGeneratedKey(statement)));
      }
      statement.close();
      setSuppressed(true);
   }

   /**
    * Gives classes of this package the current deletion progress text.
    */
   static String getStatusMessage(ReaderDatabase library) {
      return library.dbPath;
   }

}
