/*
 * Bean for one nudge entry with getters and setters. fileName is set only through the
 * four-argument constructor and has no setter.
 */
package com.obtarex.entities;

/**
 * A nudge sound: its shown name, its duration text, whether it is selected, and for predefined
 * nudges the asset file it plays.
 */
public class Nudges {

	private String name;
	private String duration;
	private boolean selected;
	private String fileName;

	/**
	 * The empty constructor leaves every field null or false.
	 */
	public Nudges() {
	}

	public Nudges(String name, String duration, boolean selected, String fileName) {
		this.name = name;
		this.duration = duration;
		this.selected = selected;
		this.fileName = fileName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getFileName() {
		return fileName;
	}
}
