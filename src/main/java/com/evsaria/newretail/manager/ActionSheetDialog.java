/*
 * Builds a bottom sheet in code on each show call: a vertical grey container with one white row
 * per item, then a cancel row set apart by an 8dp gap, inside a Dialog whose window is pinned to
 * the bottom at full width. Item taps go through dismiss, while the cancel row, like the back key,
 * goes through cancel, so only that path reaches the optional cancel listener. The dialog field
 * always refers to the latest sheet shown, and dismiss acts on that one.
 */
package com.evsaria.newretail.manager;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util2.DisplayUtil;

import com.evsaria.newretail.view.ButtonItem;

import java.util.List;

/**
 * Bottom action sheet: one row per ButtonItem and a cancel row below. A tap on a row dismisses
 * the sheet and then calls the item's listener. Rows are built in code.
 */
public class ActionSheetDialog {
    public Context context;
    public Dialog dialog;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public void show(List<ButtonItem> buttonItems, String cancelText) {
        show(buttonItems, cancelText, null);
    }

    public void show(List<ButtonItem> buttonItems, String cancelText, final ButtonItem.OnClickListener cancelListener) {
        // A new Dialog on every call; a sheet from an earlier call stays open unless dismissed
        // first, and the field then no longer reaches it.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#f2f2f2"));
        if (buttonItems != null) {
            for (final ButtonItem item : buttonItems) {
                // Spannable text takes precedence over plain text when both are set.
                TextView row = createRow(item.mSpannableStr != null ? item.mSpannableStr : item.mText);
                // -1 means keep the default dark grey text set by createRow.
                if (item.textColorID != -1) {
                    row.setTextColor(context.getResources().getColor(item.textColorID));
                }
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dismiss, not cancel, so the cancel listener never runs for an item tap;
                        // the sheet is closed before the item's listener runs.
                        dialog.dismiss();
                        if (item.mClickListener != null) {
                            item.mClickListener.onClick();
                        }
                    }
                });
                root.addView(row);
            }
        }
        TextView cancel = createRow(cancelText);
        // The cast holds because createRow always gives its row LinearLayout.LayoutParams.
        LinearLayout.LayoutParams cancelParams = (LinearLayout.LayoutParams) cancel.getLayoutParams();
        cancelParams.topMargin = DisplayUtil.dip2px(context, 8);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel rather than dismiss so the OnCancelListener below runs; the back key
                // reaches the same listener.
                dialog.cancel();
            }
        });
        root.addView(cancel);
        dialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(android.content.DialogInterface d) {
                if (cancelListener != null) {
                    cancelListener.onClick();
                }
            }
        });
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // A transparent window background drops the default dialog frame, so only the rows and
            // the grey container show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    /**
     * Does nothing if show was never called or the sheet is already closed.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private TextView createRow(CharSequence text) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setTextColor(Color.parseColor("#333333"));
        row.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 50));
        // A 1px gap under each 50dp row lets the grey container show through as a divider line.
        params.bottomMargin = 1;
        row.setLayoutParams(params);
        return row;
    }
}
