/*
 * Cancellable task that reads result rows from the application database and puts them into the
 * owning ResultsWindow. computeResult builds a query from the table name and fragments of the
 * message table, runs it and reads the rows into a Vector. onFinished gets that Vector back
 * through getResult, gives it to the window's renderer, sets the four column titles, refreshes the
 * table model and selects the first row. An SQLException is logged and leaves the result null,
 * which onFinished treats as zero rows.
 */
package com.cynedor.ui2;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import com.cynedor.ui.MainWindow;
import com.cynedor.ui.SelectableTableModel;
import com.cynedor.util.AppLog;
import com.cynedor.util.CancellableTask;

class ResultLoader extends CancellableTask {

	final ResultsWindow owner;

	private static final String[] messages;

	// decodes the packed message table
	static {
		// Same decoding as in ClipboardButton: chars are XORed with key combined with mask[j mod
		// 7], and length chars separate the parts. The first pass starts with key 6 and part
		// length 6, and the second with key 73 and part length 4.
		int[] mask = {113, 73, 35, 2, 80, 67, 98};
		String[] decoded = new String[11];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int partLength = 6;
		int pos = -1;
		int key = 6;
		boolean secondPart = false;
		while(true){
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int j = 0;
			do{
				chars[j] = (char)(chars[j] ^ (key ^ mask[j % 7]));
				j++;
			}while(j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += partLength;
			if(pos < packedLength){
				partLength = packed.charAt(pos);
				continue;
			}
			if(secondPart) break;
			packed = "";
			packedLength = packed.length();
			partLength = 4;
			pos = -1;
			key = 73;
			secondPart = true;
		}
		messages = decoded;
	}

	ResultLoader(ResultsWindow owner){
		super();
		this.owner = owner;
	}
	
	// loads the rows shown in the result table
	public Object computeResult() {
        // Stays null when the query gives no result set or throws.
        Vector r = null;
        try{
            ReaderDatabase db = AppContext.getDatabase();
            Statement stmt = db.createStatement();
	        // The query joins table entries around the table name and the literal numbers 2 and 3.
	        String q =
		        messages[2] + db.getTableName() +
		        messages[4] + messages[0] +
		        messages[6] + 2 + messages[9] +
		        messages[3] +
		        messages[5] + 3 + "";
            ResultSet rs = db.executeQuery( stmt,q);
            if( rs != null ){
                r = db.readRows(rs,false);
		    }
            stmt.close();
        }catch( SQLException ex ){
            AppLog.rootLog.debug( ex, ex );
		}
		return r;
    }
	
	public void onFinished(){
        Vector urls = (Vector)getResult();
		// rowCount is reset before setRows so that a null result leaves it at 0. Because of this,
		// the first row is selected only when at least one row arrived.
		owner.rowCount = 0;
		owner.renderer.setRows(urls);
		if(urls != null)owner.rowCount = urls.size();
		owner.resultTable.setColumnTitle(0, MainWindow.settings.getString(messages[10]));
		owner.resultTable.setColumnTitle(1, MainWindow.settings.getString(messages[7]));
		owner.resultTable.setColumnTitle(2, MainWindow.settings.getString(messages[1]));
		owner.resultTable.setColumnTitle(3, MainWindow.settings.getString(messages[8]));
		owner.resultTable.allocateEditors();
		((SelectableTableModel)(owner.resultTable.getModel()) ).fireTableDataChanged();
		owner.showCount();
		owner.setActionState(false);
		owner.focusTable();
        if(owner.rowCount > 0) owner.resultTable.setRowSelectionInterval(0,0);
	}
}
