package com.cynedor.lookup;

import com.cynedor.ui.Dialogs;
import com.cynedor.ui.FileChooser;
import com.cynedor.util.AppLog;
import com.cynedor.util.BrowserLauncher;
import com.cynedor.util.ErrorDialog;
import com.cynedor.util.FileUtils;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.swing.SwingUtilities;

/**
 *  Base class for a JDBC database, opened from an embedded file, through a
    JDBC driver, or through a server lookup.
    Subclasses supply the particular database model.
    Keeps a history of previously opened databases in the settings.
*/
public abstract class Database {                                    // Database
    ///////////////////
    // attributes
    static protected Settings settings;
    protected boolean connected;                                    // true if connected
    protected        boolean ready;                                 // ready flag
    protected int mode;                                             // access mode (file, driver, or server)
    protected String path;                                          // local database file path
    protected String name;                                          // database name
    protected String url;                                           // full url of open database                
    protected String user;                                          // database user id
    protected String password;                                      // database password
    protected String driverClass;                                   // JDBC driver class
    protected String driverJar;                                     // jar containing the driver
    protected String prefix;                                        // driver prefix
    protected String scriptPath;                                    // path to table script
    protected String server;                                        // server
    protected String database;                                      // database on the server
    protected String account;                                       // server account
    protected String resource;                                      // resource reported by the server
    static public Properties config;                                // database component configuration
    /** Setting (ui2.CloseAction): back the database up when it is closed with a backup asked for. */
    public static final String BACKUP_ON_CLOSE_KEY = "close.backup";
    //
    // JDBC connection
    protected Connection connection;
    static protected boolean suppressed;       // true if in suppressed mode
    //
    // settings cache
    static private
    Settings[] settingsCache;
    private static final String[] strings;
    static {
        int maxIndex = 184;
        String[] decoded = new String[maxIndex + 1];
        // counter for string index
        int index = 0;
        String encrypted_strings = "";
        // length of the encoded data
        int nextStringLength = encrypted_strings.length();
        // size of the next token to be decoded
        int tokenSize = '\u0004';
        // position in the encoded data
        int i = -1;
        setSettingsCache(null);
        l0:
        while (true) {
            int cryptLenMinus1 = 82;
            i++;
            // pick up token
            String secret = encrypted_strings.substring(i, i + tokenSize);
            // phase number to process
            int phase = -1;
            while (true) {
                char[] myPart = secret.toCharArray();
                int l = 0;
                do {
                    int j;
                    switch (l % 7) {
                        case 0:
                            j = 124;
                            break;
                        case 1:
                            j =  86;
                            break;
                        case 2:
                            j =  50;
                            break;
                        case 3:
                            j =  78;
                            break;
                        case 4:
                            j =  65;
                            break;
                        case 5:
                            j =  27;
                            break;
                        default:
                            j =   1;
                            break;
                    }
                    myPart[l] = (char)(myPart[l] ^ (cryptLenMinus1^j));
                    l++;
                } while (l < myPart.length);
                String string1 = new String(myPart).intern();
                switch (phase) {
                case 0: decoded[index++] = string1;
                        if ((i+=tokenSize) >= nextStringLength ) {
                            break l0;
                        }
                        tokenSize = encrypted_strings.charAt(i);
                        break;
                default:  decoded[index++] = string1;
                          if ((i += tokenSize) < nextStringLength) {
                              tokenSize = encrypted_strings.charAt(i);
                              continue l0;
                          }
                          // continue with the second block of data
                          encrypted_strings = "";
                          nextStringLength = encrypted_strings.length();
                          tokenSize = '\f';
                          i = -1;
                          break;
                }
                cryptLenMinus1 = 111;
                i++;
                // pick up token
                secret = encrypted_strings.substring(i, i + tokenSize);
                phase = 0;
            }
        }
        strings = decoded;
    }

    
    /**
     *  Constructs a database with the current default connection parameters.
     */
    public Database()
    { // Database
        Settings[] sets = getSettingsCache();
        initialize();
        // get the database mode 
        this.mode = Database.settings.getInt( strings[60], 1);
        switch (this.mode)
        { // mode
        case 1: // file
           String filePath = Database.settings.getString(strings[161]);
           if( Settings.currentMode() == 1 || Settings.currentMode() == 2 )
           {
               // Base directory depends on the configured database type.
               File directory = null;
               if( Database.settings.getMode() == 1 )
               {
                   directory = new File( Database.settings.getFilePath()).getParentFile();
               }
               else if( Database.settings.getMode() == 3 )
               {
                   // Walk up while the path still contains the marker
                   directory = new File( Database.settings.getFilePath());
                   while (directory.getAbsolutePath().indexOf( strings[59]) != -1 )
                       directory = directory.getParentFile();
               }
               else if( Database.settings.getMode() == 2 )
               {
                   directory = new File( Database.settings.getFilePath()).getParentFile();
               }
               if ( !StringUtil.isBlank(filePath) )
               {
                   filePath = FileUtils.normalizeSeparators(filePath);
                   // If the path contains the product prefix, keep only the part from there.
                   String productPrefix = Database.settings.getString(strings[113]) + strings[65];
                   int productIndex = filePath.indexOf( productPrefix );
                   if( productIndex != -1 )
                       filePath = filePath.substring( productIndex );
                   // Resolve relative to the base directory
                   filePath = new File( directory, filePath ).getAbsolutePath();
               }
           }
           if( StringUtil.isBlank(filePath))
               return;
           openFile( filePath, false, false );
           if( sets == null )
               break;
        case 2: // driver
           openWithDriver(  Database.settings.getString(strings[25]),
                            Database.settings.getSecret(strings[15]),
                            Database.settings.getString(strings[89]),
                            Database.settings.getString(strings[100]),
                            Database.settings.getString(strings[90]),
                            Database.settings.getString(strings[23]) );
           if( sets == null )
               break;
        case 3: // server
           this.openServer( Database.settings.getString(strings[18]),
                            Database.settings.getString(strings[40]),
                            Database.settings.getString(strings[136]) );
            break;
        } // mode
    }

    /**
     *  Constructs a database with a caller-supplied JDBC driver and connection parameters.
     */
    public Database( String user, String password, String url, String driverClass,
                     String driverJar, String prefix )
    { // constructor
        openWithDriver( user, password, url, driverClass, driverJar, prefix );
    } // constructor

    /**
     *  Constructs a database from a file
     *  @param path the database file name
     *  @param create true if the database does not exist
     */
    public Database( String path, boolean create )
    { // constructor
        initialize();
        openFile( path, create, false );
    } // constructor

    /**
     *  Constructs a database from a file
     *  @param path the database file name
     *  @param create true if the database does not exist
     *  @param verify true to run a check query after connecting
     */
    public Database( String path, boolean create, boolean verify )
    { // constructor
        initialize();
        openFile( path, create, verify );
    } // constructor

    /**
     *  Constructs a server mode database,
     *  @param server the server
     *  @param database the database name
     *  @param account the server account id
     */
    public Database( String server, String database, String account )
    { // constructor
        initialize();
        openServer( server, database, account );
    } // constructor

    /**
     *  Opens an embedded database given a file name
     *  @param path the database file name
     *  @param create true if the database does not exist
     *  @param verify true to run a check query after connecting
     */
    public void openFile( String path, boolean create, boolean verify )
    { // openFile
        AppLog.rootLog.debug(strings[80]
            + path + ""
            + create + "" );
        Settings[] sets = getSettingsCache();
        // separate the extension
        if ( path.toLowerCase().endsWith(strings[165]) )
        {
            this.path = path.substring(0, path.length() - 5);        
            if( sets != null )
                this.path = path;
        }
        else
            this.path = path;
        AppLog.rootLog.debug(strings[44] +
            this.path );
        if( create )
        {
            // Create the directory
            File f = new File(this.path);
            f.mkdir();
            int idx = this.path.lastIndexOf( settings.getString(strings[95]) );
            if( idx != -1 )
            { // append the last path part
                String directory = this.path.substring( idx );
                this.path += directory;
                if( sets != null )
                    this.path += settings.getString(strings[95]) + this.path;
            } // append the last path part
            else
                this.path += settings.getString(strings[95]) + this.path;
            AppLog.rootLog.debug(strings[96] + this.path);
        }
        this.mode = 1;
        this.url = strings[116] + this.path;

        // if the full path was supplied, the name is after the directory path
        this.name = this.path;
        int idx = this.name.lastIndexOf( settings.getString(strings[95]));
        if( idx != -1 )
        { // strip leading path
            this.name = this.name.substring( idx+1 );
        } // strip leading path
        this.name += strings[174];
        user = strings[35];
        // embedded database has no password
        password = "";
        prefix = Settings.getInstance().getString(strings[1]) + Settings.getInstance().getString(strings[102]);
        loadDriver();
        if( connect( this.url, user, password, create, verify ) )
        { // connected
        } // connected
    } // openFile

    /**
     *  Opens a server mode database,
     *  @param server the server
     *  @param database the database name
     *  @param account the server account id
     *  openServer
     */
    public void openServer
      ( String server, String database, String account )
    { // server
        AppLog.rootLog.debug(strings[79] + server + strings[58]
            + database + strings[6]
            + account + "" );
        // Ask the server
        String dbtype = ServerLookup.query( server, account, strings[8]);
        Settings[] sets = getSettingsCache();
        if( StringUtil.isBlank(dbtype) || dbtype.equals(strings[39]))
        { // error
            return;
        } // error
        // Ask the server for the database
        String locator = ServerLookup.query( server, account, strings[77]
                                                            + database);
        if( StringUtil.isBlank(locator))
        { // server error
            Dialogs.reportError(null, null, settings.getString(strings[50]),
                  settings.getString(strings[17]) );
            return;
        } // server error
        AppLog.rootLog.debug(strings[152] + dbtype);
        this.mode = 3;
        this.server = server;
        this.database = database;
        this.account = account;
        this.resource = locator;
        this.url = strings[66]
            + server + ""
            + dbtype + ""
            + database;
        // the name is after the last separator of the resource
        this.name = resource;
        int idx = this.name.lastIndexOf( "" );
        if( idx == -1 )
            idx = this.name.lastIndexOf( "" );
        if( idx != -1)
        { // strip leading path
            this.name = this.server + strings[130] + this.name.substring( idx+1 ) + "";
            if( sets != null )
                this.name = server;
        } // strip leading path
        else
            this.name = server;
        user = strings[3];
        password = "";
        prefix = Settings.getInstance().getString(strings[134]) + Settings.getInstance().getString(strings[75]);
        loadDriver();
        if( connect( this.url, user, password, false, false ))
        { // connected
            settings.remove( strings[49] );
            settings.remove( strings[123] );
        } // connected
    } // server

    /**
     *  Opens a database given a JDBC driver and connection parameters
     *  @param url the database connect string
     *  @param driverClass the JDBC driver class name
     */
    public void openWithDriver( String user, String password, String url,
                                String driverClass, String driverJar, String prefix )
    { // openWithDriver
        AppLog.rootLog.debug(strings[72]
            + url + strings[47]
            + driverClass + strings[29]
            + driverJar + strings[74]
            + prefix + strings[41]
            + user + "" );
        initialize();
        // set the database mode 
        mode = 2;
        this.url = url;
        this.user = user;
        this.password = password;
        this.driverClass = driverClass;
        this.driverJar = driverJar;
        this.prefix = prefix;
        // server name same as URL
        this.name = url;
        try
            { loadDriverClass( driverClass, driverJar );}
        catch ( ClassNotFoundException exception )
        { // class not found
            exception.printStackTrace();
            return;
        } // class not found
        if( connect( this.url, this.user, this.password, false, false ))
        { // connected
        } // connected
    } // openWithDriver

    /**
     *  Initializes the object
     */
    private void initialize()
    { // initialize
        settings = Settings.getInstance();
        suppressed = false;
    } // initialize

    /**
     *  Gets the connected attribute of the Database object
     *
     *  @return   The connected value
     */
    public boolean getConnected()
    { // getConnected
        return connected;
    } // getConnected

    /**
     *  Sets the connected attribute of the Database object
     *
     *  @param  connected  The new connected value
     */
    public void setConnected( boolean connected )
    { // setConnected
        this.connected = connected;
    } // setConnected

    /**
     *  Gets the ready attribute of the Database object
     *
     *  @return   The ready value
     */
    public boolean getReady()
    { // getReady
        return ready;
    } // getReady

    /**
     *  Gets the mode attribute of the Database object
     *
     *  @return   The access mode (file, driver, or server)
     */
    public int getMode()
    { // getMode
        return mode;
    } // getMode

    //
    // suppressed mode
    //

    /**
     *  Gets the suppressed status of the database object
     *
     *  @return   the suppressed flag
     */
    static public boolean getSuppressed()
    { // getSuppressed
        return suppressed;
    } // getSuppressed

    /**
     *  Sets the suppressed status of the database object
     *
     *  @param  value  the new suppressed flag
     */
    static public void setSuppressed( boolean value )
    { // setSuppressed
        suppressed = value;
    } // setSuppressed

    /**
     *  Checks whether the database file exists, either as given or with a
     *  version suffix.
     *
     *  @param path
     *  @param currentVersion
     *  @return true if a matching file exists
     *  resolveVersionedFile
     */
    static public boolean resolveVersionedFile( String path, int currentVersion )
    { // resolve>
        AppLog.rootLog.debug(strings[126] + path);
        File file = new File( path );
        // if the exact file exists all remains well
        if( file.exists() )
        { // file exists
            return true;
        } // file exists
        // the file does not exist. Construct a version-specific path
        String parentPath = file.getParent();
        String name = file.getName();
        int idx = name.indexOf("");
        if( idx != -1)
        {
            name = name.substring( 0,idx);
        }
        String currentName = name + "" +
            FileChooser.typeName( currentVersion );
        if( new File( parentPath, currentName ).exists() )
        { // current version found
            return true;
        } // current version found
        // Strip off the last part
        name = currentName;
        idx = name.lastIndexOf("");
        if( idx != -1)
        {
            name = name.substring( 0,idx);
        }
        String higherName = new File( parentPath, name ).getAbsolutePath();
        AppLog.rootLog.debug(strings[37] + higherName);
        if( new File( higherName).exists() )
        {
            return true;
        }
        return false;
    } // resolve>

    /**
     *  Gets the url of the open database
     *
     *  @return   database url
     */
    public String getUrl()
    { // getUrl
        return url;
    } // getUrl

    /**
     *  Gets the stored name of the open database
     *
     *  @return   database name as stored
     */
    public String getFullName()
    { // getFullName
        return name;
    } // getFullName

    /**
     *  Gets the name of the open database
     *
     *  @return   database name
     */
    public String getName()
    { // getName
        Settings[] sets = getSettingsCache();
        String name = "";
        int idx;
        switch (mode)
        { // mode
        case 1:
            if( StringUtil.isBlank(this.name))
                break;
            idx = this.name.indexOf("" );
            if( idx != -1)
            { // strip trailing part
                name = this.name.substring( 0,idx);
                if( sets != null )
                    name = this.name;
            }
            else
                name = this.name;
            if( sets == null )
                break;
        case 3:
            // Pick out the last snippet of the resource string
            idx = resource.lastIndexOf("");
            if( idx == -1)
                idx = resource.lastIndexOf( "");
            if( idx != -1 )
                name = resource.substring( idx+1 );
            idx = name.indexOf("");
            if( idx == -1)
                break;
            name = name.substring( 0,idx);
            if( sets == null )
                break;
        case 2:
            if( StringUtil.isBlank(url))
                break;
            // Pick out the last snippet of the url
            idx = url.lastIndexOf( "" );
            if( idx == -1)
                idx = url.lastIndexOf( "");
            if( idx != -1)
            {
                name = url.substring( idx+1 );
                idx = name.indexOf( "");
                if( idx != -1)
                    name = name.substring( 0,idx);
                idx = name.indexOf( "");
                if( idx != -1)
                    name = name.substring( 0,idx);
                idx = name.indexOf( "");
                if( idx != -1)
                    name = name.substring( 0,idx);
            }
        } // mode
        AppLog.rootLog.debug(strings[28]
            + mode + strings[94]
            + url + strings[99]
            + this.name );
        return name.trim();
    } // getName

    /**
     *  Gets the directory form of the database location.
     *  For an embedded file, the path has a trailing separator.
     *  @return   the directory
     */
    public String getDirectory()
    { // getDirectory
        Settings[] sets = getSettingsCache();
        String locator = "";
        switch (mode)
        { // mode
        case 1:
            // chop off filename
            File file = new File(path);
            locator = file.getParent() + settings.getString(strings[95]);
            if( sets == null )
                break;
        case 3:
            // Pick out the directory part of the resource string
            int idx = resource.lastIndexOf("");
            if( idx == -1)
                idx = resource.lastIndexOf( "");
            if( idx != -1 )
            {
                locator = server + strings[54]
                              + resource.substring( 0, idx+1 ) +
                              "";
            }
            break;
        } // mode
        return locator;
    } // getDirectory

    /**
     *  Gets the parent directory of a file locator
     *
     *  @return   the parent
     */
    public static String getParentDirectory( String child )
    { // getParentDirectory
        File file = new File( child );
        String parent = file.getParent();
        if( parent.indexOf(file.getName()) == -1 )
            return child;
        return parent;
    } // getParentDirectory

    public String getPath()
    { // getPath
        return path;
    } // getPath

    /** @return the location that the server reported for a served database */
    public String getResource()
    {
        return resource;
    }

    /**
     *  Determines whether this database matches a caller-supplied
            file specifier.
     *  matchesPath
     *  @param path the file specifier
     *  @return true if it matches
     */
    public boolean matchesPath( String path )
    { // matchesPath
        String beast = path;
        if( beast.endsWith(strings[174]) )
        { // ends in database type
            int idx = beast.lastIndexOf(strings[174]);
            beast = beast.substring( 0, idx );
        } // ends in database type
        return this.path.equals( beast );
    } // matchesPath

    public ResultSet getColumns2( String tableName )
    { // getColumns2
        if( connection != null )
        { // columns exist
            try
            { // get columns
                AppLog.rootLog.debug(strings[168]);
                // If lowercase was requested, lowercase the tablename.
                String driverConfig = config.getProperty( strings[43],
                                                       strings[172] );
                if( driverConfig.equals( strings[55]) )
                { // lowercase requested
                    tableName = tableName.toLowerCase();
                } // lowercase requested
                DatabaseMetaData metaData = connection.getMetaData();
                ResultSet results = metaData.getColumns( null, null, tableName, "" );
                return results;
            } // get columns
            catch( SQLException exception )
            { // error
                AppLog.rootLog.debug(exception, exception );
            } // error
        } // columns exist
        return null;
    } // getColumns2

    /** Logs and executes a query
     */
    public ResultSet executeQuery(Statement sta, String query)
         throws SQLException
    { // executeQuery
        AppLog.rootLog.debug(strings[171]
            + query);
        return null == sta ? null : sta.executeQuery(query);
    } // executeQuery

    public int executeUpdate2( Statement sta, String statement )
         throws SQLException
    { // executeUpdate2
        AppLog.rootLog.debug(strings[33]
            + statement);
        String driverConfig = config.getProperty( strings[69] );
        if( !StringUtil.isBlank(driverConfig))
        { // plain JDBC
            int result = sta.executeUpdate( statement );
            return result;
        } // plain JDBC
        int generated = Statement.NO_GENERATED_KEYS;
        if( statement.startsWith(strings[145]) )
            generated = Statement.RETURN_GENERATED_KEYS;
        int result = sta.executeUpdate( statement,
                                 generated );
        return result;
    } // executeUpdate2

    /**
     *  Provides a mechanism for a subclass to return a version number for the database.
     *
     *  @return the version
     *  getVersion
     */
    public abstract int getVersion();

    /**
     *  Gets the approximate size of the database
     *
     *  @return   the size
     */
    public long getDataSize()
    { // getDataSize
        long size = 0;
        if( mode != 1 )
            return -1L;
        File data = new File( path + strings[104] );
        size += data.length();
        File index = new File( path + strings[174] );
        size += index.length();
        return size;
    } // getDataSize

    /**
     *  Gets the driver name of the Database object
     *
     *  @return   The driver name
     */
    public String getDriverName()
    { // getDriverName
        if( connection == null )
            return null;
        try
            { return connection.getMetaData().getDriverName(); }
        catch ( SQLException exception )
            { AppLog.rootLog.debug(exception, exception );
              return null; }
    } // getDriverName

    /**
     *  Gets the driver version of the Database object
     *
     *  @return   The driver version
     */
    public String getDriverVersion()
    { // getDriverVersion
        if( connection == null )
            return null;
        try
            { return connection.getMetaData().getDriverVersion(); }
        catch ( SQLException exception )
            { AppLog.rootLog.debug(exception, exception );
              return null; }
    } // getDriverVersion

    /**
     *  Runs an arbitrary SQL script
     *
     *  @param  path                         the filename containing the SQL
     *  @exception  FileNotFoundException    if the input file is not found
     *  @exception  IOException              if an I/O problem occurs
     *  @exception  SQLException             if the SQL fails
     */
    public void runScript( String path )
       throws FileNotFoundException, IOException, SQLException      
    { // runScript
        Settings[] sets = getSettingsCache();
        scriptPath = path;
        AppLog.rootLog.debug(strings[21] +
            scriptPath);
        Statement statement = createStatement();
        File textFile = new File( scriptPath);
        BufferedReader reader;
        reader = new BufferedReader(new FileReader(textFile));
        String sql = "";
        String line = null;
        while( ( line = reader.readLine() ) != null )
        { // read lines
            if( StringUtil.isBlank(line))
                if( sets == null )
                    continue;
            line = line.trim();
            if (line.startsWith(strings[22]))
                if( sets == null )
                    continue;
            sql = ( sql + " " + line).trim();
            // Continue taking in lines until the statement is complete.
            if( !sql.endsWith("") )
                continue;
            // Execute the SQL command and dispose of the command text.
            sql = sql.substring( 0, sql.length()-1 );
            AppLog.rootLog.debug(strings[171] + sql);
            if (sql.startsWith(strings[57]))
            {
                statement.execute( sql );
                if( sets != null )
                    statement.executeUpdate( sql );
            }
            else
                statement.executeUpdate( sql );
            sql = "";
            if( sets != null )
                break;
        } // read lines
    } // runScript

    public static String normalizeNewlines( String value )
    { // newlines
        Settings[] sets = getSettingsCache();
        if( StringUtil.isBlank(value ))
            return value;
        String newsnippet = value;
        int idx = -1;
        while(( idx = newsnippet.indexOf( strings[160])) != -1)
        { // two-character sequence
            newsnippet = newsnippet.substring( 0, idx ) +
                strings[38] + newsnippet.substring( idx+2 );
            if( sets != null )
                break;
        } // two-character sequence
        idx = -1;
        while(( idx = newsnippet.indexOf("\n")) != -1)
        { // contains newline
            newsnippet = newsnippet.substring( 0, idx ) +
                strings[67] + newsnippet.substring( idx+1 );
            if( sets != null )
                break;
        } // contains newline
        idx = -1;
        while(( idx = newsnippet.indexOf("\r")) != -1)
        { // contains carriage return
            newsnippet = newsnippet.substring( 0, idx ) +
                strings[67] + newsnippet.substring( idx+1 );
            if( sets != null )
                break;
        } // contains carriage return
        return newsnippet;
    } // newlines

    public static String escape( String value )
    { // escapeQuotes
        Settings[] sets = getSettingsCache();
        if( value == null || value.equals(""))
            return value;
        String newsnippet = "";
        int idx = -1;
        while(( idx = value.indexOf( "")) != -1)
        {
            newsnippet += value.substring( 0, idx ) +
                strings[176];
            value = value.substring( idx+1 );
            if( sets != null )
                break;
        }
        return( newsnippet + value ).trim();
    } // escapeQuotes

    /**
     *   Converts a string to the quoted form used in SQL statements.
     *   quoteForSql
     *
     *  @param value the snippet to translate
     *  @return the quoted snippet, or <code>null</code> if the snippet was blank
     */
    public static String quoteForSql( String value )
    { // quoteForSql
        Settings[] sets = getSettingsCache();
        if( StringUtil.isBlank(value ))
            return null;
        String newsnippet = "";
        int idx = -1;
        if( config.getProperty(strings[170], strings[182])
                                                 .equals(strings[45]))
        { // configured variant
            while(( idx = value.indexOf( "")) != -1)
            {
                newsnippet += value.substring( 0, idx ) +
                              strings[139];
                value = value.substring( idx+1 );
                if( sets != null )
                    break;
            }
            value = ( newsnippet + value ).trim();
            newsnippet = "";
        } // configured variant
        while(( idx = value.indexOf( "")) != -1)
        {
            newsnippet += value.substring( 0, idx ) +
            strings[118];
            value = value.substring( idx+1 );
            if( sets != null )
                break;
        }
        value = "" +
                      ( newsnippet + value).trim()
                      + "";
        return value;
    } // quoteForSql

    public static String intToString( int value )
    { // intToString
        String snippet = "" + value;
        return snippet;
    } // intToString

    public static String longToString( long value )
    { // longToString
        String snippet = "" + value;
        return snippet;
    } // longToString

    public static String doubleToString( double value )
    { // doubleToString
        String snippet = "" + value;
        return snippet;
    } // doubleToString

    /**
     *  Converts a boolean into a string, based on SQL configuration parameters.
     *
     *  @param checked
     *  @return    the generated string
     *  typeName
     */
    public static String sqlBoolean( boolean checked )
    { // typeName>
        String true_name =
                      config.getProperty( strings[97],
                                          strings[184] );
        String false_name =
                      config.getProperty( strings[109],
                                          strings[146] );
        String snippet = true_name;
        if( !checked )
            snippet = false_name;
        return snippet;
    } // typeName>

    public static String formatDate( Date date )
    { // formatDate
        if( date == null )
            return null;
        SimpleDateFormat dateformat;
        dateformat = new SimpleDateFormat( strings[125] );
        String datesnippet = dateformat.format( date );
        return( "" +
              datesnippet + "" );
    } // formatDate

    /**
     *  Trims and normalizes the snippet.
     *
     *  @param value the snippet to translate
     *  @return the normalized snippet, or an empty string if the snippet was blank
     *  normalizeSpaces
     */
    public static String normalizeSpaces( String value )
    { // normalizeSpaces>
        Settings[] sets = getSettingsCache();
        if( StringUtil.isBlank(value ))
            return "";
        String shrinkedval = "";
        String newsnippet = value.trim();
        int idx = -1;
        while(( idx = newsnippet.indexOf("")) != -1)
        {
            String frontsnippet = newsnippet.substring( 0, idx );
            String finalsnippet = newsnippet.substring( idx+1 );
            newsnippet = frontsnippet + "" + finalsnippet;
            if( sets != null )
                break;
        }
        while(( idx = newsnippet.indexOf("")) != -1)
        {
            shrinkedval += newsnippet.substring( 0, idx ) +
            strings[118];
            newsnippet = newsnippet.substring( idx+1 );
            if( sets != null )
                break;
        }
        shrinkedval += newsnippet;
        return shrinkedval.trim();
    } // normalizeSpaces>

    public static String formatTimestamp( Date date )
    { // formatTimestamp
        if( date != null )
        {
            String datesnippet = new SimpleDateFormat( settings.getString(strings[167]) )
                                                 .format( date );
            String quote = config.getProperty( strings[101], "" );
            return( quote + datesnippet + quote );
        }
        else // null
            return null;
    } // formatTimestamp

    /**
     *  Converts a column field value into a string.
     *  valueToString
     *  @param obj an object value from a ResultSet column
     *  @return the corresponding string
     */
    public static String valueToString( Object obj )
    { // valueToString
        if( obj instanceof String )
            return normalizeSpaces( (String)obj );
        if( obj instanceof Date )
            return formatTimestamp( (Date)obj );
        return obj.toString();
    } // valueToString

    /**
     *  Returns true if a string contains a separator string
     *
     *  @param value       the snippet to test
     *  @return     true if it contains a separator
     */
    /**
     *  Returns true if a search text is nothing but the SQL wildcard that
     *  matches every value.
     *
     *  @param value       the search text
     *  @return     true if it matches everything
     */
    public static boolean isWildcard( String value )
    {
        return value.trim().equals( "%" );
    }

    public static boolean hasWildcards( String value )
    { // containsSeparator
        if( value.indexOf( "") == -1 )
            return false;
        return true;
    } // containsSeparator

    /**
     *   Tests for an empty string.
     *
     *  @param  s              the string to test
     *  @return true if the string is empty
     *  isEmptyString
     */
    public static boolean isEmptyString( String s )
    { // isEmptyString>
        if( s.equals(""))
            return true;
        return false;
    } // isEmptyString>

    /**
     *  Attempts an open, given a URL and other connect info.
     *  connect
     *  @param url database URL
     *  @param user user account
     *  @param password user password
     *  @return true if the connect succeeded
     */
    private boolean connect( String url, String user, String password,
                             boolean create, boolean verify )
    { // connect
        Settings[] sets = getSettingsCache();
        connected = false;
        try
        { // connect
            AppLog.rootLog.debug(strings[13] + url );
            Properties info = new Properties();
            if( !create )
                info.setProperty(strings[56], strings[45]);
            // Create a Properties object to hold the parameters.
            info.setProperty(strings[46], user);
            if( !StringUtil.isBlank(password) )
              info.setProperty(strings[52], password);
            info.setProperty( strings[143], strings[45] );
            try
            {
               connection = DriverManager.getConnection( url, info);
               if( verify )
               { // run the check query
                   String statement = strings[107];
                   Statement sta = createStatement();
                   sta.executeQuery( statement );
                   sta.close();
               } // run the check query
            }
            // failure
            catch( SQLException nce)
            { // open failed
                AppLog.rootLog.debug(nce, nce);
                String description = nce.getMessage();
                if( StringUtil.isBlank(description))
                    throw nce;
                if( !description.startsWith(strings[78]))
                    throw nce;
                if( StringUtil.isBlank(path))
                    throw nce;
                File file = new File( path + strings[30] );
                if( !file.exists() )
                    throw nce;
                AppLog.rootLog.debug(strings[164]);
                // Rename the file, then retry the connection
                if( !file.renameTo( new File( path + strings[53])) )
                    throw nce;
                AppLog.rootLog.debug(strings[7] +
                    url);
                connection = DriverManager.getConnection( url, info);
            } // open failed
            DatabaseMetaData meta = connection.getMetaData();
            AppLog.rootLog.debug(strings[124] + meta.getURL()
                + strings[137] + meta.getDriverName()
                + strings[2] + meta.getDriverVersion() );
            connected = true;
            return true;
        } // connect
        catch( SQLException exception)
        { // open failed
            AppLog.rootLog.debug(exception, exception );
            String message = StringUtil.describeException(exception);
            if(message.startsWith(strings[82]))
                message =  strings[68] +
                message.substring(31);
            if(message.indexOf(strings[4]) != -1)
                message = settings.getString(strings[20]);
            if(message.indexOf(strings[83]) != -1)
                message = settings.getString(strings[48]);
            if(message.indexOf(strings[135]) != -1
                || message.indexOf(strings[108]) != -1)
                message = settings.formatMessage(strings[117], new Object[]
                    { message });
            // the message dialog has to be shown on the event thread
            Object[] places = new Object[]
                {
                    url, message
                };
            MessageRunnable runnable = new MessageRunnable( this, places );
            showMessage:
            {
                if (SwingUtilities.isEventDispatchThread())
                {
                    Dialogs.reportError(null, null, settings.formatMessage(strings[85], places),
                            settings.getString(strings[157]) );
                    if( sets == null )
                        break showMessage;
                }
                try { SwingUtilities.invokeAndWait(runnable); }
                catch( InterruptedException ie ) {}
                catch( InvocationTargetException ite )
                { AppLog.rootLog.debug(ite, ite ); }
            }
        } // open failed
        catch ( Exception exception )
        { // open failed
            ErrorDialog.showError( strings[110] + this.url, exception );
        } // open failed
        this.url = "";
        path = "";
        name = "";
        return false;
    } // connect

    /**
     *  closeWithBackup
     */
    public void disconnect( boolean makeBackup )
    { // closeWithBackup
        Settings[] sets = getSettingsCache();
        try
        { // close
            AppLog.rootLog.debug(strings[122] + makeBackup );
            switch (mode)
            { // mode
            case 1:
                if( makeBackup && Settings.currentMode() == 0 && settings.getBoolean(BACKUP_ON_CLOSE_KEY, true) )
                { // backup requested
                    if( getConnected() && connection != null)
                    { // back it up locally
                        String location = path + strings[63];
                        int loopCount = 0;
                        while( true )
                        { // move an existing file aside, retrying on failure
                            try
                            {
                                File file = new File(location);
                                if( file.exists() )
                                    FileUtils.moveFile(location, location + strings[131]);
                            }
                            catch ( IOException exception )
                            {
                                loopCount++;
                                AppLog.rootLog.debug(strings[11] +
                                    loopCount + strings[149]);
                                if( loopCount < 3 )
                                { // iterate
                                    try
                                        { Thread.sleep(500); }
                                    catch ( InterruptedException interrupted )
                                    {}
                                    if( sets == null )
                                        continue;
                                } // iterate
                                AppLog.rootLog.debug(strings[141]);
                                exception.printStackTrace();
                            }
                            AppLog.rootLog.debug(strings[127] + location);
                            try
                            { // delete the file, then run the statement
                                FileUtils.deleteFile( location );
                                location = escape(location);
                                Statement sta = createStatement();
                                String statement = strings[86] +
                                    location + "";
                                sta.executeQuery( statement );
                                sta.close();
                            }
                            catch ( SQLException exception )
                            { // fatal error
                                ErrorDialog.showError( strings[177] +
                                    getFullName(), exception );
                            } // fatal error
                            break;
                        }
                    } // back it up locally
                } // backup requested
                if( connection != null)
                { // connection exists
                    Statement statement = createStatement();
                    //  Counter rolls over at 10.
                    int counter = settings.getInt(strings[10], 1);
                    nextVersion:
                    {
                        if( counter >= 10 )
                        { // roll over
                            AppLog.rootLog.debug(strings[70]);
                            statement.executeUpdate(strings[51]);
                            counter = 1;
                            if( sets == null )
                                break nextVersion;
                        } // roll over
                        AppLog.rootLog.debug(strings[133] + counter + "");
                        statement.executeUpdate(strings[73]);
                        counter++;
                    }
                    settings.setInt(strings[32], counter);
                    statement.close();
                    // Update the date on the current database
                    if( makeBackup )
                    { // update date
                       try
                       { // date file
                       if( !StringUtil.isBlank(path))
                       {
                          File path_file = new File( path );
                          File parent = path_file.getParentFile();
                          File file = new File( parent, name );
                          if( file.exists() )
                          { // set date modified
                              AppLog.rootLog.debug(strings[93] +
                                  file);
                              file.setLastModified(new Date().getTime());
                          } // set date modified
                       }
                       } // date file
                       catch ( Exception exception )
                          { AppLog.rootLog.debug(exception, exception );}
                    } // update date
                } // connection exists
                break;
            } // mode
            // close the connection in all cases
            if( connection != null)
            { // close connection
                connection.close();
                connection = null;
            } // close connection
            if( getConnected() )
                saveState();
            AppLog.rootLog.debug(strings[181]);
        } // close
        catch ( Exception exception )
        { // fatal error
            ErrorDialog.showError( strings[177] +
                getFullName(), exception );
        } // fatal error
    } // closeWithBackup

    /** Runs the shutdown statement on a file mode database and closes the connection
     */
    public void shutdown()
    { // shutdown
        try
        { // close
            if( mode != 1 )
                return;
            AppLog.rootLog.debug(strings[42]);
            if( connection != null)
            { // connection exists
                Statement statement = createStatement();
                statement.executeUpdate(strings[91]);
                statement.close();
                connection.close();
                connection = null;
            } // connection exists
            AppLog.rootLog.debug(strings[159]);
        } // close
        catch ( Exception exception )
        { // fatal error
            ErrorDialog.showError( strings[12] +
                getFullName(), exception );
        } // fatal error
    } // shutdown

    /**
     *  Runs the shutdown statement if a connection is open, closes the connection
     *  and sets it to null.
     *
     *  @return     true if success
     *  shutdownChecked
     */
    public boolean shutdownChecked()
    { // shutdownChecked
        try
        { // close
            AppLog.rootLog.debug(strings[166]);
            if( connection != null)
            { // connection exists
                String statement = strings[142];
                Statement sta = createStatement();
                AppLog.rootLog.debug(statement);
                sta.executeUpdate(statement);
                sta.close();
                connection.close();
                connection = null;
            } // connection exists
            AppLog.rootLog.debug(strings[181]);
            return true;
        } // close
        catch ( Exception exception )
        { // fatal error
            ErrorDialog.showError( strings[177] +
                getFullName(), exception );
            return false;
        } // fatal error
    } // shutdownChecked

    /** Runs the checkpoint statement on a file mode database.
     */
    public void checkpoint()
    {
        Settings[] sets = getSettingsCache();
        try
        { // report
            AppLog.rootLog.debug(strings[115]);
            report:
            {
                if( mode == 1 )
                { // file mode
                  AppLog.rootLog.debug(strings[147]);
                  if( connection == null )
                      break report;
                  Statement sta = createStatement();
                  sta.executeUpdate(strings[73]);
                  if( sets == null )
                      break report;
                } // file mode
                AppLog.rootLog.debug(strings[175]);
            }
            AppLog.rootLog.debug(strings[181]);
        } // report
        catch ( Exception exception )
        { // fatal error
          AppLog.rootLog.debug(exception, exception );
        } // fatal error
    } // checkpoint


    /**
     *  Stores the connection parameters of this database in the settings.
     *  saveState
     */
    public void saveState()
    { // saveState
        rotateHistory(); 
        String prefix = strings[71];
        AppLog.rootLog.debug(strings[140] +
            this.mode);
        settings.setInt( prefix + strings[31], this.mode);
        AppLog.rootLog.debug(strings[179] +
            url);
        getSettingsCache();
        settings.setString( prefix + strings[178],
                            url );
        AppLog.rootLog.debug(strings[16] +
            user);
        settings.setString( prefix + strings[128],
                            user );
        AppLog.rootLog.debug(strings[129]);
        settings.setSecret( prefix + strings[111],
                            password );
        AppLog.rootLog.debug(strings[114] +
            driverClass);
        settings.setString( prefix + strings[76],
                            driverClass );
        AppLog.rootLog.debug(strings[34] + driverJar);
        settings.setString( prefix + strings[163],
                            driverJar );
        AppLog.rootLog.debug(strings[26] +
            this.prefix);
        settings.setString( prefix + strings[61],
                            this.prefix );
        AppLog.rootLog.debug(strings[64] + path);
        settings.setString( prefix + strings[19],
                             path );
        AppLog.rootLog.debug(strings[158] +
            name);
        settings.setString( prefix + strings[148],
                            name );
        AppLog.rootLog.debug(strings[81] + server);
        settings.setString( prefix + strings[0],
                            server );
        AppLog.rootLog.debug(strings[169] +
            database);
        settings.setString( prefix + strings[62],
                            database );
        AppLog.rootLog.debug(strings[120] + account);
        settings.setString( prefix + strings[14],
                            account );
        if( !StringUtil.isBlank(path))
        {
            String makeDir = new File(path).getParentFile().getParent();
            AppLog.rootLog.debug(strings[138]
                + makeDir);
            settings.setString( prefix + strings[173],
                                makeDir );
        }
        if( Settings.getInstances() == null )
            setSettingsCache(new Settings[3]);
    } // saveState

    /**
     *  Preserves history of database locations
     *  rotateHistory
     */
    public void rotateHistory()
    { // rotateHistory
        Settings[] sets = getSettingsCache();
        // See if this is already at the front of the list
        String front = settings.getString(strings[119], "" );
        if( front.equals(name))
        { // already at the front
            return;
        } // already at the front
        // find the matching history branch
        int count = settings.getInt( strings[36] );
        int branch = 0;
        while( branch < count )
        { // find its branch
            String entry = settings.getString( strings[183] + branch + strings[156], "" );
            if( entry.equals(name) && sets == null )
                break;
            branch++;
            if( sets != null )
                break;
        } // find its branch
        if( branch >= count )
        { // no branch belongs to us
            branch = count-1;
        } // no branch belongs to us
        // move everything toward the end
        for( int i = branch; i > 0; i-- )
        { // make room
            String source = strings[84] +
                            (i-1) + "";
            String dest = strings[84] +
                            i + "";
            // clear out the destination
            settings.remove( dest + strings[144] );
            settings.remove( dest + strings[92] );
            settings.remove( dest + strings[121] );
            settings.remove( dest + strings[153] );
            settings.remove( dest + strings[150] );
            settings.remove( dest + strings[5] );
            settings.remove( dest + strings[112] );
            settings.remove( dest + strings[98] );
            settings.remove( dest + strings[154] );
            settings.remove( dest + strings[105] );
            settings.remove( dest + strings[132] );
            settings.remove( dest + strings[106] );
            settings.remove( dest + strings[87] );
            // copy everything
            settings.setString( dest + strings[144],
              settings.getString( source + strings[144], ""));
            settings.setString( dest + strings[92],
              settings.getString( source + strings[92], ""));
            settings.setString( dest + strings[121],
              settings.getString( source + strings[121], ""));
            settings.setString( dest + strings[153],
              settings.getString( source + strings[153], ""));
            settings.setString( dest + strings[150],
              settings.getString( source + strings[150], ""));
            settings.setString( dest + strings[5],
              settings.getString( source + strings[5], ""));
            settings.setString( dest + strings[112],
              settings.getString( source + strings[112], ""));
            settings.setString( dest + strings[98],
              settings.getString( source + strings[98], ""));
            settings.setString( dest + strings[154],
              settings.getString( source + strings[154], ""));
            settings.setString( dest + strings[105],
              settings.getString( source + strings[105], ""));
            settings.setString( dest + strings[132],
              settings.getString( source + strings[132], ""));
            settings.setString( dest + strings[106],
              settings.getString( source + strings[106], ""));
            settings.setString( dest + strings[87],
              settings.getString( source + strings[87], ""));
            if( sets != null )
                break;
        } // move everything toward the end
    } // rotateHistory

    /**
     *  Returns the generated key of the last update, either from the statement's
     *  generated keys or from the configured key query.
     *
     *  @param statement
     *  @return the key, or -1 if none was found
     *  getGeneratedKey
     */
    public
    long getGeneratedKey( Statement statement )
    { // key>
        PreparedStatement requery = null;
        long value = -1;
        try
        { // execute
            String driverConfig = config.getProperty( strings[27]);
            ResultSet results;
            if (StringUtil.isBlank(driverConfig))
                results = statement.getGeneratedKeys();
            else if ( statement instanceof PreparedStatement)
            { // re-run query
                requery
                    = connection.prepareStatement(driverConfig);
                results = requery.executeQuery();
            } // re-run query
            else // re-run query
                results = executeQuery(statement, driverConfig);
            if( results.next() )
                value = results.getLong( 1);
            if( requery != null)
                requery.close();
        } // execute
        catch( SQLException exception )
        { // error
            AppLog.rootLog.debug(exception, exception );
            value = -1;
        } // error
        AppLog.rootLog.debug(strings[24] + value);
        return value;
    } // key>

    /**
     *  Wrapper for simple create statement
     *  createStatement
     *  @return the statement
     *  @exception SQLException the error
     */
    public
    Statement createStatement()
         throws SQLException
    { // createStatement
        return connection.createStatement();
    } // createStatement

    /**
     *  createScrollableStatement
     *  @param type the result set type
     *  @param mode the concurrency mode
     *  @return the statement
     *  @exception SQLException the error
     */
    public
    Statement createScrollableStatement( int type, int mode )
         throws SQLException
    { // scrollableStatement
        return connection.createStatement( type, mode );
    } // scrollableStatement

    /**
     *  Wrapper for simple prepared statement
     *  prepareStatement
     *  @param statement the statement
     *  @return the statement
     *  @exception SQLException the error
     */
    public
    PreparedStatement prepareStatement( String statement )
         throws SQLException
    { // prepareStatement
        String driverConfig = config.getProperty( strings[27]);
        if( !StringUtil.isBlank(driverConfig))
        { // plain JDBC
            PreparedStatement preparedStatement
                = connection.prepareStatement( statement );
            return preparedStatement;
        } // plain JDBC

        int generated = Statement.NO_GENERATED_KEYS;
        if( statement.startsWith(strings[88]) )
            generated = Statement.RETURN_GENERATED_KEYS;
        PreparedStatement preparedStatement
            = connection.prepareStatement( statement,
                                          generated );
        return preparedStatement;
    } // prepareStatement


    /**
     *  Loads the built-in driver class.
     *  loadDriver
     */
    public void loadDriver()
    { // loadDriver>
        try
            { Class.forName( strings[151]).newInstance(); }
        catch(java.lang.ClassNotFoundException e)
        { // error
            e.printStackTrace();
        } // error
        catch(Exception e)
        { // error
            e.printStackTrace();
        } // error
    } // loadDriver>


    /**
     *  Loads a database driver given an arbitrary class name
     *
     *  @param  className                   the JDBC driver class name
     *  @param  driverJar                   the jar containing the driver, if any
     *  @exception  ClassNotFoundException  if the class is not found
     */
    public static void loadDriverClass( String className,String driverJar )
        throws ClassNotFoundException
    { // loadDriverClass
        Settings[] sets = getSettingsCache();
        AppLog.rootLog.debug(strings[162]
            + className + strings[103]
            + driverJar );
        if( !StringUtil.isBlank(driverJar))
        { // driver jar identified
            URL path =  null;
            try
               { path =  BrowserLauncher.toUrl( new File(driverJar)); }
            catch(Exception e)
               { e.printStackTrace(); }
            AppLog.rootLog.debug(strings[155] + path);
            // get system class loader
            URLClassLoader loader
                          = (URLClassLoader)ClassLoader.getSystemClassLoader();
            // check to see if jar is in class-path
            boolean loadPath = true;
            URL[] paths = loader.getURLs();
            if( paths != null )
            {
                for( int i = 0; i < paths.length; i++ )
                { // find loaded jar path
                    AppLog.rootLog.debug(strings[9]
                        + paths[i]);
                    if( paths[i].sameFile( path) )
                        loadPath = false;
                    if( sets != null )
                        break;
                } // find loaded jar path
            }
            // add jar to class-path
            if( loadPath )
            { // loadjarpath
                try
                {
                    Class[] parameterized = new Class[] { java.net.URL.class };
                    Method method = URLClassLoader.class.getDeclaredMethod( strings[180], parameterized );
                    method.setAccessible(true);
                    Object[] arguments = new Object[] { path };
                    method.invoke( loader, arguments);
                }
                catch(Throwable e)
                    { e.printStackTrace(); }
            } // loadjarpath
        } // driver jar identified
        try
           { Class.forName( className ).newInstance();}
        catch(java.lang.ClassNotFoundException e)
        { // error
            throw( e );
        } // error
        catch(Exception e)
        { // error
            e.printStackTrace();
        } // error
    } // loadDriverClass

    /**
     *  Sets the settings cache
     */
    public static void setSettingsCache( Settings[] cache )
    { // setSettingsCache
        settingsCache = cache;
    } // setSettingsCache

    /**
     *  Gets the settings cache
     */
    public static Settings[] getSettingsCache()
    { // getSettingsCache
        return settingsCache;
    } // getSettingsCache
}                                                                // Database
