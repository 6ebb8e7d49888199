/*
 * Stand-in for the SlidingMenu library under its old package name, which no registry serves: a
 * small working replacement with only the members this app calls. It stacks a content view over
 * a behind view; toggle() slides the content aside until only the behind offset of it shows, the
 * behind view following at the scroll scale, with the shadow drawn at the content's edge.
 */
package com.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    private static final int SLIDE_DURATION = 250;

    private View mContent;
    private View mMenu;
    private Drawable mShadow;
    private int mShadowWidth;
    private int mBehindOffset;
    private float mBehindScrollScale;
    /** How far the menu is open, from 0 (closed) to 1 (open). */
    private float mOpenFraction;
    private boolean mMenuShowing;

    public SlidingMenu(Context context) {
        super(context);
    }

    public void setContent(View content) {
        mContent = content;
        addView(content, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setMenu(View menu) {
        mMenu = menu;
        addView(menu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        mShadow = getResources().getDrawable(resId);
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setBehindScrollScale(float scale) {
        mBehindScrollScale = scale;
    }

    public void toggle() {
        mMenuShowing = !mMenuShowing;
        final ValueAnimator slide = ValueAnimator.ofFloat(mOpenFraction, mMenuShowing ? 1 : 0);
        slide.setDuration(SLIDE_DURATION);
        slide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mOpenFraction = (Float) animation.getAnimatedValue();
                placeViews();
            }
        });
        slide.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeViews();
    }

    private void placeViews() {
        final float distance = getWidth() - mBehindOffset;
        mContent.setTranslationX(mOpenFraction * distance);
        mMenu.setTranslationX((mOpenFraction - 1) * distance * mBehindScrollScale);
        mMenu.setVisibility(mOpenFraction > 0 ? VISIBLE : INVISIBLE);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mShadow != null && mOpenFraction > 0) {
            final int edge = (int) mContent.getTranslationX();
            mShadow.setBounds(edge - mShadowWidth, 0, edge, getHeight());
            mShadow.draw(canvas);
        }
    }
}
