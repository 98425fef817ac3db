/*
 * Fragment base that hands the activity held in a static weak reference to ActivityTracker on
 * eight lifecycle callbacks, from attach through detach, and records paused and hidden flags. The
 * reference is shared by every subclass instance and nothing here assigns it, so tracking stays
 * off until other code sets it.
 */
package com.evsaria.newretail.fragment;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import tracker.ActivityTracker;

import java.lang.ref.WeakReference;

public class BaseFragment extends Fragment {

    /**
     * Raw WeakReference: get() returns null once the activity is collected, and that null is then
     * passed to track.
     */
    public static WeakReference activityRef;
    public boolean isPaused = false;
    public boolean isHidden = false;
    public boolean isVisible = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (activityRef != null) {
            ActivityTracker.track(activityRef.get());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activityRef != null) {
            ActivityTracker.track(activityRef.get());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        isHidden = hidden;
        super.onHiddenChanged(hidden);
        if (activityRef != null) {
            ActivityTracker.track(activityRef.get());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        if (activityRef != null) {
            ActivityTracker.track(activityRef.get());
        }
    }

    @Override
    public void onResume() {
        // isPaused is cleared before super.onResume and set after super.onPause, so it reads false
        // for the whole resumed state.
        isPaused = false;
        super.onResume();
        if (activityRef != null) {
            ActivityTracker.track(activityRef.get());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (activityRef != null) {
            ActivityTracker.track(activityRef.get());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (activityRef != null) {
            ActivityTracker.track(activityRef.get());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (activityRef != null) {
            ActivityTracker.track(activityRef.get());
        }
    }
}
