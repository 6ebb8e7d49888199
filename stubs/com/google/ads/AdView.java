/*
 * Stand-in for the old AdMob SDK's AdView, which no registry serves. It fetches nothing: a loaded
 * request shows as a plain banner-coloured strip where the real ad would be.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private static final int BANNER_COLOR = 0xFF9E9E9E;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setBackgroundColor(BANNER_COLOR);
    }
}
