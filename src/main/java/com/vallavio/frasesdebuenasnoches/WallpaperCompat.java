package com.vallavio.frasesdebuenasnoches;

import android.app.Activity;
import android.content.Intent;

/**
 * Device quirks of setting a wallpaper. No device that needs one is known, so neither is on.
 */
public final class WallpaperCompat {
  private WallpaperCompat() {
  }

  /**
   * whether the device needs the chooser even where the wallpaper could be set directly
   */
  public static boolean forcesChooser() {
    return false;
  }

  /**
   * whether the device has its own wallpaper screen to use when no app takes the chooser
   */
  public static boolean hasFallback() {
    return false;
  }

  /**
   * open the system wallpaper picker
   */
  public static void showFallback(Activity activity) {
    activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
  }
}
