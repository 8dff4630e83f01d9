/*
 * Wraps the private SharedPreferences file "SmartPillowPrefs" for typed access to three keys.
 * Reads go through the outer accessors, which pass the method name as key and the same defaults as
 * SmartPillowPrefs. Writes go through the editor returned by edit(), whose fields use the same key
 * strings. Renaming a key means changing both the reader and the editor method, or reads fall back
 * to defaults.
 */
package com.bradavan.smartpillow;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class SmartPillowPrefs_ extends SharedPreferencesHelper {

  public SmartPillowPrefs_(Context context) {
    // MODE_PRIVATE keeps the file readable only by this app.
    super(context.getSharedPreferences("SmartPillowPrefs", Context.MODE_PRIVATE));
  }

  public SmartPillowPrefsEditor_ edit() {
    // Each call makes a new editor on the same preferences.
    return new SmartPillowPrefsEditor_(getSharedPreferences());
  }

  public static final class SmartPillowPrefsEditor_ extends EditorHelper<SmartPillowPrefsEditor_> {

    SmartPillowPrefsEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }

    public BooleanPrefEditorField<SmartPillowPrefsEditor_> isFirst() {
      return booleanField("isFirst");
    }

    public BooleanPrefEditorField<SmartPillowPrefsEditor_> autoair() {
      return booleanField("autoair");
    }

    public IntPrefEditorField<SmartPillowPrefsEditor_> temp() {
      return intField("temp");
    }

  }

  public BooleanPrefField isFirst() {
    // The default applies only while the key has never been written.
    return booleanField("isFirst", true);
  }

  public BooleanPrefField autoair() {
    return booleanField("autoair", false);
  }

  public IntPrefField temp() {
    return intField("temp", 27);
  }

}
