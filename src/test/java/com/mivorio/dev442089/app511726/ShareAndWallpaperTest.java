/*
 * Tests the share and set-as-wallpaper actions on every screen: the share copy served through the
 * FileProvider, saving the photo to the public pictures folder under a new name each time, the
 * storage permission request and rationale dialog, the fallbacks when no chooser can start
 * (platform picker, then setting the wallpaper directly), hiding the menu item where setting is
 * disallowed, and the photo's context menu. chosen unwraps the chooser each action starts, and
 * asset gives the expected bytes.
 */
package com.mivorio.dev442089.app511726;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * Sharing the current photo and setting it as wallpaper.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAndWallpaperTest {
    /**
     * The permission the wallpaper save asks for, always with request code 2 in these tests.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private Application app;
    private File folder;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps each authority's roots in a static cache, and every test has its own
        // files folder: start each test with an empty cache.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        // Folder under the public pictures directory where the wallpaper copy is saved.
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Islamic Wallpapers");
    }

    @Test
    public void sharingOffersACopyOfTheCurrentPhotoThroughTheFileProvider() throws Exception {
        for (Class<? extends MivorioActivity> type : Screens.ALL) {
            // Page 1 is current, so the shared bytes must match asset 1, not the first page.
            MivorioActivity activity = Screens.start(type, 1).get();
            Screens.choose(activity, R.id.share);

            Intent send = chosen(activity, Intent.ACTION_SEND);
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content", stream.getScheme());
            // The authority is the package name plus .provider, and the read grant lets the chosen
            // app open the URI.
            assertEquals(app.getPackageName() + ".provider", stream.getAuthority());
            assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            assertArrayEquals(type.getSimpleName(), asset(activity, 1), Screens.read(app.getContentResolver().openInputStream(stream)));
        }
    }

    @Test
    public void whenTheCopyCannotBeWrittenTheShareItemStartsNothing() throws Exception {
        // A plain file where the files folder should be: the copy for sharing fails.
        File files = app.getFilesDir();
        // Both steps must succeed: the folder is deleted, which works only when it is empty, and a
        // plain file takes its name.
        assertTrue(files.delete() && files.createNewFile());
        for (Class<? extends MivorioActivity> type : Screens.ALL) {
            MivorioActivity activity = Screens.start(type, 0).get();
            Screens.choose(activity, R.id.share);
            // A failed copy must start neither a chooser nor anything else.
            assertNull(type.getSimpleName(), shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void withThePermissionThePhotoIsSavedUnderAFreshNameAndOfferedAsWallpaper() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        for (Class<? extends MivorioActivity> type : Screens.ALL) {
            // Emptied per screen so the first save is always named wallpaper.jpg.
            deleteFolder();
            MivorioActivity activity = Screens.start(type, 2).get();

            Screens.choose(activity, R.id.set_as_wallpaper);
            Intent attach = chosen(activity, Intent.ACTION_ATTACH_DATA);
            // The photo is offered through a MediaStore content URI with a generic image type.
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getAuthority(), attach.getData().getAuthority());
            assertEquals("image/*", attach.getType());
            assertArrayEquals(type.getSimpleName(), asset(activity, 2), Screens.read(new FileInputStream(new File(folder, "wallpaper.jpg"))));

            // A second save finds wallpaper.jpg taken and uses wallpaper1.jpg, so the first copy
            // is kept.
            Screens.choose(activity, R.id.set_as_wallpaper);
            chosen(activity, Intent.ACTION_ATTACH_DATA);
            assertTrue(new File(folder, "wallpaper1.jpg").exists());
        }
    }

    @Test
    public void withoutThePermissionItIsRequestedAndOnlyAGrantSetsTheWallpaper() {
        for (Class<? extends MivorioActivity> type : Screens.ALL) {
            MivorioActivity activity = Screens.start(type, 0).get();

            Screens.choose(activity, R.id.set_as_wallpaper);
            // Without the permission, choosing the item only requests it, with code 2.
            assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
            // Clears anything started so far, so the check below sees only what the results start.
            shadowOf(activity).clearNextStartedActivities();

            activity.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
            // A denial and an empty result, as an interrupted request delivers, both start
            // nothing.
            activity.onRequestPermissionsResult(2, new String[0], new int[0]);
            assertNull(type.getSimpleName(), shadowOf(activity).getNextStartedActivity());

            // Only a grant for code 2 goes on to the attach chooser.
            activity.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
            chosen(activity, Intent.ACTION_ATTACH_DATA);
        }
    }

    @Test
    public void afterADenialTheRationaleShowsAndOnlyItsPositiveButtonRequests() {
        // With a rationale due, the screen shows a dialog before any request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        for (Class<? extends MivorioActivity> type : Screens.ALL) {
            MivorioActivity activity = Screens.start(type, 0).get();

            Screens.choose(activity, R.id.set_as_wallpaper);
            assertNull(shadowOf(activity).getLastRequestedPermission());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // The negative button closes the dialog without requesting.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Screens.idle();
            assertNull(type.getSimpleName(), shadowOf(activity).getLastRequestedPermission());

            Screens.choose(activity, R.id.set_as_wallpaper);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Screens.idle();
            assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        }
    }

    @Test
    public void withNoActivityForTheChooserThePlatformPickerOpens() {
        shadowOf(app).grantPermissions(STORAGE);
        // With checkActivities on, starting an intent that no activity resolves throws, so the
        // chooser start fails and the screen must fall back.
        shadowOf(app).checkActivities(true);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "android";
        picker.activityInfo.name = "WallpaperPicker";
        // Registers a handler for ACTION_SET_WALLPAPER, so the platform picker is found and
        // started instead.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        for (Class<? extends MivorioActivity> type : Screens.ALL) {
            MivorioActivity activity = Screens.start(type, 0).get();

            Screens.choose(activity, R.id.set_as_wallpaper);
            assertEquals(type.getSimpleName(), Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void withNoActivityAndNoPickerThePhotoIsSetAndTheChangeIsToldOnce() {
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(app).checkActivities(true);
        for (Class<? extends MivorioActivity> type : Screens.ALL) {
            MivorioActivity activity = Screens.start(type, 0).get();
            ShadowToast.reset();
            WallpaperManager wallpaper = WallpaperManager.getInstance(app);

            // With neither chooser nor picker available, the bitmap is set through
            // WallpaperManager directly.
            Screens.choose(activity, R.id.set_as_wallpaper);
            assertNotNull(type.getSimpleName(), shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM));

            // Two change broadcasts must give a single success toast.
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            Screens.idle();
            assertEquals(1, ShadowToast.shownToastCount());
            assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
            activity.finish();
        }
    }

    @Test
    public void theWallpaperItemIsHiddenWhereTheDeviceCannotTakeOne() {
        // isSetWallpaperAllowed false is one of the two conditions
        // DeviceCapabilities.isWallpaperUnsupported checks; the menu then drops only the wallpaper
        // item.
        shadowOf(WallpaperManager.getInstance(app)).setIsSetWallpaperAllowed(false);
        MivorioActivity activity = Screens.start(Gallery69166_Content.class, 0).get();
        assertNull(Screens.toolbar(activity).getMenu().findItem(R.id.set_as_wallpaper));
        assertNotNull(Screens.toolbar(activity).getMenu().findItem(R.id.captions));
    }

    @Test
    public void theContextMenuOfThePhotoSharesAndSetsTheWallpaper() {
        shadowOf(app).grantPermissions(STORAGE);
        for (Class<? extends MivorioActivity> type : Screens.ALL) {
            MivorioActivity activity = Screens.start(type, 0).get();

            // Row 1 is share and row 0 is set as wallpaper.
            contextMenuItem(activity, 1);
            chosen(activity, Intent.ACTION_SEND);
            contextMenuItem(activity, 0);
            chosen(activity, Intent.ACTION_ATTACH_DATA);
        }
    }

    /** Long-presses the photo and taps the context menu's item at the given row. */
    private static void contextMenuItem(MivorioActivity activity, int row) {
        // The long press on the current page's photo opens the context menu that
        // PhotoViewerFragment registered.
        Screens.page(activity, Screens.pager(activity).getCurrentItem()).findViewById(R.id.photo).performLongClick();
        Screens.idle();
        // The context menu appears as a platform AlertDialog, unlike the rationale's support
        // dialog.
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(row), row, items.getItemIdAtPosition(row));
        Screens.idle();
    }

    /** The next started activity must be a chooser of the given action: its target. */
    private static Intent chosen(MivorioActivity activity, String action) {
        // Consumes the next started intent, so each call checks a new start; fails if it isn't a
        // chooser for the given action.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, target.getAction());
        return target;
    }

    private static byte[] asset(MivorioActivity activity, int position) throws IOException {
        return Screens.read(activity.getAssets().open(Screens.assetPath(activity, position)));
    }

    private void deleteFolder() {
        // listFiles is null when the folder doesn't exist yet; only the files inside are deleted.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
