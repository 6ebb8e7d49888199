package es.cynotix.android.kisses.activities;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

/**
 * A SherlockFragmentActivity whose content lies over a behind view, in a SlidingMenu that
 * toggle() opens and closes. The menu is put into the window once the content is set.
 */
public abstract class SlidingSherlockFragmentActivity extends SherlockFragmentActivity {

    private SlidingMenu mSlidingMenu;
    private View mBehindView;
    private boolean mSlidingActionBarEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlidingMenu = new SlidingMenu(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // With the action bar sliding, the whole window content moves; else only the layout below
        // the action bar does.
        final ViewGroup parent = (ViewGroup) (mSlidingActionBarEnabled ? getWindow().getDecorView()
                : super.findViewById(android.R.id.content));
        final View content = parent.getChildAt(0);
        parent.removeView(content);
        // The content needs the window's background, or the behind view shows through it.
        final TypedArray a = getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        content.setBackgroundResource(a.getResourceId(0, 0));
        a.recycle();
        mSlidingMenu.setContent(content);
        parent.addView(mSlidingMenu);
    }

    public void setBehindContentView(int layoutResID) {
        mBehindView = getLayoutInflater().inflate(layoutResID, null);
        mSlidingMenu.setMenu(mBehindView);
    }

    @Override
    public View findViewById(int id) {
        final View view = super.findViewById(id);
        if (view == null && mBehindView != null)
            return mBehindView.findViewById(id);
        return view;
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
        mSlidingActionBarEnabled = slidingActionBarEnabled;
    }

    public void toggle() {
        mSlidingMenu.toggle();
    }
}
