/*
 * Full-screen dialog that shows a web page through a child CommomWebViewFragment, with a close
 * button as the way out. onCreate reads the URL from the "EXTRA_BEAN" argument, onCreateDialog
 * styles the window, and onCreateView inflates the layout, wires the close button and then
 * attaches the child. The URL must therefore be read before the view is built.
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

public class BrowserDialogFragment extends DialogFragment implements View.OnClickListener {

    public View rootView;
    public ImageView closeButton;
    public CommomWebViewFragment webFragment;
    public String url;

    public final void loadWebFragment(String url) {
        // Reuses a child already registered under this tag, as after recreation. The reused child
        // keeps the URL it was created with, not the one passed here.
        webFragment = (CommomWebViewFragment) getChildFragmentManager().findFragmentByTag("container_framelayout");
        if (null == webFragment) {
            webFragment = CommomWebViewFragment.newInstance(url);
        }
        // Replacing under the same tag keeps a single child in the container, and allowing state
        // loss lets this run after state has been saved.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.common_fl_container, webFragment, "container_framelayout")
                .commitAllowingStateLoss();
    }


    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
        if (getArguments() != null) {
            url = getArguments().getString("EXTRA_BEAN");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // The dim flag is cleared first and added back below after dimAmount is set to 0.2, so the
        // page behind is lightly darkened.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // With both cancel paths off, outside touches and the back key do not dismiss the dialog;
        // the close button does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_browser, container, false);
        // Taps on the root reach onClick but match nothing, so they are swallowed.
        rootView.setOnClickListener(this);
        closeButton = (ImageView) rootView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);

        loadWebFragment(url);
        return rootView;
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
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
