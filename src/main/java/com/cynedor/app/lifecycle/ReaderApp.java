package com.cynedor.app.lifecycle;

import com.cynedor.ui2.AppContext;
import com.cynedor.ui2.FileOpener;
import com.cynedor.app.OptionController;
import com.cynedor.ui2.OptionSource;
import com.cynedor.ui2.ReaderDatabase;
import com.cynedor.albums.ui.DbSession;
import com.cynedor.chapter.BookDatabase;
import com.cynedor.episode.SqlHelper;
import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;

import java.util.Date;
import java.util.Properties;

public class ReaderApp implements OptionSource{

	private DatabaseServerThread worker;
	protected OptionController controller;
	protected boolean ready;
	private int sessionId;
	protected Properties properties;
	private RemoteControlThread updater;
	public static Settings settings=null;
	protected boolean closeOnExit;
	private BookDatabase mainPanel;
	private SqlHelper settingsPanel;
	private DbSession  searchPanel;

	private int pollCount;

	/**
	 * Messages and keys, decoded once when the class is loaded.
	 */
	private static final String TEXT[];

	static
	{
	String[] decoded=new String[75];
	int count=0;
	String packed="";
	int packedLength=packed.length();
	char chunkLength='\u000b';
	int position=-1;
	int seed=102;
	boolean secondPart=false;
	while(true)
		{
		position++;
		decoded[count++]=decode(packed.substring(position,position+chunkLength),seed);
		position+=chunkLength;
		if(position<packedLength)
			{
			chunkLength=packed.charAt(position);
			continue;
			}
		if(secondPart)break;
		// the table is stored in two packed parts
		packed="";
		packedLength=packed.length();
		chunkLength='\t';
		position=-1;
		seed=1;
		secondPart=true;
		}
	TEXT=decoded;
	}

	/**
	 * XORs every character of one packed chunk with the seed and a seven step key.
	 */
	private static String decode(String chunk,int seed)
	{
	char[] chars=chunk.toCharArray();
	int index=0;
	do
		{
		int key;
		switch(index % 7)
			{
			case 0: key=32; break;
			case 1: key=31; break;
			case 2: key=87; break;
			case 3: key=106; break;
			case 4: key=87; break;
			case 5: key=47; break;
			default: key=6; break;
			}
		chars[index]=(char)(chars[index]^(seed^key));
		index++;
		}
	while(index<chars.length);
	return new String(chars).intern();
	}

	 public  ReaderApp(String args[])
	{
	settings=Settings.getInstance();
   	 closeOnExit=false;
	Runtime.getRuntime().addShutdownHook(new ShutdownHook(this));

	AppLog.rootLog.debug(settings.formatMessage(TEXT[7],new Object[]{TEXT[11]}));
	AppLog.rootLog.debug(TEXT[71]+settings.getVersion()+TEXT[41]+1+TEXT[26]+2+TEXT[64]+3+"");
	AppLog.rootLog.debug(TEXT[20]+settings.getBuild()+TEXT[52]+1+TEXT[46]+2+TEXT[53]+3+TEXT[57]+4+TEXT[48]+5+TEXT[36]+6+TEXT[39]+7+"");
	AppLog.rootLog.debug(TEXT[67]+settings.getString(TEXT[72])+TEXT[73]+settings.getString(TEXT[2])+TEXT[44]
		+settings.getString(TEXT[4],TEXT[60])+TEXT[17]+settings.getString(TEXT[3],TEXT[34])+TEXT[37]+settings.getString(TEXT[65],TEXT[45]));
	AppLog.rootLog.debug(TEXT[56]+settings.getString(TEXT[31]));
	AppLog.rootLog.debug(TEXT[49]+Settings.getInstallDirectory());
	AppLog.rootLog.debug(TEXT[24]+settings.getUserDirectory());
	AppLog.rootLog.debug(TEXT[15]+settings.getDataDirectory());
	AppLog.rootLog.debug(TEXT[63]+settings.getLogDirectory());
	AppLog.rootLog.debug(TEXT[32]+Settings.getInstallDirectory());
	AppLog.rootLog.debug(TEXT[40]+settings.getString(TEXT[58]));
	AppLog.rootLog.debug(TEXT[54]+settings.getString(TEXT[22]));



	if(args.length > 0)
		for(int i=0;i<args.length;i++)
			AppLog.rootLog.debug(TEXT[27]+i+TEXT[6]+args[i]);

	try
		{new FileOpener();
		}
	catch(NoClassDefFoundError noClass)
		{
		// the class is optional; go on without it
		}


	ready=false;
	closeOnExit=true;
	initialize();
	}

/**
	 *	Loads the settings, starts the worker threads and the controller.
	 */
	public void initialize()
	{
	AppLog.rootLog.debug(TEXT[33]);
	SettingsManager.load(); 

	properties=settings.getProperties();

	updater=new RemoteControlThread(this);
	//START
	updater.start();

	settings.setResources(SettingsHook.INSTANCE);
	String usedDate=settings.getString(TEXT[50],null);
	Date used=new Date();
	if(usedDate==null)
		{
			if(settings.getString(TEXT[5],null) !=null)used=new Date(Long.parseLong(TEXT[55]));
		settings.setString(TEXT[14],""+used.getTime());
		settings.setString(TEXT[19],"");
		}
	else
		used=new Date(Long.parseLong(usedDate));
	int nDays=1+(int)((new Date().getTime()-used.getTime())/86400000);
	Object arg[]=new  Object[1];
	arg[0]=new Integer(nDays);
	// each check: registered, else within the first 40 days, else expired
	if(settings.isRegistered(properties.getProperty(TEXT[30]),properties.getProperty(TEXT[0]),false) )
		{
		AppLog.rootLog.debug(settings.getString(TEXT[59]));
		}
	else
		{if(nDays <=40 )
			{
			AppLog.rootLog.debug(settings.formatMessage(TEXT[38],arg));	
			}
		else
			AppLog.rootLog.debug(settings.getString(TEXT[74]));	
		}
	if(settings.isRegistered(properties.getProperty(TEXT[8]),properties.getProperty(TEXT[61]),false) )
		{
		AppLog.rootLog.debug(settings.getString(TEXT[69]));
		}
	else
		{if(nDays <=40 )
			{
			AppLog.rootLog.debug(settings.formatMessage(TEXT[23],arg));
			}
		else
			AppLog.rootLog.debug(settings.getString(TEXT[12]));

		}
	if(settings.isRegistered(properties.getProperty(TEXT[21]),properties.getProperty(TEXT[1]),false) )
		{
		AppLog.rootLog.debug(settings.getString(TEXT[47]));
		}
	else
		{if(nDays <=40 )
			{
			AppLog.rootLog.debug(settings.formatMessage(TEXT[35],arg));
			}
		else
			AppLog.rootLog.debug(settings.getString(TEXT[66]));
		}
	//start the worker
	worker=new DatabaseServerThread(this);
	worker.start();
													 
	controller=new OptionController();
	controller.start(settings.getString(TEXT[42]),this);

	}
/**
 *	Stops the worker threads and the controller.
 */
	public void stop()
	{
		AppLog.rootLog.debug(TEXT[25]);
		AppLog.rootLog.debug(TEXT[13]);
		worker.stopServer();
		AppLog.rootLog.debug(TEXT[18]);
		updater.closeServer();
	
		if(controller!=null)
		{
			AppLog.rootLog.debug(TEXT[62]);
			controller.stop();
		}	
	AppLog.rootLog.debug(TEXT[29]);
	}
protected     void  setReady(boolean ready)
	{
	this.ready=ready;
	}
	/** The control port that RemoteControlThread listens on. */
	int getSessionId()
	{
	return sessionId;
	}
	void setSessionId(int port)
	{
	sessionId=port;
	}
	/** The port of the HSQLDB server, set by DatabaseServerThread. */
	static int getPollCount(ReaderApp app)
	{
	return app.pollCount;
	}
	static void setPollCount(ReaderApp app,int port)
	{
	app.pollCount=port;
	}
	/** The setting of the client service's port. */
	static String getClientPortKey()
	{
	return TEXT[42];
	}
	/** The thread that runs the HSQLDB server. */
	DatabaseServerThread getWorker()
	{
	return worker;
	}
	@Override
	public ReaderDatabase get(String  id){

		if(id.equals(TEXT[51]))
			{
			if(settings.getBoolean(TEXT[9],false))
				{if(mainPanel==null)
					{
					 mainPanel=new  BookDatabase(TEXT[28],id,""+sessionId);
					mainPanel.init();
					}
				mainPanel.activate(id);
				}
			AppContext.setDatabase(mainPanel);
			return AppContext.getDatabase();
			}
		if(id.equals(TEXT[10]))
			{
			if(settings.getBoolean(TEXT[70],false))
				{if(searchPanel==null)
					{
					searchPanel=new DbSession(TEXT[43],id,""+sessionId);
					searchPanel.init();
					}
				searchPanel.activate(id);
				}
			AppContext.setDatabase(searchPanel);
			return AppContext.getDatabase();
			}
		if(id.equals(TEXT[68]))
			{
			if(settings.getBoolean(TEXT[16],false))
				{if(settingsPanel==null)
					{
					this.settingsPanel=new SqlHelper(TEXT[43],id,""+sessionId);
					settingsPanel.init();
					}
				settingsPanel.activate(id);
				}
			AppContext.setDatabase(settingsPanel);
			}
		return AppContext.getDatabase();
	}
	@Override
	public ReaderDatabase getDefault()
	{
	return AppContext.getDatabase();
	}

	@Override
	public void apply()
	{
		ReaderDatabase db=AppContext.getDatabase();
		if(db!=null)
			db.resetExportState();
		AppContext.setDatabase((ReaderDatabase)null);
		mainPanel=null;
		searchPanel=null;
		settingsPanel=null;
		}
}
