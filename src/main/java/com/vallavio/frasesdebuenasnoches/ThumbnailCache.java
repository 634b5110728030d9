package com.vallavio.frasesdebuenasnoches;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import java.util.HashMap;
import java.util.Map;

/**
 * Thumbnails already decoded, by asset path. One cache serves the whole process.
 */
public final class ThumbnailCache {
  private static ThumbnailCache instance;

  private final Map<String, BitmapDrawable> drawables = new HashMap<String, BitmapDrawable>();

  private ThumbnailCache() {
  }

  public static synchronized ThumbnailCache getInstance(Context context) {
    if (instance == null) {
      instance = new ThumbnailCache();
    }
    return instance;
  }

  /**
   * the cached thumbnail of the path; when there is none yet, the task loads it and null is
   * returned
   */
  public BitmapDrawable loadDrawable(String path, ThumbnailTask task) {
    BitmapDrawable drawable = drawables.get(path);
    if (drawable == null) {
      task.execute();
    }
    return drawable;
  }

  void put(String path, BitmapDrawable drawable) {
    drawables.put(path, drawable);
  }
}
