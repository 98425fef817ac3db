/*
 * Invisible trampoline that reads a web URL and a playback flag from its intent, passes them to
 * IntentUtil.openMusicPlayer, and then finishes at once.
 */
package com.evsaria.newretail.Activity;

import app.util2.IntentUtil;

import android.app.Activity;
import android.os.Bundle;

import com.evsaria.newretail.R;

public class BlankActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
        // The flag defaults to false when the extra is absent.
        boolean isPlayback = getIntent().getBooleanExtra("EXTRA_PARAM3", false);
        IntentUtil.openMusicPlayer(this, getIntent().getStringExtra("weburl"), isPlayback);
        finish();
    }
}
