/*
 * Profile record for a user; FormField marks the fields that are edited through a form, and
 * docSerialKey, docEmail and wsid are left unmarked. The copy constructor and set both copy every
 * field from another instance by reference. Comparable orders instances by name and then email.
 */
package com.pelnotia.lorrizo.db.datatypes;

import com.cydelin.applicationbase.forms.FormField;

import java.io.Serializable;

public class UserInfo implements Comparable<UserInfo>, Serializable{
	@FormField
	public String fname;
	@FormField
	public String lname;
	@FormField
	public String email;
	@FormField
	public String address;
	@FormField
	public String phone;
	/**
	 * Boxed, and null until a date is set.
	 */
	@FormField
	public Long dob = null;
	@FormField
	public String gender;
	@FormField
	public Double weight;
	@FormField
	public Double height;
	@FormField
	public String country;
	@FormField
	public String zip;
	@FormField
	public String doctorName;
	@FormField
	public String doctorEmailByPatient;
	@FormField
	public String serialKey;
	public String docSerialKey;
	public String docEmail;
	public String wsid;

	public UserInfo() {
	}

	public UserInfo(UserInfo other) {
		this.fname = other.fname;
		this.lname = other.lname;
		this.email = other.email;
		this.address = other.address;
		this.phone = other.phone;
		this.dob = other.dob;
		this.gender = other.gender;
		this.weight = other.weight;
		this.height = other.height;
		this.country = other.country;
		this.zip = other.zip;
		this.doctorName = other.doctorName;
		this.doctorEmailByPatient = other.doctorEmailByPatient;
		this.serialKey = other.serialKey;
		this.docSerialKey = other.docSerialKey;
		this.docEmail = other.docEmail;
		this.wsid = other.wsid;
	}

	/**
	 * Overwrites this object in place, so every holder of this reference sees the new values; a
	 * field added to the class must also be added here and in the copy constructor.
	 */
	public void set(UserInfo other) {
		this.fname = other.fname;
		this.lname = other.lname;
		this.email = other.email;
		this.address = other.address;
		this.phone = other.phone;
		this.dob = other.dob;
		this.gender = other.gender;
		this.weight = other.weight;
		this.height = other.height;
		this.country = other.country;
		this.zip = other.zip;
		this.doctorName = other.doctorName;
		this.doctorEmailByPatient = other.doctorEmailByPatient;
		this.serialKey = other.serialKey;
		this.docSerialKey = other.docSerialKey;
		this.docEmail = other.docEmail;
		this.wsid = other.wsid;
	}

	/**
	 * Orders by first name, then last name, then email, so Ann Lee comes before Ann Moe; a null in
	 * any field that gets compared throws.
	 */
	public int compareTo(UserInfo another) {
		int ret = fname.compareTo(another.fname);
		if (ret == 0) {
			ret = lname.compareTo(another.lname);
			ret = (ret == 0) ? email.compareTo(another.email) : ret;
		}
		return ret;
	}

	/**
	 * A null part is rendered as the text null, so a first name of Ann with no last name gives
	 * "Ann null".
	 */
	public String getFullName() {
		return fname + " " + lname;
	}
}
