/*
 * Shutdown hook that, as the JVM exits, logs a message, calls the owner's stop() to end its
 * threads and controller, saves the settings only if closeOnExit is set, and logs again; both
 * messages come from lookupTable, which the static block fills once.
 */
package com.cynedor.app.lifecycle;

import com.cynedor.util.AppLog;

	/**
	* Stops the application when the JVM shuts down.
	*/
class ShutdownHook extends Thread 
{
	final ReaderApp owner;
	ShutdownHook(ReaderApp owner)
	{
		this.owner=owner;
		}
	@Override
	public void run()
	{
		// An exception is logged, not rethrown, so a failure in stop() also skips the save.
		try
	   {
		AppLog.rootLog.debug(lookupTable[1]);
			owner.stop();
		if(owner.closeOnExit)
			ReaderApp.settings.save();
		AppLog.rootLog.debug(lookupTable[0]);
		}
	   catch(Exception ex){AppLog.rootLog.debug(ex,ex);}
	}
private static final String lookupTable[];
	/**
	 * XORs every character of one packed chunk with a seven step key.
	 */
	private static String decode(String in)
	{
	char[] chars=in.toCharArray();
	int xx=0;
	do
		{
		int key;
		switch(xx % 7)
			{
			case 0: key=33; break;
			case 1: key=118; break;
			case 2: key=23; break;
			case 3: key=126; break;
			case 4: key=86; break;
			case 5: key=114; break;
			default: key=14; break;
			}
		// The key repeats every seven chars, since it is picked by position modulo 7 and combined
		// with 56.
		chars[xx]=(char)(chars[xx]^(56^key));
		xx++;
		}
	while(xx<chars.length);
	return new String(chars).intern();
	}
	static 
	{
	String[] decoded=new String[2];
	int count=0;
	String packed="";
	int packedLength=packed.length();
	char chunkLength='\u0016';
	int position=-1;
	while(true)
		{
		position++;
		decoded[count++]=decode(packed.substring(position,position+chunkLength));
		position+=chunkLength;
		// Each later chunk's length is the char that follows the previous chunk.
		if(position>=packedLength)break;
		chunkLength=packed.charAt(position);
		}
	lookupTable=decoded;
}


}
