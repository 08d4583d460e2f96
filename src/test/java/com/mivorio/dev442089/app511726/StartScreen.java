/*
 * Runs under Robolectric: it resolves an activity class from the screen property, starts it
 * through Screens with the index property, then reads the pager's current page through Screens
 * helpers and prints what that page shows. Nothing is asserted, so the test fails only if a step
 * throws.
 */
package com.mivorio.dev442089.app511726;

import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts one gallery screen the way Android does and prints what it shows. Run it with
 * mvn -q test -Dtest=StartScreen -Dscreen=Gallery69166_Content -Dindex=1
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {
    @Test
    public void start() throws Exception {
        // An unknown screen name throws ClassNotFoundException, and a class that isn't a
        // MivorioActivity throws ClassCastException.
        Class<? extends MivorioActivity> type = Class.forName(getClass().getPackage().getName() + "."
                + System.getProperty("screen", "Gallery69165_Content")).asSubclass(MivorioActivity.class);
        // A non-numeric index throws NumberFormatException. Without the property, -1 is passed.
        MivorioActivity activity = Screens.start(type, Integer.parseInt(System.getProperty("index", "-1"))).get();
        PhotoViewPager pager = Screens.pager(activity);
        int position = pager.getCurrentItem();
        View page = Screens.page(activity, position);

        System.out.println("Screen:  " + Screens.toolbar(activity).getTitle());
        // The position is zero-based, so position 0 of 5 pages prints "1 of 5".
        System.out.println("Page:    " + (position + 1) + " of " + pager.getAdapter().getCount());
        System.out.println("Photo:   " + Screens.assetPath(activity, position)
                + (Screens.photo(page) != null ? " (shown)" : " (not shown)"));
        // If the page lacks this view, findViewById returns null and getText throws.
        System.out.println("Title:   " + ((TextView) page.findViewById(R.id.photo_title)).getText());
        System.out.println("Caption: " + ((TextView) page.findViewById(R.id.photo_caption)).getText());
        Menu menu = Screens.toolbar(activity).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Menu:    " + menu.getItem(i).getTitle());
        }
    }
}
