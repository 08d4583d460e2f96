package com.mivorio.dev442089.app511726;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Prefers ARGB_8888 decoding, four bytes per pixel, for full colour.
 */
public class GlideConfiguration implements a {
    @Override
    public final void a(f_2 builder) {
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
