/*
 * Keeps an activity's content above the soft keyboard by resizing the content's first child
 * whenever the visible window height changes. assistActivity builds an instance that registers a
 * global layout listener on the first child of android.R.id.content. On each layout pass it
 * measures the visible display frame and, if the height differs from the last one seen, sets the
 * child's layout-params height and requests a new layout. The activity must already have its
 * content view set, because the constructor casts and reads that child immediately.
 */
package com.evsaria.newretail.view;

import app.util2.StatusBarUtils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class AndroidBug5497Workaround {

    private static final String TAG = "AndroidBug5497Workaround";
    // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass always runs a resize.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent(activity);
            }
        });
        // The child sits in the content FrameLayout, so its params are FrameLayout.LayoutParams;
        // the listener only fires on later layout passes, after this field is set.
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private int computeUsableHeight(Activity activity) {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // Visible height of the window, which shrinks when the keyboard covers part of it.
        return (r.bottom - r.top);
    }

    private void  possiblyResizeChildOfContent(Activity activity) {
        int usableHeightNow = computeUsableHeight(activity);
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard;
            boolean hasNavigationBar = StatusBarUtils.hasNavigationBar(activity.getWindowManager());
            if(hasNavigationBar){
                 // Full height without a keyboard is the root view height, less the navigation bar
                 // height when one is present.
                 usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight() - StatusBarUtils.getNavigationBarHeight(activity);
            } else {
                usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            }
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A gap larger than a quarter of the full height counts as a keyboard. With a full
            // height of 1920 and a visible height of 1100, the gap of 820 exceeds 480, so the
            // height becomes 1100. With 1850 visible, the gap of 70 does not, so the height is
            // restored to 1920.
            if (heightDifference > (usableHeightSansKeyboard /4)) {
                // keyboard probably just became visible
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            // The new params only apply after a layout request. Recording the height afterwards
            // stops the next pass, which sees the same value, from resizing again.
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
