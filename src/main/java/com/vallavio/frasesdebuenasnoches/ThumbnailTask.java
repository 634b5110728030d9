/*
 * Decodes one asset image into a BitmapDrawable on a background thread. Back on the main thread,
 * it stores the result in the process-wide thumbnail cache and shows it only if the view's tag
 * still equals the asset path. A failed read yields null and changes nothing.
 */
package com.vallavio.frasesdebuenasnoches;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes one thumbnail asset off the main thread
 */
public class ThumbnailTask extends AsyncTask<Void, Void, BitmapDrawable> {
  private final ImageView imageView;
  private final String path;
  private final Resources resources;

  public ThumbnailTask(ImageView imageView, String path) {
    this.imageView = imageView;
    this.path = path;
    // Resources are captured here so the background thread reads assets without touching the view.
    this.resources = imageView.getResources();
  }

  @Override
  protected BitmapDrawable doInBackground(Void... params) {
    try {
      InputStream is = resources.getAssets().open(path);
      try {
        return new BitmapDrawable(resources, BitmapFactory.decodeStream(is));
      } finally {
        is.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }

  @Override
  protected void onPostExecute(BitmapDrawable drawable) {
    if (drawable == null) {
      return;
    }
    ThumbnailCache.getInstance(imageView.getContext()).put(path, drawable);
    // The view may have been bound to another photo meanwhile.
    if (path.equals(imageView.getTag())) {
      imageView.setImageDrawable(drawable);
    }
  }
}
