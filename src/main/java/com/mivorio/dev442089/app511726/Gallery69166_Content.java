/*
 * Shows the photos listed in a string-array resource as swipeable pages, each a
 * PhotoViewerFragment built from parallel file, title and caption arrays. The options and context
 * menus toggle captions, share the current photo, or set it as wallpaper. Sharing copies the asset
 * into the app's private files directory and hands it out through a content Uri. Setting a
 * wallpaper first checks storage permission, then either copies the asset to public Pictures and
 * offers a "set as" chooser, or streams it straight into WallpaperManager. The wallpaperPending
 * flag is shared with a broadcast receiver that toasts on the next wallpaper change, and the
 * caption state in captionsShown survives recreation under "CaptionState".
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
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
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
 * Acts as its own page-change listener so that scrolling and selection can re-apply the current
 * caption state to the pages coming into view.
 */
public class Gallery69166_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * onRequestPermissionsResult only acts on this code, whether the request came straight from
     * ensureStoragePermission or through the rationale dialog.
     */
    private static final int REQUEST_PERMISSION_STORAGE = 2;
    /**
     * captionsDefault also decides whether onCreateOptionsMenu keeps the captions toggle, while
     * captionsShown is the live state that is saved and restored.
     */
    private boolean captionsDefault = true;
    private boolean captionsShown = captionsDefault;

    /**
     * Set on every call to ensureStoragePermission and read later by the rationale dialog's
     * listener.
     */
    private int permissionRequestCode;
    private boolean shareEnabled = true;
    /**
     * Evaluated once per instance; when false, both wallpaper menu entries are hidden and the
     * wallpaper methods do nothing.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();

    /**
     * Raised just before WallpaperManager.setStream and cleared on failure or after the success
     * toast, so the receiver only reports changes this activity started.
     */
    private boolean wallpaperPending = false;

    /**
     * When true, onCreate moves the pager to the "index_position" extra of the launching intent.
     */
    private boolean useIntentIndex = true;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private ContentSettings settings = null;

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int pendingIndex = -1;
    /**
     * Static, so every instance of this activity shares one navigator.
     */
    private static ParentNavigator parentNavigator = new ParentNavigator();

    private Uri saveImageToStorage(int index, boolean isWallpaper) {
        Uri resultUri = null;
        File file = null;

        String path = getPhotoAssetPath(index);

        if (path != "") {
            Uri fileUri = Uri.parse(path);

            if (fileUri != null) {
                String name = fileUri.getLastPathSegment();
                // The extension runs from the last dot, so "dome.png" gives ".png".
                String ext = name.substring(name.lastIndexOf("."));

                // Wallpaper copies keep the asset's extension but take the base name "wallpaper"
                // ("dome.png" becomes "wallpaper.png"), while other copies keep the asset's own
                // name.
                if (isWallpaper) {
                    if (name != null && !"".equals(name)) {
                        name = fileUri.getLastPathSegment();
                        ext = name.substring(name.lastIndexOf("."));
                        name = "wallpaper";
                    } else {
                        name = "wallpaper";
                        ext = ".jpg";
                    }
                } else {
                    if (name != null && !"".equals(name)) {
                        name = fileUri.getLastPathSegment();
                        ext = name.substring(name.lastIndexOf("."));
                    } else {
                        name = "image";
                        ext = ".jpg";
                    }
                }

                File folder;
                // getExternalStoragePublicDirectory only exists from API 8, so older builds
                // compose the same Pictures path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Islamic Wallpapers");
                } else {
                    folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                            + File.separator + "Islamic Wallpapers");
                }

                // Creates the folder and any missing parents the first time an image is saved.
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                String folderPath = folder.getAbsolutePath();

                if (folderPath != null) {
                    folderPath = buildUniqueFilePath(folderPath, name, ext);
                }

                if (folderPath != null) {
                    resultUri = Uri.parse(folderPath);

                    if (resultUri != null) {
                        file = new File(resultUri.getPath());
                    }
                }

                if (file != null) {
                    try {
                        // openFd needs the asset to be stored uncompressed in the package.
                        // Otherwise it throws an IOException, which the catch below logs before it
                        // deletes the partial copy, so no file is left to offer.
                        AssetFileDescriptor asset = getResources().getAssets().openFd(path);
                        copyAssetToFile(asset, file);
						/* Need to notify the media store of the newly copied image for the new entry to be saved there */
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri);
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        file.delete();
                    }
                }
            }
        }

        return resultUri;
    }

    /**
     * Returns a content Uri for the image file, reusing an existing MediaStore row whose DATA
     * column equals the file's absolute path, or else inserting a new row that holds only that
     * path. Returns null when no row matches and the file does not exist. An existing row with _ID
     * 42 gives EXTERNAL_CONTENT_URI with "/42" appended.
     */
    private static Uri insertImageIntoMediaStore(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        String[] projection = new String[]{MediaStore.Images.Media._ID};
        String where = MediaStore.Images.Media.DATA + "=? ";
        String[] selectionArgs = new String[]{filePath};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                where, selectionArgs, null);

        // moveToFirst is false on an empty result, which sends the code on to the insert path.
        if (cursor != null && cursor.moveToFirst()) {
            // Item already exists in local database
            int idCol = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int id = cursor.getInt(idCol);
            // The cursor is closed on both the found and not-found paths before returning.
            cursor.close();
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Uri photoUri = Uri.withAppendedPath(baseUri, String.valueOf(id));
            return photoUri;
        }

        // If we reach this we know that photo is not in local database
        if (cursor != null) {
            cursor.close();
        }

        if (imageFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);

            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        return null;
    }

    private static String buildUniqueFilePath(String folderPath, String name, String ext) {
        int append = 0;
        String fileName = name + ext;
        File file = new File(folderPath, fileName);

        while (file.exists()) {
            ++append;
            fileName = name + append + ext;
            file = new File(folderPath, fileName);
        }

        return "file://" + folderPath + File.separator + fileName;
    }

    /**
     * Entry point for the wallpaper menu actions. If storage permission is already granted, it
     * sets the current page as wallpaper at once. Otherwise it requests permission, optionally
     * after a rationale dialog, and onRequestPermissionsResult continues with the same
     * setWallpaperFromAsset call once permission is granted.
     */
    private void ensureStoragePermission() {
        permissionRequestCode = REQUEST_PERMISSION_STORAGE;
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK and Cancel share this listener, so only the positive button
                                // requests permission; Cancel just dismisses the dialog.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(Gallery69166_Content.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            permissionRequestCode);
                                }
                            }
                        }
                );
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE);
            }
        } else {
            setWallpaperFromAsset(viewPager.getCurrentItem());
        }
    }

    /**
     * The bounds check lets onPageScrolled pass position + 1 on the last page without harm. When
     * the adapter already holds a fragment for the position, instantiateItem returns it instead of
     * creating a new one, and the override below also records it in fragmentCache.
     */
    private void updatePhotoFragment(int position, boolean showCaption, boolean animate) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            Object fragment = pagerAdapter.instantiateItem(viewPager, position);

            if (fragment != null) {
                ((PhotoViewerFragment) fragment).setCaptionVisible(showCaption, animate);
            }
        }
    }

    /**
     * Streams the asset into the file in 8 KB chunks and closes both streams in the finally block.
     * IOExceptions are printed and rethrown, so the catch in saveImageToStorage still runs and
     * deletes the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor asset, File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(asset.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * The same listener serves OK and Cancel, so it must check the button it receives.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener oklistener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, oklistener)
                .setNegativeButton(android.R.string.cancel, oklistener)
                .create()
                .show();
    }

    /**
     * Copies the asset for position into the private files directory as "<current millis><ext>",
     * for example "<millis>.jpg", then attaches a content Uri from FileProviderWrapper with read
     * permission granted. Returns null when sharing is off, the index has no asset path, or any
     * exception occurs while copying. Each call writes a new file.
     */
    private Intent buildShareIntent(int position) {
        Intent intent = null;

        if (shareEnabled) {
            intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("image/*");

            String path = getPhotoAssetPath(position);

            if (path != "") {
                String ext = path.substring(path.lastIndexOf("."));
                String fileName = System.currentTimeMillis() + ext;
                File file = new File(getFilesDir(), fileName);

                try {
                    InputStream in = getAssets().open(path);
                    byte[] buffer = new byte[1024];
                    int nRead;

                    OutputStream out = new FileOutputStream(file);

                    // read returns -1 at the end of the stream, which ends the loop because the
                    // test is "> 0".
                    while ((nRead = in.read(buffer, 0, buffer.length)) > 0) {
                        out.write(buffer, 0, nRead);
                    }

                    out.close();
                    in.close();

                    // The authority is the package name followed by ".provider".
                    Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                } catch (Exception e) {
                    intent = null;
                }
            } else {
                intent = null;
            }
        }
        return intent;
    }

    /**
     * Wraps the share intent in a chooser titled from share_using. A null from buildShareIntent
     * passes through unchanged, and callers skip startActivity in that case.
     */
    private Intent createShareChooser(int position) {
        Intent intent = null;

        if (shareEnabled) {
            intent = buildShareIntent(position);

            if (intent != null) {
                CharSequence chooserTitle = getString(R.string.share_using);
                intent = Intent.createChooser(intent, chooserTitle);
            }
        }

        return intent;
    }

    /**
     * Maps a pager index to its asset path under "Gallery69166/gallery_1/", so index 0 with entry
     * "a.jpg" gives "Gallery69166/gallery_1/a.jpg". Returns the empty string for an out-of-range
     * index or an empty entry, and callers test for that before using the path.
     */
    private String getPhotoAssetPath(int index) {
        String path = "";
        Resources resources = getResources();
        String[] filenames = resources.getStringArray(R.array.Gallery69166_photo_files);

        if (index >= 0 && index < filenames.length) {
            if (filenames[index] != "") {
                path = "Gallery69166/gallery_1/" + filenames[index];
            }
        }

        return path;
    }

    /**
     * On API 9 and up, or when WallpaperCompat requires a chooser, this hands off to
     * setWallpaperViaIntent and returns. Only older devices without that requirement stream the
     * asset directly into WallpaperManager.
     */
    private void setWallpaperFromAsset(int position) {
        if (wallpaperEnabled) {
            // Newer platforms, or devices that require it, go through the "set as" chooser
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperCompat.requiresChooser()) {
                setWallpaperViaIntent(position);
                return;
            }

            String path = getPhotoAssetPath(position);

            if (path != "") {
                try {
                    // Raised before setStream, since the wallpaper-changed broadcast that
                    // setStream causes is what the receiver reports as success.
                    wallpaperPending = true;
                    InputStream inputStream = getResources().getAssets().open(path);
                    try {
                        WallpaperManager.getInstance(this).setStream(inputStream);
                    } finally {
                        inputStream.close();
                    }

                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    // Lowered on failure so a later, unrelated wallpaper change shows no success
                    // toast.
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Saves a copy under the wallpaper naming and registers it with MediaStore to get a content
     * Uri, then offers an ACTION_ATTACH_DATA ("set as") chooser. If no activity can take the
     * chooser, it opens the WallpaperCompat fallback when one exists, or otherwise sets the
     * wallpaper directly, just as setWallpaperFromAsset does. Nothing happens when MediaStore
     * yields no Uri.
     */
    private void setWallpaperViaIntent(int position) {
        if (wallpaperEnabled) {
            String path = getPhotoAssetPath(position);

            if (path != "") {
                // wallpaperEnabled is always true inside this branch, so the copy takes the
                // "wallpaper" base name.
                Uri imagePathUri = saveImageToStorage(position, wallpaperEnabled);
                File file = new File(imagePathUri.getPath());
                Uri photoUri = insertImageIntoMediaStore(this, file);

                if (photoUri != null) {
                    Intent photoIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    photoIntent.setDataAndType(photoUri, "image/*");
                    photoIntent.putExtra("mimeType", "image/*");
                    photoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    photoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooser = Intent.createChooser(photoIntent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chosen activity start in its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        if (WallpaperCompat.hasFallback()) {
                            WallpaperCompat.openFallback(this);
                        } else {
                            try {
                                if (path != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream inputStream = getResources().getAssets().open(path);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(inputStream);
                                        } finally {
                                            inputStream.close();
                                        }

                                        getActivityTitleForAnalytics();
                                    } catch (IOException ex) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException ex) {
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While a drag is in progress, the page at position and the one to its right are both
        // partly on screen, so both get the current caption state without animation.
        updatePhotoFragment(position, captionsShown, false);
        updatePhotoFragment(position + 1, captionsShown, false);
    }

    @Override
    public final void onPageSelected(int position) {
        viewPager.pendingItem = null;
        updatePhotoFragment(position, captionsShown, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery69166_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps each unpinned detail style for its pinned counterpart and passes every other style
     * through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int overridesResId = super.getDetailOverridesResId();

        // Unpinned detail styles are replaced by their pinned variants
        if (overridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            overridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (overridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            overridesResId = R.style.DetailOverrides_PinnedNoImage;
        }

        return overridesResId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return Gallery69166_Content.parentNavigator.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Group ids match those added in onCreateContextMenu: 1 starts the wallpaper flow and 3
     * shares. Group 2 is consumed with no action, and any other group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        int index = viewPager.getCurrentItem();

        if (index != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        ensureStoragePermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent intent = createShareChooser(index);

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * captionsShown must be settled before the adapter exists, because getItem passes it to every
     * new fragment. The receiver is registered before the pager is built, and the ad banner is
     * loaded last.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setToolbarTitle(R.string.Gallery69166_activity_title);

        if (icicle != null) {
            // Falls back to showing captions when the saved bundle lacks the key.
            captionsShown = icicle.getBoolean("CaptionState", true);
        } else {
            captionsShown = captionsDefault;
        }

        settings = ContentSettings.getInstance(this);

        // Setup the receiver and filter to receive and handle wallpaper change events.
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts a 16 dp gap into pixels for the current display, for example 32 px at density
        // 2.0.
        viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        if (useIntentIndex) {
            Intent intent = getIntent();
            Bundle extras = null;
            int index = -1;

            if (intent != null) {
                extras = intent.getExtras();
            }

            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }

            if (index != -1) {
                // Passing false jumps straight to the requested page with no scroll animation; an
                // index of -1 leaves the pager on its first page.
                viewPager.setCurrentItem(index, false);
            }
        }

        LinearLayout ad = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdBannerLoader.loadBanner(this, ad, AdConfig.Placement.CONTENT);
    }

    /**
     * Adds the wallpaper entry in group 1 and the share entry in group 3, the groups that
     * onContextItemSelected switches on.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Removes the captions item when captionsDefault is false and the wallpaper item when
     * wallpaper is unsupported. Share is added in code under R.id.share and always shown as an
     * action with its icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);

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

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout ad = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdBannerLoader.loadBanner(this, ad, AdConfig.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * The captions toggle flips the state and animates the change on the visible page. It then
     * applies the state without animation to every other fragment still reachable through the weak
     * cache. Pages with no live fragment pick up captionsShown in getItem when they are created.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        switch (itemId) {
            case R.id.captions:
                captionsShown = !captionsShown;
                int index = viewPager.getCurrentItem();
                updatePhotoFragment(index, captionsShown, true);

                for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                    Fragment unvisibleFragment = null;
                    // An entry can be missing, or cleared by destroyItem, so both the reference
                    // and its referent are checked.
                    WeakReference<Fragment> reference = pagerAdapter.fragmentCache.get(i);

                    if (reference != null) {
                        unvisibleFragment = reference.get();
                    }

                    if (i != index && unvisibleFragment != null) {
                        ((PhotoViewerFragment) unvisibleFragment).setCaptionVisible(captionsShown, false);
                    }
                }

                return true;
            case R.id.set_as_wallpaper:
                ensureStoragePermission();
                return true;
            case R.id.share:
                Intent intent = createShareChooser(viewPager.getCurrentItem());
                if (intent != null) {
                    startActivity(intent);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Continues the wallpaper flow only when the first result is a grant; a denial does nothing,
     * and other request codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setWallpaperFromAsset(viewPager.getCurrentItem());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        if (state != null) {
            // Reads the same key and default as onCreate.
            captionsShown = state.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(state);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The caption flag is written after the superclass has stored its own state in the same
        // bundle.
        super.onSaveInstanceState(outState);

        if (outState != null) {
            outState.putBoolean("CaptionState", captionsShown);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Shows the success toast only while wallpaperPending is set, then clears the flag, so each
     * change started here is reported once. As an inner class it reads and writes the activity's
     * field directly.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Keeps a weak reference to each fragment by position, so the activity can reach off-screen
     * fragments for caption updates without keeping them from being released.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Clears the reference but keeps the map entry, so later lookups find a reference whose
         * get returns null.
         */
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> existing = fragmentCache.get(position);

            if (existing != null) {
                existing.clear();
            }
        }

        /**
         * Rereads the file array on every call, so the page count always equals the number of
         * entries in that array.
         */
        @Override
        public final int getCount() {
            return getResources().getStringArray(R.array.Gallery69166_photo_files).length;
        }

        /**
         * Builds a fresh fragment from the three parallel arrays at the same position, so the
         * title and caption arrays need at least as many entries as the file array. Passing
         * captionsShown makes new pages match the current toggle.
         */
        @Override
        public final Fragment getItem(int position) {
            Fragment fragment = null;
            Resources resources = getResources();

            if (resources != null) {
                String[] assets = resources.getStringArray(R.array.Gallery69166_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery69166_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery69166_photo_captions);

                if (assets != null && titles != null && captions != null) {
                    String assetName = "Gallery69166/gallery_1/" + assets[position];
                    String title = titles[position];
                    String caption = captions[position];

                    fragment = PhotoViewerFragment.newInstance(assetName, title, caption, captionsShown, settings);
                }
            }

            return fragment;
        }

        /**
         * Clears any older reference for the position before storing the new one, so the map holds
         * at most one entry per position.
         */
        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object object = super.instantiateItem(container, position);

            if (object != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) object;
                WeakReference<Fragment> existing = fragmentCache.get(position);

                if (existing != null) {
                    existing.clear();
                }

                fragmentCache.put(position, new WeakReference<Fragment>(fragment));
            }

            return object;
        }
    }
}
