/*
 * Reads a stored setting by its string-resource id from the default shared preferences without
 * knowing its type beforehand. getSetting returns null when the key is absent. Otherwise it tries
 * float, boolean, long, int and string in that order and keeps the first read that does not throw
 * ClassCastException.
 */
package com.obtarex.settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanneren.qs.R;
import com.obtarex.ObtaRexApplication;

/**
 * Static access to stored settings by string-resource id. It needs ObtaRexApplication.instance to
 * be set.
 */
public class Settings {
	public static final int KEY_SHORTEST_SNORE = R.string.AdvancedSettings_short_snore_key;
	public static final int KEY_LONGEST_SNORE = R.string.AdvancedSettings_long_snore_key;
	public static final int KEY_WITH_SOUND = R.string.Settings_nudge_play_key;
	public static final int KEY_WITH_VIBRATION = R.string.Settings_vibrate_key;
	
	public static Object getSetting(int key){
		Object ret = null;
		SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(ObtaRexApplication.instance); 
		String keyStr = ObtaRexApplication.instance.getString(key); 
		// An absent key skips the whole chain, and null is also returned if all five reads fail.
		if(pres.contains(keyStr))
		try{
			// Typed getters throw ClassCastException on a type mismatch; for example, a stored int
			// comes back as an Integer only after the float, boolean and long reads fail.
			ret = pres.getFloat(keyStr, -2);
		}catch(ClassCastException e){
			try{
				ret = pres.getBoolean(keyStr, false);
			}catch(ClassCastException e1){
				try{
					ret = pres.getLong(keyStr, -1l);
				}catch(ClassCastException e2){
					try{
						ret = pres.getInt(keyStr, -1);
					}catch(ClassCastException e3){
						try{
							ret = pres.getString(keyStr, "");
						}catch(ClassCastException e4)
						{}
					}
				}
			}
		}
		return ret;
	}
}
