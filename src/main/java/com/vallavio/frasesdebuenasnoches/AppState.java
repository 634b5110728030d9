/*
 * Reads one int from the default shared preferences under a fixed key, and gives 0 when nothing
 * has been saved yet.
 */
package com.vallavio.frasesdebuenasnoches;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's saved state
 */
public final class AppState {
  private static final String KEY = "app_state";

  private AppState() {
  }

  public static int load(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY, 0);
  }
}
