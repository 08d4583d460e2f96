package com.mivorio.dev442089.app511726;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts one gallery screen the way Android does and prints what it shows. Run it with
 * mvn -q test -Dtest=StartScreen -Dscreen=Gallery69166_Content -Dindex=1
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {
    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen", "Gallery69165_Content");
        Class<? extends MivorioActivity> type = Class.forName(getClass().getPackage().getName() + "." + screen)
                .asSubclass(MivorioActivity.class);
        Intent intent = new Intent().putExtra("index_position", Integer.parseInt(System.getProperty("index", "-1")));
        MivorioActivity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        PhotoViewPager pager = (PhotoViewPager) activity.findViewById(R.id.pager);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        View page = ((PhotoViewerFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
        String file = activity.getResources().getStringArray(
                activity.getResources().getIdentifier(screen.replace("_Content", "_photo_files"), "array", activity.getPackageName()))
                [pager.getCurrentItem()];

        System.out.println("Screen:  " + toolbar.getTitle());
        System.out.println("Page:    " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount());
        System.out.println("Photo:   " + file);
        System.out.println("Title:   " + ((TextView) page.findViewById(R.id.photo_title)).getText());
        System.out.println("Caption: " + ((TextView) page.findViewById(R.id.photo_caption)).getText());
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Menu:    " + menu.getItem(i).getTitle());
        }
    }
}
