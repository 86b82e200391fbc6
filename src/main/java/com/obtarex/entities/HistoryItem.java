/*
 * A serializable history-list row that is either a title header or a real session entry. The
 * no-argument constructor makes a REAL entry stamped with today's date in the default locale's
 * date format, with empty strings for length, record name and folder name. The String constructor
 * makes a TITLE entry holding only the title, leaving the session strings null and the file size
 * zero. A separate current flag marks one entry as current.
 */
package com.obtarex.entities;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

public class HistoryItem implements Serializable 
{

	private static final long serialVersionUID = 6822699956346858703L;


	/**
	 * TITLE rows carry only a title; REAL rows carry the session fields.
	 */
	public enum Type { TITLE, REAL };

	private Type type;
	private String title;

	public HistoryItem() 
	{
		this.type = Type.REAL;
		setSessionTimeStamp(DateFormat.getDateInstance().format(new Date()));
		setSessionLength("");
		setSessionRecordName("");
		setSessionFolderName("");

	}

	public HistoryItem(String title) 
	{
		this.type = Type.TITLE;
		this.title = title;
	}

	public Type getType() { 
		return type; 
	}

	public String getTitle() {
		return title; 
	}


	/**
	 * Public, so it can be read or reset directly; setCurrent only turns it on.
	 */
	public boolean current=false;

	public void setCurrent()
	{
		current=true;
	}

	public boolean isCurrent(){

		return current;
	}



	private String sessionFolderName;


	private String sessionTimeStamp;

	private String sessionLength;

	private String sessionRecordName;

	/**
	 * No constructor sets this, so it stays 0 until setSessionFileSize is called.
	 */
	private long sessionFileSize;

	public String getSessionFolderName() {
		return sessionFolderName;
	}

	public void setSessionFolderName(String sessionFolderName) {
		this.sessionFolderName = sessionFolderName;
	}


	public String getSessionTimeStamp() {
		return sessionTimeStamp;
	}

	public void setSessionTimeStamp(String sessionTimeStamp) {
		this.sessionTimeStamp = sessionTimeStamp;
	}

	public String getSessionLength() {
		return sessionLength;
	}

	public void setSessionLength(String sessionLength) {
		this.sessionLength = sessionLength;
	}

	public String getSessionRecordName() {
		return sessionRecordName;
	}

	public void setSessionRecordName(String sessionRecordName) {
		this.sessionRecordName = sessionRecordName;
	}

	public long getSessionFileSize() {
		return sessionFileSize;
	}

	public void setSessionFileSize(long sessionFileSize) {
		this.sessionFileSize = sessionFileSize;
	}


}
