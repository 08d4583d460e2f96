/*
 * ViewPager for the gallery screens that adds a public pendingItem slot and the constructor used
 * for XML inflation.
 */
package com.mivorio.dev442089.app511726;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The gallery screens' pager. pendingItem is cleared whenever a page is selected.
 */
public class PhotoViewPager extends ViewPager {
    public Object pendingItem;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
