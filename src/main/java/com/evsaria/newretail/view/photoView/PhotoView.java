/*
 * Subclasses the library's zoomable PhotoView without adding behavior; each of the three standard
 * view constructors (code, XML inflation, XML with a default style) passes its arguments straight
 * to the superclass.
 */
package com.evsaria.newretail.view.photoView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Zoomable ImageView (pinch, double tap, photo tap), handed on to Chris Banes' PhotoView
 * (com.github.chrisbanes.photoview:library).
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
