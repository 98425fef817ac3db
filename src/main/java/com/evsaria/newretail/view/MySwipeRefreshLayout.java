package com.evsaria.newretail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A SwipeRefreshLayout that stops intercepting touches once a gesture moves mainly sideways, so
 * horizontally scrolling children keep the gesture instead of it turning into a pull-to-refresh.
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {
    public MySwipeRefreshLayout(Context context) {
        super(context);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    float lastx=0;
    float lasty=0;

    boolean ismovepic =false;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if(ev.getAction()==MotionEvent.ACTION_DOWN)
        {
            lastx=ev.getX();
            lasty=ev.getY();
            ismovepic=false;
            return super.onInterceptTouchEvent(ev);
        }else {
            int movex=(int)Math.abs(ev.getX()-lastx);
            int movey=(int)Math.abs(ev.getY()-lasty);
            // An event whose horizontal travel exceeds its vertical travel is never intercepted.
            // Once horizontal travel reaches 100px, ismovepic leaves every later event of the
            // gesture to the child as well. Example: 120px across and 30px down sets it.
            if(movex>movey)
            {
                if(movex>=100)
                {
                    ismovepic=true;
                }
                return false;
            }else{

                if(ismovepic)
                {
                    return false;
                }
                return super.onInterceptTouchEvent(ev);
            }
        }
    }
}
