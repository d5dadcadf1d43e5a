package com.cynedor.albums.ui;

import com.cynedor.ui2.AppContext;
import com.cynedor.ui.SelectableTableModel;
import com.cynedor.util.AppLog;
import com.cynedor.util.Duration;

import java.awt.BorderLayout;

import javax.swing.JPanel;

class TrackTableModel extends SelectableTableModel {
	private static final String strings[];
	public TrackTableModel( TrackEditorPanel owner ) {
		this.owner = owner;
		owner.currentIndex = 0;
	}
	// ---- split action methods ---
   /**
    * Insert a new page after the current one and select its tab.
    */
   public void addTab() {
   	AppLog.rootLog.debug( strings[22] );

      Album[] newTabs = new Album[this.owner.tabs.length + 1];
      int src = 0;
      int dest = 0;
      for ( ; src <= owner.currentIndex; src++ ) {
        newTabs[dest++] = this.owner.tabs[src];
      }
      // now add this one
      newTabs[dest] = new Album();
      newTabs[dest].setSourceId( this.owner.tabs[0].getSourceId() );
      newTabs[dest].setSequence( this.owner.tabs.length + 1 );
      dest++;
      for ( ; src < this.owner.tabs.length; src++ ) {
        newTabs[dest++] = this.owner.tabs[src];
      }
      owner.tabs = newTabs;
      TrackEditorPanel.getTabPane( owner ).add( TrackEditorPanel.getConfig().getString( strings[12] ) + " "+this.owner.tabs.length, new JPanel( new BorderLayout() ) );
      TrackEditorPanel.getTabPane( owner ).setSelectedIndex( TrackEditorPanel.getTabOffset( owner ) + owner.currentIndex + 1 );
      dirty = true;
   }
   /**
    * Remove the tab at the given index
    * @param index
    */
   public void removeTab( int index ) {
   	AppLog.rootLog.debug( strings[23] + index );

      TrackEditorPanel.getTabPane( this.owner ).removeTabAt( index + TrackEditorPanel.getTabOffset( this.owner ) );
      Album[] newTabs = new Album[this.owner.tabs.length - 1];
      for ( int i = 0; i < index; i++ ) {
        newTabs[i] = this.owner.tabs[i];
      }
      for ( int i = index; i < newTabs.length; i++ ) {
        newTabs[i] = this.owner.tabs[i+1];
      }
      this.owner.tabs = newTabs;
      // renumber the tabs after the removed one
      for ( int i = index; i < newTabs.length; i++ ) {
        TrackEditorPanel.getTabPane( this.owner ).setTitleAt( i + TrackEditorPanel.getTabOffset( this.owner ), TrackEditorPanel.getConfig().getString( strings[13] ) + (i + 1) );
      }
      this.owner.currentIndex = 0;
      TrackEditorPanel.getTabPane( this.owner ).setSelectedIndex( TrackEditorPanel.getTabOffset( this.owner ) );
   	setCurrentPage( 0 );
      dirty = true;
   }
   /**
    * Split a page in two.
    * The tracks from the given row on move to a new page
    * inserted right after the split page.
    * @param page
    * @param row 1-based row at which the new page starts
    */
   public void splitTrack( int page, int row ) {
      AppLog.rootLog.debug( strings[1] + page + strings[8] + row );
      long sourceId = this.owner.tabs[0].getSourceId();

      // create a new array, one tab longer
      Album[] newTabs = new Album[this.owner.tabs.length + 1];
      // copy pages, src and dest
      // when we hit the split page, we skip an extra spot
      for ( int sr = 0, de = 0; de < newTabs.length; ) {
        try {
          newTabs[de] = this.owner.tabs[sr];
          newTabs[de].setSequence( de + 1 );
          if ( de == page ) {
            newTabs[++de] = new Album();
            newTabs[de].setSourceId( sourceId );
            newTabs[de].setSequence( de + 1 );
          }
        } catch ( ArrayIndexOutOfBoundsException ex ) {
        	throw ex;
        }
        de++;
        sr++;
      }
      this.owner.tabs = newTabs;
      Album oa = this.owner.tabs[page];
      Album ona = this.owner.tabs[page+1];
      int ct = oa.trackSize();
      for ( int iori = row-1, idest = 0; iori < ct; iori++, idest++ ) {
        ona.setTrack( oa.getTrack( iori ), idest );
      }
      // then remove tracks from the source
      for ( int iori = row-1; iori < ct; iori++ ) {
        oa.removeTrack( row-1, false );
      }
      // a source page left empty gets fresh tracks
      try {
      	if ( oa.trackSize() == 0 ) {
            oa.createTracks();
      	}
      } catch ( ArrayIndexOutOfBoundsException ex ) {
        throw ex;
      }
      // add a tab for the new page
      TrackEditorPanel.getTabPane( owner ).add( TrackEditorPanel.getConfig().getString( strings[13] ) + " " + this.owner.tabs.length, new JPanel( new BorderLayout() ) );
      TrackEditorPanel.getRemoveButton( this.owner ).setEnabled( TrackEditorPanel.isEditable( this.owner ) );
      fireTableDataChanged();
      dirty = true;
   }

   public void removeTrack(int index) {
   	AppLog.rootLog.debug( strings[7] + index);

      this.owner.tabs[this.owner.currentIndex].addNewTrack( index );
      fireTableDataChanged();
      dirty = true;
   }
   public void markTrack(int index) {
   	AppLog.rootLog.debug( strings[0] + index);

      this.owner.tabs[this.owner.currentIndex].removeTrack( index, true );
      fireTableDataChanged();
      dirty = true;
   }
   /**
    * Toggle the start of a track
    * @param iRow
    */
   public void setTrackStart( int iRow ) {
        AppLog.rootLog.debug( strings[3] + iRow);

        Album album = this.owner.tabs[this.owner.currentIndex];
        try {
          if ( album.getYear() == iRow ) {
            album.setYear( -1 );
          } else {
            album.setYear( iRow );
          }
        } catch ( ArrayIndexOutOfBoundsException ex ) {
          throw ex;
        }
        fireTableDataChanged();
        dirty = true;
   }

   /**
    * Return the number of columns
    */
   @Override
   public int getColumnCount() {
     return 20;
   }
   /**
    * Return the value kept for the given column, -1 for an unknown column
    */
   @Override
   public int getColumnType( int iRow ) {
     try {
       switch ( iRow ) {
         case 0:
           // ===== non editable
           return 0;
         case 1:
           // ===== title
           return 255;
         case 2:
           // artist
           return 128;
         case 3:
           // composer
           return 128;
         case 4:
           // conductor
           return 128;
         case 5:
           // orchestra
           return 128;
         case 6:
           // soloist
           return 128;
         case 7:
           // work
           return 255;
         case 8:
           // songwriter
           return 75;
         case 9:
           // running time
           return 32;
         case 10:
           // rating
           return 32;
         case 11:
           // favorite
           return 5;
         case 12:
           // playlist
           return 5;
         case 13:
           // bonus track
           return 5;
         case 14:
           // played count
           return 9;
         case 15:
           // tempo
           return 9;
         case 16:
           // comments
           return 255;
         case 17:
           // media_url
           return 255;
         case 18:
           // user 1
           return 255;
         case 19:
           // user 2
           return 255;
       }
     } catch ( ArrayIndexOutOfBoundsException ex ) {
       throw ex;
     }
     return -1;
   }
   /**
    * Column name from the configuration, keyed by column index.
    */
   @Override
   public String getColumnName( int iRow ) {
     return TrackEditorPanel.getConfig().getString( strings[2] + iRow, "" );
   }
   /**
    * Get column headers.  Allow the UI to decide whether header should be drawn
    * @param iRow
    * @return the column name, or null when no headers are shown
    */
   @Override
   public String getColumnHeader( int iRow ) {
     try {
       if ( !TrackEditorPanel.getConfig().getBoolean( strings[18], true ) ) {
         return null;
       }
     } catch ( ArrayIndexOutOfBoundsException ex ) {
       throw ex;
     }
     return getColumnName( iRow );
   }
   /**
    * Get a track of the current page by row
    * @param iRow
    * @return the track
    */
   public TrackObject getTrack(int iRow) {
     AppLog.rootLog.debug( strings[5] + iRow + "");

     return this.owner.tabs[this.owner.currentIndex].getTrack(iRow);
   }
   /**
    * Row count in current page
    */
   @Override
   public int getRowCount() {
     try {
       if ( this.owner.tabs == null || this.owner.tabs.length == 0 ) {
         return 0;
       }
     } catch ( ArrayIndexOutOfBoundsException ex ) {
       throw ex;
     }
     return this.owner.tabs[this.owner.currentIndex].trackSize();
   }
   /**
    * Get a value in a vertical line.  The value retrieved will be display in the table.
    * Assumed value exists
    * Returned formatted value
    */
   @Override
   public Object getValueAt(int rowIndex, int colIndex) {
   	String s2 = "";
   	try {
   		TrackObject tobj = this.owner.tabs[this.owner.currentIndex].getTrack(rowIndex);
	      switch ( colIndex ) {
	        // get value from the tracks
	        case 0:
	          // track number
	          int trackNum = tobj.getTrackNumber();
	          int year = this.owner.tabs[this.owner.currentIndex].getYear();

	          String prefix = "";
	          if ( year != -1 ) {
	            prefix = strings[17];
	            if ( trackNum > year ) {
	              trackNum -= year;
	              prefix = strings[15];
	            }
					}
	        	s2 = prefix + TrackEditorPanel.getConfig().formatMessage(strings[6],new Object[] {new Integer(trackNum)});
	        	break;
	        case 1:
	          // title
	        	s2 = tobj.getTitle();
	        	break;
	        case 2:
	          // artist
	        	s2 = tobj.getArtist();
	        	break;
	        case 3:
	          // composer
	        	s2 = tobj.getComposer();
	        	break;
	        case 4:
	          // conductor
	        	s2 = tobj.getConductor();
	        	break;
	        case 5:
	          // orchestra
	        	s2 = tobj.getOrchestra();
	        	break;
	        case 6:
	          // soloist
	        	s2 = tobj.getSoloist();
	        	break;
	        case 7:
	          // work
	        	s2 = tobj.getWork();
	        	break;
	        case 8:
	          // songwriter
	        	s2 = tobj.getSongwriter();
	        	break;
	        case 9:
	          // running time
	        	s2 = tobj.getRunningTimeStr();
	        	break;
	        case 10:
	          // rating
	        	s2 = tobj.getMyRating();
	        	break;
	        case 11:
	          // favorite
	        	s2 = tobj.getFavoriteStr();
	        	break;
	        case 12:
	          // playlist
	        	s2 = tobj.getPlaylistStr();
	        	break;
	        case 13:
	          // bonus track
	        	s2 = tobj.getBonusTrackStr();
	        	break;
	        case 14:
	          // played count
	        	s2 = tobj.getPlayedCountStr();
	        	break;
	        case 15:
	          // tempo
	        	s2 = tobj.getBPMStr();
	        	break;
	        case 16:
	          // comments
	        	s2 = tobj.getMyComments();
	        	break;
	        case 17:
	          // media url
	        	s2 = tobj.getMediaURLStr();
	        	break;
	        case 18:
	          // user1
	        	s2 = tobj.getUser1();
	        	break;
	        case 19:
	          // user2
	        	s2 = tobj.getUser2();
	        	break;
	      }
   	} catch (Exception ex) {
   		AppLog.rootLog.debug( ex, ex );
   	}
   	return s2;
   }
   @Override
   public boolean isCellEditable(int rowIndex, int colIndex) {
     try {
       // the media url column is always editable
       if ( colIndex == 17 ) {
         return true;
       }
     } catch ( ArrayIndexOutOfBoundsException ex ) {
       throw ex;
     }
     try {
       // nothing else is editable unless the panel allows editing
       if (! TrackEditorPanel.isEditable( this.owner ) ) {
       	return false;
       }
     } catch ( ArrayIndexOutOfBoundsException ex ) {
       throw ex;
     }
     try {
       if ( colIndex == 0 ) {
       	return false;
       }
			return true;
     } catch ( ArrayIndexOutOfBoundsException ex ) {
       throw ex;
     }
   }

   public boolean isDirty() {
   	return dirty;
   }
   public void setDirty( boolean newDirty ) {
   	dirty = newDirty;
   }
   public void setCurrentPage(int index) {
      this.owner.currentIndex = index;
   	if ( this.owner.tabs != null ) {
   		Album ao = this.owner.tabs[this.owner.currentIndex];

	      try {
	        TrackEditorPanel.getTitleField( this.owner ).setText( ao.getTitle() );
	        TrackEditorPanel.getRatingSpinner( this.owner ).setValue( new Duration( ao.getTotalTime() ) );
	        TrackEditorPanel.getTrackNumberSpinner( this.owner ).setValue( new Integer(ao.getTrackCount()) );
	        TrackEditorPanel.getDiscNumberSpinner( this.owner ).setValue( new Integer( ao.getSortOrder() ) );
	        TrackEditorPanel.getRemoveButton( this.owner ).setEnabled( TrackEditorPanel.isEditable( this.owner ) );
          TrackEditorPanel.getAddButton( this.owner ).setEnabled( TrackEditorPanel.isEditable( this.owner ) );
          if ( this.owner.tabs.length <= 1 ) {
	          TrackEditorPanel.getRemoveButton( this.owner ).setEnabled( false );
	        }
	      } catch ( ArrayIndexOutOfBoundsException ex ) {
	        throw ex;
	      }
   	}
   }
   /**
    * Load the given object
    * The values must come from object
    * @param ao
    */
   public void loadAlbum(AlbumObject ao) {
      Album resultAlbum;
      try {
        // if no album, then just do one tab
        if ( ao == null ) {
          resultAlbum = new Album();
          this.owner.tabs = new Album[] {resultAlbum};
          this.owner.currentIndex = 0;
          return;
        }
      } catch ( ArrayIndexOutOfBoundsException ex ) {
        throw ex;
      }
      long albumId = ao.getRowKey();
      try {
        AppLog.rootLog.debug( strings[11] + albumId + "");
      	dirty = false;
        if ( albumId == -1 ) {
          resultAlbum = new Album();
          this.owner.tabs = new Album[] {resultAlbum};
          this.owner.currentIndex = 0;
          return;
        }
      } catch ( ArrayIndexOutOfBoundsException ex ) {
        throw ex;
      }
      // otherwise, we have an actual id to work with
      // first of all, look up how many pages are stored for the album
      DbSession dbSession = (DbSession) AppContext.getDatabase();
      int count = dbSession.countTracks( albumId );
      try {
        AppLog.rootLog.debug( strings[10] + count + strings[21] + albumId );

        if ( count == 0 ) {
          resultAlbum = new Album();
          this.owner.tabs = new Album[] {resultAlbum};
          this.owner.currentIndex = 0;
          return;
        }
      } catch ( ArrayIndexOutOfBoundsException ex ) {
        throw ex;
      }
      Duration runningTime = new Duration();
      // one page per stored sequence
      this.owner.tabs = new Album[ count ];
      // create all the albums by sequence number
      for ( int index=0; index < count; index++ ) {
        try {
          this.owner.tabs[index] = new Album();
          this.owner.tabs[index].setSourceId( albumId );
          this.owner.tabs[index].load( dbSession, index + 1 );
          if ( index > 0 ) {
          	TrackEditorPanel.getTabPane( this.owner ).add( TrackEditorPanel.getConfig().getString( strings[13] ) + " " + ( index + 1 ), new JPanel( new BorderLayout() ) );
          }
        } catch ( ArrayIndexOutOfBoundsException ex ) {
          throw ex;
        }
        runningTime.addSeconds( this.owner.tabs[index].getTotalTime() );
      }
      // set the running time
      ao.setRunningTime( runningTime.totalSeconds() );
      // then set the model cursor
      this.owner.currentIndex = 0;
      fireTableDataChanged();
   }
   /**
    * Set all the currently editable rows
    */
   public void setRowValues(TrackObject track, int rowIndex) {
      try {
          if (track == null) {
              setValueAt("", rowIndex, 1);   // title
              setValueAt("", rowIndex, 2);   // artist
              setValueAt("", rowIndex, 3);   // composer
              setValueAt("", rowIndex, 4);   // conductor
              setValueAt("", rowIndex, 5);   // orchestra
              setValueAt("", rowIndex, 6);   // soloist
              setValueAt("", rowIndex, 7);   // work
              setValueAt("", rowIndex, 8);   // songwriter
              setValueAt("", rowIndex, 9);   // running time
              setValueAt(strings[4],rowIndex, 10);  // rating
              setValueAt(strings[19],rowIndex, 11);  // favorite
              setValueAt(strings[16], rowIndex, 12);  // playlist
              setValueAt(strings[16], rowIndex, 13);  // bonus track
              setValueAt("", rowIndex, 14);  // played count
              setValueAt("", rowIndex, 15);  // tempo
              setValueAt("", rowIndex, 16);  // comments
              setValueAt("", rowIndex, 17);  // mediaurl
              setValueAt("", rowIndex, 18);  // user1
              setValueAt("", rowIndex, 19);  // user2

              return;
          }
      } catch ( ArrayIndexOutOfBoundsException ex ) {
        throw ex;
      }

      setValueAt(track.getTitle(), rowIndex, 1);   // title
      setValueAt(track.getArtist(),rowIndex, 2);   // artist
      setValueAt(track.getComposer(),rowIndex, 3); // composer
      setValueAt(track.getConductor(), rowIndex, 4);   // conductor
      setValueAt(track.getOrchestra(), rowIndex, 5);   // orchestra
      setValueAt(track.getSoloist(), rowIndex, 6);   // soloist
      setValueAt(track.getWork(), rowIndex, 7);   // work
      setValueAt(track.getSongwriter(), rowIndex, 8);   // songwriter
      setValueAt(track.getRunningTimeStr(), rowIndex, 9);   // running time
      setValueAt(track.getMyRating(),rowIndex, 10);  // rating
      setValueAt(track.getFavoriteStr(),rowIndex, 11);  // favorite
      setValueAt(track.getPlaylistStr(), rowIndex, 12);  // playlist
      setValueAt(track.getBonusTrackStr(), rowIndex, 13);  // bonus track
      setValueAt(track.getPlayedCountStr(), rowIndex, 14);  // played count
      setValueAt(track.getBPMStr(), rowIndex, 15);  // tempo
      setValueAt(track.getMyComments(), rowIndex, 16);  // comments
      setValueAt(track.getMediaURLStr(), rowIndex, 17);  // mediaurl
      setValueAt(track.getUser1(), rowIndex, 18);  // user1
      setValueAt(track.getUser2(), rowIndex, 19);  // user2
   }
	/**
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 *
	 * Track number cannot be edited
	 */
	@Override
	public void setValueAt(Object aValue, int row, int column) {
		AppLog.rootLog.debug( strings[9] + aValue + "" + row + "" + column + "");

		// first column cannot be edited
		if ( column == 0 ) {
			return;
		}
		String value = "";
		try {
			TrackObject tobj = this.owner.tabs[this.owner.currentIndex].getTrack(row);
			switch (column) {
			// track number is disabled for editting
			case 1:
				// title
				value = tobj.getTitle();
				break;
			case 2:
				// artist
				value = tobj.getArtist();
				break;
			case 3:
				// composer
				value = tobj.getComposer();
				break;
			case 4:
				// conductor
				value = tobj.getConductor();
				break;
			case 5:
				// orchestra
				value = tobj.getOrchestra();
				break;
			case 6:
				// soloist
				value = tobj.getSoloist();
				break;
			case 7:
				// work
				value = tobj.getWork();
				break;
			case 8:
				// songwriter
				value = tobj.getSongwriter();
				break;
			case 9:
				// running time
				value = tobj.getRunningTimeStr();
				break;
			case 10:
				// rating
				value = tobj.getMyRating();
				break;
			case 11:
				// favorite
				value = tobj.getFavoriteStr();
				break;
			case 12:
				// playlist
				value = tobj.getPlaylistStr();
				break;
			case 13:
				// bonus track
				value = tobj.getBonusTrackStr();
				break;
			case 14:
				// played count
				value = tobj.getPlayedCountStr();
				break;
			case 15:
				// bpm
				value = tobj.getBPMStr();
				break;
			case 16:
				// comments
				value = tobj.getMyComments();
				break;
			case 17:
				// media url
				value = tobj.getMediaURLStr();
				break;
			case 18:
				// user 1
				value = tobj.getUser1();
				break;
			case 19:
				// user 2
				value = tobj.getUser2();
				break;
			}
			// nothing to do if the text is unchanged
			if ( value.equals( aValue ) ) {
				return;
			}
			// otherwise, the text is different so we set it
			// keep track of whether we are editting
			dirty = true;

			switch ( column ) {
				case 1:
					// title
					tobj.setTitle( (String)aValue);
					break;
				case 2:
					// artist
					tobj.setArtist( (String)aValue);
					break;
				case 3:
					// composer
					tobj.setComposer( (String)aValue);
					break;
				case 4:
					// conductor
					tobj.setConductor( (String)aValue);
					break;
				case 5:
					// orchestra
					tobj.setOrchestra( (String)aValue);
					break;
				case 6:
					// soloist
					tobj.setSoloist( (String)aValue);
					break;
				case 7:
					// work
					tobj.setWork( (String)aValue);
					break;
				case 8:
					// songwriter
					tobj.setSongwriter( (String)aValue);
					break;
				case 9:
					// running time
					tobj.setRunningTime( (String)aValue);
					break;
				case 10:
					// rating
					tobj.setMyRating( (String)aValue);
					break;
				case 11:
					// favorite
					tobj.setFavorite( (String)aValue);
					break;
				case 12:
					// playlist
					tobj.setPlaylist( (String)aValue);
					break;
				case 13:
					// bonus track
					tobj.setBonusTrack( (String)aValue);
					break;
				case 14:
					// played count
					tobj.setPlayedCount( (String)aValue);
					break;
				case 15:
					// bpm
					tobj.setBPM( (String)aValue);
					break;
				case 16:
					// comments
					tobj.setMyComments( (String)aValue);
					break;
				case 17:
					// media url
					tobj.setMediaURL( (String)aValue);
					break;
				case 18:
					// user 1
					tobj.setUser1( (String)aValue);
					break;
				case 19:
					// user 2
					tobj.setUser2( (String)aValue);
					break;
			}
		} catch ( ArrayIndexOutOfBoundsException ex ) {
			// no model found
			AppLog.rootLog.debug( ex, ex );
			AppLog.rootLog.debug( strings[14] + row + strings[20] + column );
		}
   }
	final TrackEditorPanel owner;
	private boolean dirty = false;
static {
	// decode the string table: two encoded parts, each a run of length-prefixed chunks
	String[] decoded = new String[24];
	int count = 0;
	String encoded = "";
	int encodedLength = "".length();
	char chunkLength = '\u0007';
	int pos = -1;
	int key = 23;
	boolean secondPart = false;
	while ( true ) {
		pos++;
		String chunk = encoded.substring( pos, pos + chunkLength );
		char[] ca = chunk.toCharArray();
		int i = 0;
		do {
			int mask;
			switch ( i % 7 ) {
				case 0:
					mask = 68;
					break;
				case 1:
					mask = 89;
					break;
				case 2:
					mask = 91;
					break;
				case 3:
					mask = 37;
					break;
				case 4:
					mask = 113;
					break;
				case 5:
					mask = 123;
					break;
				default:
					mask = 107;
					break;
			}
			ca[i] = (char) ( ca[i] ^ ( key ^ mask ) );
			i++;
		} while ( i < ca.length );
		decoded[count++] = new String( ca ).intern();
		pos += chunkLength;
		if ( pos < encodedLength ) {
			chunkLength = encoded.charAt( pos );
			continue;
		}
		if ( secondPart ) {
			break;
		}
		// switch to the second encoded part
		secondPart = true;
		encoded = "";
		encodedLength = "".length();
		chunkLength = '\t';
		pos = -1;
		key = 102;
	}
	strings = decoded;
}
}
