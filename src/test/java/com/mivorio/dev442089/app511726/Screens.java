/*
 * Helpers shared by the screen tests: start builds a screen through Robolectric with an optional
 * index extra and drains the main looper, and the other methods look up the toolbar, pager, live
 * page views, resources and asset bytes the screen should show. Resource and asset names come from
 * the screen's class name with _Content removed and from its position in ALL.
 */
package com.mivorio.dev442089.app511726;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the gallery screens as Android does and reads what they show.
 */
final class Screens {
    /**
     * Order matters: assetPath uses each screen's index here as its gallery folder number, e.g.
     * Gallery69166_Content gives gallery_1.
     */
    static final List<Class<? extends MivorioActivity>> ALL = Arrays.asList(Gallery69165_Content.class,
            Gallery69166_Content.class, Gallery69168_Content.class, Gallery69170_Content.class);

    static <T extends MivorioActivity> ActivityController<T> start(Class<T> type, Integer index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (index != null) {
            intent.putExtra("index_position", index);
        }
        // setup runs create, start, postCreate and resume, and makes the activity visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    static void idle() {
        // Runs every task queued on the paused main looper, such as posted fragment and pager
        // work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Toolbar toolbar(MivorioActivity activity) {
        return (Toolbar) activity.findViewById(R.id.toolbar);
    }

    static PhotoViewPager pager(MivorioActivity activity) {
        return (PhotoViewPager) activity.findViewById(R.id.pager);
    }

    /** The view of a live page (the current one or its neighbour). */
    static View page(MivorioActivity activity, int position) {
        PhotoViewPager pager = pager(activity);
        // Asks the adapter for an existing page; the cast assumes its items are
        // PhotoViewerFragment, and getView is null while the fragment has no view.
        return ((PhotoViewerFragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    /** Chooses an options menu item the way a tap on it does. */
    static void choose(MivorioActivity activity, int itemId) {
        toolbar(activity).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** A resource of the screen, by its name with the screen's prefix, e.g. "_photo_files". */
    static int res(MivorioActivity activity, String suffix, String type) {
        // E.g. Gallery69166_Content with "_photo_titles" gives Gallery69166_photo_titles;
        // getIdentifier returns 0 when no such resource exists.
        String name = activity.getClass().getSimpleName().replace("_Content", "") + suffix;
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    static String assetPath(MivorioActivity activity, int position) {
        String[] files = activity.getResources().getStringArray(res(activity, "_photo_files", "array"));
        String folder = "gallery_" + ALL.indexOf(activity.getClass());
        // Position 1 of Gallery69166_Content gives Gallery69166/gallery_1/ followed by the second
        // entry of Gallery69166_photo_files.
        return activity.getClass().getSimpleName().replace("_Content", "") + "/" + folder + "/" + files[position];
    }

    /** Waits, up to ten seconds, for Glide to put the photo into the page. */
    static Drawable photo(View page) throws InterruptedException {
        ImageView photo = (ImageView) page.findViewById(R.id.photo);
        // 1000 rounds of 10 ms make the ten seconds; Glide decodes off the main thread, so real
        // time must pass, and idle delivers its result. Returns null if nothing arrived.
        for (int i = 0; i < 1000 && photo.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        return photo.getDrawable();
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private Screens() {
    }
}
