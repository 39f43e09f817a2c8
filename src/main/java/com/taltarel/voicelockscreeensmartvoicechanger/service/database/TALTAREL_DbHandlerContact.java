/*
 * Stores contacts (name, number and a sentence kept in the key column) in a single SQLite table,
 * contacts_table, inside Contacts.db. Writers such as addContact and the delete methods open a
 * writable database for one call and close it afterwards. Readers go through either
 * getContactBySelection, which returns one row, or queryContacts, which returns every row in a
 * given order. Lookups by name or number build a LIKE clause with apostrophes doubled, while
 * deletes pass the value as a bound argument. Any version change drops and recreates the table, so
 * stored rows are lost.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.service.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjContainer;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectContact;
import com.taltarel.voicelockscreeensmartvoicechanger.util.TALTAREL_CommonUtils;

import java.util.ArrayList;

public class TALTAREL_DbHandlerContact extends SQLiteOpenHelper {
	Context context;
	public static final String DBNAME = "Contacts.db";  //nazwa bazy

	public TALTAREL_DbHandlerContact(Context context){
		// Version 1 is fixed here; raising it makes SQLiteOpenHelper call onUpgrade, which wipes
		// the table.
		super(context,DBNAME,null,1);
		this.context = context;
	}

	@Override //metoda wywoływana przy tworzeniu bazy
	public void onCreate(SQLiteDatabase database) {
		String CREATE_CONTACTS_TABLE ;
		try {
			// The key column receives the contact's sentence; getAllContactsByLength sorts on its
			// length.
			CREATE_CONTACTS_TABLE = "CREATE TABLE contacts_table(_id INTEGER PRIMARY KEY,name TEXT,number TEXT,key TEXT)";
			database.execSQL(CREATE_CONTACTS_TABLE);
		}
		catch(Exception e){
			// The error is only logged, and onCreate returns normally, so later reads and writes
			// meet a missing table and fail inside their own catch blocks.
			Log.d("TALTAREL_DbHandlerContact", "cannot create table");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		// Dropping before recreating discards every stored contact rather than migrating it.
		database.execSQL("DROP TABLE IF EXISTS contacts_table");
		onCreate(database);
	}

	public void addContact(TALTAREL_ObjectContact contact){
		SQLiteDatabase con = this.getWritableDatabase();  // open database connection
		ContentValues values = new ContentValues();
		values.put("name", contact.getName());
		values.put("number", contact.getNumber());
		values.put("key", contact.getSentence());
		// put values into the columns
		con.insert("contacts_table", null, values); // insert a new row into the database
		con.close(); // close the connection
	}

	public TALTAREL_ObjectContact getContact(int id){
		// For id 5 the selection becomes "_id=5", which getContactBySelection passes as the WHERE
		// clause.
		return getContactBySelection("_id="+String.valueOf(id));
	}

	public TALTAREL_ObjectContact getContactBySelection(String selection){
		// The holder lets the anonymous callback hand back its row; it stays null when no row
		// matches or the query throws.
		final TALTAREL_ObjContainer<TALTAREL_ObjectContact> objContainer = new TALTAREL_ObjContainer<TALTAREL_ObjectContact>(null);
		SQLiteDatabase database = this.getReadableDatabase();
		try {
			Cursor cursor = database.query("contacts_table",
					// the columns to return.
					new String[]{"_id",
							"name",
							"number",
							"key"},
					selection, null, null, null, null);
			// only one row
			TALTAREL_CommonUtils.iterateOnceCursor(cursor, new TALTAREL_CommonUtils.CursorIterator() {
				@Override
				public boolean iterate(Cursor cursor) {  //jeżeli kursor nie jest pusty w obiekcie contact
					objContainer.assign(TALTAREL_ObjectContact.getContactFromCursor(cursor));
					return true;  // only one contact
				}
			});
		} catch (Throwable t){
			// Query errors are logged and swallowed, so the caller just receives null.
			Log.e("TALTAREL_DbHandlerContact","Cannot read contact from database",t);
		}
		database.close();
		return objContainer.get();
	}

	/**
	 * For "12'3" the clause becomes number LIKE '12''3'; % and _ inside the value still act as
	 * wildcards, and a null argument turns into the text "null".
	 */
	public TALTAREL_ObjectContact getContactNo(String no){
		// apostrofy podwojone, aby wartość nie zmieniała zapytania SQL
		return getContactBySelection("number LIKE '" + String.valueOf(no).replace("'", "''") + "'");
	}

	/**
	 * For O'Brien the clause is name LIKE 'O''Brien'; without wildcards SQLite's LIKE behaves as
	 * equality that ignores ASCII case.
	 */
	public TALTAREL_ObjectContact getContact(String name){
		return getContactBySelection("name LIKE '" + String.valueOf(name).replace("'", "''") +"'");
	}

	public ArrayList<TALTAREL_ObjectContact> getAllContactsByLength(){
		// Longest sentence first; rows with a NULL key sort after all others in descending order.
		String sql = "SELECT * FROM contacts_table ORDER BY LENGTH(key) DESC";
		return queryContacts(sql);
	}

	public ArrayList<TALTAREL_ObjectContact> getAllContactsByName(){
		String sql = "SELECT * FROM contacts_table ORDER BY name";
		return queryContacts(sql);
	}

	/**
	 * Rows that getContactFromCursor turns into null are skipped, and if the query throws, the
	 * rows collected so far are returned.
	 */
	private ArrayList<TALTAREL_ObjectContact> queryContacts(String sql){
		final ArrayList<TALTAREL_ObjectContact> contacts = new ArrayList<TALTAREL_ObjectContact>();
		SQLiteDatabase database = this.getReadableDatabase();
		try {
			Cursor cursor = database.rawQuery(sql, null);
			TALTAREL_CommonUtils.iterateCursor(cursor, new TALTAREL_CommonUtils.CursorIterator() {
				@Override
				public boolean iterate(Cursor cursor) {
					TALTAREL_ObjectContact contact = TALTAREL_ObjectContact.getContactFromCursor(cursor);
					if (contact != null) {
						contacts.add(contact);
					}
					return true;
				}
			});
		} catch (Throwable t){
			Log.w("TALTAREL_DbHandlerContact", "Exception while getting contact",t);
		}
		database.close();
		return contacts;
	}

	/**
	 * Failures are logged rather than thrown, so callers cannot tell whether anything was deleted.
	 */
	private void deleteContactsWhere(String selection, String[] selectionArgs){
		try {
			SQLiteDatabase database = this.getWritableDatabase();
			database.delete("contacts_table", selection, selectionArgs);
			database.close();
		} catch ( Throwable th ){
			Log.w("TALTAREL_DbHandlerContact", "Cannot delete contact",th);
		}
	}

	public void deleteContact(String name) {
		// Unlike getContact(String), this is an exact, case-sensitive match with the name bound as
		// an argument, so no quoting is needed.
		deleteContactsWhere("name=?", new String[]{name});
	}

	public void deleteContactNo(String no) {
		deleteContactsWhere("number=?", new String[]{no});
	}

	/**
	 * Empties the table by dropping and recreating it through onCreate.
	 */
	public void deleteContacts(){
		SQLiteDatabase database = this.getWritableDatabase();
		database.execSQL("DROP TABLE IF EXISTS contacts_table");
		onCreate(database);
		database.close();
	}
}
