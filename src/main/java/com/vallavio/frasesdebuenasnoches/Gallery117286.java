/*
 * Shows a grid of image thumbnails named in a string array resource and read from the app's
 * assets, opening a content activity at the tapped position. A long press builds a context menu
 * whose item ids carry the adapter position, and onContextItemSelected uses that id for wallpaper
 * or share. Setting a wallpaper first secures WRITE_EXTERNAL_STORAGE, keeping the position in
 * pendingItemId across the permission callback. setAsWallpaper then exports the asset to the
 * public Pictures folder and finds or creates a MediaStore record for it. It launches an
 * ACTION_ATTACH_DATA chooser, or writes the asset straight to WallpaperManager, and for a direct
 * write wallpaperPending lets the receiver show a success toast.
 */
package com.vallavio.frasesdebuenasnoches;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Photo grid
 */
public class Gallery117286 extends AndromoActivity {
  /**
   * Shared by every instance of this activity; isParentReachable asks it about the parent with the
   * "material" argument.
   */
  private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

  // activity state
  int appState = -1;

  protected RecyclerView recyclerView;
  protected RecyclerView.LayoutManager layoutManager;
  /**
   * Stays null when the layout has no R.id.recycler, because onCreate builds it only inside that
   * check.
   */
  Gallery117286.PhotoGridAdapter adapter;

  private int selectedPosition = -1;

  /**
   * Read once when the activity object is built; it decides whether the wallpaper menu entry is
   * added and whether setAsWallpaper does anything.
   */
  private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
  /**
   * With wallpaperEnabled, this decides whether view holders register a context menu at all.
   */
  private boolean shareEnabled = true;

  /**
   * Set only just before a direct WallpaperManager.setStream call and cleared on IOException or by
   * WallpaperResultReceiver after its success toast, so chooser-based changes show no toast from
   * here.
   */
  private boolean wallpaperPending = false;

  /**
   * Kept as one final instance so that onDestroy unregisters the same object onCreate registered.
   */
  private final BroadcastReceiver wallpaperReceiver = new WallpaperResultReceiver();
  /**
   * Request code the rationale dialog passes to requestPermissions; it is set to 2, which is the
   * case onRequestPermissionsResult handles.
   */
  int pendingPermissionRequest;
  /**
   * Adapter position held while a permission request is open, so setAsWallpaper can run for the
   * right item after the grant arrives.
   */
  private int pendingItemId;

  /**
   * Side in pixels of each square thumbnail; onCreate must set it before the adapter creates view
   * holders, which read it.
   */
  private int itemSize = 0;
  private int spanCount = 0;

	/**
	 * 0 picks a vertical list, 1 a grid with GridItemDecoration, and any other value falls back to
	 * the list.
	 */
	private int layoutType = 1;

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

// Register Wallpaper Receiver
    // This receiver stays registered from onCreate to onDestroy, so the register and unregister
    // calls must stay paired.
    registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));

    // load app state
    if (appState == -1) {
      // appState starts at -1 on every new instance, so each onCreate loads the stored state here.
      appState = AppState.load(this);
    }


    // set the toolbar title for this activity
    setToolbarTitle(R.string.Gallery117286_activity_title);
    // set up the recyclerview for this activity
    recyclerView = findViewById(R.id.recycler);
    if (recyclerView != null) {
      WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
      Display display = wm.getDefaultDisplay();
      // Takes a third of the shorter side; on a 1080x1920 portrait display this is min(360, 640) =
      // 360, and on 1920x1080 it is min(640, 360) = 360.
      itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

			// Column count rounded up so columns never end up wider than itemSize; 1080 / 360 = 3
			// exactly and stays 3, while 1920 / 360 = 5 with a remainder and becomes 6.
			spanCount = display.getWidth() / itemSize;
			// Compares the integer quotient with the exact quotient, so any remainder adds a
			// column; a width of 1000 gives itemSize 333, 1000 / 333 = 3 < 3.003, so spanCount is
			// 4.
			if (spanCount < ((double) display.getWidth() / itemSize)) {
				spanCount += 1;
      }

			// Splits the width evenly over the columns so the squares fill the row; 1000 / 4 = 250
			// and 1920 / 6 = 320.
			itemSize = display.getWidth() / spanCount;

      // features for all layouts
      recyclerView.setHasFixedSize(true);
			switch (layoutType) {
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					layoutManager = new GridLayoutManager(this, spanCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
					break;
      }

      recyclerView.setLayoutManager(layoutManager);
      adapter = new PhotoGridAdapter(this);
			if (layoutType == 1) {
        // The decoration is only added for the grid layout, matching the layoutType switch above.
        recyclerView.addItemDecoration(new GridItemDecoration(this));
      }
      recyclerView.setAdapter(adapter);
    }

    // Runs whether or not the recycler was found.
    ContentAds.load(this, findViewById(R.id.contentAdLayout));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDestroy() {
    // Pairs with registerReceiver in onCreate; unregistering a receiver that is not registered
    // throws IllegalArgumentException.
    super.onDestroy();

    // Unregister Wallpaper Receiver
    unregisterReceiver(wallpaperReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // extend here
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void setContentView() {
    // Supplies the layout in which onCreate looks up R.id.recycler and R.id.contentAdLayout.
    setContentView(R.layout.photo_index_main);
  }

  /**
   * get the activity title
   */
  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery117286_activity_title);
  }

  /**
   * get the activity type
   */
  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo Index";
  }

  /**
   * determine whether this activity handles a custom window color
   */
  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  /**
   * get the parent activity class names
   */
  @Override
  public String[] getParentClassNamesArray() {
    // Class names read from a resource array; isParentReachable and parentChecker rely on the same
    // parent setup.
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  /**
   * determine whether this is a detail activity or not
   */
  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  /**
   * determine whether the parent activity is reachable
   */
  @Override
  protected boolean isParentReachable() {
    return parentChecker.isReachable(this, "material");
  }

  /**
   * determine whether the toolbar is enabled for this activity
   */
  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

	/**
	 * this adapter holds views onscreen and manages recycling in an AdapterView (ListView, GridView, etc.)
	 */
  public final class PhotoGridAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private Context context;
    /**
     * Shared cache from ThumbnailCache.getInstance; onBindViewHolder asks it for each thumbnail.
     */
    private ThumbnailCache imageLoader = null;

    /**
     * Constructor for adapter
     */
    public PhotoGridAdapter(Context context) {
      this.context = context;
      this.inflater = LayoutInflater.from(context);
      this.imageLoader = ThumbnailCache.getInstance(context);
    }

		private int indexArrayId = R.array.Gallery117286_photo_index_files;
		private Resources resources = getResources();
		/**
		 * Field initializers run before the constructor body, using the outer activity's
		 * resources. The length of this array is the item count, and getAssetPath indexes a
		 * separate array with the same positions, so that array needs at least as many entries.
		 */
		private String[] photoNames = resources.getStringArray(indexArrayId);

    /**
     * Grid item viewholder pattern
     */
    public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			/**
			 * Stays null if index_grid_entry has no R.id.thumbnail; onBindViewHolder then skips
			 * the holder.
			 */
			ImageView thumbnail = null;

      public PhotoViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        // The listener is registered only when at least one context entry would be added, so no
        // empty menu is shown.
        if (Gallery117286.this.wallpaperEnabled || Gallery117286.this.shareEnabled) {
          itemView.setOnCreateContextMenuListener(this);
        }
				// define views
				thumbnail = itemView.findViewById(R.id.thumbnail);
        if (thumbnail != null) {
          // Forces a square of itemSize pixels so that spanCount thumbnails span the display
          // width.
          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
          thumbnail.setLayoutParams(params);
        }
      }

      @Override
			public void onClick(View v) {
				// The position is passed on as the "index_position" extra, so the content activity
				// opens at the same item.
				int position = getAdapterPosition();
				try {
					// The target class is loaded by name; if it is absent, the exception is
					// swallowed and the tap does nothing.
					Class contentClass = Class.forName("com.vallavio.frasesdebuenasnoches.Gallery117286_Content");
					Intent intent = new Intent(Gallery117286.this, contentClass);
					// If the content activity is already in the task, the activities above it are
					// closed instead of stacking another copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("index_position", position);
					ActivityStarter.start(Gallery117286.this, intent);
				} catch (ClassNotFoundException ce) {}
			}

      @Override
      public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The adapter position becomes the menu item id. onContextItemSelected reads it back with
        // getItemId and ignores RecyclerView.NO_POSITION.
        final int position = getAdapterPosition();
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (Gallery117286.this.wallpaperEnabled) {
          // Group 1 is wallpaper and group 3 is share; onContextItemSelected switches on these
          // group ids.
          menu.add(1, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
        }
        if (Gallery117286.this.shareEnabled) {
          menu.add(3, position, Menu.NONE, R.string.photo_context_menu_share);
        }
      }
    }

    @Override
    public int getItemCount() {
			return photoNames.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
			if (viewHolder != null && viewHolder.thumbnail != null) {
				// The same asset folder prefix is used in getAssetPath, so grid thumbnails and
				// exported images come from one folder.
				String itemPhotoName = "Gallery117286/gallery_715210_571259_117286/" + photoNames[position];

        // add the actual thumbnail bitmap
        ThumbnailTask newLoader = new ThumbnailTask(viewHolder.thumbnail, itemPhotoName);
        // The tag marks which path the view is waiting for; it is cleared again when the cache
        // returns a drawable at once.
        viewHolder.thumbnail.setTag(itemPhotoName);
        // A non-null result is shown immediately; on null the view keeps its tag and current
        // image, and filling it is left to newLoader.
        BitmapDrawable currentDrawable = this.imageLoader.loadDrawable(itemPhotoName, newLoader);
        if (currentDrawable != null) {
          viewHolder.thumbnail.setImageDrawable(currentDrawable);
          viewHolder.thumbnail.setTag(null);
        }
      }
		}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
	    View view = inflater.inflate(R.layout.index_grid_entry, parent, false);
	    return new PhotoViewHolder(view);
    }
  }

  /**
   * get the asset path for an index item
   */
  private String getAssetPath(int position) {
    // The array is reread on each call; an empty entry returns "", which every caller treats as no
    // asset for that position.
    String[] photos = getResources().getStringArray(R.array.Gallery117286_photo_files);
    return !"".equals(photos[position]) ? "Gallery117286/gallery_715210_571259_117286/" + photos[position] : "";
  }

  /**
   * determine a unique filename
   */
  private static String uniqueFileUri(String l_dir_path, String l_fname_body, String l_fname_ext) {
    // Tries the plain name first, then appends 1, 2, 3 and so on until no file exists; if
    // "wallpaper.jpg" and "wallpaper1.jpg" exist, the result ends in "wallpaper2.jpg".
    String fname_body_suffix = "";
    String fname = l_fname_body + fname_body_suffix + l_fname_ext;
    File file = new File(l_dir_path, fname);
    int i = 0;
    while (file.exists()) {///重复的文件名
      i++;
      fname_body_suffix = String.valueOf(i);
      fname = l_fname_body + fname_body_suffix + l_fname_ext;
      file = new File(l_dir_path, fname);
    }

    return "file://" + l_dir_path + File.separator + fname;
  }

  /**
   * utility method to copy the contents of an input data stream to the specified file
   *
   * @param assetFileDescriptor
   * @param output              file
   * @throws java.io.IOException
   */
  private static void copyStream(AssetFileDescriptor assetFileDescriptor, File output) throws IOException {
    InputStream is = null;
    OutputStream os = null;
    try {
      is = new BufferedInputStream(assetFileDescriptor.createInputStream());
      os = new BufferedOutputStream(new FileOutputStream(output));

      //将读取的到的数据写入到输出流
      byte[] buffer = new byte[8192];
      // Copies in 8192-byte chunks until read returns -1, writing only the count actually read
      // each time.
      int count = -1;
      while ((count = is.read(buffer)) != -1) {
        os.write(buffer, 0, count);
      }
    } catch (IOException ioe) {
      ioe.printStackTrace();
      // The exception is rethrown after printing so exportImage can delete the partial file and
      // show its toast.
      throw ioe;
    } finally {
      try {
        if (is != null) is.close();
        if (os != null) os.close();
      } catch (IOException ioe) {
        ioe.printStackTrace();
        throw ioe;
      }

    }
  }

  /**
   * export an asset image for a given position on a pager
   *
   * @param position
   * @param wallpaper                 - whether this will be used only for the wallpaper
   */
  private Uri exportImage(int position, boolean wallpaper) {
    // Returns null when the position has no asset path or no target URI could be built;
    // setAsWallpaper uses the returned URI's path.
    Uri exportedUri = null;
    File outputFile = null;

    String assetPath = getAssetPath(position);
    if (assetPath != "") {
      // get the file extension from the file URI
      Uri assetUri = Uri.parse(assetPath);
      if (assetUri != null) {
        String fileName = assetUri.getLastPathSegment();
        // Extension taken from the last dot, so "night.png" gives ".png".
        String suffix = fileName.substring(fileName.lastIndexOf("."));
        String s_dir_path;///目录路径
        String s_fname_body;///前缀
        String s_fname_ext;///扩展名

        // Wallpaper exports are named "wallpaper" plus the asset's extension, so repeated exports
        // become wallpaper.png, wallpaper1.png and so on.
        if (wallpaper) {
          s_fname_body = "wallpaper";
          if (fileName != null && !"".equals(fileName)) {
            int extensionPos = fileName.lastIndexOf(".");
            s_fname_ext = fileName.substring(extensionPos);
          } else {
            s_fname_ext = ".jpg";
          }
        } else {
          if (fileName == null || "".equals(fileName)) {
            s_fname_body = "image";
            s_fname_ext = ".jpg";
          } else {
            s_fname_body = fileName;
            s_fname_ext = suffix;
          }
        }

        // create the folders if necessary
        File dirFile;
        // FROYO added getExternalStoragePublicDirectory; older releases build the same Pictures
        // path from the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          dirFile = new File(
                  Environment.getExternalStoragePublicDirectory(
                          Environment.DIRECTORY_PICTURES), File.separator +
                  "Frases de Buenas Noches");
        } else {
          String imgPathString = Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                          File.separator + "Frases de Buenas Noches";
          dirFile = new File(imgPathString);
        }
        // Creates the whole folder chain on the first export.
        if (!dirFile.exists()) {
          dirFile.mkdirs();
        }
        s_dir_path = dirFile.getAbsolutePath();

        String unique_uri = null;
        if (s_dir_path != null) {///有可能找不到目录
          unique_uri = uniqueFileUri(s_dir_path, s_fname_body, s_fname_ext);
        }

        Uri outputFileUri = null;
        if (unique_uri != null) {
          outputFileUri = Uri.parse(unique_uri);
          if (outputFileUri != null) {
            outputFile = new File(outputFileUri.getPath());
          }
        }
        // The URI is returned whenever a target path was built. If the copy below fails, the
        // partial file is deleted and the failure shown.
        exportedUri = outputFileUri;

        if (outputFile != null) {
          try {
            // openFd needs the asset stored uncompressed in the package; otherwise it throws and
            // the catch below removes the output file.
            copyStream(getResources().getAssets().openFd(assetPath), outputFile);
            // Tell the media scanner about the new file so that it is immediately available to the user.  用系统广播通知更新图库
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputFileUri));
          } catch (IOException e) {
            e.printStackTrace();
            // Deletes the partial copy so uniqueFileUri does not later treat it as a taken name.
            outputFile.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }

    return exportedUri;
  }

  /**
   * set the wallpaper for an item
   */
  private void setAsWallpaper(int position) {
    // Most releases, or devices where WallpaperCompat forces a chooser, take the
    // export-and-chooser route below; the else branch writes the asset straight to
    // WallpaperManager.
    if (wallpaperEnabled) {
      // old devices without the chooser requirement set the wallpaper directly
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperCompat.forcesChooser()) {
        if (wallpaperEnabled) {
          String wallpaperAssetPath = getAssetPath(position);
          if (wallpaperAssetPath != "") {
            // export the asset to the external pictures folder
            Uri assetImageUri = exportImage(position, wallpaperEnabled);
            File assetImageFile = new File(assetImageUri.getPath());
            String assetImagePath = assetImageFile.getAbsolutePath();
            Uri imageContentUri = null;
            // check that we have the external media cached
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                    new String[]{assetImagePath}, null);
            if (cursor != null && cursor.moveToFirst()) {
              // use the existing media store record
              int idColIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
              int id = cursor.getInt(idColIndex);
              imageContentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else if (assetImageFile.exists()) {
              // else add a new record to the gallery cache if it doesn't exist already
              ContentValues values = new ContentValues();
              values.put(MediaStore.Images.Media.DATA, assetImagePath);
              // With no row yet, a new one is inserted carrying only the file path, and its
              // content URI is used.
              imageContentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            if (cursor != null) {
              cursor.close();
            }
            // Without a content URI no chooser is started and nothing else happens.
            if (imageContentUri != null) {
              Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
              setAsIntent.setDataAndType(imageContentUri, "image/*");
              setAsIntent.putExtra("mimeType", "image/*");
              Intent chooserIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
              // The chooser is started in a new task.
              chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              getActivityTitleForAnalytics();
              try {
                startActivity(chooserIntent);
              } catch (ActivityNotFoundException anfe) {
                // Reached only when no activity can handle the chooser intent.
                if (WallpaperCompat.hasFallback()) {
                  WallpaperCompat.showFallback(Gallery117286.this);
                } else {
                  try {
                    if (wallpaperAssetPath != "") {
                      try {
                        // Set before writing so the ACTION_WALLPAPER_CHANGED broadcast that
                        // follows produces the success toast.
                        wallpaperPending = true;
                        AssetManager assetManager = getResources().getAssets();
                        InputStream is = assetManager.open(wallpaperAssetPath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        try {
                          // Writes the original asset stream, not the exported file.
                          wallpaperManager.setStream(is);
                        } finally {
                          is.close();
                        }
                        getActivityTitleForAnalytics();
                      } catch (IOException ioe) {
                        // Cleared on failure so a later unrelated wallpaper change does not
                        // trigger the success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                      }
                    }
                  } catch (NullPointerException npe) {
                    // wallpaperAssetPath or wallpaperManager does not exist
                  }
                }
              }
            }
          }
        }
      } else {
        String assetPath = getAssetPath(position);
        if (assetPath != "") {
          try {
            // Same direct write as the fallback above, with wallpaperPending set before setStream
            // for the same reason.
            wallpaperPending = true;
            AssetManager assetManager = getResources().getAssets();
            InputStream is = assetManager.open(assetPath);
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

            try {
              wallpaperManager.setStream(is);
            } finally {
              is.close();
            }
            getActivityTitleForAnalytics();
          } catch (IOException e) {
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    boolean selected = false;
    // The item id carries the adapter position that onCreateContextMenu put there.
    int position = item.getItemId();
    if (position != RecyclerView.NO_POSITION) {
      switch (item.getGroupId()) {
        case 1: {
          // wallpaper
          selected = true;
          if (wallpaperEnabled) {
            // Both values are saved before the permission check so the grant callback knows which
            // item to use.
            pendingPermissionRequest = 2;
            pendingItemId = position;
            if (ContextCompat.checkSelfPermission(this,
                    "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
              // Android reports that a rationale should be shown after an earlier refusal; the
              // dialog asks only when OK is pressed, and cancel leaves the wallpaper unset.
              if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                      "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                      case DialogInterface.BUTTON_POSITIVE:
                        ActivityCompat.requestPermissions(Gallery117286.this,
                                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingPermissionRequest);
                        break;
                      default:
                        break;
                    }
                  }
                };
                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                // Leaves the switch with selected already true; setAsWallpaper waits for the
                // permission result.
                break;
              }
              // Its answer arrives in onRequestPermissionsResult under request code 2.
              ActivityCompat.requestPermissions(this,
                      new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
              break;
            }
            // The permission is already held, so the wallpaper is set right away.
            setAsWallpaper(pendingItemId);
          }
          break;
        }
        // This group is never added by onCreateContextMenu; it is only marked as handled.
        case 2: {
          // url
          selected = true;
          break;
        }
        case 3: {
          // share
          if (shareEnabled) {
            Intent sendIntent = null;
            if (shareEnabled) {
              sendIntent = new Intent(Intent.ACTION_SEND);
              sendIntent.setType("image/jpeg");
              String assetPath = getAssetPath(position);
              if (assetPath != "") {
                // Shares through a content URI of the provider plus the asset path, so no file is
                // exported first; the type is always image/jpeg whatever the extension.
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.vallavio.frasesdebuenasnoches.provider.FileAssetProvider/" + assetPath));
                sendIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
              } else {
                // With no asset path nothing is started, yet the item still counts as handled.
                sendIntent = null;
              }
            }
            if (sendIntent != null) {
              startActivity(sendIntent);
            }
          }
          selected = true;
          break;
        }
        default: {
          break;
        }
      }
    }

    // Groups not handled above, and RecyclerView.NO_POSITION, fall through to the default handling.
    if (!selected) {
      // Reached for positions equal to NO_POSITION and for groups other than 1, 2 and 3.
      selected = super.onContextItemSelected(item);
    }

    return selected;
  }

  /**
   * invoked in response to a wallpaper change action
   */
  private final class WallpaperResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Changes made by the chooser route or by other apps leave wallpaperPending false and
      // produce no toast.
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }

  /**
   * respond to requests to obtain runtime permissions
   *
   * @param requestCode  - the request code passed on initiation of the permission request
   * @param permissions  - the permissions requested
   * @param grantResults - the results passed back where 0 == granted, -1 == denied
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    switch (requestCode) {
      case 2: {
        // An empty result array, as from a cancelled request, is treated as a denial and the
        // wallpaper is not set.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setAsWallpaper(pendingItemId);
        }
        break;
      }
      default:
        // Other request codes go to the base activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
  }
}
