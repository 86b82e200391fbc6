/*
 * A stored user entry that holds a UserInfo and contains Session items in a table named Sessions.
 * writeSelf and readSelf persist the profile as JSON in data.dat inside the item's data directory,
 * and destroySelf deletes that file after the base cleanup. The ID is the email address and the
 * display name is first name plus last name.
 */
package com.pelnotia.lorrizo.db.datatypes;

import com.pelnotia.lorrizo.db.ComplexTableItem;
import com.pelnotia.lorrizo.orjsonserializer.JsonSerializer;

import java.io.File;
import java.io.IOException;

public class User extends ComplexTableItem<Session>{
	private static final String VERSION = "1.0.1";
	private UserInfo userInfo;
	
	/**
	 * Leaves userInfo null, so the getters throw until readSelf has loaded data.dat.
	 */
	public User(File containingDir) throws IOException{
		super(containingDir);
	}
	
	/**
	 * Stores the given object itself rather than a copy, so later edits to it show through.
	 */
	public User(UserInfo pInfo) {
		this.userInfo = pInfo;
	}

	public Class getContainedTableClass() {
		return Session.class;
	}

	public String getContainedTableName() {
		return "Sessions";
	}
	
	public String toString() {
		return getName();
	}

	public String getVersion() {
		return VERSION;
	}

	/**
	 * Every pair of users compares as equal.
	 */
	public int compareTo(Object o) {
		return 0;
	}

	public String getName() {
		return userInfo.getFullName();
	}

	/**
	 * Always reports that there is no version conflict.
	 */
	protected boolean hasVersionConflict() {
		return false;
	}

	public Comparable getID() {
		return userInfo.email;
	}

	/**
	 * Serialization errors are printed, not thrown.
	 */
	public void writeSelf(File writeToDir) throws IOException {
		try{
			JsonSerializer js= new JsonSerializer();
			js.serialize(userInfo, new File(writeToDir,"data.dat"));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Unlike writeSelf, this lets read and parse failures reach the caller.
	 */
	public void readSelf(File dataParentFolder) throws Exception {
		JsonSerializer js= new JsonSerializer();
		userInfo = (UserInfo) js.deserialize(new File(dataParentFolder,"data.dat"),UserInfo.class);
	}
	
	public void destroySelf() {
		super.destroySelf();
		new File(getDataDir(),"data.dat").delete();
	}

	public String getEmail() {
		return userInfo.email;
	}

	public String getFName() {
		return userInfo.fname;
	}

	public String getLName() {
		return userInfo.lname;
	}

	public String getAddress() {
		return userInfo.address;
	}

	public String getPhone() {
		return userInfo.phone;
	}

	public String getDoctorKey() {
		return userInfo.docSerialKey;
	}
	public String getDoctorEmailAccount() {
		return userInfo.docEmail;
	}
	
	public UserInfo getUserInfo(){
		return userInfo;
	}

	public String getWSID() {
		return userInfo.wsid;
	}
}
