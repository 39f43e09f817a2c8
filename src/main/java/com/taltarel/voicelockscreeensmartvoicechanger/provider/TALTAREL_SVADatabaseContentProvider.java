/*
 * Serves read-only queries over three tables of the local database to other apps through the
 * content resolver. A static URI matcher maps each table path under AUTHORITY to a code from 1 to
 * 3. Both query and getType switch on that code: query puts the matching table into a
 * SQLiteQueryBuilder, and getType returns the table name itself. onCreate must run before query,
 * because it creates the database handler that query reads from. Insert, delete and update always
 * throw, so no caller can change the data through this provider.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;

import com.taltarel.voicelockscreeensmartvoicechanger.service.database.TALTAREL_DbHandler;

/**
 * Read-only content provider exposing the commands, contacts and apps tables.
 */
public class TALTAREL_SVADatabaseContentProvider extends ContentProvider {

    public static final String AUTHORITY_SVA_FREE = "com.cal_tech.smartvoiceassistant.provider.TALTAREL_SVADatabaseContentProvider";
    public static final String AUTHORITY_SVA_PRO = "com.cal_tech.smartvoiceassistant.pro.provider.TALTAREL_SVADatabaseContentProvider";

    /**
     * Both the URI matcher and the import URIs built in TALTAREL_UpgradeSVAManager use this
     * constant, so changing it moves both to the other authority.
     */
    public static final String AUTHORITY = AUTHORITY_SVA_FREE;

    public static final String COMMANDS_TABLE = "commands_table";
    public static final String CONTACTS_TABLE = "contacts_table";
    public static final String APPS_TABLE = "apps_table";

    /**
     * Paths that are not registered match as UriMatcher.NO_MATCH (-1). The codes 1, 2 and 3 are
     * repeated as literals in query and getType, so all three places must stay in step.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(AUTHORITY, COMMANDS_TABLE, 1);
        URI_MATCHER.addURI(AUTHORITY, CONTACTS_TABLE, 2);
        URI_MATCHER.addURI(AUTHORITY, APPS_TABLE, 3);
    }

    /**
     * Created once in onCreate; each query asks it for a readable database.
     */
    private TALTAREL_DbHandler dbHandler;

    public TALTAREL_SVADatabaseContentProvider() {
    }


    @Override
    public boolean onCreate() {
        dbHandler = new TALTAREL_DbHandler(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        Cursor cursor;
        int match = URI_MATCHER.match(uri);
        // The database is opened before the switch, so an unknown URI still opens it before the
        // exception is thrown.
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        switch(match) {
            case 1:
                queryBuilder.setTables(COMMANDS_TABLE);
                break;
            case 2:
                queryBuilder.setTables(CONTACTS_TABLE);
                break;
            case 3:
                queryBuilder.setTables(APPS_TABLE);
                break;
            default:
                // This throw comes before the try block, so it is neither logged nor turned into a
                // null result; the caller gets the exception.
                throw new IllegalArgumentException("Unknown URI");
        }
        try {
            // Grouping and having are passed as null, while selection, its arguments and the sort
            // order from the caller are passed on unchanged.
            cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            // Registers the cursor on the requested URI, so observers of that URI are told when
            // its data changes.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (Throwable e) {
            Log.e("SVADbContentProvider", "Error occured while executing query", e);
            return null;
        }
        return cursor;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case 1:
                // Returns the bare table name rather than a MIME type; a URI that does not match
                // returns null.
                return COMMANDS_TABLE;
            case 2:
                return CONTACTS_TABLE;
            case 3:
                return APPS_TABLE;
        }
        return null;
    }

    /**
     * you can only read data from this provider
     */
    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new IllegalStateException("insert is not supported");
    }

    /**
     * you can only read data from this provider
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new IllegalStateException("delete is not supported");
    }

    /**
     * you can only read data from this provider
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new IllegalStateException("update is not supported");
    }
}
