/*
 * Shows a full-screen upgrade prompt with an optional version text and three controls. The yes
 * button reports onYes before dismissing; the no button and the close icon dismiss first and then
 * report onNo. Back presses and outside touches do not close it, so one of these controls must be
 * used. showDialogView sets the text and the listener in one call, and nothing is shown if the
 * owning activity is finishing.
 */
package com.evsaria.newretail.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsaria.newretail.R;

public class UpgradeDialog extends Dialog {

    LinearLayout mLlBottom;
    TextView mTvUpdateNo, mTvUpdateYes;
    ImageView mCloseIv;
    TextView mTitle;
    View view, view_line;
    /**
     * Optional; while none is set, every control just dismisses the dialog.
     */
    private UpgradeDialog.onClickListener listener;
    TextView mTvUpdateVer;

    public UpgradeDialog(Context context) {
        // Applies the dialog style and builds the whole view during construction, so setText can
        // run before show.
        super(context, R.style.dialog);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The window is set to fill the screen, with dimAmount 0 so nothing behind it is darkened.
        setContentView(inflater.inflate(R.layout.dailog_upgrade, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.dimAmount = 0.0f;
        getWindow().setAttributes(attributes);
        mTvUpdateVer = (TextView) findViewById(R.id.tv_update_ver);
        mCloseIv = findViewById(R.id.close_iv);
        mTvUpdateYes = (TextView) findViewById(R.id.tv_update_yes);
        mTvUpdateNo = (TextView) findViewById(R.id.tv_update_no);
        // Neither the back key nor an outside touch closes the dialog, so only the three controls
        // end it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        mTvUpdateYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onYes(UpgradeDialog.this);
                    dismiss();
                } else {
                    dismiss();
                }
            }
        });

        mTvUpdateNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onNo(UpgradeDialog.this);
                }
            }
        });

        mCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onNo(UpgradeDialog.this);
                }
            }
        });
    }

    public void setListener(onClickListener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        // Null or empty text hides the version line entirely rather than leaving a blank row.
        if (TextUtils.isEmpty(text)) {
            mTvUpdateVer.setVisibility(View.GONE);
        } else {
            mTvUpdateVer.setVisibility(View.VISIBLE);
            mTvUpdateVer.setText(text);
        }
    }

    @Override
    public void show() {
        // Showing is skipped for an activity that is finishing, because its window may already be
        // going away.
        if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing()) {
            return;
        }
        super.show();
    }

    public void showDialogView(String text, onClickListener listener) {
        this.setText(text);
        // Replaces any listener set earlier through setListener.
        this.listener = listener;
        this.show();
    }

    public static interface onClickListener {
        public void onYes(DialogInterface dialog);

        public void onNo(DialogInterface dialog);
    }

}
