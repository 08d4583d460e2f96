/*
 * Robolectric tests that start every screen in Screens.ALL with an index extra and check the
 * pager, texts, photo and ad container, the caption toggle across live pages, new pages and
 * recreation, and Up on the toolbar. Screens supplies start-up, looper draining and view lookups,
 * and upButton finds the toolbar's navigation button by its icon.
 */
package com.mivorio.dev442089.app511726;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Opening a gallery screen, its captions, and Up.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryScreensTest {

    @Test
    public void eachScreenOpensAtTheGivenPageWithItsPhotoTitleAndCaption() throws Exception {
        for (Class<? extends MivorioActivity> type : Screens.ALL) {
            // Index 2 is the last of the three pages, so the far end of the pager is checked.
            MivorioActivity activity = Screens.start(type, 2).get();
            // Resource names carry the screen's class prefix, e.g. Gallery69166_photo_titles for
            // Gallery69166_Content.
            String[] titles = activity.getResources().getStringArray(Screens.res(activity, "_photo_titles", "array"));
            String[] captions = activity.getResources().getStringArray(Screens.res(activity, "_photo_captions", "array"));

            assertEquals(activity.getString(Screens.res(activity, "_activity_title", "string")),
                    Screens.toolbar(activity).getTitle().toString());
            assertEquals(3, Screens.pager(activity).getAdapter().getCount());
            assertEquals(2, Screens.pager(activity).getCurrentItem());
            View page = Screens.page(activity, 2);
            assertEquals(titles[2], ((TextView) page.findViewById(R.id.photo_title)).getText().toString());
            assertEquals(captions[2], ((TextView) page.findViewById(R.id.photo_caption)).getText().toString());
            // Waits for Glide's asynchronous load; a null drawable after the wait fails with the
            // screen's name.
            assertNotNull(type.getSimpleName(), Screens.photo(page));
            assertTrue(activity.findViewById(R.id.contentAdLayout) instanceof LinearLayout);
        }
    }

    @Test
    public void withoutTheIndexOrWithMinusOneTheFirstPageOpens() {
        // Null leaves the index_position extra out entirely, while -1 sends it; both must land on
        // page 0.
        assertEquals(0, Screens.pager(Screens.start(Gallery69168_Content.class, null).get()).getCurrentItem());
        assertEquals(0, Screens.pager(Screens.start(Gallery69170_Content.class, -1).get()).getCurrentItem());
    }

    @Test
    public void captionsHideAndShowOnEveryLivePageFollowNewPagesAndSurviveRecreation() {
        for (Class<? extends MivorioActivity> type : Screens.ALL) {
            ActivityController<? extends MivorioActivity> controller = Screens.start(type, 0);
            MivorioActivity activity = controller.get();

            // The captions item hides captions on both live pages at once: page 0 and its
            // neighbour, page 1.
            Screens.choose(activity, R.id.captions);
            assertEquals(type.getSimpleName(), View.INVISIBLE, caption(activity, 0).getVisibility());
            assertEquals(View.INVISIBLE, caption(activity, 1).getVisibility());
            // Without smooth scrolling the move is immediate; idle lets the pager create page 2,
            // which must start hidden.
            Screens.pager(activity).setCurrentItem(2, false);
            Screens.idle();
            assertEquals(View.INVISIBLE, caption(activity, 2).getVisibility());

            // recreate destroys the activity and builds a new one, so the old reference is
            // replaced and every view is looked up again.
            activity = controller.recreate().get();
            Screens.idle();
            assertEquals(View.INVISIBLE, caption(activity, Screens.pager(activity).getCurrentItem()).getVisibility());

            // Choosing the same item again turns captions back on.
            Screens.choose(activity, R.id.captions);
            assertEquals(View.VISIBLE, caption(activity, Screens.pager(activity).getCurrentItem()).getVisibility());
        }
    }

    @Test
    public void upShowsForAListedScreenAndFinishesIt() {
        for (Class<? extends MivorioActivity> type : Screens.ALL) {
            MivorioActivity activity = Screens.start(type, null).get();
            ImageButton up = upButton(activity);
            assertNotNull(type.getSimpleName(), up);

            // The click reaches onOptionsItemSelected with android.R.id.home, which finishes the
            // screen.
            up.performClick();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void aScreenThatTheParentDoesNotListHasNoUp() {
        // UnlistedScreen's class name is not among the listed screens, so there is no Up arrow and
        // no finish.
        MivorioActivity activity = Screens.start(UnlistedScreen.class, null).get();
        assertNull(upButton(activity));
        assertFalse(activity.isFinishing());
    }

    /**
     * Gallery69166_Content's behaviour under a class name the parent doesn't list.
     */
    public static class UnlistedScreen extends Gallery69166_Content {
    }

    private static View caption(MivorioActivity activity, int position) {
        return Screens.page(activity, position).findViewById(R.id.photo_caption);
    }

    /**
     * Returns the toolbar child that draws the navigation icon, or null when no ImageButton child
     * shows it.
     */
    private static ImageButton upButton(MivorioActivity activity) {
        android.support.v7.widget.Toolbar toolbar = Screens.toolbar(activity);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                return (ImageButton) child;
            }
        }
        return null;
    }
}
