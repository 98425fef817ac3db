/*
 * An ImageView that plays the R.anim.turning animation with a linear interpolator, so the
 * animation runs at an even speed. start and setMeVisible begin the animation, and setMeVisible
 * also shows the view. cancel and setMeInvisible stop it, and setMeInvisible also hides the view.
 */
package com.evsaria.newretail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.evsaria.newretail.R;

public class TurningImageView extends ImageView {
    private Animation animation;

    public TurningImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimation();
    }

    public TurningImageView(Context context) {
        super(context);
        initAnimation();
    }

    private void initAnimation(){
        // Loaded once per view and reused by every later start.
        this.animation = AnimationUtils.loadAnimation(this.getContext(), R.anim.turning);
        this.animation.setInterpolator(new LinearInterpolator());
    }


    public void cancel() {
        this.clearAnimation();
    }

    public void setMeInvisible() {
        this.clearAnimation();
        this.setVisibility(View.INVISIBLE);
    }

    public void setMeVisible() {
        this.setVisibility(View.VISIBLE);
        this.startAnimation(animation);
    }

    public void start() {
        this.startAnimation(animation);
    }
}
