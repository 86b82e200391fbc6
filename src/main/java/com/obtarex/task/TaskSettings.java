package com.obtarex.task;

/**
 * Configuration settings for a snoring U "long task" which involves a progress dialog
 * @see LongTask
 */
public class TaskSettings {

	public boolean fromActivity;
	public int dialogId;
	
	public boolean cancelable = true;
	public boolean progress = true;
	public String errorTitle = "Error";
	public String progressTitle = "Loading";
	public String progressBody = "Please Wait...";
	
	/**
	 * Defaults show an indeterminate, cancelable standalone progress dialog. dialogId is used only
	 * when fromActivity is set.
	 */
	public TaskSettings(){};
	
	public TaskSettings(String progressTitle){this.progressTitle = progressTitle; };
	
}
