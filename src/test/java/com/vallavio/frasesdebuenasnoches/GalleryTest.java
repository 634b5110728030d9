/*
 * Starts the gallery through the package's launch intent and drives it as a user would. The tests
 * cover the grid and its thumbnails, tapping into a photo and going up, and the long-press menu.
 * They also cover exporting for wallpaper with and without storage permission, setting the
 * wallpaper directly when no app takes the chooser, and sharing through the asset provider.
 * Because the thumbnail cache singleton and the wallpaper switch are static, they are reset before
 * each test. Helpers reduce a long press plus a menu pick to one call and unwrap the chooser's
 * inner intent.
 */
package com.vallavio.frasesdebuenasnoches;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the gallery does, each from the launcher's start as a user reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
  /**
   * Folder of the full-size photos; the first test expects thumbnails to be cached under this same
   * prefix.
   */
  private static final String PHOTOS = "Gallery117286/gallery_715210_571259_117286/";
  /**
   * Item positions in the long-press menu when wallpaper is offered; when wallpaper is disabled,
   * share moves to position 0.
   */
  private static final int WALLPAPER = 0;
  private static final int SHARE = 1;

  private final Application application = RuntimeEnvironment.getApplication();

  /** each test starts as a new process would: no thumbnail cached, wallpaper supported */
  @Before
  public void newProcess() throws Exception {
    // Clears the private static singleton by reflection, so the next getInstance builds an empty
    // map.
    Field cache = ThumbnailCache.class.getDeclaredField("instance");
    cache.setAccessible(true);
    cache.set(null, null);
    // The switch is static, so a test that disables it would otherwise leave later tests without
    // the wallpaper entry.
    WallpaperSupport.setDisabled(false);
  }

  @Test
  public void startShowsTitleAndOneLoadedCellPerPhoto() throws Exception {
    Gallery117286 gallery = launch();
    assertEquals(application.getString(R.string.Gallery117286_activity_title), gallery.getSupportActionBar().getTitle());
    // The gallery is the root screen, so home-as-up must be off.
    assertEquals(0, gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

    RecyclerView recycler = gallery.findViewById(R.id.recycler);
    String[] thumbnails = application.getResources().getStringArray(R.array.Gallery117286_photo_index_files);
    // Expects one laid-out child per thumbnail file, so all cells must fit on the test screen at
    // once.
    assertEquals(thumbnails.length, recycler.getChildCount());
    ImageView thumbnail = recycler.getChildAt(0).findViewById(R.id.thumbnail);
    awaitDrawable(thumbnail);
    // Compares the centre pixel with an expected RGB, allowing less than 8 per channel.
    assertColour(0xD32F2F, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
    // Passing null as the task relies on a cache hit; on a miss, loadDrawable would call execute
    // on it and throw NullPointerException.
    assertNotNull(ThumbnailCache.getInstance(gallery).loadDrawable(PHOTOS + thumbnails[0], null));
  }

  @Test
  public void tapOpensThatPhotoAndUpLeadsBack() throws Exception {
    Gallery117286 gallery = launch();
    ((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(1).performClick();
    // getNextStartedActivity removes and returns the oldest recorded start, so each call consumes
    // one intent.
    Intent open = shadowOf(gallery).getNextStartedActivity();
    assertEquals(Gallery117286_Content.class.getName(), open.getComponent().getClassName());
    assertEquals(1, open.getIntExtra("index_position", -1));

    Gallery117286_Content content = Robolectric.buildActivity(Gallery117286_Content.class, open).setup().get();
    ImageView photo = content.findViewById(R.id.photo);
    assertColour(0xF57C00, ((BitmapDrawable) photo.getDrawable()).getBitmap());

    // Clicking home goes through onOptionsItemSelected, which starts the first existing parent
    // with CLEAR_TOP and finishes this screen.
    assertTrue(shadowOf(content).clickMenuItem(android.R.id.home));
    Intent up = shadowOf(content).getNextStartedActivity();
    assertEquals(Gallery117286.class.getName(), up.getComponent().getClassName());
    assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    assertTrue(content.isFinishing());
  }

  @Test
  public void longPressMenuOffersWallpaperOnlyWhileSupported() throws Exception {
    longPress(launch(), 0);
    ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    assertEquals(application.getString(R.string.photo_context_menu_title), menu.getTitle());
    assertEquals(Arrays.asList(application.getString(R.string.photo_context_menu_wallpaper),
        application.getString(R.string.photo_context_menu_share)), titles(menu));

    // The switch only affects activities built after the change, hence the second launch.
    WallpaperSupport.setDisabled(true);
    longPress(launch(), 0);
    menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    assertEquals(Arrays.asList(application.getString(R.string.photo_context_menu_share)), titles(menu));
  }

  @Test
  public void wallpaperExportsNumberedCopiesAndStartsChooser() throws Exception {
    // Permission is granted before launch so the first wallpaper pick exports at once instead of
    // asking.
    shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    Gallery117286 gallery = launch();
    choose(gallery, 0, WALLPAPER);
    Intent attach = chosen(gallery);
    assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
    assertEquals("content", attach.getData().getScheme());

    // A second export of the same photo must not overwrite the first: the copies are expected as
    // wallpaper.jpg and then wallpaper1.jpg, each byte-equal to the asset.
    choose(gallery, 0, WALLPAPER);
    assertArrayEquals(asset("photo_1.jpg"), Files.readAllBytes(exported("wallpaper.jpg").toPath()));
    assertArrayEquals(asset("photo_1.jpg"), Files.readAllBytes(exported("wallpaper1.jpg").toPath()));
  }

  @Test
  public void wallpaperWithoutPermissionAsksAndGrantResumesSamePhoto() throws Exception {
    Gallery117286 gallery = launch();
    choose(gallery, 2, WALLPAPER);
    ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
    // Request code 2 is fixed rather than tied to the position; the rationale test also expects 2
    // after picking position 0.
    assertEquals(2, request.requestCode);
    assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
    // The permission request is recorded as a started activity with the request-permissions
    // action; the null check below proves no chooser followed it.
    assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(gallery).getNextStartedActivity().getAction());
    assertNull(shadowOf(gallery).getNextStartedActivity());

    gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
    assertNull(shadowOf(gallery).getNextStartedActivity());
    assertFalse(exported("wallpaper.jpg").exists());

    // The grant is recorded first so the gallery's own permission check passes when the result
    // arrives; the export must then use the remembered third photo.
    shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
    assertEquals(Intent.ACTION_ATTACH_DATA, chosen(gallery).getAction());
    assertArrayEquals(asset("photo_3.jpg"), Files.readAllBytes(exported("wallpaper.jpg").toPath()));
  }

  @Test
  public void rationaleDialogAsksBeforeTheRequest() throws Exception {
    // With a rationale due, the gallery must show its explanation dialog and hold back the request
    // until the positive button is clicked.
    shadowOf(application.getPackageManager())
        .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
    Gallery117286 gallery = launch();
    choose(gallery, 0, WALLPAPER);
    assertNull(shadowOf(gallery).getLastRequestedPermission());

    android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(application.getString(R.string.file_save_permission_request),
        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The dialog delivers its button callback through the main looper, so the looper is idled
    // before the request is checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
  }

  @Test
  @Config(shadows = WallpaperService.class)
  public void noAppForChooserSetsWallpaperAndToastsOnceAfterItsChange() throws Exception {
    shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // With checkActivities on, startActivity throws when no activity resolves the intent. This
    // makes the chooser find no taker, and the gallery is expected to set the wallpaper itself.
    shadowOf(application).checkActivities(true);
    Gallery117286 gallery = launch();
    // a change made elsewhere shows nothing
    application.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, ShadowToast.shownToastCount());

    choose(gallery, 1, WALLPAPER);
    assertArrayEquals(asset("photo_2.jpg"), WallpaperService.wallpaper);

    // Two broadcasts but one toast: only the first change after the gallery's own set may be
    // announced.
    application.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    application.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, ShadowToast.shownToastCount());
    assertEquals(application.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void shareHandsOnAUriThatTheProviderServes() throws Exception {
    Gallery117286 gallery = launch();
    choose(gallery, 2, SHARE);
    Intent send = chosen(gallery);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("image/jpeg", send.getType());

    // Opening the shared URI through the content resolver must give back exactly the third photo's
    // bytes.
    Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
    try (InputStream in = application.getContentResolver().openInputStream(stream)) {
      assertArrayEquals(asset("photo_3.jpg"), in.readAllBytes());
    }
  }

  /**
   * The phone's wallpaper service. Robolectric 4.18.1's own shadow of WallpaperManager names a class
   * of Android 16 and so fails to load on SDK 35.
   */
  @Implements(WallpaperManager.class)
  public static class WallpaperService {
    /**
     * Static so the test can read what the shadow received; nothing resets it between tests.
     */
    static byte[] wallpaper;

    @Implementation
    protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
      wallpaper = data.readAllBytes();
      return 1;
    }
  }

  private Gallery117286 launch() throws Exception {
    Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
    // The launcher class must be Gallery117286 or a subclass of it, or asSubclass throws
    // ClassCastException.
    Class<?> launcher = Class.forName(launch.getComponent().getClassName());
    return (Gallery117286) Robolectric.buildActivity(launcher.asSubclass(Gallery117286.class), launch).setup().get();
  }

  private static void longPress(Gallery117286 gallery, int position) {
    ((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(position).performLongClick();
    // Idles so that whatever the long click posts, such as showing the menu dialog, runs before
    // the caller looks for it.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** long-press a cell and pick an entry of its context menu */
  private static void choose(Gallery117286 gallery, int position, int entry) {
    longPress(gallery, position);
    // clickOnItem takes the item's index in the list, which is why WALLPAPER and SHARE are
    // positions.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** the intent of the chooser that the gallery started last */
  private static Intent chosen(Gallery117286 gallery) {
    Intent chooser = shadowOf(gallery).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The intent that matters is the one the chooser wraps in EXTRA_INTENT.
    return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
  }

  private static List<String> titles(ShadowAlertDialog menu) {
    List<String> titles = new ArrayList<String>();
    for (int i = 0; i < menu.getAdapter().getCount(); i++) {
      titles.add(menu.getAdapter().getItem(i).toString());
    }
    return titles;
  }

  private static void awaitDrawable(ImageView view) throws InterruptedException {
    // Decoding runs on a real background thread while onPostExecute needs the idled main looper,
    // so the test sleeps and idles in turns, up to five seconds. On timeout it returns quietly and
    // leaves the caller's assertion to fail.
    for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  private static void assertColour(int rgb, Bitmap bitmap) {
    int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    // Shifts 0, 8 and 16 check blue, green and red, and alpha is ignored. For 0xD32F2F, a red
    // value of 0xD0 passes with a difference of 3, while 0xC8 fails with 11.
    for (int shift = 0; shift <= 16; shift += 8) {
      assertTrue(Math.abs(((pixel >> shift) & 0xff) - ((rgb >> shift) & 0xff)) < 8);
    }
  }

  private byte[] asset(String name) throws Exception {
    // The original asset bytes serve as the reference for byte-for-byte comparison with exports
    // and shares.
    try (InputStream in = application.getAssets().open(PHOTOS + name)) {
      return in.readAllBytes();
    }
  }

  /**
   * Exported copies are expected in a fixed album folder under the public Pictures directory.
   */
  private static File exported(String name) {
    return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
        "Frases de Buenas Noches/" + name);
  }
}
