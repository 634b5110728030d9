package com.vallavio.frasesdebuenasnoches;

/**
 * Switch for the "set as wallpaper" action. An activity reads it once, when it is constructed.
 */
public final class WallpaperSupport {
  private static boolean disabled = false;

  private WallpaperSupport() {
  }

  public static boolean isDisabled() {
    return disabled;
  }

  public static void setDisabled(boolean value) {
    disabled = value;
  }
}
