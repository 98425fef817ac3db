/*
 * Adds nothing to ultra-ptr's PtrClassicDefaultHeader; both constructors pass straight through, so
 * all of its drawing and pull states come from the library.
 */
package com.evsaria.newretail.view;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;

/**
 * Pull-to-refresh header of PeiClassicFrameLayout (arrow, "pull down / release / refreshing"
 * text and last-update time), handed on to ultra-ptr's classic header.
 */
public class PeiDefaultHeader extends PtrClassicDefaultHeader {

    public PeiDefaultHeader(Context context) {
        super(context);
    }

    public PeiDefaultHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
