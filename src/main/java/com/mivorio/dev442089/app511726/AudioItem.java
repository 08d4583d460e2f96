/*
 * Parcelable item that travels in the audio service's broadcast intents alongside the player's
 * state.
 */
package com.mivorio.dev442089.app511726;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The item the audio service broadcasts with its state.
 */
public class AudioItem implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
