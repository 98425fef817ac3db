/*
 * A pull-to-refresh frame whose constructors install a PeiDefaultHeader as both header view and UI
 * handler. Dispatch has two extra paths. While requestDisallowPtrDispatchTouchEvent is set, events
 * go through dispatchTouchEventSupper and skip the pull handling. Exceptions from normal dispatch
 * are logged and swallowed. post is redirected to animation timing so the library's self-reposting
 * scroll advances once per frame.
 */
package com.evsaria.newretail.view;

import app.util2.AppLogger;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.ColorInt;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class PeiClassicFrameLayout extends PtrFrameLayout {

    private PeiDefaultHeader mPtrClassicHeader;
    private boolean disallowInterceptTouchEvent =false;

    public PeiClassicFrameLayout(Context context) {
        super(context);
        initViews();
    }

    public PeiClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PeiClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        mPtrClassicHeader = new PeiDefaultHeader(getContext());
        setHeaderView(mPtrClassicHeader);
        addPtrUIHandler(mPtrClassicHeader);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each ACTION_UP clears any disallow-intercept request made by a child during the gesture,
        // so the next gesture starts with interception allowed.
        if (ev.getAction()==MotionEvent.ACTION_UP){
            requestDisallowInterceptTouchEvent(false);
        }
        // The flag stays set until the caller clears it, and every gesture until then bypasses the
        // pull handling.
        if (disallowInterceptTouchEvent){
            return dispatchTouchEventSupper(ev);
        }else {
            try{
                return super.dispatchTouchEvent(ev);
            }catch (Exception e){
                // An exception during dispatch is logged and the event is reported as not handled.
                AppLogger.info("PeiClassicFrameLayout","dispatchTouchEvent exceptiion= "+e.getMessage());
                return false;
            }
        }
    }


    /**
     * ultra-ptr's scroll animation (auto refresh, release, refresh complete) re-posts itself with
     * post() until its Scroller ends; it runs on the next frame instead, so each step sees the
     * clock move, also on a host whose clock only moves between frames.
     */
    @Override
    public boolean post(Runnable action) {
        postOnAnimation(action);
        // postOnAnimation returns nothing, so success is reported unconditionally.
        return true;
    }

    public PeiDefaultHeader getHeader() {
        return mPtrClassicHeader;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }


    public void requestDisallowPtrDispatchTouchEvent(boolean disallow){
        disallowInterceptTouchEvent = disallow;
    }

    /**
     * Safe before any header exists only in the sense that nothing happens; the constructors
     * create it, so normally it is set.
     */
    public void setRefreshHeaderBackground(@ColorInt int color){
        if(mPtrClassicHeader!=null) {
            mPtrClassicHeader.setBackgroundColor(color);
        }
    }
}
