/*
 * STAND-IN for the ad network's SDK, which can't be had here. It shows no ad: the ad area stays
 * empty. Replace this file with the real SDK's loader to show ads.
 */
package com.vallavio.frasesdebuenasnoches;

import android.app.Activity;
import android.widget.LinearLayout;

public final class ContentAds {
  private ContentAds() {
  }

  public static void load(Activity activity, LinearLayout adLayout) {
  }
}
