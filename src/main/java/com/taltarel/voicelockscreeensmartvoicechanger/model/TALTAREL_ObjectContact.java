/*
 * Contact with id, name, number and sentence; only the sentence can change after construction.
 * getContactFromCursor maps a row's columns 0 to 3 in that order.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.model;

import android.database.Cursor;
import android.util.Log;

/**
 * Contact model
 */
public class TALTAREL_ObjectContact{

    private static String logTag = "TALTAREL_ObjectContact";

    private int    id;
    private String name;
    private String number;
    private String sentence;

    /**
     * id is not set here and stays 0, so such a contact has no database id.
     */
    public TALTAREL_ObjectContact(String name, String number, String sentence) {
        this.name   = name;
        this.number = number;
        this.sentence = sentence;
    }

    public TALTAREL_ObjectContact(int id, String name, String number, String sentence) {
        this.id     = id;
        this.name   = name;
        this.number = number;
        this.sentence = sentence;
    }

    //region Set and Get

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getSentence() {
        return sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    //endregion

    public static TALTAREL_ObjectContact getContactFromCursor(Cursor c) {
        // Column 0 is read as text and parsed, so "42" gives id 42; a null or non-numeric value
        // throws, is caught below, and the method returns null.
        try {
            return new TALTAREL_ObjectContact(
                    Integer.parseInt(c.getString(0)),
                    c.getString(1),
                    c.getString(2),
                    c.getString(3)
            );
        } catch (Throwable tr) {
            Log.w(logTag, "cannot retrieve object from cursor", tr);
        }
        return null;
    }

}
