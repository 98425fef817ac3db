/*
 * Plain data holder for one button: its text or styled text, a no-argument click callback, a type,
 * a layout resource, and optional theme and color ids. The value -1 marks the theme and color ids
 * as not set.
 */
package com.evsaria.newretail.view;

import android.text.SpannableString;

import com.evsaria.newretail.R;

public class ButtonItem {

    public static final int BUTTON_TYPE_NORMAL = 0;
    public static final int BUTTON_TYPE_CANCEL = 1;

    public String mText;
    public OnClickListener mClickListener;
    /**
     * Starts at -1, as do mTheme and backgroundColorId, and keeps that value unless a setter or
     * the four-argument constructor changes it.
     */
    public int textColorID = -1;
    public SpannableString mSpannableStr;
    public int mButtonType;
    public int resourceID;
    public int mTheme = -1;
    public int backgroundColorId = -1;

    public ButtonItem(String name, OnClickListener listener) {
        // Defaults the type to BUTTON_TYPE_NORMAL.
        this(name, BUTTON_TYPE_NORMAL, listener);
    }

    public ButtonItem(String name, int buttonType, OnClickListener listener) {
        mText = name;
        mClickListener = listener;
        mButtonType = buttonType;
        // Every constructor sets the layout to item_button; the button type is stored as given,
        // without checking it against the two constants.
        resourceID = R.layout.item_button;
    }

    /**
     * The only constructor that sets mTheme.
     */
    public ButtonItem(String name, int buttonType, int theme, OnClickListener listener) {
        mText = name;
        mClickListener = listener;
        mButtonType = buttonType;
        resourceID = R.layout.item_button;
        mTheme = theme;
    }

    public void setClickListener(OnClickListener listener) {
        mClickListener = listener;
    }

    public void setSpannableStr(SpannableString spannableString) {
        mSpannableStr = spannableString;
    }

    public void setBackgroundColor(int id) {
        this.backgroundColorId = id;
    }


    public void setText(String txt) {
        this.mText = txt;
    }

    public void setTextColor(int id) {
        this.textColorID = id;
    }

    /**
     * The callback takes no arguments, so a handler cannot learn which button or view fired it.
     */
    public interface OnClickListener {
        void onClick();
    }
}
