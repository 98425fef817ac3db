// Stand-in for the NiceVideoPlayer fork's controller (com.xiao.nicevideoplayer, the fork's
// TxVideoPlayerController; no registry here serves the library): the layer over the player with
// the back button, title, cover image, play/pause button, time, and the clarity list. It plays
// the chosen clarity, switches clarity at the current position, and enforces the trial ("try
// see"): once the position reaches the trial duration the video pauses and the trial listener is
// told. Times are in milliseconds. Only the members the app and the player call.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import video.ClarityOption;

/**
 * Unlike the library's controller, this has no seek bar, no loading view and no brightness, volume
 * or seek gestures, and it never hides its bars; the play button is its only way to play or pause.
 */
public class TxVideoPlayerController extends FrameLayout {

    /** Told once when the trial time is used up. */
    public interface OnTrySeeListener {
        void onTrySeeEnd();
    }

    private static final long PROGRESS_INTERVAL = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ImageView coverImage;
    private final TextView backButton;
    private final TextView titleText;
    private final TextView playButton;
    private final TextView timeText;
    private final LinearLayout clarityBar;

    private NiceVideoPlayer player;
    private long length;
    private List<ClarityOption> clarities = new ArrayList<>();
    private int clarityIndex;
    private long trySeeDuration;
    private long lastPosition;
    private boolean trySeeEnded;
    private OnTrySeeListener trySeeListener;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (player != null && player.getState() == NiceVideoPlayer.STATE_PLAYING) {
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public TxVideoPlayerController(Context context) {
        super(context);
        coverImage = new ImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout top = new LinearLayout(context);
        backButton = newText(context, "<");
        titleText = newText(context, "");
        top.addView(backButton);
        top.addView(titleText);
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        LinearLayout bottom = new LinearLayout(context);
        playButton = newText(context, "Play");
        timeText = newText(context, "");
        clarityBar = new LinearLayout(context);
        bottom.addView(playButton);
        bottom.addView(timeText);
        bottom.addView(clarityBar);
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }
                if (player.getState() == NiceVideoPlayer.STATE_PLAYING) {
                    player.pause();
                } else if (!trySeeUsedUp(lastPosition)) {
                    player.restart(lastPosition);
                } else {
                    endTrySee();
                }
            }
        });
    }

    private static TextView newText(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setPadding(16, 16, 16, 16);
        return view;
    }

    void setNiceVideoPlayer(NiceVideoPlayer player) {
        this.player = player;
        if (!clarities.isEmpty()) {
            player.setUp(clarities.get(clarityIndex).url);
        }
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setLenght(long length) {
        this.length = length;
        showTime(lastPosition);
    }

    /** The cover shown until the video plays. */
    public ImageView imageView() {
        return coverImage;
    }

    public void setOnBackClickListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setTrySeeDuration(long trySeeDuration) {
        this.trySeeDuration = trySeeDuration;
    }

    public void setTrySeeListener(OnTrySeeListener listener) {
        this.trySeeListener = listener;
    }

    /** The position the video starts from, and goes on from after a release. */
    public void setCurrentDuration(long currentDuration) {
        this.lastPosition = currentDuration;
        showTime(currentDuration);
    }

    /** The clarities to choose from; the one at defaultIndex plays first. */
    public void setClarity(List<ClarityOption> clarities, int defaultIndex) {
        this.clarities = clarities == null ? new ArrayList<ClarityOption>() : clarities;
        this.clarityIndex = defaultIndex;
        clarityBar.removeAllViews();
        for (int i = 0; i < this.clarities.size(); i++) {
            final int index = i;
            TextView item = newText(getContext(), this.clarities.get(i).dpiDes);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchClarity(index);
                }
            });
            clarityBar.addView(item);
        }
        markClarity();
        if (player != null && !this.clarities.isEmpty()) {
            player.setUp(this.clarities.get(clarityIndex).url);
        }
    }

    /** Plays another clarity from the current position. */
    public void switchClarity(int index) {
        // The library's clarity change always restarts at the current position; this one restarts
        // only when the player was open and the trial is not used up, and otherwise it just sets
        // up the new address.
        if (index == clarityIndex || index < 0 || index >= clarities.size() || player == null) {
            return;
        }
        clarityIndex = index;
        markClarity();
        boolean wasOpen = player.getState() != NiceVideoPlayer.STATE_IDLE;
        if (wasOpen) {
            lastPosition = player.getCurrentPosition();
        }
        player.release();
        player.setUp(clarities.get(index).url);
        if (wasOpen && !trySeeUsedUp(lastPosition)) {
            player.start(lastPosition);
        }
    }

    private void markClarity() {
        for (int i = 0; i < clarityBar.getChildCount(); i++) {
            ((TextView) clarityBar.getChildAt(i)).setTextColor(i == clarityIndex ? Color.YELLOW : Color.WHITE);
        }
    }

    void onPlayStateChanged(int state) {
        // The library's controller also hears play-mode changes and shows buffering and completion
        // views; this one hears only states, and STATE_ERROR leaves the cover as it was.
        handler.removeCallbacks(progressTask);
        switch (state) {
            case NiceVideoPlayer.STATE_PLAYING:
                coverImage.setVisibility(GONE);
                playButton.setText("Pause");
                handler.post(progressTask);
                break;
            case NiceVideoPlayer.STATE_IDLE:
                coverImage.setVisibility(VISIBLE);
                playButton.setText("Play");
                break;
            case NiceVideoPlayer.STATE_ERROR:
                playButton.setText("Retry");
                break;
            default:
                playButton.setText("Play");
                break;
        }
    }

    private void updateProgress() {
        if (player == null) {
            return;
        }
        long position = player.getCurrentPosition();
        lastPosition = position;
        showTime(position);
        if (trySeeUsedUp(position)) {
            player.pause();
            endTrySee();
        }
    }

    private boolean trySeeUsedUp(long position) {
        return trySeeDuration > 0 && position >= trySeeDuration;
    }

    private void endTrySee() {
        if (!trySeeEnded) {
            trySeeEnded = true;
            if (trySeeListener != null) {
                trySeeListener.onTrySeeEnd();
            }
        }
    }

    private void showTime(long position) {
        long total = player != null && player.getDuration() > 0 ? player.getDuration() : length;
        timeText.setText(format(position) + " / " + format(total));
    }

    private static String format(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
