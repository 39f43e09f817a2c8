/*
 * Key and sentence pair, with getCommandFromCursor reading a row's columns 1 and 2 into a new
 * instance; column 0 is not read.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.model;

import android.database.Cursor;
import android.util.Log;

public class TALTAREL_ObjectCommand {

    // Properties
    private String key;
    private String sentence;

    // Constructor
    public TALTAREL_ObjectCommand(String key, String sentence) {
        this.key = key;
        this.sentence = sentence;
    }

    // Getter / Setter

    public String getKey() {
        return key;
    }
    public void setKey(String key) {
        this.key = key;
    }

    public String getSentence() {
        return sentence;
    }
    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    // Static usage
    public static TALTAREL_ObjectCommand getCommandFromCursor(Cursor c) {
        // The cursor must be on a valid row; any failure, such as a missing column, is logged and
        // gives null, not an exception.
        try {
            return new TALTAREL_ObjectCommand(
                    c.getString(1),
                    c.getString(2)
            );
        } catch (Throwable tr) {
            Log.w("TALTAREL_ObjectCommand",
                    "Cannot retrieve object from cursor", tr);
        }
        return null;
    }
}
