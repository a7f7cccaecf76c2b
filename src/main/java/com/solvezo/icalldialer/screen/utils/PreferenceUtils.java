/*
 * A lazily created shared instance over the "PreferenceUtils" preferences file. init(context) must
 * run before any get, put or remove, because sharedPreferences and editor stay null until then. A
 * second init does nothing, so the first context is kept. Every put and remove calls commit(),
 * which writes synchronously.
 */
package com.solvezo.icalldialer.screen.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

	private static PreferenceUtils mInstance;
	
	private Context context;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private static final String PREF_UTIL = "PreferenceUtils";
	private boolean isInit = false;
	
	/**
	 * The public constructor lets code create instances apart from the one getInstance returns;
	 * each of those needs its own init.
	 */
	public PreferenceUtils(){}
	
	public void init(Context context){
		// Repeated calls return early, so a later context never replaces the first one.
		if(isInit)return;
		
		this.context = context;
		sharedPreferences = this.context.getSharedPreferences(PREF_UTIL, Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		isInit = true;
	}	
	
	public static PreferenceUtils getInstance(){
		
		if(mInstance == null)
			mInstance = new PreferenceUtils();
		
		return mInstance;
	}
	
	public void putPreference(String key, String value){
		editor.putString(key, value);
		editor.commit();
	}
	
	public void putPreference(String key, int value){
		editor.putInt(key, value);
		editor.commit();
	}
	
	public void putPreference(String key, boolean value){
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public String getString(String key){
		return sharedPreferences.getString(key, null);
	}
	
	/**
	 * A missing key gives 0, which cannot be told apart from a stored 0.
	 */
	public int getInt(String key){
		return sharedPreferences.getInt(key, 0);
	}
	
	public boolean getBoolean(String key){		
		return sharedPreferences.getBoolean(key, false);
	}
	
	public boolean getBoolean(String key , boolean def){		
		return sharedPreferences.getBoolean(key, def);
	}
	
	/**
	 * Removing a key that is not present still commits, and has no other effect.
	 */
	public void removePreference(String key){
		editor.remove(key);
		editor.commit();
	}
	
		
}
