/*
 * Constants that choose when an interstitial runs its caller's action, plus the single banner
 * placement, CONTENT.
 */
package com.mivorio.dev442089.app511726;

/**
 * Ad settings: when an interstitial runs its caller's action, and where banners go.
 */
public class AdConfig {
    public static final int RUN_BEFORE_SHOW = 0;
    public static final int RUN_AFTER_SHOW = 1;
    public static final int RUN_ON_LOAD_FAILED = 2;
    public static final int RUN_ON_ANY_FAILURE = 3;

    public enum Placement {
        CONTENT
    }
}
