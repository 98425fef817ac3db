// Stand-in for the Aliyun player view module's ShowMoreView (com.aliyun.vodplayerview.view.more):
// the "more" panel with the download, screen-cast and barrage buttons, the speed choice (radio
// buttons rb_speed_normal, rb_speed_onequartern, rb_speed_onehalf, rb_speed_twice), and the
// brightness (0 to 255) and volume (0 to 100) sliders. It hands each change to the listener the
// screen sets.
package com.aliyun.vodplayerview.view.more;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evsaria.newretail.R;

/**
 * Builds its download, cast and barrage buttons, the four speed choices and the two sliders in
 * code, and each view's callback passes the event on to whichever listener the matching setter
 * last stored, dropping it while that listener is null. The speed group is checked from moreValue
 * before its change listener is attached, and a speed that equals none of the four SpeedValue
 * values exactly leaves no button checked. The volume slider starts from moreValue's 0 to 100
 * volume, while the brightness slider stays at 0 until setBrightness is called.
 */
public class ShowMoreView extends LinearLayout {

    public interface OnDownloadButtonClickListener {
        void onDownloadClick();
    }

    public interface OnScreenCastButtonClickListener {
        void onScreenCastClick();
    }

    public interface OnBarrageButtonClickListener {
        void onBarrageClick();
    }

    public interface OnSpeedCheckedChangedListener {
        void onSpeedChanged(RadioGroup group, int checkedId);
    }

    public interface OnLightSeekChangeListener {
        void onStart(SeekBar seekBar);

        void onProgress(SeekBar seekBar, int progress, boolean fromUser);

        void onStop(SeekBar seekBar);
    }

    public interface OnVoiceSeekChangeListener {
        void onStart(SeekBar seekBar);

        void onProgress(SeekBar seekBar, int progress, boolean fromUser);

        void onStop(SeekBar seekBar);
    }

    private final TextView downloadButton;
    private final TextView screenCastButton;
    private final TextView barrageButton;
    private final RadioGroup speedGroup;
    private final SeekBar lightSeek;
    private final SeekBar voiceSeek;

    private OnDownloadButtonClickListener downloadListener;
    private OnScreenCastButtonClickListener screenCastListener;
    private OnBarrageButtonClickListener barrageListener;
    private OnSpeedCheckedChangedListener speedListener;
    private OnLightSeekChangeListener lightListener;
    private OnVoiceSeekChangeListener voiceListener;

    public ShowMoreView(Activity context, AliyunShowMoreValue moreValue) {
        super(context);
        setOrientation(VERTICAL);

        LinearLayout buttons = new LinearLayout(context);
        downloadButton = addButton(buttons, "Download");
        screenCastButton = addButton(buttons, "Cast");
        barrageButton = addButton(buttons, "Barrage");
        addView(buttons);
        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadListener != null) {
                    downloadListener.onDownloadClick();
                }
            }
        });
        screenCastButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (screenCastListener != null) {
                    screenCastListener.onScreenCastClick();
                }
            }
        });
        barrageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (barrageListener != null) {
                    barrageListener.onBarrageClick();
                }
            }
        });

        speedGroup = new RadioGroup(context);
        speedGroup.setOrientation(HORIZONTAL);
        addSpeed(context, R.id.rb_speed_normal, SpeedValue.One);
        addSpeed(context, R.id.rb_speed_onequartern, SpeedValue.OneQuartern);
        addSpeed(context, R.id.rb_speed_onehalf, SpeedValue.OneHalf);
        addSpeed(context, R.id.rb_speed_twice, SpeedValue.Twice);
        checkSpeed(moreValue.getSpeed());
        speedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (speedListener != null) {
                    speedListener.onSpeedChanged(group, checkedId);
                }
            }
        });
        addView(speedGroup);

        lightSeek = new SeekBar(context);
        lightSeek.setMax(255);
        lightSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (lightListener != null) {
                    lightListener.onProgress(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (lightListener != null) {
                    lightListener.onStart(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (lightListener != null) {
                    lightListener.onStop(seekBar);
                }
            }
        });
        addView(lightSeek);

        voiceSeek = new SeekBar(context);
        voiceSeek.setMax(100);
        voiceSeek.setProgress(moreValue.getVolume());
        voiceSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (voiceListener != null) {
                    voiceListener.onProgress(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (voiceListener != null) {
                    voiceListener.onStart(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (voiceListener != null) {
                    voiceListener.onStop(seekBar);
                }
            }
        });
        addView(voiceSeek);
    }

    private TextView addButton(LinearLayout parent, String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        parent.addView(button);
        return button;
    }

    private void addSpeed(Activity context, int id, SpeedValue value) {
        RadioButton button = new RadioButton(context);
        button.setId(id);
        button.setTag(value);
        button.setText(value.speed + "X");
        speedGroup.addView(button);
    }

    private void checkSpeed(float speed) {
        for (int i = 0; i < speedGroup.getChildCount(); i++) {
            View child = speedGroup.getChildAt(i);
            if (((SpeedValue) child.getTag()).speed == speed) {
                speedGroup.check(child.getId());
            }
        }
    }

    /** Brightness on the 0 to 255 scale. */
    public void setBrightness(int brightness) {
        lightSeek.setProgress(brightness);
    }

    /** Volume as a fraction, 0 to 1. */
    public void setVoiceVolume(float volume) {
        voiceSeek.setProgress((int) (volume * 100));
    }

    public void setOnDownloadButtonClickListener(OnDownloadButtonClickListener listener) {
        this.downloadListener = listener;
    }

    public void setOnScreenCastButtonClickListener(OnScreenCastButtonClickListener listener) {
        this.screenCastListener = listener;
    }

    public void setOnBarrageButtonClickListener(OnBarrageButtonClickListener listener) {
        this.barrageListener = listener;
    }

    public void setOnSpeedCheckedChangedListener(OnSpeedCheckedChangedListener listener) {
        this.speedListener = listener;
    }

    public void setOnLightSeekChangeListener(OnLightSeekChangeListener listener) {
        this.lightListener = listener;
    }

    public void setOnVoiceSeekChangeListener(OnVoiceSeekChangeListener listener) {
        this.voiceListener = listener;
    }
}
