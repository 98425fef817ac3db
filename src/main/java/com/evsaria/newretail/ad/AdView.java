/*
 * Shows a full-view ad image and reports its lifecycle to an AdListener. setAdBean loads the image
 * with Glide, reports a show, makes the view visible and schedules a finish callback three seconds
 * later on the view's Handler. Taps on the container or the skip label report a click or skip, set
 * the shared clicked flag and may cancel that pending finish. A null bean reports a finish at
 * once, and a failed load reports a show with null. Each callback is skipped while the listener is
 * null, so the listener should be set before setAdBean.
 */
package com.evsaria.newretail.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.evsaria.newretail.R;
import com.evsaria.newretail.model.LaunchImageEntity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import app.util2.AppLogger;

public class AdView extends android.widget.LinearLayout implements View.OnClickListener {

    public Context context;
    public RelativeLayout container;
    public AdListener listener;
    public LaunchImageEntity adBean;
    public android.widget.ImageView adImage;
    public android.widget.TextView skipButton;
    /**
     * Set by either tap only when a listener is present; the delayed finish reads it to decide
     * whether to fire.
     */
    public boolean clicked = false;
    /**
     * Created in initView and nulled once a tap cancels the pending finish.
     */
    public Handler handler;

    public AdView(Context context, @androidx.annotation.Nullable android.util.AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AdView(Context context, @androidx.annotation.Nullable android.util.AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Both constructors call this, so the child views, click wiring and handler exist before any
     * other method runs.
     */
    public final void initView(Context context) {
        setOrientation(VERTICAL);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_ad_layout, this);
        container = findViewById(R.id.container_layout);
        adImage = findViewById(R.id.ad_image);
        skipButton = findViewById(R.id.skip_button);
        container.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        handler = new Handler();
    }

    public void setAdViewListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * With the listener gone, the delayed finish and any later tap report nothing.
     */
    public void clearAdViewListener() {
        if (listener != null) {
            listener = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == container) {
            if (listener != null) {
                clicked = true;
                listener.onAdClick(adBean);
                // Only an ad with a link cancels the pending finish. With linkType "noLink" the
                // timer keeps running, so onAdFinish still follows the click after three seconds.
                if (handler != null && !adBean.getLinkType().equals("noLink")) {
                    handler.removeCallbacksAndMessages(null);
                    handler = null;
                }
            }
        } else if (v == skipButton) {
            // Disabled before the listener check, so a second tap is ignored even when no listener
            // is set.
            skipButton.setClickable(false);
            if (listener != null) {
                clicked = true;
                listener.onSkipClick(adBean);
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                    handler = null;
                }
            }
        }
    }

    public void setAdBean(LaunchImageEntity bean) {
        if (bean != null) {
            adBean = bean;
            Glide.with(context)
                    .load(bean.getImage())
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull final Bitmap resource, @Nullable GlideAnimation<? super Bitmap> transition) {
                            if (listener != null) {
                                listener.onAdShow(adBean);
                            }
                            adImage.setImageBitmap(resource);
                            setVisibility(VISIBLE);
                            // The finish is posted only once the image is ready, so the three
                            // seconds count from display, not from the call to setAdBean.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        // Example: with no tap it finishes; after a tap on a
                                        // "noLink" ad it still finishes; a skip or a tap on a
                                        // linked ad has already removed this post, and
                                        // clicked=true would stop it otherwise.
                                        if (!clicked || bean.getLinkType().equals("noLink")) {
                                            listener.onAdFinish(adBean);
                                        }
                                    }
                                }
                            }, 3000);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Exception e, @Nullable final Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            if (listener != null) {
                                // A null bean here tells the listener the load failed, and no
                                // finish is scheduled on this path.
                                listener.onAdShow(null);
                            }
                            if (e != null) {
                                AppLogger.info("AdView", "AdView error =" + e.toString());
                            }
                        }
                    });
        } else {
            if (listener != null) {
                listener.onAdFinish(null);
            }
        }

    }

    public interface AdListener {

        void onAdClick(LaunchImageEntity bean);

        void onSkipClick(LaunchImageEntity bean);

        void onAdFinish(LaunchImageEntity bean);

        void onAdShow(LaunchImageEntity bean);
    }
}
