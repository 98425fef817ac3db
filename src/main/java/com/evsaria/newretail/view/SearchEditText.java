/*
 * An EditText that reports taps on its left and right compound drawables to a listener. A tap on a
 * drawable turns focusability off, and a tap elsewhere turns it back on.
 */
package com.evsaria.newretail.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class SearchEditText extends AppCompatEditText {
    /**
     * Only one listener is held; setting null turns drawable detection off.
     */
    private OnDrawableClickListener listener;

    public interface OnDrawableClickListener {
        void onRightDrawableClick();
        void onLeftDrawableClick();
    }

    public SearchEditText(Context context) {
        super(context);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only ACTION_UP with a listener set is checked. getX and the bounds are both in the field's
     * own coordinates.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (listener != null) {
                Drawable drawable_left = getCompoundDrawables()[0];
                // The left hit zone ends at total left padding plus drawable width; for example,
                // padding 60 and width 40 accept x up to 100.
                boolean leftClick = drawable_left != null && event.getX() <= (getTotalPaddingLeft() + drawable_left.getBounds().width());
                if (leftClick) {
                    setFocusableInTouchMode(false);
                    setFocusable(false);
                    listener.onLeftDrawableClick();
                }
                Drawable drawable_right = getCompoundDrawables()[2];
                // The right hit zone starts at width minus total right padding minus drawable
                // width; for example, 500 − 60 − 40 gives x ≥ 400.
                if (drawable_right != null && event.getX() >= (getWidth() - getTotalPaddingRight() - drawable_right.getBounds().width())) {
                    setFocusableInTouchMode(false);
                    setFocusable(false);
                    listener.onRightDrawableClick();
                } else if (!leftClick) {
                    setFocusableInTouchMode(true);
                    setFocusable(true);
                }

            }
        }
        // The event always reaches the base EditText, so normal text handling still runs after the
        // checks.
        return super.onTouchEvent(event);
    }

    public void setOnDrawableClickListener(OnDrawableClickListener listener) {
        this.listener = listener;
    }
}
