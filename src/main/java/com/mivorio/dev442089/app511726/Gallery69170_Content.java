/*
 * Shows a swipeable photo gallery whose pages are asset images listed in a string-array resource,
 * one PhotoViewerFragment per page. PhotoPagerAdapter builds each fragment from parallel file,
 * title and caption arrays and keeps weak references to the fragments it hands out, so that
 * caption toggles and page scrolls can reach pages that already exist. A wallpaper request first
 * passes a storage-permission check. It then either streams the asset straight into
 * WallpaperManager, or copies it into public Pictures storage, resolves a MediaStore Uri and
 * offers an attach-data chooser. Sharing copies the asset into private app files and sends a
 * provider Uri. A receiver registered in onCreate and unregistered in onDestroy shows a success
 * toast only while wallpaperPending is set.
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
import android.provider.MediaStore.Images;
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

public class Gallery69170_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Created in onCreate before the pager gets it; applyFragmentState and the captions toggle
     * read its count and its fragment map.
     */
    PhotoPagerAdapter adapter;
    int selectedPosition = -1;

    PhotoViewPager pager;

    /**
     * Set to 2 in ensureStoragePermission; onRequestPermissionsResult matches the literal 2, so
     * both must change together.
     */
    private int permissionRequestCode;

    // If this is true, we will read the index position from the intent and initialize the pager
    // with that image. Otherwise we show the first image.
    private boolean useIntentIndex = true;

    // If false, the set-as-wallpaper options are hidden
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();

    /**
     * Gates the share options item, the share context entry and createShareIntent itself.
     */
    private boolean shareEnabled = true;

    // Initial caption state. If false, the captions menu item is removed.
    private boolean captionsDefault = true;

    /**
     * Listens for ACTION_WALLPAPER_CHANGED from onCreate until onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    // Set to true just before we call setStream on the wallpaper manager. Reset to false in the
    // receiver when we know the wallpaper has been set.
    private boolean wallpaperPending = false;

    /**
     * Current caption state; new fragments take it in getItem, existing ones are updated on toggle
     * and on page changes, and it survives recreation under "CaptionState".
     */
    private boolean captionsVisible = captionsDefault;

    /**
     * Obtained in onCreate and passed to every fragment the adapter creates, so it must be set
     * before the pager asks for pages.
     */
    private ContentSettings pageSettings = null;

    private Uri saveWallpaperImage(final int position, final boolean isWallpaper) {
        String imagePath = getPhotoPath(position);
        if (imagePath == "") {
            return null;
        }

        Uri imageUri = Uri.parse(imagePath);
        if (imageUri == null) {
            return null;
        }

        String imageName = imageUri.getLastPathSegment();
        String extension = imageName.substring(imageName.lastIndexOf("."));

        // For a wallpaper the base name becomes "wallpaper" and the asset's extension is kept:
        // "dome.png" becomes "wallpaper.png", or "wallpaper1.png" if that is taken. Otherwise the
        // asset's own name is reused.
        if (isWallpaper) {
            if (imageName != null && !"".equals(imageName)) {
                extension = imageName.substring(imageName.lastIndexOf("."));
                imageName = "wallpaper";
            } else {
                imageName = "wallpaper";
                extension = ".jpg";
            }
        } else if (imageName == null || "".equals(imageName)) {
            imageName = "image";
            extension = ".jpg";
        }

        File imageDir;
        // From FROYO on, the public Pictures directory comes from the platform; older builds
        // assemble the same location from the storage root by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            imageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    File.separator + "Islamic Wallpapers");
        } else {
            imageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                    File.separator + "Islamic Wallpapers");
        }

        // The folder must exist before buildUniqueFileUri probes it and before copyAsset opens a
        // file inside it.
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }

        String uriString = imageDir.getAbsolutePath();
        uriString = uriString != null ? buildUniqueFileUri(uriString, imageName, extension) : null;

        Uri newImageUri = uriString != null ? Uri.parse(uriString) : null;
        File imageFile = newImageUri != null ? new File(newImageUri.getPath()) : null;

        if (imageFile != null) {
            try {
                copyAsset(getResources().getAssets().openFd(imagePath), imageFile);
                // The scan broadcast lets MediaStore index the copy, so getMediaStoreUri can later
                // find it by its path.
                sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newImageUri));
            } catch (IOException e) {
                // The partial copy goes, so getMediaStoreUri finds no file to offer.
                e.printStackTrace();
                imageFile.delete();
            }
        }

        return newImageUri;
    }

    /**
     * Queries MediaStore for a row whose DATA column equals the file's absolute path and returns
     * EXTERNAL_CONTENT_URI with that row's id appended. If no row matches but the file exists on
     * disk, it inserts a row holding only the path and returns the inserted Uri. Otherwise it
     * returns null. The cursor is closed on both the found and the not-found paths.
     */
    private static Uri getMediaStoreUri(final Context context, final File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, new String[] { Images.Media._ID },
                Images.Media.DATA + "=? ", new String[] { filePath }, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(Images.Media._ID));
            cursor.close();
            return Uri.withAppendedPath( Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        if (cursor != null) {
            cursor.close();
        }
        if (imageFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(Images.Media.DATA, filePath);
            return context.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return null;
    }

    private static String buildUniqueFileUri(final String basePath, final String baseFileName, final String extension) {
        String filename = baseFileName + extension;
        File f = new File(basePath, filename);
        int index = 0;

        while (f.exists()) {
            index++;
            filename = baseFileName + index + extension;
            f = new File(basePath, filename);
        }

        return "file://" + basePath + File.separator + filename;
    }

    /**
     * With WRITE_EXTERNAL_STORAGE already granted, sets the current page as wallpaper at once.
     * Otherwise it requests the permission with code 2, first showing a rationale dialog when the
     * system asks for one. Only the dialog's positive button goes on to the request. The rest of
     * the flow resumes in onRequestPermissionsResult.
     */
    private void ensureStoragePermission() {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery69170_Content.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            setWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Positions outside 0..count-1 are ignored, which lets onPageScrolled pass position + 1 on the
     * last page. instantiateItem returns the adapter's existing fragment for the position or
     * creates one, and it records the fragment in the adapter's weak map either way.
     */
    private void applyFragmentState(final int position, final boolean captionsVisible, final boolean animated) {
        if (position >= 0 && position < adapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)adapter.instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(captionsVisible, animated);
            }
        }
    }

    /**
     * Copies the whole asset into file through buffered streams, using an 8 KB buffer until read
     * returns -1. Both streams are closed in finally. IOExceptions are logged and rethrown so the
     * caller can delete a partial file.
     */
    private static void copyAsset(final AssetFileDescriptor afd, final File file) throws IOException {
        InputStream assetStream = null;
        OutputStream assetOutput = null;
        try {
            byte[] buffer = new byte[8192];

            assetStream = new BufferedInputStream(afd.createInputStream());
            assetOutput = new BufferedOutputStream(new FileOutputStream(file));

            for (int len; (len = assetStream.read(buffer))!=-1;) {
                assetOutput.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (assetStream != null) {
                    assetStream.close();
                }
                if (assetOutput != null) {
                    assetOutput.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * The same listener serves OK and Cancel, so it must check which button was pressed.
     */
    private void showPermissionRationale(final String message, DialogInterface.OnClickListener onClickListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .create()
                .show();
    }

    /**
     * Copies the asset into the app's private files directory under the current time in
     * milliseconds plus the asset's extension, for example <millis>.png. It then returns an
     * ACTION_SEND intent carrying a provider Uri with a read grant. It returns null when sharing
     * is off, the position has no path, or anything throws during the copy or the Uri lookup.
     */
    private Intent createShareIntent(int position) {
        if (shareEnabled) {
            Intent intent = new Intent(Intent.ACTION_SEND);

            intent.setType("image/*");
            String imagePath = getPhotoPath(position);
            if (imagePath != "") {
                String extension = imagePath.substring(imagePath.lastIndexOf("."));
                String localImageName = System.currentTimeMillis() + extension;
                File localImageFile = new File(getFilesDir(), localImageName);

                try {
                    InputStream imageStream = getAssets().open(imagePath);
                    byte[] buffer = new byte[1024];

                    FileOutputStream fileOutput = new FileOutputStream(localImageFile);
                    int bytesRead;
                    while ((bytesRead = imageStream.read(buffer, 0, buffer.length)) > 0) {
                        fileOutput.write(buffer, 0, bytesRead);
                    }
                    fileOutput.close();
                    imageStream.close();

                    // The provider authority is the package name followed by ".provider".
                    Uri imageUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", localImageFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    return intent;
                } catch (Exception e) {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Wraps the share intent in a system chooser titled with share_using; a null share intent
     * gives null here too.
     */
    private Intent createShareChooser(int position) {
        Intent sharePicture;

        if (shareEnabled && (sharePicture = createShareIntent(position)) != null) {
            return Intent.createChooser(sharePicture, getString(R.string.share_using));
        }

        return null;
    }

    private String getPhotoPath(int position) {
        Resources res = getResources();
        String[] fileNames = res.getStringArray(R.array.Gallery69170_photo_files);
        return position >= 0 && position < fileNames.length &&
                fileNames[position] != "" ?
                "Gallery69170/gallery_3/" + fileNames[position] : "";
    }

    /**
     * Below API 9, unless WallpaperCompat.requiresChooser() says otherwise, the asset stream is
     * written directly through WallpaperManager. All other cases go through the chooser in
     * setAsWallpaper.
     */
    private void setWallpaper(int position) {
        if (!wallpaperEnabled) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperCompat.requiresChooser()) {
            String imagePath = getPhotoPath(position);
            if (imagePath != "") {
                try {
                    // Set before setStream so that the ACTION_WALLPAPER_CHANGED broadcast produces
                    // the success toast; the IOException branch clears it again because no change
                    // will follow.
                    wallpaperPending = true;
                    InputStream imageStream = getResources().getAssets().open(imagePath);
                    try {
                        WallpaperManager.getInstance(this).setStream(imageStream);
                    } finally {
                        imageStream.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            setAsWallpaper(position);
        }
    }

    /**
     * Saves a copy under the "wallpaper" base name, resolves its MediaStore Uri and starts an
     * ACTION_ATTACH_DATA chooser with read and write grants, in a new task. It returns quietly
     * when the page has no asset path or no MediaStore Uri can be found. wallpaperEnabled is
     * passed as isWallpaper, and it is always true past the first check.
     */
    private void setAsWallpaper(final int position) {
        if (!wallpaperEnabled) {
            return;
        }

        String imagePath = getPhotoPath(position);
        if (imagePath == "") {
            return;
        }

        Uri imageUri = saveWallpaperImage(position, wallpaperEnabled);
        Uri imageUriMediaStore = getMediaStoreUri(this, new File(imageUri.getPath()));

        if (imageUriMediaStore == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

        intent.setDataAndType(imageUriMediaStore, "image/*");
        intent.putExtra("mimeType", "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        getActivityTitleForAnalytics();
        try {
            startActivity(chooserIntent);
        } catch (ActivityNotFoundException e) {
            // If no activity handles the chooser, WallpaperCompat's fallback is used when it has
            // one. Otherwise the asset is streamed straight into WallpaperManager as in
            // setWallpaper's direct path, with the same pending flag and failure toast.
            if (WallpaperCompat.hasFallback()) {
                WallpaperCompat.openFallback(this);
            } else {
                try {
                    if (imagePath != "") {
                        try {
                            wallpaperPending = true;
                            InputStream imageStream = getResources().getAssets().open(imagePath);
                            try {
                                WallpaperManager.getInstance(this).setStream(imageStream);
                            } finally {
                                imageStream.close();
                            }
                            getActivityTitleForAnalytics();
                        } catch (IOException e2) {
                            wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (NullPointerException npe) {
                }
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery69170_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps each unpinned detail style for its pinned counterpart, with or without a background
     * image; any other style id passes through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int result = super.getDetailOverridesResId();
        if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            result = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
            result = R.style.DetailOverrides_PinnedNoImage;
        }

        return result;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on the group ids used in onCreateContextMenu: 1 starts the wallpaper flow and 3
     * opens the share chooser. Group 2 is consumed with no action. Any other group goes to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = pager.getCurrentItem();
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        ensureStoragePermission();
                    }
                    return true;

                case 2:
                    return true;

                case 3:
                    if (shareEnabled) {
                        Intent intent = createShareChooser(position);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int selectedIndex = -1;

        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery69170_activity_title);

        // After recreation the saved flag wins, defaulting to true if the key is absent; on a
        // fresh start captionsDefault applies.
        captionsVisible = savedInstanceState != null ?
                savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;

        pageSettings = ContentSettings.getInstance(this);
        // Registered before any wallpaper action can run, so the pending-flag toast is not missed;
        // onDestroy unregisters it.
        registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));

        adapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = (PhotoViewPager)findViewById(R.id.pager);
        // A 16dp gap between pages, converted to whole pixels for the current screen density.
        float pageMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        pager.setPageMargin((int)pageMargin);

        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);

        // An "index_position" extra picks the starting page without animation; when it is missing
        // or -1, the pager stays on page 0.
        if (useIntentIndex) {
            Bundle extras = getIntent().getExtras();
            selectedIndex = extras != null ?
                    extras.getInt("index_position", -1) : -1;
            if (selectedIndex != -1) {
                pager.setCurrentItem(selectedIndex, false);
            }
        }

        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdBannerLoader.loadBanner(this, adLayout, AdConfig.Placement.CONTENT);
    }

    /**
     * Group ids 1 (wallpaper) and 3 (share) must match the cases in onContextItemSelected.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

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
     * wallpapers are unsupported. The share item is added in code with an icon and is always shown
     * as an action.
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
            MenuItem mi = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (mi != null) {
                mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (mi != null) {
                    mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    mi.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Loads the same content banner as onCreate, into the same layout.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdBannerLoader.loadBanner(this, adLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * The share and wallpaper items act on the page currently shown. The captions item flips
     * captionsVisible, animates the change on the current page and applies it without animation to
     * every other fragment still held in the adapter's weak map.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.share:
                Intent shareChooser = createShareChooser(pager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;

            case R.id.set_as_wallpaper:
                ensureStoragePermission();
                return true;

            case R.id.captions:
                captionsVisible = !captionsVisible;
                final int pos = pager.getCurrentItem();
                applyFragmentState(pos, captionsVisible, true);
                for (int i = 0; i < adapter.getCount(); i++) {
                    // Only update fragments the adapter already holds
                    WeakReference<Fragment> frag = adapter.fragments.get(i);
                    PhotoViewerFragment fragment = frag != null ? (PhotoViewerFragment)frag.get() : null;
                    if (i != pos && fragment != null) {
                        fragment.setCaptionVisible(captionsVisible, false);
                    }
                }

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(pager.getCurrentItem());
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", captionsVisible);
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

    /**
     * Supplies one fragment per entry in the photo file array. fragments maps each position to a
     * weak reference of the fragment last instantiated there, so cleared or collected entries read
     * back as null.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clears the reference but leaves the map entry, so later lookups get a reference
            // whose get() returns null.
            WeakReference<Fragment> frag = fragments.get(position);
            if (frag != null) {
                frag.clear();
            }
        }

        @Override
        public int getCount() {
            Resources res = Gallery69170_Content.this.getResources();
            String[] files = res.getStringArray(R.array.Gallery69170_photo_files);
            return files.length;
        }

        /**
         * Builds the page from the file, title and caption arrays at the same index, so the title
         * and caption arrays need at least as many entries as the file array. The fragment takes
         * captionsVisible as it is at creation time.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            Resources res = Gallery69170_Content.this.getResources();
            if (res != null) {
                String[] photoFiles = res.getStringArray(R.array.Gallery69170_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery69170_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery69170_photo_captions);

                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    fragment = PhotoViewerFragment.newInstance("Gallery69170/gallery_3/" +
                                    photoFiles[position],
                            photoTitles[position], photoCaptions[position],
                            captionsVisible, pageSettings);
                }
            }

            return fragment;
        }

        /**
         * Any earlier reference for this position is cleared and replaced, so the map keeps at
         * most one live entry per page.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment f = (PhotoViewerFragment)item;
                WeakReference<Fragment> frag = fragments.get(position);
                if (frag != null) {
                    frag.clear();
                }
                fragments.put(position, new WeakReference<Fragment>(f));
            }

            return item;
        }
    }

    /**
     * Shows the success toast for a wallpaper change only while wallpaperPending is set, then
     * clears the flag so one change gives one toast; changes made elsewhere show nothing.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Shared by all instances of this activity; isParentReachable passes it the key "material".
     */
    private static ParentNavigator parentNavigator = new ParentNavigator();

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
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
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Applies the caption state to this page and to the page after it. applyFragmentState
        // skips position + 1 past the last page.
        applyFragmentState(position, captionsVisible, false);
        applyFragmentState(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        pager.pendingItem = null;
        // Reapplies captionsVisible to the newly selected page without animation, so the page
        // shown matches the current state.
        applyFragmentState(position, captionsVisible, false);
    }
}
