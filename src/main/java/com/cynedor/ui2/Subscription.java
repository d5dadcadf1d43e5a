package com.cynedor.ui2;

import com.cynedor.util.AppLog;
import com.cynedor.util.StringUtil;
import com.cynedor.lookup.Database;
import com.cynedor.lookup.DatabaseObject;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;

public class Subscription extends DatabaseObject
{
	private long recordId = -1, parentId = -1, itemId = -1;
	private String itemLabel, itemDescription = null;
	private String note = null;
	private int quantity = 0;
	private Date startDate = null, renewalDate = null, expiryDate = null;

	public long getRecordId()
	{
		return recordId;
	}

	public void setRecordId( long id)
	{
		recordId = id;
	}

	public long getParentId()
	{
		return parentId;
	}

	public void setParentId( long id)
	{
		parentId = id;
	}

	public long getItemId()
	{
		return itemId;
	}

	public void setItemId( long id)
	{
		itemId = id;
		itemLabel = "";
		if( itemId == -1) return;
		TitledItem item = (TitledItem)AppContext.getDatabase().getLookup(
			24).longToString( itemId);
		if( item != null)
		{
			itemLabel = item.getLabel();
			itemDescription = item.getLabel2();
		}
	}

	public void setItemByName( String name)
	{
		itemId = -1;
		itemLabel = "";
		if( StringUtil.isBlank( name)) return;
		itemId =
			AppContext.getDatabase().getLookup(
				24).getOrCreateId( name);
		TitledItem titledItem =
			(TitledItem)AppContext.getDatabase().getLookup( 24)
				.longToString( itemId);
		if( titledItem != null)
		{
			itemLabel = titledItem.getLabel();
			itemId = titledItem.getItemId();
			itemDescription = titledItem.getLabel2();
		}
	}

	public String getItemDescription()
	{
		return itemDescription;
	}

	public String getNote()
	{
		return note;
	}

	public void setNote( String val)
	{
		note = setValue( val, 255);
	}

	public void setQuantity( int val)
	{
		quantity = val;
	}

	public Date getStartDate()
	{
		return startDate;
	}

	public void setStartDate( Date d)
	{
		startDate = d;
	}

	public void setStartDateText( String d)
	{
		startDate = StringUtil.parseDate( d);
	}

	public void setRenewalDate( Date d)
	{
		renewalDate = d;
	}

	public Date getExpiryDate()
	{
		return expiryDate;
	}

	public void setExpiryDate( Date d)
	{
		expiryDate = d;
	}

	public void setExpiryDateText( String d)
	{
		expiryDate = StringUtil.parseDate( d);
	}

	public boolean isExpired()
	{
		Date d = new Date();
		return expiryDate != null && d.after( expiryDate);
	}

	public String getDisplayText()
	{
		if( parentId == -1) return "";
		String s = itemLabel;
		if( StringUtil.isBlank( s)) s =
			_prefs.getString( strings[10]);
		if( !StringUtil.isBlank( note))
		{
			s += strings[8];
			s += note;
		}
		return s;
	}

  public PreparedStatement insertStatement() throws SQLException
	{
		Database db = AppContext.getDatabase();
		String sql =
			strings[14] + ReaderDatabase.longToString( parentId) + strings[6] +
				ReaderDatabase.longToString( itemId) + strings[3] +
				ReaderDatabase.quoteForSql( note) + strings[3] +
				ReaderDatabase.longToString( quantity) + strings[3] +
				ReaderDatabase.formatDate( startDate) + strings[3] +
				ReaderDatabase.formatDate( expiryDate) + strings[3] +
				ReaderDatabase.formatDate( renewalDate) + "";
		AppLog.rootLog.debug( strings[7] + sql);
		ReaderDatabase.setSuppressed( true);
		return db.prepareStatement( sql);
	}

  public PreparedStatement updateStatement() throws SQLException
	{
		Database db = AppContext.getDatabase();
		String sql =
			strings[5] + ReaderDatabase.longToString( parentId)+
				strings[3] + strings[15] +
				strings[12] + ReaderDatabase.longToString( itemId) +
				strings[3] + strings[9] + strings[1] +
				ReaderDatabase.quoteForSql( note) + strings[3] +
				strings[4] + strings[1] + ReaderDatabase.longToString( quantity) +
				strings[3] + strings[13] + strings[1] +
				ReaderDatabase.formatDate( startDate) + strings[3] +
				strings[16] + strings[1] +
				ReaderDatabase.formatDate( expiryDate) + strings[3] +
				strings[11] + strings[1] +
				ReaderDatabase.formatDate( renewalDate) + strings[0] +
				strings[17] + strings[1] +
				ReaderDatabase.longToString( recordId) + "";
		AppLog.rootLog.debug( strings[2] + sql);
		ReaderDatabase.setSuppressed( true);
		return db.prepareStatement( sql);
	}

	private static final String [] strings;

	// decodes the string table from its two encoded parts
	static
	{
		String[] decoded = new String[18];
		int count = 0;
		String data = "";
		int length = ""
			.length();
		char size = '\b';
		int key = 111;
		boolean last = false;
		int pos = -1;
		while( true)
		{
			pos++;
			char[] text = data.substring( pos, pos + size).toCharArray();
			int k = 0;
			do
			{
				int mask;
				switch( k % 7)
				{
					case 0:
						mask = 71;
						break;
					case 1:
						mask = 113;
						break;
					case 2:
						mask = 116;
						break;
					case 3:
						mask = 109;
						break;
					case 4:
						mask = 11;
						break;
					case 5:
						mask = 109;
						break;
					default:
						mask = 70;
						break;
				}
				text[k] = (char)( text[k] ^ ( key ^ mask));
				k++;
			}
			while( k < text.length);
			decoded[count++] = new String( text).intern();
			if( ( pos += size) < length)
			{
				size = data.charAt( pos);
				continue;
			}
			if( last) break;
			last = true;
			data = "";
			length = "".length();
			size = '\u000b';
			pos = -1;
			key = 69;
		}
		strings = decoded;
	}
}
