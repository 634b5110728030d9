/*
 * Launches the activity named by the package's launch intent, with native graphics, and waits for
 * the grid's thumbnails to load. It then draws the whole window into a bitmap, writes the bitmap
 * as a PNG and prints the title, the number of grid cells and the file path. The launcher class is
 * looked up through the package manager, so this follows whatever activity the manifest declares.
 */
package com.vallavio.frasesdebuenasnoches;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as the phone's launcher would, with Robolectric as the phone: prints what the
 * first screen shows and saves a screenshot of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGallery {
  /**
   * The path is relative to the working directory; FileOutputStream throws FileNotFoundException
   * if the target directory does not exist.
   */
  private static final String SCREENSHOT = "target/gallery.png";

  @Test
  public void start() throws Exception {
    Application application = RuntimeEnvironment.getApplication();
    Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
    // If the launch component is not an Activity, asSubclass throws ClassCastException; a null
    // launch intent fails earlier with a NullPointerException.
    Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    // setup() runs create, start, postCreate, resume and visible, so the layout exists before the
    // grid is looked up.
    Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

    // the thumbnails load off the main thread: give them up to five seconds
    RecyclerView grid = activity.findViewById(R.id.recycler);
    // 500 rounds of a 10 ms sleep give the five-second bound, and each round idles the main looper
    // so finished loads can post their drawables. On timeout the loop just ends, and the
    // screenshot shows whatever has loaded.
    for (int i = 0; i < 500 && !allThumbnailsShown(grid); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }

    View window = activity.getWindow().getDecorView();
    // Width and height come from the layout pass done by setup(); if either is zero, createBitmap
    // throws.
    Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(screenshot));
    try (FileOutputStream out = new FileOutputStream(SCREENSHOT)) {
      // PNG is lossless, so the quality argument of 100 has no effect.
      screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Title: " + activity.getTitle());
    System.out.println("Cells: " + grid.getChildCount());
    System.out.println("Screenshot: " + SCREENSHOT);
  }

  /**
   * True when every laid-out cell's thumbnail view has a drawable; a grid with no children counts
   * as done at once.
   */
  private static boolean allThumbnailsShown(RecyclerView grid) {
    for (int i = 0; i < grid.getChildCount(); i++) {
      // A cell without a view of id thumbnail throws a NullPointerException here.
      if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
        return false;
      }
    }
    return true;
  }
}
