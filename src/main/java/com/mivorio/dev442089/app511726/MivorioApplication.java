/*
 * Keeps the running Application in a static field, set in onCreate, for code without a Context;
 * getInstance returns null before then.
 */
package com.mivorio.dev442089.app511726;

import android.app.Application;

/**
 * The app's Application, reachable from code that has no Context of its own.
 */
public class MivorioApplication extends Application {
    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
