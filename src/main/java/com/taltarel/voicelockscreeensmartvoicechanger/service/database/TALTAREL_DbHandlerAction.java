package com.taltarel.voicelockscreeensmartvoicechanger.service.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjContainer;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectAction;
import com.taltarel.voicelockscreeensmartvoicechanger.util.TALTAREL_CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Database handler class handles all actions related to the database
 */

public class TALTAREL_DbHandlerAction extends SQLiteOpenHelper
{
	Context context;

	/**
	 * Constructor
	 * @param context Context
	 */
	public TALTAREL_DbHandlerAction(Context context)
	{
		// A separate database file with one table, at version 1. A higher version makes onUpgrade
		// drop action_table, losing all actions.
		super(context, "Actions.db", null, 1);
		this.context = context;
	}

	/**
	 * Quotes a value as an SQL string literal
	 * @param value Value to be quoted
	 * @return Returns the escaped and quoted value
	 */
	private static String quote(String value)
	{
		// Escapes quotes and wraps the value in quotes, e.g. a'b becomes 'a''b'. A null argument
		// becomes the text null.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	/**
	 * Creating Actions Table
	 */
	@Override
    public void onCreate(SQLiteDatabase db) 
	{
		// Only Exception is caught, and it is logged at debug level without the exception itself.
		try
		{
			String CREATE_ACTION_TABLE = "CREATE TABLE action_table(_id INTEGER PRIMARY KEY,command TEXT,commands TEXT,what TEXT,whats TEXT)";
			db.execSQL(CREATE_ACTION_TABLE);
		}
		catch (Exception ex)
		{
			Log.d("TALTAREL_DbHandlerAction", "cannot create table");
		}
	}

	/**
	 * Upgrading database
	 */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS action_table");
 
        // Create tables again
        onCreate(db);
    }
 
    /**
     * Adding new action
     * @param obj Action object
     */
    public void addAction(TALTAREL_ObjectAction obj) 
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();        
        values.put("command", obj.getCommand());
        values.put("commands", obj.getCommandS());
        values.put("what", obj.getWhat());
        values.put("whats", obj.getWhatS());        
        db.insert("action_table", null, values);
        db.close(); // Closing database connection
    }
 
    /**
     * Initialize action from cursor
     * @param cursor Source cursor
     * @return Returns action initialized from the current cursor
     */
    private TALTAREL_ObjectAction actionFromCursor(Cursor cursor)
    {
    	TALTAREL_ObjectAction action = null;
    	
    	try
    	{
	    	// Columns are read by index, so every query must return _id, command, commands, what
	    	// and whats in that order. SELECT * works because the table is created in that order.
	    	// Any read or parse error yields null.
	    	int id = Integer.parseInt(cursor.getString(0));
	    	String command = cursor.getString(1);
	    	String commandS = cursor.getString(2);
	    	String what = cursor.getString(3);
	    	String whatS = cursor.getString(4);
	    	action = new TALTAREL_ObjectAction(id, command, commandS, what, whatS);
    	}
    	catch (Throwable ex)
    	{
    		Log.w("TALTAREL_DbHandlerAction", "Cannot retrieve action from cursor", ex);
    	}
    	
    	return action;
    }
    
    /**
     * Query database for action
     * @param selection Which action
     * @return Returns found action or null
     */
    private TALTAREL_ObjectAction queryAction(String selection)
    {
    	// The holder lets the anonymous iterator pass the row out of the callback.
    	final TALTAREL_ObjContainer<TALTAREL_ObjectAction> objContainer = new TALTAREL_ObjContainer<>(null);
    	SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = new String[] 
        						{
        							"_id", "command", "commands",
        							"what", "whats"
        						};
        try
        {
	        Cursor cursor = db.query("action_table", columns,
	        		selection, null, null, null, null);
	        TALTAREL_CommonUtils.iterateOnceCursor(cursor, new TALTAREL_CommonUtils.CursorIterator() {
				@Override
				public boolean iterate(Cursor cursor) {
                    objContainer.assign(actionFromCursor(cursor));
					return true;
				}
			});
        }
        catch (Exception ex)
        {
            // A failed query is reported as null, the same as no match.
            objContainer.assign(null);
        }

        db.close();
        // return action
        return objContainer.get();
    }
    
    /**
     * Get action item specified by id
     * @param id Which id
     * @return Returns found action or null
     */
    public TALTAREL_ObjectAction getAction(int id) 
    {
    	// id is an int, so it cannot change the SQL.
    	String selection = "_id=" + String.valueOf(id);
    	return queryAction(selection);
    }
    
    /**
     * Retrieve action based on command
     * @param command Which command
     * @return Returns first action object with this command
     */
    public TALTAREL_ObjectAction getAction(String command)
    {
    	// LIKE ignores ASCII case and treats % and _ in command as wildcards.
    	String selection = "command LIKE " + quote(command);
    	return queryAction(selection);
    }
    
    /**
     * Retrieve action based on command and what
     * @param command Which command
     * @param what Which what
     * @return Returns first action object with this command and what
     */
    public TALTAREL_ObjectAction getAction(String command, String what)
    {
    	String selection = "command LIKE " + quote(command) + " AND what LIKE " + quote(what);
    	return queryAction(selection);
    }
    
    /**
     * Get all actions sorted properly by relevances
     * @return List of found actions
     */
    public List<TALTAREL_ObjectAction> getAllActions()
    {
    	final List<TALTAREL_ObjectAction> actionList = new ArrayList<TALTAREL_ObjectAction>();
        // Longest commands first with ties broken alphabetically, then whats ordered the same way.
        // Example: "call home" (9 chars) comes before "call" (4).
        String selectQuery = "SELECT * FROM action_table ORDER BY LENGTH(commands) DESC, commands ASC, LENGTH(whats) DESC, whats ASC";
        SQLiteDatabase db = this.getReadableDatabase();
        // There is no try/catch here: an SQL error propagates to the caller before db.close()
        // runs.
        Cursor cursor = db.rawQuery(selectQuery, null);
        TALTAREL_CommonUtils.iterateCursor(cursor, new TALTAREL_CommonUtils.CursorIterator() {
			@Override
			public boolean iterate(Cursor cursor) {
                TALTAREL_ObjectAction action = actionFromCursor(cursor);
	            if (action != null)
	            {
	            	actionList.add(action);
	            }
				return true;
			}
		});

        db.close();
        // return action list
        return actionList;
    }
    
    /**
     * Delete all actions by command
     * @param command Which command
     */
    public void deleteAction(String command)
    {
    	SQLiteDatabase db = this.getWritableDatabase();
        // = is exact and case-sensitive, unlike the LIKE used by getAction.
        db.delete("action_table", "command=?", new String[] {command});
        db.close();
    }
    
    /**
     * Delete all actions by what
     * @param what Which what
     */
    public void deleteActionByWhat(String what)
    {
    	SQLiteDatabase db = this.getWritableDatabase();
        db.delete("action_table", "what=?", new String[] {what});
        db.close();
    }
    
    /**
     * Delete action by command and what
     * @param command Which command
     * @param what Which what
     */
    public void deleteAction(String command, String what)
    {
    	SQLiteDatabase db = this.getWritableDatabase();
        db.delete("action_table", "command=? AND what=?", new String[] {command, what});
        db.close();
    }
    
    /**
     * Delete all actions
     */
    public void deleteActions() 
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every action; onCreate then recreates the table empty.
        db.execSQL("DROP TABLE IF EXISTS action_table");
 
        // Create tables again
        onCreate(db);
        db.close();
    }
}
