/*
 * Keeps one shared Configuration, stored as JSON in cfg.dat under Global.getQSFolder(). read()
 * returns the cached object once it is set; otherwise it loads the file and falls back to a
 * default object on any failure. Both write methods save the cached object, and write(c) replaces
 * it first.
 */
package com.pelnotia.lorrizo.util.configuration;

import com.pelnotia.lorrizo.orjsonserializer.JsonSerializer;
import com.obtarex.Global;

import java.io.File;
import java.io.FileNotFoundException;

public class ConfigurationUtils {
	public static final String VERSION = "1.1.1";

	private static final String CFG_FILENAME = "cfg.dat";

	private static Configuration config;


	public static Configuration read() {
		JsonSerializer serializer = new JsonSerializer();

		try {
			if (config != null) {
				return config;
			}
			config = (Configuration) serializer.deserialize(new File(Global.getQSFolder(), CFG_FILENAME), Configuration.class);
			return config;
		} catch (Exception e) {
			// A missing file yields defaults silently, while any other failure also prints a stack
			// trace.
			if (!(e instanceof FileNotFoundException)) {
				e.printStackTrace();
			}
			config = new Configuration();
			return config;
		}
	}


	public static void write(Configuration c) {
		// Cached before saving, so read() returns c even if saving fails.
		config = c;

		JsonSerializer serializer = new JsonSerializer();

		try {
			serializer.serialize(config, new File(Global.getQSFolder(), CFG_FILENAME));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void write() {
		JsonSerializer serializer = new JsonSerializer();

		try {
			serializer.serialize(read(), new File(Global.getQSFolder(), CFG_FILENAME));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
