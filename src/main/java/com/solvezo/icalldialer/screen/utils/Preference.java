/*
 * Wraps the private SharedPreferences file named by PREF_NAME. One editor is created in the
 * constructor and reused by every setter, and each setter calls commit(), which writes to disk
 * synchronously before it returns. When a key is missing, the getters return 0, null, false, "{}"
 * or the default the caller passes.
 */
package com.solvezo.icalldialer.screen.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class Preference {
    // Shared preferences file name
    private static final String PREF_NAME = "com.solvezo.icalldialer";
    private SharedPreferences.Editor editor;
    private SharedPreferences pref;

    /**
     * edit() is called here without a commit; the commits happen in the setters, and the lint
     * suppression covers that split.
     */
    @SuppressLint("CommitPrefEdits")
    public Preference(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    /**
     * Removes every key in this preferences file, not only the keys this class writes.
     */
    public void clearPrefrence() {
        editor.clear();
        editor.commit();
    }

    public Boolean getBoolean(String key, boolean value) {
        return pref.getBoolean(key, value);
    }

    public Integer getInteger(String key) {
        return pref.getInt(key, 0);
    }

    public Integer getInteger(String key, int value) {
        return pref.getInt(key, value);
    }

    public String getString(String key, String value) {
        return pref.getString(key, value);
    }

    public String getString(String key) {
        return pref.getString(key, null);
    }

    /**
     * A missing key gives the two-character string "{}" instead of null.
     */
    public String getStringEmpty(String key) {
        return pref.getString(key, "{}");
    }

    public void setBoolean(String key, Boolean value) {

        // A null Boolean fails when it is unboxed for putBoolean, and setInteger behaves the same
        // way with a null Integer.
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void setInteger(String key, Integer value) {

        editor.putInt(key, value);
        editor.commit();
    }

    public void setString(String key, String value) {

        editor.putString(key, value);
        editor.commit();
    }

    public Boolean getBoolean(String key) {
        return pref.getBoolean(key, false);
    }
}
