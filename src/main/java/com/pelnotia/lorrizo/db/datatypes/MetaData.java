/*
 * Holds one public version string and has a no-argument constructor.
 */
package com.pelnotia.lorrizo.db.datatypes;

public class MetaData {
	public String ver;
	
	public MetaData(){
	}
}
