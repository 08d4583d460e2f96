/*
 * Base activity for the gallery screens: onCreate applies the detail theme overrides, has the
 * subclass inflate its layout, then installs the toolbar as action bar and shows Up when the
 * subclass's isParentReachable says so. ParentNavigator can supply that answer by matching the
 * screen's class name against getParentClassNamesArray. Up finishes the screen rather than
 * starting the parent. Subclasses answer the abstract questions about layout, toolbar, parent list
 * and analytics.
 */
package com.mivorio.dev442089.app511726;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.util.Arrays;

/**
 * Base of the app's screens. The screen supplies its layout through setContentView(), and the
 * layout's toolbar becomes the action bar, with the Up arrow where the parent screen is reachable.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Tells whether a screen can go Up to the parent screen that opens it.
     */
    public static class ParentNavigator {
        public ParentNavigator() {
        }

        /**
         * True when the activity's class is one of the screens that the parent screen opens.
         */
        public boolean isParentReachable(MivorioActivity activity, String style) {
            // Matches the runtime class's fully qualified name, so a subclass of a listed screen
            // is not matched unless its own name is listed.
            return Arrays.asList(activity.getParentClassNamesArray()).contains(activity.getClass().getName());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The overrides go on before super.onCreate and setContentView so the window and the views
        // inflated afterwards pick them up.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();

        if (isToolbarEnabled()) {
            // The layout must contain R.id.toolbar whenever isToolbarEnabled is true;
            // setSupportActionBar is what gives the next line a non-null action bar.
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this screen, returning to whatever lies below it in the back stack, instead
        // of building an intent for the parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    /**
     * These screens have no header image.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    public void onDelayedAdLoad() {
    }

    protected abstract void setContentView();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();
}
