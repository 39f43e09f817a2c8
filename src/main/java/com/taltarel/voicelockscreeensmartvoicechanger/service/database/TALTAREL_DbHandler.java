package com.taltarel.voicelockscreeensmartvoicechanger.service.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjContainer;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectApplication;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectCommand;
import com.taltarel.voicelockscreeensmartvoicechanger.model.TALTAREL_ObjectContact;
import com.taltarel.voicelockscreeensmartvoicechanger.util.TALTAREL_CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Database handler class handles all actions related to the database
 */

public class TALTAREL_DbHandler extends SQLiteOpenHelper {

    /**
     * Constants of table fields
     */
    public static final String KEY_NAME = "name";

    Context context;
    /**
     * Caches app icons
     */
    private TALTAREL_CacheStorage<Drawable> iconCache;


    /**
     * Constructor
     *
     * @param context Context
     */
    public TALTAREL_DbHandler(Context context) {
        // This file holds three tables. Raising the version above 1 makes Android call onUpgrade,
        // which drops and recreates them, so every stored command, contact and app is lost.
        super(context, "DatabaseSVA.db", null, 1);
        this.context = context;

        // Icons for app rows go through this cache and are stored as files in the "AppIconCache"
        // subdirectory of the app cache directory.
        iconCache = new TALTAREL_CacheStorage<>(context, "AppIconCache",
                new TALTAREL_DrawableCacheBuilder(context), new TALTAREL_DrawableCacheConverter(context));
    }

    /**
     * Quotes a value as an SQL string literal
     *
     * @param value Value to be quoted
     * @return Returns the escaped and quoted value
     */
    private static String quote(String value) {
        // Escapes single quotes and wraps the value in quotes, e.g. it's becomes 'it''s'.
        // String.valueOf turns null into the text null, so a null argument matches that
        // four-letter string, never SQL NULL.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Creating tables
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each CREATE has its own try so one failure does not stop the rest. The delete-all
        // methods drop one table and call onCreate again; the CREATE for the two tables that still
        // exist then fails and is only logged.
        try {
            String CREATE_COMMAND_TABLE = "CREATE TABLE commands_table(_id INTEGER PRIMARY KEY,key TEXT,sentence TEXT)";
            db.execSQL(CREATE_COMMAND_TABLE);
        } catch (Throwable ex) {
            Log.w("TALTAREL_DbHandler", "cannot create command table", ex);
        }
        try {
            String CREATE_CONTACT_TABLE = "CREATE TABLE contacts_table(_id INTEGER PRIMARY KEY,name TEXT,number TEXT,key TEXT)";
            db.execSQL(CREATE_CONTACT_TABLE);
        } catch (Throwable ex) {
            Log.w("TALTAREL_DbHandler", "cannot create contact table", ex);
        }
        try {
            String CREATE_APP_TABLE = "CREATE TABLE apps_table(_id INTEGER PRIMARY KEY,link TEXT,sentence TEXT,name TEXT)";
            db.execSQL(CREATE_APP_TABLE);
        } catch (Throwable ex) {
            Log.w("TALTAREL_DbHandler", "cannot create app table", ex);
        }
    }

    /**
     * Upgrading database
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All tables are dropped and rebuilt whatever oldVersion and newVersion are; no rows are
        // carried over.
        db.execSQL("DROP TABLE IF EXISTS commands_table");
        db.execSQL("DROP TABLE IF EXISTS contacts_table");
        db.execSQL("DROP TABLE IF EXISTS apps_table");
        onCreate(db);
    }

    /**
     * Adding new command
     *
     * @param obj Command object
     */
    public void addCommand(TALTAREL_ObjectCommand obj) {
        // There is no unique constraint, so adding the same key and sentence twice stores two
        // rows. The insert result is not checked, so a failed insert goes unnoticed.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("key", obj.getKey());
        values.put("sentence", obj.getSentence());
        db.insert("commands_table", null, values);
        db.close(); // Closing database connection
    }

    /**
     * Retrieve command based on key
     *
     * @param key Which key
     * @return Returns first command object with this key
     */
    public TALTAREL_ObjectCommand getCommand(String key) {
        // SQLite LIKE ignores ASCII case and treats % and _ inside the key as wildcards; quote
        // escapes only quotes. So getCommand("a_c") also matches a key "ABC".
        String selection = "key LIKE " + quote(key);
        return queryCommand(selection);
    }

    /**
     * Retrieve command based on key and sentence
     *
     * @param key      Which key
     * @param sentence Which sentence
     * @return Returns first command object with this key and sentence
     */
    public TALTAREL_ObjectCommand getCommand(String key, String sentence) {
        String selection = "key LIKE " + quote(key) + " AND sentence LIKE "
                + quote(sentence);
        return queryCommand(selection);
    }

    /**
     * Get all commands from database which key is similar to parameter
     *
     * @param key Which key
     * @return List of matches found if no one found returns empty list. Never null.
     */
    public List<TALTAREL_ObjectCommand> getCommands(String key) {
        String selectQuery = "SELECT * FROM commands_table WHERE key LIKE "
                + quote(key);
        return getAllCommandsBySelection(selectQuery);
    }

    /**
     * Query database for searched command
     *
     * @param selection Selection part of SQL query
     * @return Returns found command or null
     */
    private TALTAREL_ObjectCommand queryCommand(String selection) {

        // build database query
        SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = new String[]{"_id", "key", "sentence"};
        // The holder lets the anonymous iterator hand the row out, since a local captured by it
        // cannot be reassigned.
        final TALTAREL_ObjContainer<TALTAREL_ObjectCommand> objContainer = new TALTAREL_ObjContainer<>(null);
        try {

            Cursor cursor = db.query("commands_table", columns, selection,
                    null, null, null, null);
            TALTAREL_CommonUtils.iterateOnceCursor(cursor, new TALTAREL_CommonUtils.CursorIterator() {
                @Override
                public boolean iterate(Cursor cursor) {
                    TALTAREL_ObjectCommand obj = TALTAREL_ObjectCommand.getCommandFromCursor(cursor);
                    objContainer.assign(obj);
                    return true;
                }
            });
        } catch (Throwable ex) {
            Log.w("TALTAREL_DbHandler", "Exception while getting command", ex);
        }
        // return command
        db.close();
        return objContainer.get();
    }

    /**
     * Query database for all commands which fulfills specified query
     *
     * @param selectQuery Select query
     * @return List of found commands
     */
    public List<TALTAREL_ObjectCommand> getAllCommandsBySelection(String selectQuery) {
        // Public and runs selectQuery as raw SQL, so callers must quote any values themselves, as
        // the methods above do through quote.
        final List<TALTAREL_ObjectCommand> commandList = new ArrayList<TALTAREL_ObjectCommand>();
        SQLiteDatabase db = this.getReadableDatabase();
        // If reading throws part way, the catch below keeps the rows added so far and the list is
        // still returned.
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            TALTAREL_CommonUtils.iterateCursor(cursor, new TALTAREL_CommonUtils.CursorIterator() {
                @Override
                public boolean iterate(Cursor cursor) {
                    TALTAREL_ObjectCommand commandObj = TALTAREL_ObjectCommand.getCommandFromCursor(cursor);
                    if (commandObj != null) {
                        commandList.add(commandObj);
                    }
                    Log.d("TALTAREL_DbHandler", commandObj.getKey() + " " + commandObj.getSentence());
                    return true;
                }
            });
        } catch (Throwable ex) {
            Log.w("TALTAREL_DbHandler", "Exception while getting commands", ex);
        }
        // return command list
        db.close();
        return commandList;
    }

    /**
     * Get all commands from database sorted by length (longest first)
     *
     * @return Returns found commands
     */
    public List<TALTAREL_ObjectCommand> getAllCommandsByLength() {
        // Longest sentence first, e.g. "open camera now" (15 chars) comes before "open camera"
        // (11).
        String selectQuery = "SELECT * FROM commands_table ORDER BY LENGTH(sentence) DESC";
        return getAllCommandsBySelection(selectQuery);
    }

    /**
     * Get all commands from database sorted by the sentence
     *
     * @return Returns found commands
     */
    public List<TALTAREL_ObjectCommand> getAllCommandsByName() {
        String selectQuery = "SELECT * FROM commands_table ORDER BY sentence";
        return getAllCommandsBySelection(selectQuery);
    }

    /**
     * Internal helper method to execute deletion query
     *
     * @param condition     Deletion condition
     * @param selectionArgs Deletion args
     */
    private void deleteCommandRows(String condition, String[] selectionArgs) {
        // Failures, including opening the database, are only logged; callers cannot tell whether
        // anything was deleted.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("commands_table", condition, selectionArgs);
            db.close();
        } catch (Throwable ex) {
            Log.w("TALTAREL_DbHandler", "Cannot delete command", ex);
        }
    }

    /**
     * Delete all commands by key
     *
     * @param key Which key
     */
    public void deleteCommand(String key) {
        // Deletion uses =, which is case-sensitive and has no wildcards, while lookups use LIKE. A
        // row with key "home" found by getCommand("Home") is not removed by deleteCommand("Home").
        deleteCommandRows("key=?", new String[]{key});
    }

    /**
     * Delete all commands by sentence
     *
     * @param sentence Which sentence
     */
    public void deleteCommandBySentence(String sentence) {
        deleteCommandRows("sentence=?", new String[]{sentence});
    }

    /**
     * Delete command by key and sentence
     *
     * @param obj Command object
     */
    public void deleteCommand(TALTAREL_ObjectCommand obj) {
        deleteCommandRows("key=? AND sentence=?", new String[]{obj.getKey(), obj.getSentence()});
    }

    /**
     * Delete all commands
     */
    public void deleteCommands() {
        // Dropping the table removes every command. onCreate then recreates only this table; the
        // other CREATEs fail because those tables exist.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS commands_table");
        // Recreating tables
        onCreate(db);
        db.close();
    }

    /**
     * Check if the sentence is already in use
     *
     * @param sentence Sentence to be checked
     * @param command  Which command to exclude from the search
     * @return Returns true when the sentence is in use
     */
    public boolean isCommandSentenceInUse(String command, String sentence) {
        // True when a command with a different key uses this sentence. Rows with the given key are
        // excluded, so a command keeping its own sentence is not a clash. LIKE makes "Call" and
        // "call" a clash.
        String selectQuery = "SELECT * FROM commands_table WHERE sentence LIKE "
                + quote(sentence) + " AND key NOT LIKE " + quote(command);
        List<TALTAREL_ObjectCommand> commandList = getAllCommandsBySelection(selectQuery);
        return commandList.isEmpty() ? false : true;
    }

    /**
     * Add contact to database
     *
     * @param obj Contact object
     */
    public void addContact(TALTAREL_ObjectContact obj) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The contact's sentence is stored in the column named key.
        values.put(TALTAREL_DbHandler.KEY_NAME, obj.getName());
        values.put("number", obj.getNumber());
        values.put("key", obj.getSentence());
        // Inserting Row
        db.insert("contacts_table", null, values);
        db.close(); // Closing database connection
    }

    /**
     * Get contact by id
     *
     * @param id Which id
     * @return Returns contact object or null
     */
    public TALTAREL_ObjectContact getContact(int id) {
        // id is an int, so concatenating it cannot change the SQL.
        return getContactBySelection("_id=" + String.valueOf(id));
    }

    /**
     * Get contact based on specified selection query
     *
     * @param selection Selection query
     * @return Returns contact object or null
     */
    public TALTAREL_ObjectContact getContactBySelection(String selection) {

        final TALTAREL_ObjContainer<TALTAREL_ObjectContact> objContainer = new TALTAREL_ObjContainer<>(null);

        // build database query
        SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = new String[]{"_id", TALTAREL_DbHandler.KEY_NAME,
                "number", "key"};

        try {
            Cursor cursor = db.query("contacts_table", columns, selection,
                    null, null, null, null);
            TALTAREL_CommonUtils.iterateOnceCursor(cursor, new TALTAREL_CommonUtils.CursorIterator() {
                @Override
                public boolean iterate(Cursor cursor) {
                    TALTAREL_ObjectContact contact = TALTAREL_ObjectContact.getContactFromCursor(cursor);
                    objContainer.assign(contact);
                    return true;
                }
            });
        } catch (Throwable ex) {
            Log.e("TALTAREL_DbHandler", "Cannot read contact from database", ex);
        }
        // return contact
        db.close();
        return objContainer.get();
    }

    /**
     * Get contact by number
     *
     * @param number Phone number
     * @return Returns contact object or null
     */
    public TALTAREL_ObjectContact getContactNo(String number) {
        String selection = "number LIKE " + quote(number);
        return getContactBySelection(selection);
    }

    /**
     * Get all contact matches to the specified number
     *
     * @param number Which number
     * @return List of matches found if no one found returns empty list. Never null.
     */
    public List<TALTAREL_ObjectContact> getContactsNo(String number) {
        String selectQuery = "SELECT * FROM contacts_table WHERE number LIKE "
                + quote(number);
        return queryContacts(selectQuery);
    }

    /**
     * Get contact by name
     *
     * @param name Name of the contact
     * @return Returns contact object or null
     */
    public TALTAREL_ObjectContact getContact(String name) {
        String selection = "name LIKE " + quote(name);
        return getContactBySelection(selection);
    }

    /**
     * Get all contacts from database sorted by length
     *
     * @return Returns found contacts
     */
    public ArrayList<TALTAREL_ObjectContact> getAllContactsByLength() {
        // Orders by the key column, which holds the contact's sentence.
        String selectQuery = "SELECT * FROM contacts_table ORDER BY LENGTH(key) DESC";
        return queryContacts(selectQuery);
    }

    /**
     * Get all contacts from database sorted by name
     *
     * @return Returns found contacts
     */
    public ArrayList<TALTAREL_ObjectContact> getAllContactsByName() {
        String selectQuery = "SELECT * FROM contacts_table ORDER BY " + TALTAREL_DbHandler.KEY_NAME;
        return queryContacts(selectQuery);
    }

    /**
     * Get one contact per number from database sorted by name
     *
     * @return Returns found contacts
     */
    public ArrayList<TALTAREL_ObjectContact> getAllUniqueContactsByName() {
        // GROUP BY number yields one row per number. With no aggregate, SQLite takes the other
        // columns from one row of each group, not a chosen one.
        String selectQuery = "SELECT * FROM contacts_table GROUP BY number ORDER BY " + TALTAREL_DbHandler.KEY_NAME;
        return queryContacts(selectQuery);
    }

    /**
     * Get contacts from database based in specified query
     *
     * @param selectQuery Select query
     * @return Returns found contacts
     */
    private ArrayList<TALTAREL_ObjectContact> queryContacts(String selectQuery) {
        final ArrayList<TALTAREL_ObjectContact> contactList = new ArrayList<TALTAREL_ObjectContact>();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            TALTAREL_CommonUtils.iterateCursor(cursor, new TALTAREL_CommonUtils.CursorIterator() {
                @Override
                public boolean iterate(Cursor cursor) {
                    TALTAREL_ObjectContact contactObj = TALTAREL_ObjectContact.getContactFromCursor(cursor);
                    if (contactObj != null) {
                        contactList.add(contactObj);
                    }
                    return true;
                }
            });
        } catch (Throwable ex) {
            Log.w("TALTAREL_DbHandler", "Exception while getting contact", ex);
        }
        // return contact list
        db.close();
        return contactList;
    }

    /**
     * Internal helper method to execute deletion query
     *
     * @param condition     Deletion condition
     * @param selectionArgs Deletion args
     */
    private void deleteContactRows(String condition, String[] selectionArgs) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("contacts_table", condition, selectionArgs);
            db.close();
        } catch (Throwable ex) {
            Log.w("TALTAREL_DbHandler", "Cannot delete contact", ex);
        }
    }

    /**
     * Delete contact by name
     *
     * @param name Which name
     */
    public void deleteContact(String name) {
        // Exact, case-sensitive match on name; every contact with that name is removed.
        deleteContactRows("name=?", new String[]{name});
    }

    /**
     * Delete contact by number
     *
     * @param number Which number
     */
    public void deleteContactNo(String number) {
        deleteContactRows("number=?", new String[]{number});
    }

    /**
     * Delete whole contact table content
     */
    public void deleteContacts() {
        // Only contacts_table is recreated here; the other CREATEs in onCreate fail on the
        // existing tables and are logged.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS contacts_table");
        // Recreating Contacts table
        onCreate(db);
        db.close();
    }

    /**
     * Check if the sentence is already in use
     *
     * @param sentence Sentence to be checked
     * @param number   Which contact to exclude from the search
     * @return Returns true when the sentence is in use
     */
    public boolean isContactSentenceInUse(String number, String sentence) {
        // The sentence is compared with the key column, where addContact stores it; rows with this
        // number are excluded.
        String selectQuery = "SELECT * FROM contacts_table WHERE key LIKE "
                + quote(sentence) + " AND number NOT LIKE " + quote(number);
        List<TALTAREL_ObjectContact> contactList = queryContacts(selectQuery);
        return contactList.isEmpty() ? false : true;
    }

    /**
     * Add new application / executable to database
     *
     * @param obj Application object
     */
    public void addApp(TALTAREL_ObjectApplication obj) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("link", obj.getLink());
        values.put("sentence", obj.getSentence());
        values.put(TALTAREL_DbHandler.KEY_NAME, obj.getName());
        db.insert("apps_table", null, values);
        db.close(); // Closing database connection
    }

    /**
     * Retrieve application based on link
     *
     * @param link Which link
     * @return Returns first application object with this link
     */
    public TALTAREL_ObjectApplication getApp(String link) {
        String selection = "link LIKE " + quote(link);
        return queryApp(selection);
    }

    /**
     * Retrieve applications based on link
     *
     * @param link     Which link
     * @return Returns list of found results with specified link.
     * If no one found returns empty
     * list. Never null
     */
    public List<TALTAREL_ObjectApplication> getApps(String link) {
        String selectQuery = "SELECT * FROM apps_table WHERE link LIKE "
                + quote(link);
        return queryApps(selectQuery);
    }

    /**
     * Retrieve application based on link and sentence
     *
     * @param link     Which link
     * @param sentence Which sentence
     * @return Returns first application object with this link and sentence
     */
    public TALTAREL_ObjectApplication getApp(String link, String sentence) {
        String selection = "link LIKE " + quote(link) + " AND sentence LIKE "
                + quote(sentence);
        return queryApp(selection);
    }

    /**
     * Query database for searched application
     *
     * @param selection Selection part of SQL query
     * @return Returns found application or null
     */
    private TALTAREL_ObjectApplication queryApp(String selection) {
        final TALTAREL_ObjContainer<TALTAREL_ObjectApplication> objContainer = new TALTAREL_ObjContainer<>(null);
        // build database query
        SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = new String[]{"_id", "link", "sentence", KEY_NAME};

        try {
            Cursor cursor = db.query("apps_table", columns, selection,
                    null, null, null, null);
            TALTAREL_CommonUtils.iterateOnceCursor(cursor, new TALTAREL_CommonUtils.CursorIterator() {
                @Override
                public boolean iterate(Cursor cursor) {
                    // App rows are built with the icon cache so the object can get its icon.
                    TALTAREL_ObjectApplication app = TALTAREL_ObjectApplication.getAppFromCursor(cursor, iconCache);
                    objContainer.assign(app);
                    return true;
                }
            });
        } catch (Throwable ex) {
            Log.w("TALTAREL_DbHandler", "Exception while getting command", ex);
        }
        // return application
        db.close();
        return objContainer.get();
    }

    /**
     * Get all applications from database sorted by length
     *
     * @return Returns found applications
     */
    public List<TALTAREL_ObjectApplication> getAllAppsByLength() {
        String selectQuery = "SELECT * FROM apps_table ORDER BY LENGTH(sentence) DESC";
        return queryApps(selectQuery);
    }

    /**
     * Get all applications from database sorted by name
     *
     * @return Returns found applications
     */
    public List<TALTAREL_ObjectApplication> getAllAppsByName() {
        String selectQuery = "SELECT * FROM apps_table ORDER BY " + KEY_NAME;
        return queryApps(selectQuery);
    }

    /**
     * Get one application per link from database sorted by name
     *
     * @return Returns found applications
     */
    public List<TALTAREL_ObjectApplication> getAllUniqueAppsByName() {
        // One row per link; the other columns come from whichever row of each group SQLite picks.
        String selectQuery = "SELECT * FROM apps_table GROUP BY link ORDER BY " + KEY_NAME;
        return queryApps(selectQuery);
    }

    /**
     * Query database for all applications which fulfills specified query
     *
     * @param selectQuery Select query
     * @return List of found applications
     */
    private List<TALTAREL_ObjectApplication> queryApps(String selectQuery) {
        final List<TALTAREL_ObjectApplication> objList = new ArrayList<TALTAREL_ObjectApplication>();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            TALTAREL_CommonUtils.iterateCursor(cursor, new TALTAREL_CommonUtils.CursorIterator() {
                @Override
                public boolean iterate(Cursor cursor) {
                    TALTAREL_ObjectApplication appObj = TALTAREL_ObjectApplication.getAppFromCursor(cursor, iconCache);
                    if (appObj != null) {
                        objList.add(appObj);
                    }
                    return true;
                }
            });
        } catch (Throwable ex) {
            Log.w("TALTAREL_DbHandler", "Exception while getting commands", ex);
        }
        // return app list
        db.close();
        return objList;
    }

    /**
     * Internal helper method to execute deletion query
     *
     * @param condition     Deletion condition
     * @param selectionArgs Deletion args
     */
    private void deleteAppRows(String condition, String[] selectionArgs) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("apps_table", condition, selectionArgs);
            db.close();
        } catch (Throwable ex) {
            Log.w("TALTAREL_DbHandler", "Cannot delete app", ex);
        }
    }

    /**
     * Delete all applications by link
     *
     * @param link Which link
     */
    public void deleteApp(String link) {
        // Exact, case-sensitive match on link; all rows with it are deleted.
        deleteAppRows("link=?", new String[]{link});
    }

    /**
     * Delete all application by sentence / name
     *
     * @param sentence Which sentence
     */
    public void deleteAppBySentence(String sentence) {
        deleteAppRows("sentence=?", new String[]{sentence});
    }

    /**
     * Delete application by link and sentence
     *
     * @param obj Application object
     */
    public void deleteApp(TALTAREL_ObjectApplication obj) {
        deleteAppRows("link=? AND sentence=?", new String[]{obj.getLink(), obj.getSentence()});
    }

    /**
     * Delete all applications
     */
    public void deleteApps() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Drops every stored app; only apps_table is recreated by the onCreate call.
        db.execSQL("DROP TABLE IF EXISTS apps_table");
        // Recreating tables
        onCreate(db);
        db.close();
    }

    /**
     * Check if the sentence is already in use
     *
     * @param sentence Sentence to be checked
     * @param link     Which link to exclude from the search
     * @return Returns true when the sentence is in use
     */
    public boolean isAppSentenceInUse(String link, String sentence) {
        // True when a row with another link uses this sentence; LIKE ignores ASCII case here too.
        String selectQuery = "SELECT * FROM apps_table WHERE sentence LIKE "
                + quote(sentence) + " AND link NOT LIKE " + quote(link);
        List<TALTAREL_ObjectApplication> objList = queryApps(selectQuery);
        return objList.isEmpty() ? false : true;
    }

}
