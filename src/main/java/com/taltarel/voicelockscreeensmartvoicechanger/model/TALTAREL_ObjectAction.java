/*
 * Data holder pairing a command and a "what" value, each with a display label, plus an int id.
 * Only the five-argument constructor sets the id; setters change the strings but never the id.
 */
package com.taltarel.voicelockscreeensmartvoicechanger.model;

public class TALTAREL_ObjectAction {

	private int     id;
	private String  command;
	private String  commandLabel;
	private String  what;
	private String  whatLabel;

	public TALTAREL_ObjectAction(int id, String command, String commandLabel, String what, String whatLabel) {
		this.id             = id;
		this.command        = command;
		this.commandLabel   = commandLabel;
		this.what           = what;
		this.whatLabel      = whatLabel;
	}

	/**
	 * Leaves id at its default of 0, so objects built here cannot be told apart by getID.
	 */
	public TALTAREL_ObjectAction(String command, String commandLabel, String what, String whatLabel) {
		this.command        = command;
		this.commandLabel   = commandLabel;
		this.what           = what;
		this.whatLabel      = whatLabel;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	/**
	 * Sets commandLabel, the value getCommandS returns; setWhats below sets whatLabel the same
	 * way.
	 */
	public void setCommandS(String commandLabel) {
		this.commandLabel = commandLabel;
	}

	public void setWhat(String what) {
		this.what = what;
	}

	public void setWhats(String whatLabel) {
		this.whatLabel = whatLabel;
	}

	public int getID() {
		return id;
	}

	public String getCommand() {
		return command;
	}

	public String getCommandS() {
		return commandLabel;
	}

	public String getWhat() {
		return what;
	}

	public String getWhatS() {
		return whatLabel;
	}
}
