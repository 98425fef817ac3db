/*
 * Shows a web ad in a centred box sized as fractions of the screen, over a dimmed full-screen
 * dialog. show builds the dialog through newInstance and adds it without a container. onCreate
 * reads the URL, load type and ratios from the arguments. onCreateView sizes the box and places a
 * WebAdFragment in it. A tap on the ad goes to the listener and closes the dialog; the close
 * button closes it and reports onClose.
 */
package com.evsaria.newretail.fragment;

import app.util2.DisplayUtils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evsaria.newretail.R;

public class WebAdDialogFragment extends DialogFragment implements View.OnClickListener {
    public String adUrl;

    public View         rootView;
    public ImageView    closeButton;
    public WebAdFragment adFragment;

    /**
     * Width is a share of the screen's short side and height a share of its long side. 0.75 and
     * 0.55 apply when the arguments lack them.
     */
    public float                        widthRatio = 0.75f, heightRatio = 0.55f;
    public FrameLayout                  container;
    public int loadType;
    /**
     * Held only in memory, not in the arguments, so it is null after the system recreates the
     * dialog.
     */
    public AdActionListener actionListener;

    /**
     * Ratios go both onto the fields and into the arguments, so they survive recreation. adUrl is
     * stored as a Serializable and read back with getString, which works because String is
     * Serializable.
     */
    public static WebAdDialogFragment newInstance(String adUrl, int loadType, float widthRatio, float heightRatio, AdActionListener actionListener) {
        WebAdDialogFragment fragment = new WebAdDialogFragment();
        fragment.widthRatio = widthRatio;
        fragment.heightRatio = heightRatio;
        fragment.actionListener = actionListener;

        Bundle args = new Bundle();
        args.putSerializable("EXTRA_BEAN", adUrl);
        args.putInt("EXTRA_LOAD_TYPE", loadType);
        args.putFloat("EXTRA_WIDTH_RATIO", widthRatio);
        args.putFloat("EXTRA_HEIGHT_RATIO", heightRatio);
        fragment.setArguments(args);
        return fragment;
    }
    public static void show(FragmentManager manager, String adUrl, int loadType, float widthRatio, float heightRatio, AdActionListener actionListener) {
        WebAdDialogFragment fragment = WebAdDialogFragment.newInstance(adUrl, loadType, widthRatio, heightRatio, actionListener);
        FragmentTransaction       ft = manager.beginTransaction();
        // Added with no container view, since a DialogFragment shows its content in its own
        // window.
        ft.add(fragment, "WebAdDialogFragment");
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);

        if (getArguments() != null) {
            adUrl = getArguments().getString("EXTRA_BEAN");
            loadType = getArguments().getInt("EXTRA_LOAD_TYPE");
            // The current field values, 0.75 and 0.55 unless changed, are the fallback when a key
            // is absent.
            widthRatio = getArguments().getFloat("EXTRA_WIDTH_RATIO", widthRatio);
            heightRatio = getArguments().getFloat("EXTRA_HEIGHT_RATIO", heightRatio);
        }

    }

    @Nullable
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The window settings here match NowingDialogFragment: no title, grey background, light
        // dim, centred, not cancelable, full-screen, and panning for the keyboard.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.gray_50p);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setGravity(Gravity.CENTER);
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

        rootView = inflater.inflate(R.layout.fragment_action_dialog, container, false);
        rootView.setOnClickListener(this);
        closeButton = (ImageView) rootView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);

        showAdContent(adUrl);

        return rootView;
    }

    private void showAdContent(String adUrl) {

        adFragment = (WebAdFragment) getChildFragmentManager().findFragmentByTag("container_framelayout");

        // A tap on the ad reports to the listener and then closes the dialog. With no listener a
        // tap does nothing and the dialog stays open.
        if (adFragment == null) {
            adFragment = WebAdFragment.newInstance(adUrl, loadType , widthRatio, heightRatio, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onClick(v);
                        dismissAllowingStateLoss();
                    }
                }
            });
        }


        // Looked up from rootView because the container parameter of onCreateView is the dialog's
        // parent, not this layout.
        container = (FrameLayout) rootView.findViewById(R.id.container_framelayout);
        // The cast requires the frame's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
        // Height follows heightRatio of the long side and width follows widthRatio of the short
        // side. These are the same values WebAdFragment passes when it shapes its rounded web
        // view.
        layoutParams.height = DisplayUtils.getInstance().getLongSidePercent(heightRatio);
        layoutParams.width = DisplayUtils.getInstance().getShortSidePercent(widthRatio);
        container.setLayoutParams(layoutParams);
        // Uses the frame's own id so the child goes into the box that was just resized.
        getChildFragmentManager().beginTransaction()
                .replace(container.getId(), adFragment, "container_framelayout")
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
        // Closes first, then reports onClose to the listener if one is set.
        if (v == closeButton) {
            dismissAllowingStateLoss();
            if (actionListener != null) {
                actionListener.onClose();
            }
        }
    }

    /**
     * Callbacks for the host: onClick for a tap on the ad, after which the dialog closes, and
     * onClose for the close button.
     */
    public interface AdActionListener {
        void onClick(View view);

        void onClose();
    }
}
