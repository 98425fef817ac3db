/*
 * Base screen for the app's activities. On creation it installs the crash handler. If the shared
 * integer state is -1 it sends the user to the splash screen; otherwise it paints a white status
 * bar with dark text. Activity results go first to the global ActivityResultRouter and then to the
 * ImagePickerHelper, if one is set. Permission results are forwarded to JavaScriptInterface, so
 * subclasses that override these callbacks must call super to keep this routing.
 */
package com.evsaria.newretail.Activity;

import result.ActivityResultRouter;

import app.util2.StatusBarUtils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evsaria.newretail.MyApplication;
import com.evsaria.newretail.js.JavaScriptInterface;
import com.evsaria.newretail.manager.ImagePickerHelper;
import com.evsaria.newretail.manager.IntStateManager;

public class BaseActivity extends AppCompatActivity {

    /**
     * Optional picker that also receives every activity result; while it is null, results reach
     * only the router.
     */
    public ImagePickerHelper manager;

    public ImagePickerHelper getManager() {
        return manager;
    }

    public void setManager(ImagePickerHelper manager) {
        this.manager = manager;
    }

    public void setStatusBar(Activity activity, boolean darktext, int color) {
        StatusBarUtils.applyStatusBar(activity, darktext, color);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultRouter.getInstance().onActivityResult(requestCode, resultCode, data);
        if (getManager() != null) {
            getManager().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.installCrashHandler();
        // a state of -1 sends the user back to the splash screen
        if (IntStateManager.getInstance().getValue() == -1) {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            // Returning here skips the status bar setup for an activity that is already finishing.
            finish();
            return;
        }
        // Subclasses may repaint the bar after this call, as CaptureActivity does with black.
        setStatusBar(this, true, Color.parseColor("#ffffff"));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        JavaScriptInterface.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
