/*
 * Shows one image in a zoomable PhotoView. newInstance puts the url into the fragment's arguments
 * under "url", and onCreate reads it back. Taps and long presses go to an optional
 * ImageActionListener. GIF urls use a separate loader.
 */
package com.evsaria.newretail.fragment;

import app.config.ImageConfig;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsaria.newretail.R;
import com.evsaria.newretail.net.ImageManager;
import com.evsaria.newretail.view.photoView.PhotoView;
import com.evsaria.newretail.view.photoView.PhotoViewAttacher;

/**
 * @ClassName: ImageDetailFragment
 * @Description: 圖片試圖fragment
 */

public class ImageDetailFragment extends BaseFragment {

    private String imageUrl; // 图片
    private PhotoView photoView;
    private ImageActionListener listener;

    /**
     * Keeping the url in the arguments Bundle rather than a field means it is restored when the
     * framework re-creates the fragment.
     */
    public static ImageDetailFragment newInstance(String imageUrl) {
        final ImageDetailFragment fragment = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Set through setListener. Both callbacks are skipped while no listener is set.
     */
    public interface ImageActionListener {
        void onImageTap();
        void onImageLongClick(String url);
    }

    public void setListener(ImageActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments imageUrl stays null, and that null is passed on to the loaders and to
        // onImageLongClick.
        imageUrl = getArguments() != null ? getArguments().getString("url") : null;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_detail, container, false);
        photoView = (PhotoView) view.findViewById(R.id.iv_photo);

        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (listener != null) {
                    listener.onImageTap();
                }
            }
        });

        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onImageLongClick(imageUrl);
                }
                // Returning false leaves the long press unconsumed, so other long-press handling
                // can still run after the listener.
                return false;
            }
        });

        // ImageManager.isGif picks the loader: GIFs go through loadGif with the activity, and
        // everything else through loadImage with a default icon resource.
        if (ImageManager.isGif(imageUrl)) {
            ImageManager.instance().loadGif(getActivity(), imageUrl, photoView);
        } else {
            ImageManager.instance().loadImage(imageUrl, photoView, ImageConfig.getInstance(), R.mipmap.default_icon);
        }

        return view;
    }
}
