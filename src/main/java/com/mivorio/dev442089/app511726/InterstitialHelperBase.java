/*
 * Runs a caller-supplied action around an interstitial ad, at a point chosen by getState(): before
 * the ad shows, after it shows, or on load or show failure. show stores the action;
 * runPendingAction runs it at most once and then clears it. Each of those points also calls
 * AdBannerLoader.onInterstitialFinished. Subclasses provide loading, showing and the state, and
 * report failures through onLoadFailed and onShowFailed. The class also holds static audio state
 * that a nested receiver fills in.
 */
package com.mivorio.dev442089.app511726;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {
    private Runnable pendingAction;

    boolean enabled = true;

    protected abstract boolean isLoading();

    protected abstract boolean isLoaded();

    protected abstract int getState();

    protected abstract boolean canShowIn(Activity activity);

    protected abstract boolean tryShow();

    protected abstract void load();

    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    /**
     * With RUN_BEFORE_SHOW, the action runs before tryShow; if the show then fails, the action is
     * already cleared, but onInterstitialFinished is called a second time. With RUN_AFTER_SHOW, it
     * runs after tryShow. In every state, a failed tryShow runs any action still pending. Returns
     * whether the ad was shown.
     */
    public final boolean show(Runnable action) {
        boolean shown;

        pendingAction = action;

        if (getState()== AdConfig.RUN_BEFORE_SHOW) {

            runPendingAction();
            AdBannerLoader.onInterstitialFinished();
        }
        shown = tryShow();
        if (!shown || getState()== AdConfig.RUN_AFTER_SHOW) {
            runPendingAction();
            AdBannerLoader.onInterstitialFinished();
        }

        return shown;
    }

    protected void onClosed() {

    }

    // Derived classes should call these to report status
    protected final void onLoadFailed() {

        // The action runs on a load failure only for RUN_ON_LOAD_FAILED and RUN_ON_ANY_FAILURE,
        // but onInterstitialFinished is always called.
        if (getState()==  AdConfig.RUN_ON_LOAD_FAILED || getState() == AdConfig.RUN_ON_ANY_FAILURE) {

            runPendingAction();
        }
        AdBannerLoader.onInterstitialFinished();
    }

    protected final void onShowFailed() {

        if (getState()== AdConfig.RUN_ON_ANY_FAILURE) {

            runPendingAction();
        }
        AdBannerLoader.onInterstitialFinished();
    }

    static Context appContext;
    static boolean awaitingAudio;
    static AudioItem currentAudio;

    /**
     * For an intent with the expected action, parses the command extra into an AudioState. On
     * Paused, and only while awaitingAudio is set, it stores the parcelable extra as currentAudio
     * and clears the flag, so it captures a single item.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "".equals(intent.getAction())) {
                String command = intent.getStringExtra("");
                switch (AudioPlayer.AudioState.valueOf(command)) {
                    case Paused:
                        if (awaitingAudio) {
                            currentAudio = (AudioItem)intent.getParcelableExtra("");
                            awaitingAudio = false;
                        }
                        break;
                }
            }
        }
    }
    static AudioServiceReceiver audioReceiver;
    static android.support.v4.content.LocalBroadcastManager broadcastManager;
}
