/*
 * Shows a swipeable full-screen gallery of photos bundled as assets, with a caption toggle, a
 * set-as-wallpaper action and a share action. The file names, titles and captions come from three
 * parallel string arrays, and PhotoPagerAdapter turns each position into a PhotoViewerFragment.
 * The caption state in captionsVisible is shared by the menu handlers, the page-change callbacks
 * and the adapter, which all push it into live fragments. Setting a wallpaper goes through a
 * storage-permission check before either copying the photo to public storage for a "Set as"
 * chooser or streaming it into WallpaperManager. Sharing copies the photo into private storage and
 * exposes it through a file provider.
 */
package com.mivorio.dev442089.app511726;

import android.Manifest;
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself as the pager's page-change listener in onCreate, so the scroll and selection
 * callbacks below keep caption state in step with the page being shown.
 */
public class Gallery69168_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
	PhotoPagerAdapter pagerAdapter;
   PhotoViewPager viewPager;
	int selectedPosition = -1;
	/**
	 * When true, onCreate opens on the page given by the "index_position" intent extra instead of
	 * the first page.
	 */
	private boolean restorePosition = true;
	/**
	 * Gates the wallpaper options-menu item, the wallpaper context-menu entry, applyWallpaper and
	 * launchSetAsIntent.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
	private boolean shareEnabled = true;
	/**
	 * Starting caption state for a fresh launch; when false, the captions item is also removed
	 * from the options menu.
	 */
	private boolean captionsDefault = true;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Raised just before this activity streams a wallpaper and cleared by the receiver or on
	 * failure, so the success toast only follows a wallpaper change this activity started.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Restored from the "CaptionState" bundle key and passed to every fragment the adapter
	 * creates.
	 */
	private boolean captionsVisible = captionsDefault;
	/**
	 * Null until onCreate; handed to each new fragment by getItem, so the adapter must not build
	 * pages before onCreate sets it.
	 */
	private ContentSettings settings = null;
	/**
	 * Holds request code 2, which the rationale dialog uses and which must match the case handled
	 * in onRequestPermissionsResult.
	 */
	private int storagePermissionRequest;

	/**
	 * Static, so one navigator serves every instance of this activity.
	 */
	private static final MivorioActivity.ParentNavigator parentNavigator = new MivorioActivity.ParentNavigator();

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray( R.array.activity_000_classes );
	}

	@Override
	protected boolean isDetailActivity () {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return parentNavigator.isParentReachable(this, "material");
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
	   return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Swaps only the two unpinned detail styles for their pinned counterparts, e.g.
	 * UnpinnedNoImage becomes PinnedNoImage; any other style id from the superclass passes through
	 * unchanged.
	 */
	@Override
	protected int getDetailOverridesResId() {
		int resId = super.getDetailOverridesResId();
		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
			resId = R.style.DetailOverrides_PinnedNoImage;
		}
		return resId;
	}

	/**
	 * Registered for ACTION_WALLPAPER_CHANGED, which fires for any wallpaper change; the
	 * wallpaperPending check keeps changes made elsewhere from producing the toast.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * Copies the photo asset into a public Pictures folder under a unique name and asks the media
	 * scanner to index it. Returns null when the index has no asset path. The URI is assigned
	 * before copying, so an IOException during the copy still returns it, but the partial copy is
	 * deleted and getMediaStoreUri finds no file to offer.
	 */
	private Uri saveWallpaperImage (int index, boolean isWallpaper) {
		String path = getPhotoAssetPath(index);

		Uri uri, dupeUri = null;
	   File dupeFile = null;
		String displayName = "wallpaper";
		String fileExt = ".jpg";
	   if (path != "") {
			uri = Uri.parse (path);
			if (uri != null) {
			   displayName = uri.getLastPathSegment();
				// The extension runs from the last dot of the asset's file name, so an asset
				// ending in "x.png" keeps ".png".
				fileExt = displayName.substring (displayName.lastIndexOf("."));

				// a wallpaper always gets a generic name; other images only if they have none
			   if (isWallpaper) {
					if (displayName != null && !"".equals(displayName)) {
					    fileExt = displayName.substring (displayName.lastIndexOf("."));
					    // A wallpaper keeps its extension but is renamed, so "x.png" is saved as
					    // "wallpaper.png", or "wallpaper1.png" if that name is taken.
					    displayName = "wallpaper";
					}
					else {
					    displayName = "wallpaper";
					    fileExt = ".jpg";
					}
				}
			   else if (displayName == null || "".equals(displayName)) {
				    displayName = "image";
				    fileExt = ".jpg";
				}
			   
			   File dir = null;
			   // getExternalStoragePublicDirectory exists from API 8; older builds compose the
			   // same Pictures path by hand from the storage root.
			   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					dir = new File (Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_PICTURES), File.separator + "Islamic Wallpapers");
			   }
			   else {
			      dir = new File (Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Islamic Wallpapers");
				}
			   
			   if (!dir.exists()) {
			      // Creates the folder and any missing parent folders on first save.
			      dir.mkdirs();
				}
			   
			   String dirPath = dir.getAbsolutePath();
			   if (dirPath != null) {
			      dirPath = buildUniqueFileUri (dirPath, displayName, fileExt);
			   }
				
				AssetManager assetMgr;
				if (dirPath != null) {
					dupeUri = Uri.parse (dirPath);
					if (dupeUri != null) {
						// Parsing the file URI and taking its path turns it back into the absolute
						// file path used for writing.
						dupeFile = new File (dupeUri.getPath());
					}
				}

				if (dupeFile != null) {
				  try {
					assetMgr = getResources().getAssets();
					// openFd only works on assets stored uncompressed in the package; otherwise it
					// throws an IOException, which lands in the catch below.
					AssetFileDescriptor assetFd = assetMgr.openFd(path);
					copyAssetToFile(assetFd, dupeFile);

					// Add the image to the system gallery
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					// The scanner indexes the new file so that getMediaStoreUri can find its row
					// by path.
					mediaScanIntent.setData(dupeUri);
					Gallery69168_Content.this.sendBroadcast(mediaScanIntent);
					}
					catch (IOException e) {
						e.printStackTrace();
						// Removes the partial copy so a truncated image is never left in the
						// public folder.
						dupeFile.delete();
				    }
				}
			}
		}
	   return dupeUri;
	}

	/**
	 * Looks up the MediaStore row whose DATA column equals the file's absolute path and returns
	 * its content URI, e.g. row id 42 gives the images URI with "/42" appended. If the scanner has
	 * not indexed the file yet but the file exists, it inserts a row holding only the path and
	 * returns that URI. It returns null when the file is missing.
	 */
	private static Uri getMediaStoreUri(Context context, File image) {
	    String filePath = image.getAbsolutePath();
	    Cursor cursor = context.getContentResolver().query(
	         MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	         new String[] { MediaStore.Images.Media._ID },
	         MediaStore.Images.Media.DATA + "=? ",
	         new String[] { filePath }, null);
	    if (cursor != null && cursor.moveToFirst()) {
	        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
	        // The cursor is closed before returning on the found path; the lines below close it on
	        // the not-found path.
	        cursor.close();
	        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
	    }
	    if (cursor != null) {
	        cursor.close();
	    }
	    if (image.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
	        return context.getContentResolver().insert(
	               MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	    }
	    else {
	        return null;
	    }
	}
	   
	private static String buildUniqueFileUri (String dirPath, String basename, String fileExt) {
		String outfileName = basename + fileExt;
		File finalFile = new File (dirPath, outfileName);
		int dupeCount = 0;
		while (finalFile.exists()) {
	      dupeCount++;
			outfileName = basename + dupeCount + fileExt;
			finalFile = new File (dirPath, outfileName);
		}
		String outfileUri = "file://" + dirPath + File.separator + outfileName;
		return outfileUri;
	}

   /**
    * There are three outcomes: with the permission already granted the wallpaper is applied at
    * once, otherwise a rationale dialog or a direct request is shown. The answer then arrives in
    * onRequestPermissionsResult under request code 2.
    */
   private void setWallpaperWithPermission() {
		storagePermissionRequest = 2;
		// Check if the Storage permission has been granted
		if (ContextCompat.checkSelfPermission(Gallery69168_Content.this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
   		// Permission is not already available, request it if the app should provide extra explanation
			if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery69168_Content.this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Provide an additional rationale to the user. This would happen if the user denied the
				// request previously, but didn't check the "Don't ask again" checkbox. Show an educational
				// UI explaining to the user why the storage permission available is useful for wallpaper,
	         // then request the missing permission again once the user has confirmed that understanding
				String permissionRationale = getString (R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				   @Override
				   public void onClick (DialogInterface dialog, int which) {
						// Only OK asks again; Cancel dismisses the dialog and no wallpaper is set.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							ActivityCompat.requestPermissions(Gallery69168_Content.this,
									new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, storagePermissionRequest);
						}
					}
				};
				// Both dialog buttons use this listener, which tells them apart by the which
				// argument.
				showPermissionRationale (permissionRationale, listener); 
				}
			else {
				// Storage permission has not been granted yet, so request it directly
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						2); // the 2 is the request code checked by the callback
   		}
			// The callback will set the wallpaper if the permission request succeeded
			// otherwise the users cancels the prompt or denies the permission request
		}
		else {
			// The app already has the Storage permission needed to save the image
			applyWallpaper (viewPager.getCurrentItem());
		}
   }

	/**
	 * The inflated menu is trimmed by the captions and wallpaper flags, and the share item is
	 * added in code so it appears only when shareEnabled is set.
	 */
	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			if (!captionsDefault) {
				menu.removeItem (R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem (R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled) {
			MenuItem item = menu.add (0, R.id.share, 0, R.string.options_menu_share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		      if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
    	return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Returns true for the three items handled here and defers every other item to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		   case R.id.captions:
				captionsVisible = !captionsVisible;
				int current = viewPager.getCurrentItem();
				// The visible page animates its caption change; other pages switch without
				// animation below.
				updateFragmentAt (current, captionsVisible, true);
				// Only fragments still reachable through their weak reference are updated; pages
				// destroyed earlier pick up captionsVisible when getItem builds them again.
				for (int i=0; i<pagerAdapter.getCount(); i++) {
				    Fragment pageFragment = null;
				    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get (i);
				    if (ref != null) {
				        pageFragment = ref.get();
				    }
				    // A cleared or missing reference leaves fragment null, which the check below
				    // skips.
				    PhotoViewerFragment fragment = (PhotoViewerFragment) pageFragment;
				    if (i != current) {
							if (fragment != null) {
					        fragment.setCaptionVisible (captionsVisible, false);
							}
				    }
				}
		      break;
		   case R.id.set_as_wallpaper:
				setWallpaperWithPermission();
		      break;
			case R.id.share:
				// Null when sharing is off, the path is empty or copying the photo fails, so
				// nothing is launched.
				Intent intent = createShareChooser (viewPager.getCurrentItem());
				if (intent != null) {
					startActivity (intent);
				}
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}
			      
	private void showPermissionRationale (String rationale, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder (this);
		AlertDialog alert = dialogBuilder.setMessage(rationale)
		 .setPositiveButton(android.R.string.ok, listener)
		 .setNegativeButton(android.R.string.cancel, listener)
		 .create();
		alert.show();
	}

   /**
    * Out-of-range indexes are ignored, so with 5 photos a scroll at position 4 updates page 4 and
    * skips position 5. Going through instantiateItem reaches the fragment the adapter holds for
    * that position.
    */
   private void updateFragmentAt (int index, boolean enableCaptions, boolean animate) {
      if (index >= 0 && index < pagerAdapter.getCount()) {
         PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem (viewPager, index);
         if (fragment != null) {
            fragment.setCaptionVisible (enableCaptions, animate);
			}
		}
	}

	/**
	 * Streams the asset in 8 KB chunks until read returns -1. Copy and close errors are logged and
	 * rethrown so saveWallpaperImage can delete the partial file.
	 */
	private static void copyAssetToFile (AssetFileDescriptor assetFd, File dupeFile) throws IOException {
    InputStream in = null;
    OutputStream out = null;
    try {
        in = new BufferedInputStream (assetFd.createInputStream());
        out = new BufferedOutputStream(new FileOutputStream (dupeFile));

        // Copy the bits from input stream to output stream
        final byte[] buffer = new byte[8192];
        for (; ; ) {
            final int count = in.read(buffer);
            if (count == -1) {
                break;
            }
            out.write (buffer, 0, count);
            }
        }
    catch (IOException e) {
        e.printStackTrace();
        throw e;
        }
    finally {
        if (in != null) {
            try {
                in.close();
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
        if (out != null) {
            try {
                out.close();
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
}

   /**
    * While dragging, both the current page and the page coming into view get the current caption
    * state.
    */
   @Override
   public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {
      // Update the current and the next page
      updateFragmentAt (position, captionsVisible, false);
      updateFragmentAt (position + 1, captionsVisible, false);
	}
	@Override
   public void onPageSelected (int position) {
		this.viewPager.pendingItem = null;
   	updateFragmentAt (position, captionsVisible, false);
   }
   @Override
   public void onPageScrollStateChanged (int state) {
   }

	/**
	 * fragmentRefs maps each position to a weak reference, so the activity can reach live page
	 * fragments without keeping them alive after the pager discards them.
	 */
	final public class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

	   public PhotoPagerAdapter (FragmentManager fmanager) {
	      super (fmanager);
		}

	   @Override
	   public Object instantiateItem (ViewGroup container, int position) {
			// The superclass returns the existing fragment or a new one from getItem; either way
			// the stale reference for that position is cleared and replaced.
			Object o = super.instantiateItem (container, position);
			if (o != null) {
			   PhotoViewerFragment fragment = (PhotoViewerFragment)o;
				WeakReference<Fragment> oldRef = fragmentRefs.get (position);
				if (oldRef != null) {
					oldRef.clear();
				}
				fragmentRefs.put (position, new WeakReference<Fragment>(fragment));
			}
	      return o;
		}

		@Override
	   public void destroyItem (ViewGroup container, int position, Object object) {
			super.destroyItem (container, position, object);
	      // The reference is cleared but its key stays in the map, so later lookups at this
	      // position get null from ref.get().
	      WeakReference<Fragment> oldRef = fragmentRefs.get (position);
			if (oldRef != null) {
				oldRef.clear();
	      }
		}

      /**
       * The page count is the length of the file-name array, read from resources on every call.
       */
      @Override
      public int getCount() {
			Resources res = getResources();
			String[] arrImageFiles = res.getStringArray (R.array.Gallery69168_photo_files);
			return arrImageFiles.length;
      }

		/**
		 * The three arrays are indexed by the same position, so the titles and captions arrays
		 * must be at least as long as the file-name array. Each fragment gets the asset path under
		 * "Gallery69168/gallery_2/", the caption state at the time it is created, and the shared
		 * settings.
		 */
		@Override
		public Fragment getItem (final int position) {
				Resources res = getResources();
				if (res != null) {
					String[] arrImageFiles = res.getStringArray (R.array.Gallery69168_photo_files);
					String[] arrImageNames = res.getStringArray (R.array.Gallery69168_photo_titles);
					String[] arrImageDescr = res.getStringArray (R.array.Gallery69168_photo_captions);
	            if (arrImageFiles != null && arrImageNames != null && arrImageDescr != null) {
				      return PhotoViewerFragment.newInstance ("Gallery69168/gallery_2/" + arrImageFiles[position],
													arrImageNames[position], arrImageDescr[position], captionsVisible, settings);
					}
				}
			// Reached only when resources or one of the arrays is null.
			return null;
		}
	}

	/**
	 * Returns "" for an index outside the array, such as -1, or for an empty entry; callers treat
	 * "" as no photo.
	 */
	private String getPhotoAssetPath (int index) {
		String assetPath = "";
		String[] arrImageFiles = getResources().getStringArray (R.array.Gallery69168_photo_files);
		if (index >= 0 && index < arrImageFiles.length) {
		   if (arrImageFiles[index] != "") {
		   	assetPath = "Gallery69168/gallery_2/" + arrImageFiles[index];
			}
		}
		return assetPath;
	}

	/**
	 * On API 9 and up, or when WallpaperCompat.requiresChooser() says so, it hands off to the "Set
	 * as" chooser. Otherwise it streams the asset directly into WallpaperManager.
	 */
	private void applyWallpaper (int index) {
		if (wallpaperEnabled) {
	   	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperCompat.requiresChooser()) {
	         launchSetAsIntent (index);
			}
	    	else {
				String path = getPhotoAssetPath (index);
				if (path != "") {
					try {
						// The flag is set before setStream so the receiver sees it when the
						// wallpaper-changed broadcast arrives.
						wallpaperPending = true;
						AssetManager assetMgr = getResources().getAssets();
						InputStream is = assetMgr.open(path);
						try {
							WallpaperManager.getInstance(this).setStream (is);
						} finally {
							// Closing in finally releases the asset stream even if setStream
							// throws.
							is.close();
						}
						getActivityTitleForAnalytics();
					}
					catch (IOException e) {
						// Clearing the flag on failure keeps a later unrelated wallpaper change
						// from showing the success toast.
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Saves a public copy of the photo, resolves its MediaStore content URI and offers it through
	 * an ACTION_ATTACH_DATA chooser. If no activity can handle that, it uses WallpaperCompat's
	 * fallback when one exists, or else streams the asset straight into WallpaperManager.
	 */
	private void launchSetAsIntent (int index) {
		Uri uri = null;
		if (wallpaperEnabled) {
			String path = getPhotoAssetPath (index);
			if (path != "") {
				// wallpaperEnabled is true on this path, so the copy is saved under the generic
				// "wallpaper" name.
				uri = saveWallpaperImage(index, wallpaperEnabled);
		      File wallpaperFile = new File (uri.getPath());
		      Uri wallpaperUri = getMediaStoreUri (this, wallpaperFile);
				if (wallpaperUri != null) {
		         Intent configIntent = new Intent (Intent.ACTION_ATTACH_DATA);
		         configIntent.setDataAndType (wallpaperUri, "image/*");
	         	configIntent.putExtra ("mimeType", "image/*");
	      	   // The grant flags let the chosen app open the image through the content URI.
	      	   configIntent.addFlags (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		         Intent chooser = Intent.createChooser (configIntent, getString (R.string.set_as_chooser_title));
	      	   // NEW_TASK starts the chooser in its own task.
	      	   chooser.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
	            getActivityTitleForAnalytics();
	            try {
	         		startActivity (chooser);
					}
					catch (ActivityNotFoundException noActionFound) {
		            if (WallpaperCompat.hasFallback()) {
		               WallpaperCompat.openFallback(this);
						}
						else {
					      try {
					      	if (path != "") {
									try {
										// Same direct path as in applyWallpaper: raise the flag,
										// stream the asset, and clear the flag with an error toast
										// on IOException.
										wallpaperPending = true;
										AssetManager assetMgr = getResources().getAssets();
										InputStream is = assetMgr.open(path);
										try {
											WallpaperManager.getInstance(this).setStream (is);
										} finally {
											is.close();
										}
						         	getActivityTitleForAnalytics();
									}
									catch (IOException e) {
										wallpaperPending = false;
					               Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							}
							catch (NullPointerException npe) {
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Copies the asset into the app's private files folder under a name made of the current time
	 * in milliseconds plus the original extension, e.g. "<millis>.jpg". It then exposes the copy
	 * through FileProviderWrapper with the authority package name + ".provider". Any exception
	 * during this turns the result into null.
	 */
	private Intent buildShareIntent (int index) {
		String path;
		Intent share = null;
		if (shareEnabled) {
			share = new Intent (Intent.ACTION_SEND);
			share.setType ("image/*");
			path = getPhotoAssetPath (index);
			if (path != "") {
				String fileExt = path.substring (path.lastIndexOf("."));
				InputStream inputStream = null;
				Uri uri;
				String fileName = System.currentTimeMillis() + fileExt;
				File shareFile = new File (getFilesDir(), fileName);
				try {
					inputStream = Gallery69168_Content.this.getAssets().open(path);
					byte[] fileBytes = new byte[1024];
					FileOutputStream outputStream = new FileOutputStream (shareFile);
					int bytesRead;
					// Copies in 1 KB chunks until read reports no more bytes.
					while ((bytesRead = inputStream.read (fileBytes, 0, 1024)) > 0) {
						outputStream.write (fileBytes, 0, bytesRead);              
					}
					outputStream.close();
					inputStream.close();
					uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", shareFile);
				   // The read grant lets the receiving app open the provider URI.
				   share.addFlags (Intent.FLAG_GRANT_READ_URI_PERMISSION);
					share.putExtra (Intent.EXTRA_STREAM, uri);
				} catch (Exception e) {
				    // Copy failed: disable share function
					 share = null;
				}
			} // photo file path valid
			else {
				// An empty asset path means there is nothing to share.
				share = null;
			}
		} // share functions enabled
		return share;
	}
	
	/**
	 * Wraps the share intent in a chooser titled from share_using; a null share intent gives a
	 * null result.
	 */
	private Intent createShareChooser (int index) {
		Intent share = null;
		if (shareEnabled) {
			Intent newShare = buildShareIntent (index);
			if (newShare != null) {
				share = Intent.createChooser (newShare, getString(R.string.share_using));
			}
		}
		return share;
	}
	
	/**
	 * The entries are told apart only by group id, 1 for wallpaper and 3 for share, since both use
	 * item id 0; onContextItemSelected switches on these same group ids.
	 */
	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu (menu, v, menuInfo);
		menu.setHeaderTitle (R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected (MenuItem item) {
		int current = viewPager.getCurrentItem();
		// Handles the entries only while the pager reports a current page other than -1.
		if (current != -1) {
			switch (item.getGroupId())
			{
				case 1:
					if (wallpaperEnabled) {
				   	setWallpaperWithPermission();
					}
		    		return true;

				case 2:
		    		return true;

				case 3:
					if (shareEnabled) {
						Intent intent = createShareChooser (current);
						if (intent != null) {
		            			startActivity(intent);
		            		}
				   	}
		    		return true;

				default:
		    		return super.onContextItemSelected(item);
			}
		}
		return super.onContextItemSelected (item);
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery69168_activity_title);
	}
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}
	
	/**
	 * Caption state is restored and settings loaded before the adapter is attached, because the
	 * first pages are built from both. The receiver registered here is unregistered in onDestroy.
	 */
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		setToolbarTitle (R.string.Gallery69168_activity_title);
		if (savedInstanceState != null) {
			captionsVisible = savedInstanceState.getBoolean ("CaptionState", true);
		}
		else {
			captionsVisible = captionsDefault;
		}
		settings = ContentSettings.getInstance(this);
		IntentFilter wallpaperFilter = new IntentFilter (Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver (wallpaperReceiver, wallpaperFilter);
		
		pagerAdapter = new PhotoPagerAdapter (
			getSupportFragmentManager()
		);

		// Set up the ViewPager, attaching the adapter.
		viewPager = (PhotoViewPager)findViewById (R.id.pager);
		// Converts 16 dp to pixels for the current screen, e.g. 32 px at density 2.0.
		int pageMargin = (int) TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP, 16,
			getResources().getDisplayMetrics());
		viewPager.setPageMargin (pageMargin);
		viewPager.setAdapter (pagerAdapter);
		viewPager.setOnPageChangeListener (this);

		if (restorePosition) {
         int selection = -1;
		   Bundle extras = getIntent().getExtras();
		   if (extras != null) {
		      // A missing extra leaves -1, which keeps the pager on its first page.
		      selection = extras.getInt("index_position", -1);
			}
		   if (selection != -1) {
		      // false jumps straight to the page without a scroll animation.
		      viewPager.setCurrentItem (selection, false);
			}
		}
		AdBannerLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	@Override
	protected void onRestoreInstanceState (Bundle savedInstanceState) {
	   if (savedInstanceState != null) {
			captionsVisible = savedInstanceState.getBoolean ("CaptionState", true);
		}
		super.onRestoreInstanceState (savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver (wallpaperReceiver);
	}

	@Override
	public void onBackPressed() {
      super.onBackPressed();
	}
   
	@Override
	protected void setContentView() {
		setContentView (R.layout.photo_main);
	}

	@Override
	public void onPause() {
	   super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
	    super.onStart();
	}

	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Uses the same key that onCreate and onRestoreInstanceState read back.
			outState.putBoolean ("CaptionState", captionsVisible);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
   @Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdBannerLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	@Override
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) { 
		// If request is cancelled, the result arrays are empty.
		switch (requestCode) {
			case 2: 
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// the request permission was granted, proceed with setting wallpaper
					applyWallpaper (viewPager.getCurrentItem()); 
				} 
				break;
			default: 
				// handle other requests
				super.onRequestPermissionsResult (requestCode, permissions, grantResults); 
			   break;
		}
	}
}
