/*
 * Immutable keyword entry holding a command string, a title and a FREE or PRO type; the
 * two-argument constructor sets the type to FREE.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.model;

/**
 * object for manage keywords
 */
public class TALTAREL_ObjectActionKeyword {

    private String command;
    private String   title;
    private Type       type;

    public enum Type {
        FREE,
        PRO
    }

    public TALTAREL_ObjectActionKeyword(String command, String title) {
        this.command = command;
        this.title   = title;
        this.type    = Type.FREE;
    }

    public TALTAREL_ObjectActionKeyword(String command, String title, Type type) {
        this.command = command;
        this.title   = title;
        this.type    = type;
    }


    public String getCommand() {
        return command;
    }

    public String getTitle() {
        return title;
    }

    public Type getType() {
        return type;
    }

}
