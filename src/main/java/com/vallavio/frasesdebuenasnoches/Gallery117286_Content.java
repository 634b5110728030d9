/*
 * Full-screen photo view. It reads the grid position from the starting intent, looks up that file
 * name in a string-array resource, opens the file from the assets and shows it in the photo view.
 * The base onCreate has already set the layout and the action bar before the photo is loaded. The
 * up button leads to the first existing class in the parent list.
 */
package com.vallavio.frasesdebuenasnoches;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Full photo of one grid position
 */
public class Gallery117286_Content extends AndromoActivity {
  /**
   * A single stateless checker shared by every instance.
   */
  private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.Gallery117286_Content_activity_title);

    // The gallery hands the position over under "index_position".
    int position = getIntent().getIntExtra("index_position", 0);
    String[] photos = getResources().getStringArray(R.array.Gallery117286_photo_files);
    // A missing extra gives position 0; a position at or past the array's length throws
    // ArrayIndexOutOfBoundsException before any asset is opened.
    String assetPath = "Gallery117286/gallery_715210_571259_117286/" + photos[position];
    try {
      InputStream is = getAssets().open(assetPath);
      try {
        ((ImageView) findViewById(R.id.photo)).setImageDrawable(Drawable.createFromStream(is, assetPath));
      } finally {
        is.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_content_main);
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery117286_Content_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo Content";
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_001_classes);
  }

  @Override
  protected boolean isDetailActivity() {
    return true;
  }

  @Override
  protected boolean isParentReachable() {
    return parentChecker.isReachable(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }
}
