/*
 * Serializable bundle of personal, contact and session fields, all public strings except the
 * double snoreScore.
 */
package com.obtarex.util;

import java.io.Serializable;

public class ImportInfo implements Serializable
{
	public String firstName;
	public String lastName;
	public String userEmail;
	public String doctorEmail;
	public String country;
	public String address;
	public String zip;
	public String phone;
	public String gender;
	public String dob;
	public String weight;
	public String height;
	public String appInfo;
	public String sessionName;
	public double snoreScore;
	public String deviceInfo;
	
}
