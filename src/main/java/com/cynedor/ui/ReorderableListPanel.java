/*
 * Shows string values in a FileList next to a column of up/down buttons, plus mark/unmark buttons
 * when extras are requested. Two parallel Vectors share indexes: values holds the raw strings and
 * items holds the ValueItem wrappers the list displays. Every move, rename, duplicate and removal
 * edits both at the same index and then reloads the list from items. List selection changes run
 * through valueChanged, which refreshes the buttons and forwards the event to weakly held
 * listeners. Double-clicks toggle an item's mark, and marked state is read from how the raw value
 * ends.
 */
package com.cynedor.ui;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

/**
 *  Panel in which items can be reordered with up and down buttons.
 */
public class ReorderableListPanel
    extends JComponent
    implements ActionListener, ListSelectionListener, MouseListener
    {

    // DECLARATIONS
    protected static Settings           resources;
    /**
     * Built in buildUI from the items Vector; most public methods dereference it, so they need
     * buildUI to have run first.
     */
    protected FileList                  itemList;
    protected JScrollPane               scrollPane;
	/**
	 * Holds WeakReferences to registered listeners and stays null until buildUI creates it.
	 */
	private Vector                      listeners;
    /**
     * Kept index-for-index with values; a ValueItem's state is 1 for marked and 0 for unmarked.
     */
    protected Vector                    items;
    protected Vector                    values;
	/**
	 * markButton and unmarkButton are only created when withExtras is true and stay null
	 * otherwise.
	 */
	protected ActionButton              upButton, downButton, markButton, unmarkButton;
    protected boolean                   withExtras;
    /**
     * updateButtons lets an item move up only when its index is greater than this, and move down
     * only when its index is at least this.
     */
    protected int                       dividerIndex;
    /**
     * Set to true by buildUI; while true, a double-click that unmarks an item also moves it to the
     * end of the list.
     */
    protected boolean                   initialized;
    /**
     * Labels, resource keys and mark suffixes used throughout, filled once by the static
     * initializer below.
     */
    private static final String[]       STRINGS;




   /**
    *  Decodes the string table used by this class.
    */
    static
        {
        // Room for 22 entries; each decoded chunk takes the next slot in order.
        String[] decoded = new String[22];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = 13;
        int position = -1;
        int key = 46;
        boolean isSecondPart = false;

        while ( true )
            {
            // position starts at -1, so this first increment lands on 0; later it steps over the
            // length character read at the end of the previous chunk.
            ++position;
            char[] chars = encoded.substring( position, position + chunkLength ).toCharArray();
            int charIndex = 0;

            do
                {
                int mask;
                switch ( charIndex % 7 )
                    {
                    case 0:  mask = 78; break;
                    case 1:  mask = 59; break;
                    case 2:  mask = 10; break;
                    case 3:  mask = 95; break;
                    case 4:  mask = 17; break;
                    case 5:  mask = 85; break;
                    default: mask = 15; break;
                    }
                // Each character is XORed with the current key combined with a mask that cycles
                // through seven constants by its position within the chunk.
                chars[charIndex] = (char)( chars[charIndex] ^ ( key ^ mask ));
                ++charIndex;
                }
            while ( charIndex < chars.length );

            decoded[count++] = new String( chars ).intern();

            // After a chunk, the character that follows it gives the length of the next chunk, and
            // the loop continues from there.
            if (( position += chunkLength ) < encodedLength )
                {
                chunkLength = encoded.charAt( position );
                continue;
                }

            // Decoding stops once the second encoded part is used up.
            if ( isSecondPart )
                break;

            // Switches to the second encoded part, which has its own starting chunk length and
            // key.
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = 12;
            position = -1;
            key = 86;
            isSecondPart = true;
            }

        STRINGS = decoded;
        }




   /**
    *  Constructor using a list of values.
    */
   public ReorderableListPanel( String title, Vector values )
       {
       // Delegates with extras off, so only the up and down buttons are built.
       this( title, values, false );
       }




   /**
    *  Constructor using a list of values.
    */
   public ReorderableListPanel( String title, Vector values, boolean withExtras )
       {
       this.withExtras = withExtras;
       // Keeps the caller's Vector itself, so later moves and marks change the caller's contents
       // too.
       this.values = values;
       items = new Vector( values.size());

       for ( int n = 0 ; n < values.size() ; ++n )
            {
            // Each element must be a String, or this cast throws ClassCastException.
            String value = (String)values.elementAt( n );
            String itemValue = value.indexOf( "" ) == -1 ? value : value.substring( 0, value.indexOf( "" ));
            // An item starts marked (state 1) only when its raw value ends with STRINGS[2].
            items.addElement( new ValueItem( itemValue, value.endsWith( STRINGS[2] ) ? 1 : 0 ));
            }

       // Runs after items is filled because buildUI hands items to the FileList.
       this.buildUI( title );
       }




   /**
    *  Constructor reading the values from the resources.
    */
   public ReorderableListPanel( String title, String keyStem )
       {
       // Delegates with extras off.
       this( title, keyStem, false );
       }




   /**
    *  Constructor reading the values from the resources.
    */
   public ReorderableListPanel( String title, String keyStem, boolean withExtras )
       {
       this.withExtras = withExtras;
       // resources is static, so this assignment is shared by every instance.
       this.resources = Settings.getInstance();
       this.items = new Vector();
       this.values = new Vector();

       // Reads keyStem0, keyStem1 and so on until the first missing key, so a gap ends the list;
       // for example, with stem0 and stem1 present and stem2 absent, two items load.
       for ( int n = 0 ; ; ++n )
            {
            String value = resources.getString( keyStem + n, null );

            if ( value == null )
                break;

            values.addElement( value );
            String itemValue = value.indexOf( "" ) == -1 ? value : value.substring( 0, value.indexOf( "" ));
            // Values read from resources count as marked when they end with STRINGS[5].
            items.addElement( new ValueItem( itemValue, value.endsWith( STRINGS[5] ) ? 1 : 0 ));
            }

       this.buildUI( title );
       }




   /**
    *  Creates the user interface.
    */
   public void buildUI( String title )
       {
       // Fetched again here because the Vector-based constructor never sets resources.
       resources = Settings.getInstance();
       initialized = true;
		listeners = new Vector();
        setLayout( new FlowLayout( FlowLayout.LEFT ));

        // The title doubles as a resource key and is its own fallback when no entry exists.
        if ( StringUtil.isBlank( title ) == false )
            setBorder( new TitledBorder( resources.getString( title, title )));

        // Set up the list.
        itemList = new FileList( items );
        // Single selection means getSelectedIndex is the only selected row, which the up/down
        // logic relies on.
        itemList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        itemList.setVisibleRowCount( 5 );
        itemList.addListSelectionListener( this );
        // Receives the double-clicks handled in mouseClicked; setMouseEnabled adds or removes this
        // same listener.
        itemList.addMouseListener( this );

        // Two fixed entries with states 0 and 1 are handed to the FileList; how it shows them is
        // up to FileList.
        Vector leadingItems = new Vector( 2 );
        leadingItems.addElement( new ValueItem( resources.getString( STRINGS[20] ), 0 ));
        leadingItems.addElement( new ValueItem( resources.getString( STRINGS[18] ), 1 ));
        itemList.setLeadingItems( leadingItems );

        Vector trailingItems = new Vector( 2 );
        trailingItems.addElement( new ValueItem( resources.getString( STRINGS[15] ), 0 ));
        trailingItems.addElement( new ValueItem( resources.getString( STRINGS[12] ), 1 ));
        itemList.setTrailingItems( trailingItems );

        scrollPane = new JScrollPane( itemList );
        add( scrollPane );

        // Set up the buttons to control which items get marked or reordered.
        Box buttonColumn = new Box( BoxLayout.Y_AXIS );

        upButton = new ActionButton( resources.getString( STRINGS[7] ), resources.getString( STRINGS[21] ));
			upButton.setTooltipKey( STRINGS[4], STRINGS[14] );
        upButton.setMargin( new Insets( 0, 0, 0, 2 ));
        // Starts disabled; updateButtons turns it on once a suitable row is selected.
        upButton.setEnabled( false );
        upButton.addActionListener( this );
        buttonColumn.add( upButton );

        downButton = new ActionButton( resources.getString( STRINGS[13] ), resources.getString( STRINGS[0] ));
			downButton.setTooltipKey( STRINGS[17], STRINGS[8] );
        downButton.setMargin( new Insets( 0, 0, 0, 2 ));
        downButton.setEnabled( false );
        downButton.addActionListener( this );
        buttonColumn.add( downButton );

        // Without extras the mark buttons are never built, so setEnabled checks withExtras before
        // touching them.
        if ( withExtras )
            {
            buttonColumn.add( Box.createVerticalStrut( 10 ));

            markButton = new ActionButton( resources.getString( STRINGS[11] ));
				markButton.setTooltipKey( STRINGS[6], STRINGS[8] );
            markButton.setMargin( new Insets( 0, 0, 0, 2 ));
            markButton.addActionListener( this );
            buttonColumn.add( markButton );

            unmarkButton = new ActionButton( resources.getString( STRINGS[16] ));
				unmarkButton.setTooltipKey( STRINGS[1], STRINGS[8] );
            unmarkButton.setMargin( new Insets( 0, 0, 0, 2 ));
            unmarkButton.addActionListener( this );
            buttonColumn.add( unmarkButton );
            }

        add( buttonColumn );
        }




  	  /**
  	   *  Adds or removes the mouse listener of the list.
  	   */
  	 public void setMouseEnabled( boolean isEnabled )
  		 {
  		 if ( isEnabled )
  			 {
  			 itemList.addMouseListener( this );
  			 }
  		 else
  			 {
  			 itemList.removeMouseListener( this );
  			 }
  		 }




   /**
    *  Sets the initialization status of the class.
    */
   public void setInitialized( boolean isInitialized )
       {
       initialized = isInitialized;
       }




   /**
    *  Sets the index of the first item that can be reordered.
    */
   public void setDividerIndex( int index )
       {
       dividerIndex = index;
       }




   /**
    *  Sets the leading items of the list.
    */
   public void setLeadingItems( Vector ahead )
       {
       // Overrides the leading entries buildUI installed.
       itemList.setLeadingItems( ahead );
       }




   /**
    *  Sets the trailing items of the list.
    */
   public void setTrailingItems( Vector trailing )
       {
       itemList.setTrailingItems( trailing );
       }




   /**
    *  Passes an index and a value on to the list.
    */
   public void setSelectionRange( int start, int end )
       {
       // markAll uses this to pass a row index and a 0 or 1 state, despite the parameter names.
       itemList.setItemState( start, end );
       }




   /**
    *  Adds a listener for the list.
    */
   public void addSelectionListener( ListSelectionListener listener )
		{
		// Only the weak reference is stored, so a listener the caller no longer holds elsewhere
		// can be collected; cleared entries are skipped when events are sent.
		listeners.addElement( new WeakReference( listener ));
		}




  /**
   *  Calculates and returns the number of items in the list.
   */
  public int getItemCount()
      {
      // Counts rows in the list's model rather than in items.
      return itemList.getModel().getSize();
      }




   /**
    *  Counts the values that are marked.
    */
   public int countMarkedItems()
       {
       // Counts raw values ending with STRINGS[2]; for example, three values with two ending in it
       // give 2.
       int itemCount = 0;

       for ( int n = 0 ; n < values.size() ; ++n )
            {
            if ((( String)values.elementAt( n )).endsWith( STRINGS[2] ))
                ++itemCount;
            }

       return itemCount;
       }




   /**
    *  Access to the selected index.
    */
   public int getSelectedIndex()
       {
       return itemList.getSelectedIndex();
       }




  /**
   *  Sets the selected index.
   */
  public void setSelectedIndex( int index )
      {
      itemList.setSelectedIndex( index );
      }




  /**
   *  Sets the height of the list.
   */
  public void setVisibleRowCount( int rows )
      {
      itemList.setVisibleRowCount( rows );
      }




   /**
    *  Accesses the list of values.
    */
   public Vector getValues()
       {
       // Returns the live Vector, so the caller sees later reorders, and changes the caller makes
       // affect the panel.
       return values;
       }




   /**
    *  Sets the tooltip for the component.
    */
   public void setToolTipText( String tip )
	   {
	   // The tooltip goes to the inner list, not to this component.
	   itemList.setToolTipText( tip );
       }




   /**
    *  Accesses whether the component is enabled.
    */
   public boolean isEnabled()
       {
       // Enabled state mirrors the inner list, which mouseClicked checks before acting.
       return itemList.isEnabled();
       }




   /**
    *  Sets whether the component is enabled.
    */
   public void setEnabled( boolean isEnabled )
       {
       // Disabling turns off every button; enabling recomputes up/down from the selection, so they
       // stay off if no row is selected.
       if ( isEnabled == false )
			{
			upButton.setEnabled( false );
			downButton.setEnabled( false );

			if ( withExtras )
				{
				markButton.setEnabled( false );
				unmarkButton.setEnabled( false );
				}
            }
        else
			{
			updateButtons();

			if ( withExtras )
				{
				markButton.setEnabled( true );
				unmarkButton.setEnabled( true );
				}
			}

        itemList.setEnabled( isEnabled );
        // The scroll bars follow the list so the panel looks uniformly disabled.
        scrollPane.getVerticalScrollBar().setEnabled( isEnabled );
        scrollPane.getHorizontalScrollBar().setEnabled( isEnabled );
        }




   /**
    *  Updates the buttons when a different item is selected.
    */
   public void valueChanged( ListSelectionEvent e )
       {
       // Buttons are refreshed before listeners are told, so listeners see the current button
       // state.
       updateButtons();

       if ( listeners == null )
           return;

       // Rebuilt with this panel as source, so listeners see the panel rather than the inner list.
       ListSelectionEvent event = new ListSelectionEvent( this, e.getFirstIndex(), e.getLastIndex(), e.getValueIsAdjusting() );

       for ( int n = 0 ; n < listeners.size() ; ++n )
           {
           // A null here means the listener was collected, and it is skipped.
           ListSelectionListener listener = (ListSelectionListener)((WeakReference)listeners.elementAt( n )).get();

           if ( listener != null )
              listener.valueChanged( event );
           }
       }




   /**
    *  Sets the state of the buttons.
    */
   private void updateButtons()
       {
       // With no rows, neither direction is possible.
       if ( getItemCount() == 0 )
           {
           upButton.setEnabled( false );
           downButton.setEnabled( false );
           }
       else
           {
           int current = itemList.getSelectedIndex();
           boolean oldUpState = upButton.isEnabled();
           boolean oldDownState = downButton.isEnabled();
           boolean newUpState = current > dividerIndex ? true : false;
           // For example, with dividerIndex 0 and 4 items, row 0 can only go down, row 3 only up;
           // with dividerIndex 2, row 1 can go neither way and row 2 only down.
           boolean newDownState = current >= dividerIndex && current + 1 < items.size() ? true : false;

           // No selection disables both, whatever dividerIndex is.
           if ( current == -1 )
               newUpState = newDownState = false;

           // setEnabled is called only when the state actually changes.
           if ( oldUpState != newUpState )
               upButton.setEnabled( newUpState );

           if ( oldDownState != newDownState )
               downButton.setEnabled( newDownState );
           }
       }




   /**
    *  Shifts the selected list element UP or DOWN, and updates the internal values.
    */
   public void actionPerformed( ActionEvent e )
       {
       Component source = (Component)e.getSource();

       if ( source == upButton )
           {
           int current = itemList.getSelectedIndex();
           // The target index is in range because the up button is only enabled when the row is
           // above dividerIndex.
           shiftItem( current, current - 1 );
           }
       else if ( source == downButton )
           {
           int current = itemList.getSelectedIndex();
           shiftItem( current, current + 1 );
           }
       else if ( source == markButton )
			markAll( true );
       else if ( source == unmarkButton )
           markAll( false );
       }




   /**
    * Moves the item and keeps it selected, which is what the up and down buttons need.
    */
   public void shiftItem( int oldIndex, int newIndex )
	   {
	   moveItem( oldIndex, newIndex, true );
	   }




   /**
    *  Moves an item to a new location in the list.  This is used for both Shifting items and
    *  ordering them when they're double-clicked.
    */
   public void moveItem( int oldIndex, int newIndex, boolean shouldSelectAfterMove )
	   {
	   Object item = items.elementAt( oldIndex );
	   // newIndex counts positions after the removal; for example, [A,B,C] with moveItem(0,2)
	   // becomes [B,C] and then [B,C,A].
	   items.removeElementAt( oldIndex );
	   items.insertElementAt( item, newIndex );
	   // values gets the same remove and insert, keeping both Vectors index-aligned.
	   Object value = values.elementAt( oldIndex );
	   values.removeElementAt( oldIndex );
	   values.insertElementAt( value, newIndex );
	   // Reloads the list from items so the display follows the new order.
	   itemList.setListData( items );
	   if ( shouldSelectAfterMove )
		   {
		   itemList.setSelectedIndex( newIndex );
		   itemList.ensureIndexIsVisible( newIndex );
		   }
	   else
		   {
		    // The selection stays on the old position, which now holds the next item; in the
		    // example above, B ends up selected.
		    itemList.setSelectedIndex( oldIndex );
		    itemList.ensureIndexIsVisible( oldIndex );
		   }
	   }




   /**
    *  Duplicates an item using a new value.
    */
   public void duplicateItem( int i, String newValue )
       {
       // The copy is appended at the end with the original's state but new display text.
       ValueItem item = (ValueItem)items.elementAt( i );
       items.addElement( new ValueItem( newValue, item.getIndex()));
       String itemValue = (String)values.elementAt( i );
       // The new raw value joins newValue with the trailing part of the original raw value, built
       // the same way as in renameItem.
       itemValue = itemValue.indexOf( "" ) == -1 ? newValue : newValue + itemValue.substring( itemValue.indexOf( "" ));
       values.addElement( itemValue );
       itemList.setListData( items );
       // Selection moves to the first row, which refreshes the buttons through valueChanged.
       itemList.setSelectedIndex( 0 );
       }




   /**
    *  Removes an item.
    */
   public void removeItem( int i )
       {
       Object removed = items.elementAt( i );
       // Both Vectors lose the same index so they stay aligned.
       items.removeElementAt( i );

       Object removedValue = values.elementAt( i );
       values.removeElementAt( i );
       itemList.setListData( items );
       itemList.setSelectedIndex( 0 );
       }




   /**
    *  Renames an item.
    */
   public void renameItem( int i, String newValue )
       {
       ValueItem item = (ValueItem)items.elementAt( i );
       // The ValueItem is changed in place before the list is reloaded.
       item.setValue( newValue );
       items.set( i, item );
       String itemValue = (String)values.elementAt( i );
	   itemValue = itemValue.indexOf( "" ) == -1 ? newValue : newValue + itemValue.substring( itemValue.indexOf( "" ));
       // Only the leading part of the raw value changes; the trailing part after the separator is
       // kept.
       values.set( i, itemValue );
       itemList.setListData( items );
       itemList.setSelectedIndex( 0 );
       }




   /**
    *  Marks or unmarks all of the items in the list, then restores the selection.
    *  If no item was selected, the first item gets selected.
    */
   public void markAll( boolean isMarked )
       {
       // Marking appends STRINGS[9] and unmarking appends STRINGS[3] after each value's last
       // separator.
       String mark = isMarked ? STRINGS[9] : STRINGS[3];
       int indexToReselect = getSelectedIndex();

       // With nothing selected, the first row is selected afterwards.
       if ( indexToReselect == -1 )
           indexToReselect = 0;

       // Cleared while values change, so no selection events fire midway through the loop.
       itemList.clearSelection();

       for ( int n = 0 ; n < values.size() ; ++n )
           {
			String itemValue = (String)values.elementAt( n );
			itemValue = itemValue.substring( 0, itemValue.lastIndexOf( "" )) + "" + mark;
			values.setElementAt( itemValue, n );
			// Updates the FileList's state for row n to 1 or 0 to match the new suffix.
			setSelectionRange( n, isMarked ? 1 : 0 );
           }

       itemList.setSelectedIndex( indexToReselect );
	   Rectangle visibleCells = itemList.getCellBounds( itemList.getFirstVisibleIndex(),
					                              itemList.getLastVisibleIndex());
	   // Only the visible cells are repainted, and only when bounds are available.
	   if ( visibleCells != null ) itemList.repaint( visibleCells );
       }




  /**
   *  Nothing happens on mousePressed or mouseReleased.
   */
  public void mousePressed( MouseEvent event ){}
  /**
   * These empty handlers exist only to satisfy MouseListener.
   */
  public void mouseReleased( MouseEvent event ){}
  public void mouseEntered( MouseEvent event ){}
  public void mouseExited( MouseEvent event ){}




  /**
   *  Responds to a double-click on the list by marking an item (if it is unmarked) or unmarking
   *  an item (if it is marked).  If the initialized flag is set, an item that gets unmarked is
   *  moved to the bottom of the list.
   */
  public void mouseClicked( MouseEvent event )
	  {
	  // A disabled panel ignores clicks, so nothing toggles while it is greyed out.
	  if ( isEnabled() == false )
		  return;

	  if ( event.getClickCount() == 2 )
		  {
		  // Returns -1 when no cell is under the pointer, and such clicks are dropped.
		  int index = itemList.locationToIndex( event.getPoint());

		  if ( index == -1 )
			  return;

		  String newValue = (String)values.elementAt( index );

		  // Marked values lose a fixed number of trailing characters and gain STRINGS[19]; the
		  // row's state becomes 0.
		  if ( newValue.endsWith( STRINGS[2] ))
			  {
			  newValue = newValue.substring( 0, newValue.length() - 5 ) + "" + STRINGS[19];
			  itemList.setItemState( index, 0 );
			  values.setElementAt( newValue, index );
			  // The unmarked item goes to the last index without being selected, so the selection
			  // stays on this row, which now shows the next item.
			  if ( initialized )
				  moveItem( index, itemList.getModel().getSize() - 1, false );
			  }
		  else
			  {
			  // Unmarked values lose a fixed number of trailing characters and gain STRINGS[10];
			  // the row's state becomes 1.
			  newValue = newValue.substring( 0, newValue.length() - 6 ) + "" + STRINGS[10];
			  itemList.setItemState( index, 1 );
			  values.setElementAt( newValue, index );
			  }

		   // A synthetic event refreshes the buttons and notifies listeners, since toggling a mark
		   // changes no selection.
		   valueChanged( new ListSelectionEvent( this, index, index, false ));

		   // Repaints just the clicked row; after a move, that row shows a different item.
		   itemList.repaint( itemList.getCellBounds( index, index ));
		   }
	  }

    }  // end of com.cynedor.ui.ReorderableListPanel
