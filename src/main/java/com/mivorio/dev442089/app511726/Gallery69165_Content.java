/*
 * Shows a swipeable pager of gallery photos loaded from bundled assets, one fragment per page,
 * with a caption toggle, a share action and a set-as-wallpaper action offered from both the
 * options menu and a context menu. The pager adapter builds each page from three parallel
 * string-array resources and keeps weak references to live fragments, which the activity walks to
 * push caption visibility to pages that already exist. Wallpaper requests first pass a
 * storage-permission check, then either stream the asset straight to the wallpaper manager or
 * export it to public storage, register it with the media store and open a "set as" chooser.
 * Sharing copies the asset to private storage and hands out a provider Uri. The only value this
 * activity adds to the saved instance state is caption visibility.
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

public class Gallery69165_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Shared by every instance of this activity; it is used only to answer isParentReachable.
     */
    private static MivorioActivity.ParentNavigator parentNavigator = new MivorioActivity.ParentNavigator();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    /**
     * Holds the request code that the rationale dialog's listener reads when the user confirms;
     * requestWallpaper sets it to 2, the only code onRequestPermissionsResult handles itself.
     */
    private int permissionRequestCode;
    int selectedPosition = -1;
    /**
     * When true, onCreate moves the pager to the index_position extra of the launching intent.
     */
    private boolean restorePosition = true;
    /**
     * Fixed once, when the activity is constructed, from the device check; false hides the
     * wallpaper menu entries and makes setWallpaper and setWallpaperWithChooser do nothing.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    /**
     * Raised just before a direct setStream call and lowered by the receiver or on failure, so the
     * success toast shows only for changes this activity made itself. Changes made through the
     * chooser leave it false, so they show no toast.
     */
    private boolean settingWallpaper = false;
    /**
     * This initial value is overwritten in onCreate, either from the saved bundle or from
     * captionsEnabled.
     */
    private boolean captionsVisible = captionsEnabled;
    /**
     * Stays null until onCreate loads it; getItem passes it to every page it builds.
     */
    private ContentSettings settings = null;

    // Confirms a wallpaper change that this activity started.
    final class WallpaperChangedReceiver extends BroadcastReceiver {
        private WallpaperChangedReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Lowering the flag after the first matching broadcast means a later wallpaper change
            // by another app shows no toast.
            if (Gallery69165_Content.this.settingWallpaper) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery69165_Content.this.settingWallpaper = false;
            }
        }
    }

    /**
     * Builds one PhotoViewerFragment per photo; the fragments map records which fragment currently
     * stands at each position so the activity can reach live pages directly.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position. Entries are cleared but never removed, so a key can hold an
         * emptied reference whose get returns null.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final Fragment getItem(int position) {
            Resources resources = Gallery69165_Content.this.getResources();
            if (resources != null) {
                // The three arrays are parallel: index i of each belongs to the same photo, so
                // titles and captions need at least as many entries as files, since getCount
                // counts only files.
                String[] files = resources.getStringArray(R.array.Gallery69165_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery69165_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery69165_photo_captions);
                if (files != null && titles != null && captions != null) {
                    // The asset path is the gallery folder plus the file name, e.g. position 3
                    // loads Gallery69165/gallery_0/ followed by files[3]; the current
                    // captionsVisible is passed in so a newly built page starts in the right
                    // caption state.
                    return PhotoViewerFragment.newInstance("Gallery69165/gallery_0/" + files[position], titles[position], captions[position], Gallery69165_Content.this.captionsVisible, Gallery69165_Content.this.settings);
                }
            }
            // Reached only when resources or one of the arrays is missing.
            return null;
        }

        @Override
        public final int getCount() {
            // The page count comes from the files array alone, read from resources again on every
            // call.
            return Gallery69165_Content.this.getResources().getStringArray(R.array.Gallery69165_photo_files).length;
        }

        @Override
        public final void destroyItem(ViewGroup viewGroup, int position, Object object) {
            super.destroyItem(viewGroup, position, object);
            // The weak reference is cleared after super removes the page, so the caption loop in
            // onOptionsItemSelected skips destroyed pages.
            WeakReference<Fragment> weakReference = this.fragments.get(position);
            if (weakReference != null) {
                weakReference.clear();
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup viewGroup, int position) {
            // super returns the fragment already held for this position or builds one through
            // getItem; either way the map entry is replaced so it points at the current instance.
            Object item = super.instantiateItem(viewGroup, position);
            if (item != null) {
                // The cast holds because getItem only ever builds PhotoViewerFragment pages.
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> weakReference = this.fragments.get(position);
                if (weakReference != null) {
                    weakReference.clear();
                }
                this.fragments.put(position, new WeakReference<Fragment>(photoViewerFragment));
            }
            return item;
        }
    }

    private Uri exportImage(int index, boolean isWallpaper) {
        File folder;
        Uri uri;
        String path = getAssetPath(index);
        File file = null;
        if (path != "") {
            Uri assetUri = Uri.parse(path);
            if (assetUri != null) {
                String lastPathSegment = assetUri.getLastPathSegment();
                // The extension runs from the last dot, e.g. sunset.png gives .png.
                String ext = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                // For wallpaper exports the base name becomes wallpaper while the extension is
                // kept, e.g. sunset.png is saved as wallpaper.png, or wallpaper1.png if that name
                // is taken.
                if (isWallpaper) {
                    if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                        ext = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                        lastPathSegment = "wallpaper";
                    } else {
                        lastPathSegment = "wallpaper";
                        ext = ".jpg";
                    }
                } else if (lastPathSegment == null || "".equals(lastPathSegment)) {
                    lastPathSegment = "image";
                    ext = ".jpg";
                }
                // From Froyo on the platform supplies the public Pictures directory; older builds
                // assemble the same location by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Islamic Wallpapers");
                } else {
                    folder = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Islamic Wallpapers");
                }
                if (!folder.exists()) {
                    // mkdirs also creates any missing parent folders.
                    folder.mkdirs();
                }
                String absolutePath = folder.getAbsolutePath();
                if (absolutePath != null) {
                    absolutePath = uniqueFileUri(absolutePath, lastPathSegment, ext);
                }
                if (absolutePath != null) {
                    uri = Uri.parse(absolutePath);
                    if (uri != null) {
                        file = new File(uri.getPath());
                    }
                } else {
                    uri = null;
                }
                if (file != null) {
                    try {
                        // AssetManager.openFd only works for assets stored uncompressed; any
                        // IOException is logged here and the partial copy deleted, so the media
                        // store lookup finds no file to offer.
                        copyAsset(getResources().getAssets().openFd(path), file);
                        // The media scanner is told about the file only after the copy succeeds,
                        // so galleries can list it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        file.delete();
                    }
                }
                return uri;
            }
        }
        return null;
    }

    // Looks up the media store entry for the file, registering it if missing.
    private static Uri findOrInsertMediaUri(Context context, File file) {
        String absolutePath = file.getAbsolutePath();
        // Matches on the _data column, which holds the absolute file path, and fetches only the
        // _id column.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
        // A null or empty cursor means no matching row; a new row is inserted only if the file
        // exists on disk, otherwise the result is null.
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            if (file.exists()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("_data", absolutePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            }
            return null;
        }
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        cursor.close();
        // The row id is appended to the images collection Uri, e.g. id 42 gives that collection
        // Uri followed by /42.
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }

    // Appends a counter to the name until no file with that name exists.
    private static String uniqueFileUri(String folderPath, String name, String ext) {
        String fileName = name + ext;
        File file = new File(folderPath, fileName);
        // Tries name+ext first, then name1, name2 and so on, e.g. wallpaper.jpg, wallpaper1.jpg,
        // wallpaper2.jpg, returning the first that does not exist.
        int i = 0;
        while (file.exists()) {
            i++;
            fileName = name + i + ext;
            file = new File(folderPath, fileName);
        }
        return "file://" + folderPath + File.separator + fileName;
    }

    /**
     * Gates wallpaper setting on storage write permission: with it granted the current page is set
     * at once; otherwise permission is requested, after a rationale dialog when the platform says
     * one is due, and the answer comes back through onRequestPermissionsResult.
     */
    private void requestWallpaper() {
        this.permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Both buttons share this listener, so the negative button does nothing.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery69165_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery69165_Content.this.permissionRequestCode);
                        }
                    }
                });
            } else {
                // Uses the literal 2, the same value just stored in permissionRequestCode.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            setWallpaper(this.pager.getCurrentItem());
        }
    }

    private void updateCaption(int position, boolean visible, boolean animate) {
        // The bounds check drops positions like position + 1 past the last page before they reach
        // the adapter.
        if (position >= 0 && position < this.pagerAdapter.getCount()) {
            // Going through instantiateItem returns the fragment the adapter holds for that
            // position and also refreshes its entry in the weak map.
            PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, position);
            if (photoViewerFragment != null) {
                photoViewerFragment.setCaptionVisible(visible, animate);
            }
        }
    }

    /**
     * Streams the whole asset into the file in 8 KB chunks; a read, write or close failure is
     * printed and rethrown, which makes exportImage delete the file.
     */
    private static void copyAsset(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    // Closing the buffered output stream also writes its last buffered bytes to
                    // the file.
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Shows the message with OK and Cancel buttons wired to one listener, so the caller tells the
     * buttons apart by the which argument.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
    }

    // Copies the image into private storage and wraps it in a share intent.
    private Intent createShareIntent(int position) {
        // Returns null at once when sharing is switched off.
        if (!this.shareEnabled) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        String path = getAssetPath(position);
        if (path == "") {
            return null;
        }
        // The copy is named by the current time in milliseconds plus the asset's extension, so
        // each share writes a new file rather than overwriting an earlier one.
        String ext = path.substring(path.lastIndexOf("."));
        String fileName = System.currentTimeMillis() + ext;
        File file = new File(getFilesDir(), fileName);
        try {
            InputStream in = getAssets().open(path);
            byte[] buffer = new byte[1024];
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            while (true) {
                int read = in.read(buffer, 0, 1024);
                // A read of zero or fewer bytes ends the copy.
                if (read <= 0) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
            fileOutputStream.close();
            in.close();
            // The provider authority is the package name followed by .provider.
            Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
            // The read grant lets the receiving app read the shared Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            return intent;
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Wraps the share intent in a chooser titled with share_using; it returns null when sharing is
     * off or the intent could not be built.
     */
    private Intent createShareChooser(int position) {
        Intent chooser;
        if (!this.shareEnabled) {
            return null;
        }
        Intent shareIntent = createShareIntent(position);
        if (shareIntent != null) {
            chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
        } else {
            chooser = null;
        }
        return chooser;
    }

    /**
     * Maps a page index to its asset path, or to the empty string for an index outside the files
     * array or an empty entry, e.g. index 5 with four files gives the empty string; callers test
     * for it and skip their work.
     */
    private String getAssetPath(int index) {
        String[] fileNames = getResources().getStringArray(R.array.Gallery69165_photo_files);
        return (index < 0 || index >= fileNames.length || fileNames[index] == "") ? "" : "Gallery69165/gallery_0/" + fileNames[index];
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Refreshes captions on this page and the page after it. A position past the end is dropped
        // by updateCaption's bounds check.
        updateCaption(position, this.captionsVisible, false);
        updateCaption(position + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        this.pager.pendingItem = null;
        updateCaption(position, this.captionsVisible, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery69165_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps each unpinned detail style from the parent for its pinned counterpart; any other style
     * passes through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesResId;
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
        return parentNavigator.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // Group ids are the ones added in onCreateContextMenu: 1 starts the wallpaper flow and 3
        // opens the share chooser.
        int currentItem = this.pager.getCurrentItem();
        if (currentItem != -1) {
            switch (menuItem.getGroupId()) {
                case 1:
                    if (this.wallpaperEnabled) {
                        requestWallpaper();
                        break;
                    }
                    break;
                // Group 2 is consumed without any action.
                case 2:
                    break;
                case 3:
                    if (this.shareEnabled) {
                        Intent shareChooser = createShareChooser(currentItem);
                        if (shareChooser != null) {
                            startActivity(shareChooser);
                            break;
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }
            // Every known group reports the item handled, even when its feature is off or no
            // chooser was built.
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setToolbarTitle(R.string.Gallery69165_activity_title);
        // A saved bundle restores caption visibility, shown by default when the key is absent; a
        // fresh start uses captionsEnabled.
        if (bundle != null) {
            this.captionsVisible = bundle.getBoolean("CaptionState", true);
        } else {
            this.captionsVisible = captionsEnabled;
        }
        this.settings = ContentSettings.getInstance(this);
        // Registered here and unregistered in onDestroy, so the receiver listens for the whole
        // life of the activity.
        registerReceiver(this.wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        // The adapter must exist before setAdapter, and the page-change listener is attached after
        // it so caption updates have an adapter to query.
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = (PhotoViewPager) findViewById(R.id.pager);
        // The gap between pages is 16dp, e.g. 32px at density 2.0.
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        if (this.restorePosition) {
            int index;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // The launching intent can name a starting page; -1 or missing extras leave the
                // pager where it is, and a valid index is shown without a scroll animation.
                index = extras.getInt("index_position", -1);
            } else {
                index = -1;
            }
            if (index != -1) {
                this.pager.setCurrentItem(index, false);
            }
        }
        // Loads the content banner into its container; onDelayedAdLoad repeats the same call.
        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        // Group ids 1 and 3 here are what onContextItemSelected switches on; both items use id 0.
        if (this.wallpaperEnabled) {
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // Entries from the menu resource are removed when their feature is off, rather than
            // added when it is on.
            if (!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        // Share is added in code rather than from the menu resource, always shown as an action.
        if (this.shareEnabled) {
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
        // Loads the content banner again into the same container used in onCreate.
        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.captions:
                // Flips the shared flag, animates the current page, then updates every other live
                // page without animation; pages built later pick up the flag through getItem.
                this.captionsVisible = !this.captionsVisible;
                int currentItem = this.pager.getCurrentItem();
                updateCaption(currentItem, this.captionsVisible, true);
                for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
                    Fragment fragment;
                    // Positions with no entry, or with a cleared or collected reference, give null
                    // and are skipped.
                    WeakReference<Fragment> weakReference = this.pagerAdapter.fragments.get(i);
                    if (weakReference != null) {
                        fragment = weakReference.get();
                    } else {
                        fragment = null;
                    }
                    PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) fragment;
                    if (i != currentItem && photoViewerFragment != null) {
                        photoViewerFragment.setCaptionVisible(this.captionsVisible, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                requestWallpaper();
                return true;
            case R.id.share:
                // When no chooser can be built nothing is started, yet the item still counts as
                // handled.
                Intent shareChooser = createShareChooser(this.pager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 2, the wallpaper permission, is handled here; any other code goes to
        // super.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        boolean granted = true;
        // An empty result array does nothing; on a grant the wallpaper is set for whichever page
        // is current when the answer arrives.
        if (grantResults.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
            if (granted) {
                setWallpaper(this.pager.getCurrentItem());
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        if (bundle != null) {
            // Reads the same CaptionState key as onCreate, before super restores the view state.
            this.captionsVisible = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            // CaptionState is the key read back in onCreate and onRestoreInstanceState.
            bundle.putBoolean("CaptionState", this.captionsVisible);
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
        // Sets photo_main, the layout that holds the pager and ad container looked up in onCreate.
        setContentView(R.layout.photo_main);
    }

    // Old platforms set the wallpaper directly; others go through the "set as" chooser.
    private void setWallpaper(int position) {
        if (this.wallpaperEnabled) {
            // The direct path runs only below Gingerbread when the compat check does not demand a
            // chooser; every other case goes to setWallpaperWithChooser.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperCompat.requiresChooser()) {
                String path = getAssetPath(position);
                if (path != "") {
                    try {
                        // The flag is raised before setStream so the wallpaper-changed broadcast
                        // finds it set and shows the success toast.
                        this.settingWallpaper = true;
                        InputStream stream = getResources().getAssets().open(path);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            // The stream is closed in finally, so it is released whether or not
                            // setStream throws.
                            stream.close();
                        }
                        getActivityTitleForAnalytics();
                        return;
                    } catch (IOException unused) {
                        // Lowering the flag on failure keeps a later broadcast from showing a
                        // success toast.
                        this.settingWallpaper = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                return;
            }
            setWallpaperWithChooser(position);
        }
    }

    /**
     * Exports the asset, finds or registers its media store row and offers it through an
     * ACTION_ATTACH_DATA chooser; when no activity handles it, the compat screen is opened if one
     * exists, otherwise the asset is streamed to the wallpaper manager as in setWallpaper.
     */
    private void setWallpaperWithChooser(int position) {
        if (this.wallpaperEnabled) {
            String path = getAssetPath(position);
            if (path != "") {
                // wallpaperEnabled is always true inside this branch, so the export is saved under
                // the wallpaper base name.
                Uri imageUri = exportImage(position, this.wallpaperEnabled);
                Uri mediaUri = findOrInsertMediaUri(this, new File(imageUri.getPath()));
                // Without a media store row the method returns without offering anything.
                if (mediaUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The handler may read and write the Uri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // The chooser is started in a new task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                        return;
                    } catch (ActivityNotFoundException unused) {
                        // The compat screen, when available, takes over from the chooser, and the
                        // direct setStream below is skipped.
                        if (WallpaperCompat.hasFallback()) {
                            WallpaperCompat.openFallback(this);
                            return;
                        }
                        try {
                            if (path != "") {
                                try {
                                    this.settingWallpaper = true;
                                    InputStream stream = getResources().getAssets().open(path);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(stream);
                                    } finally {
                                        stream.close();
                                    }
                                    getActivityTitleForAnalytics();
                                    return;
                                } catch (IOException unused2) {
                                    this.settingWallpaper = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                            return;
                        } catch (NullPointerException unused3) {
                            return;
                        }
                    }
                }
            }
        }
    }
}
