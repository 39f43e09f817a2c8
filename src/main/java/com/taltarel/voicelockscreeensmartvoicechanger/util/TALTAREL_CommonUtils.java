package com.taltarel.voicelockscreeensmartvoicechanger.util;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Small functional interfaces and helpers that walk a Cursor and always close it.
 */
public class TALTAREL_CommonUtils {

    public static interface Function<A,R> {
        public R apply(A obj);
    }

    public static interface Consumer<T> {
        public void consume(T object);
    }

    public static interface CursorIterator {
        /**
         * Function that iterates each element of cursor.
         * @param cursor cursor set to valid element (moveToFirst or moveToNext, no need for checking moveTo result)
         * @return Returns false when iterating should be stopped, will not call cursor.moveToNext() in that case, will call it otherwise.
         */
        public boolean iterate(Cursor cursor);
    }

    /**
     * Collects non-null build results in cursor order and never stops iteration early. getList
     * returns the internal list itself.
     */
    public static abstract class ListBuildingCursorIterator<T> implements CursorIterator {
        private List<T> items = new ArrayList<T>();

        @Override
        public boolean iterate(Cursor cursor) {
            T item = build(cursor);
            if (item != null) {
                items.add(item);
            }
            return true;
        }

        public List<T> getList(){
            return items;
        }

        /**
         * Build item for list
         * @param cursor cursor set to valid element (moveToFirst or moveToNext, no need for checking moveTo result)
         * @return any object or null, null objects are not added to list
         */
        public abstract T build(Cursor cursor);
    }

    /**
     * Iterates over cursor and closes it afterwards.
     */
    public static void iterateCursor(Cursor cursor, CursorIterator cursorIterator){
        // A null cursor does nothing. moveToNext from the start position visits the first row. The
        // loop ends when rows run out or iterate returns false, and the cursor is closed in both
        // cases.
        if (cursor != null){
            while(cursor.moveToNext() && cursorIterator.iterate(cursor));
            cursor.close();
        }
    }

    /**
     * Visits only the first row, ignores iterate's return value, and closes the cursor either way.
     */
    public static void iterateOnceCursor(Cursor cursor, CursorIterator cursorIterator){
        if (cursor != null){
            if(cursor.moveToFirst()){
                cursorIterator.iterate(cursor);
            }
            cursor.close();
        }
    }
}
