/*
 * Swing table model for an episode editor that shares state with its owning EpisodePanel: the
 * panel's items array of Season objects and its currentIndex pick the season whose episodes appear
 * as rows, with 36 text columns per row. Season-level operations (add, remove, split) rebuild
 * items and keep the panel's tabs in step, offset by seasonTabOffset. Cell edits pass through
 * setValueAt, which writes into the EpisodeObject and raises the modified flag only when the value
 * changes. loadVideo rebuilds items from the database, and selectEpisode pushes the chosen
 * season's fields into the panel widgets.
 */
package com.cynedor.episode;

import com.cynedor.ui.SelectableTableModel;
import com.cynedor.ui2.AppContext;
import com.cynedor.util.AppLog;
import com.cynedor.util.Duration;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Holds no season data of its own; every row method reads parent.items[parent.currentIndex], so
 * currentIndex must stay a valid index into items whenever the table is painted or edited.
 */
class EpisodeTableModel	extends SelectableTableModel
{
	/**
	 * Set by each structural change and each changed cell; cleared by loadVideo once it has read a
	 * row key, and by setModified.
	 */
	private boolean modified = false;
	
	/**
	 * Owner of the season array, the current index and the widgets reached through the static
	 * EpisodePanel accessors.
	 */
	final EpisodePanel parent;
	
	/**
	 * Log prefixes and resource keys, read by index throughout the class; filled once by the
	 * static block below.
	 */
	private static final String[] strings;
	
	// unpacks the XOR-encoded message keys: two packed blocks of length-prefixed chunks
	static
	{
		String[] decoded = new String[24];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// The first chunk's length comes from this initial value; each later chunk's length is the
		// character stored just before it.
		char chunkLength = '\r';
		int pos = -1;
		int xorBase = 15;
		boolean lastBlock = false;
		while (true)
		{
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do
			{
				int key;
				// The key cycles with period seven over the position inside the chunk and is
				// combined with the current block's xorBase.
				switch (j % 7)
				{
					case 0: key = 34; break;
					case 1: key = 78; break;
					case 2: key = 46; break;
					case 3: key = 60; break;
					case 4: key = 33; break;
					case 5: key = 35; break;
					default: key = 67; break;
				}
				chars[j] = (char)(chars[j] ^ (xorBase ^ key));
				j++;
			}
			while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			// Skips past the chunk; if input remains, the character at pos is the next length, and
			// the pos++ at the loop top steps over it.
			if ((pos += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(pos);
				continue;
			}
			// When the first block runs out, the second block is loaded with its own base and
			// starting length; exhausting that one ends the loop.
			if (lastBlock)
				break;
			packed = "";
			packedLength = packed.length();
			chunkLength = '\t';
			pos = -1;
			xorBase = 99;
			lastBlock = true;
		}
		strings = decoded;
	}
	
    /** 
     * Creates a new instance of EpisodeTableModel 
     */
    public EpisodeTableModel(EpisodePanel parent)
    {
    	this.parent = parent;
    	// Starts with the first season selected.
    	this.parent.currentIndex = 0;
    }
   
	public void addEpisode()
	{
		AppLog.rootLog.debug(strings[13]);
		// Requires at least one season, since the show id is copied from items[0].
		Season[] newSeries = new Season[parent.items.length+1];
		
		int i=0, j=0;
		// Copies seasons 0..currentIndex unchanged so that the new season lands directly after the
		// current one; for example, with 3 seasons and currentIndex 1 the new season takes slot 2
		// and the old slot 2 moves to 3.
		for (; i<=parent.currentIndex; i++, j++)
		{
			newSeries[j] = parent.items[i];
		}
		newSeries[j] = new Season();
		newSeries[j].setShowId(parent.items[0].getShowId());
		// The number is the new array length, whatever slot the season was inserted at.
		newSeries[j].setNumber(parent.items.length + 1);
		j++;
		for (; i<parent.items.length; i++, j++)
		{
			newSeries[j] = parent.items[i];
		}
		parent.items = newSeries;
		// The tab is appended at the end, titled with the new season count.
		EpisodePanel.tabs(parent).add(EpisodePanel.resources().getString(strings[18])+" " + parent.items.length, new JPanel(new BorderLayout()));  //$NON-NLS-1$
		// Selects the tab position matching the inserted season's slot; currentIndex itself is not
		// changed here.
		EpisodePanel.tabs(parent).setSelectedIndex(EpisodePanel.seasonTabOffset(parent)+parent.currentIndex+(1));
		modified = true;
	}
	
	public void removeEpisode(int i)
	{
		AppLog.rootLog.debug(strings[8]+i);
		// The tab goes first so the later retitling walks the already shortened tab list.
		EpisodePanel.tabs(parent).removeTabAt(i+EpisodePanel.seasonTabOffset(parent));
		Season[] newSeries = new Season[parent.items.length-1];
		// Keeps seasons before i and shifts the later ones down by one.
		for (int s=0; s<i; s++)
		{
			newSeries[s] = parent.items[s];
		}
		for (int s=i; s<newSeries.length; s++)
		{
			newSeries[s] = parent.items[s+1];
		}
		parent.items = newSeries;
		// Retitles the tabs from i onward so titles keep counting from 1; removing index 1 of 4
		// retitles the new slots 1 and 2 as 2 and 3.
		for (int z=i; z<newSeries.length; z++)
		{
			EpisodePanel.tabs(parent).setTitleAt(z+EpisodePanel.seasonTabOffset(parent), EpisodePanel.resources().getString(strings[4])+(z+1));
		}
		// Falls back to the first season and refreshes the widgets via selectEpisode.
		parent.currentIndex = 0;
		EpisodePanel.tabs(parent).setSelectedIndex(EpisodePanel.seasonTabOffset(parent));
		selectEpisode(0);
		modified  = true;
	}
	
	/**
	 * Inserts an empty season after seasonIdx and moves episodes from the 1-based startEpIndex
	 * onward into it.
	 */
	public void splitEpisode(int seasonIdx, int startEpIndex)
	{
		AppLog.rootLog.debug(strings[7]+seasonIdx+strings[21]+startEpIndex);
		final long showId = parent.items[0].getShowId();
		Season[] seasons = new Season[parent.items.length+1];
		// i walks the new array and s the old one; at seasonIdx, i jumps one extra to leave the
		// slot for the new season. Each season is renumbered to its position plus one, so with 3
		// seasons and seasonIdx 0, the old seasons get numbers 1, 3 and 4 and the new one gets 2.
		for (int i=0, s=0; i<seasons.length; i++, s++)
		{
			seasons[i] = parent.items[s];
			seasons[i].setNumber(i+1);
			if (i==seasonIdx)
			{
				seasons[++i] = new Season();
				seasons[i].setShowId(showId);
				seasons[i].setNumber(i+1);
			}
		}
		parent.items = seasons;
		Season from = parent.items[seasonIdx];
		Season to = parent.items[seasonIdx+1];
		final int oldEpisodeCount = from.getEpisodeCount();
		// With 10 episodes and startEpIndex 4, indices 3..9 are copied to slots 0..6 of the new
		// season.
		for (int i=startEpIndex-1, j=0; i<oldEpisodeCount; i++, j++)
		{
			to.setEpisode(from.getEpisode(i), j);
		}
		// Removes at the same index once per moved episode, because each removal shifts the rest
		// down; the example leaves 3 episodes.
		for (int i=startEpIndex-1; i<oldEpisodeCount; i++)
		{
			from.removeEpisodeAt(startEpIndex-1, false);
		}
		int newEpisodeCount = from.getEpisodeCount();
		// If every episode moved (startEpIndex 1), the source season is given a fresh episode
		// list.
		if (newEpisodeCount==0)
			from.initEpisodes();
		
		EpisodePanel.tabs(parent).add(EpisodePanel.resources().getString(strings[4])+" " + parent.items.length, new JPanel(new BorderLayout()));  //$NON-NLS-1$
		EpisodePanel.addButton(parent).setEnabled(EpisodePanel.isEditable(parent));
		fireTableDataChanged();
		modified = true;
	}
	
    public void setRating(int rating)
    {
   		AppLog.rootLog.debug(strings[23]+rating);
    	// Passes the value to the current season's insertEpisode and then repaints every row.
    	parent.items[parent.currentIndex].insertEpisode(rating);
    	fireTableDataChanged();
    	modified = true;
    }
    
    public void deleteRow(int row)
    {
    	AppLog.rootLog.debug(strings[9]+row);
    	// Removes the row's episode from the current season and repaints the table.
    	parent.items[parent.currentIndex].removeEpisodeAt(row,true);
    	fireTableDataChanged();
    	modified = true;
    }
    
    public void toggleState(int season)
    {
    	AppLog.rootLog.debug(strings[12]+season);
    	Season series = parent.items[parent.currentIndex];
	    // Toggles the current season's year: a matching value clears it to -1, any other value
	    // replaces it. The value -1 is the one getValueAt's ordinal column treats as absent.
	    if (series.getYear() == season)
	    	series.setYear(-1);
	    else
	    	series.setYear(season);
    	fireTableDataChanged();
    	modified = true;
    }
   
    @Override
    public int getColumnCount() 
	{
		// Fixed at 36 columns, indices 0 to 35, matching the switches in getValueAt and
		// setValueAt.
		return 36;
	}

	@Override
	public String getColumnHeader(int index) 
	{
		// Headers appear only when the resource flag under strings[0] is true, which is the
		// default; otherwise the header is null.
		return EpisodePanel.resources().getBoolean(strings[0],true) ? getColumnName(index) : null;
	}

	@Override
	public int getColumnType(int columnIndex) 
	{
		// Indices outside 0..35 fall through to -1.
		switch (columnIndex)
		{
			case 0: 	return 0;
			case 1: 	return 255;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:		return 128;
			case 12:		return 128;
			case 13:		return 128;
			case 14:		return 128;
			case 15:		return 128;
			case 16:		return 128;
			case 17:		return 128;
			case 18:		return 128;
			case 19:		return 128;
			case 20:		return 255;
			case 21:		return 128;
			case 22:		return 128;
			case 23:		return 128;
			case 24:		return 128;
			case 25:		return 255;
			case 26:		return 75;
			case 27:		return 12;
			case 28:		return 32;
			case 29:		return 5;
			case 30:		return 5;
			case 31:		return 9;
			case 32:		return 255;
			case 33:		return 255;
			case 34:		return 255;
			case 35:		return 255;
		}
		return -1;
	}

	@Override
	public String getColumnName(int columnIndex)
	{
		// Each column's name is the resource stored under strings[10] plus the index, defaulting
		// to empty.
		return EpisodePanel.resources().getString(strings[10] + columnIndex, ""); //$NON-NLS-1$
	}
	
	public EpisodeObject getEpisode(int row)
	{
		AppLog.rootLog.debug(strings[14]+row+""); //$NON-NLS-1$
		return parent.items[parent.currentIndex].getEpisode(row); 
	}
	
	@Override
	public int getRowCount() 
	{
		 // Zero rows when there are no seasons; otherwise the current season's episode count.
		 return (parent.items==null || parent.items.length==0) ? 0 : parent.items[parent.currentIndex].getEpisodeCount();
	}
	
	@Override
	public Object getValueAt(int row, int column) 
	{
		String s = ""; //$NON-NLS-1$
		try {
			EpisodeObject episode = parent.items[parent.currentIndex].getEpisode(row);
			switch (column)
			{
				case 0:
					int eno = episode.getEpisodeNumber();
					final int xNo = parent.items[parent.currentIndex].getYear();
					String pfx = ""; //$NON-NLS-1$
					// With a year set, episodes up to it get prefix strings[2]; later ones are
					// counted from the year with strings[3]. For example, with year 10, episode 13
					// shows as 3 and episode 7 as 7.
					if (xNo!=-1) {pfx = strings[2]; if (eno>xNo) {eno -= xNo; pfx = strings[3];}}
					s = pfx +EpisodePanel.resources().formatMessage(strings[16],new Object[]{new Integer(eno)});
					break;
				case 1:
					s = episode.getTitle();
					break;
				case 2:
					s = episode.getActor1();
					break;
				case 3:
					s = episode.getActor2();
					break;
				case 4:
					s = episode.getActor3();
					break;
				case 5:
					s = episode.getActor4();
					break;
				case 6:
					s = episode.getActor5();
					break;
				case 7:
					s = episode.getActor6();
					break;
				case 8:
					s = episode.getActor7();
					break;
				case 9:
					s = episode.getActor8();
					break;
				case 10:
					s = episode.getActor9();
					break;
				case 11:
					s = episode.getActor10();
					break;
				case 12:
					s = episode.getProducer();
					break;
				case 13:
					s = episode.getDirector();
					break;
				case 14:
					s = episode.getWriter();
					break;
				case 15:
					s = episode.getScreenwriter();
					break;
				case 16:
					s = episode.getPhotographer();
					break;
				case 17:
					s = episode.getComposer();
					break;
				case 18:
					s = episode.getEditor();
					break;
				case 19:
					s = episode.getAuthor();
					break;
				case 20:
					s = episode.getBook();
					break;
				case 21:
					s = episode.getArtist();
					break;
				case 22:
					s = episode.getConductor();
					break;
				case 23:
					s = episode.getOrchestra();
					break;
				case 24:
					s = episode.getSoloist();
					break;
				case 25:
					s = episode.getWork();
					break;
				case 26:
					s = episode.getSongwriter();
					break;
				 case 27: 
					s = episode.getRunningTimeStr();
					break;
				case 28:
					s = episode.getMyRating();
					break;
				case 29:
					s = episode.getFavoriteStr();
					break;
				case 30:
					s = episode.getPlaylistStr();
					break;
				case 31: 
					s = episode.getPlayedCountStr();
					break;
				case 32: 
					s = episode.getMyComments();
					break;
				case 33: 
					s = episode.getMediaURLStr();
					break;	
				case 34: 
					s = episode.getUser1();
					break;	
				case 35: 
					s = episode.getUser2();
					break;	
			}
		}
		catch (Exception e) 
		{ 
			AppLog.rootLog.debug(e, e);
		}
		return s;
	}
	
	@Override
	public boolean isCellEditable(int row, int column) 
	{
		// Column 33 stays editable even when the panel is read-only; column 0, the ordinal, never
		// is.
		if (column==33) return true;
		if (!EpisodePanel.isEditable(parent)) return false;
		if (column==0) return false;
		return true;
	}
	
	public boolean isModified() {return modified;}
	public void setModified(boolean b)
	{
		modified = b;
	}

	public void selectEpisode(int i)
	{
		// The index is stored before the null check, so it changes even when no seasons are
		// loaded.
		parent.currentIndex = i;
		if (parent.items == null) return;
		Season episode = parent.items[parent.currentIndex];
		EpisodePanel.textField(parent).setText(episode.getTitle());
		EpisodePanel.durationSpinner(parent).setValue(new Duration(episode.getRunningTime2()));
		EpisodePanel.indexSpinner(parent).setValue(new Integer(episode.getIndex()));
		EpisodePanel.discSpinner(parent).setValue(new Integer(episode.getDiscNumber()));
		EpisodePanel.addButton(parent).setEnabled(EpisodePanel.isEditable(parent));
		EpisodePanel.removeButton(parent).setEnabled(EpisodePanel.isEditable(parent));
		// With one season or none, the add button stays disabled whatever the editability.
		if (parent.items.length<=1) EpisodePanel.addButton(parent).setEnabled(false);
	}
	
	public void loadVideo(VideoObject object)
	{
		// A null object gets a single empty season and returns before modified is cleared, so the
		// flag keeps its earlier value.
		if (object==null) 
		{ 
			parent.items = new Season[]{new Season()}; 
			parent.currentIndex = 0; 
			return; 
		}
		long key = object.getRowKey();
		AppLog.rootLog.debug(strings[19]+key+""); //$NON-NLS-1$
		modified = false;
		// A row key of -1 or a zero episode count also leaves a single empty season.
		if (key==-1)
		{ 
			parent.items = new Season[]{new Season()}; 
			parent.currentIndex = 0; 
			return;
		}
		
		SqlHelper database = (SqlHelper)AppContext.getDatabase();
		final int count = database.countEpisodes(key);
		AppLog.rootLog.debug(strings[6]+count+strings[20]+key); 
		if (count==0) 
		{ 
			parent.items = new Season[]{new Season()}; 
			parent.currentIndex = 0; 
			return;
		}
		Duration duration = new Duration();
		parent.items = new Season[count];
		for (int i=0; i<parent.items.length; i++)
		{
			parent.items[i] = new Season();
			parent.items[i].setShowId(key); 
			parent.items[i].load(database,i+1);
			// Tabs are added only from the second season on; the first season uses a tab not added
			// here.
			if (i>0)
				EpisodePanel.tabs(parent).add(EpisodePanel.resources().getString(strings[4])+" " + (i+1), new JPanel(new BorderLayout()));  //$NON-NLS-1$
			// Sums each season's running time; seasons of 1200 and 1800 yield 3000, stored on the
			// object only when the total is non-zero.
			duration.addSeconds(parent.items[i].getRunningTime2());
		}
		final int minutes = duration.totalSeconds();  
		if (minutes!=0)
			object.setRunningTime(minutes);
		parent.currentIndex = 0;
		fireTableDataChanged();
	}
	
	public void fillRow(EpisodeObject object, int row)
	{
		// A null object clears the row: every column from 1 to 35 gets an empty string except 28
		// to 30, which get the strings[17], strings[5] and strings[11] values. Each write goes
		// through setValueAt, so only changed cells raise modified, and column 0 is never written.
		if (object==null)
		{
			setValueAt("", row, 1); //$NON-NLS-1$
			setValueAt("", row, 2);			//$NON-NLS-1$
			setValueAt("", row, 3);			 //$NON-NLS-1$
			setValueAt("", row, 4);			 //$NON-NLS-1$
			setValueAt("", row, 5);			 //$NON-NLS-1$
			setValueAt("", row, 6);			 //$NON-NLS-1$
			setValueAt("", row, 7);			 //$NON-NLS-1$
			setValueAt("", row, 8);			 //$NON-NLS-1$
			setValueAt("", row, 9);			 //$NON-NLS-1$
			setValueAt("", row, 10);			 //$NON-NLS-1$
			setValueAt("", row, 11);			 //$NON-NLS-1$
			setValueAt("", row, 12);				 //$NON-NLS-1$
			setValueAt("", row, 13);					 //$NON-NLS-1$
			setValueAt("", row, 14);				 //$NON-NLS-1$
			setValueAt("", row, 15);				 //$NON-NLS-1$
			setValueAt("", row, 16);				 //$NON-NLS-1$
			setValueAt("", row, 17);				 //$NON-NLS-1$
			setValueAt("", row, 18);				 //$NON-NLS-1$
			setValueAt("", row, 19);				 //$NON-NLS-1$
			setValueAt("", row, 20);				 //$NON-NLS-1$
			setValueAt("", row, 21);				 //$NON-NLS-1$
			setValueAt("", row, 22);					 //$NON-NLS-1$
			setValueAt("", row, 23);				 //$NON-NLS-1$
			setValueAt("", row, 24);				 //$NON-NLS-1$
			setValueAt("", row, 25);				 //$NON-NLS-1$
			setValueAt("", row, 26);				 //$NON-NLS-1$
			setValueAt("", row, 27);					 //$NON-NLS-1$
			setValueAt(strings[17], row, 28);
			setValueAt(strings[5], row, 29);
			setValueAt(strings[11], row, 30);
			setValueAt("", row, 31);				 //$NON-NLS-1$
			setValueAt("", row, 32);				 //$NON-NLS-1$
			setValueAt("", row, 33);				 //$NON-NLS-1$
			setValueAt("", row, 34);				 //$NON-NLS-1$
			setValueAt("", row, 35);				 //$NON-NLS-1$
			return;
		}
		
		setValueAt(object.getTitle(), row, 1);
		setValueAt(object.getActor1(), row, 2);
		setValueAt(object.getActor2(), row, 3);
		setValueAt(object.getActor3(), row, 4);
		setValueAt(object.getActor4(), row, 5);
		setValueAt(object.getActor5(), row, 6);
		setValueAt(object.getActor6(), row, 7);
		setValueAt(object.getActor7(), row, 8);
		setValueAt(object.getActor8(), row, 9);
		setValueAt(object.getActor9(), row, 10);
		setValueAt(object.getActor10(), row, 11);
		setValueAt(object.getProducer(), row, 12);
		setValueAt(object.getDirector(), row, 13);
		setValueAt(object.getWriter(), row, 14);
		setValueAt(object.getScreenwriter(), row, 15);
		setValueAt(object.getPhotographer(), row, 16);
		setValueAt(object.getComposer(), row, 17);
		setValueAt(object.getEditor(), row, 18);
		setValueAt(object.getAuthor(), row, 19);
		setValueAt(object.getBook(), row, 20);
		setValueAt(object.getArtist(), row, 21);
		setValueAt(object.getConductor(), row, 22);
		setValueAt(object.getOrchestra(), row, 23);
		setValueAt(object.getSoloist(), row, 24);
		setValueAt(object.getWork(), row, 25);
		setValueAt(object.getSongwriter(), row, 26);
		setValueAt(object.getRunningTimeStr(), row, 27); 
		setValueAt(object.getMyRating(), row, 28); 
		setValueAt(object.getFavoriteStr(), row, 29); 
		setValueAt(object.getPlaylistStr(), row, 30); 
		setValueAt(object.getPlayedCountStr(), row, 31);
		setValueAt(object.getMyComments(), row, 32);
		setValueAt(object.getMediaURLStr(), row, 33);
		setValueAt(object.getUser1(), row, 34);
		setValueAt(object.getUser2(), row, 35);
	}
	
	@Override
	public void setValueAt(Object arg0, int row, int column) 
	{
		String s;
		AppLog.rootLog.debug(strings[15]+arg0+""+row+""+column+""); //$NON-NLS-1$ //$NON-NLS-2$
		// The ordinal column is skipped before any lookup.
		if (column==0) return; // can't set ordinal
		try {
		EpisodeObject episode = parent.items[parent.currentIndex].getEpisode(row); 
		switch (column)
		{
			// Each case compares the current value with the new one and returns early when they
			// are equal, so the flag is raised only by real changes. A changed value must be a
			// String for the cast.
			case 1:
				s = episode.getTitle();
				if (s.equals(arg0)) return;
				modified = true;
				episode.setTitle((String)arg0);
				break;
			case 2:
				s = episode.getActor1();
				if (s.equals(arg0)) return;
				modified = true;
				episode.setActor1((String)arg0);
				break;
			case 3:
				s = episode.getActor2();
				if (s.equals(arg0)) return;
				modified = true;
				episode.setActor2((String)arg0);
				break;
			case 4:
				s = episode.getActor3();
				if (s.equals(arg0)) return;
				modified = true;
				episode.setActor3((String)arg0);
				break;
			case 5:
				s = episode.getActor4();
				if (s.equals(arg0)) return;
				modified = true;
				episode.setActor4((String)arg0);
				break;
			case 6:
				s = episode.getActor5();
				if (s.equals(arg0)) return;
				modified = true;
				episode.setActor5((String)arg0);
				break;
			case 7:
				s = episode.getActor6();
				if (s.equals(arg0)) return;
				modified = true;
				episode.setActor6((String)arg0);
				break;
			case 8:
				s = episode.getActor7();
				if (s.equals(arg0)) return;
				modified = true;
				episode.setActor7((String)arg0);
				break;
			case 9:
				s = episode.getActor8();
				if (s.equals(arg0)) return;
				modified = true;
				episode.setActor8((String)arg0);
				break;
			case 10:
				s = episode.getActor9();
				if (s.equals(arg0)) return;
				modified = true;
				episode.setActor9((String)arg0);
				break;
			case 11:
				s = episode.getActor10();
				if (s.equals(arg0)) return;
				modified = true;
				episode.setActor10((String)arg0);
				break;
			case 12:
				s = episode.getProducer();
				if (s.equals(arg0)) return;
				modified = true;
				episode.setProducer((String)arg0);
				break;
			case 13:
				s = episode.getDirector();
				if (s.equals(arg0)) return;
				modified = true;
				episode.setDirector((String)arg0);
				break;
			case 14:
				s = episode.getWriter();
				if (s.equals(arg0)) return;
				modified = true;
				episode.setWriter((String)arg0);
				break;
			case 15:
				s = episode.getScreenwriter();
				if (s.equals(arg0)) return;
				modified = true;
				episode.setScreenwriter((String)arg0);
				break;
			case 16:
				s = episode.getPhotographer();
				if (s.equals(arg0)) return;
				modified = true;
				episode.setPhotographer((String)arg0);
				break;
			case 17:
				s = episode.getComposer();
				if (s.equals(arg0)) return;
				modified = true;
				episode.setComposer((String)arg0);
				break;
			case 18:
				s = episode.getEditor();
				if (s.equals(arg0)) return;
				modified = true;
				episode.setEditor((String)arg0);
				break;
			case 19:
				s = episode.getAuthor();
				if (s.equals(arg0)) return;
				modified = true;
				episode.setAuthor((String)arg0);
				break;
			case 20:
				s = episode.getBook();
				if (s.equals(arg0)) return;
				modified = true;
				episode.setBook((String)arg0);
				break;
			case 21:
				s = episode.getArtist();
				if (s.equals(arg0)) return;
				modified = true;
				episode.setArtist((String)arg0);
				break;
			case 22:
				s = episode.getConductor();
				if (s.equals(arg0)) return;
				modified = true;
				episode.setConductor((String)arg0);
				break;
			case 23:
				s = episode.getOrchestra();
				if (s.equals(arg0)) return;
				modified = true;
				episode.setOrchestra((String)arg0);
				break;
			case 24:
				s = episode.getSoloist();
				if (s.equals(arg0)) return;
				modified = true;
				episode.setSoloist((String)arg0);
				break;
			case 25:
				s = episode.getWork();
				if (s.equals(arg0)) return;
				modified = true;
				episode.setWork((String)arg0);
				break;
			case 26:
				s = episode.getSongwriter();
				if (s.equals(arg0)) return;
				modified = true;
				episode.setSongwriter((String)arg0);
				break;
			case 27:
				s = episode.getRunningTimeStr();
				if (s.equals(arg0)) return;
				modified = true;
				episode.setRunningTime((String)arg0);
				break;
			case 28:
				s = episode.getMyRating();
				if (s.equals(arg0)) return;
				modified = true;
				episode.setMyRating((String)arg0);
				break;
			case 29:
				s = episode.getFavoriteStr();
				if (s.equals(arg0)) return;
				modified = true;
				episode.setFavorite((String)arg0);
				break;
			case 30:
				s = episode.getPlaylistStr();
				if (s.equals(arg0)) return;
				modified = true;
				episode.setPlaylist((String)arg0);
				break;
			case 31:
				s = episode.getPlayedCountStr();
				if (s.equals(arg0)) return;
				modified = true;
				episode.setPlayedCount((String)arg0);
				break;
			case 32:
				s = episode.getMyComments();
				if (s.equals(arg0)) return;
				modified = true;
				episode.setMyComments((String)arg0);
				break;
			case 33:
				s = episode.getMediaURLStr();
				if (s.equals(arg0)) return;
				modified = true;
				episode.setMediaURL((String)arg0);
				break;
			case 34:
				s = episode.getUser1();
				if (s.equals(arg0)) return;
				modified = true;
				episode.setUser1((String)arg0);
				break;
			case 35:
				s = episode.getUser2();
				if (s.equals(arg0)) return;
				modified = true;
				episode.setUser2((String)arg0);
				break;	
			default:
				s = ""; //$NON-NLS-1$
				if (s.equals(arg0)) return;
				modified = true;
				break;
		}
		}
		catch (ArrayIndexOutOfBoundsException e) 
		{
			AppLog.rootLog.debug(e,e);
			AppLog.rootLog.debug(strings[1]+row+strings[22]+column);
		}
	}
	
  
}
