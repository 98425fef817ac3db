/*
 * Subclasses the library's PhotoViewAttacher with no added behavior; its one constructor attaches
 * the zoom and tap handling to the given ImageView through the superclass.
 */
package com.evsaria.newretail.view.photoView;

import android.widget.ImageView;

/**
 * The zoom helper behind PhotoView, with its listener types (OnPhotoTapListener ...), handed on
 * to Chris Banes' PhotoViewAttacher (com.github.chrisbanes.photoview:library).
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }
}
