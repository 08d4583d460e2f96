/*
 * Per-screen content settings; getInstance builds a new instance on every call and doesn't read
 * the context.
 */
package com.mivorio.dev442089.app511726;

import android.content.Context;

/**
 * Settings for a screen's content, built once per screen and handed to each of its photo pages.
 */
public class ContentSettings {
    public static ContentSettings getInstance(Context context) {
        return new ContentSettings();
    }
}
