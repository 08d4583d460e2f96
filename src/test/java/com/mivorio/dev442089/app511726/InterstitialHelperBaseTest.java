/*
 * Drives InterstitialHelperBase through a subclass with a fixed state and a scripted tryShow
 * result, counting how often the caller's action runs and how many runs had happened when tryShow
 * was called. The AdConfig RUN_* states are checked against show, onShowFailed and onLoadFailed.
 * The last test feeds AudioServiceReceiver a Paused broadcast with and without awaitingAudio set.
 */
package com.mivorio.dev442089.app511726;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * When an interstitial runs its caller's action, and the audio state receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialHelperBaseTest {

    /** An interstitial with a fixed state whose show succeeds or fails as told. */
    static class Interstitial extends InterstitialHelperBase {
        final int state;
        final boolean shows;
        int runs;
        /**
         * Stays -1 until tryShow is called, so it also records whether showing was attempted.
         */
        int runsBeforeShowing = -1;

        Interstitial(int state, boolean shows) {
            this.state = state;
            this.shows = shows;
        }

        boolean show() {
            return show(new Runnable() {
                @Override
                public void run() {
                    runs++;
                }
            });
        }

        /**
         * Always loaded, never loading and showable in any activity, so only the state and
         * tryShow's result vary between tests.
         */
        @Override
        protected boolean isLoading() {
            return false;
        }

        @Override
        protected boolean isLoaded() {
            return true;
        }

        @Override
        protected int getState() {
            return state;
        }

        @Override
        protected boolean canShowIn(Activity activity) {
            return true;
        }

        @Override
        protected boolean tryShow() {
            // Snapshot of runs at the moment of showing: 1 means the action already ran, 0 means
            // it has yet to run.
            runsBeforeShowing = runs;
            return shows;
        }

        @Override
        protected void load() {
        }
    }

    @Test
    public void theActionRunsBeforeOrAfterShowingAsTheStateSays() {
        Interstitial before = new Interstitial(AdConfig.RUN_BEFORE_SHOW, true);
        assertTrue(before.show());
        // RUN_BEFORE_SHOW: the action ran before tryShow (runsBeforeShowing 1) and not again
        // afterwards (runs 1).
        assertEquals(1, before.runsBeforeShowing);
        assertEquals(1, before.runs);

        Interstitial after = new Interstitial(AdConfig.RUN_AFTER_SHOW, true);
        assertTrue(after.show());
        // RUN_AFTER_SHOW: nothing ran before tryShow (0), then the action ran once.
        assertEquals(0, after.runsBeforeShowing);
        assertEquals(1, after.runs);
    }

    @Test
    public void anActionThatRanBeforeAFailedShowDoesNotRunAgain() {
        Interstitial before = new Interstitial(AdConfig.RUN_BEFORE_SHOW, false);
        assertFalse(before.show());
        // The later failure callback must not repeat an action that already ran before the failed
        // show.
        before.onShowFailed();
        assertEquals(1, before.runs);
    }

    @Test
    public void whenNothingShowsTheActionRunsWhateverTheState() {
        Interstitial interstitial = new Interstitial(AdConfig.RUN_ON_LOAD_FAILED, false);
        // tryShow returns false, so show reports false and the action runs once even though the
        // state is RUN_ON_LOAD_FAILED.
        assertFalse(interstitial.show());
        assertEquals(1, interstitial.runs);
    }

    @Test
    public void failureStatesRunTheActionOnlyOnTheirFailures() {
        // A successful show under a failure state runs nothing: RUN_ON_LOAD_FAILED ignores
        // onShowFailed, RUN_ON_ANY_FAILURE runs on the first failure only, and RUN_AFTER_SHOW's
        // one run isn't repeated by either failure.
        Interstitial onLoad = new Interstitial(AdConfig.RUN_ON_LOAD_FAILED, true);
        onLoad.show();
        assertEquals(0, onLoad.runs);
        onLoad.onShowFailed();
        assertEquals(0, onLoad.runs);
        onLoad.onLoadFailed();
        assertEquals(1, onLoad.runs);

        Interstitial onAny = new Interstitial(AdConfig.RUN_ON_ANY_FAILURE, true);
        onAny.show();
        assertEquals(0, onAny.runs);
        onAny.onShowFailed();
        assertEquals(1, onAny.runs);
        onAny.onLoadFailed();
        assertEquals(1, onAny.runs);

        Interstitial afterShow = new Interstitial(AdConfig.RUN_AFTER_SHOW, true);
        afterShow.show();
        afterShow.onLoadFailed();
        afterShow.onShowFailed();
        assertEquals(1, afterShow.runs);
    }

    @Test
    public void aPausedBroadcastWhileAwaitingTakesTheItemAndStopsAwaiting() {
        AudioItem earlier = new AudioItem();
        // The hidden action and extra names are both empty: the command and the item share a key.
        Intent paused = new Intent("").putExtra("", AudioPlayer.AudioState.Paused.name());

        // Both statics outlive a single test, so they are set before each check; with
        // awaitingAudio false the broadcast leaves the earlier item in place.
        InterstitialHelperBase.currentAudio = earlier;
        InterstitialHelperBase.awaitingAudio = false;
        new InterstitialHelperBase.AudioServiceReceiver().onReceive(RuntimeEnvironment.getApplication(), paused);
        assertSame(earlier, InterstitialHelperBase.currentAudio);

        InterstitialHelperBase.awaitingAudio = true;
        // While awaiting, the broadcast's item replaces the earlier one (here with none) and
        // awaiting ends.
        new InterstitialHelperBase.AudioServiceReceiver().onReceive(RuntimeEnvironment.getApplication(), paused);
        assertNull(InterstitialHelperBase.currentAudio);
        assertFalse(InterstitialHelperBase.awaitingAudio);
    }
}
