/*
 * Mutable settings holder; its defaults apply when ConfigurationUtils cannot load cfg.dat.
 */
package com.pelnotia.lorrizo.util.configuration;

public class Configuration {
	public String version;
			
	public int deviceMax = 100;
	public boolean dontShowWhatsNew = true;
	public long lastKnownDate = -1;
}
