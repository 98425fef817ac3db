/*
 * Shows a web page in a full-screen, non-cancelable dialog with a grey, lightly dimmed background
 * and a close button. onCreate reads the URL from the EXTRA_BEAN argument, and onCreateDialog
 * shapes the window. onCreateView then inflates the frame and places a CommomWebViewFragment
 * inside it as a child fragment. Only the close button dismisses the dialog.
 */
package com.evsaria.newretail.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evsaria.newretail.R;

public class NowingDialogFragment extends DialogFragment implements View.OnClickListener {
    public String url;

    public View rootView;
    public ImageView closeButton;
    public CommomWebViewFragment webFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full-screen theme without a title bar; the window settings in onCreateDialog adjust it
        // further.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);

        if (getArguments() != null) {
            url = getArguments().getString("EXTRA_BEAN");
        }

    }

    @Nullable
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.gray_50p);
        // Dimming is switched off here and switched back on once the dim amount has been set
        // below.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Neither the back key nor an outside tap closes the dialog; only the close button does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        // The window fills the screen; the inflated layout decides the visible box.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

        // A dim of 0.2 keeps most of the screen behind visible.
        layoutParams.dimAmount = 0.2f;

        dialog.getWindow().setAttributes(layoutParams);

        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Pans the window instead of resizing it when the soft keyboard opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_action_dialog, container, false);
        // Touches on the background are consumed here, but onClick only acts on the close button.
        rootView.setOnClickListener(this);
        closeButton = (ImageView) rootView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);

        showWebContent(url);

        return rootView;
    }

    private void showWebContent(String url) {

        // Reuses a child already restored under this tag after recreation, so a second web
        // fragment is not created.
        webFragment = (CommomWebViewFragment) getChildFragmentManager().findFragmentByTag("container_framelayout");

        if (webFragment == null) {
            webFragment = CommomWebViewFragment.newInstance(url);
        }

        // commitAllowingStateLoss lets this run even after the host has saved its state, at the
        // cost of the change not being kept for a later restore.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.container_framelayout, webFragment, "container_framelayout")
                .commitAllowingStateLoss();

    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            // Dismisses even if the host has already saved its state.
            dismissAllowingStateLoss();
        }
    }

}
